package com.base.http;

import android.content.Context;

import com.base.nd.R;
import com.mobile.fps.cmstrike.com.net.api.NDBaseHttpUtils;

import java.net.URLEncoder;

/**
 * The game server's requests. Each posts its values, form-encoded, to a path under API_HEAD and
 * returns the JSON body, or null when the request failed.
 */
public class CommonAPI {

    private static String post(Context context, String path, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(keysAndValues[i + 1]), "UTF-8"));
        }
        return NDBaseHttpUtils.Http.post(context, context.getString(R.string.API_HEAD) + path, body.toString());
    }

    /**
     * {"result":0,"update":1,"url":...} when this version code must be replaced, else update 0.
     */
    public static String forceUpdate(Context context, String channelId, int versionCode) throws Exception {
        return post(context, "force_update", "package", context.getPackageName(), "channel_id", channelId,
                "version", String.valueOf(versionCode));
    }

    /**
     * {"result":0,"update":1,"url":...,"md5":...,"version":...} when a newer DLL than version is
     * there, else update 0.
     */
    public static String checkDll(Context context, String channelId, int version) throws Exception {
        return post(context, "dll_check", "package", context.getPackageName(), "channel_id", channelId,
                "version", String.valueOf(version));
    }

    /**
     * {"result":0,"orderid":...}: the order that a store purchase is delivered against.
     */
    public static String getTempOrder(Context context, String packageName, String channelId, String uid,
                                      String playerId, String serverId, String extra, String ext, String regist) throws Exception {
        return post(context, "temp_order", "package", packageName, "channel_id", channelId, "uid", uid,
                "player_id", playerId, "server_id", serverId, "extra", extra, "ext", ext, "regist", regist);
    }

    public static String deliverGoods(Context context, String orderId, String uid, String packageName,
                                      String productId, String purchaseToken, String playerId, String serverId,
                                      String extra, String referenceId) throws Exception {
        return post(context, "deliver_goods", "order_id", orderId, "uid", uid, "package", packageName,
                "product_id", productId, "token", purchaseToken, "player_id", playerId, "server_id", serverId,
                "extra", extra, "reference_id", referenceId);
    }

    public static String Pay(Context context, String playerId, String roleName, String serverId, String productId,
                             String price, String orderId, String reason, int status) throws Exception {
        return post(context, "pay", "player_id", playerId, "role_name", roleName, "server_id", serverId,
                "product_id", productId, "price", price, "order_id", orderId, "reason", reason,
                "status", String.valueOf(status));
    }

    /**
     * A GetPayRecord: the player's pay records after flag, and the flag to send next time.
     */
    public static String get_record(Context context, String gameId, String serverId, String playerId,
                                    String flag) throws Exception {
        return post(context, "pay_record", "game_id", gameId, "server_id", serverId, "player_id", playerId,
                "flag", flag);
    }

    /**
     * {"exist":"0"} the first time the server hears of this device, {"exist":"1"} after.
     */
    public static String getDeviceExit(Context context, String deviceCode) throws Exception {
        return post(context, "device_exist", "device_code", deviceCode);
    }
}
