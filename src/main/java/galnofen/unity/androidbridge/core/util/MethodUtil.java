/*
 * Frame 0 is getCurrentMethodName itself, so frame 1 names its caller.
 */
package galnofen.unity.androidbridge.core.util;

public class MethodUtil {

    public static String getCurrentMethodName(){
        return new Throwable().getStackTrace()[1].getMethodName();
    }
}
