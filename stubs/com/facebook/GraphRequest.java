/*
 * Stand-in for the Facebook SDK's GraphRequest (see FacebookSdk). There is no Graph API here: a
 * "me" request answers with what the stand-in login knows of the user (id, name, email, limited to
 * the requested fields), and a DELETE of "me/permissions" revokes by answering success.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main thread, as the SDK does. */
    public void executeAsync() {
        // Unlike the SDK, which runs the request in the background and returns that task, this
        // builds the reply on the calling thread and posts only the callback.
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onCompleted(response);
            }
        });
    }

    private JSONObject answer() {
        JSONObject json = new JSONObject();
        try {
            String path = graphPath.replaceAll("^/+|/+$", "");
            if (httpMethod == HttpMethod.GET && path.equals("me") && accessToken != null) {
                String fields = parameters.getString("fields", "id,name");
                // Braced sub-selections are cut, so "picture{url}" becomes "picture"; only id,
                // name and email ever get values here.
                List<String> wanted = Arrays.asList(fields.replaceAll("\\{[^}]*\\}", "").split(","));
                String account = accessToken.getAccountName();
                if (wanted.contains("id")) json.put("id", accessToken.getUserId());
                if (wanted.contains("name")) json.put("name", account.replaceAll("@.*", ""));
                if (wanted.contains("email") && account.contains("@")) json.put("email", account);
            } else if (httpMethod == HttpMethod.DELETE) {
                json.put("success", true);
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return json;
    }
}
