package com.dianping.movieheaven.fragment.v2;

import android.net.Uri;
import android.view.View;

import com.dianping.movieheaven.R;
import com.dianping.movieheaven.model.HistoryVideoModel;
import com.dianping.movieheaven.model.HistoryVideoModelDao;
import com.dianping.movieheaven.utils.StringUtils;
import com.selnedor.xiaokanba.MyApplication;
import com.dalvolor.base.BaseRecyclerListFragment;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.dalvolor.utils.ImageUtils;

import java.util.List;

import rx.Observable;

/**
 * The play history, newest first: an online row opens the movie, which resumes from its history row;
 * a local row plays its file; the delete icon removes the row.
 */
public class HistoryMovieFragment extends BaseRecyclerListFragment<HistoryVideoModel, BaseRecyclerListStore<HistoryVideoModel>, BaseRecyclerListActionCreator<HistoryVideoModel>> {

    @Override
    protected Observable<List<HistoryVideoModel>> observable(int page, int pageSize) {
        // Newest play first. Pages start at 1, so page 2 with 20 per page skips 20 rows. The query
        // runs when observable() is called, on that thread.
        return Observable.just(MyApplication.app().getDaoSession().getHistoryVideoModelDao().queryBuilder()
                .orderDesc(HistoryVideoModelDao.Properties.PlayTime)
                .offset((page - 1) * pageSize).limit(pageSize).list());
    }

    @Override
    protected int getListItemLayoutId() {
        return R.layout.view_item_history_video;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, final HistoryVideoModel item) {
        ImageUtils.loadImage(item.getUrl(), helper.getImageView(R.id.item_history_img), R.drawable.movie_item_img_holder);
        helper.setText(R.id.item_history_tv_name, item.getName());
        // Position and duration go through the same formatter, so they must be kept in the same
        // unit.
        helper.setText(R.id.item_history_tv_time, "观看至 " + StringUtils.generateTime(item.getPosition()) + " / " + StringUtils.generateTime(item.getDurationTime()));
        helper.setText(R.id.item_history_tv_tag, item.isLocal() ? "本地" : "在线");
        helper.setOnClickListener(R.id.item_history_iv_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is removed from the database, then the current list is reloaded.
                MyApplication.app().getDaoSession().getHistoryVideoModelDao().delete(item);
                refreshData();
            }
        });
    }

    @Override
    protected void onItemClick(View view, HistoryVideoModel item) {
        super.onItemClick(view, item);
        if (item.isLocal()) {
            // The link LocalVideoPlayActivity.playLocalVideo opens for a finished download.
            startActivity(Uri.parse("xxkb://localplay")
                    .buildUpon()
                    .appendQueryParameter("aid", String.valueOf(item.getAid()))
                    .appendQueryParameter("vid", String.valueOf(item.getVid()))
                    .appendQueryParameter("path", item.getPath())
                    .appendQueryParameter("name", item.getName())
                    .appendQueryParameter("imge", item.getUrl())
                    .build().toString());
        } else {
            // The online row's aid is passed as movieId. The value is concatenated without
            // encoding, which holds for a numeric long.
            startActivity("xxkb://movie_info?movieId=" + item.getAid());
        }
    }
}
