package filenet.vw.base;

import filenet.vw.server.VWField;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Reads and writes the parts of Externalizable objects. Every write method has the read method
 * that takes its output back; null values survive the round trip.
 */
public class ExternalizableHelper
{
	/**
	 * Writes a string of any length (unlike ObjectOutput.writeUTF, which stops at 64 KB): its
	 * UTF-8 byte count (-1 for null), then the bytes.
	 */
	public static void writeUTF(ObjectOutput out, String s) throws IOException
	{
		// For example, "" is written as int 0 with no bytes, and null as int -1.
		writeByteArrToStream(out, (s == null) ? null : s.getBytes(StringUtils.CHARSET_UTF8));
	}

	public static String readUTF(ObjectInput in) throws IOException
	{
		byte[] b = readByteArrFromStream(in);
		return (b == null) ? null : new String(b, StringUtils.CHARSET_UTF8);
	}

	/** Writes the length (-1 for null), then the bytes. */
	public static void writeByteArrToStream(ObjectOutput out, byte[] b) throws IOException
	{
		if (b == null)
		{
			out.writeInt(-1);
			return;
		}
		out.writeInt(b.length);
		out.write(b);
	}

	public static byte[] readByteArrFromStream(ObjectInput in) throws IOException
	{
		int len = in.readInt();
		// Any negative length reads as null, not just -1.
		if (len < 0)
			return null;
		byte[] b = new byte[len];
		// Throws EOFException when the stream ends before len bytes.
		in.readFully(b);
		return b;
	}

	public static void writeObject(ObjectOutput out, Object o) throws IOException
	{
		out.writeObject(o);
	}

	public static Object readObject(ObjectInput in) throws IOException, ClassNotFoundException
	{
		return in.readObject();
	}

	/**
	 * Writes the fields (-1 for null): with full, each field whole; else only each field's value
	 * and whether it was modified, to be read back with the full fields of a model record.
	 */
	public static void writeVWFieldArrToStream(ObjectOutput out, VWField[] fields, boolean full) throws IOException
	{
		if (fields == null)
		{
			out.writeInt(-1);
			return;
		}
		// For example, three fields in short form become int 3, then three pairs of (value object,
		// modified boolean).
		out.writeInt(fields.length);
		for (VWField f : fields)
		{
			if (full)
				out.writeObject(f);
			else
			{
				// Name, mode, type and the rest are not written; the reader must supply them from
				// a model.
				out.writeObject(f.getValue());
				out.writeBoolean(f.isModified());
			}
		}
	}

	/**
	 * Reads fields written by writeVWFieldArrToStream: whole when model is null, else as values
	 * of the model's fields.
	 */
	public static VWField[] readVWFieldArrFromStream(ObjectInput in, VWField[] model) throws IOException, ClassNotFoundException
	{
		int n = in.readInt();
		if (n < 0)
			return null;
		VWField[] fields = new VWField[n];
		for (int i = 0; i < n; i++)
		{
			if (model == null)
				fields[i] = (VWField) in.readObject();
			else
			{
				Object value = in.readObject();
				boolean modified = in.readBoolean();
				// The model must list at least n fields in the order they were written, or the
				// values land in the wrong fields.
				VWField m = model[i];
				fields[i] = new VWField(m.getName(), m.getMode(), value, modified, m.getType(), m.isArray(), m.getAuthoredName());
			}
		}
		return fields;
	}
}
