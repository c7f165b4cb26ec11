package com.dianping.movieheaven.model;

import io.realm.RealmObject;

/**
 * A movie's play history kept in Realm (one row per movie, found by "aid"): the episode last played,
 * where it stopped and from which source.
 */
public class RealmHistoryVideoModel extends RealmObject {

    /**
     * Realm stores these field names as column names, so renaming one needs a schema migration.
     * aid is the key a movie's row is found by.
     */
    private int aid;
    private int vid;
    private String url;
    private String name;
    private String type;
    private String st;
    private String sn;
    /**
     * Read back through getPosition. durationTime and playTime have setters but no getters in this
     * class.
     */
    private long position;
    private long durationTime;
    private long playTime;
    private boolean isLocal;
    private boolean isComplete;
    private boolean isAlbun;
    private boolean isCloudPlay;

    public void setAid(int aid) {
        this.aid = aid;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setDurationTime(long durationTime) {
        this.durationTime = durationTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public void setComplete(boolean complete) {
        isComplete = complete;
    }

    public void setAlbun(boolean albun) {
        isAlbun = albun;
    }

    public void setCloudPlay(boolean cloudPlay) {
        isCloudPlay = cloudPlay;
    }
}
