// Stand-in for the Xiaomi MiPush client SDK (not served): a pushed message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * A message the MiPush server pushed; its content is the app's payload.
 */
public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String content;

    MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
