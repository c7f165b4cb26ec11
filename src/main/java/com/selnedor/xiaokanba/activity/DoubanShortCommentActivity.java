package com.selnedor.xiaokanba.activity;

import com.dianping.movieheaven.activity.TempletActivity;
import com.selnedor.xiaokanba.fragment.DoubanShortCommentTabFragment;

/**
 * xxkb://douban_short_comment?id=..&title=..: all short comments of a subject, hot and latest.
 */
public class DoubanShortCommentActivity extends TempletActivity {

    @Override
    public void initView() {
        super.initView();
        setTitle(getQueryParameter("title"));
        // The id from the link is not handed over here. The fragment is built with no arguments.
        showFragment(new DoubanShortCommentTabFragment());
    }
}
