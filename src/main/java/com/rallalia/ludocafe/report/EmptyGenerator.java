/*
 * One shared ILinkGenerator instance with no members beyond getInstance.
 */
package com.rallalia.ludocafe.report;

public class EmptyGenerator implements ILinkGenerator {
    private static final EmptyGenerator instance = new EmptyGenerator();

    public static EmptyGenerator getInstance() {
        return instance;
    }
}
