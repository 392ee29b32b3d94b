/*
 * Compile-time build and server settings kept as static constants; WeijuApplication reads
 * SERVER_PORT for the JSON client and compares CHANNEL against a testing channel name when
 * choosing the server.
 */
package com.cynonex.weiju;

public final class AppConfig {
  public static final String APPLICATION_ID = "com.cynonex.weiju";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qihu360Vendor";
  public static final int VERSION_CODE = 30001;
  public static final String VERSION_NAME = "1.2.0";
        public static final String CHANNEL = "qihu360";
        public static final String BRAND = "vendor";
        public static final String SERVER_HOST = "www.server.example";
        public static final int SERVER_PORT = 8888;
        public static final String API_HOST = "www.server.example";
        public static final boolean DEBUG = false;
}
