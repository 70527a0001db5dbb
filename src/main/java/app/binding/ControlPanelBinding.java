package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvoria.dcyyapk.AppResources;

/**
 * Binding for control_panel. It mixes ImageButton and Button fields, and each layout element must
 * match its field type.
 */
public final class ControlPanelBinding implements e3.b_2 {

    @e.n0_2
    public final LinearLayout root;

    @e.n0_2
    public final ImageButton menuButton;

    @e.n0_2
    public final Button shareButton;

    @e.n0_2
    public final ImageView logoImage;

    @e.n0_2
    public final Button refreshButton;

    @e.n0_2
    public final Button saveButton;

    @e.n0_2
    public final Button deleteButton;

    @e.n0_2
    public final TextView countText;

    @e.n0_2
    public final Button playButton;

    @e.n0_2
    public final ImageButton prevButton;

    @e.n0_2
    public final ImageButton nextButton;

    @e.n0_2
    public final ImageButton zoomInButton;

    @e.n0_2
    public final ImageButton zoomOutButton;

    @e.n0_2
    public final ImageButton rotateButton;

    @e.n0_2
    public final ImageButton closeButton;

    @e.n0_2
    public final TextView timeText;

    @e.n0_2
    public final TextView durationText;

    @e.n0_2
    public final ImageButton fullscreenButton;

    /**
     * Stores the arguments unchecked. bind is the path that guarantees all are non-null.
     */
    public ControlPanelBinding(@e.n0_2 LinearLayout root,
                                @e.n0_2 ImageButton menuButton,
                                @e.n0_2 Button shareButton,
                                @e.n0_2 ImageView logoImage,
                                @e.n0_2 Button refreshButton,
                                @e.n0_2 Button saveButton,
                                @e.n0_2 Button deleteButton,
                                @e.n0_2 TextView countText,
                                @e.n0_2 Button playButton,
                                @e.n0_2 ImageButton prevButton,
                                @e.n0_2 ImageButton nextButton,
                                @e.n0_2 ImageButton zoomInButton,
                                @e.n0_2 ImageButton zoomOutButton,
                                @e.n0_2 ImageButton rotateButton,
                                @e.n0_2 ImageButton closeButton,
                                @e.n0_2 TextView timeText,
                                @e.n0_2 TextView durationText,
                                @e.n0_2 ImageButton fullscreenButton) {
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

    @e.n0_2
    @Override
    public LinearLayout a() {
        return root;
    }

    @e.n0_2
    public static ControlPanelBinding inflate(@e.n0_2 LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @e.n0_2
    public static ControlPanelBinding inflate(@e.n0_2 LayoutInflater inflater, @e.p0_2 ViewGroup parent,
            boolean attachToParent) {
        // The inflater never attaches. addView below does it, and needs a non-null parent when
        // attachToParent is true.
        View root = inflater.inflate(AppResources.ResLayout.control_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @e.n0_2
    public static ControlPanelBinding bind(@e.n0_2 View rootView) {
        // Each ID goes into id before its lookup, so the exception names the first missing view in
        // this order.
        int id = AppResources.ResId.menu_button;
        ImageButton menuButton = (ImageButton) e3.c_2.a(rootView, id);

        if (menuButton != null) {
        id = AppResources.ResId.share_button;
        Button shareButton = (Button) e3.c_2.a(rootView, id);

        if (shareButton != null) {
        id = AppResources.ResId.logo_image;
        ImageView logoImage = (ImageView) e3.c_2.a(rootView, id);

        if (logoImage != null) {
        id = AppResources.ResId.refresh_button;
        Button refreshButton = (Button) e3.c_2.a(rootView, id);

        if (refreshButton != null) {
        id = AppResources.ResId.save_button;
        Button saveButton = (Button) e3.c_2.a(rootView, id);

        if (saveButton != null) {
        id = AppResources.ResId.delete_button;
        Button deleteButton = (Button) e3.c_2.a(rootView, id);

        if (deleteButton != null) {
        id = AppResources.ResId.count_text;
        TextView countText = (TextView) e3.c_2.a(rootView, id);

        if (countText != null) {
        // playButton is a Button while its neighbours are ImageButton. ImageButton is not a Button
        // subclass, so swapping the element type in the layout throws ClassCastException.
        id = AppResources.ResId.play_button;
        Button playButton = (Button) e3.c_2.a(rootView, id);

        if (playButton != null) {
        id = AppResources.ResId.prev_button;
        ImageButton prevButton = (ImageButton) e3.c_2.a(rootView, id);

        if (prevButton != null) {
        id = AppResources.ResId.next_button;
        ImageButton nextButton = (ImageButton) e3.c_2.a(rootView, id);

        if (nextButton != null) {
        id = AppResources.ResId.zoom_in_button;
        ImageButton zoomInButton = (ImageButton) e3.c_2.a(rootView, id);

        if (zoomInButton != null) {
        id = AppResources.ResId.zoom_out_button;
        ImageButton zoomOutButton = (ImageButton) e3.c_2.a(rootView, id);

        if (zoomOutButton != null) {
        id = AppResources.ResId.rotate_button;
        ImageButton rotateButton = (ImageButton) e3.c_2.a(rootView, id);

        if (rotateButton != null) {
        id = AppResources.ResId.close_button;
        ImageButton closeButton = (ImageButton) e3.c_2.a(rootView, id);

        if (closeButton != null) {
        id = AppResources.ResId.time_text;
        TextView timeText = (TextView) e3.c_2.a(rootView, id);

        if (timeText != null) {
        id = AppResources.ResId.duration_text;
        TextView durationText = (TextView) e3.c_2.a(rootView, id);

        if (durationText != null) {
        id = AppResources.ResId.fullscreen_button;
        ImageButton fullscreenButton = (ImageButton) e3.c_2.a(rootView, id);

        if (fullscreenButton != null) {
            // The root must be a LinearLayout, otherwise ClassCastException.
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

        // Reached only after a null lookup. id is turned into its full resource name for the
        // message.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
