/*
 * Screen whose title is the value getQueryParameter returns for topicTitle, with a
 * DoubanTopicItemFragment shown as its content.
 */
package com.dianping.movieheaven.activity;

import com.dianping.movieheaven.fragment.DoubanTopicItemFragment;

public class DoubanTopicItemActivity extends TempletActivity {
    @Override
    public void initView() {
        super.initView();
        setTitle(getQueryParameter("topicTitle"));
        showFragment(DoubanTopicItemFragment.instantiate(this,DoubanTopicItemFragment.class.getName()));
    }
}
