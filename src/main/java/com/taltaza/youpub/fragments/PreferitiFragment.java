/*
 * Shows the user's favourite pubs or beers in one RecyclerView, with two buttons acting as tabs
 * between them. onCreate reads both favourite sets once from the default shared preferences.
 * caricaPubs and caricaBirre then match those sets against the full catalogues from DataService:
 * pubs by title, beers by numeric id. Each loader installs its own layout manager and adapter, so
 * whichever ran last owns the list, and pubs are shown first. When NavigationActivity.mGPS can
 * locate, pubs also get a distance in kilometres and are sorted nearest first.
 */
package com.taltaza.youpub.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.taltaza.youpub.R;
import com.taltaza.youpub.activities.BeerDetailActivity;
import com.taltaza.youpub.activities.NavigationActivity;
import com.taltaza.youpub.activities.PubDetailActivity;
import com.taltaza.youpub.adapters.BeerRecyclerViewAdapter;
import com.taltaza.youpub.adapters.PubRecyclerViewAdapter;
import com.taltaza.youpub.model.Beer;
import com.taltaza.youpub.model.Pub;
import com.taltaza.youpub.services.DataService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PreferitiFragment extends Fragment {

    private List<Pub> pubs;
    private List<Beer> birre;
    private RecyclerView preferitiRecycler;
    private PubRecyclerViewAdapter mPubRecyclerViewAdapter;
    private BeerRecyclerViewAdapter mBeerRecyclerViewAdapter;
    private TextView pubsButton;
    private TextView birreButton;

    /**
     * Titles of favourite pubs and string ids of favourite beers. Android requires sets returned
     * by getStringSet to stay unmodified, and this class only reads them.
     */
    private Set<String> birrePreferite;
    private Set<String> pubPreferiti;


    private static final String TAG = "PreferitiFragment";

    public PreferitiFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inizializzo le preferenze
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // A missing key yields a new empty set, so the matching loader just produces an empty
        // list.
        birrePreferite = preferences.getStringSet("birre_preferite", new HashSet<String>());
        pubPreferiti = preferences.getStringSet("pub_preferiti", new HashSet<String>());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_preferiti, container, false);

        pubsButton = (TextView) view.findViewById(R.id.pubs_button);
        birreButton = (TextView) view.findViewById(R.id.birre_button);

        pubsButton.setOnClickListener(buttonClicked);
        birreButton.setOnClickListener(buttonClicked);
        // The pubs tab starts disabled because the first load below shows pubs; a disabled button
        // marks the tab on screen.
        pubsButton.setEnabled(false);

        preferitiRecycler = (RecyclerView) view.findViewById(R.id.preferiti_fragment);

        // Loads the initial pubs tab. A non-empty list kept from an earlier view makes this call
        // skip.
        if(pubs == null || pubs.size() == 0) {
            caricaPubs();
        }

        return view;
    }

    /**
     * One listener for both buttons, told apart by view id. Each branch disables and greys the
     * pressed button, re-enables the other in the primary dark colour, and reloads the matching
     * list. This keeps exactly one of the two buttons disabled at a time.
     */
    private View.OnClickListener buttonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case (R.id.pubs_button):
                    // Stile del botton "Pubs"
                    pubsButton.setEnabled(false);
                    pubsButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.disabledButton));

                    // Stile del botton "Birre" (utilizzabile)
                    birreButton.setEnabled(true);
                    birreButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));

                    // Caricamento Pubs
                    caricaPubs();

                    break;

                case (R.id.birre_button):
                    // Stile del botton "Birre" (disabilitato)
                    birreButton.setEnabled(false);
                    birreButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.disabledButton));

                    // Stile del botton "Pubs" (utilizzabile)
                    pubsButton.setEnabled(true);
                    pubsButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));

                    // Caricamento Birre
                    caricaBirre();
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Starts a timed analytics event that onPause ends. Both calls must use the same name for
        // the duration to be recorded.
        FlurryAgent.logEvent("Preferiti", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent("Preferiti");
    }

    /**
     * Rebuilds the favourite pubs from scratch on every call. Each saved name scans the whole
     * catalogue, and every pub whose title equals it ignoring case is added. Two catalogue pubs
     * with the same title therefore both appear.
     */
    public void caricaPubs() {

        // Inizializzo la lista
        pubs = new ArrayList<>();

        // Aggiungo i pub preferiti
        for(String nomePreferito : pubPreferiti) {
            for (Pub pub : DataService.getPubs(getActivity().getApplicationContext())) {
                if (nomePreferito.equalsIgnoreCase(pub.getTitle())) {
                    pubs.add(pub);
                }
            }
        }

        // Distances and sorting happen only when NavigationActivity.mGPS reports it can locate.
        // Otherwise pubs stay in the order the favourite set yielded them.
        if (NavigationActivity.mGPS.canGetLocation()) {
            for(Pub pub : pubs) {
                Location pubLocation = new Location(pub.getTitle());
                pubLocation.setLatitude(Double.parseDouble(pub.getPosizione().getLat()));
                pubLocation.setLongitude(Double.parseDouble(pub.getPosizione().getLng()));

                if (NavigationActivity.mGPS.getLocation() != null) {
                    // distanceTo returns metres, so dividing by 1000 stores kilometres; for
                    // example, 2,500 m becomes 2.5.
                    pub.setDistanza(pubLocation.distanceTo(NavigationActivity.mGPS.getLocation()) / 1000);
                } else {
                    // Without a current fix the distance is 0, which sorts that pub to the top.
                    pub.setDistanza(0);
                }
            }

            NavigationActivity.mGPS.stopUsingGPS();

            // Ordino i pub per distanza ascendente
            Collections.sort(pubs, new Comparator<Pub>() {
                @Override
                public int compare(Pub pub, Pub t1) {
                    return Float.compare(pub.getDistanza(), t1.getDistanza());
                }
            });
        }

        // Caricamento nel RecyclerView
        preferitiRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter starts empty and receives the list through loadNewData, replacing any beer
        // adapter set earlier.
        mPubRecyclerViewAdapter = new PubRecyclerViewAdapter(getContext(), new ArrayList<Pub>());
        mPubRecyclerViewAdapter.loadNewData(pubs);

        preferitiRecycler.setAdapter(mPubRecyclerViewAdapter);

        // A tap opens PubDetailActivity with the Pub under the extra "pub". putExtra only accepts
        // it because Pub is serialisable or parcelable.
        mPubRecyclerViewAdapter.setOnItemClickListener(new PubRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(Pub pub) {
                Intent intent = new Intent(getContext(), PubDetailActivity.class);
                intent.putExtra("pub", pub);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the favourite beers by parsing each saved id as an int and comparing it with
     * getBirraId. A saved value that is not a valid integer throws NumberFormatException. The
     * result is shown in a two-column grid, which replaces the pubs list's layout manager and
     * adapter.
     */
    public void caricaBirre() {
        // Inizializzo la lista
        birre = new ArrayList<>();

        // Aggiungo le birre preferite
        for(String preferitaId : birrePreferite) {
            for(Beer birra : DataService.getBirre(getActivity().getApplicationContext())) {
                if(Integer.parseInt(preferitaId) == birra.getBirraId()) {
                    birre.add(birra);
                }
            }
        }

        // Tells the RecyclerView its own size does not depend on the adapter contents, so item
        // changes need no relayout of the view itself.
        preferitiRecycler.setHasFixedSize(true);
        preferitiRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mBeerRecyclerViewAdapter = new BeerRecyclerViewAdapter(getContext(), new ArrayList<Beer>());
        mBeerRecyclerViewAdapter.loadNewData(birre);
        preferitiRecycler.setAdapter(mBeerRecyclerViewAdapter);

        mBeerRecyclerViewAdapter.setOnItemClickListener(new BeerRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(Beer birra) {
                Intent intent = new Intent(getContext(), BeerDetailActivity.class);
                intent.putExtra("birra", birra);
                startActivity(intent);
            }
        });

    }
}
