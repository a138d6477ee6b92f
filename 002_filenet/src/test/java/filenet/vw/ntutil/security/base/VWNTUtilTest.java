package filenet.vw.ntutil.security.base;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.vw.LoopbackRmi;

import java.rmi.NotBoundException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import org.junit.jupiter.api.Test;

/**
 * The NT utility service binds in the RMI registry and answers remote calls; off Windows its
 * SSPI part stops at the missing native library with its own error.
 */
class VWNTUtilTest
{
	@Test
	void boundServiceRefusesSspiWithoutTheNativeLibrary() throws Exception
	{
		LoopbackRmi.install();
		int port = LoopbackRmi.freePort();
		VWNTUtil.bindService("VWNTUtil", port, new VWNTUtil());
		Registry registry = LocateRegistry.getRegistry("localhost", port);
		IVWNTUtil svc = (IVWNTUtil) registry.lookup("VWNTUtil");

		Exception e = assertThrows(Exception.class, svc::getSSPIServer);
		assertTrue(e.getMessage().contains("Unable to obtain SSPI server handle"), e.toString());

		VWNTUtil.unbindService("VWNTUtil", port);
		assertThrows(NotBoundException.class, () -> registry.lookup("VWNTUtil"));
	}
}
