/*
 * Tests the friends section of MainActivity, whose expandable list has pending winks in group 0
 * and friends in group 1. Tapping a friend row opens the chat, and tapping a pending wink opens
 * the answer screen. The second test posts bus events and recreates the activity while the
 * server's answer is held back. It then checks that the list finally shown matches what the server
 * says, not what the events claimed.
 */
package com.gallera.tveoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.gallera.chat.R;
import com.gallera.tveoapp.events.NewRelationshipEvent;
import com.gallera.tveoapp.events.OttoBus;
import com.gallera.tveoapp.events.RelationshipAcceptedEvent;
import com.gallera.tveoapp.events.RemoteUserVisibilityChanged;
import com.gallera.tveoapp.events.UserBlockedEvent;
import com.gallera.tveoapp.models.Amistad;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.ui.AceptarAmistadActivity;
import com.gallera.tveoapp.ui.ConversacionActivity;
import com.gallera.tveoapp.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AmigosFragmentTest extends AppTest {

    static Intent pulsar(MainActivity main, ExpandableListView lista, int grupo, int hijo) {
        // Converts group and child to a flat list position, because performItemClick takes flat
        // positions. It then returns the activity that the click started.
        lista.performItemClick(null, lista.getFlatListPosition(ExpandableListView.getPackedPositionForChild(grupo, hijo)), 0);
        return nextActivity(main);
    }

    @Test
    public void listsPendingWinksAndFriendsAndOpensTheirScreens() throws Exception {
        Usuario ana = login(registrar("Ana")), bea = registrar("Bea"), carlos = registrar("Carlos"),
                dani = registrar("Dani");
        // Bea's wink to Ana is pending, while Ana and Carlos, and Dani and Ana, are accepted
        // friendships in either direction.
        guino(bea, ana, false, true);
        guino(ana, carlos, true, false);
        guino(dani, ana, true, false);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ExpandableListView lista = amigos(main);
        assertEquals(View.GONE, main.findViewById(R.id.progressbar).getVisibility());
        // Only Bea's wink is pending. Accepted winks sent by or to Ana both end up in the friends
        // group.
        assertEquals(1, lista.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("Bea", nombre(fila(lista, 0, 0)));
        assertEquals("Carlos", nombre(fila(lista, 1, 0)));
        // Ana hides from Carlos but sees his photo; Dani hides from Ana: blank avatar
        assertNull(((ImageView) fila(lista, 1, 0).findViewById(R.id.list_image)).getDrawable());
        assertEquals("Dani", nombre(fila(lista, 1, 1)));
        assertNotNull(((ImageView) fila(lista, 1, 1).findViewById(R.id.list_image)).getDrawable());

        // Tapping a friend opens the chat with that friend.
        Intent chat = pulsar(main, lista, 1, 0);
        assertEquals(ConversacionActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(carlos, chat.getParcelableExtra("usuario"));
        // Tapping a pending wink opens the answer screen with its sender and the Amistad whose
        // receiver is Ana.
        Intent aceptar = pulsar(main, lista, 0, 0);
        assertEquals(AceptarAmistadActivity.class.getName(), aceptar.getComponent().getClassName());
        assertEquals(bea, aceptar.getParcelableExtra("usuario"));
        assertEquals(ana, ((Amistad) aceptar.getParcelableExtra("amistad")).getUsuario2());
    }

    @Test
    public void pushesAndATurnBeforeTheListArrivesLeaveItToTheServersAnswer() throws Exception {
        Usuario ana = login(registrar("Ana")), bea = registrar("Bea");
        guino(bea, ana, true, true);
        ActivityController<MainActivity> pantalla = Robolectric.buildActivity(MainActivity.class).setup();
        synchronized (backend) { // the server answers the list only after this block
            // Switching to the friends section starts the list request, which cannot be answered
            // inside this block.
            seccion(pantalla.get(), 2);
            // The events claim Bea is a new, accepted, hidden and blocked contact. None of them
            // may outlast the list the server sends afterwards.
            Amistad amistad = new Amistad(bea, ana, true, true, "hola");
            OttoBus.getInstance().post(new NewRelationshipEvent(amistad));
            OttoBus.getInstance().post(new RelationshipAcceptedEvent(amistad));
            OttoBus.getInstance().post(new RemoteUserVisibilityChanged(bea.getIdUsuario(), false));
            OttoBus.getInstance().post(new UserBlockedEvent(bea));
            // Delivers the posted events on the main looper before the activity is recreated.
            shadowOf(Looper.getMainLooper()).idle();
            pantalla.recreate();
        }
        ExpandableListView lista = pantalla.get().findViewById(R.id.chat_list);
        waitFor(() -> lista.getExpandableListAdapter() != null);
        // Bea shows as a friend, as the server's accepted wink says, despite the block and
        // visibility events posted before.
        assertEquals("Bea", nombre(fila(lista, 1, 0)));
    }
}
