/*
 * Shows the details of one beer, lets the user rate it through a remote service, toggles it as a
 * favourite and opens related lists or a share sheet. onCreate finds the beer, either by matching
 * the id in a VIEW link against DataService.getBirre or from a parcelable extra, then fills the
 * views and removes rows whose data is empty. The voto field is read from DBHelper in onCreate and
 * shared with the rating listener: zero sends a first vote, any other value sends a vote change,
 * and a successful reply writes the new vote back to the database and the field. A nested static
 * helper stores JSON values as strings in SharedPreferences.
 */
package com.taltaza.youpub.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.github.ornolfr.ratingview.RatingView;
import com.google.gson.annotations.SerializedName;
import com.taltaza.youpub.R;
import com.taltaza.youpub.model.Beer;
import com.taltaza.youpub.services.DBHelper;
import com.taltaza.youpub.services.DataService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class BeerDetailActivity extends AppCompatActivity {

    private static final String TAG = "BeerDetailActivity";

    /**
     * Set from intent extras in onCreate; when true, the matching button is removed from the
     * layout, and the producer flag is passed on when the producer list is opened.
     */
    private Boolean hideDoveTrovarla = false;
    private Boolean hideProduttore = false;
    private TextView mediaVoto;
    private Beer birra;
    /**
     * The user's own stored vote for this beer, with 0 meaning no vote yet; it decides between the
     * vote and change-vote requests.
     */
    private Integer voto;
    private RatingView ratingBar;
    private DBHelper dbHelper;
    private ImageView beerFavIcon;
    /**
     * Created when a rating change starts and dismissed by whichever request callback runs, so it
     * is shared across the listener and both callbacks.
     */
    private ProgressDialog progress;

    /**
     * Built once per activity instance; the Gson converter turns the JSON reply into VotoResponse,
     * matching fields by their SerializedName.
     */
    Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://www.beerapp.example/rest/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

    /**
     * Both calls post form fields to the same endpoint; the second also sends cambio_voto and the
     * previous vote so the server can replace the earlier vote instead of adding one.
     */
    public interface PostVotoBirra {
        @FormUrlEncoded
        @POST("vota_birra")
        Call<VotoResponse> vota(@Field("birra_id") String birra_id, @Field("voto") Float indirizzo);

        @FormUrlEncoded
        @POST("vota_birra")
        Call<VotoResponse> cambia_voto(@Field("birra_id") String birra_id, @Field("voto") Float indirizzo, @Field("cambio_voto") String cambio_voto, @Field("voto_precedente") Float voto_precedente);
    }

    public class Voto {
        Integer idBirra;
        Float voto;
    }

    /**
     * Reply body of a vote; nuova_media is the beer's average after the vote, read from the JSON
     * key nuova_media.
     */
    public class VotoResponse {
        @SerializedName("nuova_media")
        Float nuova_media;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beer_detail);

        dbHelper = new DBHelper(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView produttore = (TextView) findViewById(R.id.dett_beer_produttore);
        TextView tipologia = (TextView) findViewById(R.id.dett_beer_tipologia);
        TextView gradazione = (TextView) findViewById(R.id.dett_beer_gradazione);
        ImageView logo = (ImageView) findViewById(R.id.dett_beer_immagine);
        mediaVoto = (TextView) findViewById(R.id.dett_media_voto);

        LinearLayout fermentazioneLayout = (LinearLayout)findViewById(R.id.layout_fermentazione);
        LinearLayout temperaturaLayout = (LinearLayout)findViewById(R.id.layout_temperatura);
        LinearLayout coloreLayout = (LinearLayout)findViewById(R.id.layout_colore);
        LinearLayout profumiLayout = (LinearLayout)findViewById(R.id.layout_profumi);
        LinearLayout ibuLayout = (LinearLayout)findViewById(R.id.layout_ibu);
        LinearLayout platoLayout = (LinearLayout)findViewById(R.id.layout_plato);

        TextView fermentazioneText = (TextView)findViewById(R.id.dett_fermentazione);
        TextView temperaturaText = (TextView)findViewById(R.id.dett_temperatura);
        TextView coloreText = (TextView)findViewById(R.id.dett_colore);
        TextView profumiText = (TextView)findViewById(R.id.dett_profumi);
        TextView ibuText = (TextView)findViewById(R.id.dett_IBU);
        TextView platoText = (TextView)findViewById(R.id.dett_plato);

        TextView descrizioneText = (TextView)findViewById(R.id.dett_descrizione);

        CardView produttoreButton = (CardView)findViewById(R.id.produttore_button);
        CardView doveTrovarlaButton = (CardView)findViewById(R.id.dove_trovarla_button);
        CardView preferitiButton = (CardView)findViewById(R.id.preferiti_button);
        CardView distributoreButton = (CardView)findViewById(R.id.distributore_button);

        beerFavIcon = (ImageView)findViewById(R.id.beer_fav_icon);

        ratingBar = (RatingView) findViewById(R.id.rating_view);

        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // Every slash is stripped from the link path, so a path of "/42" gives the id "42";
            // the id is then compared as text with each beer's id.
            String birra_id = intent.getData().getPath().replace("/", "");
            List<Beer> birre = DataService.getBirre(getApplicationContext());
            // The loop does not stop at a match, so if two beers share an id the last one wins; no
            // match leaves birra null.
            for ( Beer birra : birre ) {
                if (String.valueOf(birra.getBirraId()).equals(birra_id))
                    this.birra = birra;
            }
        }
        else {
            this.birra = getIntent().getParcelableExtra("birra");
        }
        // A link to a beer that is not in the list closes the screen.
        if (this.birra == null) {
            finish();
            return;
        }
        toolbar.setTitle(this.birra.getTitle());

        // Read only after birra is known, because the early finish above skips the rest of setup.
        hideDoveTrovarla = intent.getBooleanExtra("hideDoveTrovarla", false);
        hideProduttore = intent.getBooleanExtra("hideProduttore", false);

        // The cursor is read for at most its first row and is closed right after, whether or not a
        // vote was found.
        Cursor voto_birra = dbHelper.getVoto(this.birra.getBirraId());
        voto = 0;
        if (voto_birra.getCount() != 0) {
            voto_birra.moveToFirst();
            voto = voto_birra.getInt(voto_birra.getColumnIndex("birra_voto"));
        }
        voto_birra.close();

        // Both branches end with the bar showing the stored vote, 0 when the beer has not been
        // rated.
        if (voto != 0)
            ratingBar.setRating(voto);
        else
            ratingBar.setRating(0);

        // Attached after the initial rating is set, so setting the stored value does not itself
        // send a vote.
        addListenerOnRatingBar();

        // A beer with no distributor ids has no distributor button; removing the view takes it out
        // of its parent layout rather than hiding it.
        if (this.birra.getDistributore().size() == 0){
            ((ViewManager)distributoreButton.getParent()).removeView(distributoreButton);
        }

        if (hideDoveTrovarla){
            ((ViewManager)doveTrovarlaButton.getParent()).removeView(doveTrovarlaButton);
        }
        if (hideProduttore) {
            ((ViewManager)produttoreButton.getParent()).removeView(produttoreButton);
        }

        this.setTitle(birra.getTitle());

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Only read here to pick the icon; a beer not in the set keeps whatever icon the layout
        // declares.
        Set<String> lista_preferiti = sharedPref.getStringSet("birre_preferite", new HashSet<String>());

        if (lista_preferiti.contains(birra.getBirraId().toString())){
            beerFavIcon.setImageResource(R.drawable.fav_on);
        }

        produttore.setText(birra.getProduttore());
        tipologia.setText(birra.getTipoDiBirra());
        gradazione.setText(birra.getGradoAbv() + "% vol.");
        // The placeholder is shown while loading and also replaces the image if loading fails.
        Picasso.with(getApplicationContext()).load(birra.getImage()).error(R.drawable.placeholder).placeholder(R.drawable.placeholder).into(logo);

        // The stored average is text; for example "3.46" is shown as "3.5", using the device
        // locale's decimal separator, and an empty or missing value is shown as "-".
        if (birra.getMediaVoti() != null && !birra.getMediaVoti().isEmpty()) {
            float media = Float.parseFloat(birra.getMediaVoti());
            mediaVoto.setText(String.format("%.1f", media));
        }
        else
            mediaVoto.setText("-");

        // Each optional field follows the same rule: a non-empty value fills its text view,
        // otherwise the whole row is removed so no empty label remains.
        if (birra.getFermentazione() != null && !birra.getFermentazione().isEmpty())
            fermentazioneText.setText(birra.getFermentazione());
        else
            ((ViewManager)fermentazioneLayout.getParent()).removeView(fermentazioneLayout);

        if (birra.getTemperatura() != null && !birra.getTemperatura().isEmpty())
            temperaturaText.setText(birra.getTemperatura());
        else
            ((ViewManager)temperaturaLayout.getParent()).removeView(temperaturaLayout);

        if (birra.getColore() != null && !birra.getColore().isEmpty())
            coloreText.setText(birra.getColore());
        else
            ((ViewManager)coloreLayout.getParent()).removeView(coloreLayout);

        if (birra.getProfumi() != null && !birra.getProfumi().isEmpty())
            profumiText.setText(birra.getProfumi());
        else
            ((ViewManager)profumiLayout.getParent()).removeView(profumiLayout);

        if (birra.getIbu() != null && !birra.getIbu().isEmpty())
            ibuText.setText(birra.getIbu());
        else
            ((ViewManager)ibuLayout.getParent()).removeView(ibuLayout);

        if (birra.getPlato() != null && !birra.getPlato().isEmpty())
            platoText.setText(birra.getPlato());
        else
            ((ViewManager)platoLayout.getParent()).removeView(platoLayout);

        if (birra.getContent() != null && !birra.getContent().isEmpty())
            descrizioneText.setText(birra.getContent());
        else
            ((ViewManager)descrizioneText.getParent()).removeView(descrizioneText);

        // All four cards share one listener that branches on the view id.
        produttoreButton.setOnClickListener(buttonClicked);
        doveTrovarlaButton.setOnClickListener(buttonClicked);
        preferitiButton.setOnClickListener(buttonClicked);
        distributoreButton.setOnClickListener(buttonClicked);
    }

    /**
     * Starts a timed analytics event tagged with the beer title each time the screen becomes
     * visible; onPause ends it, so each visible period is timed once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Map<String, String> params = new HashMap<String, String>();
        params.put("Birra", birra.getTitle());
        FlurryAgent.logEvent("Dettaglio birra", params, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent("Dettaglio birra");
    }

    public void addListenerOnRatingBar() {

        ratingBar.setOnRatingChangedListener(new RatingView.OnRatingChangedListener() {
            // Runs on every rating change; the blocking progress dialog stays up until one of the
            // request callbacks dismisses it.
            public void onRatingChange(float oldRating, float newRating) {
                progress = ProgressDialog.show(BeerDetailActivity.this, "Votando...", "", true);
                PostVotoBirra service = retrofit.create(PostVotoBirra.class);
                Call<VotoResponse> call;
                // voto is the last vote this screen knows of, so the first rating sends a plain
                // vote and later ones send a change with the previous value, for example changing
                // 3 to 5 sends voto 5 and voto_precedente 3.
                if (voto == 0)
                    call = service.vota("" + birra.getBirraId(), newRating);
                else
                    call = service.cambia_voto("" + birra.getBirraId(), newRating, "YES", voto.floatValue());

                // The request runs in the background and its callbacks are delivered on the main
                // thread, which is why they can touch views directly.
                call.enqueue(new retrofit2.Callback<VotoResponse>() {
                    @Override
                    public void onResponse(Call<VotoResponse> call, Response<VotoResponse> response) {

                        final VotoResponse votoResponse = response.body();
                        // An HTTP error has no body and is handled as a failure.
                        if (votoResponse == null) {
                            onFailure(call, new Exception("HTTP " + response.code()));
                            return;
                        }

                        // The label is updated from the server's new average, not recalculated
                        // locally.
                        mediaVoto.setText(String.format("%.1f", votoResponse.nuova_media));

                        Toast.makeText(BeerDetailActivity.this, String.format("Nuova media: %.1f", votoResponse.nuova_media), Toast.LENGTH_SHORT).show();
                        // The branch must mirror the one that chose the request: a first vote
                        // inserts a row, a change updates it, and voto is set either way so the
                        // next change is sent as a change.
                        if (voto == 0) {
                            // The rating is truncated to an int before saving, so a rating of 3.5
                            // is stored as 3.
                            dbHelper.insertVoto(birra.getBirraId(), (int)newRating);
                            voto = (int) newRating;
                        }
                        else {
                            dbHelper.updateVoto(birra.getBirraId(), (int)newRating);
                            voto = (int)newRating;
                        }
                        progress.dismiss();
                    }

                    @Override
                    public void onFailure(Call<VotoResponse> call, Throwable t) {
                        Log.e(TAG, "onFailure: error: " + t.getLocalizedMessage() );
                        new AlertDialog.Builder(BeerDetailActivity.this)
                                .setTitle("Errore di connessione al server")
                                .setMessage("Verifica la tua connessione o riprova più tardi")
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                        progress.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Created as a field initializer, which runs before onCreate, so the listener exists when
     * onCreate attaches it.
     */
    private View.OnClickListener buttonClicked = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.produttore_button:
                    Intent intent_produttore = new Intent(getApplicationContext(), TransitionActivity.class);
                    // The extras tell TransitionActivity which list to show; producer and hide
                    // flags use the same extra names that onCreate reads.
                    intent_produttore.putExtra("tipo_fragment", "birre");
                    intent_produttore.putExtra("hideDoveTrovarla", hideDoveTrovarla);
                    intent_produttore.putExtra("hideProduttore", true);
                    intent_produttore.putExtra("produttore", birra.getProduttore());

                    startActivity(intent_produttore);
                    break;
                case R.id.dove_trovarla_button:
                    Intent intent_dove_trovarla = new Intent(getApplicationContext(), TransitionActivity.class);
                    intent_dove_trovarla.putExtra("tipo_fragment", "pubs");
                    intent_dove_trovarla.putExtra("hideDoveTrovarla", true);
                    // The beer id is sent as a string, unlike the distributor ids, which go as an
                    // integer list.
                    intent_dove_trovarla.putExtra("birraID", birra.getBirraId().toString());
                    startActivity(intent_dove_trovarla);
                    break;
                case R.id.preferiti_button:
                    final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // The set returned by SharedPreferences must not be changed in place, so it is
                    // copied first; the copy is what gets stored back.
                    Set<String> lista_preferiti = new HashSet<>(sharedPref.getStringSet("birre_preferite", new HashSet<String>()));

                    // Toggling: a present id is removed and the icon set to off, an absent id is
                    // added and the icon set to on.
                    if (lista_preferiti.contains(birra.getBirraId().toString())){
                        lista_preferiti.remove(birra.getBirraId().toString());
                        editor.putStringSet("birre_preferite", lista_preferiti);
                        // commit writes synchronously, so the preference is saved before the toast
                        // appears.
                        editor.commit();
                        beerFavIcon.setImageResource(R.drawable.fav_off);
                        Toast.makeText(getApplicationContext(), "Rimosso dai preferiti", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        lista_preferiti.add(birra.getBirraId().toString());
                        editor.putStringSet("birre_preferite", lista_preferiti);
                        editor.commit();
                        beerFavIcon.setImageResource(R.drawable.fav_on);
                        Toast.makeText(getApplicationContext(), "Aggiunto ai preferiti", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.distributore_button:

                    Intent intent_dist = new Intent(getApplicationContext(), TransitionActivity.class);
                    intent_dist.putExtra("tipo_fragment", "distributori");
                    // The extra needs an ArrayList<Integer>, so the distributor ids are copied
                    // into one.
                    ArrayList<Integer> arrayList = new ArrayList<>(birra.getDistributore());
                    intent_dist.putIntegerArrayListExtra("distributori", arrayList);
                    startActivity(intent_dist);
                    break;
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.share_menu, menu);

        // Returning true makes the inflated share menu show in the toolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow acts like the back button, returning to whatever screen
                // opened this one.
                onBackPressed();
                break;
            case R.id.action_share:
                // The beer's link is sent as plain text with its title as subject, and the chooser
                // lets the user pick the target app each time.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, birra.getLink());
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, birra.getTitle());
                startActivity(Intent.createChooser(sharingIntent, "Condividi"));
                break;
            default:
                // Items not handled here go to the superclass, and its result is returned.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Stores JSON values as strings in a named private preferences file, under the caller's key
     * prefixed with "json"; for example key "birre" is kept under "jsonbirre".
     */
    public static class JSONSharedPreferences {
        private static final String PREFIX = "json";

        public static void saveJSONObject(Context c, String prefName, String key, JSONObject object) {
            SharedPreferences settings = c.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(PREFIX + key, object.toString());
            editor.commit();
        }

        public static void saveJSONArray(Context c, String prefName, String key, JSONArray array) {
            SharedPreferences settings = c.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(PREFIX + key, array.toString());
            editor.commit();
        }

        public static JSONObject loadJSONObject(Context c, String prefName, String key) throws JSONException {
            SharedPreferences settings = c.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            // A missing key loads as an empty object; a stored string that is not valid JSON
            // throws JSONException.
            return new JSONObject(settings.getString(PREFIX + key, "{}"));
        }

        public static JSONArray loadJSONArray(Context c, String prefName, String key) throws JSONException {
            SharedPreferences settings = c.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            // A missing key loads as an empty array, mirroring loadJSONObject.
            return new JSONArray(settings.getString(PREFIX + key, "[]"));
        }

        public static void remove(Context c, String prefName, String key) {
            SharedPreferences settings = c.getSharedPreferences(prefName, Context.MODE_PRIVATE);

            // The editor is only opened and committed when the prefixed key exists, so removing an
            // absent key writes nothing.
            if (settings.contains(PREFIX + key)) {
                SharedPreferences.Editor editor = settings.edit();
                editor.remove(PREFIX + key);
                editor.commit();
            }
        }
    }
}
