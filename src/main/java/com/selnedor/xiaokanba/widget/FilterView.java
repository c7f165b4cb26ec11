/*
 * Builds a film filter panel of five radio groups (type, area, tag, sort order and a special
 * category) and reports the combined choice through OnFilterListener. init inflates the layout,
 * makes this view the checked-change listener of every group, then has initFilterData fill each
 * group with buttons and check a default. On each check change, the tags of the checked buttons in
 * all five groups are read, and onFilter is called only when a listener is set and the set of
 * values differs from the stored fields. updateFilterStatus pushes values in from outside without
 * firing the callback.
 */
package com.selnedor.xiaokanba.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.selnedor.xiaokanba.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 构建影片筛选view
 */
public class FilterView extends RelativeLayout implements RadioGroup.OnCheckedChangeListener {

    /**
     * Label lists shared by all instances and filled once by the static block below. Each label is
     * also its button's tag, so it is the value passed to onFilter. Each list starts with "全部",
     * the entry initFilterData checks by default.
     */
    private static final List<String> typeTypes = new ArrayList<>();
    private static final List<String> typeAreas = new ArrayList<>();
    private static final List<String> typeTags = new ArrayList<>();
    private static final List<String> typeSpecials = new ArrayList<>();

    static {
        typeTags.add("全部");
        typeTags.add("剧情");
        typeTags.add("爱情");
        typeTags.add("喜剧");
        typeTags.add("科幻");
        typeTags.add("动作");
        typeTags.add("悬疑");
        typeTags.add("犯罪");
        typeTags.add("恐怖");
        typeTags.add("青春");
        typeTags.add("励志");
        typeTags.add("战争");
        typeTags.add("文艺");
        typeTags.add("魔幻");
        typeTags.add("黑色幽默");
        typeTags.add("传记");
        typeTags.add("情色");
        typeTags.add("暴力");
        typeTags.add("音乐");
        typeTags.add("家庭");
        typeTypes.add("全部");
        typeTypes.add("电影");
        typeTypes.add("电视剧");
        typeTypes.add("综艺");
        typeTypes.add("动画");
        typeTypes.add("纪录片");
        typeTypes.add("短片");
        typeAreas.add("全部");
        typeAreas.add("大陆");
        typeAreas.add("美国");
        typeAreas.add("香港");
        typeAreas.add("台湾");
        typeAreas.add("日本");
        typeAreas.add("韩国");
        typeAreas.add("英国");
        typeAreas.add("法国");
        typeAreas.add("德国");
        typeAreas.add("意大利");
        typeAreas.add("西班牙");
        typeAreas.add("印度");
        typeAreas.add("泰国");
        typeAreas.add("俄罗斯");
        typeAreas.add("伊朗");
        typeAreas.add("加拿大");
        typeAreas.add("澳大利亚");
        typeAreas.add("爱尔兰");
        typeAreas.add("瑞典");
        typeAreas.add("巴西");
        typeAreas.add("丹麦");
        typeSpecials.add("全部");
        typeSpecials.add("经典");
        typeSpecials.add("冷门佳片");
        typeSpecials.add("魔幻");
        typeSpecials.add("黑帮");
        typeSpecials.add("女性");
    }

    /**
     * Used to inflate buttons in initFilterData; init uses getContext(), which returns the same
     * context passed to super.
     */
    private Context ctx;

    private RadioGroup rgFilmType;
    private RadioGroup rgFilmArea;
    private RadioGroup rgFilmTag;
    private RadioGroup rgFilmOrder;
    private RadioGroup rgFilmSpecial;

    /**
     * Last selection reported to the listener or set by updateFilterStatus; isSelectChange
     * compares new values against these to suppress repeated callbacks.
     */
    String type = "全部";
    String area = "全部";
    String tag = "全部";
    String order = "最受欢迎";
    String special = "最受欢迎";

    private OnFilterListener filterListener;

    public FilterView(Context context) {
        super(context);
        ctx = context;
        init(null, 0);
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        init(attrs, 0);
    }

