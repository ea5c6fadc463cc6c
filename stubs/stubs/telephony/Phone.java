/*
 * Stand-in for the modem's OEM RIL access (com.android.internal.telephony.Phone of a 2.x phone
 * process). There is no modem on this host: it keeps every OEM raw request it was sent, in order,
 * and answers a request that carries a response Message with the reply a test or run queued, or
 * with an exception when none was queued. It computes nothing itself.
 */
package stubs.telephony;

import android.os.AsyncResult;
import android.os.Message;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class Phone {
    private final List<byte[]> mRequests = new ArrayList<byte[]>();
    private final Deque<byte[]> mReplies = new ArrayDeque<byte[]>();
    private final String mEsn = "00000000";

    public synchronized void invokeOemRilRequestRaw(byte[] data, Message response) {
        mRequests.add(data == null ? null : data.clone());
        if (response == null) {
            return;
        }
        byte[] reply = mReplies.poll();
        AsyncResult.forMessage(response, reply,
                reply == null ? new RuntimeException("no modem reply") : null);
        response.sendToTarget();
    }

    /**
     * Always the same value in this stub, unlike Android, where getEsn returns the ESN that the
     * modem reports.
     */
    public String getEsn() {
        return mEsn;
    }

    /** Every request received so far, oldest first. */
    public synchronized List<byte[]> getRequests() {
        return new ArrayList<byte[]>(mRequests);
    }

    /** The reply the modem gives to the next request that asks for one. */
    public synchronized void queueReply(byte[] reply) {
        mReplies.add(reply);
    }

    /** Forgets the requests and queued replies. */
    public synchronized void reset() {
        mRequests.clear();
        mReplies.clear();
    }
}
