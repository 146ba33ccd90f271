/*
 * Keeps the network configuration in one place: ordered host lists for general, login, pay and
 * game-info requests, feature switches (HTTPS, watermark, registration modes, real-name) and a
 * clock offset against the server. applyConfig reads a server JSON object for scene 0 (general and
 * login) or scene 1 (pay). It resets the switches, merges new hosts into the lists and, when given
 * a Context, writes the JSON to a private file that loadLocalConfig later reads back through the
 * same method. Callers pick a host with getHost by index and event name and reorder lists with
 * promoteHost and demoteHosts, which share one lock object with the add and merge methods.
 */
package com.valrelia.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.valrelia.android.utils.LogUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance hands out one shared instance, but the constructor is public, so other instances
 * with their own flags and lists can exist beside it.
 */
@SuppressWarnings("unused")
public class ConfigManager {

    /**
     * Local clock minus server clock in milliseconds, set by syncTimestamp; it is zero until then,
     * so getElapsedMillis returns plain local time.
     */
    private static long timeOffset;

    /**
     * Set to true by markConfigLoaded for the tags "config" and "payConfig"; nothing in this class
     * resets them.
     */
    static boolean configLoaded = false;
    static boolean payConfigLoaded = false;

    /**
     * Bit field where bit 0 (value 1) is the HTTPS switch read by isHttpsEnabled and written by
     * setHttpsEnabled; the other bits are kept as given to the constructor.
     */
    private int flags;

    private static ConfigManager instance;

    /**
     * Held while the add, merge, promote, demote and getHost methods touch a list; the plain
     * getters return the lists without taking it.
     */
    Object lock = new Object();

    /**
     * The shared instance is created on first call with all flag bits clear, so HTTPS is off until
     * applyConfig or setHttpsEnabled turns it on.
     */
    public static ConfigManager getInstance() {

        if (instance == null) {
            instance = new ConfigManager(0);
        }
        return instance;
    }

    public ConfigManager(int initialFlag) {
        flags = initialFlag;
    }

    //config相关
    //配置项键名
    private static String configHttpsKey = "config_https";
    private static String configWaterMarkKey = "config_waterMark";

    private static String configDnsKey = "config_dns";
    private static String httpListKey = "http_list";
    private static String httpsListKey = "https_list";

    /**
     * Any non-zero value turns the watermark on; applyConfig sets it from config_waterMark with a
     * default of 0.
     */
    private int waterMarkFlag;

    private int dnsEnabled = 1;

    private static String configLoginHttpKey = "config_login_http";
    private static String configLoginHttpsKey = "config_login_https";
    private static String configLoginAndroidHttpsKey = "config_login_android_https";

    private static String configPayHttpKey = "config_pay_http";
    private static String configPayHttpsKey = "config_pay_https";
    private static String configPayAndroidHttpsKey = "config_pay_android_https";

    private static String configGameInfocKey = "config_gameinfoc";

    private static String configRealnameKey = "config_realname";

    //是否支持游客注册
    private static String configTouristRegisterKey = "config_tourist_register";
    //是否支持账号密码注册
    private static String configNamePwdRegisterKey = "config_namepwd_register";

    /**
     * 1 means the registration mode is allowed; applyConfig also defaults both to 1 when their
     * keys are absent.
     */
    private int touristRegisterEnabled = 1;
    private int namePwdRegisterEnabled = 1;

    /**
     * 1 selects the HTTPS list in getLoginHosts and getPayHosts; the fields start at 1, but
     * applyConfig sets them to 0 whenever their key is missing from the JSON.
     */
    private int loginHttpsFlag = 1;
    private int payHttpsFlag = 1;

    private boolean realNameEnabled = false;

    /**
     * 默认的host
     */
    //登录域名
    public static String[] loginHttpHosts = new String[]{"http://line1-sdk-login.gamesdk.example", "http://line2-sdk-login.gamesdk.example", "http://line3-sdk-login.gamesdk.example"};
    public static String[] loginHttpsHosts = new String[]{"https://line1-sdk-login.gamesdk.example", "https://line2-sdk-login.gamesdk.example", "https://line3-sdk-login.gamesdk.example"};
    //接口默认域名
    private static String[] defaultLoginHttpHosts = new String[]{"http://line1-sdk-login.gamesdk.example", "http://line2-sdk-login.gamesdk.example", "http://line3-sdk-login.gamesdk.example"};
    private static String[] defaultLoginHttpsHosts = new String[]{"https://line1-sdk-login.gamesdk.example", "https://line2-sdk-login.gamesdk.example", "https://line3-sdk-login.gamesdk.example"};
    private static String[] payHttpHosts = new String[]{"http://line1-sdk-pay.gamesdk.example", "http://line2-sdk-pay.gamesdk.example", "http://line3-sdk-pay.gamesdk.example"};
    private static String[] payHttpsHosts = new String[]{"https://line1-sdk-pay.gamesdk.example", "https://line2-sdk-pay.gamesdk.example", "https://line3-sdk-pay.gamesdk.example"};
    public static final String[] gameInfocHttpsHosts = new String[]{"https://line1-gameinfoc.gamesdk.example", "https://line2-gameinfoc.gamesdk.example", "https://line3-gameinfoc.gamesdk.example"};

