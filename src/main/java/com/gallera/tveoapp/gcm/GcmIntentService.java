/*
 * Handles incoming GCM pushes on the service's worker thread. It dispatches on which key the
 * extras carry: "message", "amistad" with "new" and/or "accepted", "blocked_by", or
 * "user_changes_visibility". Each handler parses its payload with Gson or org.json and posts a
 * matching event on the Otto bus. Chat messages and wink payloads also raise a notification whose
 * tap opens the relevant activity. The wake lock from GcmBroadcastReceiver is released after the
 * dispatch returns.
 */
package com.gallera.tveoapp.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

import com.arasthel.asyncjob.AsyncJob;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gallera.chat.R;
import com.gallera.tveoapp.TVeoApplication;
import com.gallera.tveoapp.events.NewMessageEvent;
import com.gallera.tveoapp.events.NewRelationshipEvent;
import com.gallera.tveoapp.events.OttoBus;
import com.gallera.tveoapp.events.RelationshipAcceptedEvent;
import com.gallera.tveoapp.events.RemoteUserVisibilityChanged;
import com.gallera.tveoapp.events.UserBlockedEvent;
import com.gallera.tveoapp.models.Amistad;
import com.gallera.tveoapp.models.Mensaje;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.ui.AceptarAmistadActivity;
import com.gallera.tveoapp.ui.ConversacionActivity;
import com.gallera.tveoapp.ui.MainActivity;
import com.gallera.tveoapp.utils.NotificationUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls
 * {@code completeWakefulIntent()} to release the wake lock.
 */

public class GcmIntentService extends IntentService {

	/**
	 * Id passed to NotificationUtils for chat-message notifications; wink notifications use
	 * NOTIFICATION_WINK_ID.
	 */
	public static final int NOTIFICATION_MESSAGE_ID = 1;

	public static final int NOTIFICATION_WINK_ID = 2;

	private NotificationManager mNotificationManager;

	NotificationCompat.Builder builder;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle

			// Keys are checked in this order and only the first match runs, so a bundle carrying
			// both "message" and "amistad" is handled only as a message.
			if (extras.containsKey("message")) {
				mensajeRecibido(extras, messageType);

			} else if (extras.containsKey("amistad")) {

				// "new" and "accepted" are checked independently, so a payload with both produces
				// two notifications and two events.
				if (extras.containsKey("new")) {
					amistadRecibida(extras, messageType);
				}

				if (extras.containsKey("accepted")) {
					amistadAceptada(extras, messageType);
				}

			} else if (extras.containsKey("blocked_by")) {
				usuarioBloqueado(extras);

			} else if (extras.containsKey("user_changes_visibility")) {
				visibilidadCambiada(extras, messageType);
			}

		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void visibilidadCambiada(Bundle extras, String messageType) {

		// Both values arrive as strings. A non-numeric id throws NumberFormatException, and any
		// "visible" value other than true (case-insensitive), including a missing one, reads as
		// false.
		int idUsuario = Integer.parseInt(extras.getString("user_changes_visibility"));
		boolean visible = Boolean.valueOf(extras.getString("visible"));

		// Posted directly from the worker thread, unlike the new-message event.
		OttoBus.getInstance().post(new RemoteUserVisibilityChanged(idUsuario, visible));

	}

	/**
	 * Crea la notificacion de guinada recibida y publica el evento de nueva
	 * amistad.
	 */
	private void amistadRecibida(Bundle extras, String messageType) {
		String extraAmistad = extras.getString("amistad");
		Gson gson = new Gson();

		// Obtenemos la amistad
		Amistad amistad = gson.fromJson(extraAmistad, Amistad.class);

		// Creamos la notificacion
		Intent intent = new Intent(this, AceptarAmistadActivity.class);

		// Obtenemos el solicitante y lo pasamos como extra
		Usuario usuario = amistad.getUsuario1();
		// Marcamos su estado de visibilidad
		usuario.setInvisible(!amistad.isVisible());

		// The requester is usuario1. It is marked invisible when the friendship is not visible,
		// then passed to AceptarAmistadActivity along with the friendship.
		intent.putExtra("usuario", (Parcelable) usuario);
		intent.putExtra("amistad", amistad);

		// A random request code keeps each PendingIntent distinct, so a later wink does not reuse
		// the extras of an earlier pending one.
		PendingIntent contentIntent = PendingIntent.getActivity(this, new Random().nextInt(),
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);

		String mensaje = amistad.getMensaje();

		NotificationUtils.enviarNotificacion(this, getString(R.string.wink_received), mensaje, NOTIFICATION_WINK_ID,
		        contentIntent);

		OttoBus.getInstance().post(new NewRelationshipEvent(amistad));

	}

