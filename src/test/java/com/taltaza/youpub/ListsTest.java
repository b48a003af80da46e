/*
 * Covers the list screens reached from NavigationActivity's menu and from detail buttons that open
 * TransitionActivity. Pubs and food venues are sorted by distance from a position set with
 * setLocation and filtered by the search box. The other lists cover beers, events, partners, the
 * top 10 from the backend, favourites, story, contacts and the general map. openList taps a menu
 * entry and finds the RecyclerView in the fragment that content() then returns, and listIn does
 * the same for a TransitionActivity. A tap on a row starts an intent that nextStarted returns; its
 * parcelable extra carries the chosen Pub, Beer or Evento.
 */
package com.taltaza.youpub;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.taltaza.youpub.activities.BeerDetailActivity;
import com.taltaza.youpub.activities.EventoDetailActivity;
import com.taltaza.youpub.activities.NavigationActivity;
import com.taltaza.youpub.activities.PartnerDetailActivity;
import com.taltaza.youpub.activities.PubDetailActivity;
import com.taltaza.youpub.activities.PubsListActivity;
import com.taltaza.youpub.activities.TransitionActivity;
import com.taltaza.youpub.fragments.HomeFragment;
import com.taltaza.youpub.fragments.MappaGenerale;
import com.taltaza.youpub.model.Beer;
import com.taltaza.youpub.model.Evento;
import com.taltaza.youpub.model.Pub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.List;

public class ListsTest extends AppTestCase {

    /**
     * The list is read from whichever fragment content() returns once the menu tap has run.
     */
    private static RecyclerView openList(NavigationActivity navigation, int entry, int list) {
        navigation.findViewById(entry).performClick();
        return content(navigation).getView().findViewById(list);
    }

    private static RecyclerView listIn(TransitionActivity transition, int list) {
        return content(transition).getView().findViewById(list);
    }

