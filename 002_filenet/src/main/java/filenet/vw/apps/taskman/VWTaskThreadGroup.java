package filenet.vw.apps.taskman;

/**
 * The thread group of the task manager's own threads.
 */
public class VWTaskThreadGroup
{
	private static ThreadGroup s_group = null;

	public static synchronized ThreadGroup getInstance()
	{
		// A destroyed group cannot take new threads, so a fresh one replaces it.
		if (s_group == null || s_group.isDestroyed())
			s_group = new ThreadGroup("TaskManager");
		return s_group;
	}
}
