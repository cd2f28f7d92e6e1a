/*
 * Wraps one game object from the server's list as read-only fields, all filled once in the
 * constructor.
 */
package com.qx.gamingroom.model;

import org.json.JSONObject;

/**
 * One game of the server's game list (getGameList). Presets are joined to it by "gameId" ==
 * getGameId(). A null object gives an entry with id 0 and empty strings.
 */
public class GameEntry {
	private int gameId;
	private String name;
	private String appId;
	private String appVersion;
	private String deviceType;
	private String downloadUrl;
	private String previewUrl;

	public GameEntry(JSONObject json) {
		if (json == null) {
			json = new JSONObject();
		}
		// optInt and optString do not throw. A missing or unconvertible "id" gives 0, and a
		// missing string key gives "".
		gameId = json.optInt("id");
		name = json.optString("name");
		appId = json.optString("appId");
		appVersion = json.optString("appVersion");
		deviceType = json.optString("deviceType");
		downloadUrl = json.optString("downloadUrl");
		previewUrl = json.optString("previewUrl");
	}

	public int getGameId() {
		return gameId;
	}

	public String getName() {
		return name;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}
}
