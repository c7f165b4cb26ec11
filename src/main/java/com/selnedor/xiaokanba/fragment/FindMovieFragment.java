/*
 * Shows a filterable, paged list of movies from the service's filter call, with a filter header
 * above the rows. The header's FilterView reports choices to onFilter, which rebuilds the query
 * string q and the sort key and then calls refreshData. observable reads those two fields for
 * every page it requests, so a filter change affects every later page. Each row is bound by
 * convert from one JSON object, and a tap opens the subject screen through a deep link.
 */
package com.selnedor.xiaokanba.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnedor.xiaokanba.R;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;
import com.selnedor.xiaokanba.widget.FilterView;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.dalvolor.utils.ImageUtils;
import com.dalvolor.utils.ViewUtil;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import rx.Observable;

public class FindMovieFragment extends BaseRecyclerListFragmentWithAds<JSONObject, BaseRecyclerListStore<JSONObject>, BaseRecyclerListActionCreator<JSONObject>>
        implements FilterView.OnFilterListener {

    /**
     * Comma-joined filter values; empty until the first filter choice, so the first load sends no
     * filter.
     */
    private String q = "";
    /**
     * Sort key passed unchanged to the service; replaced by the order value on every filter
     * change.
     */
    private String sort = "T";


    @Override
    protected Observable<List<JSONObject>> observable(int page, int pageSize) {
        // Pages are 1-based here because the offset is (page - 1) * pageSize, so page 3 with 20
        // per page starts at item 40.
        return RetrofitUtil.getService().filter(q, sort, (page - 1) * pageSize, pageSize)
                .compose(RetrofitUtil.<List<JSONObject>>applySchedulers());
    }

    @Override
    protected int getListItemLayoutId() {
        return R.layout.movie_item3;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.view_header_filter;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, final JSONObject item) {
        // Poster width fits four across after four 10dp margins: on a 1080px screen at 3x density
        // the margin is 30, so w = (1080 - 120) / 4 = 240 and h = 300.
        int margin = ViewUtil.dp2px(getContext(), 10);
        int screenWidth = ViewUtil.getScreenWidthPixels(getContext());
        int w = (screenWidth - 4 * margin) / 4;
        int h = (int) (w * 1.25);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        helper.getImageView(R.id.movie_item2_img).setLayoutParams(params);
        ImageUtils.loadImage(item.getJSONObject("pic").getString("normal"), helper.getImageView(R.id.movie_item2_img));
        helper.setText(R.id.movie_item2_tv_name, item.getString("title"));
        // A missing "rating" leaves 0, which shows a placeholder text instead of a number; the bar
        // gets half the score, so 8.4 shows as 4.2.
        float rate = 0;
        JSONObject jsonRate = item.getJSONObject("rating");
        if (jsonRate != null) {
            rate = jsonRate.getFloatValue("value");
        }
        ((MaterialRatingBar) helper.getView(R.id.movie_item2_ratingview)).setRating(rate / 2f);
        ((TextView) helper.getView(R.id.movie_item2_tv_rating)).setText(rate != 0 ? String.valueOf(rate) : "暂无评分");
        StringBuilder builder = new StringBuilder();
        //导演
        JSONArray arrDir = item.getJSONArray("directors");
        if (arrDir != null && arrDir.size() > 0) {
            builder.append("导演:");
            for (int i = 0; i < arrDir.size(); i++) {
                builder.append(arrDir.getJSONObject(i).getString("name"));
                if (i != arrDir.size() - 1) {
                    builder.append("/");
                }
            }
            builder.append("\n");
        }
        //主演
        JSONArray arrActor = item.getJSONArray("actors");
        if (arrActor != null && arrActor.size() > 0) {
            builder.append("主演:");
            for (int i = 0; i < arrActor.size(); i++) {
                builder.append(arrActor.getJSONObject(i).getString("name"));
                if (i != arrActor.size() - 1) {
                    builder.append("/");
                }
            }
        }
        ((TextView) helper.getView(R.id.movie_item2_tv_desc)).setText(builder.toString());
        // The tag view is always hidden in this list.
        helper.setVisible(R.id.movie_item2_tv_tag, false);
    }

    @Override
    protected void convertHeader(BaseAdapterHelper helper) {
        super.convertHeader(helper);
        // Registering here is what makes filter changes reach onFilter.
        FilterView filterView = (FilterView) helper.getView(R.id.filter_common);
        filterView.setFilterListener(this);
    }

    @Override
    protected void onItemClick(View view, JSONObject jsonObject) {
        super.onItemClick(view, jsonObject);
        // The title is URI-encoded so spaces or an & in it can't break the link's query string.
        startActivity("xxkb://main_subject?id=" + jsonObject.getString("id") + "&title=" +
                Uri.encode(jsonObject.getString("title")));
    }


    @Override
    protected boolean needHeader() {
        return true;
    }

    @Override
    protected boolean needRefresh() {
        return true;
    }

    @Override
    protected boolean needLoadMore() {
        return true;
    }

    @Override
    protected int dividerColor() {
        return Color.TRANSPARENT;
    }


    @Override
    public void onFilter(String order, String type, String area, String tag, String special) {
        // Empty values and values equal to "全部" are skipped; area "A", tag "B", type "全部" and an
        // empty special give q = "A,B".
        q = "";
        if (!TextUtils.isEmpty(area) && !area.equals("全部")) {
            q += area;
        }
        if (!TextUtils.isEmpty(tag) && !tag.equals("全部")) {
            q += "," + tag;
        }
        if (!TextUtils.isEmpty(type) && !type.equals("全部")) {
            q += "," + type;
        }
        if (!TextUtils.isEmpty(special) && !special.equals("全部")) {
            q += "," + special;
        }
        sort = order;
        // Reloads the list so the next observable call uses the new q and sort.
        refreshData();
    }
}
