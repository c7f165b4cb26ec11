/*
 * Empty event carrying no data; its type alone is the signal.
 */
package com.dianping.movieheaven.busEvent;

public class SingleUrlNotifyEvent {
}
