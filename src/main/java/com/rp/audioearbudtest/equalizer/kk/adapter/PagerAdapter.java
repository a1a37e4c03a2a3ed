/*
 * Supplies the audio-test pager with its pages. Positions 0 to 4 are the five test fragments, and
 * every other position is the result fragment. The page count is whatever the caller passes. A
 * count of six gives each page once, a larger count repeats the result page, and a smaller one
 * drops pages from the end.
 */
package com.rp.audioearbudtest.equalizer.kk.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.rp.audioearbudtest.equalizer.kk.fragment.BinauralTest5;
import com.rp.audioearbudtest.equalizer.kk.fragment.GoldenFreqTest4;
import com.rp.audioearbudtest.equalizer.kk.fragment.HighFreqTest1;
import com.rp.audioearbudtest.equalizer.kk.fragment.LowFreqTest2;
import com.rp.audioearbudtest.equalizer.kk.fragment.ResultFragment;
import com.rp.audioearbudtest.equalizer.kk.fragment.StereoTest3;

/**
 * The audio test pages in order. BEHAVIOR_SET_USER_VISIBLE_HINT keeps setUserVisibleHint called,
 * which ResultFragment needs to build its summary.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Number of pages reported to the pager, set once in the constructor.
     */
    int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.mNumOfTabs = NumOfTabs;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on each call. The state adapter calls this only for a page it
        // doesn't already hold.
        switch (position) {
            case 0:
                return new HighFreqTest1();
            case 1:
                return new LowFreqTest2();
            case 2:
                return new StereoTest3();
            case 3:
                return new GoldenFreqTest4();
            case 4:
                return new BinauralTest5();
            // Position 5, and any position past it, maps to the result page.
            default:
                return new ResultFragment();
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
