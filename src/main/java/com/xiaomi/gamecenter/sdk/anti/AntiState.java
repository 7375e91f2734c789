/*
 * Anti-addiction states, each tied to an integer level that fromLevel maps back to a constant;
 * AntiStateNotifier puts the level into marquee ids and alert links.
 */
package com.xiaomi.gamecenter.sdk.anti;

/**
 * 此类是标识防沉迷的状态
 */
public enum AntiState {
    /**
     * *************************** 进入退出状态 ***************************  *
     */
    STATE_APP_BACKGROUND(1),
    STATE_APP_FOREGROUND(2),

    /**
     * *************************** 游戏过程中的提醒状态 ***************************  *
     */
    STATE_5_MIN_LEFT(3),
    STATE_10_MIN_LEFT(4),
    STATE_20_MIN_LEFT(5),
    STATE_NO_TIME_LEFT(6),


    /**
     * *************************** 禁止时间状态  ***************************  *
     */
    STATE_5_MIN_TO_10_PM(7),
    STATE_10_MIN_TO_10_PM(8),
    STATE_20_MIN_TO_10_PM(9),
    STATE_CAN_NOT_PLAY(10),
    STATE_VISITOR_NO_TIME_LEFT(12),
    ;


    /**
     * Fixed per constant; levels run 1 to 10, then 12.
     */
    private int level;

    AntiState(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }


    /**
     * Linear scan of values(); levels with no constant, such as 0 or 11, throw
     * IllegalArgumentException instead of returning null.
     */
    public static AntiState fromLevel(int level) {
        AntiState[] states = values();
        for (AntiState state : states) {
            if (state.level == level) {
                return state;
            }
        }
        throw new IllegalArgumentException(level + " is not a type of MiAntiState");
    }

}
