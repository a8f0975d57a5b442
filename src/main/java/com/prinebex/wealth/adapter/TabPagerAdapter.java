/*
 * Builds one TabFragment per MenuTabManager tab item when the adapter is constructed, each given
 * its item in its arguments. The first fragment is also flagged EXTRA_HAS_LOGO. getItem returns
 * these prebuilt instances, so the set of tabs is fixed after construction.
 */
package com.prinebex.wealth.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import com.prinebex.wealth.bean.vo.MenuTabItem;
import com.prinebex.wealth.service.MenuTabManager;
import com.prinebex.wealth.web.TabFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab 适配器
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<TabFragment> fragments = new ArrayList<>();

    public TabPagerAdapter(FragmentActivity activity) {
        super(activity.getSupportFragmentManager());
        // The tab list is read only once here, so later changes are not reflected.
        for (MenuTabItem item : MenuTabManager.getInstance().getTabItems()) {
            TabFragment tabFragment = new TabFragment();
            Bundle bundle = new Bundle();
            // Each fragment reads its tab from its arguments.
            bundle.putSerializable(TabFragment.EXTRA_MENU_ITEM, item);
            tabFragment.setArguments(bundle);
            fragments.add(tabFragment);
        }
        // Skipped when there are no tabs.
        if (!fragments.isEmpty()) {
            // getArguments returns the bundle set in the loop, so the flag joins the menu item in
            // the same arguments.
            fragments.get(0).getArguments().putBoolean(TabFragment.EXTRA_HAS_LOGO, true);
        }
    }

    public TabFragment getFragment(int index) {
        return fragments.get(index);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int index) {
        return getFragment(index);
    }

    public List<TabFragment> getFragments() {
        return fragments;
    }

}
