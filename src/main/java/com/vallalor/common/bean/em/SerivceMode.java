/*
 * Converts service modes to and from the integers 0, 1 and 2, matching the order in which the
 * constants are declared.
 */
package com.vallalor.common.bean.em;

public enum SerivceMode {
    Developer, Test, Online;

    /**
     * int → SerivceMode
     * 开发模式 → Developer(0)
     * 测试模式 → Test(1)
     * 正式模式 → Online(2)
     */
    public static SerivceMode fromInteger(int i) {
        // Any integer other than 0, 1 or 2 leaves env unset and returns null, so callers must
        // check the result before using it.
        SerivceMode env = null;
        switch (i) {
            case 0:
                env = Developer;
                break;
            case 1:
                env = Test;
                break;
            case 2:
                env = Online;
                break;
        }
        return env;
    }

    /**
     * Switching on a null mode throws NullPointerException; the -1 default is returned only if a
     * constant has no case here.
     */
    public static int toInteger(SerivceMode mode){
        int i = -1;
        switch (mode){
            case Developer:
                i = 0;
                break;
            case Test:
                i = 1;
                break;
            case Online:
                i = 2;
        }
        return i;
    }
}
