/*
 * Exercises the content library back end obtained from VWIDMBaseFactory. Each test gets a factory
 * logged on with a session before it runs, and the shared instance is released afterwards.
 * Documents are created in library OS1 under /Projects/CLM. They are looked up again by version
 * series id, by workflow attachment and by canonical name, checked out and in, and deleted. The
 * web service session saves and reloads an attachment through the same library. Class property
 * descriptions and the failures on unknown stores, item names and back ends are checked too.
 */
package filenet.vw.idm.trident;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentanix.wcm.api.ObjectFactory;

import filenet.vw.api.VWAttachment;
import filenet.vw.api.VWException;
import filenet.vw.idm.toolkit.IVWIDMDocument;
import filenet.vw.idm.toolkit.IVWIDMFactory;
import filenet.vw.idm.toolkit.IVWIDMFolder;
import filenet.vw.idm.toolkit.IVWIDMLibrary;
import filenet.vw.idm.toolkit.IVWIDMPropertyDescription;
import filenet.vw.idm.toolkit.VWIDMBaseFactory;
import filenet.ws.utils.att.IWSAttLoader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import javax.xml.soap.AttachmentPart;
import javax.activation.DataHandler;
import javax.activation.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The content library back end, chosen through VWIDMBaseFactory, against the in-memory repository
 * of the content API stand-in.
 */
class VWTridentFactoryTest {

    /**
     * Set by logon before each test. Tests cast it to VWTridentFactory to reach the lookups that
     * take a store name.
     */
    private IVWIDMFactory factory;

    @BeforeEach
    void logon() {
        // The back end is picked by the name WORKPLACE. The instanceof check in
        // addsADocumentAndFindsItAgain confirms that this name yields VWTridentFactory.
        factory = VWIDMBaseFactory.instance("WORKPLACE");
        VWTridentFactoryProperties props = new VWTridentFactoryProperties();
        // The session is handed to the factory as the property Session before any test asks it for
        // a library.
        props.setProperty("Session", ObjectFactory.getSession("PEWS", "Clear", "clerk", "clerk-pw"));
        factory.setProperties(props);
    }

    @AfterEach
    void release() {
        // Pairs with the instance call in logon, once per test.
        VWIDMBaseFactory.release();
    }

    @Test
    void addsADocumentAndFindsItAgain() {
        // Guards the casts below: WORKPLACE must select the trident factory.
        assertTrue(factory instanceof VWTridentFactory);
        VWTridentFactory trident = (VWTridentFactory) factory;

        IVWIDMLibrary lib = trident.getIDMLibrary("OS1");
        IVWIDMFolder folder = lib.getFolder("/Projects/CLM");
        byte[] content = "claim 4711".getBytes(StandardCharsets.UTF_8);
        // Property names and values go in parallel arrays, so index 0 pairs DocumentTitle with
        // Claim 4711 and index 1 pairs MimeType with text/plain. The three nulls are passed
        // through unchanged, and the byte array is the content.
        IVWIDMDocument added = lib.createDocument("Document", folder, "claim.txt",
                new String[] {"DocumentTitle", "MimeType"}, new Object[] {"Claim 4711", "text/plain"}, null, null, null, content);

        // The lookup below takes the version series id, not getId, hence the cast to the concrete
        // document type.
        String vsId = ((VWIDMTridentDocument) added).getVersionSeriesId();
        IVWIDMDocument found = trident.getIDMDocument("OS1", vsId, null);
        // The label comes back as the DocumentTitle value given at creation.
        assertEquals("Claim 4711", found.getLabel());
        assertEquals("text/plain", found.getProp("MimeType"));
        assertEquals("claim.txt", found.getFileName());
        assertArrayEquals(content, found.getContents());
        // The first folder the document is filed in must be the one passed to createDocument.
        assertEquals(folder.getId(), ((VWIDMTridentDocument) found).getFoldersFiledIn()[0].getId());

        // the attachment a workflow keeps leads back to the same document
        IVWIDMDocument fromAttachment = (IVWIDMDocument) trident.getIDMItemFromVWAttachment(found.getVWAttachment());
        assertEquals(found.getId(), fromAttachment.getId());
        // and so does its canonical name
        assertEquals(found.getId(), ((IVWIDMDocument) trident.getIDMItem(((VWIDMTridentDocument) found).getCanonicalName())).getId());

        // deleted, it is gone from the library
        ((VWIDMTridentDocument) found).delete();
        // Looking up the deleted version series must throw VWException rather than return
        // anything.
        assertThrows(VWException.class, () -> trident.getIDMDocument("OS1", vsId, null));
    }

    @Test
    void aCheckinOfFilesOneOfWhichIsMissingChecksTheDocumentIn(@TempDir Path dir) throws Exception {
        IVWIDMLibrary lib = ((VWTridentFactory) factory).getIDMLibrary("OS1");
        // Created with the content first, so the checkin below replaces existing content.
        VWIDMTridentDocument doc = (VWIDMTridentDocument) lib.createDocument("Document", lib.getFolder("/Projects/CLM"), "notes.txt",
                new String[] {"DocumentTitle", "MimeType"}, new Object[] {"Notes", "text/plain"}, null, null, null,
                "first".getBytes(StandardCharsets.UTF_8));
        try {
            // markCheckout comes before checkin, and the assert confirms the document is checked
            // out before new files are offered.
            doc.markCheckout();
            assertTrue(doc.isCheckedOut());
            Path notes = Files.writeString(dir.resolve("notes.txt"), "second");
            // Two paths are passed, and the second is never written to dir. The checkin is still
            // expected to complete and clear the checkout.
            doc.checkin(new String[] {notes.toString(), dir.resolve("missing.txt").toString()});
            assertFalse(doc.isCheckedOut());
        } finally {
            // Deletion sits in finally, so the document is removed even when an assertion fails.
            doc.delete();
        }
    }

