/*
 * Stand-in for the content repository client API (com.fentanix.api): the property values of an
 * object or a query row of the in-memory repository in stubs/. Names are case-insensitive.
 */
package com.fentanix.api.property;

import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;
import com.fentanix.api.util.Id;

import java.util.Map;
import java.util.TreeMap;

public class Properties implements java.io.Serializable {

    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public boolean isPropertyPresent(String name) {
        return values.containsKey(name);
    }

    public void putObjectValue(String name, Object value) {
        values.put(name, value);
    }

    /** @throws EngineRuntimeException E_OBJECT_NOT_FOUND when the property is not there */
    public Object getObjectValue(String name) {
        if (!values.containsKey(name)) {
            throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, "Property '" + name + "'");
        }
        return values.get(name);
    }

    /** @throws EngineRuntimeException E_BAD_VALUE when the value is not an Id */
    public Id getIdValue(String name) {
        Object value = getObjectValue(name);
        if (value != null && !(value instanceof Id)) {
            throw new EngineRuntimeException(ExceptionCode.E_BAD_VALUE, "Property '" + name + "' is not an Id");
        }
        return (Id) value;
    }

    public String getStringValue(String name) {
        Object value = getObjectValue(name);
        return value == null ? null : value.toString();
    }
}
