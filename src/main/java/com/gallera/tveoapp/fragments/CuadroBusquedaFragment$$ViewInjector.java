/*
 * Looks up the five controls of the search dialog in a source view through a ButterKnife finder
 * and assigns them to a CuadroBusquedaFragment's fields; reset sets the same fields back to null.
 */
package com.gallera.tveoapp.fragments;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.edmodo.rangebar.RangeBar;
import com.gallera.chat.R;

public class CuadroBusquedaFragment$$ViewInjector {
  /**
   * Each lookup is required, so a layout missing any of these ids stops here. The quoted field
   * name goes into the error, and later fields stay unassigned.
   */
  public static void inject(ButterKnife.Finder finder, final com.gallera.tveoapp.fragments.CuadroBusquedaFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.busqueda_sexo_radiogroup, "field 'sexoRadioGroup'");
    target.sexoRadioGroup = (RadioGroup) view;
    view = finder.findRequiredView(source, R.id.busqueda_edad_rangebar, "field 'edadRangeBar'");
    target.edadRangeBar = (RangeBar) view;
    view = finder.findRequiredView(source, R.id.busqueda_edad_textview, "field 'edadTextView'");
    target.edadTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.busqueda_distancia_seekbar, "field 'distanciaSeekBar'");
    target.distanciaSeekBar = (SeekBar) view;
    view = finder.findRequiredView(source, R.id.busqueda_distancia_textview, "field 'distanciaTextView'");
    target.distanciaTextView = (TextView) view;
  }

  /**
   * After this, any use of the controls needs inject to run again.
   */
  public static void reset(com.gallera.tveoapp.fragments.CuadroBusquedaFragment target) {
    target.sexoRadioGroup = null;
    target.edadRangeBar = null;
    target.edadTextView = null;
    target.distanciaSeekBar = null;
    target.distanciaTextView = null;
  }
}
