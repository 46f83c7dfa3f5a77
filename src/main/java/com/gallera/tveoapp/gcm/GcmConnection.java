/*
 * Registers the device with GCM and then with the chat backend. The caller sets usuario and
 * callback first, because both are dereferenced during the flow. registerInBackground gets a
 * registration id off the main thread and POSTs it with the user's profile through Ion. A response
 * carrying a non-zero user id replaces usuario, which is then saved locally and cached in
 * TVeoApplication; the id is stored with the app version code in default shared preferences, and
 * the callback gets true. getRegistrationId reads that stored id back, returning empty when it is
 * missing or was saved under another version code.
 */
package com.gallera.tveoapp.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.arasthel.asyncjob.AsyncJob;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.gallera.chat.R;
import com.gallera.tveoapp.TVeoApplication;
import com.gallera.tveoapp.interfaces.GCMResultCallback;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.utils.BluetoothUtils;
import com.gallera.tveoapp.utils.LocalUserUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmConnection {

	/**
	 * Preference key for the stored registration id, which getRegistrationId reads back.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";

	/**
	 * Version code saved alongside the id; a mismatch makes the stored id count as absent.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";

	/**
	 * Key of a JSON string in preferences that storeRegistrationId extends with id_usuario and
	 * gcm.
	 */
	public static final String PROPERTY_INFO = "infoPersonal";

	/**
	 * Request code passed to the Play Services error dialog.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	static final String TAG = "GCM Demo";

	TextView mDisplay;

	GoogleCloudMessaging gcm;

	String SENDER_ID = "YOUR_GCM_SENDER_ID";

	AtomicInteger msgId = new AtomicInteger();

	/**
	 * Written by the background job in registerInBackground; read later by the backend request and
	 * by storeRegistrationId.
	 */
	String regid;

	// Usuario a guardar en la bbdd del servidor que contiene mac, sexo,
	// orientacion, etc.
	private Usuario usuario;

	// Callback que se llamara una vez que se haya obtenido el
	// registration_id
	private GCMResultCallback callback;

	/**
	 * Returns the installed package's versionCode; a lookup failure becomes an unchecked exception
	 * instead of a default value.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	public GoogleCloudMessaging getGcm() {
		return gcm;
	}

	public void setGcm(GoogleCloudMessaging gcm) {
		this.gcm = gcm;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public GCMResultCallback getCallback() {
		return callback;
	}

	public void setCallback(GCMResultCallback callback) {
		this.callback = callback;
	}

	/**
	 * Comprueba el dispositivo para conocer si soporta el Play Services APK.
	 */
	public boolean checkPlayServices(Activity activity) {
		// Returns true only on SUCCESS. A user-recoverable error shows the Play Services dialog,
		// any other error only logs, and both cases return false.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * Recupera el registro guardado desde las preferencias compartidas.
	 * 
	 * @param context
	 *            application's context.
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	public String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.length() == 0) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		// Example: an id saved under version 3 reads as empty once the installed versionCode is 4.
		// A missing version reads as Integer.MIN_VALUE and likewise never matches, so the id
		// counts as stale.
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGcmPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Registra en el servidor de GCM asincronamente.
	 * <p>
	 * Almacena el registration ID e informacion del usuario en las preferencias
	 * compartidas.
	 */
	public void registerInBackground(final Context context) {
		// gcm.register blocks on the network, so it runs in a background job. The GCM instance is
		// created lazily from the application context unless one was set through setGcm.
		AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
			@Override
			public void doOnBackground() {

				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(context.getApplicationContext());
				}

				try {
					// On success the flow continues in sendRegistrationIdToBackend. Only an
					// IOException is reported here, and the callback is moved to the main thread
					// first.
					regid = gcm.register(SENDER_ID);

					// una vez que se ha obtenido el regid se envia al backend
					// para que se guarde en su bbdd remota.
					sendRegistrationIdToBackend(context);

				} catch (IOException e) {

					AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {

						@Override
						public void doInUIThread() {
							callback.onResult(false);
						}
					});

				}
			}
		});

	}

	/**
	 * Almacena en las preferencias compartidas el registration ID de la app.
	 */
	private void storeRegistrationId(Context context, String regId) {
		// The id and version are written and committed first; the saved info JSON is then
		// rewritten through the same editor.
		final SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();

		// Obtiene el JSON que se creo en la app al obtener los datos del
		// formulario + la informacion del usuario proporcionada por el
		// servidor. (id_usuario) y se le agrega el registration_id(gcm)
		String savedInfo = prefs.getString(PROPERTY_INFO, null);
		JSONObject jsonResponse = null;
		try {
			// Parses the stored info JSON, sets id_usuario to the server-assigned id of the
			// current usuario, and adds the gcm id.
			jsonResponse = new JSONObject(prefs.getString(PROPERTY_INFO, null));

			if (savedInfo.contains("id_usuario")) {
				jsonResponse.remove("id_usuario");
			}
			jsonResponse.put("id_usuario", usuario.getIdUsuario());
			jsonResponse.put("gcm", regId);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A JSONException is only logged before this point, so the JSON is written with whatever
		// changes were applied.
		editor.putString(PROPERTY_INFO, jsonResponse.toString());
		editor.commit();
	}

	/**
	 * Envia el registration ID a la BBDD del servidor
	 */
	private void sendRegistrationIdToBackend(final Context context) {

		// The form body comes from the MAC address and the caller's usuario. A missing birth date
		// is sent as an empty string; otherwise it is formatted as yyyy/MM/dd, for example
		// 1990/05/17.
		String msgMac = BluetoothUtils.getMACAddress();

		DateFormat df = new SimpleDateFormat("yyyy/MM/dd");
		String strFecha;

		if (usuario.getFechaNacimiento() == null) {
			strFecha = "";

		} else {
			strFecha = df.format(usuario.getFechaNacimiento());
		}

		String direccion = "http://chat-backend.example:8080/ChatServer/identificacion";
		System.out.println(direccion);

		// Ion sends the POST asynchronously. On success the callback replaces usuario with the
		// server's parsed response, so later calls to getUsuario return that copy.
		Ion.with(context)
		        .load("POST", direccion)
		        .setBodyParameter("mac", msgMac)
		        .setBodyParameter("gcm", regid)
		        .setBodyParameter("nombre", usuario.getNombre())
		        .setBodyParameter("imagen", "")
		        .setBodyParameter("sexo",
		                String.valueOf(usuario.getSexo()))
		        .setBodyParameter("orientacion",
		                String.valueOf(usuario.getOrientacion()))
		        .setBodyParameter("ocupacion",
		                usuario.getOcupacion())
		        .setBodyParameter("aficiones",
		                usuario.getAficiones())
		        .setBodyParameter("fechaN", strFecha)
		        .asJsonObject()
		        .withResponse()
		        .setCallback(new FutureCallback<Response<JsonObject>>() {

			        @Override
			        public void onCompleted(Exception e,
			                                Response<JsonObject> result) {

				        if (result != null && e == null) {
					        Gson gson = new Gson();
					        Usuario usuarioCargado = gson.fromJson(result.getResult(),
					                Usuario.class);

					        usuario = usuarioCargado;

					        // A user id of 0 in the response counts as a failed identification:
					        // the callback gets false and nothing is saved.
					        if (usuario.getIdUsuario() == 0) {
						        callback.onResult(false);
						        return;
					        }
					        LocalUserUtils
					                .saveUserInfoInSharedPrefs(usuario, context);

					        TVeoApplication.usuarioActual = usuario;

					        // Runs after usuario holds the server copy, because
					        // storeRegistrationId writes usuario's id into the info JSON.
					        storeRegistrationId(context.getApplicationContext(),
					                regid);

					        callback.onResult(true);

				        } else {
					        // A network or parse error, or a null result, shows a toast and
					        // reports false.
					        Toast.makeText(
					                context.getApplicationContext(),
					                context.getResources()
					                        .getString(R.string.problem),
					                Toast.LENGTH_SHORT).show();

					        callback.onResult(false);

				        }

			        }

		        });

	}

}
