/*
 * Defines the kinds of issues a scan can report, each a numeric code paired with an Error or
 * Warning level. The constants are the only instances, since the constructor is private. The
 * fields are public static and not final, and the setters change a shared instance, so a change to
 * one constant affects every issue built with it afterwards. The codes are not contiguous.
 */
package net.pellerex.gs.core;

public final class Severity {
    public static Severity HardCoded = new Severity(1000, Level.Warning);

    public static Severity DateTime = new Severity(1002, Level.Warning);

    public static Severity DuplicatedKey = new Severity(2000, Level.Error);

    public static Severity MissingKey = new Severity(2001, Level.Error);

    public static Severity RedundantKey = new Severity(2002, Level.Error);

    public static Severity UndefinedKey = new Severity(2005, Level.Error);

    public static Severity MissingLocalizedFile = new Severity(2006, Level.Error);

    public static Severity RedundantLocalizedFile = new Severity(2007, Level.Error);

    public static Severity UnmatchedPlaceHolder = new Severity(2008, Level.Error);

    public static Severity FormatError = new Severity(2009, Level.Error);

    public static Severity FileEncodingError = new Severity(2010, Level.Error);

    public static Severity SpellError = new Severity(2011, Level.Error);

    public static Severity SyntaxError = new Severity(2015, Level.Error);

    public static Severity NoTranslationWholeFile = new Severity(2016, Level.Error);

    private int code;
    private Level level;

    private Severity(int code, Level level) {
        this.code = code;
        this.level = level;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /**
     * Warning is used by the 1000-range codes and Error by the 2000-range codes.
     */
    public enum Level {
        Error, Warning
    }
}
