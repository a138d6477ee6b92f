/*
 * Maps release version strings onto a fixed set of constants and orders them. Parsing matches by
 * prefix, so a string with an interim fix suffix still resolves to its base constant. Ordering
 * between constants compares their labels as text. The static string-based comparisons first order
 * the base constants, and only when those are equal do they fall back to the numeric interim fix
 * number that extractFP pulls from the original strings.
 */
package com.ibm.dba.swat.cp4ba.tools.enums;

import com.ibm.dba.swat.cp4ba.util.FileUtil;

public enum CP4BAVERSION
{
	CP4BA21_0_1("21.0.1"),
	CP4BA21_0_2("21.0.2"), 
	CP4BA21_0_3("21.0.3"), 
	CP4BA22_0_1("22.0.1"),
	CP4BA22_0_2("22.0.2"),
	CP4BA23_0_1("23.0.1"),
	CP4BA23_0_2("23.0.2");
	
	private final String label;

	private CP4BAVERSION(final String label)
	{
		this.label = label;
	}
	
	/**
	 * Checks prefixes in declared order and returns the first match, so "21.0.3-IF012" yields
	 * CP4BA21_0_3; a null or unmatched string throws IllegalArgumentException.
	 */
	public static CP4BAVERSION parse(String value)
	{
		if (value == null)
			throw new IllegalArgumentException("CP4BA version cannot be null");
		
		if (value.startsWith("21.0.1"))
			return CP4BA21_0_1;
		else if (value.startsWith("21.0.2"))
			return CP4BA21_0_2;
		else if (value.startsWith("21.0.3"))
			return CP4BA21_0_3;
		else if (value.startsWith("22.0.1"))
			return CP4BA22_0_1;
		else if (value.startsWith("22.0.2"))
			return CP4BA22_0_2;
		else if (value.startsWith("23.0.1"))
			return CP4BA23_0_1;
		else if (value.startsWith("23.0.2"))
			return CP4BA23_0_2;
		else
			throw new IllegalArgumentException(value + " is not a known CP4BA version");
	}
	
	/**
	 * Uses the same prefix matching as the one-argument parse, but with failSilent true both a
	 * null and an unmatched value return null instead of throwing.
	 */
	public static CP4BAVERSION parse(String value, boolean failSilent)
	{
		if (value == null)
		{
			if (failSilent)
				return null;
			else
				throw new IllegalArgumentException("CP4BA version cannot be null");
		}
		
		if (value.startsWith("21.0.1"))
			return CP4BA21_0_1;
		else if (value.startsWith("21.0.2"))
			return CP4BA21_0_2;
		else if (value.startsWith("21.0.3"))
			return CP4BA21_0_3;
		else if (value.startsWith("22.0.1"))
			return CP4BA22_0_1;
		else if (value.startsWith("22.0.2"))
			return CP4BA22_0_2;
		else if (value.startsWith("23.0.1"))
			return CP4BA23_0_1;
		else if (value.startsWith("23.0.2"))
			return CP4BA23_0_2;
		else
		{
			if (failSilent)
				return null;
			else
				throw new IllegalArgumentException(value + " is not a known CP4BA version");
		}
	}
	
	/**
	 * Compares labels as strings. Every label has the same two digits, dot, digit, dot, digit
	 * shape, so text order matches release order: "22.0.1" is greater than "21.0.3" because its
	 * second character 2 beats 1.
	 */
	public boolean isEqual(final CP4BAVERSION version)
	{
		if (this.label.compareTo(version.label) == 0)
			return true;
		
		return false;
	}
	
	public boolean isNewerThan(final CP4BAVERSION version)
	{
		if (this.label.compareTo(version.label) > 0)
			return true;
		
		return false;
	}
	
	/**
	 * Uses the same text ordering as isNewerThan but also accepts an equal label.
	 */
	public boolean isNewerOrSameThan(final CP4BAVERSION version)
	{
		if (this.label.compareTo(version.label) >= 0)
			return true;
		
		return false;
	}
	
