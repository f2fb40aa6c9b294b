/*
 * Static helpers that POST to the app's server endpoints and report the outcome through
 * APIInterface. Each builds a PostConnection with a request body, which is either the caller's
 * string passed through unchanged or, for the cloud read and write calls, JSON assembled from
 * stored credentials. Most calls go through checkNetworkAndSend, which shows a warning dialog
 * instead of sending when no network is active; verifyToken alone goes straight to sendRequest.
 * sendRequest turns connection results into onSuccess or onFailure, and notifyResult drops them
 * when the callback is null.
 */
package com.weltatia.ks.service;

import android.content.Context;

import com.weltatia.ks.connection.ConnectionListener;
import com.weltatia.ks.connection.PostConnection;
import com.weltatia.ks.customizabletasks.R;
import com.weltatia.ks.utils.AppSettings;
import com.weltatia.ks.utils.Config;
import com.weltatia.ks.utils.JSONConstant;
import com.weltatia.ks.utils.Logger;
import com.weltatia.ks.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import com.afollestad.materialdialogs.MaterialDialog;

public class RestAPI {

    /**
     * The caller supplies the complete request body; this method adds nothing to it.
     */
    public static void signUp(Context context, String data, APIInterface callback) {
        String url = "https://server.example:443/LogicWebAdmin/rest/logicapp/signup";
        Logger.info("RestAPI", "[URL] : " + url);
        PostConnection c = new PostConnection(url);
        c.setRequestBody(data);
        checkNetworkAndSend(context, c, callback);
    }

    public static void activate(Context context, String data, APIInterface callback){
        String url = "https://server.example:443/LogicWebAdmin/rest/logicapp/activate";
        Logger.info("RestAPI", "[URL] : " + url);
        PostConnection c = new PostConnection(url);
        c.setRequestBody(data);
        // Logs the caller's body unfiltered at debug level.
        Logger.debug("RestAPI", "[RawData] : " + data);
        checkNetworkAndSend(context, c, callback);
    }

    public static void forgotPassword(Context context, String data, APIInterface callback){
        String url = "https://server.example:443/LogicWebAdmin/rest/logicapp/forgotpwd";
        Logger.info("RestAPI", "[URL] : " + url);
        PostConnection c = new PostConnection(url);
        c.setRequestBody(data);
        checkNetworkAndSend(context, c, callback);
    }

    public static void changePassword(Context context, String data, APIInterface callback){
        String url = "https://server.example:443/LogicWebAdmin/rest/logicapp/changepwd";
        Logger.info("RestAPI", "[URL] : " + url);
        PostConnection c = new PostConnection(url);
        c.setRequestBody(data);
        checkNetworkAndSend(context, c, callback);
    }

    public static void upgrade(Context context, String data, APIInterface callback){
        String url = "https://server.example:443/LogicWebAdmin/rest/logicapp/upgrade";
        Logger.info("RestAPI", "[URL] : " + url);
        PostConnection c = new PostConnection(url);
        c.setRequestBody(data);
        Logger.debug("RestAPI", "[RawData] : " + data);
        checkNetworkAndSend(context, c, callback);
    }

    public static void cloudLogin(Context context, String data, APIInterface callback){
        String url = "https://server.example:443/LogicWebAdmin/rest/logicapp/cloud/login";
        Logger.info("RestAPI", "[URL] : " + url);
        PostConnection c = new PostConnection(url);
        c.setRequestBody(data);
        checkNetworkAndSend(context, c, callback);
    }

    public static void cloudLogout(Context context, String data, APIInterface callback){
        String url = "https://server.example:443/LogicWebAdmin/rest/logicapp/cloud/logout";
        Logger.info("RestAPI", "[URL] : " + url);
        PostConnection c = new PostConnection(url);
        c.setRequestBody(data);
        checkNetworkAndSend(context, c, callback);
    }

    public static void readCloud(Context context, int index, APIInterface callback){
        String url = "https://server.example:443/LogicWebAdmin/rest/logicapp/cloud/read";
        Logger.info("RestAPI", "[URL] : " + url);
        try{
            // Missing credentials default to empty strings, so the request is still sent and any
            // rejection comes from the server.
            String username = AppSettings.getLogicString(context, "USERNAME", "");
            String token = AppSettings.getLogicString(context, "TOKEN", "");
            JSONObject payload = new JSONObject();
            payload.put(JSONConstant.username, username);
            payload.put(JSONConstant.token, token);
            payload.put(JSONConstant.appId, Config.productCode);
            // bufferIdx picks which stored cloud buffer the server reads.
            payload.put(JSONConstant.bufferIdx, index);

            PostConnection c = new PostConnection(url);
            c.setRequestBody(payload.toString());
            // log the request without the session token
            JSONObject logged = new JSONObject(payload.toString());
            logged.remove(JSONConstant.token);
            Logger.debug("RestAPI", "[RawData] : " + logged.toString());
            checkNetworkAndSend(context, c, callback);
        }catch (JSONException ex){
            Logger.error("RestAPI", Utils.getStackTraceString(ex));
        }
    }

