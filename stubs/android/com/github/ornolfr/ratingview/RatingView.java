// Small working replacement for com.github.ornolfr.ratingview.RatingView (not served by a
// registry here): a rating bar of five stars that reports onRatingChange(old, new) when the user
// changes the rating, and not when the code sets it.
package com.github.ornolfr.ratingview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class RatingView extends RatingBar {
    private float shownRating;

    public interface OnRatingChangedListener {
        void onRatingChange(float oldRating, float newRating);
    }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setRating(float rating) {
        super.setRating(rating);
        shownRating = getRating();
    }

    public void setOnRatingChangedListener(final OnRatingChangedListener listener) {
        setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                float oldRating = shownRating;
                shownRating = rating;
                if (fromUser) {
                    listener.onRatingChange(oldRating, rating);
                }
            }
        });
    }
}
