/*
 * Shows the details of one pub. The pub comes either from a VIEW intent, whose URI path is matched
 * against the pub and food lists from DataService, or from a parcelable "pub" extra, and the
 * screen finishes when neither yields one. onCreate wires cards that open other activities, the
 * dialer, an email client, a browser or Google Maps navigation, then greys out and unhooks the
 * cards whose field is empty or list is empty. The map loads asynchronously: onMapReady stores it
 * in mMap and calls setupMap, and until then the map-type buttons ignore taps. Favourites are a
 * string set of pub titles in the default SharedPreferences.
 */
package com.taltaza.youpub.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taltaza.youpub.R;
import com.taltaza.youpub.model.Pub;
import com.taltaza.youpub.services.DataService;
import com.taltaza.youpub.services.WorkaroundMapFragment;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PubDetailActivity extends AppCompatActivity implements OnMapReadyCallback {

    private static final String TAG = "PubDetailActivity";
    private Pub pub;
    /**
     * Stays null until onMapReady runs, which is why both map-type click handlers return early
     * while it is null.
     */
    private GoogleMap mMap;
    private MarkerOptions pubMarker;
    /**
     * Request code shared by the booking and phone handlers when they ask for CALL_PHONE.
     */
    private static final int TAG_CODE_PERMISSION_CALL = 112;
    /**
     * Held in a field so the map fragment's touch listener, created in onCreate, can reach the
     * scroll view.
     */
    private ScrollView mScrollView;


    /**
     * Invoked through the getMapAsync(this) call in onCreate, which runs only after pub has been
     * resolved, so setupMap can read it.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        setupMap();
    }

    /**
     * Coordinates are stored as strings and parsed here, so a non-numeric value throws
     * NumberFormatException. For example, "45.46" and "9.19" put a marker titled with the pub name
     * at that point and centre the camera there at zoom 14.
     */
    public void setupMap() {
        Double lat = Double.parseDouble(pub.getPosizione().getLat());
        Double lon = Double.parseDouble(pub.getPosizione().getLng());

        LatLng posizione = new LatLng(lat, lon);
        MarkerOptions mapMarker = new MarkerOptions().position(posizione).title(pub.getTitle());
        mMap.addMarker(mapMarker);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(posizione, 14.0f));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The true flag makes this a timed event, carrying the pub title as its "Pub" parameter;
        // onPause closes it by name.
        Map<String, String> parametri = new HashMap<>();
        parametri.put("Pub", pub.getTitle());
        FlurryAgent.logEvent("Dettaglio pub", parametri, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The name must match the one logged in onResume, or the timed event is never closed.
        FlurryAgent.endTimedEvent("Dettaglio pub");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pub_detail);

        Intent intent = getIntent();
        // Deep-link path: every slash in the URI path is stripped and the rest is compared with
        // the pub id as text. For example, a path of "/42" becomes "42" and matches a pub whose
        // getPubId() is 42.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {


            String pub_id;
            Uri data = intent.getData();
            pub_id = data.getPath();
            pub_id = pub_id.replace("/", "");

            // The loop variable shadows the field, so the match is stored explicitly in this.pub.
            // Pubs are scanned first and food entries second, so a food entry with the same id
            // overwrites a pub match.
            for(Pub pub : DataService.getPubs(getApplicationContext())) {
                if(String.valueOf(pub.getPubId()).equals(pub_id)) this.pub = pub;

            }
            for(Pub pub : DataService.getFood(getApplicationContext())) {
                if(String.valueOf(pub.getPubId()).equals(pub_id)) this.pub = pub;

            }
        } else {
            this.pub = getIntent().getParcelableExtra("pub");
        }
        // A link to a pub that is not known closes the screen.
        if (this.pub == null) {
            finish();
            return;
        }


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(this.pub.getTitle());


        final ImageView logo = (ImageView) findViewById(R.id.logo);
        final TextView descrizione = (TextView) findViewById(R.id.descrizione);


        CardView birreCard = (CardView) findViewById(R.id.birre_card);
        CardView indicazioniCard = (CardView) findViewById(R.id.indicazioni_card);
        CardView telefonoCard = (CardView) findViewById(R.id.telefono_card);
        CardView emailCard = (CardView) findViewById(R.id.email_card);
        CardView webCard = (CardView) findViewById(R.id.web_card);
        CardView facebookCard = (CardView) findViewById(R.id.facebook_card);
        CardView eventiCard = (CardView) findViewById(R.id.eventi_card);
        final CardView foodCard = (CardView) findViewById(R.id.food_card);

        TextView indirizzo = (TextView) findViewById(R.id.indirizzo);
        CardView preferitiButton = (CardView) findViewById(R.id.preferiti_button);
        CardView prenotaButton = (CardView) findViewById(R.id.prenota_button);
        final ImageView pubFavIcon = (ImageView) findViewById(R.id.pub_fav_icon);



        final Button normalButton = (Button) findViewById(R.id.normal_btn);
        final Button hybridButton = (Button) findViewById(R.id.hybrid_button);
        // The map starts in normal mode, so the normal button starts disabled and only the hybrid
        // button is clickable.
        normalButton.setEnabled(false);

        //Visualizzazione cuore preferiti con o senza spunta
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // This set is only read here. The favourites click handler copies it before editing,
        // because a set returned by getStringSet must not be modified in place.
        Set<String> pub_preferiti = prefs.getStringSet("pub_preferiti", new HashSet<String>());

        // Favourites are keyed by the pub title, not by its id, so two pubs sharing a title share
        // one favourite flag.
        if(pub_preferiti.contains(this.pub.getTitle())) {
            pubFavIcon.setImageResource(R.drawable.fav_on);
        }


        WorkaroundMapFragment mapContainer = (WorkaroundMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_container);
        // Triggers onMapReady on this activity once the map is available.
        mapContainer.getMapAsync(this);

        mScrollView = (ScrollView) findViewById(R.id.scroll_view);

        // When the map is touched, the parent ScrollView stops intercepting the gesture, so drags
        // pan the map instead of scrolling the page.
        mapContainer.setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                mScrollView.requestDisallowInterceptTouchEvent(true);
            }
        });


        eventiCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), TransitionActivity.class);

                // "tipo_fragment" tells TransitionActivity which content to show. The events
                // screen receives the pub under the "eventi" key, not "pub".
                intent.putExtra("tipo_fragment", "eventi");
                intent.putExtra("eventi", pub);
                PubDetailActivity.this.startActivity(intent);
            }
        });

        birreCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), TransitionActivity.class);

                intent.putExtra("tipo_fragment", "birre");
                intent.putExtra("pub", pub);
                // The beer list is opened for one pub, so the "where to find it" part is hidden
                // while the producer stays visible.
                intent.putExtra("hideDoveTrovarla", true);
                intent.putExtra("hideProduttore", false);
                PubDetailActivity.this.startActivity(intent);
            }
        });

        foodCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), FoodActivity.class);
                intent.putExtra("pub", pub);
                PubDetailActivity.this.startActivity(intent);
            }
        });

        indicazioniCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Invochiamo Google Maps per la navigazione
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + pub.getPosizione().getLat() + "," + pub.getPosizione().getLng()));
                startActivity(intent);
            }
        });

        prenotaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isEmailValid(pub.getPrenota())) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", pub.getPrenota(), null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Richiesta prenotazione da YouPub");
                    PubDetailActivity.this.startActivity(Intent.createChooser(intent, "Scegli un client email:"));
                } else {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + pub.getPrenota()));
                    // Without the CALL_PHONE grant this tap also requests the permission. The
                    // dialer needs none, so it is started either way.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(PubDetailActivity.this, new String[]{Manifest.permission.CALL_PHONE}, TAG_CODE_PERMISSION_CALL);
                    }
                    PubDetailActivity.this.startActivity(callIntent);

                }
            }
        });

        telefonoCard.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + pub.getTelefono()));
                // Same permission rule as the booking button: an ungranted tap also asks for the
                // permission, and the dialer opens either way.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(PubDetailActivity.this, new String[]{Manifest.permission.CALL_PHONE}, TAG_CODE_PERMISSION_CALL);
                }
                PubDetailActivity.this.startActivity(callIntent);
            }
        });

        emailCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mailto is built with Uri.fromParts, so the address is encoded as the
                // scheme-specific part and not parsed as a full URI.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", pub.getEmail(), null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Email da YouPub");
                PubDetailActivity.this.startActivity(Intent.createChooser(intent, "Scegli un client email:"));
            }
        });

        webCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(pub.getWebsite()));
                PubDetailActivity.this.startActivity(Intent.createChooser(browserIntent, "Scegli un browser:"));
            }
        });

        facebookCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(pub.getFacebook()));
                PubDetailActivity.this.startActivity(Intent.createChooser(browserIntent, "Scegli un browser:"));
            }
        });

        normalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps until onMapReady has set mMap. Each map-type button disables and
                // greys itself and re-enables the other, so only one of the two is active at a
                // time.
                if (mMap == null) return;
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                normalButton.setEnabled(false);
                normalButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.disabledButton));


                hybridButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.redText));
                hybridButton.setEnabled(true);
            }
        });

        hybridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the normal button, for hybrid mode.
                if (mMap == null) return;
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                hybridButton.setEnabled(false);
                hybridButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.disabledButton));

                normalButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.redText));
                normalButton.setEnabled(true);
            }
        });

        preferitiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                // The set is copied into a new HashSet before editing, so that the instance owned
                // by SharedPreferences is never changed. Storing a new set also ensures the change
                // is persisted.
                Set<String> pub_preferiti = new HashSet<>(prefs.getStringSet("pub_preferiti",new HashSet<String>()));

                if(pub_preferiti.contains(pub.getTitle())) {
                    pub_preferiti.remove(pub.getTitle());
                    editor.putStringSet("pub_preferiti",pub_preferiti);
                    // commit writes synchronously, so the next read in onCreate sees the updated
                    // favourites.
                    editor.commit();
                    pubFavIcon.setImageResource(R.drawable.fav_off);
                    Toast t = Toast.makeText(getApplicationContext(),"Rimosso dai preferiti",Toast.LENGTH_SHORT);
                    t.show();
                }
                else {
                    pub_preferiti.add(pub.getTitle());
                    editor.putStringSet("pub_preferiti", pub_preferiti);
                    editor.commit();
                    pubFavIcon.setImageResource(R.drawable.fav_on);
                    Toast t = Toast.makeText(getApplicationContext(),"Aggiunto ai preferiti",Toast.LENGTH_SHORT);
                    t.show();
                }



            }
        });

        // Picasso shows the placeholder while loading and also when the image fails to load.
        Picasso.with(getApplicationContext()).load(this.pub.getImage()).error(R.drawable.placeholder).placeholder(R.drawable.placeholder).into(logo);
        descrizione.setText(pub.getContent());
        indirizzo.setText(pub.getPosizione().getAddress());

        //gestione icone allegate in base alla disponibilita del campo relativo
        if(pub.getTelefono() == null || pub.getTelefono().isEmpty()){
            // These checks run after every listener has been attached, so setOnClickListener(null)
            // removes the handler. Moving them above the listener setup would leave the greyed
            // cards clickable.
            telefonoCard.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.disabledButton));
            telefonoCard.setOnClickListener(null);
        }

        if(pub.getEmail() == null || pub.getEmail().isEmpty()){
            emailCard.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.disabledButton));
            emailCard.setOnClickListener(null);
        }

        if(pub.getWebsite() == null || pub.getWebsite().isEmpty()){
            webCard.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.disabledButton));
            webCard.setOnClickListener(null);
        }

        if(pub.getFacebook() == null || pub.getFacebook().isEmpty()){
            facebookCard.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.disabledButton));
            facebookCard.setOnClickListener(null);
        }

        // getEventi and getCibo are expected to be non-null lists, and an empty list disables the
        // matching card.
        if(pub.getEventi().size() == 0){
            eventiCard.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.disabledButton));
            eventiCard.setOnClickListener(null);
        }

        if(pub.getCibo().size() == 0){
            foodCard.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.disabledButton));
            foodCard.setOnClickListener(null);
        }

        // Removing this listener also keeps isEmailValid from ever receiving a null booking value
        // from the booking handler.
        if(pub.getPrenota() == null || pub.getPrenota().isEmpty()){
            prenotaButton.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.disabledButton));
            prenotaButton.setOnClickListener(null);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        switch(item.getItemId()) {
            case R.id.action_share:
                Intent intent=new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, pub.getLink());
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, pub.getTitle());
                startActivity(Intent.createChooser(intent,"Condividi"));
                break;

            case android.R.id.home:
                this.onBackPressed();
                break;

            default:

                retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }

    public static boolean isEmailValid(String email)
    {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches())
        {
            isValid = true;
        }
        return isValid;
    }
}
