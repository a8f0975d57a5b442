/*
 * Holds the custom permission name that guards push messages for this package.
 */
package com.prinebex.wealth;

public final class PermissionConfig {

    public static final class JPushPermission{

        public static final String PUSH_MESSAGE_PERMISSION = "com.prinebex.wealth.permission.JPUSH_MESSAGE";
    }
}
