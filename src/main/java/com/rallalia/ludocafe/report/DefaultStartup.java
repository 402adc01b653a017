/*
 * One shared instance of an IStartup that adds no behaviour.
 */
package com.rallalia.ludocafe.report;

public class DefaultStartup implements IStartup {
    private static final DefaultStartup instance = new DefaultStartup();

    public static DefaultStartup getInstance() {
        return instance;
    }
}
