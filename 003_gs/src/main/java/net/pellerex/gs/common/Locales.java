// Reads a locale from a tag written as "en-US", "en_US" or "de".
package net.pellerex.gs.common;

import com.ibm.icu.util.ULocale;

public final class Locales {

    private Locales() {
    }

    public static ULocale getLocale(String tag) {
        return ULocale.forLanguageTag(tag.trim().replace('_', '-'));
    }
}
