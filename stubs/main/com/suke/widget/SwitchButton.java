/*
 * Stand-in for the SwitchButton UI library's view (com.suke.widget.SwitchButton), because the
 * library is not served to this build. A small working switch: a tap toggles it, the listener hears
 * every change, and it draws a rounded track with a round thumb (green track, thumb right when on;
 * grey track, thumb left when off). Only the members the project calls are here.
 */
package com.suke.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public class SwitchButton extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    /**
     * The attributes go only to View here; the library's own switch attributes, such as the
     * starting checked state and the colours, are not read.
     */
    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        // The new state is drawn at once, without the sliding thumb animation the library plays,
        // and the thumb can't be dragged.
        invalidate();
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (48 * density), widthMeasureSpec);
        int height = resolveSize((int) (28 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2f;
        track.set(left, top, left + w, top + h);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checked ? Color.rgb(0x51, 0xD3, 0x6A) : Color.rgb(0xDD, 0xDD, 0xDD));
        canvas.drawRoundRect(track, radius, radius, paint);
        float thumbRadius = radius - Math.max(2f, h / 14f);
        float cx = checked ? left + w - radius : left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, thumbRadius, paint);
    }
}
