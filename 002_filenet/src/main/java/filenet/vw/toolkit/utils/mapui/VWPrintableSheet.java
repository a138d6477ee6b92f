package filenet.vw.toolkit.utils.mapui;

import filenet.vw.toolkit.utils.VWPrinter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Vector;

/**
 * A printed property sheet: a title and lines of "name: value", on one page, bound into the
 * book of a VWPrinter.
 */
abstract class VWPrintableSheet implements Printable
{
	protected VWPrinter m_printer;
	private String m_title;
	private Vector<String> m_lines = new Vector<String>();

	VWPrintableSheet(VWPrinter printer, String title)
	{
		m_printer = printer;
		m_title = title;
	}

	public void setupVWPrinter(VWPrinter printer)
	{
		m_printer = printer;
	}

	protected void addLine(String name, Object value)
	{
		// A null value prints as an empty value after the name.
		m_lines.addElement(name + ": " + (value == null ? "" : value.toString())); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Binds the sheet (one page) into the book of the printer. */
	public void bindBook()
	{
		// Without a printer nothing is bound.
		if (m_printer != null)
			m_printer.append(this, 1);
	}

	public int print(Graphics g, PageFormat pf, int pageIndex)
	{
		// One page only: any index past 0 is no page.
		if (pageIndex > 0)
			return NO_SUCH_PAGE;
		g.setColor(Color.black);
		int x = (int)pf.getImageableX();
		int y = (int)pf.getImageableY();
		Font font = g.getFont();
		// The title is in the bold of the current font, which is put back for the lines.
		g.setFont(font.deriveFont(Font.BOLD));
		FontMetrics fm = g.getFontMetrics();
		// drawString takes the baseline, so adding the ascent puts the top of the title at the
		// imageable top.
		y += fm.getAscent();
		g.drawString(m_title == null ? "" : m_title, x, y); //$NON-NLS-1$
		y += fm.getHeight();
		g.setFont(font);
		fm = g.getFontMetrics();
		for (String line : m_lines)
		{
			// The height is added before each line, leaving one empty line between the title and
			// the first line. Lines are neither wrapped nor carried to another page.
			y += fm.getHeight();
			g.drawString(line, x, y);
		}
		return PAGE_EXISTS;
	}
}
