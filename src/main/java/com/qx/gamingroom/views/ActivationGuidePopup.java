/*
 * Builds and runs a four-stage popup. The stages walk the user through turning on developer mode,
 * enabling the debugging settings the device category needs, plugging in a USB cable, and
 * confirming the USB prompts on the device. The constructor inflates the layout, sizes the window
 * from ScreenCapturer's screen size, looks up every view, wires the buttons, fills images and
 * status texts once, and then calls updateStepLayout(1). updateStepLayout re-reads the live
 * settings on every call and shows exactly one of the four stage layouts, chosen by the
 * DeviceProfile category, those settings and the step field. Button presses are logged through
 * EventTracker and passed to an ActivationActionListener that must be registered through
 * setActionListener. Showing the popup dims the host window to half alpha, and dismissing it
 * restores full alpha.
 */
package com.qx.gamingroom.views;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.keymap.DeveloperUtils;
import com.qx.gamingroom.keymap.DeviceProfile;
import com.qx.gamingroom.keymap.EventTracker;
import com.qx.gamingroom.keymap.SystemUiHelper;
import com.qx.gamingroom.screen.ScreenCapturer;

import java.util.Locale;
import java.util.Objects;

/**
 * The view fields are assigned once in initView during construction and reused by every later
 * call. Nothing reassigns them, so an instance stays bound to the activity and inflated layout it
 * was built with.
 */
public class ActivationGuidePopup extends PopupWindow {
    /**
     * The host activity supplies strings and drawables, is the context for Glide loads and
     * DeveloperUtils queries, and is the window whose alpha changes on show and dismiss.
     */
    private Activity activity;

    // 语言
    private String localeTag = null;

    /**
     * Root of the inflated guide layout and the popup's content view; initView looks up every view
     * field from it.
     */
    private View mView = null;
    /**
     * Holds two entries from ScreenCapturer.getScreenSize(false), read once in the constructor;
     * index 1 sets the popup width and index 0 its height.
     */
    private int[] screenSize; // 整个屏幕的分辨率
    /**
     * Stage selector last passed to updateStepLayout, which overwrites it before reading it. Once
     * a category's required settings are all on, a value of 1 shows the third layout and any other
     * value shows the fourth.
     */
    public int step; // 当前步骤

    /**
     * Receives the three button actions. ButtonClickListener calls it directly, so
     * setActionListener must have run before any guide button is pressed.
     */
    private ActivationActionListener actionListener;

    // 实例化组件
    private ScrollView scrollView;

    /**
     * A tappable text that copies a fixed string resource to the clipboard; its handler is set up
     * in bindClickListeners.
     */
    private TextView pcActivedToolText;

    /**
     * Stage one container. updateStepLayout shows it whenever developer mode reads as off,
     * whatever step is passed.
     */
    private LinearLayout firstStepLayout;
    private ImageView openDeveloperOptionsImage;
    private TextView developerOptionsStateText;
    private Button openDeveloperOptionsButton;

    // 对应第二步
    private LinearLayout secondStepLayout;
    /**
     * Labels for the settings stage two asks for; loadGuideImages sets their texts per device
     * category. Every category except the full-permission one hides at least one of the last two
     * labels.
     */
    private TextView usbDebuggingPermissionsText;
    private TextView adbChargingPermissionsText;
    private TextView alwaysPopupPermissionsText;
    private ImageView openDeveloperPermissionImage;
    /**
     * Status line for USB debugging. Each status line is a setting's name string followed by the
     * activated or unopened string, with activatedIcon or unopenedIcon drawn at its end.
     */
    private TextView adbDebugEnableText;
    /**
     * In the security-settings category this line shows the USB debugging security setting instead
     * of the charge-only ADB setting.
     */
    private TextView chargingAdbText;
    private TextView usbConnPromptText;
    /**
     * Stage two action button. Its label switches between next_step and go_to_open depending on
     * whether every setting the category needs is on, but a press always reports
     * onEnablePermissionsClick.
     */
    private Button enableDeveloperPermissionsButton;
    /**
     * Trailing icons for the enabled and not-enabled states, loaded in initView. loadGuideImages
     * and updateDeveloperModeStatus attach them, so initView must have run first.
     */
    private Drawable activatedIcon;
    private Drawable unopenedIcon;

    // 对应第三步
    private LinearLayout thirdStepLayout;
    /**
     * Three alternative bodies inside stage three; loadGuideImages shows at most one of them,
     * chosen by the constructor's step argument.
     */
    private LinearLayout thirdStep1Layout;
    private LinearLayout thirdStep2Layout;
    private LinearLayout thirdStep3Layout;
    /**
     * Stage three diagrams. Every image is fetched by Glide, with default_gray_bg shown until the
     * load completes.
     */
    private ImageView connectionDiagramImage;
    // 连接示意图-win
    private ImageView connectionDiagramWindowsImage;
    private ImageView connectionDiagramWindows1Image;
    private ImageView connectionDiagramWindows2Image;
    private ImageView checkAdbModeWindowsImage;
    private ImageView connectionDiagramDevicesImage;
    /**
     * Stage three confirm button; a press reports onConnectionCompleted.
     */
    private Button usbCableConnectedButton;

