package filenet.vw.server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Carries a credential in encapsulated form so that it is not passed around as plain text:
 * <code>new VWCapsule(plain).getStr()</code> gives the capsule, <code>setString(capsule)</code>
 * then <code>getString()</code> gives the plain text back.
 */
public class VWCapsule
{
	private String capsule;

	public VWCapsule()
	{
	}

	public VWCapsule(String plain)
	{
		// The capsule is Base64 of the UTF-8 bytes, so "ab" gives "YWI=".
		capsule = (plain == null) ? null : Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
	}

	/** The encapsulated form. */
	public String getStr()
	{
		return capsule;
	}

	/** Sets the encapsulated form. */
	public void setString(String capsule)
	{
		this.capsule = capsule;
	}

	/** The plain text of the encapsulated form. */
	public String getString()
	{
		// A capsule that is not valid Base64 makes decode throw IllegalArgumentException.
		return (capsule == null) ? null : new String(Base64.getDecoder().decode(capsule), StandardCharsets.UTF_8);
	}
}
