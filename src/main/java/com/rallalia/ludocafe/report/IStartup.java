/*
 * Declares no methods; DefaultStartup is its shown implementation.
 */
package com.rallalia.ludocafe.report;

public interface IStartup {
}
