package com.selnedor.xiaokanba.activity;

import com.dianping.movieheaven.activity.TempletActivity;
import com.selnedor.xiaokanba.fragment.MainHomeTabFragment;

/**
 * The launcher: the home screen's movie and TV tabs.
 */
public class MainActivity extends TempletActivity {

    @Override
    public void initView() {
        super.initView();
        // The home tabs take no link parameters, so no title is set.
        showFragment(new MainHomeTabFragment());
    }
}
