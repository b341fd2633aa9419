/*
 * A RelativeLayout that inflates a reminder screen into itself and offers setters for its
 * live-status and centre texts. Its back text calls ScreenManager.pullScreen when tapped.
 * resetBackgroud switches the root layout's background between a vertical image and a horizontal
 * image.
 */
package com.jalnorio.wtylivekit.liveplayer.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.manager.ScreenManager;
import com.jalnorio.wtylivekit.R;

public class LiveReminderView extends RelativeLayout {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private TextView mTvBack;
    private TextView mTvLiveStatus;
    private TextView mTvCenterReminder;
    private RelativeLayout mRlLiveRoot;

    public LiveReminderView(Context context) {
        super(context);
        initViews(context);
    }

    public LiveReminderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LiveReminderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Each constructor ends here. The layout is inflated with this view as its parent, so its
     * children are attached before findViewById looks them up; reversing the two steps would leave
     * the fields null.
     */
    private void initViews(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(getContext());
        mLayoutInflater.inflate(R.layout.live_reminder_layout, this);
        mTvBack = findViewById(R.id.tv_back);
        mTvLiveStatus = findViewById(R.id.tv_liveStatus);
        mTvCenterReminder = findViewById(R.id.tv_centerReminder);
        mRlLiveRoot = findViewById(R.id.rl_live_root);

        // The back text is the only control wired here; a tap hands straight off to
        // ScreenManager.pullScreen and changes no state in this view.
        mTvBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ScreenManager.pullScreen();
            }
        });
    }

    public void setLiveStatus(String liveStatus) {
        mTvLiveStatus.setText(liveStatus);
    }

    /**
     * Replaces the centre message with the string exactly as given, with no formatting applied
     * here.
     */
    public void setCenterReminder(String centerReminder) {
        mTvCenterReminder.setText(centerReminder);
    }

    /**
     * Reads orientation from the main activity, not from this view's own configuration. Any
     * orientation but portrait, undefined included, gets the horizontal image.
     */
    public void resetBackgroud(){
        if(BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            mRlLiveRoot.setBackground(getResources().getDrawable(R.mipmap.live_bg_v));
        }else{
            mRlLiveRoot.setBackground(getResources().getDrawable(R.mipmap.live_bg_h));
        }
    }
}
