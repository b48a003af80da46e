/*
 * Lists the food items of the pub passed in the intent under "pub" in a vertical RecyclerView, and
 * times a Flurry event while the screen is visible.
 */
package com.taltaza.youpub.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.taltaza.youpub.R;
import com.taltaza.youpub.adapters.CiboRecyclerViewAdapter;
import com.taltaza.youpub.model.Pub;

import java.util.ArrayList;

public class FoodActivity extends AppCompatActivity {
    private static final String TAG = "FoodActivity";

    private RecyclerView ciboListRecycler;
    private CiboRecyclerViewAdapter mCiboRecyclerViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("Food");

        // The caller must supply a Pub under this key; it is used below without a null check, so a
        // missing extra throws when getCibo is called.
        Pub pub = getIntent().getParcelableExtra("pub");

        ciboListRecycler = (RecyclerView) findViewById(R.id.cibo_recycler);
        ciboListRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // The adapter is built with an empty list and then given the pub's items through
        // loadNewData before it is attached to the RecyclerView.
        mCiboRecyclerViewAdapter = new CiboRecyclerViewAdapter(getApplicationContext(), new ArrayList<>());
        mCiboRecyclerViewAdapter.loadNewData(pub.getCibo());
        ciboListRecycler.setAdapter(mCiboRecyclerViewAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a timed event that onPause closes by the same name.
        FlurryAgent.logEvent("Lista cibi", true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent("Lista cibi");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value;
        switch (item.getItemId()) {
            // The up arrow acts as the back key.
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
