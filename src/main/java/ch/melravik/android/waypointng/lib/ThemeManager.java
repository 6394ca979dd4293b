/*
 * Maps the user's theme settings, read from wrd.wsp (a dark flag, a colour theme name, a colour
 * intensity and a colour-labels flag), onto Android resources: colour ints, drawable and style
 * resource IDs, and CSS asset names. Every method is static and reads wrd.wsp again on each call,
 * so results follow whatever that object holds at call time. Card and label colours are built on
 * the primary, accent and label-colour lookups, so changing one mapping also changes those. Theme
 * names match by exact, case-sensitive equality, and names that match nothing fall back to a
 * default resource.
 */
package ch.melravik.android.waypointng.lib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;

import ch.melravik.android.waypointng.R;
import ch.melravik.android.waypointng.base.config.WaypointRuntimeData;

/**
 * Holds no fields, so calls need no setup, have no required order and keep no cached results
 * between calls.
 */
public class ThemeManager {
    /**
     * In dark theme the suffix "_w" is appended, so "ic_map" becomes "ic_map_w"; in light theme
     * the name is returned unchanged. Both names must exist as drawables for the lookup below to
     * succeed in either theme.
     */
    public static String getThemedImage(final WaypointRuntimeData wrd, final String imageName) {
        return imageName + (wrd.wsp.isDarkTheme() ? "_w" : "");
    }

    /**
     * Resolves the drawable by name at runtime, not through a compile-time R.drawable constant.
     * getIdentifier returns 0 when no drawable of that name exists in the app package, and
     * ResourcesCompat.getDrawable then throws Resources.NotFoundException. Passing a null theme
     * means theme attributes inside the drawable are not resolved.
     */
    public static Drawable getThemedImageAsDrawable(final Context context, final WaypointRuntimeData wrd, final String imageName) {
        final Resources res = context.getResources();
        final int resID = res.getIdentifier(getThemedImage(wrd, imageName) , "drawable", context.getPackageName());
        return ResourcesCompat.getDrawable(res, resID, null);
    }

    /**
     * Compares the dark flag first, then the colour theme, then the intensity, and stops at the
     * first difference. The strings in wrd must not be null, because equals is called on them; a
     * null in wrdCheck only counts as a change. The colour-labels flag is not compared, so
     * toggling it alone reports no change.
     */
    public static boolean check4ThemeChange(final WaypointRuntimeData wrd, final WaypointRuntimeData wrdCheck) {
        boolean changed = false;
        if (wrd.wsp.isDarkTheme() != wrdCheck.wsp.isDarkTheme()) {
            changed = true;
        } else if (!wrd.wsp.getColorTheme().equals(wrdCheck.wsp.getColorTheme())) {
            changed = true;
        } else if (!wrd.wsp.getColorIntensity().equals(wrdCheck.wsp.getColorIntensity())) {
            changed = true;
        }
        return changed;
    }
    
    /**
     * Chooses the card colour by intensity, not by theme: "Colory" uses the primary colour,
     * "Fancy" uses the accent colour, and any other value, "Clean" included, uses the light
     * cardview background whatever the theme or dark flag.
     */
    public static int getCardColorForTheme(Context context, final WaypointRuntimeData wrd) {
        int primeColor;
        if (wrd.wsp.getColorIntensity().equals("Colory")) {
            primeColor = getPrimaryColorForTheme(context, wrd);
        } else if (wrd.wsp.getColorIntensity().equals("Fancy")) {
            primeColor = getAccentColorForTheme(context, wrd);
        } else {
            primeColor = ContextCompat.getColor(context, R.color.cardview_light_background);
        }
        return primeColor;
    }

