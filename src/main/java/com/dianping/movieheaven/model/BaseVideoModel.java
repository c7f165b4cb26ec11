package com.dianping.movieheaven.model;

/**
 * A search result item (filled by Gson).
 */
public class BaseVideoModel {

    /**
     * Gson fills the fields by name, so a rename changes the JSON key read. There are no setters,
     * so instances are not changed after parsing.
     */
    private String img;
    private String score;
    private String name;
    private boolean album;
    private String status;
    private int movieId;
    private String movieTypeName;

    public String getImg() {
        return img;
    }

    public String getScore() {
        return score;
    }

    public String getName() {
        return name;
    }

    public boolean getAlbum() {
        return album;
    }

    public String getStatus() {
        return status;
    }

    public int getMovieId() {
        return movieId;
    }

    public String getMovieTypeName() {
        return movieTypeName;
    }
}
