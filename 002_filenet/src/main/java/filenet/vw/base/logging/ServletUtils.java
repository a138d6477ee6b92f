package filenet.vw.base.logging;

import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class ServletUtils {

	/** Log all details of the HTTP request to the log as FINEST HTTP level trace */
	public static void logRequestDetail(HttpServletRequest request, String m_className, String m_method) {

		// "HTTP" maps straight to the ACOM subsystem, so this trace follows that subsystem's
		// level.
		Logger HTTPlogger = Logger.getLogger("HTTP");
		// The check happens before any request data is read, so nothing is built when FINEST is
		// off.
		if (!HTTPlogger.isFinest()) {
			return;
		}
		Cookie[] reqCookies = request.getCookies();
		// getCookies returns null when the request has no cookies, so this counts as zero.
		int nCookies = reqCookies == null ? 0 : reqCookies.length;
		StringBuffer buf = new StringBuffer();
		buf.append(nCookies).append(" cookies.\n");
		for (int k = 0; k < nCookies; k++) {
			// Cookie values and credential-bearing header values are masked in the log.
			buf.append(reqCookies[k].getName()).append("=****\n");
		}
		// Now all headers
		Enumeration<?> headerNames = request.getHeaderNames();
		buf.append("HEADERS ----\n");
		while (headerNames.hasMoreElements()) {
			String headerName = (String) headerNames.nextElement();
			boolean masked = "Authorization".equalsIgnoreCase(headerName)
					|| "Proxy-Authorization".equalsIgnoreCase(headerName) || "Cookie".equalsIgnoreCase(headerName);
			buf.append(headerName).append("=").append(masked ? "****" : request.getHeader(headerName)).append("\n");

		}

		HTTPlogger.finest(m_className, m_method, buf.toString());

	}

}
