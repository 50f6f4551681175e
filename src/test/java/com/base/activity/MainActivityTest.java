/*
 * Robolectric tests that start MainActivity and drive it through its Platform entry points,
 * checking what reaches the game, the logs and the started activities. Each test begins with a
 * fresh activity and a fixed Android ID. unity() lists the messages sent to the game in the form
 * object.method(message), logs(tag) lists the lines recorded under a tag, and waitFor holds the
 * test until background work makes a condition true.
 */
package com.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.base.nd.AppTestBase;
import com.base.nd.R;
import com.base.nd.activity.LoginActivity;
import com.base.nd.activity.MainActivity;
import com.base.http.CommonAPI;
import com.base.utils.UUIDUtils;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.mobile.fps.cmstrike.com.utils.SharedPreUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

public class MainActivityTest extends AppTestBase {
    /**
     * One role in the JSON shape that PlatformCreateRole and PlatformRoleInfo read; p1, Ann, 7 and
     * s1 reappear in the checks, for example in the live stream URL.
     */
    private static final String ROLE = "{\"playerid\":\"p1\",\"rolename\":\"Ann\",\"rolelevel\":\"7\","
            + "\"serverid\":\"s1\",\"sendtype\":\"login\",\"viplevel\":\"2\",\"servername\":\"One\",\"laborunion\":\"U\"}";
    private MainActivity main;

