package filenet.vw.ntutil;

/**
 * A byte buffer of fixed capacity that native security code reads and fills: the bytes in use
 * are the first usedSize bytes.
 */
public class PEBytePointer
{
	private byte[] m_buffer;
	private int m_usedSize = 0;

	public PEBytePointer(int capacity)
	{
		m_buffer = new byte[capacity];
	}

	public void setUsedSize(int size)
	{
		// usedSize must stay within 0..capacity. A larger size throws here, so setBytes with too
		// many bytes fails before anything is copied.
		if (size < 0 || size > m_buffer.length)
			throw new IllegalArgumentException("PEBytePointer: size " + size + " exceeds capacity " + m_buffer.length);
		m_usedSize = size;
	}

	/**
	 * Copies the bytes into the buffer and makes them the bytes in use.
	 */
	public void setBytes(byte[] bytes)
	{
		// A null array counts as empty, so usedSize becomes 0.
		int len = bytes == null ? 0 : bytes.length;
		setUsedSize(len);
		if (len > 0)
			System.arraycopy(bytes, 0, m_buffer, 0, len);
	}

	/**
	 * A copy of the bytes in use.
	 */
	public byte[] getBytes()
	{
		byte[] bytes = new byte[m_usedSize];
		System.arraycopy(m_buffer, 0, bytes, 0, m_usedSize);
		return bytes;
	}

	/**
	 * Releases the buffer; the pointer holds no bytes afterwards.
	 */
	public void free()
	{
		// After free the capacity is 0, so any later non-empty setBytes throws.
		m_buffer = new byte[0];
		m_usedSize = 0;
	}
}
