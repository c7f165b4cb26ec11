/*
 * Replacement for FileDownloader 1.7.7, which is served but cannot run under Robolectric (it downloads
 * in a bound service, and Robolectric binds no service). It has the members ThunderTask calls and
 * downloads for real: each task GETs its URL on a pool thread into its path, retrying as set, and
 * answers its status, bytes so far and total.
 */
package com.liulishuo.filedownloader.model;

public class FileDownloadStatus {
    public static final byte INVALID_STATUS = 0;
    public static final byte pending = 1;
    public static final byte progress = 3;
    public static final byte error = -1;
    public static final byte paused = -2;
    public static final byte completed = -3;
}
