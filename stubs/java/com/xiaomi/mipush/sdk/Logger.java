/*
 * Stand-in for the Xiaomi push SDK (MiPush), which no registry serves: an unconfigured service that
 * never registers, so no token or message ever arrives; it keeps the calls made of it.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    public static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface loggerInterface) {
        logger = loggerInterface;
    }
}
