package filenet.vw.toolkit.utils.query;

import filenet.vw.api.VWFieldType;
import filenet.vw.toolkit.utils.resources.VWResource;

import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The comparison operators of a work basket filter (codes 0 to 7) and how they are shown, in a
 * table cell or in the list of a combo box.
 */
public class VWOperatorComboBoxRenderer extends DefaultTableCellRenderer implements ListCellRenderer<Object>
{
	private static final long serialVersionUID = 1L;

	/**
	 * The codes are indexes into TEXTS, and getComboBoxModel hands out a range from 0, so their
	 * order decides which operators a type gets.
	 */
	public static final int OPERATOR_EQUAL = 0;
	public static final int OPERATOR_NOT_EQUAL = 1;
	public static final int OPERATOR_LESS = 2;
	public static final int OPERATOR_LESS_OR_EQUAL = 3;
	public static final int OPERATOR_GREATER = 4;
	public static final int OPERATOR_GREATER_OR_EQUAL = 5;
	public static final int OPERATOR_LIKE = 6;
	public static final int OPERATOR_NOT_LIKE = 7;

	/**
	 * The order must match the codes above: TEXTS[OPERATOR_LIKE] is the text of code 6.
	 */
	private static final String[] TEXTS = {
		VWResource.s_opEqual, VWResource.s_opNotEqual, VWResource.s_opLess, VWResource.s_opLessOrEqual,
		VWResource.s_opGreater, VWResource.s_opGreaterOrEqual, VWResource.s_opLike, VWResource.s_opNotLike
	};

	private final DefaultListCellRenderer m_listRenderer = new DefaultListCellRenderer();

	/**
	 * The operators a field of the type can be compared with (as Integer codes): equality for
	 * every type, order for numbers, texts and times, pattern matching for texts only.
	 *
	 * @param fieldType     a VWFieldType type
	 * @param bIncludeEmpty true: the list starts with an empty entry (null)
	 */
	public static DefaultComboBoxModel getComboBoxModel(int fieldType, boolean bIncludeEmpty)
	{
		DefaultComboBoxModel<Integer> model = new DefaultComboBoxModel<Integer>();
		if (bIncludeEmpty)
			model.addElement(null);
		int last;
		// Each type gets the codes from 0 up to last: texts 0 to 7, numbers and times 0 to 5, any
		// other type 0 and 1 only. For example, FIELD_TYPE_INT with bIncludeEmpty gives null, 0,
		// 1, 2, 3, 4, 5.
		switch (fieldType)
		{
		case VWFieldType.FIELD_TYPE_STRING:
			last = OPERATOR_NOT_LIKE;
			break;
		case VWFieldType.FIELD_TYPE_INT:
		case VWFieldType.FIELD_TYPE_FLOAT:
		case VWFieldType.FIELD_TYPE_TIME:
			last = OPERATOR_GREATER_OR_EQUAL;
			break;
		default:
			last = OPERATOR_NOT_EQUAL;
			break;
		}
		for (int op = OPERATOR_EQUAL; op <= last; op++)
			model.addElement(Integer.valueOf(op));
		return model;
	}

	/** The text of an operator code; other values as their text, null as empty. */
	public static String getOperatorText(Object value)
	{
		if (value instanceof Integer)
		{
			int op = ((Integer)value).intValue();
			// A code outside 0 to 7 falls through and shows as its number.
			if (op >= 0 && op < TEXTS.length)
				return TEXTS[op];
		}
		// The empty entry of the model shows as an empty cell, not as "null".
		return (value == null) ? "" : value.toString(); //$NON-NLS-1$
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		return super.getTableCellRendererComponent(table, getOperatorText(value), isSelected, hasFocus, row, column);
	}

	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		return m_listRenderer.getListCellRendererComponent(list, getOperatorText(value), index, isSelected, cellHasFocus);
	}
}
