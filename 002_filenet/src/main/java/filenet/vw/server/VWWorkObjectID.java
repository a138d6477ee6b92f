package filenet.vw.server;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamField;

/**
 * Identifies a work object by its unique id, number bytes, server id and queue id.
 */
public class VWWorkObjectID implements Externalizable {
    protected double uniqueID;

    protected byte[] wobNumber;

    protected int serverId;

    protected int queueId;

    private static final long serialVersionUID = 1312L;

    public static String _get_FILE_DATE() {
        return "$Date:   16 Jan 2005 17:25:16  $";
    }

    public static String _get_FILE_AUTHOR() {
        return "$Author:   asmith  $";
    }

    public static String _get_FILE_REVISION() {
        return "$Revision:   1.8  $";
    }

    // No default serializable fields; the data is written by writeExternal.
    private static final ObjectStreamField[] serialPersistentFields = new ObjectStreamField[0];

    public VWWorkObjectID() {}

    public VWWorkObjectID(double wobjUID, byte[] wobjNum) {
        uniqueID = wobjUID;
        wobNumber = wobjNum;
        serverId = 0;
        // The two-argument form defaults serverId to 0 and queueId to -1.
        queueId = -1;
    }

    public VWWorkObjectID(double wobjUID, byte[] wobjNum, int theServerId,
            int theQueueId) {
        uniqueID = wobjUID;
        wobNumber = wobjNum;
        serverId = theServerId;
        queueId = theQueueId;
    }

    public double getUniqueID() {
        return uniqueID;
    }

    public byte[] getWorkObjectNumber() {
        return wobNumber;
    }

    public int getServerId() {
        return serverId;
    }

    public int getQueueId() {
        return queueId;
    }

    /**
     * Return a string representation of this WobNum.
     * <p>
     * The number will be in the format <hexstring-representation-of-number>@Q<queueId>.
     * @return String representation of this WobNum.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("0x");
        for (int i = 0; i < wobNumber.length; i++) {
            // Each byte becomes two lowercase hex digits, high nibble first; masking drops sign
            // extension, so 0xAB prints as "ab" and 0x05 as "05".
            sb.append(Integer.toHexString((wobNumber[i] >> 4) & 0x000000f));
            sb.append(Integer.toHexString(wobNumber[i] & 0x0000000f));
        }
        // Example: bytes {0x0A, 0xFF} with queue 3 give "0x0aff@Q3"; a null wobNumber throws here.
        sb.append("@Q");
        sb.append(queueId);
        return sb.toString();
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
        uniqueID = in.readDouble();
        // Read order is double, int, int, then the byte array object, matching writeExternal.
        serverId = in.readInt();
        queueId = in.readInt();
        wobNumber = (byte[]) in.readObject();
    }

    /**
     * Builds an empty instance and fills it from the stream.
     */
    public static VWWorkObjectID readFromStream(ObjectInput in)
            throws IOException, ClassNotFoundException {
        VWWorkObjectID o = new VWWorkObjectID();
        o.readExternal(in);
        return o;
    }

    /**
     * Serializes data to the supplied {@link java.io.ObjectOutput} stream.
     * 
     * @param out
     *                Dest
     * @exception IOException
     * @see #readExternal(java.io.ObjectInput)
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // java-side serialization
        out.writeDouble(uniqueID);
        out.writeInt(serverId);
        out.writeInt(queueId);
        out.writeObject(wobNumber);
    }

    public static void writeToStream(ObjectOutput out, VWWorkObjectID o)
            throws IOException {
        // o must be non-null; unlike VWWorkRecord.writeToStream there is no presence flag.
        o.writeExternal(out);
    }
}
