/*
 * Wraps a CloseableHttpClient, forwards closing and request execution to it, and holds an
 * HttpClientContext that is used when a request arrives without its own context. getContext
 * creates that context lazily if none was supplied, so callers can get and fill it before
 * executing requests. The class sits in the same package as InternalHttpClient, whose protected
 * doExecute it calls.
 */
package org.apache.hc.client5.http.impl.classic;

import java.io.IOException;

import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.protocol.BasicHttpContext;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.apache.hc.core5.io.CloseMode;

public class ContextAwareCloseableHttpClient extends CloseableHttpClient {
    private InternalHttpClient wrappedClient;
    private HttpClientContext context;

    public ContextAwareCloseableHttpClient(CloseableHttpClient wrappedClient,  HttpClientContext context) {
        super();
        // Any CloseableHttpClient that is not an InternalHttpClient fails here with a
        // ClassCastException.
        this.wrappedClient = (InternalHttpClient) wrappedClient;
        this.context = context;
    }
    
    @Override
    public void close(CloseMode closeMode) {
        this.wrappedClient.close(closeMode);
    }

    @Override
    public void close() throws IOException {
        this.wrappedClient.close();
    }

    @Override
    protected CloseableHttpResponse doExecute(HttpHost target, ClassicHttpRequest request, HttpContext context) throws IOException {
        // fall back to the stored context when none is passed
        if (context == null && this.context != null) {
            return this.wrappedClient.doExecute(target, request, this.context);
        } else {
            if (context != null && this.context != null) {
                return this.wrappedClient.doExecute(target, request, context);
            } else {
                return this.wrappedClient.doExecute(target, request, context);
            }
        }
    }

    public HttpClientContext getContext() {
        if (this.context == null) {
            // Created once and kept, so later requests without their own context share it.
            this.context = HttpClientContext.adapt(new BasicHttpContext());
        }
        return this.context;
    }
}
