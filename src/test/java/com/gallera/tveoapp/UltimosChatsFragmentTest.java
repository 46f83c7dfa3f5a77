/*
 * Drives the chats section of MainActivity under Robolectric and checks its list. It checks row
 * order and unread badges built from messages written beforehand, a badge bumped in place by a
 * NewMessageEvent posted on OttoBus, and a row click that starts ConversacionActivity with that
 * row's Usuario. abrirChats creates the activity, so it must run after the users and messages
 * exist, and it returns only once the progress bar is GONE. badge inflates a fresh row on every
 * call, so each read sees the adapter's current counts.
 */
package com.gallera.tveoapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallera.chat.R;
import com.gallera.tveoapp.events.NewMessageEvent;
import com.gallera.tveoapp.events.OttoBus;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.ui.ConversacionActivity;
import com.gallera.tveoapp.ui.MainActivity;

import org.dalteza.googlenavdrawermenu.views.GoogleNavigationDrawer;
import org.junit.Test;
import org.robolectric.Robolectric;

public class UltimosChatsFragmentTest extends AppTest {
    private MainActivity main;

    /** Picks drawer section 3 (chats) as the user does and returns the chat list. */
    private ListView abrirChats() throws Exception {
        main = Robolectric.setupActivity(MainActivity.class);
        GoogleNavigationDrawer drawer = (GoogleNavigationDrawer) main.findViewById(R.id.navigation_drawer_container);
        // The drawer's section list is taken as its last child view.
        ListView secciones = (ListView) drawer.getChildAt(drawer.getChildCount() - 1);
        // Position and id are both 3, the chats section; the view argument is null because only
        // the click listener is wanted.
        secciones.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle(); // the fragment transaction
        // The counts asserted by callers rely on the load having finished, which the hidden
        // progress bar marks.
        waitFor(() -> main.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        return (ListView) main.findViewById(R.id.chat_list);
    }

    private static String badge(ListView lista, int fila) {
        // A null convertView makes the adapter build a new row, so nothing is reused from an
        // earlier read.
        TextView v = (TextView) lista.getAdapter().getView(fila, null, lista).findViewById(R.id.no_leidos);
        // A badge that is not VISIBLE reads as "", so a row with no unread messages compares equal
        // to the empty string.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    @Test
    public void rowsShowUnreadCountsAndOpenTheChat() throws Exception {
        Usuario ana = login(registrar("Ana", 2, "1990/05/01", "00:11:22:33:44:01"));
        Usuario bea = registrar("Bea", 2, "1991/05/01", "00:11:22:33:44:02");
        Usuario carlos = registrar("Carlos", 1, "1989/05/01", "00:11:22:33:44:03");
        // Ana writes to Carlos and Bea writes twice to Ana, so Ana sees two chats: Bea first with
        // badge 2, then Carlos with no badge, since Ana's own message leaves nothing unread.
        escribe(ana, carlos, "hola");
        escribe(bea, ana, "eh");
        escribe(bea, ana, "eh");
        ListView lista = abrirChats();
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("Bea", ((Usuario) lista.getAdapter().getItem(0)).getNombre());
        assertEquals("2", badge(lista, 0));
        assertEquals("", badge(lista, 1));

        // A push from a listed user bumps its badge without a reload
        OttoBus.getInstance().post(new NewMessageEvent(bea.getIdUsuario(), "otro", null));
        shadowOf(Looper.getMainLooper()).idle();
        // Bea's badge goes from 2 to 3 after only a looper idle, with no waitFor.
        assertEquals("3", badge(lista, 0));

        // Row 0 is Bea, so the started conversation must carry Bea under the "usuario" extra.
        lista.performItemClick(null, 0, 0);
        Intent chat = nextActivity(main);
        assertEquals(ConversacionActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bea.getIdUsuario(), ((Usuario) chat.getParcelableExtra("usuario")).getIdUsuario());
    }

    @Test
    public void withoutChatsItShowsTheEmptyTextUntilAMessageComes() throws Exception {
        Usuario dani = login(registrar("Dani", 1, "1990/05/01", "00:11:22:33:44:04"));
        Usuario eva = registrar("Eva", 2, "1990/05/01", "00:11:22:33:44:05");
        ListView lista = abrirChats();
        assertEquals(0, lista.getAdapter().getCount());
        View vacio = main.findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, vacio.getVisibility());

        // A push from a user not in the list reloads it from the server
        escribe(eva, dani, "hola");
        OttoBus.getInstance().post(new NewMessageEvent(eva.getIdUsuario(), "hola", null));
        // A waitFor is used here because the row comes from a reload rather than an in-place
        // update.
        waitFor(() -> lista.getAdapter().getCount() == 1);
        assertEquals("1", badge(lista, 0));
        // The empty view ends up INVISIBLE, not GONE, and the assertion pins exactly that.
        assertEquals(View.INVISIBLE, vacio.getVisibility());
    }
}
