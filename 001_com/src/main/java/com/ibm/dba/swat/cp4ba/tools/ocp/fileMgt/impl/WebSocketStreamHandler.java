/*
 * Routes the data of one socket between numbered byte streams. The socket library calls open,
 * bytesMessage, textMessage and failure. Each message is copied whole into the ChannelInputStream
 * of its stream number, and readers take it from there through getInputStream. Each write to a
 * stream from getOutputStream becomes one message, and it waits on the opened latch until open,
 * failure or close releases it. The input map, socket and protocol are shared between the socket
 * thread and callers under this object's monitor; closed and error are volatile, so send reads
 * them without the lock. close and failure end every input stream, so a blocked reader gets -1
 * once the queued data is drained.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.impl;

import com.ibm.dba.swat.cp4ba.tools.enums.LogLevel;
import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.interfaces.ISocketListener;
import com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.interfaces.IWebSocket;
import com.ibm.dba.swat.cp4ba.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Splits one exec web socket into numbered streams. Every message on the socket starts with one
 * byte that names its stream (0 stdin, 1 stdout, 2 stderr, 3 status, 4 resize), followed by the
 * data. Received data is queued per stream and read through getInputStream; data written to
 * getOutputStream is sent with the stream's byte in front.
 */
public class WebSocketStreamHandler implements ISocketListener {

    public static final String CLASSNAME = WebSocketStreamHandler.class.getName();

    // bytes queued in the socket before a writer waits for them to go out
    private static final long MAX_QUEUED_BYTES = 1024L * 1024L;

    protected ILog log;

    /**
     * One input stream per stream number, made by whichever comes first, a reader asking for it or
     * a message arriving for it; guarded by this object's monitor.
     */
    private final Map<Integer, ChannelInputStream> input = new HashMap<Integer, ChannelInputStream>();

    /**
     * Count of one, so the first of open, failure or close releases every waiting writer; later
     * countDown calls do nothing.
     */
    private final CountDownLatch opened = new CountDownLatch(1);

    private IWebSocket socket;

    /**
     * Set in open; textMessage decodes base64 only when it starts with "base64", and a null value
     * means plain UTF-8 text.
     */
    private String protocol;

    /**
     * Volatile because send and getChannel read it and the error field, and failure writes error
     * without holding the monitor.
     */
    private volatile boolean closed = false;

    private volatile Throwable error;

    public WebSocketStreamHandler(ILog log) {
        this.log = log;
    }

    @Override
    public void open(String protocol, IWebSocket ws) {
        // Socket and protocol are set under the lock, so send, which copies the socket under the
        // same lock, sees both once the latch is released.
        synchronized (this) {
            this.protocol = protocol;
            this.socket = ws;
        }
        if (this.log.isFineLoggable(CLASSNAME)) {
            this.log.log(LogLevel.FINE, CLASSNAME, "open", "Web socket opened with protocol '" + protocol + "'");
        }
        // Counted down only after the fields are set, so a released writer never finds a null
        // socket from this path.
        this.opened.countDown();
    }

    @Override
    public void bytesMessage(InputStream content) {
        try {
            // The first byte is the stream number, 0 to 255; an empty message has no stream and is
            // dropped.
            int stream = content.read();
            if (stream < 0) {
                return; // empty message
            }
            handleMessage(stream, content);
        } catch (IOException ex) {
            failure(ex);
        }
    }

    @Override
    public void textMessage(Reader content) {
        try {
            StringBuilder sb = new StringBuilder();
            int c;
            while ((c = content.read()) != -1) {
                sb.append((char) c);
            }
            if (sb.length() == 0) {
                return; // empty message
            }
            // The first character is turned into a number by subtracting '0', so "1" followed by
            // data goes to stream 1.
            int stream = sb.charAt(0) - '0';
            String data = sb.substring(1);
            // the base64 protocols send the data of a text message base64 encoded
            byte[] bytes = this.protocol != null && this.protocol.startsWith("base64")
                    ? Base64.getDecoder().decode(data)
                    : data.getBytes(StandardCharsets.UTF_8);
            handleMessage(stream, new ByteArrayInputStream(bytes));
        } catch (IOException ex) {
            failure(ex);
        }
    }

    /**
     * Queues the rest of a message for the reader of the given stream.
     */
    protected void handleMessage(int stream, InputStream inStream) throws IOException {
        // The rest of the message is collected into one array, so a reader gets each message as a
        // single queued chunk.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = inStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        // getChannel makes the stream if no reader has asked for it yet, so data that arrives
        // early is kept until it is read.
        getChannel(stream).add(bos.toByteArray());
    }

    @Override
    public void failure(Throwable ex) {
        // Set before the streams are ended, so getChannel also ends any stream that is first asked
        // for after the failure.
        this.error = ex;
        this.log.logWarning(CLASSNAME, "failure",
                new StringBuilder().append("Web socket failure: ").append(ex).append("\n").append(Util.getStacktrace(ex)).toString());
        synchronized (this) {
            // end queues the end marker behind the data already queued, so readers still get that
            // data before -1.
            for (ChannelInputStream in : this.input.values()) {
                in.end();
            }
        }
        // writers waiting for the socket to open must not wait forever
        this.opened.countDown();
    }

