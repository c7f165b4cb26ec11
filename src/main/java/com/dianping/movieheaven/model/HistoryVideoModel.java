package com.dianping.movieheaven.model;

/**
 * greenDAO entity for table "HISTORY_VIDEO_MODEL".
 */
public class HistoryVideoModel {

    /**
     * Used as the history row's image and passed as the image parameter when a local row plays.
     */
    private String url;
    private int vid;
    /**
     * Passed as movieId when an online row opens, and as aid when a local row plays.
     */
    private long aid;
    private String topicId;
    /**
     * Shown next to durationTime through the same formatter, so both must use one unit.
     */
    private long position;
    private boolean isLocal;
    private boolean isComplete;
    private long durationTime;
    private String type;
    private String name;
    /**
     * The file a local row plays.
     */
    private String path;
    /**
     * The history list is ordered by this, newest first.
     */
    private long playTime;
    private boolean isAlbun;
    private boolean isCloudPlay;
    private String st;
    private String sn;

    public HistoryVideoModel() {
    }

    public HistoryVideoModel(String url, int vid, long aid, String topicId, long position, boolean isLocal, boolean isComplete, long durationTime, String type, String name, String path, long playTime, boolean isAlbun, boolean isCloudPlay, String st, String sn) {
        this.url = url;
        this.vid = vid;
        this.aid = aid;
        this.topicId = topicId;
        this.position = position;
        this.isLocal = isLocal;
        this.isComplete = isComplete;
        this.durationTime = durationTime;
        this.type = type;
        this.name = name;
        this.path = path;
        this.playTime = playTime;
        this.isAlbun = isAlbun;
        this.isCloudPlay = isCloudPlay;
        this.st = st;
        this.sn = sn;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public boolean getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public boolean getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public long getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(long durationTime) {
        this.durationTime = durationTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public boolean getIsAlbun() {
        return isAlbun;
    }

    public void setIsAlbun(boolean isAlbun) {
        this.isAlbun = isAlbun;
    }

    public boolean getIsCloudPlay() {
        return isCloudPlay;
    }

    public void setIsCloudPlay(boolean isCloudPlay) {
        this.isCloudPlay = isCloudPlay;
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

    /**
     * isLocal/getIsLocal and setLocal/setIsLocal share one field. The complete, albun and
     * cloudPlay setters are paired the same way.
     */
    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        this.isLocal = local;
    }

    public void setComplete(boolean complete) {
        this.isComplete = complete;
    }

    public void setAlbun(boolean albun) {
        this.isAlbun = albun;
    }

    public void setCloudPlay(boolean cloudPlay) {
        this.isCloudPlay = cloudPlay;
    }
}
