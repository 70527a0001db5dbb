/*
 * Collects the fourteen child views of the map_screen layout under a RelativeLayout root,
 * including a MapView, a search input and button, several icons and several linear layouts. The
 * inflate overloads inflate the layout and hand it to bind. bind resolves each id in order and
 * stops at the first view it cannot find, throwing an exception that names it. If every view is
 * found, bind passes them all to the constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.hms.maps.MapView;
import com.alvoria.dcyyapk.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MapScreenBinding implements ViewBinding {
    @NonNull
    public final RelativeLayout root;

    @NonNull
    public final LinearLayout headerLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final FrameLayout mapContainer;

    /**
     * The binding only holds this map view and makes no calls on it; creating, resuming and
     * destroying it is up to the code that uses the binding.
     */
    @NonNull
    public final MapView mapView;

    @NonNull
    public final ImageView markerIcon;

    @NonNull
    public final LinearLayout infoLayout;

    @NonNull
    public final ImageView locateIcon;

    @NonNull
    public final Button searchButton;

    @NonNull
    public final EditText searchInput;

    @NonNull
    public final LinearLayout filterLayout;

    @NonNull
    public final LinearLayout bottomLayout;

    @NonNull
    public final ImageView closeIcon;

    @NonNull
    public final LinearLayout toolbarLayout;

    /**
     * Assigns the fourteen child views and the root as given; bind is what ensures each one was
     * found in one inflated screen.
     */
    public MapScreenBinding(@NonNull RelativeLayout root, @NonNull LinearLayout headerLayout,
            @NonNull TextView titleText, @NonNull LinearLayout contentLayout,
            @NonNull FrameLayout mapContainer, @NonNull MapView mapView,
            @NonNull ImageView markerIcon, @NonNull LinearLayout infoLayout,
            @NonNull ImageView locateIcon, @NonNull Button searchButton,
            @NonNull EditText searchInput, @NonNull LinearLayout filterLayout,
            @NonNull LinearLayout bottomLayout, @NonNull ImageView closeIcon,
            @NonNull LinearLayout toolbarLayout) {
        this.root = root;
        this.headerLayout = headerLayout;
        this.titleText = titleText;
        this.contentLayout = contentLayout;
        this.mapContainer = mapContainer;
        this.mapView = mapView;
        this.markerIcon = markerIcon;
        this.infoLayout = infoLayout;
        this.locateIcon = locateIcon;
        this.searchButton = searchButton;
        this.searchInput = searchInput;
        this.filterLayout = filterLayout;
        this.bottomLayout = bottomLayout;
        this.closeIcon = closeIcon;
        this.toolbarLayout = toolbarLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        // Returns the RelativeLayout root that bind received, the view to set as content or add to
        // a container.
        return root;
    }

    @NonNull
    public static MapScreenBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes produce no LayoutParams and nothing is
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MapScreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is passed only to build matching LayoutParams; attachToRoot stays false so the
        // returned view is the screen root that bind casts.
        View root = inflater.inflate(R.layout.map_screen, parent, false);
        if (attachToParent) {
            // Needs a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MapScreenBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        // A failed lookup breaks to the shared throw; id is updated before each lookup, so it
        // names the first view that came back null, e.g. map_view if only the map is absent.
        missingId: {
            id = R.id.map_header_layout;
            LinearLayout headerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            id = R.id.map_title_text;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.map_content_layout;
            LinearLayout contentLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.map_container;
            FrameLayout mapContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (mapContainer == null) {
                break missingId;
            }

            // The map view has its own id apart from mapContainer, and findChildViewById searches
            // the whole tree under rootView, so nesting the map inside the container still
            // resolves.
            id = R.id.map_view;
            MapView mapView = (MapView) ViewBindings.findChildViewById(rootView, id);
            if (mapView == null) {
                break missingId;
            }

            id = R.id.map_marker_icon;
            ImageView markerIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (markerIcon == null) {
                break missingId;
            }

            id = R.id.map_info_layout;
            LinearLayout infoLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (infoLayout == null) {
                break missingId;
            }

            id = R.id.map_locate_icon;
            ImageView locateIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (locateIcon == null) {
                break missingId;
            }

            id = R.id.map_search_button;
            // The search button and input are separate lookups; a view with either id but a
            // different widget type fails at its cast.
            Button searchButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (searchButton == null) {
                break missingId;
            }

            id = R.id.map_search_input;
            EditText searchInput = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (searchInput == null) {
                break missingId;
            }

            id = R.id.map_filter_layout;
            LinearLayout filterLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (filterLayout == null) {
                break missingId;
            }

            id = R.id.map_bottom_layout;
            LinearLayout bottomLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            id = R.id.map_close_icon;
            ImageView closeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (closeIcon == null) {
                break missingId;
            }

            id = R.id.map_toolbar_layout;
            LinearLayout toolbarLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (toolbarLayout == null) {
                break missingId;
            }

            // Reached only when all fourteen children were found; the cast requires rootView to be
            // this layout's RelativeLayout root.
            return new MapScreenBinding((RelativeLayout) rootView, headerLayout, titleText,
                    contentLayout, mapContainer, mapView, markerIcon, infoLayout, locateIcon,
                    searchButton, searchInput, filterLayout, bottomLayout, closeIcon, toolbarLayout);
        }
        // Converts the numeric id to package:type/entry so the message identifies which view the
        // layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing rather than returning null means no caller sees a binding with a null map or
        // other view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
