package com.dianping.movieheaven.model;

/**
 * greenDAO entity for table "DOWNLOAD_VIDEO_MODEL".
 */
public class DownloadVideoModel {

    /**
     * Null until inserted; the insert sets it from the row id.
     */
    private Long id;
    /**
     * Unique in the table. The download list passes it to the service to name a download for stop
     * and pause checks.
     */
    private String downloadUrl;
    private String imageUrl;
    private String movieId;
    private String movieName;
    private boolean isComplete;
    /**
     * Kept as a float; the list's progress bar shows it cut to an int.
     */
    private float completePercent;
    private String rate;
    /**
     * Indexes the status labels in the download list.
     */
    private int status;
    private String savePath;

    public DownloadVideoModel() {
    }

    public DownloadVideoModel(Long id, String downloadUrl, String imageUrl, String movieId, String movieName, boolean isComplete, float completePercent, String rate, int status, String savePath) {
        this.id = id;
        this.downloadUrl = downloadUrl;
        this.imageUrl = imageUrl;
        this.movieId = movieId;
        this.movieName = movieName;
        this.isComplete = isComplete;
        this.completePercent = completePercent;
        this.rate = rate;
        this.status = status;
        this.savePath = savePath;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMovieId() {
        return movieId;
    }

    public void setMovieId(String movieId) {
        this.movieId = movieId;
    }

    public String getMovieName() {
        return movieName;
    }

    public void setMovieName(String movieName) {
        this.movieName = movieName;
    }

    /**
     * greenDAO binds through getIsComplete, and the list reads isComplete. Both return the same
     * field.
     */
    public boolean getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public float getCompletePercent() {
        return completePercent;
    }

    public void setCompletePercent(float completePercent) {
        this.completePercent = completePercent;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        this.isComplete = complete;
    }
}
