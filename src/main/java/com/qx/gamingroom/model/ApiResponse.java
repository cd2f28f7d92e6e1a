/*
 * Wraps a JSON reply holding code, message and data, parsing the text once in the constructor;
 * data ends up as an object or as an array, never both.
 */
package com.qx.gamingroom.model;

import android.text.TextUtils;

import com.qx.gamingroom.keymap.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {
	private JSONObject root;
	private JSONObject dataObject;
	private JSONArray dataArray;
	private int code;
	private String message;

	public ApiResponse() {
		root = new JSONObject();
		code = -1;
	}

	public ApiResponse(String json) {
		root = new JSONObject();
		code = -1;

		try {
			// If parsing fails, root stays the empty object, so code becomes 0, not -1, and
			// message becomes empty.
			root = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (root != null) {
			// "data" may hold either an object or an array
			String dataString = root.optString("data");
			if (!TextUtils.isEmpty(dataString)) {
				try {
					// A data value that is neither, such as 5, fails both parses and leaves both
					// fields null.
					dataObject = new JSONObject(dataString);
				} catch (JSONException e) {
					try {
						dataArray = new JSONArray(dataString);
					} catch (JSONException e1) {
						DebugLog.logError("dataArray e");
					}
				}
			}
			code = root.optInt("code");
			message = root.optString("message");
		}

	}

	@Override
	public String toString() {
		return root.toString();
	}

	public int getCode() {
		return code;
	}

	public JSONObject getDataObject() {
		return dataObject;
	}

	public JSONArray getDataArray() {
		return dataArray;
	}

}
