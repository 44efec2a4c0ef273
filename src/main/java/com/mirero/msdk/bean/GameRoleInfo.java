/*
 * Holds a game role: ids and names of the role and its server, level, extra text, fight value, VIP
 * and the report type. It has plain getters and setters. toString lists every field for logs such
 * as the one in BaseAdapter.submitGameRoleInfo.
 */
package com.mirero.msdk.bean;

/**
 * The game's role as reported to the aggregate SDK. dataType says which report it is: "roleCreate",
 * "enterGame" or "roleUplevel".
 */
public class GameRoleInfo {

    private String role_id;
    private String role_name;
    /**
     * An int here, while MPayParams keeps role_level as text.
     */
    private int role_level;
    private String server_id;
    private String server_name;
    private String role_extra;
    private String role_fightvalue;
    private String role_vip;
    /**
     * Left null unless set, and nothing in this class checks it against the three report names.
     */
    private String dataType;

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public int getRole_level() {
        return role_level;
    }

    public void setRole_level(int role_level) {
        this.role_level = role_level;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getRole_extra() {
        return role_extra;
    }

    public void setRole_extra(String role_extra) {
        this.role_extra = role_extra;
    }

    public String getRole_fightvalue() {
        return role_fightvalue;
    }

    public void setRole_fightvalue(String role_fightvalue) {
        this.role_fightvalue = role_fightvalue;
    }

    public String getRole_vip() {
        return role_vip;
    }

    public void setRole_vip(String role_vip) {
        this.role_vip = role_vip;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    @Override
    public String toString() {
        // Strings print with their quotes, and a null prints as 'null'.
        return "GameRoleInfo{role_id='" + role_id + "', role_name='" + role_name + "', role_level=" + role_level
                + ", server_id='" + server_id + "', server_name='" + server_name + "', role_extra='" + role_extra
                + "', role_fightvalue='" + role_fightvalue + "', role_vip='" + role_vip + "', dataType='" + dataType + "'}";
    }
}
