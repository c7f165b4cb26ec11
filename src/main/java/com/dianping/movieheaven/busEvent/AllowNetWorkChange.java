/*
 * Empty bus event; DownloadMovieService re-checks the network rules whenever it receives one.
 */
package com.dianping.movieheaven.busEvent;

public class AllowNetWorkChange {
}