    /**
     * Closes the socket and ends every input stream, so readers see the end of their data.
     */
    @Override
    public void close() {
        IWebSocket ws;
        synchronized (this) {
            // Only the first call closes the socket; later calls return at once.
            if (this.closed) {
                return;
            }
            this.closed = true;
            // The socket is copied under the lock and closed outside it, so the monitor is not
            // held during the socket call.
            ws = this.socket;
            for (ChannelInputStream in : this.input.values()) {
                in.end();
            }
        }
        // Releases writers waiting for the open; they then see closed and throw.
        this.opened.countDown();
        if (ws != null) {
            // 1000 is the normal-closure status code of the WebSocket standard.
            ws.close(1000, "Normal close");
        }
    }

    /**
     * Returns the same stream for the same number on every call, so several readers of one number
     * share one queue.
     */
    public synchronized InputStream getInputStream(int stream) {
        return getChannel(stream);
    }

    public OutputStream getOutputStream(int stream) {
        // Not buffered: each write call sends one message of its own.
        return new ChannelOutputStream(stream);
    }

    private synchronized ChannelInputStream getChannel(int stream) {
        ChannelInputStream in = this.input.get(stream);
        if (in == null) {
            in = new ChannelInputStream();
            // A stream made after close or failure is ended at once, so reading it returns -1
            // instead of blocking.
            if (this.closed || this.error != null) {
                in.end();
            }
            this.input.put(stream, in);
        }
        return in;
    }

    /**
     * Sends one message, waiting until the socket is open and its queue has room.
     */
    private void send(int stream, byte[] data, int off, int len) throws IOException {
        try {
            // Blocks until open, failure or close counts the latch down.
            this.opened.await();
            IWebSocket ws;
            synchronized (this) {
                ws = this.socket;
            }
            if (ws == null || this.closed) {
                throw new IOException("Web socket is not open" + (this.error != null ? " - " + this.error : ""));
            }
            // Polls every 10 ms while the socket has more than 1 MiB queued, and stops waiting
            // once closed is set.
            while (ws.queueSize() > MAX_QUEUED_BYTES && !this.closed) {
                Thread.sleep(10);
            }
            // Prefixes the stream byte; for stream 0 and 3 data bytes b0 to b2, the message is the
            // 4 bytes [0, b0, b1, b2].
            byte[] message = new byte[len + 1];
            message[0] = (byte) stream;
            System.arraycopy(data, off, message, 1, len);
            // A false return from the socket becomes an IOException for the writer.
            if (!ws.send(message)) {
                throw new IOException("Web socket refused message for stream " + stream);
            }
        } catch (InterruptedException ex) {
            // Restores the interrupt flag before turning the interrupt into an IOException.
            Thread.currentThread().interrupt();
            throw new IOException(ex);
        }
    }

    private class ChannelOutputStream extends OutputStream {
        private final int stream;

        ChannelOutputStream(int stream) {
            this.stream = stream;
        }

        @Override
        public void write(int b) throws IOException {
            // Each single byte goes out as its own 2-byte message.
            write(new byte[] { (byte) b }, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // A zero-length write sends nothing, so no message made of the stream byte alone is
            // ever sent.
            if (len > 0) {
                send(this.stream, b, off, len);
            }
        }
    }

    /**
     * Unbounded queue of received chunks; reading never blocks the socket thread that fills it.
     */
    private static class ChannelInputStream extends InputStream {
        /**
         * Compared by identity in fill; add drops empty chunks, so the only empty array that can
         * be in the queue is this marker.
         */
        private static final byte[] EOF = new byte[0];

        private final BlockingQueue<byte[]> chunks = new LinkedBlockingQueue<byte[]>();
        private byte[] current;
        private int pos;
        /**
         * Once set, fill returns false without blocking, so every later read returns -1.
         */
        private boolean ended;

        void add(byte[] chunk) {
            if (chunk.length > 0) {
                this.chunks.add(chunk);
            }
        }

        void end() {
            this.chunks.add(EOF);
        }

        private boolean fill() throws IOException {
            // Moves past a used-up chunk; take blocks until the socket thread adds a chunk or the
            // end marker.
            while (this.current == null || this.pos >= this.current.length) {
                if (this.ended) {
                    return false;
                }
                try {
                    this.current = this.chunks.take();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    throw new IOException(ex);
                }
                this.pos = 0;
                if (this.current == EOF) {
                    this.ended = true;
                    this.current = null;
                    return false;
                }
            }
            return true;
        }

        @Override
        public synchronized int read() throws IOException {
            if (!fill()) {
                return -1;
            }
            // Masking with 0xff gives 0 to 255, so -1 stays free to mean the end.
            return this.current[this.pos++] & 0xff;
        }

        @Override
        public synchronized int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            if (!fill()) {
                return -1;
            }
            // Never crosses chunks: with a 5-byte chunk, pos 3 and len 10, it copies and returns
            // 2.
            int n = Math.min(len, this.current.length - this.pos);
            System.arraycopy(this.current, this.pos, b, off, n);
            this.pos += n;
            return n;
        }

        @Override
        public synchronized int available() {
            // Counts only the rest of the current chunk, not chunks still queued.
            return this.current != null ? this.current.length - this.pos : 0;
        }
    }
}
