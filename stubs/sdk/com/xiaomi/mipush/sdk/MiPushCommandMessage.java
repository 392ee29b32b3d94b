// Stand-in for the Xiaomi MiPush client SDK (not served): the result of a command (e.g. register).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A command's name, its arguments (for "register": the registration id) and result code (0 = ok).
 */
public class MiPushCommandMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String command;
    private final ArrayList<String> arguments;
    private final long resultCode;

    MiPushCommandMessage(String command, List<String> arguments, long resultCode) {
        this.command = command;
        this.arguments = new ArrayList<String>(arguments);
        this.resultCode = resultCode;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return arguments;
    }

    public long getResultCode() {
        return resultCode;
    }
}
