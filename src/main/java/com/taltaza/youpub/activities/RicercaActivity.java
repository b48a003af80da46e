/*
 * Builds a beer search form: it fetches the allowed values for type, origin and fermentation from
 * a REST endpoint, lets the user pick one of each from list dialogs, and forwards all criteria to
 * TransitionActivity. The three lists stay null until the asynchronous response fills them, and a
 * non-cancelable progress dialog stays up until either callback dismisses it. On search, every
 * criterion left blank or set to "-" is sent as a single space, so TransitionActivity always
 * receives five non-null strings.
 */
package com.taltaza.youpub.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.taltaza.youpub.R;
import com.taltaza.youpub.model.Campi;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

public class RicercaActivity extends AppCompatActivity{

    private final static String TAG = "RicercaActivity";
    /**
     * Shown at the start of onCreate and dismissed in whichever Retrofit callback runs.
     */
    private ProgressDialog progress;

    /**
     * Filled from the Campi response. Each card's dialog reads the matching list both to build its
     * items and to map the tapped index back to a string.
     */
    private List<String> tipologie;
    private List<String> origini;
    private List<String> fermentazioni;
    /**
     * One GET on the relative path tipologie. Retrofit resolves it against the base URL below and
     * Gson turns the JSON body into a Campi.
     */
    public interface GetRicercaApi{

        @GET("tipologie")
        Call<Campi> getCampi();

    }

    /**
     * Built once per activity instance. Retrofit requires the base URL to end in a slash, and
     * relative paths such as tipologie are appended after rest/.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("http://www.beerfinder.example/rest/")
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ricerca);
        // The four-argument show makes an indeterminate dialog that cannot be cancelled. The form
        // stays covered until the lists arrive or the error dialog appears.
        progress = ProgressDialog.show(RicercaActivity.this,"Loading...","Caricamento tipologie",true);

        //Init toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enables the up arrow, whose android.R.id.home click is routed to onBackPressed in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Ricerca");

        //Init buttons
        Button searchButton = (Button) findViewById(R.id.search_button);
            CardView tipologiaButton = (CardView) findViewById(R.id.tipologia_button);
            CardView origineButton = (CardView) findViewById(R.id.origine_button);
            CardView fermentazioneButton = (CardView) findViewById(R.id.fermentazione_button);

        //Init text views
            final TextView tipologiaText = (TextView) findViewById(R.id.tipologia_text);
            final TextView origineText = (TextView) findViewById(R.id.origine_text);
            final TextView fermentazioneText = (TextView) findViewById(R.id.fermentazione_text);

        //Init edit texts
            final EditText nomeText = (EditText) findViewById(R.id.nome_text);
            final EditText gradazioneText = (EditText) findViewById(R.id.gradazione_text);

        //LISTENERS
            tipologiaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(RicercaActivity.this)
                            .setTitle("Scegli una tipologia")
                            .setItems(tipologie.toArray(new CharSequence[tipologie.size()]), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    tipologiaText.setText(tipologie.get(which));
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });

            origineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(RicercaActivity.this)
                            .setTitle("Scegli un paese d'origine")
                            .setItems(origini.toArray(new CharSequence[origini.size()]), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    origineText.setText(origini.get(which));
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });

            fermentazioneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(RicercaActivity.this)
                            .setTitle("Scegli un tipo di fermentazione")
                            .setItems(fermentazioni.toArray(new CharSequence[fermentazioni.size()]), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    fermentazioneText.setText(fermentazioni.get(which));
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String ric_nome;
                    String ric_tipologia;
                    String ric_gradazione;
                    String ric_origine;
                    String ric_fermentazione;

                    // Each of the five criteria follows the same rule: the field's text, or " "
                    // when it is empty. For the picker fields a literal "-" (any case) also counts
                    // as empty.
                    if(nomeText.getText().toString() != null && !nomeText.getText().toString().isEmpty()){
                        ric_nome = nomeText.getText().toString();
                    }else{
                        ric_nome = " ";
                    }

                // "-" is the placeholder prepended to tipologie and origini, so picking it clears
                // the filter. An empty label also counts as no choice.
                if(!tipologiaText.getText().toString().equalsIgnoreCase("-") && !tipologiaText.getText().toString().isEmpty()) {
                    ric_tipologia = tipologiaText.getText().toString();
                }else{
                    ric_tipologia = " ";
               }

                // The strength is passed on as typed, with no numeric check.
                if(gradazioneText.getText().toString() != null && !gradazioneText.getText().toString().isEmpty()){
                        ric_gradazione = gradazioneText.getText().toString();
                    }else{
                        ric_gradazione = " ";
                    }

                if(!origineText.getText().toString().equalsIgnoreCase("-") && !origineText.getText().toString().isEmpty()) {
                        ric_origine =  origineText.getText().toString();
                    }else{
                        ric_origine = " ";
                    }

                if(!fermentazioneText.getText().toString().equalsIgnoreCase("-") && !fermentazioneText.getText().toString().isEmpty()) {
                        ric_fermentazione =  fermentazioneText.getText().toString();
                    }else{
                        ric_fermentazione = " ";
                    }

                    // TransitionActivity reads these exact keys. tipo_fragment birre selects the
                    // beer list fragment, and ricerca true makes it copy the five ric_ values.
                    Intent transition = new Intent(getApplicationContext(),TransitionActivity.class);
                    transition.putExtra("tipo_fragment","birre");
                    transition.putExtra("ricerca",true);
                    transition.putExtra("ric_nome",ric_nome);
                    transition.putExtra("ric_tipologia",ric_tipologia);
                    transition.putExtra("ric_gradazione",ric_gradazione);
                    transition.putExtra("ric_origine",ric_origine);
                    transition.putExtra("ric_fermentazione",ric_fermentazione);

                    startActivity(transition);
                }
            });

        // The request runs off the main thread. On Android, Retrofit delivers both callbacks on
        // the main thread, so they can touch views and the dialogs directly.
        final GetRicercaApi service = retrofit.create(GetRicercaApi.class);

        Call<Campi> campi = service.getCampi();
        campi.enqueue(new Callback<Campi>() {
            @Override
            public void onResponse(Call<Campi> call, Response<Campi> response) {
                // An HTTP error has no body and is handled as a failure.
                if (response.body() == null) {
                    // Routing an empty body to onFailure reuses the error dialog and its progress
                    // dismissal.
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                tipologie = response.body().getTipologie();
                origini = response.body().getOrigine();
                fermentazioni = response.body().getFermetazione();
                // Index 0 becomes the "-" entry, so the first dialog row resets the choice.
                // fermentazioni gets no such entry.
                tipologie.add(0,"-");
                origini.add(0,"-");
                // Dismissed only after all three lists are assigned, so the pickers become
                // reachable with non-null lists.
                progress.dismiss();
            }

            @Override
            public void onFailure(Call<Campi> call, Throwable t) {
                Log.e(TAG, "onFailure: error: " + t.getLocalizedMessage());
                new AlertDialog.Builder(RicercaActivity.this)
                        .setTitle("Errore di connessione al server")
                        .setMessage("Verifica la tua connessione o riprova più tardi")
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Closing the alert also leaves this screen, since the form has no
                                // lists to offer.
                                onBackPressed();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                progress.dismiss();
            }
        }) ;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The true flag starts a timed event. onPause ends it by the same name, so the two strings
        // must match.
        FlurryAgent.logEvent("Ricerca birra",true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent("Ricerca birra");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; it behaves like the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