    public static void writeCloud(Context context, int index, String data, APIInterface callback){
        String url = "https://server.example:443/LogicWebAdmin/rest/logicapp/cloud/write";
        Logger.info("RestAPI", "[URL] : " + url);
        try{
            String username = AppSettings.getLogicString(context, "USERNAME", "");
            String token = AppSettings.getLogicString(context, "TOKEN", "");
            JSONObject payload = new JSONObject();
            payload.put(JSONConstant.username, username);
            payload.put(JSONConstant.token, token);
            payload.put(JSONConstant.appId, Config.productCode);
            // data is stored as a JSON string value, so any quotes or control characters it
            // contains are escaped by JSONObject.
            payload.put(JSONConstant.buffer, data);
            payload.put(JSONConstant.bufferIdx, index);

            PostConnection c = new PostConnection(url);
            c.setRequestBody(payload.toString());
            // log the request without the session token
            JSONObject logged = new JSONObject(payload.toString());
            logged.remove(JSONConstant.token);
            Logger.debug("RestAPI", "[RawData] : " + logged.toString());
            checkNetworkAndSend(context, c, callback);
        }catch (JSONException ex){
            Logger.error("RestAPI", Utils.getStackTraceString(ex));
        }
    }

    public static void resendActivationCode(Context context, String data, APIInterface callback){
        String url = "https://server.example:443/LogicWebAdmin/rest/logicapp/resend-activation-code";
        Logger.info("RestAPI", "[URL] : " + url);
        PostConnection c = new PostConnection(url);
        c.setRequestBody(data);
        Logger.debug("RestAPI", "[RawData] : " + data);
        checkNetworkAndSend(context, c, callback);
    }

    /**
     * The Context parameter is unused, so no network check or warning dialog happens before
     * sending.
     */
    public static void verifyToken(Context c, String data, APIInterface callback){
        String url = "https://server.example:443/LogicWebAdmin/rest/logicapp/cloud/verify-token";
        Logger.info("RestAPI", "[URL] : " + url);
        PostConnection con = new PostConnection(url);
        con.setRequestBody(data);

        sendRequest(con, callback);
    }

    /**
     * Registers the listener before calling send so no result can arrive before it is in place.
     */
    public static void sendRequest(PostConnection c, final APIInterface callback) {
        c.setListener(new ConnectionListener() {
            @Override
            public void onFailure(int i, Object o) {
                Logger.debug("RestAPI", o.toString());
                notifyResult(o, false, callback);
            }

            @Override
            public void onSuccess(int i, Object o) {
                Logger.debug("RestAPI", o.toString());
                // If the callback's onSuccess throws, the exception is delivered again through
                // onFailure, so one request can reach both onSuccess and onFailure.
                try{
                    notifyResult(o, true, callback);
                }catch (Exception e){
                    Logger.error("RestAPI", Utils.getStackTraceString(e));
                    notifyResult(e, false, callback);
                }

            }
        });
        c.send();
    }

    /**
     * context has to be able to show a dialog, such as an Activity, because the offline path opens
     * a MaterialDialog on it.
     */
    public static void checkNetworkAndSend(Context context, PostConnection c, final APIInterface callback) {
        if(!Utils.hasActiveNetwork(context)){
            // The dialog text depends on whether Wi-Fi is connected, but onWarning below always
            // receives the generic no-internet message.
            String message = Utils.isWifiConnected(context) ?
                    "There is an error occurred in your current Wifi network. Please change to your mobile data and try again"
                    :
                    "Internet connection is not detected. If you are using public Wifi network (e.g. school, hospital, cafe, restaurant...) please switch it to mobile data network and try again.";
            new MaterialDialog.Builder(context)
                    .title("Warning")
                    .content(message)
                    .positiveText(R.string.action_ok)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // The caller hears about the missing network only after the user taps
                            // OK; the request is never sent on this path.
                            callback.onWarning("Internet connection is not detected. If you are using public Wifi network (e.g. school, hospital, cafe, restaurant...) please switch it to mobile data network and try again.");
                        }
                    })
                    .build()
                    .show();
        }else{
            sendRequest(c, callback);
        }
    }

    /**
     * Routes a result to onSuccess or onFailure; with a null callback the outcome is only logged
     * when it failed.
     */
    private static void notifyResult(Object data, boolean success, APIInterface callback){
        if(callback != null){
            if(success){
                Logger.debug("RestAPI", "notifyDataFetched success");
                callback.onSuccess(data);
            } else{
                Logger.error("RestAPI", "notifyDataFetched failed");
                callback.onFailure(data);
            }
        }
    }

    /**
     * onSuccess and onFailure receive the connection's result object, or the exception thrown by
     * onSuccess; onWarning receives the offline message string.
     */
    public interface APIInterface{
        public void onSuccess(Object data);
        public void onFailure(Object data);
        public void onWarning(Object data);
    }
}
