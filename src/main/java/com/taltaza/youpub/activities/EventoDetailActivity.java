/*
 * Shows the details of one evento, taken either from a parcelable extra or, when the screen is
 * opened by a VIEW link, by matching the link's path against the eventi that DataService returns.
 * onCreate fills the views, wires every card and button to the single shared onButtonPressed
 * listener, greys out or removes actions whose data is missing, and asks the map fragment for a
 * map asynchronously. The map-type buttons and setupMap rely on mMap, which is set only in
 * onMapReady, so the buttons check for null before using it. onResume and onPause bracket a timed
 * analytics event while the screen is visible.
 */
package com.taltaza.youpub.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewManager;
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
import com.taltaza.youpub.model.Evento;
import com.taltaza.youpub.services.DataService;
import com.taltaza.youpub.services.WorkaroundMapFragment;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventoDetailActivity extends AppCompatActivity implements OnMapReadyCallback {
    private static final String TAG = "EventoDetailActivity";

    /**
     * Set once in onCreate and read by every handler; if it stays null the activity finishes
     * before any view is wired.
     */
    private Evento evento;
    private MarkerOptions eventoMarker;

    /**
     * Null until onMapReady delivers the map; the map-type buttons check it before use.
     */
    private GoogleMap mMap;

    private Button normalButton;
    private Button hybridButton;
    /**
     * Kept so the map fragment's touch callback can stop the scroll view from taking over drags.
     */
    private ScrollView mScollView;

    /**
     * One listener shared by all cards and buttons, dispatching on the clicked view's id; the
     * website and gallery cards lose it in onCreate when their data is missing, and the ticket and
     * hotel cards are removed from the layout instead.
     */
    public View.OnClickListener onButtonPressed = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.gallery_card:
                    Intent gallery = new Intent(getApplicationContext(), GalleryActivity.class);
                    // Uses the same "evento" key that onCreate reads, so the receiving screen gets
                    // the whole parcelable evento.
                    gallery.putExtra("evento", evento);
                    startActivity(gallery);
                    break;
                case R.id.website_card:
                    Intent browserWebsite = new Intent(Intent.ACTION_VIEW);
                    // Uri.parse is given the raw website string; the card is only clickable when
                    // that string is non-null and non-empty.
                    browserWebsite.setData(Uri.parse(evento.getWebsite()));
                    startActivity(Intent.createChooser(browserWebsite, "Scegli un browser"));
                    break;
                // The two map-type buttons act as a pair. The active type's button is disabled and
                // grey, and the other is enabled and red. Before the map is ready they do nothing.
                case R.id.normal_btn:
                    if (mMap == null) break;
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    normalButton.setEnabled(false);
                    normalButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.disabledButton));
                    hybridButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.redText));
                    hybridButton.setEnabled(true);
                    break;
                case R.id.hybrid_button:
                    if (mMap == null) break;
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    hybridButton.setEnabled(false);
                    hybridButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.disabledButton));
                    normalButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.redText));
                    normalButton.setEnabled(true);
                    break;
                case R.id.calendario_button:
                    // Both date strings must match this pattern, with k the hour from 1 to 24 and
                    // a an AM/PM marker; if either fails to parse, the ParseException is only
                    // printed and no calendar screen opens.
                    SimpleDateFormat sdf = new SimpleDateFormat("d/M/y k:m a");
                    try {
                        long dataInizio = sdf.parse(evento.getDataInizio()).getTime();
                        long dataFine = sdf.parse(evento.getDataFine()).getTime();

                        // An ACTION_EDIT intent with the event item MIME type asks a calendar app
                        // to create an entry prefilled with the title, and with the start and end
                        // as epoch milliseconds.
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setType("vnd.android.cursor.item/event");
                        intent.putExtra("title", evento.getTitle());
                        intent.putExtra("beginTime", dataInizio);
                        intent.putExtra("endTime", dataFine);
                        intent.putExtra("allDay", false);
                        startActivity(Intent.createChooser(intent, "Aggiungi al calendario"));

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.biglietto_button:
                    Intent biglietto = new Intent(Intent.ACTION_VIEW);
                    // Only reached when the ticket link is non-empty, since onCreate removes this
                    // card otherwise; the hotel case below works the same way.
                    biglietto.setData(Uri.parse(evento.getPrenota_biglietto()));
                    startActivity(Intent.createChooser(biglietto, "Scegli un browser"));
                    break;
                case R.id.hotel_button:
                    Intent hotel = new Intent(Intent.ACTION_VIEW);
                    hotel.setData(Uri.parse(evento.getPrenota_hotel()));
                    startActivity(Intent.createChooser(hotel, "Scegli un browser"));
                    break;
            }
        }
    };

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Store the map before calling setupMap, which reads mMap, and before the map-type buttons
        // can act on it.
        mMap = googleMap;
        setupMap();
    }

    public void setupMap() {
        // The coordinates arrive as strings; a non-numeric value makes parseDouble throw
        // NumberFormatException here.
        Double lat = Double.parseDouble(evento.getLuogo().getLat());
        Double lon = Double.parseDouble(evento.getLuogo().getLng());

        LatLng posizione = new LatLng(lat, lon);
        MarkerOptions mapMarker = new MarkerOptions().position(posizione).title(evento.getTitle());

        mMap.addMarker(mapMarker);
        // Centres on the marker at zoom level 14 without animation.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(posizione, 14));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evento_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();

        // A VIEW intent means the screen was opened from a link, and the evento id is taken from
        // the link's path.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            String eventourl = uri.getPath();
            // Every slash is removed, so a path of /42 gives 42 and /a/42 gives a42, which is then
            // compared with each evento id turned into a string.
            String evento_id = eventourl.replace("/", "");
            // Look up the linked evento among the known ones
            List<Evento> eventiAvailable = DataService.getEventi(getApplicationContext());

            // The loop does not stop at the first match, so if two eventi share an id the last one
            // wins; with no match, evento stays null.
            for (Evento eventoAvailable : eventiAvailable) {
                if (String.valueOf(eventoAvailable.getEventoId()).equals(evento_id)) {
                    this.evento = eventoAvailable;
                }
            }
        } else {
            // Otherwise the caller must pass the evento as a parcelable under the "evento" key.
            this.evento = getIntent().getParcelableExtra("evento");
        }
        // A link to an evento that is not known closes the screen.
        if (this.evento == null) {
            finish();
            return;
        }

        setTitle(this.evento.getTitle());

        ImageView logo = (ImageView) findViewById(R.id.logo);

        TextView descrizione = (TextView) findViewById(R.id.descrizione);

        TextView dataInizio = (TextView) findViewById(R.id.data_inizio);
        TextView dataFine = (TextView) findViewById(R.id.data_fine);

        CardView galleryCard = (CardView) findViewById(R.id.gallery_card);
        CardView websiteCard = (CardView) findViewById(R.id.website_card);

        TextView indirizzo = (TextView) findViewById(R.id.indirizzo);

        normalButton = (Button) findViewById(R.id.normal_btn);
        hybridButton = (Button) findViewById(R.id.hybrid_button);

        CardView calendarioCard = (CardView) findViewById(R.id.calendario_button);
        CardView bigliettoCard = (CardView) findViewById(R.id.biglietto_button);
        CardView hotelCard = (CardView) findViewById(R.id.hotel_button);

        mScollView = (ScrollView) findViewById(R.id.scroll_view);


        Picasso.with(getApplicationContext())
                .load(evento.getImage())
                .error(R.drawable.placeholder)
                .placeholder(R.drawable.placeholder)
                .into(logo);


        // The content is HTML, rendered into styled text rather than shown as markup.
        descrizione.setText(Html.fromHtml(evento.getContent()));

        dataInizio.setText(evento.getDataInizio());

        dataFine.setText(evento.getDataFine());

        indirizzo.setText(evento.getLuogo().getAddress());

        // The map starts in normal mode, so its button starts disabled, matching the pair rule in
        // onButtonPressed.
        normalButton.setEnabled(false);

        WorkaroundMapFragment mapContainer = (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_container);
        // onMapReady is called later with the map; until then mMap stays null.
        mapContainer.getMapAsync(this);
        mapContainer.setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                // While the map is touched, the scroll view is told not to intercept, so drags pan
                // the map instead of scrolling the page.
                mScollView.requestDisallowInterceptTouchEvent(true);
            }
        });

        websiteCard.setOnClickListener(onButtonPressed);
        galleryCard.setOnClickListener(onButtonPressed);

        // A missing website or gallery leaves the card visible but greyed out, and unclickable,
        // because its listener, set just above, is removed again.
        if (evento.getWebsite() == null || evento.getWebsite().isEmpty()) {
            websiteCard.setOnClickListener(null);
            websiteCard.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.disabledButton));
        }

        if (evento.getGallery() == null || evento.getGallery().size() == 0) {
            galleryCard.setOnClickListener(null);
            galleryCard.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.disabledButton));
        }

        normalButton.setOnClickListener(onButtonPressed);
        hybridButton.setOnClickListener(onButtonPressed);

        calendarioCard.setOnClickListener(onButtonPressed);
        bigliettoCard.setOnClickListener(onButtonPressed);
        hotelCard.setOnClickListener(onButtonPressed);

        // Ticket and hotel cards are removed from their parent entirely when there is no link; the
        // parent is cast to ViewManager to call removeView.
        if (evento.getPrenota_biglietto() == null || evento.getPrenota_biglietto().isEmpty()) {
            ((ViewManager) bigliettoCard.getParent()).removeView(bigliettoCard);
        }

        if (evento.getPrenota_hotel() == null || evento.getPrenota_hotel().isEmpty()) {
            ((ViewManager) hotelCard.getParent()).removeView(hotelCard);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("Evento", evento.getTitle());
        // Passing true starts a timed event with the evento title as a parameter; onPause ends it
        // by the same name, so the two strings must stay equal.
        FlurryAgent.logEvent("Dettaglio evento", articleParams, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent("Dettaglio evento");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value;
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back key, returning to whatever screen
            // opened this one.
            case android.R.id.home:
                onBackPressed();
                value = true;
                break;
            default:
                value = super.onOptionsItemSelected(item);
                break;
        }

        return value;
    }
}
