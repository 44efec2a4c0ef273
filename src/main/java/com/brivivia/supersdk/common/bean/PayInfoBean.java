/*
 * Holds one payment order as a plain bean for ChudianSDK.pay, with setters for every field; only
 * price, orderId and productName have getters here.
 */
package com.brivivia.supersdk.common.bean;

/** One order handed to ChudianSDK.pay. The price is in cents. */
public class PayInfoBean {
  /**
   * In cents, as the class comment says, so an order of 6.00 is 600; the setter performs no range
   * check.
   */
  private int price;
  private String orderId;
  private String serverId;
  private String serverName;
  private String roleId;
  private String roleName;
  private String roleLevel;
  private String productId;
  private String productName;
  private String productDesc;
  private String ext1;

  public int getPrice() {
    return price;
  }

  public void setPrice(int price) {
    this.price = price;
  }

  public String getOrderId() {
    return orderId;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  public void setServerId(String serverId) {
    this.serverId = serverId;
  }

  public void setServerName(String serverName) {
    this.serverName = serverName;
  }

  public void setRoleId(String roleId) {
    this.roleId = roleId;
  }

  public void setRoleName(String roleName) {
    this.roleName = roleName;
  }

  public void setRoleLevel(String roleLevel) {
    this.roleLevel = roleLevel;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }

  public String getProductName() {
    return productName;
  }

  public void setProductName(String productName) {
    this.productName = productName;
  }

  public void setProductDesc(String productDesc) {
    this.productDesc = productDesc;
  }

  public void setExt1(String ext1) {
    this.ext1 = ext1;
  }
}
