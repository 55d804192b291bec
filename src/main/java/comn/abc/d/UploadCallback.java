package comn.abc.d;

import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.zl.commom.http.HttpManager;
import com.zl.commom.utils.MyLog;

import java.util.ArrayList;

/**
 * Result of a batch upload. A failed batch goes back to the front of the queue, and flushes that
 * are not forced wait RETRY_DELAY_MS.
 */
public class UploadCallback implements HttpManager.Callback {
    static final long RETRY_DELAY_MS = 30000L;

    private final TrackManager mgr;
    private final ArrayList<JsonObject> batch;

    public UploadCallback(TrackManager mgr, ArrayList<JsonObject> batch) {
        this.mgr = mgr;
        this.batch = batch;
    }

    @Override
    public void onSuccess(String body) {
        mgr.lastSentMillis = System.currentTimeMillis();
        mgr.lastSendElapsed = SystemClock.elapsedRealtime();
        mgr.retryAfterElapsed = 0L;
        if (MyLog.isShowLog) {
            MyLog.d("trackDataUpload ok(" + batch.size() + ")：" + body);
        }
    }

    @Override
    public void onFailure(Exception e) {
        synchronized (mgr.queueLock) {
            ArrayList<JsonObject> queued = new ArrayList<>(batch);
            queued.addAll(mgr.pendingQueue);
            mgr.pendingQueue.clear();
            // The oldest events are dropped beyond the queue cap.
            int from = Math.max(0, queued.size() - TrackManager.QUEUE_CAP);
            mgr.pendingQueue.addAll(queued.subList(from, queued.size()));
            mgr.retryAfterElapsed = SystemClock.elapsedRealtime() + RETRY_DELAY_MS;
        }
        ErrorLogger.log(e, StringBuilders.create("trackDataUpload failed, " + batch.size() + " events kept: "));
    }
}
