package com.ld.sdk;

/**
 * Role data reported when the player enters the game.
 */
public class LdGameInfo {
    public String uid;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleType;
    public String level;
    public String money;
    public String partyName;
    /**
     * vipLevel and powerNum are ints, while level and money are strings.
     */
    public int vipLevel;
    public int powerNum;
}
