/*
 * Names regions and parses them from text, either singly or as a comma-separated list, with each
 * constant carrying a display label and an uppercase form.
 */
package com.ibm.dba.swat.cp4ba.tools.enums;

import java.util.ArrayList;
import java.util.List;

public enum GEO
{
	AMERICAS("Americas", "AMERICAS"), 
	APAC("APAC", "APAC"), 
	EMEA("EMEA","EMEA"),
	DEFAULT("DEFAULT", "DEFAULT");
	
	private final String label;
	private final String uppercaseLabel;
	
	private GEO(final String label, final String uppercaseLabel) 
	{
		this.label = label;
		this.uppercaseLabel = uppercaseLabel;
	}
	
	public String getLabel()
	{
		return this.label;
	}
	
	public String getUppercaseLabel()
	{
		return this.uppercaseLabel;
	}
	
	/**
	 * Matches case-insensitively on the label and also accepts "America" for AMERICAS; anything
	 * else, null included, throws IllegalArgumentException.
	 */
	public static GEO parse(String value)
	{
		if (AMERICAS.label.equalsIgnoreCase(value) || "America".equalsIgnoreCase(value))
			return AMERICAS;
		else if (APAC.label.equalsIgnoreCase(value))
			return APAC;
		else if (EMEA.label.equalsIgnoreCase(value))
			return EMEA;
		else if (DEFAULT.label.equalsIgnoreCase(value))
			return DEFAULT;
		else
			throw new IllegalArgumentException(value + " is not a known geo");
	}
	
	/**
	 * Entries are not trimmed, so "EMEA, APAC" fails on " APAC". Duplicates are dropped in
	 * first-seen order, so "emea,APAC,EMEA" gives [EMEA, APAC].
	 */
	public static List<GEO> parseToList(String value)
	{
		final List<GEO> geosList = new ArrayList<GEO>();
		
		final String[] geos = value.split(",");
		
		for (int i=0; i<geos.length; i++)
		{
			// "all" discards whatever was gathered so far and returns at once with the three
			// regions other than DEFAULT, ignoring any later entries.
			if ("all".equalsIgnoreCase(geos[i]))
			{
				geosList.clear();
				geosList.add(AMERICAS);
				geosList.add(APAC);
				geosList.add(EMEA);
				return geosList;
			}
			else
			{
				final GEO geo = parse(geos[i]);
				if (!geosList.contains(geo))
					geosList.add(geo);
			}
		}
		
		return geosList;
	}
}
