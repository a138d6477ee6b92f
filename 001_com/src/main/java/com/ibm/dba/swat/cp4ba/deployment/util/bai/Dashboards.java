/*
 * Collects dashboards keyed by both ID and name; success starts true and setErrorMessage flips it
 * to false with a message.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bai;

import java.util.HashMap;
import java.util.Map;

public class Dashboards
{
	public boolean success;
	public String errorMessage;
	public Map<String,Dashboard> dashboardsById = new HashMap<String,Dashboard>();
	public Map<String,Dashboard> dashboardsByName = new HashMap<String,Dashboard>();
	
	public Dashboards()
	{
		success = true;
	}
	
	public void addDashboard(Dashboard dashboard)
	{
		// A later dashboard with the same ID or name replaces the earlier one in that map.
		dashboardsById.put(dashboard.id, dashboard);
		dashboardsByName.put(dashboard.name, dashboard);
	}
	
	public void setErrorMessage(String errorMessage)
	{
		this.success = false;
		this.errorMessage = errorMessage;
	}
}