    @Test
    void webServiceSessionSavesAnAttachmentAndLoadsItBack() throws Exception {
        // Only credentials are set on the session; the store OS1 and the folder /Templates are
        // named per call to getSaver.
        WSSession ws = new WSSession();
        ws.setCredentials("clerk", "clerk-pw");
        // The nine bytes of greetings go in as text/plain, which the loader must report back as
        // the MIME type.
        AttachmentPart part = new BytesPart("greetings".getBytes(StandardCharsets.UTF_8), "text/plain");

        // Greeting is the label and greeting.txt the file name. The returned VWAttachment is the
        // handle the document is found by afterwards.
        VWAttachment att = ws.getSaver("OS1", "/Templates").saveAttachment(part, "Greeting", "greeting.txt");
        // The loader is found from the attachment's string form alone.
        IWSAttLoader loader = ws.getLoader(att.toString());
        assertEquals("Greeting", loader.getLabel());
        assertEquals("text/plain", loader.getMimeType());
        assertArrayEquals("greetings".getBytes(StandardCharsets.UTF_8), loader.getContents());
        ((VWIDMTridentDocument) factory.getIDMItemFromVWAttachment(att)).delete();
    }

    @Test
    void aClassDescribesItsOwnPropertiesWithTheirTypes() {
        VWIDMTridentLibrary lib = (VWIDMTridentLibrary) ((VWTridentFactory) factory).getIDMLibrary("OS1");
        IVWIDMPropertyDescription[] props = lib.getDocClass("EntryTemplate").getPropertyDescriptions();
        // EntryTemplate must describe exactly one property of its own, and StoredSearch must
        // describe none.
        assertEquals(1, props.length);
        assertEquals("Region", props[0].getName());
        VWIDMTridentPropertyDescription region = (VWIDMTridentPropertyDescription) props[0];
        assertEquals(8, region.getTypeID()); // STRING
        assertTrue(region.isRequiredForSave() && !region.isReadOnly() && region.isDisplayable());
        // Region allows a maximum size of 16.
        assertEquals(16, region.getMaxSize());
        assertEquals(0, lib.getDocClass("StoredSearch").getPropertyDescriptions().length);
    }

    @Test
    void unknownLibrariesAndNamesFail() {
        // Each bad input must throw VWException: a store that does not exist, two item names that
        // cannot be resolved, and a back end name no factory answers to.
        assertThrows(VWException.class, () -> factory.getIDMLibrary("NOSUCHSTORE"));
        assertThrows(VWException.class, () -> factory.getIDMItem("3:3"));
        assertThrows(VWException.class, () -> factory.getIDMItem("x:3:OS1:{0}"));
        // An unknown back end fails at instance itself, before any properties could be set.
        assertThrows(VWException.class, () -> VWIDMBaseFactory.instance("NOSUCHBACKEND"));
    }

    /** A SOAP attachment holding bytes of a MIME type (the web service stack's own needs a mail library). */
    private static final class BytesPart extends AttachmentPart {
        /**
         * Kept as passed in, without a copy, so every read sees the caller's array.
         */
        private final byte[] bytes;
        private final String type;

        BytesPart(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }

        /**
         * Only Content-Type, matched case-insensitively, answers with the stored type; any other
         * header name gives null.
         */
        @Override public String[] getMimeHeader(String name) { return name.equalsIgnoreCase("Content-Type") ? new String[] {type} : null; }
        /**
         * Each call wraps a new data source whose stream starts again at the first byte, so the
         * content can be read more than once.
         */
        @Override public DataHandler getDataHandler() {
            return new DataHandler(new DataSource() {
                @Override public InputStream getInputStream() { return new ByteArrayInputStream(bytes); }
                // The part is read-only, so writing through the data source throws.
                @Override public OutputStream getOutputStream() { throw new UnsupportedOperationException(); }
                @Override public String getContentType() { return type; }
                @Override public String getName() { return "part"; }
            });
        }
        /**
         * The size is the raw byte count, for example 9 for greetings.
         */
        @Override public int getSize() { return bytes.length; }
        /**
         * The mutators do nothing, so the part keeps the bytes and type it was built with.
         */
        @Override public void clearContent() { }
        @Override public Object getContent() { return bytes; }
        @Override public void setContent(Object o, String t) { }
        @Override public void setDataHandler(DataHandler h) { }
        @Override public void removeMimeHeader(String n) { }
        @Override public void removeAllMimeHeaders() { }
        @Override public void setMimeHeader(String n, String v) { }
        @Override public void addMimeHeader(String n, String v) { }
        /**
         * The header iterators return null rather than an iterator.
         */
        @Override public Iterator getAllMimeHeaders() { return null; }
        @Override public Iterator getMatchingMimeHeaders(String[] n) { return null; }
        @Override public Iterator getNonMatchingMimeHeaders(String[] n) { return null; }
    }
}
