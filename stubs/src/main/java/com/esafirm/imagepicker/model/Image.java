// Stand-in for android-image-picker's Image (com.esafirm.android:image-picker): one picked image file.
package com.esafirm.imagepicker.model;

/**
 * Keeps a picked image's id, name and path.
 */
public class Image {
    private final long id;
    private final String name;
    private final String path;

    public Image(long id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public long getId() { return id; }

    public String getName() { return name; }

    public String getPath() { return path; }
}
