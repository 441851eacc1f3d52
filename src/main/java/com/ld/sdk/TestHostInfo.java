/*
 * An empty class with no fields or methods.
 */
package com.ld.sdk;

public class TestHostInfo {
}
