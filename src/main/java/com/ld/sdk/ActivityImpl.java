package com.ld.sdk;

/**
 * An activity helper of the SDK, found by name.
 */
public interface ActivityImpl {
}
