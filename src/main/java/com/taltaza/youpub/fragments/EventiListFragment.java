/*
 * Shows events in a vertical list with one of two sources. Without a pub it uses every event from
 * DataService, sorted by start time, and fills the banner slider. With a pub it turns that pub's
 * events into Evento objects, each placed at the pub's position. onCreate reads the pub from the
 * arguments, onCreateView chooses the branch, and tapping an event opens EventoDetailActivity. A
 * timed analytics event runs from onResume to onPause.
 */
package com.taltaza.youpub.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.flurry.android.FlurryAgent;
import com.taltaza.youpub.R;
import com.taltaza.youpub.activities.EventoDetailActivity;
import com.taltaza.youpub.adapters.EventoRecyclerViewAdapter;
import com.taltaza.youpub.model.Banner;
import com.taltaza.youpub.model.Evento;
import com.taltaza.youpub.model.Eventus;
import com.taltaza.youpub.model.Luogo;
import com.taltaza.youpub.model.Pub;
import com.taltaza.youpub.services.DataService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EventiListFragment extends Fragment implements BaseSliderView.OnSliderClickListener {

    private static final String TAG = "EventiListFragment";

    private RecyclerView eventiRecycler;
    private EventoRecyclerViewAdapter mEventoRecyclerViewAdapter;
    private Pub pub;
    private SliderLayout mBannerSlider;
    private List<Banner> banners;

    /**
     * A null pub is allowed and selects the all-events list in onCreateView.
     */
    public static EventiListFragment newInstance(Pub pub) {
        EventiListFragment fragment = new EventiListFragment();
        Bundle args = new Bundle();
        args.putParcelable("pub", pub);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Crea il browser
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Auto-cycling restarts before the browser chooser opens.
        mBannerSlider.startAutoCycle();
        // Uses the "link" stored in this slide's bundle when the banners were added in
        // onCreateView.
        intent.setData(Uri.parse(slider.getBundle().get("link").toString()));
        startActivity(Intent.createChooser(intent, "Scegli un browser:"));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pub = getArguments().getParcelable("pub");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FlurryAgent.logEvent("Lista eventi", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent("Lista eventi");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eventi_list, container, false);

        this.eventiRecycler = (RecyclerView) view.findViewById(R.id.eventi_recycler);

        this.mBannerSlider = (SliderLayout) view.findViewById(R.id.slider);

        // Only the all-events branch fills the banner slider; with a pub the slider has no slides.
        if (pub == null) {

            List<Evento> eventi = DataService.getEventi(getActivity().getApplicationContext());
            // Sorts the returned list in place by the raw start value, smallest first; for
            // example, 3.0 comes before 5.0. Collections.sort is stable, so events with equal
            // start values keep the order DataService gave them.
            Collections.sort(eventi, new Comparator<Evento>() {
                @Override
                public int compare(Evento o1, Evento o2) {
                    // Float.compare orders the values numerically and puts NaN after every number.
                    return Float.compare(o1.getDataInizioRaw(), o2.getDataInizioRaw());
                }
            });

            this.banners = DataService.getBannersEventi(getActivity().getApplicationContext());

            for (Banner banner : banners) {
                DefaultSliderView bannerView = new DefaultSliderView(getContext());
                bannerView
                        .image(banner.getImmagine())
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(this);

                // Link aperto al click sul banner
                bannerView.bundle(new Bundle());
                // Each slide keeps its own link in its bundle, which onSliderClick reads back.
                bannerView.getBundle()
                        .putString("link", banner.getLink());

                mBannerSlider.addSlider(bannerView);
            }
            mBannerSlider.setPresetTransformer(SliderLayout.Transformer.Default);
            mBannerSlider.setDuration(4000);


            // Recycler view + adapter
            eventiRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            this.mEventoRecyclerViewAdapter = new EventoRecyclerViewAdapter(getContext(), new ArrayList<Evento>());
            // The list is loaded before the adapter is attached, so the first layout already has
            // the data.
            mEventoRecyclerViewAdapter.loadNewData(eventi);
            this.eventiRecycler.setAdapter(mEventoRecyclerViewAdapter);

            // Aggiungo azione al click
            mEventoRecyclerViewAdapter.setOnItemClickListener(new EventoRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClicked(Evento evento) {
                    Intent intent = new Intent(getContext(), EventoDetailActivity.class);
                    intent.putExtra("evento", evento);
                    startActivity(intent);
                }
            });
        } else {

            // Recupero eventi pub
            List<Evento> eventiPub = new ArrayList<>();
            // One reused variable, but each pass creates a new Evento, so every list entry is a
            // separate object.
            Evento nuovoEvento;
            // Events keep the pub's own order, with no sorting as in the other branch. Fields are
            // copied one by one, and getPosizione is called for every event, so a pub without a
            // position throws here.
            for (Eventus eventoPub : pub.getEventi()) {
                nuovoEvento = new Evento();

                nuovoEvento.setDataInizio(eventoPub.getDataInizio());
                nuovoEvento.setDataFine(eventoPub.getDataFine());
                nuovoEvento.setTitle(eventoPub.getNome());
                nuovoEvento.setImage(eventoPub.getImmagine());
                nuovoEvento.setContent(eventoPub.getDescrizione());
                nuovoEvento.setLink(eventoPub.getLink());
                // Website is set to an empty string because Eventus supplies no value for it.
                nuovoEvento.setWebsite("");

                // A fresh Luogo per event built from the pub's address and coordinates, so events
                // do not share one place object.
                Luogo luogo = new Luogo();
                luogo.setAddress(pub.getPosizione().getAddress());
                luogo.setLat(pub.getPosizione().getLat());
                luogo.setLng(pub.getPosizione().getLng());

                nuovoEvento.setLuogo(luogo);

                eventiPub.add(nuovoEvento);
            }

            // Recycler view + adapter
            eventiRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            mEventoRecyclerViewAdapter = new EventoRecyclerViewAdapter(getContext(), new ArrayList<Evento>());
            // Same adapter and click handling as the all-events branch, fed with the converted pub
            // events.
            mEventoRecyclerViewAdapter.loadNewData(eventiPub);
            eventiRecycler.setAdapter(mEventoRecyclerViewAdapter);

            // Aggiungo azione al click
            mEventoRecyclerViewAdapter.setOnItemClickListener(new EventoRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClicked(Evento evento) {
                    Intent intent = new Intent(getContext(), EventoDetailActivity.class);
                    intent.putExtra("evento", evento);
                    startActivity(intent);
                }
            });
        }
        return view;
    }
}
