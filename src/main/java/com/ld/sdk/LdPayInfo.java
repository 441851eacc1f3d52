package com.ld.sdk;

/**
 * An order to charge; amount is in fen.
 */
public class LdPayInfo {
    public String orderId;
    /**
     * A string of fen, for example "600" for 6 yuan.
     */
    public String amount;
    public String productId;
    public String productDesc;
    public String productName;
    public String roleId;
    public String roleName;
    public String serverId;
    public String serverName;
}
