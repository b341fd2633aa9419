/*
 * Shows the titles of a list of TCVideoQulity as a single-choice ListView. A tap records the row
 * and reports the matching object through Callback. The chosen index lives in mSelected, and is
 * marked again whenever a new list arrives.
 */
package com.jalnorio.wtylivekit.liveplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of video qualities; a tap reports the chosen one.
 */
public class TCVodQualityView extends ListView {

    private Callback mCallback;
    private List<TCVideoQulity> mList = new ArrayList<>();
    /**
     * -1 means no row is chosen.
     */
    private int mSelected = -1;

    public interface Callback {
        void onQualitySelect(TCVideoQulity quality);
    }

    public TCVodQualityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xCC000000);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setOnItemClickListener((parent, view, position, id) -> {
            // The tap position indexes mList directly because the adapter rows are built in the
            // same order as that list.
            mSelected = position;
            if (mCallback != null) {
                mCallback.onQualitySelect(mList.get(position));
            }
        });
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setVideoQualityList(List<TCVideoQulity> list) {
        mList = list;
        List<String> titles = new ArrayList<>();
        for (TCVideoQulity quality : list) {
            titles.add(quality.title);
        }
        // The single-choice row layout, together with CHOICE_MODE_SINGLE, shows the checked mark
        // on the chosen row.
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, titles));
        // Marks again on the new adapter the row chosen before it; a position set while no adapter
        // existed is applied here.
        setDefaultSelectedQuality(mSelected);
    }

    public void setDefaultSelectedQuality(int position) {
        mSelected = position;
        // A negative position, or one given while there is no adapter, is only stored.
        if (position >= 0 && getAdapter() != null) {
            setItemChecked(position, true);
        }
    }
}
