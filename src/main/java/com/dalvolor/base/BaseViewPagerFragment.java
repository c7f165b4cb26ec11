package com.dalvolor.base;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs over a ViewPager of fragments; subclasses add the pages in setupViewPager.
 */
public abstract class BaseViewPagerFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_viewpager;
    }

    @Override
    public void initView(View root) {
        super.initView(root);
        ViewPager viewPager = (ViewPager) root.findViewById(R.id.base_viewpager_viewpager);
        TabLayout tabLayout = (TabLayout) root.findViewById(R.id.base_viewpager_tablayout);
        // The child manager makes the page fragments belong to this fragment rather than to the
        // activity.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        // Pages are added before the adapter is set, so setupWithViewPager builds a tab for each
        // of them.
        setupViewPager(adapter);
        viewPager.setAdapter(adapter);
        // Tab labels come from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    protected abstract void setupViewPager(ViewPagerAdapter adapter);

    public static class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * The two lists grow together, so index i names the same page in both; every page needs a
         * title.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
