/*
 * Facade over the shared TrackManager singleton, which holds all tracking state; this class keeps
 * none of its own beyond its instance. init fills TrackManager once with context, ids, session,
 * screen and foreground state, first-active time, active days and install time, then registers an
 * ActivityTracker and a screen broadcast receiver. The report methods each build a Gson JsonObject
 * with eventType, logType, eventName and oaid, then hand it to tm.enqueue or tm.reportEvent; crash
 * logs go to tm.sendCrashNowSync instead. Several of them call tm.checkInitialized first, so init
 * is expected to run before reporting.
 */
package com.zl.commom;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.zl.commom.activity.OtherActivity;
import com.zl.commom.activity.OtherActivity2;
import com.zl.commom.track.EventNameType;
import com.zl.commom.track.RealADType;
import com.zl.commom.track.TrackLogType;
import com.zl.commom.utils.MyLog;
import com.zl.commom.utils.SpUtils;

import comn.abc.d.ActivityTracker;
import comn.abc.d.TrackManager;

/**
 * 数据统计上报工具类
 */

public class TrackDataUtils {

    /**
     * Volatile so that a thread that passes the unlocked null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile TrackDataUtils mInstance;//单例模式


    /**
     * 单例
     *
     * @return 返回当前实例
     */
    public static TrackDataUtils getInstance(){
        if (mInstance == null){
            // The second null check inside the lock stops two threads that both saw null from
            // creating two instances.
            synchronized (TrackDataUtils.class) {
                if (mInstance == null) {
                    mInstance = new TrackDataUtils();
                }
            }
        }

        return mInstance;
    }

