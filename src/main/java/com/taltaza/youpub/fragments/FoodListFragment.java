/*
 * Shows the food places as a searchable list under a banner slider. The data comes from
 * DataService, is filtered by an optional beer id taken from the arguments and, when a GPS fix is
 * available, gets distances in kilometres and is sorted nearest first. onCreateView builds the
 * pubs list once. The search callbacks later swap filtered subsets of that list into the adapter.
 * The final list is also copied into static fields of NavigationActivity, so it is state shared
 * beyond this fragment. Tapping a row opens PubDetailActivity, and tapping a banner opens its link
 * through a browser chooser.
 */
package com.taltaza.youpub.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.flurry.android.FlurryAgent;
import com.taltaza.youpub.R;
import com.taltaza.youpub.activities.NavigationActivity;
import com.taltaza.youpub.activities.PubDetailActivity;
import com.taltaza.youpub.adapters.PubRecyclerViewAdapter;
import com.taltaza.youpub.model.Banner;
import com.taltaza.youpub.model.Pub;
import com.taltaza.youpub.services.DataService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The fragment is its own listener for banner taps and for search text, so both callbacks read the
 * pubs field and the adapter that onCreateView sets up.
 */
public class FoodListFragment extends Fragment implements BaseSliderView.OnSliderClickListener, SearchView.OnQueryTextListener {
    private static final String TAG = "PubsListFragment";

    /**
     * The base list for searching: beer-filtered and, when located, sorted by distance. The search
     * filter builds new lists from it and never changes it.
     */
    private List<Pub> pubs;
    private PubRecyclerViewAdapter mPubRecyclerViewAdapter;
    private RecyclerView pubListsRecycler;
    private SliderLayout mBannerSlider;

    /**
     * Read from the arguments in onCreate. When it is null or empty, no beer filter is applied and
     * every food place is listed.
     */
    private String birraId;
    private SearchView searchView;

    /**
     * The id travels in the arguments Bundle rather than a constructor, so it is still there when
     * the system recreates the fragment through the empty constructor.
     */
    public static FoodListFragment newInstance(String birraId) {
        FoodListFragment fragment = new FoodListFragment();
        Bundle args = new Bundle();
        args.putString("birraId", birraId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Matches are kept in the order of pubs, so a distance-sorted list stays sorted. For
        // example, text "via" keeps any pub whose title or address contains "via", "Via" or "VIA".
        List<Pub> filteredPubs = new ArrayList<>();
        if (newText != null && !newText.isEmpty()) {
            for (Pub pub : pubs) {
                if (StringUtils.containsIgnoreCase(pub.getTitle(), newText) || StringUtils.containsIgnoreCase(pub.getPosizione().getAddress(), newText)) {
                    filteredPubs.add(pub);
                }
            }
            mPubRecyclerViewAdapter.loadNewData(filteredPubs);
        } else {
            mPubRecyclerViewAdapter.loadNewData(pubs);
        }
        // Returning false means the SearchView is not told the event was fully handled here.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }


    @Override
    public void onSliderClick(BaseSliderView slider) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        mBannerSlider.startAutoCycle();
        // The link comes from the per-banner Bundle filled in onCreateView under the key "link".
        intent.setData(Uri.parse(slider.getBundle().get("link").toString()));
        startActivity(Intent.createChooser(intent, "Scegli un browser:"));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            birraId = getArguments().getString("birraId");
        }

        // Without this call onCreateOptionsMenu would not be invoked and the map menu would not
        // appear.
        setHasOptionsMenu(true);
    }

    public FoodListFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        FlurryAgent.logEvent("Lista food", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent("Lista food");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.mappa_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pubs_list, container, false);

        pubListsRecycler = (RecyclerView) v.findViewById(R.id.pubListRecycler);
        mBannerSlider = (SliderLayout) v.findViewById(R.id.slider);

        searchView = (SearchView) v.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(this);

