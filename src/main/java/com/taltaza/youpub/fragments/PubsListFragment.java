/*
 * Lists pubs, optionally only those serving one beer, under a search box and a banner slider.
 * onCreateView does all the setup. It picks pubs from DataService: pubs and food places filtered
 * by the beer id from the arguments, or all pubs. It adds distances and sorts nearest first when
 * NavigationActivity.mGPS can locate, fills the slider from the pub banners, and hands the list to
 * the adapter. The search callbacks then swap the adapter's data between that list and filtered
 * copies. The final list is also published as an array on NavigationActivity.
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
import android.util.Log;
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

public class PubsListFragment extends Fragment implements BaseSliderView.OnSliderClickListener, SearchView.OnQueryTextListener {

    /**
     * The list built in onCreateView. Every search filter starts from it, so it must be set before
     * any query text arrives.
     */
    private List<Pub> pubs;
    private RecyclerView pubListsRecycler;
    private PubRecyclerViewAdapter mPubRecyclerViewAdapter;
    private SearchView searchView;

    /**
     * Beer id from the arguments; null or empty means every pub is shown.
     */
    private String birraId;

    private static final String TAG = "PubsListFragment";
    private SliderLayout mBannerSlider;

    public PubsListFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps the id in the arguments bundle, which survives the fragment being recreated; onCreate
     * reads it back.
     */
    public static PubsListFragment newInstance(String birraId) {
        PubsListFragment fragment = new PubsListFragment();

        Bundle bundle = new Bundle();
        bundle.putString("birraId", birraId);

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Returning false leaves submit handling to the SearchView; filtering already runs on every
     * text change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        return false;
    }

    /**
     * Keeps pubs whose title or address contains the text ignoring case; for example, "roma"
     * matches the address "Via Roma 3". Null or empty text restores the full list. Returning false
     * lets the SearchView run its default handling too.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        List<Pub> filteredPubs = new ArrayList<>();

        if(newText != null && !newText.isEmpty()) {
            for(Pub pub : pubs) {

                if(StringUtils.containsIgnoreCase(pub.getTitle(), newText) || StringUtils.containsIgnoreCase(pub.getPosizione().getAddress(), newText)) {
                    filteredPubs.add(pub);
                }
            }
            mPubRecyclerViewAdapter.loadNewData(filteredPubs);
        }else {
            mPubRecyclerViewAdapter.loadNewData(pubs);
        }

        return false;
    }

    /**
     * Restarts automatic cycling, then opens the banner's link in a browser chooser. The link
     * comes from the slide's bundle, filled under "link" when the banners were built.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        mBannerSlider.startAutoCycle();
        intent.setData(Uri.parse(slider.getBundle().get("link").toString()));

        startActivity(Intent.createChooser(intent,"Scegli un browser:"));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            birraId = getArguments().getString("birraId");
        }
        // Without this, onCreateOptionsMenu is never called and the mappa_menu items do not
        // appear.
        setHasOptionsMenu(true);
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
        List<Pub> pubList = DataService.getPubs(getActivity().getApplicationContext());
        List<Pub> foodList = DataService.getFood(getActivity().getApplicationContext());


        pubs = new ArrayList<>();

        // With a beer id, regular pubs and then food places are scanned, keeping those whose beer
        // list contains the id. Without one, the pub list from DataService is used directly and
        // food places are left out.
        if(birraId != null && !birraId.isEmpty()) {
            for(Pub pub : pubList) {
                if(pub.getBirre().contains(birraId)) {
                    pubs.add(pub);
                }
            }
            for(Pub food : foodList) {
                if(food.getBirre().contains(birraId)) {
                    pubs.add(food);
                }
            }

        }else {
            pubs = pubList;
        }

        // If NavigationActivity.mGPS is null, no distances are set and no dialog appears. If it
        // exists but cannot locate, an alert offers the location settings and the list stays
        // unsorted.
        if (NavigationActivity.mGPS != null) {
            Log.d(TAG, "onResponse: GPS DISPONIBILE");
            if (NavigationActivity.mGPS.canGetLocation()) {
                for (Pub pub : pubs) {
                    Location pubLocation = new Location(pub.getTitle());
                    pubLocation.setLatitude(Double.parseDouble(pub.getPosizione().getLat()));
                    pubLocation.setLongitude(Double.parseDouble(pub.getPosizione().getLng()));

                    if (NavigationActivity.mGPS.getLocation() != null) {
                        // Metres to kilometres; for example, 800 m becomes 0.8. A missing fix
                        // stores 0, so those pubs sort first.
                        pub.setDistanza(pubLocation.distanceTo(NavigationActivity.mGPS.getLocation()) / 1000);
                    } else {
                        pub.setDistanza(0);
                    }
                }

                // Location updates stop once every distance is set, before sorting.
                NavigationActivity.mGPS.stopUsingGPS();

                // Ordino i pub per distanza ascendente
                Collections.sort(pubs, new Comparator<Pub>() {
                    @Override
                    public int compare(Pub pub, Pub t1) {
                        return Float.compare(pub.getDistanza(), t1.getDistanza());
                    }
                });
            } else {
                // GPS NON DISPONIBILE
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
                                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }

        // CARICO I BANNER
        for(Banner banner : DataService.getBannersPub(getActivity().getApplicationContext())) {
            // Each slide gets its own bundle holding the banner's link, which onSliderClick reads
            // back on tap.
            DefaultSliderView bannerView = new DefaultSliderView(getContext());

            bannerView.image(banner.getImmagine())
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);

            bannerView.bundle(new Bundle());
            bannerView.getBundle().putString("link",banner.getLink());

            mBannerSlider.addSlider(bannerView);
        }

        mBannerSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        // Time between automatic slides, in milliseconds.
        mBannerSlider.setDuration(4000);


        pubListsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        mPubRecyclerViewAdapter = new PubRecyclerViewAdapter(getContext(), new ArrayList<Pub>());

        pubListsRecycler.setAdapter(mPubRecyclerViewAdapter);

        // The adapter is attached empty and then filled; the search callbacks later replace its
        // data the same way.
        mPubRecyclerViewAdapter.loadNewData(pubs);

        // A snapshot array handed to NavigationActivity only when it hosts this fragment, with
        // tipoLista "pub" naming the kind of list. Later search filtering does not change it.
        Pub[] myPubs = pubs.toArray(new Pub[pubs.size()]);
        if (getActivity() instanceof NavigationActivity) {
            NavigationActivity.pubs = myPubs;
            NavigationActivity.tipoLista = "pub";
        }

        // A tap opens PubDetailActivity with the tapped Pub under the extra "pub".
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

    @Override
    public void onResume() {
        super.onResume();
        // Timed analytics event ended in onPause under the same name.
        FlurryAgent.logEvent("Lista pub", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent("Lista pub");
    }
}
