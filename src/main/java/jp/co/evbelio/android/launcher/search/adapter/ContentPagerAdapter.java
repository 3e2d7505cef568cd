/*
 * Supplies the pages of a fragment pager. Each page is a new TutorialPageFragment that carries its
 * index under the "position" argument, and the page count is TutorialPageFragment.PAGE_COUNT.
 */
package jp.co.evbelio.android.launcher.search.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import jp.co.evbelio.android.launcher.search.TutorialPageFragment;

/**
 * Pager adapter.
 */
public class ContentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    public ContentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    
    @Override
    public Fragment getItem(int position) {
        TutorialPageFragment fragment = new TutorialPageFragment();
        // The index goes through the arguments Bundle rather than a field, so the fragment can
        // still read it after the framework recreates it.
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return TutorialPageFragment.PAGE_COUNT;
    }

}
