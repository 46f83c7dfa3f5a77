/*
 * Robolectric test of the ranking section. Votes are given to two registered men, and the ranking
 * is opened from the drawer's section list while a UserBlockedEvent is posted. fila then reads
 * each row into one string, so order, counts, badge backgrounds and icons are compared in a single
 * assertion per row. A click on a row must start PerfilActivity with that row's user.
 */
package com.gallera.tveoapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallera.chat.R;
import com.gallera.tveoapp.adapters.UserListAdapter;
import com.gallera.tveoapp.events.OttoBus;
import com.gallera.tveoapp.events.UserBlockedEvent;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.ui.MainActivity;
import com.gallera.tveoapp.ui.PerfilActivity;

import org.dalteza.googlenavdrawermenu.views.GoogleNavigationDrawer;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;

public class RankingFragmentTest extends AppTest {

    /** A row as "name votes badge", the badge being the counter's background and the icon, if shown. */
    private static String fila(View v) {
        // The drawables are read back as resource ids through their shadows, so the expected
        // strings are built from R.drawable ids.
        ImageView icono = (ImageView) v.findViewById(R.id.votos_imagen);
        TextView votos = (TextView) v.findViewById(R.id.votos);
        return ((TextView) v.findViewById(R.id.nombre)).getText() + " " + votos.getText() + " "
                + shadowOf(votos.getBackground()).getCreatedFromResId() + " "
                + (icono.getVisibility() == View.VISIBLE ? shadowOf(icono.getDrawable()).getCreatedFromResId() : "-");
    }

    @Test
    public void rowsComeInTheServersOrderWithVoteBadgesAndOpenThatProfile() throws Exception {
        login(registrar("Ana", 2, "1990/05/01", "00:11:22:33:44:01"));
        Usuario luis = registrar("Luis", 1, "1985/03/02", "00:11:22:33:44:02");
        Usuario pepe = registrar("Pepe", 1, "1985/03/02", "00:11:22:33:44:03");
        // Pepe gets a net of minus one and Luis plus two, giving the order Luis, Ana, Pepe with
        // counts 2, none and 1.
        votar(pepe, -1);
        votar(luis, 1);
        votar(luis, 1);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        GoogleNavigationDrawer drawer = (GoogleNavigationDrawer) main.findViewById(R.id.navigation_drawer_container);
        synchronized (backend) { // a block before the ranking arrives has no list to check
            ((ListView) drawer.getChildAt(1)).performItemClick(null, 4, 4);
            // Blocking Pepe must not remove him from the ranking; he is still the third row below.
            OttoBus.getInstance().post(new UserBlockedEvent(pepe));
        }
        // Waits for all three rows to exist, not only for the list view.
        waitFor(() -> main.findViewById(R.id.chat_list) != null && ((ListView) main.findViewById(R.id.chat_list)).getChildCount() == 3);
        ListView lista = (ListView) main.findViewById(R.id.chat_list);
        assertEquals("Luis 2 " + R.drawable.circle_background_blue + " " + R.drawable.icon_angel, fila(lista.getChildAt(0)));
        // With no votes, Ana's counter shows a dash on the gray background and no icon.
        assertEquals("Ana - " + R.drawable.circle_background_gray + " -", fila(lista.getChildAt(1)));
        assertEquals("Pepe 1 " + R.drawable.circle_background_red + " " + R.drawable.icon_demon, fila(lista.getChildAt(2)));
        // The server's "12:00:00 AM" birth time is midnight, not noon
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").parse("1985/03/02"),
                ((UserListAdapter) lista.getAdapter()).getUsuarios().get(0).getFechaNacimiento());

        shadowOf(main).clearNextStartedActivities();
        // Row 2 is Pepe, so his id must be in the started intent.
        lista.performItemClick(lista.getChildAt(2), 2, 2);
        Intent perfil = nextActivity(main);
        assertEquals(PerfilActivity.class.getName(), perfil.getComponent().getClassName());
        assertEquals(pepe.getIdUsuario(), ((Usuario) perfil.getParcelableExtra("usuario")).getIdUsuario());
    }
}
