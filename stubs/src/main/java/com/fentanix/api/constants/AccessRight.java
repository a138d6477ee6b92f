/*
 * Stand-in for the content repository client API (com.fentanix.api): access rights as bit values of an access mask.
 */
package com.fentanix.api.constants;

import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;

/**
 * One access right, a single bit of an access mask.
 */
public enum AccessRight {
    READ(0x00000001), WRITE(0x00000002), MAJOR_VERSION(0x00000004), DELEGATE_ACCESS(0x00000008),
    LINK(0x00000010), UNLINK(0x00000020), MINOR_VERSION(0x00000040), VIEW_CONTENT(0x00000080),
    CREATE_INSTANCE(0x00000100), CREATE_CHILD(0x00000200), CHANGE_STATE(0x00000400), PUBLISH(0x00000800),
    RESERVED12(0x00001000), RESERVED13(0x00002000), DELETE(0x00010000), READ_ACL(0x00020000),
    WRITE_ACL(0x00040000), WRITE_OWNER(0x00080000), CONNECT(0x00100000), STORE_OBJECTS(0x00200000),
    MODIFY_OBJECTS(0x00400000), REMOVE_OBJECTS(0x00800000), WRITE_ANY_OWNER(0x01000000),
    PRIVILEGED_WRITE(0x10000000), MODIFY_RETENTION(0x20000000), VIEW_RECOVERABLE_OBJECTS(0x40000000);

    private final int value;

    private AccessRight(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * @throws EngineRuntimeException for a value that is not exactly one defined right
     */
    public static AccessRight getInstanceFromInt(int value) {
        for (AccessRight right : values()) {
            if (right.value == value) return right;
        }
        throw new EngineRuntimeException(ExceptionCode.E_BAD_ACCESS_RIGHT, Integer.toHexString(value));
    }
}