    /**
     * 实际使用的host
     */
    private LinkedList<String> httpHosts = toNonEmptyList(loginHttpHosts);
    /**
     * Each working list is a new LinkedList built from a default array, so reordering or merging a
     * list leaves the static arrays unchanged.
     */
    private LinkedList<String> httpsHosts = toNonEmptyList(loginHttpsHosts);
    private LinkedList<String> gameInfocList = toNonEmptyList(gameInfocHttpsHosts);
    private LinkedList<String> loginHttpList = toNonEmptyList(defaultLoginHttpHosts);
    private LinkedList<String> loginHttpsList = toNonEmptyList(defaultLoginHttpsHosts);
    private LinkedList<String> payHttpList = toNonEmptyList(payHttpHosts);
    private LinkedList<String> payHttpsList = toNonEmptyList(payHttpsHosts);

    /**
     * Returns null for a null or zero-length array, otherwise a new list of its entries in order
     * with null and empty strings dropped; the result can still be empty, e.g. "".split(",") gives
     * [""] and yields an empty list.
     */
    public static LinkedList<String> toNonEmptyList(String[] sourceList) {
        if (sourceList != null && sourceList.length > 0) {
            LinkedList<String> hosts = new LinkedList<String>();
            for (int index = 0; index < sourceList.length; ++index) {
                if (sourceList[index] != null && sourceList[index].length() > 0) {
                    hosts.add(sourceList[index]);
                }
            }
            return hosts;
        }
        return null;
    }

    /**
     * Only the exact tags "config" and "payConfig" have an effect; any other tag, null included,
     * is ignored.
     */
    public static void markConfigLoaded(String tag) {
        if (TextUtils.equals("config", tag)) {
            configLoaded = true;
        } else if (TextUtils.equals("payConfig", tag)) {
            payConfigLoaded = true;
        }
    }

    public LinkedList<String> getLoginHttpHosts() {
        return httpHosts;
    }

    /**
     * Picks the HTTPS list when bit 0 of flags is set, else the HTTP list; this is the list used
     * for any event other than login, pay and gameInfoc.
     */
    public LinkedList<String> getDefaultHosts() {
        if (isHttpsEnabled()) {
            return httpsHosts;
        }
        return httpHosts;
    }

    public boolean isHttpsEnabled() {
        return (flags & 1) > 0;
    }

    public boolean isTouristRegisterEnabled() {
        return touristRegisterEnabled == 1;
    }

    public boolean isNamePwdRegisterEnabled() {
        return namePwdRegisterEnabled == 1;
    }

    public boolean isWaterMarkEnabled() {
        return waterMarkFlag != 0;
    }

    public boolean isHttpDnsEnabled() {
        return false;
    }

    public boolean isRealNameEnabled() {
        return realNameEnabled;
    }

    /**
     * Changes only bit 0, e.g. flags 6 with enabled true becomes 7, and 7 with false becomes 6.
     */
    public void setHttpsEnabled(boolean enabled) {
        if (enabled) {
            flags = flags | 1;
        } else {
            flags = flags & ~1;
        }
    }

    public String getHttpsFlag() {
        if (isHttpsEnabled()) {
            return "1";
        }
        return "0";
    }

    /**
     * Stores the caller's list itself, so later adds and reorders act on that object.
     */
    public void setHttpHosts(LinkedList<String> hosts) {
        this.httpHosts = hosts;
    }

    /**
     * Appends each non-null host not already present, so existing order and priority stay and a
     * host repeated in the input is added once. The lock is taken per host, so a reorder from
     * another thread can run between two additions.
     */
    public void addHttpHosts(LinkedList<String> hosts) {
        if (hosts != null && hosts.size() > 0) {
            for (String host : hosts) {
                synchronized (lock) {
                    if (host != null && !this.httpHosts.contains(host)) {
                        this.httpHosts.add(host);
                    }
                }
            }
        }
    }

    public void addHttpsHosts(LinkedList<String> hosts) {
        if (hosts != null && hosts.size() > 0) {
            for (String host : hosts) {
                synchronized (lock) {
                    if (host != null && !this.httpsHosts.contains(host)) {
                        this.httpsHosts.add(host);
                    }
                }
            }
        }
    }

