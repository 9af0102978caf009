// Stand-in for the Facebook SDK's GraphResponse: the JSON body of a Graph answer.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;
    private final FacebookException error;

    GraphResponse(JSONObject jsonObject, FacebookException error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "GraphResponse{" + (error != null ? "error=" + error.getMessage() : jsonObject) + "}";
    }
}
