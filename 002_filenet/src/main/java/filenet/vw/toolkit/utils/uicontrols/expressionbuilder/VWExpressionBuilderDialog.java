package filenet.vw.toolkit.utils.uicontrols.expressionbuilder;

import filenet.vw.api.VWFieldDefinition;
import filenet.vw.api.VWWorkflowDefinition;
import filenet.vw.api.VWWorkflowSignature;
import filenet.vw.base.exprcomp.VWCompiledExpr;
import filenet.vw.base.exprcomp.VWCompiledRefExpr;
import filenet.vw.base.exprcomp.VWExpr;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;
import filenet.vw.toolkit.design.property.dialog.VWWorkClassProxy;
import filenet.vw.toolkit.utils.dialog.VWModalDialog;
import filenet.vw.toolkit.utils.resources.VWResource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Builds an expression of a workflow: a text area with the expression, the lists of the work
 * class's fields and of the operators (a double click or Insert puts the item at the caret), and
 * a check that compiles the expression against the workflow's fields. OK closes the dialog only
 * for an expression that compiles (an empty one included); for the left side of an assignment
 * (orientation 1) it must be an assignment target.
 */
public class VWExpressionBuilderDialog extends VWModalDialog
{
	/** Dialog results. */
	public static final int RESULT_OK = 0;
	public static final int RESULT_CANCEL = 1;

	/** Orientations: the left or the right side of an assignment. */
	public static final int ORIENTATION_LVALUE = 1;
	public static final int ORIENTATION_RVALUE = 2;

	/**
	 * Inserted as written; the word operators get spaces around them when inserted.
	 */
	private static final String[] OPERATORS = { "+", "-", "*", "/", "=", "<>", "<", "<=", ">", ">=", "and", "or", "not", "(", ")", "[", "]" };

	private VWAuthPropertyData	m_propertyData = null;
	private VWWorkClassProxy	m_workClassProxy = null;
	private String				m_expression = null;
	private int					m_nFlags = 0;
	/**
	 * Stays -1 for a plain expression that is neither side of an assignment.
	 */
	private int					m_nOrientation = -1;
	/**
	 * Only a successful OK changes this, so closing the dialog any other way counts as a cancel.
	 */
	private int					m_nDialogResult = RESULT_CANCEL;
	private int					m_nDefaultItem = -1;
	private String				m_defaultSubItem = null;
	private String				m_lValue = null;
	private int					m_nLValueType = 0;
	private boolean				m_bLValueIsArray = false;

	private JTextArea			m_textArea = null;
	private JList				m_fieldList = null;
	private JList				m_operatorList = null;
	private JLabel				m_messageLabel = null;

	/**
	 * @param owner the window the dialog opens over.
	 * @param propertyData the VWAuthPropertyData of the workflow edited.
	 * @param signature not used; the fields come from the work class or the workflow.
	 * @param expression the expression to start with.
	 * @param nFlags which lists the builder offers.
	 * @param nOrientation ORIENTATION_LVALUE, ORIENTATION_RVALUE or -1 for a plain expression.
	 */
	public VWExpressionBuilderDialog(Window owner, Object propertyData, Object signature, String expression, int nFlags, int nOrientation)
	{
		super(owner);
		// Any other object leaves no property data: the fields then come only from the work class
		// proxy, and the check compiles with no base signature.
		m_propertyData = (propertyData instanceof VWAuthPropertyData) ? (VWAuthPropertyData) propertyData : null;
		// A null expression starts the text area empty.
		m_expression = (expression == null) ? "" : expression;
		m_nFlags = nFlags;
		m_nOrientation = nOrientation;
		setTitle(VWResource.s_expressionBuilder);
	}

	/**
	 * Call before init, which fills the field list.
	 */
	public void setWorkClassProxy(VWWorkClassProxy workClassProxy)
	{
		m_workClassProxy = workClassProxy;
	}

	/**
	 * @param nItem the list shown first (0 fields, 1 operators).
	 * @param subItem the entry of it selected first.
	 */
	public void setDefaultItems(int nItem, String subItem)
	{
		m_nDefaultItem = nItem;
		m_defaultSubItem = subItem;
	}

	/**
	 * The target the expression is assigned to, for the message of the check.
	 */
	public void setValueInfo(String lValue, int nType, boolean bIsArray)
	{
		m_lValue = lValue;
		m_nLValueType = nType;
		m_bLValueIsArray = bIsArray;
	}

