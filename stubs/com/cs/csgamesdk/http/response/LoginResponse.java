// Stand-in for the CS channel SDK's login answer, which can't be had here.
package com.cs.csgamesdk.http.response;

import org.json.JSONObject;

/**
 * Account data of a successful channel login (the "data" object of the /sdk/login answer).
 */
public class LoginResponse {
    private final Data data;

    public LoginResponse(Data data) {
        this.data = data;
    }

    /**
     * Reads user_id, username, access_token and timestamp from the answer's "data" object.
     */
    public static LoginResponse fromJson(JSONObject data) {
        return new LoginResponse(new Data(data.optString("user_id"), data.optString("username"),
                data.optString("access_token"), data.optString("timestamp")));
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private final String user_id;
        private final String username;
        private final String access_token;
        private final String timestamp;

        public Data(String userId, String username, String accessToken, String timestamp) {
            this.user_id = userId;
            this.username = username;
            this.access_token = accessToken;
            this.timestamp = timestamp;
        }

        public String getUser_id() { return user_id; }
        public String getUsername() { return username; }
        public String getAccess_token() { return access_token; }
        public String getTimestamp() { return timestamp; }
    }
}
