/* Stand-in for the game-center report library's report types (stubs/, not the real library). */
package com.wali.gamecenter.report;

/** Kind of a report; its name() is what travels to the server. */
public enum ReportType {
    MESS
}
