// Stand-in for UCEHandler (com.rohitss:uceh): installs an uncaught-exception handler that writes the
// crash report, addressed to the feedback e-mail addresses, to uce_crash_report.txt in the app's files
// and logs it, then lets the handler that was there before end the app.
package com.rohitss.uceh;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public final class UCEHandler {
    private UCEHandler() {
    }

    public static final class Builder {
        private final Context context;
        private String emails = "";

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder addCommaSeparatedEmailAddresses(String addresses) {
            emails = addresses == null ? "" : addresses;
            return this;
        }

        public void build() {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            final File report = new File(context.getFilesDir(), "uce_crash_report.txt");
            final String to = emails;
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                StringWriter trace = new StringWriter();
                error.printStackTrace(new PrintWriter(trace));
                String text = "To: " + to + "\nDate: " + new Date() + "\nThread: " + thread.getName() + "\n\n" + trace;
                Log.e("UCEHandler", text);
                try (FileWriter out = new FileWriter(report)) {
                    out.write(text);
                } catch (Exception ignored) {
                    // The report is logged above even when it can't be written.
                }
                if (previous != null) previous.uncaughtException(thread, error);
            });
        }
    }
}
