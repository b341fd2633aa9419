// Stand-in for the maker's base library (not served): opens/closes a panel by animating its height.
package com.jalnorio.webkit.baselib.utils;

import android.animation.AnimatorListenerAdapter;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class HiddenAnimUtils {
    private final int height;

    private HiddenAnimUtils(int height) {
        this.height = height;
    }

    public static HiddenAnimUtils newInstance(Context context, View view, int heightDp) {
        return new HiddenAnimUtils((int) (heightDp * context.getResources().getDisplayMetrics().density + 0.5f));
    }

    /** Shows the view and grows it from 0 to the height. */
    public void openAnim(View v) {
        v.setVisibility(View.VISIBLE);
        animate(v, 0, height).start();
    }

    /** Shrinks the view to 0, then hides it. */
    public void closeAnimate(View v) {
        ValueAnimator a = animate(v, v.getHeight(), 0);
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (v.getTag() == animation) {
                    v.setVisibility(View.GONE);
                }
            }
        });
        a.start();
    }

    /** A new animation of v replaces (cancels) the one still running. */
    private ValueAnimator animate(View v, int from, int to) {
        ValueAnimator a = ValueAnimator.ofInt(from, to).setDuration(300);
        Object running = v.getTag();
        v.setTag(a);
        if (running instanceof ValueAnimator) {
            ((ValueAnimator) running).cancel();
        }
        a.addUpdateListener(animation -> {
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            if (lp != null) {
                lp.height = (int) animation.getAnimatedValue();
                v.setLayoutParams(lp);
            }
        });
        return a;
    }
}
