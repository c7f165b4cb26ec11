/*
 * Runs a video search screen: a floating search box offers suggestions, and a confirmed query
 * loads matching videos page by page into a three-column grid. Suggestions come from local Realm
 * search history, newest first, and fall back to a remote suggest call when no stored key matches.
 * Every confirmed search stores the term in keyword, saves it to history and calls refreshData,
 * which leads to observable() building the paged request from keyword. The Realm instance opens in
 * initData and closes in onDestroyView, so the history methods only work between those two calls.
 */
package com.dianping.movieheaven.fragment;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.SearchSuggestionsAdapter;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.arlib.floatingsearchview.util.view.SearchInputView;
import com.dianping.movieheaven.R;
import com.dianping.movieheaven.Constant;
import com.dianping.movieheaven.model.BaseVideoModel;
import com.dianping.movieheaven.model.RealmSearchHistory;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;
import com.dalvolor.base.BaseRecyclerListFragment;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.dalvolor.utils.ImageUtils;
import com.dalvolor.utils.ViewUtil;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseRecyclerListFragment<BaseVideoModel, BaseRecyclerListStore<BaseVideoModel>, BaseRecyclerListActionCreator<BaseVideoModel>> {
    @BindView(R.id.activity_search_progressbar)
    ProgressBar progressBar;

    @BindView(R.id.activity_search_floating_search_view)
    FloatingSearchView activitySearchFloatingSearchView;

    @BindView(R.id.activity_search_linear_tip)
    LinearLayout linearLayoutTip;

    /**
     * Term of the latest confirmed search; observable() reads it for every page, so it must be set
     * before refreshData is called.
     */
    private String keyword;
    /**
     * Latest remote suggestion request; each new request replaces it, and onDestroyView cancels
     * it.
     */
    Subscription subscription;
    /**
     * Opened in initData and closed in onDestroyView; loadRecentHistory, searchHistory,
     * saveHistory and the clear-history action all use it.
     */
    private Realm realm;

    @Override
    protected void convert(BaseAdapterHelper helper, BaseVideoModel item) {
        bindVideoItem(helper, item);
    }

    @Override
    protected void onItemClick(View v, BaseVideoModel item) {
        openMovieDetail(v, item);
    }

    private void fetchSuggestions(String newQuery) {

        // Cancelling the previous request keeps an older, slower reply from overwriting
        // suggestions for newer text.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = RetrofitUtil
                .getService()
                .suggest(newQuery).compose(RetrofitUtil.applySchedulers())
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> result) {

                        // Remote terms are wrapped in RealmSearchHistory objects built with new,
                        // not realm.createObject, so they are not stored but still get the history
                        // icon in the bind callback; an empty or null result leaves the shown
                        // suggestions unchanged.
                        if (result != null && result.size() > 0) {
                            List<RealmSearchHistory> searchHistories = new ArrayList<>(result.size());
                            for (String item : result) {
                                RealmSearchHistory history = new RealmSearchHistory();
                                history.setTime(System.currentTimeMillis());
                                history.setKey(item);
                                searchHistories.add(history);
                            }
                            activitySearchFloatingSearchView.swapSuggestions(searchHistories);
                        }


                    }
                }, new Action1<Throwable>() {
                    // Failures are dropped, so the suggestions shown before the request stay in
                    // place.
                    @Override
                    public void call(Throwable error) {

                    }
                });
    }

    @Override
    protected boolean needRefresh() {
        return false;
    }

    @Override
    protected boolean needLoadMore() {
        return true;
    }

    /**
     * The screen opens with no keyword, so loading starts only from the refreshData calls in the
     * search listeners.
     */
    @Override
    protected boolean autoLoadData() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    /**
     * Offset is (page - 1) * pageSize, so pages count from 1: page 3 with 30 per page asks for
     * items from offset 60. The limit of 30 matches pageSize().
     */
    @Override
    protected Observable observable(int page, int pageSize) {

        return RetrofitUtil
                .getService()
                .searchVideo(this.keyword, (page - 1) * pageSize, 30).compose(RetrofitUtil.applySchedulers());

    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        // In store mode the tip banner is hidden right after the base view setup.
        if (Constant.STORE_MODE) {
            rootView.findViewById(R.id.activity_search_linear_tip).setVisibility(View.GONE);
        }
    }


    @Override
    @OnClick(R.id.activity_search_iv_tip_close)
    public void onClick(View view) {
        super.onClick(view);
        // Other clicks are left to the base class; only the close icon hides the tip banner.
        if (view.getId() == R.id.activity_search_iv_tip_close) {
            linearLayoutTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {

        realm = Realm.getDefaultInstance();

        activitySearchFloatingSearchView.setOnHomeActionClickListener(new FloatingSearchView.OnHomeActionClickListener() {
            @Override
            public void onHomeClicked() {
                getActivity().finish();
            }
        });


        activitySearchFloatingSearchView.setOnBindSuggestionCallback(new SearchSuggestionsAdapter.OnBindSuggestionCallback() {
            @Override
            public void onBindSuggestion(View suggestionView, ImageView leftIcon, TextView textView, SearchSuggestion item, int itemPosition) {
                // Stored and remote suggestions are both RealmSearchHistory and show their key;
                // any other suggestion is the clear entry, which shows a fixed label with the
                // clear icon.
                if (item instanceof RealmSearchHistory) {

                    leftIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_history_black_24dp, null));
                    textView.setText(item.getBody());

                } else {
                    leftIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_clear_black_24dp, null));
                    textView.setText("清除搜索记录");
                }
            }
        });

        activitySearchFloatingSearchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, String newQuery) {

                // Only a change from non-empty to empty text shows recent history. All other
                // changes filter history and query the server when nothing matches: typing "ab"
                // with a saved "abc" shows "abc", typing "xy" with no match calls
                // fetchSuggestions. An empty-to-empty change goes to searchHistory(""), which
                // matches every key because contains("") is true.
                if (!oldQuery.equals("") && newQuery.equals("")) {
                    //显示最新的搜索记录
                    List<SearchSuggestion> list = loadRecentHistory();
                    if (list.size() > 0) {
                        activitySearchFloatingSearchView.swapSuggestions(list);
                    }

                } else {
                    List<SearchSuggestion> searchHistoryList = searchHistory(newQuery);
                    if (searchHistoryList.size() > 0) {
                        activitySearchFloatingSearchView.swapSuggestions(searchHistoryList);
                    } else {
                        // 发送关键字
                        fetchSuggestions(newQuery);
                    }
                }
            }
        });

        activitySearchFloatingSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion item) {
                // The clear entry deletes every RealmSearchHistory row in one transaction and
                // empties the shown list without reloading it.
                if (item instanceof ClearHistoryItem) {
                    activitySearchFloatingSearchView.clearSuggestions();

                    realm.beginTransaction();
                    realm.delete(RealmSearchHistory.class);
                    realm.commitTransaction();
                } else {
                    // Saving the picked term refreshes its timestamp, so it moves to the top of
                    // the recent list.
                    keyword = item.getBody();
                    saveHistory(item.getBody());
                    refreshData();
                }

            }

            @Override
            public void onSearchAction(String currentQuery) {
                // Like the menu's search, an empty query runs nothing.
                if (TextUtils.isEmpty(currentQuery)) {
                    return;
                }
                keyword = currentQuery;
                saveHistory(currentQuery);
                refreshData();
            }
        });

        activitySearchFloatingSearchView.setOnMenuItemClickListener(new FloatingSearchView.OnMenuItemClickListener() {
            @Override
            public void onActionMenuItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.menu_main_act_serach) {
                    // Reads the box text directly, since a menu tap carries no query.
                    keyword = activitySearchFloatingSearchView.getQuery();
                    // Empty queries are ignored here, as in onSearchAction above.
                    if (!TextUtils.isEmpty(keyword)) {
                        saveHistory(keyword);
                        refreshData();
                        // Drops focus once a search has started.
                        activitySearchFloatingSearchView.clearSearchFocus();
                    }
                }
            }
        });


        activitySearchFloatingSearchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {
                // The box text only picks suggestions; keyword stays the last search's, for its next pages.
                String query = activitySearchFloatingSearchView.getQuery();
                List<SearchSuggestion> searchHistoryList;
                // Non-empty text filters history by substring; empty text shows the newest
                // entries. An empty list leaves the current suggestions as they are.
                if (!TextUtils.isEmpty(query)) {
                    //加载列表
                    searchHistoryList = searchHistory(query);
                } else {
                    //显示最新的搜索记录
                    searchHistoryList = loadRecentHistory();

                }
                if (searchHistoryList.size() > 0) {
                    activitySearchFloatingSearchView.swapSuggestions(searchHistoryList);
                }
            }

            @Override
            public void onFocusCleared() {

            }
        });


        // Assumes the search_bar_text view inside the floating search view is a SearchInputView;
        // the IME option turns the keyboard's action key into a search key.
        SearchInputView mSearchInputView = (SearchInputView) activitySearchFloatingSearchView.findViewById(R.id.search_bar_text);
        // 弹出键盘
        mSearchInputView.requestFocus();
        // 确定搜索
        mSearchInputView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Walks history newest first and keeps at most 8 entries, then appends the clear entry, so the
     * list holds at most 9 items. With no history it returns an empty list with no clear entry.
     */
    public List<SearchSuggestion> loadRecentHistory() {
        RealmResults<RealmSearchHistory> searchHistories = realm.where(RealmSearchHistory.class).findAllSorted("time", Sort.DESCENDING);
        List<SearchSuggestion> list = new ArrayList<>();
        for (RealmSearchHistory item : searchHistories) {
            list.add(item);
            if (list.size() >= 8) {
                break;
            }
        }

        if (list.size() > 0) {
            list.add(new ClearHistoryItem());
        }
        return list;
    }

    public List<SearchSuggestion> searchHistory(String key) {
        RealmResults<RealmSearchHistory> searchHistories = realm.where(RealmSearchHistory.class).findAllSorted("time", Sort.DESCENDING);
        List<SearchSuggestion> list = new ArrayList<>();
        for (RealmSearchHistory item : searchHistories) {
            // Case-sensitive substring match: "Ab" does not match a stored "abc".
            if (!item.getKey().contains(key)) {
                continue;
            }
            list.add(item);
            if (list.size() >= 8) {
                break;
            }
        }
        if (list.size() > 0) {
            list.add(new ClearHistoryItem());
        }
        return list;
    }

    /**
     * Empty terms are ignored. A term already stored only gets a new timestamp, so keys stay
     * unique; otherwise a new row is created. Each path commits its own transaction, and finding a
     * match scans all rows.
     */
    public void saveHistory(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            RealmResults<RealmSearchHistory> searchHistories = realm.where(RealmSearchHistory.class).findAll();

            for (RealmSearchHistory history : searchHistories) {
                if (history.getKey().equals(keyword)) {
                    realm.beginTransaction();
                    history.setTime(System.currentTimeMillis());
                    realm.commitTransaction();
                    return;
                }
            }

            realm.beginTransaction();

            RealmSearchHistory history = realm.createObject(RealmSearchHistory.class);
            history.setTime(System.currentTimeMillis());
            history.setKey(keyword);
            realm.commitTransaction();

        }
    }

    @Override
    public void onDestroyView() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // The pending request is cancelled and Realm closed before the base class tears the view
        // down.
        realm.close();
        super.onDestroyView();
    }

    @Override
    protected int getListItemLayoutId() {
        return R.layout.video_item;
    }

    protected void bindVideoItem(BaseAdapterHelper helper, BaseVideoModel item) {

        int screenWidth = ViewUtil.getScreenWidthPixels(getContext());
        // Splits the screen width minus 30dp into three columns to match the grid: a 1080px screen
        // at density 3 loses 90px, giving 330px wide and (int)(330 * 1.3) = 429px high.
        int imgWidth = (screenWidth - ViewUtil.dp2px(getContext(), 30f)) / 3;
        ImageView imageView = helper.getImageView(R.id.item_video_list_image);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = imgWidth;
        layoutParams.height = (int) (imgWidth * 1.3);
        imageView.setLayoutParams(layoutParams);

        ImageUtils.loadImage(item.getImg(), helper.getImageView(R.id.item_video_list_image), R.drawable.movie_item_img_holder);
        helper.setText(R.id.item_video_list_rating, "" + item.getScore());
        helper.setText(R.id.item_tv_list_text, item.getName());
        // Non-album entries get a fixed movie label, while album entries show their status text.
        if (!item.getAlbum()) {
            helper.setText(R.id.item_video_list_tip, "电影");
        } else {
            helper.setText(R.id.item_video_list_tip, item.getStatus());
        }
    }

    protected void openMovieDetail(View v, BaseVideoModel item) {
        super.onItemClick(v, item);

        if (item != null) {
            // Name and type are URI-encoded since they can hold spaces or non-ASCII text; the
            // store flag picks the detail route.
            startActivity("movieheaven://" + (Constant.STORE_MODE ? "movieinfodetail_store" : "movieinfodetail") + "?from=filter&movieId=" + item.getMovieId() + "&name=" + Uri.encode(item.getName()) + "&type=" + Uri.encode(item.getMovieTypeName()));
        }
    }

    @Override
    protected RecyclerView.LayoutManager layoutManager() {
        // Three columns, matching the width split in bindVideoItem.
        return new GridLayoutManager(getContext(), 3);
    }

    @Override
    protected int pageSize() {
        // Equals the fixed limit of 30 passed in observable(), so offsets and page sizes line up.
        return 30;
    }

    // Suggestion entry shown last in the list; selecting it clears the search history
    private static class ClearHistoryItem implements SearchSuggestion {
        @Override
        public String getBody() {
            // The body is empty; the bind callback shows a fixed label for this entry instead.
            return "";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes one string and createFromParcel reads it back, so the parcel stays aligned
            // even though the entry carries no state.
            dest.writeString("");
        }

        public static final Parcelable.Creator<ClearHistoryItem> CREATOR
                = new Parcelable.Creator<ClearHistoryItem>() {

            @Override
            public ClearHistoryItem createFromParcel(Parcel in) {
                in.readString();
                return new ClearHistoryItem();
            }

            @Override
            public ClearHistoryItem[] newArray(int size) {
                return new ClearHistoryItem[size];
            }
        };

    }
}
