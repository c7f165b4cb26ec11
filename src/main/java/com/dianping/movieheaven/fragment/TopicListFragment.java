package com.dianping.movieheaven.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dianping.movieheaven.activity.DoubanTopicItemActivity;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;

import java.util.List;

import rx.Observable;

/**
 * Paged list of the Douban topics, in the rows of the collection list; a row opens the topic's subjects.
 */
public class TopicListFragment extends DoubanCollectionListFragment {

    @Override
    protected Observable<List<JSONObject>> observable(int start, int count) {
        // Pages start at 1 and the service takes an item offset. Page 1 with 20 per page asks from
        // 0, and page 3 asks from 40.
        return RetrofitUtil.getService().topics((start - 1) * count, count).compose(RetrofitUtil.applySchedulers());
    }

    /**
     * The title is encoded because it can hold spaces or '&', which would split the query. The id
     * goes in as it is.
     */
    @Override
    protected void onItemClick(View view, JSONObject jsonObject) {
        // No super call: the collection list's would open a collection.
        startActivity(new Intent(getContext(), DoubanTopicItemActivity.class)
                .setData(Uri.parse("xxkb://douban_topic_item?id=" + jsonObject.getString("id") + "&topicTitle=" + Uri.encode(jsonObject.getString("title")))));
    }
}
