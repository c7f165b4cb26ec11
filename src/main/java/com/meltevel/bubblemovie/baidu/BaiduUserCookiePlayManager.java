package com.meltevel.bubblemovie.baidu;

import android.text.TextUtils;

import com.dalvolor.retrofit.MD5;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class BaiduUserCookiePlayManager {

    private static final String BAIDU_SAVE_PATH = "/电影天堂资源";

    private static ConcurrentHashMap<String, ReentrantLock> taskLocks = new ConcurrentHashMap<>();


    public static String play(String user, String cookie, String link, int type, int index) {
        // With no account bound there is no session to ask Baidu Pan with.
        if (TextUtils.isEmpty(cookie)) {
            return null;
        }
        String linkMd5 = MD5.getMD5(link);
        ReentrantLock lock;
        // The check and the put are separate steps, so two threads can each create their own lock
        // for the same link and then run at the same time.
        if (taskLocks.containsKey(linkMd5)) {
            lock = taskLocks.get(linkMd5);
        } else {
            lock = new ReentrantLock();
            taskLocks.put(linkMd5, lock);
        }
        lock.lock();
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
            lock.unlock();
            // Removing the lock here lets a thread still waiting on it proceed while a later
            // caller creates a fresh lock, so serialisation per link is not guaranteed.
            taskLocks.remove(linkMd5);
        }
        return result;
    }
}
