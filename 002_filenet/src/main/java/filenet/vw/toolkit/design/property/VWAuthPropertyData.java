package filenet.vw.toolkit.design.property;

import filenet.vw.api.VWFieldDefinition;
import filenet.vw.api.VWWorkflowDefinition;
import filenet.vw.toolkit.design.property.event.VWTableActionEventNotifier;

import java.awt.Frame;

/**
 * What the property tabs of a workflow's authoring screens share: the workflow definition they
 * edit, the main frame their dialogs open over, whether inherited properties are shown, the
 * notifier of the table actions (add, delete, move of table rows) and the flag that the workflow
 * has unsaved changes.
 */
public class VWAuthPropertyData
{
	private VWWorkflowDefinition		m_workflowDefinition = null;
	private Frame						m_mainContainer = null;
	private boolean						m_bShowInheritedProperties = false;
	/**
	 * Panels set this flag on each edit. Only resetDirty clears it.
	 */
	private boolean						m_bDirty = false;
	/**
	 * One notifier is created per data object and shared by every tab. It is never replaced.
	 */
	private VWTableActionEventNotifier	m_tableActionEventNotifier = new VWTableActionEventNotifier();

	/**
	 * @param workflowDefinition the workflow edited.
	 * @param mainContainer the frame the dialogs of the tabs open over.
	 */
	public VWAuthPropertyData(VWWorkflowDefinition workflowDefinition, Frame mainContainer)
	{
		m_workflowDefinition = workflowDefinition;
		m_mainContainer = mainContainer;
	}

	public VWWorkflowDefinition getWorkflowDefinition()
	{
		return m_workflowDefinition;
	}

	/**
	 * @return the data fields of the workflow, none when there is no workflow.
	 */
	public VWFieldDefinition[] getFields()
	{
		// An empty array rather than null, so callers can loop without a check.
		return (m_workflowDefinition == null) ? new VWFieldDefinition[0] : m_workflowDefinition.getFields();
	}

	public Frame getMainContainer()
	{
		return m_mainContainer;
	}

	public boolean getShowInheritedProperties()
	{
		return m_bShowInheritedProperties;
	}

	public void setShowInheritedProperties(boolean bShow)
	{
		// Only stores the choice. Nothing is notified, so tabs must read it again themselves.
		m_bShowInheritedProperties = bShow;
	}

	public VWTableActionEventNotifier getTableActionEventNotifier()
	{
		return m_tableActionEventNotifier;
	}

	/**
	 * Marks the workflow as changed.
	 */
	public void setDirty()
	{
		m_bDirty = true;
	}

	/**
	 * @return whether the workflow has changes not yet saved.
	 */
	public boolean isDirty()
	{
		return m_bDirty;
	}

	/**
	 * Marks the workflow as saved.
	 */
	public void resetDirty()
	{
		m_bDirty = false;
	}
}
