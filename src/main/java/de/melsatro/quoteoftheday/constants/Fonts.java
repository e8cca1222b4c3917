/*
 * Caches typefaces built from asset paths in a static map, so the first load of each path is
 * reused by every later call.
 */
package de.melsatro.quoteoftheday.constants;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the fonts shipped in the assets, each once.
 */

public class Fonts {

    private static final Map<String, Typeface> fonts = new HashMap<>();

    public static Typeface getFont(Context context, String path) {
        Typeface font = fonts.get(path);
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), path);
            fonts.put(path, font);
        }
        return font;
    }
}
