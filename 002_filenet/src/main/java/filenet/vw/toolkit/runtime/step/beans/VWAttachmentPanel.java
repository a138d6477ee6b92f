package filenet.vw.toolkit.runtime.step.beans;

import filenet.vw.api.VWSession;
import filenet.vw.api.VWStepElement;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.runtime.step.IVWStepProcessorComponent;
import filenet.vw.toolkit.runtime.step.core.attachments.VWAttachmentListPanel;
import filenet.vw.toolkit.runtime.step.core.attachments.VWAttachmentToolBarPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/** Attachments page
 Implements IVWStepProcessorComponent.
 Displays an attachments table and a tool bar for interacting with attachments.
 */
public class VWAttachmentPanel extends JPanel implements IVWStepProcessorComponent
{
	private VWAttachmentListPanel 			m_attachmentList = null;
	private VWAttachmentToolBarPanel		m_toolBarPanel = null;
	private boolean							m_bLayoutSet = false;

	/** 
	  Constructs a VWAttachmentPanel
	  Creates and places the attachment list and tool bar
	*/
	public VWAttachmentPanel()
	{
		try {
			// The flag is still false at this point, so the overridden setLayout lets this one
			// call through.
			setLayout(new BorderLayout(5,5));
			// From here on, setLayout is a no-op, so the BorderLayout positions used below cannot
			// be replaced.
			m_bLayoutSet = true;

			m_attachmentList = new VWAttachmentListPanel();
			// The tool bar is given the list so that its actions work on that same list.
			m_toolBarPanel = new VWAttachmentToolBarPanel(m_attachmentList);
			add(m_toolBarPanel, BorderLayout.PAGE_START);
			add(m_attachmentList, BorderLayout.CENTER);
		}
		catch (Exception ex) {
			VWDebug.logException(ex);
		}
	}

	 /* Ignores layout changes once the constructor has set the layout.
	 *  @param LayoutManager mgr - The new layout.
	 */
	 public void setLayout(LayoutManager mgr)
	 {
		 try {
			 // JPanel's constructor calls setLayout before the flag is set, so the default layout
			 // is installed and then replaced in the constructor.
			 if (!m_bLayoutSet) {
					super.setLayout(mgr);
			 }
		 }
		 catch(Exception ex) {
			 VWDebug.logException(ex);
		 }
	 }

	/**
	 * Implementation of doSave method of IVWStepProcessorComponent interface.
	 * This component doesn't have to do anything special on save.
	 *
	 * @return boolean Always true.
	 */
	public boolean doSave()
	{
		return true;
	}

	/** Required by the IVWStepProcessorComponent interface.
	 * Initializes the attachment list.
	 @param stepElement the VWStepElement that contains the attachments
	 @param parentFrame the parent of this component
	 @param session the users VWSession
	 */
	public void init(VWStepElement stepElement, Frame parentFrame, VWSession session)
	{
		// The parts can be null if the constructor caught an exception, so init does nothing for
		// them then.
		if (m_attachmentList != null) {
			m_attachmentList.init(stepElement, parentFrame, session);
		}
		if(m_toolBarPanel != null){
			m_toolBarPanel.setParentFrame(parentFrame);
		}
	}
}
