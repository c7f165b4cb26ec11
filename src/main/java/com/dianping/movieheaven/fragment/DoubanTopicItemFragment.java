package com.dianping.movieheaven.fragment;

import com.alibaba.fastjson.JSONObject;
import com.selnedor.xiaokanba.fragment.DoubanMoreListFragment;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;

import java.util.List;

import rx.Observable;

/**
 * Paged list of the subjects of the topic whose id comes from the "id" query parameter.
 */
public class DoubanTopicItemFragment extends DoubanMoreListFragment {

    @Override
    protected Observable<List<JSONObject>> observable(int start, int count) {
        // Page 1 is offset 0; page 2 of 20 asks from item 20.
        return RetrofitUtil.getService().topic(getQueryParameter("id"), (start - 1) * count, count).compose(RetrofitUtil.applySchedulers());
    }
}
