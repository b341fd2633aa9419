/*
 * A full-screen playback controller that sits on the base controller. It also runs an in-stream
 * quiz panel. Taps on its buttons either go to the player through mVodController or are passed
 * outward through the static ControllerBtnListener. When a question arrives, initAnswerLayout
 * fills the panel and starts the timer through ControllerTimeListener, and callBackTime keeps the
 * shared time field current. A tap on commit or the end of the countdown then sends the answer
 * with sendAnswerMsg, which shows the graded result and broadcasts it as a room custom message.
 * Alongside this it draws key-frame points on the seek bar, shows the praise count and keeps the
 * lock icon state.
 */
package com.jalnorio.wtylivekit.liveplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.rtmp.TXLog;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.manager.ScreenManager;
import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.jalnorio.webkit.baselib.utils.AndroidLiuHaiUtils;
import com.jalnorio.webkit.baselib.utils.DisplayUtils;
import com.jalnorio.webkit.baselib.utils.HiddenAnimUtils;
import com.jalnorio.webkit.baselib.utils.LogUtil;
import com.jalnorio.webkit.baselib.utils.ToastUtils;
import com.jalnorio.webkit.baselib.widget.CheckTextViewGroup;
import com.jalnorio.wtylivekit.LiveConfig;
import com.jalnorio.wtylivekit.R;
import com.jalnorio.wtylivekit.liveplayer.bean.TCPPTQuestionBean;
import com.jalnorio.wtylivekit.liveplayer.bean.TCPPTResultBean;
import com.jalnorio.wtylivekit.liveplayer.bean.TCPlayImageSpriteInfo;
import com.jalnorio.wtylivekit.liveplayer.bean.TCPlayKeyFrameDescInfo;
import com.jalnorio.wtylivekit.liveplayer.net.LogReport;
import com.jalnorio.wtylivekit.liveplayer.utils.TCTimeUtils;
import com.jalnorio.wtylivekit.liveplayer.view.LimitEditText;
import com.jalnorio.wtylivekit.liveplayer.view.TCPointSeekBar;
import com.jalnorio.wtylivekit.liveplayer.view.TCVideoQulity;
import com.jalnorio.wtylivekit.liveplayer.view.TCVodMoreView;
import com.jalnorio.wtylivekit.liveplayer.view.TCVodQualityView;
import com.jalnorio.wtylivekit.liveroom.LiveRoom;
import com.jalnorio.wtylivekit.uzListener.Tools;
import com.jalnorio.wtylivekit.xiaozhibo.common.TCLiveRoomMgr;
import com.jalnorio.wtylivekit.xiaozhibo.login.TCUserMgr;
import com.jalnorio.wtylivekit.xiaozhibo.push.service.SocketService;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inflates vod_controller_large into itself and acts as the click, quality, more-menu, seek-point,
 * choice-group and quiz-timer callback for its own child views.
 */
