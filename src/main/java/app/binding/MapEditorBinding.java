/*
 * Gives typed access to the map editor layout: a RelativeLayout root plus sixteen children,
 * including panels, buttons, text views, a check box, a text input, a ViewPager2 and a MapView
 * from the imported maps library. inflate builds the layout and calls bind, which checks the
 * sixteen IDs one after another. bind builds the instance only when all of them are present. A
 * missing view ends the lookup at once with a NullPointerException naming that ID. Apart from the
 * final view references, the class holds no state and does no work on the views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.huawei.hms.maps.MapView;
import com.alvoria.dcyyapk.R;

/**
 * Unlike the other bindings here, the root is a RelativeLayout, so getRoot returns that type and
 * bind casts to it. titleText, subtitleText and cancelButton come from map_title_text,
 * map_subtitle_text and map_cancel_button, which are separate from the IDs the dialog and list
 * layouts use.
 */
public final class MapEditorBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout root;

    @NonNull
    public final Button backButton;

    @NonNull
    public final LinearLayout headerPanel;

    @NonNull
    public final Button saveButton;

    @NonNull
    public final Button cancelButton;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final Button moreButton;

    @NonNull
    public final RelativeLayout footerLayout;

    @NonNull
    public final TextView counterText;

    @NonNull
    public final CheckBox enabledCheck;

    @NonNull
    public final LinearLayout bodyPanel;

    @NonNull
    public final MapView mapView;

    @NonNull
    public final ViewPager2 pager;

    @NonNull
    public final LinearLayout bottomPanel;

    @NonNull
    public final EditText inputField;

    /**
     * Seventeen parameters of repeating types make positional mistakes easy: four Buttons, four
     * TextViews, three LinearLayouts and two RelativeLayouts. The call at the end of bind shows
     * the required order.
     */
    public MapEditorBinding(@NonNull RelativeLayout root, @NonNull Button backButton,
            @NonNull LinearLayout headerPanel, @NonNull Button saveButton,
            @NonNull Button cancelButton, @NonNull TextView titleText,
            @NonNull TextView subtitleText, @NonNull TextView hintText, @NonNull Button moreButton,
            @NonNull RelativeLayout footerLayout, @NonNull TextView counterText,
            @NonNull CheckBox enabledCheck, @NonNull LinearLayout bodyPanel,
            @NonNull MapView mapView, @NonNull ViewPager2 pager,
            @NonNull LinearLayout bottomPanel, @NonNull EditText inputField) {
        this.root = root;
        this.backButton = backButton;
        this.headerPanel = headerPanel;
        this.saveButton = saveButton;
        this.cancelButton = cancelButton;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.hintText = hintText;
        this.moreButton = moreButton;
        this.footerLayout = footerLayout;
        this.counterText = counterText;
        this.enabledCheck = enabledCheck;
        this.bodyPanel = bodyPanel;
        this.mapView = mapView;
        this.pager = pager;
        this.bottomPanel = bottomPanel;
        this.inputField = inputField;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static MapEditorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MapEditorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false for attachToRoot means a given parent is used only to build layout params
        // for the root; attaching is left to the addView call.
        View root = inflater.inflate(R.layout.map_editor, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MapEditorBinding bind(@NonNull View rootView) {
        // id is written before each lookup, so when a lookup returns null the break exits with id
        // naming exactly that view.
        int id;
        missingId: {
            id = R.id.back_button;
            Button backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.header_panel;
            LinearLayout headerPanel = ViewBindings.findChildViewById(rootView, id);
            if (headerPanel == null) {
                break missingId;
            }

            id = R.id.save_button;
            Button saveButton = ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            id = R.id.map_cancel_button;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.map_title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.map_subtitle_text;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.hint_text;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = R.id.more_button;
            Button moreButton = ViewBindings.findChildViewById(rootView, id);
            if (moreButton == null) {
                break missingId;
            }

            id = R.id.footer_layout;
            RelativeLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            id = R.id.counter_text;
            TextView counterText = ViewBindings.findChildViewById(rootView, id);
            if (counterText == null) {
                break missingId;
            }

            id = R.id.enabled_check;
            CheckBox enabledCheck = ViewBindings.findChildViewById(rootView, id);
            if (enabledCheck == null) {
                break missingId;
            }

            id = R.id.body_panel;
            LinearLayout bodyPanel = ViewBindings.findChildViewById(rootView, id);
            if (bodyPanel == null) {
                break missingId;
            }

            // The map and the pager are resolved like plain views; a null here reports map_view
            // even when later IDs such as pager are also absent.
            id = R.id.map_view;
            MapView mapView = ViewBindings.findChildViewById(rootView, id);
            if (mapView == null) {
                break missingId;
            }

            id = R.id.pager;
            ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
            if (pager == null) {
                break missingId;
            }

            id = R.id.bottom_panel;
            LinearLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
            if (bottomPanel == null) {
                break missingId;
            }

            id = R.id.input_field;
            EditText inputField = ViewBindings.findChildViewById(rootView, id);
            if (inputField == null) {
                break missingId;
            }

            // Reached only after all sixteen checks pass; the cast throws ClassCastException if
            // the layout root is any type other than RelativeLayout.
            return new MapEditorBinding((RelativeLayout) rootView, backButton, headerPanel,
                    saveButton, cancelButton, titleText, subtitleText, hintText, moreButton,
                    footerLayout, counterText, enabledCheck, bodyPanel, mapView, pager, bottomPanel,
                    inputField);
        }
        // Resolves the failed numeric ID to its full resource name, so the exception text
        // identifies the view in the layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
