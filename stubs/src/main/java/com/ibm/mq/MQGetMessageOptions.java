/*
 * Stand-in for WebSphere MQ's get-message options (IBM's client library, not to be had): the
 * option bits of an MQGET, among them the browse bits 0x10, 0x20 and 0x800.
 */
package com.ibm.mq;

public class MQGetMessageOptions {
    public int options;
}
