/*
 * Stand-in for the Xiaomi push SDK (MiPush), which no registry serves: an unconfigured service that
 * never registers, so no token or message ever arrives; it keeps the calls made of it.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void log(String content, Throwable t);

    void log(String content);
}
