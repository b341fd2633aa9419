/*
 * Robolectric tests for three player overlays and two views that leave the current screen, run
 * inside a bare Activity whose layout provides the container that fragments are swapped into.
 * setUp puts that activity and its FragmentManager into BaseConstants before any view is built, so
 * a test can push a fragment and later check that it was popped. Helpers attach a view as the
 * current panel, look up children in it, click and then drain fragment transactions and one second
 * of main-looper time, and join the visible texts of a view.
 */
package com.jalnorio.wtylivekit;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.manager.ScreenManager;
import com.jalnorio.wtylivekit.liveplayer.bean.TCPPTQuestionBean;
import com.jalnorio.wtylivekit.liveplayer.bean.TCPPTResultBean;
import com.jalnorio.wtylivekit.liveplayer.controller.TCVodControllerAnswer;
import com.jalnorio.wtylivekit.liveplayer.controller.TCVodControllerLarge;
import com.jalnorio.wtylivekit.liveplayer.view.LiveReminderView;
import com.jalnorio.wtylivekit.xiaozhibo.common.activity.ErrorDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static livekit.host.LiveKitHost.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControllerViewsTest {
    Activity a;
    View panel;

    @Before
    public void setUp() {
        a = Robolectric.buildActivity(Activity.class).setup().get();
        BaseConstants.mainActivity = a;
        a.setContentView(R.layout.mo_replace_activity_layout);
        BaseConstants.fragmentManager = a.getFragmentManager();
        System.setProperty("livekit.server", "http://127.0.0.1:9"); // a committed answer is posted here, and refused
    }

    @After
    public void tearDown() {
        System.clearProperty("livekit.server");
    }

    /**
     * Runs pending fragment transactions, then lets one second of main-looper time pass so that
     * delayed posts from the views run before anything is asserted.
     */
    void idle() {
        a.getFragmentManager().executePendingTransactions();
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    void add(View p) {
        // -1 is MATCH_PARENT for both sides; the added view becomes the panel that all later
        // lookups search.
        a.addContentView(panel = p, new ViewGroup.LayoutParams(-1, -1));
    }

    View v(int id) {
        return panel.findViewById(id);
    }

    void click(int id) {
        v(id).performClick();
        idle();
    }

    String text(int id) {
        return String.join("|", texts(v(id)));
    }

    boolean commitOn() {
        // Commit counts as enabled only when its text is drawn opaque white; any other colour is
        // read as disabled.
        return ((TextView) v(R.id.answer_commit)).getCurrentTextColor() == 0xFFFFFFFF;
    }

    static <T> T bean(Class<T> c, String json) {
        return new Gson().fromJson(json, c);
    }

    static TCPPTQuestionBean question(int type, String right) {
        // Gson's lenient parser accepts the unquoted keys and single quotes. Items 'x|y' yield two
        // choices labelled A and B, as the first assertion of the answer test shows.
        return bean(TCPPTQuestionBean.class, "{data:{question:{id:3,type:" + type + ",rightAnswer:'" + right + "',items:'x|y'}}}");
    }

    static TCPPTResultBean result(String answer, String right) {
        return bean(TCPPTResultBean.class, "{data:{result:{answer:'" + answer + "',rightAnswer:'" + right + "'}}}");
    }

    Fragment pushed() {
        // The fragment currently in the layout's replace container, or null once the screen has
        // been pulled.
        return a.getFragmentManager().findFragmentById(R.id.mo_replace_container);
    }

    void push() {
        // A plain Fragment is enough; the tests only check that something is on screen and is
        // later gone.
        ScreenManager.pushScreen(Fragment.class);
        idle();
        assertNotNull(pushed());
    }

    @Test
    public void answerPanelTakesChoiceOrTextAndShowsTheResult() {
        TCVodControllerAnswer answer = new TCVodControllerAnswer(a);
        add(answer);
        idle();
        answer.initAnswerLayout(question(1, "A"));
        idle();
        assertEquals("A. x|B. y", text(R.id.checkTextViewGroup));
        // Before any choice is made, the text-answer area is hidden and commit is disabled.
        assertFalse(v(R.id.ll_answer_text).isShown() || commitOn());
        // Committing with nothing chosen keeps the bottom panel up.
        click(R.id.answer_commit);
        assertTrue(v(R.id.rl_answer_bottom).isShown());
        ((ViewGroup) v(R.id.checkTextViewGroup)).getChildAt(1).performClick();
        assertTrue(commitOn());
        click(R.id.answer_commit);
        // A valid commit hides the bottom panel and the fold icon, disables commit and clears the
        // selection.
        assertFalse(v(R.id.rl_answer_bottom).isShown() || v(R.id.iv_fold).isShown() || commitOn());
        assertFalse(((ViewGroup) v(R.id.checkTextViewGroup)).getChildAt(1).isSelected());
        // Reloads the panel and makes a choice, then calls countDownFinish; nothing is asserted on
        // that path.
        answer.initAnswerLayout(question(1, "A"));
        ((ViewGroup) v(R.id.checkTextViewGroup)).getChildAt(0).performClick();
        answer.countDownFinish();

        // Type 2 asks for text. Right answer 'a|b' shows input boxes in place of the choice group,
        // and filling only the first box already enables commit.
        answer.initAnswerLayout(question(2, "a|b"));
        idle();
        assertTrue(v(R.id.et_input_answer_two).isShown() && !v(R.id.checkTextViewGroup).isShown() && !commitOn());
        ((TextView) v(R.id.et_input_answer_one)).setText("a");
        assertTrue(commitOn());
        click(R.id.answer_commit);
        assertFalse(v(R.id.rl_answer_bottom).isShown() || commitOn());
        assertEquals("", ((TextView) v(R.id.et_input_answer_one)).getText().toString());

        // Wrong answer 'x' against 'a|b' lists each right part in brackets, an exact match shows
        // praise, and tapping the result hides it.
        answer.showAnswerResult(result("x", "a|b"));
        assertEquals("正确答案是  (a)(b)  哦", text(R.id.layout_result));
        answer.showAnswerResult(result("a|b", "a|b"));
        assertEquals("知识掌握的不错哦", text(R.id.layout_result));
        click(R.id.layout_result);
        assertFalse(v(R.id.layout_result).isShown());
    }

    @Test
    public void reminderAndErrorDialogPullTheScreenAndPraiseCountShortens() {
        // The reminder's back button must pull the pushed screen.
        push();
        LiveReminderView reminder = new LiveReminderView(a);
        add(reminder);
        reminder.setLiveStatus("已结束");
        reminder.setCenterReminder("直播已结束");
        assertEquals("返回|已结束|直播已结束", String.join("|", texts(reminder)));
        click(R.id.tv_back);
        assertNull(pushed());

        push();
        ErrorDialogFragment error = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString("errorMsg", "当前房间已被占用");
        error.setArguments(args);
        a.getFragmentManager().beginTransaction().add(error, "e").commit();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing() && texts(d.getWindow().getDecorView()).contains("当前房间已被占用"));
        // Back is ignored while the error dialog shows; only its submit button closes it, and that
        // also pulls the pushed screen.
        d.onBackPressed();
        idle();
        assertTrue(d.isShowing());
        d.findViewById(R.id.submit).performClick();
        idle();
        assertFalse(d.isShowing());
        assertNull(pushed());

        TCVodControllerLarge large = new TCVodControllerLarge(a);
        add(large);
        // Counts under 1000 show as they are; 1500 becomes 1.5k and 12345 becomes 1.2w, each with
        // one decimal.
        int[] counts = {999, 1500, 12345};
        String shown = "";
        for (int c : counts) {
            large.setPraiseCount(c);
            shown += text(R.id.tv_praiseCount) + " ";
        }
        assertEquals("999 1.5k 1.2w ", shown);
    }
}
