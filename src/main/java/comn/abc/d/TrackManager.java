/*
 * Keeps one shared tracker's foreground and background state, session timing and outgoing event
 * queue, and uploads queued events as JSON arrays over HTTP. Lifecycle callbacks and screen
 * broadcasts update the screen, keyguard and activity counts. onStateChanged then works out
 * foreground again, adds up durations, and keeps one fixed-delay heartbeat task running at 5 s in
 * foreground or 60 s in background, cancelling it once the app has been in background for an hour.
 * The report methods add common fields and go through enqueue, which flushes at 20 items or on a 1
 * s timer; the crash path flushes synchronously on its own thread. Init must set context,
 * channelId, oaid and logType first, or checkInitialized throws.
 */
package comn.abc.d;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zl.commom.activity.OtherActivity;
import com.zl.commom.activity.OtherActivity2;
import com.zl.commom.http.HttpManager;
import com.zl.commom.thread.ThreadPoolTaskManager;
import com.zl.commom.track.RealADType;
import com.zl.commom.track.TrackLogType;
import com.zl.commom.utils.MyLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TrackManager {

    public String oaid = "";
    public String channelId = "";
    public String logType = "";
    public Context context;
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    public static volatile TrackManager instance;
    public JsonObject extraData;

    /**
     * Milliseconds added by accumulateDuration, split by the foreground flag in effect over each
     * interval; heartbeats report them in whole seconds.
     */
    public long foregroundDuration = 0L;
    public long backgroundDuration = 0L;
    public long lastStateElapsed = 0L;
    /**
     * Guards the duration fields and foreground changes, while slotsLock and queueLock guard the
     * session and queue fields; no method here holds two different locks at once.
     */
    public final Object stateLock = new Object();
    public volatile boolean foreground = false;
    public volatile boolean screenInteractive = true;
    public volatile boolean keyguardLocked = false;
    public int startedActivityCount = 0;
    public int resumedCount = 0;
    public boolean pendingPause = false;
    public volatile String sessionId = "";
    public long lastSentMillis = 0L;
    public int reportVersion = 1;
    public long lastSendElapsed = 0L;
    public long sessionStartWall = 0L;
    public long sessionStartElapsed = 0L;
    /**
     * Bit i means the app was seen in the i-th 5-second slot since sessionStartElapsed; for
     * example, an offset of 12,400 ms sets bit 2.
     */
    public final BitSet slots = new BitSet();
    public final Object slotsLock = new Object();
    private static final int SLOT_SEC = 5;
    private static final long HEARTBEAT_FG_MS = 5000L;        // 前台每5秒心跳
    private static final long HEARTBEAT_BG_MS = 60000L;       // 后台默认每1分钟心跳
    /**
     * -1 means no heartbeat is scheduled; heartbeatIntervalMs records the interval of the current
     * task, so onStateChanged reschedules only when it changes.
     */
    public long heartbeatTaskId = -1L;
    public long heartbeatIntervalMs = 0L;
    // 后台超1小时不再保活（不上报、不排任务）
    private static final long MAX_BG_REPORT_MS = 60L * 60L * 1000L;
    /**
     * elapsedRealtime when the app last went to background, and 0 while it is in foreground.
     */
    public volatile long backgroundSinceElapsed = 0L;
    public String pVersion = "";
    // 上一次心跳快照；相邻心跳未变化则不重复上报
    public volatile String lastHeartbeatSnapshot = "";
    // 批量上报：条数阈值触发
    private static final int FLUSH_SIZE = 20;
    // 队列上限，超出丢最旧一条
    static final int QUEUE_CAP = FLUSH_SIZE * 3;
    // 批量上传队列
    public final Queue<JsonObject> pendingQueue = new LinkedList<>();
    public final Object queueLock = new Object();
    /**
     * True while a 1 s FlushTask is pending, so enqueue keeps at most one timer; flushQueue and
     * flushNowSync clear it.
     */
    public volatile boolean flushScheduled = false;
    // 下次允许非强制flush的elapsedRealtime
    public volatile long retryAfterElapsed = 0L;
    public volatile boolean flushing = false;
    // Set by TrackDataUtils.init: the first init wins.
    public boolean initialized = false;
    public boolean screenUnlocked = false;
    public int screenUnlockedFlag = 0;
    public long idleTime = 0L;
    public long firstActiveTime = 0L;
    public int activeDays = 0;
    public long installTime = 0L;

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static TrackManager getInstance() {
        if (instance == null) {
            synchronized (TrackManager.class) {
                if (instance == null) {
                    instance = new TrackManager();
                }
            }
        }
        return instance;
    }

    // 自身的透明页面不参与前后台统计
    public static boolean isExcludedActivity(Activity activity) {
        return activity instanceof OtherActivity || activity instanceof OtherActivity2;
    }

    /**
     * These static setters return the value they write; ActivityTracker uses them only for the
     * assignment.
     */
    public static boolean setScreenOn(TrackManager mgr, boolean screenOn) {
        mgr.screenInteractive = screenOn;
        return screenOn;
    }

    public static boolean setKeyguardLocked(TrackManager mgr, boolean keyguardLocked) {
        mgr.keyguardLocked = keyguardLocked;
        return keyguardLocked;
    }

    public static boolean setPendingPause(TrackManager mgr, boolean pendingPause) {
        mgr.pendingPause = pendingPause;
        return pendingPause;
    }

    /**
     * Returns midnight at the start of the day of ms, in the default time zone. For example, 23:59
     * on one day and 00:01 on the next give different results.
     */
    public final long getDayStart(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public void checkInitialized() {
        // oaid may be empty but not null, while channelId and logType must be non-empty.
        if (context == null || TextUtils.isEmpty(channelId) || oaid == null || TextUtils.isEmpty(logType)) {
            throw new IllegalStateException("请先初始化 TrackDataUtils.getInstance().init");
        }
    }

    public void reportRisk(JsonObject data) {
        // The check sits outside the try, so an uninitialized call throws to the caller; later
        // errors are only printed.
        checkInitialized();
        try {
            data.addProperty("eventType", "risk");
            data.addProperty("logType", logType);
            data.addProperty("pVersion", pVersion);
            data.addProperty("oaid", oaid);
            enqueue(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The only init check is the one inside enqueue, which logs and drops the event; a null adType
     * throws inside the try and is only printed.
     */
    public void reportTouchEvent(JsonObject data, RealADType adType) {
        try {
            if (data == null) {
                return;
            }
            data.addProperty("eventType", "touchEvent");
            data.addProperty("logType", logType);
            data.addProperty("adType", adType.name());
            data.addProperty("oaid", oaid);
            enqueue(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportEvent(String event, JsonObject data) {
        checkInitialized();
        try {
            if (data == null) {
                return;
            }
            // Only the event name and pVersion are added here; this method sets no eventType,
            // logType or oaid and ignores errors silently.
            data.addProperty("eventName", event);
            data.addProperty("pVersion", pVersion);
            enqueue(data);
        } catch (Exception ignored) {
        }
    }

    // 补齐公共字段后入批量队列，由定时器批量上传
    public void enqueue(JsonObject data) {
        try {
            // A deep copy of extraData replaces any the caller set, so later changes to the shared
            // object don't alter queued events.
            if (extraData != null) {
                if (data.has("extraData")) {
                    data.remove("extraData");
                }
                data.add("extraData", extraData.deepCopy());
            }
            // The check comes after the extraData merge, so an uninitialized call has already
            // changed data before it is dropped to the error log.
            checkInitialized();
            data.addProperty("currentTimeMillis", System.currentTimeMillis());
            synchronized (queueLock) {
                pendingQueue.offer(data);
                // 超出上限则丢弃最旧一条
                if (pendingQueue.size() > QUEUE_CAP) {
                    // The cap is applied after the offer: the 61st pending item pushes out the
                    // oldest, so at most 60 stay queued.
                    pendingQueue.poll();
                }
                // flushQueue(false) still honours retryAfterElapsed; during that window it returns
                // with items still queued and flushScheduled cleared, so the next enqueue
                // schedules a timer.
                if (pendingQueue.size() >= FLUSH_SIZE) {
                    flushQueue(false);
                } else if (!flushScheduled) {
                    // 1秒后批量上传
                    flushScheduled = true;
                    ThreadPoolTaskManager.getInstance().schedule(new FlushTask(this), 1000L);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e, StringBuilders.create("trackDataUpload err: "));
        }
    }

    public final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // A null intent gives an empty action, which falls to the else branch and changes
            // nothing.
            String action = intent != null ? intent.getAction() : "";
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenInteractive = false;
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenInteractive = true;
                // Screen on does not mean unlocked, so the keyguard is read from the system;
                // USER_PRESENT clears it later.
                keyguardLocked = isKeyguardLocked();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                keyguardLocked = false;
            } else {
                return;
            }
            onStateChanged();
        }
    };

    public final void onStateChanged() {
        boolean wentBg = false;
        long nowElapsed = 0L;
        synchronized (stateLock) {
            // Foreground needs all four conditions: screen on, keyguard unlocked, and at least one
            // resumed and one started tracked activity.
            boolean nowForeground = screenInteractive && !keyguardLocked && resumedCount > 0 && startedActivityCount > 0;
            if (nowForeground != foreground) {
                // Time up to this moment is charged to the old state before the flag flips.
                accumulateDuration();
                foreground = nowForeground;
                // nowElapsed takes the same value, so the slot marked on going to background is
                // the exact moment of the switch.
                backgroundSinceElapsed = foreground ? 0L : SystemClock.elapsedRealtime();
                wentBg = !foreground;
                nowElapsed = backgroundSinceElapsed;
            }
        }
        // 首次进前台：建立会话基准
        if (foreground) {
            // sessionStartElapsed 0 means no session yet; this starts one when foreground first
            // comes after a session left unset in background.
            synchronized (slotsLock) {
                if (sessionStartElapsed == 0L) {
                    sessionStartElapsed = SystemClock.elapsedRealtime();
                    sessionStartWall = System.currentTimeMillis();
                    slots.set(0);
                }
            }
        }
        // hasBg is false only when called after an hour or more in background; then the heartbeat
        // is cancelled until a later state change schedules it again.
        boolean hasBg = foreground || !isBackgroundTooLong();
        if (!hasBg) {
            cancelHeartbeat();
        } else {
            long interval = foreground ? HEARTBEAT_FG_MS : HEARTBEAT_BG_MS;
            // 尚未排心跳或间隔变化时才重排
            if (heartbeatTaskId < 0L || heartbeatIntervalMs != interval) {
                cancelHeartbeat();
                heartbeatIntervalMs = interval;
                heartbeatTaskId = ThreadPoolTaskManager.getInstance().scheduleWithFixedDelay(new HeartbeatTask(this), interval, interval);
            }
        }
        // 刚进入后台立即上报一次心跳并强制flush队列
        if (wentBg) {
            // Marks the switch moment, reports once, and force-flushes so queued events go out
            // even during a retry window.
            markSlot(nowElapsed);
            reportHeartbeat(false);
            flushQueue(true);
        }
    }

    public final void flushQueue(boolean force) {
        ArrayList<JsonObject> batch;
        synchronized (queueLock) {
            // Cleared first, so even a skipped flush lets the next enqueue schedule a new timer.
            flushScheduled = false;
            // 未到允许时间时跳过（除非强制）
            if (!force && SystemClock.elapsedRealtime() < retryAfterElapsed) {
                return;
            }
            // The queue is copied and emptied under the lock, so new events can be queued while
            // this batch uploads; the batch is handed to UploadCallback with the request.
            batch = new ArrayList<>(pendingQueue);
            pendingQueue.clear();
        }
        if (batch.isEmpty()) {
            return;
        }
        String url = buildUploadUrl();
        JsonArray array = new JsonArray();
        for (JsonObject item : batch) {
            array.add(item);
        }
        if (MyLog.isShowLog) {
            MyLog.d("trackDataUpload batch(" + batch.size() + ")：" + array);
        }
        HttpManager.postJsonNoRetry(url, array.toString(), new UploadCallback(this, batch));
    }

    public final void accumulateDuration() {
        // Zero means no baseline yet. Nothing is counted until init or resetSession sets one.
        if (lastStateElapsed == 0L) {
            return;
        }
        // Callers hold stateLock, since the counters and baseline have no other guard.
        long now = SystemClock.elapsedRealtime();
        long delta = now - lastStateElapsed;
        // A non-positive delta leaves the baseline unchanged.
        if (delta <= 0) {
            return;
        }
        if (foreground) {
            foregroundDuration += delta;
        } else {
            backgroundDuration += delta;
        }
        // Moving the baseline counts each interval once; for example, a baseline of 10,000 and a
        // now of 13,500 add 3,500 ms and move the baseline to 13,500.
        lastStateElapsed = now;
    }

    public final void markSlot(long elapsed) {
        synchronized (slotsLock) {
            if (sessionStartElapsed == 0L) {
                return;
            }
            long diff = elapsed - sessionStartElapsed;
            // Integer division maps the offset to a slot, so 23,999 ms is slot 4; offsets before
            // the session start give a negative index and are ignored.
            int idx = (int) (diff / (SLOT_SEC * 1000L));
            if (idx >= 0) {
                slots.set(idx);
            }
        }
    }

    public final void sendCrashNowSync(JsonObject msg) {
        try {
            // 先立即入队，保证本次要上传
            synchronized (queueLock) {
                // Queued directly, without the common fields or the init check that enqueue adds.
                pendingQueue.offer(msg);
                if (pendingQueue.size() > QUEUE_CAP) {
                    pendingQueue.poll();
                }
            }
            // 在新线程里flush，并等待其完成
            final CountDownLatch latch = new CountDownLatch(1);
            // The flush runs on a new thread while this one waits on the latch, so the caller
            // waits until the upload ends or 11 seconds pass, whichever comes first.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        flushNowSync(TrackManager.this);
                    } finally {
                        latch.countDown();
                    }
                }
            }, "track-crash-flush").start();
            // 最多等 11 秒
            latch.await(11, TimeUnit.SECONDS);
        } catch (Exception e) {
            ErrorLogger.log(e, StringBuilders.create("sendCrashNowSync err: "));
        }
    }

    // 同步上传当前队列中的全部事件
    public static void flushNowSync(TrackManager mgr) {
        try {
            ArrayList<JsonObject> batch;
            synchronized (mgr.queueLock) {
                mgr.flushScheduled = false;
                batch = new ArrayList<>(mgr.pendingQueue);
                mgr.pendingQueue.clear();
            }
            if (batch.isEmpty()) {
                return;
            }
            JsonArray array = new JsonArray();
            for (JsonObject item : batch) {
                array.add(item);
            }
            if (MyLog.isShowLog) {
                MyLog.d("flushNowSync batch(" + batch.size() + ")：" + array);
            }
            HttpManager.executePostJsonNoRetry(mgr.buildUploadUrl(), array.toString());
        } catch (Exception e) {
            ErrorLogger.log(e, StringBuilders.create("flushNowSync err: "));
        }
    }

    // 会话ID：当前时间戳加8位随机字符
    public final String generateSessionId() {
        long ts = System.currentTimeMillis();
        Random random = new Random();
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(8);
        for (int i = 0; i < 8; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return String.format(Locale.US, "%d%s", ts, sb.toString());
    }

    /**
     * Needs context to be set; the package name and channel id are added without URL encoding.
     */
    public final String buildUploadUrl() {
        return "https://openapi.tracking.example/SDKBase/loghub/v2/addRawJsonArray" + "?gameId=" + context.getPackageName() + "&channelId=" + channelId;
    }

    public final boolean isBackgroundTooLong() {
        long since = backgroundSinceElapsed;
        // 0 means foreground, which never counts as too long. For example, background since 1,000
        // ms becomes too long at 3,601,000 ms.
        return since > 0L && (SystemClock.elapsedRealtime() - since) >= MAX_BG_REPORT_MS;
    }

    public final boolean isKeyguardLocked() {
        try {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            return km != null && km.isKeyguardLocked();
        } catch (Exception e) {
            ErrorLogger.log(e, StringBuilders.create("isKeyguardLocked err: "));
            return false;
        }
    }

    public final void resetSession() {
        synchronized (stateLock) {
            foregroundDuration = 0L;
            backgroundDuration = 0L;
            // Durations restart from zero with a fresh baseline, which is also what lets
            // accumulation start after init.
            lastStateElapsed = SystemClock.elapsedRealtime();
        }
        synchronized (slotsLock) {
            // A new session starts at once only in foreground; in background it stays unset until
            // onStateChanged sees foreground.
            if (foreground) {
                sessionStartElapsed = SystemClock.elapsedRealtime();
                sessionStartWall = System.currentTimeMillis();
            } else {
                sessionStartElapsed = 0L;
                sessionStartWall = 0L;
            }
            slots.clear();
            if (foreground) {
                slots.set(0);
            }
            sessionId = generateSessionId();
            // Clearing the snapshot makes the next heartbeat report even if its numbers match the
            // last one.
            lastHeartbeatSnapshot = "";
        }
    }

    public final void reportHeartbeat(boolean forceReset) {
        boolean shouldReset = false;
        // After an hour in background, a heartbeat returns with nothing sent and no reset.
        if (!foreground && isBackgroundTooLong()) {
            return;
        }
        synchronized (slotsLock) {
            if (sessionStartElapsed == 0L) {
                return;
            }
            if (forceReset) {
                // forceReset only marks the current slot; it does not force the session reset.
                markSlot(SystemClock.elapsedRealtime());
            }
            long nowWall = System.currentTimeMillis();
            long todayStart = getDayStart(nowWall);
            long newSessionStart = getDayStart(sessionStartWall);
            boolean crossDay = todayStart != newSessionStart;
            boolean clockBackward = false;
            long wallDiff = nowWall - sessionStartWall;
            long elapsedDiff = SystemClock.elapsedRealtime() - sessionStartElapsed;
            // If the wall-clock and elapsed time since the session start differ by more than 2
            // minutes, the wall clock was changed, so the day comparison may be false.
            if (Math.abs(wallDiff - elapsedDiff) > 120000L) {
                clockBackward = true; // 检测到时钟变动
            }
            // A day change resets the session unless the clock moved; even then it resets once the
            // highest marked slot passes 34,560, which is two days of 5 s slots.
            if (crossDay && (!clockBackward || (slots.length() > 2 * 86400 / SLOT_SEC))) {
                shouldReset = true;
            }
        }
        // 没有oaid时不上报
        try {
            if (!TextUtils.isEmpty(oaid)) {
                long reportStartElapsed;
                long reportStartWall = 0L;
                byte[] slotSnapshot = new byte[0];
                // Start time and slot bits are copied together under slotsLock, so the report is
                // built from one consistent view.
                synchronized (slotsLock) {
                    reportStartElapsed = sessionStartElapsed;
                    if (reportStartElapsed != 0L) {
                        reportStartWall = sessionStartWall;
                        slotSnapshot = slots.toByteArray();
                    }
                }
                // 会话已结束时不上报
                if (reportStartElapsed != 0L) {
                    long fgSnapshot;
                    long bgSnapshot;
                    // 在状态锁内先累计一次，再取前后台时长（秒）
                    synchronized (stateLock) {
                        accumulateDuration();
                        fgSnapshot = foregroundDuration / 1000L;
                        bgSnapshot = backgroundDuration / 1000L;
                    }
                    long totalSnapshot = fgSnapshot + bgSnapshot;
                    // 本次快照与上次心跳一致时不重复上报
                    String snapshot = reportStartWall + ":" + fgSnapshot + ":" + bgSnapshot + ":" + Arrays.toString(slotSnapshot);
                    if (snapshot.equals(lastHeartbeatSnapshot)) {
                        MyLog.d("heartbeat snapshot unchanged, skip redundant report");
                    } else {
                        JsonObject data = new JsonObject();
                        data.addProperty("eventType", "log");
                        data.addProperty("logType", logType);
                        data.addProperty("eventName", TrackLogType.heartbeat.name());
                        JsonObject eventValue = new JsonObject();
                        eventValue.addProperty("startTs", reportStartWall);
                        eventValue.addProperty("startElapsed", reportStartElapsed);
                        eventValue.addProperty("elapsedNow", SystemClock.elapsedRealtime());
                        eventValue.addProperty("slotSec", SLOT_SEC);
                        eventValue.addProperty("currentTimeMillis", System.currentTimeMillis());
                        // BitSet.toByteArray is little-endian, so slot n is bit n%8 of byte n/8;
                        // NO_WRAP keeps the Base64 text on one line.
                        String b64 = Base64.encodeToString(slotSnapshot, Base64.NO_WRAP);
                        eventValue.addProperty("slots", b64);
                        eventValue.addProperty("foregroundDuration", fgSnapshot);
                        eventValue.addProperty("backgroundDuration", bgSnapshot);
                        eventValue.addProperty("gameDuration", totalSnapshot);
                        eventValue.addProperty("sessionId", sessionId);
                        eventValue.addProperty("isForeground", foreground);
                        eventValue.addProperty("screenOn", screenInteractive);
                        eventValue.addProperty("keyguardLocked", keyguardLocked);
                        eventValue.addProperty("startedCount", startedActivityCount);
                        eventValue.addProperty("resumedCount", resumedCount);
                        data.add("eventValue", eventValue);
                        data.addProperty("oaid", oaid);
                        // The snapshot is saved before enqueue, so an identical next heartbeat is
                        // skipped even if this enqueue fails.
                        lastHeartbeatSnapshot = snapshot;
                        enqueue(data);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reset comes after the report, so the old session's final numbers are queued first.
        if (shouldReset) {
            resetSession();
        }
    }

    public final void cancelHeartbeat() {
        if (heartbeatTaskId >= 0) {
            ThreadPoolTaskManager.getInstance().cancelTask(heartbeatTaskId);
            heartbeatTaskId = -1L;
        }
        // The interval is zeroed along with the task id, so onStateChanged always schedules anew
        // after a cancel.
        heartbeatIntervalMs = 0L;
    }

    /**
     * Runs once after init has set the starting state: in foreground the session starts now, and
     * the heartbeat is scheduled for that state.
     */
    public final void afterInit() {
        synchronized (stateLock) {
            // For an initial background state, this makes the one-hour background limit count from
            // init.
            backgroundSinceElapsed = foreground ? 0L : SystemClock.elapsedRealtime();
        }
        if (foreground) {
            synchronized (slotsLock) {
                sessionStartElapsed = SystemClock.elapsedRealtime();
                sessionStartWall = System.currentTimeMillis();
                slots.set(0);
            }
        }
        heartbeatIntervalMs = foreground ? HEARTBEAT_FG_MS : HEARTBEAT_BG_MS;
        heartbeatTaskId = ThreadPoolTaskManager.getInstance().scheduleWithFixedDelay(new HeartbeatTask(this), heartbeatIntervalMs, heartbeatIntervalMs);
    }
}
