/*
 * Draws each entry of a Swing list as a label with an icon and text. The constructor loads three
 * icons once per renderer. Each render call then copies the list's orientation, font, enabled
 * state and selection colors onto the label. It picks the icon and text from the value and returns
 * the same label for every cell. A VWWorkClassProxy gets an icon chosen by its type code and shows
 * its name, while a String gets the blank icon and shows itself.
 */
package filenet.vw.toolkit.design.property.dialog;

import filenet.vw.base.VWDebug;
import filenet.vw.toolkit.utils.images.VWImageLoader;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class VWWorkClassListCellRenderer extends JLabel implements
		ListCellRenderer
{
	// ===========================================================================
	// Instance Data
	private ImageIcon	m_blankIcon = null;
	private ImageIcon	m_localWorkClassIcon = null;
	private ImageIcon	m_serverWorkClassIcon = null;

	// ===========================================================================
	// Constructor
	public VWWorkClassListCellRenderer()
	{
		try
		{
			// A JLabel is not opaque by default, so without this the background colors set for
			// each cell would not be painted.
			setOpaque(true);
	
			m_blankIcon = VWImageLoader.createImageIcon("type/blank16.gif"); //$NON-NLS-1$
			m_localWorkClassIcon = VWImageLoader.createImageIcon("type/workflowCollection16.gif"); //$NON-NLS-1$
			m_serverWorkClassIcon = VWImageLoader.createImageIcon("type/server_16.gif"); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			// A failed icon load is only logged, so the icon fields after it keep their null value
			// and those cells show no icon.
			VWDebug.logException(e);
		}
	}

	// ===========================================================================
	// Interface ListCellRenderer Methods
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus)
	{
		try
		{
			applyComponentOrientation(list.getComponentOrientation());
			setFont(list.getFont());
			setEnabled(list.isEnabled());

			// Both branches set colors on every call because one label is reused for all cells;
			// dropping the else branch would leave selection colors on the rows drawn after a
			// selected one.
			if (isSelected)
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			if (value != null && value instanceof VWWorkClassProxy)
			{
				VWWorkClassProxy workClassProxy = (VWWorkClassProxy)value;
				// Only type codes 0 and 1 set an icon; any other code calls no setIcon, so the
				// label keeps the icon from the cell drawn before it.
				switch (workClassProxy.getType())
				{
				case 0: // local work class
					setIcon(m_localWorkClassIcon);
					break;

				case 1: // server work class
					setIcon(m_serverWorkClassIcon);
					break;
				}
				setText(workClassProxy.getName());
			}
			else if (value != null && value instanceof String)
			{
				setIcon(m_blankIcon);
				setText((String)value);
			}
		}
		catch (Exception e)
		{
			VWDebug.logException(e);
		}
		// Values that are neither a proxy nor a String also keep the previous cell's icon and
		// text, since neither branch runs.
		return this;
	}
}
