/*
 * Wraps the default BluetoothAdapter: it reads this device's address, checks that Bluetooth is
 * present and enabled, and starts device discovery. Each method looks the adapter up again. buscar
 * relies on comprobarBluetooth having found a non-null, enabled adapter before it uses one.
 */
package com.gallera.tveoapp.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

public class BluetoothUtils {

    public static final int BLUETOOTH_REQUEST_CODE = 1;

    /**
     * Dirección MAC del Bluetooth de este dispositivo, o null si no tiene
     */
    public static String getMACAddress() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null ? adapter.getAddress() : null;
    }

    /**
     * Comprueba que hay Bluetooth y que está activado
     */
    public static boolean comprobarBluetooth(Activity activity) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Empieza a buscar dispositivos, cancelando antes la búsqueda en curso.
     * @return false si no hay Bluetooth, está desactivado o no se pudo empezar
     */
    public static boolean buscar(Activity activity) {
        if (!comprobarBluetooth(activity)) {
            return false;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A discovery already running is cancelled first, so the new scan starts fresh instead of
        // continuing the old one.
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        // The start result is returned as is, so a refused start shows up as false to the caller.
        return adapter.startDiscovery();
    }
}
