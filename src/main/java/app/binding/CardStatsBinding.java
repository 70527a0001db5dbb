/*
 * Binds the card_stats layout, whose root is a CardView holding eight text views, into an object
 * with one final field per view. Both inflate overloads inflate the layout and pass the result to
 * bind. bind looks up each text view by id in order and builds the object only after all eight are
 * found. If any lookup fails, bind throws a NullPointerException naming that id, so no instance is
 * created with a missing view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.alvoria.dcyyapk.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CardStatsBinding implements ViewBinding {
    @NonNull
    public final CardView cardView;

    @NonNull
    public final TextView firstText;

    @NonNull
    public final TextView secondText;

    @NonNull
    public final TextView thirdText;

    @NonNull
    public final TextView fourthText;

    @NonNull
    public final TextView fifthText;

    @NonNull
    public final TextView sixthText;

    @NonNull
    public final TextView seventhText;

    @NonNull
    public final TextView eighthText;

    /**
     * Stores the given views with no checks; going through bind is what ensures they all come from
     * one inflated card.
     */
    public CardStatsBinding(@NonNull CardView cardView, @NonNull TextView firstText,
            @NonNull TextView secondText, @NonNull TextView thirdText,
            @NonNull TextView fourthText, @NonNull TextView fifthText,
            @NonNull TextView sixthText, @NonNull TextView seventhText,
            @NonNull TextView eighthText) {
        this.cardView = cardView;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.fifthText = fifthText;
        this.sixthText = sixthText;
        this.seventhText = seventhText;
        this.eighthText = eighthText;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        // The root is the CardView itself, so adding getRoot() to a container adds the whole card
        // with its texts.
        return cardView;
    }

    @NonNull
    public static CardStatsBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the card root's layout_ attributes yield no LayoutParams until the
        // caller adds the view somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CardStatsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is given only so the LayoutParams match it; attachToRoot is false so the returned
        // view is the card, which bind casts, and not the parent.
        View root = inflater.inflate(R.layout.card_stats, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CardStatsBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        // Each id is set just before its lookup, so a break leaves id on the view that was not
        // found. For example, if the fifth text is absent, four lookups pass and id holds
        // card_fifth_text.
        missingId: {
            id = R.id.card_first_text;
            TextView firstText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (firstText == null) {
                break missingId;
            }

            id = R.id.card_second_text;
            TextView secondText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (secondText == null) {
                break missingId;
            }

            id = R.id.card_third_text;
            TextView thirdText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (thirdText == null) {
                break missingId;
            }

            id = R.id.card_fourth_text;
            TextView fourthText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (fourthText == null) {
                break missingId;
            }

            id = R.id.card_fifth_text;
            TextView fifthText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (fifthText == null) {
                break missingId;
            }

            id = R.id.card_sixth_text;
            TextView sixthText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (sixthText == null) {
                break missingId;
            }

            id = R.id.card_seventh_text;
            TextView seventhText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (seventhText == null) {
                break missingId;
            }

            id = R.id.card_eighth_text;
            TextView eighthText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (eighthText == null) {
                break missingId;
            }

            // The cast requires rootView to be this layout's CardView root; passing a child or a
            // wrapping view throws ClassCastException.
            return new CardStatsBinding((CardView) rootView, firstText, secondText, thirdText,
                    fourthText, fifthText, sixthText, seventhText, eighthText);
        }
        // Turns the numeric id into its package:type/entry name so the exception message says
        // which view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
