package filenet.vw.api;

import java.io.Serializable;

/**
 * The number of a work object or workflow: up to 32 hexadecimal digits.
 */
public class VWWorkObjectNumber implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_number;

	/**
	 * The number is kept in upper case; anything but hexadecimal digits (1 to 32) is refused.
	 */
	public VWWorkObjectNumber(String number)
	{
		// matches tests the whole string; leading zeros are kept, so "0A" and "A" are different
		// numbers.
		if (number == null || !number.matches("[0-9A-Fa-f]{1,32}"))
			throw new VWException("vw.api.VWWorkObjectNumberBad", "{0} is not a work object number.", new Object[]{number});
		// Upper case makes "ab" and "AB" equal, with the same hash.
		m_number = number.toUpperCase();
	}

	@Override
	public boolean equals(Object other)
	{
		return (other instanceof VWWorkObjectNumber) && ((VWWorkObjectNumber)other).m_number.equals(m_number);
	}

	@Override
	public int hashCode()
	{
		return m_number.hashCode();
	}

	@Override
	public String toString()
	{
		return m_number;
	}
}
