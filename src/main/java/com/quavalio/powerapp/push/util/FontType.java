/*
 * Each constant carries the asset path that FontUtil passes to Typeface.createFromAsset.
 */
package com.quavalio.powerapp.push.util;

/** The fonts shipped in assets; TITLE_FONT is the icon font whose glyphs the list screens use as check marks. */
public enum FontType {
	TITLE_FONT("fonts/fontawesome-webfont.ttf");

	final String assetPath;

	FontType(String assetPath) {
		this.assetPath = assetPath;
	}
}
