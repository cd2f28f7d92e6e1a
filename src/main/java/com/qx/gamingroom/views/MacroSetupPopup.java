/*
 * Shows a non-focusable overlay popup that edits the two timings of one macro entry, keys[index],
 * passed to the constructor. The hold time is kept in radius and the stop time in axis, each
 * counted in steps of 30 ms. A seekbar and minus/add buttons move the same value for each timing.
 * The constructor loads the values at once, so the array and index must be valid when the popup is
 * built. Confirm writes both fields back into the array and hands it to onConfirm, while cancel
 * writes nothing.
 */
package com.qx.gamingroom.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.qx.gamingroom.R;
import com.qx.gamingroom.model.ButtonBinding;
import com.qx.gamingroom.screen.ScreenCapturer;
import com.qx.gamingroom.keymap.DebugLog;

public class MacroSetupPopup extends PopupWindow {
    private Context mContext;
    private View mView;
    private int[] screenSize;
    private TextView titleView;
    private SeekBar holdTimeSeekBar;
    private TextView holdTimeMinusButton, holdTimeAddButton;
    private TextView holdTimeText;
    private SeekBar stopTimeSeekBar;
    private LinearLayout stopTimeLayout;
    private LinearLayout stopTimeSeekBarLayout;
    private TextView stopTimeMinusButton, stopTimeAddButton;
    private TextView stopTimeText;
    private Button confirmButton, cancelButton;
    private int holdTime = 0;
    private int stopTime = 0;
    private int position;
    /**
     * Group number shown in the title, from 1 to 15. It stays 1 when the position falls outside
     * every group range.
     */
    private int keyIndex = 1;
    /**
     * Group whose stop controls are disabled. The default -1 never matches, since keyIndex is at
     * least 1.
     */
    private int disabledIndex = -1;
    private ButtonBinding[] keys;
    private MacroSetupCallback callback;

    public MacroSetupPopup(Context context, ButtonBinding[] keys, int index, int disabledIndex) {
        super(context);
        this.mContext = context;
        this.position = index;
        this.keys = keys;
        this.disabledIndex = disabledIndex;
        init();
    }
	
	public void setCallback(MacroSetupCallback callback) {
		this.callback = callback;
	}
    
    private void init() {
    	mView = LayoutInflater.from(this.mContext).inflate(R.layout.float_macro_setup_popup, null);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setWindowLayoutType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        setContentView(mView);
        setBackgroundDrawable(mContext.getDrawable(android.R.color.transparent));        
        screenSize = ScreenCapturer.getScreenSize(false);
		setHeight(screenSize[1] * 2 / 4);
        // WRAP_CONTENT replaces the height set on the line above, so the popup sizes to its
        // content.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);        
        setAnimationStyle(R.style.popwin_anim_style);
        setOutsideTouchable(false);
        setFocusable(false);
        initView();
        // populateValues runs before the listeners are attached, so its setProgress calls fire
        // nothing; that is why it sets the texts itself.
        populateValues();
        setListeners();
    }
    
    private void initView() {
    	titleView = mView.findViewById(R.id.tv_title);
    	
    	holdTimeText = mView.findViewById(R.id.tv_hole_time);
    	holdTimeMinusButton = mView.findViewById(R.id.hole_time_minus);
    	holdTimeAddButton = mView.findViewById(R.id.hole_time_add);
    	holdTimeSeekBar = mView.findViewById(R.id.sb_hole_time);
    	
    	stopTimeLayout = mView.findViewById(R.id.macro_setup_stop_ll);
    	stopTimeSeekBarLayout = mView.findViewById(R.id.macro_setup_stop_seekbar_ll);
    	stopTimeText = mView.findViewById(R.id.tv_stop_time);
    	stopTimeMinusButton = mView.findViewById(R.id.stop_time_minus);
    	stopTimeAddButton = mView.findViewById(R.id.stop_time_add);
    	stopTimeSeekBar = mView.findViewById(R.id.sb_stop_time);

    	confirmButton = mView.findViewById(R.id.btn_yes);
    	cancelButton = mView.findViewById(R.id.btn_no);
    }
    
