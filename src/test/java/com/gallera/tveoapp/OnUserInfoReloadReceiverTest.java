/*
 * Robolectric tests of the chain that follows a boot broadcast. The receiver starts
 * LoadUserDataService, the service may schedule an hourly repeating alarm, and that alarm's
 * broadcast reloads the user's data from the server. boot drives the first two steps by hand,
 * because the shadow only records the started service. bootAndReload checks the alarm and then
 * sends its saved intent. The tests check the saved personal info, the handling of a banned user,
 * and that no alarm exists without a logged-in user.
 */
package com.gallera.tveoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.gallera.tveoapp.services.LoadUserDataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

public class OnUserInfoReloadReceiverTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Default shared preferences, where infoPersonal and registration_id are read by the
     * assertions.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Boot: the receiver starts the service, which may arm the reload alarm; gives that alarm. */
    private ScheduledAlarm boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the broadcast delivery queued on the main looper, so the receiver has asked for the
        // service before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LoadUserDataService.class.getName(), service.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1; the alarm is read only after the
        // command has run.
        Robolectric.buildService(LoadUserDataService.class, service).create().startCommand(0, 1);
        // Null when the service armed nothing, which bootWithoutUserArmsNoAlarm relies on.
        return shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    /** Boots and lets the hourly alarm go off, delivered as the system does, with the app's context. */
    private void bootAndReload() {
        ScheduledAlarm alarm = boot();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
        assertEquals(60 * 60 * 1000, alarm.getIntervalMs());
        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
    }

    @Test
    public void hourlyReloadSavesTheServersCopy() throws Exception {
        String id = String.valueOf(login(registrar("Luis", 1, "1990/05/01", "00:11:22:33:44:30")).getIdUsuario());
        // Changes the server's copy after login, so finding medico in the preferences shows that
        // the reload fetched it.
        http("POST", "http://backend.example:8080/TVeoServer/consulta_informacion", "id", id, "nombre", "Luis",
                "sexo", "1", "orientacion", "0", "ocupacion", "medico", "aficiones", "cine", "fechaN", "1990/05/01");
        bootAndReload();
        waitFor(() -> prefs.getString("infoPersonal", "").contains("medico"));
    }

    @Test
    public void bannedUserGetsTheDialogAndLosesTheSavedUser() throws Exception {
        backend.banear(login(registrar("Malo", 1, "1990/05/01", "00:11:22:33:44:31")).getIdUsuario());
        // Puts a registration id in place so its removal can be checked.
        prefs.edit().putString("registration_id", "reg").commit();
        bootAndReload();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Runs pending main-looper work before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains("infoPersonal"));
        assertFalse(prefs.contains("registration_id"));
    }

    @Test
    public void bootWithoutUserArmsNoAlarm() {
        assertNull(boot());
    }
}
