package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.alvoria.dcyyapk.AppResources;

import e.n0_2;
import e.p0_2;
import e3.b_2;
import e3.c_2;

/**
 * Binding for the card_stats layout: a CardView root plus eight text views, all required.
 */
public final class CardStatsBinding implements b_2 {
    @n0_2
    public final CardView cardView;

    @n0_2
    public final TextView firstText;

    @n0_2
    public final TextView secondText;

    @n0_2
    public final TextView thirdText;

    @n0_2
    public final TextView fourthText;

    @n0_2
    public final TextView fifthText;

    @n0_2
    public final TextView sixthText;

    @n0_2
    public final TextView seventhText;

    @n0_2
    public final TextView eighthText;

    public CardStatsBinding(@n0_2 CardView cardView, @n0_2 TextView firstText,
            @n0_2 TextView secondText, @n0_2 TextView thirdText,
            @n0_2 TextView fourthText, @n0_2 TextView fifthText,
            @n0_2 TextView sixthText, @n0_2 TextView seventhText,
            @n0_2 TextView eighthText) {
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
    @n0_2
    public CardView a() {
        return cardView;
    }

    /**
     * Inflated without a parent, so the CardView's own layout_ attributes are not applied and it
     * is not added anywhere.
     */
    @n0_2
    public static CardStatsBinding inflate(@n0_2 LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true with a null parent throws a NullPointerException from addView.
     */
    @n0_2
    public static CardStatsBinding inflate(@n0_2 LayoutInflater inflater,
            @p0_2 ViewGroup parent, boolean attachToParent) {
        // Inflates with attach false so the inflater returns the CardView itself, not parent;
        // parent, if given, only supplies layout params.
        View root = inflater.inflate(AppResources.Layout.card_stats, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @n0_2
    public static CardStatsBinding bind(@n0_2 View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            id = AppResources.Id.card_first_text;
            TextView firstText = (TextView) c_2.a(rootView, id);
            if (firstText == null) {
                break missingId;
            }

            id = AppResources.Id.card_second_text;
            TextView secondText = (TextView) c_2.a(rootView, id);
            if (secondText == null) {
                break missingId;
            }

            id = AppResources.Id.card_third_text;
            TextView thirdText = (TextView) c_2.a(rootView, id);
            if (thirdText == null) {
                break missingId;
            }

            id = AppResources.Id.card_fourth_text;
            TextView fourthText = (TextView) c_2.a(rootView, id);
            if (fourthText == null) {
                break missingId;
            }

            id = AppResources.Id.card_fifth_text;
            TextView fifthText = (TextView) c_2.a(rootView, id);
            if (fifthText == null) {
                break missingId;
            }

            id = AppResources.Id.card_sixth_text;
            TextView sixthText = (TextView) c_2.a(rootView, id);
            if (sixthText == null) {
                break missingId;
            }

            id = AppResources.Id.card_seventh_text;
            TextView seventhText = (TextView) c_2.a(rootView, id);
            if (seventhText == null) {
                break missingId;
            }

            id = AppResources.Id.card_eighth_text;
            TextView eighthText = (TextView) c_2.a(rootView, id);
            if (eighthText == null) {
                break missingId;
            }

            // The root must be a CardView; another root type fails with a ClassCastException after
            // all eight lookups succeed.
            return new CardStatsBinding((CardView) rootView, firstText, secondText, thirdText,
                    fourthText, fifthText, sixthText, seventhText, eighthText);
        }
        // Only a break reaches here, so id names the first text view, in field order, whose lookup
        // came back null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
