package com.taltaza.youpub;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.squareup.picasso.Picasso;
import com.taltaza.youpub.activities.EventoDetailActivity;
import com.taltaza.youpub.activities.FoodActivity;
import com.taltaza.youpub.activities.GalleryActivity;
import com.taltaza.youpub.activities.PartnerDetailActivity;
import com.taltaza.youpub.activities.PubDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.HashSet;

public class DetailsTest extends AppTestCase {

    private static GoogleMap map(FragmentActivity detail) {
        // The map arrives through a callback, so it is captured in a one-element array that the
        // lambda can write, and waitFor polls until it is set.
        SupportMapFragment fragment = (SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map_container);
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        waitFor(() -> map[0] != null);
        // The map fragment's view must hold exactly one text, matching the single place each of
        // these screens marks.
        assertEquals(1, texts(fragment.getView()).size());
        return map[0];
    }

    private static String text(Activity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** Taps each card and checks the address that the started screen opens. */
    private static void assertCardsOpen(Activity detail, int[] cards, String... addresses) {
        // Cards and addresses pair by index, so there must be at least as many addresses as cards,
        // or the lookup throws ArrayIndexOutOfBoundsException. Uri.decode lets encoded characters
        // such as spaces compare as plain text.
        for (int i = 0; i < cards.length; i++) {
            detail.findViewById(cards[i]).performClick();
            assertEquals(addresses[i], Uri.decode(nextStarted().getDataString()));
        }
    }

    private static void assertGreyAndDead(Activity detail, int... cards) {
        // The colour is resolved from resources so that it compares as a packed int with the
        // card's default background colour.
        int grey = ContextCompat.getColor(app(), R.color.disabledButton);
        for (int card : cards) {
            assertEquals(grey, ((CardView) detail.findViewById(card)).getCardBackgroundColor().getDefaultColor());
            // performClick returns false when no click listener ran, which is how a dead card
            // shows.
            assertFalse(detail.findViewById(card).performClick());
        }
        // Once every card has been tapped, no intent may have been started at all.
        assertNull(nextStarted());
    }

    /** Satellite and Mappa set their map type and swap which of the two can be tapped. */
    private static void assertMapTypeSwitches(Activity detail, GoogleMap map) {
        // Tapping Satellite sets the hybrid type and disables its own button while enabling Mappa.
        // Tapping Mappa then restores the normal type and enables Satellite again.
        detail.findViewById(R.id.hybrid_button).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertFalse(detail.findViewById(R.id.hybrid_button).isEnabled());
        assertTrue(detail.findViewById(R.id.normal_btn).isEnabled());
        detail.findViewById(R.id.normal_btn).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertTrue(detail.findViewById(R.id.hybrid_button).isEnabled());
    }

    private static String started() {
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void pubDetailShowsThePubOnItsMapAndOpensItsCards() {
        runSplash();
        PubDetailActivity detail = show(PubDetailActivity.class, "pub", pub(1));
        assertEquals("The Old Oak", detail.getTitle().toString());
        assertEquals("Via Torino 10, Milano", text(detail, R.id.indirizzo));
        GoogleMap map = map(detail);
        // The camera is centred on the pub's latitude within 0.0001 degrees.
        assertEquals(45.4620, map.getCameraTarget().latitude, 0.0001);
        assertMapTypeSwitches(detail, map);

        // Directions open a maps URL with daddr=lat,lng. For pub 1 the booking button opens a
        // mailto address, whereas pub 2 in the next test books by phone.
        assertCardsOpen(detail, new int[]{R.id.indicazioni_card, R.id.email_card, R.id.web_card, R.id.facebook_card, R.id.prenota_button},
                "http://maps.google.com/maps?daddr=45.4620,9.1850", "mailto:info@oldoak.example", "http://www.oldoak.example",
                "https://www.facebook.com/oldoak.example", "mailto:tavoli@oldoak.it");
        detail.findViewById(R.id.food_card).performClick();
        assertEquals(FoodActivity.class.getName(), started());
        detail.findViewById(R.id.preferiti_button).performClick();
        // Favourite pubs are kept by title, while favourite beers are kept by id.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getStringSet("pub_preferiti", new HashSet<>()).contains("The Old Oak"));
        shadowOf(detail).clickMenuItem(R.id.action_share);
        assertEquals("youpub://pub/1", nextStarted().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bookingByPhoneDialsWithoutTheCallPermission() {
        runSplash();
        PubDetailActivity detail = show(PubDetailActivity.class, "pub", pub(2));
        // Pub 2 books by phone, so the tap requests CALL_PHONE. The permission is not granted
        // here, and the tap ends in an ACTION_DIAL intent, which needs no permission.
        detail.findViewById(R.id.prenota_button).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        Intent dial = nextDial();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+39 02 5550101", Uri.decode(dial.getDataString()));
    }

    @Test
    public void aPubsEmptyFieldsGreyTheirCardsAndTapsDoNothing() {
        runSplash();
        PubDetailActivity detail = show(PubDetailActivity.class, "pub", pub(3));
        // Pub 3 has these fields empty, so every one of its cards, including the booking button,
        // must be grey and start nothing.
        assertGreyAndDead(detail, R.id.telefono_card, R.id.email_card, R.id.web_card, R.id.facebook_card, R.id.eventi_card,
                R.id.food_card, R.id.prenota_button);
    }

    @Test
    public void aPubLinkOpensItsDetailOnAFreshStart() throws Exception {
        runSplash();
        // Clearing Picasso's private static singleton makes the link launch run as it would in a
        // new process, with no Picasso instance yet.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        PubDetailActivity detail = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("youpub://pub/11")));
        assertEquals("Trattoria del Luppolo", detail.getTitle().toString());
        assertTrue(closesOnLink(PubDetailActivity.class, "youpub://pub/99"));
    }

    @Test
    public void foodActivityListsThePubsDishes() {
        runSplash();
        // The food card's intent is launched directly, so FoodActivity gets exactly what the pub
        // screen passed it.
        show(PubDetailActivity.class, "pub", pub(11)).findViewById(R.id.food_card).performClick();
        FoodActivity food = launch(nextStarted());
        assertEquals(asList("Risotto alla birra", "Stinco"), column(food.findViewById(R.id.cibo_recycler), 0));
    }

    @Test
    public void eventDetailShowsTheEventAndOpensItsCards() {
        runSplash();
        // Satellite tapped while the map is still loading.
        Robolectric.buildActivity(EventoDetailActivity.class, new Intent(app(), EventoDetailActivity.class).putExtra("evento", evento(1)))
                .create().get().findViewById(R.id.hybrid_button).performClick();
        // The instance built just above was only created, so its map had not arrived when
        // Satellite was tapped; getting past that tap without an exception is what it checks. A
        // new instance is then shown normally.
        EventoDetailActivity detail = show(EventoDetailActivity.class, "evento", evento(1));
        assertEquals("Festa della Birra", detail.getTitle().toString());
        assertEquals("20/5/2027 18:00 PM", text(detail, R.id.data_inizio));
        assertEquals(45.4720, map(detail).getCameraTarget().latitude, 0.0001);
        assertCardsOpen(detail, new int[]{R.id.website_card, R.id.biglietto_button, R.id.hotel_button},
                "http://www.festabirra.example", "http://biglietti.festabirra.example", "http://hotel.festabirra.example");
        detail.findViewById(R.id.gallery_card).performClick();
        assertEquals(GalleryActivity.class.getName(), started());
        detail.findViewById(R.id.calendario_button).performClick();
        Intent calendar = nextStarted();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Festa della Birra", calendar.getStringExtra("title"));
        // The calendar event spans 2 days and 5 hours: 172,800,000 + 18,000,000 = 190,800,000 ms
        // between beginTime and endTime.
        assertEquals(2 * 24 * 3600 * 1000L + 5 * 3600 * 1000L,
                calendar.getLongExtra("endTime", 0) - calendar.getLongExtra("beginTime", 0));
    }

    @Test
    public void anEventWithoutLinksDropsOrGreysItsCardsAndAnUnparsedDateOpensNoCalendar() {
        runSplash();
        EventoDetailActivity detail = show(EventoDetailActivity.class, "evento", evento(2));
        // Without ticket and hotel links, those buttons are removed from the view tree, while the
        // gallery and website cards stay but are greyed.
        assertNull(detail.findViewById(R.id.biglietto_button));
        assertNull(detail.findViewById(R.id.hotel_button));
        assertGreyAndDead(detail, R.id.gallery_card, R.id.website_card);

        EventoDetailActivity undated = show(EventoDetailActivity.class, "evento", evento(3));
        undated.findViewById(R.id.calendario_button).performClick();
        // Event 3's start date cannot be parsed, so the calendar button starts nothing.
        assertNull(nextStarted());
    }

    @Test
    public void anEventLinkOpensItsDetail() {
        runSplash();
        EventoDetailActivity detail = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("youpub://evento/2")));
        assertEquals("Degustazione belga", detail.getTitle().toString());
        assertTrue(closesOnLink(EventoDetailActivity.class, "youpub://evento/99"));
    }

    @Test
    public void laPreferitaAloneShowsTheStoreCardAndItsCardsOpen() {
        runSplash();
        PartnerDetailActivity detail = show(PartnerDetailActivity.class, "partner", partner(1));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.app_card).getVisibility());
        assertEquals("Via dei Birrai 1, Bergamo", text(detail, R.id.indirizzo));
        GoogleMap map = map(detail);
        assertEquals(45.6980, map.getCameraTarget().latitude, 0.0001);
        assertMapTypeSwitches(detail, map);
        assertCardsOpen(detail, new int[]{R.id.app_card, R.id.indicazioni_card, R.id.email_card, R.id.web_card, R.id.facebook_card},
                "market://details?id=com.taltaza.lapreferita", "http://maps.google.com/maps?daddr=45.6980,9.6770",
                "mailto:info@lapreferita.example", "http://www.lapreferita.example", "https://www.facebook.com/lapreferita.example");
        shadowOf(detail).clickMenuItem(R.id.action_gallery);
        assertEquals(GalleryActivity.class.getName(), started());
        detail.findViewById(R.id.telefono_card).performClick();
        // The partner's phone card ends in a dial intent; only the action is checked.
        assertEquals(Intent.ACTION_DIAL, nextDial().getAction());

        PartnerDetailActivity other = show(PartnerDetailActivity.class, "partner", partner(3));
        // Partner 3 keeps the store card in the view tree but sets it to GONE, unlike the beer
        // rows that are removed.
        assertEquals(View.GONE, other.findViewById(R.id.app_card).getVisibility());
        assertGreyAndDead(other, R.id.telefono_card, R.id.email_card, R.id.web_card, R.id.facebook_card);
    }

    @Test
    public void galleryShowsTheImagesOfThePartnerOrEvent() {
        runSplash();
        GalleryActivity partnerGallery = show(GalleryActivity.class, "partner", partner(1));
        assertEquals("La Preferita", partnerGallery.getTitle().toString());
        // slides returns the slider's image URLs in order, two for the partner and two for the
        // event.
        assertEquals(asList("http://img.brewhub.example/img/preferita1.png", "http://img.brewhub.example/img/preferita2.png"),
                slides(partnerGallery.findViewById(R.id.slider)));
        GalleryActivity eventGallery = show(GalleryActivity.class, "evento", evento(1));
        assertEquals("Festa della Birra", eventGallery.getTitle().toString());
        assertEquals(2, slides(eventGallery.findViewById(R.id.slider)).size());
        // The home (up) menu item finishes the gallery.
        shadowOf(eventGallery).clickMenuItem(android.R.id.home);
        assertTrue(eventGallery.isFinishing());
    }
}
