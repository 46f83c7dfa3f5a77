/*
 * Callback that receives only whether registering the user's token with the messaging server
 * succeeded.
 */
package com.gallera.tveoapp.interfaces;

public interface GCMResultCallback {
    /**
     * Llamado al hacer el login de un usuario al servidor GCM, para
     * registrar su token y le permita recibir mensajes.
     * @param result true si es exitosa la operacion
     */
    public void onResult(boolean result);
}
