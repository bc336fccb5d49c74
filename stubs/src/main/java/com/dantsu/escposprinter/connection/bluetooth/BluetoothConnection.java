// Stand-in for ESCPOS-ThermalPrinter-Android's BluetoothConnection (com.github.DantSu): the link to one
// paired Bluetooth receipt printer. No printer is reachable here, so connecting only marks it connected.
package com.dantsu.escposprinter.connection.bluetooth;

import android.bluetooth.BluetoothDevice;

public class BluetoothConnection {
    private final BluetoothDevice device;
    private boolean connected;

    public BluetoothConnection(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() { return device; }

    public boolean isConnected() { return connected; }

    public BluetoothConnection connect() {
        connected = true;
        return this;
    }

    public BluetoothConnection disconnect() {
        connected = false;
        return this;
    }
}
