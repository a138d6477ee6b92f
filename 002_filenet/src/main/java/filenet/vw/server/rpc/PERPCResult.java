/*
 * Carries the outcome of one remote call: its name, a result object, static configuration and a
 * list of named timing values. It writes itself to an object stream and reads itself back by hand.
 * writeExternal and readExternal must keep the same order: name, version int, build line and
 * status. After that comes either the location and site name (status 302) or the result, the
 * config, a count and the timer pairs. timers and timerValues are parallel lists, and addTimer and
 * the pairwise read and write loops keep them aligned.
 */
package filenet.vw.server.rpc;

import filenet.vw.base.ExternalizableHelper;
import filenet.vw.toolkit.utils.VWBuildStamp;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

public class PERPCResult implements Externalizable
{

	private static final long serialVersionUID = 2L;
	/**
	 * Starts at 200; the seven-argument constructor changes it to 302 when a location is given,
	 * and serialization then sends only the location and site name.
	 */
	int status = 200;
	String siteName;
	String location;
	String rpcName;
	Object result;
	StaticConfigInfo conf;
	/**
	 * Parallel to timerValues: index i in each list describes the same timer.
	 */
	ArrayList<String> timers = new ArrayList<String>();
	ArrayList<Long> timerValues = new ArrayList<Long>();

	public PERPCResult()
	{
		super();
	}

	public String getRPCName()
	{
		return rpcName;
	}

	public Object getResult()
	{
		return result;
	}

	public StaticConfigInfo getConfig()
	{
		return conf;
	}

	public ArrayList<String> getTimers()
	{
		return timers;
	}

	public ArrayList<Long> getTimerValues()
	{
		return timerValues;
	}

	public int getStatus()
	{
		return status;
	}

	public String getSiteName()
	{
		return siteName;
	}

	public String getLocation()
	{
		return location;
	}

	/**
	 * The elements of the given timer lists are copied into this object's own lists, so later
	 * changes to the caller's lists do not show here; null or empty lists leave both lists empty.
	 */
	public PERPCResult(String rpcName, Object oResult, StaticConfigInfo oConf, ArrayList<String> aTimers, ArrayList<Long> aTimerValues, String siteName, String location)
	{
		this.rpcName = rpcName;
		result = oResult;
		conf = oConf;
		if (aTimers != null && !aTimers.isEmpty())
			timers.addAll(aTimers);

		if (aTimerValues != null && !aTimerValues.isEmpty())
			timerValues.addAll(aTimerValues);
		
		this.siteName = siteName;

		this.location = location;
		if (location != null)
			status = 302;
	}

	public void addTimer(String name, long value)
	{
		timers.add(name);
		timerValues.add(Long.valueOf(value));
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		long start = System.nanoTime();
        rpcName = ExternalizableHelper.readUTF(in);
		// The version and build line are kept so that a failure later in the body can be reported
		// against the sender's version.
		int version = in.readInt();
		String buildLine = ExternalizableHelper.readUTF(in);
		try
		{
			status = in.readInt();
			if (302 == status) {
				location = ExternalizableHelper.readUTF(in);
				siteName = ExternalizableHelper.readUTF(in);
			}
			else {
				result = ExternalizableHelper.readObject(in);
				conf = (StaticConfigInfo)ExternalizableHelper.readObject(in);

				int nTimers = in.readInt();
				// With zero timers the method returns here, so no "rpc:des0" timer is added in
				// that case.
				if (nTimers == 0)
					return;

				// One spare slot leaves room for the timer appended at the end without the lists
				// growing.
				timers.ensureCapacity(nTimers + 1);
				timerValues.ensureCapacity(nTimers + 1);
				for (int i = 0; i < nTimers; i++) {
					timers.add(ExternalizableHelper.readUTF(in));
					timerValues.add(Long.valueOf(in.readLong()));
				}
			}
		}
		catch (IOException e) {
			// The version check runs before the original exception is rethrown to the caller.
			BaseRPCHeader.CheckServerVersion(version, buildLine, 20994, e);

			throw e;
		}

		// Nanoseconds are divided by 1,000,000 to give whole milliseconds, e.g. 3,400,000 ns
		// becomes 3.
		long elapsed = (System.nanoTime() - start) / 1000000L;
		addTimer("rpc:des0", elapsed);
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		long start = System.nanoTime();

		ExternalizableHelper.writeUTF(out, rpcName);
		out.writeInt(20994);

		ExternalizableHelper.writeUTF(out, VWBuildStamp.buildLine);

		out.writeInt(status);
		// The 302 branch writes no result, config or timers, matching the read side.
		if (302 == status) {
			ExternalizableHelper.writeUTF(out, location);
			ExternalizableHelper.writeUTF(out, siteName);
		}
		else {
			ExternalizableHelper.writeObject(out, result);
			ExternalizableHelper.writeObject(out, conf);
			// The serialization timer is added before the count is written, so it travels with the
			// other timers; it measures the time spent so far, mainly the result and config
			// writes.
			long elapsed = (System.nanoTime() - start) / 1000000L;
			addTimer("svr:ser0", elapsed);
			int nTimers = timers == null ? 0 : timers.size();
			out.writeInt(nTimers);
			for (int i = 0; i < nTimers; i++) {
				ExternalizableHelper.writeUTF(out, timers.get(i));
				out.writeLong(timerValues.get(i).longValue());
			}
		}
	}
}
