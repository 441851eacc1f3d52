/*
 * Plain holder of a user's uid and user name.
 */
package com.ld.sdk;

public class LdUserInfo {
    public String uid;
    public String userName;
}
