/*
 * Stand-in for the content repository client API (com.fentanix.api): data types of properties and choice lists.
 */
package com.fentanix.api.constants;

public enum TypeID { BINARY, BOOLEAN, DATE, DOUBLE, GUID, LONG, OBJECT, STRING }
