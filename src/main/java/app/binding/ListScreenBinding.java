/*
 * Collects the list screen's LinearLayout root and nine child views into final fields: a
 * container, an image, content and empty panels, a progress bar, a RecyclerView, a
 * SwipeRefreshLayout and two text views. Inflating runs the layout through bind, which resolves
 * the children one at a time. bind either returns a complete binding or throws for the first ID it
 * cannot find, so callers never get a binding with a null view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alvoria.dcyyapk.R;

/**
 * The IDs empty_panel, subtitle_text and progress are also used by other layouts in this package;
 * each lookup searches only under the given rootView, so the same ID in another layout does not
 * clash.
 */
public final class ListScreenBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final ImageView image;

    @NonNull
    public final LinearLayout contentPanel;

    @NonNull
    public final LinearLayout emptyPanel;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final SwipeRefreshLayout refreshLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    /**
     * Plain field assignment with no validation; prefer bind or inflate, which only call this
     * after every view is found.
     */
    public ListScreenBinding(@NonNull LinearLayout root, @NonNull FrameLayout container,
            @NonNull ImageView image, @NonNull LinearLayout contentPanel,
            @NonNull LinearLayout emptyPanel, @NonNull ProgressBar progress,
            @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout refreshLayout,
            @NonNull TextView titleText, @NonNull TextView subtitleText) {
        this.root = root;
        this.container = container;
        this.image = image;
        this.contentPanel = contentPanel;
        this.emptyPanel = emptyPanel;
        this.progress = progress;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ListScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListScreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // A given parent only supplies layout params here because attachToRoot is false; attaching
        // happens on the next line if requested.
        View root = inflater.inflate(R.layout.list_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListScreenBinding bind(@NonNull View rootView) {
        int id;
        // Breaking out of this labeled block skips the return and falls through to the error path,
        // with id still set to the failed lookup.
        missingId: {
            id = R.id.container;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.content_panel;
            LinearLayout contentPanel = ViewBindings.findChildViewById(rootView, id);
            if (contentPanel == null) {
                break missingId;
            }

            id = R.id.empty_panel;
            LinearLayout emptyPanel = ViewBindings.findChildViewById(rootView, id);
            if (emptyPanel == null) {
                break missingId;
            }

            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // Order only affects the error message: if both refresh_layout and list_title_text are
            // missing, only refresh_layout is reported.
            id = R.id.refresh_layout;
            SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = R.id.list_title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.subtitle_text;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            // Argument order must match the constructor's parameter order; several parameters
            // share a type, so a swapped pair would still compile.
            return new ListScreenBinding((LinearLayout) rootView, container, image, contentPanel,
                    emptyPanel, progress, recyclerView, refreshLayout, titleText, subtitleText);
        }
        // The message carries the full resource name of the missing ID, in the package:type/entry
        // form that getResourceName returns.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
