/*
 * Stand-in for the AGConnect cloud function client (com.huawei.agconnect.function) and its server.
 * The server here knows the one function the app calls, generateemailalert: it records each mail it
 * is asked to send (written to the log and kept for getSentMails) instead of mailing it.
 */
package com.huawei.agconnect.function;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AGConnectFunction {
    private static final AGConnectFunction INSTANCE = new AGConnectFunction();
    static final List<Map<String, String>> SENT_MAILS = new ArrayList<>();

    private AGConnectFunction() {
    }

    public static AGConnectFunction getInstance() {
        return INSTANCE;
    }

    /** name is the function and its version, as "generateemailalert-$latest". */
    public FunctionCallable wrap(String name) {
        return new FunctionCallable(name);
    }

    /** The mails recorded so far, oldest first; each has the keys to, subject and content. */
    public static synchronized List<Map<String, String>> getSentMails() {
        return new ArrayList<>(SENT_MAILS);
    }
}
