package com.dianping.movieheaven.activity;

import static com.selnedor.xiaokanba.Screens.settle;
import static com.selnedor.xiaokanba.Screens.shown;
import static org.junit.Assert.assertEquals;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selnedor.xiaokanba.R;
import com.selnedor.xiaokanba.retrofit.RetrofitUtil;
import com.selnedor.xiaokanba.widget.FilterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StubServer;

/** A tall screen, so that every row of the list is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class FiltersActivityTest {

    private FiltersActivity activity;

    /**
     * Tags each title that is shown with its index among the shown texts, sorts the tags, then
     * strips them. Titles not shown are left out. For example, "长河远山" at 2 and "星海旅人" at 5 give
     * "2:长河远山" and "5:星海旅人", hence [长河远山, 星海旅人].
     */
    private List<String> titles() {
        List<String> shown = shown(activity.findViewById(com.dalvolor.base.R.id.base_list_recyclerview));
        List<String> titles = new ArrayList<>();
        for (String text : Arrays.asList("星海旅人", "老街茶馆", "长河远山", "雾港谜案")) {
            if (shown.contains(text)) {
                titles.add(shown.indexOf(text) + ":" + text);
            }
        }
        java.util.Collections.sort(titles);
        List<String> ordered = new ArrayList<>();
        for (String title : titles) {
            ordered.add(title.substring(title.indexOf(':') + 1));
        }
        return ordered;
    }

    /**
     * Checks the radio button carrying tag in group, then settles for 600 so the reload it starts
     * can finish.
     */
    private void choose(int group, String tag) throws InterruptedException {
        ((RadioButton) ((RadioGroup) activity.findViewById(group)).findViewWithTag(tag)).setChecked(true);
        settle(600);
    }

    @Test
    public void eachChoiceReloadsWithTheMatchingQueryAndOrder() throws Exception {
        RetrofitUtil.HOST = StubServer.start().apiHost();
        activity = Robolectric.setupActivity(FiltersActivity.class);
        settle(800);
        assertEquals("影视筛选", activity.getToolbar().getTitle().toString());
        // With no choice made, all four titles show in the server's default order.
        assertEquals(Arrays.asList("长河远山", "星海旅人", "老街茶馆", "雾港谜案"), titles());

        // Choices combine: area alone leaves two titles, and adding the type leaves one.
        choose(R.id.rgpFilmArea, "大陆");
        assertEquals(Arrays.asList("长河远山", "老街茶馆"), titles());
        choose(R.id.rgpFilmMtype, "电影");
        assertEquals(Arrays.asList("老街茶馆"), titles());

        // Reset area and type first, so only the tag and the order shape the next lists.
        choose(R.id.rgpFilmArea, "全部");
        choose(R.id.rgpFilmMtype, "全部");
        choose(R.id.rgpFilmTag, "剧情");
        choose(R.id.rgpFilmMOrder, "S");
        assertEquals("rated first", Arrays.asList("长河远山", "星海旅人", "老街茶馆"), titles());
        choose(R.id.rgpFilmMOrder, "R");
        assertEquals("newest first", Arrays.asList("星海旅人", "长河远山", "老街茶馆"), titles());
        choose(R.id.rgpFilmSpecial, "冷门佳片");
        assertEquals(Arrays.asList("老街茶馆"), titles());
    }

    @Test
    public void choicesSetFromOutsideReloadNothing() throws Exception {
        RetrofitUtil.HOST = StubServer.start().apiHost();
        activity = Robolectric.setupActivity(FiltersActivity.class);
        settle(800);
        ((FilterView) activity.findViewById(R.id.filter_common)).updateFilterStatus("电影", "大陆", "剧情", "R", "冷门佳片");
        settle(600);
        assertEquals(Arrays.asList("长河远山", "星海旅人", "老街茶馆", "雾港谜案"), titles());
    }
}
