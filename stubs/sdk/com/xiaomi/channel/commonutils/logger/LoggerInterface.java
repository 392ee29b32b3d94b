// Stand-in for the Xiaomi MiPush client SDK (not served): the logger the SDK writes through.
package com.xiaomi.channel.commonutils.logger;

/**
 * Receives the SDK's log lines.
 */
public interface LoggerInterface {
    void setTag(String tag);

    void log(String content);

    void log(String content, Throwable t);
}
