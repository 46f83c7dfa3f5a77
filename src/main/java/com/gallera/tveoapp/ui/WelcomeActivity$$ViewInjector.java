/*
 * Wires the login button's click to WelcomeActivity.onLoginClick; findRequiredView fails if the
 * button is absent, and reset does nothing because no field is held.
 */
package com.gallera.tveoapp.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.gallera.chat.R;

public class WelcomeActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final WelcomeActivity target, Object source)
  {
    View view = finder.findRequiredView(source, R.id.login_button, "method 'onLoginClick'");
    view.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View p0)
      {
        target.onLoginClick();
      }
    });
  }
  
  public static void reset(WelcomeActivity target) {}
}