    /**
     * A two-colour theme shares the primary colour of its first colour, so "RedBlue" gives the
     * same red as "Red" and "YellowGreen" the same yellow as "Yellow". "BlueRed" and any unknown
     * name both give the default colorPrimary.
     */
    public static int getPrimaryColorForTheme(Context context, final WaypointRuntimeData wrd) {
        int primeColor;
        if (wrd.wsp.getColorTheme().equals("BlueRed")) {
            primeColor = ContextCompat.getColor(context, R.color.colorPrimary);
        } else if (wrd.wsp.getColorTheme().equals("Red")) {
            primeColor = ContextCompat.getColor(context, R.color.colorPrimary_red);
        } else if (wrd.wsp.getColorTheme().equals("RedBlue")) {
            primeColor = ContextCompat.getColor(context, R.color.colorPrimary_red);
        } else if (wrd.wsp.getColorTheme().equals("Yellow")) {
            primeColor = ContextCompat.getColor(context, R.color.colorPrimary_yellow);
        } else if (wrd.wsp.getColorTheme().equals("YellowGreen")) {
            primeColor = ContextCompat.getColor(context, R.color.colorPrimary_yellow);
        } else if (wrd.wsp.getColorTheme().equals("Green")) {
            primeColor = ContextCompat.getColor(context, R.color.colorPrimary_green);
        } else if (wrd.wsp.getColorTheme().equals("GreenYellow")) {
            primeColor = ContextCompat.getColor(context, R.color.colorPrimary_green);
        } else {
            primeColor = ContextCompat.getColor(context, R.color.colorPrimary);
        }
        return primeColor;
    }

    /**
     * Two-colour themes take the second colour here: "BlueRed" gives the red primary, "RedBlue"
     * the default colorPrimary, "YellowGreen" the green primary and "GreenYellow" the yellow
     * accent. Single-colour themes use their own accent, and unknown names use colorAccent.
     */
    public static int getLabelColorForTheme(Context context, final WaypointRuntimeData wrd) {
        int labelColor;
        if (wrd.wsp.getColorTheme().equals("BlueRed")) {
            labelColor = ContextCompat.getColor(context, R.color.colorPrimary_red);
        } else if (wrd.wsp.getColorTheme().equals("Red")) {
            labelColor = ContextCompat.getColor(context, R.color.colorAccent_red);
        } else if (wrd.wsp.getColorTheme().equals("RedBlue")) {
            labelColor = ContextCompat.getColor(context, R.color.colorPrimary);
        } else if (wrd.wsp.getColorTheme().equals("Yellow")) {
            labelColor = ContextCompat.getColor(context, R.color.colorAccent_yellow);
        } else if (wrd.wsp.getColorTheme().equals("YellowGreen")) {
            labelColor = ContextCompat.getColor(context, R.color.colorPrimary_green);
        } else if (wrd.wsp.getColorTheme().equals("Green")) {
            labelColor = ContextCompat.getColor(context, R.color.colorAccent_green);
        } else if (wrd.wsp.getColorTheme().equals("GreenYellow")) {
            labelColor = ContextCompat.getColor(context, R.color.colorAccent_yellow);
        } else {
            labelColor = ContextCompat.getColor(context, R.color.colorAccent);
        }
        return labelColor;
    }

    /**
     * Uses the same grouping as getPrimaryColorForTheme: each two-colour theme takes the dark
     * variant of its first colour, and "BlueRed" or an unknown name gives colorPrimaryDark. The
     * two methods should be changed together.
     */
    public static int getPrimaryColorDarkForTheme(Context context, final WaypointRuntimeData wrd) {
        int primeColor;
        if (wrd.wsp.getColorTheme().equals("BlueRed")) {
            primeColor = ContextCompat.getColor(context, R.color.colorPrimaryDark);
        } else if (wrd.wsp.getColorTheme().equals("Red")) {
            primeColor = ContextCompat.getColor(context, R.color.colorPrimaryDark_red);
        } else if (wrd.wsp.getColorTheme().equals("RedBlue")) {
            primeColor = ContextCompat.getColor(context, R.color.colorPrimaryDark_red);
        } else if (wrd.wsp.getColorTheme().equals("Yellow")) {
            primeColor = ContextCompat.getColor(context, R.color.colorPrimaryDark_yellow);
        } else if (wrd.wsp.getColorTheme().equals("YellowGreen")) {
            primeColor = ContextCompat.getColor(context, R.color.colorPrimaryDark_yellow);
        } else if (wrd.wsp.getColorTheme().equals("Green")) {
            primeColor = ContextCompat.getColor(context, R.color.colorPrimaryDark_green);
        } else if (wrd.wsp.getColorTheme().equals("GreenYellow")) {
            primeColor = ContextCompat.getColor(context, R.color.colorPrimaryDark_green);
        } else {
            primeColor = ContextCompat.getColor(context, R.color.colorPrimaryDark);
        }
        return primeColor;
    }

