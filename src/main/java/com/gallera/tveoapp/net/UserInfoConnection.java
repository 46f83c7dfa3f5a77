/*
 * Wraps the server calls for the user's own profile and other user data: sign-up through GCM,
 * profile updates, profile lookups, GPS position, avatar upload, votes and visibility. Results
 * reach the rest of the app through OttoBus events instead of return values. updateUserInfo and
 * uploadImage block on Ion's get() and so must run off the main thread; the other methods return
 * at once. TVeoApplication's current user is shared state here: it is read for ids and image
 * paths, and updateUserInfo replaces it.
 */
package com.gallera.tveoapp.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.arasthel.asyncjob.AsyncJob;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.gallera.chat.R;
import com.gallera.tveoapp.TVeoApplication;
import com.gallera.tveoapp.events.OttoBus;
import com.gallera.tveoapp.events.UserImageChangedEvent;
import com.gallera.tveoapp.events.UserInfoLoadedEvent;
import com.gallera.tveoapp.events.UserVotesEmittedEvent;
import com.gallera.tveoapp.events.UserVotesLoadedEvent;
import com.gallera.tveoapp.gcm.GcmConnection;
import com.gallera.tveoapp.interfaces.GCMResultCallback;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.utils.ImageUtils;
import com.gallera.tveoapp.utils.LocalUserUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;

public class UserInfoConnection {

    /**
     * Registrar a un usuario o una actualización de la información del mismo.
     * @param activity Actividad que registra al usuario.
     * @return True si se pudo hacer el registro o false si no.
     */
    public static boolean signUpUser(Activity activity, Usuario usuario, GCMResultCallback callback) {
        // Primero registramos al usuario en Google Play Services para obtener un cliente de GCM.
        GcmConnection gcmConnection = new GcmConnection();
        // The callback and user are handed to GcmConnection before registration starts, so they
        // are in place when the background registration finishes.
        gcmConnection.setCallback(callback);
        gcmConnection.setUsuario(usuario);

        boolean resultado = false;
        // When the Google Play Services check fails, no registration is attempted and the method
        // returns false.
        if (gcmConnection.checkPlayServices(activity)) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity);
            gcmConnection.setGcm(gcm);
            gcmConnection.getRegistrationId(activity.getApplicationContext());
            gcmConnection.registerInBackground(activity);

