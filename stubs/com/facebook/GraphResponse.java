// Stand-in for the Facebook SDK's GraphResponse: the JSON answer of the Graph server.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphResponse {
    private final String body;
    private JSONObject json;

    GraphResponse(String body) {
        this.body = body;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            json = null;
        }
    }

    static GraphResponse error(String message) {
        return new GraphResponse("{\"error\":{\"message\":" + JSONObject.quote(message) + "}}");
    }

    /** As in the SDK, there is no JSON object when the request failed or the server answered an error. */
    public JSONObject getJSONObject() {
        return json == null || json.has("error") ? null : json;
    }

    @Override
    public String toString() {
        return "{Response: " + body + "}";
    }
}