    /**
     * For two-colour themes the accent follows the second colour: "BlueRed" gives the red accent,
     * "RedBlue" the default colorAccent, "YellowGreen" the green accent and "GreenYellow" the
     * yellow accent. Unknown names fall back to colorAccent.
     */
    public static int getAccentColorForTheme(Context context, final WaypointRuntimeData wrd) {
        int primeColor;
        if (wrd.wsp.getColorTheme().equals("BlueRed")) {
            primeColor = ContextCompat.getColor(context, R.color.colorAccent_red);
        } else if (wrd.wsp.getColorTheme().equals("Red")) {
            primeColor = ContextCompat.getColor(context, R.color.colorAccent_red);
        } else if (wrd.wsp.getColorTheme().equals("RedBlue")) {
            primeColor = ContextCompat.getColor(context, R.color.colorAccent);
        } else if (wrd.wsp.getColorTheme().equals("Yellow")) {
            primeColor = ContextCompat.getColor(context, R.color.colorAccent_yellow);
        } else if (wrd.wsp.getColorTheme().equals("YellowGreen")) {
            primeColor = ContextCompat.getColor(context, R.color.colorAccent_green);
        } else if (wrd.wsp.getColorTheme().equals("Green")) {
            primeColor = ContextCompat.getColor(context, R.color.colorAccent_green);
        } else if (wrd.wsp.getColorTheme().equals("GreenYellow")) {
            primeColor = ContextCompat.getColor(context, R.color.colorAccent_yellow);
        } else {
            primeColor = ContextCompat.getColor(context, R.color.colorAccent);
        }
        return primeColor;
    }

    /**
     * Labels are coloured only when the colour-labels flag is on and the intensity is one of the
     * three known values. "Clean" and "Fancy" both use the primary colour, and "Colory" uses
     * getLabelColorForTheme. For example, "Colory" with "BlueRed" gives the red primary. Every
     * other case gives DarkGray3, including the flag being on with an unknown intensity.
     */
    public static int getColorForLabels(Context context, final WaypointRuntimeData wrd) {
        int labelColor;
        if (wrd.wsp.isColorLabels() && wrd.wsp.getColorIntensity().equals("Clean")) {
            labelColor = getPrimaryColorForTheme(context, wrd);
        } else if (wrd.wsp.isColorLabels() && wrd.wsp.getColorIntensity().equals("Colory")) {
            labelColor = getLabelColorForTheme(context, wrd);
        } else if (wrd.wsp.isColorLabels() && wrd.wsp.getColorIntensity().equals("Fancy")) {
            labelColor = getPrimaryColorForTheme(context, wrd);
        } else {
            labelColor = ContextCompat.getColor(context, R.color.DarkGray3);
        }
        return labelColor;
    }

