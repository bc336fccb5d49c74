/*
 * Builds and launches an Android email share through a fluent builder. Callers set recipients,
 * subject, body or body lines, MIME type and an optional file. The chosen file becomes a
 * FileProvider content URI. share() then packs these into an ACTION_SEND intent wrapped in a
 * system chooser. The stored context feeds both setFile(File) and share(), so withContext must
 * come before either.
 */
package com.nortatra.uwanjani.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.google.common.base.Joiner;
import com.dorbevan.utilities.SabianUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SabianEmailSharer {

    private ArrayList<String> emailRecipients = new ArrayList<>();
    private String body;
    private String subject;
    private String type = "plain/text";
    private Uri fileUri;

    /**
     * Stays null until addBodyLine is first called; share() uses the null check to tell whether
     * lines were added.
     */
    private ArrayList<String> bodyLines = null;
    private Context context = null;


    public SabianEmailSharer withContext(Context context) {
        this.context = context;
        return this;

    }

    public SabianEmailSharer addBodyLine(String line) {
        if (bodyLines == null) bodyLines = new ArrayList<>();
        bodyLines.add(line);

        return this;
    }

    public SabianEmailSharer setBody(String body) {
        this.body = body;
        return this;
    }

    public SabianEmailSharer addEmailRecipient(String email) {
        this.emailRecipients.add(email);
        return this;
    }

    /**
     * Replaces the list outright, while the array overload below appends to whatever recipients
     * are already held.
     */
    public SabianEmailSharer setEmailRecipients(ArrayList<String> emailRecipients) {
        this.emailRecipients = emailRecipients;
        return this;
    }

    public SabianEmailSharer setEmailRecipients(String[] emailRecipients) {
        this.emailRecipients.addAll(Arrays.asList(emailRecipients));
        return this;
    }

    public SabianEmailSharer setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public SabianEmailSharer setType(String type) {
        this.type = type;
        return this;
    }

    /**
     * Uses the context from withContext; with none set, the resulting exception is caught and
     * logged inside the other overload.
     */
    public SabianEmailSharer setFile(File file) {

        return setFile(context, file);

    }

    /**
     * The authority must match a provider declared in the app manifest, and getUriForFile throws
     * for files outside its configured paths. On any failure or missing file, fileUri keeps its
     * earlier value.
     */
    public SabianEmailSharer setFile(Context context, File file) {
        try {

            //ensure file exists
            if (file.exists()) {

                //get file uri
                this.fileUri = FileProvider.getUriForFile(
                        context,
                        "com.nortatra.uwanjani.provider",
                        file);
                SabianUtilities.WriteLog("SES : Attached file successfully");

            } else {

                //log message
                SabianUtilities.WriteLog("SES : File shared does not exist");
            }

        } catch (Exception e) {

            //log message
            SabianUtilities.WriteLog("SES : File shared error " + e.getMessage());
            e.printStackTrace();
        }

        return this;
    }

    public boolean share() {
        return share(context);
    }

    /**
     * A failure anywhere, such as a null context, is logged and returned as false instead of being
     * thrown.
     */
    public boolean share(Context context) {
        try {
            //convert recipient to array
            String[] sharedEmailAddress = emailRecipients.toArray(new String[emailRecipients.size()]);

            //prep new intent
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, sharedEmailAddress);
            emailIntent.setType(type);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

            // Emptiness is checked before the "Empty" fallback, so a fallback body is never
            // prefixed onto body lines.
            boolean emptyBody = SabianUtilities.IsStringEmpty(this.body);

            //check with or without body lines
            if (emptyBody && bodyLines == null) this.body = "Empty";

            String srcBody = body;
            if (bodyLines != null) {

                //prefix main body first
                if (!emptyBody) bodyLines.add(0, this.body);
                // For example, body "Hi" with lines "a" and "b" becomes "Hi\na\nb".
                srcBody = Joiner.on("\n").join(bodyLines);

            }
            emailIntent.putExtra(Intent.EXTRA_TEXT, srcBody);

            //share file
            if (fileUri != null) {
                //temporary grant permission
                emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The read-grant flag set just above lets the receiving mail app open this content
                // URI.
                emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            }
            //prepare system chooser
            Intent chooserIntent = Intent.createChooser(emailIntent, "Send Error Report");
            // Needed because the context may not be an Activity, and starting an activity from a
            // non-Activity context requires a new task.
            chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            //send it to start intent
            context.startActivity(chooserIntent);

            SabianUtilities.WriteLog("SES : Email shared successfully");

            return true;
        } catch (Exception e) {

            //log
            SabianUtilities.WriteLog("SES : Could not share email " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
}
