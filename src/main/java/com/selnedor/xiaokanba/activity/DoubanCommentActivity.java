package com.selnedor.xiaokanba.activity;

import com.dianping.movieheaven.activity.TempletActivity;
import com.selnedor.xiaokanba.fragment.DoubanCommentTabFragment;

/**
 * xxkb://douban_comment?id=..&title=..: all reviews of a subject, hot and latest.
 */
public class DoubanCommentActivity extends TempletActivity {

    @Override
    public void initView() {
        super.initView();
        setTitle(getQueryParameter("title"));
        // Unlike SubjectActivity, this class hands the fragment no id. It is built with no
        // arguments.
        showFragment(new DoubanCommentTabFragment());
    }
}
