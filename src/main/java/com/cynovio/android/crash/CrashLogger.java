/*
 * Sends crash reports as log entries and blocks the reporting thread until delivery is confirmed
 * or ten seconds pass. sendReport tags each entry with a fresh transaction id and waits on lock.
 * onLogTransferred wakes the waiter only when the entry's id matches the pending one. Session
 * state picks the entry type, and an optional data adapter adds user fields.
 */
package com.cynovio.android.crash;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.crash.session.CrashSession;
import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.logger.Logger;
import com.cynovio.android.util.TextUtil;

import java.util.Map;
import java.util.UUID;

/**
 * It converts a {@link CrashReport} into a log entry and sends it.
 */
public class CrashLogger implements CrashSender {
    private static final String LOG_TAG = "CynoVioCrashLogger";
    /**
     * Upper bound on how long sendReport blocks: 10 * 1000 ms = 10 seconds.
     */
    private static final long TRANSFER_TIMEOUT_MS = 10 * 1000L;

    private final Object lock = new Object();

    private final Logger logger;
    private final CrashSession session;
    /**
     * Id of the report awaiting confirmation. It is null outside sendReport, so confirmations that
     * arrive after the wait are ignored.
     */
    private String pendingTransactionId;
    private CrashDataAdapter dataAdapter;


    public CrashLogger(Logger logger, CrashSession session) {
        this.logger = logger;
        this.session = session;
    }

    @Override
    public void sendReport(CrashReport report) {
        synchronized (lock) {
            String transactionId = UUID.randomUUID().toString();
            pendingTransactionId = transactionId;

            // The log is sent while lock is held, and onLogTransferred needs lock to notify. A
            // confirmation that arrives before wait starts therefore blocks until wait releases
            // the lock, so it is not lost.
            sendCrashLog(report, transactionId);

            try {
                // Returns on notification, timeout or interrupt. The outcome is not checked, so
                // sendReport returns the same way whether or not the transfer succeeded.
                lock.wait(TRANSFER_TIMEOUT_MS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            pendingTransactionId = null;
        }
    }

    void sendCrashLog(CrashReport report, String transactionId) {
        String sessionId = null;
        if (session.isActive()) {
            sessionId = session.getSessionId();
        }

        String type = "CRASH";

        // A missing session id, from an inactive session or an empty id, marks the crash as coming
        // from the inactivated state.
        if (TextUtil.isEmpty(sessionId)) {
            type = "CRASH_FROM_INACTIVATED_STATE";
        }

        Map<String, Object> userFields = null;
        if (dataAdapter != null) {
            userFields = dataAdapter.getUserFields();
        }

        CrashLogEntry entry = new CrashLogEntry.Builder()
                .type(type)
                .message(report.getMessage())
                .source(report.getSource())
                .engine(report.getEngine())
                .dumpPath(report.getDumpPath())
                .sessionId(sessionId)
                .transactionId(transactionId)
                .userFields(userFields)
                .build();
        logger.log(entry);
    }

    /**
     * Responds to the event transferred to the log entry.
     *
     * @param entry the log entry
     */
    public void onLogTransferred(LogEntry entry) {
        String transId = entry.getTransactionId();
        if (transId == null || !transId.equals(pendingTransactionId)) {
            return;
        }

        CynoVioLog.i(LOG_TAG, "Crash log transfer was successful.");

        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * It will add the return value of {@link CrashDataAdapter#getUserFields()} to a log sent in case of a crash.
     *
     * @param dataAdapter data adapter
     */
    public void setDataAdapter(CrashDataAdapter dataAdapter) {
        this.dataAdapter = dataAdapter;
    }
}