	private void amistadAceptada(Bundle extras, String messageType) {

		String extraAmistad = extras.getString("amistad");
		Gson gson = new Gson();

		// Obtenemos la amistad
		Amistad amistad = gson.fromJson(extraAmistad, Amistad.class);

		// Creamos la notificacion
		Intent intent = new Intent(this, ConversacionActivity.class);

		// Pasamos como extra el usuario que acepto la amistad
		intent.putExtra("usuario", (Parcelable) amistad.getUsuario2());

		// The extra is usuario2, the user who accepted, so a tap opens the conversation with them.
		PendingIntent contentIntent = PendingIntent.getActivity(this, new Random().nextInt(),
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);

		// Notificacion sin texto
		NotificationUtils.enviarNotificacion(this, getString(R.string.wink_accepted), null, NOTIFICATION_WINK_ID,
		        contentIntent);

		OttoBus.getInstance().post(new RelationshipAcceptedEvent(amistad));

	}

	private void mensajeRecibido(Bundle extras, String messageType) {

		String extraMensaje = extras.getString("message");

		try {
			JSONObject info = new JSONObject(extraMensaje);
			Usuario emisor;
			Usuario receptor;

			// The sender id comes from the raw JSON. emisor and receptor come from a URL-decoded
			// copy of the same string, and the message body is read again from the raw JSON's
			// "mensaje" field.
			final int idEmisor = info.getInt("id");

			JsonObject rootJson = (JsonObject) new JsonParser().parse(URLDecoder.decode(extraMensaje, "UTF-8"));
			// Leemos el objeto mensaje
			JsonObject mensajeJson = rootJson.getAsJsonObject("mensaje");
			// Leemos emisor y receptor
			Gson gson = new Gson();
			emisor = gson.fromJson(mensajeJson.get("emisor"), Usuario.class);
			receptor = gson.fromJson(mensajeJson.get("receptor"), Usuario.class);

			final Mensaje mensaje = gson.fromJson(info.getString("mensaje"), Mensaje.class);

			// The Mensaje keeps user ids rather than user objects, taken from the decoded emisor
			// and receptor.
			mensaje.setEmisor(emisor.getIdUsuario());
			mensaje.setReceptor(receptor.getIdUsuario());

			final Date fecha = Calendar.getInstance().getTime();

			// Posted on the main thread because subscribers such as the chat list update views
			// directly.
			AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {

				@Override
				public void doInUIThread() {
					OttoBus.getInstance().post(new NewMessageEvent(idEmisor, mensaje.getMensaje(), fecha));

				}
			});

			// Una conversacion abierta recarga sus mensajes
			sendBroadcast(new Intent("com.google.android.gcm.demo.app.DISPLAY_MESSAGE"));

			// Si llega alguno de estos estados se muestra el mensaje recibido sino se ignora.
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)
			        || GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)
			        || GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				// Notificamos

				if (!emisor.equals(TVeoApplication.getUsuarioActual(GcmIntentService.this))) {
					// The notification always names the other party. Example: when the current
					// user is 5 and the sender is 9, receptor becomes user 9; when the sender is
					// the current user, receptor stays as it is.
					receptor = emisor;
				}

				// Pasamos como extra el id del otro usuario de la conversacion

				Intent intent = new Intent(this, MainActivity.class);

				// MainActivity receives the other party's id under "conversacion".
				intent.putExtra("conversacion", receptor.getIdUsuario());

				PendingIntent contentIntent = PendingIntent.getActivity(
				        this,
				        new Random().nextInt(),
				        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
				        0);

				NotificationUtils.enviarNotificacion(this, receptor.getNombre(),
				        mensaje.getMensaje(), NOTIFICATION_MESSAGE_ID,
				        contentIntent);

			}

		} catch (JSONException e) {
			// A parse failure ends handling where it happens, so any event, broadcast or
			// notification after that point is skipped.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void usuarioBloqueado(Bundle extras) {
		String extraUsuario = extras.getString("blocked_by");

		Gson gson = new Gson();

		// Obtenemos el usuario que bloquea
		Usuario usuarioBloquea = gson.fromJson(extraUsuario, Usuario.class);

		// Posted from the worker thread with the blocking user parsed from the "blocked_by" JSON.
		OttoBus.getInstance().post(new UserBlockedEvent(usuarioBloquea));

	}

}
