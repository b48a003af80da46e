/*
 * Shows a two-column grid of beers, picking which beers from the fragment arguments and the
 * hosting activity: one producer, a server search, a distributor's id list, a pub's id list, or
 * the whole catalogue. onCreate reads the arguments and the search criteria, and onCreateView then
 * filters the list that DataService keeps locally. In search mode it instead sends an asynchronous
 * Retrofit request, and the callback refills the adapter later. Tapping a beer opens its detail
 * screen with flags that hide sections, and each slide of the banner slider opens its link in a
 * browser. A timed analytics event runs from onResume to onPause.
 */
package com.taltaza.youpub.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.flurry.android.FlurryAgent;
import com.taltaza.youpub.R;
import com.taltaza.youpub.activities.BeerDetailActivity;
import com.taltaza.youpub.activities.TransitionActivity;
import com.taltaza.youpub.adapters.BeerRecyclerViewAdapter;
import com.taltaza.youpub.model.Banner;
import com.taltaza.youpub.model.Beer;
import com.taltaza.youpub.model.Pub;
import com.taltaza.youpub.services.DataService;
import com.taltaza.youpub.services.Feed;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class BeersListFragment extends Fragment implements BaseSliderView.OnSliderClickListener {

    private static final String TAG = "BeersListFragment";

    private Pub pub;
    private ArrayList<String> birreDistributore;
    private GridLayoutManager lLayout;
    private BeerRecyclerViewAdapter mBeerRecyclerViewAdapter;
    /**
     * Each fragment instance builds its own Retrofit client, which uses Gson to turn response JSON
     * into Feed objects; only the search branch of onCreateView uses it.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("http://www.beerguide.example/rest/")
            .addConverterFactory(GsonConverterFactory.create()).build();

    /**
     * Static, so one list is shared by every instance of this class; each onCreateView replaces
     * it, and the search callback replaces it again when the response arrives.
     */
    public static List<Beer> birre;
    private String produttore;
    /**
     * Boxed Booleans start as false; onCreate overwrites both from the arguments whenever
     * arguments are present.
     */
    private Boolean hideDoveTrovarla = false;
    private Boolean hideProduttore = false;
    private SliderLayout mBannerSlider;
    private List<Banner> banners;

    // RICERCA
    private String ric_nome, ric_tipologia, ric_origine, ric_gradazione, ric_fermentazione;
    /**
     * Set only in onCreate when the host is a TransitionActivity with its search flag on; in
     * onCreateView it outranks the distributor and pub branches but not the producer branch.
     */
    private Boolean searching = false;
    private ProgressDialog progress;
    public Intent intent;

    /**
     * Puts every input into the argument Bundle so a re-created fragment gets them back. The
     * object parameters may be null, and null selects a later branch in onCreateView. The two
     * Boolean parameters are unboxed by putBoolean, so passing null for either throws
     * NullPointerException.
     */
    public static BeersListFragment newInstance(Pub pub, String produttore,Boolean hideDoveTrovarla, Boolean hideProduttore, ArrayList<String> birreDistributore) {
        BeersListFragment fragment = new BeersListFragment();
        Bundle args = new Bundle();
        args.putParcelable("pub", pub);
        args.putBoolean("hideDoveTrovarla",hideDoveTrovarla);
        args.putBoolean("hideProduttore",hideProduttore);
        args.putString("produttore", produttore);
        args.putStringArrayList("birreDistributore", birreDistributore);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Crea il browser
        Intent intent = new Intent(Intent.ACTION_VIEW);
        mBannerSlider.startAutoCycle();
        // Reads back the "link" that onCreateView stored in this slide's bundle when it built the
        // slider.
        intent.setData(Uri.parse(slider.getBundle().get("link").toString()));
        startActivity(Intent.createChooser(intent, "Scegli un browser:"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pub = getArguments().getParcelable("pub");
            hideDoveTrovarla = getArguments().getBoolean("hideDoveTrovarla");
            hideProduttore = getArguments().getBoolean("hideProduttore");
            produttore = getArguments().getString("produttore");
            birreDistributore = getArguments().getStringArrayList("birreDistributore");
        }
        setHasOptionsMenu(true);

        // Exact class comparison, so a subclass of TransitionActivity does not enter search mode;
        // with search on, the criteria are copied from the activity and the options menu is
        // switched off again.
        if(getActivity().getClass() == TransitionActivity.class) {
            TransitionActivity activity = (TransitionActivity) getActivity();
            if (activity.search) {
                searching = true;
                ric_nome = activity.nome;
                ric_tipologia = activity.tipologia;
                ric_gradazione = activity.gradazione;
                ric_origine = activity.origine;
                ric_fermentazione = activity.fermentazione;
                setHasOptionsMenu(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FlurryAgent.logEvent("Lista birre", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: " + "Event count finito");
        FlurryAgent.endTimedEvent("Lista birre");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.navigation, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beers_list, container, false);

        // Recupero lista delle birre
        List<Beer> tutteBirre = DataService.getBirre(getActivity().getApplicationContext());

        // Recupero lista delle birre filtrata
        birre = new ArrayList<>();

        // The branches are tried in a fixed order (producer, search, non-empty distributor list,
        // pub, everything), and only the first match fills birre. For example, a fragment given
        // both a pub and the distributor ids ["4"] shows only beer 4. The unfiltered catalogue is
        // loaded from DataService even in search mode, where it is not filtered.
        if (produttore != null) {
            // Birre di uno specifico produttore
            Log.d(TAG, "onCreateView: PRODUTTORE");
            for (Beer birra : tutteBirre) {
                // Match ignores case, so a producer of "Birrificio X" also matches the argument
                // "birrificio x".
                if (birra.getProduttore().equalsIgnoreCase(produttore)) {
                    birre.add(birra);
                }
            }
        } else if (searching) {
            // RICERCA
            Log.d(TAG, "onCreateView: " + ric_fermentazione + '/' + ric_gradazione + '/' + ric_origine + '/' + ric_tipologia + '/' + ric_nome + '/' + "%20");

            // Indeterminate, non-cancellable dialog; both onResponse and onFailure dismiss it.
            progress = ProgressDialog.show(getContext(), "Loading...", "Ricerca in corso", true);

            GetSearchApi beerService = retrofit.create(GetSearchApi.class);
            // Arguments follow the order of the path segments in GetSearchApi: fermentation,
            // gradation, origin, type, then name.
            Call<Feed> call = beerService.getBirre(ric_fermentazione, ric_gradazione, ric_origine, ric_tipologia, ric_nome);
            // enqueue returns at once. On Android, Retrofit delivers the callback on the main
            // thread after onCreateView has finished, so the adapter created further down already
            // exists. Until then the grid shows the empty birre that is loaded into the adapter
            // below.
            call.enqueue(new Callback<Feed>() {
                @Override
                public void onResponse(Call<Feed> call, Response<Feed> response) {

                    Feed feed = response.body();
                    // An HTTP error has no body and is handled as a failure.
                    if (feed == null) {
                        onFailure(call, new Exception("HTTP " + response.code()));
                        return;
                    }

                    // Replaces the shared static list with the server result; the feed's banners
                    // go into the field, while the slider keeps showing the locally stored
                    // banners.
                    birre = feed.getBirre();
                    banners = feed.getBanners();

                    // The adapter created in onCreateView is refilled in place, so the grid
                    // updates without rebuilding the view.
                    mBeerRecyclerViewAdapter.loadNewData(birre);

                    progress.dismiss();
                }

                @Override
                public void onFailure(Call<Feed> call, Throwable t) {
                    Log.e(TAG, "onFailure: " + t.getLocalizedMessage());

                    new AlertDialog.Builder(getContext())
                            .setTitle("Errore di connessione al server")
                            .setMessage("Verifica la tua connessione o riprova più tardi")

                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })

                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();

                    // Dismissed after the alert is shown, so the error dialog appears even though
                    // loading is still on screen for a moment.
                    progress.dismiss();
                }
            });
        } else if (birreDistributore != null && !(birreDistributore.size() == 0) ) {
            // Birre di uno specifico distributore
            Log.d(TAG, "onCreateView: DISTRIBUTORE");
            // The outer loop runs over the ids, so the result follows the id order: ["7","3"]
            // gives beer 7, then beer 3. A repeated id adds the beer twice, and an id that is not
            // a number throws NumberFormatException. The cost is ids × catalogue size.
            for (String id : birreDistributore) {
                for (Beer birra : tutteBirre) {
                    if (Integer.parseInt(id) == birra.getBirraId()) {
                        birre.add(birra);
                    }
                }
            }
        } else if (pub != null) {
            // Birre in un pub
            Log.d(TAG, "onCreateView: PUB");
            // Same id matching as the distributor branch, using the ids in the pub's own beer
            // list.
            List<String> birrePub = pub.getBirre();
            for (String id : birrePub) {
                for (Beer birra : tutteBirre) {
                    if (Integer.parseInt(id) == birra.getBirraId()) {
                        birre.add(birra);
                    }
                }
            }
        } else {
            // Tutte le birre
            Log.d(TAG, "onCreateView: TUTTO");
            // No filtering: the grid shows the catalogue list exactly as DataService returned it.
            birre = tutteBirre;
        }

        // Creo un LayoutManager a 2 colonne
        this.lLayout = new GridLayoutManager(getContext(), 2);

        // Recupero il RecyclerView
        RecyclerView beerListRecycler = (RecyclerView) view.findViewById(R.id.beer_recycler_view);
        // Item changes do not resize the RecyclerView itself, so layout passes can skip measuring
        // it.
        beerListRecycler.setHasFixedSize(true);

        // Imposto il LayoutManager
        beerListRecycler.setLayoutManager(lLayout);

        // Costruisco l'adapter
        this.mBeerRecyclerViewAdapter = new BeerRecyclerViewAdapter(getContext(), new ArrayList<Beer>());
        // The adapter starts empty and is then loaded with birre; in search mode that list is
        // still empty here, and the callback supplies the results.
        beerListRecycler.setAdapter(mBeerRecyclerViewAdapter);
        mBeerRecyclerViewAdapter.loadNewData(birre);

        // Aggiungo azione al click
        mBeerRecyclerViewAdapter.setOnItemClickListener(new BeerRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(Beer beer) {
                Intent intent = new Intent(getContext(), BeerDetailActivity.class);
                intent.putExtra("birra", beer);
                // When listing a pub's beers, the detail screen always hides the "where to find
                // it" section, whatever the hideDoveTrovarla argument says.
                if (pub != null) {
                    intent.putExtra("hideDoveTrovarla", true);
                } else {
                    intent.putExtra("hideDoveTrovarla", hideDoveTrovarla);
                }
                intent.putExtra("hideProduttore", hideProduttore);
                startActivity(intent);
            }
        });

        mBannerSlider = (SliderLayout) view.findViewById(R.id.slider);

        // A local list that shadows the banners field; the slider is always built from the banners
        // stored by DataService.
        List<Banner> banners = DataService.getBannersBirre(getActivity().getApplicationContext());

        // Each slide carries its own Bundle holding its link, which is how onSliderClick learns
        // which URL to open.
        for (Banner banner : banners) {
            DefaultSliderView bannerView = new DefaultSliderView(getContext());
            bannerView
                    .image(banner.getImmagine())
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);

            // Link aperto al click sul banner
            bannerView.bundle(new Bundle());
            bannerView.getBundle()
                    .putString("link", banner.getLink());

            mBannerSlider.addSlider(bannerView);
        }
        mBannerSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        // Sets the slider's auto-cycle interval to 4000.
        mBannerSlider.setDuration(4000);

        return view;
    }

    public interface GetSearchApi {
        @GET("birre/{fermentazione}/{grado_abv}/{origine}/{tipo}/{nome}/%20")
        Call<Feed> getBirre(
                @Path("fermentazione") String fermentazione,
                @Path("grado_abv") String gradazione,
                @Path("origine") String origine,
                @Path("tipo") String tipologia,
                @Path("nome") String nome
        );
    }

}
