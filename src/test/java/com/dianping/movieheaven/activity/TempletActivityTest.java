package com.dianping.movieheaven.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dianping.movieheaven.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TempletActivityTest {

    /**
     * A subclass only to count clicks on the empty view through onEmptyClick.
     */
    public static class RetryActivity extends TempletActivity {
        int emptyClicks;

        @Override
        protected void onEmptyClick() {
            emptyClicks++;
        }
    }

    @Test
    public void announceShowsTitleAndDisclaimer() {
        AnnounceActivity activity = Robolectric.setupActivity(AnnounceActivity.class);
        assertEquals("免责声明", activity.getToolbar().getTitle().toString());
        String text = ((TextView) activity.findViewById(R.id.textView5)).getText().toString();
        assertTrue(text, text.startsWith("小看吧提醒您："));
        assertTrue(text, text.contains("一、关于本软件"));
        // Raw tags or entities in the text would mean the string was set without parsing the HTML.
        assertTrue("the HTML is rendered, not shown", !text.contains("<br>") && !text.contains("&nbsp;"));
    }

    @Test
    public void loadingEmptyAndContentStates() {
        RetryActivity activity = Robolectric.setupActivity(RetryActivity.class);
        View content = activity.findViewById(R.id.templet_content_view);
        View empty = activity.findViewById(R.id.templet_empty_view);
        View progress = activity.findViewById(R.id.templet_empty_progress_view);
        View message = activity.findViewById(R.id.act_templet_empty_tv_msg);

        // Loading shows the empty container with its progress, and hides both the content and the
        // message.
        activity.showLoading();
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.GONE, message.getVisibility());

        activity.showEmpty();
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, message.getVisibility());
        // The click goes to the message view, not to the container.
        message.performClick();
        assertEquals(1, activity.emptyClicks);

        activity.showContent();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());
    }

    @Test
    public void queryParametersComeFromTheLaunchingLink() {
        // The title is percent-encoded UTF-8; getQueryParameter returns it decoded.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("xxkb://movie_info?movieId=42&title=%E7%94%B5%E5%BD%B1"));
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), AnnounceActivity.class);
        AnnounceActivity activity = Robolectric.buildActivity(AnnounceActivity.class, intent).setup().get();
        assertEquals("42", activity.getQueryParameter("movieId"));
        assertEquals("电影", activity.getQueryParameter("title"));
        assertEquals(null, activity.getQueryParameter("missing"));
        // An activity started without a data link gives null for any key.
        assertEquals(null, Robolectric.setupActivity(AnnounceActivity.class).getQueryParameter("movieId"));
    }
}
