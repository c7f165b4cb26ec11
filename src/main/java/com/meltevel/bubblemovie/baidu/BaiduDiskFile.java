package com.meltevel.bubblemovie.baidu;

import java.util.List;

/**
 * The files of a magnet or torrent as Baidu Pan lists them (JSON key magnet_info).
 */
public class BaiduDiskFile {

    /**
     * Named after the JSON key, so the snake_case name must stay for the parser to fill it.
     */
    private List<TorrentFile> magnet_info;

    public List<TorrentFile> getMagnet_info() {
        return magnet_info;
    }

    public void setMagnet_info(List<TorrentFile> magnet_info) {
        this.magnet_info = magnet_info;
    }
}
