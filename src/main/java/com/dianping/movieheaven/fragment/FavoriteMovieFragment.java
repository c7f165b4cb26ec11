package com.dianping.movieheaven.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dianping.movieheaven.Constant;
import com.dianping.movieheaven.R;
import com.dianping.movieheaven.model.BaseVideoModel;
import com.selnedor.xiaokanba.MyApplication;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;
import com.dalvolor.base.BaseRecyclerListFragment;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.dalvolor.utils.ImageUtils;
import com.dalvolor.utils.ViewUtil;

import java.util.List;

import rx.Observable;

/**
 * The user's favourite movies as the server keeps them, in the grid of the search results; a movie
 * opens its detail.
 */
public class FavoriteMovieFragment extends BaseRecyclerListFragment<BaseVideoModel, BaseRecyclerListStore<BaseVideoModel>, BaseRecyclerListActionCreator<BaseVideoModel>> {

    @Override
    protected Observable<List<BaseVideoModel>> observable(int page, int pageSize) {
        // Favourites belong to the signed-in account, so its token goes with every page; page 2 of
        // 20 starts at item 20.
        return RetrofitUtil.getService()
                .favorites(MyApplication.app().getAccountService().getToken(), (page - 1) * pageSize, pageSize)
                .compose(RetrofitUtil.<List<BaseVideoModel>>applySchedulers());
    }

    @Override
    protected int getListItemLayoutId() {
        return R.layout.video_item;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, BaseVideoModel item) {
        // The row of SearchFragment.bindVideoItem: three posters a row.
        int imgWidth = (ViewUtil.getScreenWidthPixels(getContext()) - ViewUtil.dp2px(getContext(), 30f)) / 3;
        // Screen 1080px at density 3: 30dp is 90px, so each poster is (1080 - 90) / 3 = 330px wide
        // and 429px high.
        ImageView imageView = helper.getImageView(R.id.item_video_list_image);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = imgWidth;
        layoutParams.height = (int) (imgWidth * 1.3);
        imageView.setLayoutParams(layoutParams);

        ImageUtils.loadImage(item.getImg(), imageView, R.drawable.movie_item_img_holder);
        // The empty string turns the score into text.
        helper.setText(R.id.item_video_list_rating, "" + item.getScore());
        helper.setText(R.id.item_tv_list_text, item.getName());
        // Albums show their status; single movies a fixed label.
        helper.setText(R.id.item_video_list_tip, item.getAlbum() ? item.getStatus() : "电影");
    }

    @Override
    protected void onItemClick(View view, BaseVideoModel item) {
        super.onItemClick(view, item);
        // STORE_MODE picks the store's detail screen; the link names this list as its origin.
        startActivity("movieheaven://" + (Constant.STORE_MODE ? "movieinfodetail_store" : "movieinfodetail") + "?from=favorite&movieId=" + item.getMovieId() + "&name=" + item.getName() + "&type=" + item.getMovieTypeName());
    }

    @Override
    protected RecyclerView.LayoutManager layoutManager() {
        // Three columns, matching the width split in convert.
        return new GridLayoutManager(getContext(), 3);
    }
}
