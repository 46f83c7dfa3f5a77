/*
 * Sends the nearby Bluetooth devices and the search filters to the server, and returns the matched
 * users through the event bus instead of a return value. Both methods start an Ion request and
 * parse each element of the reply into Usuario with a Gson that reads dates in the "MMM d, yyyy
 * hh:mm:ss a" pattern. searchUsers posts a SearchCompleteEvent only when a result arrives.
 * getRanking posts a SearchStartedEvent first and then always posts exactly one
 * RankingLoadedEvent, carrying either the list or null.
 */
package com.gallera.tveoapp.net;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gallera.tveoapp.TVeoApplication;
import com.gallera.tveoapp.events.OttoBus;
import com.gallera.tveoapp.events.RankingLoadedEvent;
import com.gallera.tveoapp.events.SearchCompleteEvent;
import com.gallera.tveoapp.events.SearchStartedEvent;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.utils.BluetoothUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.builder.Builders;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchUsersConnection {

    /**
     * Reads TVeoApplication.usuarioActual for the user id, so a current user must be set before
     * this is called. The request is asynchronous: this method returns at once, and listeners get
     * the users later in a SearchCompleteEvent.
     */
    public static void searchUsers(Context context, List<BluetoothDevice> devices, int sexo, int distancia, int edadMin, int edadMax) {
        String devicesJSON = new Gson().toJson(devices);

        String usuariosEncode = null;
        try {
            usuariosEncode = URLEncoder.encode(devicesJSON, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // If devices is null, Gson writes the text "null", which URL encoding leaves as it is, so
        // the parameter is replaced with an empty JSON array.
        if (usuariosEncode.equals("null")) {
            usuariosEncode = "[]";
        }
        Usuario usuarioActual = TVeoApplication.usuarioActual;

        // Enviamos la información al servidor.
        String direccion = "http://backend.example:8080/TVeoServer/identificacion?usuariosBT="+usuariosEncode+"&usuario="+ BluetoothUtils.getMACAddress()+
        "&idUsuario="+usuarioActual.getIdUsuario()+"&sexo="+sexo+"&distancia="+distancia+"&edadMin="+edadMin+"&edadMax="+edadMax;

        // The callback runs when the request ends, and only its success path posts an event.
        // Errors are printed, so listeners waiting on a failed search get no event at all.
        Ion.with(context)
        .load(direccion).asJsonObject()
        .withResponse()
        .setCallback(new FutureCallback<Response<JsonObject>>() {
            @Override
            public void onCompleted(Exception e, Response<JsonObject> result) {
                // He obtenido una respuesta, y puede ser datos, nada o un error.
                if (e == null) {
                    // Creamos la lista de usuarios.
                    List<Usuario> usuarios = new ArrayList<>();

                    // Vamos a parsear la información.
                    Gson gson = new GsonBuilder().setDateFormat("MMM d, yyyy hh:mm:ss a").create();
                    // A null result with no exception means the reply had no body, and nothing is
                    // posted in that case.
                    if (result.getResult() != null) {
                        // The reply is an object whose "usuarios" member is an array of user
                        // objects. Each one becomes a Usuario, in server order.
                        for (JsonElement jsonObject : result.getResult().getAsJsonArray("usuarios")) {

                            Usuario user = gson.fromJson(jsonObject, Usuario.class);
                            usuarios.add(user);
                        }

                        // Comprobamos si se ha cambiado la distancia.
                        int distanciaInicial = result.getResult().getAsJsonPrimitive("distancia_busqueda").getAsInt();
                        int nuevaDistancia = result.getResult().getAsJsonPrimitive("nueva_distancia").getAsInt();

                        // Publicamos un evento con los usuarios obtenidos.
                        SearchCompleteEvent event = new SearchCompleteEvent(usuarios);

                        // The reported distance depends on whether the server widened the search.
                        // For example, if 5 is sent and the server replies with distancia_busqueda
                        // 5 and nueva_distancia 10, the event carries 10. If both are 5, it
                        // carries the caller's own value instead.
                        if (distanciaInicial != nuevaDistancia) {
                            event.setDistancia(nuevaDistancia);
                        } else {
                            event.setDistancia(distancia);
                        }

                        OttoBus.getInstance().post(event);
                    } else if (result.getException() != null){
                        result.getException().printStackTrace();
                    }
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Obtenemos el ranking de los mejores usuarios de TVeo.
     * @param context Contexto.
     */
    public static void getRanking(Context context) {
        // Posted before the request goes out, so the UI can show progress before any
        // RankingLoadedEvent arrives.
        OttoBus.getInstance().post(new SearchStartedEvent());

        // Enviamos la información al servidor.
        String direccion = "http://backend.example:8080/TVeoServer/ranking";
        // Unlike searchUsers, the reply here is expected to be a bare JSON array of users.
        Ion.with(context)
        .load(direccion).asJsonArray()
        .withResponse()
        .setCallback(new FutureCallback<Response<JsonArray>>() {
            @Override
            public void onCompleted(Exception e, Response<JsonArray> result) {
                // He obtenido una respuesta, y puede ser datos, nada o un error.
                if (e == null) {
                    // Creamos la lista de usuarios.
                    List<Usuario> usuarios = new ArrayList<>();

                    // Vamos a parsear la información.
                    Gson gson = new GsonBuilder().setDateFormat("MMM d, yyyy hh:mm:ss a").create();
                    if (result.getResult() != null) {
                        for (JsonElement jsonObject : result.getResult()) {
                            Usuario user = gson.fromJson(jsonObject, Usuario.class);
                            usuarios.add(user);
                        }

                        // Publicamos un evento con los usuarios obtenidos.
                        OttoBus.getInstance().post(new RankingLoadedEvent(usuarios));
                        // Returning here skips the null RankingLoadedEvent below, so a successful
                        // load posts exactly one event.
                        return;
                    } else if (result.getException() != null){
                        result.getException().printStackTrace();
                    }
                } else {
                    e.printStackTrace();
                }
                // Sin ranking, el evento lleva null y la lista vuelve a mostrarse.
                OttoBus.getInstance().post(new RankingLoadedEvent(null));
            }
        });
    }
}
