package filenet.vw.idm.panagon.api;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * FnIDMFolderContents provides an alternative batching mechanism to get the
 * contents of an IDM folder.
 *
 */
public final class FnIDMFolderContents extends UnicastRemoteObject implements IFnIDMFolderContents, Serializable {
	private BasicIDMItem[] m_contents = null;
	private int m_curRequest = 0;
	private int m_totalSize = 0;
	private int m_batchSize = 0;
	private int m_curAdded = 0;
	private int m_subFolderCount = 0;
	private FnIDMLibrary m_lib = null;
	private String m_owner = null;
	private Boolean m_available = new Boolean(false);
	private boolean m_init = false;

	/**
	 * Instantiate an IDM Folder Contents object
	 * 
	 * @param batchSize The size of the batch.
	 * @param lib Associated IDM library object.
	 * @param owner The name of the calling client so that debug messages are easily traceable.
	 * @throws RemoteException
	 * @throws Exception
	 */
	public FnIDMFolderContents(int batchSize, FnIDMLibrary lib, String owner) throws RemoteException, Exception {
		super();
		m_batchSize = batchSize;
		// Zero means a batch of 100. Negative sizes are kept as given.
		if (m_batchSize == 0)
			m_batchSize = 100;
		m_lib = lib;
		m_owner = owner;
	}

	/**
	 * Indicates that the content items provided are now available for a front-end client to request.
	 * 
	 * @param value Boolean indicating that items are available.
	 */
	synchronized protected void setAvailable(Boolean value) {
		m_available = value;
	}

	/**
	 * allocItems pre-allocates the number of documents in m_contents.
	 * 
	 * @param count Number of items to pre-allocate.
	 */
	protected void allocItems(int count) {
		m_lib.dbg.println("folderContents.allocItems(" + m_owner + "):" + Integer.toString(count));
		m_totalSize = count;
		// When count is zero or less, the contents are marked available at once so getNext never
		// waits for items that won't come.
		if (count > 0)
			m_contents = new BasicIDMItem[count];
		else {
			m_contents = null;
			setAvailable(new Boolean(true));
		}
		// The batch is clipped to the total, so 30 items with a batch of 100 give a batch of 30.
		if (m_batchSize > m_totalSize)
			m_batchSize = m_totalSize;
		m_curAdded = 0;
		m_curRequest = 0;
	}

	/**
	 * Accept an item to be added to the contents.
	 * 
	 * @param item Content item to be added to m_contents.
	 */
	protected void addItem(BasicIDMItem item) {
		try {
			// Items beyond the pre-allocated count are dropped and only re-signal availability.
			if (m_curAdded >= m_totalSize) {
				setAvailable(new Boolean(true));
				return;
			}
			m_contents[m_curAdded] = item;
			m_lib.dbg.println("folderContents.addItem(" + m_owner + ") " + m_curAdded + "=" + item.toString());
			m_curAdded++;
			// Contents become available once a full batch past the last request has arrived, or
			// the last item has. With m_curRequest 100 and a batch of 50, that happens when
			// m_curAdded reaches 150.
			if ((m_curAdded >= (m_curRequest + m_batchSize)) || (m_curAdded == m_totalSize))
				setAvailable(new Boolean(true));
			else
				setAvailable(new Boolean(false));
		}
		catch (Exception e) {
			m_lib.dbg.println("folderContents.addItem(" + m_owner + ") ex=" + e.getMessage());
		}
	}

	/**
	 * Get the total number of items.
	 * 
	 * @return total number of items in the folder.
	 */
	protected int getTotalSize() {
		return (m_totalSize);
	}

	/**
	 * Set the number of sub-folders underneath the folder to be requested.
	 * 
	 * @param count Number of sub-folders.
	 */
	protected void setSubFolderCount(int count) {
		m_subFolderCount = count;
	}

