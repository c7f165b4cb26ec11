/*
 * Drives one account's cloud-disk session over HTTP. It scrapes a bdstoken from the home page and
 * then sends that token to the offline-download (cloud_dl), file-manager, search, quota, subtitle
 * and streaming endpoints. Most network methods call checkLogin first when bdToken is null and
 * return early when isLogin ends up false, so login is lazy and the token stays cached on the
 * instance. addOfflineTask cancels listed tasks, picks a torrent entry of at least 50 MB, resolves
 * the saved path on instant completion and, for magnets, moves that file under the caller's
 * folder. Cancels, clears and async deletes run on a shared static pool, and the isLogin,
 * isCanAddTask and isBanned flags tell callers whether this account is still usable.
 */
package com.meltevel.bubblemovie.baidu;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.dalvolor.utils.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One instance serves one account; its flags and token are written both on the caller's thread and
 * on pool threads, and of all the methods only checkLogin and login are synchronized.
 */
public class BaiduService {
    private static final String HOME_URL = "https://pan.baidu.com";
    /**
     * Remote folder used as save_path for every task type except 3; magnet results land here first
     * and are then moved by moveAndRename.
     */
    private static final String SAVE_PATH = "/BTGODMOVIE";
    private BaiduConnectService connectService = null;
    /**
     * Static, so at most three background requests run at once across every BaiduService instance,
     * and their order relative to the caller's later calls is not fixed.
     */
    static ExecutorService pool = Executors.newFixedThreadPool(3);
    /**
     * Null until checkLogin matches it, then appended to almost every request; a later failed
     * login sets isLogin false but leaves the old value here, so the null checks no longer trigger
     * a retry.
     */
    private String bdToken;
    /**
     * Starts true so the first call is not short-circuited before checkLogin has run; only
     * checkLogin changes it.
     */
    boolean isLogin = true;//是否登陆
    /**
     * Cleared when addOfflineTask sees an account-unusable code or 9100, and set back to true only
     * by a successful checkLogin.
     */
    boolean isCanAddTask = true;//是否可以添加任务了
    private Quota quota = new Quota();
    /**
     * Sent with most requests; methods that need extra headers copy it into a new map first, so
     * those additions never leak into later calls.
     */
    final HashMap<String, String> headers = new HashMap<>(1);
    private BaiduAccount baiduAccount;
    /**
     * Set to true whenever errno 9100 is seen; nothing in this class sets it back to false.
     */
    boolean isBanned;

    public boolean getIsLogin() {
        return isLogin;
    }

    public boolean getIsCanAddTask() {
        return isCanAddTask;
    }

    /**
     * Returns the same Quota object every time, refreshed in place by quota() at most once per ten
     * minutes, so a caller holding an older reference also sees the new values.
     */
    public Quota getQuota() {
        quota();
        return quota;
    }

    public BaiduAccount getBaiduAccount() {
        return baiduAccount;
    }

    /**
     * Only builds the connection from the account's user and cookie; no request is made until a
     * method needs the token.
     */
    public BaiduService(BaiduAccount baiduAccount) {
        connectService = new BaiduConnectService(baiduAccount.user, baiduAccount.cookie);
        this.baiduAccount = baiduAccount;
    }
	

    public boolean getIsBanned() {
        return isBanned;
    }

    /**
     * Shared by the query_magnetinfo and add_task posts; bdToken is read when this is called, so
     * checkLogin must already have set it.
     */
    private String queryMagnetinfoUrl() {
        return "https://pan.baidu.com/rest/2.0/services/cloud_dl?bdstoken=" + bdToken + "&channel=00000000000000000000000000000000&clienttype=8&app_id=250528";
    }

