package com.dianping.movieheaven.fragment;

import android.os.Bundle;

import com.selnedor.xiaokanba.fragment.DoubanShortCommentListFragment;

/**
 * The short comments of one Douban subject: the short-comment list, given the subject id as an
 * argument instead of the screen's link.
 */
public class MovieCommentFragment extends DoubanShortCommentListFragment {

    /**
     * The id goes into the arguments, which Android restores when it recreates the fragment.
     */
    public static MovieCommentFragment newInstance(String doubanId) {
        MovieCommentFragment fragment = new MovieCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", doubanId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getQueryParameter(String key) {
        // Only "id" comes from the arguments; other keys still come from the screen's link.
        return "id".equals(key) ? getArguments().getString("id") : super.getQueryParameter(key);
    }
}
