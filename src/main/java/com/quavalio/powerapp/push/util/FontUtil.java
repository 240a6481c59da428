/*
 * Keeps one Typeface per FontType for the whole process. The first getTypeface call for a type
 * reads the asset and later calls return the cached object; synchronized keeps two threads from
 * creating it twice.
 */
package com.quavalio.powerapp.push.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.EnumMap;
import java.util.Map;

/** Loads the asset fonts of {@link FontType} once and hands out the cached Typeface. */
public class FontUtil {

	private static final Map<FontType, Typeface> cache = new EnumMap<FontType, Typeface>(FontType.class);

	public static synchronized Typeface getTypeface(Context context, FontType type) {
		Typeface typeface = cache.get(type);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), type.assetPath);
			cache.put(type, typeface);
		}
		return typeface;
	}
}
