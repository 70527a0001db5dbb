/*
 * Stand-in for the AGConnect core (not served by any registry here): the instance that holds the app
 * context, the options read from assets/agconnect-services.json, and one object per service class.
 */
package com.huawei.agconnect;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class AGConnectInstance {
    private static final String TAG = "AGConnectInstance";

    /** The class that implements each service interface the code asks getService for. */
    private static final Map<String, String> IMPLEMENTATIONS = Map.of(
        "com.huawei.agconnect.core.service.auth.CredentialsProvider",
        "com.huawei.agconnect.auth.internal.AuthProviderImpl",
        "com.huawei.agconnect.core.service.auth.AuthProvider",
        "com.huawei.agconnect.auth.internal.AuthProviderImpl");

    /** Services created by initialize; a class missing from the class path is skipped. */
    private static final String[] STARTUP_SERVICES = {
        "com.huawei.agconnect.cloud.storage.core.AGCStorageContainerService"
    };

    private static volatile AGConnectInstance defaultInstance;

    private final Context context;
    private final AGConnectOptions options;
    private final Map<String, Object> services = new HashMap<>();

    private AGConnectInstance(Context context, AGConnectOptions options) {
        this.context = context;
        this.options = options;
    }

    public static void initialize(Context context) {
        initialize(context, new AGConnectOptionsBuilder());
    }

    /** Makes the default instance; later calls for the same application keep the one made first. */
    public static synchronized void initialize(Context context, AGConnectOptionsBuilder builder) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (defaultInstance != null && defaultInstance.context == app) {
            return;
        }
        defaultInstance = new AGConnectInstance(app, builder.build(app));
        for (String name : STARTUP_SERVICES) {
            try {
                defaultInstance.getService(Class.forName(name));
            } catch (ClassNotFoundException e) {
                Log.i(TAG, "startup service not on the class path: " + name);
            }
        }
    }

    /** The default instance, or null before initialize. */
    public static AGConnectInstance getInstance() {
        return defaultInstance;
    }

    public static AGConnectInstance getInstance(String identifier) {
        AGConnectInstance instance = defaultInstance;
        return instance != null && instance.getIdentifier().equals(identifier) ? instance : null;
    }

    public Context getContext() {
        return context;
    }

    public AGConnectOptions getOptions() {
        return options;
    }

    public String getIdentifier() {
        return options.getIdentifier();
    }

    /**
     * The one object of this instance for a service class (an interface maps to its implementation),
     * made on first use with the constructor (Context, AGConnectInstance), (AGConnectInstance) or ().
     * Null when it can't be made.
     */
    public synchronized <T> T getService(Class<T> type) {
        String name = IMPLEMENTATIONS.getOrDefault(type.getName(), type.getName());
        Object service = services.get(name);
        if (service == null) {
            try {
                service = create(Class.forName(name));
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "can't create service " + name, e);
                return null;
            }
            services.put(name, service);
        }
        return type.cast(service);
    }

    private Object create(Class<?> impl) throws ReflectiveOperationException {
        Class<?>[][] signatures = {{Context.class, AGConnectInstance.class}, {AGConnectInstance.class}, {}};
        Object[][] arguments = {{context, this}, {this}, {}};
        for (int i = 0; i < signatures.length; i++) {
            Constructor<?> constructor;
            try {
                constructor = impl.getDeclaredConstructor(signatures[i]);
            } catch (NoSuchMethodException e) {
                continue;
            }
            constructor.setAccessible(true);
            return constructor.newInstance(arguments[i]);
        }
        throw new NoSuchMethodException(impl.getName() + " has no service constructor");
    }
}
