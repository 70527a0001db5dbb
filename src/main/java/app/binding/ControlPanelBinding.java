/*
 * Gives typed access to the views of the control_panel layout. inflate turns the layout resource
 * into a view tree, and bind looks up seventeen required child views by id inside that tree. The
 * constructor then stores those views with the root in public final fields. bind can also be
 * called on a tree inflated elsewhere, as long as its root is a LinearLayout holding every id. A
 * missing view stops the call with a NullPointerException naming its id, so no partial binding is
 * ever returned.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.alvoria.dcyyapk.R;

public final class ControlPanelBinding implements ViewBinding {

    @NonNull
    public final LinearLayout root;

    @NonNull
    public final ImageButton menuButton;

    @NonNull
    public final Button shareButton;

    @NonNull
    public final ImageView logoImage;

    @NonNull
    public final Button refreshButton;

    @NonNull
    public final Button saveButton;

    @NonNull
    public final Button deleteButton;

    @NonNull
    public final TextView countText;

    @NonNull
    public final Button playButton;

    @NonNull
    public final ImageButton prevButton;

    @NonNull
    public final ImageButton nextButton;

    @NonNull
    public final ImageButton zoomInButton;

    @NonNull
    public final ImageButton zoomOutButton;

    @NonNull
    public final ImageButton rotateButton;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final TextView timeText;

    @NonNull
    public final TextView durationText;

    @NonNull
    public final ImageButton fullscreenButton;

    public ControlPanelBinding(@NonNull LinearLayout root,
                                @NonNull ImageButton menuButton,
                                @NonNull Button shareButton,
                                @NonNull ImageView logoImage,
                                @NonNull Button refreshButton,
                                @NonNull Button saveButton,
                                @NonNull Button deleteButton,
                                @NonNull TextView countText,
                                @NonNull Button playButton,
                                @NonNull ImageButton prevButton,
                                @NonNull ImageButton nextButton,
                                @NonNull ImageButton zoomInButton,
                                @NonNull ImageButton zoomOutButton,
                                @NonNull ImageButton rotateButton,
                                @NonNull ImageButton closeButton,
                                @NonNull TextView timeText,
                                @NonNull TextView durationText,
                                @NonNull ImageButton fullscreenButton) {
        this.root = root;
        this.menuButton = menuButton;
        this.shareButton = shareButton;
        this.logoImage = logoImage;
        this.refreshButton = refreshButton;
        this.saveButton = saveButton;
        this.deleteButton = deleteButton;
        this.countText = countText;
        this.playButton = playButton;
        this.prevButton = prevButton;
        this.nextButton = nextButton;
        this.zoomInButton = zoomInButton;
        this.zoomOutButton = zoomOutButton;
        this.rotateButton = rotateButton;
        this.closeButton = closeButton;
        this.timeText = timeText;
        this.durationText = durationText;
        this.fullscreenButton = fullscreenButton;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ControlPanelBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflating with no parent and no attachment, so the root gets no layout
        // parameters from a parent and the caller must add it somewhere itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ControlPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed only so the inflater can build layout parameters for the root.
        // Attachment is always false here and is done by hand below, so root is always the
        // inflated layout itself and never the parent.
        View root = inflater.inflate(R.layout.control_panel, parent, false);
        // When attachToParent is true the parent must be non-null. Otherwise addView is called on
        // null and throws a NullPointerException before any lookup.
        if (attachToParent) {
            parent.addView(root);
        }
        // Adding to the parent happens before bind, so if a required view is missing the root is
        // already attached when the exception is thrown.
        return bind(root);
    }

    @NonNull
    public static ControlPanelBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup and never after a failure. When a check fails it
        // still holds the id that was not found, and the throw at the end uses it to name that
        // view.
        int id = R.id.menu_button;
        // findChildViewById searches below rootView, not rootView itself, and returns null when
        // nothing matches. The cast instead throws ClassCastException if the id exists but names a
        // view of another type.
        ImageButton menuButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);

        if (menuButton != null) {
        id = R.id.share_button;
        Button shareButton = (Button) ViewBindings.findChildViewById(rootView, id);

        if (shareButton != null) {
        id = R.id.logo_image;
        ImageView logoImage = (ImageView) ViewBindings.findChildViewById(rootView, id);

        if (logoImage != null) {
        id = R.id.refresh_button;
        Button refreshButton = (Button) ViewBindings.findChildViewById(rootView, id);

        if (refreshButton != null) {
        id = R.id.save_button;
        Button saveButton = (Button) ViewBindings.findChildViewById(rootView, id);

        if (saveButton != null) {
        id = R.id.delete_button;
        Button deleteButton = (Button) ViewBindings.findChildViewById(rootView, id);

        if (deleteButton != null) {
        id = R.id.count_text;
        TextView countText = (TextView) ViewBindings.findChildViewById(rootView, id);

        if (countText != null) {
        id = R.id.play_button;
        Button playButton = (Button) ViewBindings.findChildViewById(rootView, id);

        if (playButton != null) {
        id = R.id.prev_button;
        ImageButton prevButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);

        if (prevButton != null) {
        id = R.id.next_button;
        ImageButton nextButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);

        if (nextButton != null) {
        id = R.id.zoom_in_button;
        ImageButton zoomInButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);

        if (zoomInButton != null) {
        id = R.id.zoom_out_button;
        ImageButton zoomOutButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);

        if (zoomOutButton != null) {
        id = R.id.rotate_button;
        ImageButton rotateButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);

        if (rotateButton != null) {
        id = R.id.close_button;
        ImageButton closeButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);

        if (closeButton != null) {
        id = R.id.time_text;
        TextView timeText = (TextView) ViewBindings.findChildViewById(rootView, id);

        if (timeText != null) {
        id = R.id.duration_text;
        TextView durationText = (TextView) ViewBindings.findChildViewById(rootView, id);

        if (durationText != null) {
        id = R.id.fullscreen_button;
        ImageButton fullscreenButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);

        if (fullscreenButton != null) {
            // Reached only when all seventeen lookups returned views. The cast fails with
            // ClassCastException if the root of the bound tree is not a LinearLayout.
            return new ControlPanelBinding((LinearLayout) rootView, menuButton, shareButton,
                logoImage, refreshButton, saveButton, deleteButton, countText, playButton,
                prevButton, nextButton, zoomInButton, zoomOutButton, rotateButton, closeButton,
                timeText, durationText, fullscreenButton);
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }
        }

        // Reached only through a failed check, and each check nests the later lookups. For
        // example, a tree lacking both save_button and play_button reports save_button: it comes
        // first in the lookup order, and play_button is never searched.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
