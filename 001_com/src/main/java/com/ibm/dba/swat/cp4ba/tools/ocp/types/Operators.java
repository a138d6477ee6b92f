/*
 * Holds operators read from a JSON operator list in a map keyed by each operator's name, and finds
 * them by exact name, by name prefix, or by a key built from a fixed prefix plus a namespace.
 * parse hands each element of items to Operator.parse and stores the result through addOperator,
 * so a later operator with an already stored name replaces the earlier one. The lookups only read
 * the map and see whatever has been added so far.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Operators {

	/**
	 * Keyed by Operator.name, so names must be unique for every operator to stay reachable.
	 */
	public Map<String, Operator> operatorsMap = new HashMap<>();

	public static Operators parse(JSONObject json) {
		String kind = json.has("kind") ? json.getString("kind") : null;
		String version = json.has("apiVersion") ? json.getString("apiVersion") : null;

		if (!("OperatorList".equals(kind))
				&& !("operators.coreos.com/v1".equals(version))) {
			throw new IllegalArgumentException( "Unsupported kind '" + kind + "' and/or version '" + version + "'");
		}

		Operators operators = new Operators();

		// A missing items array leaves the loop empty and returns an instance with an empty map.
		JSONArray arr = json.has("items") ? json.getJSONArray("items") : null;
		int size = arr != null ? arr.length() : 0;
		for (int i = 0; i < size; i++) {
			JSONObject operatorJSON = arr.getJSONObject(i);
			Operator operator = Operator.parse(operatorJSON);
			if (operators != null)
				operators.addOperator(operator);
		}
		return operators;
	}

	public void addOperator(Operator operator) {
		operatorsMap.put(operator.name, operator);
	}

	public Operator getOperator(String name) {
		return operatorsMap.get(name);
	}

	/**
	 * A prefix with one match returns that operator. Otherwise it keeps the single match whose
	 * namespace is non-null, and throws if there are none or more than one. Example: prefix "foo"
	 * matches "foo.a" (namespace null) and "foo.b" (namespace "b"), so "foo.b" is returned. Zero
	 * matches also throws, with a count of 0.
	 */
	public Operator getOperatorStartWith(String name) {
		List<Operator> operators = new ArrayList<>();
		for (Iterator<Map.Entry<String, Operator>> iter = operatorsMap.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, Operator> entry = iter.next();
			if (entry.getKey().startsWith(name)) {
				operators.add(entry.getValue());
			}
		}
		if (operators.size() == 1) {
			return operators.get(0);
		} else {
			// Return the one with non-null namespace
			Operator nonNullNS = null;
			for (Operator operator : operators) {
				if (operator.namespace != null) {
					if (nonNullNS == null) {
						nonNullNS = operator;
					} else {
						throw new RuntimeException("" + operators.size() + " operators starting with name '" + name + "' found instead of expected number of 1\n" + operators);
					}
				}
			}
			if (nonNullNS != null) {
				return nonNullNS;
			} else {
				throw new RuntimeException("" + operators.size() + " operators starting with name '" + name + "' found instead of expected number of 1\n" + operators);
			}
		}
	}

	/**
	 * The list may be empty, and its order follows HashMap iteration, so it is not predictable.
	 */
	public List<Operator> getOperatorsStartWith(String name) {
		List<Operator> operators = new ArrayList<>();
		for (Iterator<Map.Entry<String, Operator>> iter = operatorsMap.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, Operator> entry = iter.next();
			if (entry.getKey().startsWith(name)) {
				operators.add(entry.getValue());
			}
		}
		return operators;
	}
	
	public Operator getCP4BAOperator(String cp4baClusterNamespace) {
		// The key must equal a stored name exactly; an absent key gives null rather than an
		// exception.
		Operator operator = operatorsMap.get("ibm-cp4a-operator." + cp4baClusterNamespace);
		return operator;
	}

	public Operator getCP4BAScopedCSOperator(String cp4baClusterNamespace) {
		Operator operator = operatorsMap.get("ibm-common-service-operator." + cp4baClusterNamespace);
		return operator;
	}

	public Operator getGloballyScopedCSOperator(String csNamespace) {
		Operator operator = operatorsMap.get("ibm-odlm." + csNamespace);
		return operator;
	}

}
