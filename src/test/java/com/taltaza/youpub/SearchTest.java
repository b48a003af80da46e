/*
 * Drives RicercaActivity against the test backend. Picker cards open list dialogs whose choices
 * come from the server, and the search button starts TransitionActivity with the chosen fields as
 * extras. That screen then requests the matching beers and lists them. Failures are set up by
 * adding a feed name to backend.dropped or backend.failing.
 */
package com.taltaza.youpub;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.taltaza.youpub.activities.RicercaActivity;
import com.taltaza.youpub.activities.TransitionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

public class SearchTest extends AppTestCase {

    /** Taps a picker card and chooses the named entry of the dialog it shows. */
    private static void pick(RicercaActivity search, int card, String choice) {
        search.findViewById(card).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // getChildAt below needs laid-out rows, so the test waits until the dialog has at least
        // one.
        waitFor(() -> dialog.getListView().getChildCount() > 0);
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if (dialog.getListView().getItemAtPosition(i).toString().equals(choice)) {
                dialog.getListView().performItemClick(dialog.getListView().getChildAt(i), i, i);
            }
        }
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void searchSendsTheChosenFieldsAndListsTheBackendsResults() {
        RicercaActivity search = Robolectric.buildActivity(RicercaActivity.class).setup().get();
        // The screen shows a dialog as it starts, and the cards are used only after that dialog
        // closes.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        pick(search, R.id.tipologia_button, "Stout");
        pick(search, R.id.origine_button, "-");
        assertEquals("Stout", ((TextView) search.findViewById(R.id.tipologia_text)).getText().toString());
        ((EditText) search.findViewById(R.id.nome_text)).setText("dublin");
        search.findViewById(R.id.search_button).performClick();

        Intent transition = nextStarted();
        assertEquals("dublin", transition.getStringExtra("ric_nome"));
        // Fields left unset go out as a single space, and the origin choice "-" is sent the same
        // way, so both extras read " ".
        assertEquals(" ", transition.getStringExtra("ric_gradazione"));
        assertEquals(" ", transition.getStringExtra("ric_origine"));
        TransitionActivity results = launch(transition);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Each space becomes %20 in the path, leaving "Stout" and "dublin" as the fourth and fifth
        // of the six segments after birre.
        assertTrue(backend.requests.contains("GET /rest/birre/%20/%20/%20/Stout/dublin/%20"));
        assertEquals(asList("Dublin Dry"), column(content(results).getView().findViewById(R.id.beer_recycler_view), 0));
    }

    @Test
    public void aFailedLoadOfTheChoicesShowsTheErrorAndClosesTheScreen() {
        // Runs once with the tipologie load dropped and once with it answered by an error, and
        // both must show the message and close the screen on the negative button.
        for (Set<String> failure : asList(backend.dropped, backend.failing)) {
            failure.add("tipologie");
            RicercaActivity search = Robolectric.buildActivity(RicercaActivity.class).setup().get();
            waitFor(() -> dialogTexts().contains("Errore di connessione al server"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitFor(search::isFinishing);
            // Clearing the set keeps the second pass to a single failure mode.
            failure.clear();
        }
    }

    @Test
    public void aSearchAnsweredWithAServerErrorShowsTheError() {
        RicercaActivity search = Robolectric.buildActivity(RicercaActivity.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The failure is added after the choices have loaded, so only the birre search fails.
        backend.failing.add("birre");
        search.findViewById(R.id.search_button).performClick();
        launch(nextStarted());
        waitFor(() -> dialogTexts().contains("Errore di connessione al server"));
    }
}
