package filenet.vw.soap.util;

import filenet.vw.api.VWException;
import filenet.vw.server.ConfigUtils;
import filenet.vw.server.rpc.BasePostURL;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The SOAP transport of the SOAP session: each command is one SOAP 1.1 request to the router
 * servlet, whose body element <code>invoke</code> names the command and carries its parameters
 * (the header first) as the Base64 of their Java serialization; the session's token goes in the
 * SOAP header. The answer's <code>invokeResponse</code> carries the result the same way; a SOAP
 * fault carries the server's failure, also serialized.
 */
public final class VWSOAPUtils
{
	/** Namespace of the router's messages. */
	public static final String NS = "urn:vw:soaprouter";
	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	private VWSOAPUtils()
	{
	}

	public static Object invoke(String serverURL, String rpc, Object[] params, String token, String sessionId, String tenantId)
	{
		HttpURLConnection conn = null;
		try
		{
			// Token and rpc are escaped as element text; the Base64 parameters need no escaping.
			String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\" xmlns:r=\"" + NS + "\">"
				+ "<soap:Header><r:Token>" + escape(token) + "</r:Token></soap:Header>"
				+ "<soap:Body><r:invoke><r:rpc>" + escape(rpc) + "</r:rpc><r:params>" + encode(params) + "</r:params></r:invoke></soap:Body>"
				+ "</soap:Envelope>";
			conn = (HttpURLConnection) new URL(serverURL).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			// SOAP 1.1 puts the SOAPAction value in quotes.
			conn.setRequestProperty("SOAPAction", "\"" + NS + "#" + rpc + "\"");
			// The cookie keeps the calls of one session in the router's HTTP session.
			if (sessionId != null)
				conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
			// A null map from BasePostURL adds no tenant headers.
			Map<String, String> tid = BasePostURL.getTenantIdMap(tenantId);
			if (tid != null)
				for (Map.Entry<String, String> e : tid.entrySet())
					conn.setRequestProperty(e.getKey(), e.getValue());
			try (OutputStream os = conn.getOutputStream())
			{
				os.write(envelope.getBytes(StandardCharsets.UTF_8));
			}
			int status = conn.getResponseCode();
			// From status 400 the body is on the error stream, which can be null, hence the check
			// below.
			InputStream in = (status >= 400) ? conn.getErrorStream() : conn.getInputStream();
			if (in == null)
				throw new VWException("vw.soap.noResponse", "The SOAP router answered {0} with status {1} and no message.", rpc, Integer.valueOf(status));
			byte[] body;
			try
			{
				// The whole body is read first, so it can still be reported when it is no XML.
				body = in.readAllBytes();
			}
			finally
			{
				in.close();
			}
			Document doc;
			try
			{
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				// Any DOCTYPE becomes a parse error, so no entities are expanded and no external
				// DTD is fetched.
				f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
			}
			catch (Exception e)
			{
				// the error body is read already: an answer that is no SOAP message is reported here
				if (status >= 400)
					throw new VWException("vw.soap.httpError", "The SOAP router answered {0} with HTTP status {1}: {2}", rpc, Integer.valueOf(status),
						new String(body, StandardCharsets.UTF_8));
				// Below 400 the parse failure goes on to the outer catch and ConfigUtils.
				throw e;
			}
			// The fault is checked before the result, so a fault wins even when a result is
			// present too.
			NodeList fault = doc.getElementsByTagNameNS(SOAP_NS, "Fault");
			if (fault.getLength() > 0)
			{
				NodeList detail = ((Element) fault.item(0)).getElementsByTagNameNS(NS, "exception");
				if (detail.getLength() > 0)
				{
					// Only the first decoded value counts; a VWException is thrown as it is,
					// others are wrapped.
					Object ex = decode(detail.item(0).getTextContent())[0];
					if (ex instanceof VWException)
						throw (VWException) ex;
					throw new VWException((Throwable) ex);
				}
				// faultstring is searched without a namespace, since SOAP 1.1 leaves it
				// unqualified.
				NodeList text = ((Element) fault.item(0)).getElementsByTagName("faultstring");
				throw new VWException("vw.soap.fault", "SOAP fault on {0}: {1}", rpc, text.getLength() > 0 ? text.item(0).getTextContent() : "");
			}
			NodeList result = doc.getElementsByTagNameNS(NS, "result");
			if (result.getLength() == 0)
				throw new VWException("vw.soap.noResult", "The SOAP router's answer to {0} has no result.", rpc);
			// Only the first value of the decoded array is returned.
			return decode(result.item(0).getTextContent())[0];
		}
		catch (VWException e)
		{
			// VWExceptions pass unchanged; only other failures go to ConfigUtils, where conn is
			// null if the failure came before it was opened.
			throw e;
		}
		catch (Exception e)
		{
			throw ConfigUtils.getHttpServerError(e, conn);
		}
	}

	/** The Base64 of the Java serialization of the values. */
	public static String encode(Object[] values) throws java.io.IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ObjectOutputStream os = new ObjectOutputStream(b))
		{
			// The array is written as one object, so decode reads it back with a single
			// readObject.
			os.writeObject(values);
		}
		return Base64.getEncoder().encodeToString(b.toByteArray());
	}

	/** The values whose Java serialization the Base64 text holds. */
	public static Object[] decode(String base64) throws java.io.IOException, ClassNotFoundException
	{
		// Trimmed because the basic Base64 decoder rejects whitespace around the element text.
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(base64.trim()))))
		{
			// The filter is set before readObject, so only classes RPC_CLASSES admits are read.
			in.setObjectInputFilter(BasePostURL.RPC_CLASSES);
			return (Object[]) in.readObject();
		}
	}

	private static String escape(String s)
	{
		if (s == null)
			return "";
		// '&' is replaced first so the entities added for '<' and '>' are not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
