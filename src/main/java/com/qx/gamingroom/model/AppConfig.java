/*
 * Describes the device and the app build, and converts that description to a JSON object or to a
 * map. Build fields are fixed at their defaults, while device fields stay null when the no-arg
 * constructor is used. Both converters read the current deviceIndex from the application on each
 * call, so the reported serverVersion follows that value rather than one captured at construction.
 */
package com.qx.gamingroom.model;

import com.qx.gamingroom.activity.MyApplication;
import com.qx.gamingroom.keymap.DebugLog;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig implements Serializable {
    /**
     * A fixed UID lets previously serialized instances still deserialize after compatible changes
     * to the class.
     */
    private static final long serialVersionUID = -1464943124832055225L;
    private String versionName = "V3.1.90";
    private int versionCode = 3190;
    private String buildType = "release";
    private String flavor = "aospGoogle";
    private String applicationId = "com.qx.gamingroom";
    private String brand;
    private String model;
    private String hardware;
    private String resolution;
    private String imei;
    private String androidVersion;
    private String serverIp;
    private String locale;

    public AppConfig() {

    }

    public AppConfig(String brand, String model, String hardware, String resolution, String imei, String androidVersion, String serverIp, String locale) {
        this.brand = brand;
        this.model = model;
        this.hardware = hardware;
        this.resolution = resolution;
        this.imei = imei;
        this.androidVersion = androidVersion;
        this.serverIp = serverIp;
        this.locale = locale;
    }

    /**
     * org.json drops a key whose value is null, so an unset field such as imei is absent from the
     * result rather than present as null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("brand", brand);
            json.put("model", model);
            json.put("hardware", hardware);
            json.put("resolution", resolution);
            json.put("imei", imei);
            json.put("androidVersion", androidVersion);
            json.put("serverIp", serverIp);
            json.put("version_name", versionName);
            json.put("version_code", versionCode);
            json.put("build_type", buildType);
            json.put("flavor", flavor);
            json.put("application_id", applicationId);
            json.put("locale", locale);
            json.put("serverVersion", MyApplication.getInstance().deviceIndex);
        } catch (JSONException e) {
            DebugLog.logError(e.getMessage());
        }

        return json;
    }

    /**
     * Puts fewer keys than toJson: there is no serverIp, version name or code, flavor or
     * application id. Null fields stay as keys with null values.
     */
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<>();
        try {
            map.put("brand", brand);
            map.put("model", model);
            map.put("hardware", hardware);
            map.put("resolution", resolution);
            map.put("imei", imei);
            map.put("androidVersion", androidVersion);
            map.put("build_type", buildType);
            map.put("locale", locale);
            // Converted to a String here, whereas toJson puts the raw field value.
            map.put("serverVersion", String.valueOf(MyApplication.getInstance().deviceIndex));
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
        }
        return map;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    /**
     * Returns the hardware field; there is no separate cpu field.
     */
    public String getCpu() {
        return hardware;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

}
