/*
 * Compares two org.json objects structurally and turns lists into JSON arrays. compareJSON walks
 * the keys of the first object, and compareJSONValue dispatches each pair of values by type.
 * Nested objects are checked in both directions through compareJSONInternal, arrays element by
 * element through compareJSONArray, and anything else with equals. Comparison stops at the first
 * mismatch and returns false, printing a message with a backslash-separated path when
 * writeMessages is set. The main method pairs entries of two arrays read from files by their "id"
 * field and prints the result for each pair.
 */
package com.ibm.dba.swat.cp4ba.util;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil
{

	public static boolean compareJSON(JSONObject source, JSONObject base)
	{
		return compareJSON(source, base, false);
	}

	/**
	 * Only the keys of source are checked at this top level, so extra keys in base are ignored:
	 * source {a:1} against base {a:1,b:2} gives true, while the reverse gives false with a message
	 * for path '\b'.
	 */
	public static boolean compareJSON(JSONObject source, JSONObject base, boolean writeMessages)
	{
		return compareJSONInternal(source, base, "", writeMessages);
	}

	/**
	 * The path starts empty and grows by a backslash and the key per level, e.g. "\outer\inner",
	 * so a message points at the exact nested key that differs.
	 */
	public static boolean compareJSONInternal(JSONObject source, JSONObject base, String path, boolean writeMessages)
	{
		
		Iterator<String> iter = source.keys();
		while(iter.hasNext())
		{
			String key = iter.next();

			Object sourceValue = source.get(key);
			if(!base.has(key))
			{
				if(writeMessages)
				{
					System.out.println("Second object does not contain key '"+path+"\\"+key+"'");
				}
				return false;
			}
			
			Object baseValue = base.get(key);
			
			if(!compareJSONValue(sourceValue, baseValue, path+"\\"+key, writeMessages))
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Sizes must match before any element is compared. Elements are then compared by index, so the
	 * same values in a different order count as different, and the path gets "[i]" appended, e.g.
	 * "\list[2]".
	 */
	private static boolean compareJSONArray(JSONArray source, JSONArray base, String path, boolean writeMessages)
	{
		int sourceSize = source.length();
		int baseSize = base.length();
		
		if(sourceSize != baseSize)
		{
			if(writeMessages)
			{
				System.out.println("Number of array entries for path '"+path+"' do not match - size1 '"+sourceSize+"' != size2 '"+baseSize+"'");
			}
			return false;
		}
		
		for(int i=0; i<sourceSize; i++)
		{
			if(!compareJSONValue(source.get(i), base.get(i), path+"["+i+"]", writeMessages))
			{
				return false;
			}
		}
		
		return true;
	}
	
	
	private static boolean compareJSONValue(Object sourceValue, Object baseValue, String path, boolean writeMessages)
	{
		// When both values are null neither inner branch fires and they count as equal; only a
		// single null is a mismatch.
		if(baseValue == null || sourceValue == null)
		{
			if(baseValue == null && sourceValue != null)
			{
				if(writeMessages)
				{
					System.out.println("Values for path '"+path+"' do not match - value1 '"+sourceValue+"' != value2 '"+baseValue+"'");
				}
				return false;
			}
			else if(baseValue != null && sourceValue == null)
			{
				if(writeMessages)
				{
					System.out.println("Values for path '"+path+"' do not match - value1 '"+sourceValue+"' != value2 '"+baseValue+"'");
				}
				return false;
			}
		}
		else
		{
			// This is exact class equality, so an Integer 1 against a Long 1 or a Double 1.0 is
			// reported as a type mismatch rather than compared as numbers.
			if(sourceValue.getClass() != baseValue.getClass())
			{
				if(writeMessages)
				{
					System.out.println("Data types do not match for path '"+path+"' - type1 '"+sourceValue.getClass()+"' != type2 '"+baseValue.getClass()+"'");
				}
				
				return false;
			}
			else if(sourceValue instanceof JSONObject)
			{
				// nested objects have to match in both directions
				if(!compareJSONInternal((JSONObject)sourceValue, (JSONObject)baseValue, path, writeMessages)
						|| !compareJSONInternal((JSONObject)baseValue, (JSONObject)sourceValue, path, writeMessages))
				{
					return false;
				}
			}
			else if(sourceValue instanceof JSONArray)
			{
				if(!compareJSONArray((JSONArray)sourceValue, (JSONArray)baseValue, path, writeMessages)
						|| !compareJSONArray((JSONArray)baseValue, (JSONArray)sourceValue, path, writeMessages))
				{
					return false;
				}
			}
			else
			{
				// Leaf values such as strings, numbers and booleans fall back to equals of their
				// shared class.
				if(!sourceValue.equals(baseValue))
				{
					if(writeMessages)
					{
						System.out.println("Values for path '"+path+"' do not match - value1 '"+sourceValue+"' != value2 '"+baseValue+"'");
					}
					
					return false;
				}
			}
		}
		
		return true;
	}
	
	
	/**
	 * A null list gives an empty array rather than null; elements are put as they are, in list
	 * order.
	 */
	public static JSONArray transform(List<?> entries)
	{
		JSONArray result = new JSONArray();
		if(entries == null)
		{
			return result;
		}
		
		for(Object obj : entries)
		{
			result.put(obj);
		}
		
		return result;
	}
	
	
	/**
	 * Only entries whose id also appears in the second array are compared and printed; unmatched
	 * ids produce no output, and the inner loop stops at the first id match.
	 */
	public static void main(String[] args)
	{
		
		
		try
		{
			String orig = "d:/javaImportPayload.json";
			JSONObject origJSON = new JSONObject();
			JSONArray origArr = new JSONArray(FileUtil.readFileToString(orig));
			origJSON.put("test",origArr);
			
			String gen = "d:/browserImportPayload.json";
			JSONObject genJSON = new JSONObject();
			JSONArray genArr = new JSONArray(FileUtil.readFileToString(gen));
			genJSON.put("test",genArr);
			
			int origSize = origArr.length();
			int genSize = genArr.length();
			
			for(int origCount = 0; origCount < origSize; origCount++)
			{
				JSONObject origEntry = origArr.getJSONObject(origCount);
				String origId = origEntry.getString("id");
				
				for(int genCount = 0; genCount < genSize; genCount++)
				{
					JSONObject genEntry = genArr.getJSONObject(genCount);
					String genId = genEntry.getString("id");
					
					if(origId.equals(genId))
					{
						
						System.out.println("Id "+genId);
						System.out.println("--> Equal "+compareJSON(origEntry, genEntry, true));
						break;
					}
				}
				
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
		System.out.println("\n\n-------------------------------\n\n Repos \n\n");
		// The second run does the same for the arrays under the "skipped" key of two objects. Each
		// run has its own try block, so an exception in the first still lets the second run.
		try
		{
            
            String orig = "d:/realRepos.json";
            JSONObject origObj = new JSONObject(FileUtil.readFileToString(orig));
            JSONArray origArr = new JSONArray(origObj.getJSONArray("skipped"));
           
            
            String gen = "d:/testRepos.json";
            JSONObject genObj = new JSONObject(FileUtil.readFileToString(gen));
            JSONArray genArr = new JSONArray(genObj.getJSONArray("skipped"));
			
			int origSize = origArr.length();
			int genSize = genArr.length();
			
			for(int origCount = 0; origCount < origSize; origCount++)
			{
				JSONObject origEntry = origArr.getJSONObject(origCount);
				String origId = origEntry.getString("id");
				
				for(int genCount = 0; genCount < genSize; genCount++)
				{
					JSONObject genEntry = genArr.getJSONObject(genCount);
					String genId = genEntry.getString("id");
					
					if(origId.equals(genId))
					{
						
						System.out.println("Id "+genId);
						System.out.println("--> Equal "+compareJSON(origEntry, genEntry, true));
						break;
					}
				}
				
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
	
}
