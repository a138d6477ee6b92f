/*
 * Stand-in for the content repository client API (com.fentanix.api): whether an access permission grants or denies.
 */
package com.fentanix.api.constants;

public enum AccessType { ALLOW, DENY }
