/*
 * Shows an array of pubs as markers on a Google map. The array arrives in the arguments as
 * parcelables and is copied into a Pub array in onCreate. onCreateView asks the child
 * SupportMapFragment for the map, and onMapReady then stores it and runs setupMap. setupMap places
 * one marker per pub, records which pub each marker belongs to and centres the camera on the GPS
 * position. Tapping a marker's info window looks up its pub and opens PubDetailActivity.
 */
package com.taltaza.youpub.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taltaza.youpub.R;
import com.taltaza.youpub.activities.NavigationActivity;
import com.taltaza.youpub.activities.PubDetailActivity;
import com.taltaza.youpub.model.Pub;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MappaGenerale extends Fragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {
    private static final String TAG = "MappaGenerale";
    private static final String ARG_PARAM1 = "pubs";
    private Pub[] mPubs;
    private MapView mappa;
    private GoogleMap mMap;
    /**
     * Lets onInfoWindowClick find the pub behind a marker, because the marker itself only carries
     * the title.
     */
    private Map<Marker, Pub> allMarkersMap = new HashMap<>();

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        setupMap();
    }


    /**
     * Must run after onMapReady has set mMap and after onCreate has filled mPubs.
     */
    public void setupMap(){

        mMap.setOnInfoWindowClickListener(this);

        // Coordinates are stored as strings, so each is parsed to a double before the marker is
        // placed.
        for(Pub pub : mPubs){

            Double lat = Double.parseDouble(pub.getPosizione().getLat());
            Double lon = Double.parseDouble(pub.getPosizione().getLng());

            LatLng posizione = new LatLng(lat, lon);
            MarkerOptions mapMarker = new MarkerOptions().position(posizione).title(pub.getTitle());

            Marker myMarker = mMap.addMarker(mapMarker);
            allMarkersMap.put(myMarker,pub);

        }

        // The camera is centred on the shared GPS helper's position at zoom level 14, not on the
        // pubs, so markers far from the user may start off-screen.
        LatLng user = new LatLng(NavigationActivity.mGPS.getLatitude(), NavigationActivity.mGPS.getLongitude());
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(user,14));



    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The marker is looked up in the map filled by setupMap, and its pub is passed to the
        // detail screen as the "pub" extra.
        Pub pub = allMarkersMap.get(marker);

        Intent intent = new Intent(getContext(), PubDetailActivity.class);
        intent.putExtra("pub", pub);
        startActivity(intent);
    }

    public static MappaGenerale newInstance(Pub[] pubs) {
        MappaGenerale fragment = new MappaGenerale();
        Bundle args = new Bundle();
        args.putParcelableArray(ARG_PARAM1,pubs);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Arguments restored from a parcel hold a Parcelable[], so the pubs are copied out.
            Parcelable[] pubs = getArguments().getParcelableArray(ARG_PARAM1);
            mPubs = pubs == null ? null : Arrays.copyOf(pubs, pubs.length, Pub[].class);
        }

        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.lista_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView: ");
        View view = inflater.inflate(R.layout.fragment_map, container, false);

        // The map fragment is a child declared in fragment_map. getMapAsync returns at once and
        // onMapReady is called later, when the map can be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
        mapFragment.getMapAsync(this);

        return view;
    }



}
