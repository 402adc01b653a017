/*
 * Implements IShareManager with an empty body, so it carries no behaviour.
 */
package com.rallalia.ludocafe.share;

public class ShareManager implements IShareManager {
}