    public FilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ctx = context;
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Inflating with this as root attaches the layout's children directly, so the findViewById
        // calls below find the five groups. Listeners are attached before initFilterData, so its
        // default checks reach onCheckedChanged; filterListener is still null during construction,
        // so nothing is reported.
        LayoutInflater.from(getContext()).inflate(R.layout.view_filter, this);
        rgFilmType = (RadioGroup) findViewById(R.id.rgpFilmMtype);
        rgFilmArea = (RadioGroup) findViewById(R.id.rgpFilmArea);
        rgFilmTag = (RadioGroup) findViewById(R.id.rgpFilmTag);
        rgFilmOrder = (RadioGroup) findViewById(R.id.rgpFilmMOrder);
        rgFilmSpecial = (RadioGroup) findViewById(R.id.rgpFilmSpecial);
        rgFilmType.setOnCheckedChangeListener(this);
        rgFilmArea.setOnCheckedChangeListener(this);
        rgFilmSpecial.setOnCheckedChangeListener(this);
        rgFilmOrder.setOnCheckedChangeListener(this);
        rgFilmTag.setOnCheckedChangeListener(this);
        initFilterData();
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any exception from the lookups, casts or comparisons ends the call with no callback, for
        // example while a group has no checked button and getCheckedRadioButtonId returns -1, so
        // findViewById returns null.
        try {
            // All five groups are read, not only the one that changed, so every callback carries
            // the full selection. Order buttons carry a one-letter code from getOrderRb as their
            // tag; the others carry their label.
            String type = (String) findViewById(rgFilmType.getCheckedRadioButtonId()).getTag();
            String area = (String) findViewById(rgFilmArea.getCheckedRadioButtonId()).getTag();
            String tag = (String) findViewById(rgFilmTag.getCheckedRadioButtonId()).getTag();
            String order = (String) findViewById(rgFilmOrder.getCheckedRadioButtonId()).getTag();
            String special = (String) findViewById(rgFilmSpecial.getCheckedRadioButtonId()).getTag();

            // An empty tag falls back to the group's default value before the comparison.
            if (type.equals("")) {
                type = "全部";
            }
            if (area.equals("")) {
                area = "全部";
            }
            if (special.equals("")) {
                special = "全部";
            }
            if (tag.equals("")) {
                tag = "全部";
            }
            if (order.equals("")) {
                order = "最受欢迎";
            }

            // For example, with stored type "全部", checking the button tagged "电影" makes
            // isSelectChange true. The fields are updated before onFilter, so the same values
            // arriving again count as no change.
            if (filterListener != null && isSelectChange(type, area, tag, order, special)) {
                this.type = type;
                this.area = area;
                this.tag = tag;
                this.special = special;
                this.order = order;
                filterListener.onFilter(order, type, area, tag, special);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sets the stored values first and holds the listener back while the groups are checked, so
     * the check changes fire no onFilter. A value with no matching tag leaves that group as it was.
     */
    public void updateFilterStatus(String type, String area, String tag, String order, String special) {
        this.type = type;
        this.area = area;
        this.tag = tag;
        this.special = special;
        this.order = order;
        OnFilterListener listener = filterListener;
        filterListener = null;

        // findViewWithTag matches the tag with equals, so order must be passed as its code "T",
        // "S" or "R", not as its label.
        RadioButton rb = (RadioButton) rgFilmType.findViewWithTag(type);
        if (rb != null) {
            rb.setChecked(true);
        }
        rb = (RadioButton) rgFilmArea.findViewWithTag(area);
        if (rb != null) {
            rb.setChecked(true);
        }
        rb = (RadioButton) rgFilmTag.findViewWithTag(tag);
        if (rb != null) {
            rb.setChecked(true);
        }
        rb = (RadioButton) rgFilmOrder.findViewWithTag(order);
        if (rb != null) {
            rb.setChecked(true);
        }
        rb = (RadioButton) rgFilmSpecial.findViewWithTag(special);
        if (rb != null) {
            rb.setChecked(true);
        }
        filterListener = listener;
    }

    /**
     * True when any one of the five values differs from its stored field. equals is called on the
     * arguments, so each argument must be non-null.
     */
    private boolean isSelectChange(String type, String area, String tag, String order, String special) {
        return !type.equals(this.type) || !area.equals(this.area) || !tag.equals(this.tag) || !order.equals(this.order) || !special.equals(this.special);
    }


    /**
     * Until this is set, onCheckedChanged neither reports nor updates the stored fields.
     */
    public void setFilterListener(OnFilterListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * Each group is emptied first, so calling this again rebuilds the buttons and resets the
     * checks to the defaults instead of appending duplicates.
     */
    public void initFilterData() {

        rgFilmArea.removeAllViews();
        rgFilmType.removeAllViews();
        rgFilmOrder.removeAllViews();
        rgFilmSpecial.removeAllViews();
        rgFilmTag.removeAllViews();

        // One inflated button per label, with text and tag both set to the label. The default is
        // checked after addView, so the group tracks it as its checked button.
        for (String str : typeTypes) {
            RadioButton rb = (RadioButton) LayoutInflater.from(ctx).inflate(R.layout.view_radiobutton, null);
            rb.setText(str);
            rb.setTag(str);
            rgFilmType.addView(rb);
            if (str.equals("全部")) {
                rb.setChecked(true);
            }
        }
        for (String str : typeAreas) {
            RadioButton rb = (RadioButton) LayoutInflater.from(ctx).inflate(R.layout.view_radiobutton, null);
            rb.setText(str);
            rb.setTag(str);
            rgFilmArea.addView(rb);
            if (str.equals("全部")) {
                rb.setChecked(true);
            }
        }
        for (String str : typeTags) {
            RadioButton rb = (RadioButton) LayoutInflater.from(ctx).inflate(R.layout.view_radiobutton, null);
            rb.setText(str);
            rb.setTag(str);
            rgFilmTag.addView(rb);
            if (str.equals("全部")) {
                rb.setChecked(true);
            }
        }
        for (String str : typeSpecials) {
            RadioButton rb = (RadioButton) LayoutInflater.from(ctx).inflate(R.layout.view_radiobutton, null);
            rb.setText(str);
            rb.setTag(str);
            rgFilmSpecial.addView(rb);
            if (str.equals("全部")) {
                rb.setChecked(true);
            }
        }

        // The order group gets three fixed buttons whose tags are codes, and its first child is
        // checked as the default.
        rgFilmOrder.addView(getOrderRb("最受欢迎"));
        rgFilmOrder.addView(getOrderRb("评分最高"));
        rgFilmOrder.addView(getOrderRb("最新上映/播出"));
        ((RadioButton) rgFilmOrder.getChildAt(0)).setChecked(true);


    }

    /**
     * Gives the button a one-letter tag for one of the three known labels; for example "评分最高" gets
     * "S". Any other label leaves the tag unset, so getTag returns null.
     */
    private RadioButton getOrderRb(String str) {
        RadioButton rb = (RadioButton) LayoutInflater.from(ctx).inflate(R.layout.view_radiobutton, null);
        rb.setText(str);
        switch (str) {
            case "最受欢迎":
                rb.setTag("T");
                break;
            case "评分最高":
                rb.setTag("S");
                break;
            case "最新上映/播出":
                rb.setTag("R");
                break;
        }
        return rb;
    }

    /**
     * Receives order first, as a code, followed by the labels of type, area, tag and special.
     */
    public interface OnFilterListener {
        void onFilter(String order, String type, String area, String tag, String special);
    }


}
