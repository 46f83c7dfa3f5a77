package com.gallera.tveoapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallera.chat.R;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BusquedaFragmentTest extends AppTest {

    /** Sorted names on the profile pages of the results pager, empty before any results. */
    static List<String> nombres(MainActivity main) {
        List<String> nombres = new ArrayList<>();
        ViewPager pager = (ViewPager) main.findViewById(R.id.perfil_pager);
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            nombres.add(((TextView) pager.getChildAt(i).findViewById(R.id.perfil_nombre)).getText().toString());
        }
        Collections.sort(nombres);
        return nombres;
    }

    /** Opens the search dialog from the menu, as the user does, and leaves it showing. */
    static AlertDialog cuadroBusqueda(MainActivity main) throws Exception {
        shadowOf(main).clickMenuItem(R.id.search);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void firstLaunchSearchesTheOtherSexAndWidensTheDistance() throws Exception {
        Usuario yo = login(registrar("Juan", 1, "1985/03/10", "00:00:00:00:00:01"));
        posicion(yo, 10.0);
        posicion(registrar("Ana", 2, "1990/01/15", "00:00:00:00:00:02"), 10.03);
        posicion(registrar("Luis", 1, "1990/01/15", "00:00:00:00:00:03"), 10.004);
        posicion(registrar("Eva", 2, "1990/01/15", "00:00:00:00:00:04"), 10.3);

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> !nombres(main).isEmpty());
        assertEquals(Arrays.asList("Ana,"), nombres(main));
        assertEquals("5 km", main.getTitle());
        assertEquals(main.getString(R.string.cant_find_near), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogSearchReplacesTheResultsTheUserListGets() throws Exception {
        Usuario yo = registrar("Juan", 1, "1985/03/10", "00:00:00:00:00:01");
        yo.setOrientacion(2);
        posicion(login(yo), 20.0);
        posicion(registrar("Ana", 2, "1990/01/15", "00:00:00:00:00:02"), 20.004);
        Usuario luis = registrar("Luis", 1, "1990/01/15", "00:00:00:00:00:03");
        posicion(luis, 20.005);
        posicion(registrar("Pepe", 1, (java.time.Year.now().getValue() - 75) + "/01/15", "00:00:00:00:00:04"), 20.006);

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> nombres(main).size() == 3);
        assertEquals(0, ShadowToast.shownToastCount());

        AlertDialog cuadro = cuadroBusqueda(main);
        ((RadioGroup) cuadro.findViewById(R.id.busqueda_sexo_radiogroup)).getChildAt(1).performClick();
        cuadro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> nombres(main).equals(Arrays.asList("Luis,")));
        assertEquals("1 km", main.getTitle());

        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(R.id.user_list);
        Intent lista = nextActivity(main);
        assertEquals(Arrays.asList(luis), lista.getParcelableArrayListExtra("usuarios"));
        assertEquals("1 km", lista.getStringExtra("distancia"));
    }
}
