package rs.wm.appbuilder.library.utils;

/**
 * * ALog is a utility class used to simplify logging which can be enabled or disabled in app.
 *
 */
public class ALog {
    /**
     * Levels are compared by number, and a message prints when its level is at or above the
     * minimum. DEBUG is 1 and INFO is 2, so debug ranks below info.
     */
    public static final int VERBOSE = 0, INFO = 2, DEBUG = 1, WARNING = 3, ERROR = 4;
    /**
     * The default of VERBOSE (0) lets every level through until setLevel raises it.
     */
    private static int level = VERBOSE;
    private static boolean enabled = true;
    private static String tag = "APPBUILDER";

    /**
     * @return The minimum logging level.
     */
    public static int getLevel() {
        return level;
    }

    /**
     * Sets the minimum logging level.
     *
     * @param loggingLevel - minimum logging level
     */
    public static void setLevel(int loggingLevel) {
        level = loggingLevel;
    }

    /**
     * @return Is the ALog enabled
     */

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Enable or disable ALog.
     *
     * @param isEnabled <code>true</code> enables the logging, <code>false</code> disables it.
     */
    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    /**
     * @return Tag which is used in printing logs
     */
    public static String getTag() {
        return tag;
    }

    /**
     * Set the logging tag manually
     *
     * @param loggingTag
     */
    public static void setTag(String loggingTag) {
        tag = loggingTag;
    }

    /**
     * Is the logging level enabled.
     *
     * @param level Logging level
     * @return <code>true</code> if the logging is enabled for provided level.
     */
    public static boolean isEnabled(int level) {
        // Both the global switch and the threshold must pass. With the level at WARNING (3), i()
        // at INFO (2) is dropped and e() at ERROR (4) prints.
        return enabled && level >= ALog.level;
    }

    public static void d(String msg) {
        if (ALog.isEnabled(DEBUG)) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void i(String msg) {
        if (ALog.isEnabled(INFO)) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void v(String msg) {
        if (ALog.isEnabled(VERBOSE)) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void w(String msg) {
        if (ALog.isEnabled(WARNING)) {
            android.util.Log.w(tag, msg);
        }
    }

    public static void e(String msg) {
        if (ALog.isEnabled(ERROR)) {
            android.util.Log.e(tag, msg);
        }
    }

    public static void e(String msg, Throwable e) {
        if (ALog.isEnabled(ERROR)) {
            android.util.Log.e(tag, msg, e);
        }
    }

    /**
     * The prefix is the runtime class's simple name, so a subclass instance logs under its own
     * name. objSource must not be null.
     */
    public static void d(Object objSource, String msg) {
        ALog.d(objSource.getClass(), msg);
    }

    /**
     * The prefixed string is built before the level check, so the concatenation runs even when the
     * message is dropped.
     */
    public static void d(Class<?> clazz, String msg) {
        d(clazz.getSimpleName() + ": " + msg);
    }

    public static void i(Object objSource, String msg) {
        ALog.i(objSource.getClass(), msg);
    }

    public static void i(Class<?> clazz, String msg) {
        i(clazz.getSimpleName() + ": " + msg);
    }

    public static void v(Object objSource, String msg) {
        ALog.v(objSource.getClass(), msg);
    }

    public static void v(Class<?> clazz, String msg) {
        v(clazz.getSimpleName() + ": " + msg);
    }

    public static void w(Object objSource, String msg) {
        ALog.w(objSource.getClass(), msg);
    }

    public static void w(Class<?> clazz, String msg) {
        w(clazz.getSimpleName() + ": " + msg);
    }

    public static void e(Class<?> clazz, String msg, Throwable e) {
        e(clazz.getSimpleName() + ": " + msg, e);
    }

    public static void e(Class<?> clazz, String msg) {
        e(clazz.getSimpleName() + ": " + msg);
    }

    public static void e(Object objSource, String msg, Throwable e) {
        ALog.e(objSource.getClass(), msg, e);
    }

    public static void e(Object objSource, String msg) {
        ALog.e(objSource.getClass(), msg);
    }

    /**
     * Logs at ERROR under the fixed message "Exception".
     */
    public static void e(Throwable e) {
        ALog.e("Exception", e);
    }
}
