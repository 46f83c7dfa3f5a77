/*
 * Binds the views of ConfiguracionPreviaActivity's layout into its fields and hooks the avatar and
 * save views to their click methods. inject looks up each view by id in source, so it has to run
 * after the layout has been set. reset only nulls the fields.
 */
package com.gallera.tveoapp.ui;

import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.ixlevex.floatingactionbutton.FloatingActionButton;
import com.gallera.chat.R;
import com.wrapp.floatlabelededittext.FloatLabeledEditText;

public class ConfiguracionPreviaActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ConfiguracionPreviaActivity target, Object source) {
    View view;
    // The description string names the field and is used in the error ButterKnife raises when the
    // view is missing from source.
    view = finder.findRequiredView(source, R.id.perfil_nombre, "field 'nombreEditText'");
    target.nombreEditText = (FloatLabeledEditText) view;
    view = finder.findRequiredView(source, R.id.perfil_sexo_radiogroup, "field 'sexoRadioGroup'");
    target.sexoRadioGroup = (RadioGroup) view;
    view = finder.findRequiredView(source, R.id.perfil_datepicker, "field 'fechaNacimientoPicker'");
    target.fechaNacimientoPicker = (DatePicker) view;
    // This one view is both stored in a field and made a click target. The listener calls back
    // through the captured final target.
    view = finder.findRequiredView(source, R.id.perfil_avatar, "field 'avatarImageView' and method 'cambiarAvatar'");
    target.avatarImageView = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.cambiarAvatar();
        }
      });
    view = finder.findRequiredView(source, R.id.perfil_guardar_button, "field 'guardarButton' and method 'guardarInfoPerfil'");
    target.guardarButton = (FloatingActionButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.guardarInfoPerfil();
        }
      });
    view = finder.findRequiredView(source, R.id.perfil_progressbar, "field 'guardandoProgressBar'");
    target.guardandoProgressBar = (ProgressBar) view;
  }

  /**
   * Only the references are cleared. The click listeners set in inject stay on the views.
   */
  public static void reset(ConfiguracionPreviaActivity target) {
    target.nombreEditText = null;
    target.sexoRadioGroup = null;
    target.fechaNacimientoPicker = null;
    target.avatarImageView = null;
    target.guardarButton = null;
    target.guardandoProgressBar = null;
  }
}
