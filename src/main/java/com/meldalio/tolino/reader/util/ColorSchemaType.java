/*
 * Enumerates the reader's color schemes; each supplies a localized menu label, a color from the
 * app resources and a short token. A static lookup maps a color back to its scheme. Both auto
 * entries have a null label, the color -1 and the shared token "auto".
 */
package com.meldalio.tolino.reader.util;

import android.content.Context;

import com.meldalio.tolino.util.Globals;

import de.meldalio.epub.R;

public enum ColorSchemaType {
	auto_on {
		@Override
		public String getDisplayName(final Context context) {
			return null;
		}

		@Override
		public int getColor() {
			return -1;
		}

		@Override
		public String toShortString() {
			return "auto";
		}
	},
	auto_off {
		@Override
		public String getDisplayName(final Context context) {
			return null;
		}

		@Override
		public int getColor() {
			return -1;
		}

		@Override
		public String toShortString() {
			return "auto";
		}
	},
	white {
		@Override
		public String getDisplayName(final Context context) {
			return context.getString(R.string.brightness_menu_color_scheme_white);
		}

		@Override
		public int getColor() {
			// Colors are read through the global application context rather than a passed-in one,
			// so getColor takes no Context argument.
			return Globals.getApplicationContext().getResources().getColor(de.meldalio.epub.R.color.white);
		}

		@Override
		public String toShortString() {
			return "white";
		}
	},
	sepia {
		@Override
		public String getDisplayName(final Context context) {
			return context.getString(R.string.brightness_menu_color_scheme_sepia);
		}

		@Override
		public int getColor() {
			return Globals.getApplicationContext().getResources().getColor(R.color.reader_brightness_sepia);
		}

		@Override
		public String toShortString() {
			return "sepia";
		}
	},
	night {
		@Override
		public String getDisplayName(final Context context) {
			return context.getString(R.string.brightness_menu_color_scheme_night);
		}

		@Override
		public int getColor() {
			return Globals.getApplicationContext().getResources().getColor(de.meldalio.epub.R.color.black);
		}

		@Override
		public String toShortString() {
			return "night";
		}
	};

	/**
	 * Checks white, then sepia, then night, and returns the first whose resource color equals the
	 * argument, so if two resources hold the same value the earlier scheme wins. Any value
	 * matching none of them maps to auto_off, never to auto_on.
	 */
	public static ColorSchemaType getColorSchemeFromColor(final int color) {
		ColorSchemaType type;

		if (white.getColor() == color) {
			type = white;
		} else if (sepia.getColor() == color) {
			type = sepia;
		} else if (night.getColor() == color) {
			type = night;
		} else {
			type = auto_off;
		}
		return type;
	}

	public abstract int getColor();

	public abstract String getDisplayName(Context context);

	public abstract String toShortString();
}