    /**
     * 初始化数据信息，只需要调用一次
     *
     * @param context   上下文
     * @param channelId 渠道ID（渠道信息）
     * @param oaid      oaid
     * @param logType   日志类型
     */
    public void init(Context context, String channelId, String oaid, String logType) {
        TrackManager tm = TrackManager.getInstance();
        // Locking on the TrackManager instance with the initialized flag makes only the first init
        // call do the setup; later calls return without effect, so their channelId, oaid and
        // logType arguments are ignored.
        synchronized (tm) {
            if (!tm.initialized) {
                // OtherActivity / OtherActivity2 不计为已启动的页面
                int startedCount;
                // An ordinary Activity passed as context seeds startedActivityCount with one page
                // already started; OtherActivity, OtherActivity2 and any non-Activity context seed
                // 0.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if (activity instanceof OtherActivity || activity instanceof OtherActivity2) {
                        startedCount = 0;
                    } else {
                        startedCount = 1;
                    }
                } else {
                    startedCount = 0;
                }
                // The application context is stored rather than the caller's context, so an
                // Activity passed here is not held by the singleton.
                tm.context = context.getApplicationContext();
                tm.channelId = channelId;
                tm.oaid = oaid;
                tm.logType = logType;
                tm.sessionId = tm.generateSessionId();
                tm.lastStateElapsed = SystemClock.elapsedRealtime();
                long installTime = 0L;
                tm.foregroundDuration = 0L;
                tm.backgroundDuration = 0L;
                tm.startedActivityCount = startedCount;
                boolean interactive;
                // If PowerManager is unavailable or throws, the screen is assumed interactive,
                // which leaves foreground able to become true.
                try {
                    PowerManager powerManager = (PowerManager) tm.context.getSystemService(Context.POWER_SERVICE);
                    if (powerManager != null) {
                        interactive = powerManager.isInteractive();
                    } else {
                        interactive = true;
                    }
                } catch (Exception e) {
                    MyLog.e("isScreenInteractive err: " + e.getMessage());
                    interactive = true;
                }
                tm.screenInteractive = interactive;
                tm.keyguardLocked = tm.isKeyguardLocked();
                // 亮屏且未锁屏
                int unlocked;
                // The same fact is kept twice, as the boolean screenUnlocked and the 0/1 int
                // screenUnlockedFlag. Example: init from a normal Activity with the screen on and
                // no keyguard gives unlocked 1 and count 1, so foreground is true; init from an
                // Application gives count 0, so foreground is false.
                if (tm.screenInteractive && !tm.keyguardLocked) {
                    unlocked = 1;
                } else {
                    unlocked = 0;
                }
                tm.screenUnlocked = unlocked != 0;
                tm.screenUnlockedFlag = unlocked;
                tm.foreground = unlocked > 0 && tm.startedActivityCount > 0;
                tm.idleTime = 0L;
                // SpUtils must be initialised before the two SpUtils calls below.
                SpUtils.init(tm.context);
                // A stored first-active time of zero or less falls back to now. Active days are
                // then derived as whole days between the two day starts, divided by 8.64E07 ms per
                // day, rounded, plus one, at least 1; first active two days ago gives 2 + 1 = 3,
                // and first active today gives 1. That count is passed to
                // SpUtils.updateActiveDays, whose result is stored.
                if ((tm.firstActiveTime = SpUtils.getOrSaveFirstActiveTime()) <= 0L) {
                    tm.firstActiveTime = System.currentTimeMillis();
                }
                // 活跃天数：首次活跃日到今天的天数（至少为1）
                tm.activeDays = SpUtils.updateActiveDays(tm.getDayStart(System.currentTimeMillis()),
                        tm.firstActiveTime <= 0L ? 1
                        : Math.max(1, (int) Math.round((tm.getDayStart(System.currentTimeMillis()) - tm.getDayStart(tm.firstActiveTime)) / 8.64E07) + 1));
                // installTime stays 0 if PackageManager is null or the lookup throws; the error is
                // only logged.
                try {
                    PackageManager packageManager = tm.context.getPackageManager();
                    if (packageManager != null) {
                        PackageInfo packageInfo = packageManager.getPackageInfo(tm.context.getPackageName(), 0);
                        if (packageInfo != null) {
                            installTime = packageInfo.firstInstallTime;
                        }
                    }
                } catch (Exception e) {
                    MyLog.e("getPackageInstallTime err: " + e.getMessage());
                }
                tm.installTime = installTime;
                // registerActivityLifecycleCallbacks exists only on Application, so the context is
                // cast to Application, first taking its application context if it is not one.
                Context appContext = tm.context;
                ((Application) (!(appContext instanceof Application) ? appContext.getApplicationContext() : appContext))
                        .registerActivityLifecycleCallbacks(new ActivityTracker(tm));
                Context receiverContext = tm.context;
                // The receiver listens for screen off, screen on and user unlock (USER_PRESENT),
                // which feed the screen state seeded above.
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.SCREEN_OFF");
                filter.addAction("android.intent.action.SCREEN_ON");
                filter.addAction("android.intent.action.USER_PRESENT");
                try {
                    // The RECEIVER_NOT_EXPORTED flag constant exists only from API 33, so older
                    // levels use the two-argument overload. A registration failure is logged and
                    // init still completes without screen tracking.
                    if (Build.VERSION.SDK_INT >= 33) {
                        receiverContext.registerReceiver(tm.screenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        receiverContext.registerReceiver(tm.screenReceiver, filter);
                    }
                } catch (Exception e) {
                    MyLog.e("registerScreenReceiver err: " + e.getMessage());
                }
                // The flag is set inside the lock before afterInit runs, so a nested or concurrent
                // init call sees the work as done.
                tm.initialized = true;
                tm.afterInit();
            }
        }
    }

    /**
     * 设置产品版本号
     * @param pVersion 产品版本号
     */
    public void setPVersion(String pVersion) {
        // Writes straight to TrackManager without checkInitialized, so it can be called before
        // init.
        TrackManager.getInstance().pVersion = pVersion;
    }

    /**
     * 上报日志
     *
     * @param trackLogType 参照 com.zl.commom.track.TrackLogType
     * @param times 关键字
     */
    public void reportLog(TrackLogType trackLogType, JsonObject times) {
        // A null value object reports nothing and skips checkInitialized, unlike the String overload.
        if (times == null) return;
        // A null trackLogType sends nothing, but checkInitialized still runs.
        TrackManager tm = TrackManager.getInstance();
        tm.checkInitialized();
        if (trackLogType != null) {
            try {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("eventType", "log");
                jsonObject.addProperty("logType", tm.logType);
                jsonObject.addProperty("eventName", trackLogType.name());
                // Only init events carry device model, OS release, activeDays, installTime and
                // firstActiveTime; other log types omit them.
                if (trackLogType == TrackLogType.init) {
                    // 特殊处理，添加部分特殊内容
                    jsonObject.addProperty("model", Build.MODEL);
                    jsonObject.addProperty("version", Build.VERSION.RELEASE);
                    // 注入活跃天数和安装时间
                    jsonObject.addProperty("activeDays", tm.activeDays);
                    jsonObject.addProperty("installTime", tm.installTime);
                    // 注入首次活跃时间
                    jsonObject.addProperty("firstActiveTime", tm.firstActiveTime);
                }

                // The caller's object is nested by reference, not copied, unlike extraData, which
                // is deep-copied.
                jsonObject.add("eventValue", times);
                jsonObject.addProperty("oaid", tm.oaid);

                tm.enqueue(jsonObject);

            } catch (Exception e) {
                // Build or enqueue errors are printed and swallowed, so callers never see a
                // failure.
                e.printStackTrace();
            }
        }


    }


    /**
     * 上报日志
     *
     * @param trackLogType 参照 com.zl.commom.track.TrackLogType
     * @param times 关键字
     */
    public void reportLog(TrackLogType trackLogType, String times) {
        TrackManager tm = TrackManager.getInstance();
        tm.checkInitialized();
        // checkInitialized has already run even when a null type means nothing is sent.
        if (trackLogType != null) {
            try {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("eventType", "log");
                jsonObject.addProperty("logType", tm.logType);
                jsonObject.addProperty("eventName", trackLogType.name());
                if (trackLogType == TrackLogType.init) {
                    // 特殊处理，添加部分特殊内容
                    jsonObject.addProperty("model", Build.MODEL);
                    jsonObject.addProperty("version", Build.VERSION.RELEASE);
                    // 注入活跃天数和安装时间
                    jsonObject.addProperty("activeDays", tm.activeDays);
                    jsonObject.addProperty("installTime", tm.installTime);
                    // 注入首次活跃时间
                    jsonObject.addProperty("firstActiveTime", tm.firstActiveTime);
                }

                // A null times leaves out the eventValue key entirely rather than sending a null.
                if (times != null){
                    jsonObject.addProperty("eventValue", times);
                }
                jsonObject.addProperty("oaid", tm.oaid);

                // Crash events do not go through enqueue. They get a snapshot of extraData and a
                // send time and are handed to sendCrashNowSync.
                if (trackLogType != TrackLogType.crash) {
                    tm.enqueue(jsonObject);
                } else {
                    if (tm.extraData != null) {
                        if (jsonObject.has("extraData")) {
                            jsonObject.remove("extraData");
                        }
                        // A deep copy is attached so that later setExtraData calls or edits to the
                        // stored object cannot change this crash payload.
                        jsonObject.add("extraData", tm.extraData.deepCopy());

                    }
                    // 上报时间
                    jsonObject.addProperty("currentTimeMillis", System.currentTimeMillis());
                    tm.sendCrashNowSync(jsonObject);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * 官方自定义上报日志埋点（只纯日志，区别于广告事件数据上报）
     *
     * @param eventName 事件名
     * @param eventValue 事件值
     * @param detail 事件详细信息
     */
    public void reportCustomLog(String eventName, String eventValue, String detail) {
        TrackManager tm = TrackManager.getInstance();
        tm.checkInitialized();
        try {
            // A null or empty eventName sends nothing, though checkInitialized has already run.
            if (!TextUtils.isEmpty(eventName)) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("eventType", "log");
                jsonObject.addProperty("logType", tm.logType);
                jsonObject.addProperty("eventName", eventName);
                // Empty value or detail strings are dropped from the payload rather than sent
                // blank.
                if (! TextUtils.isEmpty(eventValue)) jsonObject.addProperty("eventValue", eventValue);
                if (! TextUtils.isEmpty(detail)) jsonObject.addProperty("detail", detail);
                jsonObject.addProperty("oaid", tm.oaid);

                tm.enqueue(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置extraData（保存副本）
     *
     * @param extraData 额外数据
     */
    public void setExtraData(JsonObject extraData) {
        // Null is ignored, so this method cannot clear extraData once it has been set.
        if (extraData == null) return;
        TrackManager tm = TrackManager.getInstance();
        // The copy keeps later changes made by the caller to their object out of the stored
        // extraData.
        tm.extraData = extraData.deepCopy();
    }

    /**
     * 设置oaid
     *
     * @param oaid oaid
     */
    public void setOaid(String oaid) {
        // Every builder reads tm.oaid at call time, so only events built after this call carry the
        // new value.
        TrackManager tm = TrackManager.getInstance();
        tm.oaid = oaid;
    }



    /**
     * 获得oaid
     *
     * @return oaid
     */
    public String getOaid() {
        TrackManager tm = TrackManager.getInstance();
        return tm.oaid;
    }

    /**
     * 获取广告统计基础数据类
     *
     * @return 广告统计基础数据
     */
    public JsonObject getAdTrackData() {
            // Each call returns a new object, so callers can fill one without touching another. It
            // holds the current logType, eventType ad and oaid, with empty or zero ad fields, but
            // no eventName, which the ad methods pass to reportEvent separately.
            TrackManager tm = TrackManager.getInstance();
            tm.checkInitialized();
            JsonObject jsonObject = new JsonObject();
            try {
                jsonObject.addProperty("adId", "");            //广告ID
                jsonObject.addProperty("posId", "");            //广告posId
                jsonObject.addProperty("pkgName", "");         //广告包名
                jsonObject.addProperty("appName", "");         //广告app名称
                jsonObject.addProperty("adType", "");           //广告类型
                jsonObject.addProperty("priceType", "");        //出价类型
                jsonObject.addProperty("price", 0);             //广告价格
                jsonObject.addProperty("adSource", "");        //广告源
                jsonObject.addProperty("downLoadUrl", "");   // 下载地址
                jsonObject.addProperty("deepLinkUrl", "");   // deepLink地址

                // 设置基础参数
                jsonObject.addProperty("totalPrice", 0);   //累计价格
                jsonObject.addProperty("logType", tm.logType);
                jsonObject.addProperty("eventType", "ad");
                jsonObject.addProperty("oaid", tm.oaid);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonObject;
    }

    /**
     * 点击广告
     *
     * @param jsonObject 广告数据
     */
    public void adClick(JsonObject jsonObject) {
            // The object is passed through unchanged with the event name; no checkInitialized call
            // or null check happens in this method.
            TrackManager tm = TrackManager.getInstance();
            tm.reportEvent(EventNameType.onAdClick.name(), jsonObject);
    }


    /**
     * 广告展示
     *
     * @param jsonObject 广告数据
     */
    public void adShow(JsonObject jsonObject) {
            TrackManager tm = TrackManager.getInstance();
            tm.reportEvent(EventNameType.onAdShow.name(), jsonObject);
    }


    /**
     * 下载成功
     *
     * @param jsonObject 广告数据
     */
    public void downloadSuccess(JsonObject jsonObject) {
            TrackManager tm = TrackManager.getInstance();
            tm.reportEvent(EventNameType.downloadSuccess.name(), jsonObject);

    }

    /**
     * 安装成功
     *
     * @param jsonObject 广告数据
     */
    public void installSuccess(JsonObject jsonObject) {
            TrackManager tm = TrackManager.getInstance();
            tm.reportEvent(EventNameType.installSuccess.name(), jsonObject);
    }

    /**
     * 广告加载成功后调用
     *
     * @param jsonObject 广告加载成功返回的数据
     */
    public void adLoadSuccess(JsonObject jsonObject) {
            TrackManager tm = TrackManager.getInstance();
            tm.reportEvent(EventNameType.onAdLoad.name(), jsonObject);
    }

    /**
     * 广告加载失败后调用
     *
     * @param realADType 广告类型
     * @param posId 广告位ID
     * @param reason 原因描述
     */
    public void adLoadFail(RealADType realADType, String posId, String reason) {
        // Unlike loadAd, no checkInitialized runs here. A null realADType throws inside the try
        // and is swallowed, so nothing is reported, and a null posId is stored by Gson as JSON
        // null.
        TrackManager tm = TrackManager.getInstance();
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("eventType", "ad");
            jsonObject.addProperty("logType", tm.logType);
            jsonObject.addProperty("adType", realADType.name());
            jsonObject.addProperty("posId", posId);
            jsonObject.addProperty("oaid", tm.oaid);
            // The reason key is present only when a reason is given.
            if (reason != null) {
                jsonObject.addProperty("reason", reason);
            }
            tm.reportEvent(EventNameType.onAdFailed.name(), jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告加载请求
     *
     * @param realADType 广告类型
     * @param posId 广告位ID
     */
    public void loadAd(RealADType realADType, String posId) {
        // checkInitialized runs outside the try, so anything it throws reaches the caller, while
        // errors during building are printed.
        TrackManager tm = TrackManager.getInstance();
        tm.checkInitialized();
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("eventType", "ad");
            jsonObject.addProperty("logType", tm.logType);
            jsonObject.addProperty("adType", realADType.name());
            jsonObject.addProperty("posId", posId);
            jsonObject.addProperty("oaid", tm.oaid);
            tm.reportEvent(EventNameType.loadAd.name(), jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 日活默认上报
     *
     * @param jsonObject 默认上报的数据
     */
    public void active(JsonObject jsonObject) {
            TrackManager tm = TrackManager.getInstance();
            // The caller's object is changed in place by adding oaid; a null object is passed on
            // to reportEvent as is.
            if (jsonObject != null) {
                jsonObject.addProperty("oaid", tm.oaid);
            }
            tm.reportEvent(EventNameType.active.name(), jsonObject);
    }

    /**
     * 上报前台重复点击跳转
     *
     * @param jsonObject 默认上报的数据
     */
    public void onDupClick(JsonObject jsonObject) {
        // Passed through unchanged with the onDupClick name, without adding oaid, unlike active.
        TrackManager tm = TrackManager.getInstance();
        tm.reportEvent(EventNameType.onDupClick.name(), jsonObject);
    }

    /**
     * 获取当前前后台状态
     *
     * @return 是否在前台
     */
    public boolean isForeground() {
            // Reads the field that init first set from screen and started-page state; no lock is
            // taken.
            TrackManager tm = TrackManager.getInstance();
            return tm.foreground;
    }

    /**
     * 获取系统启动的sessionID
     *
     * @return sessionID
     */
    public String getSessionId() {
        // The id is generated once in init by generateSessionId and then returned unchanged by
        // each call.
        TrackManager tm = TrackManager.getInstance();
        return tm.sessionId;
    }



    /**
     * 直接上传数据
     *
     * @param jsonObject 默认上报的数据
     */
    public void trackDataUpload(JsonObject jsonObject) {
        // Sends the object as given: no checkInitialized and no logType or oaid added. Any exception
        // is silently dropped.
        if (jsonObject == null) return;
        try {
            TrackManager tm = TrackManager.getInstance();
            tm.enqueue(jsonObject);
        } catch (Exception e) {

        }
    }

}
