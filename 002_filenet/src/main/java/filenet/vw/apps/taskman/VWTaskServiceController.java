package filenet.vw.apps.taskman;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Serialises starting and stopping of the task service manager between processes with a lock
 * file (taskman.lock beside taskman.properties) that holds the operation and the holder's
 * process id. A lock older than LOCK_TIMEOUT_MS is taken as left over and taken over.
 */
public class VWTaskServiceController
{
	/**
	 * 60 seconds. A lock this old is taken over even when its holder is still alive.
	 */
	public static final long LOCK_TIMEOUT_MS = 60000;

	private static VWTaskServiceController s_instance = null;

	public static synchronized VWTaskServiceController getInstance()
	{
		if (s_instance == null)
			s_instance = new VWTaskServiceController();
		return s_instance;
	}

	/**
	 * Waits until the lock is free and takes it for the operation ("start", "stop").
	 *
	 * @return the lock file, to hand to releaseLock
	 */
	public File getLock(String operation) throws Exception
	{
		File props = VWTaskProperties.getFile(null);
		File lock = new File(props.getParentFile(), "taskman.lock");
		// createNewFile creates the file atomically and fails if it exists, so only one process at
		// a time gets past this loop.
		while (!lock.createNewFile())
		{
			long modified = lock.lastModified();
			// lastModified is 0 when the file has gone meanwhile; that counts as not stale, and
			// the next createNewFile may succeed.
			if (modified != 0 && System.currentTimeMillis() - modified > LOCK_TIMEOUT_MS)
				lock.delete();
			else
				Thread.sleep(200);
		}
		try (FileOutputStream out = new FileOutputStream(lock))
		{
			out.write((operation + " " + ProcessHandle.current().pid()).getBytes("UTF-8"));
		}
		return lock;
	}

	public void releaseLock(File lock)
	{
		// A null lock is ignored, so callers may release without checking whether getLock
		// succeeded.
		if (lock != null)
			lock.delete();
	}
}
