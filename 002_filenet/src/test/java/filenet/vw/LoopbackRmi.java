package filenet.vw;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

/**
 * Makes RMI (registries and exported objects) of the test JVM listen on loopback only. As a
 * program (main: class to run, then its arguments) it does the same for a program started in a
 * JVM of its own.
 */
public final class LoopbackRmi extends RMISocketFactory
{
	private static boolean s_installed = false;

	public static synchronized void install() throws IOException
	{
		if (!s_installed)
		{
			// Stubs exported from now on carry localhost as their host, so clients reach them over
			// loopback.
			System.setProperty("java.rmi.server.hostname", "localhost");
			// A JVM accepts the socket factory only once and throws on a second call. s_installed
			// keeps repeated install calls from failing.
			RMISocketFactory.setSocketFactory(new LoopbackRmi());
			s_installed = true;
		}
	}

	public static void main(String[] args) throws Exception
	{
		install();
		// args[0] names the class whose main runs with the remaining arguments, so at least one
		// argument is required.
		String[] rest = java.util.Arrays.copyOfRange(args, 1, args.length);
		Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) rest);
	}

	/** A free port on loopback. */
	public static int freePort() throws IOException
	{
		// The port is released on return, so another process may take it before the caller binds
		// it.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			return s.getLocalPort();
		}
	}

	@Override
	public ServerSocket createServerSocket(int port) throws IOException
	{
		// Backlog 50. A port of 0 picks any free port.
		return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException
	{
		return new Socket(host, port);
	}
}
