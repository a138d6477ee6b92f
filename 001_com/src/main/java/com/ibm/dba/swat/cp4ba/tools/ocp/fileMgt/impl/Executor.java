/*
 * Starts a command inside a pod container through the Kubernetes exec API and returns an
 * ExecuteProcess for talking to it. Each argument is URL-encoded, and the exec path is built with
 * stdout and stderr always on. The process's socket handler is then passed with the connection to
 * WebSockets.stream. The method returns without waiting, so callers use waitFor to learn the exit
 * code.
 */
package com.ibm.dba.swat.cp4ba.tools.ocp.fileMgt.impl;

import com.ibm.dba.swat.cp4ba.util.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Executor {
    public static final String CLASSNAME = Executor.class.getName();

    public static ExecuteProcess execute(
            AbstractOCPConnection ocpConnection, String namespace, String podName,
            String container, String[] command, boolean stdin, boolean tty)
            throws IOException {

        // Each argument becomes its own command parameter, so an argument with spaces stays whole;
        // {"ls","-l /tmp"} ends as "&command=ls&command=-l+%2Ftmp". Namespace, pod and container
        // are appended unencoded.
        String[] encodedCommand = new String[command.length];
        for (int i = 0; i < command.length; i++) {
            try {
                encodedCommand[i] = URLEncoder.encode(command[i], "UTF-8");
            } catch (UnsupportedEncodingException ex) { // never
                throw new RuntimeException(new StringBuilder().append("some thing wrong happend: ").append(ex.getMessage()).toString());
            }
        }
        String path = new StringBuilder().append("/api/v1/namespaces/")
                .append(namespace).append("/pods/")
                .append(podName).append("/exec?").append("stdin=")
                .append(stdin).append("&stdout=true&stderr=true").append("&tty=")
                .append(tty)
                .append(container != null
                        ? new StringBuilder().append("&container=")
                                .append(container).toString()
                        : "")
                .append("&command=")
                .append(StringUtil.join(encodedCommand, "&command="))
                .toString();
        ExecuteProcess executor = new ExecuteProcess(ocpConnection.log, null);
        WebSocketStreamHandler handler = executor.getHandler();

        WebSockets.stream(path, "GET",
                ocpConnection, handler);

        return executor;
    }
}
