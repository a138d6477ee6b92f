/*
 * Stand-in for the content library client API (com.fentanix.wcm): one named property value of a
 * library object (over the in-memory repository in stubs/).
 */
package com.fentanix.wcm.api;

public class Property {

    private final String name;
    private Object value;

    Property(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setValue(boolean value) {
        this.value = Boolean.valueOf(value);
    }

    public void setValue(int value) {
        this.value = Integer.valueOf(value);
    }

    public void setValue(double value) {
        this.value = Double.valueOf(value);
    }

    public String getStringValue() {
        return value == null ? null : value.toString();
    }

    public int getIntValue() {
        return value == null ? 0 : ((Number) value).intValue();
    }

    public boolean getBooleanValue() {
        return value != null && ((Boolean) value).booleanValue();
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
