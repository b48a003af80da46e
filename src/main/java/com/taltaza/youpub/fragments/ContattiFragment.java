/*
 * Contact screen with five cards, each launching an external app through an implicit intent: a
 * browser chooser for the website and two social pages, the dialer with a fixed number, and an
 * email client with a preset subject. One shared listener handles all five cards and picks the
 * action by the clicked view's id. A timed analytics event runs from onResume to onPause.
 */
package com.taltaza.youpub.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.taltaza.youpub.R;

public class ContattiFragment extends Fragment {

    private static final String TAG = "ContattiFragment";
    /**
     * Request code sent with the CALL_PHONE permission request; a result callback can use it to
     * recognise that request.
     */
    private static final int TAG_CODE_PERMISSION_CALL = 112;

    @Override
    public void onResume() {
        super.onResume();
        FlurryAgent.logEvent("Contatti", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        FlurryAgent.endTimedEvent("Contatti");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contatti, container, false);

        // Card buttons
        CardView telefono_btn = (CardView) view.findViewById(R.id.telefono_card);
        CardView mail_btn = (CardView) view.findViewById(R.id.mail_card);
        CardView insta_btn = (CardView) view.findViewById(R.id.insta_card);
        CardView facebook_btn = (CardView) view.findViewById(R.id.facebook_card);
        CardView website_bto = (CardView) view.findViewById(R.id.website_card);

        // Click
        telefono_btn.setOnClickListener(onButtonClicked);
        // All five cards share a single listener, which tells them apart by view id in its switch.
        mail_btn.setOnClickListener(onButtonClicked);
        insta_btn.setOnClickListener(onButtonClicked);
        facebook_btn.setOnClickListener(onButtonClicked);
        website_bto.setOnClickListener(onButtonClicked);

        return view;
    }

    /**
     * Field initialiser, so the listener already exists before onCreateView attaches it to the
     * cards.
     */
    private View.OnClickListener onButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent;

            // Any id without a case falls through the switch, and that click does nothing.
            switch (v.getId()) {
                case R.id.website_card:
                    // Crea il browser
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://www.beerguide.example"));
                    startActivity(Intent.createChooser(intent, "Scegli un browser:"));
                    break;
                case R.id.telefono_card:
                    int allow;
                    // Seleziona il telefono
                    intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // has to start the call.
                    intent.setData(Uri.parse("tel:+39 555 0100000"));

                    allow = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE);

                    // Il dialer non richiede permessi, quindi si apre comunque
                    if (allow != PackageManager.PERMISSION_GRANTED) {
                        // The permission request is asynchronous, so the dialer below starts
                        // without waiting for the user's answer.
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.CALL_PHONE},
                                TAG_CODE_PERMISSION_CALL);
                    }
                    startActivity(intent);
                    break;
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email,
                // with the address taken from the URI.
                case R.id.mail_card:
                    // Seleziona il client mail
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto","info@beerguide.example", null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Email da YouPub");
                    startActivity(Intent.createChooser(intent, "Scegli un client email:"));
                    break;
                // Same browser-chooser pattern as the website card, with the Instagram page as the
                // target.
                case R.id.insta_card:
                    // Crea il browser
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.instagram.com/beerguideapp/"));
                    startActivity(Intent.createChooser(intent, "Scegli un browser:"));
                    break;
                case R.id.facebook_card:
                    // Crea il browser
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://www.facebook.com/beerguideapp/"));
                    startActivity(Intent.createChooser(intent, "Scegli un browser:"));
                    break;
            }
        }
    };
}
