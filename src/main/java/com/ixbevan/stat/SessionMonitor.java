/*
 * Polls once a second whether the app's process is in the foreground, and keeps the current and
 * previous session ids in GlobalConfig. Both ids are cleared first, and SessionMonitorStarter runs
 * initSession on its own thread. While in the foreground the loop refreshes the session, records
 * session-id changes and flushes SessionStore periodically. On leaving the foreground it schedules
 * a session check. The loop ends only through a logged exception or error.
 */
package com.ixbevan.stat;

import android.app.ActivityManager;

class SessionMonitor extends Thread {
    public void run() {
        try {
            GlobalConfig.currentSession = "";
            GlobalConfig.lastSession = "";
            SessionMonitorStarter starter = new SessionMonitorStarter(this);
            starter.start();
            boolean wasActive = true;

            boolean active;
            int tick;
            for(tick = 1; true; wasActive = active) {
                if(StatUtils.getSessionState(GlobalConfig.appContext) == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    GlobalConfig.currentSession = StatUtils.getSessionId(GlobalConfig.appContext);
                    active = true;
                } else {
                    GlobalConfig.currentSession = "";
                    active = false;
                }

                if(active) {
                    GlobalConfig.refreshSession(GlobalConfig.appContext);
                    // On a change of session id, the new id is recorded and the previous one is
                    // set with 0L.
                    if(!GlobalConfig.currentSession.equals(GlobalConfig.lastSession)) {
                        GlobalConfig.activityRecord.set(GlobalConfig.currentSession);
                        GlobalConfig.activityRecord.set(GlobalConfig.lastSession, 0L);
                    }
                }

                sleep(1000L);
                // flush the session store every few seconds while a session is active
                if(active && ++tick > 5) {
                    SessionStore.flush(GlobalConfig.appContext, false);
                    // tick starts at 1 and counts only active passes: they raise it to 2, 3, 4, 5,
                    // then 6, which exceeds 5, so every fifth active pass flushes and resets it.
                    tick = 1;
                }

                // Fires once on the step from foreground to background, not on every inactive
                // pass.
                if(!active && wasActive) {
                    GlobalConfig.scheduleSessionCheck(GlobalConfig.appContext, true, 1000L);
                }

                GlobalConfig.lastSession = GlobalConfig.currentSession;
            }
        } catch (Exception e) {
            Logger.logException(GlobalConfig.TAG, e);
        } catch (Error e) {
            Logger.logError(GlobalConfig.TAG, e);
        }

    }
}