	@SuppressLint("DefaultLocale")
	private void populateValues() {
		// Positions come in blocks of 32 starting at 454: 454–485 is 1, 486–517 is 2, and so on up
		// to 902–933 as 15. For example, position 500 gives 2.
		if (position > 453 && position < 486) {
			keyIndex = 1;
		}
		if (position > 485 && position < 518) {
			keyIndex = 2;	
		}
		if (position > 517 && position < 550) {
			keyIndex = 3;	
		}
		if (position > 549 && position < 582) {
			keyIndex = 4;	
		}
		if (position > 581 && position < 614) {
			keyIndex = 5;	
		}
		if (position > 613 && position < 646) {
			keyIndex = 6;	
		}
		if (position > 645 && position < 678) {
			keyIndex = 7;	
		}
		if (position > 677 && position < 710) {
			keyIndex = 8;	
		}
		if (position > 709 && position < 742) {
			keyIndex = 9;	
		}
		if (position > 741 && position < 774) {
			keyIndex = 10;	
		}
		if (position > 773 && position < 806) {
			keyIndex = 11;	
		}
		if (position > 805 && position < 838) {
			keyIndex = 12;	
		}
		if (position > 837 && position < 870) {
			keyIndex = 13;	
		}
		if (position > 869 && position < 902) {
			keyIndex = 14;	
		}
		if (position > 901 && position < 934) {
			keyIndex = 15;	
		}	
		
		titleView.setText(keys[position].name + keyIndex + mContext.getString(R.string.key_setting));
		
		holdTime = keys[position].radius;
		stopTime = keys[position].axis;
		DebugLog.logError("hole:" + holdTime + ":" + stopTime);
		
		// Stored values of 0 or below are raised to 1, so confirm writes at least 1 back.
		if (holdTime < 1) {
			holdTime = 1;
		}
		
		if (stopTime < 1) {
			stopTime = 1;
		}
		
		// E.g. radius 10 shows " 300 ms" with bar progress 9.
		holdTimeText.setText(String.format(" %d ms", (holdTime * 30)));
		holdTimeSeekBar.setProgress(holdTime - 1);
		
		// A stop value of 255 hides the stop controls while keeping their space. stopTime stays
		// 255, and confirm writes it back unchanged.
		if (stopTime == 255) {
			stopTimeLayout.setVisibility(View.INVISIBLE);
			stopTimeSeekBarLayout.setVisibility(View.INVISIBLE);
		} else {
			stopTimeLayout.setVisibility(View.VISIBLE);
			stopTimeSeekBarLayout.setVisibility(View.VISIBLE);
			stopTimeText.setText(String.format(" %d ms", (stopTime * 30)));
			stopTimeSeekBar.setProgress(stopTime - 1);
		}
		
		// The stop controls of the disabled group stay visible but cannot be changed, so confirm
		// keeps its loaded stop time.
		if (keyIndex == disabledIndex) {
			stopTimeSeekBar.setEnabled(false);
			stopTimeMinusButton.setEnabled(false);
			stopTimeAddButton.setEnabled(false);
		}
	}
	
	private void setListeners() {

		holdTimeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {		
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {				
			}			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {			
			}			
			@SuppressLint("DefaultLocale")
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The bar is zero-based: progress 0 means one step, 30 ms.
				holdTime = progress + 1;					
				holdTimeText.setText(String.format(" %d ms", (holdTime * 30)));
			}
		});
		
		holdTimeMinusButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				if (holdTime <= 1) {
					return;
				}
				
				holdTime --;
				// setProgress fires the seekbar listener, which recomputes holdTime and refreshes
				// the text.
				holdTimeSeekBar.setProgress(holdTime - 1);
			}
		});
		
		holdTimeAddButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Add stops at 250 steps, 7500 ms.
				if (holdTime == 250) {
					return;
				}
				
				holdTime ++;
				holdTimeSeekBar.setProgress(holdTime - 1);
			}
		});
		
		stopTimeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {		
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {				
			}			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {			
			}			
			@SuppressLint("DefaultLocale")
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Same mapping as the hold bar: progress + 1 steps of 30 ms.
				stopTime = progress + 1;					
				stopTimeText.setText(String.format(" %d ms", (stopTime * 30)));
			}
		});
		
		stopTimeMinusButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				if (stopTime <= 1) {
					return;
				}
				
				stopTime --;
				// setProgress fires the stop bar listener, which recomputes stopTime and the text.
				stopTimeSeekBar.setProgress(stopTime - 1);
			}
		});
		
		stopTimeAddButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (stopTime == 250) {
					return;
				}
				
				stopTime ++;
				stopTimeSeekBar.setProgress(stopTime - 1);
			}
		});		
		
		confirmButton.setOnClickListener(new View.OnClickListener() {    		
            @Override
            public void onClick(View v) {
        		// Both timings are written into the shared array in place before the callback sees
        		// it.
        		keys[position].radius = holdTime;
        		keys[position].axis = stopTime;
                
				callback.onConfirm(keys);
            }
        });
		
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
        		callback.cancel();
            }
        });		
	}
    
	/**
	 * onConfirm receives the array with the edited entry; cancel reports the cancel button.
	 */
	public interface MacroSetupCallback {
		void onConfirm(ButtonBinding[] keys);
		void cancel();
	}
}
