/*
 * Collects analytics events, groups them into numbered batches per session and uploads stored
 * batch files. log only queues a task. The first enqueue while scheduled is false posts message 1,
 * so a burst of events posts one message. flush replaces any pending message 2 with a fresh one.
 * handleFlushMessage runs a FlushTask on a single-thread executor, so flushes never overlap. A gap
 * longer than SESSION_TIMEOUT before an event starts a new session id and restarts batch numbering
 * at 0.
 */
package app.analytics;

import android.content.Context;

import app.analytics.util.net.NetworkState;

import java.io.File;
import java.io.IOException;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Logs events into batches on its own thread, stores each batch as a file and uploads the stored
 * files to the given address when online. Must be made on a thread with a Looper (the main thread).
 */
public class DefaultAnalyticsLogger implements EventLogger {
    // A session ends after this long without events; the next event starts a new session id.
    private static final long SESSION_TIMEOUT = 30 * 60 * 1000;

    final LoggerHandler handler;
    final AnalyticsStorage storage;
    final BatchUploader uploader;
    /**
     * Only the caller whose compareAndSet flips this from false to true posts message 1, so
     * enqueues that race each other post a single message.
     */
    final AtomicBoolean scheduled = new AtomicBoolean();
    final Queue<Runnable> queue = new ConcurrentLinkedQueue<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Context context;
    private final String appId;
    private final String appVersion;
    private final String buildNumber;
    private final String deviceId;
    private final String uid;
    private UUID sessionId = UUID.randomUUID();
    /**
     * Number the next new batch takes; newBatch post-increments it, so the batches of one session
     * are numbered 0, 1, 2 and so on.
     */
    private int sequence;
    /**
     * Starts at construction, so an event made more than 30 minutes after creation already rotates
     * the session.
     */
    private long lastEventTime = System.currentTimeMillis();
    /**
     * batch collects the current events; session holds the batch that the last sendBatch handed
     * over.
     */
    Session batch;
    Session session;

    public DefaultAnalyticsLogger(Context context, String address, String appId, String appVersion, String buildNumber,
                                  String deviceId, String uid) {
        NetworkState.init(context);
        this.context = context.getApplicationContext();
        this.handler = new LoggerHandler(this);
        this.storage = new AnalyticsStorage(context);
        this.uploader = new BatchUploader(address);
        this.appId = appId;
        this.appVersion = appVersion;
        this.buildNumber = buildNumber;
        this.deviceId = deviceId;
        this.uid = uid;
        // The first batch takes sequence 0 of the first session.
        this.batch = newBatch();
    }

    private Session newBatch() {
        return new Session(sessionId, sequence++, appId, appVersion, buildNumber, deviceId, uid, sessionId.toString());
    }

    @Override
    public void log(Event event) {
        enqueue(new EventLogTask(this, event));
    }

    @Override
    public void flush() {
        // Removing first leaves at most one flush message queued, so several flush calls made
        // before the handler runs collapse into one.
        handler.removeMessages(2);
        handler.sendEmptyMessage(2);
    }

    void enqueue(Runnable task) {
        queue.add(task);
        if (scheduled.compareAndSet(false, true)) {
            handler.sendEmptyMessage(1);
        }
    }

    void handleFlushMessage() {
        // The executor has one worker thread, so FlushTasks run one at a time in the order their
        // messages arrive.
        executor.execute(new FlushTask(this));
    }

    void processQueue() {
        new QueueFlushTask(this).run();
    }

    /**
     * The gap is measured against the previous event's time, and lastEventTime moves forward only
     * after that check.
     */
    void addEvent(Event event) {
        rotateSession(event.getTime());
        lastEventTime = event.getTime();
    }

    void checkSession() {
        rotateSession(System.currentTimeMillis());
    }

    private void rotateSession(long now) {
        // A gap of 1 800 001 ms exceeds the 1 800 000 ms timeout and rotates the session; a gap of
        // exactly 1 800 000 ms does not.
        if (now - lastEventTime > SESSION_TIMEOUT) {
            sendBatch();
            // The id and sequence must be reset before newBatch, which reads both of them.
            sessionId = UUID.randomUUID();
            sequence = 0;
            batch = newBatch();
        }
    }

    // Hands the current batch over for sending and starts the next one; a batch still waiting
    // from before is stored so that sendPending uploads it.
    void sendBatch() {
        // An empty batch is kept as it is, so no empty batch is handed over and the sequence
        // doesn't advance.
        if (batch.getEvents().isEmpty()) {
            return;
        }
        // Only the batch handed over by the previous call is written to storage here; the one
        // handed over now waits in session.
        if (session != null) {
            try {
                storage.save(session);
            } catch (IOException e) {
                app.logging.Logger.debug("DefaultAnalyticsLogger", "Unable to store batch", e);
            }
        }
        session = batch;
        batch = newBatch();
    }

    void sendPending() {
        // Only files ending in ".batch" are sent. listFiles returns null when the directory is
        // missing or can't be read, and the null check turns that into no work.
        File[] files = AnalyticsUtils.getStorageDir(context).listFiles((dir, name) -> name.endsWith(".batch"));
        if (files != null) {
            for (File file : files) {
                // Uploads run one after another on the calling thread, and each one blocks for its
                // HTTP round trip.
                uploader.upload(file);
            }
        }
    }
}
