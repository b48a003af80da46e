/*
 * Builds the home screen: a scrolling marquee text, a banner slider and three tiles. The tiles
 * swap the content container to the pub list, beer list or food list. Banners come from
 * DataService, and each carries its link in a Bundle that a tap opens through a browser chooser.
 * The slider's auto-cycling is started in onResume and stopped in onPause, so it only runs while
 * the screen is visible.
 */
package com.taltaza.youpub.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.flurry.android.FlurryAgent;
import com.taltaza.youpub.R;
import com.taltaza.youpub.model.Banner;
import com.taltaza.youpub.services.DataService;

import java.util.List;

public class HomeFragment extends Fragment implements BaseSliderView.OnSliderClickListener {
    private static final String TAG = "HomeFragment";

    private List<Banner> banners;
    private SliderLayout mBannerSlider;

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        View pubsFrame = view.findViewById(R.id.home_pubs_button);
        View beersFrame = view.findViewById(R.id.home_beer_button);
        View foodFrame = view.findViewById(R.id.home_food_button);

        TextView disclaimerText = (TextView) view.findViewById(R.id.scroller);
        // A marquee only scrolls while its TextView is selected, which is why it is selected
        // before and after the slider setup.
        disclaimerText.setSelected(true);

        disclaimerText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        disclaimerText.setSingleLine(true);

        mBannerSlider = (SliderLayout) view.findViewById(R.id.slider);
        banners = DataService.getBannersHome(getActivity().getApplicationContext());

        // One slide is added per banner. Each keeps its own Bundle holding the link under "link",
        // which onSliderClick reads.
        for (Banner banner : banners) {
            DefaultSliderView bannerView = new DefaultSliderView(getContext());
            bannerView.image(banner.getImmagine()).setScaleType(BaseSliderView.ScaleType.CenterCrop).setOnSliderClickListener(this);
            bannerView.bundle(new Bundle());
            bannerView.getBundle().putString("link", banner.getLink());
            mBannerSlider.addSlider(bannerView);
        }

        mBannerSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mBannerSlider.setDuration(4000);

        disclaimerText.setSelected(true);

        pubsFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view  ) {
                // The list fragments are created with their empty constructors, so they get no
                // arguments and, for example, the food list shows every place without a beer
                // filter.
                getFragmentManager().beginTransaction().replace(R.id.content, new PubsListFragment()).commit();
            }
        });

        beersFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().beginTransaction().replace(R.id.content, new BeersListFragment()).commit();
            }
        });

        foodFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().beginTransaction().replace(R.id.content, new FoodListFragment()).commit();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        FlurryAgent.logEvent("Home", true);
        // Cycling starts here instead of in onCreateView, so it restarts each time the screen
        // returns to the foreground.
        mBannerSlider.startAutoCycle();
    }

    @Override
    public void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent("Home");
        // The slider's timer would otherwise keep running after the screen is left.
        mBannerSlider.stopAutoCycle();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // Cycling is restarted before the browser chooser opens.
        mBannerSlider.startAutoCycle();
        intent.setData(Uri.parse(slider.getBundle().get("link").toString()));
        startActivity(Intent.createChooser(intent, "Scegli un browser:"));
    }
}
