/*
 * Labels the HTTP methods a request may use, each carrying a fixed integer code.
 */
package com.nortatra.uwanjani.utilities.network;

/**
 * Defines http methods
 */
public enum  Method {
    POST(1), GET(0), PUT(2);

    private int method;
    private Method(int method) {
        this.method = method;
    }

    public int getMethod() {
        return method;
    }
}
