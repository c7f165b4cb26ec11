package com.dianping.movieheaven.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dianping.movieheaven.activity.DoubanListDetailActivity;
import com.selnedor.xiaokanba.R;
import com.selnedor.xiaokanba.fragment.BaseRecyclerListFragmentWithAds;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.dalvolor.utils.ImageUtils;

import java.util.List;

import rx.Observable;

/**
 * Paged list of the Douban collections; a row opens the collection's subjects.
 */
public class DoubanCollectionListFragment extends BaseRecyclerListFragmentWithAds<JSONObject, BaseRecyclerListStore<JSONObject>, BaseRecyclerListActionCreator<JSONObject>> {

    @Override
    protected Observable<List<JSONObject>> observable(int start, int count) {
        // The page number starts at 1 and becomes an item offset: page 3 of 20 asks from item 40.
        return RetrofitUtil.getService().collections((start - 1) * count, count).compose(RetrofitUtil.applySchedulers());
    }

    @Override
    protected int getListItemLayoutId() {
        return R.layout.movie_item3;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, JSONObject item) {
        // Each item must hold a cover object with a url.
        ImageUtils.loadImage(item.getJSONObject("cover").getString("url"), helper.getImageView(R.id.movie_item2_img));
        helper.setText(R.id.movie_item2_tv_name, item.getString("title"));
        helper.setText(R.id.movie_item2_tv_desc, item.getString("description"));
        // The shared row layout's rating and tag views have no data here, so they are hidden.
        helper.setVisible(R.id.movie_item2_ratingview, false);
        helper.setVisible(R.id.movie_item2_tv_rating, false);
        helper.setVisible(R.id.movie_item2_tv_tag, false);
    }

    @Override
    protected int dividerColor() {
        // Colour 0 is fully transparent.
        return 0;
    }

    @Override
    protected void onItemClick(View view, JSONObject jsonObject) {
        super.onItemClick(view, jsonObject);
        // The collection's id travels as the link's id parameter.
        startActivity(new Intent(getContext(), DoubanListDetailActivity.class)
                .setData(Uri.parse("xxkb://douban_list_detail?id=" + jsonObject.getString("id"))));
    }
}