    // 对应第四步
    private LinearLayout fourthStepLayout;
    /**
     * Stage four texts. Only usbConnectModeText varies by category: transfer-file and MTP devices
     * get the click-to-transfer-files text, and every other category gets the only-charge text.
     */
    private TextView usbConnectModeText;
    private ImageView checkAdbModeImage;
    private TextView allowDebuggingText;
    private ImageView allowDebuggingImage;
    /**
     * Receives the same unplug_the_data_cable_after_activation string in every category.
     */
    private TextView startSuccessText;

    /**
     * 当前引导页提供给activity的动作
     */
    public interface ActivationActionListener {
        // 跳转到开发者选项点击事件
        void onOpenDeveloperOptionsClick();

        // 启用权限点击事件
        void onEnablePermissionsClick();

        // USB线连接点击事件
        void onConnectionCompleted();
    }

    /**
     * 各个动作的触发事件流
     */
    private class ButtonClickListener implements View.OnClickListener {

        /**
         * Each button gets its own instance, and this method routes by view id. A view with any
         * other id is still logged but triggers no action.
         */
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // Logged before dispatch, using this inner class's simple name, ButtonClickListener,
            // and the view's tag as the label. The tag is cast, so it must be a String or null.
            EventTracker.getInstance().trackActiveClick(activity, this.getClass().getSimpleName(), (String) v.getTag());
            // These are the ids of the three buttons wired in bindClickListeners; each press maps
            // to exactly one listener method.
            if (viewId == R.id.btn_open_developer_options) {
                actionListener.onOpenDeveloperOptionsClick();
            } else if (viewId == R.id.btn_enable_developer_related_permissions) {
                actionListener.onEnablePermissionsClick();
            } else if (viewId == R.id.usb_cable_connection_completed) {
                actionListener.onConnectionCompleted();
            }
        }
    }

    /**
     * The step argument only picks which of the three stage-three bodies is visible. The popup
     * still opens through updateStepLayout(1), and stage visibility follows the live settings.
     */
    public ActivationGuidePopup(Activity activity, int step) {
        // The activity becomes the PopupWindow's context.
        super(activity);
        this.activity = activity;
        final LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent, so the root's own layout parameters are not applied; the
        // explicit width and height set below size the window instead.
        mView = inflater.inflate(R.layout.home_active_guide_popup, null);
        setContentView(mView);

        // 设置组件大小（屏幕百分比）
        screenSize = ScreenCapturer.getScreenSize(false);
        // Integer arithmetic truncates. With screenSize[1] = 1080 the width is 1080 * 98 / 100 =
        // 1058, and with screenSize[0] = 2400 the height is 2400 * 55 / 100 = 1320.
        int width = screenSize[1] * 98 / 100;
        int height = screenSize[0] * 55 / 100;
        setWidth(width);
        setHeight(height);

        // 设置组件属性
        setBackgroundDrawable(activity.getDrawable(R.color.transparent));
        // The style resource supplies the enter and exit transitions for showAtLocation and
        // dismiss.
        setAnimationStyle(R.style.popwin_anim_style);// 设置窗口显示/退出的动画
        // A focusable popup receives key events, so the back key can close it. Outside touches can
        // close it too, because outside touch is enabled below.
        setFocusable(true);// 设置窗口获取焦点
        // 设置窗口可以被触摸
        setTouchable(true);
        // 设置窗口外部可以被触摸
        setOutsideTouchable(true);

        //语言
        localeTag = Locale.getDefault().toString();

        // 初始化基础组件
        initView();
        // 监听器
        bindClickListeners();
        // 图片加载
        loadGuideImages(step);

        // 引导页显示
        updateStepLayout(1);
    }

    /**
     * Looks up every view and loads both status icons. It must run before bindClickListeners,
     * loadGuideImages and updateStepLayout, which all rely on these fields.
     */
    private void initView() {
        // Scroll container that updateStepLayout resets to the top on each stage change.
        scrollView = mView.findViewById(R.id.my_scrollview);

        pcActivedToolText = mView.findViewById(R.id.connection_pc_actived_tool);

        // 第一步界面
        firstStepLayout = mView.findViewById(R.id.ll_first_step);
        // Stage one image, loaded by Glide in loadGuideImages using a locale-dependent name.
        openDeveloperOptionsImage = mView.findViewById(R.id.iv_open_developer_options);
        // Stage one status line, written only by updateDeveloperModeStatus.
        developerOptionsStateText = mView.findViewById(R.id.tv_developer_options_state);
        openDeveloperOptionsButton = mView.findViewById(R.id.btn_open_developer_options);

        // 第二步界面
        secondStepLayout = mView.findViewById(R.id.ll_second_step);
        usbDebuggingPermissionsText = mView.findViewById(R.id.tv_usb_debugging_permissions);
        adbChargingPermissionsText = mView.findViewById(R.id.tv_allow_adb_debugging_in_charging_mode_only_permissions);
        alwaysPopupPermissionsText = mView.findViewById(R.id.tv_always_pop_up_prompt_when_connecting_usb_permissions);
        openDeveloperPermissionImage = mView.findViewById(R.id.iv_open_developer_options_permission);
        adbDebugEnableText = mView.findViewById(R.id.tv_adb_debug_enable);
        chargingAdbText = mView.findViewById(R.id.tv_is_enable_charging_adb);
        usbConnPromptText = mView.findViewById(R.id.tv_is_usb_conn_prompt);
        enableDeveloperPermissionsButton = mView.findViewById(R.id.btn_enable_developer_related_permissions);

        // 第三步界面
        thirdStepLayout = mView.findViewById(R.id.ll_third_step);
        // Only one of these three bodies is made visible, in loadGuideImages.
        thirdStep1Layout = mView.findViewById(R.id.ll_third_step_1);
        thirdStep2Layout = mView.findViewById(R.id.ll_third_step_2);
        thirdStep3Layout = mView.findViewById(R.id.ll_third_step_3);
        connectionDiagramImage = mView.findViewById(R.id.iv_connection_diagram);
        /** windows系统 **/
        connectionDiagramWindowsImage = mView.findViewById(R.id.iv_connection_diagram_windows);
        // Extra diagrams for the alternative stage-three bodies. loadGuideImages fills them
        // whether or not their body ends up visible.
        connectionDiagramWindows1Image = mView.findViewById(R.id.iv_connection_diagram_windows_1);
        connectionDiagramWindows2Image = mView.findViewById(R.id.iv_connection_diagram_windows_2);
        // Uses the same image name as checkAdbModeImage in stage four, so both views show the same
        // picture.
        checkAdbModeWindowsImage = mView.findViewById(R.id.iv_check_adb_mode_windows);
        /** windows系统 **/

        connectionDiagramDevicesImage = mView.findViewById(R.id.iv_connection_diagram_devices);
        usbCableConnectedButton = mView.findViewById(R.id.usb_cable_connection_completed);

        // 第四步界面
        fourthStepLayout = mView.findViewById(R.id.ll_fourth_step);
        usbConnectModeText = mView.findViewById(R.id.tv_usb_connect_mode);
        checkAdbModeImage = mView.findViewById(R.id.iv_check_adb_mode);
        allowDebuggingText = mView.findViewById(R.id.tv_allow_debugging);
        allowDebuggingImage = mView.findViewById(R.id.iv_allow_debugging);
        startSuccessText = mView.findViewById(R.id.tv_start_success);
        // Fetched once, and the same Drawable instances are attached to several TextViews.
        activatedIcon = activity.getDrawable(R.drawable.home_activation_ok_green);
        unopenedIcon = activity.getDrawable(R.drawable.home_activation_error_red);

    }

    /**
     * Creates three ButtonClickListener instances, one per button. They hold no state of their
     * own, so they differ only in the view that invokes them.
     */
    private void bindClickListeners() {
        openDeveloperOptionsButton.setOnClickListener(new ButtonClickListener());
        enableDeveloperPermissionsButton.setOnClickListener(new ButtonClickListener());
        usbCableConnectedButton.setOnClickListener(new ButtonClickListener());

        // This text is not routed through ButtonClickListener: it copies to the clipboard and uses
        // its own tracking call instead of the listener.
        pcActivedToolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requireNonNull throws if activity is null. getSystemService may return null, and
                // the check below then skips only the copy.
                ClipboardManager clipboard = (ClipboardManager) Objects.requireNonNull(activity).getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label is a fixed word; the copied text is the windows_activation_info2
                // string in the current locale.
                ClipData clip = ClipData.newPlainText("Label", activity.getString(R.string.windows_activation_info2));
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
                // The toast and the tracking event fire even when no clipboard service was
                // available and nothing was copied.
                MyApplication.showToast(activity.getString(R.string.about_contact_us_copy));
                // 点击事件的数据上传
                EventTracker.getInstance().trackButtonClick(activity, "PCActivedTool");
            }
        });
    }

    /**
     * Runs once from the constructor. It starts every Glide load, which completes asynchronously,
     * picks the stage-three body, then fills the stage-two and stage-four texts per device
     * category. The locale choice is a substring match on localeTag: "zh_CN" or "zh_CN_#Hans"
     * select Chinese images, while "en_US" or "zh_TW" select English ones. Some names pair an
     * empty suffix with "_en", others "_cn" with "_en"; product prefix P gives
     * P_open_developer_options.png in Chinese and P_open_developer_options_en.png otherwise.
     */
    private void loadGuideImages(int step) {
        //第一步界面-非提示框
        Glide.with(activity)
                .load("https://files.example/" + DeviceProfile.getProductPrefix() + "_open_developer_options" +
                        (localeTag.contains("zh_CN") ? "" : "_en") + ".png")
                .placeholder(R.drawable.default_gray_bg)
                .into(openDeveloperOptionsImage);
        //第二步界面-非提示框
        Glide.with(activity)
                .load("https://files.example/" + DeviceProfile.getProductPrefix() + "_developer_related_permissions" +
                        (localeTag.contains("zh_CN") ? "" : "_en") + ".png")
                .placeholder(R.drawable.default_gray_bg)
                .into(openDeveloperPermissionImage);
        //第三步界面-非提示框
        // 连接示意图
        Glide.with(activity)
                .load("https://files.example/" + "connection_diagram" + (localeTag.contains("zh_CN") ? "_cn" : "_en") + ".jpg")
                .placeholder(R.drawable.default_gray_bg)
                .into(connectionDiagramImage);
        //第三步界面-提示框windows系统
        // 连接示意图 windows系统
        Glide.with(activity)
                .load("https://files.example/" + "connection_diagram_windows" + (localeTag.contains("zh_CN") ? "_cn" : "_en") + ".png")
                .placeholder(R.drawable.default_gray_bg)
                .into(connectionDiagramWindowsImage);
        // 连接示意图 windows系统 -1
        Glide.with(activity)
                .load("https://files.example/" + "web" + (localeTag.contains("zh_CN") ? "" : "_en") + "6.png")
                .placeholder(R.drawable.default_gray_bg)
                .into(connectionDiagramWindows1Image);
        // 连接示意图 windows系统 -2
        Glide.with(activity)
                .load("https://files.example/" + "web" + (localeTag.contains("zh_CN") ? "" : "_en") + "7.png")
                .placeholder(R.drawable.default_gray_bg)
                .into(connectionDiagramWindows2Image);
        // 连接示意图 windows系统 -检查usb模式
        Glide.with(activity)
                .load("https://files.example/" + DeviceProfile.getProductPrefix() + "_check_cancel" + (localeTag.contains("zh_CN") ? "" : "_en") + ".png")
                .placeholder(R.drawable.default_gray_bg)
                .into(checkAdbModeWindowsImage);
        // 设备连接示意图
        Glide.with(activity)
                .load("https://files.example/" + "connection_diagram_devices" + (localeTag.contains("zh_CN") ? "_cn" : "_en") + ".jpg")
                .placeholder(R.drawable.default_gray_bg)
                .into(connectionDiagramDevicesImage);
        // 连接示意图 内容隐藏
        thirdStep1Layout.setVisibility(View.GONE);
        // Hiding all three bodies first guarantees that at most one of them is visible after the
        // choice below.
        thirdStep2Layout.setVisibility(View.GONE);
        thirdStep3Layout.setVisibility(View.GONE);
        // 根据当前参数step,决定加载哪一个内容
        if (step == 1) {
            // Only steps 1, 2 and 3 reveal a body. Any other value, such as 0 or 4, leaves all
            // three hidden because of the reset just above.
            thirdStep1Layout.setVisibility(View.VISIBLE);
        } else if (step == 2) {
            thirdStep2Layout.setVisibility(View.VISIBLE);
        } else if (step == 3) {
            thirdStep3Layout.setVisibility(View.VISIBLE);
        }

        //第四步界面-非提示框
// 4.1 检查usb模式
        Glide.with(activity)
                .load("https://files.example/" + DeviceProfile.getProductPrefix() + "_check_cancel" + (localeTag.contains("zh_CN") ? "" : "_en") + ".png")
                .placeholder(R.drawable.default_gray_bg)
                .into(checkAdbModeImage);
        // 4.2 允许usb调试
        Glide.with(activity)
                .load("https://files.example/" + DeviceProfile.getProductPrefix() + "_allow_debugging" + (localeTag.contains("zh_CN") ? "" : "_en") + ".png")
                .placeholder(R.drawable.default_gray_bg)
                .into(allowDebuggingImage);

        // Categories are tested in this order and the first match wins. Each branch refreshes the
        // stage-one status, sets the stage-two labels, status lines and button, then sets the
        // stage-four wording. updateStepLayout tests the categories in a different order, MTP and
        // charge-only before transfer-file.
        if (DeviceProfile.isFullPermissionDevice()) {
            updateDeveloperModeStatus();
            usbDebuggingPermissionsText.setText(activity.getString(R.string.usb_debugging_permissions));
            adbChargingPermissionsText.setText(activity.getString(R.string.allow_adb_debugging_in_charging_mode_only_permissions));
            alwaysPopupPermissionsText.setText(activity.getString(R.string.always_pop_up_prompt_when_connecting_usb_permissions));

            // Each of the three settings is queried and mapped to its own status line. For
            // example, debugging on gives usb_debugging followed by activated, with activatedIcon
            // at the end.
            if (DeveloperUtils.isUsbDebuggingEnabled(activity)) {
                adbDebugEnableText.setText(activity.getString(R.string.usb_debugging) + activity.getString(R.string.activated));
                adbDebugEnableText.setCompoundDrawablesWithIntrinsicBounds(null, null, activatedIcon, null);
            } else {
                adbDebugEnableText.setText(activity.getString(R.string.usb_debugging) + activity.getString(R.string.unopened));
                adbDebugEnableText.setCompoundDrawablesWithIntrinsicBounds(null, null, unopenedIcon, null);
            }
            if (DeveloperUtils.isChargingAdbEnabled(activity)) {
                chargingAdbText.setText(activity.getString(R.string.allow_adb_debugging_in_charging_mode_only) + activity.getString(R.string.activated));
                chargingAdbText.setCompoundDrawablesWithIntrinsicBounds(null, null, activatedIcon, null);
            } else {
                chargingAdbText.setText(activity.getString(R.string.allow_adb_debugging_in_charging_mode_only) + activity.getString(R.string.unopened));
                chargingAdbText.setCompoundDrawablesWithIntrinsicBounds(null, null, unopenedIcon, null);
            }
            if (DeveloperUtils.isUsbConnPromptEnabled(activity)) {
                usbConnPromptText.setText(activity.getString(R.string.always_pop_up_prompt_when_connecting_usb) + activity.getString(R.string.activated));
                usbConnPromptText.setCompoundDrawablesWithIntrinsicBounds(null, null, activatedIcon, null);
            } else {
                usbConnPromptText.setText(activity.getString(R.string.always_pop_up_prompt_when_connecting_usb) + activity.getString(R.string.unopened));
                usbConnPromptText.setCompoundDrawablesWithIntrinsicBounds(null, null, unopenedIcon, null);
            }
            // The button reads next_step only when all three settings are on. If any one is off,
            // for example debugging on but charge-only ADB off, it reads go_to_open. The settings
            // are queried again here instead of reusing the results above.
            if (DeveloperUtils.isUsbDebuggingEnabled(activity) && DeveloperUtils.isChargingAdbEnabled(activity) && DeveloperUtils.isUsbConnPromptEnabled(activity)) {
                enableDeveloperPermissionsButton.setText(R.string.next_step);
            } else {
                enableDeveloperPermissionsButton.setText(R.string.go_to_open);
            }

            //usb连接模式选择
            usbConnectModeText.setText(activity.getString(R.string.usb_connection_mode_select_only_charge));
            //允许usb调试授权选择
            allowDebuggingText.setText(activity.getString(R.string.usb_debugging_authorization_selection_ok));
            //启动成功与备注
            startSuccessText.setText(activity.getString(R.string.unplug_the_data_cable_after_activation));

        } else if (DeviceProfile.isTransferFileDevice()) {
            // Transfer-file category: only USB debugging counts, so the rows for the other two
            // settings are hidden and the button follows that single setting.
            updateDeveloperModeStatus();
            usbDebuggingPermissionsText.setText(activity.getString(R.string.usb_debugging_permissions));
            adbChargingPermissionsText.setText(activity.getString(R.string.allow_adb_debugging_in_charging_mode_only_permissions));
            alwaysPopupPermissionsText.setText(activity.getString(R.string.always_pop_up_prompt_when_connecting_usb_permissions));

            // Both the label and the status line of each unused setting are hidden, which removes
            // the whole row from view.
            adbChargingPermissionsText.setVisibility(View.GONE);
            alwaysPopupPermissionsText.setVisibility(View.GONE);
            chargingAdbText.setVisibility(View.GONE);
            usbConnPromptText.setVisibility(View.GONE);

            if (DeveloperUtils.isUsbDebuggingEnabled(activity)) {
                enableDeveloperPermissionsButton.setText(R.string.next_step);
                adbDebugEnableText.setText(activity.getString(R.string.usb_debugging) + activity.getString(R.string.activated));
                adbDebugEnableText.setCompoundDrawablesWithIntrinsicBounds(null, null, activatedIcon, null);
            } else {
                enableDeveloperPermissionsButton.setText(R.string.go_to_open);
                adbDebugEnableText.setText(activity.getString(R.string.usb_debugging) + activity.getString(R.string.unopened));
                adbDebugEnableText.setCompoundDrawablesWithIntrinsicBounds(null, null, unopenedIcon, null);
            }
            //usb连接模式选择
            usbConnectModeText.setText(activity.getString(R.string.usb_connection_method_click_to_transfer_files));
            //允许usb调试授权选择
            allowDebuggingText.setText(activity.getString(R.string.usb_debugging_authorization_selection_ok));
            //启动成功与备注
            startSuccessText.setText(activity.getString(R.string.unplug_the_data_cable_after_activation));

        } else if (DeviceProfile.isMtpDevice()) {
            // MTP category: the same rows and button rule as transfer-file, and the same
            // click-to-transfer-files mode text in stage four.
            updateDeveloperModeStatus();
            usbDebuggingPermissionsText.setText(activity.getString(R.string.usb_debugging_permissions));
            adbChargingPermissionsText.setText(activity.getString(R.string.allow_adb_debugging_in_charging_mode_only_permissions));
            alwaysPopupPermissionsText.setText(activity.getString(R.string.always_pop_up_prompt_when_connecting_usb_permissions));

            adbChargingPermissionsText.setVisibility(View.GONE);
            alwaysPopupPermissionsText.setVisibility(View.GONE);
            chargingAdbText.setVisibility(View.GONE);
            usbConnPromptText.setVisibility(View.GONE);
            if (DeveloperUtils.isUsbDebuggingEnabled(activity)) {
                enableDeveloperPermissionsButton.setText(R.string.next_step);
                adbDebugEnableText.setText(activity.getString(R.string.usb_debugging) + activity.getString(R.string.activated));
                adbDebugEnableText.setCompoundDrawablesWithIntrinsicBounds(null, null, activatedIcon, null);
            } else {
                enableDeveloperPermissionsButton.setText(R.string.go_to_open);
                adbDebugEnableText.setText(activity.getString(R.string.usb_debugging) + activity.getString(R.string.unopened));
                adbDebugEnableText.setCompoundDrawablesWithIntrinsicBounds(null, null, unopenedIcon, null);
            }
            //usb连接模式选择
            usbConnectModeText.setText(activity.getString(R.string.usb_connection_method_click_to_transfer_files));
            //允许usb调试授权选择
            allowDebuggingText.setText(activity.getString(R.string.usb_debugging_authorization_selection_ok));
            //启动成功与备注
            startSuccessText.setText(activity.getString(R.string.unplug_the_data_cable_after_activation));
        } else if (DeviceProfile.isChargeOnlyDevice()) {
            // Charge-only category: the same rows as MTP, but stage four uses the only-charge
            // connection mode text.
            updateDeveloperModeStatus();
            usbDebuggingPermissionsText.setText(activity.getString(R.string.usb_debugging_permissions));
            adbChargingPermissionsText.setText(activity.getString(R.string.allow_adb_debugging_in_charging_mode_only_permissions));
            alwaysPopupPermissionsText.setText(activity.getString(R.string.always_pop_up_prompt_when_connecting_usb_permissions));

            adbChargingPermissionsText.setVisibility(View.GONE);
            alwaysPopupPermissionsText.setVisibility(View.GONE);
            chargingAdbText.setVisibility(View.GONE);
            usbConnPromptText.setVisibility(View.GONE);
            if (DeveloperUtils.isUsbDebuggingEnabled(activity)) {
                enableDeveloperPermissionsButton.setText(R.string.next_step);
                adbDebugEnableText.setText(activity.getString(R.string.usb_debugging) + activity.getString(R.string.activated));
                adbDebugEnableText.setCompoundDrawablesWithIntrinsicBounds(null, null, activatedIcon, null);
            } else {
                enableDeveloperPermissionsButton.setText(R.string.go_to_open);
                adbDebugEnableText.setText(activity.getString(R.string.usb_debugging) + activity.getString(R.string.unopened));
                adbDebugEnableText.setCompoundDrawablesWithIntrinsicBounds(null, null, unopenedIcon, null);
            }
            //usb连接模式选择
            usbConnectModeText.setText(activity.getString(R.string.usb_connection_mode_select_only_charge));
            //允许usb调试授权选择
            allowDebuggingText.setText(activity.getString(R.string.usb_debugging_authorization_selection_ok));
            //启动成功与备注
            startSuccessText.setText(activity.getString(R.string.unplug_the_data_cable_after_activation));
        } else if (DeviceProfile.isSecuritySettingsDevice()) {
            // Security-settings category: hides only the USB prompt rows. It keeps the second row,
            // relabels it with the security settings string, and reuses chargingAdbText for the
            // USB debugging security status.
            updateDeveloperModeStatus();
            usbDebuggingPermissionsText.setText(activity.getString(R.string.usb_debugging_permissions));
            // The second label gets a different string in this category only; every other branch
            // uses the charge-only ADB text.
            adbChargingPermissionsText.setText(activity.getString(R.string.enable_usb_debugging_security_settings));
            alwaysPopupPermissionsText.setText(activity.getString(R.string.always_pop_up_prompt_when_connecting_usb_permissions));

            alwaysPopupPermissionsText.setVisibility(View.GONE);
            usbConnPromptText.setVisibility(View.GONE);
            if (DeveloperUtils.isUsbDebuggingEnabled(activity)) {
                enableDeveloperPermissionsButton.setText(R.string.next_step);
                adbDebugEnableText.setText(activity.getString(R.string.usb_debugging) + activity.getString(R.string.activated));
                adbDebugEnableText.setCompoundDrawablesWithIntrinsicBounds(null, null, activatedIcon, null);
            } else {
                enableDeveloperPermissionsButton.setText(R.string.go_to_open);
                adbDebugEnableText.setText(activity.getString(R.string.usb_debugging) + activity.getString(R.string.unopened));
                adbDebugEnableText.setCompoundDrawablesWithIntrinsicBounds(null, null, unopenedIcon, null);
            }
            // This block can only turn the button to go_to_open, so it ends as next_step only when
            // debugging and the security setting are both on. For example, debugging on with
            // security off gives go_to_open.
            if (DeveloperUtils.isUsbDebuggingSecurityEnabled(activity)) {
                chargingAdbText.setText(activity.getString(R.string.usb_debugging_security_settings) + activity.getString(R.string.activated));
                chargingAdbText.setCompoundDrawablesWithIntrinsicBounds(null, null, activatedIcon, null);
            } else {
                enableDeveloperPermissionsButton.setText(R.string.go_to_open);
                chargingAdbText.setText(activity.getString(R.string.usb_debugging_security_settings) + activity.getString(R.string.unopened));
                chargingAdbText.setCompoundDrawablesWithIntrinsicBounds(null, null, unopenedIcon, null);
            }

            //usb连接模式选择
            usbConnectModeText.setText(activity.getString(R.string.usb_connection_mode_select_only_charge));
            //允许usb调试授权选择
            allowDebuggingText.setText(activity.getString(R.string.usb_debugging_authorization_selection_ok));
            //启动成功与备注
            startSuccessText.setText(activity.getString(R.string.unplug_the_data_cable_after_activation));
        } else {
            // A device in none of the listed categories gets the same single-setting rows and
            // only-charge text as the charge-only category.
            updateDeveloperModeStatus();
            usbDebuggingPermissionsText.setText(activity.getString(R.string.usb_debugging_permissions));
            adbChargingPermissionsText.setText(activity.getString(R.string.allow_adb_debugging_in_charging_mode_only_permissions));
            alwaysPopupPermissionsText.setText(activity.getString(R.string.always_pop_up_prompt_when_connecting_usb_permissions));
            adbChargingPermissionsText.setVisibility(View.GONE);
            alwaysPopupPermissionsText.setVisibility(View.GONE);
            chargingAdbText.setVisibility(View.GONE);
            usbConnPromptText.setVisibility(View.GONE);
            if (DeveloperUtils.isUsbDebuggingEnabled(activity)) {
                enableDeveloperPermissionsButton.setText(R.string.next_step);
                adbDebugEnableText.setText(activity.getString(R.string.usb_debugging) + activity.getString(R.string.activated));
                adbDebugEnableText.setCompoundDrawablesWithIntrinsicBounds(null, null, activatedIcon, null);
            } else {
                enableDeveloperPermissionsButton.setText(R.string.go_to_open);
                adbDebugEnableText.setText(activity.getString(R.string.usb_debugging) + activity.getString(R.string.unopened));
                adbDebugEnableText.setCompoundDrawablesWithIntrinsicBounds(null, null, unopenedIcon, null);
            }
            //usb连接模式选择
            usbConnectModeText.setText(activity.getString(R.string.usb_connection_mode_select_only_charge));
            //允许usb调试授权选择
            allowDebuggingText.setText(activity.getString(R.string.usb_debugging_authorization_selection_ok));
            //启动成功与备注
            startSuccessText.setText(activity.getString(R.string.unplug_the_data_cable_after_activation));
        }
    }

    /**
     * 更新开发者选项状态
     *
     */
    public void updateDeveloperModeStatus() {
        // Public, and it changes only the stage-one button and status line from the live
        // developer-mode setting. Which stage is visible is decided separately by
        // updateStepLayout.
        if (DeveloperUtils.isDeveloperModeEnabled(activity)) {
            // The label changes but the click action does not: either label reports
            // onOpenDeveloperOptionsClick.
            openDeveloperOptionsButton.setText(R.string.next_step);
            developerOptionsStateText.setText(activity.getString(R.string.developer_mode_status) + activity.getString(R.string.activated));
            developerOptionsStateText.setCompoundDrawablesWithIntrinsicBounds(null, null, activatedIcon, null);
        } else {
            openDeveloperOptionsButton.setText(R.string.go_to_open);
            developerOptionsStateText.setText(activity.getString(R.string.developer_mode_status) + activity.getString(R.string.unopened));
            developerOptionsStateText.setCompoundDrawablesWithIntrinsicBounds(null, null, unopenedIcon, null);
        }
    }

    /**
     * 更新引导页
     *
     */
    public void updateStepLayout(int updateStep) {
        // 每次页面更新，需要重置当前步骤
        step = updateStep;
        // 切到目标步骤时需要回到顶部
        scrollView.scrollTo(0, 0);

        // The stage comes from live settings on every call, not from earlier state. Developer mode
        // off gives stage one. Developer mode on with any required setting off gives stage two.
        // With everything on, step 1 gives stage three and any other step gives stage four; for
        // example, a transfer-file device with developer mode and debugging on and updateStep 2
        // shows stage four.
        if (DeviceProfile.isFullPermissionDevice()) {
            // 完整权限设备处理
            if (DeveloperUtils.isDeveloperModeEnabled(activity)) {
                firstStepLayout.setVisibility(View.GONE);
                // Full-permission devices need all three settings before moving past stage two,
                // matching the button rule in loadGuideImages.
                if (DeveloperUtils.isUsbDebuggingEnabled(activity)
                        && DeveloperUtils.isChargingAdbEnabled(activity)
                        && DeveloperUtils.isUsbConnPromptEnabled(activity)) {
                    secondStepLayout.setVisibility(View.GONE);
                    // step is compared only with 1, so 2, 3 or 0 all select stage four.
                    if (step == 1) {
                        thirdStepLayout.setVisibility(View.VISIBLE);
                        fourthStepLayout.setVisibility(View.GONE);
                    } else {
                        thirdStepLayout.setVisibility(View.GONE);
                        fourthStepLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Stage two is shown whatever step was passed, because the required settings
                    // are not all on yet.
                    secondStepLayout.setVisibility(View.VISIBLE);
                    thirdStepLayout.setVisibility(View.GONE);
                    fourthStepLayout.setVisibility(View.GONE);
                }
            } else {
                // Developer mode off overrides everything else and sends the user back to stage
                // one.
                firstStepLayout.setVisibility(View.VISIBLE);
                secondStepLayout.setVisibility(View.GONE);
                thirdStepLayout.setVisibility(View.GONE);
                fourthStepLayout.setVisibility(View.GONE);
            }
        } else if (DeviceProfile.isMtpDevice()) {
            // MTP设备处理
            if (DeveloperUtils.isDeveloperModeEnabled(activity)) {
                firstStepLayout.setVisibility(View.GONE);
                // MTP devices need only USB debugging to move past stage two.
                if (DeveloperUtils.isUsbDebuggingEnabled(activity)) {
                    secondStepLayout.setVisibility(View.GONE);
                    if (step == 1) {
                        thirdStepLayout.setVisibility(View.VISIBLE);
                        fourthStepLayout.setVisibility(View.GONE);
                    } else {
                        thirdStepLayout.setVisibility(View.GONE);
                        fourthStepLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    secondStepLayout.setVisibility(View.VISIBLE);
                    thirdStepLayout.setVisibility(View.GONE);
                    fourthStepLayout.setVisibility(View.GONE);
                }
            } else {
                firstStepLayout.setVisibility(View.VISIBLE);
                secondStepLayout.setVisibility(View.GONE);
                thirdStepLayout.setVisibility(View.GONE);
                fourthStepLayout.setVisibility(View.GONE);
            }
        } else if (DeviceProfile.isChargeOnlyDevice()) {
            // 仅充电设备处理
            if (DeveloperUtils.isDeveloperModeEnabled(activity)) {
                firstStepLayout.setVisibility(View.GONE);
                // Charge-only devices likewise need only USB debugging.
                if (DeveloperUtils.isUsbDebuggingEnabled(activity)) {
                    secondStepLayout.setVisibility(View.GONE);
                    if (step == 1) {
                        thirdStepLayout.setVisibility(View.VISIBLE);
                        fourthStepLayout.setVisibility(View.GONE);
                    } else {
                        thirdStepLayout.setVisibility(View.GONE);
                        fourthStepLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    secondStepLayout.setVisibility(View.VISIBLE);
                    thirdStepLayout.setVisibility(View.GONE);
                    fourthStepLayout.setVisibility(View.GONE);
                }
            } else {
                firstStepLayout.setVisibility(View.VISIBLE);
                secondStepLayout.setVisibility(View.GONE);
                thirdStepLayout.setVisibility(View.GONE);
                fourthStepLayout.setVisibility(View.GONE);
            }
        } else if (DeviceProfile.isTransferFileDevice()) {
            // 传输文件设备处理
            if (DeveloperUtils.isDeveloperModeEnabled(activity)) {
                firstStepLayout.setVisibility(View.GONE);
                // Transfer-file devices need only USB debugging, matching the single status row
                // their stage two shows.
                if (DeveloperUtils.isUsbDebuggingEnabled(activity)) {
                    secondStepLayout.setVisibility(View.GONE);
                    if (step == 1) {
                        thirdStepLayout.setVisibility(View.VISIBLE);
                        fourthStepLayout.setVisibility(View.GONE);
                    } else {
                        thirdStepLayout.setVisibility(View.GONE);
                        fourthStepLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    secondStepLayout.setVisibility(View.VISIBLE);
                    thirdStepLayout.setVisibility(View.GONE);
                    fourthStepLayout.setVisibility(View.GONE);
                }
            } else {
                firstStepLayout.setVisibility(View.VISIBLE);
                secondStepLayout.setVisibility(View.GONE);
                thirdStepLayout.setVisibility(View.GONE);
                fourthStepLayout.setVisibility(View.GONE);
            }
        } else if (DeviceProfile.isSecuritySettingsDevice()) {
            // 安全性设置设备处理
            if (DeveloperUtils.isDeveloperModeEnabled(activity)) {
                firstStepLayout.setVisibility(View.GONE);
                // Security-settings devices need USB debugging and the security setting, the same
                // pair that decides their stage-two button label.
                if (DeveloperUtils.isUsbDebuggingEnabled(activity) && DeveloperUtils.isUsbDebuggingSecurityEnabled(activity)) {
                    secondStepLayout.setVisibility(View.GONE);
                    if (step == 1) {
                        thirdStepLayout.setVisibility(View.VISIBLE);
                        fourthStepLayout.setVisibility(View.GONE);
                    } else {
                        thirdStepLayout.setVisibility(View.GONE);
                        fourthStepLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    secondStepLayout.setVisibility(View.VISIBLE);
                    thirdStepLayout.setVisibility(View.GONE);
                    fourthStepLayout.setVisibility(View.GONE);
                }
            } else {
                firstStepLayout.setVisibility(View.VISIBLE);
                secondStepLayout.setVisibility(View.GONE);
                thirdStepLayout.setVisibility(View.GONE);
                fourthStepLayout.setVisibility(View.GONE);
            }
        } else {
            // 其他设备处理
            if (DeveloperUtils.isDeveloperModeEnabled(activity)) {
                firstStepLayout.setVisibility(View.GONE);
                // Any other category needs only USB debugging, as in the last branch of
                // loadGuideImages.
                if (DeveloperUtils.isUsbDebuggingEnabled(activity)) {
                    secondStepLayout.setVisibility(View.GONE);
                    if (step == 1) {
                        thirdStepLayout.setVisibility(View.VISIBLE);
                        fourthStepLayout.setVisibility(View.GONE);
                    } else {
                        thirdStepLayout.setVisibility(View.GONE);
                        fourthStepLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    secondStepLayout.setVisibility(View.VISIBLE);
                    thirdStepLayout.setVisibility(View.GONE);
                    fourthStepLayout.setVisibility(View.GONE);
                }
            } else {
                // Each branch sets all four layouts explicitly, so earlier visibility never leaks
                // into the new stage.
                firstStepLayout.setVisibility(View.VISIBLE);
                secondStepLayout.setVisibility(View.GONE);
                thirdStepLayout.setVisibility(View.GONE);
                fourthStepLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置动作
     *
     */
    public void setActionListener(ActivationActionListener listener) {
        // Replaces any earlier listener. It is read on each click, so it can be set after
        // construction as long as that happens before a guide button is pressed.
        this.actionListener = listener;
    }

    /**
     * 设置悬浮窗在父布局的位置和坐标
     *
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {

        // The page-start event uses the runtime class's simple name and pairs with the page-end
        // event in dismiss.
        EventTracker.getInstance().onPageStart(getClass().getSimpleName());
        // The host window is dimmed to 0.5 after the popup appears. dismiss is the only place that
        // sets it back to 1.0.
        super.showAtLocation(parent, gravity, x, y);
        // 弹窗期间背景略透明
        SystemUiHelper.getInstance().setWindowAlpha(activity, 0.5f);
    }

    /**
     * 关闭弹出窗
     *
     */
    @Override
    public void dismiss() {
        // Ends the tracked page before the superclass closes the window, mirroring the start order
        // in showAtLocation.
        EventTracker.getInstance().onPageEnd(getClass().getSimpleName());
        // The platform routes outside touches and the back key through dismiss as well as explicit
        // calls, so each way of closing restores the host alpha afterwards.
        super.dismiss();
        // 弹窗结束，背景透明度还原
        SystemUiHelper.getInstance().setWindowAlpha(activity, 1.0f);
    }
}
