package filenet.vw.toolkit.design.property.dialog;

import filenet.vw.api.VWReceiveInstruction;
import filenet.vw.toolkit.design.property.VWAuthPropertyData;
import filenet.vw.toolkit.design.property.resources.VWResource;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The advanced tab of a receive step: whether the received call starts the conversation (its
 * correlation values are taken) instead of joining one (they are matched).
 */
@SuppressWarnings("serial")
public class VWReceiveAdvancedPanel extends JPanel
{
	private VWAuthPropertyData		m_authPropertyData	= null;
	private VWReceiveInstruction	m_instruction		= null;
	private JCheckBox				m_initiateBox		= new JCheckBox(VWResource.s_initiatesConversation);

	/**
	 * @param parentFrame      the designer's frame
	 * @param authPropertyData the workflow's data (a VWAuthPropertyData)
	 */
	public VWReceiveAdvancedPanel(Frame parentFrame, Object authPropertyData)
	{
		super(new BorderLayout());
		// Any other object leaves no property data. Edits then still reach the instruction but do
		// not mark the workflow dirty.
		m_authPropertyData = (authPropertyData instanceof VWAuthPropertyData) ? (VWAuthPropertyData) authPropertyData : null;
		add(m_initiateBox, BorderLayout.PAGE_START);
		// Swing fires this on user clicks, not on setSelected, so loading an instruction does not
		// mark the workflow dirty.
		m_initiateBox.addActionListener(e -> {
			if (m_instruction == null)
				return;
			m_instruction.setInitiatingCorrelation(m_initiateBox.isSelected());
			if (m_authPropertyData != null)
				m_authPropertyData.setDirty();
		});
	}

	public void setInstructionDefinition(VWReceiveInstruction instruction)
	{
		m_instruction = instruction;
		// With no instruction the box is cleared and disabled.
		m_initiateBox.setSelected(instruction != null && instruction.isInitiatingCorrelation());
		m_initiateBox.setEnabled(instruction != null);
	}
}
