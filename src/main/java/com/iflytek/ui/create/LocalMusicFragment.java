/*
 * Loads the cached local audio list, keeps only entries whose file still exists, and lets the user
 * choose one of them. onAsyncAction rebuilds mItems, resets mSelectPos to -1 and hides the next
 * button. onItemClick records the chosen position and shows the button. onClickRightBtn reads
 * mItems at mSelectPos, so the selection must come from the same load as the list.
 */
package com.iflytek.ui.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.iflytek.cache.CacheManager;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.utility.AudioInfo;
import com.iflytek.utility.AudioInfoData;
import com.iflytek.voiceshow.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the song to edit from the local MP3 list (the one the music-folder scan keeps). "下一步"
 * returns it to the caller as the activity's result: EXTRA_PATH and EXTRA_NAME.
 */
public class LocalMusicFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static final String EXTRA_PATH = "local_music_path";
    public static final String EXTRA_NAME = "local_music_name";

    private ListView mListView;
    private View mEmptyView;
    private LocalAudioAdapter mAdapter;
    private final List<AudioInfo> mItems = new ArrayList<AudioInfo>();
    /**
     * A value of -1 means nothing is chosen. Any index outside mItems makes onClickRightBtn do
     * nothing.
     */
    private int mSelectPos = -1;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.local_music_list_layout, null);
        mListView = (ListView) view.findViewById(R.id.local_music_list);
        mEmptyView = view.findViewById(R.id.local_music_empty);
        mListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    protected void onAsyncAction() {
        // Clearing first makes a repeated load start from an empty list instead of appending to
        // the previous one.
        mItems.clear();
        AudioInfoData data = CacheManager.loadLocalAudio(true);
        if (data != null && data.hasData()) {
            for (AudioInfo info : data.getList()) {
                // files deleted since the scan are left out
                if (info != null && info.mPath != null && new File(info.mPath).isFile()) {
                    mItems.add(info);
                }
            }
        }
        // The selection is reset because a position from an earlier list may now point at a
        // different song or past the end.
        mSelectPos = -1;
        mAdapter = new LocalAudioAdapter(mActivity, mItems, mSelectPos);
        mListView.setAdapter(mAdapter);
        // The empty view shows when no cached entry passed the file check, for example when the
        // cache holds nothing or every file was deleted.
        mEmptyView.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
        setNextVisible(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside mItems are ignored, so mSelectPos always stays a valid index or -1.
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        mSelectPos = position;
        mListView.setItemChecked(position, true);
        mAdapter.setSelected(position);
        setNextVisible(true);
    }

    private void setNextVisible(boolean visible) {
        // The button is toggled only when the host is this activity type. Under any other host the
        // call has no effect.
        if (mActivity instanceof BaseDiyTitleFragmentActivity) {
            ((BaseDiyTitleFragmentActivity) mActivity).setRightBtnVisible(visible);
        }
    }

    /**
     * "下一步": hands the chosen song back and closes the list.
     */
    public void onClickRightBtn() {
        // With no selection (-1), the click is ignored and the activity stays open.
        if (mSelectPos < 0 || mSelectPos >= mItems.size()) {
            return;
        }
        AudioInfo info = mItems.get(mSelectPos);
        Intent data = new Intent();
        data.putExtra(EXTRA_PATH, info.mPath);
        data.putExtra(EXTRA_NAME, info.mName);
        // The result is set before finish so that the caller receives it.
        mActivity.setResult(Activity.RESULT_OK, data);
        mActivity.finish();
    }
}
