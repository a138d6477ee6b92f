/*
 * Indexes goals by ID and by name; a later goal with the same key replaces the earlier one.
 */
package com.ibm.dba.swat.cp4ba.deployment.util.bai;

import java.util.HashMap;
import java.util.Map;

public class Goals
{
	public Map<String,Goal> goalsById = new HashMap<String,Goal>();
	public Map<String,Goal> goalsByName = new HashMap<String,Goal>();
	
	public void addGoal(Goal goal)
	{
		goalsById.put(goal.id, goal);
		goalsByName.put(goal.name, goal);
	}
}
