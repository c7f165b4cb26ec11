package com.dalvolor.base;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.dalvolor.flux.stores.Store;
import com.dalvolor.widget.RecycleViewDivider;

import java.util.List;

import rx.Observable;

/**
 * A paged RecyclerView list: pull to refresh, more pages when the end comes into view, an optional
 * header row, an ad row after every perItemShowAd() rows, and an empty view when there is nothing to
 * show. Pages are 1-based.
 */
public abstract class BaseRecyclerListFragment<E, S extends BaseRecyclerListStore<E>, C extends BaseRecyclerListActionCreator<E>>
        extends BaseFragment<S, C> implements SwipeRefreshLayout.OnRefreshListener {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_AD = 2;

    protected RecyclerView mListView;
    protected View emptyView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    private ListAdapter adapter;
    private boolean loading;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recycler_list;
    }

    @Override
    protected boolean flux() {
        return true;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // Binds annotated views of a subclass against the same root before the base looks up its
        // own views.
        ButterKnife.bind(this, view);
        mListView = (RecyclerView) view.findViewById(R.id.base_list_recyclerview);
        emptyView = view.findViewById(R.id.base_list_empty_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.base_list_swiperefreshlayout);
        // Turning needRefresh() off only disables the pull gesture; refreshData() still runs from
        // code or a tap on the empty view.
        swipeRefreshLayout.setEnabled(needRefresh());
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        // A tap on the empty view retries from page 1, whether the list is empty or the load
        // failed.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });

        final RecyclerView.LayoutManager layoutManager = layoutManager();
        adapter = new ListAdapter();
        // In a grid, header and ad rows take the full span count and items take one cell.
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adapter.getItemViewType(position) == TYPE_ITEM ? 1 : ((GridLayoutManager) layoutManager).getSpanCount();
                }
            });
        }
        mListView.setLayoutManager(layoutManager);
        if (dividerColor() != 0 && dividerColor() != Color.TRANSPARENT) {
            mListView.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.HORIZONTAL, 1, dividerColor()));
        }
        mListView.setAdapter(adapter);
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a LinearLayoutManager, or a GridLayoutManager, which extends it, ever
                // pages. This fires on every scroll while the last row is visible, and loadMore's
                // guards stop repeat loads.
                if (layoutManager instanceof LinearLayoutManager
                        && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadMore();
                }
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        if (autoLoadData()) {
            refreshData();
        }
    }

    /** Loads the list again from page 1. */
    public void refreshData() {
        // Marked as loading so a scroll to the end does not start a later page while page 1 is on
        // its way.
        loading = true;
        if (needRefresh()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        // The creator drops any load still running, so a late older page cannot land after this
        // refresh.
        actionsCreator().loadPage(1, pageSize(), observable(1, pageSize()));
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    /** Loads the next page when paging is on, no load is running and the last page was full. */
    protected void loadMore() {
        if (needLoadMore() && !loading && store().hasMore()) {
            loading = true;
            // The page after the last one loaded, e.g. after page 2 this asks for page 3.
            int page = store().getPage() + 1;
            actionsCreator().loadPage(page, pageSize(), observable(page, pageSize()));
        }
    }

    @Override
    protected void updateView(Store.StoreChangeEvent event) {
        super.updateView(event);
        // Cleared on success and on error; after an error the store's page is unchanged, so the
        // next scroll to the end asks for the same page again.
        loading = false;
        swipeRefreshLayout.setRefreshing(false);
        // Everything is redrawn, since page 1 replaces all rows and ad rows shift with the item
        // count.
        adapter.notifyDataSetChanged();
        // Visibility depends on the items only, so a header row can stand over a visible empty
        // view.
        boolean empty = store().getItems().isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        // Shows a failure text inviting a retry when the event is an error, otherwise a no-data
        // text.
        if (empty && emptyView instanceof TextView) {
            ((TextView) emptyView).setText(event.error ? "加载失败，点击重试" : "暂无数据");
        }
    }

    /**
     * Gives the Observable for one page, with page counted from 1.
     */
    protected abstract Observable<List<E>> observable(int page, int pageSize);

    protected abstract int getListItemLayoutId();

    protected abstract void convert(BaseAdapterHelper helper, E item);

    protected void onItemClick(View view, E item) {
    }

    /**
     * A page shorter than this ends paging.
     */
    protected int pageSize() {
        return 20;
    }

    protected boolean needRefresh() {
        return true;
    }

    protected boolean needLoadMore() {
        return true;
    }

    protected boolean autoLoadData() {
        return true;
    }

    /**
     * When true, getHeaderLayoutId() must name a layout, since its header row is inflated from
     * that id.
     */
    protected boolean needHeader() {
        return false;
    }

    protected int getHeaderLayoutId() {
        return 0;
    }

    protected void convertHeader(BaseAdapterHelper helper) {
    }

    protected RecyclerView.LayoutManager layoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /** The colour of the line under each row; 0 or transparent for none. */
    protected int dividerColor() {
        return 0;
    }

    protected boolean showAds() {
        return false;
    }

    protected int getAdLayoutId() {
        return 0;
    }

    /** How many rows come between two ad rows; 0 for no ads. */
    protected int perItemShowAd() {
        return 0;
    }

    protected void convertAd(BaseAdapterHelper helper) {
    }

    private class ListAdapter extends RecyclerView.Adapter<BaseAdapterHelper> {

        private int headerCount() {
            return needHeader() ? 1 : 0;
        }

        private int adEvery() {
            // Ads need showAds() and an ad layout together; otherwise perItemShowAd() is ignored.
            return showAds() && getAdLayoutId() != 0 ? perItemShowAd() : 0;
        }

        @Override
        public int getItemCount() {
            int items = store().getItems().size();
            // Ad rows come only between items, so the last row is an item that paging can see.
            return headerCount() + items + (adEvery() > 0 && items > 0 ? (items - 1) / adEvery() : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerCount()) {
                return TYPE_HEADER;
            }
            int every = adEvery();
            // Rows after the header run in groups of every+1 with the ad last; with every 3 the
            // ads are rows 3, 7 and 11.
            return every > 0 && (position - headerCount()) % (every + 1) == every ? TYPE_AD : TYPE_ITEM;
        }

        private E itemAt(int position) {
            int row = position - headerCount();
            int every = adEvery();
            // Skips the ad rows; with every 3, row 5 gives 5/4*3 + 5%4 = 4, the fifth item.
            return store().getItems().get(every > 0 ? row / (every + 1) * every + row % (every + 1) : row);
        }

        @Override
        public BaseAdapterHelper onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = viewType == TYPE_HEADER ? getHeaderLayoutId() : viewType == TYPE_AD ? getAdLayoutId() : getListItemLayoutId();
            final BaseAdapterHelper helper = new BaseAdapterHelper(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
            if (viewType == TYPE_ITEM) {
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read at tap time because the holder is reused for other rows;
                        // NO_POSITION while the row is being removed or changed.
                        int position = helper.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            onItemClick(v, itemAt(position));
                        }
                    }
                });
            }
            return helper;
        }

        @Override
        public void onBindViewHolder(BaseAdapterHelper helper, int position) {
            switch (getItemViewType(position)) {
                case TYPE_HEADER:
                    convertHeader(helper);
                    break;
                case TYPE_AD:
                    convertAd(helper);
                    break;
                default:
                    convert(helper, itemAt(position));
            }
        }
    }
}
