/*
 * Declares no methods; ShareManager is its shown implementation.
 */
package com.rallalia.ludocafe.share;

public interface IShareManager {
}
