/*
 * Plays an optional intro video while it runs a forced hot-update check, then a DLL update check
 * and possibly a download, and finally opens the main or OBB screen. onResume deletes the DLL and
 * starts ForceUpdate. Each outcome of that update either offers a retry or starts the ReGengDll
 * check, and a positive check starts a DownFileThread. The thread is given updateHandler, which
 * handles failure, completion and progress codes. nextHander switches to the progress layout or
 * leaves the screen. Shared boolean flags decide whether the video's end or a check result
 * triggers navigation, so changes must keep both paths consistent.
 */
package com.mobile.fps.cmstrike.com.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.fps.cmstrike.com.R;
import com.mobile.fps.cmstrike.com.net.CmswatApi;
import com.mobile.fps.cmstrike.com.updata.DownFileThread;
import com.mobile.fps.cmstrike.com.updata.ForceUpdate;
import com.mobile.fps.cmstrike.com.updata.ReGengDll;
import com.mobile.fps.cmstrike.com.utils.CmswatConfig;
import com.mobile.fps.cmstrike.com.utils.DialogUtil;
import com.mobile.fps.cmstrike.com.utils.DllUtils;
import com.mobile.fps.cmstrike.com.utils.NotchUtils;
import com.mobile.fps.cmstrike.com.utils.ResUtil;
import com.mobile.fps.cmstrike.com.utils.SystemUtil;
import com.nidong.cmswat.baseapi.ui.BaseNDActivity;
import com.nidong.cmswat.baseapi.utils.ActivityUtil;
import com.nidong.cmswat.baseapi.utils.L;

/**
 * 视频 且做更新验证页面
 */
public abstract class BaseMainVideo extends BaseNDActivity {

    /**
     * Message codes for nextHander. Any other code, such as the 100 sent after a download, also
     * leads to toMainAct.
     */
    public static final int CHANGE_VIEW = 1;
    public static final int START_DOWNLOAD = 3;
    public static final int TO_MAIN = 4;
    public CustomVideoView vv_player;
    public LinearLayout layout_dll;// 整个更新进度处以布局
    public TextView tv_status;//更新进度
    public boolean isVideoOk = false;//是否播放好视频
    /**
     * Set by startForcfeUpdate, startDownloadDll and each progress message. Cleared when the check
     * finds nothing, or when a download finishes or fails.
     */
    public boolean isAllCheckBool = false;//检查或下载流程进行中
    /**
     * toMainAct returns early while this is false. A check error sets it false, and a clean check
     * or a finished download sets it true.
     */
    public boolean isToMainActivty = true;//为false时不进入主界面

    public boolean isDownLoadOk = false;
    public Activity act;
    public ImageView iv_loading;//loading图片

    /**
     * Starts true and is cleared by every ForceUpdate outcome except needUpdate. While it is true,
     * a finished video shows the progress view instead of leaving.
     */
    public boolean isForceUpdate = true;//强制热更新流程是否进行中
    public boolean isUpdata = true;//是否需要进行下载更新

    /**
     * Set by the subclass in setMainActivity and started by toMainAct when the OBB flow is off.
     */
    public static Class<?> MainActivityclass;//主页面Activity字节码文件
    /**
     * Set after the duplicate check below, so an instance that finishes at once leaves it as it
     * was.
     */
    public static BaseMainVideo instance;//本页单例

    /**
     * Target of the pending download from the last updata callback. An empty url or path makes the
     * retry dialog run the check again instead of downloading.
     */
    public String newPath;
    public String newUrl;
    public int newVersion;
    public String newMd5;

    @Override
    public void onCreate(Bundle savedInstanceState,
                            PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        act = this;
    }

    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so coming back to this screen restarts the whole update
        // sequence after the DLL is deleted.
        DllUtils.del(this);// 删除 DLL

