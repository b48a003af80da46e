/*
 * Lists partners from DataService in a RecyclerView. It can be limited to the ids passed as
 * "distributori" in the arguments, and with no ids or an empty list every partner is shown.
 * Tapping a row opens PartnerDetailActivity with that partner.
 */
package com.taltaza.youpub.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.taltaza.youpub.R;
import com.taltaza.youpub.activities.PartnerDetailActivity;
import com.taltaza.youpub.adapters.PartnerRecyclerViewAdapter;
import com.taltaza.youpub.model.Partner;
import com.taltaza.youpub.services.DataService;

import java.util.ArrayList;
import java.util.List;

public class PartnersListFragment extends Fragment {
    private static final String TAG = "PartnersListFragment";

    private List<Partner> partners;
    private PartnerRecyclerViewAdapter mPartnerRecyclerViewAdapter;
    private RecyclerView partnerRecycler;
    /**
     * Partner ids from the arguments. It stays null when the fragment is created without
     * arguments.
     */
    private List<Integer> distributori;

    /**
     * The ids go into the arguments Bundle, so they survive the fragment being recreated through
     * its empty constructor.
     */
    public static PartnersListFragment newInstance(ArrayList<Integer> distributori) {
        PartnersListFragment fragment = new PartnersListFragment();
        Bundle args = new Bundle();
        args.putIntegerArrayList("distributori", distributori);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            distributori = getArguments().getIntegerArrayList("distributori");
        }
    }

    public PartnersListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_partners_list, container, false);

        partnerRecycler = (RecyclerView) view.findViewById(R.id.partnerListRecycler);

        List<Partner> tuttiPartners = DataService.getPartners(getActivity().getApplicationContext());
        partners = new ArrayList<>();

        if (distributori != null && distributori.size() != 0) {
            // The outer loop runs over the requested ids, so the result follows their order. For
            // example, ids [7, 3] list partner 7 before partner 3, and an id given twice adds its
            // partner twice.
            for (Integer distributoreID : distributori) {
                for (Partner distributore : tuttiPartners) {
                    if (distributore.getPartnerId().equals(distributoreID)) {
                        Log.d(TAG, "onCreateView: TROVATO");
                        partners.add(distributore);
                    }
                }
            }
        } else {
            // The list from DataService is used directly, without a copy.
            partners = tuttiPartners;
        }

        partnerRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        mPartnerRecyclerViewAdapter = new PartnerRecyclerViewAdapter(getContext(), new ArrayList<Partner>());
        // The adapter is filled before it is attached to the RecyclerView, so the first layout
        // already shows the partners.
        mPartnerRecyclerViewAdapter.loadNewData(partners);

        partnerRecycler.setAdapter(mPartnerRecyclerViewAdapter);

        mPartnerRecyclerViewAdapter.setOnItemClickListener(new PartnerRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(Partner partner) {
                Intent intent = new Intent(getContext(), PartnerDetailActivity.class);
                intent.putExtra("partner", partner);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        FlurryAgent.logEvent("Lista partner", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent("Lista partner");
    }
}