    /**
     * Unlike the other lookups, this one compares the colour theme with localized labels from
     * R.string, not with literals. A match therefore needs the stored value to equal the label
     * text for the current locale. Any theme equal to none of the three labels gets the base file
     * of its branch.
     */
    public static String getCSSAssetForTheme(Context context, final WaypointRuntimeData wrd) {
        String asset = "style.css";
        // Dark theme picks the plain file names; light theme picks the "_w" files. For example,
        // light mode with the red label resolves to "style_red_w.css".
        if (wrd.wsp.isDarkTheme()) {
            asset = "style.css";
            if (wrd.wsp.getColorTheme().equals(context.getString(R.string.lbl_colortheme_red))) {
                asset = "style_red.css";
            }
            else if (wrd.wsp.getColorTheme().equals(context.getString(R.string.lbl_colortheme_yellow))) {
                asset = "style_yellow.css";
            }
            else if (wrd.wsp.getColorTheme().equals(context.getString(R.string.lbl_colortheme_green))) {
                asset = "style_green.css";
            }
        } else {
            asset = "style_w.css";
            if (wrd.wsp.getColorTheme().equals(context.getString(R.string.lbl_colortheme_red))) {
                asset = "style_red_w.css";
            }
            else if (wrd.wsp.getColorTheme().equals(context.getString(R.string.lbl_colortheme_yellow))) {
                asset = "style_yellow_w.css";
            }
            else if (wrd.wsp.getColorTheme().equals(context.getString(R.string.lbl_colortheme_green))) {
                asset = "style_green_w.css";
            }
        }
        return asset;
    }

    /**
     * Picks the side navigation background by the theme's first colour, so "Red" and "RedBlue"
     * share side_nav_bar_red. The initial value covers "BlueRed" and any unknown name. The Context
     * parameter is not read.
     */
    public static int getNavBarForTheme(Context context, final WaypointRuntimeData wrd) {
        int navBar = R.drawable.side_nav_bar;
        if (wrd.wsp.getColorTheme().equals("BlueRed")) {
            navBar = R.drawable.side_nav_bar;
        }
        else if (wrd.wsp.getColorTheme().equals("Red")) {
            navBar = R.drawable.side_nav_bar_red;
        }
        else if (wrd.wsp.getColorTheme().equals("RedBlue")) {
            navBar = R.drawable.side_nav_bar_red;
        }
        else if (wrd.wsp.getColorTheme().equals("Yellow")) {
            navBar = R.drawable.side_nav_bar_yellow;
        }
        else if (wrd.wsp.getColorTheme().equals("YellowGreen")) {
            navBar = R.drawable.side_nav_bar_yellow;
        }
        else if (wrd.wsp.getColorTheme().equals("Green")) {
            navBar = R.drawable.side_nav_bar_green;
        }
        else if (wrd.wsp.getColorTheme().equals("GreenYellow")) {
            navBar = R.drawable.side_nav_bar_green;
        }
        return navBar;
    }

    /**
     * Branches on the dark flag first and then on the first colour of the theme, giving four
     * dialog styles per brightness. "BlueRed" and unknown names keep the base style of the branch
     * that was set before the theme checks.
     */
    public static int getAlertDialogStyleForTheme(Context context, final WaypointRuntimeData wrd) {
        int style = R.style.AlertDialogTheme;
        if (wrd.wsp.isDarkTheme()) {
            style = R.style.AlertDialogTheme;
            if (wrd.wsp.getColorTheme().equals("BlueRed")) {
                style = R.style.AlertDialogTheme;
            }
            else if (wrd.wsp.getColorTheme().equals("Red")) {
                style = R.style.AlertDialogThemeRed;
            }
            else if (wrd.wsp.getColorTheme().equals("RedBlue")) {
                style = R.style.AlertDialogThemeRed;
            }
            else if (wrd.wsp.getColorTheme().equals("Yellow")) {
                style = R.style.AlertDialogThemeYellow;
            }
            else if (wrd.wsp.getColorTheme().equals("YellowGreen")) {
                style = R.style.AlertDialogThemeYellow;
            }
            else if (wrd.wsp.getColorTheme().equals("Green")) {
                style = R.style.AlertDialogThemeGreen;
            }
            else if (wrd.wsp.getColorTheme().equals("GreenYellow")) {
                style = R.style.AlertDialogThemeGreen;
            }
        } else {
            // The light base style is set before the colour checks, so an unknown theme in light
            // mode gets AlertDialogThemeLight, not the dark default set at declaration.
            style = R.style.AlertDialogThemeLight;
            if (wrd.wsp.getColorTheme().equals("BlueRed")) {
                style = R.style.AlertDialogThemeLight;
            }
            else if (wrd.wsp.getColorTheme().equals("Red")) {
                style = R.style.AlertDialogThemeLightRed;
            }
            else if (wrd.wsp.getColorTheme().equals("RedBlue")) {
                style = R.style.AlertDialogThemeLightRed;
            }
            else if (wrd.wsp.getColorTheme().equals("Yellow")) {
                style = R.style.AlertDialogThemeLightYellow;
            }
            else if (wrd.wsp.getColorTheme().equals("YellowGreen")) {
                style = R.style.AlertDialogThemeLightYellow;
            }
            else if (wrd.wsp.getColorTheme().equals("Green")) {
                style = R.style.AlertDialogThemeLightGreen;
            }
            else if (wrd.wsp.getColorTheme().equals("GreenYellow")) {
                style = R.style.AlertDialogThemeLightGreen;
            }
        }
        return style;
    }