    @Before
    public void startMain() {
        // Set before the activity starts, so the user id picked at start-up is known: without an
        // advertising id, the tests expect android-id-1.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "android-id-1");
        main = Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * What IronSource calls when a shown ad has rewarded the player.
     */
    private static void adRewards() throws Exception {
        // Reads the registered rewarded-video listener from IronSource's private static field and
        // fires a reward on it, then runs the main looper so any posted work reaches the game.
        Field listener = IronSource.class.getDeclaredField("rewardedVideoListener");
        listener.setAccessible(true);
        ((RewardedVideoListener) listener.get(null)).onRewardedVideoAdRewarded(new Placement(1, "p", "gems", 1));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void adRewardsReachTheGameOnlyAfterTheAd() throws Exception {
        // Waits until start-up has configured the analytics user id, so the later log checks see a
        // finished start.
        waitFor(() -> logs("GameAnalytics").contains("configureUserId android-id-1"));
        main.PlatformShowAd(5);
        // With no ad ready, showing one only shows a toast and sends nothing to the game.
        assertEquals("AD is not available, try later plz", ShadowToast.getTextOfLatestToast());
        assertTrue(unity().isEmpty());
        adRewards();
        main.PlatformSendAdType("{\"pos\":104,\"currid\":\"12\",\"fireType\":\"3\"}");
        // Only two messages so far: the ad type just set does not apply to the reward that has
        // already happened.
        assertEquals(2, unity().size());
        adRewards();
        main.PlatformSendAdType("{\"pos\":104}");
        main.PlatformSendAdType("{\"pos\":1001002}");
        adRewards();
        // Each reward uses the ad type set before it and is followed by ADSuccessCallback: the
        // first uses the 5 from PlatformShowAd, the second pos 104 with currid|fireType as 12|3,
        // and the third pos 1001002, the last type set.
        assertEquals(Arrays.asList("Platform.PlatformAdRewardWithID(5)", "Platform.PlatformADSuccessCallback()",
                "Platform.PlatformTargetVedio(12|3)", "Platform.PlatformADSuccessCallback()",
                "Platform.PlatformSplashADRew()", "Platform.PlatformADSuccessCallback()"), unity());
        // The first reward also records an analytics design event for ad type 5 with record 1.
        assertTrue(logs("GameAnalytics").contains("design event_ad:type_5:record_1 1.0 {record=1, type=5}"));
    }

    @Test
    public void designEventsGoToGameAnalytics() {
        main.PlatformSendToSDKDot("{\"s1\":\"event_xsyd\",\"s2\":\"2|0\"}");
        main.PlatformSendToSDKDot("{\"s1\":\"event_drcg_1\",\"s2\":\"3|1\"}");
        main.PlatformSendToSDKDot("{\"s1\":\"event_drpve_1\",\"s2\":\"4|0\"}");
        main.PlatformSendToSDKDot("{\"s1\":\"event_other\",\"s2\":\"\"}");
        // Text that is not JSON adds no line, so the last four lines belong to the four valid
        // events.
        main.PlatformSendToSDKDot("not json");
        // s2 is split on | into two parameters named by the event: step and skip for event_xsyd,
        // level and record for event_drcg_1 and event_drpve_1. For example, 2|0 becomes
        // step_2:skip_0 with {step=2, skip=0}, and an empty s2 gives no parameters.
        assertEquals(Arrays.asList("design event_xsyd:step_2:skip_0 1.0 {step=2, skip=0}",
                "design event_drcg_1:level_3:record_1 1.0 {level=3, record=1}",
                "design event_drpve_1:level_4:record_0 1.0 {level=4, record=0}",
                "design event_other 1.0 {}"), logs("GameAnalytics").subList(logs("GameAnalytics").size() - 4,
                logs("GameAnalytics").size()));
    }

    @Test
    public void userIdAtStartIsTheAndroidIdWithoutAnAdvertisingId() {
        waitFor(() -> logs("GameAnalytics").contains("configureUserId android-id-1"));
        // With no advertising id, the static mAdvertisingId holds the Android ID, which IronSource
        // also receives as its user id.
        assertEquals("android-id-1", CommonMainActivity.mAdvertisingId);
        assertTrue(logs("IronSource").contains("setUserId(android-id-1)"));
    }

    @Test
    public void guestLoginGivesTheGameTheDeviceIdAndSignOutMakesAGuest() {
        main.PlatformLoginND();
        // PlatformLoginND starts LoginActivity for a result; the test opens that screen with the
        // same intent, clicks the guest button and returns its result to main.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        screen.findViewById(R.id.bt_guest).performClick();
        shadowOf(main).receiveResult(login, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // One login message: the uid is UUIDUtils' device id, the channel and game ids come from
        // resources, the token is empty and no type key appears.
        assertEquals(Arrays.asList("Platform.PlatformLoginSuccess({\"uid\":\"" + UUIDUtils.getUUID()
                + "\",\"channel_id\":\"1001\",\"token\":\"\",\"game_id\":\"10\"})"), unity());

        // A result with request code 9003 and result code 10001 leaves "guest" as the stored login
        // type.
        main.onActivityResult(9003, 10001, null);
        assertEquals("guest", main.loginType.getString("type", null));
    }

    @Test
    public void sdkInitTellsTheGame() {
        // The init message carries an empty payload, shown as ().
        main.PlatformInitND();
        assertEquals(Arrays.asList("Platform.PlatformSdkInit()"), unity());
    }

    @Test
    public void newRoleSyncsPayRecordsOnceAndReportsTheFirstOpen() throws Exception {
        // Sets up one delivered purchase on the test server, a temp order and then its delivery,
        // so the pay record request has a record to return.
        String order = CommonAPI.getTempOrder(main, "com.base.nd", "1001", "u", "p1", "s1", "", "", "");
        CommonAPI.deliverGoods(main, "GPA.1", "p1", "com.base.nd", "tkb_ph_001", "t", "p1", "s1", "",
                new JSONObject(order).getString("orderid"));
        main.PlatformCreateRole(ROLE);
        main.PlatformRoleInfo(ROLE);
        // Creating and then reporting the role starts the first-open report and the pay-record
        // sync; the stored pay_record_flag moves from 0 to 1 once records are read.
        waitFor(() -> logs("AnalyticsTools").contains("firstOpen") && "1".equals(
                SharedPreUtil.getStringValue(main, "pay_record_flag", "0")));
        waitFor(() -> logs("AnalyticsTools").stream().anyMatch(line -> line.startsWith("pay ")));
        assertTrue(logs("AnalyticsTools").stream().anyMatch(line -> line.startsWith("CreateNewRole")
                && line.contains("role_name=Ann")));
        // The role report also logs in to TP2SdkTools with the server id, then the player id.
        assertTrue(logs("TP2SdkTools").contains("login s1 p1"));

        main.PlatformRoleInfo(ROLE);
        // A second role report without a new create does not report the role creation again.
        assertEquals(1, logs("AnalyticsTools").stream().filter(line -> line.startsWith("CreateNewRole")).count());

        main.PlatformCreateRole(ROLE);
        main.PlatformRoleInfo(ROLE);
        waitFor(() -> logs("nd").contains("isNotFirstOpen"));
        // Creating the role again counts as not the first open and asks for pay records a second
        // time, but the record already reported produces no second pay line.
        assertEquals(2, server.requests.stream().filter(r -> r.startsWith("pay_record")).count());
        assertEquals(1, logs("AnalyticsTools").stream().filter(line -> line.startsWith("pay ")).count());
    }

    @Test
    public void exitAsksThenClosesTheGame() {
        main.PlatformExitCallbackND();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Exit the game ?", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        // Pressing the commit button in the confirm dialog finishes the activity.
        dialog.findViewById(R.id.bt_commit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void liveStreamOpensThePageForTheRole() {
        main.PlatformRoleInfo(ROLE);
        main.PlatformOpenZhiboND("");
        // The page opens only after a delay, so nothing has started yet; running the main looper
        // one second ahead releases it.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The query holds the app id and the role values that PlatformRoleInfo stored.
        assertEquals("http://127.0.0.1:18088/cmbox/zhibo/?appid=cmswat_zhibo_0606&playerid=p1&rolename=Ann"
                        + "&rolelevel=7&serverid=s1",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void facebookCallsSayFacebookIsNotHere() {
        main.PlatFormFbLike();
        assertEquals("https://www.facebook.com/", shadowOf(main).getNextStartedActivity().getDataString());
        main.PlatFormFbInvite();
        main.PlatFormFbShare("img");
        main.PlatformShareND("mind");
        main.PlatFormFacebookConnect();
        // Like opens the Facebook page in a browser; the later calls log four Facebook is not here
        // lines and a noSupport line, and none of them sends anything to the game.
        waitFor(() -> logs("nd").contains(" noSupport"));
        assertEquals(4, logs("FacebookManager").stream().filter(line -> line.startsWith("Facebook is not here")).count());
        assertTrue(unity().isEmpty());
    }

    @Test
    public void googleGamesWithoutGoogleServicesTellThePlayer() {
        main.PlatFormGoogleGameOpenAchievements();
        // Without Google services, opening achievements shows the not-supported toast.
        assertEquals(main.getString(R.string.not_supprot_google_server), ShadowToast.getTextOfLatestToast());
        main.PlatFormGoogleGameUnlockAchievements("10012");
        main.PlatFormGoogleGameUnlockAchievements("");
        main.PlatFormGoogleGameUpdateLeaderboardScore("{\"leaderboardID\":\"killdeath\"}");
        // Unlocking 10012 logs a line naming achievement_2_2, the empty id logs a different line,
        // and the leaderboard update logs an error line.
        assertTrue(logs("nd").containsAll(Arrays.asList("解锁代码为achievement_2_2", "google server not support",
                "没有找到解锁代码")));
        assertTrue(logs("nd").stream().anyMatch(line -> line.startsWith("更新谷歌排行榜分数 error")));
    }

    @Test
    public void rateOpensTheStorePage() {
        main.PlatFormRate();
        // The market: URI is the one started, so the https fallback is not used, and rating leaves
        // the activity open.
        assertEquals("market://details?id=com.base.nd", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(main.isFinishing());
    }
}
