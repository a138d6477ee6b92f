/*
 * Maps version strings onto fixed constants and compares versions in two separate ways. Constants
 * are parsed by prefix against KNOWNVERSIONS and ordered by comparing their labels as text. The
 * static string-based methods bypass the constants entirely and delegate to SemanticVersion,
 * rejecting any string it reports as invalid.
 */
package com.ibm.dba.swat.cp4ba.tools.enums;

import com.ibm.dba.swat.cp4ba.util.versioning.SemanticVersion;

import java.util.Arrays;
import java.util.List;

public enum CSVERSION
{
	CS317("3.17"), CS318("3.18"), CS319("3.19"), CS320("3.20"), CS321("3.21"), 
	CS322("3.22"), CS323("3.23"), CS324("3.24"), CS325("3.25"), CS326("3.26"), 
	CS327("3.27"), CS400("4.0.0");
	
	
	/**
	 * Sets the search order for parse. No label here is a prefix of another, so each input matches
	 * at most one entry.
	 */
	private static final List<CSVERSION> KNOWNVERSIONS = Arrays.asList(new CSVERSION[] {CS317, CS318, CS319, CS320, CS321, CS322, CS323, CS324, CS325, CS326, CS327, CS400});
	
	private final String label;
	
	private CSVERSION(final String label)
	{
		this.label = label;
	}
	
	public static CSVERSION parse(String value)
	{
		return parse(value, false);
	}
	
	/**
	 * Returns the first known label that prefixes the value, so "3.20.1" gives CS320. With
	 * failSilent a null or unmatched value returns null; otherwise IllegalArgumentException is
	 * thrown.
	 */
	public static CSVERSION parse(String value, boolean failSilent)
	{
		if (value == null)
		{
			if (failSilent)
				return null;
			else
				throw new IllegalArgumentException("CS version cannot be null");
		}
		
		for (final CSVERSION supportedVersion : KNOWNVERSIONS)
		{
			if (value.startsWith(supportedVersion.label))
				return supportedVersion;
		}

		if (failSilent)
			return null;
		else
			throw new IllegalArgumentException(value + " is not a known CS version");
	}
	
	/**
	 * Label comparison is plain string order: "3.20" beats "3.19" at the third character, and
	 * "4.0.0" beats any 3.x label at the first.
	 */
	public boolean isEqual(final CSVERSION version)
	{
		if (this.label.compareTo(version.label) == 0)
			return true;
		
		return false;
	}
	
	/**
	 * Uses the same text ordering as isEqual, true only when this label sorts strictly after the
	 * other.
	 */
	public boolean isNewerThan(final CSVERSION version)
	{
		if (this.label.compareTo(version.label) > 0)
			return true;
		
		return false;
	}
	
	public boolean isNewerOrSameThan(final CSVERSION version)
	{
		if (this.label.compareTo(version.label) >= 0)
			return true;
		
		return false;
	}
	
	
	/**
	 * These shortcuts each check against one fixed constant through isEqual or isNewerOrSameThan.
	 */
	public boolean isCS319()
	{
		return this.isEqual(CS319);
	}
	
	public boolean isCS320OrNewer()
	{
		return this.isNewerOrSameThan(CS320);
	}
	
	public String getLabel()
	{
		return this.label;
	}
	
	/**
	 * Both strings are parsed by SemanticVersion and validated before comparing, and an unparsable
	 * string throws IllegalArgumentException naming which argument failed. The comparison itself
	 * is SemanticVersion's, made on the full strings rather than on the constants.
	 */
	public static boolean isNewerOrSameThan(final String actualCSVersionString, final String compareCSVersionString)
	{
		final SemanticVersion actualCSVersion = new SemanticVersion(actualCSVersionString, false);
		final SemanticVersion compareCSVersion = new SemanticVersion(compareCSVersionString, false);
		
		if (!actualCSVersion.isValid())
			throw new IllegalArgumentException("Actual CS version '" + actualCSVersionString + "' is not a valid semantic version");
			
		if (!compareCSVersion.isValid())
			throw new IllegalArgumentException("Compare CS version '" + compareCSVersionString + "' is not a valid semantic version");
		
		return actualCSVersion.isNewerOrEqualThan(compareCSVersion);
	}
	
	/**
	 * Strict counterpart of the static isNewerOrSameThan, with the same validation of both
	 * arguments.
	 */
	public static boolean isNewerThan(final String actualCSVersionString, final String compareCSVersionString)
	{
		final SemanticVersion actualCSVersion = new SemanticVersion(actualCSVersionString, false);
		final SemanticVersion compareCSVersion = new SemanticVersion(compareCSVersionString, false);
		
		if (!actualCSVersion.isValid())
			throw new IllegalArgumentException("Actual CS version '" + actualCSVersionString + "' is not a valid semantic version");
			
		if (!compareCSVersion.isValid())
			throw new IllegalArgumentException("Compare CS version '" + compareCSVersionString + "' is not a valid semantic version");
		
		return actualCSVersion.isNewerThan(compareCSVersion);
	}
	
	/**
	 * Prints six sample comparisons covering equal patch values, higher and lower patch values,
	 * and higher and lower minor values.
	 */
	public static void main(String[] args)
	{
		System.out.println("isNewerOrSameThan(\"3.20.1\", \"3.20.1\") - " + isNewerOrSameThan("3.20.1", "3.20.1"));
		System.out.println("isNewerOrSameThan(\"3.20.0\", \"3.20.0\") - " + isNewerOrSameThan("3.20.0", "3.20.0"));
		System.out.println("isNewerOrSameThan(\"3.20.0\", \"3.20.1\") - " + isNewerOrSameThan("3.20.0", "3.20.1"));
		System.out.println("isNewerOrSameThan(\"3.20.1\", \"3.20.0\") - " + isNewerOrSameThan("3.20.1", "3.20.0"));
		System.out.println("isNewerOrSameThan(\"3.19.0\", \"3.20.0\") - " + isNewerOrSameThan("3.19.0", "3.20.0"));
		System.out.println("isNewerOrSameThan(\"3.20.0\", \"3.19.0\") - " + isNewerOrSameThan("3.20.0", "3.19.0"));
	}
}
