/*
 * Stand-in for the content repository client API (com.fentanix.api): kind of grantee of an access permission.
 */
package com.fentanix.api.constants;

public enum SecurityPrincipalType { USER, GROUP, UNKNOWN }
