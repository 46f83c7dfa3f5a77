/*
 * Tests of the first-run sign-up screen. open sets the Bluetooth address that the sign-up sends,
 * save types a name and presses save, and savedUser reads what the next start would find. On
 * success the activity finishes and starts MainActivity and LoadUserDataService. An empty name, a
 * banned device or no network each get a toast and leave the screen open for another attempt. The
 * avatar test follows the pick-and-crop flow through the upload to the main screen's drawer
 * header.
 */
package com.gallera.tveoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.gallera.chat.R;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.services.LoadUserDataService;
import com.gallera.tveoapp.ui.ConfiguracionPreviaActivity;
import com.gallera.tveoapp.ui.MainActivity;
import com.google.gson.JsonObject;
import com.soundcloud.android.crop.CropImageActivity;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

public class ConfiguracionPreviaActivityTest extends AppTest {

    /** The sign-up sends this device's Bluetooth MAC, which Robolectric's adapter lacks until set. */
    private static ConfiguracionPreviaActivity open(String mac) {
        // Tests can change the address between saves, because the value sent is the one set when
        // save runs.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(mac);
        return Robolectric.setupActivity(ConfiguracionPreviaActivity.class);
    }

    private static void save(ConfiguracionPreviaActivity act, String nombre) {
        ((FloatLabeledEditText) act.findViewById(R.id.perfil_nombre)).setText(nombre);
        act.findViewById(R.id.perfil_guardar_button).performClick();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The user in "infoPersonal", as the next start reads it. */
    private static Usuario savedUser() {
        // Clearing the in-memory user forces a read from storage, so the result is null when the
        // sign-up saved nothing.
        TVeoApplication.usuarioActual = null;
        return TVeoApplication.getUsuarioActual(RuntimeEnvironment.getApplication());
    }

    @Test
    public void signUpSavesTheServersUserAndOpensTheMainScreen() throws Exception {
        ConfiguracionPreviaActivity act = open("00:11:22:33:44:10");
        Calendar hoy = Calendar.getInstance();
        // 17 years old: the picker stops at the latest allowed date, 18 years back.
        ((DatePicker) act.findViewById(R.id.perfil_datepicker))
                .updateDate(hoy.get(Calendar.YEAR) - 17, hoy.get(Calendar.MONTH), hoy.get(Calendar.DATE));
        ((RadioButton) act.findViewById(R.id.perfil_radio_button_female)).setChecked(true);
        save(act, "Eva");
        waitFor(act::isFinishing);
        assertEquals(MainActivity.class.getName(), nextActivity(act).getComponent().getClassName());
        // The sign-up also starts the user data loader as a service.
        Intent servicio = shadowOf(act).getNextStartedService();
        assertEquals(LoadUserDataService.class.getName(), servicio.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the test runs the loader by hand
        // and then checks that it scheduled an alarm.
        Robolectric.buildService(LoadUserDataService.class, servicio).create().startCommand(0, 1);
        assertNotNull(shadowOf((AlarmManager) act.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        Usuario eva = savedUser();
        JsonObject server = perfil(eva);
        assertEquals("Eva", server.get("nombre").getAsString());
        assertEquals(2, server.get("sexo").getAsInt());
        // An age of 18 shows the picker moved the 17-year date back to the latest allowed one.
        assertEquals(18, eva.getEdad());
    }

    @Test
    public void emptyNameOrBannedDeviceIsRefusedAndSaveWorksAgain() throws Exception {
        // Banning the user registered with this address makes any new sign-up from the same device
        // fail.
        backend.banear(registrar("Malo", 1, "1990/01/01", "00:11:22:33:44:66").getIdUsuario());
        ConfiguracionPreviaActivity act = open("00:11:22:33:44:66");
        save(act, "");
        // An empty name is refused on the device before anything is sent, so the toast is already
        // there without waiting.
        assertEquals(text(R.string.obligatory), ShadowToast.getTextOfLatestToast());
        save(act, "Otro");
        // The banned-device refusal comes from the server's answer, so the test waits for its
        // toast.
        waitFor(() -> text(R.string.problem).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(act.isFinishing());
        assertNull(savedUser());
        // A different address is a device the server does not know, and the same screen then
        // completes, which shows save works again after a refusal.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:33:44:67");
        save(act, "Otro");
        waitFor(act::isFinishing);
    }

    @Test
    public void offlineTheSignUpIsRefusedOnceAndNothingIsSent() throws Exception {
        ConfiguracionPreviaActivity act = open("00:11:22:33:44:12");
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the device count as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        save(act, "Eva");
        waitFor(() -> text(R.string.problem).equals(ShadowToast.getTextOfLatestToast()));
        for (int i = 0; i < 25; i++) { // time for a sign-up sent anyway to be answered
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A single toast means only the refusal was shown. A sign-up sent anyway and answered
        // would have added another toast or finished the screen.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(act.isFinishing());
        assertNull(savedUser());
    }

    @Test
    public void avatarIsCroppedUploadedAndShownByTheMainScreen() throws Exception {
        ConfiguracionPreviaActivity act = open("00:11:22:33:44:11");
        Intent crop = pickAndCrop(act, R.id.perfil_avatar);
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop request asks for a square image written to avatar-cropped.png in the cache
        // directory.
        assertTrue(crop.getIntExtra("aspect_x", 0) == 1 && crop.getIntExtra("aspect_y", 0) == 1);
        assertEquals(Uri.fromFile(new File(act.getCacheDir(), "avatar-cropped.png")), crop.getParcelableExtra("output"));
        save(act, "Ana");
        waitFor(act::isFinishing);
        String url = "http://backend.example:8080/TVeoServer/user_images/" + savedUser().getIdUsuario();
        // The saved user points at the server's copy of the image, not at the local crop.
        assertEquals(url + ".png", savedUser().getImagen());
        assertEquals(200, imageWidth(url + ".png"));
        assertEquals(400, imageWidth(url + "b.png"));
        // Starting MainActivity with the intent the sign-up sent gives the main screen the same
        // state it gets after a real sign-up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextActivity(act)).setup().get();
        ImageView header = main.findViewById(R.id.drawer_avatar);
        // Wider than the 96 px placeholder and the 50 px crop: the server's 200 px copy.
        waitFor(() -> shownWidth(header) > 96);
    }
}
