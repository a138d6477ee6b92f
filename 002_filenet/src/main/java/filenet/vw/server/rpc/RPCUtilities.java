package filenet.vw.server.rpc;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Timing statistics of the RPCs of one interface: per RPC name the number of calls, the worst and
 * best time (with when they happened), the average and the total. The valid RPC names are the
 * methods of the interface plus those added with addMoreMethods; times of other names are
 * recorded too.
 */
public class RPCUtilities
{
	/**
	 * One instance per name for the whole JVM; a later call with the same name gets it, whatever
	 * interface it passes.
	 */
	private static final Map<String, RPCUtilities> INSTANCES = new ConcurrentHashMap<String, RPCUtilities>();
	private static final String DEFAULT_EJB = "PEAPI-EJB";

	private final String name;
	private final Map<String, Stat> stats = new ConcurrentHashMap<String, Stat>();

	private static final class Stat
	{
		long nTimes;
		/**
		 * Worst starts at -1 and best at Long.MAX_VALUE, so the first call sets both.
		 */
		long worst = -1;
		long whenWorst;
		long best = Long.MAX_VALUE;
		long whenBest;
		long total;

		/**
		 * Synchronized so the count, total and extremes of one RPC stay consistent under
		 * concurrent calls.
		 */
		synchronized void add(long millis)
		{
			long now = System.currentTimeMillis();
			nTimes++;
			total += millis;
			if (millis > worst)
			{
				worst = millis;
				whenWorst = now;
			}
			if (millis < best)
			{
				best = millis;
				whenBest = now;
			}
		}

		synchronized String line(String rpcName)
		{
			// An RPC never called gives empty fields, e.g. "ping,0,0,,0,,0,0".
			if (nTimes == 0)
				return rpcName + ",0,0,,0,,0,0\n";
			// The average is whole milliseconds and the total is in seconds: 3 calls of 2500 ms in
			// all give 833 and 2.5.
			return rpcName + "," + nTimes + "," + worst + "," + new Date(whenWorst) + "," + best + "," + new Date(whenBest) + ","
				+ (total / nTimes) + "," + (total / 1000.0) + "\n";
		}
	}

	private RPCUtilities(Class<?> rpcInterface, String name)
	{
		this.name = name;
		if (rpcInterface != null)
		{
			for (Method m : rpcInterface.getMethods())
				stats.putIfAbsent(m.getName(), new Stat());
		}
	}

	/**
	 * The statistics of the given interface under the given name, created on first use.
	 */
	public static RPCUtilities GetAnotherRPCUtilities(Class<?> rpcInterface, String name)
	{
		// computeIfAbsent creates at most one instance per name, even when threads race.
		return INSTANCES.computeIfAbsent(name, n -> new RPCUtilities(rpcInterface, n));
	}

	/**
	 * The statistics of the process API RPCs of this JVM.
	 */
	public static RPCUtilities GetDefaultRPCUtilitiesForEJB()
	{
		return GetAnotherRPCUtilities(IPESendAPIRPC.class, DEFAULT_EJB);
	}

	public void addMoreMethods(String[] names)
	{
		if (names != null)
			for (String n : names)
				stats.putIfAbsent(n, new Stat());
	}

	public boolean isValid(String rpcName)
	{
		return rpcName != null && stats.containsKey(rpcName);
	}

	public void updateStats(String rpcName, long millis)
	{
		if (rpcName != null)
			stats.computeIfAbsent(rpcName, n -> new Stat()).add(millis);
	}

	/**
	 * The statistics line of one RPC (name,nTimes,worstTime,whenWorstTime,bestTime,whenBestTime,
	 * avgTime,totalTime), or null for an unknown name.
	 */
	public String getAnRPCInfo(String rpcName)
	{
		Stat s = (rpcName == null) ? null : stats.get(rpcName);
		return (s == null) ? null : s.line(rpcName);
	}

	/**
	 * The statistics lines of the RPCs called so far, sorted by name.
	 */
	public String[] getPERPCStats()
	{
		ArrayList<String> res = new ArrayList<String>();
		stats.keySet().stream().sorted().forEach(n -> {
			Stat s = stats.get(n);
			// Names never called are left out here, unlike in getAnRPCInfo.
			if (s.nTimes > 0)
				res.add(s.line(n));
		});
		return res.toArray(new String[0]);
	}

	public void resetPERPCStats()
	{
		// Each Stat is replaced, not removed, so the known names and isValid stay as they were.
		for (Map.Entry<String, Stat> e : stats.entrySet())
			e.setValue(new Stat());
	}

	@Override
	public String toString()
	{
		return name;
	}
}
