/*
 * Shows one image full screen with pinch zoom. The URL arrives in the "photo" extra, the image
 * loader fetches it into the ImageView, and the PhotoViewAttacher is refreshed once the bitmap is
 * in place.
 */
package com.gallera.tveoapp.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.gallera.chat.R;
import com.gallera.tveoapp.utils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewPhotoActivity extends Activity {
	private String photo;

	private PhotoViewAttacher photoViewAttacher;

	@InjectView(R.id.photo)
	ImageView photoImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_activity);
		ButterKnife.inject(this);

		if (getIntent().getExtras() != null) {
			// With no extras at all, photo stays null.
			photo = getIntent().getStringExtra("photo");
		}

		// Caches in memory and on disk, so reopening the same photo need not fetch it again.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		photoViewAttacher = new PhotoViewAttacher(photoImageView);
		ImageUtils.getImageLoader(this).displayImage(photo, photoImageView,
				options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);

						// The attacher was built before the bitmap arrived, so update recomputes
						// its zoom bounds for the loaded image.
						photoViewAttacher.update();
					}
				});
	}
}
