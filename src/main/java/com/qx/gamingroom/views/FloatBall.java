/*
 * Shows a draggable overlay button in its own system window, kept as one process-wide instance
 * obtained through getInstance. The constructor inflates the layout, builds overlay layout params
 * anchored at the top left, and sets drag bounds to the screen size minus the ball's measured
 * size. attachFloat adds the window and starts accelerometer updates, and detachFloat removes
 * both. The touch listener tells taps from drags, moves the window through moveWindow and
 * applyLayout, and snaps the window to the top or bottom edge when a landscape drag ends.
 * updateIndicator posts text changes for the indicator row to the UI thread.
 */
package com.qx.gamingroom.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MainActivity;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.config.AppSettings;
import com.qx.gamingroom.screen.ScreenCapturer;
import com.qx.gamingroom.util.AppUtils;

@SuppressLint("ViewConstructor")
public class FloatBall extends FrameLayout {
    @SuppressLint({"StaticFieldLeak"})
    private static volatile FloatBall instance;
    public static boolean visible;
    private final LinearLayout aiLayout;
    private final TextView gunView;
    private final TextView valueView;
    private WindowManager.LayoutParams layoutParams;
    private final Context mContext;
    /**
     * These hold the largest x and y the window may take. They start as the screen size minus the
     * ball's measured size, and on touch-down they are swapped to match the current orientation.
     */
    private int screenHeight;
    private int screenWidth;
    private final TextView sightView;
    private SensorManager sensorManager;
    private final TextView zhandunView;
    private WindowManager windowManager;
    // Toggles the ball's visibility when the device is turned face down
    private SensorEventListener shakeListener = new SensorEventListener() {
        // This is the time of the last toggle. It makes the listener ignore face-down readings for
        // 1500 ms, so a device lying face down does not flicker the ball on every sensor event.
        long lastShakeTime = 0;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // Only accelerometer readings count, and only while the hide-window setting is on.
            if (sensorEvent.sensor.getType() != Sensor.TYPE_ACCELEROMETER || !AppSettings.getInstance().hideFloatWindow) {
                return;
            }
            float x = sensorEvent.values[0];
            float y = sensorEvent.values[1];
            float z = sensorEvent.values[2];
            // Face down means gravity lies mostly on negative z (below -8 m/s²) with x and y both
            // within ±5. For example, (0.3, -1.2, -9.7) toggles the ball, while a face-up reading
            // of (0, 0, 9.8) does not.
            if (z < -8.0f && x < 5.0f && x > -5.0f && y < 5.0f && y > -5.0f && System.currentTimeMillis() - this.lastShakeTime > 1500) {
                // A ball that is GONE is left alone; only VISIBLE and INVISIBLE are flipped.
                if (FloatBall.instance.getVisibility() == View.VISIBLE) {
                    FloatBall.instance.setVisibility(View.INVISIBLE);
                } else if (FloatBall.instance.getVisibility() == View.INVISIBLE) {
                    FloatBall.instance.setVisibility(View.VISIBLE);
                }
                this.lastShakeTime = System.currentTimeMillis();
            }
        }
    };

    /**
     * Creates the single ball lazily with double-checked locking. Once the instance exists, the
     * context passed in later calls is ignored.
     */
    public static FloatBall getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatBall.class) {
                if (instance == null) {
                    instance = new FloatBall(context);
                }
            }
        }
        return instance;
    }

    public FloatBall(@NonNull Context mContext) {
        super(mContext);
        this.mContext = mContext;
        this.windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Inflating with this view as the root attaches the layout's children directly to the
        // ball.
        LayoutInflater.from(mContext).inflate(R.layout.float_window_small, this);
        ImageView iconView = findViewById(R.id.float_ball_iv);
        aiLayout = findViewById(R.id.float_ball_ai);
        gunView = findViewById(R.id.float_ball_gun);
        sightView = findViewById(R.id.float_ball_sight);
        zhandunView = findViewById(R.id.float_ball_zhandunpa);
        valueView = findViewById(R.id.float_ball_value);
        // The indicator row stays hidden until updateIndicator receives a type other than -1.
        aiLayout.setVisibility(GONE);
        setOnTouchListener(new DragTouchListener());
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window is not focusable, so key input still reaches the app beneath it, and it is
        // told about touches that land outside it.
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        this.layoutParams.format = PixelFormat.TRANSLUCENT;
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlay windows; older
        // versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        ScreenCapturer.initScreenSize();
        this.screenWidth = ScreenCapturer.screenWidth;
        this.screenHeight = ScreenCapturer.screenHeight;
        // Measuring with unspecified specs gives the ball's natural size before it is attached, so
        // the bounds keep the whole ball on screen. For example, a 1080x2340 screen and a 120x120
        // ball give bounds of 960x2220.
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        this.screenWidth -= getMeasuredWidth();
        this.screenHeight -= getMeasuredHeight();
        // The starting spot is one eighth of the way across and halfway down the usable area,
        // which is x=120 and y=1110 for those bounds.
        this.layoutParams.x = this.screenWidth / 8;
        this.layoutParams.y = this.screenHeight / 2;
        this.aiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.mainHandler != null) {
                    // The message is sent only when the main activity's handler exists.
                    MainActivity.mainHandler.sendEmptyMessage(202006);
                }
            }
        });
        this.sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
    }

    public void attachFloat() {
        // Does nothing when the stored setting, which defaults to true, is off. The parent check
        // keeps repeated calls from adding the same view to the window manager twice.
        if (!MyApplication.getKvStore().getBoolean("float_btn_setup_key", true) || this.windowManager == null) {
            return;
        }
        if (getParent() == null) {
            this.windowManager.addView(this, this.layoutParams);
        }
        if (this.sensorManager != null) {
            this.sensorManager.registerListener(this.shakeListener, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Undoes attachFloat: it removes the window only if it is attached and stops accelerometer
     * updates. Nothing happens when no window manager was obtained.
     */
    public void detachFloat() {
        if (this.windowManager != null) {
            if (getParent() != null) {
                this.windowManager.removeView(this);
            }
            if (this.sensorManager != null) {
                this.sensorManager.unregisterListener(this.shakeListener);
            }
        }
    }

    @Override
    public void addView(View view) {
        super.addView(view);
    }

    /**
     * Posting to aiLayout runs the update on the UI thread, so callers may use any thread. Type -1
     * hides the row. Type 0 sets the gun name and the sight, type 1 only the sight, and type 2 the
     * zhandunView name. Any other type shows the row but changes nothing. A negative health leaves
     * valueView unchanged.
     */
    public void updateIndicator(final int type, final String name, final int health, final int sight) {
        aiLayout.post(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                if (type == -1) {
                    aiLayout.setVisibility(GONE);
                    return;
                }
                aiLayout.setVisibility(VISIBLE);
                if (type == 0) {
                    gunView.setText(name);
                    sightView.setText("  " + sight);
                } else if (type == 1) {
                    sightView.setText("  " + sight);
                } else if (type != 2) {
                    return;
                } else {
                    zhandunView.setText(name);
                }
                if (health >= 0) {
                    valueView.setText("  " + String.valueOf(health));
                }
            }
        });
    }

    /**
     * Places the window at the drag origin plus the finger's offset, clamped to [0, right] and [0,
     * bottom]. For example, origin x 100 moved by -250 gives 0, and moved by 2000 with right 960
     * gives 960.
     */
    private void moveWindow(int startX, int startY, int dx, int dy, int right, int bottom) {
        this.layoutParams.x = Math.min(right, Math.max(0, dx + startX));
        this.layoutParams.y = Math.min(bottom, Math.max(0, dy + startY));
        applyLayout(this.layoutParams);
    }

    /**
     * Applies the params to the window manager, fetching the manager again if it is null. Any
     * exception from the update, such as the view not being attached, is swallowed.
     */
    private void applyLayout(WindowManager.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        try {
            if (this.windowManager == null && this.mContext != null) {
                this.windowManager = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
            }
            if (this.windowManager != null) {
                this.windowManager.updateViewLayout(this, layoutParams);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles gestures from a single pointer. A tap sends a message to the main activity's
     * handler, and a drag moves the window.
     */
    private class DragTouchListener implements OnTouchListener {
        /**
         * This is the id of the pointer that started the gesture; move and up events from other
         * pointers are ignored.
         */
        private int downPointerId;
        private int id;
        private int orientation;
        private int rawX;
        private int rawY;
        /**
         * These hold the finger's raw screen position at touch-down, while x and y hold the window
         * position at that moment.
         */
        private int startX;
        private int startY;
        private int x;
        private int y;
        private boolean dragging = false;

        private DragTouchListener() {
        }

        @SuppressLint({"ClickableViewAccessibility"})
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            boolean consumed = false;
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.downPointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
                    this.dragging = false;
                    this.startX = (int) motionEvent.getRawX();
                    this.startY = (int) motionEvent.getRawY();
                    this.x = FloatBall.this.layoutParams.x;
                    this.y = FloatBall.this.layoutParams.y;
                    // The orientation is stored so that the release step knows whether to snap.
                    this.orientation = FloatBall.this.mContext.getResources().getConfiguration().orientation;
                    // Swap the bounds so that width/height follow the current orientation
                    if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (FloatBall.this.screenWidth < FloatBall.this.screenHeight) {
                            // The XOR swap exchanges the two bounds without a temporary variable;
                            // for example, 960 and 2220 become 2220 and 960.
                            FloatBall.this.screenWidth = FloatBall.this.screenWidth ^ FloatBall.this.screenHeight;
                            FloatBall.this.screenHeight = FloatBall.this.screenWidth ^ FloatBall.this.screenHeight;
                            FloatBall.this.screenWidth = FloatBall.this.screenWidth ^ FloatBall.this.screenHeight;
                        }
                    } else if (FloatBall.this.screenWidth > FloatBall.this.screenHeight) {
                        FloatBall.this.screenWidth = FloatBall.this.screenWidth ^ FloatBall.this.screenHeight;
                        FloatBall.this.screenHeight = FloatBall.this.screenWidth ^ FloatBall.this.screenHeight;
                        FloatBall.this.screenWidth = FloatBall.this.screenWidth ^ FloatBall.this.screenHeight;
                    }
                    // After a rotation the saved window position can lie beyond the new bounds, so
                    // it is pulled back before it is used as the drag origin.
                    if (this.x > FloatBall.this.screenWidth) {
                        this.x = FloatBall.this.screenWidth;
                    }
                    if (this.y > FloatBall.this.screenHeight) {
                        this.y = FloatBall.this.screenHeight;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    this.id = motionEvent.getPointerId(motionEvent.getActionIndex());
                    if (this.downPointerId == this.id) {
                        this.rawX = (int) motionEvent.getRawX();
                        this.rawY = (int) motionEvent.getRawY();
                        if (this.dragging) {
                            FloatBall.this.moveWindow(this.x, this.y, this.rawX - this.startX, this.rawY - this.startY, FloatBall.this.screenWidth, FloatBall.this.screenHeight);
                        } else if (Math.abs(this.rawX - this.startX) >= FloatBall.this.getWidth() / 4 || Math.abs(this.rawY - this.startY) >= FloatBall.this.getHeight() / 4) {
                            this.dragging = true;
                        }
                        // Returning true only while dragging lets other events fall through to the
                        // view's own touch handling.
                        consumed = this.dragging;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    this.id = motionEvent.getPointerId(motionEvent.getActionIndex());
                    if (this.downPointerId == this.id) {
                        if (!this.dragging) {
                            // A tap forwards the message only when the main activity exists and
                            // the app is not already in the foreground.
                            if (MainActivity.getInstance() != null && MainActivity.mainHandler != null
                                    && !AppUtils.isAppForeground(MyApplication.getInstance())) {
                                MainActivity.mainHandler.sendEmptyMessage(202003);
                            }
                        } else if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            if (FloatBall.this.layoutParams.y < FloatBall.this.screenHeight / 2) {
                                FloatBall.this.layoutParams.y = 0;
                                FloatBall.this.applyLayout(FloatBall.this.layoutParams);
                            } else {
                                FloatBall.this.layoutParams.y = FloatBall.this.screenHeight;
                                FloatBall.this.applyLayout(FloatBall.this.layoutParams);
                            }
                        }
                        consumed = this.dragging;
                        // The flag is cleared so that the next gesture starts as a tap.
                        this.dragging = false;
                    }
                    break;
                default:
                    break;
            }
            return consumed;
        }
    }
}
