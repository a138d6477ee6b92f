package filenet.vw.toolkit.utils;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * A print job of the map screens: the page format chosen for it and the book of pages that the
 * printable parts (maps, property sheets) bind into it before it is printed.
 */
public class VWPrinter
{
	private PrinterJob m_printerJob;
	private PageFormat m_pageFormat;
	private Book m_book = new Book();

	public VWPrinter()
	{
		m_printerJob = PrinterJob.getPrinterJob();
		m_pageFormat = m_printerJob.defaultPage();
	}

	public PrinterJob getPrinterJob()
	{
		return m_printerJob;
	}

	public PageFormat getPageFormat()
	{
		return m_pageFormat;
	}

	public void setPageFormat(PageFormat pageFormat)
	{
		// A null format is ignored and the current one kept.
		if (pageFormat != null)
			m_pageFormat = pageFormat;
	}

	/** The pages bound so far. */
	public Book getBook()
	{
		return m_book;
	}

	/** Binds pages of a printable, in the page format of this job. */
	public void append(Printable printable, int nPages)
	{
		// Pages keep the format current at this call; a later setPageFormat does not change pages
		// already bound.
		m_book.append(printable, m_pageFormat, nPages);
	}

	/** Prints the pages bound and starts a new, empty book. */
	public void print() throws PrinterException
	{
		m_printerJob.setPageable(m_book);
		try
		{
			m_printerJob.print();
		}
		finally
		{
			// The book is replaced even when printing fails, so the next print never repeats these
			// pages.
			m_book = new Book();
		}
	}
}
