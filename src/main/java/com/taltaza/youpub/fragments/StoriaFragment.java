/*
 * Shows a static page: each of five TextViews in fragment_storia gets one of the string resources
 * storia1 to storia5. A timed analytics event runs from onResume to onPause.
 */
package com.taltaza.youpub.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.taltaza.youpub.R;

public class StoriaFragment extends Fragment {

    public StoriaFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storia, container, false);

        TextView storiaView1 = (TextView) view.findViewById(R.id.storia1);
        TextView storiaView2 = (TextView) view.findViewById(R.id.storia2);
        TextView storiaView3 = (TextView) view.findViewById(R.id.storia3);
        TextView storiaView4 = (TextView) view.findViewById(R.id.storia4);
        TextView storiaView5 = (TextView) view.findViewById(R.id.storia5);

        storiaView1.setText(R.string.storia1);
        storiaView2.setText(R.string.storia2);
        storiaView3.setText(R.string.storia3);
        storiaView4.setText(R.string.storia4);
        storiaView5.setText(R.string.storia5);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The event name must match the one ended in onPause for the duration to be recorded.
        FlurryAgent.logEvent("Storia", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent("Storia");
    }
}
