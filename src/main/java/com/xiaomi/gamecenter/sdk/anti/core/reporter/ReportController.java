package com.xiaomi.gamecenter.sdk.anti.core.reporter;

/**
 * Drives the play-time report loop.
 */
public interface ReportController {
    /** Starts (or keeps) reporting for the foreground package. */
    void startReport(String packageName);

    /** Stops the loop; with {@code clearStateInfo} the last report also clears the state info. */
    void stopReport(boolean clearStateInfo);

    /** Frees what the controller holds. */
    void release();
}
