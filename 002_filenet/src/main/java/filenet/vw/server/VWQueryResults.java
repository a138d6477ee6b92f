package filenet.vw.server;

import filenet.vw.api.VWClassFactory;
import filenet.vw.api.VWStepElement;
import filenet.vw.base.ExternalizableHelper;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamField;

/**
 * A page of query results sent in a custom externalized form; readExternal and writeExternal must
 * change together.
 */
public class VWQueryResults implements Externalizable {
    public VWField[][] fieldValues;
    public VWWorkObjectID[] workObjectIds;
    public VWWorkRecord lastRecord;
    /**
     * Read first and written first in the stream.
     */
    public double rpUniqueId;

    public boolean queryFinished;
    /**
     * When true, field metadata is written only for record 0 and later records are read against
     * that model.
     */
    public boolean sameFields = false;

    private static final long serialVersionUID = 1312L;

    public static String _get_FILE_DATE() {
        return "$Date:   16 Jan 2005 17:34:06  $";
    }

    public static String _get_FILE_AUTHOR() {
        return "$Author:   asmith  $";
    }

    public static String _get_FILE_REVISION() {
        return "$Revision:   1.10  $";
    }

    // No default serializable fields; the data is written by writeExternal.
    private static final ObjectStreamField[] serialPersistentFields = new ObjectStreamField[0];

    /**
     * Default constructor for the De-serializer.
     */
    public VWQueryResults() {}

    /**
     * Constructor.
     * 
     * @param fldvals
     * @param wobjids
     * @param lastRec
     * @param rpUid
     * @param qFinished
     */
    public VWQueryResults(VWField[][] fldvals, VWWorkObjectID[] wobjids,
            VWWorkRecord lastRec, double rpUid, boolean qFinished) {
        fieldValues = fldvals;
        workObjectIds = wobjids;
        lastRecord = lastRec;
        rpUniqueId = rpUid;
        queryFinished = qFinished;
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
        // this must match the write order.
        rpUniqueId = in.readDouble();
        queryFinished = in.readBoolean();
        sameFields = in.readBoolean();
        int nRecords = in.readInt();
        // A count of 0 gives an empty array, so a null fieldValues written out comes back as an
        // empty array, not null.
        fieldValues = new VWField[nRecords][];
        VWField[] modelFields = null;
        for (int i = 0; i < nRecords; i++) {
            fieldValues[i] = ExternalizableHelper.readVWFieldArrFromStream(in,
                    modelFields);
            // Captured only after the first record is read, so record 0 is always read with no
            // model and carries full metadata.
            if ((sameFields) && (modelFields == null)) {
                modelFields = fieldValues[0]; // save the model fields
            }
        }

        workObjectIds = (VWWorkObjectID[]) ExternalizableHelper.readObject(in);
        lastRecord = VWWorkRecord.readFromStream(in);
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
        // this must match the read order.
        out.writeDouble(rpUniqueId);
        out.writeBoolean(queryFinished);
        out.writeBoolean(sameFields);
        // A null array is written as zero records.
        int nRecords = (fieldValues == null) ? 0 : fieldValues.length;
        out.writeInt(nRecords);
        for (int i = 0; i < nRecords; i++) {
            // With sameFields, only index 0 carries full field data, which mirrors modelFields on
            // the read side.
            ExternalizableHelper.writeVWFieldArrToStream(out, fieldValues[i],
                    !sameFields || (i == 0));
        }

        ExternalizableHelper.writeObject(out, workObjectIds);
        VWWorkRecord.writeToStream(out, lastRecord);
    }

    public VWStepElement[] toVWStepElements() {
        // The length comes from workObjectIds, so fieldValues must have at least as many rows.
        int arrayLength = (workObjectIds == null) ? 0 : workObjectIds.length;
        VWStepElement[] array = new VWStepElement[arrayLength];
        for (int i = 0; i < arrayLength; i++) {
            array[i] = VWClassFactory.newVWStepElement(fieldValues[i],
                    workObjectIds[i], null, 234L);
        }
        return array;
    }
}
