// Stand-in for ESCPOS-ThermalPrinter-Android's EscPosPrinter (com.github.DantSu): a receipt printer on a
// Bluetooth connection. No device prints here: it takes the formatted receipt text, keeps it (readable
// through getPrinted()) and reports it printed by returning normally.
package com.dantsu.escposprinter;

import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EscPosPrinter {
    private static final List<String> printed = Collections.synchronizedList(new ArrayList<>());
    private BluetoothConnection connection;

    public EscPosPrinter(BluetoothConnection connection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) {
        if (connection == null) throw new IllegalArgumentException("No printer connection");
        this.connection = connection.isConnected() ? connection : connection.connect();
    }

    public EscPosPrinter printFormattedText(String text) {
        if (connection == null || !connection.isConnected()) throw new IllegalStateException("Broken pipe: printer is disconnected");
        printed.add(text);
        return this;
    }

    public void disconnectPrinter() {
        if (connection != null) connection.disconnect();
        connection = null;
    }

    /** Every receipt text printed so far, oldest first. */
    public static List<String> getPrinted() {
        synchronized (printed) { return new ArrayList<>(printed); }
    }
}
