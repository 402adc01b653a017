/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package com.rallalia.ludocafe.login;

public interface ILogin {
}
