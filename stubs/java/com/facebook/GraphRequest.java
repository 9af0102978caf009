// Stand-in for the Facebook SDK's GraphRequest: answers the "me" request from the account behind the access token, with no network.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    /** Answers on the main thread, after the caller returns. */
    public void executeAsync() {
        // Unlike the SDK's executeAsync, which returns a GraphRequestAsyncTask for the running
        // request, this returns nothing and builds the answer on the calling thread before posting
        // it, so the caller gets no handle to wait on or cancel.
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookException("An active access token must be used"));
        }
        Set<String> fields = requestedFields();
        JSONObject me = new JSONObject();
        try {
            me.put("id", accessToken.getUserId());
            if (fields.contains("name") && accessToken.getName() != null) {
                me.put("name", accessToken.getName());
            }
            if (fields.contains("email") && accessToken.getEmail() != null
                    && accessToken.getPermissions().contains("email")) {
                me.put("email", accessToken.getEmail());
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
        return new GraphResponse(me, null);
    }

    /** Field names of the "fields" parameter, without modifiers such as ".type(large)"; id and name by default. */
    private Set<String> requestedFields() {
        Set<String> fields = new LinkedHashSet<>();
        String list = parameters.getString("fields");
        if (list == null || list.trim().isEmpty()) {
            fields.add("id");
            fields.add("name");
            return fields;
        }
        for (String field : list.split(",")) {
            String name = field.trim();
            int modifier = name.indexOf('.');
            if (modifier >= 0) {
                name = name.substring(0, modifier);
            }
            if (!name.isEmpty()) {
                fields.add(name);
            }
        }
        return fields;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
