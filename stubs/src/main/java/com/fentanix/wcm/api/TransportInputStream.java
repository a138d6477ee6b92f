/*
 * Stand-in for the content library client API (com.fentanix.wcm): a content stream with its MIME
 * type, file name, size and content element number, as sent to and read from the in-memory
 * repository in stubs/.
 */
package com.fentanix.wcm.api;

import java.io.IOException;
import java.io.InputStream;

public class TransportInputStream extends InputStream {

    private final InputStream in;
    private String mimeType;
    private String filename;
    private long contentSize = -1;
    private int contentElement;

    public TransportInputStream(InputStream in) {
        this.in = in;
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getContentSize() {
        return contentSize;
    }

    public void setContentSize(int contentSize) {
        this.contentSize = contentSize;
    }

    public void setContentElement(int contentElement) {
        this.contentElement = contentElement;
    }
}
