/*
 * Gives the shared Universal Image Loader instance and scales image files to a fixed size.
 */
package com.gallera.tveoapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class ImageUtils {

    /**
     * Devuelve el ImageLoader de Universal Image Loader, inicializándolo la primera vez
     */
    public static synchronized ImageLoader getImageLoader(Context context) {
        // Synchronized so init runs once even when two threads arrive first. The loader is built
        // on the application context.
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return imageLoader;
    }

    /**
     * Lee la imagen del fichero y la escala a width x height
     */
    public static Bitmap resizeBitmap(File file, int width, int height) {
        Bitmap original = BitmapFactory.decodeFile(file.getAbsolutePath());
        // Stretches to exactly width by height with filtering, ignoring aspect ratio. A 300 by 200
        // image asked as 100 by 100 comes out squashed.
        return Bitmap.createScaledBitmap(original, width, height, true);
    }
}
