/*
 * Binds ViewPhotoActivity's photo ImageView by id on inject, failing if it is missing, and clears
 * it to null on reset.
 */
package com.gallera.tveoapp.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.gallera.chat.R;

public class ViewPhotoActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final ViewPhotoActivity target, Object source)
  {
    View view = finder.findRequiredView(source, R.id.photo, "field 'photoImageView'");
    target.photoImageView = ((ImageView)view);
  }
  
  public static void reset(ViewPhotoActivity target)
  {
    target.photoImageView = null;
  }
}
