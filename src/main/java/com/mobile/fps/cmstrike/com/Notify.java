/*
 * Builds the messages the Unity side receives. Every call ends in SendToUnity, which passes the
 * target game object, the method name and a text to UnityPlayer.UnitySendMessage. Login sends the
 * login result as JSON or an empty init signal, and SDK sends a Facebook id as plain text; all of
 * them address the Platform object.
 */
package com.mobile.fps.cmstrike.com;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Messages to the game, through Unity's UnitySendMessage.
 */
public class Notify {
    /**
     * The game object that takes the platform's messages.
     */
    public static final String PLATFORM = "Platform";

    public static void SendToUnity(String gameObject, String method, String message) {
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }

    public static class Login {

        public static void loginSuccess(String uid, String channelId, String token, String gameId) {
            loginSuccess(uid, channelId, token, gameId, null);
        }

        /**
         * The int is boxed so that the private variant writes a type key; the four-argument
         * overload passes null instead, and the key is left out.
         */
        public static void loginSuccess(String uid, String channelId, String token, String gameId, int type) {
            loginSuccess(uid, channelId, token, gameId, Integer.valueOf(type));
        }

        /**
         * The login as JSON: uid, channel_id, token, game_id, and type when one is given.
         */
        private static void loginSuccess(String uid, String channelId, String token, String gameId, Integer type) {
            Map<String, Object> login = new LinkedHashMap<>();
            login.put("uid", uid);
            login.put("channel_id", channelId);
            login.put("token", token);
            login.put("game_id", gameId);
            // For example loginSuccess(u, c, t, g, 2) adds "type":2 after game_id, while the
            // four-argument form yields just the four string keys in the order they are put.
            if (type != null) {
                login.put("type", type);
            }
            SendToUnity(PLATFORM, "PlatformLoginSuccess", new JSONObject(login).toString());
        }

        public static void sdkInit() {
            // The init signal carries no payload, only an empty string.
            SendToUnity(PLATFORM, "PlatformSdkInit", "");
        }
    }

    public static class SDK {

        public static void fbid(String facebookId) {
            SendToUnity(PLATFORM, "PlatformFbid", facebookId);
        }
    }
}
