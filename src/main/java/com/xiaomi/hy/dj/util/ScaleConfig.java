/*
 * Eager singleton holding two fixed percentages; both are final and set to 100, so the getters
 * always return 100.
 */
package com.xiaomi.hy.dj.util;

/**
 * 支付宝签约扣款比例（百分比），签约提示弹窗显示为 scale / 100。
 */
public class ScaleConfig {

    /**
     * Built when the class loads, so getInstance needs no lock.
     */
    private static final ScaleConfig INSTANCE = new ScaleConfig();

    /** 首次扣款比例 */
    private final int firstScale = 100;

    /** 后续扣款比例 */
    private final int secondScale = 100;

    private ScaleConfig() {
    }

    public static ScaleConfig getInstance() {
        return INSTANCE;
    }

    public int getFirstScale() {
        return firstScale;
    }

    public int getSecondScale() {
        return secondScale;
    }
}
