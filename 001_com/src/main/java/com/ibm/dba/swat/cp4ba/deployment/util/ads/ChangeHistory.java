/*
 * Parses a JSON change log into a list of commit entries with their tags, sorted so the newest
 * commit comes first. The constructor reads "log.totalSize" and each element of "log.objects" into
 * the inner Object class, then sorts the list once. getLatestCommit and doesTagExist both rely on
 * that sorted list. Inside this class the name Object refers to the inner class, not
 * java.lang.Object.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.ads;

import com.ibm.dba.swat.cp4ba.util.DateUtil;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeHistory
{
	public class Object implements Comparable<Object>
	{
		public String author;
		public String authorEmail;
		public String commit;
		public String commitMessage;
		public Long commitTime;
		public LocalDateTime commitTimeObj;
		public Map<String, String> tags = new HashMap<String, String>();
		
		public Object(JSONObject json)
		{
			this.author = json.has("author") ? json.getString("author") : null;
			this.authorEmail = json.has("authorEmail") ? json.getString("authorEmail") : null;
			this.commit = json.has("commit") ? json.getString("commit") : null;
			this.commitMessage = json.has("commitMessage") ? json.getString("commitMessage") : null;
			this.commitTime = json.has("commitTime") ? json.getLong("commitTime") : null;
			// commitTimeObj is derived from commitTime by DateUtil using the JVM's default zone,
			// and the sort in the outer constructor compares this value rather than the raw
			// number.
			this.commitTimeObj = DateUtil.convertADSTimeToLocalDateTime(ZoneId.systemDefault(), this.commitTime);
			if (json.has("tags"))
			{
				JSONArray arr = json.getJSONArray("tags");
				for (int i = 0; i < arr.length(); i++)
				{
					JSONObject tag = arr.getJSONObject(i);
					if (tag.has("tagName"))
					{
						// Tags without a tagName are skipped. A repeated tagName keeps the last
						// message, and a missing tagMessage is stored as null.
						this.tags.put(tag.getString("tagName"), tag.has("tagMessage") ? tag.getString("tagMessage") : null);
					}
				}
			}
		}
		
		public String toString()
		{
			StringBuilder sb = new StringBuilder("Object - ");
			sb.append("author '").append(this.author).append("' (authorEmail '").append(this.authorEmail).append("')");
			sb.append(", commitTime '").append(this.commitTimeObj).append("' (").append(this.commitTime).append(")");
			sb.append(", commit '").append(this.commit).append("'");
			sb.append(", commitMessage '").append(this.commitMessage).append("'");
			return sb.toString();
		}
		
		// Newest commit first
		@Override
		public int compareTo(Object o)
		{
			// The operands are reversed so a later commit sorts before an earlier one: with times
			// t1 < t2, calling this on the t1 entry returns a positive value, which places the t2
			// entry first.
			return o.commitTimeObj.compareTo(this.commitTimeObj);
		}
	}
	
	public String org;
	public String repo;
	public String branchHeadCommitId;
	public String userBaseCommitId;
	public Integer totalSize;
	public List<Object> objects = new ArrayList<Object>();
	
	public ChangeHistory(JSONObject json)
	{
		if (json.has("log"))
		{
			JSONObject log = json.getJSONObject("log");
			this.totalSize = log.has("totalSize") ? log.getInt("totalSize") : null;
			if (log.has("objects"))
			{
				JSONArray arr = log.getJSONArray("objects");
				for (int i = 0; i < arr.length(); i++)
				{
					this.objects.add(new Object(arr.getJSONObject(i)));
				}
				// Sorting here sets up the rule that index 0 holds the newest commit.
				Collections.sort(this.objects);
			}
		}
	}
	
	public Object getLatestCommit()
	{
		// Relies on the sort in the constructor. When no objects were parsed the list is empty,
		// and get(0) throws IndexOutOfBoundsException.
		return this.objects.get(0);
	}
	
	public boolean doesTagExist(String tag)
	{
		// Scans every commit, so a tag anywhere in the history counts, not only one on the latest
		// commit.
		for (Object obj : this.objects)
		{
			if (obj.tags.containsKey(tag)) return true;
		}
		
		return false;
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder("ChangeHistory");
		sb.append(" - totalSize '").append(this.totalSize).append("'");
		sb.append(", Change History:");
		sb.append("\n").append(this.objects);
		return sb.toString();
	}
}
