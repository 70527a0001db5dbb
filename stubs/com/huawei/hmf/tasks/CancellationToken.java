/*
 * Stand-in for the vendor task library com.huawei.hmf.tasks: a cancellation token.
 */
package com.huawei.hmf.tasks;

import java.util.ArrayList;
import java.util.List;

/** Runs its actions once, when its source cancels; an action added after that runs at once. */
public class CancellationToken {
    private final List<Runnable> actions = new ArrayList<>();
    private boolean canceled;

    CancellationToken() {
    }

    void onCancel(Runnable action) {
        synchronized (actions) {
            if (!canceled) {
                actions.add(action);
                return;
            }
        }
        action.run();
    }

    void cancel() {
        synchronized (actions) {
            if (canceled) {
                return;
            }
            canceled = true;
        }
        for (Runnable action : actions) {
            action.run();
        }
    }
}
