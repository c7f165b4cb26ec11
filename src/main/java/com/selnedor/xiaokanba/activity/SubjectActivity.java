package com.selnedor.xiaokanba.activity;

import com.dianping.movieheaven.activity.TempletActivity;
import com.selnedor.xiaokanba.fragment.MainMovieSubjectFragment;

/**
 * xxkb://main_subject?id=..&title=..: a Douban subject's page.
 */
public class SubjectActivity extends TempletActivity {

    @Override
    public void initView() {
        super.initView();
        setTitle(getQueryParameter("title"));
        // The link's id goes to the fragment. The title only labels the screen.
        showFragment(MainMovieSubjectFragment.instance(getQueryParameter("id")));
    }
}
