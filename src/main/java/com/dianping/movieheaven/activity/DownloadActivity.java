/*
 * Screen titled "My downloads" that shows the download tab fragment inside the template activity.
 */
package com.dianping.movieheaven.activity;

import com.dianping.movieheaven.fragment.v2.DownloadTabFragment;

public class DownloadActivity extends TempletActivity {

    @Override
    public void initView() {
        super.initView();
        setTitle("我的下载");
        showFragment(new DownloadTabFragment());
    }

}
