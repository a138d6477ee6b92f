/*
 * Stand-in for the content repository client's configuration lookup (outside code): values are
 * the JVM system properties of the same name.
 */
package com.fentanix.apiimpl.util;

public class ConfigValueLookup
{
	private ConfigValueLookup()
	{
	}

	public static boolean getValueAsBoolean(String name, boolean defaultValue)
	{
		String v = System.getProperty(name);
		if (v == null || v.trim().length() == 0)
			return defaultValue;
		v = v.trim();
		return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equals("1");
	}

	public static int getValueAsInt(String name, int defaultValue)
	{
		String v = System.getProperty(name);
		if (v == null)
			return defaultValue;
		try
		{
			return Integer.parseInt(v.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}
}
