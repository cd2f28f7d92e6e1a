/*
 * Shows a non-focusable overlay popup that edits one joystick entry of a ButtonBinding array in
 * place. bind loads keys[index] into one of two modes: a speed mode (keyCode 11), or a radius mode
 * (any other keyCode) with a delay or plain option held in axis. While the user edits, radius
 * changes are reported through onOffsetChanged as the difference from the stored radius. Only the
 * confirm button writes keyCode, radius, axis and reverse back into the array before passing it to
 * onConfirm. setCallback should run before bind, since bind checks radios whose listeners call the
 * callback without a null check.
 */
package com.qx.gamingroom.views;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.keymap.ConfigUtils;
import com.qx.gamingroom.model.ButtonBinding;
import com.qx.gamingroom.screen.ScreenCapturer;

public class JoystickSetupPopup extends PopupWindow {
   	private Context mContext;
    private View mView;
    private TextView titleView;
    private Button confirmButton;
    private Button cancelButton;
    
    private LinearLayout viewJoystickLayout;
    private RadioButton viewJoystickRadio;
    private TextView viewJoystickSpeedText;
    private SeekBar viewJoystickSpeedSeekBar;
    
    private LinearLayout normalJoystickLayout;
    private RadioButton normalJoystickRadio;
    private TextView normalJoystickRadiusText;
    private SeekBar normalJoystickRadiusSeekBar;
    private TextView radiusDownButton;
    private TextView radiusUpButton;
    
    private RadioButton property1Radio;
    private LinearLayout joystickPropertyLayout;
    private LinearLayout property1Layout;
    private TextView property1DelayText;
    private SeekBar property1DelaySeekBar;    
    private RadioButton property2Radio;
    
    private int[] screenSize;
    /**
     * Working radius for radius mode. The bar listener sets it to progress + 100, and the step
     * buttons move it by one within 100 to 400.
     */
    private int radius;
    private ButtonBinding[] keys;
    public ButtonBinding currentKey;
    public FloatKeyButton keyView;
    private JoystickSetupCallback callback;
    /**
     * Index into keys of the entry being edited; dismiss sets it to -1, so bind must run again
     * before any listener reads keys[position].
     */
    public int position;
    public JoystickSetupPopup(Context context) {
        super(context);
        this.mContext = context;
        this.screenSize = new int[]{0, 0};
        init();
    }
    /**
     * Sets the window type to application overlay above API 25 and to system alert on API 23 to
     * 25; below API 23 the default type stays. The popup takes half the screen width and three
     * quarters of its height, e.g. 960×810 for a 1920×1080 screen.
     */
    private void init() {
        this.mView = LayoutInflater.from(this.mContext).inflate(R.layout.float_gp_joystick_setup_popup, null);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setWindowLayoutType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        setBackgroundDrawable(mContext.getDrawable(android.R.color.transparent));
        this.screenSize = ScreenCapturer.getScreenSize(false);
        setWidth(screenSize[0] / 2);
		setHeight(screenSize[1] * 3 / 4);
        setContentView(mView);
        setOutsideTouchable(false);
        setFocusable(false);
        // initView must come before setListeners, because the listeners are attached to the views
        // it looks up.
        initView();
        setListeners();
    }

    @Override
    public void showAtLocation(View anchor, int gravity, int x, int y) {
    	super.showAtLocation(anchor, gravity, x, y);
    }
    
	@Override
	public void dismiss() {
		position = -1;
		super.dismiss();
	}
	
	public void setCallback(JoystickSetupCallback callback) {
		this.callback = callback;
	}
    
	private void initView() {
		titleView = mView.findViewById(R.id.tv_title);
        confirmButton = mView.findViewById(R.id.btn_yes);
        cancelButton = mView.findViewById(R.id.btn_no);
        
        viewJoystickLayout = mView.findViewById(R.id.ll_view_joystick);
        viewJoystickRadio = mView.findViewById(R.id.rb_view_joystick);
        viewJoystickSpeedText = mView.findViewById(R.id.view_joystick_speed);
        viewJoystickSpeedSeekBar = mView.findViewById(R.id.view_joystick_speed_progress);
        
        normalJoystickLayout = mView.findViewById(R.id.ll_normal_joystick);
        normalJoystickRadio = mView.findViewById(R.id.rb_normal_joystick);
        normalJoystickRadiusText = mView.findViewById(R.id.normal_joystick_radius);
        normalJoystickRadiusSeekBar = mView.findViewById(R.id.normal_joystick_radius_progress);
        radiusDownButton = mView.findViewById(R.id.normal_joystick_radius_down);
        radiusUpButton = mView.findViewById(R.id.normal_joystick_radius_up);
        
        property1Radio = mView.findViewById(R.id.rb_joystick_property1);
        joystickPropertyLayout = mView.findViewById(R.id.ll_joystick_property);
        property1Layout = mView.findViewById(R.id.ll_joystick_property1);
        property1DelayText = mView.findViewById(R.id.joystick_property1_delay_time);
        property1DelaySeekBar = mView.findViewById(R.id.joystick_property1_delay_time_progress);
        property2Radio = mView.findViewById(R.id.rb_joystick_property2);
    }
	
