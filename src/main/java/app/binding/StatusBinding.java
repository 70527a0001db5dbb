/*
 * Ties the status layout's LinearLayout root to its eight child views: three text views, two
 * buttons, a progress bar, a RecyclerView and a filter spinner. inflate creates the layout and
 * passes its root to bind. bind looks up each child by ID in field order and builds the binding
 * when all are found; otherwise it throws a NullPointerException naming the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alvoria.dcyyapk.R;

/**
 * progress is bound through R.id.progress, an ID the list screen layout also has; each bind
 * searches only under its own root.
 */
public final class StatusBinding implements ViewBinding {
    @NonNull
    public final LinearLayout root;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final TextView summaryText;

    @NonNull
    public final Button retryButton;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final Spinner filterSpinner;

    @NonNull
    public final TextView emptyText;

    /**
     * Stores the views exactly as passed, without checks; use bind to get an instance whose views
     * are known to exist.
     */
    public StatusBinding(@NonNull LinearLayout root, @NonNull TextView titleText,
            @NonNull Button actionButton, @NonNull TextView summaryText,
            @NonNull Button retryButton, @NonNull ProgressBar progress,
            @NonNull RecyclerView list, @NonNull Spinner filterSpinner,
            @NonNull TextView emptyText) {
        this.root = root;
        this.titleText = titleText;
        this.actionButton = actionButton;
        this.summaryText = summaryText;
        this.retryButton = retryButton;
        this.progress = progress;
        this.list = list;
        this.filterSpinner = filterSpinner;
        this.emptyText = emptyText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static StatusBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static StatusBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, the parent only shapes the root's layout params; the if below
        // does the actual attach and expects parent to be non-null.
        View root = inflater.inflate(R.layout.status, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static StatusBinding bind(@NonNull View rootView) {
        int id;
        // Code inside this labeled block runs only until the first null; break jumps past the
        // return to the error lines.
        missingId: {
            id = R.id.status_title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.status_action_button;
            Button actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = R.id.summary_text;
            TextView summaryText = ViewBindings.findChildViewById(rootView, id);
            if (summaryText == null) {
                break missingId;
            }

            id = R.id.retry_button;
            Button retryButton = ViewBindings.findChildViewById(rootView, id);
            if (retryButton == null) {
                break missingId;
            }

            // If progress is missing, the lookup stops here: status_list, filter_spinner and
            // empty_text are not checked, and the message names progress.
            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.status_list;
            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = R.id.filter_spinner;
            Spinner filterSpinner = ViewBindings.findChildViewById(rootView, id);
            if (filterSpinner == null) {
                break missingId;
            }

            id = R.id.empty_text;
            TextView emptyText = ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) {
                break missingId;
            }

            // The cast to LinearLayout throws if the layout's root is some other type.
            return new StatusBinding((LinearLayout) rootView, titleText, actionButton, summaryText,
                    retryButton, progress, list, filterSpinner, emptyText);
        }
        // Converts the failed ID to its resource name so the message identifies which view was
        // absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
