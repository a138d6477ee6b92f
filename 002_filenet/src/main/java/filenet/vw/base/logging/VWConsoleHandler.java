/*
 * Forwards log records to a set of remote consoles, each with its own minimum level, and can be
 * installed once per process as a global handler registered with Logger. publish drops records
 * below INFO, builds the message text with any throwable lines, and under the instance lock sends
 * it to each console whose threshold the record meets. A console that fails with RemoteException
 * is removed. consoles and consoleLogLevel are parallel lists that the synchronized add, remove
 * and set methods keep index-aligned, and the property and state methods of the interface always
 * throw RemoteException.
 */
package filenet.vw.base.logging;

import filenet.vw.api.VWException;
import filenet.vw.base.IVWConsole;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 *	The VWConsoleHandler manages the display of messages on a set of remote console(s).
 */
public class VWConsoleHandler extends Handler implements IVWConsoleHandler
{
	/**
	 * Stays null until installGlobalHandler succeeds.
	 */
	private static VWConsoleHandler globalHandler = null;
	public static VWConsoleHandler getGlobalHandler() { return globalHandler; }
	/**
	 * Creates and registers at most one instance; a RemoteException from the constructor is
	 * printed and leaves globalHandler null, so a later call tries again.
	 */
	public static void installGlobalHandler()
	{
		if( globalHandler == null )
		{
			try {
				globalHandler = new VWConsoleHandler();
				Logger.addGlobalHandler(globalHandler);
			} catch( RemoteException e) {	e.printStackTrace(); }
		}
	}
	public static void deInstallGlobalHandler()
	{
		if( globalHandler != null ) {
			// Taken on the handler's own lock so unexporting does not run while publish or a
			// console method holds it.
			synchronized (globalHandler) {
				globalHandler.removeFromRMI();
			}
		}
	}

	private Remote m_remoteObj = null;

	/**
	 *	Construct a ConsoleHandler.  The console handler is initialized with no
	 *  remote consoles, and is ready for addConsole() calls.
	 */
	public VWConsoleHandler()  throws RemoteException
	{
		// This sets the base Handler level; publish also applies its own fixed INFO cutoff.
		setLevel(java.util.logging.Level.INFO);	// set level of handler to match JUL default.
	}

	/**
	 * Forces unexport even with calls in progress; does nothing when m_remoteObj is null, and any
	 * failure is swallowed.
	 */
	protected void removeFromRMI()
	{
		try {
			if( m_remoteObj != null )
				UnicastRemoteObject.unexportObject(m_remoteObj, true);
		}
		catch(Throwable e) { }
	}

	/**
	 *	Publish a LoggerRecord.
	 *
	 *	@param record  The log Record to be published
	 */
	public void publish(LogRecord record)
	{
		// For example, FINE (500) is below INFO (800), so the record returns here without reaching
		// any console.
		if (record.getLevel().intValue() < java.util.logging.Level.INFO.intValue())
			return;

		StringBuffer msg = new StringBuffer().append(record.getMessage());

		// Each throwable line is appended after a blank line, prefixed with a tab and ended with a
		// newline.
		ArrayList strs = Logger.getThrowableStrRep(record);
		if (strs != null) {
			msg.append("\n\n");
			for (int ii = 0; ii < strs.size(); ii++)
				msg.append("\t").append((String)strs.get(ii)).append("\n");
		}

		// Holding the lock keeps consoles and consoleLogLevel aligned while iterating against
		// concurrent add, remove or set calls.
		synchronized(this) {
			if (consoles != null) {
				IVWConsole console = null;
				for (int i = 0; i < consoles.size(); i++)
				{
					try
					{
						// Compares int values: a record at 900 reaches a console registered at 800
						// but not one registered at 1000.
						if (record.getLevel().intValue() >= consoleLogLevel.get(i).intValue())
						{
							console = (IVWConsole)consoles.get(i);
							console.writeMessage(Level.fromJUL(record.getLevel()), msg.toString());
						}
					}
					catch(java.rmi.RemoteException e) { try { this.removeConsole(console); } catch (Exception e2)  { }}
					catch(Exception e) { }
				}
			}
		}
	}

	/**
	 * 	Do nothing.
	 */
	public void flush()
	{
	}

	/**
	 *	Do nothing.
	 */
	public void close()
	{
	}

	/**
	 *	Get a list of console names.
	 *
	 *	@return A list of client console names, or null if no clients
	 */
	public String[] getConsoleNames()
	{
		synchronized(this) {

			// Returns null rather than an empty array when no console is registered.
			if ((consoles == null) || consoles.isEmpty())
				return null;

			ArrayList names = new ArrayList();
			if (consoles != null)
			{
				Iterator i = consoles.iterator();
				while (i.hasNext())
				{
					// A console whose getConsoleName fails is skipped, so the array can be shorter
					// than the console list.
					try
					{
						names.add(((IVWConsole)i.next()).getConsoleName());
					}
					catch(Exception e) { }
				}
			}

			return (String[])names.toArray(new String[0]);
		}
	}

