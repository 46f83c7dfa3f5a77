/*
 * Sets alpha, translation and scale of ViewPager pages from their position, where 0 is centred and
 * -1 or 1 is a full page away.
 */
package com.gallera.tveoapp.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Efecto de profundidad: la página que sale hacia la izquierda se desliza normalmente y la de
 * detrás, quieta en su sitio, aparece con un fundido mientras crece.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float ESCALA_MINIMA = 0.8f;

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            // Fuera de la pantalla
            page.setAlpha(0f);
        } else if (position <= 0) {
            // The current page and the one leaving to the left get plain values, undoing any scale
            // left from an earlier frame.
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // Anula el deslizamiento del pager para que la página se quede detrás de la actual
            page.setAlpha(1f - position);
            page.setTranslationX(-position * page.getWidth());
            // Grows linearly from 0.8 at position 1 to 1 at position 0. At 0.5 the alpha is 0.5,
            // the page is shifted back by half its width, and the scale is 0.8 + 0.2 × 0.5 = 0.9.
            float escala = ESCALA_MINIMA + (1f - ESCALA_MINIMA) * (1f - position);
            page.setScaleX(escala);
            page.setScaleY(escala);
        }
    }
}
