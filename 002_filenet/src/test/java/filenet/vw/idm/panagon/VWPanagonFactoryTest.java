/*
 * Exports dynamic-proxy RMI objects that answer from a map by method name, and binds one as
 * IDMNeighborhood in a loopback registry on a free port. The factory chosen by VWIDMBaseFactory is
 * pointed at that host and port. The test then fetches a document through the factory and checks
 * which workflow links come back for launch, given the document properties the proxy supplies.
 */
package filenet.vw.idm.panagon;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import filenet.vw.idm.panagon.api.BasicIDMDocument;
import filenet.vw.idm.panagon.api.BasicIDMLibrary;
import filenet.vw.idm.panagon.api.BasicIDMNBH;
import filenet.vw.idm.panagon.api.BasicIDMWorkflowLink;
import filenet.vw.idm.panagon.api.IFnIDMLibrary;
import filenet.vw.idm.panagon.api.IVWIDM;
import filenet.vw.idm.toolkit.IVWIDMDocument;
import filenet.vw.idm.toolkit.IVWIDMFactory;
import filenet.vw.idm.toolkit.IVWIDMLink;
import filenet.vw.idm.toolkit.VWIDMBaseFactory;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The library service back end, chosen through VWIDMBaseFactory, as a client of the RMI service
 * "IDMNeighborhood" (here a loopback service answering from memory in place of the Windows one).
 */
class VWPanagonFactoryTest {

    /**
     * Server sockets listen on the loopback address only, with a backlog of 50.
     */
    private static final RMIServerSocketFactory LOOPBACK = port -> new ServerSocket(port, 50, InetAddress.getLoopbackAddress());

    private Registry registry;
    private final List<Remote> exported = new ArrayList<>();

    @AfterEach
    void release() throws Exception {
        // The factory is released and every exported object is unexported by force, so the next
        // test starts without the earlier registry or proxies.
        VWIDMBaseFactory.release();
        UnicastRemoteObject.unexportObject(registry, true);
        for (Remote r : exported) UnicastRemoteObject.unexportObject(r, true);
    }

    @SuppressWarnings("unchecked")
    private <T extends Remote> T export(Class<T> type, Map<String, Object> answers) throws Exception {
        T impl = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    // A Function answer is called with the call's arguments; any other answer,
                    // including null for a method with no entry, is returned as it is.
                    Object answer = answers.get(method.getName());
                    return answer instanceof Function ? ((Function<Object[], Object>) answer).apply(args) : answer;
                });
        exported.add(impl);
        // Port 0 lets RMI pick the port; no client socket factory is given.
        return (T) UnicastRemoteObject.exportObject(impl, 0, null, LOOPBACK);
    }

    @Test
    void findsADocumentAndTheWorkflowLinksItsPropertiesMatch() throws Exception {
        BasicIDMDocument doc = new BasicIDMDocument();
        doc.id = "1042";
        doc.label = "Claim 4711";
        BasicIDMWorkflowLink always = link("L1", "");
        BasicIDMWorkflowLink claims = link("L2", "DocumentTitle like 'claim%' and (Amount > 100 or not Urgent)");
        BasicIDMWorkflowLink others = link("L3", "DocumentTitle = 'Invoice'");
        BasicIDMWorkflowLink big = link("L4", "Amount >= 1000 or !Urgent");
        Map<String, Object> docProps = Map.of("DocumentTitle", "Claim 4711", "Amount", Integer.valueOf(250), "Urgent", Boolean.TRUE);
        IFnIDMLibrary lib = export(IFnIDMLibrary.class, Map.of("GetObject", doc,
                "getDocWorkflowLinksForLaunch", new BasicIDMWorkflowLink[] {always, claims, others, big},
                "getDocProp", (Function<Object[], Object>) args -> docProps.get(args[1])));
        BasicIDMNBH nbh = new BasicIDMNBH();
        nbh.label = "Neighborhood";
        nbh.libraries = new BasicIDMLibrary[] {new BasicIDMLibrary("DSLIB", "Documents", 2, "3.5", true, false, lib)};
        IVWIDM service = export(IVWIDM.class, Map.of("getNBH", nbh));

        int port;
        // A free loopback port is found by opening a socket on port 0 and closing it again before
        // the registry takes that port.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        registry = LocateRegistry.createRegistry(port, null, LOOPBACK);
        registry.rebind("IDMNeighborhood", service);

        IVWIDMFactory factory = VWIDMBaseFactory.instance("WEB_WORKFLO");
        assertTrue(factory instanceof VWPanagonFactory);
        VWPanagonFactoryProperties props = (VWPanagonFactoryProperties) factory.getProperties();
        // hostName and idmPort tell the factory where to find the registry.
        props.setProperty("hostName", "localhost");
        props.setProperty("idmPort", Integer.valueOf(port));

        IVWIDMDocument found = (IVWIDMDocument) factory.getIDMItem("3:2:DSLIB:1042");
        assertEquals("Claim 4711", found.getLabel());
        assertEquals("DSLIB", found.getLibraryId());

        // the links whose condition the document's properties meet
        IVWIDMLink[] links = ((IDMDocument) found).getWorkflowLinksForLaunch(-1, 0);
        String[] ids = new String[links.length];
        for (int i = 0; i < links.length; i++) ids[i] = links[i].getId();
        // L1 has an empty condition and is kept, and L2 holds because 'Claim 4711' is like
        // 'claim%' and 250 > 100. L3 fails on the title, and L4 fails since 250 < 1000 and Urgent
        // is true.
        assertArrayEquals(new String[] {"L1", "L2"}, ids);
    }

    private static BasicIDMWorkflowLink link(String id, String expression) {
        BasicIDMWorkflowLink link = new BasicIDMWorkflowLink();
        link.ID = id;
        link.Name = id;
        link.Expression = expression;
        return link;
    }
}
