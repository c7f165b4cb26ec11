package com.meltevel.bubblemovie.baidu;

import android.text.TextUtils;

import com.dalvolor.retrofit.MD5;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class BaiduUserCookiePlayManager {

    private static final String BAIDU_SAVE_PATH = "/电影天堂资源";

    private static ConcurrentHashMap<String, ReentrantLock> taskLocks = new ConcurrentHashMap<>();


    public static String play(String user, String cookie, String link, int type, int index) {
        String linkMd5 = MD5.getMD5(link);
        ReentrantLock lock;
        // One lock per link, put only if none is there; a lock is kept only while it is still the
        // link's lock in the map, as its holder removes it when done.
        while (true) {
            ReentrantLock fresh = new ReentrantLock();
            lock = taskLocks.putIfAbsent(linkMd5, fresh);
            if (lock == null) {
                lock = fresh;
            }
            lock.lock();
            if (taskLocks.get(linkMd5) == lock) {
                break;
            }
            lock.unlock();
        }
        String result = null;
        try {
            BaiduAccount account = new BaiduAccount();
            account.user = user;
            account.cookie = cookie;
            BaiduService service = new BaiduService(account);
            // The link's MD5 is used as the remote file name, so an earlier download is reused
            // before a new offline task is started.
            String path = service.searchRemoteFile(BAIDU_SAVE_PATH, linkMd5);
            if (TextUtils.isEmpty(path)) {
                path = service.addOfflineTask(link, linkMd5, BAIDU_SAVE_PATH, type, index);
            }
            if (!TextUtils.isEmpty(path)) {
                path = service.readM3u8Content(path, false);
                // Only content starting with the M3U8 header counts as a result; otherwise null is
                // returned, including on any exception.
                if (!TextUtils.isEmpty(path) && path.startsWith("#EXTM3U")) {
                    result = path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Removed before it is unlocked, so a thread that was waiting on it takes the link's
            // next lock instead.
            taskLocks.remove(linkMd5);
            lock.unlock();
        }
        return result;
    }
}
