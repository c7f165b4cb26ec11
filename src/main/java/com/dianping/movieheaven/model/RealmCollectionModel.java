package com.dianping.movieheaven.model;

import io.realm.RealmObject;

/**
 * A movie kept as a favourite on this device only; uploaded with the next favourite toggle.
 */
public class RealmCollectionModel extends RealmObject {

    /**
     * The movie id is kept as a string here, while the history rows use int ids.
     */
    private String videoId;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
