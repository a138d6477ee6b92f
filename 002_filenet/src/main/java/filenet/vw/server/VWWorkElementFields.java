/*
 * Pairs a work object's field array with its VWWorkObjectID and carries the pair through Java
 * serialization, with writeExternal and readExternal handling the same two items in the same
 * order.
 */
package filenet.vw.server;

import filenet.vw.base.ExternalizableHelper;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamField;

public class VWWorkElementFields implements Externalizable {

    private static final long serialVersionUID = 1312L;

    // No default serializable fields; the data is written by writeExternal.
    private static final ObjectStreamField[] serialPersistentFields = new ObjectStreamField[0];

    public VWField[] fields;

    public VWWorkObjectID workObjectId;

    public VWWorkElementFields() {}

    public VWWorkElementFields(VWField[] fields, VWWorkObjectID workObjectId) {
        this.fields = fields;
        this.workObjectId = workObjectId;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException {
        // java-side serialization
        fields = ExternalizableHelper.readVWFieldArrFromStream(in, null);
        // The ID is read after the fields, matching the write order; swapping either side
        // misaligns the stream.
        workObjectId = (VWWorkObjectID) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // java-side serialization
        ExternalizableHelper.writeVWFieldArrToStream(out, fields, true);
        // The fields are written with the flag true, which pairs with the null model array on the
        // read side.
        out.writeObject(workObjectId);
    }

}
