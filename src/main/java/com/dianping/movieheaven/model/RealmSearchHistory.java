package com.dianping.movieheaven.model;

import android.os.Parcel;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import io.realm.RealmObject;

/**
 * A searched key and when it was last searched; shown as a suggestion of the search box.
 */
public class RealmSearchHistory extends RealmObject implements SearchSuggestion {

    private String key;
    private long time;

    /**
     * Realm needs this no-argument constructor to build managed objects.
     */
    public RealmSearchHistory() {
    }

    /**
     * Reads key, then time, the order writeToParcel writes them. A change to one side needs the
     * same change to the other.
     */
    public RealmSearchHistory(Parcel in) {
        key = in.readString();
        time = in.readLong();
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String getBody() {
        return key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeLong(time);
    }

    /**
     * Rebuilds suggestions from a Parcel. A rebuilt one is a plain object, not managed by Realm.
     */
    public static final Creator<RealmSearchHistory> CREATOR = new Creator<RealmSearchHistory>() {
        @Override
        public RealmSearchHistory createFromParcel(Parcel in) {
            return new RealmSearchHistory(in);
        }

        @Override
        public RealmSearchHistory[] newArray(int size) {
            return new RealmSearchHistory[size];
        }
    };
}
