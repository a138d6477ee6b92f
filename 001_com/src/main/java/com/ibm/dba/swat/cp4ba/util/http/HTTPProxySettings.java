package com.ibm.dba.swat.cp4ba.util.http;

import com.ibm.dba.swat.cp4ba.tools.logging.ILog;

/*
 * HTTP/S proxy settings from the -proxy* command line parameters. HttpUtil applies them to every
 * client it builds for a target that the scenario covers (GitHub, the platform's hosts or both).
 */
public class HTTPProxySettings {

	public static final String CLASSNAME = HTTPProxySettings.class.getName();

	public static enum SCENARIO {
		GITHUB("GitHub"), CP("CP"), GITHUBANDCP("GitHubAndCP");

		public final String label;

		private SCENARIO(String label) {
			this.label = label;
		}

		/**
		 * True if calls to the target go through the proxy in this scenario.
		 */
		public boolean matches(HttpUtil.TARGET target) {
			// Every constant has its own case; the default only gives the switch a return value on
			// every path.
			switch (this) {
			case GITHUB:
				return target == HttpUtil.TARGET.GITHUB;
			case CP:
				return target == HttpUtil.TARGET.CP;
			case GITHUBANDCP:
				return target == HttpUtil.TARGET.GITHUB || target == HttpUtil.TARGET.CP;
			default:
				return false;
			}
		}

		/**
		 * Matching is case-insensitive against the label; when throwException is false, null or
		 * unknown input gives null instead of an exception.
		 */
		public static SCENARIO parse(String value, boolean throwException) {
			if (value != null) {
				for (SCENARIO scenario : values()) {
					// Surrounding blanks are ignored, so " cp " gives CP.
					if (scenario.label.equalsIgnoreCase(value.trim()))
						return scenario;
				}
			}
			// A null value falls through to here, so with throwException true the message shows
			// 'null'.
			if (throwException)
				throw new IllegalArgumentException("'" + value + "' is not a known proxy scenario (GitHub, CP or GitHubAndCP)");
			return null;
		}
	};

	public static enum SCHEME {
		HTTP("http"), HTTPS("https");

		public final String label;

		private SCHEME(String label) {
			this.label = label;
		}

		/**
		 * Matching is case-insensitive against the label; when throwException is false, null or
		 * unknown input gives null instead of an exception.
		 */
		public static SCHEME parse(String value, boolean throwException) {
			if (value != null) {
				for (SCHEME scheme : values()) {
					if (scheme.label.equalsIgnoreCase(value.trim()))
						return scheme;
				}
			}
			if (throwException)
				throw new IllegalArgumentException("'" + value + "' is not a known proxy scheme (http or https)");
			return null;
		}
	};

	public final SCENARIO proxyScenario;
	public final SCHEME proxyScheme;
	public final String proxyHost;
	/**
	 * -1 if no port is set.
	 */
	public final int proxyPort;
	public final String proxyUser;
	public final String proxyPwd;

	/**
	 * The port comes as given on the command line; a value that is no number is logged and taken
	 * as not set.
	 */
	public HTTPProxySettings(ILog log, SCENARIO proxyScenario, SCHEME proxyScheme, String proxyHost, String proxyPort,
			String proxyUser, String proxyPwd) {
		this.proxyScenario = proxyScenario;
		this.proxyScheme = proxyScheme;
		this.proxyHost = proxyHost;
		this.proxyUser = proxyUser;
		this.proxyPwd = proxyPwd;
		// The port stays -1 when the text is null, blank or not a number; " 8080 " is trimmed and
		// gives 8080.
		int port = -1;
		if (proxyPort != null && proxyPort.trim().length() > 0) {
			try {
				port = Integer.parseInt(proxyPort.trim());
			} catch (NumberFormatException e) {
				// The log is used only on this path, so it is touched only for a port that does
				// not parse.
				log.logWarning(CLASSNAME, "HTTPProxySettings", "Proxy port '" + proxyPort + "' is not a number, it is ignored");
			}
		}
		this.proxyPort = port;
	}

	/**
	 * A proxy is used only if a proxy scenario is set.
	 */
	public boolean isConfigured() {
		// Only the scenario decides; host, scheme and port are not checked here.
		return proxyScenario != null;
	}
}
