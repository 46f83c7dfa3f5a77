/*
 * Lets the current user view and edit their own profile fields and avatar, with vote counts shown
 * read-only. The form is filled from the stored current user on first creation and from saved
 * state after recreation. It is filled once more when a UserInfoLoadedEvent arrives on the Otto
 * bus. Edits are not sent as they are made. onStop copies the form into the current user and
 * queues an UpdateUserInfoJob, while a newly cropped avatar is queued at once as an
 * UpdateUserImageJob. Bus events are received only between onResume and onPause.
 */
package com.gallera.tveoapp.ui;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.balysv.materialmenu.MaterialMenu;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuIcon;
import com.gallera.chat.R;
import com.gallera.tveoapp.TVeoApplication;
import com.gallera.tveoapp.events.OttoBus;
import com.gallera.tveoapp.events.UserImageChangedEvent;
import com.gallera.tveoapp.events.UserInfoLoadedEvent;
import com.gallera.tveoapp.jobs.JobManagerQueue;
import com.gallera.tveoapp.jobs.UpdateUserImageJob;
import com.gallera.tveoapp.jobs.UpdateUserInfoJob;
import com.gallera.tveoapp.models.Usuario;
import com.gallera.tveoapp.net.UserInfoConnection;
import com.gallera.tveoapp.utils.ImageUtils;
import com.gallera.tveoapp.utils.LocalUserUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.Params;
import com.soundcloud.android.crop.Crop;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.Calendar;

public class ConfiguracionActivity extends Activity {

    @InjectView(R.id.perfil_aficiones) EditText aficionesEditText;
    @InjectView(R.id.perfil_avatar) ImageView avatarImageView;
    @InjectView(R.id.perfil_nombre) TextView nombreTextView;
    @InjectView(R.id.perfil_edad) TextView edadTextView;
    @InjectView(R.id.perfil_avanzado) View abrirAvanzados;
    @InjectView(R.id.perfil_cuadro_avanzado) View cuadroAvanzados;
    @InjectView(R.id.perfil_sexo_radiogroup) RadioGroup sexRadioGroup;
    @InjectView(R.id.perfil_datepicker) DatePicker fechaNacimientoDatePicker;
    @InjectView(R.id.perfil_orientacion_sexual) Spinner orientacionSexualSpinner;
    @InjectView(R.id.perfil_ocupacion) EditText ocupacionEditText;
    @InjectView(R.id.perfil_angeles_text) TextView positivosTextView;
    @InjectView(R.id.perfil_demonios_text) TextView negativosTextView;

    private static final int AVATAR_REQUEST_CODE = 1;
    /**
     * Stays true until the first loaded user after creation. onUserInfoLoaded uses it to refill
     * the form once and to show the toast only on later loads.
     */
    private boolean loading = true;
    /**
     * Holds the local path of the last cropped avatar and stays null until one is cropped. It is
     * saved and restored so the preview survives recreation.
     */
    private String imagenPath;
    private MaterialMenu materialMenu;

