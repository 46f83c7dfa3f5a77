/*
 * Tests of the chat screen between Ana, who is logged in, and Bea on the test backend. abrir
 * starts ConversacionActivity with Bea in the "usuario" extra and waits for a given number of
 * rows. fila, lado and icono read a row, its side and its check mark. The tests cover loading and
 * marking messages read, sending and a failed send, deleting own messages through the long-press
 * popup, and the emoji popup. They also cover blocking the partner, switching own visibility, and
 * opening the partner's profile from the action bar.
 */
package com.gallera.tveoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallera.chat.R;
import com.gallera.tveoapp.events.OttoBus;
import com.gallera.tveoapp.events.RemoteUserVisibilityChanged;
import com.gallera.tveoapp.events.UserInfoLoadedEvent;
import com.gallera.tveoapp.models.Mensaje;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.ui.ConversacionActivity;
import com.gallera.tveoapp.ui.PerfilActivity;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ConversacionActivityTest extends AppTest {
    private static final String SERVER = "http://server.example:8080/Server/";
    /**
     * The counter is shared by all tests and gives each registration a new address ending. The
     * first test registers :10 and :11, the next one :12 and :13, and so on.
     */
    private static int macs;
    private Usuario ana, bea;
    private ActivityController<ConversacionActivity> pantalla;
    private ConversacionActivity chat;
    private ListView lista;

    @Before
    public void usuarios() throws Exception {
        ana = login(registrar("Ana", 2, "1990/05/01", "00:11:22:33:45:" + (10 + macs++)));
        bea = registrar("Bea", 2, "1991/05/01", "00:11:22:33:45:" + (10 + macs++));
    }

    /** Opens the chat with Bea as the app does and waits for the given number of messages. */
    private void abrir(int mensajes) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ConversacionActivity.class).putExtra("usuario", (Parcelable) bea);
        pantalla = Robolectric.buildActivity(ConversacionActivity.class, i).setup();
        chat = pantalla.get();
        lista = (ListView) chat.findViewById(R.id.messages_list);
        waitFor(() -> lista.getCount() == mensajes);
    }

    private View fila(int n) {
        // Asking the adapter for a new view works for any position, including rows the ListView
        // has not laid out.
        return lista.getAdapter().getView(n, null, lista);
    }

    private static int lado(View fila) {
        // The mask keeps only the horizontal part of the row's gravity, relative bit included, so
        // it compares equal to Gravity.END for own messages and Gravity.START for the partner's.
        return ((LinearLayout) fila).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
    }

    private static int icono(View fila) {
        ImageView check = (ImageView) fila.findViewById(R.id.doubleCheckIcon);
        // Gives the drawable resource of the visible check mark, or 0 when the mark is hidden.
        return check.getVisibility() == View.VISIBLE ? shadowOf(check.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void loadsMarksReadShowsSidesAndSends() throws Exception {
        // Row 0 is Ana's own message, on the END side with a single check. Row 1 is Bea's message,
        // on the START side with no mark.
        escribe(ana, bea, "hola");
        escribe(bea, ana, "hey");
        abrir(2);
        assertEquals(Gravity.END, lado(fila(0)));
        assertEquals(R.drawable.check, icono(fila(0)));
        assertEquals(Gravity.START, lado(fila(1)));
        assertEquals(0, icono(fila(1)));
        // Opening the chat marked Bea's message as read, so Ana's first chat has 0 unread messages
        // on the server.
        JsonElement chats = http("GET", SERVER + "actualizacion", "idUsuario", "" + ana.getIdUsuario());
        assertEquals(0, chats.getAsJsonArray().get(0).getAsJsonObject().get("noLeidos").getAsInt());

        EditText campo = (EditText) chat.findViewById(R.id.message_edittext);
        campo.setText("qué tal");
        chat.findViewById(R.id.send_button).performClick();
        // The field is cleared at once, before the server answers.
        assertEquals("", campo.getText().toString());
        Mensaje enviado = (Mensaje) lista.getAdapter().getItem(2);
        // The new row keeps id 0 until the server's answer gives it one. That id must match the
        // third message in Bea's copy of the conversation.
        waitFor(() -> enviado.getId() != 0);
        JsonElement deBea = http("GET", SERVER + "chateo", "usuario1", "" + bea.getIdUsuario(), "usuario2", "" + ana.getIdUsuario());
        assertEquals(enviado.getId(), deBea.getAsJsonArray().get(2).getAsJsonObject().get("id").getAsInt());

        // Bea has read them now: a push broadcast reloads and the own rows get the double check
        chat.sendBroadcast(new Intent("com.google.android.gcm.demo.app.DISPLAY_MESSAGE"));
        waitFor(() -> icono(fila(0)) == R.drawable.double_check);
    }

    @Test
    public void aSendThatFailsIsToldToTheUser() throws Exception {
        bea = new Usuario(bea.getIdUsuario() + 100, "Bea", null, 2, 0, null, null, null, true); // unknown to the server
        abrir(0);
        ((EditText) chat.findViewById(R.id.message_edittext)).setText("hola");
        chat.findViewById(R.id.send_button).performClick();
        // Sending to an id the server does not know must end in this failure toast.
        waitFor(() -> "No se pudo enviar el mensaje".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void longPressDeletesOwnMessagesOnly() throws Exception {
        escribe(ana, bea, "uno");
        escribe(bea, ana, "dos");
        // escribe returns the server's answer, which holds the new message's id.
        int tres = escribe(ana, bea, "tres").getAsJsonObject().get("id").getAsInt();
        abrir(3);
        lista.getOnItemLongClickListener().onItemLongClick(lista, fila(1), 1, 1);
        // A long press on Bea's row 1 shows no popup, so only own messages can be deleted.
        assertNull(ShadowPopupMenu.getLatestPopupMenu());

        // Deleting row 0 ("uno") removes it from the list, which leaves "dos" first.
        borrar(0);
        waitFor(() -> "Mensaje eliminado".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, lista.getCount());
        assertEquals("dos", ((Mensaje) lista.getAdapter().getItem(0)).getMensaje());

        // Removing "tres" on the server first makes the delete of row 1 fail, and the list keeps
        // both rows.
        http("DELETE", SERVER + "chateo?id_mensaje=" + tres);
        borrar(1);
        waitFor(() -> "No se pudo eliminar el mensaje".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, lista.getCount());
    }

    private void borrar(int n) {
        // Fakes the long press and picks the popup's delete item through its listener.
        lista.getOnItemLongClickListener().onItemLongClick(lista, fila(n), n, n);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.delete));
    }

    @Test
    public void emojiButtonShowsThePopupAndAnEmojiGoesToTheField() throws Exception {
        abrir(0);
        chat.findViewById(R.id.emoji_button).performClick();
        // Letting 100 ms of main-looper time pass gives a delayed popup show time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView emojis = (GridView) ((LinearLayout) popup.getContentView()).getChildAt(1);
        // The popup's second child is the emoji grid. Its first item puts U+1F600, built as a
        // surrogate pair, into the message field.
        emojis.performItemClick(null, 0, 0);
        assertEquals(new String(Character.toChars(0x1F600)),
                ((EditText) chat.findViewById(R.id.message_edittext)).getText().toString());
        chat.findViewById(R.id.emoji_button).performClick();
        // A second press on the same button hides the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void blockingThePartnerClosesTheChat() throws Exception {
        abrir(0);
        shadowOf(chat).clickMenuItem(R.id.menu_bloquear);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> chat.isFinishing());
        assertEquals(chat.getString(R.string.user_blocked), ShadowToast.getTextOfLatestToast());
        // After the block the server refuses Bea's message, so its answer has no id.
        assertFalse(escribe(bea, ana, "hola").getAsJsonObject().has("id"));
    }

    @Test
    public void visibilityMenuTogglesOwnVisibilityToThePartner() throws Exception {
        abrir(0);
        Menu menu = shadowOf(chat).getOptionsMenu();
        guino(bea, ana, true, false); // Bea's wink to Ana: Bea hides from Ana
        guino(ana, bea, true, true);
        pantalla.pause().resume(); // back to the chat, now with the menu in place: relationships reload
        // The visibility item becomes visible only after the relationships have loaded.
        waitFor(() -> menu.findItem(R.id.menu_visible).isVisible());
        chat.getActionBar().getCustomView().performClick();
        assertEquals("Bea es invisible, aún no puedes ver su perfil", ShadowToast.getTextOfLatestToast());
        chat.onOptionsItemSelected(menu.findItem(R.id.menu_visible));
        // Selecting the item makes Ana invisible to Bea, and its icon switches to
        // ic_user_invisible.
        assertEquals("Ahora eres invisible para Bea", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_user_invisible, shadowOf(menu.findItem(R.id.menu_visible).getIcon()).getCreatedFromResId());
        // The server must then report visible false for that entry in Bea's friends list.
        waitFor(() -> !http("GET", SERVER + "amigos", "id_usuario", "" + bea.getIdUsuario()).getAsJsonObject()
                .getAsJsonArray("amigos").get(1).getAsJsonObject().get("visible").getAsBoolean());
    }

    @Test
    public void tappingTheBarOpensTheProfileUnlessThePartnerIsInvisible() throws Exception {
        abrir(0);
        View barra = chat.getActionBar().getCustomView();
        assertEquals("Bea", ((TextView) barra.findViewById(R.id.chat_nombre_usuario)).getText().toString());
        barra.performClick();
        Intent perfil = nextActivity(chat);
        assertEquals(PerfilActivity.class.getName(), perfil.getComponent().getClassName());
        assertEquals(bea.getIdUsuario(), ((Usuario) perfil.getParcelableExtra("usuario")).getIdUsuario());

        // Bea turning invisible reaches the chat through the bus, and the next tap on the bar
        // opens no profile.
        OttoBus.getInstance().post(new RemoteUserVisibilityChanged(bea.getIdUsuario(), false));
        shadowOf(Looper.getMainLooper()).idle();
        barra.performClick();
        assertNull(nextActivity(chat));
        assertEquals("Bea es invisible, aún no puedes ver su perfil", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChatOpenedWithTheIdAloneShowsTheNameOnceLoaded() throws Exception {
        // A partner with only an id set makes the chat load the name from the server before
        // showing it.
        Usuario soloId = new Usuario(bea.getIdUsuario(), null, null, 0, 0, null, null, null, true);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ConversacionActivity.class).putExtra("usuario", (Parcelable) soloId);
        chat = Robolectric.buildActivity(ConversacionActivity.class, i).setup().get();
        TextView nombre = (TextView) chat.getActionBar().getCustomView().findViewById(R.id.chat_nombre_usuario);
        waitFor(() -> "Bea".equals(nombre.getText().toString()));
        // The hourly refresh loads the app's own user: the chat stays with Bea
        OttoBus.getInstance().post(new UserInfoLoadedEvent(ana));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bea", nombre.getText().toString());
    }
}
