/*
 * Declares a public interface with no methods, so implementing it requires nothing.
 */
package com.weltatia.ks.connection;

public interface ConnectionCallback {

}
