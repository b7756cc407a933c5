/*
 * Caches brand lists as JSON text in the private "Branddata" preferences file, using one key for
 * general brands and two keys for hub and tyre brands. The setters serialize a JSONArray with
 * toString. Each getter parses the stored text back and returns null when the key is missing or
 * empty, or when the text is not a valid JSON array; parse errors are only printed.
 */
package com.ralsazo.chebymall.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

public class GetBranddataUtil {
    public static void setBranddata(Context context, JSONArray jsonarray) {
        String Preference_NAME = "Branddata";
        SharedPreferences myData = context.getSharedPreferences(Preference_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myData.edit();
        // jsonarray must not be null, since toString is called on it.
        editor.putString("branddata", jsonarray.toString());
        editor.commit();
    }

    public static void setHubTyreBranddata(Context context, JSONArray hub_jsonarray, JSONArray tyre_jsonarray) {
        String Preference_NAME = "Branddata";
        SharedPreferences myData = context.getSharedPreferences(Preference_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myData.edit();
        // Both arrays are written in one commit, so the hub and tyre entries are saved together;
        // neither array may be null.
        editor.putString("branddataHub", hub_jsonarray.toString());
        editor.putString("branddataTyre", tyre_jsonarray.toString());
        editor.commit();
    }

    public static JSONArray getBranddata(Context context) {
        String Preference_NAME = "Branddata";
        SharedPreferences myData = context.getSharedPreferences(Preference_NAME, context.MODE_PRIVATE); // 私有数据
        try {
            // An empty or missing value skips parsing and falls through to return null.
            if (!("".equals(myData.getString("branddata", ""))))
                return new JSONArray(myData.getString("branddata", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONArray getHubBranddata(Context context) {
        String Preference_NAME = "Branddata";
        SharedPreferences myData = context.getSharedPreferences(Preference_NAME, context.MODE_PRIVATE); // 私有数据
        try {
            if (!("".equals(myData.getString("branddataHub", ""))))
                return new JSONArray(myData.getString("branddataHub", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONArray getTyreBranddata(Context context) {
        String Preference_NAME = "Branddata";
        SharedPreferences myData = context.getSharedPreferences(Preference_NAME, context.MODE_PRIVATE); // 私有数据
        try {
            if (!("".equals(myData.getString("branddataTyre", ""))))
                return new JSONArray(myData.getString("branddataTyre", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
