/*
 * Stand-in for the content repository client API (com.fentanix.api): object identifier of the
 * in-memory repository in stubs/, a GUID written as {XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX}.
 */
package com.fentanix.api.util;

import java.util.UUID;

public final class Id implements java.io.Serializable {

    private final String value;

    public Id(String value) {
        this.value = value.toUpperCase();
    }

    /** A new, unique identifier. */
    public static Id createId() {
        return new Id("{" + UUID.randomUUID() + "}");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Id && ((Id) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
