/*
 * Checks how connection points are read from bootstrap URIs. A URI with a fragment names the
 * point, and one without a fragment is CE-only. A bare name is resolved from system properties.
 * While logged on, the CE's records give a point's settings.
 */
package filenet.pe.ceutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentanix.api.core.Connection;
import com.fentanix.api.core.Factory;
import com.fentanix.api.util.UserContext;

import filenet.vw.api.VWException;

import javax.security.auth.Subject;

import org.junit.jupiter.api.Test;

class ConnectionPointsTest
{
	private static final String CE = "http://ce.example:9080/wsi/CEWS?tenantId=t1";

	@Test
	void bootstrapURIFormsAndTheServerAddressSetting() throws Exception
	{
		// The fragment gives the name, the part before it serves as both CEURI and DNSName, and
		// tenantId comes from its query parameter.
		ConnectionPoint cp = ConnectionPoints.GetConnectionPointFromBootstrapURI(CE + "#CP1");
		assertEquals("CP1", cp.Name);
		assertEquals(CE, cp.CEURI);
		assertEquals(CE, cp.DNSName);
		assertEquals("t1", cp.tenantId);
		assertFalse(cp.isCEOnly());

		assertTrue(ConnectionPoints.GetConnectionPointFromBootstrapURI(CE).isCEOnly());

		// The CE URI comes from the bootstrap property, and the DNS name comes from the property
		// keyed by the point's name.
		System.setProperty("filenet.pe.bootstrap.ceuri", CE);
		System.setProperty("filenet.pe.connectionpoint.localCP.url", "http://pe.example/IOR/");
		try
		{
			cp = ConnectionPoints.GetConnectionPointFromBootstrapURI("localCP");
			assertEquals("localCP", cp.Name);
			assertEquals(CE, cp.CEURI);
			assertEquals("http://pe.example/IOR/", cp.DNSName);
		}
		finally
		{
			// Both properties are cleared in finally so later checks see no leftover settings.
			System.clearProperty("filenet.pe.bootstrap.ceuri");
			System.clearProperty("filenet.pe.connectionpoint.localCP.url");
		}
		// With the properties cleared, CP1 has no CE URI.
		assertNull(ConnectionPoints.GetCEURI("CP1"));
	}

	@Test
	void whileLoggedOnTheCEsRecordsAreAsked() throws Exception
	{
		Connection ce = Factory.Connection.getConnection(CE);
		Subject s = UserContext.createSubject(ce, "deployadmin", "deployadmin-pw", null);
		// A known point reports isolated region 1, while an unrecorded name raises VWException.
		assertEquals(1, UserContext.doAs(s, () -> ConnectionPoints.GetConnectionPointFromBootstrapURI(CE + "#pe_conn_os1")).IsolatedRegionNumber);
		assertThrows(VWException.class, () -> UserContext.doAs(s, () -> ConnectionPoints.GetConnectionPointFromBootstrapURI(CE + "#CP1")));
	}
}
