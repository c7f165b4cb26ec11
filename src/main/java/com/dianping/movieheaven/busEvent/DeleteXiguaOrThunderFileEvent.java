/*
 * Event that carries a name and a file path, both public fields set by the constructor.
 */
package com.dianping.movieheaven.busEvent;

public class DeleteXiguaOrThunderFileEvent {
    public String name;
    public String file;

    public DeleteXiguaOrThunderFileEvent(String name, String file) {
        this.name = name;
        this.file = file;
    }
}
