/*
 * Holds permission name strings as compile-time constants, nested so callers reference them as
 * Manifest.permission followed by the field name.
 */
package com.dorvator.pipidao;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.hyphenate.chatuidemo.permission.C2D_MESSAGE";
        public static final String pipidao = "getui.permission.GetuiService.com.ssy.pipidao";
        public static final String MIPUSH_RECEIVE = "com.hyphenate.chatuidemo.permission.MIPUSH_RECEIVE";
    }
}
