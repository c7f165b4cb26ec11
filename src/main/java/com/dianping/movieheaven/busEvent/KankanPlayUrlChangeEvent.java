/*
 * Event that hands subscribers a list of play URL entries through getPlayUrls, each entry a
 * string-keyed map.
 */
package com.dianping.movieheaven.busEvent;

import java.util.List;
import java.util.Map;

public class KankanPlayUrlChangeEvent {

    List<Map<String, Object>> playUrls;

    public KankanPlayUrlChangeEvent(List<Map<String, Object>> playUrls) {
        this.playUrls = playUrls;
    }

    public List<Map<String, Object>> getPlayUrls() {
        return playUrls;
    }
}
