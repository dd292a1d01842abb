/*
 * Runs GlobalConfig.initSession with the application context on a thread SessionMonitor starts
 * without waiting.
 */
package com.ixbevan.stat;

class SessionMonitorStarter extends Thread {
    final SessionMonitor parentThread;

    SessionMonitorStarter(SessionMonitor monitor) {
        this.parentThread = monitor;
    }

    public void run() {
        GlobalConfig.initSession(GlobalConfig.appContext);
    }
}
