/*
 * Plays a live class as two FLV live streams: mLivePlayer draws screenURL full size, and
 * mSmallPlayer draws videoURL in a draggable small view added over the layout. playWithMode stores
 * the model and starts both streams, and startLive restarts the screen stream whenever the
 * decoding settings change. The large controller drives playback through the VodController and
 * button listener methods below. mPlayState turns to playing on PLAY_EVT_PLAY_BEGIN or on
 * resume(). The view registers itself in the static controllerStatusListener, so the answer
 * panel's open and close reach only the last view built; release clears it.
 */
package com.jalnorio.wtylivekit.liveplayer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.webkit.baselib.utils.ToastUtils;
import com.jalnorio.wtylivekit.LiveConfig;
import com.jalnorio.wtylivekit.R;
import com.jalnorio.wtylivekit.liveplayer.bean.TCPPTQuestionBean;
import com.jalnorio.wtylivekit.liveplayer.controller.TCVodControllerBase;
import com.jalnorio.wtylivekit.liveplayer.controller.TCVodControllerLarge;
import com.jalnorio.wtylivekit.liveplayer.controller.TCVodControllerTimer;
import com.jalnorio.wtylivekit.liveplayer.view.TCVideoQulity;
import com.jalnorio.wtylivekit.xiaozhibo.common.utils.ExpressionUtil;
import com.jalnorio.wtylivekit.xiaozhibo.im.TCChatEntity;
import com.jalnorio.wtylivekit.xiaozhibo.im.TCChatMsgListAdapter;
import com.jalnorio.wtylivekit.xiaozhibo.play.LivePPTView;
import com.jalnorio.wtylivekit.xiaozhibo.push.service.SocketService;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The watcher's live player: the screen stream full size, the camera stream in a small draggable
 * view, the landscape controller, the answer timer, danmu, the chat list and a loading view.
 * Play state 1 playing, 2 paused; play mode 1 window, 2 fullscreen (always, here), 3 float; play
 * type 1 on demand, 2 live, 3 live time shift.
 */
