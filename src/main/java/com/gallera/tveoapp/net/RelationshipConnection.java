/*
 * Network calls that change or load friendship relationships and blocks, each an asynchronous Ion
 * request whose outcome is announced on the OttoBus or in a Toast. The two toggles are thin
 * wrappers: each changes one flag and passes the other through unchanged to updateRelationship,
 * which sends the full relationship to the server. Loading returns friends and pending requests
 * together in one event, and blocking posts the blocked user on success. Callers never get a
 * return value, so screens react only to the posted events.
 */
package com.gallera.tveoapp.net;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.gallera.chat.R;
import com.gallera.tveoapp.TVeoApplication;
import com.gallera.tveoapp.events.LoadedRelationshipsEvent;
import com.gallera.tveoapp.events.OttoBus;
import com.gallera.tveoapp.events.RelationshipAcceptedEvent;
import com.gallera.tveoapp.events.UserBlockedEvent;
import com.gallera.tveoapp.events.UserVotesEmittedEvent;
import com.gallera.tveoapp.models.Amistad;
import com.gallera.tveoapp.models.Usuario;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RelationshipConnection {

    /**
     * Marca una relacion como visible o invisible
     * @param context contexto de la aplicacion
     * @param amistad relacion a modificar
     * @param visible true si debe ser visible
     */
    public static void toggleRelationshipVisibility(Context context, Amistad amistad, boolean visible) {
        // Keeps the current accepted state; for example, hiding an accepted pair with visible
        // false still sends aceptada true.
        updateRelationship(context, amistad, amistad.isAceptada(), visible);
    }

    /**
     * Acepta una relación o la rechaza según el parametro accept
     * @param context contexto de la aplicacion
     * @param amistad objeto con la relacion a actualizar
     * @param accept true si se acepta la relación
     */
    public static void acceptRelationship(Context context, Amistad amistad, boolean accept) {
        // Rejecting sends aceptada false with the current visibility; no separate delete request
        // is made.
        updateRelationship(context, amistad, accept, amistad.isVisible());
    }

    /**
     * Modifica una amistad/pendiente
     * @param context
     * @param amistad
     * @param accept
     * @param visible
     */
    public static void updateRelationship(final Context context, final Amistad amistad, final boolean accept, boolean visible) {
        //Emitimos en el bus de eventos el usuario votado
        OttoBus.getInstance().post(new UserVotesEmittedEvent(amistad.getUsuario2()));
        //Actualizamos la relación en el servidor
        Ion.with(context)
            .load("POST", "http://server.example:8080/Server/amigos")
            .setBodyParameter("id_usuario1", String.valueOf(amistad.getUsuario1().getIdUsuario()))
            .setBodyParameter("id_usuario2", String.valueOf(amistad.getUsuario2().getIdUsuario()))
            .setBodyParameter("mensaje", amistad.getMensaje())
            .setBodyParameter("aceptada", String.valueOf(accept))
            .setBodyParameter("visible", String.valueOf(visible))
            .asJsonObject().withResponse()
            .then(new FutureCallback<Response<JsonObject>>() {
                @Override
                public void onCompleted(Exception e, Response<JsonObject> response) {
                    // The vote event for usuario2 was already posted before the request, so it
                    // goes out even when this reply is an error.
                    Amistad amistadCargada;

                    // The server's reply, not the requested values, decides what happens next: a
                    // reply still marked not accepted triggers the wink Toast naming usuario2.
                    if (e == null && response != null && response.getResult() != null) {
                        amistadCargada = new Gson().fromJson(response.getResult(), Amistad.class);
                        //Si no es aceptada, mostramos un mensaje de aviso
                        if (!amistadCargada.isAceptada()) {
                            // The wink_sent string is used as a format pattern and filled with
                            // usuario2's name.
                            Toast.makeText(context, String.format(context.getString(R.string.wink_sent),amistad.getUsuario2().getNombre()), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        //Si hubo error, forzamos los datos ofrecidos en una copia, sin tocar la del llamante
                        amistadCargada = new Amistad(amistad.getUsuario1(), amistad.getUsuario2(), false, amistad.isVisible(), amistad.getMensaje());
                    }

                    //Si ha sido aceptada la peticion de amistad, ponemos en el evento de bus
                    if (!amistad.isAceptada() && amistadCargada.isAceptada()) {
                        // Fires only on a transition: the caller's copy was not accepted and the
                        // server now says it is. Example: a request with aceptada false and a
                        // reply with aceptada true posts the event, while an already accepted
                        // pair, or an error reply whose copy is forced to false, posts nothing.
                        // The caller's Amistad itself is never modified.
                        OttoBus.getInstance().post(new RelationshipAcceptedEvent(amistadCargada));
                    }
                }
            });
    }

    /**
     * Carga del servidor todas las relaciones de amistad que hay con el usuario indicado y
     * las emite a través del bus de eventos
     * @param context
     * @param usuario
     */
    public static void getRelationships(Context context, Usuario usuario) {
        // The URL carries the id of the given user, who need not be the current user.
        Ion.with(context)
                .load("http://server.example:8080/Server/amigos"+
                        "?id_usuario="+usuario.getIdUsuario())
                .asJsonObject()
                .withResponse()
				.then(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> response) {

                        // These empty lists are what the event carries when the request fails, so
                        // the event is posted in every case.
                        List<Amistad> amigos = new ArrayList<Amistad>(),
                                pendientes = new ArrayList<Amistad>();
                        if (e==null && response!=null && response.getResult()!=null) {
                            // The reply must be an object holding two arrays under the keys
                            // pendientes and amigos.
                            JsonArray pendientesArray = response.getResult().getAsJsonArray("pendientes");
                            JsonArray amigosArray = response.getResult().getAsJsonArray("amigos");

                            // Arrays.asList gives fixed-size lists backed by the arrays, so
                            // subscribers can change elements but cannot add or remove them.
                            amigos = Arrays.asList(new Gson().fromJson(amigosArray, Amistad[].class));
                            pendientes = Arrays.asList(new Gson().fromJson(pendientesArray, Amistad[].class));

                        	//Comprobamos si deben ser invisibles o no de la lista de amigos
                            for (Amistad a: amigos) {
                                // Marks the first user of each relationship invisible when the
                                // relationship is not visible; the flag lives on the Usuario, so
                                // it travels with that user object into the event.
                                a.getUsuario1().setInvisible(!a.isVisible());
                            }

                            //Comprobamos si deben ser invisibles o no de la lista de pendientes
                            for (Amistad a: pendientes) {
                                a.getUsuario1().setInvisible(!a.isVisible());
                            }
                        }

                        //Emitimos la respuesta
                        OttoBus.getInstance().post(new LoadedRelationshipsEvent(amigos, pendientes));
                    }
                });
    }

    /**
     * Bloquea a un usuario
     * @param context
     * @param usuarioBloquear
     */
    public static void blockUser(final Context context, final Usuario usuarioBloquear) {
        // The blocker is always the current user as read at call time, and the blocked one is the
        // given user.
        Ion.with(context)
                .load("http://server.example:8080/Server/bloquear")
                .setBodyParameter("id_usuario_bloquea", String.valueOf(TVeoApplication.getUsuarioActual(context).getIdUsuario()))
                .setBodyParameter("id_usuario_bloqueado", String.valueOf(usuarioBloquear.getIdUsuario()))
                .asString().withResponse()
                .then(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> response) {
                        if (e == null && response != null && response.getResult() != null) {
                                // Only 200 and 500 are handled: 200 posts the blocked user on the
                                // bus, 500 shows a Toast, and any other code passes silently.
                                switch (response.getHeaders().getResponseCode()) {
                                    case 200:
                                        //Avisamos que el usuario ha sido bloqueado
                                        OttoBus.getInstance().post(new UserBlockedEvent(usuarioBloquear));
                                        break;
                                    case 500:
                                        Toast.makeText(
                                                context,
                                                "No se pudo bloquear al usuario. Comprueba tu conexión y vuelve a intentarlo en unos momentos",
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                }
                        } else {
                            // Network errors and empty replies get the same Toast as a 500.
                            Toast.makeText(
                                    context,
                                    "No se pudo bloquear al usuario. Comprueba tu conexión y vuelve a intentarlo en unos momentos",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }
}
