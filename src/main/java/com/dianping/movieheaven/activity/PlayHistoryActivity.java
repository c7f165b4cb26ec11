/*
 * Shows the play history: initView sets the title and displays a HistoryMovieFragment inside the
 * template activity.
 */
package com.dianping.movieheaven.activity;

import com.dianping.movieheaven.fragment.v2.HistoryMovieFragment;

public class PlayHistoryActivity extends TempletActivity  {

    @Override
    public void initView() {
        super.initView();
        setTitle("播放记录");
        showFragment(new HistoryMovieFragment());
    }
}
