package com.tencent.ysdk.shell.module.report;

/**
 * Reports the outcome of a server call (CGI) to the speed-report server.
 */
public interface ReportInterface {
    void reportCgiRealTime(String command, long startTime, long reqSize, long rspSize, int responseCode);
}