        List<Pub> allPubs = DataService.getFood(getActivity().getApplicationContext());
        pubs = new ArrayList<>();

        if (birraId != null && !birraId.isEmpty()) {

            for (Pub pub : allPubs) {
                if (pub.getBirre().contains(birraId))
                    pubs.add(pub);
            }
        } else {
            // Here pubs is the very list object DataService returned, so the sort below reorders
            // that object in place.
            pubs = allPubs;
        }

        if (NavigationActivity.mGPS != null) {
            // When location is off, the user is only offered the settings screen. No distances are
            // set and the list keeps DataService order.
            if (!NavigationActivity.mGPS.canGetLocation()) {
                new AlertDialog.Builder(getContext())
                .setTitle("Nessun collegamento GPS")
                .setMessage("Per conoscere la tua distanza dai pub, attiva la localizzazione")
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton("Impostazioni", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent,0);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
            } else {
                for (Pub pub : pubs) {
                    Location pubLocation = new Location(pub.getTitle());
                    pubLocation.setLatitude(Double.parseDouble(pub.getPosizione().getLat()));
                    pubLocation.setLongitude(Double.parseDouble(pub.getPosizione().getLng()));

                    // distance in kilometres
                    if (NavigationActivity.mGPS.getLocation() != null) {
                        // distanceTo gives metres, so for example 2500 m becomes a distance of
                        // 2.5. Without a last known location the distance is 0, which sorts that
                        // pub first.
                        pub.setDistanza((pubLocation.distanceTo(NavigationActivity.mGPS.getLocation()) / 1000));
                    } else {
                        pub.setDistanza(0);
                    }
                }

                // The shared GPS helper is stopped once every distance is computed, because
                // nothing later in this screen reads it.
                NavigationActivity.mGPS.stopUsingGPS();

                // The sort is ascending by distance, so the nearest place appears at the top of
                // the list.
                Collections.sort(pubs, new Comparator<Pub>() {
                    @Override
                    public int compare(Pub one, Pub two) {
                        return Float.compare(one.getDistanza(), two.getDistanza());
                    }
                });
            }
        }

        for (Banner banner : DataService.getBannersFood(getActivity().getApplicationContext())) {
            DefaultSliderView bannerView = new DefaultSliderView(getContext());
            bannerView.image(banner.getImmagine()).setScaleType(BaseSliderView.ScaleType.CenterCrop).setOnSliderClickListener(this);
            // Each slide gets its own Bundle to carry its link, which onSliderClick reads back
            // when the slide is tapped.
            bannerView.bundle(new Bundle());
            bannerView.getBundle().putString("link", banner.getLink());
            mBannerSlider.addSlider(bannerView);
        }

        mBannerSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mBannerSlider.setDuration(4000);

        // With exactly one banner there is nothing to cycle to, so auto-cycling is stopped. Zero
        // or several banners leave it running.
        if (DataService.getBannersFood(getActivity().getApplicationContext()).size() == 1)
            mBannerSlider.stopAutoCycle();

        pubListsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter starts empty and is filled by loadNewData, the same call the search filter
        // uses to swap lists.
        mPubRecyclerViewAdapter = new PubRecyclerViewAdapter(getContext(), new ArrayList<Pub>());
        pubListsRecycler.setAdapter(mPubRecyclerViewAdapter);

        mPubRecyclerViewAdapter.loadNewData(pubs);

        // A snapshot of the final filtered and sorted list is published as a static array,
        // together with the list type "food".
        Pub[] myPubs = pubs.toArray(new Pub[pubs.size()]);
        NavigationActivity.pubs = myPubs;
        NavigationActivity.tipoLista = "food";

        mPubRecyclerViewAdapter.setOnItemClickListener(new PubRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(Pub pub) {
                Intent intent = new Intent(getContext(), PubDetailActivity.class);
                intent.putExtra("pub", pub);
                startActivity(intent);
            }
        });

        return v;
    }
}