            // True means only that background registration was started, not that it has finished
            // or succeeded.
            resultado = true;

        }

        return resultado;

    }

    /**
     * Actualiza la información del usuario en el servidor.
     * @param context Contexto.
     * @param usuario Usuario a actualizar.
     * @throws Exception Si falla la petición al servidor.
     */
    public static void updateUserInfo(Context context, Usuario usuario) throws Exception {

        // Timestamp
        usuario.setUltimoAcceso(new Date());

        // Actualizamos el usuario actual.
        TVeoApplication.usuarioActual = usuario;

        // Formateamos la fecha.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        // The birth date is sent as, for example, "1990/03/07". A null birth date makes format
        // throw, which escapes to the caller.
        String fechaNacimiento = sdf.format(usuario.getFechaNacimiento());

        // Enviamos la información al servidor.
        String url = "http://backend.example:8080/TVeoServer/consulta_informacion";
        // get() blocks until the server answers. A failed request is thrown from here as an
        // ExecutionException or InterruptedException, after the current user has already been
        // replaced above.
        Response<String> result = Ion.with(context)
        .load("POST",url)
        .setBodyParameter("id", String.valueOf(usuario.getIdUsuario()))
        .setBodyParameter("nombre",usuario.getNombre())
        .setBodyParameter("sexo",String.valueOf(usuario.getSexo()))
        .setBodyParameter("orientacion", String.valueOf(usuario.getOrientacion()))
        .setBodyParameter("ocupacion",usuario.getOcupacion())
        .setBodyParameter("aficiones",usuario.getAficiones())
        .setBodyParameter("fechaN",fechaNacimiento)
        .asString()
        .withResponse().get();

        if (result != null && result.getResult() != null) {
            // Only the exact reply "Ok" saves the user locally and posts UserInfoLoadedEvent. Any
            // other reply is ignored without an event.
            if (result.getResult().equals("Ok")) {
                // Guardamos el usuario localmente y publicamos un evento.
                LocalUserUtils.updateCurrentUser(usuario, context);
                OttoBus.getInstance().post(new UserInfoLoadedEvent(usuario));
            }
        }
    }

    /**
     * Obtener la información de un usuario.
     * @param idUsuario Identificador del usuario a obtener.
     */
    public static void getUserInfo(int idUsuario, final Context context) {
        // Obtenemos la información del usuario.
        Ion.with(context)
        .load("http://backend.example:8080/TVeoServer/consulta_informacion?idUsuario="+
               idUsuario+"&miID="+TVeoApplication.getUsuarioActual(context).getIdUsuario())
        .asJsonObject()
        .withResponse()
        .setCallback(new FutureCallback<Response<JsonObject>>() {
            @Override
            public void onCompleted(Exception e, Response<JsonObject> result) {
                // Stays null on an error, so the event below is always posted and carries null
                // when the lookup fails.
                Usuario user = null;

                // Comprobamos que no haya errores.
                if (e == null && result != null) {
                    // Obtenemos toda la información del usuario y lo parseamos con Gson.
                    JsonObject userJson = result.getResult();
                    // If the body is missing, the user stays null and the current-user branch is
                    // skipped.
                    user = new Gson().fromJson(userJson, Usuario.class);

                    // Si el usuario es el actual, lo actualizamos localmente.
                    if (user != null && user.equals(TVeoApplication.getUsuarioActual(context))) {
                        // Mostramos alerta si se ha baneado al usuario.
                        if (userJson.getAsJsonPrimitive("baneado").getAsBoolean()) {
                            // Removing the stored GCM registration means the next start has no
                            // saved registration for this user.
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                            sp.edit().remove(GcmConnection.PROPERTY_INFO).remove(GcmConnection.PROPERTY_REG_ID).apply();

                            // Showing the dialog needs a context that can host a window, such as
                            // an Activity. setCancelable(false) leaves Accept as the only way out.
                            new AlertDialog.Builder(context)
                            .setTitle("Tu usuario ha sido baneado")
                            .setMessage("Dado que se han observado varios usos inadecuados de la aplicación con tu usuario, éste ha sido baneado. El usuario no podrá usarse más.")
                            .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Ends the whole process with status 1 once the banned user
                                    // accepts.
                                    System.exit(1);
                                }
                            })
                            .setCancelable(false)
                            .show();
                        }

                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                        // The preference stores visibility as the inverse of the server's
                        // invisible flag, so an invisible user is saved as false.
                        sharedPreferences.edit().putBoolean("visibilidad", !user.isInvisible()).commit();
                    }

                }

                // Publicamos un evento con el usuario.
                OttoBus.getInstance().post(new UserInfoLoadedEvent(user));
            }
        });
    }

    /**
     * Actualiza la posición GPS en el servidor
     * @param context Contexto
     * @param latitude latitud
     * @param longitude longitud
     */
    public static void updateGPSPosition(Context context, double latitude, double longitude) {
        // A fire-and-forget request: no callback is attached, and the server's answer and any
        // failure are ignored.
        Ion.with(context)
        .load("POST", "http://backend.example:8080/TVeoServer/posicion")
        .setBodyParameter("idUsuario",String.valueOf(TVeoApplication.getUsuarioActual(context).getIdUsuario()))
        .setBodyParameter("latitud",String.valueOf(latitude))
        .setBodyParameter("longitud",String.valueOf(longitude))
        .asString()
        .withResponse();
    }

    /**
     * Sube una imagen al servidor.
     * @param context Contexto.
     * @param imagenPath Ruta de la imagen.
     */
    public static void uploadImage(final Context context, String imagenPath) {
        // A 200x200 version of the chosen picture is uploaded first as the avatar. A 400x400
        // version follows further down.
        Bitmap avatar = ImageUtils.resizeBitmap(new File(imagenPath), 200,200);

        // Guardamos el avatar a un archivo.
        try {
            // The file is named after the current user id, for example 42.png, in the app's cache
            // directory.
            File avatarFile = new File(context.getCacheDir(),TVeoApplication.getUsuarioActual(context).getIdUsuario()+".png");
            FileOutputStream fileOutputStream = new FileOutputStream(avatarFile);
            // PNG is lossless, so Android ignores the quality value 0 here.
            avatar.compress(Bitmap.CompressFormat.PNG, 0, fileOutputStream);
            fileOutputStream.close();

            final Usuario usuario = TVeoApplication.getUsuarioActual(context);

            // A blocking upload, so this whole method must run on a background thread.
            Ion.with(context)
            .load("http://backend.example:8080/TVeoServer/Imagen")
            .setMultipartFile("file",avatarFile)
            .asString()
            .withResponse()
            .get();

            // The image URL is built from the user id rather than read from the server's reply.
            usuario.setImagen("http://backend.example:8080/TVeoServer/user_images/"+TVeoApplication.getUsuarioActual(context).getIdUsuario()+".png");
            // The avatar URL does not change between uploads, so the old image is removed from the
            // image loader's disk and memory caches to make it load the new file.
            DiskCacheUtils.removeFromCache(usuario.getImagen(), ImageUtils.getImageLoader(context).getDiskCache());
            MemoryCacheUtils.removeFromCache(usuario.getImagen(), ImageUtils.getImageLoader(context).getMemoryCache());

            Bitmap thumb = ImageUtils.resizeBitmap(new File(imagenPath), 400,400);
            // The larger copy uses the same id with a "b" suffix, for example 42b.png, so it
            // cannot overwrite the avatar file.
            File thumbFile = new File(context.getCacheDir(),TVeoApplication.getUsuarioActual(context).getIdUsuario()+"b.png");
            FileOutputStream thumbStream = new FileOutputStream(thumbFile);
            thumb.compress(Bitmap.CompressFormat.PNG, 0, thumbStream);
            thumbStream.close();

            Ion.with(context)
            .load("http://backend.example:8080/TVeoServer/imagen")
            .setMultipartFile("file",thumbFile)
            .asString()
            .withResponse()
            .get();

            // The event is posted from the main thread because the rest of the method runs on a
            // background thread. If any step above throws, the exception is printed and no event
            // is posted.
            AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                @Override
                public void doInUIThread() {
                    OttoBus.getInstance().post(new UserImageChangedEvent(usuario.getImagen()));
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Votar positivamente o no a un usuario.
     * @param context Contexto.
     * @param usuario Usuario a votar.
     * @param positivo Voto positivo o no.
     */
    public static void votarUsuario(Context context, final Usuario usuario, boolean positivo) {
        // Posted before the request is sent, so listeners learn of the vote whether or not the
        // server accepts it.
        OttoBus.getInstance().post(new UserVotesEmittedEvent(usuario));

        int voto;
        // The vote is sent as 1 for positive and -1 otherwise.
        if (positivo)
            voto = 1;
        else
            voto = -1;

        Ion.with(context)
        .load("POST", "http://backend.example:8080/TVeoServer/votar")
        .setBodyParameter("voto", String.valueOf(voto))
        .setBodyParameter("idUsuario", String.valueOf(usuario.getIdUsuario()))
        .asJsonObject()
        .withResponse()
        .then(new FutureCallback<Response<JsonObject>>() {
            @Override
            public void onCompleted(Exception e, Response<JsonObject> result) {
                if (e == null && result != null) {

                    // The reply is the voted user with updated data, posted as
                    // UserVotesLoadedEvent. On an error nothing is posted.
                    Usuario usuarioCargado = new Gson().fromJson(result.getResult(), Usuario.class);
                    OttoBus.getInstance().post(new UserVotesLoadedEvent(usuarioCargado));
                }
            }
        });
    }

    /**
     * Cambiar la visibilidad de un usuario.
     * @param visibilidad Visibilidad del usuario.
     * @param context Contexto.
     * @param usuario Usuario.
     */
    public static void cambiarVisibilidad(Context context, Usuario usuario, boolean visibilidad) {
        // Like updateGPSPosition, this sends the request without a callback, so nothing in the app
        // hears whether the change was saved.
        Ion.with(context)
        .load("POST", "http://backend.example:8080/TVeoServer/visibilidad")
        .setBodyParameter("visibilidad", String.valueOf(visibilidad))
        .setBodyParameter("idUsuario", String.valueOf(usuario.getIdUsuario()))
        .asString()
        .withResponse();
    }
}
