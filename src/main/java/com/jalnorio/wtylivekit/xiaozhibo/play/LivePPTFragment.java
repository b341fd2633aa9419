/*
 * Shows a live PPT lesson inside a full-screen, landscape player and drives it from live-room
 * custom messages. initData resets the shared LiveConfig flags, asks TCVodPPTUrlModel for a ticket
 * and the input status, and registers this fragment as the LiveRoom listener. The model calls back
 * updateView, which starts playback once superPlayerModel is ready. From then on,
 * onRecvRoomCustomMsg turns each numeric command into chat lines, praise counts, mute states, room
 * mode switches or quiz panels on mSuperPlayerView. onDestroy undoes this by releasing the player
 * and detaching the listener.
 */
package com.jalnorio.wtylivekit.xiaozhibo.play;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.fragment.BackBaseFragment;
import com.jalnorio.webkit.baselib.i.ControllerInterface;
import com.jalnorio.webkit.baselib.manager.ScreenManager;
import com.jalnorio.webkit.baselib.utils.LogUtil;
import com.jalnorio.wtylivekit.LiveConfig;
import com.jalnorio.wtylivekit.R;
import com.jalnorio.wtylivekit.liveplayer.SuperPlayerGlobalConfig;
import com.jalnorio.wtylivekit.liveplayer.SuperPlayerView;
import com.jalnorio.wtylivekit.liveplayer.bean.TCPPTQuestionBean;
import com.jalnorio.wtylivekit.liveplayer.controller.TCVodPPTUrlModel;
import com.jalnorio.wtylivekit.liveplayer.view.LiveReminderView;
import com.jalnorio.wtylivekit.liveroom.ILiveRoomListener;
import com.jalnorio.wtylivekit.liveroom.LiveRoom;
import com.jalnorio.wtylivekit.roomutil.commondef.PusherInfo;
import com.jalnorio.wtylivekit.uzListener.Tools;
import com.jalnorio.wtylivekit.xiaozhibo.common.TCLiveRoomMgr;
import com.jalnorio.wtylivekit.xiaozhibo.im.TCChatEntity;
import com.jalnorio.wtylivekit.xiaozhibo.login.TCUserMgr;
import com.jalnorio.wtylivekit.xiaozhibo.push.service.SocketService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePPTFragment extends BackBaseFragment implements ILiveRoomListener, SuperPlayerView.PlayerViewCallback, ControllerInterface {


    private static final String TAG = "LivePPTFragment";
    private SuperPlayerView mSuperPlayerView;         //点播播放器
    private LiveRoom mLiveRoom;
    private FrameLayout mFrameLayout;
    private LiveReminderView mLiveReminderView;
    private LiveBrowserFragment liveBrowserFragment;
    /**
     * Passes this fragment as the model's ControllerInterface, so the model's results come back
     * through updateView and the other interface callbacks below.
     */
    private TCVodPPTUrlModel tcVodPPTUrlModel = new TCVodPPTUrlModel(this);
    /**
     * Tracks the last reported chat link state, so onConnected and onDisconnected post a notice
     * only when the state actually changes.
     */
    private boolean isConnected = false;

    public LivePPTFragment() {
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_live_super_player;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        getActivity().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Reads the orientation from BaseConstants.mainActivity rather than getActivity().
        // Landscape is only requested when that activity is in portrait, so a landscape start is
        // left alone.
        if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initData, because showSuperPlayer and initIMLogin there both use
        // mSuperPlayerView, which initView assigns.
        initView();
        initData();
    }

    private void initView() {
        mSuperPlayerView = rootView.findViewById(R.id.superPlayerView);
        mLiveReminderView = rootView.findViewById(R.id.liveReminderView);
        mSuperPlayerView.setPlayerViewCallback(this);
        mSuperPlayerView.showLoading(true);
    }

    private void initData() {
        // These are static flags shared across the app, so each new room starts from a clean
        // state. The custom-message cases 4, 5 and CHANGE_STATUS change them later.
        LiveConfig.pptLiveStatus = true;
        LiveConfig.mInputBan = false;
        LiveConfig.mInputAllBan = false;
        showSuperPlayer();
        // The ticket request answers asynchronously through updateView; until then the loading
        // view shown in initView stays up.
        tcVodPPTUrlModel.getTicket();
        tcVodPPTUrlModel.getInputStatus();
        mLiveRoom = TCLiveRoomMgr.getLiveRoom(mContext);
        // Routes all room events into this fragment; onDestroy sets the listener back to null.
        mLiveRoom.setLiveRoomListener(this);
        mLiveRoom.isIMGroup = false;
        TCUserMgr.getInstance().initIMLogin(mSuperPlayerView);
        initSuperVodGlobalSetting();
    }

    private void initSuperVodGlobalSetting() {
        // The settings go into a global singleton, so they affect every player that reads
        // SuperPlayerGlobalConfig, not just this one.
        SuperPlayerGlobalConfig prefs = SuperPlayerGlobalConfig.getInstance();
        prefs.enableFloatWindow = true;
        //将小窗设置为始终显示在界面最上方（滑动页面，滚动视频时也可见）
        SuperPlayerGlobalConfig.TXRect rect = new SuperPlayerGlobalConfig.TXRect();
        rect.x = 0; // 悬浮窗口的 x 坐标
        rect.y = 0; // 悬浮窗口的 y 坐标
        rect.width = 810; // 悬浮窗口的宽度，单位像素
        rect.height = 540; // 悬浮窗口的高度
        prefs.floatViewRect = rect;
        prefs.maxCacheItem = 5;
        prefs.enableHWAcceleration = true;
        prefs.renderMode = 1;
    }

    @Override
    public void updateView() {
        // Skips the call while the model has not yet produced a play model, so an early or failed
        // ticket request starts nothing.
        if (tcVodPPTUrlModel.superPlayerModel != null) {
            mSuperPlayerView.initZoomOpera();
            mSuperPlayerView.playWithMode(tcVodPPTUrlModel.superPlayerModel);
        }
    }

    @Override
    public void netErrorUpdateView() {

    }

    @Override
    public void emptyUpdateView() {

    }

    @Override
    public void hideViews() {

    }

    @Override
    public void showViews() {

    }

    @Override
    public void onQuit(int playMode) {
        //浮窗模式下重置播放器并退出
        if (playMode == 3) {
            mSuperPlayerView.resetPlayer();
            ScreenManager.pullScreen();
        } else if (playMode == 1) {
            //直播window模式，直接最小化浮窗，回到桌面
            if (mSuperPlayerView.getPlayState() == 1) {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
            } else {
                //如果未能播出，取消拉流
                mSuperPlayerView.resetPlayer();
                ScreenManager.pullScreen();
            }
        }
    }

    /**
     * A start value of "e" only clears pptLiveStatus and leaves the view unchanged. Any other
     * value hides the reminder. Mode 1 keeps the player and shows or hides the small camera video
     * from LiveConfig.isCameraOpen, which the CHANGE_STATUS case sets just before calling this.
     * Every other mode asks the host to destroy the PPT screen with type "0"; the back key uses
     * "1".
     */
    private void changeWatchRoom(int mode, String start) {
        if (TextUtils.equals(start, "e")) {
            LiveConfig.pptLiveStatus = false;
        } else {
            mLiveReminderView.setVisibility(View.GONE);
            if (mode == 1) {
                showSuperPlayer();
                if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                LiveConfig.pptLiveStatus = true;
                if (LiveConfig.isCameraOpen) {
                    mSuperPlayerView.showSmallVideoAndPlay();
                } else {
                    mSuperPlayerView.hideSmallVideoAndStopPlay();
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("type", "0");
                Tools.getInstance().listener.onController(LiveConfig.Destroy_PPT, bundle);
            }
        }
    }

    public void showSuperPlayer() {
        mSuperPlayerView.setVisibility(View.VISIBLE);
        // Removes the browser overlay through the child fragment manager. removeFragment uses the
        // activity's manager instead.
        if (liveBrowserFragment != null) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(liveBrowserFragment).commit();
        }
    }

    /**
     * The danmu overlay always gets an empty author, while the chat list entry keeps the author
     * and is always type 0.
     */
    private void sendDanmuMessage(String author, String msg, boolean isDanmu) {
        if (isDanmu) {
            mSuperPlayerView.addDanmuMsg("", msg);
        }
        TCChatEntity entity = new TCChatEntity();
        entity.setSenderName(author);
        entity.setContent(msg);
        entity.setType(0);
        mSuperPlayerView.notifyMsg(entity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only when the play state is 1, so a player that never started is not restarted
        // by returning to the screen.
        if (mSuperPlayerView.getPlayState() == 1) {
            mSuperPlayerView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // In play mode 3 the player is not paused, so playback keeps going while the fragment is
        // in the background.
        if (mSuperPlayerView.getPlayMode() != 3) {
            mSuperPlayerView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void fragmentOnKeyDown() {
        // Clears the screen state before telling the host controller to destroy the PPT screen
        // with type "1", which marks it as a user back press.
        ScreenManager.pullScreen();
        Bundle bundle = new Bundle();
        bundle.putString("type", "1");
        Tools.getInstance().listener.onController(LiveConfig.Destroy_PPT, bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is muted and released before the mode check. It is reset only outside mode 3.
        // The listener is cleared last, so LiveRoom stops calling back into this destroyed
        // fragment.
        mSuperPlayerView.setLivePlayerMute();
        mSuperPlayerView.release();
        LiveConfig.pptLiveStatus = false;
        removeFragment();
        if (mSuperPlayerView.getPlayMode() != 3) {
            mSuperPlayerView.resetPlayer();
            mSuperPlayerView.setLivePlayerMute();
        }
        mSuperPlayerView.setLivePlayerMute();
        mLiveRoom.setLiveRoomListener(null);

    }

    public void removeFragment() {
        if (liveBrowserFragment != null) {
            FragmentManager manager = getActivity().getFragmentManager();
            // FragmentManager.isDestroyed exists only from API 17, hence the version check.
            // executePendingTransactions makes the removal happen right away instead of on a later
            // loop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && manager != null && !manager.isDestroyed()) {
                FragmentTransaction transaction = manager.beginTransaction();
                if (transaction != null) {
                    transaction.remove(liveBrowserFragment).commit();
                    manager.executePendingTransactions();
                }
            }
        }
    }

    @Override
    public void onConnected() {
        // Connecting again while already connected posts no second notice. The first connection
        // and every reconnect after onDisconnected each post one.
        if (!isConnected) {
            isConnected = true;
            sendDanmuMessage("", "聊天服务连接成功", false);
        }
    }

    @Override
    public void onDisconnected() {
        if (isConnected) {
            isConnected = false;
            sendDanmuMessage("", "聊天服务重连中...", false);
        }
    }

    @Override
    public void onGetPusherList(List<PusherInfo> pusherInfoList) {
        LogUtil.d(TAG, "onGetPusherList");
    }

    @Override
    public void onPusherJoin(PusherInfo pusherInfo) {
        LogUtil.d(TAG, "onPusherJoin");
    }

    @Override
    public void onPusherQuit(PusherInfo pusherInfo) {
        LogUtil.d(TAG, "onPusherQuit");
    }

    @Override
    public void onRecvJoinPusherRequest(String userID, String userName, String userAvatar) {
        LogUtil.d(TAG, "onRecvJoinPusherRequest");
    }

    @Override
    public void onKickOut() {
        LogUtil.d(TAG, "onKickOut");
    }

    @Override
    public void onRecvPKRequest(String userID, String userName, String userAvatar, String streamUrl) {
        LogUtil.d(TAG, "onRecvPKRequest");
    }

    @Override
    public void onRecvPKFinishRequest(String userID) {
        LogUtil.d(TAG, "onRecvPKFinishRequest");
    }

    @Override
    public void onRecvRoomTextMsg(String roomID, String userID, String userName, String userAvatar, String message) {
        LogUtil.d(TAG, "onRecvRoomTextMsg");
    }

    @Override
    public void onRecvRoomCustomMsg(String roomID, String userID, String userName, String userAvatar, String cmd, String message) {
        LogUtil.d(TAG, "onRecvRoomCustomMsg");
        // cmd must be a decimal number. The cases mix SocketService constants with the literal
        // codes 2, 4, 5 and 17, and unknown codes are ignored by default.
        int type = Integer.parseInt(cmd);
        switch (type) {
            case SocketService.SEND_MESSAGE:
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String author = jsonObject.getString("author");
                    String msg = jsonObject.getString("msg");
                    // With barrage 1 the message goes to both the danmu overlay and the chat list.
                    // Any other value sends it to the chat list only.
                    int barrage = jsonObject.getInt("barrage"); //1时同时显示弹幕
                    if (barrage == 1) {
                        sendDanmuMessage(author, msg, true);
                    } else {
                        sendDanmuMessage(author, msg, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case SocketService.WS_CMD_CLICK_HEART:
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    int praiseCount = jsonObject.getInt("praiseCount");
                    mSuperPlayerView.handlePraiseMsg(praiseCount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case SocketService.CLICK_HEART_NUMBER:
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    int praiseCount = jsonObject.getInt("praiseCount");
                    mSuperPlayerView.setPraiseCount(praiseCount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Code 2 carries an announcement, which is shown in the chat list only, under a fixed
            // sender label.
            case 2:
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String note = jsonObject.getString("note");
                    sendDanmuMessage("公告:", note, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Code 4 is a per-user mute. It has an effect only when loginId matches the logged-in
            // user, and messages for other users change nothing. For example, isCanSay false for
            // this user sets mInputBan to true, bans input on the player and posts the muted
            // notice.
            case 4:
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    boolean isCanSay = jsonObject.getBoolean("isCanSay");
                    String loginId = jsonObject.getString("loginId");
                    boolean me = false;
                    if (loginId.equals(TCUserMgr.getInstance().getLiveModel().getLoginId())) me = true;
                    if (me) {
                        LiveConfig.mInputBan = !isCanSay;
                        mSuperPlayerView.setInputBan(!isCanSay);
                    }
                    if (isCanSay) {
                        if (me) {
                            sendDanmuMessage("系统:", "您已被解除禁言", false);
                        }
                    } else {
                        if (me) {
                            sendDanmuMessage("系统:", "您已被禁言", false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Code 5 applies to everyone and writes mInputAllBan, but it sets the same player
            // input ban as code 4. The player's state therefore follows whichever of the two
            // arrives last, while the two LiveConfig flags stay separate.
            case 5:
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    boolean isCanSay = jsonObject.getBoolean("isCanSay");
                    LiveConfig.mInputAllBan = !isCanSay;
                    mSuperPlayerView.setInputBan(!isCanSay);
                    if (isCanSay) {
                        sendDanmuMessage("系统:", "全员禁言已关闭", false);
                    } else {
                        sendDanmuMessage("系统:", "全员禁言已开启", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case SocketService.CHANGE_STATUS:
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    int mode = jsonObject.getInt("mode");
                    int vside = jsonObject.getInt("vside");
                    // The camera flag must be written before changeWatchRoom, which reads it to
                    // show or hide the small video.
                    if (vside == 1) {
                        LiveConfig.isCameraOpen = true;
                    } else {
                        LiveConfig.isCameraOpen = false;
                    }
                    String start = jsonObject.getString("start");
                    changeWatchRoom(mode, start);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Fields are copied in order. If a key is missing, the JSONException stops the copying
            // there, yet the partly filled question is still passed to initAnswerLayout.
            case 17:
                //显示问题
                TCPPTQuestionBean tcpptQuestionBean = new TCPPTQuestionBean();
                TCPPTQuestionBean.DataBean dataBean = new TCPPTQuestionBean.DataBean();
                TCPPTQuestionBean.DataBean.QuestionBean questionBean = new TCPPTQuestionBean.DataBean.QuestionBean();
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    questionBean.setProductCode(jsonObject.getString("productCode"));
                    questionBean.setRoomCode(jsonObject.getString("roomCode"));
                    questionBean.setLoginId(jsonObject.getString("loginId"));
                    questionBean.setNickName(jsonObject.getString("nickName"));
                    questionBean.setTimePoint(jsonObject.getInt("timePoint"));
                    questionBean.setType(jsonObject.getInt("type"));
                    questionBean.setRightAnswer(jsonObject.getString("rightAnswer"));
                    questionBean.setLimitTime(jsonObject.getInt("limitTime"));
                    questionBean.setId(jsonObject.getInt("id"));
                    questionBean.setCreateTime(jsonObject.getInt("createTime"));
                    questionBean.setItems(jsonObject.getString("items"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dataBean.setQuestion(questionBean);
                tcpptQuestionBean.setData(dataBean);
                if (mSuperPlayerView != null) {
                    mSuperPlayerView.initAnswerLayout(tcpptQuestionBean);
                }
                break;
            // Removes the quiz panel only when the large controller exists. Otherwise the command
            // is ignored.
            case SocketService.STOP_ANSWER:
                //移除问题
                if (mSuperPlayerView != null && mSuperPlayerView.mVodControllerLarge != null) {
                    mSuperPlayerView.mVodControllerLarge.removeAnswerLayout(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRoomClosed(String roomID) {
        LogUtil.d(TAG, "onRoomClosed");
    }

    @Override
    public void onDebugLog(String line) {
        LogUtil.d(TAG, "onDebugLog-----------" + line);
    }

    @Override
    public void onError(int errorCode, String errorInfo) {
        LogUtil.d(TAG, "onError-----------" + errorCode + errorInfo);

    }
    /**
     * Null-guarded so callers outside the view lifecycle can push a count before initView or after
     * the view is gone.
     */
    public void setPraiseCount(int count) {
        if(mSuperPlayerView != null){
            mSuperPlayerView.setPraiseCount(count);
        }
    }
}
