/*
 * Base screen with a toolbar, a content frame and an overlay for loading and empty states.
 * Subclasses fill the content either with an inflated layout, which is then bound with
 * ButterKnife, or with a fragment. They adjust the template by overriding useScrollLayout,
 * showsToolbar and onEmptyClick. They must call super.initView before touching any view field,
 * since that is where the fields are looked up. showLoading, showContent and showEmpty switch
 * visibility among the content, the spinner and the message.
 */
package com.dianping.movieheaven.activity;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dianping.movieheaven.R;
import com.dalvolor.base.BaseActivity;
import com.dalvolor.flux.actions.ActionsCreator;
import com.dalvolor.flux.stores.Store;

public class TempletActivity<S extends Store, C extends ActionsCreator> extends BaseActivity<S, C>
        implements View.OnClickListener {

    Toolbar toolbar;
    FrameLayout contentView;
    FrameLayout emptyView;
    TextView emptyMessage;
    View loadingView;

    /**
     * Read by the final getLayoutId; override it to return true to get the scrolling template
     * layout.
     */
    protected boolean useScrollLayout() {
        return false;
    }

    @Override
    protected final int getLayoutId() {
        return useScrollLayout() ? R.layout.activity_templet_scroll : R.layout.activity_templet;
    }

    @Override
    public void initView() {
        super.initView();
        // The toolbar is looked up whether or not it is shown, so getToolbar and onPostCreate also
        // work with a hidden toolbar.
        toolbar = (Toolbar) findViewById(R.id.templet_toolbar);
        if (showsToolbar()) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            toolbar.setVisibility(View.GONE);
        }
        contentView = (FrameLayout) findViewById(R.id.templet_content_view);
        emptyView = (FrameLayout) findViewById(R.id.templet_empty_view);
        emptyMessage = (TextView) findViewById(R.id.act_templet_empty_tv_msg);
        loadingView = findViewById(R.id.templet_empty_progress_view);
        // Taps on the empty message go to onEmptyClick, which does nothing unless a subclass
        // overrides it.
        emptyMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmptyClick();
            }
        });
    }

    protected boolean showsToolbar() {
        return true;
    }

    protected final void setContentLayout(@LayoutRes int layoutId) {
        replaceContent(inflateView(layoutId));
    }

    /**
     * Drops any earlier content before adding the new view. ButterKnife then resolves this
     * activity's bound fields against the new view only.
     */
    protected final void replaceContent(View view) {
        contentView.removeAllViews();
        contentView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this, view);
    }

    protected final void showFragment(@NonNull Fragment fragment) {
        // Replacing, not adding: a recreated screen would otherwise show its restored fragment under the new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.templet_content_view, fragment).commit();
    }

    /**
     * Shows the spinner over hidden content; showEmpty later hides the spinner and shows the
     * message instead.
     */
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.GONE);
    }

    public void showContent() {
        emptyView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        emptyMessage.setVisibility(View.GONE);
    }

    public void showEmpty() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.VISIBLE);
    }

    protected void onEmptyClick() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * The window title reaches the action bar here, after initView; a title that a screen gave its
     * toolbar in initView (FavoriteMovieActivity, SettingActivity) stays.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Saved before the super call so the toolbar gets back the title it had before that call.
        CharSequence title = toolbar.getTitle();
        super.onPostCreate(savedInstanceState);
        toolbar.setTitle(title);
    }
}
