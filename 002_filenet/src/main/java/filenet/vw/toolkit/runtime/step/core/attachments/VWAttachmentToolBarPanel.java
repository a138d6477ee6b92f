package filenet.vw.toolkit.runtime.step.core.attachments;

import filenet.vw.toolkit.runtime.step.resources.VWResource;

import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The tool bar above an attachment list; its actions work on the list's selected attachment.
 */
public class VWAttachmentToolBarPanel extends JPanel
{
	private VWAttachmentListPanel	m_listPanel = null;
	private Frame					m_parentFrame = null;
	private JButton					m_clearButton = null;

	/**
	 * @param listPanel the list the tool bar's actions work on.
	 */
	public VWAttachmentToolBarPanel(VWAttachmentListPanel listPanel)
	{
		super(new FlowLayout(FlowLayout.LEADING, 2, 2));
		m_listPanel = listPanel;
		m_clearButton = new JButton(VWResource.s_clearAttachment);
		// The button stays disabled until an editable row is selected.
		m_clearButton.setEnabled(false);
		// The result of the clear is not used. The row stays selected, so the button stays
		// enabled.
		m_clearButton.addActionListener(e -> m_listPanel.clearSelectedAttachment());
		// With no row selected, isSelectedEditable is false, so the button is disabled again.
		listPanel.getTable().getSelectionModel().addListSelectionListener(
			e -> m_clearButton.setEnabled(m_listPanel.isSelectedEditable()));
		add(m_clearButton);
	}

	/**
	 * @param parentFrame the frame the tool bar's dialogs are shown over.
	 */
	public void setParentFrame(Frame parentFrame)
	{
		m_parentFrame = parentFrame;
	}

	/**
	 * @return the button that removes the selected attachment.
	 */
	public JButton getClearButton()
	{
		return m_clearButton;
	}
}
