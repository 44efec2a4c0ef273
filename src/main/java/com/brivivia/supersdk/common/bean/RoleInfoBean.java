/*
 * Carries a game role's server, identity, level and power as strings for ChudianSDK.setRoleInfo
 * and exit; getters exist for server id, role id, name and level, while server name and power are
 * only set.
 */
package com.brivivia.supersdk.common.bean;

/** The game role reported through ChudianSDK.setRoleInfo and exit. */
public class RoleInfoBean {
  private String serverId;
  private String serverName;
  private String roleId;
  private String roleName;
  /**
   * Kept as a String, so callers pass numeric levels as text.
   */
  private String roleLevel;
  private String rolePower;

  public String getServerId() {
    return serverId;
  }

  public void setServerId(String serverId) {
    this.serverId = serverId;
  }

  public void setServerName(String serverName) {
    this.serverName = serverName;
  }

  public String getRoleId() {
    return roleId;
  }

  public void setRoleId(String roleId) {
    this.roleId = roleId;
  }

  public String getRoleName() {
    return roleName;
  }

  public void setRoleName(String roleName) {
    this.roleName = roleName;
  }

  public String getRoleLevel() {
    return roleLevel;
  }

  public void setRoleLevel(String roleLevel) {
    this.roleLevel = roleLevel;
  }

  public void setRolePower(String rolePower) {
    this.rolePower = rolePower;
  }
}
