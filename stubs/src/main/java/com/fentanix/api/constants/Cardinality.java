/*
 * Stand-in for the content repository client API (com.fentanix.api): cardinality of a property.
 */
package com.fentanix.api.constants;

public enum Cardinality { SINGLE, ENUM, LIST }
