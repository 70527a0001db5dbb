/*
 * Fluent holder for a server timestamp: build creates an instance, and setServerTimestamp returns
 * that same instance for chaining.
 */
package com.huawei.agconnect.cloud.database;

public final class ServerStatus {
    private long serverTimestamp;

    private ServerStatus() {
    }

    public static ServerStatus build() {
        return new ServerStatus();
    }

    public ServerStatus setServerTimestamp(Long serverTimestamp) {
        // A null timestamp is stored as 0, so callers cannot tell null apart from an explicit 0.
        if(serverTimestamp == null){
            this.serverTimestamp = 0L;
        }
        else {
            this.serverTimestamp = serverTimestamp;
        }
        return this;
    }

    public long getServerTimestamp() {
        return serverTimestamp;
    }
}
