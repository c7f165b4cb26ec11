/*
 * Screen titled 影视 that runs the base setup first, then displays a TopicListFragment created
 * through Fragment.instantiate.
 */
package com.dianping.movieheaven.activity;

import com.dianping.movieheaven.fragment.TopicListFragment;

public class AllTopicListActivity extends TempletActivity {
    @Override
    public void initView() {
        super.initView();
        setTitle("影视");
        showFragment(TopicListFragment.instantiate(this, TopicListFragment.class.getName()));
    }
}