	/**
	 * extractArray returns a sub-array of the given array.
	 * 
	 * @param list The given array
	 * @param count Number of requested items.
	 * @param index Index of first item in list that sub-array will have.
	 * @return The sub-array of list
	 */
	private BasicIDMItem[] extractArray(BasicIDMItem[] list, int count, int index) {
		if (list == null)
			return (null);
		int len = list.length;
		if (index >= len)
			return (null);
		// The count is truncated at the end of the array. An index past the end gives null.
		if ((count + index) > len)
			count = len - index;
		BasicIDMItem[] res = new BasicIDMItem[count];
		for (int i = 0; i < count; i++)
			res[i] = list[index++];
		return (res);
	}

	/**
	 * getNext returns the next array of items.
	 * 
	 * @param count Number of requested items.
	 * @return The array of documents contained within this folder, null if all fetched.
	 */
	@Override
	public BasicIDMItem[] getNext(int count) throws RemoteException, Exception {
		m_lib.dbg.println("folderContents.getNext(" + m_owner + ") ENTER");
		// The requested count becomes the batch size that addItem compares against.
		m_batchSize = count;
		try {
			// This polls every 100 ms until items are flagged available and either enough have
			// arrived or all have.
			while (m_available.booleanValue() == false
				|| ((m_curAdded < (m_curRequest + count)) && (m_curAdded < m_totalSize)))
				Thread.sleep(100);
			// The count is clipped to what remains: a total of 250 with 200 already returned and
			// 100 requested yields 50. Zero remaining returns null to signal the end.
			if (count > (m_totalSize - m_curRequest))
				count = m_totalSize - m_curRequest;
			if (count == 0) {
				m_lib.dbg.println("folderContents.getNext(" + m_owner + ") EXITS with NULL.");
				return (null);
			}
			m_lib.dbg.println("folderContents.getNext(" + m_owner + ") wants " + count + ", m_totalSize="
				+ m_totalSize + ", m_curRequest=" + m_curRequest + ", m_curAdded=" + m_curAdded);
		}
		catch (Exception e) {
		}
		if (m_totalSize == 0)
			return null;
		BasicIDMItem[] res = extractArray(m_contents, count, m_curRequest);
		if (res != null) {
			m_curRequest += res.length;
			m_batchSize = res.length;
		}
		else
			m_batchSize = 0;
		m_lib.dbg.println("folderContents.getNext(" + m_owner + ") EXIT, m_curRequest=" + m_curRequest
			+ ", m_batchSize=" + m_batchSize);
		return (res);
	}

	/**
	 * release frees up the storage taken up by this object.
	 */
	@Override
	public void release() throws RemoteException, Exception {
		for (int i = 0; i < m_totalSize; i++)
			m_contents[i] = null;
		m_contents = null;
		m_totalSize = 0;
		m_batchSize = 0;
		m_curRequest = 0;
		m_curAdded = 0;
	}

	/**
	 * Return a BasicIDMFolderContents object from this object.
	 * 
	 * @return BasicIDMFolderContents object
	 * @throws RemoteException
	 * @throws Exception
	 */
	protected BasicIDMFolderContents toBasicIDMFolderContents() throws RemoteException, Exception {
		// This blocks until the first batch is ready.
		BasicIDMItem[] list = this.getNext(m_batchSize);
		return (new BasicIDMFolderContents(this, m_totalSize, m_batchSize, m_subFolderCount, list));
	}

	/**
	 * affirmCount shrinks m_contents array to the number of contents actually retrieved,
	 * when fewer items were found than were pre-allocated.
	 * 
	 * @param count The total number of found documents.
	 */
	protected void affirmCount(int count) {
		// This only shrinks. The first count items are kept, and zero leaves no contents but still
		// marks them available.
		if (m_totalSize <= count)
			return;
		m_lib.dbg.println("folderContents.affirmCount(" + m_owner + "):" + Integer.toString(count));
		if (count > 0 && m_contents != null) {
			BasicIDMItem[] oldContents = m_contents;
			m_contents = new BasicIDMItem[count];
			for (int i = 0; i < count; i++)
				m_contents[i] = oldContents[i];
			for (int i = count + 1; i < m_totalSize; i++) {
				oldContents[i] = null;
			}
			oldContents = null;
		}
		else
			m_contents = null;
		m_totalSize = count;
		setAvailable(new Boolean(true));
		if (m_batchSize > m_totalSize)
			m_batchSize = m_totalSize;
	}

} /* class FnIDMFolderContents */
