/*
 * Extends Universal Image Loader's rounded-corner displayer with a fade-in that runs after the
 * rounded image is set.
 */
package com.gallera.tveoapp.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Muestra la imagen con las esquinas redondeadas y un fundido de entrada. Las imágenes de la caché
 * en memoria aparecen sin fundido, para que las filas recicladas no parpadeen.
 */
public class FadeInRoundBitmapDisplayer extends RoundedBitmapDisplayer {

    /**
     * Fade length in milliseconds, handed to FadeInBitmapDisplayer.animate.
     */
    private final int durationMillis;

    public FadeInRoundBitmapDisplayer(int cornerRadiusPixels, int durationMillis) {
        super(cornerRadiusPixels);
        this.durationMillis = durationMillis;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // The rounded bitmap is set first, so the fade animates the finished image. Images from
        // disk or network fade in.
        super.display(bitmap, imageAware, loadedFrom);
        if (loadedFrom != LoadedFrom.MEMORY_CACHE) {
            FadeInBitmapDisplayer.animate(imageAware.getWrappedView(), durationMillis);
        }
    }
}
