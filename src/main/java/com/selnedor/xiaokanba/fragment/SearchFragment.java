/*
 * Runs a search screen: typing a keyword and pressing the keyboard's search action stores it in
 * key and asks the base list fragment to reload. observable then fetches one page from the search
 * endpoint, and the base class feeds each returned JSONObject through convert to fill a list row.
 * The total result count from each response is kept in total and shown by convertHeader. Loading
 * starts only on a user search, because autoLoadData and needRefresh both return false. The
 * progress bar and list visibility are switched off before a request and restored in observable's
 * success and error hooks.
 */
package com.selnedor.xiaokanba.fragment;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnedor.xiaokanba.R;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;
import com.selnedor.xiaokanba.widget.ClearEditTextView;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.dalvolor.utils.ImageUtils;
import com.dalvolor.utils.ViewUtil;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 *  搜索页面
 */
public class SearchFragment extends BaseRecyclerListFragmentWithAds<JSONObject, BaseRecyclerListStore<JSONObject>, BaseRecyclerListActionCreator<JSONObject>> {

    /**
     * Search input; its IME search action is the only thing here that starts a load.
     */
    @BindView(R.id.fragment_search_clear_edittext)
    ClearEditTextView editTextView;
    /**
     * Shown while a search is in flight, then hidden again by observable's doOnNext or doOnError.
     */
    @BindView(R.id.activity_search_progressbar)
    ProgressBar progressBar;

    /**
     * Query read by observable on every page request; it is only replaced by a non-empty string
     * typed by the user.
     */
    private String key = "";
    /**
     * Result count from the latest response; observable's map writes it and convertHeader reads it
     * for the header text.
     */
    private int total;

    @Override
    @OnClick(R.id.fragment_search_tv_cancel)
    public void onClick(View v) {
        // The base handling runs first; the cancel button then closes the whole host activity, not
        // just this fragment.
        super.onClick(v);
        if (v.getId() == R.id.fragment_search_tv_cancel) {
            getActivity().finish();
        }
    }

