package filenet.vw.toolkit.admin.export;

import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.admin.VWConfigBaseNode;
import filenet.vw.toolkit.admin.resources.VWResource;
import filenet.vw.toolkit.utils.dialog.VWMessageDialog;
import filenet.vw.toolkit.utils.dialog.VWModalDialog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The export wizard of the configuration tree: the general page (export file and options), the
 * component selection page (only for a selective export) and the summary page. Finish writes the
 * export file, with the selected components of the tree, and a manifest file beside it that
 * records the options.
 */
public class VWExportWizardDialog extends VWModalDialog implements ActionListener
{
	/** The pages, in their order. */
	private static final int PAGE_GENERAL = 0;
	/**
	 * Page numbers are also the CardLayout names and the indices into m_pages, so their order must
	 * match.
	 */
	private static final int PAGE_SELECTION = 1;
	private static final int PAGE_SUMMARY = 2;

	private VWConfigBaseNode		m_root = null;
	private VWExportGeneralPanel	m_generalPanel = null;
	private VWExportImportTreePanel	m_treePanel = null;
	private VWExportSummaryPanel	m_summaryPanel = null;
	private JComponent[]			m_pages = null;
	private int						m_page = PAGE_GENERAL;
	private JPanel					m_cards = null;
	private JLabel					m_titleLabel = null;
	private JButton					m_backButton = null;
	private JButton					m_nextButton = null;
	private JButton					m_finishButton = null;
	private JButton					m_cancelButton = null;

	private boolean	m_bIncludeSysConfig = false;
	private boolean	m_bIncludeUserInfo = false;
	private boolean	m_bSelectionPageShown = false;
	private int		m_exportOption = 0;
	private String	m_exportFile = null;

	/**
	 * @param root the root of the configuration tree whose components can be exported.
	 */
	public VWExportWizardDialog(Frame parentFrame, VWConfigBaseNode root)
	{
		super(parentFrame);
		m_root = root;
		setTitle(VWResource.ExportWizardTitle);
		m_generalPanel = new VWExportGeneralPanel(this, parentFrame);
		m_treePanel = new VWExportImportTreePanel(this, this);
		m_treePanel.init(root, parentFrame);
		m_summaryPanel = new VWExportSummaryPanel(this);
		// The order must match the PAGE_ constants.
		m_pages = new JComponent[] { m_generalPanel, m_treePanel, m_summaryPanel };

		m_cards = new JPanel(new CardLayout());
		for (int i = 0; i < m_pages.length; i++)
			m_cards.add(m_pages[i], Integer.toString(i));
		m_titleLabel = new JLabel();
		m_backButton = button(VWResource.Back);
		m_nextButton = button(VWResource.Next);
		m_finishButton = button(VWResource.Finish);
		m_cancelButton = button(VWResource.Cancel);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttons.add(m_backButton);
		buttons.add(m_nextButton);
		buttons.add(m_finishButton);
		buttons.add(m_cancelButton);
		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(m_titleLabel, BorderLayout.PAGE_START);
		getContentPane().add(m_cards, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.PAGE_END);
		setSize(520, 420);
		// Shows the first page and sets the starting button states.
		showPage(PAGE_GENERAL);
	}

	private JButton button(String text)
	{
		JButton button = new JButton(text);
		button.addActionListener(this);
		return button;
	}

	/**
	 * @return the page shown (0 general, 1 component selection, 2 summary).
	 */
	public int getPage()
	{
		return m_page;
	}

	private void showPage(int page)
	{
		m_page = page;
		((CardLayout) m_cards.getLayout()).show(m_cards, Integer.toString(page));
		String title = (page == PAGE_GENERAL) ? m_generalPanel.getTitle()
			: (page == PAGE_SELECTION) ? m_treePanel.getTitle() : m_summaryPanel.getTitle();
		m_titleLabel.setText(title);
		// Back is off on the first page, Next on the last, and Finish is on only on the summary.
		m_backButton.setEnabled(page != PAGE_GENERAL);
		m_nextButton.setEnabled(page != PAGE_SUMMARY);
		m_finishButton.setEnabled(page == PAGE_SUMMARY);
	}

	/**
	 * Goes to the next page once the shown page has no errors.
	 */
	public void next() throws Exception
	{
		if (m_page == PAGE_GENERAL)
		{
			// checkForErrors throws on an error, so the page stays and actionPerformed shows the
			// message.
			m_generalPanel.checkForErrors();
			// Without a selective export the selection page is skipped.
			showPage(m_bSelectionPageShown ? PAGE_SELECTION : PAGE_SUMMARY);
		}
		else if (m_page == PAGE_SELECTION)
		{
			m_treePanel.checkForErrors();
			showPage(PAGE_SUMMARY);
		}
	}

	public void back()
	{
		// Back from the summary goes to the selection page only when it is shown; from the
		// selection page it goes to the general page.
		if (m_page == PAGE_SUMMARY && m_bSelectionPageShown)
			showPage(PAGE_SELECTION);
		else
			showPage(PAGE_GENERAL);
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		// Any failure of a button, validation or file write, is logged and shown, and the dialog
		// stays open.
		try
		{
			if (source == m_nextButton)
				next();
			else if (source == m_backButton)
				back();
			else if (source == m_finishButton)
			{
				// Export runs first, so a failed write sets no OK status and does not hide the
				// dialog.
				export();
				m_nExitStatus = EXIT_STATUS_OK;
				setVisible(false);
			}
			else if (source == m_cancelButton)
			{
				m_nExitStatus = EXIT_STATUS_CANCEL;
				setVisible(false);
			}
		}
		catch (Exception ex)
		{
			VWDebug.logException(ex);
			VWMessageDialog.showOptionDialog(this, ex.getLocalizedMessage(), VWResource.ErrorMessage, 1);
		}
	}

