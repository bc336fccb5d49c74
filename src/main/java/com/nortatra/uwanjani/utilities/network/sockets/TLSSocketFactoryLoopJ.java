/*
 * Lets code that expects the Apache HTTP SSLSocketFactory type get its sockets from the javax
 * factory returned by TLSSocketFactory.getSSLSocketFactory(). The superclass is built with a
 * truststore, but both createSocket overrides pass straight through to the javax factory.
 */
package com.nortatra.uwanjani.utilities.network.sockets;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TLSSocketFactoryLoopJ extends SSLSocketFactory{

    private javax.net.ssl.SSLSocketFactory javaxSSLSocketFactory = TLSSocketFactory.getSSLSocketFactory();

    public TLSSocketFactoryLoopJ(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);
    }


    @Override
    public Socket createSocket(Socket paramSocket, String paramString,
                               int paramInt, boolean paramBoolean) throws IOException,
            UnknownHostException {
        // paramBoolean is passed through as the javax autoClose flag. When it is true, closing the
        // returned layered socket also closes paramSocket.
        return javaxSSLSocketFactory.createSocket(paramSocket, paramString, paramInt,
                paramBoolean);
    }


    @Override
    public Socket createSocket() throws IOException {
        return javaxSSLSocketFactory.createSocket();
    }

    public static TLSSocketFactoryLoopJ getSSLSocketFactoryLoopJ() {

        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) produces an empty keystore, which the superclass then receives as
            // its truststore.
            keyStore.load(null, null);
            return new TLSSocketFactoryLoopJ(keyStore);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

    }
}
