// Fixed values of the Radar program.
package net.pellerex.gs;

public final class Constants {

    public static final String VERSION = "1.0.0";

    private Constants() {
    }
}
