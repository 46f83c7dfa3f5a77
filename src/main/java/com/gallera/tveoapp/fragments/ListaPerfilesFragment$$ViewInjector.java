/*
 * Binds the two views of ListaPerfilesFragment's layout to its fields when
 * ButterKnife.inject(this, v) runs there, and reset nulls them again. findRequiredView fails with
 * the quoted field description if an id is absent from the layout.
 */
package com.gallera.tveoapp.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.gallera.chat.R;

public class ListaPerfilesFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ListaPerfilesFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.perfil_pager, "field 'perfilesPager'");
    target.perfilesPager = (ViewPager) view;
    // android.R.id.empty is the platform's id, not one from the app's R class.
    view = finder.findRequiredView(source, android.R.id.empty, "field 'emptyTextView'");
    target.emptyTextView = (TextView) view;
  }

  public static void reset(ListaPerfilesFragment target) {
    target.perfilesPager = null;
    target.emptyTextView = null;
  }
}
