// Stand-in for android-image-picker's ImagePicker (com.esafirm.android:image-picker): opens Android's
// own image chooser (ACTION_GET_CONTENT, image/*) for a result, and turns the chosen images into
// Image files, copying content the chooser hands back into the image directory.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only the chooser title, single or multiple mode, limit and image directory from its
 * chained settings, and start stores the picker in a static so getImages can cap the count.
 * getImages turns the returned clip or data URIs into files, numbering images from one.
 */
public class ImagePicker {
    private static final int RC_IMAGE_PICKER = 553;
    private static Context appContext;
    private static String directory;
    private static ImagePicker pending;

    private final Activity activity;
    private boolean multiple = true;
    private int limit = Integer.MAX_VALUE;
    private String title;

    private ImagePicker(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker folderMode(boolean folderMode) { return this; }

    public ImagePicker toolbarFolderTitle(String title) { this.title = title; return this; }

    public ImagePicker toolbarImageTitle(String title) { return this; }

    public ImagePicker toolbarArrowColor(int color) { return this; }

    public ImagePicker multi() { multiple = true; return this; }

    public ImagePicker single() { multiple = false; return this; }

    public ImagePicker limit(int count) { limit = count; return this; }

    public ImagePicker showCamera(boolean show) { return this; }

    public ImagePicker imageFullDirectory(String path) { directory = path; return this; }

    public ImagePicker theme(int theme) { return this; }

    public ImagePicker enableLog(boolean enable) { return this; }

    public void start() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        activity.startActivityForResult(Intent.createChooser(pick, title), RC_IMAGE_PICKER);
        pending = this;
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null;
    }

    public static List<Image> getImages(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        else if (data != null && data.getData() != null) uris.add(data.getData());
        // Android's chooser sets no count, so picks past the limit, or past one in single mode,
        // are dropped here.
        int max = pending == null ? Integer.MAX_VALUE : (pending.multiple ? pending.limit : 1);
        List<Image> images = new ArrayList<>();
        for (Uri uri : uris) {
            if (images.size() >= max) break;
            File file = toFile(uri);
            if (file != null) images.add(new Image(images.size() + 1, file.getName(), file.getAbsolutePath()));
        }
        return images;
    }

    /** A file: URI is the file itself; other content is copied into the image directory. */
    private static File toFile(Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return new File(uri.getPath());
        if (appContext == null) return null;
        String name = uri.getLastPathSegment();
        try (Cursor cursor = appContext.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) name = cursor.getString(0);
        } catch (RuntimeException ignored) {
            // Providers that cannot be queried keep the name from the URI.
        }
        File dir = directory != null ? new File(directory) : appContext.getCacheDir();
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + new File(name == null ? "image.jpg" : name).getName());
        try (InputStream in = appContext.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
