package filenet.vw.base;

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
		if (len < 0)
			return null;
		byte[] b = new byte[len];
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
}
