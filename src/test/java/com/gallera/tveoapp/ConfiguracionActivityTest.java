/*
 * Tests of the profile settings screen against the test backend. Each test logs a user in, may
 * change that user's copy on the server first, and drives ConfiguracionActivity through its
 * lifecycle. Leaving the screen sends the edits, and the updated_profile toast marks the server's
 * answer. perfil then reads the stored profile back. The tests cover loading the server copy,
 * keeping a sex of 0 unchanged, and uploading a cropped avatar that is later shown from the
 * server.
 */
package com.gallera.tveoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallera.chat.R;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.ui.ConfiguracionActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ConfiguracionActivityTest extends AppTest {

    /**
     * This endpoint lets the test change a profile on the server directly, as another device
     * would.
     */
    private static final String INFO = "http://backend.example:8080/TVeoServer/consulta_informacion";

    @Test
    public void loadsTheServerCopyAndSavesTheEditsOnLeaving() throws Exception {
        Usuario luisa = login(registrar("Luisa", 2, "1990/05/01", "00:11:22:33:44:20"));
        String id = String.valueOf(luisa.getIdUsuario());
        // Changed from another device: the screen must show the server's copy.
        http("POST", INFO, "id", id, "nombre", "Luisa", "sexo", "2", "orientacion", "0",
                "ocupacion", "medico", "aficiones", "cine", "fechaN", "1990/05/01");
        ActivityController<ConfiguracionActivity> c = Robolectric.buildActivity(ConfiguracionActivity.class).setup();
        EditText ocupacion = c.get().findViewById(R.id.perfil_ocupacion);
        // Editing only after "medico" appears means the edit comes after the loaded values are in
        // place, so the loaded values cannot overwrite it.
        waitFor(() -> ocupacion.getText().toString().equals("medico"));
        ((EditText) c.get().findViewById(R.id.perfil_aficiones)).setText("teatro");
        // Leaving queues the update; the answer's toast reaches the screen once it is back.
        c.pause().stop().restart().resume();
        String ok = c.get().getString(R.string.updated_profile);
        waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast()));
        JsonObject server = perfil(luisa);
        assertEquals("teatro", server.get("aficiones").getAsString());
        // Ocupacion still being "medico" shows the save sent the values loaded from the server,
        // not the older local ones.
        assertEquals("medico", server.get("ocupacion").getAsString());
        assertEquals(2, server.get("sexo").getAsInt());
        // The server returns the birth date as formatted text, so only its leading date is
        // compared.
        assertTrue(server.get("fechaNacimiento").getAsString().startsWith("May 1, 1990"));
        // Clearing the cached user makes getUsuarioActual read the stored copy again, which shows
        // the save also updated local storage.
        TVeoApplication.usuarioActual = null;
        assertEquals("teatro", TVeoApplication.getUsuarioActual(c.get()).getAficiones());
    }

    @Test
    public void anUnsetSexStaysUnsetOnLeaving() throws Exception {
        Usuario alex = login(registrar("Alex", 0, "1990/05/01", "00:11:22:33:44:22"));
        votar(alex, 1); // on the server only: the screen shows it once loaded
        ActivityController<ConfiguracionActivity> c = Robolectric.buildActivity(ConfiguracionActivity.class).setup();
        TextView angeles = c.get().findViewById(R.id.perfil_angeles_text);
        // The angeles counter shows the server's vote count only after loading, so this waits for
        // the load before leaving.
        waitFor(() -> angeles.getText().toString().equals("1"));
        c.pause().stop().restart().resume();
        String ok = c.get().getString(R.string.updated_profile);
        waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast()));
        // A sex of 0, not set, must reach the server as 0 and must not be replaced by another
        // value.
        assertEquals(0, perfil(alex).get("sexo").getAsInt());
    }

    @Test
    public void newAvatarIsUploadedAndShownFromTheServer() throws Exception {
        Usuario eva = login(registrar("Eva", 2, "1992/03/04", "00:11:22:33:44:21"));
        ActivityController<ConfiguracionActivity> c = Robolectric.buildActivity(ConfiguracionActivity.class).setup();
        synchronized (backend) { // the upload waits: turned, the screen shows the new crop itself
            pickAndCrop(c.get(), R.id.perfil_avatar);
            c.recreate();
            ImageView girado = c.get().findViewById(R.id.perfil_avatar);
            // 50 px is the width of the local crop, shown while the upload is held back.
            waitFor(() -> shownWidth(girado) == 50);
        }
        ImageView avatar = c.get().findViewById(R.id.perfil_avatar);
        // Wider than the 96 px placeholder and the 50 px crop: the server's 200 px copy.
        waitFor(() -> shownWidth(avatar) > 96);
        String url = "http://backend.example:8080/TVeoServer/user_images/" + eva.getIdUsuario();
        // The server keeps a 200 px image and a 400 px image whose name ends in "b".
        assertEquals(200, imageWidth(url + ".png"));
        assertEquals(400, imageWidth(url + "b.png"));
    }
}
