/*
 * Presents a remote command running over a channel-multiplexed web socket as a java.lang.Process,
 * so callers can use the usual stream, waitFor and exitValue calls. An anonymous
 * WebSocketStreamHandler receives each message by its channel number. Channel 3 carries a status
 * document whose parsed exit code ends the process, while the other channels are flagged as having
 * produced data and then go to the base handler. Completion state (statusCode, isAlive) is guarded
 * by the instance lock. A one-shot latch releases waiters when status arrives, the socket closes
 * or a failure is reported.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.impl;

import com.ibm.dba.swat.cp4ba.tools.logging.ILog;
import com.ibm.dba.swat.cp4ba.tools.ocp.types.Status;
import com.ibm.dba.swat.cp4ba.util.StreamsUtil;
import com.ibm.dba.swat.cp4ba.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class ExecuteProcess extends Process {

    public static final String CLASSNAME = ExecuteProcess.class.getName();
    public static final boolean SYSOUT = false;

    private ILog log;

    private final WebSocketStreamHandler streamHandler;

    /**
     * Stays -1 until a status message yields a non-negative exit code or a failure overwrites it.
     */
    private int statusCode = -1;

    private boolean isAlive = true;

    /**
     * Caches one input stream per channel so repeated getter calls return the same stream and
     * destroy can close each one.
     */
    private final Map<Integer, InputStream> input = new HashMap<Integer, InputStream>();

    /**
     * Has a count of one: status, close and failure all count down, and extra countdowns on a
     * released latch do nothing, so whichever event comes first releases waitFor.
     */
    private final CountDownLatch latch = new CountDownLatch(1);

    private boolean hasOutput;
    private boolean hasInput;
    private boolean hasError;

    public ExecuteProcess(ILog log) throws IOException {
        this(log, Throwable::printStackTrace);
    }

    public ExecuteProcess(ILog log, Consumer<Throwable> onUnhandledError) throws IOException {
        this.log = log;
        this.streamHandler = new WebSocketStreamHandler(log) {

            @SuppressWarnings("synthetic-access")
            @Override
            protected void handleMessage(int stream, InputStream inStream)
                    throws IOException {
                // Channel 3 is handled here and never passed to the base handler; a negative parse
                // result leaves statusCode at -1, and the close() call below then marks the
                // process finished.
                if (stream == 3) {
                    int exitCode = ExecuteProcess.parseExitCode(log,
                            inStream);
                    if (exitCode >= 0) {
                        synchronized (ExecuteProcess.this) {
                            ExecuteProcess.this.statusCode = exitCode;
                            ExecuteProcess.this.isAlive = false;
                        }
                    }
                    // Closing the handler calls the overridden close below; when an exit code was
                    // stored it finds isAlive already false and skips the countdown, so the
                    // countdown after it is what releases waiters in that case.
                    inStream.close();
                    this.close();
                    ExecuteProcess.this.latch.countDown();
                } else {
                    // These flags record only that a channel has delivered at least one message.
                    if (stream == 0) {
                        ExecuteProcess.this.hasOutput = true;
                    } else if (stream == 1) {
                        ExecuteProcess.this.hasInput = true;
                    } else if (stream == 2) {
                        ExecuteProcess.this.hasError = true;
                    }
                    super.handleMessage(stream, inStream);
                }
            }

            @SuppressWarnings("synthetic-access")
            @Override
            public void failure(Throwable ex) {
                // Base failure handling runs first, and then the failure is printed and logged
                // with its stack trace.
                super.failure(ex);

                // TODO-What to do here?
                System.out.println(ex);
                log.logWarning(CLASSNAME, "failure",
                        new StringBuilder().append(ex).append("\n").append(Util.getStacktrace(ex)).toString());

                // Overwrites any stored exit code with a fixed negative value and releases
                // waiters, so waitFor returns that value after a transport failure.
                synchronized (ExecuteProcess.this) {
                    ExecuteProcess.this.statusCode = -1975219; // this magic number ca be recognized
                    ExecuteProcess.this.isAlive = false;
                    ExecuteProcess.this.latch.countDown();
                }
            }

            @SuppressWarnings("synthetic-access")
            @Override
            public void close() {
                // Counts down only on the first change to not-alive, which keeps an exit code
                // already stored by the status branch; super.close() runs outside the lock.
                synchronized (ExecuteProcess.this) {
                    if (ExecuteProcess.this.isAlive) {
                        ExecuteProcess.this.isAlive = false;
                        ExecuteProcess.this.latch.countDown();
                    }
                }
                super.close();

            }
        };
    }

    protected WebSocketStreamHandler getHandler() {
        return this.streamHandler;
    }

    /**
     * Writing to channel 0 feeds the remote command's standard input.
     */
    @Override
    public OutputStream getOutputStream() {
        return this.streamHandler.getOutputStream(0);
    }

    @Override
    public InputStream getInputStream() {
        return getInputStream(1);
    }

    @Override
    public InputStream getErrorStream() {
        return getInputStream(2);
    }

    public InputStream getConnectionErrorStream() {
        return getInputStream(3);
    }

    public OutputStream getResizeStream() {
        return this.streamHandler.getOutputStream(4);
    }

    /**
     * Synchronized so that two threads asking for the same channel at once still get one shared
     * stream.
     */
    private synchronized InputStream getInputStream(int stream) {
        if (!this.input.containsKey(stream)) {
            this.input.put(stream,
                    this.streamHandler.getInputStream(stream));
        }
        return this.input.get(stream);
    }

    public boolean hasOutput() {
        return this.hasOutput;
    }

    public boolean hasInput() {
        return this.hasInput;
    }

    public boolean hasError() {
        return this.hasError;
    }

    /**
     * Blocks until the latch is released, then returns statusCode, which is -1 if the socket
     * closed without a parsable status.
     */
    @Override
    public int waitFor() throws InterruptedException {
        this.latch.await();
        return this.statusCode;
    }

    /**
     * The await result is ignored and the answer comes from isAlive, so a timeout yields false
     * while the process is still running.
     */
    @Override
    public boolean waitFor(long timeout, TimeUnit unit)
            throws InterruptedException {
        this.latch.await(timeout, unit);
        return !this.isAlive();
    }

    /**
     * Throws IllegalThreadStateException until a status message, a close or a failure has marked
     * the process finished.
     */
    @Override
    public synchronized int exitValue() {
        if (this.isAlive) {
            throw new IllegalThreadStateException();
        }
        return this.statusCode;
    }

    @Override
    public synchronized boolean isAlive() {
        return this.isAlive;
    }

    /**
     * Closes the socket handler first, then every cached input stream; a close error is logged and
     * the loop goes on with the rest. Streams never requested through the getters are not in the
     * map and are not closed here.
     */
    @Override
    public void destroy() {
        this.streamHandler.close();
        for (InputStream in : this.input.values()) {
            try {
                in.close();
            } catch (IOException ex) {
                log.logSevere(CLASSNAME, "destroy",
                        new StringBuilder().append("Error on close\n")
                                .append(Util.getStacktrace(ex)).toString());
            }
        }
    }

    /*
    *
    * @param inputStream to read with status message
    * @return status code for process or -1 if parsing fails
    */
    private static int parseExitCode(ILog log, InputStream inputStream) {
        // Reads the whole channel-3 body and maps it to an exit code. Status "Success" gives 0.
        // Reason "NonZeroExitCode" gives the integer from the first cause whose reason is
        // "ExitCode", so a cause message "137" returns 137. Any other shape, an unparsable number
        // in every ExitCode cause, or any thrown error gives -1.
        try {
            // Try-with-resources closes the reader, and with it the given stream.
            try (Reader reader = new InputStreamReader(inputStream)) {
                String body = StreamsUtil.toString(reader);
                Status status = Status.parse(body);
                if (status == null) {
                    return -1;
                } else if ("Success".equals(status.status)) {
                    return 0;
                } else if ("NonZeroExitCode".equals(status.reason)) {
                    if (status.details != null) {
                        if (status.details.causes != null) {
                            for (Status.StatusCause cause : status.details.causes) {
                                if ("ExitCode".equals(cause.reason)) {
                                    try {
                                        return Integer.parseInt(cause.message);
                                    } catch (NumberFormatException nfe) {
                                        log.logSevere(CLASSNAME, "parseExitCode",
                                                new StringBuilder()
                                                        .append("Error parsing exit code from status channel response\n")
                                                        .append(Util.getStacktrace(nfe))
                                                        .toString());
                                    }
                                }
                            }
                            return -1;
                        } else {
                            return -1;
                        }
                    } else {
                        return -1;
                    }
                } else {
                    return -1;
                }
            }
        } catch (Throwable t) {
            log.logSevere(CLASSNAME, "parseExitCode",
                    new StringBuilder()
                            .append("Error parsing exit code from status channel response\n")
                            .append(Util.getStacktrace(t))
                            .toString());
            return -1;
        }
    }
}
