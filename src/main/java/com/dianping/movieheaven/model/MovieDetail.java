package com.dianping.movieheaven.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Movie detail returned by the server (filled by Gson).
 */
public class MovieDetail implements Serializable {

    private int movieId;
    private String name;
    private String img;
    private String actors;
    private String area;
    private String release;
    private String type;
    private String typeName;
    private String doubanId;
    private String desc;
    /**
     * The only field with a setter, so it can change after the server's values were read in.
     */
    private boolean favorite;
    private List<VideoSource> sources;
    private List<SourceType> sourceTypes;

    public int getMovieId() {
        return movieId;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getActors() {
        return actors;
    }

    public String getArea() {
        return area;
    }

    public String getRelease() {
        return release;
    }

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getDoubanId() {
        return doubanId;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public List<VideoSource> getSources() {
        return sources;
    }

    public List<SourceType> getSourceTypes() {
        return sourceTypes;
    }

    /**
     * Builds an HTML snippet: the name in bold, then each non-empty field with its label, joined
     * by <br>. Null or empty fields are left out, so with only name and type set it gives
     * "<b>name</b><br>类型: type". With none set it gives an empty string.
     */
    public String generateMovieInfo() {
        List<String> lines = new ArrayList<String>();
        if (!TextUtils.isEmpty(name)) {
            lines.add("<b>" + name + "</b>");
        }
        if (!TextUtils.isEmpty(release)) {
            lines.add("上映: " + release);
        }
        if (!TextUtils.isEmpty(type)) {
            lines.add("类型: " + type);
        }
        if (!TextUtils.isEmpty(area)) {
            lines.add("地区: " + area);
        }
        if (!TextUtils.isEmpty(actors)) {
            lines.add("演员: " + actors);
        }
        if (!TextUtils.isEmpty(desc)) {
            lines.add("简介: " + desc);
        }
        return TextUtils.join("<br>", lines);
    }

    /**
     * Serializable because MovieDetail is and holds a list of these. Without it, serializing a
     * detail throws NotSerializableException.
     */
    public static class SourceType implements Serializable {

        private String name;
        private String type;
        private String desc;
        private String logo;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getDesc() {
            return desc;
        }

        public String getLogo() {
            return logo;
        }
    }
}
