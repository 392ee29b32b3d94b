/*
 * Holds fixed compile-time switches, timeouts, retry counts and an API version string, plus one
 * static flag that can change at run time through its setter.
 */
package com.cynonex.weiju;

/**
 * 程序内部配置
 */
public class AppFlags {
    /**
     * Static final primitives and strings are inlined into the classes that read them, so a
     * changed value only takes effect once those readers are recompiled.
     */
    public static final boolean DEBUG_A = false;

    public static final boolean DEBUG_B = false;

    public static final boolean ENABLED_C = true;

    public static final boolean FLAG_D = false;

    public static final boolean FLAG_E = false;

    public static final int TIMEOUT_F = 30;

    public static final int TIMEOUT_G = 30;
    
    public static final int TIMEOUT_H = 30;

    public static final int RETRY_I = 3;

    public static final int RETRY_J = 3;

    public static final int RETRY_K = 3;

    public static final String API_VERSION = "2";
    
    /**
     * Unlike the constants above, this flag starts true and can be changed while the program runs.
     */
    public static boolean enabled = true;
    
    public static void setEnabled(boolean enabled) {
    	AppFlags.enabled = enabled;
    }
    
    public static boolean isEnabled() {
    	return enabled;
    }
}
