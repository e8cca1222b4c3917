package de.melsatro.quoteoftheday.constants;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Loads the fonts shipped in the assets.
 */

public class Fonts {

    public static Typeface getFont(Context context, String path) {
        return Typeface.createFromAsset(context.getAssets(), path);
    }
}
