package com.xiaomi.gamecenter.sdk.anti.core.reporter;

/**
 * Drives the play-time report loop.
 */
public interface ReportController {
    /** Starts (or keeps) reporting for the foreground package. */
    void startReport(String packageName);

    /** Stops the loop; {@code active} tells whether reporting may resume later. */
    void stopReport(boolean active);

    /** Frees what the controller holds. */
    void release();
}
