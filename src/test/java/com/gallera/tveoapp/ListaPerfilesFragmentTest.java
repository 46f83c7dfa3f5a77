/*
 * Robolectric tests of the swipeable profile list shown after a search. buscar registers the
 * logged-in woman and a row of men north of her, starts MainActivity and waits until the ViewPager
 * has one page per man. pulsar clicks a button on the page whose name matches, and mostrado reads
 * the adapter's count and the current profile. Votes and winks are checked in the UI by idling the
 * main looper past the slide animations. They are also checked on the server through the AppTest
 * helpers perfil and http.
 */
package com.gallera.tveoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.gallera.chat.R;
import com.gallera.tveoapp.adapters.PerfilUsuarioFragmentAdapter;
import com.gallera.tveoapp.fragments.ListaPerfilesFragment;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.ui.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;

public class ListaPerfilesFragmentTest extends AppTest {
    /**
     * Set by buscar and read by pulsar and mostrado, so buscar must run first in each test.
     */
    private ViewPager pager;

    /** The app's user (a woman) and men 220 m apart north of her; the default search (1 km) finds them. */
    private ListaPerfilesFragment buscar(double lat, String... hombres) throws Exception {
        posicion(login(registrar("Ana", 2, "1990/05/01", "00:11:22:33:44:01")), lat);
        for (int i = 0; i < hombres.length; i++) {
            // Uses i + 1, so even the first man is one step away from her rather than at her
            // position. Three men lie at about 220, 440 and 660 m, all inside 1 km.
            posicion(registrar(hombres[i], 1, "1985/03/02", "00:11:22:33:44:02"), lat + 0.002 * (i + 1));
        }
        ListaPerfilesFragment lista = resultados(Robolectric.setupActivity(MainActivity.class));
        pager = (ViewPager) lista.getView().findViewById(R.id.perfil_pager);
        // Pages appear only after the search results arrive; waiting on the child count lets
        // pulsar's scan see every page.
        waitFor(() -> pager.getChildCount() == hombres.length);
        return lista;
    }

    private void pulsar(String nombre, int boton) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View pagina = pager.getChildAt(i);
            // The name view shows the name followed by a comma, hence the appended comma in the
            // comparison.
            if (((TextView) pagina.findViewById(R.id.perfil_nombre)).getText().toString().equals(nombre + ",")) {
                pagina.findViewById(boton).performClick();
                return;
            }
        }
        // Fails loudly, so that clicking nothing cannot let a test pass.
        throw new AssertionError(nombre + " not shown");
    }

    private String mostrado() {
        PerfilUsuarioFragmentAdapter adapter = (PerfilUsuarioFragmentAdapter) pager.getAdapter();
        // Example: after Luis is voted out of three profiles, this yields "2 Pepe".
        return adapter.getCount() + " " + adapter.getAll().get(pager.getCurrentItem()).getNombre();
    }

    private static void idle(int ms) {
        // Advances the main looper's clock by ms, running the animations and delayed posts that
        // fall due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int votos(Usuario u, String campo) throws Exception {
        // Reads a vote counter from the server's JSON profile of u, so the check sees what the
        // server stored and not local state.
        return perfil(u).get(campo).getAsInt();
    }

    @Test
    public void votesReachTheServerAndSlideTheProfilesOutUntilNoneIsLeft() throws Exception {
        ListaPerfilesFragment lista = buscar(40, "Luis", "Pepe", "Juan");
        Usuario luis = lista.getUsuarios().get(0), juan = lista.getUsuarios().get(2);
        // The server's "12:00:00 AM" birth time is midnight, not noon
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").parse("1985/03/02"), luis.getFechaNacimiento());
        // A positive vote made server-side first, so a count of 2 proves the app took the server's
        // total after its own vote.
        votar(luis, 1);
        pulsar("Luis", R.id.perfil_positivo);
        waitFor(() -> luis.getPositivos() == 2); // the server's count, not only the local +1
        // After 600 ms the pager has moved on to the next page; by 1000 ms the voted profile is
        // gone from the adapter, so the count drops from 3 to 2.
        idle(600);
        assertEquals(1, pager.getCurrentItem()); // slides on to the next one
        idle(400);
        assertEquals("2 Pepe", mostrado());

        // Index 1 is now Juan, the last of the two profiles left.
        pager.setCurrentItem(1);
        pulsar("Juan", R.id.perfil_negativo);
        idle(600);
        // With no page after Juan, the pager moves back to index 0 instead of forward.
        assertEquals(0, pager.getCurrentItem()); // the last one slides back
        idle(400);
        assertEquals("1 Pepe", mostrado());
        waitFor(() -> votos(juan, "negativos") == 1 && votos(juan, "positivos") == 0);
        TextView vacio = (TextView) lista.getView().findViewById(android.R.id.empty);
        // The empty view stays hidden while one profile is left.
        assertEquals(View.GONE, vacio.getVisibility());

        pulsar("Pepe", R.id.perfil_positivo);
        // 1.5 s covers the slide, the removal of the last profile and the empty view's appearance,
        // which must end at full alpha.
        idle(1500);
        assertEquals(0, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, vacio.getVisibility());
        assertEquals(1f, vacio.getAlpha(), 0f);
    }

    @Test
    public void aWinkLandsInTheOtherUsersPendingListAndCountsAsAPositiveVote() throws Exception {
        ListaPerfilesFragment lista = buscar(10, "Luis");
        Usuario luis = lista.getUsuarios().get(0);
        pulsar("Luis", R.id.perfil_guiño);
        waitFor(() -> "Guiño enviado a Luis".equals(ShadowToast.getTextOfLatestToast()));
        // The wink must be the first pending friendship in Luis's list on the server, sent by the
        // current user and marked visible.
        JsonObject guiño = http("GET", "http://server.example:8080/Server/amigos", "id_usuario", "" + luis.getIdUsuario())
                .getAsJsonObject().getAsJsonArray("pendientes").get(0).getAsJsonObject();
        assertEquals(TVeoApplication.usuarioActual.getIdUsuario(), guiño.getAsJsonObject("usuario1").get("id_usuario").getAsInt());
        assertTrue(guiño.get("visible").getAsBoolean());
        // The wink also counts as one positive vote on the server.
        waitFor(() -> votos(luis, "positivos") == 1);
    }
}