    private JobManager jobManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.configuracion);
        ButterKnife.inject(this);

        // The placeholder goes first, so the avatar load below replaces it and not the reverse.
        ImageUtils.getImageLoader(this).displayImage("drawable://" + R.drawable.avatar_blank, avatarImageView);

        if(savedInstanceState == null) {
            // On recreation, onRestoreInstanceState fills the form instead; it runs after
            // onCreate.
            configurarCampos();
        }

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        jobManager = JobManagerQueue.getInstance(this);

        // Requests the current user's info by id. Any UserInfoLoadedEvent reaches onUserInfoLoaded
        // only while the activity is registered, between onResume and onPause.
        UserInfoConnection.getUserInfo(TVeoApplication.getUsuarioActual(this).getIdUsuario(), this);

        // The menu icon is fixed in its arrow state to match the up navigation enabled above.
        materialMenu = new MaterialMenuIcon(this, Color.WHITE, MaterialMenuDrawable.Stroke.REGULAR);
        materialMenu.setState(MaterialMenuDrawable.IconState.ARROW);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // Up closes the screen. Closing passes through onStop, which queues the profile
            // update.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills every form field from the stored current user, overwriting whatever the fields held,
     * including values restored from saved state.
     */
    private void configurarCampos() {
        Usuario usuario = TVeoApplication.getUsuarioActual(this);


        nombreTextView.setText(usuario.getNombre());
        edadTextView.setText(usuario.getEdad() + " " + getString(R.string.years));
        if(usuario.getAficiones() != null) {
            aficionesEditText.setText(TVeoApplication.getUsuarioActual(this).getAficiones());
        }
        // sexo is 1-based and 0 means unset. A sexo of 2 checks the radio group's child at index
        // 1, and 0 checks nothing.
        if(usuario.getSexo() > 0) {
            ((RadioButton) sexRadioGroup.getChildAt(usuario.getSexo() - 1)).setChecked(true);
        }
        // The date picker is set through its calendar view in epoch milliseconds, so
        // getFechaNacimiento must be non-null.
        fechaNacimientoDatePicker.getCalendarView().setDate(usuario.getFechaNacimiento().getTime());
        // The stored orientation is used directly as the spinner position, so its numbers must
        // follow the spinner's item order.
        orientacionSexualSpinner.setSelection(usuario.getOrientacion());
        ocupacionEditText.setText(usuario.getOcupacion());
        // The failure callback only calls the default, so a failed load leaves the avatar view as
        // it was.
        ImageUtils.getImageLoader(this).displayImage(usuario.getImagen(), avatarImageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
            }
        });
        positivosTextView.setText(String.valueOf(usuario.getPositivos()));
        negativosTextView.setText(String.valueOf(usuario.getNegativos()));
    }

    /**
     * Fades and flattens the opener over 200 ms and removes it from layout when the animation
     * ends. Meanwhile the advanced box fades in over 400 ms.
     */
    @OnClick(R.id.perfil_avanzado) public void abrirAvanzados() {
        abrirAvanzados.animate().alpha(0).scaleY(0f).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                abrirAvanzados.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
        // Alpha is zeroed before the box becomes visible, so it appears by fading in rather than
        // showing at full opacity first.
        cuadroAvanzados.setAlpha(0);
        cuadroAvanzados.setVisibility(View.VISIBLE);
        cuadroAvanzados.animate().alpha(1).scaleX(1).scaleY(1).setDuration(400).start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("aficiones", aficionesEditText.getText().toString());
        outState.putString("imagen", imagenPath);
        // The checked button's view id is saved, or -1 when none is checked. On restore,
        // findViewById then finds nothing and the group stays unchecked.
        outState.putInt("sexo_id", sexRadioGroup.getCheckedRadioButtonId());
        outState.putLong("fecha_nacimiento", fechaNacimientoDatePicker.getCalendarView().getDate());
        outState.putInt("orientacion", orientacionSexualSpinner.getSelectedItemPosition());
        outState.putString("ocupacion", ocupacionEditText.getText().toString());
        // The vote counts are saved as their displayed text, not as numbers.
        outState.putString("positivos", positivosTextView.getText().toString());
        outState.putString("negativos", negativosTextView.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        aficionesEditText.setText(savedInstanceState.getString("aficiones"));
        imagenPath = savedInstanceState.getString("imagen");
        // Only a newly cropped avatar is a file to show; otherwise the server's copy comes with
        // the user info.
        if (imagenPath != null)
            ImageUtils.getImageLoader(this).displayImage("file://" + imagenPath, avatarImageView);
        RadioButton sexoRadioButton = (RadioButton) findViewById(savedInstanceState.getInt("sexo_id"));
        if (sexoRadioButton != null) {
            sexoRadioButton.setChecked(true);
        }
        fechaNacimientoDatePicker.getCalendarView().setDate(savedInstanceState.getLong("fecha_nacimiento"));
        orientacionSexualSpinner.setSelection(savedInstanceState.getInt("orientacion"));
        ocupacionEditText.setText(savedInstanceState.getString("ocupacion"));
        positivosTextView.setText(savedInstanceState.getString("positivos"));
        negativosTextView.setText(savedInstanceState.getString("negativos"));
    }

    @OnClick(R.id.perfil_avatar) public void cambiarAvatar() {
        // Opens an image picker. Its result returns to onActivityResult under Crop.REQUEST_PICK.
        Crop.pickImage(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        switch (requestCode) {
            // A picked image is cropped square into a fixed file in the cache dir, so each crop
            // overwrites the previous one. The crop's result returns under Crop.REQUEST_CROP.
            case Crop.REQUEST_PICK:
                if (resultCode == RESULT_OK) {
                    Uri imageUri = result.getData();
                    Uri outputUri = Uri.fromFile(new File(getCacheDir(), "avatar-cropped.png"));
                    new Crop(imageUri).output(outputUri).asSquare().start(this);
                }
                break;
            case Crop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    Uri imageUri = Crop.getOutput(result);
                    // The cropped file is shown at once, and its upload is queued in the
                    // background with no Params given.
                    imagenPath = imageUri.getPath();
                    ImageUtils.getImageLoader(this).displayImage("file://" + imagenPath, avatarImageView);
                    UpdateUserImageJob job = new UpdateUserImageJob(null, getApplicationContext(), imagenPath);
                    jobManager.addJobInBackground(job);
                }
                break;
        }
    }

    public void actualizarDatosOnline() {
        // Writes straight into the shared usuarioActual field, so the in-memory current user
        // changes before any upload runs.
        Usuario usuario = TVeoApplication.usuarioActual;
        usuario.setAficiones(aficionesEditText.getText().toString());
        // sexo is 1-based: child i of the radio group stands for sexo i + 1
        int sexo = 0;
        // With no option checked, sexo stays 0, as configurarCampos leaves a sexo of 0.
        for(int i = 0;i < sexRadioGroup.getChildCount();i++) {
            if(((RadioButton) sexRadioGroup.getChildAt(i)).isChecked()) {
                sexo = i + 1;
                break;
            }
        }
        usuario.setSexo(sexo);
        Calendar calendar = Calendar.getInstance();
        // The birth date is read from the calendar view's epoch milliseconds and turned into a
        // Date through Calendar.
        calendar.setTimeInMillis(fechaNacimientoDatePicker.getCalendarView().getDate());
        usuario.setFechaNacimiento(calendar.getTime());
        usuario.setOrientacion(orientacionSexualSpinner.getSelectedItemPosition());
        usuario.setOcupacion(ocupacionEditText.getText().toString());

        // The job is queued with priority 10 and a network requirement, so it waits until a
        // connection is available.
        UpdateUserInfoJob job = new UpdateUserInfoJob(new Params(10).requireNetwork(), getApplicationContext(), usuario);
        jobManager.addJobInBackground(job);
    }

    @Subscribe
    public void onUserImageChanged(UserImageChangedEvent event) {
        // A null image leaves the current avatar in place. This handler uses
        // ImageLoader.getInstance() directly rather than ImageUtils.
        if(event.getImagen() != null) {
            ImageLoader.getInstance().displayImage(event.getImagen(), avatarImageView);
        }
    }

    @Subscribe
    public void onUserInfoLoaded(UserInfoLoadedEvent event) {
        Usuario usuarioCargado = event.getUsuario();
        // The toast check runs before loading is cleared. The first load after creation therefore
        // refills the form silently, and only later loads announce an updated profile.
        if(usuarioCargado != null && !loading) {
            Toast.makeText(this, getString(R.string.updated_profile), Toast.LENGTH_SHORT).show();
        }
        if (loading && usuarioCargado != null) {
            // The loaded user is stored locally first, because configurarCampos reads the current
            // user again.
            LocalUserUtils.updateCurrentUser(usuarioCargado, this);
            configurarCampos();
            loading = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every stop, including a configuration change and leaving via up, copies the form into
        // the current user and queues an update job, even when nothing changed.
        actualizarDatosOnline();
    }
}
