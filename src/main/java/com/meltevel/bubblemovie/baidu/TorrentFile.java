package com.meltevel.bubblemovie.baidu;

/**
 * One file of a magnet or torrent: its name and size in bytes.
 */
public class TorrentFile {

    /**
     * The field names match the JSON keys file_name and size. A rename breaks the mapping.
     */
    private String file_name;
    private long size;

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
