// Stand-in for FloatingActionButton: a clickable filled circle (darker while pressed) with a centred drawable.
package com.ixlevex.floatingactionbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class FloatingActionButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;
    private final int pressedColor;
    private Drawable drawable;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatingActionButton);
        color = a.getColor(R.styleable.FloatingActionButton_color, Color.rgb(0x33, 0xB5, 0xE5));
        drawable = a.getDrawable(R.styleable.FloatingActionButton_drawable);
        a.recycle();
        pressedColor = Color.rgb(Color.red(color) * 3 / 4, Color.green(color) * 3 / 4, Color.blue(color) * 3 / 4);
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setClickable(true);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        paint.setColor(isPressed() ? pressedColor : color);
        canvas.drawCircle(cx, cy, Math.min(cx, cy), paint);
        if (drawable != null) {
            int w = drawable.getIntrinsicWidth() / 2;
            int h = drawable.getIntrinsicHeight() / 2;
            drawable.setBounds(cx - w, cy - h, cx + w, cy + h);
            drawable.draw(canvas);
        }
    }
}
