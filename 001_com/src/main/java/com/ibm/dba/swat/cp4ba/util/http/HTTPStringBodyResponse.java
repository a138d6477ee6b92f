/*
 * Carries one HTTP response as built by HTTPStringRspHandler: status code and reason, the
 * requested headers that were present, the parsed Content-Type (null if absent), the MIME type and
 * charset with the handler's fallbacks applied, and the body decoded with that charset, or null
 * when there was no entity.
 */
package com.ibm.dba.swat.cp4ba.util.http;

import java.nio.charset.Charset;
import java.util.Map;

import org.apache.hc.core5.http.ContentType;

/*
 * Response of a HTTP call with status code, body as string and ContentType object.
 */
public class HTTPStringBodyResponse { 
	public int code;
	public String reasonPhrase;
	public Map<String, String> responseHeadersMap;
	public ContentType contentTypeObj;
	public String mimeType;
	public Charset charSet;
	public String responseBody;
	public HTTPStringBodyResponse(int code, String reasonPhrase, Map<String, String> responseHeadersMap, ContentType contentTypeObj, String mimeType,
			Charset charSet, String responseBody) {
		super();
		this.code = code;
		this.reasonPhrase = reasonPhrase;
		this.contentTypeObj = contentTypeObj;
		this.mimeType = mimeType;
		this.responseBody = responseBody;
		this.charSet = charSet;
		this.responseHeadersMap = responseHeadersMap;
	}

}
