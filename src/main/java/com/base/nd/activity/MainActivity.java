/*
 * Runs the game's main screen and links the Unity side to rewarded video ads from IronSource,
 * event tracking in GameAnalytics and AppsFlyer, and the store product tables of the base
 * activity. onCreate fills inherited product data, then looks up an advertiser id off the main
 * thread and uses it to start IronSource and GameAnalytics. Unity picks an ad through
 * PlatformSendAdType or PlatformShowAd, which store currentAdType and currentAdKey before the ad
 * is shown on the UI thread. When IronSource reports a reward, topOnReward reads those fields and
 * sends the matching message back to Unity through the static AD helpers. mPlacement is set on
 * reward and cleared on close, and it decides whether the ad timer is stopped, paused or resumed.
 */
package com.base.nd.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.base.activity.CommonMainActivity;
import com.gameanalytics.sdk.GAAdAction;
import com.gameanalytics.sdk.GAAdType;
import com.gameanalytics.sdk.GameAnalytics;
import com.gameanalytics.sdk.events.GAEvents;
import com.gameanalytics.sdk.utilities.GAUtilities;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.mobile.fps.cmstrike.com.Notify;
import com.nidong.cmswat.baseapi.utils.L;
import com.nidong.cmswat.baseapi.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends CommonMainActivity {

    /**
     * Request code for LoginActivity; its result goes to super.onActivityResult unchanged.
     */
    public static final int REQUEST_LOGIN = 7777;
    /**
     * Chosen by Unity before each ad and read later by topOnReward and by the show-failed event,
     * so a newer request overwrites the type of an ad still on screen.
     */
    int currentAdType;
    /**
     * Network name for GameAnalytics ad events; the impression listener replaces it with the
     * reporting network, or "ironsource" when none is given.
     */
    private String adSdkName = "ironsource";
    private String adUnit = "rewarded_video";
    /**
     * Non-null only between a reward and the next close; gates the Show event and the pause and
     * resume of the ad timer.
     */
    private Placement mPlacement;

    /**
     * Reset to null at the start of each PlatformSendToSDKDot call, so a failed parse never reuses
     * an old event.
     */
    String eventName = null;
    String eventParams = null;

    /**
     * Extra payload for types -1 and -2, for example "currid|fireType" for pos 104, sent to Unity
     * as the reward argument.
     */
    String currentAdKey = "";

    /**
     * Stores the type that topOnReward reads later on the UI thread, once the ad has rewarded.
     */
    public void PlatformShowAd(int inType) {
        currentAdType = inType;
        // The IronSource show call must run on the UI thread; the actual reward arrives later in
        // onRewardedVideoAdRewarded.
        runOnUiThread(this::showRewardedVideoOrToast);
    }

    /**
     * When no video is loaded only a toast appears, so Unity gets neither a reward nor a failure
     * message for this request.
     */
    private void showRewardedVideoOrToast() {
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo();
        } else {
            ToastUtil.showToast(this, "AD is not available, try later plz");
        }
    }

    public void PlatformShowTargetVedio(String point) {
        runOnUiThread(
                () -> {
                }
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Inherited product fields are filled before super.onCreate, so they are already set while
        // the base onCreate runs.
        setChangeScreenRate(false);
        initProductID();
        isABEpay = false;
        initIDs();
        super.onCreate(savedInstanceState);
        // Ad setup starts only after the base activity is created, because it needs this activity
        // as its context.
        startIronSourceInitTask();
    }

    private void startIronSourceInitTask() {

        // getAdvertiserId blocks, so it runs in the background; onPostExecute then runs on the UI
        // thread, where the SDKs are initialised.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return IronSource.getAdvertiserId(MainActivity.this);
            }

            @Override
            protected void onPostExecute(String advertisingId) {
                Log.e("IronSource", "advertisingId=" + advertisingId);
                Log.e("IronSource", "getAndroidId=" + GAUtilities.getAndroidId(MainActivity.this));
                // An empty or null advertiser id falls back to the Android id, so IronSource,
                // GameAnalytics and mAdvertisingId share one non-empty user id.
                if (TextUtils.isEmpty(advertisingId)) {
                    advertisingId = GAUtilities.getAndroidId(MainActivity.this);
                }
                mAdvertisingId = advertisingId;
                initIronSource(advertisingId);
            }
        }.execute();

    }


    private void initIronSource(String advertisingId) {
        // The listener must be set before IronSource.init below, so that no rewarded video event
        // is missed.
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {
                Log.d("IronSource", "onRewardedVideoAdOpened1");
                // The timer starts at open and is stopped only at close after a reward; a video
                // closed without reward leaves its timer running.
                GameAnalytics.startTimer(adUnit);
                GameAnalytics.addAdEvent(GAAdAction.Request, GAAdType.RewardedVideo, adSdkName, adUnit);
                try {
                    Map<String, Object> eventValues = new HashMap<>();
                    eventValues.put("af_adrev_ad_type", "Show");
                    AppsFlyerLib.getInstance().trackEvent(MainActivity.this, "af_ad_view", eventValues);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.d("IronSource", "onRewardedVideoAdClosed5");
                // mPlacement is non-null only if a reward came first, so only rewarded views send
                // a Show event with a duration.
                if (mPlacement != null) {
                    long time = GameAnalytics.stopTimer(adUnit);
                    GameAnalytics.addAdEvent(GAAdAction.Show, GAAdType.RewardedVideo, adSdkName, adUnit, time);
                    mPlacement = null;
                }
            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                Log.d("IronSource", "onRewardedVideoAvailabilityChanged =" + available);
            }

            @Override
            public void onRewardedVideoAdStarted() {
                Log.d("IronSource", "onRewardedVideoAdStarted2");
            }

            @Override
            public void onRewardedVideoAdEnded() {
                Log.d("IronSource", "onRewardedVideoAdEnded3");
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                // Storing the placement makes onPause and onResume pause and resume the ad timer
                // until the close callback clears it.
                mPlacement = placement;
                String placementName = "" + placement.getPlacementId();
                String rewardName = placement.getRewardName();
                int rewardAmount = placement.getRewardAmount();
                Log.d("IronSource", "onRewardedVideoAdRewarded4");
                try {
                    Map<String, Object> eventValues = new HashMap<>();
                    eventValues.put("af_adrev_ad_type", "Rewarded");
                    AppsFlyerLib.getInstance().trackEvent(MainActivity.this, "af_ad_view", eventValues);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                GameAnalytics.addAdEvent(GAAdAction.RewardReceived, GAAdType.RewardedVideo, adSdkName, adUnit);
                // topOnReward reads currentAdType as it is now, not as it was when the show was
                // asked for.
                topOnReward();
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                Log.d("IronSource", "onRewardedVideoAdShowFailed =" + ironSourceError.getErrorMessage());
                GameAnalytics.addAdEvent(GAAdAction.FailedShow, GAAdType.RewardedVideo, adSdkName, adUnit);
                try {
                    Map<String, Object> tmpMap = new HashMap<>();
                    // For type 5 this logs "event_ad:type_5:record_0", the failure pair of the
                    // record_1 event sent by topOnReward.
                    tmpMap.put("type", String.valueOf(currentAdType));
                    tmpMap.put("record", "0");
                    GAEvents.addDesignEventWithEventId("event_ad:type_" + currentAdType + ":record_0", 1, true, tmpMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                Log.d("IronSource", "onRewardedVideoAdClicked");
                GameAnalytics.addAdEvent(GAAdAction.Clicked, GAAdType.RewardedVideo, adSdkName, adUnit);
                try {
                    Map<String, Object> eventValues = new HashMap<>();
                    eventValues.put("af_adrev_ad_type", "Click");
                    AppsFlyerLib.getInstance().trackEvent(MainActivity.this, "af_ad_click", eventValues);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        IronSource.setLogListener(new LogListener() {
            @Override
            public void onLog(IronSourceLogger.IronSourceTag ironSourceTag, String message, int logLevel) {
                Log.d("IronSource", message + " " + logLevel);
            }
        });

        // Keeps adSdkName up to date per impression; both a null impression and a null network
        // fall back to "ironsource".
        IronSource.addImpressionDataListener(new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                Log.d("IronSource", "onImpressionSuccess: " + impressionData);
                if (impressionData != null) {
                    if (impressionData.getAdNetwork() != null) {
                        adSdkName = impressionData.getAdNetwork();
                    } else {
                        adSdkName = "ironsource";
                    }
                } else {
                    adSdkName = "ironsource";
                }
            }
        });

        // The user id is set on both SDKs before IronSource.init and before GameAnalytics is
        // initialised in initGA, so the first events already carry it.
        IronSource.setUserId(advertisingId);
        GameAnalytics.configureUserId(advertisingId);
        IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY");
        initGA();
    }

    /**
     * Logging and the build string are configured before initializeWithGameKey, which comes last.
     */
    private void initGA() {
        GameAnalytics.setEnabledInfoLog(true);
        GameAnalytics.setEnabledVerboseLog(true);
        GameAnalytics.configureBuild("1.1.9");
        GameAnalytics.initializeWithGameKey(this,
                "YOUR_GA_GAME_KEY",
                "YOUR_GA_SECRET_KEY");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void PlatformCreateRole(String json) {
        super.PlatformCreateRole(json);
    }

    @Override
    public void PlatformRoleInfo(String json) {
        super.PlatformRoleInfo(json);
    }

    public void vipLeveUp(int i) {
    }

    @Override
    public void PlatformLoginND() {
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        startActivityForResult(intent, REQUEST_LOGIN);
        overridePendingTransition(0, 0);
    }

    public void PlatFormLogOutABE() {

    }

    public void PlatFromBindABE() {

    }

    public void PlatFromToHomeABE() {

    }


    /**
     * Appends ten store product codes to the inherited IDs list; they are the same codes as the
     * values of productMaps.
     */
    private void initIDs() {
        IDs.add("tkb_ph_001");
        IDs.add("tkb_ph_002");
        IDs.add("tkb_ph_003");
        IDs.add("tkb_ph_004");
        IDs.add("tkb_ph_005");
        IDs.add("tkb_ph_006");
        IDs.add("tkb_ph_007");
        IDs.add("tkb_ph_spoffer_001");
        IDs.add("tkb_ph_spoffer_002");
        IDs.add("tkb_ph_spoffer_003");
    }

    @Override
    public void toABEPay(String params, String json) {

    }

    public void PlatFromABEToken(String params) {
    }

    public void PlatFromAchievementABE(String params) {
    }

    /**
     * Replaces productMaps with a new map from the game's numeric product id to the store code,
     * for example "2003" to "tkb_ph_003".
     */
    public void initProductID() {
        productMaps = new HashMap<>();
        productMaps.put("1001", "tkb_ph_spoffer_001");
        productMaps.put("1002", "tkb_ph_spoffer_002");
        productMaps.put("1003", "tkb_ph_spoffer_003");
        productMaps.put("2001", "tkb_ph_001");
        productMaps.put("2002", "tkb_ph_002");
        productMaps.put("2003", "tkb_ph_003");
        productMaps.put("2004", "tkb_ph_004");
        productMaps.put("2005", "tkb_ph_005");
        productMaps.put("2006", "tkb_ph_006");
        productMaps.put("2007", "tkb_ph_007");
    }

    @Override
    public void PlatformOpenZhiboND(String json) {
        super.PlatformOpenZhiboND(json);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The IronSource lifecycle calls follow the activity's; the ad timer is paused only while
        // a rewarded ad is still open.
        IronSource.onPause(this);
        if (mPlacement != null) {
            GameAnalytics.pauseTimer(adUnit);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timer resumes only while mPlacement is set, matching the pause in onPause.
        IronSource.onResume(this);
        if (mPlacement != null) {
            GameAnalytics.resumeTimer(adUnit);
        }
    }

    @Override
    public void PlatformRoleInfoND(String serverId, String serverName, String roleId, String roleName, String roleLevel, String vipLevel, String power, String time) {
        super.PlatformRoleInfoND(serverId, serverName, roleId, roleName, roleLevel, vipLevel, power, time);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * Static bridge to Unity: each method sends its own name and a string argument to
     * Notify.PLATFORM, with int arguments turned into decimal text.
     */
    public static class AD {
        // 激励广告回调 reward
        public static void PlatformAdReward() {
            Notify.SendToUnity(Notify.PLATFORM, "PlatformAdReward", "");
        }

        public static void PlatformAdEnable(int state) {
            Notify.SendToUnity(Notify.PLATFORM, "PlatformAdEnable", String.valueOf(state));
        }


        // 激励广告回调 reward
        public static void PlatformAdRewardWithID(int ID) {
            Notify.SendToUnity(Notify.PLATFORM, "PlatformAdRewardWithID", ID + "");
        }

        //广告失败
        public static void PlatformAdFailedWithID(int ID) {
            Notify.SendToUnity(Notify.PLATFORM, "PlatformAdFailedWithID", ID + "");
        }

        public static void PlatformTargetVedio(String json) {
            Notify.SendToUnity(Notify.PLATFORM, "PlatformTargetVedio", json);
        }

        public static void PlatformOpenRedPacketSuccess(String amount) {
            Notify.SendToUnity(Notify.PLATFORM, "PlatformOpenRedPacketSuccess", amount);
        }

        public static void PlatformActivityADRew(String amount) {
            Notify.SendToUnity(Notify.PLATFORM, "PlatformActivityADRew", amount);
        }

        //开屏奖励
        public static void PlatformSplashADRew() {
            Notify.SendToUnity(Notify.PLATFORM, "PlatformSplashADRew", "");
        }

        public static void PlatformAdRewardToutiaoShare() {
            Notify.SendToUnity(Notify.PLATFORM, "PlatformAdRewardToutiaoShare", "");
        }

        public static void PlatformActivityAd(String s) {
            Notify.SendToUnity(Notify.PLATFORM, "PlatformActivityAd", s);
        }

        public static void PlatformADSuccessCallback(String s) {
            Notify.SendToUnity(Notify.PLATFORM, "PlatformADSuccessCallback", s);
        }

        public static void PlatformGGtype(String type) {
            Notify.SendToUnity(Notify.PLATFORM, "PlatformGGtype", type);
        }
    }


    /**
     * Expects {"s1": event name, "s2": pipe-separated values}, for example s1 "event_drcg_1" and
     * s2 "3|1" give the id "event_drcg_1:level_3:record_1" with {level=3, record=1}.
     */
    public void PlatformSendToSDKDot(String jsondata) {
        eventName = null;
        eventParams = null;
        try {
            JSONObject jsonObject = new JSONObject(jsondata);
            eventName = jsonObject.getString("s1");
            eventParams = jsonObject.getString("s2");


            L.e("PlatformSendToSDKDot", "s1->" + eventName + "  s2->" + eventParams);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // If either key is missing the parse throws, one field stays null and nothing is sent.
        if (eventName != null && eventParams != null) {
            String[] param;
            Map<String, Object> tmpMap = new HashMap<>();
            try {
                // The pipe is escaped because split takes a regular expression.
                param = eventParams.split("\\|");
                // Names not listed below are sent unchanged with an empty map.
                switch (eventName) {
                    case "event_xsyd":
                        tmpMap.put("step", param[0]);
                        tmpMap.put("skip", param[1]);
                        eventName = eventName + ":step_" + param[0] + ":skip_" + param[1];
                        break;
                    case "event_drcg_1":
                        tmpMap.put("level", param[0]);
                        tmpMap.put("record", param[1]);
                        eventName = eventName + ":level_" + param[0] + ":record_" + param[1];
                        break;
                    case "event_drcg_2":
                        tmpMap.put("level", param[0]);
                        eventName = eventName + ":level_" + param[0];
                        break;
                    case "event_drpve_1":
                        tmpMap.put("level", param[0]);
                        tmpMap.put("record", param[1]);
                        eventName = eventName + ":level_" + param[0] + ":record_" + param[1];
                        break;
                    case "event_drpve_2":
                        tmpMap.put("level", param[0]);
                        eventName = eventName + ":level_" + param[0];
                        break;
                    case "event_drdz":
                        tmpMap.put("level", param[0]);
                        tmpMap.put("record", param[1]);
                        eventName = eventName + ":level_" + param[0] + ":record_" + param[1];
                        break;
                    case "event_ad_pb":
                        tmpMap.put("type", param[0]);
                        eventName = eventName + ":type_" + param[0];
                        break;
                }
                Log.e("PlatformSendToSDKDot", tmpMap.toString());
                GAEvents.addDesignEventWithEventId(eventName, 1, true, tmpMap);

            } catch (Exception e) {
                // Too few values make param[1] throw before eventName is reassigned, so
                // "event_drcg_1" with "3" is still sent as "event_drcg_1" with {level=3}.
                e.printStackTrace();
                try {
                    Log.e("PlatformSendToSDKDot", tmpMap.toString());
                    GAEvents.addDesignEventWithEventId(eventName, 1, true, tmpMap);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
        }
    }


    /**
     * Expects {"pos": int}. pos 104 also needs "currid" and "fireType" and maps to type -1. Any
     * missing key throws before the ad is shown, so Unity gets no callback.
     */
    public void PlatformSendAdType(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int tmpType = jsonObject.getInt("pos");
            // pos 104 is stored as type -1, with "currid|fireType" kept as the key that
            // topOnReward sends to Unity.
            if (tmpType == 104) {
                currentAdType = -1;
                currentAdKey = jsonObject.getString("currid") + "|" + jsonObject.getString("fireType");
            }else{
                currentAdType = tmpType;
            }
            Log.d("IronSource","isRewardedVideoAvailable:"+IronSource.isRewardedVideoAvailable());
            // Shown on the UI thread, like PlatformShowAd; an unavailable ad only gives a toast.
            runOnUiThread(this::showRewardedVideoOrToast);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on currentAdType on the UI thread; every branch, 1001001 included, also sends
     * PlatformADSuccessCallback and a record_1 event.
     */
    public void topOnReward() {
        runOnUiThread(() -> {
            L.d("topOnReward currentAdType = " + currentAdType);
            switch (currentAdType) {
                // Types -1 and -2 send currentAdKey rather than the numeric type.
                case -1:
                    //目标视频
                    AD.PlatformTargetVedio(currentAdKey);
                    break;
                case -2:
                    //活动里面广告
                    AD.PlatformActivityADRew(currentAdKey);
                    break;
                case 1001002:
                    //开屏
                    AD.PlatformSplashADRew();
                    break;
                // 1001001 sends no type-specific message, only the common success callback below.
                case 1001001:
                    break;
                default:
                    // Any other type is returned as is, for example type 3 calls
                    // PlatformAdRewardWithID(3).
                    AD.PlatformAdRewardWithID(currentAdType);
            }
            AD.PlatformADSuccessCallback("");
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("type", String.valueOf(currentAdType));
                map.put("record", "1");
                GAEvents.addDesignEventWithEventId("event_ad:type_" + currentAdType + ":record_1", 1, true, map);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }


}
