package filenet.vw.base;

import filenet.vw.api.VWException;
import filenet.vw.base.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a name and a password into one text token and back.
 * <p>
 * A token is the Base64 form of: one byte key id, a 12-byte nonce and the AES/GCM encryption of
 * the UTF-8 name, a 0 byte and the UTF-8 password. The key id says which key was used, so the
 * receiver picks the same one: {@link #getKey(int)} gives the key text of an id (subclasses
 * supply their own keys); the key is the first 16 bytes of the SHA-256 of that text. No key is
 * built in: the key of id 0 is the setting {@value #DEFAULT_KEY_PROPERTY} (a JVM system property
 * or an entry of p8bpmsystems.properties, see JVMSystemConstants).
 */
public class VWConvertTwo
{
	/** The setting that holds the text of the default key (id 0). */
	public static final String DEFAULT_KEY_PROPERTY = "filenet.vw.base.convert.key";
	/** Id of the default key. */
	public static final int DEFAULT_KEY_ID = 0;

	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int NONCE_LENGTH = 12;
	private static final int TAG_BITS = 128;
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * The key text of a key id, or null when there is none.
	 */
	protected String getKey(int id)
	{
		// With the setting absent this is null, so getEString throws NoKey and getDString returns
		// null.
		if (id == DEFAULT_KEY_ID)
			return JVMSystemConstants.GetPrivilegedSystemProperty(DEFAULT_KEY_PROPERTY);
		return null;
	}

	/**
	 * The AES key of a key id, or null when there is none.
	 */
	protected SecretKey getSecretKey(int id) throws Exception
	{
		String text = getKey(id);
		if (text == null)
			return null;
		// Tokens depend on this derivation: changing the hash or the 16-byte length makes every
		// existing token undecryptable.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StringUtils.CHARSET_UTF8));
		return new SecretKeySpec(hash, 0, 16, "AES");
	}

	/**
	 * The key id that getEString encrypts with.
	 */
	protected int getEncryptionKeyId()
	{
		return DEFAULT_KEY_ID;
	}

	/**
	 * Encrypts a name and a password into a token.
	 *
	 * @throws VWException when there is no key to encrypt with
	 */
	public String getEString(String name, String password)
	{
		int id = getEncryptionKeyId();
		try
		{
			SecretKey key = getSecretKey(id);
			if (key == null)
				throw new VWException("filenet.vw.base.VWConvert.NoKey", "No encryption key {0} is configured.", Integer.valueOf(id));
			ByteArrayOutputStream plain = new ByteArrayOutputStream();
			plain.write(name == null ? new byte[0] : name.getBytes(StringUtils.CHARSET_UTF8));
			// The first 0 byte separates the fields. UTF-8 gives a 0 byte only for U+0000, so a
			// name containing it splits early.
			plain.write(0);
			plain.write(password == null ? new byte[0] : password.getBytes(StringUtils.CHARSET_UTF8));

			byte[] nonce = new byte[NONCE_LENGTH];
			// A fresh random nonce per token; GCM must not reuse a nonce under the same key.
			RANDOM.nextBytes(nonce);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, nonce));
			// The id byte is authenticated, so changing it in a token makes the tag check fail
			// instead of decrypting with another key.
			cipher.updateAAD(new byte[] { (byte)id });
			byte[] sealed = cipher.doFinal(plain.toByteArray());

			// Layout: 1 id byte, 12 nonce bytes, ciphertext, 16 tag bytes. Example: name "ab" and
			// password "cd" give 5 plain bytes and 21 sealed, 34 bytes before Base64.
			ByteBuffer token = ByteBuffer.allocate(1 + NONCE_LENGTH + sealed.length);
			token.put((byte)id).put(nonce).put(sealed);
			return Base64.encode(token.array());
		}
		catch (VWException e)
		{
			// The NoKey exception reaches the caller unwrapped; all other failures are wrapped
			// below.
			throw e;
		}
		catch (Exception e)
		{
			throw new VWException(e);
		}
	}

	/**
	 * Decrypts a token made by getEString.
	 *
	 * @return the name and password, or null when the token is not one or its key is missing or
	 *         wrong
	 */
	public VWAuthItem getDString(String token)
	{
		if (token == null)
			return null;
		try
		{
			byte[] bytes = Base64.decode(token);
			// Fewer than 29 bytes (id, nonce and tag with empty ciphertext) cannot be a token.
			if (bytes.length < 1 + NONCE_LENGTH + TAG_BITS / 8)
				return null;
			// Masking reads the id as 0 to 255 instead of a negative byte.
			int id = bytes[0] & 0xff;
			SecretKey key = getSecretKey(id);
			if (key == null)
				return null;
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, bytes, 1, NONCE_LENGTH));
			cipher.updateAAD(bytes, 0, 1);
			// doFinal checks the tag, so a wrong key or altered bytes throw here and end in null
			// below.
			byte[] plain = cipher.doFinal(bytes, 1 + NONCE_LENGTH, bytes.length - 1 - NONCE_LENGTH);
			int sep = 0;
			// Only the first 0 splits, so the password may contain 0 bytes.
			while (sep < plain.length && plain[sep] != 0)
				sep++;
			if (sep == plain.length)
				return null;
			return new VWAuthItem(new String(plain, 0, sep, StringUtils.CHARSET_UTF8),
					new String(plain, sep + 1, plain.length - sep - 1, StringUtils.CHARSET_UTF8));
		}
		catch (Exception e)
		{
			// Bad Base64, a missing key and a failed tag all give null and cannot be told apart.
			return null;
		}
	}
}
