/*
 * Shows one partner's details: logo, HTML description, address, a Google map with a marker, and
 * cards that hand off to other apps for directions, dialing, email, web, Facebook and a store
 * listing. The partner comes from the launching intent, and onCreate binds every view and listener
 * and then requests the map asynchronously. onMapReady stores the map in mMap, and setupMap places
 * the marker, so mMap stays null until that callback runs. Contact cards whose value is null or
 * empty are greyed out and lose their click listener. Each opening logs an analytics event, and
 * the options menu offers back navigation and a gallery for the same partner.
 */
package com.taltaza.youpub.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taltaza.youpub.R;
import com.taltaza.youpub.model.Partner;
import com.taltaza.youpub.services.WorkaroundMapFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PartnerDetailActivity extends AppCompatActivity implements OnMapReadyCallback {

    private static final String TAG = "PartnerDetailActivity";
    /**
     * Request code passed with the CALL_PHONE permission request in the phone card's listener.
     */
    private static final int TAG_CODE_PERMISSION_CALL = 112;

    /**
     * Read from the "partner" extra in onCreate and used by every listener and by setupMap; with
     * no such extra it is null, and the first getTitle call throws.
     */
    private Partner partner;
    /**
     * Null until onMapReady runs; the map-type listener returns early while it is null.
     */
    private GoogleMap mMap;
    private MarkerOptions partnerMarker;

    private ScrollView mScrollView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_partner_detail);

        partner = getIntent().getParcelableExtra("partner");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The up arrow shown here arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(partner.getTitle());

        ImageView logo = (ImageView) findViewById(R.id.logo);
        TextView descrizione = (TextView) findViewById(R.id.descrizione);

        CardView birreCard = (CardView) findViewById(R.id.birre_card);

        final CardView indicazioniCard = (CardView) findViewById(R.id.indicazioni_card);
        CardView telefonoCard = (CardView) findViewById(R.id.telefono_card);
        CardView emailCard = (CardView) findViewById(R.id.email_card);
        CardView webCard = (CardView) findViewById(R.id.web_card);

        //FB
        CardView facebookCard = (CardView) findViewById(R.id.facebook_card);


        final TextView indirizzo = (TextView) findViewById(R.id.indirizzo);

        //App store
        final CardView appCard = (CardView) findViewById(R.id.app_card);


        final Button normalButton = (Button) findViewById(R.id.normal_btn);
        final Button hybridButton = (Button) findViewById(R.id.hybrid_button);

        // Only a partner with this exact title, compared ignoring case, shows the store card;
        // every other partner hides it with GONE, so it takes no layout space.
        if (partner.getTitle().equalsIgnoreCase("La Preferita")) {
            appCard.setVisibility(View.VISIBLE);
        } else {
            appCard.setVisibility(View.GONE);
        }

        appCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tries the store app's market scheme first; if no activity handles it,
                // ActivityNotFoundException triggers the https fallback, which a browser can open.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.taltaza.lapreferita")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.taltaza.lapreferita")));
                }
            }
        });

        // Normal is the map's starting type, so its button starts disabled to match the pair rule
        // below.
        normalButton.setEnabled(false);

        // Mappa and Satellite act as a pair: the active type's button is disabled and grey. Before
        // the map is ready they do nothing.
        View.OnClickListener mapTypeClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap == null) return;
                // One listener serves both buttons by identity: clicking hybrid gives other =
                // normal and MAP_TYPE_HYBRID; clicking normal gives other = hybrid and
                // MAP_TYPE_NORMAL.
                Button other = v == hybridButton ? normalButton : hybridButton;
                mMap.setMapType(v == hybridButton ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);
                v.setEnabled(false);
                v.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.disabledButton));
                other.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.redText));
                other.setEnabled(true);
            }
        };
        normalButton.setOnClickListener(mapTypeClicked);
        hybridButton.setOnClickListener(mapTypeClicked);

        indicazioniCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw lat and lng strings are joined with a comma as the daddr destination;
                // for example, lat "45.1" and lng "9.2" give daddr=45.1,9.2.
                Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr="
                                + partner.getIndirizzo().getLat() + ","
                                + partner.getIndirizzo().getLng()));

                startActivity(myIntent);
            }
        });

        birreCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The beer list is copied into a new ArrayList because putStringArrayListExtra
                // takes an ArrayList. It goes under "birreDistributore", with "tipo_fragment" set
                // to "birre".
                Intent intent = new Intent(getApplicationContext(), TransitionActivity.class);

                /* Provo a parcelizzare l'arraylist di birre */

                intent.putStringArrayListExtra("birreDistributore", new ArrayList<>(partner.getBirre()));

                intent.putExtra("tipo_fragment", "birre");


                startActivity(intent);

            }
        });

        telefonoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_DIAL);

                intent.setData(Uri.parse("tel:" + partner.getTelefono()));

                // Without the grant, this click also requests CALL_PHONE. The dialer needs no
                // permission, so it opens either way.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(PartnerDetailActivity.this, new String[]{Manifest.permission.CALL_PHONE}, TAG_CODE_PERMISSION_CALL);
                }

                // startActivity runs right after requestPermissions returns, without waiting for
                // the user's answer.
                startActivity(intent);
            }
        });

        emailCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uri.fromParts encodes the address as the mailto part, and ACTION_SENDTO with
                // mailto narrows the handlers to email apps; the chooser asks every time.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", partner.getEmail(), null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Email da YouPub");
                startActivity(Intent.createChooser(intent, "Scegli un client email:"));

            }
        });

        webCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The website string is parsed as given, so its scheme decides which apps can open
                // it.
                intent.setData(Uri.parse(partner.getWebsite()));
                startActivity(Intent.createChooser(intent, "Scegli un browser:"));
            }
        });

        facebookCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(partner.getFacebook()));
                startActivity(Intent.createChooser(intent, "Scegli un browser:"));
            }
        });


        // The map fragment is declared in the layout under map_container; getMapAsync later calls
        // onMapReady on this activity.
        WorkaroundMapFragment mapContainer = (WorkaroundMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.map_container);
        mapContainer.getMapAsync(this);

        mScrollView = (ScrollView) findViewById(R.id.scroll_view);

        // When the map is touched, the scroll view is told not to intercept the gesture, so a drag
        // pans the map instead of scrolling the page.
        mapContainer.setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                mScrollView.requestDisallowInterceptTouchEvent(true);
            }
        });


        // Loads the logo asynchronously; the placeholder shows while loading and stays if loading
        // fails.
        Picasso.with(getApplicationContext())
                .load(partner.getImage())
                .error(R.drawable.placeholder)
                .placeholder(R.drawable.placeholder)
                .into(logo);

        // The description is HTML, rendered as styled text through Html.fromHtml.
        descrizione.setText(Html.fromHtml(partner.getAndroid_Content()));

        indirizzo.setText(partner.getIndirizzo().getAddress());


        // These checks must come after the listeners are attached: clearing the listener here is
        // what disables the card, and a setOnClickListener placed later would make it clickable
        // again.
        if (partner.getTelefono() == null || partner.getTelefono().isEmpty()) {
            telefonoCard.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.disabledButton));
            telefonoCard.setOnClickListener(null);
        }

        if (partner.getEmail() == null || partner.getEmail().isEmpty()) {
            emailCard.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.disabledButton));
            emailCard.setOnClickListener(null);
        }

        if (partner.getWebsite() == null || partner.getWebsite().isEmpty()) {
            webCard.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.disabledButton));
            webCard.setOnClickListener(null);
        }


        // Facebook follows the same rule; the directions and beer cards are never disabled this
        // way.
        if (partner.getFacebook() == null || partner.getFacebook().isEmpty()) {
            facebookCard.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.disabledButton));
            facebookCard.setOnClickListener(null);
        }


        /* ================================================================================
        *
        *               Flurry Agent
        *
        * ===================================================================================
        * */

        Map<String, String> params = new HashMap<>();
        // Logged on every onCreate, which includes recreation after a configuration change such as
        // rotation.
        params.put("Partner", partner.getTitle());
        FlurryAgent.logEvent("Dettaglio partner", params);



    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Storing the map here is what lets the map-type buttons act.
        mMap = googleMap;

        setupMap();

    }

    public void setupMap() {

        // Coordinates arrive as strings. parseDouble throws NumberFormatException on an empty or
        // malformed value and NullPointerException on null, so a bad value fails inside the map
        // callback.
        Double lat = Double.parseDouble(partner.getIndirizzo().getLat());
        Double lon = Double.parseDouble(partner.getIndirizzo().getLng());

        LatLng posizione = new LatLng(lat, lon);

        MarkerOptions mapMarker = new MarkerOptions().position(posizione).title(partner.getTitle());
        mMap.addMarker(mapMarker);

        // Centres the camera on the marker at zoom level 14 in one step, without animation.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(posizione, 14.0f));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gallery_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        switch (item.getItemId()) {

            case android.R.id.home:
                // The up arrow behaves exactly like the back button, so it returns to whichever
                // screen opened this one.
                onBackPressed();
                result = true;
                break;

            case R.id.action_gallery:
                // The gallery gets the same partner parcel under the same "partner" key this
                // activity reads.
                Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
                intent.putExtra("partner", partner);
                startActivity(intent);

            default:
                result = super.onOptionsItemSelected(item);

        }

        return result;
    }

}
