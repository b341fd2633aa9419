/*
 * Shows an in-player quiz panel for one question at a time, with either a choice group or one or
 * two text fields, and posts the answer together with the time spent. initAnswerLayout clears the
 * panel, starts the timer through ControllerTimeListener and opens the panel. The timer then
 * reports back through callBackTime and countDownFinish. The commit button is armed by the choice
 * group through commitResult or by typing, and clickCommitResult sends the answer, resets and
 * closes the panel, and shows the graded result for five seconds when the reply carries code 200.
 * A global layout listener lifts the bottom panel above the soft keyboard while it is open.
 */
package com.jalnorio.wtylivekit.liveplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.manager.ThreadManager;
import com.jalnorio.webkit.baselib.utils.AndroidLiuHaiUtils;
import com.jalnorio.webkit.baselib.utils.DisplayUtils;
import com.jalnorio.webkit.baselib.utils.HiddenAnimUtils;
import com.jalnorio.webkit.baselib.utils.LogUtil;
import com.jalnorio.webkit.baselib.widget.CheckTextViewGroup;
import com.jalnorio.wtylivekit.R;
import com.jalnorio.wtylivekit.liveplayer.bean.TCPPTQuestionBean;
import com.jalnorio.wtylivekit.liveplayer.bean.TCPPTResultBean;
import com.jalnorio.wtylivekit.xiaozhibo.common.TCLiveRoomMgr;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class TCVodControllerAnswer extends RelativeLayout implements View.OnClickListener, CheckTextViewGroup.CheckedListener,
        TCVodControllerTimer.ControllerViewListener {

    private static final String TAG = "TCVodControllerAnswer";

    private InputMethodManager imm;

    private LayoutInflater mLayoutInflater;
    private Context mContext;

    private RelativeLayout mRlAnswerBottom;
    private ImageView mIvFold;

    private ImageView mIvAnswerResult;
    private RelativeLayout mLayoutResult;

    private CheckTextViewGroup mCheckTextViewGroup;

    private LinearLayout mLlAnswerText;

    private TextView mAnswerCommit;

    private TextView mTvAnswerResult;

    private HideResultViewRunnable mHideResultViewRunnable;

    private EditText mEditOne, mEditTwo;

    /**
     * True while the bottom panel is open; set only by showAnswerLayout and hideAnswerLayout, and
     * read by the fold button to choose which one to call.
     */
    public boolean isShow_Answer;

    /**
     * Answer text to send: given by commitResult for choice questions, or joined from the text
     * fields at commit time for text questions.
     */
    private String answerInfo;
    /**
     * Gates clickCommitResult; it stays false until a choice or some typed text arms it, and
     * commitResetLayout clears it again.
     */
    private boolean canClickCommit;

    private TCPPTQuestionBean mCurrentQuestionBean;

    /**
     * Latest timer value in seconds: remaining seconds when counting down, elapsed seconds when
     * counting up, and 0 after removeAnswerLayout.
     */
    private long time = 0;
    private boolean isCountDown;

    /**
     * Starts as "" so the joined answer never begins with "null"; the second field may stay null,
     * which the TextUtils.isEmpty check at commit covers.
     */
    private String editTextOneContent = "";
    private String editTextTwoContent;
    private boolean isEditListening;

    /**
     * Static, so every instance shares the last listener set through setControllerTimeListener.
     */
    private static ControllerTimeListener controllerListener;

    public TCVodControllerAnswer(Context context) {
        super(context);
        initViews(context);
    }

    public TCVodControllerAnswer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

    }

    public TCVodControllerAnswer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflates the layout into this view and starts with the panel closed; the hideAnswerLayout
     * call here also asks the shared controller status listener to hide, if one is set.
     */
    private void initViews(Context context) {
        mHideResultViewRunnable = new HideResultViewRunnable(this);
        mContext = context;
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mLayoutInflater = LayoutInflater.from(getContext());
        mLayoutInflater.inflate(R.layout.vod_controller_answer, this);

        mRlAnswerBottom = findViewById(R.id.rl_answer_bottom);
        mIvFold = findViewById(R.id.iv_fold);
        mIvAnswerResult = findViewById(R.id.iv_answer_result);
        mLayoutResult = findViewById(R.id.layout_result);
        mCheckTextViewGroup = findViewById(R.id.checkTextViewGroup);
        mLlAnswerText = findViewById(R.id.ll_answer_text);
        mAnswerCommit = findViewById(R.id.answer_commit);
        mTvAnswerResult = findViewById(R.id.tv_answer_result);
        mEditOne = findViewById(R.id.et_input_answer_one);
        mEditTwo = findViewById(R.id.et_input_answer_two);

        hideAnswerLayout();
        mIvFold.setOnClickListener(this);
        mCheckTextViewGroup.setCheckedListener(this);
        mLayoutResult.setOnClickListener(this);
        mAnswerCommit.setOnClickListener(this);
    }


    /**
     * Runs at most once per instance, guarded by isEditListening. It also registers the keyboard
     * layout listener, so neither is in place until the first text question arrives.
     */
    private void initEditListener() {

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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text arms the commit button. Only commitResetLayout or
                // commitResult(false) disarm it again.
                if (s.length() > 0) {
                    canClickCommit = true;
                    mAnswerCommit.setBackground(getResources().getDrawable(R.drawable.corners_commit_checked));
                    mAnswerCommit.setTextColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caches the full text after each edit so that commit reads it without querying
                // the view.
                editTextOneContent = s.toString();
            }
        });

        mEditTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.d("EditText==", s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    canClickCommit = true;
                    mAnswerCommit.setBackground(getResources().getDrawable(R.drawable.corners_commit_checked));
                    mAnswerCommit.setTextColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.d("EditText==", s.toString());
                editTextTwoContent = s.toString();
            }
        });

        setGlobalLayoutListener();
    }

    /**
     * Needs mContext to be an Activity, since it casts it to one. It watches the first child of
     * the content frame and moves the bottom panel up by the keyboard height while the keyboard is
     * open.
     */
    private void setGlobalLayoutListener() {
        final View mChildOfContent = ((FrameLayout) ((Activity) mContext).findViewById(
                android.R.id.content)).getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener
                (new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        mChildOfContent.getWindowVisibleDisplayFrame(rect);
                        int displayHeight = rect.bottom - rect.top;
                        int height = mChildOfContent.getHeight();
                        int differHeight = 0;
                        // On devices that pass both checks with the global setting
                        // force_fsg_nav_bar non-zero, the bottom bar height is added to the
                        // keyboard height below.
                        if (AndroidLiuHaiUtils.isXiaomi() && AndroidLiuHaiUtils.hasNotchScreen(BaseConstants.mainActivity)) {
                            if (Settings.Global.getInt(BaseConstants.mainActivity.getContentResolver(),
                                    "force_fsg_nav_bar", 0) != 0) {
                                differHeight = DisplayUtils.getBottomStatusHeight(BaseConstants.mainActivity);
                            }
                        }

                        // The keyboard counts as shown when the visible frame is under 80% of the
                        // content height. For example, 1000 visible over a content height of 1500
                        // gives 0.67, so it counts as shown.
                        boolean hasShow = false;
                        //键盘弹出判断逻辑
                        if ((double) displayHeight / height < 0.8) {
                            hasShow = true;
                        }
                        // The keyboard height is the screen height minus the status bar and the
                        // visible frame. For example, 2000 − 60 − 1100 + 0 = 840 px of bottom
                        // margin.
                        final double softInputHeight = DisplayUtils.getScreenHeight(mContext) - AndroidLiuHaiUtils.getStatusBarHeight(
                                BaseConstants.mainActivity) - displayHeight + differHeight;

                        final boolean softInputVisible = hasShow;

                        ThreadManager.postTaskToUIHandler(new Runnable() {
                            @Override
                            public void run() {
                                LayoutParams layoutParams = (LayoutParams) mRlAnswerBottom.getLayoutParams();
                                if (softInputVisible) {
                                    // The margin changes only on a real switch between zero and
                                    // non-zero. This way the layout pass that setLayoutParams
                                    // itself triggers does not apply it again.
                                    if (layoutParams.bottomMargin != 0) {
                                        return;
                                    }
                                    LogUtil.d(TAG, "软键盘显示");
                                    layoutParams.bottomMargin = (int) softInputHeight;
                                } else {
                                    if (layoutParams.bottomMargin == 0) {
                                        return;
                                    }
                                    LogUtil.d(TAG, "软键盘隐藏");
                                    // When the keyboard closes, the margin returns to 0 and
                                    // full-screen immersive mode is applied again.
                                    layoutParams.bottomMargin = 0;
                                    ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(
                                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                    // hide nav bar
                                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                    // hide status bar
                                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                                }
                                mRlAnswerBottom.setLayoutParams(layoutParams);
                            }
                        });

                    }
                });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_fold) {
            toggleAnswerLayout();

        } else if (id == R.id.answer_commit) {
            clickCommitResult();

        } else if (id == R.id.layout_result) {
            // Tapping the result card closes it before the five-second auto-hide.
            mLayoutResult.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until canClickCommit is true.
     */
    private void clickCommitResult() {
        if (canClickCommit) {
            //收起软件盘
            if (imm != null && mEditOne != null) {
                imm.hideSoftInputFromWindow(mEditOne.getWindowToken(), 0);
            }
            // Only text questions rebuild answerInfo here, because choice answers already arrived
            // through commitResult. The time sent below is elapsed seconds: limitTime minus
            // remaining when counting down (60 − 45 = 15), or the count-up value itself.
            if (mLlAnswerText.getVisibility() == VISIBLE) {
                // Two parts are joined with "|", so "3" and "4" give "3|4". An empty second field
                // gives just "3".
                answerInfo = editTextOneContent + (TextUtils.isEmpty(editTextTwoContent) ? "" : ("|" + editTextTwoContent));
            }
            // The answer is posted for grading and the graded result is shown. After submitting,
            // the panel is cleared and closed with false, so the running timer is left alone.
            TCLiveRoomMgr.getLiveRoom(mContext).sendQuestionAnswer(mCurrentQuestionBean.getData().getQuestion().getId(), answerInfo,
                    isCountDown ? (mCurrentQuestionBean.getData().getQuestion().getLimitTime() - time) : time, new StringCallback() {
                        // Failures are only logged; nothing is retried, and the panel is reset
                        // either way.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtil.e(TAG, String.valueOf(e));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                JSONObject json = new JSONObject(response);
                                // Any other code is ignored. A missing "data", "answer" or
                                // "rightAnswer" key throws a JSONException, which is only printed,
                                // so no result is shown.
                                if (json.getInt("code") == 200) {
                                    JSONObject data = json.getJSONObject("data");
                                    TCPPTResultBean.DataBean.ResultBean result = new TCPPTResultBean.DataBean.ResultBean();
                                    result.setAnswer(data.getString("answer"));
                                    result.setRightAnswer(data.getString("rightAnswer"));
                                    TCPPTResultBean.DataBean dataBean = new TCPPTResultBean.DataBean();
                                    dataBean.setResult(result);
                                    TCPPTResultBean resultBean = new TCPPTResultBean();
                                    resultBean.setData(dataBean);
                                    showAnswerResult(resultBean);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
            // The reset and close run as soon as the request is issued, not after the reply.
            commitResetLayout();
            removeAnswerLayout(false);

        }
    }

    /**
     * Closing the panel also dismisses the keyboard through the first field's window token.
     */
    private void toggleAnswerLayout() {
        if (isShow_Answer) {
            hideAnswerLayout();
            if (imm != null && mEditOne != null) {
                imm.hideSoftInputFromWindow(mEditOne.getWindowToken(), 0);
            }
        } else {
            showAnswerLayout();
        }
    }

    /**
     * Clearing the fields fires their watchers. These store "" but do not re-arm the button,
     * because the length is 0.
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
     * Also hides the shared controller overlay through the static status listener, when one is
     * set.
     */
    private void hideAnswerLayout() {
        isShow_Answer = false;
        mIvFold.setImageResource(R.mipmap.unfold);
        HiddenAnimUtils.newInstance(mContext, mRlAnswerBottom, 70).closeAnimate(mRlAnswerBottom);
        if (TCVodControllerBase.controllerStatusListener != null) {
            TCVodControllerBase.controllerStatusListener.hideController();
        }
    }


    /**
     * The shared controller overlay is shown before the panel opens.
     */
    private void showAnswerLayout() {
        isShow_Answer = true;
        mIvFold.setImageResource(R.mipmap.fold);
        if (TCVodControllerBase.controllerStatusListener != null) {
            TCVodControllerBase.controllerStatusListener.showController();
        }
        HiddenAnimUtils.newInstance(mContext, mRlAnswerBottom, 70).openAnim(mRlAnswerBottom);
    }


    /**
     * Sets up one question on a cleared panel. A positive limitTime starts a countdown from that
     * value; otherwise time counts up from 0.
     */
    public void initAnswerLayout(TCPPTQuestionBean info) {
        commitResetLayout();
        mCurrentQuestionBean = info;
        mIvFold.setVisibility(VISIBLE);

        if (info.getData().getQuestion().getLimitTime() > 0) {
            time = info.getData().getQuestion().getLimitTime();
            isCountDown = true;
        } else {
            //正计时
            time = 0;
            isCountDown = false;
        }

        // Hands the starting value to the timer, which counts down when it is positive and counts
        // up from 0 otherwise.
        if (controllerListener != null) {
            controllerListener.setTime(time);
        }

        //单选
        if (info.getData().getQuestion().getType() == 1) {
            mCheckTextViewGroup.setVisibility(VISIBLE);
            mLlAnswerText.setVisibility(GONE);
            // Options come from items split on "|", so "A|B|C" gives three options.
            String[] split = info.getData().getQuestion().getItems().split("\\|");
            mCheckTextViewGroup.setChooseModelAndContent(false, split);
        } else {
            // text input: a second field when the answer has two parts
            if (info.getData().getQuestion().getRightAnswer().contains("|")) {
                // Whether a second field appears depends on rightAnswer containing "|", not on any
                // user input.
                mEditTwo.setVisibility(VISIBLE);
            } else {
                mEditTwo.setVisibility(GONE);
            }

            mCheckTextViewGroup.setVisibility(GONE);
            mLlAnswerText.setVisibility(VISIBLE);
            // The edit listeners are attached once, when the first text question arrives.
            if (!isEditListening) {
                isEditListening = true;
                initEditListener();
            }
        }

        // The panel always ends up open, whatever the question type.
        showAnswerLayout();
    }

    /**
     * Passing true also stops and hides the timer through the listener; passing false leaves it
     * running. In both cases the fold button is hidden, time returns to 0 and the panel closes.
     */
    public void removeAnswerLayout(boolean hideLayoutTimer) {
        if (hideLayoutTimer && controllerListener != null) {
            controllerListener.removeTimer();
        }
        mIvFold.setVisibility(GONE);
        time = 0;
        hideAnswerLayout();
    }

    /**
     * A null result is ignored. Otherwise the card shows a right or wrong icon and text, then
     * auto-hides.
     */
    public void showAnswerResult(TCPPTResultBean tcpptResultBean) {
        if (tcpptResultBean != null) {
            // Exact string match between the given answer and rightAnswer decides whether the
            // answer is correct.
            if (TextUtils.equals(tcpptResultBean.getData().getResult().getAnswer(), tcpptResultBean.getData().getResult().getRightAnswer())) {
                mIvAnswerResult.setImageResource(R.mipmap.correct);
                mTvAnswerResult.setText("知识掌握的不错哦");
            } else {
                String resultInfo = "";
                // Multi-part answers are formatted by the current question's type. A choice "A|C"
                // shows "AC", a text "3|4" shows "(3)(4)", and a single part such as "B" shows as
                // is.
                String[] split = tcpptResultBean.getData().getResult().getRightAnswer().split("\\|");
                for (String s : split) {
                    if (split.length > 1) {
                        if (mCurrentQuestionBean.getData().getQuestion().getType() == 1) {
                            resultInfo = resultInfo + s;
                        } else {
                            resultInfo = resultInfo + "(" + s + ")";
                        }
                    } else {
                        resultInfo = s;
                    }
                }
                mIvAnswerResult.setImageResource(R.mipmap.wrong);
                mTvAnswerResult.setText(new StringBuffer("正确答案是  ").append(resultInfo).append("  哦"));
            }

            mLayoutResult.setVisibility(View.VISIBLE);

            // Removing the pending hide before posting restarts the five-second window for each
            // new result.
            if (mHideResultViewRunnable != null) {
                getHandler().removeCallbacks(mHideResultViewRunnable);
                getHandler().postDelayed(mHideResultViewRunnable, 5000);
            }
        }
    }


    /**
     * Called by the choice group through CheckedListener, since neither of the other interfaces
     * declares it. It arms or disarms the commit button and stores the chosen answer.
     */
    @Override
    public void commitResult(boolean canClickCommit, String answerInfo) {
        this.canClickCommit = canClickCommit;
        this.answerInfo = answerInfo;
        if (canClickCommit) {
            mAnswerCommit.setBackground(getResources().getDrawable(R.drawable.corners_commit_checked));
            mAnswerCommit.setTextColor(getResources().getColor(R.color.white));
        } else {
            mAnswerCommit.setBackground(getResources().getDrawable(R.drawable.corners_commit_unchecked));
            mAnswerCommit.setTextColor(getResources().getColor(R.color.color_AAAAAA));
        }
    }

    /**
     * Stores each timer tick so that a commit can compute the time spent.
     */
    @Override
    public void callBackTime(long time) {
        this.time = time;
    }

    /**
     * When the countdown reaches zero, the fold button is hidden and the panel closes; nothing is
     * submitted.
     */
    @Override
    public void countDownFinish() {
        mIvFold.setVisibility(GONE);
        hideAnswerLayout();
    }


    public void setControllerTimeListener(ControllerTimeListener listener) {
        this.controllerListener = listener;
    }

    /**
     * setTime starts the timer from the given seconds, and removeTimer stops and hides it.
     */
    public interface ControllerTimeListener {
        void setTime(long time);

        void removeTimer();
    }


    /**
     * Holds the view weakly, so a pending delayed post does not keep it reachable; once the view
     * has been collected, run does nothing.
     */
    private static class HideResultViewRunnable implements Runnable {
        private WeakReference<TCVodControllerAnswer> mWefControllerAnswer;

        public HideResultViewRunnable(TCVodControllerAnswer view) {
            mWefControllerAnswer = new WeakReference<TCVodControllerAnswer>(view);
        }

        @Override
        public void run() {
            if (mWefControllerAnswer != null && mWefControllerAnswer.get() != null) {
                mWefControllerAnswer.get().mLayoutResult.setVisibility(GONE);
            }
        }
    }
}