	/**
	 * @param bInclude whether the system configuration is exported.
	 */
	public void includeSysConfig(boolean bInclude)
	{
		m_bIncludeSysConfig = bInclude;
	}

	/**
	 * @param bInclude whether the user information is exported.
	 */
	public void includeUserInfo(boolean bInclude)
	{
		m_bIncludeUserInfo = bInclude;
	}

	/**
	 * Records the export option the general page chose.
	 */
	public void selectExportOption(int option)
	{
		m_exportOption = option;
	}

	/**
	 * @param bState whether the page after the general page, the component selection, is shown.
	 */
	public void setNextPanelDisplayState(boolean bState)
	{
		m_bSelectionPageShown = bState;
		// The tree panel is told too, so it shows the same state.
		m_treePanel.setDisplayState(bState);
	}

	/**
	 * Builds the summary page: the export file, the options and the components exported.
	 */
	public void exportSummary()
	{
		// The path is read here; export writes to it.
		m_exportFile = m_generalPanel.getFilePath();
		StringBuffer summary = new StringBuffer();
		summary.append(VWResource.ExportFile).append(": ").append(m_exportFile).append('\n');
		summary.append(VWResource.ExportType).append(": ")
			.append(m_bSelectionPageShown ? VWResource.ExportSelectedComponents : VWResource.ExportAllComponents).append('\n');
		summary.append("SystemConfiguration: ").append(m_bIncludeSysConfig).append('\n');
		summary.append("UserInfo: ").append(m_bIncludeUserInfo).append('\n');
		// Starts at the root at depth 0, two spaces per level.
		appendComponents(summary, m_root, 0);
		m_summaryPanel.init(summary.toString(), UIManager.getIcon("OptionPane.informationIcon"));
	}

	private void appendComponents(StringBuffer buffer, VWConfigBaseNode node, int depth)
	{
		// A node not exported is skipped together with its whole subtree.
		if (!isExported(node))
			return;
		for (int i = 0; i < depth; i++)
			buffer.append("  ");
		buffer.append(node.getName()).append('\n');
		for (int i = 0; i < node.getChildCount(); i++)
			appendComponents(buffer, (VWConfigBaseNode) node.getChildAt(i), depth + 1);
	}

	private boolean isExported(VWConfigBaseNode node)
	{
		// A full export takes every node; a selective one also takes partly selected nodes, so the
		// ancestors of a selected node stay in.
		return !m_bSelectionPageShown || node.getExportOptSelection() != VWConfigBaseNode.EXPORT_NOT_SELECTED;
	}

	/**
	 * @return the path of the export file.
	 */
	public String getExportImportFile()
	{
		return m_exportFile;
	}

	/**
	 * @return the path of the manifest file written beside the export file.
	 */
	public String getManifestFile()
	{
		// E.g. "/tmp/a.xml" gives "/tmp/a.xml.manifest".
		return (m_exportFile == null) ? null : m_exportFile + ".manifest";
	}

	/**
	 * Writes the export file (the exported components as XML elements) and the manifest.
	 */
	public void export() throws Exception
	{
		// Without a built summary, the path is read from the general page now.
		if (m_exportFile == null)
			exportSummary();
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Export>\n");
		appendXML(xml, m_root);
		xml.append("</Export>\n");
		// The export file is written before the manifest, so a failure on the manifest leaves the
		// export file behind.
		write(m_exportFile, xml.toString());
		write(getManifestFile(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Manifest ExportFile=\"" + escape(m_exportFile)
			+ "\" Selective=\"" + m_bSelectionPageShown + "\" SystemConfiguration=\"" + m_bIncludeSysConfig
			+ "\" UserInfo=\"" + m_bIncludeUserInfo + "\"/>\n");
	}

	private void appendXML(StringBuffer xml, VWConfigBaseNode node)
	{
		if (!isExported(node))
			return;
		// Type is written as the number of the TYPE_ constant.
		xml.append("<Component Type=\"").append(node.getType()).append("\" Name=\"").append(escape(node.getName())).append('"');
		if (node.getDescription() != null)
			xml.append(" Description=\"").append(escape(node.getDescription())).append('"');
		// The count includes children not exported, so a node whose children are all skipped is
		// written as an empty open and close element.
		if (node.getChildCount() == 0)
		{
			xml.append("/>\n");
			return;
		}
		xml.append(">\n");
		for (int i = 0; i < node.getChildCount(); i++)
			appendXML(xml, (VWConfigBaseNode) node.getChildAt(i));
		xml.append("</Component>\n");
	}

	private static String escape(String s)
	{
		// Quotes are escaped too, since the values go into attributes; '&' goes first so the new
		// entities are not escaped again.
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void write(String path, String text) throws Exception
	{
		// An existing file is replaced; the UTF-8 writer matches the encoding the XML declaration
		// names.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8))
		{
			out.write(text);
		}
	}
}
