/*
 * A DialogFragment that shows the error text passed in its arguments under the key "errorMsg" in a
 * centred CommonBaseDialog that back presses and outside taps cannot close. Its one visible button
 * puts the main activity back into portrait if it is in landscape, dismisses the dialog and calls
 * ScreenManager.pullScreen. getAlertDialog builds a plain AlertDialog with the same title and a
 * button that dismisses it and pulls the screen.
 */
package com.jalnorio.wtylivekit.xiaozhibo.common.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalnorio.webkit.baselib.constant.BaseConstants;
import com.jalnorio.webkit.baselib.manager.ScreenManager;
import com.jalnorio.webkit.baselib.widget.CommonBaseDialog;
import com.jalnorio.wtylivekit.R;

public class ErrorDialogFragment extends DialogFragment {

    private String errorMsg;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment sets its own cancelable flag on the dialog, so it is cleared here too.
        setCancelable(false);
        return showComfirmDialog(getActivity());
    }

    @NonNull
    private AlertDialog getAlertDialog() {
        // The builder's setCancelable(true) is overridden below by setCancelable(false) on the
        // created dialog, so back presses and outside taps do nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ExitDialogStyle)
                .setCancelable(true).setTitle(getArguments().getString("errorMsg")).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ScreenManager.pullScreen();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    public Dialog showComfirmDialog(Context mContext) {
        // Declared final because the submit listener dismisses this same instance.
        final CommonBaseDialog commonBaseDialog = new CommonBaseDialog(mContext);
        commonBaseDialog.setViewLocation(Gravity.CENTER);
        commonBaseDialog.setCancelable(false);
        commonBaseDialog.setCanceledOnTouchOutside(false);
        View titleView = commonBaseDialog.addTitleView(R.layout.mo_wtybaselibkit_dialog_title);
        View footView = commonBaseDialog.addBottomView(R.layout.mo_wtybaselibkit_dialog_foot);
        TextView dialogTitle = titleView.findViewById(R.id.dialog_titile);
        // The arguments are read at this point, so setArguments with an "errorMsg" string must be
        // called before the dialog is created.
        dialogTitle.setText(getArguments().getString("errorMsg"));
        TextView btnCancel = footView.findViewById(R.id.cancel);
        TextView btnSubmit = footView.findViewById(R.id.submit);

        commonBaseDialog.seteEcursion(0, 0);
        commonBaseDialog.show();

        // With cancel hidden and the dialog not cancelable, submit is the only way to close it.
        btnCancel.setVisibility(View.GONE);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main activity goes back to portrait before the dialog closes and
                // ScreenManager.pullScreen runs.
                if (BaseConstants.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    BaseConstants.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                commonBaseDialog.dismiss();
                ScreenManager.pullScreen();
            }
        });
        return commonBaseDialog;
    }


}
