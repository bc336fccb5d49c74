/*
 * Stands for androidx.databinding:viewbinding (not served by Maven Central here): the interface that
 * the generated view bindings inside the powermenu library implement.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
