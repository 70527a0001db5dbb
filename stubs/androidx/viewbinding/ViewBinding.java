/*
 * Stand-in for androidx.viewbinding:viewbinding (not served by any registry here): only the member the
 * binding classes call.
 */
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A binding of a layout's views; getRoot() is the layout's root view. */
public interface ViewBinding {
    @NonNull
    View getRoot();
}
