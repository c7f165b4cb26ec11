/*
 * Mixes native express ads into a recycler list whose data comes from subclasses: the ad interval
 * depends on the layout manager, and convertAd fills each ad row. Ad views come from a static pool
 * shared by all instances, filled in batches by loadAds and drained by getNativeAd and convertAd.
 * Once an ad is bound to a row, adHolderMap remembers it by adapter position, so rebinding that
 * row reuses the same view instead of taking another from the pool.
 */
package com.selnedor.xiaokanba.fragment;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.movieheaven.Constant;
import com.selnedor.xiaokanba.R;
import com.dalvolor.base.BaseRecyclerListFragment;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.flux.actions.BaseRecyclerListActionCreator;
import com.dalvolor.flux.stores.BaseRecyclerListStore;
import com.dalvolor.utils.ViewUtil;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class BaseRecyclerListFragmentWithAds<Entity, Store extends BaseRecyclerListStore<Entity>,
        Creater extends BaseRecyclerListActionCreator<Entity>> extends BaseRecyclerListFragment<Entity, Store, Creater> {

    /**
     * True while a loadAds request is pending, so repeat calls don't start a second one; the
     * listener clears it on success or on no ad.
     */
    private static boolean loadingAd = false;

    /**
     * Static pool of loaded ad views; each is removed from the front when handed out.
     */
    private static LinkedList<NativeExpressADView> nativeAdViews = new LinkedList<>();

    /**
     * Per fragment: the ad bound to each adapter position and the layout holding it.
     */
    private Map<Integer, AdHolder> adHolderMap = new HashMap<>();

    @Override
    protected boolean showAds() {
        return true;
    }

    @Override
    protected int getAdLayoutId() {
        return R.layout.nativelistitem;
    }

    /**
     * Ad spacing by layout type, with the manager cached on first use: 9 for a grid, 4 for a
     * linear list, 0 otherwise. The grid test must come first, since GridLayoutManager extends
     * LinearLayoutManager and would also match the linear branch.
     */
    @Override
    protected int perItemShowAd() {
        if (layoutManager == null) {
            layoutManager = layoutManager();
        }

        int interval = 0;
        if (layoutManager instanceof GridLayoutManager) {
            interval = 9;
        } else if (layoutManager instanceof LinearLayoutManager) {
            interval = 4;
        }
        return interval;
    }

    /**
     * Applies the day/night background after the base view setup.
     */
    @Override
    public void initView(View view) {
        super.initView(view);
        view.setBackgroundResource(R.color.day_night_background);
    }

    /**
     * Renders the ad and moves it into this row's ad layout. A view can have only one parent, so
     * the ad is detached from its previous container first, and the row's layout is emptied so it
     * holds one ad. Recording the new container by position lets the next bind of this row detach
     * it again.
     */
    private void bindAdView(final BaseAdapterHelper helper, final AdHolder holder) {
        helper.setVisible(R.id.nativeadlayout, true);
        NativeExpressADView ad = holder.adView;
        ad.render();
        if (holder.adContainerView != null) {
            holder.adContainerView.removeView(ad);
        }
        FrameLayout frameLayout = (FrameLayout) helper.getView(R.id.nativeadlayout);
        frameLayout.removeAllViews();
        frameLayout.addView(ad);
        adHolderMap.put(helper.getLayoutPosition(), new AdHolder(ad, frameLayout));
    }

    /**
     * Container is null for an ad fresh from the pool, which has no parent yet.
     */
    class AdHolder {
        NativeExpressADView adView;
        ViewGroup adContainerView;

        public AdHolder(NativeExpressADView adView, ViewGroup adContainerView) {
            this.adView = adView;
            this.adContainerView = adContainerView;
        }
    }

    /**
     * Takes the first pooled ad, or null when the pool is empty; below 3 pooled ads it first calls
     * loadAds, which does nothing while a load is pending.
     */
    synchronized public static NativeExpressADView getNativeAd(Context context) {
        if (nativeAdViews.size() < 3) {
            loadAds(context);
        }
        return nativeAdViews.size() > 0 ? nativeAdViews.removeFirst() : null;
    }

    /**
     * Requests one batch of screen-wide ads unless a load is pending; a loaded batch is appended
     * whole to the pool.
     */
    synchronized private static void loadAds(Context context) {
        if (!loadingAd) {
            loadingAd = true;
            new NativeExpressAD(context, new ADSize(ViewUtil.getScreenWidthPixels(context), 320), Constant.APPID, Constant.NativePosID, new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onNoAD(AdError adError) {
                    loadingAd = false;
                }

                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    nativeAdViews.addAll(list);
                    loadingAd = false;
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

                }
            }).loadAD(8);
        }
    }

    /**
     * Filled by perItemShowAd from layoutManager() so later calls reuse the first result.
     */
    RecyclerView.LayoutManager layoutManager = null;

    /**
     * The ad layout is hidden first and only bindAdView shows it, so a row stays blank until it
     * has an ad. Sources are tried in order: the ad already bound to this position, the shared
     * pool, then a fresh request whose callback adds the loaded ads to the pool and binds the
     * first pooled one. The base convertAd then runs in every case.
     */
    @Override
    protected void convertAd(final BaseAdapterHelper helper) {

        helper.setVisible(R.id.nativeadlayout, false);
        if (adHolderMap.containsKey(helper.getLayoutPosition())) {
            bindAdView(helper, adHolderMap.get(helper.getLayoutPosition()));
        } else if (nativeAdViews.size() > 0) {
            NativeExpressADView ad = nativeAdViews.removeFirst();
            bindAdView(helper, new AdHolder(ad, null));
        } else {
            int dp10 = ViewUtil.dp2px(getContext(), 10);
            int itemMaxWidth = ViewUtil.getScreenWidthPixels(getContext());
            int itemSpaceCount = 4;
            int itemWidth = (itemMaxWidth - dp10 * itemSpaceCount) / itemSpaceCount;


            new NativeExpressAD(getContext(), new ADSize(ViewUtil.getScreenWidthPixels(getContext()), 320), Constant.APPID, Constant.NativePosID, new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onNoAD(AdError adError) {

                }

                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    nativeAdViews.addAll(list);
                    NativeExpressADView ad = nativeAdViews.removeFirst();
                    bindAdView(helper, new AdHolder(ad, null));
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

                }
            }).loadAD(8);
        }

        super.convertAd(helper);
    }

    private String getADButtonText(NativeADDataRef adItem) {
        String text;
        if (adItem == null) {
            return "……";
        }
        if (!adItem.isAPP()) {
            return "查看详情";
        }
        switch (adItem.getAPPStatus()) {
            case 0:
                text = "点击下载";
                break;
            case 1:
                text = "点击启动";
                break;
            case 2:
                text = "点击更新";
                break;
            case 4:
                text = ("下载中" + (adItem.getProgress() > 0 ? (adItem.getProgress() + "%") : ""));
                break;
            case 8:
                text = "下载完成";
                break;
            case 16:
                text = "下载失败,点击重试";
                break;
            default:
                text = "查看详情";
                break;
        }
        return text;

    }


    /**
     * Divider color comes from the day/night line resource.
     */
    @Override
    protected int dividerColor() {
        return getResources().getColor(R.color.day_night_line);
    }
}
