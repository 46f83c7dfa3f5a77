/*
 * Binds the progress bar of a BusquedaFragment from a source view through a ButterKnife finder,
 * and reset clears that field again.
 */
package com.gallera.tveoapp.fragments;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.gallera.chat.R;

public class BusquedaFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.gallera.tveoapp.fragments.BusquedaFragment target, Object source) {
    View view;
    // The quoted field name goes into the error that findRequiredView raises when the layout has
    // no such view.
    view = finder.findRequiredView(source, R.id.progressbar, "field 'progressBar'");
    target.progressBar = (ProgressBar) view;
  }

  public static void reset(com.gallera.tveoapp.fragments.BusquedaFragment target) {
    target.progressBar = null;
  }
}
