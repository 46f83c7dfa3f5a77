/*
 * Binds the twelve views of ConfiguracionActivity's profile layout to their fields by id and wires
 * two clicks. The avatar image calls cambiarAvatar, and the advanced-options opener calls
 * abrirAvanzados. Every lookup is required, so a missing id in source makes inject throw instead
 * of leaving a field null. reset clears the same fields again.
 */
package com.gallera.tveoapp.ui;

import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gallera.chat.R;

public class ConfiguracionActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ConfiguracionActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.perfil_aficiones, "field 'aficionesEditText'");
    target.aficionesEditText = (EditText) view;
    // The avatar view is both a field and a click target. The listener is attached to the same
    // view that was just cast and stored.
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
    view = finder.findRequiredView(source, R.id.perfil_nombre, "field 'nombreTextView'");
    target.nombreTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.perfil_edad, "field 'edadTextView'");
    target.edadTextView = (TextView) view;
    // abrirAvanzados names both a View field and a method. The field holds the opener view, and
    // the listener calls the method of that name.
    view = finder.findRequiredView(source, R.id.perfil_avanzado, "field 'abrirAvanzados' and method 'abrirAvanzados'");
    target.abrirAvanzados = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.abrirAvanzados();
        }
      });
    // The advanced box and the opener are stored as plain Views; the activity only animates them
    // and shows or hides them.
    view = finder.findRequiredView(source, R.id.perfil_cuadro_avanzado, "field 'cuadroAvanzados'");
    target.cuadroAvanzados = view;
    view = finder.findRequiredView(source, R.id.perfil_sexo_radiogroup, "field 'sexRadioGroup'");
    target.sexRadioGroup = (RadioGroup) view;
    view = finder.findRequiredView(source, R.id.perfil_datepicker, "field 'fechaNacimientoDatePicker'");
    target.fechaNacimientoDatePicker = (DatePicker) view;
    view = finder.findRequiredView(source, R.id.perfil_orientacion_sexual, "field 'orientacionSexualSpinner'");
    target.orientacionSexualSpinner = (Spinner) view;
    view = finder.findRequiredView(source, R.id.perfil_ocupacion, "field 'ocupacionEditText'");
    target.ocupacionEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.perfil_angeles_text, "field 'positivosTextView'");
    target.positivosTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.perfil_demonios_text, "field 'negativosTextView'");
    target.negativosTextView = (TextView) view;
  }

  /**
   * Nulls every field that inject set. The click listeners stay attached to the views themselves.
   */
  public static void reset(ConfiguracionActivity target) {
    target.aficionesEditText = null;
    target.avatarImageView = null;
    target.nombreTextView = null;
    target.edadTextView = null;
    target.abrirAvanzados = null;
    target.cuadroAvanzados = null;
    target.sexRadioGroup = null;
    target.fechaNacimientoDatePicker = null;
    target.orientacionSexualSpinner = null;
    target.ocupacionEditText = null;
    target.positivosTextView = null;
    target.negativosTextView = null;
  }
}
