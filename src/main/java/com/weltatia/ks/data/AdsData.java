package com.weltatia.ks.data;

import com.weltatia.ks.utils.JSONConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One ad slide from the login reply's list (stored as "ADS_LIST"): its id, the Base64 picture and
 * an optional link with its title.
 */
public class AdsData implements Serializable {
    public String id;
    public String popupImg;
    public String linkUrl;
    public String linkTitle;

    /**
     * Reads the stored JSON array; text that is not a JSON array gives no slides.
     */
    public static AdsData[] fromJsonArray(String json) {
        try {
            // All or nothing: one item that is not a JSON object throws, and then no slides are
            // returned at all.
            JSONArray array = new JSONArray(json);
            AdsData[] ads = new AdsData[array.length()];
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                AdsData ad = new AdsData();
                // optString gives "" for a missing key, so no field read here is ever null.
                ad.id = item.optString(JSONConstant.recordId);
                ad.popupImg = item.optString(JSONConstant.popupImg);
                ad.linkUrl = item.optString(JSONConstant.linkUrl);
                ad.linkTitle = item.optString(JSONConstant.linkTitle);
                ads[i] = ad;
            }
            return ads;
        } catch (JSONException e) {
            return new AdsData[0];
        }
    }
}
