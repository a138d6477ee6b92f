/*
 * Stand-in for the content repository client API (com.fentanix.api): kind of a choice value.
 */
package com.fentanix.api.constants;

public enum ChoiceType { INTEGER, STRING }
