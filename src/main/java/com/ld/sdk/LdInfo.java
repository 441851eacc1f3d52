/*
 * A single public field holding an app secret string.
 */
package com.ld.sdk;

public class LdInfo {
    public String appSecret;
}
