package com.dianping.movieheaven.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A playable source of a movie (filled by Gson).
 */
public class VideoSource implements Parcelable, Serializable {

    /**
     * Serializable as well, because MovieDetail is Serializable and holds a list of these.
     */
    private int vid;
    private int aid;
    private String name;
    private String playUrl;

    /**
     * The no-argument constructor Gson uses when it fills a source.
     */
    public VideoSource() {
    }

    /**
     * Reads vid, aid, name, playUrl in the order writeToParcel writes them. Both must change
     * together.
     */
    protected VideoSource(Parcel in) {
        vid = in.readInt();
        aid = in.readInt();
        name = in.readString();
        playUrl = in.readString();
    }

    public int getVid() {
        return vid;
    }

    public int getAid() {
        return aid;
    }

    public String getName() {
        return name;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(vid);
        dest.writeInt(aid);
        dest.writeString(name);
        dest.writeString(playUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoSource> CREATOR = new Creator<VideoSource>() {
        @Override
        public VideoSource createFromParcel(Parcel in) {
            return new VideoSource(in);
        }

        @Override
        public VideoSource[] newArray(int size) {
            return new VideoSource[size];
        }
    };
}
