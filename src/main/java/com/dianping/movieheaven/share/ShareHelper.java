package com.dianping.movieheaven.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a text and a link through the system's share chooser. The image is not sent: the share is
 * plain text.
 */
public class ShareHelper {

    private static final ShareHelper INSTANCE = new ShareHelper();

    public static ShareHelper getInstance() {
        return INSTANCE;
    }

    public void share(Activity activity, String imageUrl, String text, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Text and link travel as one string, text then a space then url.
        intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
        // A null title leaves the chooser's heading to the system.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
