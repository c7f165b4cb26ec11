/*
 * Empty event that DownloadMovieService posts after applying each download progress event.
 */
package com.dianping.movieheaven.busEvent;

public class DownloadStatusChangeEvent {
}