	/**
	 * Loads the entry into the controls but never writes to keys, so cancelling leaves the array
	 * as it was.
	 */
	public void bind(ButtonBinding[] keys, int index, FloatKeyButton keyView) {
		this.keyView = keyView;
		position = index;
		this.keys = keys;
		currentKey = this.keys[position];
		
		// Positions 22, 24 and 26 get the left title and 23 and 25 the right one; any other
		// position keeps whatever title the view already shows.
		if (position == 22) {
			titleView.setText(mContext.getString(R.string.left_joystick_setup));
		}
		
		if (position == 23) {
			titleView.setText(mContext.getString(R.string.right_joystick_setup));
		}
		
		if (position == 24) {
			titleView.setText(mContext.getString(R.string.left_joystick_setup));
		}
		
		if (position == 25) {
			titleView.setText(mContext.getString(R.string.right_joystick_setup));
		}
		
		if (position == 26) {
			titleView.setText(mContext.getString(R.string.left_joystick_setup));
		}	    
		
		// Checking the plain option first sets a default: its listener hides the delay row and
		// zeroes and disables the delay bar. The delay branch below overrides this when axis calls
		// for it.
		property2Radio.setChecked(true);
		
	    if (this.keys[position].keyCode == 11) {
	    	viewJoystickRadio.setChecked(true);
	    	// radius holds a speed here; a switch to normal mode starts at the radius bar shown.
	    	radius = normalJoystickRadiusSeekBar.getProgress() + 100;
	    	// The stored radius is turned into a speed with ConfigUtils.mapAxisCode(..., 0). The
	    	// text shows at least 1, and the bar takes speed minus 1 but at least 0, matching the
	    	// bar listener's progress + 1 display.
	    	viewJoystickSpeedText.setText(""+ ((ConfigUtils.mapAxisCode(this.keys[position].radius, 0) > 1) ?
	    			ConfigUtils.mapAxisCode(this.keys[position].radius, 0) : 1));
	    	viewJoystickSpeedSeekBar.setProgress(
	    			(ConfigUtils.mapAxisCode(this.keys[position].radius, 0) > 0) ? ((ConfigUtils.mapAxisCode(this.keys[position].radius, 0) - 1)) : 0);
	    } else {
	    	normalJoystickRadio.setChecked(true);
	    	
	    	joystickPropertyLayout.setVisibility(View.VISIBLE);
	    	radius = this.keys[position].radius;
	    	// When the progress changes, this fires the radius bar listener, which sets radius
	    	// again from progress + 100 and reports an offset of 0. For example, radius 250 gives
	    	// progress 150.
	    	normalJoystickRadiusSeekBar.setProgress(this.keys[position].radius - 100);
	    	normalJoystickRadiusText.setText("" + this.keys[position].radius);
	    	
	    	// A low byte of axis at 128 or more marks the delay option; anything below marks the
	    	// plain option.
	    	if ((this.keys[position].axis & 0xff) >= 128) {
	    		property1Radio.setChecked(true);
		    	property2Radio.setChecked(false);
		    	property1Layout.setVisibility(View.VISIBLE);
		    	// These lines must follow setChecked. Its listener has just reset the delay to 6,
		    	// and here it is replaced with the stored value. For example, axis 164 gives (164
		    	// - 128) / 6 = 6, shown as 6 at bar progress 5 (confirm stores (progress + 1) * 6 + 128).
		    	property1DelayText.setText("" + (((this.keys[position].axis & 0xff) - 128) / 6));
		    	property1DelaySeekBar.setProgress(((this.keys[position].axis & 0xff) - 128) / 6 - 1); 
			} else {
				property1Radio.setChecked(false);
				property2Radio.setChecked(true);
				property1Layout.setVisibility(View.GONE);
				property1DelayText.setText("0");
				property1DelaySeekBar.setProgress(0);
			}
	    }
	}
	
