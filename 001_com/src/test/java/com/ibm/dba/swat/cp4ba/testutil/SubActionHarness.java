package com.ibm.dba.swat.cp4ba.testutil;

import com.ibm.dba.swat.cp4ba.deployment.config.action.IAction;
import com.ibm.dba.swat.cp4ba.deployment.config.action.impl.AbstractActionSubActionBase;
import com.ibm.dba.swat.cp4ba.tools.enums.GEO;
import com.ibm.dba.swat.cp4ba.tools.util.AbstractLocalConfig;

import java.lang.reflect.Proxy;

import org.json.JSONObject;

/**
 * What a sub-action needs to run in a test: the common data of an enabled sub-action under a parent
 * action with a relative base path, and a local config that gives the resources path and the REST
 * endpoints.
 */
public class SubActionHarness {

	/**
	 * The parent is a proxy that answers only getRelativeBasePath; every other IAction method
	 * returns null, so calling one with a primitive return type throws NullPointerException on
	 * unboxing.
	 */
	public static AbstractActionSubActionBase.CommonData enabled(String relativeBasePath) {
		IAction parent = (IAction) Proxy.newProxyInstance(IAction.class.getClassLoader(), new Class<?>[] { IAction.class },
				(proxy, method, args) -> "getRelativeBasePath".equals(method.getName()) ? relativeBasePath : null);
		// Only the parent, an empty JSON object and Boolean.TRUE for the enabled state are set;
		// every other argument stays false, zero or null.
		return new AbstractActionSubActionBase.CommonData(parent, new JSONObject(), Boolean.TRUE, false, null, null, 0, 0, null, null, false);
	}

	/**
	 * Fields are public so a test sets only the endpoints it uses; any left unset are returned as
	 * null.
	 */
	public static class LocalConfig extends AbstractLocalConfig {
		public String resourcesBasePath, bawUrl, baiUrl, esUrl;

		@Override
		public GEO getGEO() {
			return GEO.DEFAULT;
		}

		@Override
		public String getResourcesBasePath() {
			return resourcesBasePath;
		}

		@Override
		public String getBAWAuthoringRESTEndpointUrl() {
			return bawUrl;
		}

		@Override
		public String getBAIBPCRESTEndpointUrl() {
			return baiUrl;
		}

		@Override
		public String getESRESTEndpointUrl() {
			return esUrl;
		}
	}
}