	/**
	 *	Set of console(s) that will receive messages when this handler
	 *  publishes.
	 */
	protected List<IVWConsole> consoles = null;
	/**
	 * Entry i holds the minimum level for consoles.get(i).
	 */
	protected List<Level> consoleLogLevel = null;

	/**
	 *	Adds an IVWConsole to receive messages published by this handler.
	 *
	 *	@param object An IVWConsole object
	 *	@param level The minimum level of messages sent to the console
	 */
	public synchronized void addConsole(IVWConsole object, Level level) throws java.rmi.RemoteException, VWException
	{
		try
		{
			// Both lists are created together, so a non-null consoles means consoleLogLevel is
			// non-null too.
			if (consoles == null) {
				consoles = new ArrayList();
				consoleLogLevel = new ArrayList();
			}
			// A console already present (by equals) is ignored and keeps its existing level;
			// setConsoleLevel changes it, and any exception here is swallowed.
			if (!consoles.contains(object)) {
				consoles.add(object);
				consoleLogLevel.add(level);
			}
		}
		catch(Exception e) {}
	}
	/**
	 * The int level is turned into a Level by parsing its decimal string.
	 */
	public synchronized void addConsole(IVWConsole object, int level) throws java.rmi.RemoteException, VWException
	{
		try
		{
			if (consoles == null) {
				consoles = new ArrayList();
				consoleLogLevel = new ArrayList();
			}
			if (!consoles.contains(object)) {
				consoles.add(object);
				consoleLogLevel.add(Level.parse(Integer.toString(level)));
			}
		}
		catch(Exception e) {}
	}
	/**
	 *	Remove an IVWConsole from this VWConsoleHandler.
	 *
	 *	@param theConsole An IVWConsole object
	 */
	public synchronized void removeConsole(IVWConsole theConsole) throws java.rmi.RemoteException, VWException
	{
		if ((consoles != null) && consoles.contains(theConsole))
		{
			// The index is taken before removal so the level at the same position can be dropped
			// with it.
			int inx = consoles.indexOf(theConsole);
			consoles.remove(theConsole);
			consoleLogLevel.remove(inx);
		}
	}

	public synchronized void setConsoleLevel(IVWConsole theConsole, Level level) throws java.rmi.RemoteException, VWException
	{
		// Does nothing for a console that is not registered.
		if ((consoles != null) && consoles.contains(theConsole))
		{
			int inx = consoles.indexOf(theConsole);
			consoleLogLevel.set(inx, level);
		}
	}
	public synchronized void setConsoleLevel(IVWConsole theConsole, int level) throws java.rmi.RemoteException, VWException
	{
		if ((consoles != null) && consoles.contains(theConsole))
		{
			int inx = consoles.indexOf(theConsole);
			consoleLogLevel.set(inx, Level.parse(Integer.toString(level)));
		}
	}

	public synchronized Level getConsoleLevel(IVWConsole theConsole) throws java.rmi.RemoteException, VWException
	{
		Level result = null;
		// Returns null for a console that is not registered.
		if ((consoles != null) && consoles.contains(theConsole))
		{
			int inx = consoles.indexOf(theConsole);
			result = (Level)consoleLogLevel.get(inx);
		}
		return result;
	}
	public synchronized int getIntConsoleLevel(IVWConsole theConsole) throws java.rmi.RemoteException, VWException
	{
		Level result = null;
		if ((consoles != null) && consoles.contains(theConsole))
		{
			int inx = consoles.indexOf(theConsole);
			result = (Level)consoleLogLevel.get(inx);
		}
		// -1 signals a console that is not registered.
		if (result != null)
			return result.intValue();
		else
			return -1;

	}

	/**
	 * These interface members are not supported here and always throw.
	 */
	public java.util.Vector getProperties() throws java.rmi.RemoteException
	{ throw new java.rmi.RemoteException("Not applicable"); }

	public boolean getLoggingState() throws java.rmi.RemoteException
	{ throw new java.rmi.RemoteException("Not applicable"); }

	public void setLoggingState(boolean logState) throws java.rmi.RemoteException
	{ throw new java.rmi.RemoteException("Not applicable"); }

	public boolean getTracingState() throws java.rmi.RemoteException
	{ throw new java.rmi.RemoteException("Not applicable"); }

	public void setTracingState(boolean state) throws java.rmi.RemoteException
	{ throw new java.rmi.RemoteException("Not applicable"); }

}
