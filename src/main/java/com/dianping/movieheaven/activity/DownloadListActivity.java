/*
 * Download list screen driven by URI query parameters. The "finish" flag picks the title and is
 * passed on with "aid" to the fragment.
 */
package com.dianping.movieheaven.activity;

import com.dianping.movieheaven.fragment.v2.DownloadFragment;

public class DownloadListActivity extends TempletActivity {

    @Override
    public void initView() {
        super.initView();
        // parseBoolean is true only for "true" in any letter case. A missing or other value gives
        // false and the in-progress title.
        boolean finish=Boolean.parseBoolean(getQueryParameter("finish"));
        setTitle(finish ? "下载完成" : "正在下载");
        String aid=getQueryParameter("aid");
        showFragment(DownloadFragment.instance(finish,aid));
    }

}
