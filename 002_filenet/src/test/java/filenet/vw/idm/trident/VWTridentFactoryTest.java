package filenet.vw.idm.trident;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentanix.wcm.api.ObjectFactory;

import filenet.vw.api.VWException;
import filenet.vw.idm.toolkit.IVWIDMDocument;
import filenet.vw.idm.toolkit.IVWIDMFactory;
import filenet.vw.idm.toolkit.IVWIDMFolder;
import filenet.vw.idm.toolkit.IVWIDMLibrary;
import filenet.vw.idm.toolkit.VWIDMBaseFactory;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The content library back end, chosen through VWIDMBaseFactory, against the in-memory repository
 * of the content API stand-in.
 */
class VWTridentFactoryTest {

    private IVWIDMFactory factory;

    @BeforeEach
    void logon() {
        factory = VWIDMBaseFactory.instance("WORKPLACE");
        VWTridentFactoryProperties props = new VWTridentFactoryProperties();
        props.setProperty("Session", ObjectFactory.getSession("PEWS", "Clear", "clerk", "clerk-pw"));
        factory.setProperties(props);
    }

    @AfterEach
    void release() {
        VWIDMBaseFactory.release();
    }

    @Test
    void addsADocumentAndFindsItAgain() {
        assertTrue(factory instanceof VWTridentFactory);
        VWTridentFactory trident = (VWTridentFactory) factory;

        IVWIDMLibrary lib = trident.getIDMLibrary("OS1");
        IVWIDMFolder folder = lib.getFolder("/Projects/CLM");
        byte[] content = "claim 4711".getBytes(StandardCharsets.UTF_8);
        IVWIDMDocument added = lib.createDocument("Document", folder, "claim.txt",
                new String[] {"DocumentTitle", "MimeType"}, new Object[] {"Claim 4711", "text/plain"}, null, null, null, content);

        String vsId = ((VWIDMTridentDocument) added).getVersionSeriesId();
        IVWIDMDocument found = trident.getIDMDocument("OS1", vsId, null);
        assertEquals("Claim 4711", found.getLabel());
        assertEquals("text/plain", found.getProp("MimeType"));
        assertEquals("claim.txt", found.getFileName());
        assertArrayEquals(content, found.getContents());
        assertEquals(folder.getId(), ((VWIDMTridentDocument) found).getFoldersFiledIn()[0].getId());

        // the attachment a workflow keeps leads back to the same document
        IVWIDMDocument fromAttachment = (IVWIDMDocument) trident.getIDMItemFromVWAttachment(found.getVWAttachment());
        assertEquals(found.getId(), fromAttachment.getId());
        // and so does its canonical name
        assertEquals(found.getId(), ((IVWIDMDocument) trident.getIDMItem(((VWIDMTridentDocument) found).getCanonicalName())).getId());
    }

    @Test
    void unknownLibrariesAndNamesFail() {
        assertThrows(VWException.class, () -> factory.getIDMLibrary("NOSUCHSTORE"));
        assertThrows(VWException.class, () -> factory.getIDMItem("3:3"));
        assertThrows(VWException.class, () -> factory.getIDMItem("x:3:OS1:{0}"));
        assertThrows(VWException.class, () -> VWIDMBaseFactory.instance("NOSUCHBACKEND"));
    }
}
