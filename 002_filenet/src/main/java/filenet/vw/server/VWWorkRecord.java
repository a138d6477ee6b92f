package filenet.vw.server;

import filenet.vw.base.ExternalizableHelper;
import filenet.vw.base.VWXMLWrapper;
import filenet.vw.base.logging.Logger;
import filenet.vw.base.util.Base64;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamField;
import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 * Base for the work record kinds; serializes as a class-name-tagged stream or as WR XML carrying a
 * WOB attribute.
 */
abstract public class VWWorkRecord implements Externalizable {

    /**
     * Sentinel long used to mark an undefined time.
     */
    public static final long FN_UNDEF_TIME = -2000000000;

    private static final long serialVersionUID = 1312L;

    // No default serializable fields; the data is written by writeExternal.
    private static final ObjectStreamField[] serialPersistentFields = new ObjectStreamField[0];

    protected byte[] workObjectNumber;

    protected VWField[] userFields;

    public static String _get_FILE_DATE() {
        return "$Date:   13 Aug 2008 18:57:52  $";
    }

    public static String _get_FILE_AUTHOR() {
        return "$Author:   jdoe  $";
    }

    public static String _get_FILE_REVISION() {
        return "$Revision:   1.5  $";
    }

    public byte[] getWorkObjectNumber() {
        return workObjectNumber;
    }

    public VWField[] getUserFields() {
        return userFields;
    }

    protected void setWorkObjectNumber(byte[] wobNum) {
        workObjectNumber = wobNum;
    }

    protected void setUserFields(VWField[] usrFields) {
        userFields = usrFields;
    }

    /**
     * The WOB attribute carries the work object number as Base64 text.
     */
    private String getWOBNumInBase64() {
        return Base64.encode(workObjectNumber);
    }

    private void setWOBNum(String base64Data) {
        workObjectNumber = Base64.decode(base64Data);
    }

    protected final static Logger logger = Logger
            .getLogger("filenet.vw.server");

    protected final static String m_className = "VWWorkRecord";

    private static final String ROOT = "WR";

    private static final String ATTR_WOB = "WOB";

    /**
     * Returns a string version of this Work Record. The format is XML.
     * 
     * @return String version of Work Record.
     */
    public String getStringVersion() {
        // Produces <WR WOB="..."> followed by each field's own text and </WR>; any failure is
        // logged and yields null.
        try {
            StringBuffer buf = new StringBuffer();
            buf.append("<").append(ROOT).append(" ");
            buf.append(ATTR_WOB).append("=\"").append(getWOBNumInBase64())
                    .append("\">");
            int nFields = (userFields == null) ? 0 : userFields.length;
            for (int i = 0; i < nFields; i++) {
                userFields[i].asString4LastRecord(buf);
            }
            buf.append("</").append(ROOT).append(">");
            return buf.toString();
        } catch (Throwable t) {
            logger.throwing(m_className, "getStringVersion", t);
            return null;
        }
    }

