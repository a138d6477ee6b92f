/*
 * Stand-in for the content repository client's application server utility (outside code): the
 * kind that J2EEUtil.getInstance() returns inside a WebSphere Liberty server.
 */
package com.fentanix.apiimpl.util;

public class J2EEUtilWSL extends J2EEUtil
{
}
