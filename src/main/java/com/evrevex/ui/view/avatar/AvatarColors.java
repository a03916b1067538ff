package com.evrevex.ui.view.avatar;

import java.util.Locale;

/**
 * Background colours of letter avatars: a key always gets the same colour.
 */
public final class AvatarColors {

    public static final AvatarColors instance = new AvatarColors();

    private static final int[] COLORS = {
            0xffdb4437, 0xffe91e63, 0xff9c27b0, 0xff673ab7,
            0xff3f51b5, 0xff4285f4, 0xff039be5, 0xff0097a7,
            0xff009688, 0xff0f9d58, 0xff689f38, 0xffef6c00,
            0xffff5722, 0xff757575
    };

    private static final int DEFAULT_COLOR = 0xff9e9e9e;

    private AvatarColors() {
    }

    /**
     * @param key the avatar's letter (or name); case is ignored
     * @return an opaque ARGB colour
     */
    public int colorFor(String key) {
        if (key == null || key.isEmpty()) {
            return DEFAULT_COLOR;
        }
        final int hash = key.toUpperCase(Locale.getDefault()).hashCode() & 0x7fffffff;
        return COLORS[hash % COLORS.length];
    }
}