	/**
	 * Each shortcut checks against one fixed constant through isEqual or isNewerOrSameThan.
	 */
	public boolean isCP4BA2102()
	{
		return this.isEqual(CP4BA21_0_2);
	}
	
	public boolean isCP4BA2103()
	{
		return this.isEqual(CP4BA21_0_3);
	}
	
	public boolean isCP4BA2201()
	{
		return this.isEqual(CP4BA22_0_1);
	}
	
	public boolean isCP4BA2202()
	{
		return this.isEqual(CP4BA22_0_2);
	}
	
	public boolean isCP4BA2103OrNewer()
	{
		return this.isNewerOrSameThan(CP4BA21_0_3);
	}
	
	public boolean isCP4BA2201OrNewer()
	{
		return this.isNewerOrSameThan(CP4BA22_0_1);
	}
	
	public boolean isCP4BA2202OrNewer()
	{
		return this.isNewerOrSameThan(CP4BA22_0_2);
	}
	
	public boolean isCP4BA2301OrNewer() {
		return this.isNewerOrSameThan(CP4BA23_0_1);
	}
	
	public String getLabel()
	{
		return this.label;
	}
	
	/**
	 * Returns the number after the first "-IF" marker, so "21.0.3-IF012" gives 12; a null string,
	 * no marker or a suffix that is not a plain integer all give 0.
	 */
	private static int extractFP(final String cp4baVersion)
	{
		if (cp4baVersion != null && cp4baVersion.contains("-IF"))
		{
			try
			{
				final int value = Integer.parseInt(cp4baVersion.substring(cp4baVersion.indexOf("-IF")+3));
				return value;
			}
			catch (final Exception e)
			{
				return 0;
			}
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * A newer base version wins outright. For equal bases the interim fix numbers decide, so
	 * "21.0.3-IF012" against "21.0.3-IF005" is true, and plain "21.0.3" against "21.0.3-IF005" is
	 * false because the missing fix counts as 0.
	 */
	public static boolean isNewerOrSameThan(final String actualCP4BAVersionString, final String compareCP4BAVersionString)
	{
		final CP4BAVERSION actualCP4BAVersion = parse(actualCP4BAVersionString, true);
		final CP4BAVERSION compareCP4BAVersion = parse(compareCP4BAVersionString, true);
		
		if (actualCP4BAVersion.isNewerThan(compareCP4BAVersion))
			return true;
		
		if (actualCP4BAVersion.isEqual(compareCP4BAVersion))
		{
			final int fpActual = extractFP(actualCP4BAVersionString);
			final int fpCompare = extractFP(compareCP4BAVersionString);
			
			if (fpActual >= fpCompare)
				return true;
			else
				return false;
		}
		
		return false;
	}
	
	/**
	 * Works like the string-based isNewerOrSameThan, except that equal bases need a strictly
	 * higher fix number, so two identical strings give false.
	 */
	public static boolean isNewerThan(final String actualCP4BAVersionString, final String compareCP4BAVersionString)
	{
		final CP4BAVERSION actualCP4BAVersion = parse(actualCP4BAVersionString, true);
		final CP4BAVERSION compareCP4BAVersion = parse(compareCP4BAVersionString, true);
		
		if (actualCP4BAVersion.isNewerThan(compareCP4BAVersion))
			return true;
		
		if (actualCP4BAVersion.isEqual(compareCP4BAVersion))
		{
			final int fpActual = extractFP(actualCP4BAVersionString);
			final int fpCompare = extractFP(compareCP4BAVersionString);
			
			if (fpActual > fpCompare)
				return true;
			else
				return false;
		}
		
		return false;
	}
	
	/**
	 * Prints the result of FileUtil.findLatestFileForCP4Version for one fixed file path.
	 */
	public static void main(String[] args)
	{
		String s = FileUtil.findLatestFileForCP4Version("D:\\02 Develop\\ws\\TechJam\\CP4BA-DeploymentAutomation\\resources\\deployment\\common-21.0.3\\7_ICN\\Workplace-21.0.3-IF012.zip");
		System.out.println(s);
	}
}
