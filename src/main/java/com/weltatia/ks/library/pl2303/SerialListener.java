/*
 * Callbacks a serial connection delivers: connect, connect failure, received bytes, run errors.
 */
package com.weltatia.ks.library.pl2303;

public interface SerialListener {
    void onConnectError(Exception e) ;
    void onNewData(byte[] arr) ;
    void onRunError(Exception e);
    void onConnect();
}
