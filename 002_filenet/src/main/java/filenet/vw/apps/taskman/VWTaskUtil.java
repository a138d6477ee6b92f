package filenet.vw.apps.taskman;

import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * Helpers of the task manager.
 */
public class VWTaskUtil
{
	/**
	 * A map of each string to itself, for look-ups by containsKey.
	 */
	public static HashMap createHashMap(String[] keys)
	{
		HashMap map = new HashMap();
		for (int i = 0; i < keys.length; i++)
			map.put(keys[i], keys[i]);
		return map;
	}

	/**
	 * Whether the host is this machine: a loopback address, an address of one of this machine's
	 * interfaces, or an address of the name this machine is known by (explicitLocalHost, may be
	 * null).
	 */
	public static boolean isLocalHost(String host, String explicitLocalHost) throws Exception
	{
		// Throws UnknownHostException when the host cannot be resolved, rather than returning
		// false.
		InetAddress[] addresses = InetAddress.getAllByName(host);
		for (int i = 0; i < addresses.length; i++)
		{
			InetAddress address = addresses[i];
			if (address.isLoopbackAddress() || address.isAnyLocalAddress() || NetworkInterface.getByInetAddress(address) != null)
				return true;
			// A blank explicitLocalHost is treated like null. It is resolved again for each
			// address of the host.
			if (explicitLocalHost != null && explicitLocalHost.trim().length() > 0)
			{
				InetAddress[] local = InetAddress.getAllByName(explicitLocalHost.trim());
				for (int j = 0; j < local.length; j++)
					if (local[j].equals(address))
						return true;
			}
		}
		return false;
	}

	/**
	 * Runs the operation on the event dispatch thread and waits for it.
	 */
	public static void performUIOperation(Runnable operation)
	{
		performUIOperation(operation, true);
	}

	/**
	 * Runs the operation on the event dispatch thread (at once when already on it, or in auto
	 * mode, where there is no UI); wait: whether to wait for it.
	 */
	public static void performUIOperation(Runnable operation, boolean wait)
	{
		// invokeAndWait throws when called on the event dispatch thread, so such callers run the
		// operation directly. In auto mode there is no UI to wait for.
		if (SwingUtilities.isEventDispatchThread() || VWTaskCore.isAutoMode())
			operation.run();
		else if (!wait)
			SwingUtilities.invokeLater(operation);
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(operation);
			}
			catch (Exception e)
			{
				// InterruptedException and the operation's own failure (InvocationTargetException)
				// both reach the caller unchecked.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Shows the wait cursor over the window (or the normal one again).
	 */
	public static void showWaitCursor(boolean wait, RootPaneContainer window)
	{
		if (window != null)
		{
			window.getGlassPane().setCursor(Cursor.getPredefinedCursor(wait ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
			// The cursor shows over the whole window only while the glass pane is visible; hiding
			// it restores the components' own cursors.
			window.getGlassPane().setVisible(wait);
		}
	}

	/**
	 * Lays the component out for the writing direction of the default locale.
	 */
	public static void updateComponentOrientation(JComponent component)
	{
		if (component != null)
			component.applyComponentOrientation(ComponentOrientation.getOrientation(Locale.getDefault()));
	}
}
