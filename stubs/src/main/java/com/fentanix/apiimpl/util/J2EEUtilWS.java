/*
 * Stand-in for the content repository client's application server utility (outside code): the
 * kind that J2EEUtil.getInstance() returns for the application server kind WS.
 */
package com.fentanix.apiimpl.util;

public class J2EEUtilWS extends J2EEUtil
{
}
