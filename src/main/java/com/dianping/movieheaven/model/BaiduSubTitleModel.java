package com.dianping.movieheaven.model;

/**
 * A subtitle file entry (filled by Gson).
 */
public class BaiduSubTitleModel {

    private String name;
    /**
     * Gson fills fields by name, so renaming one changes which JSON key is read.
     */
    private String display_name;
    private String file_path;

    public String getName() {
        return name;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getFile_path() {
        return file_path;
    }
}