    /**
     * Unlike the dialog style and nav bar lookups, each of the seven theme names has its own app
     * style here. Two-colour themes such as "RedBlue" and "Red" therefore get different styles. An
     * unknown name gets AppTheme in dark mode and AppThemeLight in light mode.
     */
    public static int getStyleForTheme(Context context, final WaypointRuntimeData wrd) {
        int style = R.style.AppTheme;
        if (wrd.wsp.isDarkTheme()) {
            style = R.style.AppTheme;
            if (wrd.wsp.getColorTheme().equals("BlueRed")) {
                style = R.style.AppThemeBlueRed;
            }
            else if (wrd.wsp.getColorTheme().equals("Red")) {
                style = R.style.AppThemeRed;
            }
            else if (wrd.wsp.getColorTheme().equals("RedBlue")) {
                style = R.style.AppThemeRedBlue;
            }
            else if (wrd.wsp.getColorTheme().equals("Yellow")) {
                style = R.style.AppThemeYellow;
            }
            else if (wrd.wsp.getColorTheme().equals("YellowGreen")) {
                style = R.style.AppThemeYellowGreen;
            }
            else if (wrd.wsp.getColorTheme().equals("Green")) {
                style = R.style.AppThemeGreen;
            }
            else if (wrd.wsp.getColorTheme().equals("GreenYellow")) {
                style = R.style.AppThemeGreenYellow;
            }
        } else {
            style = R.style.AppThemeLight;
            if (wrd.wsp.getColorTheme().equals("BlueRed")) {
                style = R.style.AppThemeLightBlueRed;
            }
            else if (wrd.wsp.getColorTheme().equals("Red")) {
                style = R.style.AppThemeLightRed;
            }
            else if (wrd.wsp.getColorTheme().equals("RedBlue")) {
                style = R.style.AppThemeLightRedBlue;
            }
            else if (wrd.wsp.getColorTheme().equals("Yellow")) {
                style = R.style.AppThemeLightYellow;
            }
            else if (wrd.wsp.getColorTheme().equals("YellowGreen")) {
                style = R.style.AppThemeLightYellowGreen;
            }
            else if (wrd.wsp.getColorTheme().equals("Green")) {
                style = R.style.AppThemeLightGreen;
            }
            else if (wrd.wsp.getColorTheme().equals("GreenYellow")) {
                style = R.style.AppThemeLightGreenYellow;
            }
        }
        return style;
    }

    /**
     * Returns white text for the dark theme and black otherwise. It needs no Context because it
     * uses the platform Color constants instead of app colour resources.
     */
    public static int getChartLabelColorForTheme(final WaypointRuntimeData wrd) {
        int primeColor = Color.BLACK;
        if (wrd.wsp.isDarkTheme()) {
            primeColor = Color.WHITE;
        }
        return primeColor;
    }
}
