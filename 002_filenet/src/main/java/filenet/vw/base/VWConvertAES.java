package filenet.vw.base;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of credentials (see {@link VWConvertTwo} for the token form) with a choice of
 * two keys: the default key (id 0, setting {@value VWConvertTwo#DEFAULT_KEY_PROPERTY}) and a
 * custom key (id 1) kept in a keystore named by the settings filenet.pe.encryption.keystore.type,
 * .path, .pw, .keypw and .keyalias (see JVMSystemConstantsEnum). Tokens are made with the custom
 * key when one is configured, unless {@link #setUseDefault()} was called; decryption takes the
 * key the token names.
 */
public class VWConvertAES extends VWConvertTwo
{
	/** Id of the custom key from the keystore. */
	public static final int CUSTOM_KEY_ID = 1;

	private boolean m_useDefault = false;

	/**
	 * Makes getEString use the default key.
	 */
	public void setUseDefault()
	{
		m_useDefault = true;
	}

	protected int getEncryptionKeyId()
	{
		// The key is chosen only from whether the path is set. If that keystore cannot be read,
		// getEString throws VWException and does not fall back to the default key.
		if (!m_useDefault && JVMSystemConstantsEnum.ENCRYPTION_KEYSTORE_PATH.getValue() != null)
			return CUSTOM_KEY_ID;
		return DEFAULT_KEY_ID;
	}

	protected SecretKey getSecretKey(int id) throws Exception
	{
		// Id 0 goes to the parent, so old default-key tokens still decrypt after a custom key is
		// configured.
		if (id != CUSTOM_KEY_ID)
			return super.getSecretKey(id);

		String path = (String)JVMSystemConstantsEnum.ENCRYPTION_KEYSTORE_PATH.getValue();
		// Decrypting an id-1 token with no keystore configured yields null, so getDString returns
		// null.
		if (path == null)
			return null;
		String type = (String)JVMSystemConstantsEnum.ENCRYPTION_KEYSTORE_TYPE.getValue();
		String storePw = (String)JVMSystemConstantsEnum.ENCRYPTION_KEYSTORE_PW.getValue();
		String keyPw = (String)JVMSystemConstantsEnum.ENCRYPTION_KEYSTORE_KEYPW.getValue();
		String alias = (String)JVMSystemConstantsEnum.ENCRYPTION_KEYSTORE_KEYALIAS.getValue();

		KeyStore ks = KeyStore.getInstance(type);
		try (InputStream in = new FileInputStream(path))
		{
			ks.load(in, storePw == null ? null : storePw.toCharArray());
		}
		// The key password is keypw, else the store password, else empty.
		Key key = ks.getKey(alias, (keyPw != null ? keyPw : storePw == null ? "" : storePw).toCharArray());
		if (key == null)
			return null;
		// A key stored under another algorithm is reused as AES from its encoded bytes. The cipher
		// accepts it only when those bytes are 16, 24 or 32 long.
		return (key instanceof SecretKey && "AES".equalsIgnoreCase(key.getAlgorithm())) ? (SecretKey)key : new SecretKeySpec(key.getEncoded(), "AES");
	}
}
