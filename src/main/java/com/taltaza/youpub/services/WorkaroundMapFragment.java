/*
 * Places the map's own view inside a FrameLayout and returns that frame instead, so every touch
 * event passes through the frame before it reaches the map. A listener set through setListener is
 * notified on press and move events, and the event then continues to the map unchanged.
 */
package com.taltaza.youpub.services;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Mappa dentro una ScrollView: segnala ogni tocco, cosi' lo schermo puo' lasciare il gesto alla
 * mappa invece di scorrere.
 */
public class WorkaroundMapFragment extends SupportMapFragment {

    private OnTouchListener mListener;

    public interface OnTouchListener {
        void onTouch();
    }

    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout touchableWrapper = new FrameLayout(getActivity()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                int action = event.getAction();
                if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && mListener != null) {
                    mListener.onTouch();
                }
                // Returns the default dispatch result, so the map still receives and handles the
                // gesture. The callback only observes it.
                return super.dispatchTouchEvent(event);
            }
        };
        touchableWrapper.addView(mapView);
        return touchableWrapper;
    }
}
