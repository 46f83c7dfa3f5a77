/*
 * Sends GCM-style RECEIVE broadcasts and checks what each push type reaches in the app. A chat
 * message updates the chats badge and an open conversation, and posts a notification that reopens
 * the chat through MainActivity. Winks add friends-list rows, with notifications that open
 * AceptarAmistadActivity or the chat. Visibility pushes change the chat avatar and the
 * friends-list image, and a block closes the chat and empties the friends group. push delivers the
 * broadcast, takes the service it started, runs that service's onHandleIntent by hand and idles
 * the main looper before and after, so a push's main-thread work is done when push returns.
 */
package com.gallera.tveoapp.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.graphics.drawable.Drawable;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallera.chat.R;
import com.gallera.tveoapp.AppTest;
import com.gallera.tveoapp.events.LoadedRelationshipsEvent;
import com.gallera.tveoapp.events.OttoBus;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.ui.AceptarAmistadActivity;
import com.gallera.tveoapp.ui.ConversacionActivity;
import com.gallera.tveoapp.ui.MainActivity;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class GcmBroadcastReceiverTest extends AppTest {

    /** Delivers a push as GCM does (extras: name, value pairs) and runs the service it starts. */
    static void push(String... extras) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The arguments must come in name, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        app.sendOrderedBroadcast(intent, null);
        // Idling lets the receiver run, so the service it started is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent servicio = shadowOf(app).getNextStartedService();
        // Robolectric only records started services, so the service is built and its
        // onHandleIntent is called directly on the test thread.
        Robolectric.buildIntentService(GcmIntentService.class, servicio).create().get().onHandleIntent(servicio);
        // The second idle runs whatever the service posted to the main looper, so callers can
        // assert right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Notification ultima() {
        // Throws IndexOutOfBoundsException when no notification has been posted.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    @Test
    public void aChatMessageNotifiesCountsAndOpensTheChat() throws Exception {
        Usuario ana = login(registrar("Ana")), bea = registrar("Bea");
        // Bea's first message gives one chat row and one message in the conversation before the
        // push arrives.
        escribe(bea, ana, "hola");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        seccion(main, 3);
        ListView chats = main.findViewById(R.id.chat_list);
        waitFor(() -> chats.getAdapter().getCount() == 1);
        // The conversation with Bea stays open during the push, so the new message must appear in
        // it too.
        ListView abierta = Robolectric.buildActivity(ConversacionActivity.class, new Intent(main,
                ConversacionActivity.class).putExtra("usuario", (Parcelable) bea)).setup().get().findViewById(R.id.messages_list);
        waitFor(() -> abierta.getAdapter().getCount() == 1);

        // The payload is the stored message plus both users' profiles, wrapped as {"id": Bea's id,
        // "mensaje": ...}.
        JsonObject m = escribe(bea, ana, "¿quedamos?").getAsJsonObject();
        m.add("emisor", perfil(bea));
        m.add("receptor", perfil(ana));
        push("message", "{\"id\":" + bea.getIdUsuario() + ",\"mensaje\":" + m + "}");
        TextView noLeidos = chats.getAdapter().getView(0, null, chats).findViewById(R.id.no_leidos);
        // Badge 2 is the earlier unread message plus the pushed one, read straight after push
        // without waiting.
        assertEquals("2", noLeidos.getText().toString());
        // The open conversation reaches 2 messages only later, hence the waitFor.
        waitFor(() -> abierta.getAdapter().getCount() == 2);
        Notification n = ultima();
        assertEquals("Bea", shadowOf(n).getContentTitle());
        assertEquals("¿quedamos?", shadowOf(n).getContentText());

        // The notification targets MainActivity, not the chat; delivering that intent to the
        // running activity must then start ConversacionActivity for Bea.
        Intent abrir = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), abrir.getComponent().getClassName());
        shadowOf(main).clearNextStartedActivities();
        controller.newIntent(abrir);
        // Starting the chat happens asynchronously, so the test waits for any started activity
        // before reading it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chat = nextActivity(main);
        assertEquals(ConversacionActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bea, chat.getParcelableExtra("usuario"));
    }

    @Test
    public void winksNotifyAndJoinTheFriendsList() throws Exception {
        Usuario ana = login(registrar("Ana")), bea = registrar("Bea"), carlos = registrar("Carlos");
        // Ana's wink to Carlos exists before MainActivity starts.
        guino(ana, carlos, false, true);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ExpandableListView lista = amigos(main);

        // A new wink from Bea becomes the first row of group 0, and its notification opens
        // AceptarAmistadActivity with Bea.
        push("amistad", guino(bea, ana, false, true).toString(), "new", "true");
        assertEquals("Bea", nombre(fila(lista, 0, 0)));
        Notification n = ultima();
        assertEquals("Te han guiñado un ojo", shadowOf(n).getContentTitle());
        Intent aceptar = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AceptarAmistadActivity.class.getName(), aceptar.getComponent().getClassName());
        assertEquals(bea, aceptar.getParcelableExtra("usuario"));

        // The accepted push puts Carlos first in group 1, and its notification opens the chat with
        // him.
        push("amistad", guino(ana, carlos, true, true).toString(), "accepted", "true");
        assertEquals("Carlos", nombre(fila(lista, 1, 0)));
        n = ultima();
        assertEquals("Han aceptado tu guiño", shadowOf(n).getContentTitle());
        Intent chat = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ConversacionActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(carlos, chat.getParcelableExtra("usuario"));
    }

    @Test
    public void visibilityAndBlockReachTheChatAndTheFriendsList() throws Exception {
        Usuario ana = login(registrar("Ana")), dani = registrar("Dani");
        // Dani's wink to Ana exists before start, so Dani is the first row of group 1, which
        // imagen reads.
        guino(dani, ana, true, true);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ExpandableListView lista = amigos(main);
        // A one-element array lets the anonymous subscriber set a flag that the waitFor lambda can
        // read.
        final boolean[] cargadas = {false};
        OttoBus.getInstance().register(new Object() {
            @Subscribe public void cargadas(LoadedRelationshipsEvent e) {
                cargadas[0] = true;
            }
        });
        ConversacionActivity chat = Robolectric.buildActivity(ConversacionActivity.class, new Intent(main,
                ConversacionActivity.class).putExtra("usuario", (Parcelable) dani)).setup().get();
        waitFor(() -> cargadas[0]); // the chat has the server's relationships before the pushes
        ImageView avatar = chat.getActionBar().getCustomView().findViewById(R.id.chat_avatar);
        String id = "" + dani.getIdUsuario();

        push("user_changes_visibility", id, "visible", "false");
        // Blank avatar while hidden (loaded off the main thread), the photo (none: empty URL) when visible
        waitFor(() -> avatar.getDrawable() != null);
        assertNotNull(imagen(lista));
        push("user_changes_visibility", id, "visible", "true");
        // No waitFor on the way back: both images must already be null when push returns.
        assertNull(avatar.getDrawable());
        assertNull(imagen(lista));

        // The block is stored on the server first, then announced by a blocked_by push carrying
        // Dani's profile.
        http("POST", "http://server.example:8080/Server/bloquear", "id_usuario_bloquea", id,
                "id_usuario_bloqueado", "" + ana.getIdUsuario());
        push("blocked_by", perfil(dani).toString());
        assertTrue(chat.isFinishing());
        assertEquals("Usuario bloqueado", ShadowToast.getTextOfLatestToast());
        // Group 1 empties only after the chat has closed, so the test waits for it.
        waitFor(() -> lista.getExpandableListAdapter().getChildrenCount(1) == 0);
    }

    static Drawable imagen(ExpandableListView lista) {
        // Drawable of the first row in group 1.
        return ((ImageView) fila(lista, 1, 0).findViewById(R.id.list_image)).getDrawable();
    }
}