	/**
	 * Builds the controls.
	 */
	public void init()
	{
		// init may be called again; it rebuilds every control and restarts the text from the last
		// expression accepted.
		getContentPane().removeAll();
		getContentPane().setLayout(new BorderLayout(5, 5));
		m_textArea = new JTextArea(m_expression, 4, 40);
		m_textArea.setLineWrap(true);
		JPanel top = new JPanel(new BorderLayout());
		if (m_lValue != null)
			top.add(new JLabel(m_lValue + " :="), BorderLayout.PAGE_START);
		top.add(new JScrollPane(m_textArea), BorderLayout.CENTER);
		getContentPane().add(top, BorderLayout.PAGE_START);

		DefaultListModel fields = new DefaultListModel();
		VWFieldDefinition[] defs = getFields();
		for (int i = 0; i < defs.length; i++)
			fields.addElement(defs[i].getName());
		m_fieldList = new JList(fields);
		m_operatorList = new JList(OPERATORS);
		JPanel lists = new JPanel(new GridLayout(1, 2, 5, 5));
		lists.add(titled(m_fieldList, VWResource.s_fields));
		lists.add(titled(m_operatorList, VWResource.s_operators));
		getContentPane().add(lists, BorderLayout.CENTER);
		// Any default item other than 1 selects in the field list.
		JList first = (m_nDefaultItem == 1) ? m_operatorList : m_fieldList;
		if (m_defaultSubItem != null)
			first.setSelectedValue(m_defaultSubItem, true);

		JButton insert = new JButton(VWResource.s_insert);
		insert.addActionListener(e -> insertSelected());
		JButton check = new JButton(VWResource.s_check);
		check.addActionListener(e -> check());
		JButton ok = new JButton(VWResource.s_ok);
		ok.addActionListener(e -> onOk());
		JButton cancel = new JButton(VWResource.s_cancel);
		cancel.addActionListener(e -> {
			// Leaves the expression as it was given, or as last accepted with OK.
			m_nDialogResult = RESULT_CANCEL;
			setVisible(false);
		});
		m_messageLabel = new JLabel(" ");
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttons.add(insert);
		buttons.add(check);
		buttons.add(ok);
		buttons.add(cancel);
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(m_messageLabel, BorderLayout.CENTER);
		bottom.add(buttons, BorderLayout.PAGE_END);
		getContentPane().add(bottom, BorderLayout.PAGE_END);
		pack();
	}

	private JScrollPane titled(final JList list, String title)
	{
		list.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Clears the other list first, because insertSelected reads the field list before
				// the operator list.
				if (e.getClickCount() == 2)
				{
					(list == m_fieldList ? m_operatorList : m_fieldList).clearSelection();
					insertSelected();
				}
			}
		});
		// Keeps a selection in only one list at a time, so Insert knows which item to put.
		list.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting() && list.getSelectedIndex() >= 0)
				(list == m_fieldList ? m_operatorList : m_fieldList).clearSelection();
		});
		JScrollPane pane = new JScrollPane(list);
		pane.setBorder(BorderFactory.createTitledBorder(title));
		return pane;
	}

	/**
	 * @return the fields of the work class, else of the workflow.
	 */
	private VWFieldDefinition[] getFields()
	{
		if (m_workClassProxy != null)
			return m_workClassProxy.getFields();
		if (m_propertyData != null)
			return m_propertyData.getFields();
		return new VWFieldDefinition[0];
	}

	/**
	 * Puts the selected field or operator at the caret, with a space around an operator word.
	 */
	public void insertSelected()
	{
		Object item = m_fieldList.getSelectedValue();
		if (item == null)
			item = m_operatorList.getSelectedValue();
		// Nothing selected in either list: nothing is inserted.
		if (item == null)
			return;
		String text = item.toString();
		// Only while the operator list holds a selection; word operators get spaces so they do not
		// run into the names next to them, e.g. "a" + " and " + "b".
		if (Character.isLetter(text.charAt(0)) && m_operatorList.getSelectedValue() != null)
			text = " " + text + " ";
		m_textArea.replaceSelection(text);
		m_textArea.requestFocus();
	}

	/**
	 * Compiles the expression against the workflow's fields and shows the outcome.
	 *
	 * @return true when it compiles.
	 */
	public boolean check()
	{
		// Checks the text area as it now is, not the stored expression.
		String[] errors = compile(m_textArea.getText());
		// Only the first error is shown.
		m_messageLabel.setText(errors == null ? VWResource.s_expressionIsValid : errors[0]);
		return errors == null;
	}

	private String[] compile(String expression)
	{
		String text = expression.trim();
		// Blank text counts as valid and is not compiled.
		if (text.length() == 0)
			return null;
		VWWorkflowDefinition workflow = (m_propertyData == null) ? null : m_propertyData.getWorkflowDefinition();
		// Compiled against the fields shown in the list, from the work class if one is set.
		VWWorkflowSignature signature = new VWWorkflowSignature(getFields());
		VWWorkflowSignature base = (workflow == null) ? null : workflow.getBaseWorkflowSignature(null);
		// The left side is compiled with ":=" in front into a VWCompiledRefExpr; a right side or
		// plain expression is compiled as written.
		if (m_nOrientation == ORIENTATION_LVALUE)
			return VWExpr.compileVWExpr(":=" + text, signature, base, null, null, true, new VWCompiledRefExpr());
		return VWExpr.compileVWExpr(text, signature, base, null, null, true, new VWCompiledExpr());
	}

	private void onOk()
	{
		if (!check())
			return;
		// Stored trimmed, e.g. " a + b " is kept as "a + b".
		m_expression = m_textArea.getText().trim();
		m_nDialogResult = RESULT_OK;
		// Sets both this dialog's result and the exit status of VWModalDialog.
		m_nExitStatus = EXIT_STATUS_OK;
		setVisible(false);
	}

	/**
	 * @return RESULT_OK when the dialog was left with OK, else RESULT_CANCEL.
	 */
	public int getDialogResult()
	{
		return m_nDialogResult;
	}

	/**
	 * @return the expression built (the one given when the dialog was cancelled).
	 */
	public String getExpressionString()
	{
		return m_expression;
	}

	/**
	 * @return the expression now in the text area.
	 */
	public JTextArea getTextArea()
	{
		return m_textArea;
	}

	/**
	 * @return the flags the dialog was opened with.
	 */
	public int getFlags()
	{
		return m_nFlags;
	}
}