        startForcfeUpdate();// 启动强制热更新前 先删除老的DLL
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotchUtils.fitScreen(this);
        // Finishes at once if this is a duplicate launch. On KitKat and older, the test is whether
        // BaseMainActivity already has an instance. On newer versions, the test is whether this
        // activity is not the root of its task.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if (BaseMainActivity.instance != null) {
                finish();
                return;
            }
        } else {
            if (!isTaskRoot()) {
                finish();
                return;
            }
        }
        instance = this;
        ActivityUtil.add(this);
        setContentView(R.layout.activity_main_video);
        setMainActivity();
        ImageView splash = findViewById(R.id.iv_icon);
        // If the loading mipmap cannot be resolved, the icon is hidden instead of the launch
        // failing.
        try {
            if (splash != null) {
                splash.setImageResource(ResUtil.getResByType(context,"mipmap",CmswatApi.APP_LOADING));
            }
        } catch (Exception e) {
            if (splash != null) {
                e.printStackTrace();
                splash.setVisibility(View.GONE);
            }
        }

        iv_loading = findViewById(R.id.iv_show);
        tv_status = findViewById(R.id.tv_status);
        layout_dll = findViewById(R.id.layout_dll);
        vv_player = findViewById(R.id.videoView1);
        vv_player.setOnCompletionListener(onCompletionListener);
        // Without a video, isVideoOk is set at once so a later check result can navigate directly.
        // With the initial values (isAllCheckBool false, isUpdata true), the last branch sends
        // CHANGE_VIEW.
        if (isShowVideo() && ResUtil.hasVideo(this)) {
            // The video URI is built from the package name and the resource reference that
            // ResUtil.getVideo returns.
            vv_player.setVideoPath("android.resource://"
                    + getPackageName() + "/" + ResUtil.getVideo(this));
            vv_player.start();
            isVideoOk = false;
        } else {
            isVideoOk = true;
            if (isAllCheckBool) {
                nextHander.sendEmptyMessage(CHANGE_VIEW);
            } else if (!isUpdata) {
                nextHander.sendEmptyMessage(TO_MAIN);
            } else {
                nextHander.sendEmptyMessage(CHANGE_VIEW);
            }
        }


    }

    public abstract void setMainActivity();

    public boolean isShowVideo() {
        return CmswatConfig.isVideo(context);
    }//是否需要显示视频

    protected void onDestroy() {
        super.onDestroy();
        ActivityUtil.del(this);
    }

    public void changeViewDownload() {
        if (layout_dll != null) {
            layout_dll.setVisibility(View.VISIBLE);
        }
        if (vv_player != null) {
            vv_player.setVisibility(View.GONE);
        }
    }

    /**
     * 启动强制热更分支
     */
    public void startForcfeUpdate() {
        // Marked as running before init, so a video that ends meanwhile shows the progress view
        // instead of leaving.
        isAllCheckBool = true;
        ForceUpdate.getInstance().init(this, false, SystemUtil.getChannelid(this),
                updataCallback);
        // The cast assumes R.drawable.am is an animation drawable. Calling start makes the loading
        // image animate.
        iv_loading.setImageResource(R.drawable.am);
        ((AnimationDrawable) iv_loading.getDrawable()).start();
    }

    public void startCheck(){
        // Only constructs ReGengDll with regengCallback. The check's results arrive through that
        // callback.
        new ReGengDll(this,regengCallback);
    }


    public ForceUpdate.updatecallback updataCallback = new ForceUpdate.updatecallback() {
        @Override
        public void needUpdate() {
            L.d("需要··强制热更新");

        }

        @Override
        public void updateFail() {
            L.d("强制热更新--失败");
            isForceUpdate = false;
            try {
                new DialogUtil().buildRetry(instance, ResUtil.getString(BaseMainVideo.this,
                        "QG_ERROR"), new DialogUtil.RetryCallback() {
                    @Override
                    public void retry() {
                        startForcfeUpdate();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void updateCancel() {
            L.d("强制热更新--取消");
            // A cancelled forced update is treated like no update and moves on to the DLL check.
            isForceUpdate = false;
           startCheck();
        }

        @Override
        public void NoNeedUpdate() {
            isForceUpdate = false;
            startCheck();
           L.d("不需要··强制热更新");
        }
    };

    /**
     * Runs on the main thread that created it, so view changes and toMainAct are safe to call from
     * here.
     */
    public Handler nextHander = new Handler() {
        public synchronized void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHANGE_VIEW:

                    changeViewDownload();
                    break;
                case START_DOWNLOAD:
                    changeViewDownload();
                    startDownloadDll();
                    break;
                case TO_MAIN:
                    toMainAct();
                    break;
                default:
                    toMainAct();
                    break;
            }
        }
    };
    boolean isDownload = false;

    public MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            isVideoOk = true;
            if (isForceUpdate || isAllCheckBool || !isToMainActivty) {
                nextHander.sendEmptyMessage(CHANGE_VIEW);
            } else {
                if (!isAllCheckBool) {
                    nextHander.sendEmptyMessage(TO_MAIN);
                }
            }
        }
    };


    /**
     * 检验更新回调
     */
    public ReGengDll.ReGengCheckBack regengCallback = new ReGengDll.ReGengCheckBack() {
        @Override
        public void updata(String url, String path, String md5, int version) {
            L.rg("檢測到熱更，需要下載");
            isUpdata = true;
            newUrl = url;
            newPath = path;
            newMd5 = md5;
            newVersion = version;
            if (isDownload) {
                L.rg("出现重复线程，避免重複下載");
                return;
            }
            isAllCheckBool = false;
            startDownloadDll();
            isDownload = true;

        }

        @Override
        public void noUpdata() {
            L.rg("未檢測到熱更，不需要下載");
            isToMainActivty = true;
            // If the video has already ended, navigation happens here. Otherwise clearing
            // isAllCheckBool lets onCompletion send TO_MAIN.
            if (isVideoOk) {
                toMainAct();
            } else {
                isUpdata = false;
                isAllCheckBool = false;
            }
        }

        @Override
        public void error() {
            L.rg("熱更檢測失敗，提示錯誤并重試");
            // Sends -1, so a failed check shows the same retry dialog as a failed download.
            // isToMainActivty false keeps a finishing video from leaving.
            updateHandler.sendEmptyMessage(-1);
            isToMainActivty = false;
        }
    };


    /**
     * -1 means failure and -2 means completion. Any other value is a progress percentage.
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case -1: // 下载失败
                    L.rg("dll 下載失败，提示重试");
                    isAllCheckBool = false;
                    isDownLoadOk = true;
                    new DialogUtil().buildRetry(instance, ResUtil.getString(BaseMainVideo.this,
                            "RG_ERROR"), new DialogUtil.RetryCallback() {
                        @Override
                        public void retry() {
                            // With no stored url or path, the failure came from the check, so the
                            // check runs again. Otherwise the same file is downloaded again.
                            if (TextUtils.isEmpty(newUrl) || TextUtils.isEmpty(newPath)) {
                                startCheck();
                            } else {
                                startDownloadDll();
                            }
                        }
                    });
                    break;
                case -2: // 下载完成
                    // checkNewDll receives the version and MD5 stored by the last updata call.
                    DllUtils.checkNewDll(instance,newVersion,newMd5);
                    isAllCheckBool = false;
                    isToMainActivty = true;
                    isDownLoadOk = true;
                    isDownload = false;
                    L.rg("dll 下載完成，進入首頁");
                    // 100 is not a named code, so nextHander's default branch calls toMainAct.
                    nextHander.sendEmptyMessage(100);
                    break;
                default:
                    // For example, a message of 42 shows "42%" and keeps the check marked as
                    // running.
                    isAllCheckBool = true;
                    if (tv_status != null) {
                        tv_status.setText(msg.what + "%");
                    }

                    break;
            }
        }
    };

    /**
     * 启动下载
     */
    public void startDownloadDll() {
        // DllUtils.delOld runs on this thread before the download thread starts. The thread
        // reports to updateHandler.
        L.a("startDownload()");
        isAllCheckBool = true;
        DownFileThread dft = new DownFileThread(updateHandler, newUrl,newPath);
        DllUtils.delOld(BaseMainVideo.this);
        new Thread(dft).start();
    }

    public abstract void goObbActivity();

    /**
     * 进入主页面
     */
    public void toMainAct() {
        // Returns when this screen is finishing or navigation is blocked. This screen is not
        // finished after the next one opens.
        if (isFinishing()) {
            return;
        }
        if (!isToMainActivty) {
            return;
        }
        // With OBB enabled in CmswatConfig, the subclass decides where to go. Otherwise
        // MainActivityclass is started.
        if(CmswatConfig.isObb(context)){
            goObbActivity();
        }else{
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), MainActivityclass);
            startActivity(intent);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed, so the video and update flow cannot be left this way.
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
