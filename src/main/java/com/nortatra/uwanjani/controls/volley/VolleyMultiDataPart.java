package com.nortatra.uwanjani.controls.volley;

import java.net.URLConnection;

/**
 * One file part of a multipart request: its file name, its bytes and its content type (guessed
 * from the name).
 */
public class VolleyMultiDataPart {

    private final String fileName;
    private final byte[] content;
    private final String type;

    public VolleyMultiDataPart(String fileName, byte[] content) {
        this.fileName = fileName;
        this.content = content;
        String guessed = fileName == null ? null : URLConnection.guessContentTypeFromName(fileName);
        this.type = guessed != null ? guessed : "application/octet-stream";
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getContent() {
        return content;
    }

    public String getType() {
        return type;
    }
}
