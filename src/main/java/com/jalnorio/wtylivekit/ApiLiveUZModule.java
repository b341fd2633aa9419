/*
 * Bridges script calls from the hybrid web view into native live-streaming screens. Each jsmethod_
 * entry first fills the shared live model held by TCUserMgr, either from a JSON "value" whose
 * "param" string goes to setLiveModel or key by key from the call itself, and then pushes a
 * fragment through ScreenManager. The constructor inserts a full-size container into the current
 * window and registers this module with Tools if no listener is set, so fragments can send event
 * codes back through onController. Static state in LiveConfig and BaseConstants is shared with
 * those screens and reset in onClean.
 */
package com.jalnorio.wtylivekit;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.manager.ScreenManager;
import com.jalnorio.webkit.baselib.utils.ToastUtils;
import com.jalnorio.webkit.baselib.utils.WaitingDialogUtils;
import com.jalnorio.wtylivekit.live.trtc.TRTCMainFragment;
import com.jalnorio.wtylivekit.uzListener.Tools;
import com.jalnorio.wtylivekit.uzListener.UZModuleListener;
import com.jalnorio.wtylivekit.xiaozhibo.common.activity.ErrorDialogFragment;
import com.jalnorio.wtylivekit.xiaozhibo.login.TCUserMgr;
import com.jalnorio.wtylivekit.xiaozhibo.play.LiveBrowserFragment;
import com.jalnorio.wtylivekit.xiaozhibo.play.LivePPTFragment;
import com.jalnorio.wtylivekit.xiaozhibo.push.camera.TCLivePublisherFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiLiveUZModule extends UZModule implements UZModuleListener {

    /**
     * Static, so it is shared by every module instance; each openLive call replaces it with a new
     * dialog before the room check starts.
     */
    public static Dialog loadingDialog;
    /**
     * Full-screen layout inserted into the web view's window; its mo_replace_container hosts the
     * fragment added in onController. Null until initReplaceView runs and again after onClean.
     */
    private View containerView;
    /**
     * Created on the first Switch_fragment event and reused by later events, so the same instance
     * is shown or removed.
     */
    private LivePPTFragment livePPTFragment;
    private LiveBrowserFragment liveBrowserFragment;
    /**
     * True after openLiveWebKit and false after the PPT watch entries; onController reads it to
     * decide whether destroy events pop the current screen.
     */
    private boolean isWebType;
    /**
     * One instance for the module's lifetime; showErrorAndQuit checks isAdded so it is never added
     * twice.
     */
    private ErrorDialogFragment mErrDlgFragment = new ErrorDialogFragment();

    public ApiLiveUZModule(UZWebView uzWebView) {
        super(uzWebView);
        // Runs at construction so the container and listener exist before any script call arrives.
        initReplaceView();
    }

    /**
     * 跳转直播或点播模块
     *    value:{'param':'xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx'}
     */
    @Deprecated
    public void jsmethod_openLiveKit(UZModuleContext uzContext) {
        // Same behaviour as openLive, kept under the older name.
        jsmethod_openLive(uzContext);
    }

    /**
     * 跳转直播或点播模块
     *    value:{'param':'xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx'}
     */
    public void jsmethod_openLive(UZModuleContext uzContext) {
        // onController later adds fragments through this static reference, so it is refreshed on
        // every call.
        BaseConstants.fragmentManager = getContext().getFragmentManager();
        // Built before the room check; the failure branch, the free-room branch and the occupied
        // branch (if still showing) each close it.
        loadingDialog = WaitingDialogUtils.createLoadingDialog(mContext, "请稍候...");
        String value = uzContext.optString("value");
        // A non-empty value is parsed and its "param" replaces the live model; if parsing fails
        // the error is only logged, the old model stays, and the individual keys are not used as a
        // fallback.
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                String param = jsonObject.getString("param");
                TCUserMgr.getInstance().setLiveModel(param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            initLiveModel(uzContext);
        }

        /**
         * 这里去校验roomID是否已经被占用，如果是那么提示错误。
         * 如果没被占用，那么推流端开启推流。
         */
        TCUserMgr.getInstance().initRoomFromWeb(new TCUserMgr.Callback() {
            // Decides between the error dialog and the publisher screen from the room status the
            // server reports.
            @Override
            public void onSuccess(JSONObject data) {
                // If "data" or "liveStatus" is missing or fails to parse, status stays empty and
                // the flow goes on as if the room were free.
                String status = "";
                try {
                    // The "data" field is itself a JSON string and is parsed a second time; for
                    // example {"data":"{\"liveStatus\":\"s\"}"} gives status "s" and the error
                    // dialog, any other value opens the publisher.
                    String mainData = data.getString("data");
                    JSONObject jsonObject = new JSONObject(mainData);
                    status = jsonObject.getString("liveStatus");
                } catch (Exception e) {

                }

                //已经被占用
                if (status.equals("s")) {
                    // No screen is pushed on this branch; the error dialog is the only result.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        WaitingDialogUtils.closeDialog(loadingDialog);
                    }
                    showErrorAndQuit("当前房间已被占用");
                } else {
                    //当前房间没有被占用
                    initReplace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Closes the dialog and shows the server message as a toast; nothing is pushed and
                // no result goes back to the script.
                WaitingDialogUtils.closeDialog(loadingDialog);
                ToastUtils.showShort(msg);
            }
        });
    }

    /**
     * Skipped while BaseConstants.isStop is set; commitAllowingStateLoss lets the add go through
     * even after the activity has saved its state, where commit would throw.
     */
    protected void showErrorAndQuit(String errorMsg) {
        if (!mErrDlgFragment.isAdded() && !BaseConstants.isStop) {
            Bundle arg = new Bundle();
            arg.putString("errorMsg", errorMsg);
            mErrDlgFragment.setArguments(arg);
            // Back press and outside touch cannot dismiss it.
            mErrDlgFragment.setCancelable(false);
            FragmentTransaction ft = mContext.getFragmentManager().beginTransaction();
            ft.add(mErrDlgFragment, "loading");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Reads title, user id, nickname and pictures from TCUserMgr at this moment, so getLiveModel()
     * must already return a model when the room check succeeds.
     */
    private void initReplace() {
        WaitingDialogUtils.closeDialog(loadingDialog);
        // The window pans to keep a focused input visible instead of resizing the layout.
        mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Lets content draw under the status bar; the flag exists from API 19.
            mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        Bundle bundle = new Bundle();
        bundle.putString("room_title", TCUserMgr.getInstance().getLiveModel().getTitle());//标题
        bundle.putString("user_id", TCUserMgr.getInstance().getUserId());//用户ID
        bundle.putString("user_nick", TCUserMgr.getInstance().getNickname());//用户昵称
        bundle.putString("user_headpic", TCUserMgr.getInstance().getHeadPic());//用户头像ID
        bundle.putString("cover_pic", TCUserMgr.getInstance().getCoverPic());//用户背景ID
        bundle.putInt("bitrate", 0);
        bundle.putString("user_location", "");
        bundle.putSerializable("share_platform", SHARE_MEDIA.MORE);
        // Host apps whose package name contains "qyWTLV" go through pushScreenLive, all others
        // through pushScreen.
        if (mContext.getPackageName().contains("qyWTLV")) {
            ScreenManager.pushScreenLive(TCLivePublisherFragment.class, bundle);
        } else {
            ScreenManager.pushScreen(TCLivePublisherFragment.class, bundle);
        }
    }

    /**
     * Same steps and bundle keys as initReplace, but the screen pushed is TRTCMainFragment.
     */
    private void initReplace_trtc(){
        WaitingDialogUtils.closeDialog(loadingDialog);
        mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        Bundle bundle = new Bundle();
        bundle.putString("room_title", TCUserMgr.getInstance().getLiveModel().getTitle());//标题
        bundle.putString("user_id", TCUserMgr.getInstance().getUserId());//用户ID
        bundle.putString("user_nick", TCUserMgr.getInstance().getNickname());//用户昵称
        bundle.putString("user_headpic", TCUserMgr.getInstance().getHeadPic());//用户头像ID
        bundle.putString("cover_pic", TCUserMgr.getInstance().getCoverPic());//用户背景ID
        bundle.putInt("bitrate", 0);
        bundle.putString("user_location", "");
        bundle.putSerializable("share_platform", SHARE_MEDIA.MORE);
        if (mContext.getPackageName().contains("qyWTLV")) {
            ScreenManager.pushScreenLive(TRTCMainFragment.class, bundle);
        } else {
            ScreenManager.pushScreen(TRTCMainFragment.class, bundle);
        }
    }

    /**
     * 跳转直播或点播web模块
     * value:{'param':'xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx'}
     */
    @Deprecated
    public void jsmethod_openLiveWebKit(UZModuleContext uzContext) {
        mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        String value = uzContext.optString("value");
        // Stays null when value is empty or cannot be parsed, so the browser screen then gets a
        // null WEB_INFO.
        String param = null;
        if (TextUtils.isEmpty(value)) {
            initLiveModel(uzContext);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(value);
                param = jsonObject.getString("param");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Makes the later Destroy_WEB and Destroy_PPT events pop this browser screen.
        isWebType = true;
        Bundle bundle = new Bundle();
        bundle.putString("WEB_INFO", param);
        ScreenManager.pushScreen(LiveBrowserFragment.class, bundle);
        // Cleared again in onClean.
        LiveConfig.webLiveStatus = true;
    }

    /**
     * 跳转PPT直播观看模块，参数直接取自 httpServer、loginId、roomId 等字段
     */
    @Deprecated
    public void jsmethod_openPPTLiveWatchKit(UZModuleContext uzContext) {
        mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        isWebType = false;
        // Copies ten keys, leaving out ticket, status, isValid and watchURL that initLiveModel
        // also sets; with no model nothing is stored but the screen is still pushed.
        if (TCUserMgr.getInstance().getLiveModel() != null) {
            TCUserMgr.getInstance().getLiveModel().setHttpServer(uzContext.optString("httpServer"));
            TCUserMgr.getInstance().getLiveModel().setLoginId(uzContext.optString("loginId"));
            TCUserMgr.getInstance().getLiveModel().setNickName(uzContext.optString("nickName"));
            TCUserMgr.getInstance().getLiveModel().setProductCode(uzContext.optString("productCode"));
            TCUserMgr.getInstance().getLiveModel().setRoomId(uzContext.optString("roomId"));
            TCUserMgr.getInstance().getLiveModel().setRoomCode(uzContext.optString("roomCode"));
            TCUserMgr.getInstance().getLiveModel().setTitle(uzContext.optString("title"));
            TCUserMgr.getInstance().getLiveModel().setSign(uzContext.optString("sign"));
            TCUserMgr.getInstance().getLiveModel().setUserSig(uzContext.optString("userSig"));
            TCUserMgr.getInstance().getLiveModel().setRole(uzContext.optString("role"));
        }

        ScreenManager.pushScreen(LivePPTFragment.class, new Bundle());
    }

    /**
     * Can run repeatedly: an existing listener is not replaced, and the container is inflated and
     * inserted only while containerView is null, so a call after onClean inserts a fresh one.
     */
    private void initReplaceView() {
        if (Tools.getInstance().listener == null) {
            Tools.getInstance().setUZModuleListener(this);
        }
        // 直播View
        BaseConstants.fragmentManager = getContext().getFragmentManager();
        if (containerView == null) {
            containerView = getContext().getLayoutInflater().inflate(R.layout.mo_replace_activity_layout, null);
            // Container fills the whole window in both directions.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            insertViewToCurWindow(containerView, params);
        }
    }

    /**
     * 跳转直播观看模块
     * value:{'param':'xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx'}
     */
    @Deprecated
    public void jsmethod_openLiveWatch(UZModuleContext uzContext) {
        // Parses the model like openLive but skips the room check, pushes the browser without
        // WEB_INFO and leaves isWebType unchanged.
        mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        String value = uzContext.optString("value");
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                String param = jsonObject.getString("param");
                TCUserMgr.getInstance().setLiveModel(param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            initLiveModel(uzContext);
        }
        ScreenManager.pushScreen(LiveBrowserFragment.class, new Bundle());
        LiveConfig.webLiveStatus = true;
    }

    /**
     * Writes each key into the existing live model and never creates one, so with no model every
     * key is dropped; an exception is logged and fields set before it stay written.
     */
    private void initLiveModel(UZModuleContext uzContext) {
        try {
            if (TCUserMgr.getInstance().getLiveModel() != null) {
                TCUserMgr.getInstance().getLiveModel().setHttpServer(uzContext.optString("httpServer"));
                TCUserMgr.getInstance().getLiveModel().setLoginId(uzContext.optString("loginId"));
                // nickName is written only when optString returns non-null, keeping the earlier
                // nickname otherwise; every other key is written as returned.
                if (uzContext.optString("nickName")!=null)
                    TCUserMgr.getInstance().getLiveModel().setNickName(uzContext.optString("nickName"));
                TCUserMgr.getInstance().getLiveModel().setProductCode(uzContext.optString("productCode"));
                TCUserMgr.getInstance().getLiveModel().setRoomId(uzContext.optString("roomId"));
                TCUserMgr.getInstance().getLiveModel().setRoomCode(uzContext.optString("roomCode"));
                TCUserMgr.getInstance().getLiveModel().setTitle(uzContext.optString("title"));
                TCUserMgr.getInstance().getLiveModel().setSign(uzContext.optString("sign"));
                TCUserMgr.getInstance().getLiveModel().setUserSig(uzContext.optString("userSig"));
                TCUserMgr.getInstance().getLiveModel().setRole(uzContext.optString("role"));
                TCUserMgr.getInstance().getLiveModel().setTicket(uzContext.optString("ticket"));
                TCUserMgr.getInstance().getLiveModel().setStatus(uzContext.optString("status"));
                TCUserMgr.getInstance().getLiveModel().setIsValid(uzContext.optString("isValid"));
                TCUserMgr.getInstance().getLiveModel().setWatchURL(uzContext.optString("watchURL"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转观看模块
     * value:{'param':'xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx'}
     */
    public void jsmethod_openWatch(UZModuleContext uzContext) {
        // Restores the container and fragment manager first, since onClean may have removed them.
        initReplaceView();
        // Sends later destroy events down the livePPTFragment path in onController.
        isWebType = false;
        String value = uzContext.optString("value");
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                String param = jsonObject.getString("param");
                TCUserMgr.getInstance().setLiveModel(param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            initLiveModel(uzContext);
        }
        ScreenManager.pushScreen(LivePPTFragment.class);
    }

    /**
     * 设置观看页面退出、返回到webView时的回调
     */
    public void jsmethod_closeEventListener(UZModuleContext uzContext) {
        // Kept until onClean clears it; onController answers on it each time a Destroy_PPT event
        // arrives.
        LiveConfig.moduleContext = uzContext;
    }

    // 清理下资源
    @Override
    protected void onClean() {
        super.onClean();
        // Removing the container and clearing the statics lets a later module start from the
        // constructor state.
        if (containerView != null) {
            removeViewFromCurWindow(containerView);
            containerView = null;
        }
        LiveConfig.webLiveStatus = false;
        LiveConfig.moduleContext = null;
    }

    /**
     * Receives codes from LiveConfig sent by the screens; any other code, Destroy_fragment
     * included, is ignored.
     */
    @Override
    public void onController(int eventCode, Bundle bundle) {
        // The first event adds the fragment to the container; later ones only call showSuperPlayer
        // on that instance.
        if (eventCode == LiveConfig.Switch_fragment) { // 切换到直播
            if (livePPTFragment != null) {
                livePPTFragment.showSuperPlayer();
            } else {
                // The stored instance is the one added, so later events reach the shown screen.
                livePPTFragment = new LivePPTFragment();
                livePPTFragment.setArguments(new Bundle());
                // On the back stack, so a back press removes the fragment; commitAllowingStateLoss
                // avoids a throw after state is saved.
                BaseConstants.fragmentManager.beginTransaction().add(R.id.mo_replace_container, livePPTFragment)
                        .addToBackStack(null).commitAllowingStateLoss();
            }
        } else if (eventCode == LiveConfig.Destroy_WEB) {
            // 销毁web模式
            if (isWebType) {
                // Web mode only pops the screen; PPT mode removes the fragment first; with
                // neither, the event does nothing.
                ScreenManager.pullScreen();
            } else if (livePPTFragment != null) {
                livePPTFragment.removeFragment();
                ScreenManager.pullScreen();
            }
        } else if (eventCode == LiveConfig.Destroy_PPT) {
            // 销毁ppt模式
            LiveBrowserFragment.reload();
            // The browser is reloaded first, the screen is popped only in web mode, then the
            // script callback gets the close type.
            if (isWebType) {
                ScreenManager.pullScreen();
            }
            if (LiveConfig.moduleContext != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The bundle must be non-null here; putting a null "type" removes the key, so
                    // the script then gets an empty object.
                    jsonObject.put("type", bundle.getString("type"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LiveConfig.moduleContext.success(jsonObject, false);
            }
        } else if (eventCode == LiveConfig.EXECSCRIPT_KIT) {
            // The bundle's "param" string runs as script in this module's web view, with no window
            // or frame name given.
            String script = bundle.getString("param");
            execScript(null, null, script);
        }
    }
}
