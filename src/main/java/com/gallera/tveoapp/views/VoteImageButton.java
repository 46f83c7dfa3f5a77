/*
 * A plain ImageButton subclass with only the two XML inflation constructors. It can be inflated
 * from layouts but cannot be created from a Context alone.
 */
package com.gallera.tveoapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Botón de voto (ángel/demonio) de los perfiles.
 */
public class VoteImageButton extends ImageButton {

    public VoteImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoteImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
