/*
 * Returns the watch's language id for the phone's default locale: the index of its language code
 * in LANGUAGES, with traditional Chinese picked out first because its language code is plain zh.
 */
package com.yf.base.util.language;

import java.util.Locale;

/** The phone's language as the watch's language id (LanguageType's order); english when unknown. */
public class LanguageUtil {
    private static final String[] LANGUAGES = {"en", "zh", "zh_TW", "ja", "ko", "de", "fr", "es", "it", "pt", "ru"};

    public static int getSystemLanguageId() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // Script Hant or region TW, HK or MO means index 2, so zh_HK gives 2 while zh_CN falls
        // through the loop to 1.
        if ("zh".equals(locale.getLanguage()) && ("Hant".equals(locale.getScript()) || "TW".equals(country)
                || "HK".equals(country) || "MO".equals(country))) {
            return 2;
        }
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equals(locale.getLanguage())) {
                return i;
            }
        }
        // Unlisted languages, such as nl, give 0, which is english.
        return 0;
    }
}
