/*
 * Carries a fixed set of server configuration values (user id, server and build names, database
 * type, flags, session timeout, mapped group keys, language, a timestamp, a config result and
 * object store identifiers) across an RPC boundary. The class uses custom Externalizable
 * serialization, so the field order shared by writeExternal and readExternal is the wire format.
 */
package filenet.vw.server.rpc;

import filenet.vw.base.ExternalizableHelper;
import filenet.vw.server.VWConfigResult;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public final class StaticConfigInfo implements Externalizable
{
	/**
	 * ObjectInputStream compares this value with the one in the stream, so changing it makes
	 * streams written under the old value fail to deserialize.
	 */
	private static final long	serialVersionUID	= 4L;

	public int					userId;
	public String				NCHServerName;
	public String				buildVersion;
	public int					dbType;
	public int					systemWideFlag;						/* System Wide Flag */
	public int					sessionTimeOut;
	public int					appFlags;
	public String				mappedSysAdminG;
	public String				mappedSysConfigG;					/* Mapped System Configuration Group key. */
	public String				serverLanguage;
	public long					lgTimestamp;
	public VWConfigResult		configs;
	public int					isolatedRegion;
	public String				objectStoreSymbolicName;
	public String				objectStoreGuidStr;

	/**
	 * Constructor for deserialization.
	 */
	public StaticConfigInfo()
	{
		// Externalizable requires a public no-argument constructor; the runtime calls it to create
		// an empty instance and then fills every field through readExternal.
		super();
	}

	public StaticConfigInfo(int userid, String NCHServerName, String buildVersion, int dbType, int webApp, int systemWideFlag, int sessionTimeout, int appFlag,
			String mappedSysAdminG, String mappedSysConfigG, String serverLanguage, long lgTimestamp, VWConfigResult configs, int isolatedRegion, String osSymbolicName,
			String osGuidStr)
	{
		this.userId = userid;
		this.NCHServerName = NCHServerName;
		this.buildVersion = buildVersion;
		this.dbType = dbType;
		this.systemWideFlag = systemWideFlag;
		this.sessionTimeOut = sessionTimeout;
		this.appFlags = appFlag;
		this.mappedSysAdminG = mappedSysAdminG;
		this.mappedSysConfigG = mappedSysConfigG;
		this.serverLanguage = serverLanguage;
		this.lgTimestamp = lgTimestamp;
		this.configs = configs;
		this.isolatedRegion = isolatedRegion;
		this.objectStoreSymbolicName = osSymbolicName;
		this.objectStoreGuidStr = osGuidStr;
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		// Fields must be read in exactly the order writeExternal writes them, because nothing in
		// the stream names them. Reading one out of place shifts every later value or fails with
		// an IOException.
		this.userId = in.readInt();
		this.NCHServerName = ExternalizableHelper.readUTF(in);
		this.buildVersion = ExternalizableHelper.readUTF(in);
		this.dbType = in.readInt();
		this.systemWideFlag = in.readInt();
		this.sessionTimeOut = in.readInt();
		this.appFlags = in.readInt();
		this.mappedSysAdminG = ExternalizableHelper.readUTF(in);
		this.mappedSysConfigG = ExternalizableHelper.readUTF(in);
		this.serverLanguage = ExternalizableHelper.readUTF(in);
		this.lgTimestamp = in.readLong();
		// The cast throws ClassCastException if the stream holds an object of another type at this
		// position.
		this.configs = (VWConfigResult) ExternalizableHelper.readObject(in);
		this.isolatedRegion = in.readInt();
		this.objectStoreSymbolicName = ExternalizableHelper.readUTF(in);
		this.objectStoreGuidStr = ExternalizableHelper.readUTF(in);
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput out) throws IOException
	{
		// Any field added here must be written and read at the same position in both methods.
		out.writeInt(this.userId);
		ExternalizableHelper.writeUTF(out, this.NCHServerName);
		ExternalizableHelper.writeUTF(out, this.buildVersion);
		out.writeInt(this.dbType);
		out.writeInt(this.systemWideFlag);
		out.writeInt(this.sessionTimeOut);
		out.writeInt(this.appFlags);
		ExternalizableHelper.writeUTF(out, this.mappedSysAdminG);
		ExternalizableHelper.writeUTF(out, this.mappedSysConfigG);
		ExternalizableHelper.writeUTF(out, this.serverLanguage);
		out.writeLong(this.lgTimestamp);
		ExternalizableHelper.writeObject(out, this.configs);
		out.writeInt(this.isolatedRegion);
		ExternalizableHelper.writeUTF(out, this.objectStoreSymbolicName);
		ExternalizableHelper.writeUTF(out, this.objectStoreGuidStr);
	}
}
