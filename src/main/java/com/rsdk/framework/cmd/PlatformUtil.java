package com.rsdk.framework.cmd;

import java.util.UUID;

public class PlatformUtil {

    private static String trace_id;

    /**
     * The id that ties together the reports of this run of the app, made on first use.
     */
    public static synchronized String getTrace_id() {
        // Kept in memory only, so each process start gets a new id: 32 hex characters, the UUID
        // without its dashes.
        if (trace_id == null) {
            trace_id = UUID.randomUUID().toString().replace("-", "");
        }
        return trace_id;
    }
}
