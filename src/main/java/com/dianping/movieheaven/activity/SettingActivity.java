/*
 * Settings screen that titles the template toolbar and shows a SettingFragment in the content
 * area.
 */
package com.dianping.movieheaven.activity;

import com.dianping.movieheaven.fragment.SettingFragment;

public class SettingActivity extends TempletActivity {

    @Override
    public void initView() {
        super.initView();
        getToolbar().setTitle("设置");
        showFragment(SettingFragment.instantiate(this, SettingFragment.class.getName()));
    }
}
