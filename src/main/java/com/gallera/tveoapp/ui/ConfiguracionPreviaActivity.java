/*
 * Runs the first profile setup before the app opens. It collects a name, a sex, a birth date no
 * later than 18 years ago, and an optional square-cropped avatar. Saving sends a sign-up through
 * UserInfoConnection with this activity as the GCMResultCallback. On success it uploads the avatar
 * if there is one and waits for a UserImageChangedEvent on the Otto bus; otherwise it opens
 * MainActivity. The bus subscription lasts only from onResume to onPause, and form state is saved
 * to and restored from the instance Bundle.
 */
package com.gallera.tveoapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.ixlevex.floatingactionbutton.FloatingActionButton;
import com.gallera.chat.R;
import com.gallera.tveoapp.TVeoApplication;
import com.gallera.tveoapp.events.OttoBus;
import com.gallera.tveoapp.events.UserImageChangedEvent;
import com.gallera.tveoapp.events.UserInfoLoadedEvent;
import com.gallera.tveoapp.interfaces.GCMResultCallback;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.net.UserInfoConnection;
import com.gallera.tveoapp.services.LoadUserDataService;
import com.gallera.tveoapp.utils.ImageUtils;
import com.gallera.tveoapp.utils.LocalUserUtils;
import com.soundcloud.android.crop.Crop;
import com.squareup.otto.Subscribe;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class ConfiguracionPreviaActivity extends Activity implements GCMResultCallback {

	/**
	 * Guards against a second submit while a sign-up is running. It is reset only on the failure
	 * paths, because on success the activity finishes.
	 */
	private boolean loading = false;

	@InjectView(R.id.perfil_nombre) FloatLabeledEditText nombreEditText;
	@InjectView(R.id.perfil_sexo_radiogroup) RadioGroup sexoRadioGroup;
	@InjectView(R.id.perfil_datepicker) DatePicker fechaNacimientoPicker;
	@InjectView(R.id.perfil_avatar) ImageView avatarImageView;
	@InjectView(R.id.perfil_guardar_button) FloatingActionButton guardarButton;
	@InjectView(R.id.perfil_progressbar) ProgressBar guardandoProgressBar;

	/**
	 * Path of the cropped avatar file. A null value means no avatar was chosen, which makes
	 * onResult skip the upload.
	 */
	private String imagenPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configuracion_previa);
		ButterKnife.inject(this);
		// Shows the blank avatar first so that a restored image below can replace it.
		ImageUtils.getImageLoader(this).displayImage("drawable://" + R.drawable.avatar_blank, avatarImageView);
		if (savedInstanceState != null) {
			nombreEditText.setText(savedInstanceState.getString("nombre"));
			((RadioButton)findViewById(savedInstanceState.getInt("sexo_id"))).setChecked(true);
			fechaNacimientoPicker.getCalendarView().setDate(savedInstanceState.getLong("fecha_nacimiento"));
			imagenPath = savedInstanceState.getString("imagen");
			if (imagenPath != null) {
				avatarImageView.setImageURI(Uri.fromFile(new File(imagenPath)));
			}
		}else{
			((RadioButton)sexoRadioGroup.getChildAt(0)).setChecked(true);
		}
		configurarCalendario();
		guardarButton.setDrawable(getResources().getDrawable(R.drawable.ic_ok));
	}

	@Override
	protected void onResume() {
		super.onResume();
		OttoBus.getInstance().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		OttoBus.getInstance().unregister(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("nombre", nombreEditText.getTextString());
		outState.putInt("sexo_id", sexoRadioGroup.getCheckedRadioButtonId());
		outState.putLong("fecha_nacimiento", fechaNacimientoPicker.getCalendarView().getDate());
		outState.putString("imagen", imagenPath);
	}

	private void configurarCalendario() {
		// Keeps the current month and day but moves the year back 18. For example, in year Y the
		// latest selectable birth date is today's month and day in Y-18.
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		Calendar fechaMaxima = Calendar.getInstance();
		fechaMaxima.set(Calendar.YEAR, currentYear - 18);
		fechaNacimientoPicker.setMaxDate(fechaMaxima.getTimeInMillis());
	}


	@OnClick(R.id.perfil_avatar)public void cambiarAvatar() {
		// The picked image comes back to onActivityResult with Crop.REQUEST_PICK.
		Crop.pickImage(this);
	}

	@OnClick(R.id.perfil_guardar_button)public void guardarInfoPerfil() {
		if(loading){
			return;
		}
		loading = true;
		// The progress bar is shown before validation, so mostrarMensajeError has to hide it
		// again.
		guardandoProgressBar.setVisibility(View.VISIBLE);
		String nombre = nombreEditText.getEditText().getText().toString();
		if (nombre.isEmpty()) {
			mostrarMensajeError();
			return;
		}
		// The code maps male to 1 and female to 2. It stays 0 if the checked id matches neither.
		int sexo = 0;
		switch (sexoRadioGroup.getCheckedRadioButtonId()) {
			case R.id.perfil_radio_button_male:
				sexo = 1;
				break;
			case R.id.perfil_radio_button_female:
				sexo = 2;
				break;
		}
		// Starts from the current moment and replaces only day, month and year, so the time of day
		// is kept.
		Calendar dateCalendar = Calendar.getInstance();
		dateCalendar.set(Calendar.DATE, fechaNacimientoPicker.getDayOfMonth());
		dateCalendar.set(Calendar.MONTH, fechaNacimientoPicker.getMonth());
		dateCalendar.set(Calendar.YEAR, fechaNacimientoPicker.getYear());
		Date fechaNacimiento = dateCalendar.getTime();
		int orientacionSexual = 0;
		Usuario usuario = new Usuario(0, nombre, imagenPath, sexo, orientacionSexual,"","", fechaNacimiento, true);
		usuario.setFechaNacimiento(fechaNacimiento);
		// Passing this as the callback routes the outcome to onResult.
		UserInfoConnection.signUpUser(this, usuario, this);
	}

	/**
	 * Clearing loading lets the user correct the name and press save again.
	 */
	private void mostrarMensajeError() {
		Toast.makeText(this, R.string.obligatory, Toast.LENGTH_SHORT).show();
		loading = false;
		guardandoProgressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The avatar flow has two steps. REQUEST_PICK starts a square crop into a cache file, and
		// REQUEST_CROP then stores that file's path and shows it.
		switch (requestCode) {
			case Crop.REQUEST_CROP:
				if (resultCode == RESULT_OK) {
					Uri resultUri = Crop.getOutput(data);
					imagenPath = resultUri.getPath();
					ImageUtils.getImageLoader(this).displayImage("file://"+imagenPath, avatarImageView);
				}
				break;
			case Crop.REQUEST_PICK:
				if(resultCode == RESULT_OK){
					Uri selectedImage = data.getData();
					// The output file name is fixed, so each crop overwrites the previous one.
					Uri outputUri = Uri.fromFile(new File(getCacheDir(), "avatar-cropped.png"));
					new Crop(selectedImage).output(outputUri).asSquare().start(this);
				}
				break;
		}
	}

	@Override
	public void onResult(boolean success) {
		// After a successful sign-up, an image upload delays openApp until the upload event
		// arrives.
		if(success){
			if(imagenPath!=null){
				UserInfoConnection.uploadImage(this, imagenPath);
			}else{
				openApp();
			}
		}else{
			Toast.makeText(this, getString(R.string.problem), Toast.LENGTH_SHORT).show();
			loading = false;
			guardandoProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Starts LoadUserDataService, then opens MainActivity in a cleared task and finishes, so Back
	 * cannot return to this screen.
	 */
	private void openApp() {
		startService(new Intent(this, LoadUserDataService.class));
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * Stores the uploaded image on the current user and persists it before opening the app.
	 */
	@Subscribe public void onImageLoaded(UserImageChangedEvent e){
		Usuario usuario = TVeoApplication.getUsuarioActual(this);
		usuario.setImagen(e.getImagen());
		LocalUserUtils.saveUserInfoInSharedPrefs(usuario, this);
		openApp();
	}

	@Subscribe public void onUserLoaded(UserInfoLoadedEvent event){
		Usuario usuarioCargado = event.getUsuario();
		// Only a user with a positive id is accepted. Any other event is ignored and the screen
		// stays open.
		if(usuarioCargado!= null && usuarioCargado.getIdUsuario()>0){
			TVeoApplication.usuarioActual = usuarioCargado;
			LocalUserUtils.saveUserInfoInSharedPrefs(usuarioCargado, this);
			openApp();
		}
	}

}
