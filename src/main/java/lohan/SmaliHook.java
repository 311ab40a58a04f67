package lohan;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Indirections the app routes some platform calls through: a reflective call and two file
 * attribute reads.
 */
public class SmaliHook {

    public static Object invokeHook(Method method, Object receiver, Object[] arguments) throws Exception {
        return method.invoke(receiver, arguments);
    }

    public static long lastModified(File file) {
        return file.lastModified();
    }

    public static long length(File file) {
        return file.length();
    }
}
