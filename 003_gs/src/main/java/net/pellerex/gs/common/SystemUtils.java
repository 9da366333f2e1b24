// Facts about the running system.
package net.pellerex.gs.common;

public final class SystemUtils {
    public static final boolean IS_OS_WINDOWS = System.getProperty("os.name", "").startsWith("Windows");

    private SystemUtils() {
    }
}
