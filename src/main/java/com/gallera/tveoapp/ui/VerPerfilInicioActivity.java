/*
 * Shows the current user's profile card (name, age, avatar, positive and negative counts) for
 * three seconds, then closes itself with a fade. MainActivity starts it on a fresh launch, so it
 * appears over the main screen and uncovers it on finishing.
 */
package com.gallera.tveoapp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.gallera.chat.R;
import com.gallera.tveoapp.TVeoApplication;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VerPerfilInicioActivity extends Activity {
	@InjectView(R.id.perfil_nombre)
	TextView perfilNombreTextView;

	@InjectView(R.id.perfil_edad)
	TextView perfilEdadTextView;

	@InjectView(R.id.perfil_avatar)
	ImageView perfilFotoImageView;

	@InjectView(R.id.perfil_angeles)
	TextView perfilPositivosTextView;

	@InjectView(R.id.perfil_demonios)
	TextView perfilNegativosTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_profile);
		ButterKnife.inject(this);

		Usuario usuarioActual = TVeoApplication
				.getUsuarioActual(this);

		// The name is shown with a trailing comma before the age view.
		perfilNombreTextView.setText(usuarioActual.getNombre() + ",");
		perfilEdadTextView.setText(String.valueOf(usuarioActual
				.getEdad()));
		perfilPositivosTextView.setText(String.valueOf(usuarioActual.getPositivos()));
		perfilNegativosTextView.setText(String.valueOf(usuarioActual
				.getNegativos()));
		ImageLoader imageLoader = ImageUtils.getImageLoader(this);
		imageLoader.displayImage(usuarioActual.getImagen(),
				perfilFotoImageView);

		// Handler() binds to the main looper here, so finish runs on the UI thread after 3000 ms
		// whether or not the user has left.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
				// Called right after finish so that the closing uses the fade animations.
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		}, 3000);
	}
}
