package filenet.vw.toolkit.utils;

import java.awt.print.Printable;

/**
 * A screen that can be printed through a VWPrinter: it binds its pages into the printer's book
 * and offers a print setup.
 */
public interface IVWPrintable extends Printable
{
	/**
	 * bindBook binds pages into this printer's book, so this is called before bindBook.
	 */
	public void setupVWPrinter(VWPrinter printer);

	/** Binds the pages to print into the book of the printer. */
	public void bindBook();

	/** Shows the print setup and keeps what was chosen. */
	public void printSetup();
}
