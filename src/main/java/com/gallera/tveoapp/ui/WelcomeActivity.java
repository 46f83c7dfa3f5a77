/*
 * Acts as the launch gate. If the default preferences hold saved personal info, it becomes the
 * current user and MainActivity opens. Otherwise the welcome layout waits for the login button,
 * which starts ConfiguracionPreviaActivity.
 */
package com.gallera.tveoapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gallera.chat.R;
import com.gallera.tveoapp.TVeoApplication;
import com.gallera.tveoapp.gcm.GcmConnection;
import com.gallera.tveoapp.utils.LocalUserUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		String infoPersonal = prefs.getString(GcmConnection.PROPERTY_INFO, null);

		if (infoPersonal != null) {
			// A JSON parse error only prints the stack trace; usuarioActual keeps its previous
			// value and MainActivity is still started.
			try {
				TVeoApplication.usuarioActual = LocalUserUtils
						.userInfoFromJson(new JSONObject(infoPersonal));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Intent mainActivityIntent = new Intent(this, MainActivity.class);
			startActivity(mainActivityIntent);
			// finish does not return, so the layout below is still set and injected before the
			// activity closes.
			finish();
		}

		setContentView(R.layout.activity_welcome);

		ButterKnife.inject(this);
	}

	@OnClick(R.id.login_button)
	public void onLoginClick() {
		Intent configuracionPrevia = new Intent(this,
				ConfiguracionPreviaActivity.class);
		startActivity(configuracionPrevia);
	}
}
