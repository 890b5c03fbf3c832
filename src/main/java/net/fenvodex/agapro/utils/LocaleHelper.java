/*
 * Switches the context's resources to the language tag given, for example "it". The current
 * configuration is copied first so that its other settings are kept.
 */
package net.fenvodex.agapro.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleHelper {
    public static void SetCurrentLocale(Context context, String language){
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(Locale.forLanguageTag(language));

        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
}
