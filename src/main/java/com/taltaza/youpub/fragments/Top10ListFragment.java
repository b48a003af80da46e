/*
 * Downloads the top beers and a set of banners from a REST endpoint with Retrofit, and shows them
 * as a list under a banner slider. onCreateView shows a blocking progress dialog and starts the
 * asynchronous request. It then sets up the RecyclerView with an empty adapter. The callback later
 * fills that adapter and the slider and dismisses the dialog, or shows an error alert on failure.
 * Tapping a beer opens its detail screen.
 */
package com.taltaza.youpub.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.flurry.android.FlurryAgent;
import com.taltaza.youpub.R;
import com.taltaza.youpub.activities.BeerDetailActivity;
import com.taltaza.youpub.adapters.Top10RecyclerViewAdapter;
import com.taltaza.youpub.model.Banner;
import com.taltaza.youpub.model.Beer;
import com.taltaza.youpub.services.Feed;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * Fragment con la top 10 delle birre, scaricata dal server,
 * e uno slider di banner.
 */
public class Top10ListFragment extends Fragment implements BaseSliderView.OnSliderClickListener {

    private RecyclerView top10ListRecycler;
    private Top10RecyclerViewAdapter mTop10RecyclerViewAdapter;

    private ProgressDialog progress;
    private SliderLayout mBannerSlider;
    private List<Banner> banners;

    private static final String TAG = "Top10ListFragment";

    public Top10ListFragment() {
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // Cycling restarts before the link stored in the slide's bundle opens through a browser
        // chooser.
        mBannerSlider.startAutoCycle();
        intent.setData(Uri.parse(slider.getBundle().get("link").toString()));

        startActivity(Intent.createChooser(intent,"Scegli un browser:"));
    }

    /**
     * Built once per fragment instance; Gson turns the JSON response into a Feed.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("http://www.pubguide.example/rest/")
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    /**
     * Retrofit generates the implementation at runtime and resolves the topbirre path against the
     * base URL.
     */
    public static interface GetTop10Api {
        @GET("topbirre")
        Call<Feed> getBirre();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top10_list, container, false);
        RecyclerView top10RecyclerView = (RecyclerView) view.findViewById(R.id.top10_recycler_view);

        // Progress dialog
        progress = ProgressDialog.show(getActivity(), "Loading...", "Caricando la top 10", true);

        mBannerSlider = (SliderLayout) view.findViewById(R.id.slider);

        GetTop10Api top10Service = retrofit.create(GetTop10Api.class);
        Call<Feed> call = top10Service.getBirre();

        // enqueue runs the request off the main thread. On Android, Retrofit delivers these
        // callbacks on the main thread after onCreateView has returned, so
        // mTop10RecyclerViewAdapter, assigned further down, is already set when onResponse uses
        // it.
        call.enqueue(new Callback<Feed>() {
            @Override
            public void onResponse(Call<Feed> call, Response<Feed> response) {
                // An answer that comes after the screen was left has nothing to fill.
                if (!isAdded()) return;
                Feed feed = response.body();

                // Risposta senza contenuto (es. errore HTTP)
                if (feed == null) {
                    progress.dismiss();
                    return;
                }

                List<Beer> birre = feed.getBirre();

                banners = feed.getBanners();

                // Each slide carries its own link in a bundle, which onSliderClick reads back.
                for(Banner banner : banners) {
                    DefaultSliderView bannerView = new DefaultSliderView(getContext());

                    bannerView.image(banner.getImmagine())
                            .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                            .setOnSliderClickListener(Top10ListFragment.this);

                    bannerView.bundle(new Bundle());
                    bannerView.getBundle().putString("link",banner.getLink());

                    mBannerSlider.addSlider(bannerView);
                }

                // Replaces the adapter's empty initial list with the downloaded beers.
                mTop10RecyclerViewAdapter.loadNewData(birre);
                progress.dismiss();

                // The slider's transition and its 4000 ms between slides are applied only after a
                // response with content.
                mBannerSlider.setPresetTransformer(SliderLayout.Transformer.Default);
                mBannerSlider.setDuration(4000);
            }

            @Override
            public void onFailure(Call<Feed> call, Throwable t) {
                // Logged before the isAdded check, so failures are recorded even after the screen
                // is left.
                Log.e(TAG, "onFailure: error - " + t.getLocalizedMessage() );
                if (!isAdded()) return;
                // Popup di errore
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

                progress.dismiss();
            }
        });

        top10RecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mTop10RecyclerViewAdapter = new Top10RecyclerViewAdapter(getContext(), new ArrayList<Beer>());

        top10RecyclerView.setAdapter(mTop10RecyclerViewAdapter);

        // A tap opens BeerDetailActivity with the tapped Beer under the extra "birra".
        mTop10RecyclerViewAdapter.setOnItemClickListener(new Top10RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(Beer birra) {
                Intent intent = new Intent(getContext(), BeerDetailActivity.class);
                intent.putExtra("birra", birra);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Timed analytics event ended in onPause under the same name.
        FlurryAgent.logEvent("Top 10", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent("Top 10");
    }
}
