/*
 * Screen that only sets activity_pubs_list as its content view; onCreate holds no other logic and
 * TAG is never read here.
 */
package com.taltaza.youpub.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.taltaza.youpub.R;

public class PubsListActivity extends AppCompatActivity {
    private static final String TAG = "PubsListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pubs_list);
    }
}
