/*
 * Stand-in for the content repository client's application server utility (outside code): the
 * kind that J2EEUtil.getInstance() returns for the application server kind WSL.
 */
package com.fentanix.apiimpl.util;

public class J2EEUtilWSL extends J2EEUtil
{
}
