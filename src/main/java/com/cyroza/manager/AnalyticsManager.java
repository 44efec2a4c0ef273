package com.cyroza.manager;

import org.json.JSONObject;

/**
 * The game's reports to the BI server.
 */
public interface AnalyticsManager {

    /** 0: the player entered the game (game info and the heartbeat). */
    void analyticsUser(int analyticsType, GameUserInfo gameUserInfo);

    /** 11: a tutorial step; 12: one heartbeat. */
    void analyticsBI(int analyticsType, GameUserInfo gameUserInfo);

    /**
     * A plain holder with public fields. Any field that is not set stays null.
     */
    class GameUserInfo {
        public String gameUserId;
        public String userId;
        public String gameUserName;
        public String serverId;
        public String registTime;
        public String firstexperienceStep;
        public String subStep;
    }

    /**
     * One client log line for /v1/user/game_client_log_report.
     */
    class LogReportInfo {
        /**
         * All three fields start null until set.
         */
        private String logKey;
        private String logLevel;
        private JSONObject logMsg;

        /**
         * These reports stop while PTNetworkClientURLConnectionImpl.log_status is "0".
         */
        public String getLogKey() {
            return logKey;
        }

        public void setLogKey(String logKey) {
            this.logKey = logKey;
        }

        public String getLogLevel() {
            return logLevel;
        }

        public void setLogLevel(String logLevel) {
            this.logLevel = logLevel;
        }

        public JSONObject getLogMsg() {
            return logMsg;
        }

        public void setLogMsg(JSONObject logMsg) {
            this.logMsg = logMsg;
        }
    }
}
