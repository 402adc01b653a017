/*
 * Holds the Android log tag "ludocafe", which LogReport writes under and the tests read back.
 */
package com.rallalia.ludocafe.enums;

public enum LogType {
    TAG("ludocafe");

    private final String typeValue;

    LogType(String typeValue) {
        this.typeValue = typeValue;
    }

    public String getTypeValue() {
        return typeValue;
    }
}
