package com.qx.gamingroom.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qx.gamingroom.R;

/**
 * The constructor takes the Activity, which is why the ValidFragment lint check is suppressed.
 * Each page also has a public no-argument constructor for the fragment manager to rebuild it.
 */
@SuppressLint("ValidFragment")
abstract class AboutBaseFragment extends Fragment {
    private TextView titleView;
    private FrameLayout contentContainer;
    public Activity activity;

    private ViewGroup rootView;

    public AboutBaseFragment(Activity activity) {
        this.activity = activity;
    }

    /** A page rebuilt by the fragment manager has no activity yet; it is taken at attach. */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (activity == null) {
            activity = getActivity();
        }
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once and reused, so coming back from the back stack keeps the title,
        // added content and listeners.
        if (rootView == null){
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_about_base, container, false);

            titleView = rootView.findViewById(R.id.about_base_tv);
            contentContainer = rootView.findViewById(R.id.about_base_fl);

            rootView.findViewById(R.id.about_base_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The manager is null while the fragment is detached.
                    if (getFragmentManager() != null)
                        getFragmentManager().popBackStack();
                }
            });

            // swallow touches so they do not reach views underneath
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }

        return rootView;
    }

    /**
     * Valid only after onCreateView has run; before that the container is null.
     */
    public void addContent(View view) {
        contentContainer.addView(view);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }
}
