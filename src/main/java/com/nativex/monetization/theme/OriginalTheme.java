package com.nativex.monetization.theme;

/**
 * The classic NativeX theme, whose button art carries its own words. None of its art is in this
 * build; an app that had it would set it as the theme.
 */
public class OriginalTheme extends Theme {
}
