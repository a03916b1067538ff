package com.android.library.http.utils;

import android.content.Context;

import com.android.apps.config.Config;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventDataEnricher {

	public static JSONObject addDeviceInfo(JSONObject jobj, Context context) {
		try {
			jobj.put("sendTime", System.currentTimeMillis());
			jobj.put("IMEI1", DeviceUtil.getImei(context));
			jobj.put("andId", DeviceUtil.getAndroidId(context));
			jobj.put("gaid", DeviceUtil.getGaid(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj;
	}

	public static JsonObject addDeviceInfoToGson(JsonObject jobj, Context context) {
		jobj.addProperty("sendTime", Long.valueOf(System.currentTimeMillis()));
		jobj.addProperty("IMEI1", DeviceUtil.getImei(context));
		jobj.addProperty("andId", DeviceUtil.getAndroidId(context));
		jobj.addProperty("gaid", DeviceUtil.getGaid(context));
		return jobj;
	}

	public static JSONArray encryptValues(Context context, JSONObject object) {
		JSONArray jsonArray = null;
		try {
			jsonArray = object.getJSONArray("values".toString());
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject parentJsonObject = jsonArray.getJSONObject(i);
				jsonArray.put(i, Config.getInstance(context).encryptConfig(DeviceUtil.getAndroidId(context), parentJsonObject.toString()));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return jsonArray;
	}
}
