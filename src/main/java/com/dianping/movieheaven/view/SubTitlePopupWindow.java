/*
 * Shows a popup list of subtitles fetched for a hash and reports the user's choice through
 * ItemSelectListener. The constructor builds the window, starts the request and binds an adapter
 * over the subtitles list at once. When the request succeeds, it refills that list, marks the
 * entry whose name equals the given name and binds a fresh adapter. selectIndex is the single
 * record of the highlighted row, changed by row clicks and by the cancel button.
 */
package com.dianping.movieheaven.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.dianping.movieheaven.model.BaiduSubTitleModel;
import com.selnedor.xiaokanba.R;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.base.baseadapter.BaseQuickAdapter;
import com.dalvolor.base.baseadapter.QuickAdapter;
import com.dalvolor.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 字幕选择悬浮窗口
 */
public class SubTitlePopupWindow extends PopupWindow {
    private View view;
    private Context mContext;

    private ProgressBar progressBar;
    private List<BaiduSubTitleModel> subtitles = new ArrayList<>();

    private boolean isLoading = false;
    private ItemSelectListener listener;

    private RecyclerView listView;

    public interface ItemSelectListener {
        void select(BaiduSubTitleModel subtitle);
    }

    /**
     * -1 means no row is highlighted. The value is set from the name match or a row click and
     * reset to -1 by cancel.
     */
    private int selectIndex = -1;

    public SubTitlePopupWindow(final Context context, String hash, final String name, final ItemSelectListener listener) {
        super(context);
        mContext = context;
        this.listener = listener;

        view = LayoutInflater.from(context).inflate(R.layout.popupwindow_select_subtitle, null);

        progressBar = (ProgressBar) view.findViewById(R.id.select_video_progressbar);

        listView = (RecyclerView) view.findViewById(R.id.select_video_listview);

        setOutsideTouchable(true);
        // Every touch is consumed. Lifting a finger above the top edge of pop_layout dismisses the
        // window: with pop_layout at top 200 px, lifting at y 150 closes it and lifting at y 250
        // does not.
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                int height = view.findViewById(R.id.pop_layout).getTop();

                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        // 设置弹出窗体的View
        this.setContentView(view);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的宽
        this.setWidth(ViewUtil.dp2px(context, 300));
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体背景
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);

        this.setAnimationStyle(R.style.select_video_anim);

        // In a new window the list is empty and isLoading is false, so the request is always made
        // here.
        if (!isLoading && subtitles.isEmpty()) {
            isLoading = true;
            RetrofitUtil.getService().subtitles(hash)
                    .compose(RetrofitUtil.<List<BaiduSubTitleModel>>applySchedulers())
                    .subscribe(new Action1<List<BaiduSubTitleModel>>() {
                        @Override
                        public void call(List<BaiduSubTitleModel> loaded) {
                            // Clears first so the list holds exactly this response.
                            isLoading = false;
                            subtitles.clear();
                            subtitles.addAll(loaded);
                            for (int i = 0; i < subtitles.size(); i++) {
                                // Only the first subtitle with an equal name is marked. With no
                                // match, selectIndex stays -1 and nothing is highlighted.
                                if (subtitles.get(i).getName().equals(name)) {
                                    selectIndex = i;
                                    break;
                                }
                            }

                            progressBar.setVisibility(View.GONE);
                            // Replaces the adapter bound at the end of the constructor, so the
                            // list shows the loaded entries.
                            bindView();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On failure only the spinner is hidden; the list stays as first
                            // bound, and the request is not retried.
                            isLoading = false;
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }
        // Binds immediately, without waiting for the response, showing the list view with whatever
        // subtitles holds now.
        bindView();
    }

    /**
     * Builds a new layout manager and adapter on each call, so the popup can be rebound after its
     * data changes.
     */
    private void bindView() {
        if (subtitles != null) {
            listView.setVisibility(View.VISIBLE);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
            listView.setLayoutManager(layoutManager);
            final QuickAdapter<BaiduSubTitleModel> adapter = new QuickAdapter<BaiduSubTitleModel>(mContext,
                    R.layout.view_item_select_subtitle, subtitles) {

                @Override
                protected void convert(BaseAdapterHelper helper, BaiduSubTitleModel item) {

                    helper.setText(R.id.item_select_view_tvtitle, item.getDisplay_name());

                    // The highlighted row gets the accent text colour and a visible cancel button.
                    // Other rows reset both, which matters because row views are reused.
                    if (helper.getLayoutPosition() == selectIndex) {
                        helper.setTextColor(R.id.item_select_view_tvtitle, Color.parseColor("#ccff66"));
                        helper.setVisible(R.id.item_select_view_btn_cancel, true);

                    } else {
                        helper.setTextColor(R.id.item_select_view_tvtitle, Color.WHITE);
                        helper.setVisible(R.id.item_select_view_btn_cancel, false);
                    }

                    // Cancel reports null to the listener to mean no subtitle, then clears the
                    // highlight.
                    helper.setOnClickListener(R.id.item_select_view_btn_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.select(null);
                            }
                            selectIndex = -1;
                            notifyDataSetChanged();
                        }
                    });
                }
            };

            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int i) {
                    // Clicking the row that is already highlighted does nothing. A different row
                    // is reported to the listener before the highlight moves to it.
                    if (i != selectIndex) {

                        if (listener != null) {
                            listener.select(subtitles.get(i));
                        }

                        selectIndex = i;
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            listView.setAdapter(adapter);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }
}
