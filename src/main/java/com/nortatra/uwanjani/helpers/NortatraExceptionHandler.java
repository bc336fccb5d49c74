/*
 * Records an uncaught exception's text and stack trace, plus its direct cause if there is one,
 * into a private app file. It then hands the same exception on to the handler that was the default
 * when this object was built. The nested try blocks keep any failure while building or writing the
 * report from stopping that hand-off.
 */
package com.nortatra.uwanjani.helpers;

import android.content.Context;

import java.io.FileOutputStream;

import com.dorbevan.utilities.SabianUtilities;

@Deprecated
public class NortatraExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String EXCEPTION_FILE = "UwanjaniLogTrace.txt";
    private Context app = null;
    private Thread.UncaughtExceptionHandler defaultUEH;

    public NortatraExceptionHandler(Context app) {
        // Remembers whichever handler is the default at construction time, so an instance must be
        // created before it is installed as the default.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        this.app = app;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        try {
            StackTraceElement[] arr = e.getStackTrace();
            String report = e.toString() + "\n\n";
            report += "--------- Stack trace ---------\n\n";
            for (int i = 0; i < arr.length; i++) {
                report += "    " + arr[i].toString() + "\n";
            }
            report += "-------------------------------\n\n";

            // If the exception was thrown in a background thread inside
            // AsyncTask, then the actual exception can be found with getCause
            report += "--------- Cause ---------\n\n";
            // Only one level of cause is written; causes of the cause are left out of the report.
            Throwable cause = e.getCause();
            if (cause != null) {
                report += cause.toString() + "\n\n";
                arr = cause.getStackTrace();
                for (int i = 0; i < arr.length; i++) {
                    report += "    " + arr[i].toString() + "\n";
                }
            }


            try {
                // MODE_PRIVATE without append replaces the file, so it holds only the most recent
                // crash report.
                FileOutputStream trace = app.openFileOutput(EXCEPTION_FILE, Context.MODE_PRIVATE);
                trace.write(report.getBytes());
                trace.close();

                SabianUtilities.WriteLog("Uncaught exception stored in file");

            } catch (Exception io) {
                SabianUtilities.WriteLog("Could not write into the log file " + io.getMessage());
                io.printStackTrace();
            }

        } catch (Exception lastOne) {
            SabianUtilities.WriteLog("Could not handle exception " + lastOne.getMessage());
            lastOne.printStackTrace();
        }
        // Runs after both catch blocks, so the normal crash handling still happens even when
        // building or writing the report failed.
        defaultUEH.uncaughtException(t, e);
    }
}
