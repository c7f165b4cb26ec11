package com.dianping.movieheaven.fragment.v2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.dalvolor.base.BaseActivity;
import com.dalvolor.base.BaseRecyclerListFragment;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.dianping.movieheaven.activity.LocalVideoPlayActivity;
import com.dianping.movieheaven.busEvent.BusProvider;
import com.dianping.movieheaven.busEvent.DownloadStatusChangeEvent;
import com.dianping.movieheaven.download.DownloadMovieService;
import com.dianping.movieheaven.model.DownloadVideoModel;
import com.selnedor.xiaokanba.MyApplication;
import com.selnedor.xiaokanba.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * The running or the finished downloads, of one movie when an aid is given; the rows follow the
 * service's status events.
 */
public class DownloadFragment extends BaseRecyclerListFragment<DownloadVideoModel, BaseRecyclerListStore<DownloadVideoModel>,
        BaseRecyclerListActionCreator<DownloadVideoModel>> {

    /**
     * Indexed by the service's status code, and index 3 is also shown for any complete row. Codes
     * 5 and 6 show an empty label, and a code above 8 would throw.
     */
    private static final String[] STATUS = {"等待中", "下载中", "已暂停", "已完成", "下载失败", "", "", "合并中", "合并失败"};

    private boolean finish;
    private String aid;

    public static DownloadFragment instance(boolean finish, String aid) {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        args.putBoolean("finish", finish);
        args.putString("aid", aid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish = getArguments().getBoolean("finish");
        aid = getArguments().getString("aid");
        // Registered from create to destroy, to match the unregister in onDestroy. Each status
        // event reloads the whole list.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onDownloadStatusChange(DownloadStatusChangeEvent event) {
        refreshData();
    }

    private DownloadMovieService service() {
        return MyApplication.app().getDownloadMovieService();
    }

    @Override
    protected Observable<List<DownloadVideoModel>> observable(int page, int pageSize) {
        List<DownloadVideoModel> rows = new ArrayList<>();
        // The service's list is filtered again on every load. No paging is done, so page and
        // pageSize are not used.
        for (DownloadVideoModel model : finish ? service().getFinishDownload() : service().getDownloadMovies()) {
            // A null or empty aid keeps every row; otherwise only that movie's rows are kept.
            if (TextUtils.isEmpty(aid) || aid.equals(model.getMovieId())) {
                rows.add(model);
            }
        }
        return Observable.just(rows);
    }

    @Override
    protected boolean needLoadMore() {
        // All rows come in the single load.
        return false;
    }

    @Override
    protected int getListItemLayoutId() {
        return R.layout.view_item_download;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, final DownloadVideoModel item) {
        helper.setText(R.id.view_item_download_tv_name, item.getMovieName());
        ((ProgressBar) helper.getView(R.id.view_item_download_progress)).setProgress((int) item.getCompletePercent());
        // A complete row shows only the finished label. Other rows show the status label, the
        // percent, and the rate when set. The bar above takes the percent cut to an int, so 99.9
        // fills to 99.
        helper.setText(R.id.view_item_download_tv_status, item.isComplete() ? STATUS[3]
                : STATUS[item.getStatus()] + " " + item.getCompletePercent() + "% " + (item.getRate() == null ? "" : item.getRate()));
        helper.setOnClickListener(R.id.view_item_download_tv_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is reloaded from the service after the delete.
                service().deleteDownload(item);
                refreshData();
            }
        });
    }

    /** A finished row plays; a running one pauses and a paused or failed one resumes. */
    @Override
    protected void onItemClick(View view, DownloadVideoModel item) {
        super.onItemClick(view, item);
        if (item.isComplete()) {
            LocalVideoPlayActivity.playLocalVideo((BaseActivity) getActivity(), item);
        } else if (service().isDownloaded(item.getDownloadUrl())) {
            service().stopDownload(item.getDownloadUrl());
        } else {
            service().resumeDownload(item);
        }
    }
}