    /**
     * loginHttpsFlag 1 picks the HTTPS login list; any other value picks the HTTP one.
     */
    public LinkedList<String> getLoginHosts() {
        if (loginHttpsFlag == 1) {
            return loginHttpsList;
        } else {
            return loginHttpList;
        }
    }

    public LinkedList<String> getGameInfocHosts() {
        return gameInfocList;
    }

    public LinkedList<String> getPayHosts() {
        if (payHttpsFlag == 1) {
            return payHttpsList;
        } else {
            return payHttpList;
        }
    }

    /**
     * Scene 0 reads the general config file and scene 1 the pay file; lines are joined without
     * separators before JSON parsing, which JSON tolerates. A missing file is only logged and
     * leaves the current settings. Because the Context is passed on, applyConfig writes the parsed
     * JSON back to the same file.
     */
    public void loadLocalConfig(Context context, int scene) {
        String fileName = "";

        if (scene == 0) {
            fileName = "bsgamesdk-config.ini";
        } else if (scene == 1) {
            fileName = "bsgamesdk-pay-config.ini";
        }

        try {
            FileInputStream inputStream = context.openFileInput(fileName);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            inputStream.close();

            String json = sb.toString();
            applyConfig(new JSONObject(json), context, scene);

        } catch (FileNotFoundException e) {
            LogUtils.d("no local config" + fileName);
        } catch (IOException | JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    // 把前 count 个host移到列表末尾
    public void demoteHosts(int count, String event) {
        synchronized (lock) {
            LinkedList<String> temp = new LinkedList<>();

            LinkedList<String> hostList = event.equals("login") ?
                    getLoginHosts() : (event.equals("pay") ?
                    getPayHosts() : (event.equals("gameInfoc") ?
                            getGameInfocHosts() : getDefaultHosts()));
            for (int index = 0; index < count; ++index) {
                temp.add(hostList.get(index));
            }
            hostList.removeAll(temp);
            hostList.addAll(temp);
        }
    }

    /**
     * Estimates server time: with local 1000 and server 400 at sync, timeOffset is 600, so a later
     * local reading of 1500 returns 900.
     */
    public static long getElapsedMillis() {
        return System.currentTimeMillis() - timeOffset;
    }

    /**
     * Moves host to the front, or inserts it there if the list lacked it, so its next index is 0.
     */
    public void promoteHost(String host, String event) {
        synchronized (lock) {
            LinkedList<String> hosts = event.equals("login") ?
                    getLoginHosts() : (event.equals("pay") ?
                    getPayHosts() : (event.equals("gameInfoc") ?
                    getGameInfocHosts() : getDefaultHosts()));
            hosts.remove(host);
            hosts.addFirst(host);
        }
    }

    /**
     * Index 0 is the currently preferred host; an index at or beyond the list size throws
     * IndexOutOfBoundsException.
     */
    public String getHost(int hostIndex, String event) {
        synchronized (lock) {
            LinkedList<String> hostList = event.equals("login") ?
                    getLoginHosts() : (event.equals("pay") ?
                    getPayHosts() : (event.equals("gameInfoc") ?
                            getGameInfocHosts() : getDefaultHosts()));
            return hostList.get(hostIndex);
        }
    }

    /**
     * Overwrites the file for the scene in private mode using the platform default charset;
     * failures are logged, not thrown.
     */
    public void saveLocalConfig(Context context, String configJson, int scene) {
        String fileName = "";
        if (scene == 0) {
            fileName = "bsgamesdk-config.ini";
        } else if (scene == 1) {
            fileName = "bsgamesdk-pay-config.ini";
        }
        try {
            FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write(configJson.getBytes());
            outputStream.close();
        } catch (FileNotFoundException e) {
            LogUtils.d(fileName + "not exist");
        } catch (IOException e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /**
     * Walks sourceList from its end so that each host, moved to index 0, ends up in source order
     * ahead of the older entries. Example: source [x, y] and old [a, x, b] give [y, a, x, b], then
     * [x, y, a, b]. Empty entries are skipped.
     */
    private void mergeHosts(LinkedList<String> sourceList, LinkedList<String> oldList) {
        if (sourceList != null && sourceList.size() > 0) {
            for (int j = sourceList.size() - 1; j >= 0; --j) {
                String hostTemp = sourceList.get(j);
                if (TextUtils.isEmpty(hostTemp)) {
                    continue;
                }
                synchronized (lock) {
                    if (oldList.contains(hostTemp)) {
                        oldList.remove(hostTemp);
                    }
                    oldList.add(0, hostTemp);
                }
            }
        }
    }

    /**
     * A missing or non-numeric "timestamp" field is logged and the previous offset is kept.
     */
    public void syncTimestamp(JSONObject serverJson) {
        try {
            long serverMillis = serverJson.getLong("timestamp");
            timeOffset = System.currentTimeMillis() - serverMillis;
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /**
     * Applies scene-0 settings without persisting them, because no Context is given.
     */
    public void applyConfigOnly(JSONObject serverJson) {
        applyConfig(serverJson, null, 0);
    }

    public void applyConfig(JSONObject serverJson, Context context,
                            int scene) {
        // Every switch is reset from the JSON, with its default used when the key is missing, so
        // an absent config_https turns HTTPS off rather than keeping the earlier value.
        if (scene == 0) {
            setHttpsEnabled(serverJson.optInt(
                    configHttpsKey, 0) != 0);

            // optString returns an empty string for a missing key, which splits to [""] and
            // becomes an empty list, so nothing is added.
            String httpList = serverJson.optString(httpListKey);
            String httpsList = serverJson.optString(httpsListKey);

            waterMarkFlag = serverJson.optInt(configWaterMarkKey, 0);

            dnsEnabled = serverJson.optInt(configDnsKey, 1);

            touristRegisterEnabled = serverJson.optInt(configTouristRegisterKey, 1);
            namePwdRegisterEnabled = serverJson.optInt(configNamePwdRegisterKey, 1);
            realNameEnabled = serverJson.optInt(configRealnameKey, 0) != 0;
            loginHttpsFlag = serverJson.optInt(configLoginAndroidHttpsKey, 0);

            // General hosts from the server are appended after the existing ones, whereas the
            // login and game-info lists below get server hosts moved to the front.
            if (httpList != null) {
                LinkedList<String> hosts = toNonEmptyList(httpList.split(","));
                if (hosts != null && hosts.size() > 0) {
                    addHttpHosts(hosts);
                }
            }

            if (httpsList != null) {
                LinkedList<String> hosts = toNonEmptyList(httpsList.split(","));
                if (hosts != null && hosts.size() > 0) {
                    addHttpsHosts(hosts);
                }
            }

            String serverLoginHttpHosts = serverJson.optString(configLoginHttpKey);
            String serverLoginHttpsHosts = serverJson.optString(configLoginHttpsKey);

            LinkedList<String> serverLoginHttpList;
            LinkedList<String> serverLoginHttpsList;

            if (!TextUtils.isEmpty(serverLoginHttpHosts)) {
                serverLoginHttpList = toNonEmptyList(serverLoginHttpHosts.split(","));
                if (serverLoginHttpList != null && serverLoginHttpList.size() > 0) {
                    mergeHosts(serverLoginHttpList, loginHttpList);
                }
            }

            if (!TextUtils.isEmpty(serverLoginHttpsHosts)) {
                serverLoginHttpsList = toNonEmptyList(serverLoginHttpsHosts.split(","));
                if (serverLoginHttpsList != null && serverLoginHttpsList.size() > 0) {
                    mergeHosts(serverLoginHttpsList, loginHttpsList);
                }
            }

            String serverGameInfocHosts = serverJson.optString(configGameInfocKey);
            LinkedList<String> serverGameInfocList;

            if (!TextUtils.isEmpty(serverGameInfocHosts)) {
                serverGameInfocList = toNonEmptyList(serverGameInfocHosts.split(","));
                if (serverGameInfocList != null && serverGameInfocList.size() > 0) {
                    mergeHosts(serverGameInfocList, gameInfocList);
                }
            }

            // Saving here is what lets loadLocalConfig replay this JSON on a later start.
            if (context != null) {
                saveLocalConfig(context, serverJson.toString(), 0);
            }
        } else if (scene == 1) {
            // Scene 1 changes only pay settings, and a missing key again selects the HTTP pay
            // list; any scene other than 0 or 1 changes nothing.
            payHttpsFlag = serverJson.optInt(configPayAndroidHttpsKey, 0);
            String serverPayHttpHosts = serverJson.optString(configPayHttpKey);
            String serverPayHttpsHosts = serverJson.optString(configPayHttpsKey);

            LinkedList<String> serverPayHttpList;
            LinkedList<String> serverPayHttpsList;

            if (!TextUtils.isEmpty(serverPayHttpHosts)) {
                serverPayHttpList = toNonEmptyList(serverPayHttpHosts.split(","));
                if (serverPayHttpList != null && serverPayHttpList.size() > 0) {
                    mergeHosts(serverPayHttpList, payHttpList);
                }
            }

            if (!TextUtils.isEmpty(serverPayHttpsHosts)) {
                serverPayHttpsList = toNonEmptyList(serverPayHttpsHosts.split(","));
                if (serverPayHttpsList != null && serverPayHttpsList.size() > 0) {
                    mergeHosts(serverPayHttpsList, payHttpsList);
                }
            }

            if (context != null) {
                saveLocalConfig(context, serverJson.toString(), 1);
            }
        }
    }

}
