/*
 * Stand-in for the OPPO/HeyTap push SDK (MSP), which no registry serves: an unconfigured service;
 * push counts as unsupported, so registration fails and no message arrives.
 */
package com.heytap.msp.push.mode;

public class DataMessage {
    public String title;
    public String content;
}
