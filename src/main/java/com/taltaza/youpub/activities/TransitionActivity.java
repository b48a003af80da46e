/*
 * Hosts one list screen chosen by the tipo_fragment extra: it sets the title and places a beer,
 * pub, event or partner list fragment into R.id.content. When the ricerca flag is set, the five
 * search criteria from the extras are first copied into public fields.
 */
package com.taltaza.youpub.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.taltaza.youpub.R;
import com.taltaza.youpub.fragments.BeersListFragment;
import com.taltaza.youpub.fragments.EventiListFragment;
import com.taltaza.youpub.fragments.PartnersListFragment;
import com.taltaza.youpub.fragments.PubsListFragment;
import com.taltaza.youpub.model.Pub;

import java.util.List;

public class TransitionActivity extends AppCompatActivity{

    private static final String TAG = "TransitionActivity";

    /**
     * Stays false unless the intent carries ricerca true. The five string fields below stay null
     * in that case.
     */
    public Boolean search = false;
    public String nome;
    public String tipologia;
    public String gradazione;
    public String origine;
    public String fermentazione;

    public List<String> distributori;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transition);

        //Inisialize toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if(intent.getBooleanExtra("ricerca",false)){
            nome = intent.getStringExtra("ric_nome");
            tipologia = intent.getStringExtra("ric_tipologia");
            gradazione = intent.getStringExtra("ric_gradazione");
            origine = intent.getStringExtra("ric_origine");
            fermentazione =  intent.getStringExtra("ric_fermentazione");
            search = true;
        }

        // Callers must always set tipo_fragment. getStringExtra returns null when it is absent,
        // and the first equalsIgnoreCase would then throw.
        String tipo_fragment = intent.getStringExtra("tipo_fragment");
        // Beer lists pick a source in priority order: a non-empty produttore, then a non-empty
        // birreDistributore list, then the pub parcelable. A search from RicercaActivity sends
        // none of these, so it reaches the last branch with a null pub.
        if(tipo_fragment.equalsIgnoreCase("birre")){

            if(intent.getStringExtra("produttore") != null && !intent.getStringExtra("produttore").isEmpty()){
                setTitle(intent.getStringExtra("produttore"));
                setMainContent(BeersListFragment.newInstance(null,intent.getStringExtra("produttore"),intent.getBooleanExtra("hideDoveTrovarla",false),intent.getBooleanExtra("hideProduttore",false),null));
            }else{
                if(intent.getStringArrayListExtra("birreDistributore") != null && intent.getStringArrayListExtra("birreDistributore").size() != 0){
                    setTitle("Lista birre");
                    setMainContent(BeersListFragment.newInstance(null,null,intent.getBooleanExtra("hideDoveTrovarla",false),intent.getBooleanExtra("hideProduttore",false),intent.getStringArrayListExtra("birreDistributore")));
                }else {
                    setTitle("Lista Birre");
                    setMainContent(BeersListFragment.newInstance((Pub) intent.getParcelableExtra("pub"), null, intent.getBooleanExtra("hideDoveTrovarla", false), intent.getBooleanExtra("hideProduttore", false),null));
                }
            }
        }
        // These are separate ifs rather than else-if, but the values differ, so at most one branch
        // runs. An unknown value leaves the content area empty.
        if(tipo_fragment.equalsIgnoreCase("pubs")){
            setTitle("Dove trovarla");
            setMainContent(PubsListFragment.newInstance(intent.getStringExtra("birraID")));
        }
        if(tipo_fragment.equalsIgnoreCase("eventi")){
            setTitle("Eventi");
            // The Pub is read from the extra named eventi.
            setMainContent(EventiListFragment.newInstance((Pub) intent.getParcelableExtra("eventi")));
        }
        if(tipo_fragment.equalsIgnoreCase("distributori")){
            setTitle("Chi la distribuisce");
            setMainContent(PartnersListFragment.newInstance(intent.getIntegerArrayListExtra("distributori")));
        }
    }

    /**
     * replace swaps out whatever fragment is in R.id.content. The transaction is not added to the
     * back stack, so back leaves the activity instead of restoring an earlier fragment.
     */
    public void setMainContent(Fragment fragment){
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content,fragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like back.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
