package com.qx.gamingroom.views;

import android.annotation.SuppressLint;
import android.content.Context;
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
    private int screenHeight;
    private int screenWidth;
    private final TextView sightView;
    private SensorManager sensorManager;
    private final TextView zhandunView;
    private WindowManager windowManager;
    // Toggles the ball's visibility when the device is turned face down
    private SensorEventListener shakeListener = new SensorEventListener() { // from class: com.qx.gamingroom.views.FloatBall.1
        long lastShakeTime = 0;

        @Override // android.hardware.SensorEventListener
        public void onAccuracyChanged(Sensor sensor, int i) {
        }

        @Override // android.hardware.SensorEventListener
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (sensorEvent.sensor.getType() != 1 || !AppSettings.getInstance().hideFloatWindow) {
                return;
            }
            float f = sensorEvent.values[0];
            float f2 = sensorEvent.values[1];
            float f3 = sensorEvent.values[2];
            if (f3 < -8.0f && f < 5.0f && f > -5.0f && f2 < 5.0f && f2 > -5.0f && System.currentTimeMillis() - this.lastShakeTime > 1500) {
                if (FloatBall.instance.getVisibility() == View.VISIBLE) {
                    FloatBall.instance.setVisibility(View.INVISIBLE);
                } else if (FloatBall.instance.getVisibility() == View.INVISIBLE) {
                    FloatBall.instance.setVisibility(View.VISIBLE);
                }
                this.lastShakeTime = System.currentTimeMillis();
            }
        }
    };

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
        LayoutInflater.from(mContext).inflate(R.layout.float_window_small, this);
        ImageView iconView = (ImageView) findViewById(R.id.float_ball_iv);
        aiLayout = (LinearLayout) findViewById(R.id.float_ball_ai);
        gunView = (TextView) findViewById(R.id.float_ball_gun);
        sightView = (TextView) findViewById(R.id.float_ball_sight);
        zhandunView = (TextView) findViewById(R.id.float_ball_zhandunpa);
        valueView = (TextView) findViewById(R.id.float_ball_value);
        aiLayout.setVisibility(GONE);
        setOnTouchListener(new DragTouchListener());
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        this.layoutParams.width = -2;
        this.layoutParams.height = -2;
        this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        this.layoutParams.format = -3;
        if (Build.VERSION.SDK_INT >= 26) {
            this.layoutParams.type = 2038;
        } else {
            this.layoutParams.type = 2002;
        }
        ScreenCapturer.initScreenSize();
        this.screenWidth = ScreenCapturer.screenWidth;
        this.screenHeight = ScreenCapturer.screenHeight;
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        this.screenWidth -= getMeasuredWidth();
        this.screenHeight -= getMeasuredHeight();
        this.layoutParams.x = this.screenWidth / 8;
        this.layoutParams.y = this.screenHeight / 2;
        this.aiLayout.setOnClickListener(new View.OnClickListener() { // from class: com.qx.gamingroom.views.FloatBall.2
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                if (MainActivity.mainHandler != null) {
                    MainActivity.mainHandler.sendEmptyMessage(202006);
                }
            }
        });
        this.sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
    }

    public void attachFloat() {
        if (!MyApplication.getKvStore().getBoolean("float_btn_setup_key", true) || this.windowManager == null) {
            return;
        }
        if (getParent() == null) {
            this.windowManager.addView(this, this.layoutParams);
        }
        if (this.sensorManager != null) {
            this.sensorManager.registerListener(this.shakeListener, this.sensorManager.getDefaultSensor(1), 3);
        }
    }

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

    @Override // android.view.ViewGroup
    public void addView(View view) {
        super.addView(view);
    }

    public void updateIndicator(final int type, final String name, final int health, final int sight) {
        aiLayout.post(new Runnable() { // from class: com.qx.gamingroom.views.FloatBall.3
            @SuppressLint("SetTextI18n")
            @Override // java.lang.Runnable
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

    private void moveWindow(int i, int i2, int i3, int i4, int i5, int i6) {
        this.layoutParams.x = Math.min(i5, Math.max(0, i3 + i));
        this.layoutParams.y = Math.min(i6, Math.max(0, i4 + i2));
        applyLayout(this.layoutParams);
    }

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

    private class DragTouchListener implements OnTouchListener {
        private int downPointerId;
        private int id;
        private int orientation;
        private int rawX;
        private int rawY;
        private int startX;
        private int startY;
        private int x;
        private int y;
        private boolean dragging = false;

        private DragTouchListener() {
        }

        @SuppressLint({"ClickableViewAccessibility"})
        @Override // android.view.View.OnTouchListener
        public boolean onTouch(View view, MotionEvent motionEvent) {
            boolean z = false;
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.downPointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
                    this.dragging = false;
                    this.startX = (int) motionEvent.getRawX();
                    this.startY = (int) motionEvent.getRawY();
                    this.x = FloatBall.this.layoutParams.x;
                    this.y = FloatBall.this.layoutParams.y;
                    this.orientation = FloatBall.this.mContext.getResources().getConfiguration().orientation;
                    // Swap the bounds so that width/height follow the current orientation
                    if (this.orientation == 2) {
                        if (FloatBall.this.screenWidth < FloatBall.this.screenHeight) {
                            FloatBall floatBall = FloatBall.this;
                            floatBall.screenWidth = floatBall.screenWidth ^ FloatBall.this.screenHeight;
                            FloatBall floatBall2 = FloatBall.this;
                            floatBall2.screenHeight = floatBall2.screenWidth ^ FloatBall.this.screenHeight;
                            FloatBall floatBall3 = FloatBall.this;
                            floatBall3.screenWidth = floatBall3.screenWidth ^ FloatBall.this.screenHeight;
                        }
                    } else if (FloatBall.this.screenWidth > FloatBall.this.screenHeight) {
                        FloatBall floatBall4 = FloatBall.this;
                        floatBall4.screenWidth = floatBall4.screenWidth ^ FloatBall.this.screenHeight;
                        FloatBall floatBall5 = FloatBall.this;
                        floatBall5.screenHeight = floatBall5.screenWidth ^ FloatBall.this.screenHeight;
                        FloatBall floatBall6 = FloatBall.this;
                        floatBall6.screenWidth = floatBall6.screenWidth ^ FloatBall.this.screenHeight;
                    }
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
                        z = this.dragging;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    this.id = motionEvent.getPointerId(motionEvent.getActionIndex());
                    if (this.downPointerId == this.id) {
                        if (!this.dragging) {
                            if (MainActivity.getInstance() != null && MainActivity.mainHandler != null
                                    && !AppUtils.isAppForeground(MyApplication.getInstance())) {
                                MainActivity.mainHandler.sendEmptyMessage(202003);
                            }
                        } else if (this.orientation == 2) {
                            if (FloatBall.this.layoutParams.y < FloatBall.this.screenHeight / 2) {
                                FloatBall.this.layoutParams.y = 0;
                                FloatBall floatBall7 = FloatBall.this;
                                floatBall7.applyLayout(floatBall7.layoutParams);
                            } else {
                                FloatBall.this.layoutParams.y = FloatBall.this.screenHeight;
                                FloatBall floatBall8 = FloatBall.this;
                                floatBall8.applyLayout(floatBall8.layoutParams);
                            }
                        }
                        z = this.dragging;
                        this.dragging = false;
                    }
                    break;
                default:
                    break;
            }
            return z;
        }
    }
}
