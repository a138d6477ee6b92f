/*
 * Parses an index listing response, a JSON object keyed by index name, into Index entries. It
 * groups them by base name, which is the part before a trailing timestamp. Index also records the
 * outcome of a single index deletion. The listing constructor builds each Index, and each alias
 * found calls back into addIndexAlias, which splits the index name and files it under its base
 * name.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bai;

import com.ibm.dba.swat.cp4ba.util.http.HTTPResponseWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Indices
{
	/**
	 * Splits a name before its trailing timestamp: ix-1111.22.33-444444 gives base ix and
	 * timestamp 1111.22.33-444444, while a-b-1111.22.33-444444 gives base a-b because the first
	 * group is greedy.
	 */
	private final String regex = "(.+)\\-(\\d\\d\\d\\d\\.\\d\\d\\.\\d\\d\\-\\d\\d\\d\\d\\d\\d)";
 	final Pattern pattern = Pattern.compile(regex, Pattern.MULTILINE);
 	
	public boolean success;
	public int responseCode;
	public String responsePhrase;
	public String responseMessage;
	public List<Index> indices = new ArrayList<Index>();
	public Map<String,List<Index>> indexByBaseName = new HashMap<String,List<Index>>();

	/**
	 * wasDeleted is null for listed indices and set for deletion results, which is what isDeletion
	 * tests.
	 */
	public static class Index
	{
		public String name;
		public Boolean wasDeleted;
		public boolean indexNotFound;
		public String suffix;
		public String timestamp;
		public List<String> aliases = new ArrayList<String>();
				
		/**
		 * Any response other than 200 with JSON, including a 200 without JSON, ends with
		 * wasDeleted false; suffix then holds the status code and reason, and timestamp holds the
		 * formatted response.
		 */
		public Index(String name,HTTPResponseWrapper deletionResponse)
		{
			/*
			{
		        "acknowledged": true
		    }
		    */
			int responseCode = deletionResponse.getResponseCode();
			this.name = name;
			if (responseCode == 200 && deletionResponse.isJSON())
			{
				JSONObject resp = deletionResponse.getAsJSONObject();
				wasDeleted = resp.has("acknowledged") && resp.getBoolean("acknowledged");
			}
			else if (responseCode == 404)
			{
				// A 404 is kept apart so that toString reports a missing index rather than a
				// deletion error.
				suffix = responseCode + " (" + deletionResponse.getReasonPhrase() + ")";
				timestamp = deletionResponse.getPrettyFormatted();
				indexNotFound = true;
				wasDeleted = false;
			}
			else
			{
				suffix = responseCode + " (" + deletionResponse.getReasonPhrase() + ")";
				timestamp = deletionResponse.getPrettyFormatted();
				wasDeleted = false;
			}
		}
		
		public Index(Indices parent,String name,JSONObject json)
		{
			this.name = name;
			// An index with no aliases never reaches addIndexAlias, so it gets no suffix or
			// timestamp and is not filed by base name.
			if (json.has("aliases"))
			{
				JSONObject aliases = json.getJSONObject("aliases");
				Iterator<String> iter = aliases.keys();
				while (iter.hasNext())
				{
					final String alias = iter.next();
					this.aliases.add(alias);
					parent.addIndexAlias(alias,this);
				}
			}
		}
		
		public boolean isDeletion()
		{
			if (wasDeleted != null)
				return true;
			return false;
		}
		
		public boolean wasDeleted()
		{
			return isDeletion() ? wasDeleted : false;
		}
		
		public boolean indexNotFound()
		{
			if (isDeletion() && indexNotFound)
				return true;
			
			return false;
		}
		
		public boolean hasDeletionError()
		{
			if (isDeletion() && !wasDeleted)
				return true;
			return false;
		}
		
		public String getDeletionErrorString()
		{
			return hasDeletionError() ? suffix 	+ " - " + timestamp : "";
		}
		
		public String toString()
		{
			if (indexNotFound())
				return "Index - Name '" + name + "' - Index not found";
			
			if (hasDeletionError())
				return "Index - Name '" + name + "' - Error during deletion '" + getDeletionErrorString() + "'"; 
			
			if (isDeletion())
				return "Index - Name '" + name + "' - Successfully deleted";
			return "Index - Name '" + name + "', timestamp '" + timestamp + ", Aliases '" + aliases + "'";
		}
	}
	
	/**
	 * Runs once per alias, so the contains check keeps an index from being filed twice. A name
	 * that does not match the pattern leaves the index unfiled. On a match, suffix gets the base
	 * name and timestamp gets the timestamp part.
	 */
	private void addIndexAlias(String alias,Index index)
	{
		Matcher matcher = pattern.matcher(index.name);
		while (matcher.find())
		{
			String fixedName = matcher.group(1);
			String timestamp = matcher.group(2);
			
			index.suffix=fixedName;
			index.timestamp=timestamp;
			
			List<Index> indexForBasename = indexByBaseName.get(fixedName);
			if (indexForBasename == null)
			{
				indexForBasename=new ArrayList<Index>();
				indexByBaseName.put(fixedName, indexForBasename);
			}
			if (!indexForBasename.contains(index))
				indexForBasename.add(index);
		}
	}
	
	public Indices(HTTPResponseWrapper response,JSONObject json)
	{
		responseCode = response.getResponseCode();
		responsePhrase = response.getReasonPhrase();
		responseMessage = response.getAsString();
		
		// Without JSON, success is false and indices stays empty, though the status code, reason
		// and response text are still kept for toString.
		if (json != null)
		{

			Iterator<String> iter = json.keys();
			while (iter.hasNext())
			{
				final String indexName = iter.next();
				indices.add(new Index(this,indexName,json.getJSONObject(indexName)));
			}
			success=true;
		}
		else
		{
			success=false;
		}
	}
	
	public String toString()
	{
		String result = "Indices - Success '" + success +	"', Return Code '" + responseCode + "' ('" + responsePhrase + "')";
		if (success)
			result = result + "\n" + indices;
		return result;
	}
}
