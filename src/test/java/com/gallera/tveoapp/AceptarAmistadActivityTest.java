/*
 * Tests AceptarAmistadActivity, the screen that answers a pending wink, against the backend
 * AppTest starts. Each test signs up Ana and Bea, stores a wink from Bea to Ana, reads Ana's
 * pending list from the server, and opens the screen with the extras the friends list would give.
 * Accepting should show a toast, then switch to the chat after a delay and finish. When Bea has
 * blocked Ana first, the server refuses, and only a wink toast appears while the screen stays
 * open.
 */
package com.gallera.tveoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;

import com.gallera.chat.R;
import com.gallera.tveoapp.models.Amistad;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.ui.AceptarAmistadActivity;
import com.gallera.tveoapp.ui.ConversacionActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class AceptarAmistadActivityTest extends AppTest {

    static JsonObject amistades(Usuario yo) throws Exception {
        // Ana's friendship lists as the server keeps them, with the pending array that abrir reads
        // and the amigos array the first test counts.
        return http("GET", "http://server.example:8080/Server/amigos", "id_usuario", "" + yo.getIdUsuario()).getAsJsonObject();
    }

    /** Opens the prompt with the extras the friends list gives a pending wink. */
    static AceptarAmistadActivity abrir(Usuario yo) throws Exception {
        // Takes the first pending entry, so the wink each test stores first is the one the screen
        // answers.
        Amistad amistad = new Gson().fromJson(amistades(yo).getAsJsonArray("pendientes").get(0), Amistad.class);
        // The sender goes in as "usuario" and the whole Amistad as "amistad", mirroring what the
        // friends list passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AceptarAmistadActivity.class)
                .putExtra("usuario", (Parcelable) amistad.getUsuario1()).putExtra("amistad", amistad);
        // setup runs the activity through create, start and resume before the test clicks.
        return Robolectric.buildActivity(AceptarAmistadActivity.class, intent).setup().get();
    }

    @Test
    public void acceptingAWinkOpensTheChatWithItsSender() throws Exception {
        Usuario ana = login(registrar("Ana")), bea = registrar("Bea");
        guino(bea, ana, false, true);
        AceptarAmistadActivity aceptar = abrir(ana);
        aceptar.findViewById(R.id.perfil_positivo).performClick();
        // The toast names the sender, showing the server accepted the wink.
        waitFor(() -> "Ya puedes hablar con Bea".equals(ShadowToast.getTextOfLatestToast()));
        // At the toast no chat has started yet. Peeking leaves the queue untouched, and idling the
        // looper 500 ms lets the delayed switch run.
        assertNull(shadowOf(aceptar).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent chat = nextActivity(aceptar);
        assertEquals(ConversacionActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with Bea, the wink's sender, not with Ana.
        assertEquals(bea, chat.getParcelableExtra("usuario"));
        assertTrue(aceptar.isFinishing());
        // The acceptance is also visible on the server, with Bea now in Ana's friends.
        assertEquals(1, amistades(ana).getAsJsonArray("amigos").size());
    }

    @Test
    public void aRefusalByTheServerOnlyShowsTheWinkToast() throws Exception {
        Usuario ana = login(registrar("Ana")), bea = registrar("Bea");
        guino(bea, ana, false, true);
        AceptarAmistadActivity aceptar = abrir(ana);
        // Bea blocks Ana after the screen opened, so the accept request that follows is refused by
        // the server.
        http("POST", "http://server.example:8080/Server/bloquear", "id_usuario_bloquea", "" + bea.getIdUsuario(),
                "id_usuario_bloqueado", "" + ana.getIdUsuario());
        aceptar.findViewById(R.id.perfil_positivo).performClick();
        // 403 "{}": the answer reads as a wink not accepted, so the sent-wink toast names Ana herself
        waitFor(() -> "Guiño enviado a Ana".equals(ShadowToast.getTextOfLatestToast()));
        // A full second of idle shows that no delayed switch is waiting, and the screen stays
        // open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(aceptar).peekNextStartedActivity());
        assertFalse(aceptar.isFinishing());
    }
}
