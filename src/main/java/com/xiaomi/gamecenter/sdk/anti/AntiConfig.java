/*
 * Holds the anti-addiction settings as mutable statics shared by the whole SDK, each starting at
 * the default below until it is set. Durations are built from MINUTE and HOUR. For example, 90 *
 * MINUTE is 5 400 000 ms, and 22 * HOUR as a time of day is 79 200 000 ms after midnight.
 */
package com.xiaomi.gamecenter.sdk.anti;

/**
 * 防沉迷配置. Defaults apply until {@code InitRequester} fills them from the server's init answer.
 * All times are in ms; curfew, forbidden and EARLIEST/LATEST times are ms since local midnight.
 */
public class AntiConfig {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /** Whether anti-addiction applies at all. */
    public static boolean enabled = true;
    /** The server asks the game service app to turn its own anti-addiction off. */
    public static boolean DISABLE_ANTI = false;
    /** Set when the report loop starts; stopping the loop does nothing before. */
    public static boolean isStarted = false;
    /** Set once the anti facade or the init answer has configured the SDK. */
    public static boolean initialized = false;

    /**
     * Play time allowed on an ordinary day and on a holiday: 90 and 180 minutes by default.
     */
    public static long dailyLimitMillis = 90 * MINUTE;
    public static long holidayLimitMillis = 180 * MINUTE;
    /**
     * Start 22:00 is later than end 08:00, so the curfew span crosses midnight.
     */
    public static long curfewStartMillis = 22 * HOUR;
    public static long curfewEndMillis = 8 * HOUR;

    /**
     * Same defaults as the curfew pair above, held in a separate set of fields.
     */
    public static long forbiddenStart = 22 * HOUR;
    public static long forbiddenEnd = 8 * HOUR;
    public static long WEEKDAY_PLAY_LIMIT = 90 * MINUTE;
    /**
     * The weekend default is twice the weekday one: 180 against 90 minutes.
     */
    public static long WEEKEND_PLAY_LIMIT = 180 * MINUTE;
    public static long EARLIEST_PLAY_TIME = 8 * HOUR;
    public static long LATEST_PLAY_TIME = 22 * HOUR;

    public static String defaultOkText = "退出游戏";
    /** The real-name status page. */
    public static String ALERT_URL = "https://static.g.mi.com/pages/realname/index.html";
    /** Where the alert's OK button leads in jump mode: the game center. */
    public static String JUMP_URI = "migamecenter://home";
}
