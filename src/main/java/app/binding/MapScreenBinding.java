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
import com.alvoria.dcyyapk.AppResources;

import e.n0_2;
import e.p0_2;
import e3.b_2;
import e3.c_2;

/**
 * Binding for map_screen: a RelativeLayout root and fourteen required children, among them a
 * com.huawei.hms.maps MapView.
 */
public final class MapScreenBinding implements b_2 {
    @n0_2
    public final RelativeLayout root;

    @n0_2
    public final LinearLayout headerLayout;

    @n0_2
    public final TextView titleText;

    @n0_2
    public final LinearLayout contentLayout;

    @n0_2
    public final FrameLayout mapContainer;

    @n0_2
    public final MapView mapView;

    @n0_2
    public final ImageView markerIcon;

    @n0_2
    public final LinearLayout infoLayout;

    @n0_2
    public final ImageView locateIcon;

    @n0_2
    public final Button searchButton;

    @n0_2
    public final EditText searchInput;

    @n0_2
    public final LinearLayout filterLayout;

    @n0_2
    public final LinearLayout bottomLayout;

    @n0_2
    public final ImageView closeIcon;

    @n0_2
    public final LinearLayout toolbarLayout;

    /**
     * Only stores references; nothing in this class calls any lifecycle method on mapView.
     */
    public MapScreenBinding(@n0_2 RelativeLayout root, @n0_2 LinearLayout headerLayout,
            @n0_2 TextView titleText, @n0_2 LinearLayout contentLayout,
            @n0_2 FrameLayout mapContainer, @n0_2 MapView mapView,
            @n0_2 ImageView markerIcon, @n0_2 LinearLayout infoLayout,
            @n0_2 ImageView locateIcon, @n0_2 Button searchButton,
            @n0_2 EditText searchInput, @n0_2 LinearLayout filterLayout,
            @n0_2 LinearLayout bottomLayout, @n0_2 ImageView closeIcon,
            @n0_2 LinearLayout toolbarLayout) {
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
    @n0_2
    public RelativeLayout a() {
        return root;
    }

    /**
     * With no parent the root keeps no layout params from its layout_ attributes and stays
     * detached.
     */
    @n0_2
    public static MapScreenBinding inflate(@n0_2 LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @n0_2
    public static MapScreenBinding inflate(@n0_2 LayoutInflater inflater,
            @p0_2 ViewGroup parent, boolean attachToParent) {
        // attach is forced false so the inflater returns the RelativeLayout root rather than
        // parent; the root's layout_ attributes are still resolved against parent when one is
        // given.
        View root = inflater.inflate(AppResources.Layout.map_screen, parent, false);
        // A true attachToParent with a null parent ends in a NullPointerException from addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @n0_2
    public static MapScreenBinding bind(@n0_2 View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            // Checks follow field order; moving one changes which id is reported when more than
            // one view is missing.
            id = AppResources.Id.map_header_layout;
            LinearLayout headerLayout = (LinearLayout) c_2.a(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            id = AppResources.Id.map_title_text;
            TextView titleText = (TextView) c_2.a(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = AppResources.Id.map_content_layout;
            LinearLayout contentLayout = (LinearLayout) c_2.a(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = AppResources.Id.map_container;
            FrameLayout mapContainer = (FrameLayout) c_2.a(rootView, id);
            if (mapContainer == null) {
                break missingId;
            }

            // The cast requires the view under this id to be the map library's MapView; a
            // different view class there throws ClassCastException rather than taking the
            // missing-view path.
            id = AppResources.Id.map_view;
            MapView mapView = (MapView) c_2.a(rootView, id);
            if (mapView == null) {
                break missingId;
            }

            id = AppResources.Id.map_marker_icon;
            ImageView markerIcon = (ImageView) c_2.a(rootView, id);
            if (markerIcon == null) {
                break missingId;
            }

            id = AppResources.Id.map_info_layout;
            LinearLayout infoLayout = (LinearLayout) c_2.a(rootView, id);
            if (infoLayout == null) {
                break missingId;
            }

            id = AppResources.Id.map_locate_icon;
            ImageView locateIcon = (ImageView) c_2.a(rootView, id);
            if (locateIcon == null) {
                break missingId;
            }

            id = AppResources.Id.map_search_button;
            Button searchButton = (Button) c_2.a(rootView, id);
            if (searchButton == null) {
                break missingId;
            }

            id = AppResources.Id.map_search_input;
            EditText searchInput = (EditText) c_2.a(rootView, id);
            if (searchInput == null) {
                break missingId;
            }

            id = AppResources.Id.map_filter_layout;
            LinearLayout filterLayout = (LinearLayout) c_2.a(rootView, id);
            if (filterLayout == null) {
                break missingId;
            }

            id = AppResources.Id.map_bottom_layout;
            LinearLayout bottomLayout = (LinearLayout) c_2.a(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            id = AppResources.Id.map_close_icon;
            ImageView closeIcon = (ImageView) c_2.a(rootView, id);
            if (closeIcon == null) {
                break missingId;
            }

            id = AppResources.Id.map_toolbar_layout;
            LinearLayout toolbarLayout = (LinearLayout) c_2.a(rootView, id);
            if (toolbarLayout == null) {
                break missingId;
            }

            // A root other than RelativeLayout fails this cast with a ClassCastException after all
            // fourteen lookups succeed.
            return new MapScreenBinding((RelativeLayout) rootView, headerLayout, titleText,
                    contentLayout, mapContainer, mapView, markerIcon, infoLayout, locateIcon,
                    searchButton, searchInput, filterLayout, bottomLayout, closeIcon, toolbarLayout);
        }
        // Only a break lands here, so id is the failed lookup and the message names that one view
        // by its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
