package filenet.vw.toolkit.runtime.step.beans;

import filenet.vw.api.VWSession;
import filenet.vw.api.VWStepElement;
import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.runtime.step.IVWStepProcessorComponent;
import filenet.vw.toolkit.runtime.step.core.fields.VWFieldListPanel;
import filenet.vw.toolkit.runtime.step.resources.VWResource;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** Fields
 Implements IVWStepProcessorComponent.
 Displays a field list and a title label for customizing field values
 */
public class VWFieldPanel extends JPanel implements IVWStepProcessorComponent
{
	private VWFieldListPanel 			m_fieldList = null;
	private boolean						m_bLayoutSet = false;
		
	/** 
	  Constructs a VWFieldPanel. Creates the title label and the field list
	*/
	public VWFieldPanel()
	{
		JLabel label = null;

		try {
			// The flag is still false here, so this one layout is applied.
			setLayout(new BorderLayout(5,5));
			// After this, setLayout is ignored, which keeps the label and the list in their
			// BorderLayout positions.
			m_bLayoutSet = true;
			label = new JLabel(VWResource.s_fieldsDots);
			m_fieldList = new VWFieldListPanel();
			add(label, BorderLayout.PAGE_START);
			add(m_fieldList, BorderLayout.CENTER);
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
			 // JPanel's constructor calls this before the flag is set, so the default layout is
			 // still installed.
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
	 * @return Always true.
	 */
	public boolean doSave()
	{
		return true;
	}

	/** Required by the IVWStepProcessorComponent interface.
	 * Initializes the field list.
	 * @param stepElement the VWStepElement that contains the fields
	 * @param parentFrame the parent of this component
	 * @param session the users VWSession
	 */
	public void init(VWStepElement stepElement, Frame parentFrame, VWSession session)
	{
		// The list is null if the constructor failed, so init does nothing then.
		if (m_fieldList != null) {
			 m_fieldList.init(stepElement);
			 m_fieldList.setParentFrame(parentFrame);
		}
	}
}
