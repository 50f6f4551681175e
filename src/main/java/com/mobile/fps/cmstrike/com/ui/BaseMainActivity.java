/*
 * Base activity that the Unity game talks to. It keeps a static reference to the live instance and
 * stores the last role the game reported in the playerid1, rolename1, rolelevel1 and serverid1
 * fields. It forwards the game's Platform calls and the lifecycle events to abstract hooks that a
 * subclass implements. onCreate registers the activity with ActivityUtil and, unless turned off,
 * makes the window full screen; onDestroy removes the registration and the static reference before
 * calling onNDDestroy.
 */
package com.mobile.fps.cmstrike.com.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.mobile.fps.cmstrike.com.R;
import com.mobile.fps.cmstrike.com.utils.NotchUtils;
import com.mobile.fps.cmstrike.com.utils.SystemUtil;
import com.nidong.cmswat.baseapi.ui.BaseNDActivity;
import com.nidong.cmswat.baseapi.utils.ActivityUtil;
import com.nidong.cmswat.baseapi.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity the game calls into. The game's Platform calls are handed on to the ...ND hooks,
 * and the lifecycle to the onND... hooks.
 */
public abstract class BaseMainActivity extends BaseNDActivity {
    /**
     * Static, so code without an activity reference can reach the current screen; it is set in
     * onCreate and cleared in onDestroy only while it still points to this activity.
     */
    public static BaseMainActivity instance;
    public Activity act;

    /**
     * The role, as the game last reported it.
     */
    public String playerid1 = "";
    public String rolename1 = "";
    public String rolelevel1 = "";
    public String serverid1 = "";

    /**
     * The price of the purchase under way, and the values sent with its temp order and analytics.
     */
    public String price1 = "";
    public String ext = "";
    public String regist = "";
    public String symbol = "USD";

    /**
     * Whether onCreate fits the screen (full screen, into the display cutout).
     */
    private boolean changeScreenRate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        act = this;
        ActivityUtil.add(this);
        // Turning this off only takes effect if setChangeScreenRate(false) runs before this point,
        // for example in a subclass before it calls super.onCreate.
        if (changeScreenRate) {
            NotchUtils.fitScreen(this);
        }
    }

    public void setChangeScreenRate(boolean changeScreenRate) {
        this.changeScreenRate = changeScreenRate;
    }

    /**
     * Posts to the UI thread, so callers on other threads can use it; each new toast replaces the
     * one before through ToastUtil.
     */
    public void T(final String msg) {
        runOnUiThread(() -> ToastUtil.showToast(this, msg));
    }

    public String getChannelid() {
        return SystemUtil.getChannelid(this);
    }

    public String getGameId() {
        return getString(R.string.game_id);
    }

    /**
     * The game's new role, as JSON with RoleInfo's field names.
     */
    public void PlatformCreateRole(String json) {
        // Text that fails to parse is dropped: the role fields keep their old values and the hook
        // is not called. The hook receives the raw JSON text, not the parsed object.
        if (setRole(json) != null) {
            PlatformCreateInfoND(json);
        }
    }

    /**
     * The game's current role, as JSON with RoleInfo's field names.
     */
    public void PlatformRoleInfo(String json) {
        JSONObject role = setRole(json);
        // Four values come from the fields setRole just stored, the other four straight from the
        // JSON. optString gives "" for a missing key, so {"playerid":"p1"} reaches the hook with
        // empty sendtype, viplevel, servername and laborunion.
        if (role != null) {
            PlatformRoleInfoND(role.optString("sendtype"), playerid1, rolename1, rolelevel1,
                    role.optString("viplevel"), serverid1, role.optString("servername"),
                    role.optString("laborunion"));
        }
    }

    /**
     * Overwrites all four role fields, with "" where a key is missing, and returns the parsed
     * object; text that is not JSON returns null and leaves the fields untouched.
     */
    private JSONObject setRole(String json) {
        try {
            JSONObject role = new JSONObject(json);
            playerid1 = role.optString("playerid");
            rolename1 = role.optString("rolename");
            rolelevel1 = role.optString("rolelevel");
            serverid1 = role.optString("serverid");
            return role;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The app's page in the store, in the browser where there is no store.
     */
    public void PlatFormRate() {
        // The market: scheme opens only when a store app handles it; without one startActivity
        // throws ActivityNotFoundException and the https address for the same package is opened
        // instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    @Override
    protected void onResume() {
        // Each lifecycle override calls super first and then its hook, so subclasses see the event
        // after the framework has handled it.
        super.onResume();
        onNDResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onNDPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        onNDStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        onNDRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtil.del(this);
        // A newer instance may already have replaced the static reference; this check keeps an
        // older activity's destruction from clearing it.
        if (instance == this) {
            instance = null;
        }
        onNDDestroy();
    }

    /**
     * Called with the raw role JSON, after PlatformCreateRole has stored the role fields.
     */
    public abstract void PlatformCreateInfoND(String info);

    /**
     * Called from PlatformRoleInfo; playerid, rolename, rolelevel and serverid are the values just
     * stored in the fields.
     */
    public abstract void PlatformRoleInfoND(String sendtype, String playerid, String rolename, String rolelevel,
                                            String viplevel, String serverid, String svrname, String laborunion);

    public abstract void PlatformPayND(String productId, String productName, String productDesc, String price,
                                       String extra1, String extra2, String extra3, String extra4, String extra5,
                                       String extra6);

    public abstract void PlatformExitGameND();

    public abstract void PlatformExitCallbackND();

    public abstract void PlatformOpenZhiboND(String json);

    public abstract void PlatformLoginND();

    public abstract void PlatformLogoutND();

    public abstract void PlatformOpenURLND(String url);

    public abstract void PlatformOpenQQND(String qqnum);

    public abstract void PlatformLevelUpND(String level);

    public abstract void PlatformShareND(String content);

    public abstract void PlatformRegistNotifyND(String value);

    public abstract void PlatformUnRegistNotifyND(String value);

    public abstract String PlatformSdkIdND();

    public abstract void PlatformInitND();

    public abstract void onNDActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onNDResume();

    public abstract void onNDPause();

    public abstract void onNDStop();

    public abstract void onNDRestart();

    public abstract void onNDDestroy();
}
