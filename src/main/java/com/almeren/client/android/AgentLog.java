/*
 * Logging helpers that take a tag and any number of parts: join concatenates every non-Throwable
 * part in order, and throwable picks out a Throwable to pass to Log, so logWarn(tag, "sync failed:
 * ", e) logs "sync failed: " with e's stack trace.
 */
package com.almeren.client.android;

import android.util.Log;

/**
 * Writes the agent's messages to android.util.Log. The parts are joined into one message; a
 * Throwable among them is handed to Log with its stack trace.
 */
final class AgentLog {

    private AgentLog() {
    }

    public static void logVerbose(String tag, Object... parts) {
        Log.v(tag, join(parts), throwable(parts));
    }

    public static void logDebug(String tag, Object... parts) {
        Log.d(tag, join(parts), throwable(parts));
    }

    public static void logInfo(String tag, Object... parts) {
        Log.i(tag, join(parts), throwable(parts));
    }

    public static void logWarn(String tag, Object... parts) {
        Log.w(tag, join(parts), throwable(parts));
    }

    public static void logError(String tag, Object... parts) {
        Log.e(tag, join(parts), throwable(parts));
    }

    /**
     * StringBuilder.append writes a null part as "null", so a null value still shows in the
     * message.
     */
    private static String join(Object[] parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            if (!(part instanceof Throwable)) {
                builder.append(part);
            }
        }
        return builder.toString();
    }

    /**
     * Only the first Throwable is handed on; any later ones appear in neither the message nor the
     * trace. With none, Log gets null and prints no trace.
     */
    private static Throwable throwable(Object[] parts) {
        for (Object part : parts) {
            if (part instanceof Throwable) {
                return (Throwable) part;
            }
        }
        return null;
    }
}