    @Override
    public void initData() {
        super.initData();

        // Both focusable flags are set before requestFocus, since a view that cannot take focus in
        // touch mode would ignore the request.
        editTextView.setFocusable(true);
        editTextView.setFocusableInTouchMode(true);
        editTextView.requestFocus();

        // Opens the keyboard at once so the user can type without tapping the field.
        showSoftKetboard();

        editTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled; returning false leaves the event to the
                // default editor handling as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CharSequence s = v.getText();
                    if (!TextUtils.isEmpty(s)) {
                        hideSoftKetboard();
                        // The key must be stored before refreshData, because observable reads this
                        // field when building the request.
                        SearchFragment.this.key = s.toString();
                        // Spinner on, empty view and list hidden until a result or error comes
                        // back.
                        progressBar.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        mListView.setVisibility(View.GONE);
                        refreshData();
                    } else {
                        // Empty input sends no request and only shows a toast.
                        showToast("请输入搜索关键字");
                    }
                }
                return false;
            }
        });

    }

    private void showSoftKetboard() {
        // Sets the window's soft-input mode rather than calling the input manager, so the keyboard
        // is requested when the window shows.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void hideSoftKetboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides the keyboard using the decor view's window token; skipped quietly if the input
            // service is unavailable.
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    protected Observable<List<JSONObject>> observable(int pageNo, int pageSize) {
        // The start offset is (pageNo - 1) * pageSize, so page 3 with size 20 asks for items from
        // 40. applySchedulers unwraps the BaseModel and moves delivery to the main thread, so the
        // view changes in the later hooks run there.
        return RetrofitUtil.getService().search(key, (pageNo - 1) * pageSize, pageSize).compose(RetrofitUtil.<JSONObject>applySchedulers())
                .map(new Func1<JSONObject, List<JSONObject>>() {
                    @Override
                    public List<JSONObject> call(JSONObject jsonObject) {
                        // The subjects array is re-parsed into a typed list of JSONObject rows.
                        List<JSONObject> subjects = JSON.parseArray(jsonObject.getJSONArray("subjects").toJSONString(), JSONObject.class);
                        // total is written here, before the list reaches the base class, so the
                        // header shows the fresh count.
                        total = jsonObject.getIntValue("total");
                        return subjects;
                    }
                }).doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the spinner is hidden and the list shown again, so the screen
                        // does not stay blank.
                        progressBar.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                }).doOnNext(new Action1<List<JSONObject>>() {
                    @Override
                    public void call(List<JSONObject> jsonObjects) {
                        progressBar.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    protected int getListItemLayoutId() {
        return R.layout.movie_item3;
    }

    @Override
    protected boolean needRefresh() {
        return false;
    }

    @Override
    protected boolean needHeader() {
        return true;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.view_item_fragment_search_header;
    }

    @Override
    protected boolean autoLoadData() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    protected int dividerColor() {
        return 0;
    }

    @Override
    protected boolean needLoadMore() {
        return true;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, JSONObject item) {
        int padding = ViewUtil.dp2px(getContext(), 10);
        int screenWidth = ViewUtil.getScreenWidthPixels(getContext());
        // Four images share the screen width after four paddings. With a 1080-pixel screen and 10
        // dp equal to 30 px, the width is (1080 - 120) / 4 = 240 and the height 240 * 1.25 = 300.
        int itemWidth = (screenWidth - padding * 4) / 4;
        helper.getImageView(R.id.movie_item2_img).setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, (int) (itemWidth * 1.25)));
        ImageUtils.loadImage(item.getJSONObject("pic").getString("normal"), helper.getImageView(R.id.movie_item2_img));
        helper.setText(R.id.movie_item2_tv_name, item.getString("title"));

        JSONObject rating = item.getJSONObject("rating");
        // A missing rating object and a value of 0 both leave rate at 0, which shows as the
        // no-rating text.
        float rate = 0;
        if (rating != null) {
            rate = rating.getFloatValue("value");
        }
        ((MaterialRatingBar) helper.getView(R.id.movie_item2_ratingview)).setRating(rate / 2);
        ((TextView) helper.getView(R.id.movie_item2_tv_rating)).setText(rate == 0 ? "暂无评分" : String.valueOf(rate));

        // Directors and actors are joined with "/", with a newline only after the directors line.
        // Two directors A and B with actor C give "导演:A/B\n主演:C".
        StringBuilder dirs = new StringBuilder();
        JSONArray arrDir = item.getJSONArray("directors");
        if (arrDir != null && arrDir.size() > 0) {
            dirs.append("导演:");
            for (int i = 0; i < arrDir.size(); i++) {
                dirs.append(arrDir.getJSONObject(i).getString("name"));
                if (i != arrDir.size() - 1) {
                    dirs.append("/");
                }
            }
            dirs.append("\n");
        }

        JSONArray actors = item.getJSONArray("actors");
        if (actors != null && actors.size() > 0) {
            dirs.append("主演:");
            for (int i = 0; i < actors.size(); i++) {
                dirs.append(actors.getJSONObject(i).getString("name"));
                if (i != actors.size() - 1) {
                    dirs.append("/");
                }
            }
        }

        ((TextView) helper.getView(R.id.movie_item2_tv_desc)).setText(dirs.toString());

        // The tag view is hidden for every search row.
        helper.setVisible(R.id.movie_item2_tv_tag, false);

    }

    @Override
    protected void convertHeader(BaseAdapterHelper helper) {
        super.convertHeader(helper);
        // Uses the total stored by the latest observable response.
        helper.setText(R.id.view_item_fragment_header_tv_count, "共" + total + "个结果");
    }

    @Override
    protected void onItemClick(View view, JSONObject jsonObject) {
        super.onItemClick(view, jsonObject);
        startActivity("xxkb://main_subject?id=" + jsonObject.getString("id") + "&title=" + Uri.encode(jsonObject.getString("title")));
    }
}
