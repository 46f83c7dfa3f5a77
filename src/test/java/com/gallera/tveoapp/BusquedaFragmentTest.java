/*
 * Robolectric tests of the main screen's search against the shared test backend. Each test places
 * registered users near the logged-in one, starts MainActivity and waits until the results pager
 * has pages, reading them through nombres. cuadroBusqueda opens the search dialog from the menu as
 * a user would. The first test covers the automatic first search, which widens its distance, and
 * ignores an answer with a negative distance. The second covers a dialog search: its results must
 * reach the user list screen and survive recreating the activity.
 */
package com.gallera.tveoapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallera.chat.R;
import com.gallera.tveoapp.events.OttoBus;
import com.gallera.tveoapp.events.SearchCompleteEvent;
import com.gallera.tveoapp.events.UserBlockedEvent;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BusquedaFragmentTest extends AppTest {

    /** Sorted names on the profile pages of the results pager, empty before any results. */
    static List<String> nombres(MainActivity main) {
        List<String> nombres = new ArrayList<>();
        ViewPager pager = (ViewPager) main.findViewById(R.id.perfil_pager);
        // Before the fragment has inflated the pager, findViewById gives null and the loop never
        // runs, so the result is an empty list, which the callers' waitFor conditions read as "no
        // results yet".
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            nombres.add(((TextView) pager.getChildAt(i).findViewById(R.id.perfil_nombre)).getText().toString());
        }
        // Sorting makes the result independent of the order in which the pager holds its pages, so
        // tests can compare it with a fixed Arrays.asList.
        Collections.sort(nombres);
        return nombres;
    }

    /** Opens the search dialog from the menu, as the user does, and leaves it showing. */
    static AlertDialog cuadroBusqueda(MainActivity main) throws Exception {
        shadowOf(main).clickMenuItem(R.id.search);
        // Waits until Robolectric has recorded a dialog, so the cast below never gets null.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void firstLaunchSearchesTheOtherSexAndWidensTheDistance() throws Exception {
        // Juan is sex 1. Luis is nearest but also sex 1, Ana is sex 2 and farther, and Eva is sex
        // 2 and farthest. The expected outcome is Ana alone at "5 km": the same-sex user is
        // skipped, the radius grows until it reaches Ana, and Eva stays outside it.
        Usuario yo = login(registrar("Juan", 1, "1985/03/10", "00:00:00:00:00:01"));
        posicion(yo, 10.0);
        posicion(registrar("Ana", 2, "1990/01/15", "00:00:00:00:00:02"), 10.03);
        posicion(registrar("Luis", 1, "1990/01/15", "00:00:00:00:00:03"), 10.004);
        posicion(registrar("Eva", 2, "1990/01/15", "00:00:00:00:00:04"), 10.3);

        final MainActivity main;
        synchronized (backend) { // a block before any results has none to refresh
            main = Robolectric.setupActivity(MainActivity.class);
            OttoBus.getInstance().post(new UserBlockedEvent(yo));
        }
        waitFor(() -> !nombres(main).isEmpty());
        // The name label on each profile page ends in a comma, so the expected entries carry one.
        assertEquals(Arrays.asList("Ana,"), nombres(main));
        // The title shows the distance the search reached, and the cant_find_near toast tells the
        // user that the radius had to grow.
        assertEquals("5 km", main.getTitle());
        assertEquals(main.getString(R.string.cant_find_near), ShadowToast.getTextOfLatestToast());

        // An answer at a negative distance, which has no label, keeps the title
        SearchCompleteEvent negativa = new SearchCompleteEvent(new ArrayList<>(resultados(main).getUsuarios()));
        negativa.setDistancia(-1);
        OttoBus.getInstance().post(negativa);
        // Running the main looper delivers the event and any title change before the assertion
        // reads the title.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5 km", main.getTitle());
        // Leaving the section before the results fade in
        seccion(main, 4);
        // Running 600 ms of main-looper time plays any pending fade after the section has changed,
        // so the test fails if that fade cannot cope with the section being gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void dialogSearchReplacesTheResultsTheUserListGets() throws Exception {
        Usuario yo = registrar("Juan", 1, "1985/03/10", "00:00:00:00:00:01");
        // With orientation 2 the first search shows all three nearby users, Ana, Luis and Pepe,
        // without any toast.
        yo.setOrientacion(2);
        posicion(login(yo), 20.0);
        posicion(registrar("Ana", 2, "1990/01/15", "00:00:00:00:00:02"), 20.004);
        Usuario luis = registrar("Luis", 1, "1990/01/15", "00:00:00:00:00:03");
        posicion(luis, 20.005);
        // The birth year comes from the current year, so Pepe keeps roughly the same age whenever
        // the test runs.
        posicion(registrar("Pepe", 1, (java.time.Year.now().getValue() - 75) + "/01/15", "00:00:00:00:00:04"), 20.006);

        ActivityController<MainActivity> pantalla = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = pantalla.get();
        waitFor(() -> nombres(main).size() == 3);
        assertEquals(0, ShadowToast.shownToastCount());

        AlertDialog cuadro = cuadroBusqueda(main);
        ((RadioGroup) cuadro.findViewById(R.id.busqueda_sexo_radiogroup)).getChildAt(1).performClick();
        cuadro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Picking the sex group's second option and confirming leaves only Luis: Ana and the older
        // Pepe drop out, and the title becomes "1 km".
        waitFor(() -> nombres(main).equals(Arrays.asList("Luis,")));
        assertEquals("1 km", main.getTitle());

        // Clearing earlier started activities makes nextActivity return the intent that the
        // user-list menu item sends.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(R.id.user_list);
        Intent lista = nextActivity(main);
        // The list screen receives the latest results and the title's distance label as extras.
        assertEquals(Arrays.asList(luis), lista.getParcelableArrayListExtra("usuarios"));
        assertEquals("1 km", lista.getStringExtra("distancia"));

        pantalla.recreate(); // turned: still the latest results
        // This reads pantalla.get(), the new instance, because main still refers to the destroyed
        // one.
        waitFor(() -> nombres(pantalla.get()).equals(Arrays.asList("Luis,")));
    }
}
