package filenet.vw.toolkit.utils.mapui;

import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Text-only attribute: it has size but paints nothing. Every metric is 0 when the text is null.
 */
public class VWTextAttrUI implements IVWAttrUI
{
    //============================================================================================
    // Member Variables
    //============================================================================================    
	private String 					m_text = null;

    //============================================================================================
    // Constructors
    //============================================================================================	
	public VWTextAttrUI(String text)
	{
		m_text = text;	
	}
	
    //============================================================================================
    // I M P L E M E N T S  -  I V W A t t r U I  I n t e r f a c e  M e t h o d s
    //============================================================================================     
	public int getWidth(Graphics g)
	{
		int width = 0;
		if (m_text != null)
		{
        	// Measured with whatever font the given Graphics holds, so sizes follow the caller's
        	// font.
        	FontMetrics metrics = g.getFontMetrics();
        	width = metrics.stringWidth(m_text);
		}
		return width;
	}
	
	public int getHeight(Graphics g)
	{
		int height = 0;
		if (m_text != null)
		{
        	FontMetrics metrics = g.getFontMetrics();
        	height = metrics.getHeight();
		}
		return height;
	}
	
	public int getDescent(Graphics g)
	{
		int descent = 0;
		if (m_text != null)
		{
        	FontMetrics metrics = g.getFontMetrics();
        	descent = metrics.getDescent();
		}
		return descent;
	}
	
	public int getUIType()
	{
		// Type code for this text attribute; it does not change per instance.
		return 2;
	}
	
	// paint attribute
	public void paintComponent(Graphics g)
	{
		// do nothing
	}
	
    //============================================================================================
    // Public Methods
    //============================================================================================     
	public String getText()
	{
		return m_text;
	}
}
