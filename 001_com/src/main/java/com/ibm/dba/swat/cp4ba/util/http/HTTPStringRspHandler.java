package com.ibm.dba.swat.cp4ba.util.http;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpException;
import org.apache.hc.core5.http.io.HttpClientResponseHandler;
import org.apache.hc.core5.http.io.entity.EntityUtils;

/*
 * Custom Response handler to return status code, body as string and ContentType object for a HTTP call.
 * Additionally the  HTTP response headers can be retrieved
 */
public class HTTPStringRspHandler implements HttpClientResponseHandler<HTTPStringBodyResponse> {

	/**
	 * Names of the headers to copy into the result map. If this is null, the map stays empty.
	 */
	private List<String> responseHeaders;
	
	public HTTPStringRspHandler(List<String> responseHeaders) {
		this.responseHeaders = responseHeaders;
	}
	
		@Override
        public  HTTPStringBodyResponse handleResponse(
                final ClassicHttpResponse response) throws HttpException, IOException {
        	Map<String,String> responseHeadersMap=new HashMap<>();
        	if(responseHeaders!=null)
        	{
        		for(String headerName:responseHeaders)
        		{
        			// Only the first occurrence of each requested header is kept. Headers missing
        			// from the response are left out of the map; they are not mapped to null.
        			Header header=response.getFirstHeader(headerName);
        			if(header!=null)
        			{
        				responseHeadersMap.put(headerName, header.getValue());
        			}
        		}
        	}
        	ContentType contentTypeObj=HttpUtil.getContentType(response);
        	// extract content type, mime type and charset for the response body from the response header.
        	// if not set, default to json and utf-8
        	String mimeType=HttpUtil.getMimeType(contentTypeObj, ContentType.APPLICATION_JSON.getMimeType());
        	Charset charSet=HttpUtil.getCharset(contentTypeObj,Charset.forName("utf-8"));
        	// Get response body, the entity may be null, e.g. for 204 No Content
            final HttpEntity responseEntity = response.getEntity();
            // The body is decoded with the Content-Type charset, or with UTF-8 when none is
            // declared.
            String responseBody = responseEntity != null ? EntityUtils.toString(responseEntity,charSet) : null;
            // Releases the entity's content stream after the body has been read into a string.
            EntityUtils.consume(responseEntity);
            
            return new HTTPStringBodyResponse(response.getCode(), response.getReasonPhrase(), responseHeadersMap, contentTypeObj, mimeType, charSet, responseBody);
        }
	}
