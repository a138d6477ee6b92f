/*
 * Stand-in for the content repository client API (com.fentanix.api): whether save() reads the object back.
 */
package com.fentanix.api.constants;

public enum RefreshMode { REFRESH, NO_REFRESH }