public class TCVodControllerLarge extends TCVodControllerBase implements View.OnClickListener,
        TCVodMoreView.Callback, TCVodQualityView.Callback, TCPointSeekBar.OnSeekBarPointClickListener, CheckTextViewGroup.CheckedListener, TCVodControllerTimer.ControllerViewListener {

    private static final String               TAG              = TCVodControllerLarge.class.getSimpleName();

    /**
     * Quiz panel views: the commit button, the sliding bottom panel, the choice group for type 1
     * questions and the two text boxes used for every other question type.
     */
    private TextView mAnswerCommit;
    private RelativeLayout mRlAnswerBottom;
    private CheckTextViewGroup mCheckTextViewGroup;
    private LinearLayout mLlAnswerText;
    private LimitEditText mEditOne,mEditTwo;

    /**
     * Posted with a 5 s delay to hide the lock icon and the result card. Each place that posts it
     * first removes any pending copy, so every new post restarts the delay.
     */
    private HideLockViewRunnable mHideLockViewRunnable;

    private ImageView mIvBack, mIvLock, mIvPause;
    private ImageView mIvDanmuku,mIvMiniScreen, mIvDanmuBtn, mIvDianZan, mIvComment, mIvMore, mIvSnapshot, mIvFold,mIvAnswerResult;
    /**
     * Both toggles start on, so the first tap turns the feature off.
     */
    private boolean mDanmukuOn = true;
    private boolean mMiniScreenOn = true;
    private TextView mTvTitle, mTvPraiseCount, mTvQuality, mTvBackToLive, mTvVttText;
    private TCVodQualityView mVodQualityView;
    private TCVodMoreView mVodMoreView;

    /*直播问答结果*/
    private RelativeLayout mLayoutResult;
    private TextView mTvAnswerResult;

    private RelativeLayout        mLayoutTop;
    private LinearLayout mLayoutBottom;

    /**
     * These listeners are static, so every instance of this class shares them, and the last setter
     * call wins for all of them.
     */
    private static ControllerBtnListener controllerBtnListener;
    private static ControllerTimeListener controllerListener;

    /**
     * Set by any non-empty typed text or by the choice group. It is cleared only in
     * commitResetLayout or by commitResult(false). clickCommitResult and countDownFinish send
     * nothing while it is false.
     */
    private boolean canClickCommit;
    /**
     * Answer text to send. The choice group writes it through commitResult. For text questions,
     * clickCommitResult and countDownFinish rebuild it from the two boxes. Both network callbacks
     * reset it to "".
     */
    private String answerInfo;
    /**
     * True when the current question has a limit time. In that case time holds the seconds left,
     * not the seconds used.
     */
    private boolean isCountDown;

    private List<TCPlayKeyFrameDescInfo> mTXPlayKeyFrameDescInfos;
    /**
     * Index of the last tapped seek-bar point. The vtt text click reads it to find the seek
     * target.
     */
    private int mSelectedPos = -1;

    /**
     * The question being answered. Commit, the countdown and the result display all read its id,
     * type and limit time.
     */
    private TCPPTQuestionBean mCurrentQuestionBean;

    private RelativeLayout mRlLayoutBottom;

    /**
     * Outward hooks for the buttons this view does not handle itself. Each call is skipped while
     * no listener is set.
     */
    public interface ControllerBtnListener {

        void danmuBtn(boolean isChecked);
        void miniScreen(boolean isChecked);

        void locked(boolean isLocked);

        void dianzanBtn();

        void commentBtn();
    }

    /**
     * setTime hands the starting value to the timer (limit time or 0), and removeTimer stops it.
     */
    public interface ControllerTimeListener {

        void setTime(long time);

        void removeTimer();
    }

    /**
     * All three constructors run initViews after the base constructor, which provides
     * mLayoutInflater used there.
     */
    public TCVodControllerLarge(Context context) {
        super(context);
        initViews(context);
    }

    public TCVodControllerLarge(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TCVodControllerLarge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Brings back the bars and the lock icon. It also drops any pending lock-hide task, so the
     * lock icon stays up while the controller is shown.
     */
    @Override
    void onShow() {
        mLayoutTop.setVisibility(VISIBLE);
        mLayoutBottom.setVisibility(VISIBLE);
        mRlLayoutBottom.setVisibility(VISIBLE);
        mTvPraiseCount.setVisibility(VISIBLE);

        if (mHideLockViewRunnable != null) {
            getHandler().removeCallbacks(mHideLockViewRunnable);
        }
        mIvLock.setVisibility(View.VISIBLE);

        // The back-to-live button only exists for play type 3.
        if (mPlayType == 3 && mLayoutBottom.getVisibility() == View.VISIBLE) {
            mTvBackToLive.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides every overlay, including the quality list and the key-frame text. This hides the lock
     * icon at once as well.
     */
    @Override
    void onHide() {
        mLayoutTop.setVisibility(GONE);
        mLayoutBottom.setVisibility(GONE);
        mVodQualityView.setVisibility(GONE);
        mRlLayoutBottom.setVisibility(GONE);
        mTvPraiseCount.setVisibility(GONE);
        mTvVttText.setVisibility(View.GONE);

        mIvLock.setVisibility(View.GONE);

        if (mPlayType == 3) {
            mTvBackToLive.setVisibility(View.GONE);
        }
    }

    /**
     * A single tap closes the quiz panel and puts the window back into sticky immersive full
     * screen, in case the keyboard or system bars brought the navigation back.
     */
    @Override
    void onSingleClick() {
        hideAnswerLayout();
        ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Binds each child view and routes its clicks to onClick. Several fields assigned here
     * (mLayoutReplay, mTvCurrent, mSeekBarProgress, the gesture layouts) belong to the base class,
     * which reads them later.
     */
    private void initViews(Context context) {
        // Created before inflation so onShow and the lock logic can remove it at any time.
        mHideLockViewRunnable = new HideLockViewRunnable(this);
        mLayoutInflater.inflate(R.layout.vod_controller_large, this);
        mLayoutTop = findViewById(R.id.layout_top);
        mLayoutTop.setOnClickListener(this);

        mRlLayoutBottom = findViewById(R.id.rl_layout_bottom);
        mLayoutTop.setOnClickListener(this);

        mLayoutBottom = findViewById(R.id.layout_bottom);
        mLayoutBottom.setOnClickListener(this);

        mLayoutReplay = findViewById(R.id.layout_replay);
        mIvBack = findViewById(R.id.iv_back);
        mIvLock = findViewById(R.id.iv_lock);
        mTvTitle = findViewById(R.id.tv_title);
        mIvPause = findViewById(R.id.iv_pause);
        mIvDanmuku = findViewById(R.id.iv_danmuku);
        mIvMiniScreen = findViewById(R.id.iv_mini_screen);
        mIvDanmuBtn = findViewById(R.id.iv_danmu_btn);
        mIvDianZan = findViewById(R.id.iv_dianzan);
        mIvComment = findViewById(R.id.iv_comment);
        mIvMore = findViewById(R.id.iv_more);
        mIvSnapshot = findViewById(R.id.iv_snapshot);
        mTvCurrent = findViewById(R.id.tv_current);
        mTvDuration = findViewById(R.id.tv_duration);
        mTvPraiseCount = findViewById(R.id.tv_praiseCount);
        mSeekBarProgress = findViewById(R.id.seekbar_progress);
        mSeekBarProgress.setProgress(0);
        mSeekBarProgress.setOnPointClickListener(this);
        mSeekBarProgress.setOnSeekBarChangeListener(this);
        mTvQuality = findViewById(R.id.tv_quality);
        mTvBackToLive = findViewById(R.id.tv_backToLive);
        mPbLiveLoading = findViewById(R.id.pb_live);
        mVodQualityView = findViewById(R.id.vodQualityView);
        mVodQualityView.setCallback(this);
        mVodMoreView = findViewById(R.id.vodMoreView);
        mVodMoreView.setCallback(this);

        mIvFold = findViewById(R.id.iv_fold);
        mIvAnswerResult = findViewById(R.id.iv_answer_result);

        mRlAnswerBottom = findViewById(R.id.rl_answer_bottom);
        mLayoutResult = findViewById(R.id.layout_result);
        mCheckTextViewGroup = findViewById(R.id.checkTextViewGroup);
        mLlAnswerText = findViewById(R.id.ll_answer_text);
        mAnswerCommit = findViewById(R.id.answer_commit);
        mTvAnswerResult = findViewById(R.id.tv_answer_result);
        mEditOne = findViewById(R.id.et_input_answer_one);
        mEditTwo = findViewById(R.id.et_input_answer_two);
        // Starts with the quiz panel closed. The edit boxes are not null at this point, so their
        // text and prefixes are reset too.
        hideAnswerLayout();

        mCheckTextViewGroup.setCheckedListener(this);
        mLayoutResult.setOnClickListener(this);
        mAnswerCommit.setOnClickListener(this);
        mIvFold.setOnClickListener(this);
        mIvComment.setOnClickListener(this);
        mIvDanmuBtn.setOnClickListener(this);
        mIvDianZan.setOnClickListener(this);
        mIvMiniScreen.setOnClickListener(this);
        mTvBackToLive.setOnClickListener(this);
        mLayoutReplay.setOnClickListener(this);
        mIvLock.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mIvPause.setOnClickListener(this);
        mIvDanmuku.setOnClickListener(this);
        mIvSnapshot.setOnClickListener(this);
        mIvMore.setOnClickListener(this);
        mTvQuality.setOnClickListener(this);

        mTvVttText = findViewById(R.id.large_tv_vtt_text);
        // Tapping the key-frame text seeks to that frame's time, resumes play, hides the text and
        // clears the replay state. With no key frames loaded it seeks to 0.
        mTvVttText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                float seekTime = 0;
                if (null != mTXPlayKeyFrameDescInfos) {
                    seekTime = mTXPlayKeyFrameDescInfos.get(mSelectedPos).time;
                }
                mVodController.seekTo((int)seekTime);
                mVodController.resume();
                mTvVttText.setVisibility(View.GONE);
                updateReplay(false);
            }
        });
        // Shows the default quality title if the base class already has one when the view is
        // built.
        if (mDefaultVideoQuality != null) mTvQuality.setText(mDefaultVideoQuality.title);
        mGestureVolumeBrightnessProgressLayout = findViewById(R.id.gesture_progress);
        mGestureVideoProgressLayout = findViewById(R.id.video_progress_layout);
    }

    /**
     * Tracks whether the quiz panel is open. toggleAnswerLayout reads it to choose between opening
     * and closing.
     */
    public  boolean isShow_Answer;
    /**
     * Called only once, guarded by isEditListening in initAnswerLayout, so listeners are never
     * stacked. It sets the numbered prefixes, swaps the box background on focus, and enables
     * commit on input. It then starts the keyboard watcher.
     */
    private void initEditListener() {

        mEditOne.setStr("1、");
        mEditTwo.setStr("2、");
        mEditOne.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEditOne.setBackground(getResources().getDrawable(R.drawable.corners_box_checked));
                } else {
                    mEditOne.setBackground(getResources().getDrawable(R.drawable.corners_box_unchecked));
                }
            }
        });
        mEditTwo.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEditTwo.setBackground(getResources().getDrawable(R.drawable.corners_box_checked));
                } else {
                    mEditTwo.setBackground(getResources().getDrawable(R.drawable.corners_box_unchecked));
                }
            }
        });
        mEditOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.d("EditText--onTextChanged===", s.toString() + "--" + start + "--" + before + "--" + count);
                // Any non-empty text enables commit. Emptying the box does not disable it again;
                // only commitResetLayout or commitResult(false) do that.
                if (s.length() > 0) {
                    canClickCommit = true;
                    mAnswerCommit.setBackground(getResources().getDrawable(R.drawable.corners_commit_checked));
                    mAnswerCommit.setTextColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.d("EditText--beforeTextChanged===", s.toString() + "--" + start + "--" + count + "--" + after);

            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.d("EditText--afterTextChanged===", s.toString());
                // Keeps the latest text of box one for building answerInfo. The setText("") calls
                // in the reset methods pass through here too, so the field follows a cleared box.
                editTextOneContent = s.toString();
            }
        });
        mEditTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.d("EditText--onTextChanged===", s.toString() + "--" + start + "--" + before + "--" + count);
                if (s.length() > 0) {
                    canClickCommit = true;
                    mAnswerCommit.setBackground(getResources().getDrawable(R.drawable.corners_commit_checked));
                    mAnswerCommit.setTextColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.d("EditText--beforeTextChanged===", s.toString() + "--" + start + "--" + count + "--" + after);

            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.d("EditText--afterTextChanged===", s.toString());
                // editTextTwoContent starts as null, and TextUtils.isEmpty treats null as empty,
                // so a one-box answer gets no "|" suffix.
                editTextTwoContent = s.toString();

            }
        });
        setGlobalLayoutListener();
    }

    /**
     * Watches every layout pass of the activity's content root to find out whether the soft
     * keyboard is open. It then lifts the quiz panel above the keyboard and fits its width to the
     * visible area.
     */
    private void setGlobalLayoutListener() {
        // The first child of android.R.id.content is the activity's own root. Its height stays the
        // same when the keyboard opens, while the visible frame shrinks.
        final View mChildOfContent = ((FrameLayout) (((Activity) mContext).findViewById(android.R.id.content))).getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                mChildOfContent.getWindowVisibleDisplayFrame(rect);

                // The visible frame is the window area left after the keyboard and system bars are
                // taken away.
                int displayHeight = rect.bottom - rect.top;
                int displayWidth = rect.right - rect.left;
                int height = mChildOfContent.getHeight();

                // On devices where both checks pass and a global setting is non-zero, the bottom
                // status bar height is added back, so the panel clears the keyboard fully.
                int differHeight = 0;
                //判断是小米手机并且开启全面屏手势
                if (AndroidLiuHaiUtils.isXiaomi() && AndroidLiuHaiUtils.hasNotchScreen(BaseConstants.mainActivity)) {
                    if(Settings.Global.getInt(BaseConstants.mainActivity.getContentResolver(), "force_fsg_nav_bar",0) != 0){
                        differHeight = DisplayUtils.getBottomStatusHeight(BaseConstants.mainActivity);
                    }
                }

                // Example: root height 1080 and visible height 600 give a ratio of 0.56, which is
                // below 0.8, so the keyboard counts as open. With a screen height of 1080,
                // softInputHeight is 1080 - 600 + differHeight = 480 plus differHeight.
                boolean softInputVisible = (double) displayHeight / height < 0.8;
                final double softInputHeight = DisplayUtils.getScreenHeight(mContext) - displayHeight + differHeight;

                // The layout change is applied 10 ms later on the UI handler rather than inside
                // the layout callback. The bottomMargin checks make it act only on a change: the
                // margin is set once when the keyboard appears and reset once when it goes. The
                // params are set again only on a change, so the layout that follows ends the round.
                ThreadManager.postDelayedTaskToUIHandler(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRlAnswerBottom.getLayoutParams();
                        int oldMargin = layoutParams.bottomMargin, oldWidth = layoutParams.width;
                        if (softInputVisible) {
                            if (layoutParams.bottomMargin == 0) {
                                LogUtil.d(TAG, "软键盘显示");
                                layoutParams.bottomMargin = (int) softInputHeight;

                            }
                        } else if (layoutParams.bottomMargin != 0) {
                            LogUtil.d(TAG, "软键盘隐藏");
                            layoutParams.bottomMargin = 0;
                            ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

                        }
                        // On a notched screen the notch height is taken from the visible width, so
                        // the panel does not run under the cutout.
                        if (AndroidLiuHaiUtils.hasNotchScreen((Activity) mContext)) {
                            layoutParams.width = displayWidth - AndroidLiuHaiUtils.getNotchScreenHeight((Activity) mContext);
                        } else {
                            layoutParams.width = displayWidth;
                        }
                        if (layoutParams.bottomMargin != oldMargin || layoutParams.width != oldWidth) {
                            mRlAnswerBottom.setLayoutParams(layoutParams);
                        }
                    }
                }, 10);
            }
        });
    }


    /**
     * One handler for every child view that registered this class. It branches on the view id, and
     * ids with no branch do nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back || id == R.id.tv_title) {
            // Destroy_PPT is sent to the tools listener with type "1" after the back press.
            mVodController.onBackPress(2);
            ScreenManager.pullScreen();
            Bundle bundle = new Bundle();
            bundle.putString("type", "1");
            Tools.getInstance().listener.onController(LiveConfig.Destroy_PPT,bundle);
        }else if (id == R.id.iv_pause) {
            changePlayState();
        }else if (id == R.id.iv_danmuku || id == R.id.iv_danmu_btn) {

            toggleDanmu();
        }else if (id == R.id.iv_snapshot) {
            mVodController.onSnapshot();
        }else if (id == R.id.iv_more) {
            showMoreView();
        }else if (id == R.id.tv_quality) {
            showQualityView();
        }else if (id == R.id.iv_lock) {
            changeLockState();
        }else if (id == R.id.layout_replay) {
            replay();
        }else if (id == R.id.tv_backToLive) {
            backToLive();
        }else if (id == R.id.iv_mini_screen) {
            // The mini-screen switch is allowed only while LiveConfig says the camera is open;
            // otherwise a toast is shown.
            if(LiveConfig.isCameraOpen) {
                changeMiniScreenState();
            }else {
                ToastUtils.showShort("当前摄像头关闭,暂不支持切换!");
            }
        }else if (id == R.id.iv_dianzan) {
            if (controllerBtnListener != null) {
                controllerBtnListener.dianzanBtn();
            }
            // Restarts the base controller's 5 s auto-hide, so the controller stays up for another
            // 5 s after a praise tap.
            if (mHideViewRunnable != null) {
                getHandler().removeCallbacks(mHideViewRunnable);
                getHandler().postDelayed(mHideViewRunnable, 5000L);
            }

        }else if (id == R.id.iv_comment) {
            if (controllerBtnListener != null) {
                controllerBtnListener.commentBtn();
            }

        }else if (id == R.id.iv_fold) {
            toggleAnswerLayout();

        }else if (id == R.id.answer_commit) {
            // The numbered prefixes are set again before the answer is read and sent.
            mEditOne.setStr("1、");
            mEditTwo.setStr("2、");
            clickCommitResult();

        }else if (id == R.id.layout_result) {
            mLayoutResult.setVisibility(View.GONE);
        }

    }


    /**
     * Sends the current answer only when commit is enabled. It closes the keyboard, builds
     * answerInfo from the text boxes if they are the visible input, sends it, then clears and
     * closes the panel. It expects mCurrentQuestionBean to be set by initAnswerLayout.
     */
    private void clickCommitResult() {
        if (canClickCommit) {
            if (imm != null && mEditOne != null)
                imm.hideSoftInputFromWindow(mEditOne.getWindowToken(), 0);
            if (mLlAnswerText.getVisibility() == View.VISIBLE) {
                // Example: boxes "A" and "B" give "A|B"; box one "A" with box two empty gives "A".
                answerInfo = editTextOneContent + (TextUtils.isEmpty(editTextTwoContent) ? "" : "|" + editTextTwoContent);
            }

            // Time used: in countdown mode time is the time left, so a limit of 60 with 45 left
            // sends 15. Otherwise time is already the elapsed count.
            sendAnswerMsg(mCurrentQuestionBean.getData().getQuestion().getId(),
                    answerInfo, isCountDown ? (mCurrentQuestionBean.getData().getQuestion().getLimitTime() - time) : time);
            commitResetLayout();
            // Passing false leaves the timer running; only removeAnswerLayout(true) asks the
            // listener to remove it.
            removeAnswerLayout(false);
        }
    }


    /**
     * Latest text of each box, written by the TextWatchers. Box one starts as "" and box two as
     * null.
     */
    private String                                editTextOneContent = "";
    private String                                editTextTwoContent;
    private boolean                               isEditListening;



    /**
     * Posts the answer to the live room's HTTP endpoint. A response with code 200 carries the
     * graded result in "data", which is shown locally and then broadcast to the room.
     */
    private void sendAnswerMsg(int questionId, String stuAnswer, final long useTime) {
        TCLiveRoomMgr.getLiveRoom(mContext).sendQuestionAnswer(questionId, stuAnswer, useTime, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                //提交失败
                LogUtil.e(TAG, String.valueOf(id));
                // A failed request only logs and drops the pending answer text; the panel has
                // already been closed by the caller.
                answerInfo = "";
            }

            // Field of the callback object, so it starts at 0. If the body cannot be parsed, it
            // stays 0 and no result is shown.
            private int code;

            @Override
            public void onResponse(String s, int id) {
                //返回 200 表示提交成功

                answerInfo = "";
                JSONObject json = null;
                try {
                    json = new JSONObject(s);
                    code = json.getInt("code");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only code 200 counts as accepted. Any other code still clears answerInfo but
                // shows nothing.
                if (code == 200) {
                    TCPPTResultBean resultBean = new TCPPTResultBean();
                    TCPPTResultBean.DataBean dataBean = new TCPPTResultBean.DataBean();
                    TCPPTResultBean.DataBean.ResultBean result = new TCPPTResultBean.DataBean.ResultBean();

                    try {
                        // "data" holds the result object, read here as a string and parsed again.
                        // A missing key stops the reads at that point, and the result keeps only
                        // the fields set before it.
                        String data = json.getString("data");
                        JSONObject msg = new JSONObject(data);
                        result.setAnswer(msg.getString("answer"));
                        result.setLoginId(msg.getString("loginId"));
                        result.setNickName(msg.getString("nickName"));
                        result.setRightAnswer(msg.getString("rightAnswer"));
                        result.setRightFlag(msg.getInt("rightFlag"));
                        result.setUseTime(msg.getInt("useTime"));
                        result.setQuestionType(msg.getInt("questionType"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    dataBean.setResult(result);
                    resultBean.setData(dataBean);

                    // The result card is shown first, then the same grading is sent to the room
                    // with the server's questionType, rightFlag and rightAnswer.
                    showAnswerResult(resultBean);
                    sendRoomCustomMsg(questionId, stuAnswer, useTime, result.getQuestionType(), result.getRightFlag(), result.getRightAnswer());

                }
            }
        });
    }

    /**
     * Builds the broadcast payload from the submitted answer, the user's room, product, login and
     * nickname from TCUserMgr, and the server's grading. A failing put leaves out the remaining
     * keys, but the message is still sent.
     */
    private void sendRoomCustomMsg(int questionId, String stuAnswer, long useTime, int questionType, int rightFlag, String rightAnswer) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("questionId", questionId);
            jsonObject.put("answer", stuAnswer);
            jsonObject.put("useTime", useTime);
            jsonObject.put("roomCode", TCUserMgr.getInstance().getLiveModel().getRoomCode());
            jsonObject.put("productCode", TCUserMgr.getInstance().getLiveModel().getProductCode());
            jsonObject.put("loginId", TCUserMgr.getInstance().getLiveModel().getLoginId());
            jsonObject.put("nickName", TCUserMgr.getInstance().getLiveModel().getNickName());
            jsonObject.put("questionType", questionType);
            jsonObject.put("rightFlag", rightFlag);
            jsonObject.put("rightAnswer", rightAnswer);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The custom message is sent with type ANSWER_THE_QUESTION and the JSON payload as a
        // string. The outcome is only logged.
        TCLiveRoomMgr.getLiveRoom(mContext).sendRoomCustomMsg(String.valueOf(SocketService.ANSWER_THE_QUESTION), String.valueOf(jsonObject), new LiveRoom.SendCustomMessageCallback() {
            @Override
            public void onError(int errCode, String errInfo) {
                Log.w(TAG, "sendRoomDanmuMsg error: " + errInfo);
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "sendRoomDanmuMsg success");
            }
        });

    }

    private void toggleAnswerLayout() {
        if (isShow_Answer) {
            //隐藏问答弹窗
            hideAnswerLayout();
        } else {
            //显示问答弹窗
            showAnswerLayout();
            // Opening the panel also hides the playback controller so the two do not overlap.
            hide();
        }

    }


    /**
     * The state and icon change only while a button listener is set; without one the tap has no
     * effect.
     */
    private void changeMiniScreenState() {
        if (controllerBtnListener != null) {
            mMiniScreenOn = !mMiniScreenOn;
            if (mMiniScreenOn) {
                mIvMiniScreen.setImageResource(R.mipmap.mini_screen_on);
            } else {
                mIvMiniScreen.setImageResource(R.mipmap.mini_screen_off);
            }
            controllerBtnListener.miniScreen(mMiniScreenOn);
        }
    }

    /**
     * Returns the panel to a fresh state: commit disabled and greyed, choice group cleared, both
     * boxes emptied, panel closed.
     */
    private void commitResetLayout() {
        canClickCommit = false;
        mCheckTextViewGroup.resetCheckTextView();
        mEditOne.setText("");
        mEditTwo.setText("");
        mAnswerCommit.setBackground(getResources().getDrawable(R.drawable.corners_commit_unchecked));
        mAnswerCommit.setTextColor(getResources().getColor(R.color.color_AAAAAA));
        hideAnswerLayout();
    }

    /**
     * Closes the panel without touching the question or the timer. It resets the boxes to their
     * prefixes, closes the keyboard, flips the fold icon and tells the base status listener to
     * hide the controller. It checks the edit boxes for null because initViews calls it.
     */
    private void hideAnswerLayout() {
        if (mEditOne != null) {
            mEditOne.setText("");
            mEditOne.setStr("1、");
        }
        if (mEditTwo != null) {
            mEditTwo.setText("");
            mEditTwo.setStr("2、");
        }
        if (imm != null && mEditOne != null)
            imm.hideSoftInputFromWindow(mEditOne.getWindowToken(), 0);
        isShow_Answer = false;
        mIvFold.setImageResource(R.mipmap.unfold);
        // Slides the bottom panel shut. openAnim in showAnswerLayout is its counterpart, and both
        // are built with the same value of 70.
        HiddenAnimUtils.newInstance(mContext, mRlAnswerBottom, 70).closeAnimate(mRlAnswerBottom);
        if (controllerStatusListener != null) {
            controllerStatusListener.hideController();
        }

    }

    /**
     * Marks the panel open and shows it. The base controller's pending auto-hide is removed so the
     * panel is not hidden while the user answers.
     */
    private void showAnswerLayout() {
        isShow_Answer = true;
        mIvFold.setImageResource(R.mipmap.fold);

        if (controllerStatusListener != null) {
            controllerStatusListener.showController();
        }


        if (mHideViewRunnable != null) {
            getHandler().removeCallbacks(mHideViewRunnable);
        }
        HiddenAnimUtils.newInstance(mContext, mRlAnswerBottom, 70).openAnim(mRlAnswerBottom);
    }

    /**
     * Entry point for a new question. It resets the panel, stores the question, sets up the timer,
     * picks choice or text input and opens the panel. The fold button stays visible until
     * removeAnswerLayout or countDownFinish hides it.
     */
    public void initAnswerLayout(TCPPTQuestionBean info) {
        // A new question starts on a cleared panel, also when the last one closed without commit.
        commitResetLayout();
        mCurrentQuestionBean = info;
        mIvFold.setVisibility(View.VISIBLE);
        // A positive limit time starts a countdown from that value. Zero or less counts up from 0.
        if (info.getData().getQuestion().getLimitTime() > 0) {
            time = info.getData().getQuestion().getLimitTime();
            isCountDown = true;
        } else {
            time = 0;
            isCountDown = false;
        }
        if (controllerListener != null) {
            controllerListener.setTime(time);
        }
        if (info.getData().getQuestion().getType() == 1) {
            //单选
            mCheckTextViewGroup.setVisibility(View.VISIBLE);
            mLlAnswerText.setVisibility(View.GONE);
            // Choices come as one "|"-separated string; for example "A|B|C" gives three options,
            // and false is passed to the choice group as its first argument.
            String[] split = info.getData().getQuestion().getItems().split("\\|");
            mCheckTextViewGroup.setChooseModelAndContent(false, split);
        } else {
            // A "|" in the right answer means the answer has two parts, so the second box is
            // shown. A single-part answer shows only box one.
            if (info.getData().getQuestion().getRightAnswer().contains("|")) {
                mEditTwo.setVisibility(View.VISIBLE);
            } else {
                mEditTwo.setVisibility(View.GONE);
            }
            mCheckTextViewGroup.setVisibility(View.GONE);
            mLlAnswerText.setVisibility(View.VISIBLE);
            // The edit listeners are attached once, when the first text question arrives.
            if (!isEditListening) {
                isEditListening = true;
                initEditListener();
            }
        }
        showAnswerLayout();
    }

    /**
     * Ends the current question on the UI side. It hides the fold button, zeroes time and closes
     * the panel. Only with isJustHide true does it also ask the timer listener to remove the
     * timer.
     */
    public void removeAnswerLayout(boolean isJustHide) {
        if (isJustHide && controllerListener != null) {
            controllerListener.removeTimer();
        }
        mIvFold.setVisibility(View.GONE);
        time = 0;
        hideAnswerLayout();
    }

    /**
     * Returns early when any level of the result is missing, so a partly parsed response shows
     * nothing. An exact match of answer and right answer counts as correct.
     */
    public void showAnswerResult(TCPPTResultBean result) {
        if (result == null || result.getData() == null || result.getData().getResult() == null || result.getData().getResult().getRightAnswer() == null)
            return;
        if (TextUtils.equals(result.getData().getResult().getAnswer(), result.getData().getResult().getRightAnswer())) {
            mIvAnswerResult.setImageResource(R.mipmap.correct);
            mTvAnswerResult.setText("知识掌握的不错哦");
        } else {
            // Builds the right-answer text. For type 1, "A|C" gives "AC"; for other types, "x|y"
            // gives "(x)(y)". A single part is shown as it is.
            String[] split = result.getData().getResult().getRightAnswer().split("\\|");
            String resultInfo = "";
            for (String s : split) {
                if (split.length > 1) {
                    if (mCurrentQuestionBean.getData().getQuestion().getType() == 1) {
                        resultInfo += s;
                    } else {
                        resultInfo += "(" + s + ")";
                    }
                } else {
                    resultInfo = s;
                }
            }

            mIvAnswerResult.setImageResource(R.mipmap.wrong);
            mTvAnswerResult.setText(new StringBuffer("正确答案是" + "  " + resultInfo).append("  哦"));
        }
        mLayoutResult.setVisibility(View.VISIBLE);
        // The result card disappears with the lock icon after 5 s unless it is tapped away first.
        if (mHideLockViewRunnable != null) {
            getHandler().removeCallbacks(mHideLockViewRunnable);
            getHandler().postDelayed(mHideLockViewRunnable, 5000L);
        }


    }

    /**
     * Shortens large counts to one decimal place, rounding half up, with a unit suffix.
     */
    public void setPraiseCount(int count) {

        double result = count;
        String showPraiseCount;
        // Examples: 12345 gives 1.2345, then "1.2w"; 1500 gives "1.5k"; 999 stays "999". Values
        // just under a limit can round up, so 9999 shows "10.0k".
        if (count >= 10000) {
            result = result / 10000;

            BigDecimal b = new BigDecimal(result);
            double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            showPraiseCount = f1 + "w";
        } else if (count >= 1000) {
            result = result / 1000;

            BigDecimal b = new BigDecimal(result);
            double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            showPraiseCount = f1 + "k";
        } else {
            showPraiseCount = String.valueOf(count);
        }

        mTvPraiseCount.setText(showPraiseCount);

    }

    private void backToLive() {
        mVodController.resumeLive();
    }

    /**
     * Flips the lock and always keeps the lock icon up for 5 s. Locking hides the controller but
     * leaves the icon showing; unlocking shows the controller again. The new state is then
     * reported to the button listener.
     */
    private void changeLockState() {
        mLockScreen = !mLockScreen;
        mIvLock.setVisibility(View.VISIBLE);
        if (mHideLockViewRunnable != null) {
            getHandler().removeCallbacks(mHideLockViewRunnable);
            getHandler().postDelayed(mHideLockViewRunnable, 5000L);
        }

        if (mLockScreen) {
            mIvLock.setImageResource(R.mipmap.lock);
            hide();
            mIvLock.setVisibility(View.VISIBLE);
        } else {
            mIvLock.setImageResource(R.mipmap.unlock);
            show();
        }
        if (controllerBtnListener != null) {
            controllerBtnListener.locked(mLockScreen);
        }
    }

    /**
     * Flips the danmu state whether or not a listener is set, and keeps both danmu icons in step.
     */
    private void toggleDanmu() {
        mDanmukuOn = !mDanmukuOn;
        if (mDanmukuOn) {
            mIvDanmuku.setImageResource(R.drawable.ic_danmuku_on);
            mIvDanmuBtn.setImageResource(R.mipmap.comment_on);
        } else {
            mIvDanmuku.setImageResource(R.drawable.ic_danmuku_off);
            mIvDanmuBtn.setImageResource(R.mipmap.comment_off);
        }
        if (controllerBtnListener != null) {
            controllerBtnListener.danmuBtn(mDanmukuOn);
        }

    }


    /**
     * The more menu replaces the controller; onToggleControllerView closes it again.
     */
    private void showMoreView() {
        hide();
        mVodMoreView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the quality list only when there are qualities to show. On the first opening it
     * preselects the entry whose name matches the default quality; mFirstShowQuality keeps later
     * openings from doing this again.
     */
    private void showQualityView() {
        if (mVideoQualityList != null && mVideoQualityList.size() != 0) {
            mVodQualityView.setVisibility(View.VISIBLE);
            if (!mFirstShowQuality && mDefaultVideoQuality != null) {
                for (int i = 0; i < mVideoQualityList.size(); i++) {
                    TCVideoQulity quality = mVideoQualityList.get(i);
                    if (quality != null && quality.name != null && quality.name.equals(mDefaultVideoQuality.name)) {
                        mVodQualityView.setDefaultSelectedQuality(i);
                        break;
                    }
                }

                mFirstShowQuality = true;
            }
            mVodQualityView.setVideoQualityList(mVideoQualityList);
        } else {
            TXLog.i(TAG, "showQualityView mVideoQualityList null");
        }
    }

    /**
     * Stores the chosen quality as the default, updates the label and moves the list's selection
     * to the entry with the same name.
     */
    public void updateVideoQulity(TCVideoQulity videoQulity) {
        mDefaultVideoQuality = videoQulity;
        if (mTvQuality != null) {
            mTvQuality.setText(videoQulity.title);
        }

        if (mVideoQualityList != null && mVideoQualityList.size() != 0) {
            for (int i = 0; i < mVideoQualityList.size(); i++) {
                TCVideoQulity quality = mVideoQualityList.get(i);
                if (quality != null && quality.name != null && quality.name.equals(mDefaultVideoQuality.name)) {
                    mVodQualityView.setDefaultSelectedQuality(i);
                    break;
                }
            }
        }
    }

    public void updatePlayState(boolean isStart) {
        if (isStart) {
            mIvPause.setImageResource(R.drawable.ic_vod_pause_normal);
        } else {
            mIvPause.setImageResource(R.drawable.ic_vod_play_normal);
        }
    }


    @Override
    public void updateTitle(String title) {
        super.updateTitle(title);
        mTvTitle.setText(mTitle);
    }

    /**
     * The gesture progress bar is shown only when there are no sprite images.
     */
    public void updateVttAndImages(TCPlayImageSpriteInfo imageSprite) {
        mGestureVideoProgressLayout.setProgressVisibility(imageSprite == null || imageSprite.imageUrls == null || imageSprite.imageUrls.size() == 0);
    }

    /**
     * Stored by reference. show() turns these into seek-bar points, and the point click and text
     * click read them by index.
     */
    public void updateKeyFrameDescInfos(List<TCPlayKeyFrameDescInfo> keyFrameDescInfoList) {
        mTXPlayKeyFrameDescInfos = keyFrameDescInfoList;

    }

    @Override
    public void release() {
        super.release();
        releaseTXImageSprite();
    }

    private void releaseTXImageSprite() {
    }

    /**
     * Only user drags during play type 1 reach setThumbnail.
     */
    @Override
    public void onProgressChanged(TCPointSeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);
        if (fromUser && mPlayType == 1) {
            setThumbnail(progress);
        }
    }

    @Override
    protected void onGestureVideoProgress(int slideTime) {
        super.onGestureVideoProgress(slideTime);
        setThumbnail(slideTime);
    }

    private  void  setThumbnail(int progress){
        float slideGestureProgress = (float) (progress) / mSeekBarProgress.getMax();
        float slideGestureTimeMillis = mVodController.getDuration() * slideGestureProgress;
    }

    /**
     * Restarts the base controller's 5 s auto-hide. When key frames are loaded, it logs the tap
     * and shows that frame's time and text above the point.
     */
    @Override
    public void onSeekBarPointClick(final View view, final int pos) {
        if (mHideLockViewRunnable != null) {
            getHandler().removeCallbacks(mHideViewRunnable);
            getHandler().postDelayed(mHideViewRunnable, 5000L);
        }

        if (null != mTXPlayKeyFrameDescInfos) {
            LogReport.getInstance().uploadLogs("player_point", 0L, 0);

            mSelectedPos = pos;
            // Posted so the point view's window position is read after layout.
            view.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    int viewX = location[0];
                    TCPlayKeyFrameDescInfo keyFrameInfo = mTXPlayKeyFrameDescInfos.get(pos);
                    String content = keyFrameInfo.content;

                    mTvVttText.setText(TCTimeUtils.formattedTime((long)keyFrameInfo.time) + " " + content);
                    mTvVttText.setVisibility(View.VISIBLE);
                    adjustVttTextViewPos(viewX);
                }
            });
        }
    }

    /**
     * Centres the key-frame text on the tapped point and clamps it inside the screen. It runs in a
     * post so the text's width reflects the newly set text.
     */
    private void adjustVttTextViewPos(final int viewX) {
        mTvVttText.post(new Runnable() {
            @Override
            public void run() {
                //调整mTvVttText的位置
                int vttViewWidth = mTvVttText.getWidth();
                // Example: point at x 50 with width 200 gives -50, clamped to 0. Point at 1000 on
                // a 1080 screen gives 900, and 900 + 200 passes 1080, so the margin becomes 880.
                int leftMargin = viewX - (vttViewWidth / 2);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvVttText.getLayoutParams();
                layoutParams.leftMargin = leftMargin;
                if (leftMargin < 0) {
                    layoutParams.leftMargin = 0;
                }
                int screenWidth = getScreenWidth();
                if (leftMargin + vttViewWidth > screenWidth) {
                    layoutParams.leftMargin = screenWidth - vttViewWidth;
                }
                mTvVttText.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Uses the display metrics width, which matches the window width in full screen.
     */
    private int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Adjusts the bar for each play type after the base class stores it. Type 1 shows the
     * duration. Type 2 hides it and pins the seek bar at 100. Type 3 hides the duration and shows
     * back-to-live only while the bottom bar is showing. Other values change nothing here.
     */
    @Override
    public void updatePlayType(int playType) {
        super.updatePlayType(playType);
        switch (playType) {
            case 1:
                mTvBackToLive.setVisibility(View.GONE);
                mVodMoreView.updatePlayType(1);
                mTvDuration.setVisibility(View.VISIBLE);
                break;
            case 2:
                mTvBackToLive.setVisibility(View.GONE);
                mTvDuration.setVisibility(View.GONE);
                mVodMoreView.updatePlayType(2);
                mSeekBarProgress.setProgress(100);
                break;
            case 3:
                if (mLayoutBottom.getVisibility() == View.VISIBLE) {
                    mTvBackToLive.setVisibility(View.VISIBLE);
                }
                mTvDuration.setVisibility(View.GONE);
                mVodMoreView.updatePlayType(3);
                break;
        }
    }

    /**
     * Rebuilds the seek-bar points on every show, since the duration may have changed. With no key
     * frames the list is empty and the points are cleared.
     */
    @Override
    public void show() {
        super.show();
        List<TCPointSeekBar.PointParams> pointParamsList = new ArrayList<>();
        if (mTXPlayKeyFrameDescInfos != null) {
            for (TCPlayKeyFrameDescInfo keyFrameDescInfo : mTXPlayKeyFrameDescInfos) {
                // Example: a key frame at 15 in a 60-long video with a bar max of 100 lands at
                // point 25.
                int pos = (int) (keyFrameDescInfo.time / mVodController.getDuration() * mSeekBarProgress.getMax());
                pointParamsList.add(new TCPointSeekBar.PointParams(pos, -1));
            }
        }
        mSeekBarProgress.setPointList(pointParamsList);
    }

    /**
     * Hands the choice to the player and closes the list.
     */
    @Override
    public void onQualitySelect(TCVideoQulity quality) {
        mVodController.onQualitySelect(quality);
        mVodQualityView.setVisibility(View.GONE);
    }

    /**
     * The more-menu settings are passed straight to the player controller.
     */
    @Override
    public void onSpeedChange(float speedLevel) {
        mVodController.onSpeedChange(speedLevel);
    }

    @Override
    public void onMirrorChange(boolean isChecked) {
        mVodController.onMirrorChange(isChecked);
    }

    @Override
    public void onHWAcceleration(boolean isChecked) {
        mVodController.onHWAcceleration(isChecked);
    }

    /**
     * While the screen is locked, a tap only toggles the lock icon and restarts its 5 s hide. An
     * open more menu is closed on every tap.
     */
    @Override
    protected void onToggleControllerView() {
        super.onToggleControllerView();
        if (mLockScreen) {
            if (mIvLock.getVisibility() == View.VISIBLE) {
                mIvLock.setVisibility(View.GONE);
            } else {
                mIvLock.setVisibility(View.VISIBLE);
            }
            if (mHideLockViewRunnable != null) {
                getHandler().removeCallbacks(mHideLockViewRunnable);
                getHandler().postDelayed(mHideLockViewRunnable, 5000L);
            }
        }
        if (mVodMoreView.getVisibility() == View.VISIBLE) {
            mVodMoreView.setVisibility(View.GONE);
        }
    }


    /**
     * Called by the choice group on each change. It stores the selection as the answer and enables
     * or greys out commit to match.
     */
    @Override
    public void commitResult(boolean canClick, String answerInfo) {
        this.canClickCommit = canClick;
        this.answerInfo = answerInfo;
        if (canClick) {
            mAnswerCommit.setBackground(getResources().getDrawable(R.drawable.corners_commit_checked));
            mAnswerCommit.setTextColor(getResources().getColor(R.color.white));
        } else {
            mAnswerCommit.setBackground(getResources().getDrawable(R.drawable.corners_commit_unchecked));
            mAnswerCommit.setTextColor(getResources().getColor(R.color.color_AAAAAA));
        }

    }

    /**
     * Timer value shared with the timer. initAnswerLayout seeds it, callBackTime updates it, and
     * removeAnswerLayout zeroes it.
     */
    private long time = 0;



    /**
     * Its meaning depends on isCountDown: time left in countdown mode, elapsed time otherwise.
     */
    @Override
    public void callBackTime(long time) {//回调计时时间
        this.time = time;
    }

    /**
     * When time runs out, an answer the user entered is sent with the full limit time as time
     * used. Whether anything was entered or not, the fold button and panel are then closed.
     */
    @Override
    public void countDownFinish() {
        if (canClickCommit) {
            if (imm != null && mEditOne != null)
                imm.hideSoftInputFromWindow(mEditOne.getWindowToken(), 0);
            if (mLlAnswerText.getVisibility() == View.VISIBLE) {
                answerInfo = editTextOneContent + (TextUtils.isEmpty(editTextTwoContent) ? "" : "|" + editTextTwoContent);
            }
            // Nothing is sent when the answer is empty or no question is stored.
            if (!TextUtils.isEmpty(answerInfo) && mCurrentQuestionBean != null)
                sendAnswerMsg(mCurrentQuestionBean.getData().getQuestion().getId(),
                        answerInfo, mCurrentQuestionBean.getData().getQuestion().getLimitTime());
            commitResetLayout();
            removeAnswerLayout(false);
        }
        mIvFold.setVisibility(View.GONE);
        hideAnswerLayout();
    }

    /**
     * Both setters write the static fields, so they replace the listener for every instance.
     */
    public void setControllerBtnListener(ControllerBtnListener l) {
        controllerBtnListener = l;
    }

    public void setControllerTimeListener(ControllerTimeListener controllerTimeListener) {
        controllerListener = controllerTimeListener;
    }

    /**
     * Static and holding only a weak reference, so the delayed post does not keep the controller
     * view alive once it is released.
     */
    private static class HideLockViewRunnable implements Runnable {
        private WeakReference<TCVodControllerLarge> mWefControllerLarge;

        public HideLockViewRunnable(TCVodControllerLarge controller) {
            mWefControllerLarge = new WeakReference<>(controller);
        }

        @Override
        public void run() {
            // Does nothing once the controller has been collected.
            if (null != mWefControllerLarge && mWefControllerLarge.get() != null) {
                //隐藏控制图标
                mWefControllerLarge.get().mIvLock.setVisibility(View.GONE);
                mWefControllerLarge.get().mLayoutResult.setVisibility(View.GONE);
            }

        }
    }
}