	private void setListeners() {
		
		radiusDownButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The step is taken only above 101, so radius stops at 100. The offset is the new
				// radius minus the stored one (199 against 200 sends -1). setProgress then fires
				// the bar listener, which refreshes the text and reports the same offset again.
				if (radius > 101) {
					radius--;
					
					callback.onOffsetChanged(true, radius - keys[position].radius);
					normalJoystickRadiusSeekBar.setProgress(radius-100);
				}
				
			}
		});
		
		radiusUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Radius is capped at 400; at the cap nothing is reported.
				if (radius < 400) {
					radius++;
				} else {
					return;
				}
							
				callback.onOffsetChanged(true, radius - keys[position].radius);
				normalJoystickRadiusSeekBar.setProgress(radius-100);
			}
		});
		
		viewJoystickSpeedSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {		
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {				
			}			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {			
			}			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The bar is zero-based, so the speed shown is progress + 1.
				viewJoystickSpeedText.setText(""+ (progress+1));
			}
		});	
		
		normalJoystickRadiusSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {		
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {				
			}			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {			
			}			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 means radius 100. The offset compares against keys[position].radius,
				// which changes only on confirm.
				radius = progress + 100;	
				
				if (null != callback) callback.onOffsetChanged(true, radius - keys[position].radius);
				normalJoystickRadiusText.setText("" + radius);
			}
		});
		
		property1DelaySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {		
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {				
			}			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {			
			}			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The delay shown is progress + 1; confirm multiplies it by 6 and adds 128.
				property1DelayText.setText("" + (progress+1));
			}
		});	   
		
		viewJoystickRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each mode radio unchecks the other, so only one mode stays selected. Speed mode
				// tells the callback that offsets are off.
				if (isChecked) {
					callback.onOffsetChanged(false, 0);
					viewJoystickLayout.setVisibility(View.VISIBLE);
					normalJoystickRadio.setChecked(false);
					normalJoystickLayout.setVisibility(View.GONE);
					joystickPropertyLayout.setVisibility(View.GONE);
				}
			}
		});
		
		normalJoystickRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Switching to radius mode reports an offset of 0 rather than the current radius
				// difference.
				if (isChecked) {
					callback.onOffsetChanged(true, 0);
					viewJoystickLayout.setVisibility(View.GONE);
					viewJoystickRadio.setChecked(false);
					normalJoystickLayout.setVisibility(View.VISIBLE);
					joystickPropertyLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		property1Radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking the plain radio here fires its listener with false, which it ignores.
				if (isChecked) {
					property1Radio.setChecked(true);
					property1Layout.setVisibility(View.VISIBLE);
					property1DelayText.setText("6");
					property1DelaySeekBar.setProgress(6);
					property1DelaySeekBar.setEnabled(true);
					property2Radio.setChecked(false);
				}
			}
		});
		
		property2Radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Choosing the plain option disables the delay bar; confirm then stores axis 0.
				if (isChecked) {
					property1Radio.setChecked(false);
					property1Layout.setVisibility(View.GONE);
					property1DelayText.setText("0");
					property1DelaySeekBar.setProgress(0);
					property1DelaySeekBar.setEnabled(false);
					property2Radio.setChecked(true);
				}
			}
		});
		
		
        confirmButton.setOnClickListener(new View.OnClickListener() {    		
            @Override
            public void onClick(View view) {
        		// Radius mode saves keyCode 12 with the working radius. The delay option stores
        		// (progress + 1) * 6 + 128 in axis, e.g. 164 for progress 5. If neither option
        		// radio is checked, axis keeps its old value.
        		if (normalJoystickRadio.isChecked()) {
        			keys[position].keyCode = 12;
        			keys[position].radius = radius;
        			if (property1Radio.isChecked()) {
        				keys[position].axis = (property1DelaySeekBar.getProgress() + 1) * 6 + 128;
        			} else if (property2Radio.isChecked()) {
        				keys[position].axis = 0;
        			}
        			keys[position].reverse = 0;
        		} else if (viewJoystickRadio.isChecked()) {
        			keys[position].keyCode = 11;
        			keys[position].radius = ConfigUtils.mapAxisCode(viewJoystickSpeedSeekBar.getProgress() + 1, 1);
        			keys[position].axis = 0;
        			keys[position].reverse = 0;
        		}
        		
        		// The whole array, changed in place, goes to the callback, even when neither mode
        		// is checked and nothing was written.
        		callback.onConfirm(keys);
            }
        });
		
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View view) {
        		// Cancel writes nothing to keys, and this popup does not report a zero offset
        		// before calling cancel.
        		callback.cancel();
            }
        });
	}
	
	/**
	 * onConfirm receives the edited array. onOffsetChanged receives whether radius mode is on and
	 * the radius difference from the stored value. cancel reports the cancel button.
	 */
	public interface JoystickSetupCallback {
		void onConfirm(ButtonBinding[] keys);
		void onOffsetChanged(boolean enable, int offset);
		void cancel();
	}
}
