/*
 * Keeps a process-wide list of token listeners and tells them when the signed-in uid changes.
 * StoredUser reports a state and uid through notifyTokenChanged. That method drops a repeat of the
 * last uid; otherwise it posts an OnChangedRunnable to the main looper. The runnable builds one
 * TokenImpl and hands it to every registered listener, so callbacks run on the main thread.
 */
package com.huawei.agconnect.auth.internal.storage;

import android.os.Handler;
import android.os.Looper;

import com.huawei.agconnect.auth.internal.TokenImpl;
import com.huawei.agconnect.core.service.auth.OnTokenListener;
import com.huawei.agconnect.core.service.auth.TokenSnapshot;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerManager {

    private static final ListenerManager INSTANCE = new ListenerManager();

    /**
     * A copy-on-write list lets run iterate a snapshot while other threads add or remove
     * listeners.
     */
    private final List<OnTokenListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Last uid reported; it starts at "DEFAULT", so a first report of any other uid, or of null,
     * is delivered.
     */
    private String lastUid = "DEFAULT";

    public static ListenerManager getInstance() {
        return INSTANCE;
    }

    private ListenerManager() {
    }

    public void addListener(OnTokenListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnTokenListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public void notifyTokenChanged(TokenSnapshot.State state, String newUid) {
        if (newUid != null && newUid.equals(lastUid)) {
            return;
        }
        // A null uid counts as a repeat only after a previous null, so two null reports in a row
        // notify once.
        if (newUid == null && lastUid == null) {
            return;
        }
        lastUid = newUid;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new OnChangedRunnable(state, newUid));
    }

    public class OnChangedRunnable implements Runnable {
        final TokenSnapshot.State state;
        final String uid;

        public OnChangedRunnable(TokenSnapshot.State state, String uid) {
            this.state = state;
            this.uid = uid;
        }

        @Override
        public void run() {
            TokenImpl tokenImpl = new TokenImpl(state, uid);
            for (OnTokenListener listener : listeners) {
                listener.onChanged(tokenImpl);
            }
        }
    }
}
