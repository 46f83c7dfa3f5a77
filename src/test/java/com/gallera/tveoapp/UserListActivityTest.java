/*
 * Checks the user list reached from MainActivity's search. Once the first-launch search answers,
 * the user_list menu item becomes enabled and opens UserListActivity. Its rows show name, age,
 * vote total and an angel or demon icon, and a row click opens PerfilActivity for that user. It
 * also checks that reopening the search section disables the item again until the search dialog's
 * positive button gets an answer. texto, icono and listaActiva read a row's text, the resource id
 * a vote icon was created from, and the menu item's enabled flag.
 */
package com.gallera.tveoapp;

import static com.gallera.tveoapp.BusquedaFragmentTest.cuadroBusqueda;
import static com.gallera.tveoapp.BusquedaFragmentTest.nombres;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallera.chat.R;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.ui.MainActivity;
import com.gallera.tveoapp.ui.PerfilActivity;
import com.gallera.tveoapp.ui.UserListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.Period;

public class UserListActivityTest extends AppTest {

    private static String texto(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icono(View row) {
        // getCreatedFromResId lets the test compare the icon against R.drawable ids rather than
        // drawable objects.
        return shadowOf(((ImageView) row.findViewById(R.id.votos_imagen)).getDrawable()).getCreatedFromResId();
    }

    /** Whether the menu's "user list" item is on. */
    private static boolean listaActiva(MainActivity main) {
        return shadowOf(main).getOptionsMenu().findItem(R.id.user_list).isEnabled();
    }

    @Test
    public void searchMenuListsTheResultsAndARowOpensTheProfile() throws Exception {
        // Juan is at 40.0 and Ana, Eva and Sara are at 40.001, 40.002 and 40.003, which is the row
        // order asserted below.
        posicion(login(registrar("Juan", 1, "1985/03/10", "00:00:00:00:00:01")), 40.0);
        Usuario ana = registrar("Ana", 2, "1990/01/15", "00:00:00:00:00:02");
        Usuario eva = registrar("Eva", 2, "1995/06/20", "00:00:00:00:00:03");
        Usuario sara = registrar("Sara", 2, "1992/09/01", "00:00:00:00:00:04");
        posicion(ana, 40.001);
        posicion(eva, 40.002);
        posicion(sara, 40.003);
        // Ana gets +1 +1 = 2, shown as "2" with icon_angel. Eva gets +1 -1 -1 = -1, shown as "1"
        // with icon_demon. Sara has no votes, shown as "-" with the icon GONE.
        votar(ana, 1);
        votar(ana, 1);
        votar(eva, 1);
        votar(eva, -1);
        votar(eva, -1);

        final MainActivity main;
        synchronized (backend) { // the server answers the first-launch search only after this block
            main = Robolectric.setupActivity(MainActivity.class);
            // The check runs while the search answer is held back, so the item must start
            // disabled.
            assertFalse(listaActiva(main));
        }
        waitFor(() -> nombres(main).size() == 3);
        assertTrue(listaActiva(main));
        // Clearing the queue first means the intent read next comes from the menu click and not
        // from anything MainActivity started earlier.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(R.id.user_list);
        UserListActivity lista = Robolectric.buildActivity(UserListActivity.class, nextActivity(main)).setup().get();
        assertEquals("1 km", lista.getTitle());

        ListView rows = lista.getListView();
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Ana", texto(row, R.id.nombre));
        // Age counts full years from the birth date to today, so the expected text follows the
        // current date.
        int edad = Period.between(LocalDate.of(1990, 1, 15), LocalDate.now()).getYears();
        assertEquals(edad + " años", texto(row, R.id.edad));
        assertEquals("2", texto(row, R.id.votos));
        assertEquals(R.drawable.icon_angel, icono(row));
        View evaRow = rows.getAdapter().getView(1, null, rows);
        assertEquals("Eva", texto(evaRow, R.id.nombre));
        assertEquals("1", texto(evaRow, R.id.votos));
        assertEquals(R.drawable.icon_demon, icono(evaRow));
        View saraRow = rows.getAdapter().getView(2, null, rows);
        assertEquals("-", texto(saraRow, R.id.votos));
        assertEquals(View.GONE, saraRow.findViewById(R.id.votos_imagen).getVisibility());

        // Ana is row 0, so PerfilActivity must receive a Usuario equal to her under "usuario".
        rows.performItemClick(row, 0, 0);
        Intent perfil = nextActivity(lista);
        assertEquals(PerfilActivity.class.getName(), perfil.getComponent().getClassName());
        assertEquals(ana, perfil.getParcelableExtra("usuario"));

        // The search section opened again has no results until its dialog's search answers.
        seccion(main, 4);
        seccion(main, 1);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertFalse(listaActiva(main));
        // The positive button runs the search again, and the item comes back on only after that
        // search answers.
        cuadroBusqueda(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> listaActiva(main));
    }
}
