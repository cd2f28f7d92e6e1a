package com.qx.gamingroom.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.inative.NativeBridge;
import com.qx.gamingroom.keymap.CommonUtils;
import com.qx.gamingroom.keymap.DebugLog;
import com.qx.gamingroom.keymap.DetectAreaManager;
import com.qx.gamingroom.keymap.SocketClient;
import com.qx.gamingroom.keymap.SystemUiHelper;
import com.qx.gamingroom.notch.NotchManager;
import com.qx.gamingroom.screen.ScreenCapturer;

import java.util.ArrayList;
import java.util.Objects;

public class GunSetupDialog extends Dialog implements View.OnTouchListener {
  private ArrayList<GunSlot> slots = new ArrayList<>();
  private ArrayList<Gun> guns = new ArrayList<>();
  private ArrayList<SightOption> sights;
  private ArrayList<GunOption> fireOptions;
  private ArrayList<GunOption> gripOptions;
  private Activity activity;
  private GunSlot currentSlot;
  private View mView;
  private SlotAdapter slotAdapter;
  private GunAdapter gunAdapter;
  private SightAdapter sightAdapter;
  private FireAdapter fireAdapter;
  private GripAdapter gripAdapter;
  private TextView tipsText;
  private TextView autoDetectCheck;
  private ListView slotListView;
  private ListView gunListView;
  private TextView rangeText;
  private TextView extraValueText;
  private LinearLayout guideTipsLayout;
  private LinearLayout extraLayout;
  private TextView saveButton;
  private final int mode;
  private TextView weaponTipsText;
  private TextView displayGuideView;
  private RelativeLayout guideFrame;
  private LinearLayout guideLayout;
  private LinearLayout contentLayout;
  private LinearLayout guideSizeLayout;
  private CheckBox guideSwitch;
  private TextView guideContentText;

  private SeekBar guideSizeSeekBar;
  private TextView guideSizeText;
  private View selectedView;
  private int startX;
  private int startY;
  private View lineXView;
  private View lineYView;
  public ArrayList<DetectAreaManager.DetectArea> items;
  private DetectAreaManager.DetectArea currentSpec;
  public GunOption selectedOption;
  private int lastExtraValue;
  private int lastGunValue = -1;
  private int lastFireValue;
  private String selectedLocation;
  private final int[] screenSize;

  public GunSetupDialog(Activity activity, int mode) {
    super(activity, R.style.MyDialog);
    this.fireOptions = new ArrayList<>();
    this.gripOptions = new ArrayList<>();
    this.sights = new ArrayList<>();
    this.currentSlot = new GunSlot();
    this.activity = activity;
    this.mode = mode;
    setContentView(R.layout.float_pressure_gun_setup_dialog);
    this.mView = getWindow().getDecorView();
    this.screenSize = ScreenCapturer.getScreenSize(false);
    initSlots();
    initGuns();
    initView();

    DetectAreaManager.getInstance().setScreenSize(screenSize[1], screenSize[0]);
  }

  private void setLineVisible(int x, int y, boolean show) {
    if (show) {
      lineXView.setVisibility(View.VISIBLE);
      lineYView.setVisibility(View.VISIBLE);
      RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams) lineXView.getLayoutParams();
      marginParams.topMargin = y;
      lineXView.setLayoutParams(marginParams);
      marginParams = (RelativeLayout.LayoutParams) lineYView.getLayoutParams();
      marginParams.leftMargin = x;
      lineYView.setLayoutParams(marginParams);
    } else {
      lineXView.setVisibility(View.GONE);
      lineYView.setVisibility(View.GONE);
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (v.getTag() instanceof Integer) {
      int tag;
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          guideSwitch.setChecked(true);

          startX = (int) event.getRawX();//获取触摸事件触摸位置的原始X坐标
          startY = (int) event.getRawY();
          break;
        case MotionEvent.ACTION_UP:
          setLineVisible(0, 0, false);
          tag = (Integer) v.getTag();
          // odd tags belong to the second area of a detect spec
          if (tag % 2 == 1) {
            currentSpec = items.get((tag - 1) / 2);
            currentSpec.left2 = (int) v.getX();
            currentSpec.right2 = (int) (v.getX() + v.getWidth());
            currentSpec.top2 = (int) (screenSize[1] - v.getY() - v.getHeight());
            currentSpec.bottom2 = (int) (screenSize[1] - v.getY());
          } else {
            currentSpec = items.get(tag / 2);
            currentSpec.left1 = (int) v.getX();
            currentSpec.right1 = (int) (v.getX() + v.getWidth());
            currentSpec.top1 = (int) (screenSize[1] - v.getY() - v.getHeight());
            currentSpec.bottom1 = (int) (screenSize[1] - v.getY());
          }
          guideSwitch.setChecked(false);
          if (tag == 0 || tag == 1 || tag == 6) {
            guideSizeLayout.setVisibility(View.GONE);
          } else {
            guideSizeLayout.setVisibility(View.VISIBLE);
            if (v != selectedView) {
              selectedView = v;
              if (tag % 2 == 1) {
                guideSizeText.setText(String.format("%s%s%02d", currentSpec.label2, activity.getString(R.string.float_pressure_gun_guide_size), currentSpec.secondSize));
                guideSizeSeekBar.setProgress(currentSpec.secondSize);
              } else {
                guideSizeText.setText(String.format("%s%s%02d", currentSpec.label1, activity.getString(R.string.float_pressure_gun_guide_size), currentSpec.size));
                guideSizeSeekBar.setProgress(currentSpec.size);
              }
            }
          }
          break;
        case MotionEvent.ACTION_MOVE:
          int x = (int) event.getRawX();
          int y = (int) event.getRawY();
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
          params.setMargins(params.leftMargin + x - startX, params.topMargin + y - startY, 0, 0);

          // The margins are kept on screen; the view is only laid out at them later.
          float xPos = params.leftMargin;
          float yPos = params.topMargin;
          if (xPos < 0) {
            params.leftMargin = 0;
          } else if (xPos >= screenSize[0] - v.getWidth()) {
            params.leftMargin = screenSize[0] - v.getWidth();
          }
          if (yPos < 0) {
            params.topMargin = 0;
          } else if (yPos >= screenSize[1] - v.getHeight()) {
            params.topMargin = screenSize[1] - v.getHeight();
          }
          guideFrame.updateViewLayout(v, params);

          setLineVisible((int) (v.getX() + v.getWidth() / 2), (int) (v.getY() + v.getHeight() / 2), true);

          startX = (int) event.getRawX();
          startY = (int) event.getRawY();
          break;
        default:
          break;
      }
    }
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Objects.requireNonNull(getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    if (NotchManager.getInstance().getInfo().hasRects) {
      NotchManager.getInstance().adjustWindow(getWindow());
    }
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
      getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    } else {
      getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      WindowManager.LayoutParams lp = getWindow().getAttributes();
      lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      getWindow().setAttributes(lp);
    }

