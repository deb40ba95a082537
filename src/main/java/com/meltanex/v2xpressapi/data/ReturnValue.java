/*
 * Loosely typed result holder: any value plus a text message.
 */
package com.meltanex.v2xpressapi.data;

public class ReturnValue {
    public Object value;
    public String message;
}
