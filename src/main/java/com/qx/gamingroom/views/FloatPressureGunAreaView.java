/*
 * Lays out one child view as a rectangle marking a detection area, draws it as a cleared hole with
 * a white outline, and lets the user drag it. applyLayout sizes and places the child from one of
 * two geometry sets of a DetectArea and tags it, which turns on drawing. Dragging moves the child
 * by changing its margins, clamped to the size given to setAreaSize. setAreaSize therefore has to
 * be called before the child is dragged.
 */
package com.qx.gamingroom.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.qx.gamingroom.keymap.DebugLog;
import com.qx.gamingroom.keymap.DetectAreaManager;

public class FloatPressureGunAreaView extends RelativeLayout implements View.OnTouchListener {

    /**
     * The only child added here; it is both the dragged rectangle and the view whose tag onDraw
     * checks.
     */
    private final View view;
    private final RelativeLayout.LayoutParams viewLayoutParams;

    public FloatPressureGunAreaView(@NonNull Context context) {
        this(context, null);
    }

    public FloatPressureGunAreaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatPressureGunAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        view = new View(getContext());
        // Has zero size until applyLayout gives it a width and height.
        viewLayoutParams = new RelativeLayout.LayoutParams(0, 0);

        view.setLayoutParams(viewLayoutParams);

        view.setOnTouchListener(this);

        addView(view, viewLayoutParams);
    }

    /**
     * A child is drawn only once it has a tag, which applyLayout sets, so nothing appears before
     * the first layout. The CLEAR mode erases what this canvas already holds inside the child's
     * bounds, and the 1-pixel white stroke then outlines the same rectangle.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view.getTag() != null) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                paint.setAntiAlias(true);
                RectF rectF = new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                canvas.drawRect(rectF, paint);
                Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(Color.WHITE);
                strokePaint.setStrokeWidth(1);
                canvas.drawRect(rectF, strokePaint);
            }
        }
    }

    /**
     * When index equals area.index, the first geometry set (width1, height1, left1,
     * gapFromScreen1) is used; otherwise the second set is used. The gap becomes the top margin.
     * The index is stored as the child's tag, which lets onDraw draw it.
     */
    public void applyLayout(int index, DetectAreaManager.DetectArea area) {
        if (index == area.index) {
            this.viewLayoutParams.width = area.getWidth1();
            this.viewLayoutParams.height = area.getHeight1();
            viewLayoutParams.setMargins(area.getLeft1(), area.getGapFromScreen1(), 0, 0);
        } else {
            this.viewLayoutParams.width = area.getWidth2();
            this.viewLayoutParams.height = area.getHeight2();
            viewLayoutParams.setMargins(area.getLeft2(), area.getGapFromScreen2(), 0, 0);
        }
        view.setTag(index);
        updateViewLayout(view, viewLayoutParams);
        invalidate();
    }

    private int startX;
    private int startY;
    /**
     * Drag bounds set by setAreaSize; they stay zero until it is called.
     */
    private int areaWidth;
    private int areaHeight;

    /**
     * This listener is attached to the child, so v is the child. Start positions are raw screen
     * coordinates, reset after each move so that each move adds only the distance since the last
     * event. For example, a left margin of 100 with startX 200 and a move to 230 gives 130. With
     * areaWidth 500 and a child 80 wide, the margin is held to at most 420.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        DebugLog.logError("event:" + v.getTag());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) event.getRawX();
                startY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getRawX();
                int moveY = (int) event.getRawY();

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin + moveX - startX, layoutParams.topMargin + moveY - startY, 0, 0);

                // The margins are kept inside the area; the child is only laid out at them later.
                float x = layoutParams.leftMargin;
                float y = layoutParams.topMargin;

                //左侧边界判定
                if (x < 0) {
                    layoutParams.leftMargin = 0;
                } else if (x >= areaWidth - v.getWidth()) {
                    layoutParams.leftMargin = areaWidth - v.getWidth();
                }//右侧边界判定

                //上侧边界判定
                if (y < 0) {
                    layoutParams.topMargin = 0;
                } else if (y >= areaHeight - v.getHeight()) {
                    layoutParams.topMargin = areaHeight - v.getHeight();
                }//下侧边界判定

                updateViewLayout(v, layoutParams);

                startX = (int) event.getRawX();
                startY = (int) event.getRawY();
                break;
        }
        // Returning true consumes every event, so the child keeps getting the move events of a
        // gesture it started.
        return true;
    }

    public void setAreaSize(int areaWidth, int areaHeight) {
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;
    }
}