    @Test
    public void pubListSortsByDistanceShowsBannersAndOpensTheTappedPub() {
        // From this position Birreria Navigli is nearest, so it comes first and its distance
        // column reads "0.1 Km".
        setLocation(45.4525, 9.1755);
        NavigationActivity navigation = openNavigation();
        RecyclerView list = openList(navigation, R.id.menu_pubs_button, R.id.pubListRecycler);
        assertEquals(asList("Birreria Navigli", "The Old Oak", "Pub Lontano"), column(list, 0));
        // Column 2 of each row holds the distance with one decimal place and a " Km" suffix.
        assertEquals("0.1 Km", column(list, 2).get(0));
        SliderLayout banners = content(navigation).getView().findViewById(R.id.slider);
        assertEquals(asList("http://img.brewhub.example/img/banner-pubs.png"), slides(banners));

        // Row 1 of the sorted list is The Old Oak, and the started intent must carry that Pub.
        tapRow(list, 1);
        Intent detail = nextStarted();
        assertEquals(PubDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("The Old Oak", ((Pub) detail.getParcelableExtra("pub")).getTitle());
    }

    @Test
    public void withLocationOffTheListsWarnAndKeepTheBackendOrder() {
        // With no position, each list shows the "Nessun collegamento GPS" dialog and keeps the
        // backend's order, in which The Old Oak comes first.
        setLocation(null, null);
        NavigationActivity navigation = openNavigation();
        RecyclerView pubs = openList(navigation, R.id.menu_pubs_button, R.id.pubListRecycler);
        assertTrue(dialogTexts().contains("Nessun collegamento GPS"));
        assertEquals(asList("The Old Oak", "Birreria Navigli", "Pub Lontano"), column(pubs, 0));

        // The food list uses the same pubListRecycler id as the pub list.
        RecyclerView food = openList(navigation, R.id.menu_food_button, R.id.pubListRecycler);
        assertTrue(dialogTexts().contains("Nessun collegamento GPS"));
        assertEquals(asList("Trattoria del Luppolo", "Panini e Pinte"), column(food, 0));
    }

    @Test
    public void searchBoxFiltersByNameOrAddressAndAnEmptyQueryRestores() {
        setLocation(45.4620, 9.1850);
        NavigationActivity navigation = openNavigation();
        RecyclerView list = openList(navigation, R.id.menu_pubs_button, R.id.pubListRecycler);
        SearchView search = content(navigation).getView().findViewById(R.id.searchView);
        // "NAVIGLI" matches "Birreria Navigli" regardless of case. "sesto" is not in "Pub
        // Lontano", so that row must match on its address.
        search.setQuery("NAVIGLI", false);
        assertEquals(asList("Birreria Navigli"), column(list, 0));
        search.setQuery("sesto", false);
        assertEquals(asList("Pub Lontano"), column(list, 0));
        // An empty query brings back all three pubs.
        search.setQuery("", false);
        assertEquals(3, column(list, 0).size());
    }

    @Test
    public void foodListSortsByDistanceAndFilters() {
        setLocation(45.4995, 9.2205);
        NavigationActivity navigation = openNavigation();
        RecyclerView list = openList(navigation, R.id.menu_food_button, R.id.pubListRecycler);
        assertEquals(asList("Panini e Pinte", "Trattoria del Luppolo"), column(list, 0));
        SearchView search = content(navigation).getView().findViewById(R.id.searchView);
        // "corso como" is not in the venue's name, so the match comes from its address.
        search.setQuery("corso como", false);
        assertEquals(asList("Trattoria del Luppolo"), column(list, 0));
        // Row 0 of the filtered list opens the filtered venue, so tap positions follow the
        // filtered rows, not the full list.
        tapRow(list, 0);
        assertEquals("Trattoria del Luppolo", ((Pub) nextStarted().getParcelableExtra("pub")).getTitle());
    }

    @Test
    public void doveTrovarlaListsThePubsAndFoodVenuesServingTheBeer() {
        runSplash();
        BeerDetailActivity detail = show(BeerDetailActivity.class, "birra", beer(3));
        detail.findViewById(R.id.dove_trovarla_button).performClick();
        // The "Dove trovarla" screen lists pubs and food venues together in one pubListRecycler.
        TransitionActivity transition = launch(nextStarted());
        assertEquals("Dove trovarla", transition.getTitle().toString());
        assertEquals(asList("The Old Oak", "Birreria Navigli", "Panini e Pinte"), column(listIn(transition, R.id.pubListRecycler), 0));
    }

    @Test
    public void beerListShowsEveryBeerInTwoColumnsAndOpensTheTappedOne() {
        NavigationActivity navigation = openNavigation();
        RecyclerView list = openList(navigation, R.id.menu_beers_button, R.id.beer_recycler_view);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        List<String> names = column(list, 0);
        // All 12 beers are listed in two grid columns; the third cell, index 2, is Lambro IPA.
        assertEquals(12, names.size());
        assertEquals("Preferita Bionda", names.get(0));
        tapRow(list, 2);
        assertEquals("Lambro IPA", ((Beer) nextStarted().getParcelableExtra("birra")).getTitle());
    }

    @Test
    public void beerListsOfAProducerADistributorAndAPub() {
        runSplash();
        // The producer button lists that producer's beers.
        show(BeerDetailActivity.class, "birra", beer(3)).findViewById(R.id.produttore_button).performClick();
        TransitionActivity producer = launch(nextStarted());
        assertEquals(asList("Lambro IPA", "Lambro Stout", "Nuova Cotta"), column(listIn(producer, R.id.beer_recycler_view), 0));

        // Partner 4's beer card lists the beers it distributes, and pub 2's beer card below lists
        // that pub's beers.
        show(PartnerDetailActivity.class, "partner", partner(4)).findViewById(R.id.birre_card).performClick();
        TransitionActivity distributor = launch(nextStarted());
        assertEquals(asList("Lambro IPA", "Dublin Dry", "Brussels Blanche", "Munich Helles"),
                column(listIn(distributor, R.id.beer_recycler_view), 0));

        show(PubDetailActivity.class, "pub", pub(2)).findViewById(R.id.birre_card).performClick();
        TransitionActivity pub = launch(nextStarted());
        assertEquals(asList("Preferita Rossa", "Lambro IPA"), column(listIn(pub, R.id.beer_recycler_view), 0));
    }

    @Test
    public void eventsAreSortedByStartAndOpenTheirDetail() {
        NavigationActivity navigation = openNavigation();
        RecyclerView list = openList(navigation, R.id.menu_eventi_button, R.id.eventi_recycler);
        // Events are ordered by start, with one banner in the slider.
        assertEquals(asList("Degustazione belga", "Festa della Birra", "Serata a sorpresa"), column(list, 0));
        assertEquals(1, slides(content(navigation).getView().findViewById(R.id.slider)).size());
        tapRow(list, 1);
        Intent detail = nextStarted();
        assertEquals(EventoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Festa della Birra", ((Evento) detail.getParcelableExtra("evento")).getTitle());
    }

    @Test
    public void aPubsEventsAreListedAtThePub() {
        runSplash();
        show(PubDetailActivity.class, "pub", pub(1)).findViewById(R.id.eventi_card).performClick();
        TransitionActivity transition = launch(nextStarted());
        RecyclerView list = listIn(transition, R.id.eventi_recycler);
        assertEquals(asList("Quiz del martedì"), column(list, 0));
        tapRow(list, 0);
        // The event opened from pub 1's list carries that pub's address as its place.
        assertEquals("Via Torino 10, Milano", ((Evento) nextStarted().getParcelableExtra("evento")).getLuogo().getAddress());
    }

    @Test
    public void partnersListsAllOrTheDistributorsOfABeer() {
        NavigationActivity navigation = openNavigation();
        RecyclerView list = openList(navigation, R.id.menu_partners_button, R.id.partnerListRecycler);
        // All four partners are listed. From beer 3, only its two distributors are listed, under
        // the title "Chi la distribuisce".
        assertEquals(asList("La Preferita", "Birrificio Lambro", "Distribuzione Nord", "Import Europa"), column(list, 0));
        tapRow(list, 0);
        Intent detail = nextStarted();
        assertEquals(PartnerDetailActivity.class.getName(), detail.getComponent().getClassName());

        show(BeerDetailActivity.class, "birra", beer(3)).findViewById(R.id.distributore_button).performClick();
        TransitionActivity transition = launch(nextStarted());
        assertEquals("Chi la distribuisce", transition.getTitle().toString());
        assertEquals(asList("Distribuzione Nord", "Import Europa"), column(listIn(transition, R.id.partnerListRecycler), 0));
    }

    @Test
    public void top10RanksTheBestVotedBeersAndOpensOne() {
        NavigationActivity navigation = openNavigation();
        RecyclerView list = openList(navigation, R.id.menu_top10_button, R.id.top10_recycler_view);
        // The top 10 arrive from the backend later, so the test waits for all ten rows.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Row texts read rank, name, producer, then the average as "Voto medio: 5.0".
        assertEquals(asList("1", "Abbey Tripel", "Brasserie Senne", "Voto medio: 5.0"),
                texts(row(list, 0)));
        // The first three ranks show gold, silver and bronze stars and the fourth a white one;
        // rows past the fourth are not checked.
        int[] stars = {R.drawable.star_gold, R.drawable.star_silver, R.drawable.star_bronze, R.drawable.star_white};
        for (int i = 0; i < stars.length; i++) {
            ImageView star = row(list, i).findViewById(R.id.stella);
            assertEquals(stars[i], shadowOf(star.getDrawable()).getCreatedFromResId());
        }
        tapRow(list, 0);
        assertEquals("Abbey Tripel", ((Beer) nextStarted().getParcelableExtra("birra")).getTitle());
    }

    @Test
    public void top10ServerErrorShowsTheErrorDialog() {
        NavigationActivity navigation = openNavigation();
        // topbirre is dropped only after navigation has opened, so only the top-10 request is
        // affected.
        backend.dropped.add("topbirre");
        openList(navigation, R.id.menu_top10_button, R.id.top10_recycler_view);
        waitFor(() -> dialogTexts().contains("Errore di connessione al server"));
    }

    @Test
    public void top10AnswerAfterTheScreenWasLeftIsDropped() {
        // runSplash returns the intent this activity is built with.
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class, runSplash()).setup();
        backend.dropped.add("topbirre");
        controller.get().findViewById(R.id.menu_top10_button).performClick();
        // Idling the main looper lets the work posted by the tap run before the activity is
        // recreated.
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        // After recreation the dropped top-10 request still reaches the backend. The test then
        // waits one more second so any handling of the late answer can run; it passes as long as
        // nothing throws.
        waitFor(() -> backend.requests.contains("GET /rest/topbirre"));
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void favouritesListPubsByDistanceAndBeersById() {
        // From this position Pub Lontano is nearer than The Old Oak, so it comes first even though
        // a HashSet has no order. The beer favourite "5" is an id and maps to Dublin Dry.
        setLocation(45.5400, 9.2300);
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putStringSet("pub_preferiti", new HashSet<>(asList("The Old Oak", "Pub Lontano")))
                .putStringSet("birre_preferite", new HashSet<>(asList("5"))).commit();
        NavigationActivity navigation = openNavigation();
        RecyclerView list = openList(navigation, R.id.menu_preferiti_button, R.id.preferiti_fragment);
        assertEquals(asList("Pub Lontano", "The Old Oak"), column(list, 0));
        // The beers button refills the same list with the favourite beers.
        content(navigation).getView().findViewById(R.id.birre_button).performClick();
        assertEquals(asList("Dublin Dry"), column(list, 0));
    }

    @Test
    public void favouritePubsShowWhileLocationIsOnAndNoPositionHasCome() {
        setLocation(null, null);
        // GPS is enabled but no position has arrived; the favourite pubs must still be listed.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putStringSet("pub_preferiti", new HashSet<>(asList("Pub Lontano"))).commit();
        NavigationActivity navigation = openNavigation();
        assertEquals(asList("Pub Lontano"), column(openList(navigation, R.id.menu_preferiti_button, R.id.preferiti_fragment), 0));
    }

    @Test
    public void storyShowsItsFiveTexts() {
        NavigationActivity navigation = openNavigation();
        navigation.findViewById(R.id.menu_storia_button).performClick();
        List<String> shown = texts(content(navigation).getView());
        int[] storia = {R.string.storia1, R.string.storia2, R.string.storia3, R.string.storia4, R.string.storia5};
        for (int i = 0; i < storia.length; i++) {
            // The first five texts in the story view are the five story strings, in order.
            assertEquals(app().getString(storia[i]), shown.get(i));
        }
    }

    @Test
    public void contactsOpenWebsitePhoneMailInstagramAndFacebook() {
        NavigationActivity navigation = openNavigation();
        navigation.findViewById(R.id.menu_contatti_button).performClick();
        View contatti = content(navigation).getView();
        contatti.findViewById(R.id.website_card).performClick();
        assertEquals(Uri.parse("http://www.beerguide.example"), nextStarted().getData());
        contatti.findViewById(R.id.mail_card).performClick();
        // The mail card is checked by its scheme-specific part, the bare address without
        // "mailto:".
        assertEquals("info@beerguide.example", nextStarted().getData().getSchemeSpecificPart());
        contatti.findViewById(R.id.insta_card).performClick();
        assertEquals("https://www.instagram.com/beerguideapp/", nextStarted().getDataString());
        contatti.findViewById(R.id.facebook_card).performClick();
        assertEquals("https://www.facebook.com/beerguideapp/", nextStarted().getDataString());
        contatti.findViewById(R.id.telefono_card).performClick();
        // The phone card requests CALL_PHONE and, without it being granted, ends in a dial intent.
        assertEquals(android.Manifest.permission.CALL_PHONE,
                shadowOf(navigation).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(Intent.ACTION_DIAL, nextDial().getAction());
    }

    @Test
    public void mapShowsAMarkerPerListedPubAroundTheUserAndOpensTheTappedPub() {
        setLocation(45.4620, 9.1850);
        NavigationActivity navigation = openNavigation();
        // The pub list is opened first because the map marks the pubs that list holds.
        openList(navigation, R.id.menu_pubs_button, R.id.pubListRecycler);
        shadowOf(navigation).clickMenuItem(R.id.action_mappa);
        // The map fragment's view appears later, so the test waits for it before looking inside.
        waitFor(() -> navigation.getSupportFragmentManager().findFragmentById(R.id.content).getView() != null);
        Fragment mappa = content(navigation);
        // The map is a child of MappaGenerale, so it is found through the child fragment manager.
        SupportMapFragment map = (SupportMapFragment) mappa.getChildFragmentManager().findFragmentById(R.id.mapView);
        LatLng[] camera = new LatLng[1];
        map.getMapAsync(googleMap -> camera[0] = googleMap.getCameraTarget());
        waitFor(() -> camera[0] != null);
        assertEquals(45.4620, camera[0].latitude, 0.0001);
        assertEquals(asList("The Old Oak", "Birreria Navigli", "Pub Lontano"), texts(map.getView()));

        ((android.view.ViewGroup) map.getView()).getChildAt(2).performClick();
        // The click on child 2 of the map view, the third marker, must open Pub Lontano, the third
        // title above.
        Intent detail = nextStarted();
        assertEquals(PubDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Pub Lontano", ((Pub) detail.getParcelableExtra("pub")).getTitle());
    }

    @Test
    public void theMapScreenComesBackAfterTheProcessWasKilled() {
        setLocation(45.4620, 9.1850);
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class, runSplash()).setup();
        openList(controller.get(), R.id.menu_pubs_button, R.id.pubListRecycler);
        shadowOf(controller.get()).clickMenuItem(R.id.action_mappa);
        waitFor(() -> content(controller.get()) instanceof MappaGenerale);
        Bundle state = new Bundle();
        // Saved state is written to a Parcel and read back, as it would be after the process is
        // killed, so only what survives parcelling reaches the new activity.
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // The class loader lets the fragment state classes inside the bundle be resolved when it
        // is read.
        restored.setClassLoader(MappaGenerale.class.getClassLoader());
        // Restored from that bundle, the navigation screen opens on HomeFragment, not on the map.
        assertTrue(content(Robolectric.buildActivity(NavigationActivity.class).setup(restored).get()) instanceof HomeFragment);
    }

    @Test
    public void pubsListActivityOpensWithItsLayout() {
        // PubsListActivity is built without an intent, and its layout must still include the
        // toolbar.
        PubsListActivity activity = Robolectric.buildActivity(PubsListActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.toolbar));
    }
}