    /**
     * Instantiate Work Record object from a string. Errors while parsing the
     * string, for example a starting tag with no corresponding ending tag, are
     * logged and yield null.
     * 
     * @param s
     *                String representation of Work Record from which to
     *                instantiate a Work Record.
     * @return Instantiated Work Record. Null if the string cannot be used to
     *         instantiate a Work Record.
     */
    public static VWWorkRecord fromString(String s, Class recordCls) {
        if (s == null) {
            return null;
        }

        try {
            VWXMLWrapper xmlWrapper = new VWXMLWrapper(s);
            // A root element other than WR or a missing WOB attribute yields null rather than an
            // exception.
            if (!xmlWrapper.getRootNode().getNodeName().equals(ROOT)) {
                return null;
            }
            String sWobAttr;
            if ((sWobAttr = VWXMLWrapper.getNodeAttribute(
                    xmlWrapper.getRootNode(), ATTR_WOB)) == null) {
                return null;
            }

            Node[] fldNodes = VWXMLWrapper.getNodesNamed(
                    xmlWrapper.getRootNode(), "FLD");
            int nFlds = (fldNodes == null) ? 0 : fldNodes.length;
            ArrayList<VWField> v = new ArrayList<VWField>(nFlds);
            for (int i = 0; i < nFlds; i++) {
                VWField f = VWField.fromXMLNode(fldNodes[i]);
                // Fields that cannot be parsed are dropped rather than failing the whole record.
                if (f != null) {
                    v.add(f);
                }
            }
            VWField[] usrFields = v.toArray(new VWField[0]);
            VWWorkRecord res = null;

            // A class that is not a VWWorkRecord yields null; otherwise it needs a public
            // no-argument constructor.
            if (VWWorkRecord.class.isAssignableFrom(recordCls)) {
                res = (VWWorkRecord) recordCls.newInstance();
                res.setUserFields(usrFields);
                res.setWOBNum(sWobAttr);
            }
            return res;
        } catch (Throwable t) {
            logger.throwing(m_className, "getStringVersion", t);
            return null;
        }
    }

    public static VWWorkRecord readFromStream(ObjectInput in)
            throws IOException, ClassNotFoundException {
        // false is the null marker written by writeToStream.
        if (!in.readBoolean()) {
            return null;
        }
        String clsName = in.readUTF();
        // The class name is the one written by writeToStream, and a class that cannot be loaded
        // throws ClassNotFoundException.
        Class cls = Class.forName(clsName);

        if (VWWorkRecord.class.isAssignableFrom(cls)) {
            VWWorkRecord res = null;
            // Only these three subclasses are constructed here; the name must match one of them.
            if (cls.equals(VWQueueRecord.class)) {
                res = new VWQueueRecord();
            } else if (cls.equals(VWRosterRecord.class)) {
                res = new VWRosterRecord();
            } else if (cls.equals(VWLogTableRecord.class)) {
                res = new VWLogTableRecord();
            }
            res.readExternal(in);
            return res;
        } else {
            // A stream naming a class outside the hierarchy is rejected rather than read.
            throw new ClassCastException("Invalid class :" + clsName);
        }
    }

    /**
     * Deserializes data in the supplied {@link java.io.ObjectInput}.
     * 
     * @param in
     *                The stream from which to read the graph of objects.
     * @exception ClassNotFoundException
     *                    Thrown if one or more of the objects in the
     *                    serialization stream could not be cast to a class
     *                    loaded in the current JVM.
     * @exception IOException
     *                    Thrown if any errors occur while accessing the
     *                    supplied {@link java.io.ObjectInput}.
     * @see #writeExternal(java.io.ObjectOutput)
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException {
        // java-side serialization
        workObjectNumber = ExternalizableHelper.readByteArrFromStream(in);
        // Reads the number then the fields, the same order writeExternal uses.
        userFields = ExternalizableHelper.readVWFieldArrFromStream(in, null);
    }

    public static void writeToStream(ObjectOutput out, VWWorkRecord f)
            throws IOException {
        // Presence flag first so readFromStream can return null for a null record.
        out.writeBoolean(f != null);
        if (f == null) {
            return;
        }
        // The canonical name is read back with Class.forName, so the two match only for top-level
        // classes.
        String clsName = f.getClass().getCanonicalName();
        out.writeUTF(clsName);
        f.writeExternal(out);
    }

    /**
     * Serializes data to the supplied {@link java.io.ObjectOutput} stream.
     * 
     * 
     * @param out
     *                Dest
     * @exception IOException
     * @see #readExternal(java.io.ObjectInput)
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // java-side serialization
        ExternalizableHelper.writeByteArrToStream(out, workObjectNumber);
        // true writes full field metadata, matching the null model used on read.
        ExternalizableHelper.writeVWFieldArrToStream(out, userFields, true);
    }
}
