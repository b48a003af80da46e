/*
 * Shows a branded splash, waits three seconds, then downloads seven feeds one after another and
 * keeps each result in static fields of DataService, which act as the shared store read elsewhere
 * by name. Only after the last feed arrives does saveData copy eleven of those fields to private
 * files, one file per key, as Gson JSON wrapped in Java serialization. Every path through getData
 * ends by starting NavigationActivity, whether the chain completed or stopped early. Views are
 * changed from two threads: the timer callback goes through runOnUiThread, while the Retrofit
 * callbacks already run on the main thread.
 */
package com.taltaza.youpub.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.taltaza.youpub.R;
import com.taltaza.youpub.services.DataService;
import com.taltaza.youpub.services.Feed;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

import rx.Observable;
import rx.functions.Action1;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = "SplashActivity";
    /**
     * Progress bar and label start hidden and appear when the timer fires. The label then names
     * the feed being loaded.
     */
    private ProgressBar progressBar;
    private TextView loadingText;


    /**
     * Seven endpoints, all decoded into the same Feed type. Each response is read only through the
     * getters for its own section, plus getBanners where that section has banners.
     */
    public interface GetApi{

        @GET("banners")
        Call<Feed> getBannersHome();

        @GET("pubs_v2")
        Call<Feed> getPubs();

        @GET("birre")
        Call<Feed> getBirre();

        @GET("partners")
        Call<Feed> getPartners();

        @GET("eventi")
        Call<Feed> getEventiGenerali();

        @GET("food")
        Call<Feed> getFood();

        @GET("beacons")
        Call<Feed> getBeacons();
    }

    /**
     * Base URL comes from DataService.API_URL, and the endpoint paths above are relative to it.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(DataService.API_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        TextView experienceText = (TextView) findViewById(R.id.experience_text);

        // Loads the font from the APK assets under fonts/. Only experience_text uses it.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/irish.ttf");
        experienceText.setTypeface(tf);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        loadingText = (TextView) findViewById(R.id.loading_text);
        progressBar.setVisibility(View.INVISIBLE);
        loadingText.setVisibility(View.INVISIBLE);

        // timer emits a single value after three seconds on RxJava's computation scheduler, so
        // call runs off the main thread. View changes are posted with runOnUiThread, while getData
        // is called directly because it only enqueues requests.
        Observable.timer(3, TimeUnit.SECONDS)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.VISIBLE);
                                loadingText.setText("Carico Pubs...");
                                loadingText.setVisibility(View.VISIBLE);
                            }
                        });
                        getData();
                    }
                });
    }

    public void getData(){
        // One proxy serves the whole chain. It is final so every nested callback can start the
        // next request with it.
        final GetApi dataService = retrofit.create(GetApi.class);
        Call<Feed> call = dataService.getPubs();

        // Each request starts only after the previous one has returned, in the order pubs, beers,
        // partners, events, home banners, food, beacons. Any failure skips the remaining requests
        // and opens NavigationActivity with whatever DataService already holds. An HTTP error,
        // which has no body, counts as a failure. Nothing is written to disk in that case.
        call.enqueue(new Callback<Feed>() {
            @Override
            public void onResponse(Call<Feed> call, Response<Feed> response) {
                Feed feed = response.body();
                if (feed == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                // The pubs feed also carries the banners shown for pubs, stored alongside in
                // mBannersPub.
                DataService.mPub = feed.getPubs();
                DataService.mBannersPub = feed.getBanners();

                // Each step sets the label to the next feed's name before enqueueing that request.
                loadingText.setText("Carico Birre...");

                // Started from inside the previous success callback. This nesting is what enforces
                // the order, since a request is only enqueued once its predecessor has stored its
                // data.
                dataService.getBirre().enqueue(new Callback<Feed>() {
                    @Override
                    public void onResponse(Call<Feed> call, Response<Feed> response) {
                        Feed feed = response.body();
                        if (feed == null) {
                            onFailure(call, new Exception("HTTP " + response.code()));
                            return;
                        }
                        DataService.mBirre = feed.getBirre();
                        DataService.mBannersBirre = feed.getBanners();

                        loadingText.setText("Carico Partners...");

                        dataService.getPartners().enqueue(new Callback<Feed>() {
                            @Override
                            public void onResponse(Call<Feed> call, Response<Feed> response) {
                                Feed feed = response.body();
                                if (feed == null) {
                                    onFailure(call, new Exception("HTTP " + response.code()));
                                    return;
                                }
                                // Only getPartners is kept from this feed; no banner list is
                                // stored for partners.
                                DataService.mParter = feed.getPartners();

                                loadingText.setText("Carico Eventi...");

                                dataService.getEventiGenerali().enqueue(new Callback<Feed>() {
                                    @Override
                                    public void onResponse(Call<Feed> call, Response<Feed> response) {
                                        Feed feed = response.body();
                                        if (feed == null) {
                                            onFailure(call, new Exception("HTTP " + response.code()));
                                            return;
                                        }
                                        DataService.mEventi = feed.getEventi();
                                        DataService.mBannersEventi = feed.getBanners();

                                        loadingText.setText("Carico Banners...");

                                        dataService.getBannersHome().enqueue(new Callback<Feed>() {
                                            @Override
                                            public void onResponse(Call<Feed> call, Response<Feed> response) {
                                                Feed feed = response.body();
                                                if (feed == null) {
                                                    onFailure(call, new Exception("HTTP " + response.code()));
                                                    return;
                                                }
                                                // Home banners are the only data this step stores.
                                                DataService.mBannersHome = feed.getBanners();

                                                loadingText.setText("Carico food...");

                                                dataService.getFood().enqueue(new Callback<Feed>() {
                                                    @Override
                                                    public void onResponse(Call<Feed> call, Response<Feed> response) {
                                                        Feed feed = response.body();
                                                        if (feed == null) {
                                                            onFailure(call, new Exception("HTTP " + response.code()));
                                                            return;
                                                        }
                                                        DataService.mFood = feed.getFood();
                                                        DataService.mBannersFood = feed.getBanners();

                                                        // No label change here, so the screen keeps showing
                                                        // Carico food... while beacons load.
                                                        dataService.getBeacons().enqueue(new Callback<Feed>() {
                                                            @Override
                                                            public void onResponse(Call<Feed> call, Response<Feed> response) {
                                                                Feed feed = response.body();
                                                                if (feed == null) {
                                                                    onFailure(call, new Exception("HTTP " + response.code()));
                                                                    return;
                                                                }
                                                                // Beacons complete the chain. From here DataService
                                                                // holds all eleven fields written below.
                                                                DataService.mBeacons = feed.getBeacons();
                                                                Log.d(TAG, "onResponse: "+DataService.mBeacons);
                                                                // Each key must match a case in saveData exactly, or
                                                                // the file is still created but holds an empty
                                                                // string. The eleven writes run synchronously on the
                                                                // main thread before the next activity starts.
                                                                saveData("pubs");
                                                                saveData("birre");
                                                                saveData("partners");
                                                                saveData("eventi");
                                                                saveData("banners_home");
                                                                saveData("banners_pub");
                                                                saveData("banners_birre");
                                                                saveData("banners_eventi");
                                                                saveData("food");
                                                                saveData("banners_food");
                                                                saveData("beacons");
                                                                SplashActivity.this.startActivity(new Intent(SplashActivity.this.getApplicationContext(), NavigationActivity.class));
                                                            }

                                                            @Override
                                                            public void onFailure(Call<Feed> call, Throwable t) {
                                                                // All six earlier feeds are already in memory here.
                                                                // mBeacons keeps whatever value it held before this
                                                                // call.
                                                                SplashActivity.this.startActivity(new Intent(SplashActivity.this.getApplicationContext(), NavigationActivity.class));
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onFailure(Call<Feed> call, Throwable t) {
                                                        SplashActivity.this.startActivity(new Intent(SplashActivity.this.getApplicationContext(), NavigationActivity.class));
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailure(Call<Feed> call, Throwable t) {
                                                SplashActivity.this.startActivity(new Intent(SplashActivity.this.getApplicationContext(), NavigationActivity.class));
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(Call<Feed> call, Throwable t) {
                                        SplashActivity.this.startActivity(new Intent(SplashActivity.this.getApplicationContext(), NavigationActivity.class));
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Call<Feed> call, Throwable t) {
                                SplashActivity.this.startActivity(new Intent(SplashActivity.this.getApplicationContext(), NavigationActivity.class));
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call<Feed> call, Throwable t) {
                        SplashActivity.this.startActivity(new Intent(SplashActivity.this.getApplicationContext(), NavigationActivity.class));
                    }
                });
            }

            @Override
            public void onFailure(Call<Feed> call, Throwable t) {
                // When the first request fails, every DataService field keeps the value it had
                // before getData ran.
                SplashActivity.this.startActivity(new Intent(SplashActivity.this.getApplicationContext(), NavigationActivity.class));
            }
        });
    }

    /**
     * Looks up the DataService field named by the key, turns it into a JSON string with Gson, and
     * writes that String with Java serialization. Readers therefore need
     * ObjectInputStream.readObject and a cast to String before parsing the JSON. Example:
     * saveData("food") writes mFood to food.dat under the files directory.
     */
    public void saveData(String data){
        // Writes to <filesDir>/<key>.dat and overwrites any earlier copy. The file is closed on
        // every path.
        try (FileOutputStream outStream = new FileOutputStream(getApplicationContext().getFilesDir() + "/" + data + ".dat")) {
            // Stays empty for an unknown key, so the file then holds a serialized empty string.
            String dataList = "";
            Gson gson = new Gson();

            switch (data){
                case "pubs":
                    // Gson turns a null field into the text null rather than failing, so a feed
                    // never loaded is saved as "null".
                    dataList = gson.toJson(DataService.mPub);
                    break;
                case "birre":
                    dataList = gson.toJson(DataService.mBirre);
                    break;
                case "partners":
                    dataList = gson.toJson(DataService.mParter);
                    break;
                case "eventi":
                    dataList = gson.toJson(DataService.mEventi);
                    break;
                case "banners_home":
                    dataList = gson.toJson(DataService.mBannersHome);
                    break;
                case "banners_pub":
                    dataList =  gson.toJson(DataService.mBannersPub);
                    break;
                case "banners_birre":
                    dataList =  gson.toJson(DataService.mBannersBirre);
                    break;
                case "banners_eventi":
                    dataList =  gson.toJson(DataService.mBannersEventi);
                    break;
                case "food":
                    dataList =  gson.toJson(DataService.mFood);
                    break;
                case "banners_food":
                    dataList =  gson.toJson(DataService.mBannersFood);
                    break;
                case "beacons":
                    dataList =  gson.toJson(DataService.mBeacons);
                    break;
                default:
                    break;
            }

            // Wraps the same stream. Closing it also closes outStream, and the later close by
            // try-with-resources on an already closed FileOutputStream does nothing.
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(outStream);
            objectOutputStream.writeObject(dataList);
            objectOutputStream.close();
        } catch (Exception e) {
            // Failures are only logged. Each key has its own try, so one failed file does not stop
            // the later saveData calls.
            Log.d(TAG, "onResponse1: " + e.getLocalizedMessage());
        }
    }
}
