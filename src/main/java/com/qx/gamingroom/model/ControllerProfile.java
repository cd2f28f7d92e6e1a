/*
 * Holds what the app knows about one controller: identity from the Bluetooth side, vid/pid and
 * firmware data, three stored connection UUIDs, battery icon state and the limits of its key maps.
 * getDeviceInfoJson and getBaseParams export the same identity fields. The first returns a
 * JSONObject with native types; the second merges them into the app config map as strings.
 * clearDeviceInfo and setDeviceName with an empty name both reset identity, but each clears a
 * different set of fields. updateBatteryIcon depends on setBatteryState having been called first.
 */
package com.qx.gamingroom.model;

import android.text.TextUtils;

import com.qx.gamingroom.R;
import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.keymap.DebugLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serializable record of one controller. getDeviceInfoJson and getBaseParams need identical keys,
 * including "bluetoochType".
 */
public class ControllerProfile implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -8007121290494036759L;
    /**
     * Starts as "" so getDeviceName returns a non-null value until setDeviceName(null) stores
     * null.
     */
    private String bluetoothName = "";
    /**
     * Null until set. An empty device name and clearDeviceInfo both set it to "", not null.
     */
    private String address;
    private String factoryName;
    private int bluetoothType;
    private int connectionState;
    /**
     * deviceType 1 and hidMode 3 are the same values reset() restores.
     */
    private int deviceType = 1;
    private int hidMode = 3;
    private int platform = 1;
    private boolean isSelf;
    /**
     * Created on the first recordServiceUuid call and set back to null by setDeviceName with an
     * empty name.
     */
    private ArrayList<String> uuids;

    private int vid;
    private int pid;
    /**
     * Stays 0, which is not a valid resource id, until updateBatteryIcon picks a drawable.
     */
    private int batteryIcon;
    /**
     * Defaults to 0, so calling updateBatteryIcon before setBatteryState picks the icon by level.
     */
    private byte batteryState;
    /**
     * These limits apply until the device's values are set through the setters; maxJoystickCount
     * and maxMapCount start at 0.
     */
    private int mapVersion = 7;
    private int maxJoystickCount;
    private int maxKeyCount = 40;
    private int maxMapCount;
    private int maxMacroCount = 3;
    private int maxMacroPoints = 15;
    private boolean largeMapSaveSupported = false;

    public void setVid(int vid) {
        this.vid = vid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    private String projectName;
    private String firmwareVersion = "";
    private byte workMode;

    private UUID serviceUuid;
    private UUID notifyUuid;
    private UUID writeUuid;

    private boolean servicesReady = false;
    private int connectMode;

    public boolean isServicesReady() {
        return servicesReady;
    }

    public void setServicesReady(boolean servicesReady) {
        this.servicesReady = servicesReady;
    }

    public int getConnectMode() {
        return connectMode;
    }

    public void setConnectMode(int connectMode) {
        this.connectMode = connectMode;
    }

    /**
     * A failing put is caught and logged, so a partly filled object can be returned. While no UUID
     * has been added, uuids is null and org.json leaves the "uuids" key out.
     */
    public JSONObject getDeviceInfoJson() {
        JSONObject json = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null address or factoryName is also
            // missing from the object.
            json.put("address", address);
            json.put("bluetoochType", bluetoothType);
            json.put("factoryName", factoryName);
            json.put("bluetoothName", bluetoothName);
            json.put("connectionState", connectionState);
            json.put("deviceType", deviceType);
            json.put("platform", platform);
            json.put("isSelf", isSelf);
            json.put("uuids", uuids == null ? null : new JSONArray(uuids));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Starts from the app config map and adds the device fields as strings, uuids as JSON array
     * text. With uuids null, uuids.toArray() throws; the exception is caught, so every other field
     * is present and only "uuids" is missing.
     */
    public HashMap<String, Object> getBaseParams() {
        // The device fields are put after the config entries, so a config key with the same name,
        // such as "platform", is overwritten by the device value.
        HashMap<String, Object> params = MyApplication.getInstance().appConfig.toMap();
        try {
            params.put("address", address);
            // Numbers and the boolean are sent as strings, for example deviceType 3 as "3" and
            // isSelf as "true". getDeviceInfoJson keeps the native types instead.
            params.put("bluetoochType", String.valueOf(bluetoothType));
            params.put("factoryName", factoryName);
            params.put("bluetoothName", bluetoothName);
            params.put("connectionState", String.valueOf(connectionState));
            params.put("deviceType", String.valueOf(deviceType));
            params.put("platform", String.valueOf(platform));
            params.put("isSelf", String.valueOf(isSelf));
            params.put("uuids", new JSONArray(uuids.toArray()).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }

    public String getDeviceName() {
        return bluetoothName;
    }

    public void setDeviceName(String bluetoothName) {
        // A null or empty name also clears uuids and address, so the old device's identifiers do
        // not stay behind.
        if (TextUtils.isEmpty(bluetoothName)) {
            uuids = null;
            address = "";
        }
        this.bluetoothName = bluetoothName;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        // Type 2 is stored as 3; every other value is stored unchanged.
        this.deviceType = deviceType == 2 ? 3 : deviceType;
    }

    public int getPlatform() {
        return platform;
    }

    public void setBluetoothType(int bluetoothType) {
        this.bluetoothType = bluetoothType;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public void setSelf(boolean isSelf) {
        this.isSelf = isSelf;
    }

    /**
     * Appends without checking for duplicates or null, so the same UUID recorded twice appears
     * twice in both exports.
     */
    public void recordServiceUuid(String uuid) {
        if (uuids == null) {
            uuids = new ArrayList<>();
        }
        uuids.add(uuid);
    }

    /**
     * Acts only when vid is 0 and returns true only if deviceType changed. Mapping: "0"
     * gives type 1 with hidMode 2, "1" gives 1, "2" gives 0, "3" gives 3, and anything else gives
     * 1. hidMode is rewritten even when the result is false. A null value throws in the string
     * switch.
     */
    public boolean applyHidMode(String value) {
        DebugLog.logError("setHidMode:" + value);
        // A nonzero vid leaves deviceType and hidMode untouched. The string therefore takes effect
        // only while vid is 0, for example before setVid or after clearDeviceInfo.
        if (vid == 0) {
            // hidMode is set to 3 before the switch, so only "0" leaves it at another value. For
            // example, "1" with deviceType already 1 sets hidMode to 3 and returns false.
            int mode = 3;
            hidMode = mode;
            // A null value throws NullPointerException here, after hidMode has already been set to
            // 3.
            switch (value) {
                case "0":
                    // "0" keeps device type 1 but selects HID mode 2
                    mode = 1;
                    hidMode = 2;
                    break;
                case "1":
                    mode = 1;
                    break;
                case "2":
                    mode = 0;
                    break;
                case "3":
                    mode = 3;
                    break;
                default:
                    mode = 1;
            }
            if (deviceType != mode) {
                deviceType = mode;
                return true;
            }
        }
        return false;
    }

    public int getVid() {
        return vid;
    }

    public int getHidMode() {
        return hidMode;
    }

    public void setHidMode(int hidMode) {
        this.hidMode = hidMode;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setWorkMode(byte workMode) {
        this.workMode = workMode;
    }

    public int getPid() {
        return pid;
    }

    public byte getWorkMode() {
        return workMode;
    }

    public void setServiceUuid(UUID serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    public void setNotifyUuid(UUID notifyUuid) {
        this.notifyUuid = notifyUuid;
    }

    public void setWriteUuid(UUID writeUuid) {
        this.writeUuid = writeUuid;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public UUID getNotifyUuid() {
        return notifyUuid;
    }

    public UUID getWriteUuid() {
        return writeUuid;
    }

    /**
     * Restores identity and mode fields only. uuids, the service/notify/write UUIDs, battery
     * values, map limits, mapVersion and servicesReady keep their current values.
     */
    public void clearDeviceInfo() {
        // Unlike setDeviceName with an empty name, this keeps uuids, so a later getBaseParams
        // still exports the previous list.
        bluetoothName = "";
        address = "";
        factoryName = "";
        bluetoothType = 0;
        connectionState = 0;
        deviceType = 1;
        hidMode = 3;
        isSelf = false;
        pid = 0;
        vid = 0;
        projectName = "";
        firmwareVersion = "";
        workMode = 0;
    }

    public void setBatteryState(byte batteryState) {
        this.batteryState = batteryState;
    }

    /**
     * setBatteryState must be called first. State 0 picks by level: below 30, 30–60, 61–90, above
     * 90. State 1 shows charging, and 2 shows the full icon. Any other state keeps the previous
     * icon. level is a signed byte, so a raw 200 arrives as -56 and picks the lowest icon.
     */
    public void updateBatteryIcon(byte level) {
        if (batteryState == 0) {
            if (level < 30) {
                batteryIcon = R.drawable.home_main_device_battery1;
            } else if (level <= 60) {
                batteryIcon = R.drawable.home_main_device_battery2;
            } else if (level <= 90) {
                batteryIcon = R.drawable.home_main_device_battery3;
            } else {
                batteryIcon = R.drawable.home_main_device_battery4;
            }
        } else if (batteryState == 1) {
            batteryIcon = R.drawable.home_main_device_battery_charging;
        } else if (batteryState == 2) {
            batteryIcon = R.drawable.home_main_device_battery4;
        }
    }

    public int getBatteryIcon() {
        return batteryIcon;
    }

    public void setMapVersion(int mapVersion) {
        this.mapVersion = mapVersion;
    }

    public int getMapVersion() {
        return mapVersion;
    }

    public int getMaxJoystickCount() {
        return maxJoystickCount;
    }

    public void setMaxJoystickCount(int maxJoystickCount) {
        this.maxJoystickCount = maxJoystickCount;
    }

    public int getMaxKeyCount() {
        return maxKeyCount;
    }

    public void setMaxKeyCount(int maxKeyCount) {
        this.maxKeyCount = maxKeyCount;
    }

    public int getMaxMapCount() {
        return maxMapCount;
    }

    public void setMaxMapCount(int maxMapCount) {
        this.maxMapCount = maxMapCount;
    }

    public int getMaxMacroCount() {
        return maxMacroCount;
    }

    public void setMaxMacroCount(int maxMacroCount) {
        this.maxMacroCount = maxMacroCount;
    }

    public int getMaxMacroPoints() {
        return maxMacroPoints;
    }

    public void setMaxMacroPoints(int maxMacroPoints) {
        this.maxMacroPoints = maxMacroPoints;
    }

    public boolean isLargeMapSaveSupported() {
        return largeMapSaveSupported;
    }

    public void setLargeMapSaveSupported(boolean largeMapSaveSupported) {
        this.largeMapSaveSupported = largeMapSaveSupported;
    }
}
