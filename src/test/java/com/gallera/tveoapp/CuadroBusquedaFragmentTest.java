/*
 * Robolectric tests of the Bluetooth search that starts from MainActivity's search dialog. Each
 * test sets up the shadow default adapter and registers users through the AppTest helpers. It then
 * opens the dialog with buscarPorBluetooth and sends the activity the system broadcasts a real
 * adapter would send: device found, discovery finished and state changed. The first test checks
 * which found devices become shown profiles. The second checks the prompt to turn Bluetooth on,
 * and that discovery starts once the adapter reports it is on.
 */
package com.gallera.tveoapp;

import static com.gallera.tveoapp.BusquedaFragmentTest.cuadroBusqueda;
import static com.gallera.tveoapp.BusquedaFragmentTest.nombres;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.SeekBar;

import com.gallera.chat.R;
import com.gallera.tveoapp.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class CuadroBusquedaFragmentTest extends AppTest {

    /**
     * Shared default adapter. Its shadow is configured in each test before the activity starts,
     * and getRemoteDevice builds the devices carried by the ACTION_FOUND broadcasts.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /** Starts the app, waits for the first-launch search and runs a Bluetooth search from the dialog. */
    private MainActivity buscarPorBluetooth() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        resultados(main);
        AlertDialog cuadro = cuadroBusqueda(main);
        ((SeekBar) cuadro.findViewById(R.id.busqueda_distancia_seekbar)).setProgress(0);
        cuadro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return main;
    }

    private void encontrado(MainActivity main, String mac) {
        // Sends the broadcast a real adapter sends for each discovered device, carrying the device
        // built from the given MAC.
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(mac)));
    }

    @Test
    public void bluetoothSearchShowsTheUsersOfTheFoundDevices() throws Exception {
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setAddress("00:00:00:00:00:01");
        // The logged-in user has the adapter's own MAC; the other users are matched to found
        // devices by their MACs.
        login(registrar("Juan", 1, "1985/03/10", "00:00:00:00:00:01"));
        registrar("Ana", 2, "1990/01/15", "AA:00:00:00:00:01");
        registrar("Eva", 2, "1995/06/20", "AA:00:00:00:00:02");
        registrar("Sara", 2, "1992/09/01", "AA:00:00:00:00:03");

        MainActivity main = buscarPorBluetooth();
        // Found devices are only sent once the app has actually started discovery.
        waitFor(adapter::isDiscovering);
        encontrado(main, "AA:00:00:00:00:01");
        encontrado(main, "AA:00:00:00:00:02");
        // This MAC belongs to no registered user, so it must add no profile; Sara is registered
        // but never found, so she must not show either.
        encontrado(main, "BB:00:00:00:00:09");
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Only the two users who are both registered and found appear, in the order found, each
        // name with the trailing comma the name view adds.
        waitFor(() -> nombres(main).equals(Arrays.asList("Ana,", "Eva,")));
        assertEquals("Bluetooth", main.getTitle());
    }

    @Test
    public void bluetoothOffAsksToEnableItAndScansOnceItIsOn() throws Exception {
        shadowOf(adapter).setEnabled(false);
        login(registrar("Juan", 1, "1985/03/10", "00:00:00:00:00:05"));

        MainActivity main = buscarPorBluetooth();
        // Runs the posted work so the dialog asking to turn Bluetooth on is showing.
        shadowOf(main.getMainLooper()).idle();
        AlertDialog activar = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.bluetooth_mandatory_title),
                shadowOf(activar).getTitle().toString());
        // Clears earlier starts so that nextActivity returns the enable request itself.
        shadowOf(main).clearNextStartedActivities();
        activar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, nextActivity(main).getAction());

        shadowOf(adapter).setEnabled(true);
        // Once the adapter is enabled, this state-change broadcast is what makes the app start the
        // scan it could not start before.
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        shadowOf(main.getMainLooper()).idle();
        assertTrue(adapter.isDiscovering());
    }
}
