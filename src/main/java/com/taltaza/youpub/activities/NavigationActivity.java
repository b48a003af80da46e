/*
 * Hosts the app's main screen: a toolbar, a side drawer whose buttons swap fragments into one
 * content container, and a location check at startup. onCreate wires the toolbar and drawer
 * toggle, attaches the drawer button listeners, shows HomeFragment, then builds the shared
 * GPSTracker before checking location permissions. pubs, tipoLista and mGPS are public static, so
 * other classes can read or set them; here only pubs and tipoLista are read, by the toolbar
 * actions. onResume repeats the Estimote SDK requirement check on every resume.
 */
package com.taltaza.youpub.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;

import com.estimote.sdk.SystemRequirementsChecker;
import com.taltaza.youpub.R;
import com.taltaza.youpub.fragments.BeersListFragment;
import com.taltaza.youpub.fragments.ContattiFragment;
import com.taltaza.youpub.fragments.EventiListFragment;
import com.taltaza.youpub.fragments.FoodListFragment;
import com.taltaza.youpub.fragments.HomeFragment;
import com.taltaza.youpub.fragments.MappaGenerale;
import com.taltaza.youpub.fragments.PartnersListFragment;
import com.taltaza.youpub.fragments.PreferitiFragment;
import com.taltaza.youpub.fragments.PubsListFragment;
import com.taltaza.youpub.fragments.StoriaFragment;
import com.taltaza.youpub.fragments.Top10ListFragment;
import com.taltaza.youpub.model.Pub;
import com.taltaza.youpub.services.GPSTracker;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NavigationActivity extends AppCompatActivity {

    private static final String TAG = "NavigationActivity";
    public static final String BASE_URL = "http://www.nightlife.example/rest/";
    /**
     * Handed as-is to the map fragment; nothing in this class assigns it, so it stays null until
     * set from outside.
     */
    public static Pub[] pubs;
    /**
     * Request code that identifies this class's location permission request when the system
     * reports the result.
     */
    private static final int TAG_CODE_PERMISSION_LOCATION=111;
    /**
     * Picks what the list action shows: "pub" or "food"; the empty default or any other value
     * makes the action do nothing, and null would throw in the switch.
     */
    public static String tipoLista = "";
    /**
     * Replaced by a new tracker on every onCreate.
     */
    public static GPSTracker mGPS;
    private DrawerLayout mDrawer;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so the SDK's default dialogs reappear until its requirements are
        // met.
        SystemRequirementsChecker.checkWithDefaultDialogs(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_navigation);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawer, myToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        mDrawer.setDrawerListener(toggle);
        // Aligns the toolbar drawer icon with the drawer's current open or closed state.
        toggle.syncState();

        setMenuActions();
        // An empty title keeps the toolbar free of the activity label.
        setTitle("");

        setMainContent(new HomeFragment());
        // Must be created before checkGPSStatus, which dereferences mGPS.
        mGPS = new GPSTracker(this);
        checkGPSStatus();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The three checks are independent; each id matches at most one, and every item still
        // falls through to the superclass.
        if (id == R.id.action_cerca) {
            Intent intent=new Intent(getApplicationContext(),RicercaActivity.class);
            startActivity(intent);
        }
        if (id == R.id.action_mappa) {
            setMainContent(MappaGenerale.newInstance(pubs));
        }
        if (id == R.id.action_lista) {
            switch (tipoLista) {
                case "pub":
                setMainContent(new PubsListFragment());
                    break;

                case "food":
                setMainContent(new FoodListFragment());
                    break;

                default:
                    break;
            }

        }
        return super.onOptionsItemSelected(item);

    }

    public void checkGPSStatus() {

        // Both fine and coarse location must be granted; if either is missing, both are requested
        // again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {


            if (mGPS.canGetLocation) {


                // stopUsingGPS follows at once, so the tracker is used for a single read here
                // rather than continuous tracking.
                mGPS.getLocation();

                mGPS.stopUsingGPS();

            } else {

                mGPS.showSettingsAlert();
            }
        }
        else{
            // The request is asynchronous; the user's answer arrives later tagged with
            // TAG_CODE_PERMISSION_LOCATION.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION}, TAG_CODE_PERMISSION_LOCATION);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The first back press only closes an open drawer; otherwise the user must confirm before
        // leaving, and "No" just dismisses the dialog.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            new AlertDialog.Builder(this)
                    .setMessage("Sicuro di voler uscire?")
                    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Qualified super is needed inside the anonymous listener; calling
                            // onBackPressed on this activity would show the dialog again instead
                            // of leaving.
                            NavigationActivity.super.onBackPressed();
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
    }

    /**
     * Every drawer button closes the drawer, then shows a fresh fragment instance, so earlier
     * fragment state is not reused.
     */
    private void setMenuActions() {
        findViewById(R.id.menu_home_button).setOnClickListener(v -> {
            mDrawer.closeDrawer(Gravity.START);
            setMainContent(new HomeFragment());
        });
        findViewById(R.id.menu_pubs_button).setOnClickListener(v -> {
            mDrawer.closeDrawer(Gravity.START);
            setMainContent(new PubsListFragment());
        });
        findViewById(R.id.menu_beers_button).setOnClickListener(v -> {
            mDrawer.closeDrawer(Gravity.START);
            setMainContent(new BeersListFragment());
        });
        findViewById(R.id.menu_food_button).setOnClickListener(v -> {
            mDrawer.closeDrawer(Gravity.START);
            setMainContent(new FoodListFragment());
        });
        findViewById(R.id.menu_partners_button).setOnClickListener(v -> {
            mDrawer.closeDrawer(Gravity.START);
            setMainContent(new PartnersListFragment());
        });
        findViewById(R.id.menu_eventi_button).setOnClickListener(v -> {
            mDrawer.closeDrawer(Gravity.START);
            setMainContent(new EventiListFragment());
        });
        findViewById(R.id.menu_top10_button).setOnClickListener(v -> {
            mDrawer.closeDrawer(Gravity.START);
            setMainContent(new Top10ListFragment());
        });
        findViewById(R.id.menu_preferiti_button).setOnClickListener(v -> {
            mDrawer.closeDrawer(Gravity.START);
            setMainContent(new PreferitiFragment());
        });
        findViewById(R.id.menu_storia_button).setOnClickListener(v -> {
            mDrawer.closeDrawer(Gravity.START);
            setMainContent(new StoriaFragment());
        });
        findViewById(R.id.menu_contatti_button).setOnClickListener(v -> {
            mDrawer.closeDrawer(Gravity.START);
            setMainContent(new ContattiFragment());
        });
    }

    public void setMainContent(Fragment fragment) {
        // replace removes whatever fragment is in the container and the transaction is not added
        // to the back stack, so Back never returns to a previous fragment; it reaches the exit
        // dialog instead. commit runs later on the main thread and throws if called after the
        // activity's state is saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }
}
