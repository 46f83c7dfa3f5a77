/*
 * Network calls for the chat feature, each an asynchronous Ion request to the chat server whose
 * result arrives later in a callback. Loading is reported in two ways: the list of users with
 * conversations goes out as an event on the OttoBus, while a single conversation's messages go to
 * a caller-supplied callback. Sending fills in the server-assigned id on the caller's message
 * object, and deletion announces success on the bus so lists can drop the message. Failures never
 * throw to the caller; they end as empty lists or short Toasts.
 */
package com.gallera.tveoapp.net;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gallera.tveoapp.TVeoApplication;
import com.gallera.tveoapp.events.ConversationUsersLoadedEvent;
import com.gallera.tveoapp.events.DeletedMessageEvent;
import com.gallera.tveoapp.events.OttoBus;
import com.gallera.tveoapp.interfaces.MessagesListCallback;
import com.gallera.tveoapp.models.Mensaje;
import com.gallera.tveoapp.models.Usuario;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.util.ArrayList;
import java.util.List;

public class ChatsConnection {

    /**
     * Carga los usuarios con conversaciones del usuario actual y
     * los emite a través del bus de eventos
     * @param context contexto de la aplicacion
     */
    public static void loadChatsForUser(final Context context) {
        // The query carries the id of the current user as it stands at call time.
        Ion.with(context)
                .load("http://server.example:8080/Server/actualizacion?idUsuario="+
                        TVeoApplication.getUsuarioActual(context).getIdUsuario())
                .asJsonArray().withResponse()
                .setCallback(new FutureCallback<Response<JsonArray>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonArray> response) {
                        // The event is posted in every case; on any error the list is simply
                        // empty, so subscribers cannot tell a failure from having no chats.
                        List<Usuario> conversaciones = new ArrayList<Usuario>();
                        if (e==null && response!=null && response.getResult()!=null) {
                            for (JsonElement userJson: response.getResult()) {
                                // Plain Gson with default date handling, unlike loadMessages,
                                // which sets an explicit format.
                                Usuario user = new Gson().fromJson(userJson, Usuario.class);
                                conversaciones.add(user);
                            }
                        }

                        OttoBus.getInstance().post(new ConversationUsersLoadedEvent(conversaciones));
                    }
                });

    }

    /**
     * Carga la conversación de un determinado usuario, pasando su id como parámetro.
     * Devolverá una lista de objetos de tipo Mensaje.
     * @param context contexto de la aplicacion
     * @param usuario2
     * @param callback CallBack para devolver el resultado
     */
    public static void loadMessages(Context context, int usuario2, final MessagesListCallback callback) {
        Ion.with(context)
                .load("http://server.example:8080/Server/chateo"+
                        "?usuario1="+TVeoApplication.getUsuarioActual(context).getIdUsuario()+
                        "&usuario2="+usuario2)
                .asJsonArray()
                .withResponse()
                .setCallback(new FutureCallback<Response<JsonArray>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonArray> response) {
                        // The callback is invoked once per request and must not be null; a failure
                        // yields an empty list rather than an error.
                        ArrayList<Mensaje> mensajes = new ArrayList<Mensaje>();
                        if (e==null && response!=null && response.getResult()!=null) {
                            // Message dates must match the pattern MMM d, yyyy hh:mm:ss a, a
                            // 12-hour clock with an AM/PM marker; dates in any other shape fail to
                            // parse.
                            Gson gson = new GsonBuilder().setDateFormat("MMM d, yyyy hh:mm:ss a").create();
                            for (JsonElement mensajeElement:response.getResult()) {
                                Mensaje mensaje = gson.fromJson(mensajeElement, Mensaje.class);
                                mensajes.add(mensaje);
                            }
                        }
                        callback.onMessagesLoaded(mensajes);
                    }
                });
    }

    /**
     * Envía el mensaje al servidor y lo registra
     * @param context contexto de la aplicacion
     * @param mensaje objeto mensaje correspondiente al envío realizado
     */
    public static void sendToServer(final Context context, final Mensaje mensaje) {
        //Registramos el mensaje en el servidor
        Ion.with(context)
                .load("POST", "http://server.example:8080/Server/chateo")
                .setBodyParameter("usuario1", String.valueOf(mensaje.getEmisor()))
                .setBodyParameter("usuario2", String.valueOf(mensaje.getReceptor()))
                .setBodyParameter("mensaje", mensaje.getMensaje())
                .asJsonObject().withResponse()
				.then(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> response) {
                        // On success, only the server-assigned id is copied back into the caller's
                        // message, and the other fields of the reply are discarded. Until this
                        // runs, the message keeps whatever id it had, so deleting it before the
                        // reply arrives would send that earlier id.
                        if (e==null && response!=null && response.getResult()!=null) {
                            Mensaje mensajeCargado = new Gson().fromJson(response.getResult(), Mensaje.class);
                            mensaje.setId(mensajeCargado.getId());
                        } else {
                            // A failed send is reported only by a Toast; nothing retries it.
                            Toast.makeText(context, "No se pudo enviar el mensaje", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Elimina un mensaje del servidor y de la conversación
     * @param context
     * @param mensaje
     */
    public static void deleteMessage(final Context context, final Mensaje mensaje){
    	//Eliminamos el mensaje del servidor
        Ion.with(context)
        .load("DELETE", "http://server.example:8080/Server/chateo?id_mensaje="+mensaje.getId())
        .asString()
        .withResponse()
		.then(new FutureCallback<Response<String>>() {

            @Override
            public void onCompleted(Exception e, Response<String> response) {
                if (e==null && response!=null && response.getResult()!=null) {
                    // Only status codes 200 and 500 are handled; any other code, such as 404, ends
                    // silently with no Toast and no event.
                    switch (response.getHeaders().getResponseCode()) {
                        case 200:
                            // Success both shows a Toast and posts the message id on the bus;
                            // local lists change only through that event.
                            Toast.makeText(context, "Mensaje eliminado", Toast.LENGTH_SHORT).show();
                            //Avisamos para poder eliminar el mensaje de la lista correspondiente
                            OttoBus.getInstance().post(new DeletedMessageEvent(mensaje.getId()));
                            break;
                        case 500:
                            Toast.makeText(context, "No se pudo eliminar el mensaje", Toast.LENGTH_SHORT).show();
                            break;
                    }
                } else {
                    Toast.makeText(context, "No se pudo eliminar el mensaje", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
