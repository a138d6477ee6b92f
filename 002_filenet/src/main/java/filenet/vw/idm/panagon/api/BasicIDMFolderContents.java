package filenet.vw.idm.panagon.api;

import java.io.Serializable;

/**
 * The contents of a folder fetched in batches: the first batch and the remote object that gives
 * the next ones.
 */
public class BasicIDMFolderContents implements Serializable
{
	static final private long serialVersionUID = 7440L;

	/**
	 * The remote object for further batches; VWIDMContents.release calls release on it when it is
	 * not null.
	 */
	public IFnIDMFolderContents contents = null;
	public int totalSize = 0;
	public int batchSize = 0;
	public int subFolderCount = 0;
	/**
	 * The batch already at hand; it may be null.
	 */
	public BasicIDMItem[] firstBatch = null;

	public BasicIDMFolderContents(IFnIDMFolderContents contents, int totalSize, int batchSize, int subFolderCount,
			BasicIDMItem[] firstBatch)
	{
		this.contents = contents;
		this.totalSize = totalSize;
		this.batchSize = batchSize;
		this.subFolderCount = subFolderCount;
		this.firstBatch = firstBatch;
	}
}
