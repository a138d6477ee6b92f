/*
 * Shows the print choices of a map screen in a modal dialog and hands them back through the map
 * settings and a page format. The caller passes the settings to init before showing the dialog.
 * After setVisible(true) returns, it reads returnStatus and getPageFormat. The page setup button
 * changes only m_pageFormat. OK copies the boxes into the settings given to init and then hides
 * the dialog.
 */
package filenet.vw.toolkit.utils.dialog;

import filenet.vw.toolkit.utils.VWPrinter;
import filenet.vw.toolkit.utils.mapui.VWMapAttribs;
import filenet.vw.toolkit.utils.resources.VWResource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The print setup of a map screen: what to print (maps, workflow properties, step and route
 * properties, text annotations; the active map or all maps) and the page format (through the
 * platform's page dialog). OK stores the choices in the map settings; returnStatus() is 0 after
 * OK, 1 otherwise, and getPageFormat() the format chosen (the printer's own when unchanged).
 */
public class VWPrintSetupDialog extends VWModalDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;

	private VWPrinter m_printer;
	private VWMapAttribs m_mapAttribs = null;
	private PageFormat m_pageFormat;
	private JCheckBox m_mapCheckBox = new JCheckBox(VWResource.s_printMap);
	private JCheckBox m_wflCheckBox = new JCheckBox(VWResource.s_printWorkflowProperties);
	private JCheckBox m_stepRouteCheckBox = new JCheckBox(VWResource.s_printStepRouteProperties);
	private JCheckBox m_annotationCheckBox = new JCheckBox(VWResource.s_printTextAnnotations);
	private JRadioButton m_activeMapButton = new JRadioButton(VWResource.s_printActiveMap);
	private JRadioButton m_allMapsButton = new JRadioButton(VWResource.s_printAllMaps);
	private JButton m_pageSetupButton = new JButton(VWResource.s_pageSetup);
	private JButton m_okButton = new JButton(VWResource.s_ok);
	private JButton m_cancelButton = new JButton(VWResource.s_cancel);

	public VWPrintSetupDialog(VWPrinter printer)
	{
		// With no owner, m_parent stays null, so show() never places the dialog relative to an
		// owner.
		super(null);
		setTitle(VWResource.s_printSetup);
		m_printer = printer;
		// Without a printer the format starts as null and stays null, because the page setup
		// button is disabled below.
		m_pageFormat = (printer == null) ? null : printer.getPageFormat();

		ButtonGroup group = new ButtonGroup();
		group.add(m_activeMapButton);
		group.add(m_allMapsButton);
		// The group keeps exactly one of the two buttons selected, so setPrintAll on OK always
		// gets a definite choice; init may move the selection to all maps.
		m_activeMapButton.setSelected(true);

		// Zero rows with one column stacks every option in its own row, however many are added.
		JPanel options = new JPanel(new GridLayout(0, 1));
		options.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		options.add(m_mapCheckBox);
		options.add(m_wflCheckBox);
		options.add(m_stepRouteCheckBox);
		options.add(m_annotationCheckBox);
		options.add(m_activeMapButton);
		options.add(m_allMapsButton);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttons.add(m_pageSetupButton);
		buttons.add(m_okButton);
		buttons.add(m_cancelButton);
		m_pageSetupButton.addActionListener(this);
		m_okButton.addActionListener(this);
		m_cancelButton.addActionListener(this);
		m_pageSetupButton.setEnabled(printer != null);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(options, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter in the dialog presses OK.
		getRootPane().setDefaultButton(m_okButton);
		pack();
	}

	/**
	 * Shows the current print settings of the map screen.
	 */
	public void init(VWMapAttribs mapAttribs)
	{
		m_mapAttribs = mapAttribs;
		// With null settings the boxes keep their defaults, and OK writes nothing but still
		// returns status 0.
		if (mapAttribs == null)
			return;
		m_mapCheckBox.setSelected(mapAttribs.isPrintMap());
		m_wflCheckBox.setSelected(mapAttribs.isPrintWflProperty());
		m_stepRouteCheckBox.setSelected(mapAttribs.isPrintStepRouteProperty());
		m_annotationCheckBox.setSelected(mapAttribs.isPrintTextAnnotationProperties());
		(mapAttribs.isPrintAll() ? m_allMapsButton : m_activeMapButton).setSelected(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == m_pageSetupButton)
		{
			// The current format is passed in, so each page setup starts from the last choice; a
			// null result keeps the format unchanged.
			PageFormat chosen = m_printer.getPrinterJob().pageDialog(m_pageFormat);
			if (chosen != null)
				m_pageFormat = chosen;
		}
		else if (e.getSource() == m_okButton)
		{
			if (m_mapAttribs != null)
			{
				m_mapAttribs.setPrintMap(m_mapCheckBox.isSelected());
				m_mapAttribs.setPrintWflProperty(m_wflCheckBox.isSelected());
				m_mapAttribs.setPrintStepRouteProperty(m_stepRouteCheckBox.isSelected());
				m_mapAttribs.setPrintTextAnnotationProperties(m_annotationCheckBox.isSelected());
				m_mapAttribs.setPrintAll(m_allMapsButton.isSelected());
			}
			// The status must be set before hiding, because hiding returns control to the caller
			// blocked in show, which then reads it.
			m_nExitStatus = EXIT_STATUS_OK;
			setVisible(false);
		}
		else if (e.getSource() == m_cancelButton)
		{
			// Escape and the window's close button also leave status 1, because show resets the
			// status to cancel on each showing.
			m_nExitStatus = EXIT_STATUS_CANCEL;
			setVisible(false);
		}
	}

	/** 0 after OK, 1 otherwise. */
	public int returnStatus()
	{
		return getExitStatus();
	}

	public PageFormat getPageFormat()
	{
		return m_pageFormat;
	}
}
