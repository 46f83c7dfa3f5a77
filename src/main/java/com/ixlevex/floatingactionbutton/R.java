package com.ixlevex.floatingactionbutton;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class styleable {
        /** Attributes that can be used with a FloatingActionButton. */
        public static final int[] FloatingActionButton = {
            0x7f01006c, 0x7f01006d, 0x7f01006e, 0x7f01006f,
            0x7f010070, 0x7f010071
        };
        public static final int FloatingActionButton_color = 1;
        public static final int FloatingActionButton_drawable = 0;
        public static final int FloatingActionButton_shadowColor = 5;
        public static final int FloatingActionButton_shadowDx = 3;
        public static final int FloatingActionButton_shadowDy = 4;
        public static final int FloatingActionButton_shadowRadius = 2;
    };
    public static final class attr {
        public static final int color = 0x7f01006d;
        public static final int drawable = 0x7f01006c;
        public static final int shadowColor = 0x7f010071;
        public static final int shadowDx = 0x7f01006f;
        public static final int shadowDy = 0x7f010070;
        public static final int shadowRadius = 0x7f01006e;
    };
}
