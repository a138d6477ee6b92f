package filenet.vw.toolkit.utils;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRelation;
import javax.accessibility.AccessibleRelationSet;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Gives the controls of the screens what screen readers announce: a name, a description, the
 * component they belong to, the label that names them and the group a radio button is part of.
 */
public class VWAccessibilityHelper
{
	/**
	 * @param component   the control
	 * @param parent      the component the control belongs to, or null
	 * @param name        the accessible name (its text), or null to keep the control's own
	 * @param description the accessible description (its text), or null
	 */
	public static void setAccessibility(JComponent component, Accessible parent, Object name, Object description)
	{
		if (component == null)
			return;
		AccessibleContext context = component.getAccessibleContext();
		if (context == null)
			return;
		// A null name or description keeps what the control already has.
		if (name != null)
			context.setAccessibleName(name.toString());
		if (description != null)
			context.setAccessibleDescription(description.toString());
		// A control is never made its own accessible parent.
		if (parent != null && parent != component)
			context.setAccessibleParent(parent);
	}

	/**
	 * Ties the label to the component it names, both ways.
	 */
	public static void setLabelFor(JLabel label, JComponent component)
	{
		if (label == null || component == null)
			return;
		label.setLabelFor(component);
		AccessibleContext context = component.getAccessibleContext();
		if (context == null)
			return;
		AccessibleRelationSet relations = context.getAccessibleRelationSet();
		// The target of an existing LABELED_BY relation is replaced, not added to, so a relabeled
		// control names only its new label.
		AccessibleRelation relation = relations.get(AccessibleRelation.LABELED_BY);
		if (relation == null)
			relations.add(new AccessibleRelation(AccessibleRelation.LABELED_BY, label));
		else
			relation.setTarget(label);
		// The label's text becomes the name only when the control has none yet.
		if (context.getAccessibleName() == null && label.getText() != null)
			context.setAccessibleName(label.getText());
	}

	/**
	 * Makes the radio button a member of the other buttons of its group.
	 */
	public static void setMemberOf(JRadioButton button, ButtonGroup group)
	{
		if (button == null || group == null)
			return;
		// The members include this button itself when it is already in the group.
		java.util.List<Object> members = new java.util.ArrayList<Object>();
		for (java.util.Enumeration<AbstractButton> e = group.getElements(); e.hasMoreElements();)
			members.add(e.nextElement());
		AccessibleContext context = button.getAccessibleContext();
		if (context == null)
			return;
		AccessibleRelationSet relations = context.getAccessibleRelationSet();
		// Any earlier MEMBER_OF relation is dropped first, so the button reports only its current
		// group.
		relations.remove(relations.get(AccessibleRelation.MEMBER_OF));
		// This reflects the group as it is now. Buttons added to the group later are missing until
		// this is called again.
		relations.add(new AccessibleRelation(AccessibleRelation.MEMBER_OF, members.toArray()));
	}
}