    /**
     * Returns the 1-based position of the first torrent entry of at least 50 MB (52,428,800
     * bytes), or -1 when not logged in, when the response has no magnet_info or when no entry is
     * big enough. Example: sizes [1 MB, 700 MB, 900 MB] give 2. addOfflineTask sends this value as
     * selected_idx.
     */
    private int queryMagnetinfo(String magnetPath) throws Exception {
        int res = -1;
        if (bdToken == null) {
            checkLogin();
        }
        if (!isLogin) {
            return res;//请求登录
        }
        List<NameValuePair> list = new ArrayList<>();

        list.add(new BasicNameValuePair("method", "query_magnetinfo"));
        list.add(new BasicNameValuePair("source_url", magnetPath));
        list.add(new BasicNameValuePair("save_path", "/"));
        list.add(new BasicNameValuePair("type", "4"));

        String body = connectService.execute(queryMagnetinfoUrl(), list, headers);
        BaiduDiskFile baiduFile = JSON.parseObject(body, BaiduDiskFile.class);

        if (baiduFile != null && baiduFile.getMagnet_info() != null) {
            int index = 0;
            Iterator<TorrentFile> iterator = baiduFile.getMagnet_info().iterator();
            while (iterator.hasNext()) {
                TorrentFile torrentFile = iterator.next();
                // The counter rises before the size test, so skipped small entries still count and
                // the index matches the torrent's own 1-based order.
                index++;
                if (torrentFile.getSize() >= 50 * 1024 * 1024) {
                    res = index;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Builds one {index, name, size} object for each entry of at least 50 MB. The index uses the
     * same numbering as queryMagnetinfo, so a caller can pass it to addOfflineTask. It returns
     * null when not logged in, and an empty array when nothing qualifies or the request throws
     * IOException.
     */
    public JSONArray searchMagnetinfo(String magnetPath) {
        JSONArray array = new JSONArray();
        try {
            if (bdToken == null) {
                this.checkLogin();
            }
            if (!isLogin) {
                return null;
            }

            // A bare info-hash becomes a full magnet URI: "ABC123" turns into
            // "magnet:?xt=urn:btih:ABC123", while an input that already has the prefix is left
            // unchanged.
            if (!magnetPath.startsWith("magnet:?xt=urn:btih:")) {
                magnetPath = "magnet:?xt=urn:btih:" + magnetPath;
            }

            List<NameValuePair> list = new ArrayList<>();

            list.add(new BasicNameValuePair("method", "query_magnetinfo"));
            list.add(new BasicNameValuePair("source_url", magnetPath));
            list.add(new BasicNameValuePair("save_path", "/"));
            list.add(new BasicNameValuePair("type", "4"));

            String body = connectService.execute(queryMagnetinfoUrl(), list, headers);

            BaiduDiskFile baiduFile = JSON.parseObject(body, BaiduDiskFile.class);

            if (baiduFile != null && baiduFile.getMagnet_info() != null) {
                int index = 0;
                Iterator<TorrentFile> iterator = baiduFile.getMagnet_info().iterator();
                while (iterator.hasNext()) {
                    TorrentFile torrentFile = iterator.next();
                    index++;
                    if (torrentFile.getSize() >= 50 * 1024 * 1024) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("index", index);
                        String fileName = torrentFile.getFile_name();
                        // Only the text after the first slash is kept, which drops the top folder:
                        // "Movie/part1.mkv" becomes "part1.mkv" and "a/b/c.mkv" becomes "b/c.mkv".
                        int slash = fileName.indexOf("/");
                        if (slash >= 0) {
                            fileName = fileName.substring(slash + 1);
                        }
                        jsonObject.put("name", fileName);
                        jsonObject.put("size", getDataSize(torrentFile.getSize()));
                        array.add(jsonObject);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Negative sizes are treated as 0, and units step by 1024. Values under 1024 print as whole
     * bytes ("512bytes"), and larger ones print with one decimal, e.g. 1536 gives "1.5KB" and
     * 52428800 gives "50.0MB". Anything of 1024 GB or more gives "size: error".
     */
    public static String getDataSize(long size) {
        if (size < 0) {
            size = 0;
        }
        DecimalFormat formater = new DecimalFormat("####.0");
        String resultData;
        if (size < 1024) {
            resultData = size + "bytes";
        } else if (size < 1024 * 1024) {
            float kbsize = (float) size / 1024f;
            resultData = formater.format(kbsize) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            float mbsize = (float) size / 1024f / 1024f;
            resultData = formater.format(mbsize) + "MB";
        } else if (size < 1024L * 1024 * 1024 * 1024) {
            float gbsize = (float) size / 1024f / 1024f / 1024f;
            resultData = formater.format(gbsize) + "GB";
        } else {
            resultData = "size: error";
        }
        return resultData;
    }

    /**
     * Type 4 is a magnet task; type 3 saves to savePath/linkMd5.mp4, and any other type saves into
     * SAVE_PATH. A path is returned only when the server answers rapid_download 1; any other
     * answer cancels the task and returns null. Failures end as null, except for the error codes
     * translated in the catch below.
     */
    public String addOfflineTask(String filePath, String linkMd5, String savePath, int type, int index) throws BaiduException {
        try {
            if (bdToken == null) {
                this.checkLogin();
            }
            if (!isLogin) {
                return null;
            }
            // Cancels up to ten existing tasks first; an IOException from the listing falls into
            // the outer catch, so the method then returns null without adding anything.
            cancelListedTasks();
            if (type == 4) {
                // A positive index, such as one taken from searchMagnetinfo, is used as given;
                // zero or a negative value makes the method pick the first entry of at least 50 MB
                // itself.
                if (index <= 0) {
                    index = queryMagnetinfo(filePath);
                    if (index == -1) {
                        throw new BaiduException(-1, "没有找到待下载的视频文件!");
                    }
                }
            } else {
                // Non-magnet types send no selection fields, so the index is set to -1 only as a
                // placeholder.
                index = -1;
            }

            List<NameValuePair> list = new ArrayList<>();

            list.add(new BasicNameValuePair("method", "add_task"));
            list.add(new BasicNameValuePair("source_url", filePath));
            // Example: savePath "/movies" and linkMd5 "ab12" with type 3 give "/movies/ab12.mp4";
            // every other type downloads into SAVE_PATH.
            list.add(new BasicNameValuePair("save_path", type == 3 ? savePath + "/" + linkMd5 + ".mp4" : SAVE_PATH));
            list.add(new BasicNameValuePair("type", String.valueOf(type)));
            if (type == 4) {
                list.add(new BasicNameValuePair("file_sha1", ""));
                list.add(new BasicNameValuePair("selected_idx", index + ""));
                list.add(new BasicNameValuePair("task_from", "1"));
            }
            list.add(new BasicNameValuePair("t", System.currentTimeMillis() + ""));
            String body = connectService.execute(queryMagnetinfoUrl(), list, headers);

            JSONObject jsonObject = JSONObject.parseObject(body);
            // The BaiduException thrown here reaches the catch below, which also clears
            // isCanAddTask and rethrows it unchanged.
            if (jsonObject.getIntValue("errno") == 9100) {
                isBanned = true;
                throw new BaiduException(9100, "账号被封禁.");
            }
            int rapid_download = jsonObject.getInteger("rapid_download");
            String task_id = JSONObject.parseObject(body).getString("task_id");
            // Only when rapid_download is 1 is a path built; otherwise the task is cancelled on
            // the pool and control falls through to return null.
            if (rapid_download == 1) {
                String realPlayPath = getRealPlayPath(task_id, type);
                // For type 3 a null lookup falls back to the path that add_task asked for, and
                // that same path is what gets returned.
                if (realPlayPath == null && type == 3) {
                    realPlayPath = savePath + "/" + linkMd5 + ".mp4";
                    Log.d("getRealPlayPath return null!!");
                }
                // The task list is cleared on the pool, so this runs independently of the move
                // below and may finish after it.
                clearOfflineTask();
                if (realPlayPath != null && type == 4) {
                    // The file keeps its extension and takes linkMd5 as its name:
                    // "/BTGODMOVIE/Film/a.mkv" with savePath "/movies" and linkMd5 "ab12" becomes
                    // "/movies/ab12.mkv".
                    realPlayPath = moveAndRename(realPlayPath, savePath, linkMd5 + realPlayPath.substring(realPlayPath.lastIndexOf(".")));
                }
                return realPlayPath;
            } else {
                cancelTask(task_id);
            }
        } catch (Exception e) {
            // Only the BaiduException codes listed here are translated. Any other exception,
            // including other BaiduException codes, is printed and the method returns null.
            if (e instanceof BaiduException) {
                int code = ((BaiduException) e).getStatucCode();
                // These codes clear isCanAddTask and become -1099, whose message tells the caller
                // to switch to another account.
                if (code == 36031 || code == 36009
                        || code == 36022 || code == 36023) {
                    isCanAddTask = false;
                    throw new BaiduException(-1099, "由于该账号不可用 切换账号尝试");
                } else if (code == 36020
                        || code == 36028) {
                    // Codes 36020 and 36028 become -1090, which the message marks as not worth
                    // retrying; isCanAddTask stays as it was.
                    throw new BaiduException(-1090, "连接不存在 或者不能解析种子 不重试");
                } else if (code == 9100) {
                    // A ban blocks task adding and is rethrown unchanged, keeping code 9100 for
                    // the caller.
                    isCanAddTask = false;
                    throw (BaiduException) e;
                }
            }
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Lists up to ten tasks with status 255 and sends cancel_task for each one. A failure on one
     * cancel is swallowed so the rest still run, and only an IOException from the list request
     * reaches the caller.
     */
    private void cancelListedTasks() throws IOException {
        String url = "https://pan.baidu.com/rest/2.0/services/cloud_dl?need_task_info=1&status=255&start=0&limit=10" +
                "&method=list_task&app_id=250528&t=" + System.currentTimeMillis() +
                "&channel=chunlei&web=1&app_id=250528&bdstoken=" +
                bdToken + "&logid=MTUxMjQ5MTE4NDQxOTAuNjA4NDMyMzE5NTAxOTIzNw==&clienttype=0";
        String body = connectService.execute(url, headers);

        JSONObject jsonObject = JSON.parseObject(body);
        JSONArray array = jsonObject.getJSONArray("task_info");
        if (array != null && array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                try {
                    JSONObject object = array.getJSONObject(i);
                    String task_id = object.getString("task_id");
                    url = "https://pan.baidu.com/rest/2.0/services/cloud_dl?task_id=" + task_id + "&method=cancel_task&app_id=250528&t=" +
                            System.currentTimeMillis() + "&channel=chunlei&web=1&app_id=250528&bdstoken=" +
                            bdToken + "&logid=MTUxMjQ5MzIxMzI1NzAuNzE5MjgwNTYzNzMzMjIxNg==&clienttype=0";
                    body = connectService.execute(url, headers);
                    System.out.println(body);
                } catch (Exception e) {

                }
            }
        }
    }

    private String getFileNameFromEd2kUrl(String url) {
        return url.split("\\|")[2];
    }


    /**
     * Posts one move entry with ondup set to overwrite, then polls queryMoveTask until it returns
     * 0 (success, giving dest/newName) or a negative value (IOException). A status of 1 repeats
     * the query at once, with no pause between tries.
     */
    private String moveAndRename(String movieFrom, String movieTo, String newName) throws IOException {
        if (bdToken == null) {
            this.checkLogin();
        }
        if (!isLogin) {
            throw new IOException("movie and rename failed,not login.");
        }
        String url = "https://pan.baidu.com/api/filemanager?channel=chunlei&clienttype=0&web=1&opera=move&async=2&bdstoken=" + bdToken + "&channel=chunlei&clienttype=0&web=1&app_id=250528";

        List<NameValuePair> params = new ArrayList<>();

        JSONObject object = new JSONObject();
        object.put("path", movieFrom);
        object.put("dest", movieTo);
        object.put("newname", newName);
        object.put("ondup", "overwrite");
        JSONArray array = new JSONArray();
        array.add(object);

        // filelist is a JSON array string, e.g.
        // [{"path":"/a.mkv","dest":"/movies","newname":"ab12.mkv","ondup":"overwrite"}].
        params.add(new BasicNameValuePair("filelist", array.toJSONString()));
        // A copy is used so the extra XMLHttpRequest and form headers never end up in the shared
        // headers map.
        HashMap<String, String> header = new HashMap<>();
        header.putAll(headers);
        header.put("X-Requested-With", "XMLHttpRequest");
        header.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        String body = connectService.execute(url, params, header);

        JSONObject jsonObject = JSONObject.parseObject(body);
        if (jsonObject.getIntValue("errno") == 0) {
            String taskId = jsonObject.getString("taskid");
            while (true) {
                int taskStatus = queryMoveTask(taskId, params, header);
                if (taskStatus < 0) {
                    throw new IOException("movie and rename failed");
                } else if (taskStatus == 0) {
                    return movieTo + "/" + newName;
                }
            }
        } else {
            throw new IOException("movie and rename failed");
        }
    }

    /**
     * @param taskId
     * @return 0: success   1:processing   -1:failed
     */
    private int queryMoveTask(String taskId, List<NameValuePair> params, HashMap<String, String> header) throws IOException {
        int res = -1;
        if (bdToken == null) {
            this.checkLogin();
        }
        if (!isLogin) {
            return -1;
        }
        // Reuses the move request's params and headers. A task_errno of 0 gives 0 for status
        // "success" and 1 for any other status; -30 also counts as success. Any other task_errno,
        // a missing body or a nonzero errno leaves -1, which fails the move.
        String url = "https://pan.baidu.com/share/taskquery?&taskid=" + taskId + "&bdstoken=" + bdToken + "&channel=chunlei&clienttype=0&web=1&app_id=250528";

        String body = connectService.execute(url, params, header);
        JSONObject jsonObject = JSON.parseObject(body);
        if (jsonObject != null && jsonObject.getIntValue("errno") == 0) {
            int status = jsonObject.getIntValue("task_errno");
            if (status == 0) {
                String _status = jsonObject.getString("status");
                res = _status.equals("success") ? 0 : 1;
            } else if (status == -30) {//剪切任务不存在
                res = 0;
            }
        }

        return res;
    }

    /**
     * Queries one task id. Type 3 returns save_path as it is. Other types append the first
     * file_list entry directly, e.g. "/BTGODMOVIE/" and "Film/a.mkv" give
     * "/BTGODMOVIE/Film/a.mkv". It returns null when error_code is nonzero or the list is empty.
     */
    private String getRealPlayPath(String taskId, int type) throws IOException {
        if (bdToken == null) {
            this.checkLogin();
        }
        if (!isLogin) {
            return null;
        }
        String url = "https://pan.baidu.com/rest/2.0/services/cloud_dl?task_ids=" + taskId + "&op_type=1&method=query_task&app_id=250528&t=" +
                System.currentTimeMillis() + "&channel=chunlei&web=1&app_id=250528&bdstoken=" +
                bdToken + "&logid=MTUxMzAwNDkzODA0NDAuMDgwNjY4NDcyMzY5NjA3ODQ=&clienttype=0";

        String body = connectService.execute(url, headers);
        JSONObject jsonObject = JSONObject.parseObject(body);
        int errorCode = jsonObject.getInteger("error_code");
        if (errorCode == 0) {
            JSONObject taskInfo = jsonObject.getJSONObject("task_info");
            JSONObject object = taskInfo.getJSONObject(taskId);
            String savePath = object.getString("save_path");
            if (type == 3) {
                return savePath;
            }
            JSONArray filePaths = object.getJSONArray("file_list");
            if (filePaths != null && filePaths.size() > 0) {
                JSONObject firstFile = (JSONObject) filePaths.get(0);
                savePath = savePath + firstFile.getString("file_name");
                return savePath;
            }
        }
        return null;
    }

    /**
     * Runs on the shared pool, so the caller does not wait; any error is only printed.
     */
    private void cancelTask(final String taskId) {
        pool.submit(new Runnable() {
            @Override
            public void run() {
                if (bdToken == null) {
                    checkLogin();
                }
                if (!isLogin) {
                    return;
                }
                String url = "https://pan.baidu.com/rest/2.0/services/cloud_dl?task_id=" + taskId + "&method=cancel_task&app_id=250528&t=" +
                        System.currentTimeMillis() + "&channel=chunlei&web=1&app_id=250528&bdstoken=" +
                        bdToken + "&logid=MTUxMjQ5MzIxMzI1NzAuNzE5MjgwNTYzNzMzMjIxNg==&clienttype=0";
                try {
                    String body = connectService.execute(url, headers);
                    System.out.println(body);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends clear_task on the calling thread and only prints the response, unlike
     * clearOfflineTask, which sends it on the pool.
     */
    public void cancelAllTask() throws IOException {
        if (bdToken == null) {
            checkLogin();
        }
        if (!isLogin) return;
        String url = "https://pan.baidu.com/rest/2.0/services/cloud_dl?method=clear_task&app_id=250528&t=" +
                System.currentTimeMillis() + "&channel=chunlei&web=1&app_id=250528&bdstoken=" +
                bdToken + "&logid=MTUxMjQ1NjExMDcyMzAuNTcxODYzNzIyMzk0MDgwMw==&clienttype=0";
        String body = connectService.execute(url, headers);
        System.out.println(body);
    }

    /**
     * Reads bdToken when the pool thread runs, so the token used is whichever one is current at
     * that moment.
     */
    private String clearTaskUrl() {
        return "https://pan.baidu.com/rest/2.0/services/cloud_dl?bdstoken=" + bdToken + "&method=clear_task&app_id=250528&t=" + System.currentTimeMillis() + "&bdstoken=" + bdToken + "&channel=00000000000000000000000000000000&clienttype=8&app_id=250528";
    }


    /**
     * Sends clear_task in the background after a rapid download; IOExceptions are printed and
     * nothing is reported back to the caller.
     */
    private void clearOfflineTask() {
        pool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (bdToken == null) {
                        checkLogin();
                    }
                    if (isLogin) {
                        connectService.execute(clearTaskUrl(), headers);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes one path on the calling thread, sending form fields and a mobile-client User-Agent.
     * An errno of 9100 sets isBanned; IOExceptions are printed and swallowed, so the caller gets
     * no result either way.
     */
    public void deleteFileSync(String filePath) {
        if (bdToken == null) {
            checkLogin();
        }
        if (!isLogin) {
            return;
        }
        String url = "https://pan.baidu.com/api/filemanager?opera=delete&devuid=141813160743353&clienttype=1&channel=android_5.0.2_XT1085_bd-netdisk_1001551b&version=7.13.1&vip=0&network_type=wifi";

        List<NameValuePair> params = new ArrayList<>();

        JSONArray array = new JSONArray();
        // filelist holds plain path strings, e.g. ["/movies/ab12.mkv"].
        array.add(filePath);

        params.add(new BasicNameValuePair("filelist", array.toJSONString()));
        params.add(new BasicNameValuePair("async", "2"));
        params.add(new BasicNameValuePair("ondup", "fail"));
        params.add(new BasicNameValuePair("bdstoken", bdToken));

        HashMap<String, String> header = new HashMap<>();
        header.putAll(headers);
        header.put("User-Agent", "netdisk;7.13.1;XT1085;android-android;5.0.2");
        header.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

        try {
            String body = connectService.execute(url, params, header);
            if (JSONObject.parseObject(body).getIntValue("errno") == 9100) {
                isBanned = true;
                throw new BaiduException(9100, "账号被封禁."); //封号了
            }
            System.out.println(body);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as deleteFileSync but run on the pool; the response is only printed, so a 9100
     * answer does not set isBanned here.
     */
    public void deleteFile(final String filePath) {
        pool.submit(new Runnable() {
            @Override
            public void run() {
                if (bdToken == null) {
                    checkLogin();
                }
                if (!isLogin) {
                    return;
                }
                String url = "https://pan.baidu.com/api/filemanager?opera=delete&devuid=141813160743353&clienttype=1&channel=android_5.0.2_XT1085_bd-netdisk_1001551b&version=7.13.1&vip=0&network_type=wifi";

                List<NameValuePair> params = new ArrayList<>();

                JSONArray array = new JSONArray();
                array.add(filePath);

                params.add(new BasicNameValuePair("filelist", array.toJSONString()));
                params.add(new BasicNameValuePair("async", "2"));
                params.add(new BasicNameValuePair("ondup", "fail"));
                params.add(new BasicNameValuePair("bdstoken", bdToken));

                HashMap<String, String> header = new HashMap<>();
                header.putAll(headers);
                header.put("User-Agent", "netdisk;7.13.1;XT1085;android-android;5.0.2");
                header.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

                try {
                    String body = connectService.execute(url, params, header);
                    System.out.println(body);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the playlist only if it starts with #EXTM3U and contains #EXT-X-ENDLIST, and null
     * for any other body. An IOException whose message mentions "anti hotlinking" also yields
     * null, because res was never assigned. Other IOExceptions are rethrown; the caller relies on
     * this for "file does not exist".
     */
    private String readM3u8(String path) throws IOException {
        String url = "http://d.pcs.baidu.com/rest/2.0/pcs/file?" +
                "method=streaming&app_id=250528&type=M3U8_FLV_264_480&path=" + URLEncoder.encode(path, "utf-8") +
                "&ehps=0&devuid=141813160743353&clienttype=1&channel=android_5.0.2_XT1085_bd-netdisk_1001551b&version=7.13.1&network_type=wifi" +
                "&&esl=1&isplayer=1";
        String res = null;
        try {
            res = connectService.execute(url);
            if (res != null && res.startsWith("#EXTM3U") && res.contains("#EXT-X-ENDLIST")) {
                return res;
            }
            return null;
        } catch (IOException e) {
            if (!e.getMessage().contains("anti hotlinking")) {
                throw e;
            }
        }
        return res;
    }

    /**
     * 该方法流程：
     * 1. 根据 rapidupload 秒传 一个分享链接
     * 2. 调用 readM3u8 方法，读取到
     */
    public String readM3u8ContentFromShareLink(String path, String fileMd5, long fileSize) throws Exception {
        if (bdToken == null) {
            checkLogin();
        }
        if (!isLogin) {
            return null;
        }
        try {
            return readM3u8(path);
        } catch (Exception e) {
            // Only that exact message triggers a rapid upload by MD5 and size, followed by a
            // second read at the path the upload reports; every other failure is rethrown.
            if ("file does not exist".equals(e.getMessage())) {//资源不存在 则做秒传
                String newPath = upload(path, fileMd5, fileSize);
                return readM3u8(newPath);
            }
            throw e;
        }
    }

    /**
     * Does no login check of its own and relies on its caller having run one. A nonzero errno
     * throws an Exception whose message is the whole response body; otherwise it returns
     * info.path, which can differ from the requested path.
     */
    private String upload(String path, String fileMd5, long fileSize) throws Exception {
        Log.d("start temp upload-> path:" + path);
        String url = "https://pan.baidu.com/api/rapidupload?rtype=1&channel=chunlei&web=1&app_id=250528&bdstoken=" +
                bdToken + "&logid=MTUxNjQ1NjA4NzM5MjAuNDAxNjI4MTEwMTEwMDUyNw==&clienttype=0";
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("path", path));
        params.add(new BasicNameValuePair("content-length", String.valueOf(fileSize)));
        params.add(new BasicNameValuePair("content-md5", fileMd5));
        params.add(new BasicNameValuePair("slice-md5", "bd534e1421ae69dff03262167e4a8b51"));
        // local_mtime is sent in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
        params.add(new BasicNameValuePair("local_mtime", String.valueOf(System.currentTimeMillis() / 1000)));

        String body = connectService.execute(url, params);
        JSONObject jsonObject = JSONObject.parseObject(body);
        if (jsonObject.getIntValue("errno") != 0) {
            throw new Exception(body);
        }

        return jsonObject.getJSONObject("info").getString("path");
    }


    /**
     * Returns null for a null or blank path and when not logged in. Otherwise it returns the
     * playlist text, or, on any failure including an incomplete playlist, the exception's stack
     * trace as a string. Callers therefore have to check for #EXTM3U themselves.
     */
    public String readM3u8Content(String path, boolean needFailback) {
        String content = null;
        if (path != null && !path.trim().equals("")) {
            HashMap<String, String> headre = new HashMap<>();
            // The User-Agent is set before putAll, so a User-Agent in the shared headers would
            // replace it.
            headre.put("User-Agent", "netdisk;8.1.0;TA-1052;android-android;8.0.0;JSbridge1.0.0");
            headre.putAll(headers);
            try {

                if (bdToken == null) {
                    checkLogin();
                }
                if (!isLogin) {
                    return null;
                }


                String url = "http://d.pcs.baidu.com/rest/2.0/pcs/file?" +
                        "method=streaming&app_id=250528&type=M3U8_FLV_264_480&path=" + URLEncoder.encode(path, "utf-8") +
                        "&ehps=0&devuid=141813160743353&clienttype=1&channel=android_5.0.2_XT1085_bd-netdisk_1001551b&version=7.13.1&network_type=wifi" +
                        "&&esl=1&isplayer=1";
                content = connectService.execute(url, headre);
                if (content == null || !content.startsWith("#EXTM3U") || !content.contains("#EXT-X-ENDLIST")) {
                    // An incomplete or missing playlist becomes an exception, so it returns
                    // through the same stack-trace path as network errors.
                    throw new Exception("be transcoding");
                }
            } catch (Exception e) {
                e.printStackTrace();
                content = getStackTrace(e);
            }
        }
        return content;
    }

    /**
     * Renders the full trace, causes included, into a string; the writer is closed in finally even
     * though the result has already been taken.
     */
    private static String getStackTrace(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            throwable.printStackTrace(pw);
            return sw.toString();
        } finally {
            pw.close();
        }
    }

    /**
     * Holds byte counts plus display strings. lastRequestTime starts at 0, so the first quota()
     * call is always past the ten-minute window and fetches.
     */
    public static class Quota {
        long free;
        long total;
        long used;
        long lastRequestTime;
        private String totalStr = "0kb";
        private String usedStr = "0kb";

        public String getTotalStr() {
            return totalStr;
        }

        public String getUsedStr() {
            return usedStr;
        }

        public void setTotalStr(String totalStr) {
            this.totalStr = totalStr;
        }

        public void setUsedStr(String usedStr) {
            this.usedStr = usedStr;
        }
    }

    /**
     * Refetches when the last successful fetch is more than 600,000 ms (ten minutes) old. On errno
     * 0 the fields are updated in place; any failure is swallowed and lastRequestTime is not
     * advanced, so the next call tries again.
     */
    private Quota quota() {
        if ((isLogin && quota == null) //为空 重新获取
                || quota.lastRequestTime + 10 * 60 * 1000 < System.currentTimeMillis()) {//超过10分钟了 重新获取
            try {
                if (bdToken == null) {
                    checkLogin();
                }
                if (!isLogin) {
                    return quota;
                }
                String url = "https://pan.baidu.com/api/quota?checkexpire=1&checkfree=1&channel=chunlei&web=1&app_id=250528&bdstoken=" + bdToken +
                        "&logid=MTQ3NDAxMjg1MTU2MTAuMjIxNzIxMDQzNDE4NDU0OQ==&clienttype=0";
                String body = connectService.execute(url);
                JSONObject jsonObject = JSON.parseObject(body);
                int errno = jsonObject.getInteger("errno");
                if (errno == 0) {
                    quota.free = jsonObject.getLong("free");
                    quota.total = jsonObject.getLong("total");
                    quota.used = jsonObject.getLong("used");
                    quota.lastRequestTime = System.currentTimeMillis();

                    quota.totalStr = convertFileSize(quota.total);
                    quota.usedStr = convertFileSize(quota.used);
                }
            } catch (Exception e) {
            }
        }
        return quota;
    }

    /**
     * Uses 1024 steps. GB always shows one decimal, while MB and KB drop the decimal above 100:
     * 157286400 gives "150 MB", 2621440 gives "2.5 MB" and 512 gives "512 B". String.format uses
     * the default locale, so the decimal separator can vary.
     */
    private static String convertFileSize(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;

        if (size >= gb) {
            return String.format("%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
        } else
            return String.format("%d B", size);
    }


    /**
     * Builds a recursive search URL for the first page of up to 100 results, with key and path
     * URL-encoded; the time parameter changes on every call.
     */
    private String searchRemoteFileUrl(String path, String key) throws IOException {
        return "https://pan.baidu.com/api/search?channel=chunlei&clienttype=0&web=1&num=100&page=1&dir=&order=name&desc=1&showempty=0&key=" +
                URLEncoder.encode(key, "utf-8") +
                "&searchPath=" +
                URLEncoder.encode(path, "utf-8") +
                "&recursion=1&_=" +
                System.currentTimeMillis() + "&bdstoken=" +
                bdToken + "&channel=chunlei&clienttype=0&web=1&app_id=250528";
    }

    /**
     * Returns the path of the first search hit, or null when not logged in, when nothing matches,
     * when errno is nonzero or when the request throws IOException.
     */
    public String searchRemoteFile(String path, String fileKey) {
        String res = null;
        try {
            if (bdToken == null) {
                this.checkLogin();
            }
            if (!isLogin) {
                return null;
            }
            String body = connectService.execute(searchRemoteFileUrl(path, fileKey), headers);
            JSONObject jsonObject = JSON.parseObject(body);
            if (jsonObject != null && jsonObject.getIntValue("errno") == 0) {
                JSONArray array = JSON.parseArray(jsonObject.getString("list"));
                if (array != null && array.size() > 0) {
                    res = array.getJSONObject(0).getString("path");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Searches the whole disk for key, takes the first hit's md5 and path, and asks the subtitle
     * endpoint about that file. It returns the records array only when both calls answer errno 0,
     * and null otherwise.
     */
    public JSONArray subtitles(String key) {
        JSONArray array = null;
        if (bdToken == null) {
            this.checkLogin();
        }
        if (!isLogin) {
            return null;
        }
        try {
            String url = searchRemoteFileUrl("", key);
            String body = connectService.execute(url, headers);
            JSONObject jsonObject = JSON.parseObject(body);
            if (jsonObject != null && jsonObject.getIntValue("errno") == 0) {
                JSONArray arr = JSON.parseArray(jsonObject.getString("list"));
                if (arr != null && arr.size() > 0) {
                    String md5 = arr.getJSONObject(0).getString("md5");
                    String path = arr.getJSONObject(0).getString("path");
                    String subtitleUrl = "https://pan.baidu.com/api/resource/subtitle?hash_str=" + md5 + "&format=2&hash_method=1&wd=&search_local=1&video_path=" + path;
                    String subtitleBody = connectService.execute(subtitleUrl, headers);
                    JSONObject subtitleJson = JSON.parseObject(subtitleBody);
                    int errno = subtitleJson.getIntValue("errno");
                    if (errno == 0) {
                        array = subtitleJson.getJSONArray("records");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Fetches one page of up to 10000 entries, newest first, and collects their paths. The list is
     * empty when not logged in or when errno is nonzero; an IOException from the request goes to
     * the caller.
     */
    public List<String> listFile(String dir) throws IOException {
        List<String> paths = new ArrayList<>();
        if (bdToken == null) {
            this.checkLogin();
        }
        if (!isLogin) {
            return paths;
        }
        String url = "https://pan.baidu.com/api/list?channel=chunlei&clienttype=0&web=1" +
                "&num=10000&page=1&dir=" + URLEncoder.encode(dir, "utf-8") + "&order=time&desc=1&showempty=0&_=1446816637147&bdstoken=" +
                bdToken + "&channel=chunlei&clienttype=0&web=1&app_id=250528";

        String json = connectService.execute(url);
        JSONObject jsonObject = JSON.parseObject(json);
        if (jsonObject != null && jsonObject.getInteger("errno") == 0) {
            JSONArray arr = jsonObject.getJSONArray("list");
            for (Object anArr : arr) {
                JSONObject file = (JSONObject) anArr;
                paths.add(file.getString("path"));
            }
        }
        return paths;
    }


    /**
     * 登录
     */
    public synchronized boolean checkLogin() {
        // Success sets both isLogin and isCanAddTask to true. A missing token or an IOException
        // falls through to the reset below. Being synchronized only stops two login attempts on
        // this instance from running at the same time.
        try {
            // 开始登录页 获取bd_token
            String body = connectService.execute(HOME_URL + "/disk/home", headers);

            // Takes the first "bdstoken":"<word chars>" in the page, then removes the key and
            // keeps the text between the next pair of quotes: "bdstoken":"abc123" becomes
            // :"abc123" and then abc123.
            Pattern pattern = Pattern.compile("\"bdstoken\":\"\\w+\"");
            Matcher matcher = pattern.matcher(body);
            if (matcher.find()) {
                bdToken = matcher.group();
                bdToken = bdToken.replaceAll("\"bdstoken\"", "");
                bdToken = substring(bdToken, "\"", "\"");
                isLogin = true;
                isCanAddTask = true;
                Log.d("log--> login success.." + baiduAccount.user);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On failure the stored cookie entry and the dialog-time entry are removed and the
        // cookie-store flag is set to false, before isLogin is cleared.
        PreferenceManager.getInstance().remove("baiducookie");
        PreferenceManager.getInstance().saveBoolean("baiduCookieStoreClient", false);
        PreferenceManager.getInstance().remove("show_baidu_dialog_time");
        Log.d("log--> login failed.." + baiduAccount.user);
        isLogin = false;
        return false;
    }

    private static List<NameValuePair> parse(String str) {
        List<NameValuePair> params = new ArrayList<>();
        String[] strs = str.split("&");
        for (String s : strs) {
            String[] kv = s.split("=");
            if (kv != null && kv.length >= 2) {
                String k = kv[0];
                String v = kv[1];
                params.add(new BasicNameValuePair(k, URLDecoder.decode(v)));
            }
        }
        return params;
    }


    /**
     * Only delegates to checkLogin, which fetches the token again even when one is already cached.
     */
    public synchronized boolean login() {
        return checkLogin();
    }

    /**
     * 字符串截取
     */
    public static String substring(String splitStr, String subStartStr, String subEndStr) {
        // Returns the text between the first start marker and the next end marker after it, e.g.
        // ("x=[a]", "[", "]") gives "a". A missing end marker throws inside and returns the input
        // unchanged. A missing one-character start marker makes indexOf plus length equal 0, so
        // the search begins at the start of the string.
        try {
            StringBuffer sb = new StringBuffer(splitStr);
            String rest = sb.substring(sb.indexOf(subStartStr) + subStartStr.length());
            splitStr = rest.substring(0, rest.indexOf(subEndStr));
        } catch (StringIndexOutOfBoundsException e) {
            return splitStr;
        }
        return splitStr;
    }
}
