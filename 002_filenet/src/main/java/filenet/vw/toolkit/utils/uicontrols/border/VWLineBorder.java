package filenet.vw.toolkit.utils.uicontrols.border;

import java.awt.Color;

import javax.swing.UIManager;
import javax.swing.border.LineBorder;

/**
 * A one pixel line in the shadow colour of the look and feel.
 */
public class VWLineBorder extends LineBorder
{
	private static final long serialVersionUID = 1L;

	public VWLineBorder()
	{
		// Falls back to grey when the look and feel defines no controlShadow colour.
		super(UIManager.getColor("controlShadow") == null ? Color.gray : UIManager.getColor("controlShadow"), 1); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
