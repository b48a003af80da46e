/*
 * Drives BeerDetailActivity under Robolectric, using the AppTestCase helpers and its backend,
 * which records requests and can be told to drop or fail an endpoint. The tests cover the shown
 * fields, sharing, deep links and voting, and check the request each vote sends and the vote kept
 * in DBHelper. They also cover the favourite toggle kept in default shared preferences and the
 * JSONSharedPreferences helper. Most tests call runSplash before show, and votes are awaited with
 * waitFor because their results arrive later.
 */
package com.taltaza.youpub;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.ornolfr.ratingview.RatingView;
import com.taltaza.youpub.activities.BeerDetailActivity;
import com.taltaza.youpub.services.DBHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

public class BeerDetailTest extends AppTestCase {

    /**
     * Reads a TextView's text; a missing id gives a null view, and getText then throws a
     * NullPointerException.
     */
    private static String text(BeerDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** The user taps the middle of the given star of the rating bar. */
    private static void rate(BeerDetailActivity detail, float stars) {
        RatingView rating = detail.findViewById(R.id.rating_view);
        // Puts x at the centre of the chosen star inside the padded width. For example, with width
        // 500, no padding, 5 stars and stars 4, x = 500 * 3.5 / 5 = 350, the middle of the fourth
        // star.
        float x = rating.getPaddingLeft() + (rating.getWidth() - rating.getPaddingLeft() - rating.getPaddingRight()) * (stars - 0.5f) / rating.getNumStars();
        long now = SystemClock.uptimeMillis();
        // A down at the view's vertical centre and an up at the same x 50 ms later make one tap.
        rating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, rating.getHeight() / 2f, 0));
        rating.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, rating.getHeight() / 2f, 0));
    }

    private static Integer storedVote(int beerId) {
        // try-with-resources closes the cursor; when no row exists for the beer, moveToFirst is
        // false and null means no stored vote.
        try (Cursor cursor = new DBHelper(app()).getVoto(beerId)) {
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("birra_voto")) : null;
        }
    }

    @Test
    public void beerDetailShowsItsFieldsAndShares() {
        runSplash();
        BeerDetailActivity detail = show(BeerDetailActivity.class, "birra", beer(3));
        assertEquals("Lambro IPA", detail.getTitle().toString());
        assertEquals("Birrificio Lambro", text(detail, R.id.dett_beer_produttore));
        assertEquals("IPA", text(detail, R.id.dett_beer_tipologia));
        assertEquals("6.0% vol.", text(detail, R.id.dett_beer_gradazione));
        assertEquals("4.7", text(detail, R.id.dett_media_voto));
        assertEquals("Alta", text(detail, R.id.dett_fermentazione));
        assertEquals("30", text(detail, R.id.dett_IBU));
        // The share menu item should start an ACTION_SEND intent, which nextStarted returns.
        shadowOf(detail).clickMenuItem(R.id.action_share);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("youpub://birra/3", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emptyOptionalFieldsRemoveTheirRowsAndNoDistributorRemovesItsButton() {
        runSplash();
        BeerDetailActivity detail = show(BeerDetailActivity.class, "birra", beer(11));
        // assertNull shows that these rows are removed from the view tree, not just hidden.
        for (int row : new int[]{R.id.layout_fermentazione, R.id.layout_temperatura, R.id.layout_colore, R.id.layout_profumi,
                R.id.layout_ibu, R.id.layout_plato, R.id.dett_descrizione, R.id.distributore_button}) {
            assertNull(detail.findViewById(row));
        }
        assertEquals("1.0", text(detail, R.id.dett_media_voto));
    }

    @Test
    public void aBeerLinkOpensItsDetail() {
        runSplash();
        // Launching from an ACTION_VIEW link resolves id 5 to its beer; closesOnLink expects the
        // screen to close for an id, 99, that matches no beer.
        BeerDetailActivity detail = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("youpub://birra/5")));
        assertEquals("Dublin Dry", detail.getTitle().toString());
        assertTrue(closesOnLink(BeerDetailActivity.class, "youpub://birra/99"));
    }

    @Test
    public void aFirstVotePostsItAndASecondChangesItWhileTheAverageFollows() {
        runSplash();
        BeerDetailActivity detail = show(BeerDetailActivity.class, "birra", beer(12));
        // "-" is shown while the beer has no average yet.
        assertEquals("-", text(detail, R.id.dett_media_voto));
        rate(detail, 4);
        waitFor(() -> text(detail, R.id.dett_media_voto).equals("4.0"));
        // A first vote sends only birra_id and voto. The second vote below also sends
        // cambio_voto=YES and the previous vote as voto_precedente, 4.0.
        assertTrue(backend.requests.contains("POST /rest/vota_birra birra_id=12&voto=4.0"));
        assertEquals(Integer.valueOf(4), storedVote(12));

        rate(detail, 2);
        waitFor(() -> text(detail, R.id.dett_media_voto).equals("2.0"));
        assertTrue(backend.requests.contains("POST /rest/vota_birra birra_id=12&voto=2.0&cambio_voto=YES&voto_precedente=4.0"));
        assertEquals(Integer.valueOf(2), storedVote(12));

        // A new screen for the same beer reads the stored vote back, so the rating bar starts at
        // 2.
        BeerDetailActivity again = show(BeerDetailActivity.class, "birra", beer(12));
        assertEquals(2f, ((RatingView) again.findViewById(R.id.rating_view)).getRating(), 0);
    }

    @Test
    public void aFailedVoteShowsTheErrorDialogAndStoresNothing() {
        runSplash();
        // Runs the same vote once with vota_birra in backend.dropped and once in backend.failing.
        // The set is cleared after each round so the second round sees only its own failure mode.
        for (Set<String> failure : asList(backend.dropped, backend.failing)) {
            failure.add("vota_birra");
            BeerDetailActivity detail = show(BeerDetailActivity.class, "birra", beer(10));
            rate(detail, 5);
            waitFor(() -> dialogTexts().contains("Errore di connessione al server"));
            ShadowDialog.getLatestDialog().dismiss();
            failure.clear();
        }
        // Neither failed round may have left a local vote for beer 10.
        assertNull(storedVote(10));
    }

    @Test
    public void favouriteTogglesOnAndOff() {
        runSplash();
        BeerDetailActivity detail = show(BeerDetailActivity.class, "birra", beer(2));
        ImageView icon = detail.findViewById(R.id.beer_fav_icon);
        detail.findViewById(R.id.preferiti_button).performClick();
        // Favourite beers are kept as id strings in the "birre_preferite" set.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getStringSet("birre_preferite", new HashSet<>()).contains("2"));
        assertEquals(R.drawable.fav_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        detail.findViewById(R.id.preferiti_button).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getStringSet("birre_preferite", new HashSet<>()).contains("2"));
        assertEquals(R.drawable.fav_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void jsonPreferencesSaveLoadAndRemoveObjectsAndArrays() throws JSONException {
        // Objects and arrays go into the named preferences file under the key prefixed with
        // "json", as the raw read of "jsonpub" below shows.
        BeerDetailActivity.JSONSharedPreferences.saveJSONObject(app(), "cache", "pub", new JSONObject().put("id", 7));
        BeerDetailActivity.JSONSharedPreferences.saveJSONArray(app(), "cache", "birre", new JSONArray().put(1).put(2));
        assertEquals("{\"id\":7}", app().getSharedPreferences("cache", 0).getString("jsonpub", null));
        assertEquals(7, BeerDetailActivity.JSONSharedPreferences.loadJSONObject(app(), "cache", "pub").getInt("id"));
        assertEquals(2, BeerDetailActivity.JSONSharedPreferences.loadJSONArray(app(), "cache", "birre").length());
        BeerDetailActivity.JSONSharedPreferences.remove(app(), "cache", "pub");
        // After remove, loading the object gives an empty JSONObject of length 0, not null.
        assertEquals(0, BeerDetailActivity.JSONSharedPreferences.loadJSONObject(app(), "cache", "pub").length());
    }

    /**
     * The test passes only if JSONException escapes. The first assertion shows that a missing
     * array loads as empty; then "{not json" is stored under "jsonbroken" so that loading "broken"
     * throws. If the first assertion failed, an AssertionError would fail the test instead.
     */
    @Test(expected = JSONException.class)
    public void jsonPreferencesLoadMissingAsEmptyAndThrowOnMalformedText() throws JSONException {
        assertEquals(0, BeerDetailActivity.JSONSharedPreferences.loadJSONArray(app(), "cache", "nothing").length());
        app().getSharedPreferences("cache", 0).edit().putString("jsonbroken", "{not json").commit();
        BeerDetailActivity.JSONSharedPreferences.loadJSONObject(app(), "cache", "broken");
    }
}