    setCancelable(false);

    SystemUiHelper.getInstance().hideSystemUi(getWindow());
  }


  private void rebuildButtons(boolean reset) {
    if (items == null || reset) {
      items = new ArrayList<>();
      guideFrame.removeAllViews();

      for (int i = 0; i <= 6; i += 2) {
        DetectAreaManager.DetectArea info = DetectAreaManager.getInstance().createDetectArea(activity, i, reset);

        RelativeLayout.LayoutParams fp = new RelativeLayout.LayoutParams(info.getWidth1(), info.getHeight1());

        fp.setMargins(info.getLeft1(), info.getGapFromScreen1(), 0, 0);

        TextView v = new TextView(activity);

        v.setLayoutParams(fp);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          v.setText(Html.fromHtml(info.label1, Html.FROM_HTML_MODE_LEGACY));
        } else {
          v.setText(Html.fromHtml(info.label1));
        }
        v.setTextSize(12.0f);
        v.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          v.setTextColor(activity.getColor(R.color.white));
        } else {
          v.setTextColor(ContextCompat.getColor(activity, R.color.white));
        }
        v.setOnTouchListener(this);
        if (info.size > 0) {
          v.setScaleX(1.0f + info.size / 100.0f);
          v.setScaleY(1.0f + info.size / 100.0f);
        }
        v.setTag(info.index);
        v.setBackgroundResource(info.iconId);
        guideFrame.addView(v, fp);
        if (info.hasSecondArea()) {
          RelativeLayout.LayoutParams fp2 = new RelativeLayout.LayoutParams(info.getWidth2(), info.getHeight2());
          fp2.setMargins(info.getLeft2(), info.getGapFromScreen2(), 0, 0);

          TextView v2 = new TextView(activity);

          v2.setTextSize(12.0f);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            v2.setText(Html.fromHtml(info.label2, Html.FROM_HTML_MODE_LEGACY));
          } else {
            v2.setText(Html.fromHtml(info.label2));
          }

          v2.setGravity(Gravity.CENTER);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            v2.setTextColor(activity.getColor(R.color.white));
          } else {
            v2.setTextColor(ContextCompat.getColor(activity, R.color.white));
          }
          v2.setOnTouchListener(this);
          if (info.secondSize > 0) {
            v2.setScaleX(1.0f + info.secondSize / 100.0f);
            v2.setScaleY(1.0f + info.secondSize / 100.0f);
          }
          v2.setTag(info.index + 1);
          v2.setBackgroundResource(info.pressedIconId);
          guideFrame.addView(v2, fp2);
        }

        items.add(info);
      }
    }
  }


  public void setGuideMode(int mode) {
    if (mode == 1) {
      guideSizeLayout.setVisibility(View.GONE);
      guideLayout.setVisibility(View.VISIBLE);
      guideFrame.setVisibility(View.VISIBLE);
      contentLayout.setVisibility(View.GONE);
    } else {
      guideLayout.setVisibility(View.GONE);
      guideFrame.setVisibility(View.GONE);
      contentLayout.setVisibility(View.VISIBLE);
    }
  }

  private void initView() {
    lineXView = mView.findViewById(R.id.float_pressure_gun_line_x);
    lineYView = mView.findViewById(R.id.float_pressure_gun_line_y);
    setLineVisible(0, 0, false);

    weaponTipsText = mView.findViewById(R.id.float_pressure_gun_weapon_tips);
    guideLayout = mView.findViewById(R.id.float_pressure_gun_guide_ll);
    contentLayout = mView.findViewById(R.id.float_pressure_gun_content_ll);
    guideFrame = mView.findViewById(R.id.float_pressure_gun_guide_fl);
    guideContentText = mView.findViewById(R.id.float_pressure_gun_guide_content);

    guideTipsLayout = mView.findViewById(R.id.float_pressure_gun_guide_tips);
    guideSizeLayout = mView.findViewById(R.id.float_pressure_gun_guide_size_ll);
    guideSizeLayout.setVisibility(View.GONE);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      guideContentText.setText(Html.fromHtml(activity.getString(R.string.detect_gun_setup_auto_tip_guide), Html.FROM_HTML_MODE_LEGACY));
    } else {
      guideContentText.setText(Html.fromHtml(activity.getString(R.string.detect_gun_setup_auto_tip_guide)));
    }
    setGuideMode(-1);
    guideSwitch = mView.findViewById(R.id.float_pressure_gun_guide_switch);
    guideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        guideTipsLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);

      }
    });
    mView.findViewById(R.id.float_pressure_gun_guide_save).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!FloatBall.visible) {
          tipsText.setText(activity.getString(R.string.detect_gun_setup_auto_tip_ai));

          FloatBall.visible = true;
          FloatBall.getInstance(MyApplication.getInstance()).updateIndicator(0, "?", 0, 0);
          displayGuideView.setBackgroundResource(R.drawable.common_oval_blue_btn);
        }

        setGuideMode(-1);
        GunSetupDialog.this.dismiss();
      }
    });
    mView.findViewById(R.id.float_pressure_gun_guide_close).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (mode == 0 && FloatBall.visible) {
          tipsText.setText((activity.getString(R.string.pressure_gun_tip1)));

          FloatBall.visible = false;
          FloatBall.getInstance(MyApplication.getInstance()).updateIndicator(-1, "?", 0, 0);
          SocketClient.getInstance().sendChannelRequests( 3, '0', null);
          displayGuideView.setBackgroundResource(R.drawable.common_oval_red_btn);
        }
        setGuideMode(-1);
        GunSetupDialog.this.dismiss();
      }
    });
    autoDetectCheck = mView.findViewById(R.id.pressure_gun_auto_detect_check);
    autoDetectCheck.setVisibility(View.GONE);
    autoDetectCheck.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        GunSetupDialog.this.dismiss();
        FloatPressureGunGuideView.getInstance(MyApplication.getInstance()).show(-1, true);
        return false;
      }
    });
    autoDetectCheck.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        GunSetupDialog.this.dismiss();
        FloatPressureGunGuideView.getInstance(MyApplication.getInstance()).show(-1, false);
      }
    });
    displayGuideView = mView.findViewById(R.id.detect_gun_display_guide);
    displayGuideView.setVisibility(this.guns.get(0).rangeMin > 1 ? View.VISIBLE : View.GONE);
    displayGuideView.setVisibility(View.GONE);
    displayGuideView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        setGuideMode(1);
        rebuildButtons(true);
        return true;
      }
    });
    displayGuideView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setGuideMode(1);
        rebuildButtons(false);
      }
    });
    this.extraLayout = mView.findViewById(R.id.detect_gun_auto_extra_ll);
    this.extraLayout.setVisibility(View.INVISIBLE);
    this.tipsText = mView.findViewById(R.id.detect_gun_tips_tv);
    this.rangeText = mView.findViewById(R.id.red_range);
    this.slotAdapter = new SlotAdapter();
    this.gunAdapter = new GunAdapter();
    this.sightAdapter = new SightAdapter();
    this.gripAdapter = new GripAdapter();
    this.fireAdapter = new FireAdapter();
    this.slotListView = mView.findViewById(R.id.detect_gun_f_lv);
    this.slotListView.setAdapter(this.slotAdapter);
    this.gunListView = mView.findViewById(R.id.detect_gun_lv);
    this.gunListView.setAdapter(this.gunAdapter);
    ((ListView) mView.findViewById(R.id.detect_gun_sight_lv)).setAdapter(this.sightAdapter);
    ((ListView) mView.findViewById(R.id.detect_gun_grip_lv)).setAdapter(this.gripAdapter);
    ((ListView) mView.findViewById(R.id.detect_gun_fire_lv)).setAdapter(this.fireAdapter);
    this.extraValueText = mView.findViewById(R.id.detect_gun_range_extra_value);
    mView.findViewById(R.id.detect_gun_range_extra_btn_add).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (GunSetupDialog.this.currentSlot.getRange() < 50.0f && GunSetupDialog.this.currentSlot.gun != null && GunSetupDialog.this.currentSlot.gun.selectedSight != null) {
          GunSetupDialog.this.currentSlot.gun.selectedSight.extraValue++;
          GunSetupDialog.this.currentSlot.gun.selectedSight.extraChanged = true;
          GunSetupDialog.this.refreshRange();
        }
      }
    });
    mView.findViewById(R.id.detect_gun_range_extra_btn_sub).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (GunSetupDialog.this.currentSlot.getRange() > 1.0f && GunSetupDialog.this.currentSlot.gun != null && GunSetupDialog.this.currentSlot.gun.selectedSight != null) {
          GunSetupDialog.this.currentSlot.gun.selectedSight.extraValue--;
          GunSetupDialog.this.currentSlot.gun.selectedSight.extraChanged = true;
          GunSetupDialog.this.refreshRange();
        }
      }
    });
    this.saveButton = mView.findViewById(R.id.btn_save);
    this.saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!FloatBall.visible) {
          String location = GunSetupDialog.this.selectSlotByCode(GunSetupDialog.this.currentSlot.code);
          if (!TextUtils.isEmpty(location)) {
            MyApplication.showToast(location + ":" + activity.getString(R.string.float_pressure_gun_active));
          }
        }
        GunSetupDialog.this.dismiss();
      }
    });
    guideSizeText = mView.findViewById(R.id.float_pressure_gun_guide_size_tv);
    guideSizeSeekBar = mView.findViewById(R.id.float_pressure_gun_guide_size_sb);
    guideSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (selectedView != null) {
          selectedView.setScaleX(1.0f + progress / 100.0f);
          selectedView.setScaleY(1.0f + progress / 100.0f);

          int tag = (Integer) selectedView.getTag();
          String name;
          if (tag % 2 == 1) {
            currentSpec.secondSize = progress;
            name = currentSpec.label2;
          } else {
            currentSpec.size = progress;
            name = currentSpec.label1;
          }
          guideSizeText.setText(String.format("%s%s%02d", name, activity.getString(R.string.float_pressure_gun_guide_size), progress));
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });
    if (this.mode != 0) {
      this.slotListView.setVisibility(View.GONE);
      this.tipsText.setText(activity.getString(R.string.detect_gun_setup_auto_tip_ai));
      displayGuideView.setBackgroundResource(R.drawable.common_oval_blue_btn);
    } else {
      this.tipsText.setText((activity.getString(R.string.pressure_gun_tip1)));
    }
  }

  @Override
  public void show() {
    super.show();
    if (FloatBall.visible) {
      SocketClient.getInstance().sendChannelRequests( 3, '0', null);
    }
    this.displayGuideView.post(new Runnable() {
      @Override
      public void run() {
        if (!FloatBall.visible) {
          displayGuideView.setBackgroundResource(R.drawable.common_oval_red_btn);
        }

        GunSetupDialog.this.slotAdapter.notifyDataSetChanged();
        if (GunSetupDialog.this.currentSlot.gun != null) {
          gunListView.setSelection(GunSetupDialog.this.guns.indexOf(GunSetupDialog.this.currentSlot.gun));
          GunSetupDialog.this.updateGun(GunSetupDialog.this.currentSlot.gun);
        }
        GunSetupDialog.this.refreshRange();
      }
    });
  }

  @Override
  public void dismiss() {
    super.dismiss();
    if (FloatBall.visible) {
      SocketClient.getInstance().sendChannelRequests( 3, '1', items);
    }
    if (this.currentSlot != null && this.currentSlot.gun != null && this.currentSlot.gun.selectedSight != null) {
      if (this.currentSlot.gun.selectedSight.extraValue != 0) {
        MyApplication.getKvStore().putInt("gun_" + this.currentSlot.gun.id + "_extra_" + this.currentSlot.gun.selectedSight.id, this.currentSlot.gun.selectedSight.extraValue);
      } else {
        MyApplication.getKvStore().remove("gun_" + this.currentSlot.gun.id + "_extra_" + this.currentSlot.gun.selectedSight.id);
      }
    }

  }

  private void refreshRange() {
    if (this.currentSlot != null) {
      applyRange();
      this.rangeText.setText(activity.getString(R.string.pressure_gun_range) + this.currentSlot.getRange());
    }
  }

  private void applyRange() {
    if (this.currentSlot.gun != null) {
      this.currentSlot.setRange(this.currentSlot.gun.scale);
      float scale = this.currentSlot.getRange();
      if (this.selectedOption != null) {
        scale *= this.selectedOption.value;
      }
      saveButton.setText(R.string.common_close);

      if (this.currentSlot.gun.selectedSight != null) {
        this.extraLayout.setVisibility(View.VISIBLE);
        scale *= this.currentSlot.gun.selectedSight.scale;
        this.extraValueText.setText("(" + this.currentSlot.gun.selectedSight.extraValue + ")");
        if (this.currentSlot.gun.selectedSight.extraValue == 0) {
          this.extraValueText.setTextColor(Color.WHITE);
        } else {
          scale = scale + this.currentSlot.gun.selectedSight.extraValue;
          if (this.currentSlot.gun.selectedSight.extraValue < 0) {
            this.extraValueText.setTextColor(Color.GREEN);
          } else {
            this.extraValueText.setTextColor(Color.RED);
          }
        }
        if (this.currentSlot.gun.selectedSight.extraChanged) {
          saveButton.setText(new StringBuilder().append("(").append(currentSlot.gun.name).append("-").append(currentSlot.gun.selectedSight.name).append(":").append((int) scale).append(") ").append(activity.getString(R.string.common_save)));
        }
      } else {
        this.extraLayout.setVisibility(View.INVISIBLE);
      }
      this.currentSlot.setRange(scale);
    } else {
      this.extraLayout.setVisibility(View.INVISIBLE);
    }
  }

  public void initGuns() {
    if (this.guns.isEmpty()) {
      this.guns.add(new Gun(1, 19, "M416", this.activity.getString(R.string.detect_gun_setup_M416)));
      this.guns.add(new Gun(2, 20, "SCAR_L", this.activity.getString(R.string.detect_gun_setup_SCAR_L)));
      this.guns.add(new Gun(3, 1, "M762", this.activity.getString(R.string.detect_gun_setup_M762)));
      this.guns.add(new Gun(4, 12, "AKM", this.activity.getString(R.string.detect_gun_setup_AKM)));
      this.guns.add(new Gun(5, 21, "M16A4", this.activity.getString(R.string.detect_gun_setup_M16A4)));
      this.guns.add(new Gun(6, 11, "SKS", this.activity.getString(R.string.detect_gun_setup_SKS)));
      this.guns.add(new Gun(7, 16, "Mini14", this.activity.getString(R.string.detect_gun_setup_Mini14)));
      this.guns.add(new Gun(8, 5, "DP_28", this.activity.getString(R.string.detect_gun_setup_DP_28)));
      this.guns.add(new Gun(9, 13, "M249", this.activity.getString(R.string.detect_gun_setup_M249)));
      this.guns.add(new Gun(10, 10, "GROZA", this.activity.getString(R.string.detect_gun_setup_GROZA)));
      this.guns.add(new Gun(11, 14, "AUG", this.activity.getString(R.string.detect_gun_setup_AUG)));
      this.guns.add(new Gun(12, 15, "QBZ", this.activity.getString(R.string.detect_gun_setup_QBZ)));
      this.guns.add(new Gun(13, 17, "QBU", this.activity.getString(R.string.detect_gun_setup_QBU)));
      this.guns.add(new Gun(14, 18, "G36C", this.activity.getString(R.string.detect_gun_setup_G36C)));
      this.guns.add(new Gun(15, 6, "Mk47", this.activity.getString(R.string.detect_gun_setup_Mk47)));
      this.guns.add(new Gun(17, 8, "Mk14", this.activity.getString(R.string.detect_gun_setup_Mk14)));
      this.guns.add(new Gun(18, 39, "MG3", this.activity.getString(R.string.detect_gun_setup_MG3)));

      int[][] detects = NativeBridge.initDetect(2, this.screenSize[0], this.screenSize[1],
        CommonUtils.isEnabled() ? 1 : 0, MyApplication.getInstance().getDocumentsDir().getAbsolutePath());
      for (Gun gun : this.guns) {
        gun.rangeMin = (short) detects[gun.id][1];
        gun.rangeMax = (short) detects[gun.id][2];
        gun.mountType = detects[gun.id][3];
        gun.fireMode = (char) detects[gun.id][4];
        if (gun.scale == 0.0f) {
          gun.scale = detects[gun.id][5];
        }
        gun.sightMode = (char) detects[gun.id][6];
        gun.sightSupport = (char) detects[gun.id][7];
        gun.stockSupport = (char) detects[gun.id][8];
        gun.gripSupport = (char) detects[gun.id][9];
        gun.muzzleSupport = (char) detects[gun.id][10];
        gun.scopeSupport = detects[gun.id][11];
        if (gun.fireMode == 0) {
          gun.fireOption = new GunOption(activity.getString(R.string.detect_gun_setup_fire_continuous_shot), 12, 5.0f);
        } else {
          gun.fireOption = new GunOption(activity.getString(R.string.detect_gun_setup_fire_single_shot), 13, 5.0f);
        }
      }
    }
    this.fireOptions.add(new GunOption(this.activity.getString(R.string.detect_gun_setup_fire_10), 10, 0.8f));
    this.fireOptions.add(new GunOption(this.activity.getString(R.string.detect_gun_setup_fire_11), 11, 0.65f));
  }

  private void initSlots() {
    this.slots.clear();
    this.currentSlot = new GunSlot("F4", 4, 1, 61);
    this.slots.add(this.currentSlot);
    this.slots.add(new GunSlot("F5", 8, 1, 62));
    this.slots.add(new GunSlot("F6", 12, 1, 63));
    this.slots.add(new GunSlot("F7", 18, 1, 64));
  }


  public String selectSlotByCode(int code) {
    for (GunSlot slot : this.slots) {
      if (slot.code == code) {
        this.currentSlot = slot;
        byte scale;
        if (this.currentSlot.gun == null || this.currentSlot.gun.fireMode <= 0) {
          scale = 1;
        } else {
          scale = 5;
        }
        DebugLog.logError(":" + this.currentSlot.getRange() + ":" + this.currentSlot.getType() + ":" + scale);
        byte[] data = {(byte) 'b', (byte) ':', (byte) this.currentSlot.getType(), (byte) ((int) this.currentSlot.getRange()), scale};
        SocketClient.getInstance().sendBytes(data);
        this.selectedLocation = this.currentSlot.getLocation();
        return this.selectedLocation;
      }
    }
    return "";
  }

  public String onBridgeEvent(int[] values) {
    if (values[3] != 2 && values[3] != 3) {
      if (values[3] != 4 && values[3] != 5) {
        if (values[3] == 6 || values[3] == 7) {
          if (!TextUtils.isEmpty(this.selectedLocation) && this.currentSlot.gun != null) {
            this.lastExtraValue = values[4];
            if (this.lastExtraValue == 5) {
              this.lastExtraValue = 6;
            } else if (this.lastExtraValue == 6) {
              this.lastExtraValue = 8;
            }
            if (this.lastExtraValue > 0) {
              if (this.currentSlot.gun.selectedSight == null || this.currentSlot.gun.selectedSight.id != this.lastExtraValue) {
                this.currentSlot.gun.selectedSight = new SightOption(this.lastExtraValue);
              }
              if (this.currentSlot.gun.selectedSight.extraValue == 0 && MyApplication.getKvStore().containsKey("gun_" + this.currentSlot.gun.id + "_extra_" + this.lastExtraValue)) {
                this.currentSlot.gun.selectedSight.extraValue = MyApplication.getKvStore().getInt("gun_" + this.currentSlot.gun.id + "_extra_" + this.lastExtraValue, 0);
              }
            } else {
              this.currentSlot.gun.selectedSight = null;
            }
            applyRange();
            byte scale = 1;
            if (this.currentSlot.gun != null && this.currentSlot.gun.fireMode > 0) {
              scale = 5;
            }
            byte[] data = new byte[]{(byte) 'b', (byte) ':', (byte) this.currentSlot.getType(), (byte) ((int) this.currentSlot.getRange()), scale};
            SocketClient.getInstance().sendBytes(data);
            FloatBall.getInstance(MyApplication.getInstance()).updateIndicator(1, "", (int)currentSlot.getRange(), lastExtraValue);
          }
          return "";
        }
        if (values[3] == 8 || values[3] == 9) {
          return "";
        }
      } else {
        if (values[3] == 4) {
          return "";
        }
        if (this.currentSlot.gun != null) {
          if (this.lastFireValue == values[4]) {
            return "";
          }
          this.lastFireValue = values[4];
          String optionName = this.activity.getString(R.string.detect_gun_setup_fire_12);
          if (values[4] == 2) {
            this.selectedOption = findFireOption(10);
            optionName = this.selectedOption.name;
          } else if (values[4] == 1) {
            this.selectedOption = findFireOption(11);
            optionName = this.selectedOption.name;
          } else {
            this.selectedOption = null;
          }
          applyRange();
          if (!TextUtils.isEmpty(this.selectedLocation)) {
            byte scale = 1;
            if (this.currentSlot.gun != null && this.currentSlot.gun.fireMode > 0) {
              scale = 5;
            }
            byte[] array = new byte[]{(byte) 'b', (byte) ':', (byte) this.currentSlot.getType(), (byte) ((int) this.currentSlot.getRange()), scale};
            SocketClient.getInstance().sendBytes(array);
          }
          FloatBall.getInstance(MyApplication.getInstance()).updateIndicator(2, optionName, (int)currentSlot.getRange(), lastExtraValue);
          return this.selectedLocation;
        }
      }
    } else {
      if (values[3] == 2) {
        return "";
      }
      if (values[4] >= 0) {
        DebugLog.logError("gunValue "+ lastGunValue+ " "+ values[4]);
        if (this.lastGunValue == values[4]) {
          return "";
        }
        DebugLog.logError("1 gunValue "+ lastGunValue+ " "+ values[4]);
        this.lastGunValue = values[4];
        for (GunSlot slot : this.slots) {
          if (slot.gun != null && values[4] == slot.gun.id) {
            this.currentSlot = slot;
            this.currentSlot.gun.selectedSight = null;
            applyRange();
            byte scale = 1;
            if (this.currentSlot.gun != null && this.currentSlot.gun.fireMode > 0) {
              scale = 5;
            }
            byte[] array = new byte[]{(byte) 'b', (byte) ':', (byte) this.currentSlot.getType(), (byte) ((int) this.currentSlot.getRange()), scale};
            SocketClient.getInstance().sendBytes(array);
            this.selectedLocation = this.currentSlot.getLocation();
            FloatBall.getInstance(MyApplication.getInstance()).updateIndicator(0, this.currentSlot.gun.name, (int)currentSlot.getRange(),0);
            return this.selectedLocation;
          }
        }
        for (Gun gun : this.guns) {
          if (values[4] == gun.id) {
            this.currentSlot = this.slots.get(0);
            this.currentSlot.gun = gun;
            this.currentSlot.gun.selectedSight = null;
            applyRange();
            byte scale = 1;
            if (this.currentSlot.gun != null && this.currentSlot.gun.fireMode > 0) {
              scale = 5;
            }
            byte[] array = new byte[]{(byte) 'b', (byte) ':', (byte) this.currentSlot.getType(), (byte) ((int) this.currentSlot.getRange()), scale};
            SocketClient.getInstance().sendBytes(array);
            this.selectedLocation = this.currentSlot.getLocation();
            FloatBall.getInstance(MyApplication.getInstance()).updateIndicator(0, this.currentSlot.gun.name, (int)currentSlot.getRange(),0);
            return this.selectedLocation;
          }
        }
      }
    }
    FloatBall.getInstance(MyApplication.getInstance()).updateIndicator(0, "?", 0, 0);
    byte[] data = {(byte) 'b', (byte) ':', (byte) 1, (byte)1, (byte)1};
    SocketClient.getInstance().sendBytes(data);
    this.selectedLocation = "";
    return this.selectedLocation;
  }

  private void updateGun(Gun gun) {
    this.sights.clear();
    this.gripOptions.clear();
    this.fireOptions.clear();
    if (gun != null) {
      weaponTipsText.setText(currentSlot.gun.label);
      if (gun.sightSupport > 0) {
        if (gun.scopeSupport > 0) {
          this.sights.add(new SightOption(1));
          // each decimal digit from the tens place upward names one more supported sight
          int divider = 1;
          while (divider < 100000) {
            divider *= 10;
            int lens = (gun.scopeSupport / divider) % 10;
            if (lens > 0) {
              this.sights.add(new SightOption(lens));
            }
          }
        }
        fireOptions.add(new GunOption(activity.getString(R.string.detect_gun_setup_fire_10), 10, 0.8f));
        fireOptions.add(new GunOption(activity.getString(R.string.detect_gun_setup_fire_11), 11, 0.65f));
        this.fireOptions.add(gun.fireOption);
      }
    } else {
      weaponTipsText.setText("");
    }
    this.currentSlot.gun = gun;
    this.gunAdapter.notifyDataSetChanged();
    this.sightAdapter.notifyDataSetChanged();
    this.gripAdapter.notifyDataSetChanged();
    this.fireAdapter.notifyDataSetChanged();
  }

  private GunOption findFireOption(int id) {
    for (GunOption option : this.fireOptions) {
      if (option.id == id) {
        return option;
      }
    }
    return new GunOption(activity.getString(R.string.detect_gun_setup_fire_12), 0, 1.0f);
  }

  public class Gun {
    public float scale;
    public String name;
    public int id;
    public String label;
    public int index;
    public short rangeMin;
    public short rangeMax;
    public int mountType;
    public int fireMode;
    public int sightMode;
    public int sightSupport;
    public int stockSupport;
    public int gripSupport;
    public int muzzleSupport;
    public int scopeSupport;
    public SightOption selectedSight;
    public GunOption selectedMuzzle;
    public GunOption selectedStock;
    public GunOption selectedGrip;
    public GunOption fireOption;

    public Gun(int index, int id, String name, String label) {
      this.index = index;
      this.id = id;
      this.name = name;
      this.label = label;
    }
  }

  class ItemHolder {
    TextView nameView;

    ItemHolder() {
    }
  }

  public class GunSlot {
    private int code;
    public Gun gun;
    private String location;
    private float range;
    private int type;
    private float scale;

    GunSlot() {
    }

    GunSlot(String location, int range, int type, int code) {
      this.location = location;
      this.range = range;
      this.type = type;
      this.code = code;
      this.scale = 1.0f;
    }

    public int getType() {
      return this.type;
    }

    public float getRange() {
      return this.range;
    }

    public void setRange(float range) {
      this.range = Math.round(range);
    }

    public String getLocation() {
      return this.location;
    }

  }

  public class SightOption {
    public int id;
    public String name;
    public float scale;
    public float secondaryScale;
    public int extraValue;
    public boolean extraChanged;

    SightOption(int id) {
      this.id = id;
      this.scale = id;
      this.secondaryScale = id;
      this.name = id + GunSetupDialog.this.activity.getString(R.string.float_pressure_gun_sight);
      switch (id) {
        case 1:
          this.name = GunSetupDialog.this.activity.getString(R.string.float_pressure_gun_sight_1);
          this.scale = 1.25f;
          break;
        case 2:
          this.scale = 1.706f;
          this.secondaryScale = 1.08889f;
          break;
        case 3:
          this.scale = 2.353f;
          this.secondaryScale = 1.22222f;
          break;
        case 4:
          this.scale = 2.62f;
          this.secondaryScale = 1.55556f;
          break;
        case 6:
          this.scale = 4.353f;
          this.secondaryScale = 1.88889f;
          break;
        case 7:
          this.scale = 5.0f;
          this.secondaryScale = 2.71875f;
          break;
      }

      if (id == 1) {
        scale = 1.25f;
      } else if (id == 4) {
        scale = 3.5f;
      }
    }
  }

  public class GunOption {
    public String name;
    public int id;
    public float value;

    GunOption(String name, int id, float factor) {
      this.name = name;
      this.id = id;
      this.value = factor;
    }

    public GunOption() {
    }
  }

  public class SlotAdapter extends BaseAdapter {
    public SlotAdapter() {
    }

    @Override
    public int getCount() {
      return GunSetupDialog.this.slots.size();
    }

    @Override
    public Object getItem(int position) {
      return GunSetupDialog.this.slots.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final GunSlot slot;
      final ItemHolder holder;
      if (convertView == null) {
        convertView = LayoutInflater.from(GunSetupDialog.this.activity).inflate(R.layout.float_pressure_gun_setup_item, parent, false);
        holder = new ItemHolder();
        holder.nameView = convertView.findViewById(R.id.float_pressure_gun_seetup_itm_name);
        convertView.setTag(holder);
      } else {
        holder = (ItemHolder) convertView.getTag();
      }
      slot = (GunSlot) getItem(position);
      if (slot != null) {
        holder.nameView.setBackgroundResource(slot == GunSetupDialog.this.currentSlot ? R.color.blue_deep_sky : R.color.transparent);
        holder.nameView.setText(slot.getLocation());
        convertView.setOnClickListener(new View.OnClickListener() {
          @Override
          @SuppressLint("SetTextI18n")
          public void onClick(View v) {
            currentSlot = slot;
            slotAdapter.notifyDataSetChanged();
            updateGun(slot.gun);
            if (currentSlot.gun != null) {
              gunListView.setSelection(GunSetupDialog.this.guns.indexOf(GunSetupDialog.this.currentSlot.gun));
            }
            refreshRange();
          }
        });
      }
      return convertView;
    }
  }

  public class GunAdapter extends BaseAdapter {
    public GunAdapter() {
    }

    @Override
    public int getCount() {
      return GunSetupDialog.this.guns.size();
    }

    @Override
    public Object getItem(int position) {
      return GunSetupDialog.this.guns.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final ItemHolder holder;
      if (convertView == null) {
        holder = new ItemHolder();
        convertView = LayoutInflater.from(GunSetupDialog.this.activity).inflate(R.layout.float_pressure_gun_setup_item, parent, false);
        holder.nameView = convertView.findViewById(R.id.float_pressure_gun_seetup_itm_name);
        convertView.setTag(holder);
      } else {
        holder = (ItemHolder) convertView.getTag();
      }
      final Gun gun = (Gun) getItem(position);
      if (gun != null) {
        holder.nameView.setBackgroundResource(gun == GunSetupDialog.this.currentSlot.gun ? R.color.blue_deep_sky : R.color.transparent);
        holder.nameView.setText(gun.name);
        convertView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            for (GunSlot slot : GunSetupDialog.this.slots) {
              if (GunSetupDialog.this.currentSlot != slot && gun == slot.gun) {
                MyApplication.showToast(GunSetupDialog.this.activity.getString(R.string.float_pressure_gun_selected));
                return;
              }
            }
            if (gun != GunSetupDialog.this.currentSlot.gun) {
              GunSetupDialog.this.currentSlot.gun = gun;
              GunSetupDialog.this.updateGun(gun);
              GunSetupDialog.this.refreshRange();
            }
          }
        });
      }
      return convertView;
    }
  }

  public class SightAdapter extends BaseAdapter {
    public SightAdapter() {
    }

    @Override
    public int getCount() {
      return GunSetupDialog.this.sights.size();
    }

    @Override
    public Object getItem(int position) {
      return GunSetupDialog.this.sights.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final ItemHolder holder;
      if (convertView == null) {
        convertView = LayoutInflater.from(GunSetupDialog.this.activity).inflate(R.layout.float_pressure_gun_setup_item, parent, false);
        holder = new ItemHolder();
        holder.nameView = convertView.findViewById(R.id.float_pressure_gun_seetup_itm_name);
        convertView.setTag(holder);
      } else {
        holder = (ItemHolder) convertView.getTag();
      }
      final SightOption sight = (SightOption) getItem(position);
      if (sight != null && GunSetupDialog.this.currentSlot.gun != null && GunSetupDialog.this.currentSlot.gun.scopeSupport > 0) {
        holder.nameView.setBackgroundResource(
          GunSetupDialog.this.currentSlot.gun.selectedSight != null && sight.id == GunSetupDialog.this.currentSlot.gun.selectedSight.id
            ? R.color.blue_deep_sky : R.color.transparent);
        holder.nameView.setText(sight.name);
        convertView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (GunSetupDialog.this.currentSlot.gun != null) {
              if (sight != GunSetupDialog.this.currentSlot.gun.selectedSight) {
                GunSetupDialog.this.currentSlot.gun.selectedSight = sight;
                if (sight.extraValue == 0 && MyApplication.getKvStore().containsKey("gun_" + GunSetupDialog.this.currentSlot.gun.id + "_extra_" + GunSetupDialog.this.currentSlot.gun.selectedSight.id)) {
                  GunSetupDialog.this.currentSlot.gun.selectedSight.extraValue = MyApplication.getKvStore().getInt("gun_" + GunSetupDialog.this.currentSlot.gun.id + "_extra_" + GunSetupDialog.this.currentSlot.gun.selectedSight.id, 0);
                }
              } else {
                GunSetupDialog.this.currentSlot.gun.selectedSight = null;
              }
              GunSetupDialog.this.sightAdapter.notifyDataSetChanged();
              GunSetupDialog.this.refreshRange();
            }
          }
        });
      }
      return convertView;
    }
  }

  public class GripAdapter extends BaseAdapter {
    public GripAdapter() {
    }

    @Override
    public int getCount() {
      return GunSetupDialog.this.gripOptions.size();
    }

    @Override
    public Object getItem(int position) {
      return GunSetupDialog.this.gripOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final ItemHolder holder;
      if (convertView == null) {
        convertView = LayoutInflater.from(GunSetupDialog.this.activity).inflate(R.layout.float_pressure_gun_setup_item, parent, false);
        holder = new ItemHolder();
        holder.nameView = convertView.findViewById(R.id.float_pressure_gun_seetup_itm_name);
        convertView.setTag(holder);
      } else {
        holder = (ItemHolder) convertView.getTag();
      }
      final GunOption grip = (GunOption) getItem(position);
      if (grip != null && GunSetupDialog.this.currentSlot.gun != null && GunSetupDialog.this.currentSlot.gun.gripSupport > 0) {
        holder.nameView.setBackgroundResource(
          GunSetupDialog.this.currentSlot.gun.selectedGrip != null && grip.id == GunSetupDialog.this.currentSlot.gun.selectedGrip.id
            ? R.color.blue_deep_sky : R.color.transparent);
        holder.nameView.setText(grip.name);
        convertView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (GunSetupDialog.this.currentSlot.gun != null) {
              if (grip != GunSetupDialog.this.currentSlot.gun.selectedGrip) {
                GunSetupDialog.this.currentSlot.gun.selectedGrip = grip;
              } else {
                GunSetupDialog.this.currentSlot.gun.selectedGrip = null;
              }
              GunSetupDialog.this.gripAdapter.notifyDataSetChanged();
              GunSetupDialog.this.refreshRange();
            }
          }
        });
      }
      return convertView;
    }
  }

  public class FireAdapter extends BaseAdapter {
    public FireAdapter() {
    }

    @Override
    public int getCount() {
      return GunSetupDialog.this.fireOptions.size();
    }

    @Override
    public Object getItem(int position) {
      return GunSetupDialog.this.fireOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final ItemHolder holder;
      if (convertView == null) {
        convertView = LayoutInflater.from(GunSetupDialog.this.activity).inflate(R.layout.float_pressure_gun_setup_item, parent, false);
        holder = new ItemHolder();
        holder.nameView = convertView.findViewById(R.id.float_pressure_gun_seetup_itm_name);
        convertView.setTag(holder);
      } else {
        holder = (ItemHolder) convertView.getTag();
      }
      final GunOption option = (GunOption) getItem(position);
      if (option != null) {
        if (GunSetupDialog.this.currentSlot.gun != null) {
          if (GunSetupDialog.this.currentSlot.gun.muzzleSupport > 0 && option.id <= 2) {
            holder.nameView.setBackgroundResource(
              GunSetupDialog.this.currentSlot.gun.selectedMuzzle != null && option.id == GunSetupDialog.this.currentSlot.gun.selectedMuzzle.id
                ? R.color.blue_deep_sky : R.color.transparent);
            holder.nameView.setText(option.name);
          }
          if (GunSetupDialog.this.currentSlot.gun.stockSupport > 0 && option.id <= 9 && option.id > 2) {
            holder.nameView.setBackgroundResource(
              GunSetupDialog.this.currentSlot.gun.selectedStock != null && option.id == GunSetupDialog.this.currentSlot.gun.selectedStock.id
                ? R.color.blue_deep_sky : R.color.transparent);
            holder.nameView.setText(option.name);
          }
          if (option.id <= 11 && option.id > 9) {
            holder.nameView.setBackgroundResource(
              GunSetupDialog.this.selectedOption != null && option.id == GunSetupDialog.this.selectedOption.id
                ? R.color.blue_deep_sky : R.color.transparent);
            holder.nameView.setText(option.name);
          }
          if (option.id <= 13 && option.id > 11) {
            holder.nameView.setBackgroundResource(
              GunSetupDialog.this.currentSlot.gun.fireOption != null && option.id == GunSetupDialog.this.currentSlot.gun.fireOption.id
                ? R.color.blue_deep_sky : R.color.transparent);
            holder.nameView.setText(option.name);
          }
          convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (GunSetupDialog.this.currentSlot.gun != null) {
                if (option.id <= 2) {
                  if (option != GunSetupDialog.this.currentSlot.gun.selectedMuzzle) {
                    GunSetupDialog.this.currentSlot.gun.selectedMuzzle = option;
                  } else {
                    GunSetupDialog.this.currentSlot.gun.selectedMuzzle = null;
                  }
                } else if (option.id <= 9) {
                  if (option != GunSetupDialog.this.currentSlot.gun.selectedStock) {
                    GunSetupDialog.this.currentSlot.gun.selectedStock = option;
                  } else {
                    GunSetupDialog.this.currentSlot.gun.selectedStock = null;
                  }
                } else if (option.id <= 11) {
                  if (option != GunSetupDialog.this.selectedOption) {
                    GunSetupDialog.this.selectedOption = option;
                  } else {
                    GunSetupDialog.this.selectedOption = null;
                  }
                }

                GunSetupDialog.this.fireAdapter.notifyDataSetChanged();
                GunSetupDialog.this.refreshRange();
              }
            }
          });
        } else {
          holder.nameView.setBackgroundResource(R.color.transparent);
        }
      }
      return convertView;
    }
  }
}