public class SuperPlayerView extends RelativeLayout implements TCVodControllerBase.VodController,
        TCVodControllerLarge.ControllerBtnListener, TCVodControllerLarge.ControllerTimeListener,
        TCVodControllerBase.ControllerStatusListener {

    private static final int PLAY_STATE_PLAYING = 1;
    private static final int PLAY_STATE_PAUSE = 2;
    private static final int PLAY_MODE_FULLSCREEN = 2;

    private Context mContext;
    private TXCloudVideoView mTXCloudVideoView;
    private TXLivePlayer mLivePlayer;
    private LivePPTView mSmallVideoView;
    private TXLivePlayer mSmallPlayer;
    public TCVodControllerLarge mVodControllerLarge;
    private TCVodControllerTimer mVodControllerTimer;
    private LinearLayout mDanmuView;
    private ListView mChatListView;
    private List<TCChatEntity> mChatList = new ArrayList<>();
    private TCChatMsgListAdapter mChatAdapter;
    private ProgressBar mPbLoading;
    private Dialog mInputDialog;
    private PlayerViewCallback mPlayerViewCallback;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Current zoom of the screen video, kept between pinches so each pinch scales from where the
     * last one stopped.
     */
    private float mScale = 1f;
    private SuperPlayerModel mCurrentModel;
    /**
     * Stays paused until the screen stream reports PLAY_EVT_PLAY_BEGIN or resume() runs.
     */
    private int mPlayState = PLAY_STATE_PAUSE;

    public interface PlayerViewCallback {
        void onQuit(int playMode);
    }

    public SuperPlayerView(Context context) {
        super(context);
        initView(context);
    }

    public SuperPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SuperPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // Inflates into this view, so the views found below are its children.
        LayoutInflater.from(context).inflate(R.layout.superplayer_view, this);
        mTXCloudVideoView = findViewById(R.id.superplayer_cloud_video_view);
        mDanmuView = findViewById(R.id.superplayer_danmu);
        mChatListView = findViewById(R.id.superplayer_chat_list);
        mPbLoading = findViewById(R.id.superplayer_pb_loading);
        mVodControllerLarge = findViewById(R.id.superplayer_controller_large);
        mVodControllerTimer = findViewById(R.id.superplayer_controller_timer);

        mLivePlayer = new TXLivePlayer(context);
        mLivePlayer.setPlayerView(mTXCloudVideoView);
        mLivePlayer.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle param) {
                // Play begin ends the loading shown by startLive and turns the controller's play
                // button to playing; other events and net status are ignored.
                if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
                    mPlayState = PLAY_STATE_PLAYING;
                    showLoading(false);
                    mVodControllerLarge.updatePlayState(true);
                }
            }

            @Override
            public void onNetStatus(Bundle status) {
            }
        });

        // Added last, so it stays above the controller and can be dragged.
        mSmallVideoView = new LivePPTView(context);
        mSmallVideoView.setId(R.id.superplayer_small_video);
        mSmallVideoView.setCanDrag(true);
        mSmallVideoView.setVisibility(GONE);
        float density = getResources().getDisplayMetrics().density;
        // 160 x 120 dp turned to pixels, e.g. density 2.0 gives 320 x 240.
        addView(mSmallVideoView, new LayoutParams((int) (160 * density), (int) (120 * density)));
        mSmallPlayer = new TXLivePlayer(context);
        mSmallPlayer.setPlayerView(mSmallVideoView);

        mChatAdapter = new TCChatMsgListAdapter(context, mChatList);
        mChatListView.setAdapter(mChatAdapter);

        mVodControllerLarge.setVodController(this);
        mVodControllerLarge.setControllerBtnListener(this);
        mVodControllerLarge.setControllerTimeListener(this);
        // The timer hands its view events to the large controller.
        mVodControllerTimer.setControllerViewListener(mVodControllerLarge);
        // The timer begins cleared; later setTime and removeTimer calls arrive from the large
        // controller through ControllerTimeListener.
        mVodControllerTimer.removeTimer();
        // The field is static, so a later SuperPlayerView replaces this one as the answer panel
        // listener.
        TCVodControllerBase.controllerStatusListener = this;
        // The controller's danmu icon starts on.
        LiveConfig.mDanmuOpen = true;
    }

    /**
     * White text with a black shadow, so a danmu line stays readable over light and dark video.
     */
    private TextView newWhiteText() {
        TextView tv = new TextView(mContext);
        tv.setTextColor(Color.WHITE);
        tv.setShadowLayer(2, 1, 1, Color.BLACK);
        return tv;
    }

    /**
     * Places the camera video at the right edge the first time this view is sized.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldw is 0 only on the first sizing, so later size changes, such as rotation, leave a
        // dragged small view where it is.
        if (oldw == 0) {
            int width = mSmallVideoView.getLayoutParams().width;
            // Posted so it runs after the current layout pass. For example, w = 1080 and a 320 px
            // wide view give 760 as the first value, with h / 4 as the third.
            post(() -> mSmallVideoView.setLogMargin(w - width, -width, h / 4, -mSmallVideoView.getLayoutParams().height));
        }
    }

    public void setPlayerViewCallback(PlayerViewCallback callback) {
        mPlayerViewCallback = callback;
    }

    public void showLoading(boolean show) {
        mPbLoading.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Pinch zooms the screen video between 1x and 3x.
     */
    public void initZoomOpera() {
        // Until this runs, mScaleDetector is null and both touch hooks below skip zooming.
        mScaleDetector = new ScaleGestureDetector(mContext, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each step multiplies the running scale and clamps it, e.g. 2.5 x 1.5 = 3.75
                // becomes 3.
                mScale = Math.max(1f, Math.min(3f, mScale * detector.getScaleFactor()));
                // Scales the view itself around its pivot; the stream's picture is untouched.
                mTXCloudVideoView.setScaleX(mScale);
                mTXCloudVideoView.setScaleY(mScale);
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mScaleDetector != null) {
            // Every event is fed here before children see it, so the pinch is tracked even when a
            // child handles the touch.
            mScaleDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A second finger makes it a pinch, which the controller below must not take as a slide.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // && binds before ||, so with a detector and two or more pointers the event is taken here;
        // otherwise the default decides.
        return mScaleDetector != null && ev.getPointerCount() > 1 || super.onInterceptTouchEvent(ev);
    }

    public void playWithMode(SuperPlayerModel model) {
        mCurrentModel = model;
        mVodControllerLarge.updateTitle(model.title);
        // Type 2 is live, which turns off seeking in the controller's slide and seek bar handlers.
        mVodControllerLarge.updatePlayType(2);
        startLive();
        // The camera stream starts only if LiveConfig.isCameraOpen is true at this moment;
        // miniScreen can start it later.
        if (LiveConfig.isCameraOpen) {
            showSmallVideoAndPlay();
        }
    }

    /**
     * (Re)starts the screen stream with the global decoding settings.
     */
    private void startLive() {
        if (mCurrentModel == null) {
            return;
        }
        SuperPlayerGlobalConfig config = SuperPlayerGlobalConfig.getInstance();
        // Stopping first lets a restart pick up changed decoding and render settings; resumeLive
        // and onHWAcceleration both come through here.
        mLivePlayer.stopPlay(true);
        mLivePlayer.enableHardwareDecode(config.enableHWAcceleration);
        mLivePlayer.setRenderMode(config.renderMode);
        // Loading stays up until the listener sees PLAY_EVT_PLAY_BEGIN.
        showLoading(true);
        mLivePlayer.startPlay(mCurrentModel.screenURL, TXLivePlayer.PLAY_TYPE_LIVE_FLV);
    }

    public void resetPlayer() {
        // Stops both streams but leaves the small view visible; hideSmallVideoAndStopPlay also
        // hides it.
        mLivePlayer.stopPlay(true);
        mSmallPlayer.stopPlay(true);
        mPlayState = PLAY_STATE_PAUSE;
    }

    public int getPlayState() {
        return mPlayState;
    }

    public int getPlayMode() {
        return PLAY_MODE_FULLSCREEN;
    }

    public void showSmallVideoAndPlay() {
        // The view is shown even with no model, but nothing plays until playWithMode has set one.
        mSmallVideoView.setVisibility(VISIBLE);
        if (mCurrentModel != null) {
            mSmallPlayer.startPlay(mCurrentModel.videoURL, TXLivePlayer.PLAY_TYPE_LIVE_FLV);
        }
    }

    public void hideSmallVideoAndStopPlay() {
        mSmallVideoView.setVisibility(GONE);
        mSmallPlayer.stopPlay(true);
    }

    /**
     * Shows one danmu line for 5 s.
     */
    public void addDanmuMsg(String name, String msg) {
        final TextView tv = newWhiteText();
        // Name and message are joined with no separator before ExpressionUtil formats them.
        tv.setText(ExpressionUtil.getExpressionString(mContext, name + msg));
        mDanmuView.addView(tv);
        // Each line removes itself 5000 ms later; lines added in the meantime stack in the
        // LinearLayout.
        postDelayed(() -> mDanmuView.removeView(tv), 5000);
    }

    public void notifyMsg(TCChatEntity entity) {
        // The adapter shares this list; entries are only added here, and this class never removes
        // them.
        mChatList.add(entity);
        mChatAdapter.notifyDataSetChanged();
    }

    /**
     * The activity came back: both streams go on. The play state is kept through onPause.
     */
    public void onResume() {
        // Resumes both players without reading mPlayState, so a screen stream paused from the
        // controller also resumes.
        mLivePlayer.resume();
        mSmallPlayer.resume();
    }

    public void onPause() {
        mLivePlayer.pause();
        mSmallPlayer.pause();
    }

    public void setLivePlayerMute() {
        // Mutes both streams; no method here turns sound back on.
        mLivePlayer.setMute(true);
        mSmallPlayer.setMute(true);
    }

    public void release() {
        // Stops both players and releases both controllers, then clears the static listener only
        // if no newer view has taken it.
        resetPlayer();
        mVodControllerLarge.release();
        mVodControllerTimer.release();
        if (TCVodControllerBase.controllerStatusListener == this) {
            TCVodControllerBase.controllerStatusListener = null;
        }
    }

    public void handlePraiseMsg(int praiseCount) {
        mVodControllerLarge.setPraiseCount(praiseCount);
    }

    public void setPraiseCount(int praiseCount) {
        mVodControllerLarge.setPraiseCount(praiseCount);
    }

    /**
     * A ban closes an open comment input; commentBtn reads the ban flags from LiveConfig.
     */
    public void setInputBan(boolean ban) {
        // Lifting a ban does nothing here; the next commentBtn reads the flags again.
        if (ban && mInputDialog != null) {
            mInputDialog.dismiss();
        }
    }

    public void initAnswerLayout(TCPPTQuestionBean info) {
        mVodControllerLarge.initAnswerLayout(info);
    }

    // ---------------- TCVodControllerBase.VodController ----------------

    @Override
    public void onBackPress(int playMode) {
        if (mPlayerViewCallback != null) {
            // With no callback set, back does nothing.
            mPlayerViewCallback.onQuit(playMode);
        }
    }

    @Override
    public void resume() {
        // State and button change at once, rather than waiting for a player event.
        mLivePlayer.resume();
        mPlayState = PLAY_STATE_PLAYING;
        mVodControllerLarge.updatePlayState(true);
    }

    @Override
    public void pause() {
        mLivePlayer.pause();
        mPlayState = PLAY_STATE_PAUSE;
        mVodControllerLarge.updatePlayState(false);
    }

    @Override
    public boolean isPlaying() {
        // Asks the player, not mPlayState, so changePlayState follows what the player really does.
        return mLivePlayer.isPlaying();
    }

    /**
     * A live stream cannot seek.
     */
    @Override
    public void seekTo(int position) {
    }

    @Override
    public float getDuration() {
        // Zero makes the controller's seek targets and time text come out as 0.
        return 0;
    }

    /**
     * Saves the screen video's snapshot as a PNG in the app's pictures folder.
     */
    @Override
    public void onSnapshot() {
        mLivePlayer.snapshot(bmp -> {
            // getExternalFilesDir gives null when shared storage is not available, so the app's
            // internal files folder is used instead.
            File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = mContext.getFilesDir();
            }
            // The current time in milliseconds keeps names distinct between snapshots.
            File file = new File(dir, "snapshot_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so Bitmap.compress ignores the quality of 100.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                ToastUtils.showShort("截图已保存至" + file.getAbsolutePath());
            } catch (IOException e) {
                ToastUtils.showShort("截图保存失败");
            }
        });
    }

    @Override
    public void resumeLive() {
        startLive();
    }

    @Override
    public void onQualitySelect(TCVideoQulity quality) {
        // Only the controller's label changes; the stream keeps its address.
        mVodControllerLarge.updateVideoQulity(quality);
    }

    /**
     * Speed and mirror are for on-demand play only; a live stream keeps both.
     */
    @Override
    public void onSpeedChange(float speedLevel) {
    }

    @Override
    public void onMirrorChange(boolean isMirror) {
    }

    /**
     * The live player takes a new decoder only on a new start.
     */
    @Override
    public void onHWAcceleration(boolean isAccelerate) {
        // Stored globally, so every later start uses the new setting.
        SuperPlayerGlobalConfig.getInstance().enableHWAcceleration = isAccelerate;
        startLive();
    }

    // ---------------- TCVodControllerLarge.ControllerBtnListener ----------------

    @Override
    public void danmuBtn(boolean isChecked) {
        mDanmuView.setVisibility(isChecked ? VISIBLE : GONE);
        // Mirrors the state into LiveConfig.mDanmuOpen, which initView sets to true.
        LiveConfig.mDanmuOpen = isChecked;
    }

    @Override
    public void miniScreen(boolean isChecked) {
        if (isChecked) {
            showSmallVideoAndPlay();
        } else {
            hideSmallVideoAndStopPlay();
        }
    }

    @Override
    public void locked(boolean isLocked) {
    }

    @Override
    public void dianzanBtn() {
        // The like goes out through SocketService; the shown count changes only when
        // setPraiseCount or handlePraiseMsg is called.
        SocketService.sendAddFavorMessage();
    }

    @Override
    public void commentBtn() {
        // Either flag set in LiveConfig blocks the input before any dialog is built.
        if (LiveConfig.mInputBan || LiveConfig.mInputAllBan) {
            ToastUtils.showShort("您已被禁言");
            return;
        }
        // A new dialog is built on each tap and replaces the stored one that setInputBan
        // dismisses.
        mInputDialog = new Dialog(mContext);
        mInputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mInputDialog.setContentView(R.layout.superplayer_input_dialog);
        final EditText input = mInputDialog.findViewById(R.id.superplayer_et_input);
        mInputDialog.findViewById(R.id.superplayer_btn_send).setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            // Blank or all-space text sends nothing and keeps the dialog open.
            if (!TextUtils.isEmpty(text)) {
                SocketService.sendDanmuMessage(text, 0);
                mInputDialog.dismiss();
            }
        });
        mInputDialog.show();
        // Window settings are made after show(), pinning the dialog full width at the bottom with
        // the keyboard open.
        Window window = mInputDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    // ---------------- TCVodControllerLarge.ControllerTimeListener ----------------

    @Override
    public void setTime(long time) {
        // Forwarded so the large controller can drive the separate timer view.
        mVodControllerTimer.setTime(time);
    }

    @Override
    public void removeTimer() {
        mVodControllerTimer.removeTimer();
    }

    // ---------------- TCVodControllerBase.ControllerStatusListener: the answer panel ----------------

    @Override
    public void showController() {
        // Opening the answer panel hides the chat list; hideController, on close, shows it again.
        mChatListView.setVisibility(GONE);
    }

    @Override
    public void hideController() {
        mChatListView.setVisibility(VISIBLE);
    }
}
