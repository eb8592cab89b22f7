/*
 * Resolves waveform editor colours for the current theme index. The index is read once, when the
 * class loads, from the color theme preference (default "3"), and is changed afterwards only
 * through setTheme. Each switching getter maps 0 to green, 1 to brown-orange, 2 to grey and 3 to
 * blue, resolving a resource colour through Colors.getColor, and returns 0 for any other index.
 * Nothing is cached, so a setTheme call takes effect on the next getter call.
 */
package com.torvibex.ringtoneslices.util;

import com.torvibex.core.util.Colors;
import com.torvibex.core.util.Prefs;
import com.torvibex.core.util.Strings;
import com.torvibex.ringtoneslices.R;

public final class ThemeColors {

    /**
     * Parsed once, when the class is first used; the stored value must be an integer string.
     */
    private static int theme = Integer.parseInt(
            Prefs.getInstance().get(Strings.getString(R.string.shared_pref_color_theme), "3"));

    /**
     * Changes only the in-memory index; the preference is not written here, so a restart reloads
     * the stored value.
     */
    public static void setTheme(int theme) {
        ThemeColors.theme = theme;
    }

    /**
     * Blue uses its "down" variant as the base unselected colour, while the other themes have a
     * single unselected colour.
     */
    public static int getUnselectedWaveformColor() {
        switch (theme) {
            case 0:
                return Colors.getColor(R.color.green_waveform_unselected);
            case 1:
                return Colors.getColor(R.color.brown_orange_waveform_unselected);
            case 2:
                return Colors.getColor(R.color.grey_waveform_unselected);
            case 3:
                return Colors.getColor(R.color.blue_waveform_unselected_down);
            default:
                return 0;
        }
    }

    /**
     * Blue again takes the "down" variant of its selected colour.
     */
    public static int getSelectedWaveformColor() {
        switch (theme) {
            case 0:
                return Colors.getColor(R.color.green_waveform_selected);
            case 1:
                return Colors.getColor(R.color.brown_orange_waveform_selected);
            case 2:
                return Colors.getColor(R.color.grey_waveform_selected);
            case 3:
                return Colors.getColor(R.color.blue_waveform_selected_down);
            default:
                return 0;
        }
    }

    /**
     * Grey uses its down-specific background here, while the other themes share one unselected
     * background.
     */
    public static int getUnselectedBackgroundColor() {
        switch (theme) {
            case 0:
                return Colors.getColor(R.color.green_waveform_unselected_bkgnd);
            case 1:
                return Colors.getColor(R.color.brown_orange_waveform_unselected_bkgnd);
            case 2:
                return Colors.getColor(R.color.grey_waveform_unselected_down_bkgnd);
            case 3:
                return Colors.getColor(R.color.blue_waveform_unselected_bkgnd);
            default:
                return 0;
        }
    }

    /**
     * Same mapping as getSelectedBgColor, so a change to one should be made to both.
     */
    public static int getSelectedBackgroundColor() {
        switch (theme) {
            case 0:
                return Colors.getColor(R.color.green_waveform_selected_bkgnd);
            case 1:
                return Colors.getColor(R.color.brown_orange_waveform_selected_bkgnd);
            case 2:
                return Colors.getColor(R.color.grey_waveform_selected_bkgnd);
            case 3:
                return Colors.getColor(R.color.blue_waveform_selected_bkgnd);
            default:
                return 0;
        }
    }

    /**
     * Only blue has a separate "up" colour; the other themes return the same value as
     * getUnselectedDownWaveformColor.
     */
    public static int getUnselectedUpWaveformColor() {
        switch (theme) {
            case 0:
                return Colors.getColor(R.color.green_waveform_unselected);
            case 1:
                return Colors.getColor(R.color.brown_orange_waveform_unselected);
            case 2:
                return Colors.getColor(R.color.grey_waveform_unselected);
            case 3:
                return Colors.getColor(R.color.blue_waveform_unselected_up);
            default:
                return 0;
        }
    }

    /**
     * Matches getUnselectedWaveformColor for every index.
     */
    public static int getUnselectedDownWaveformColor() {
        switch (theme) {
            case 0:
                return Colors.getColor(R.color.green_waveform_unselected);
            case 1:
                return Colors.getColor(R.color.brown_orange_waveform_unselected);
            case 2:
                return Colors.getColor(R.color.grey_waveform_unselected);
            case 3:
                return Colors.getColor(R.color.blue_waveform_unselected_down);
            default:
                return 0;
        }
    }

    /**
     * Only grey has a separate "up" background; blue shares one unselected background between up
     * and down.
     */
    public static int getUnselectedUpBackgroundColor() {
        switch (theme) {
            case 0:
                return Colors.getColor(R.color.green_waveform_unselected_bkgnd);
            case 1:
                return Colors.getColor(R.color.brown_orange_waveform_unselected_bkgnd);
            case 2:
                return Colors.getColor(R.color.grey_waveform_unselected_up_bkgnd);
            case 3:
                return Colors.getColor(R.color.blue_waveform_unselected_bkgnd);
            default:
                return 0;
        }
    }

    /**
     * Same mapping as getUnselectedBackgroundColor for every index.
     */
    public static int getUnselectedDownBackgroundColor() {
        switch (theme) {
            case 0:
                return Colors.getColor(R.color.green_waveform_unselected_bkgnd);
            case 1:
                return Colors.getColor(R.color.brown_orange_waveform_unselected_bkgnd);
            case 2:
                return Colors.getColor(R.color.grey_waveform_unselected_down_bkgnd);
            case 3:
                return Colors.getColor(R.color.blue_waveform_unselected_bkgnd);
            default:
                return 0;
        }
    }

    /**
     * One colour per theme with no variants; an unknown index gives 0, which as an ARGB int is
     * fully transparent.
     */
    public static int getPlaybackIndicatorColor() {
        switch (theme) {
            case 0:
                return Colors.getColor(R.color.green_playback_indicator);
            case 1:
                return Colors.getColor(R.color.brown_orange_playback_indicator);
            case 2:
                return Colors.getColor(R.color.grey_playback_indicator);
            case 3:
                return Colors.getColor(R.color.blue_playback_indicator);
            default:
                return 0;
        }

    }

    /**
     * Grid line colour follows the same single-colour-per-theme pattern, with 0 for an unknown
     * index.
     */
    public static int getGridLineColor() {
        switch (theme) {
            case 0:
                return Colors.getColor(R.color.green_grid_line);
            case 1:
                return Colors.getColor(R.color.brown_orange_grid_line);
            case 2:
                return Colors.getColor(R.color.grey_grid_line);
            case 3:
                return Colors.getColor(R.color.blue_grid_line);
            default:
                return 0;
        }
    }

    /**
     * The centre line has its own resource per theme, separate from the ordinary grid lines.
     */
    public static int getCenterGridLineColor() {
        switch (theme) {
            case 0:
                return Colors.getColor(R.color.green_center_grid_line);
            case 1:
                return Colors.getColor(R.color.brown_orange_center_grid_line);
            case 2:
                return Colors.getColor(R.color.grey_center_grid_line);
            case 3:
                return Colors.getColor(R.color.blue_center_grid_line);
            default:
                return 0;
        }
    }

    /**
     * Timecode text colour per theme, with 0 for any unknown index.
     */
    public static int getTimecodeColor() {
        switch (theme) {
            case 0:
                return Colors.getColor(R.color.green_timecode);
            case 1:
                return Colors.getColor(R.color.brown_orange_timecode);
            case 2:
                return Colors.getColor(R.color.grey_timecode);
            case 3:
                return Colors.getColor(R.color.blue_timecode);
            default:
                return 0;
        }
    }

    /**
     * Alias of getUnselectedWaveformColor, so blue yields its "down" variant here too.
     */
    public static int getWaveformColor() {
        return getUnselectedWaveformColor();
    }

    /**
     * The border gradient colours do not depend on the theme index.
     */
    public static int getSelectionBorderStartColor() {
        return Colors.getColor(R.color.selection_border_gradient_black);
    }

    public static int getSelectionBorderEndColor() {
        return Colors.getColor(R.color.selection_border_gradient_transparent);
    }

    /**
     * Compares the raw index, so the result is false for green, brown-orange and any unknown
     * index.
     */
    public static boolean isBlueTheme() {
        return theme == 3;
    }

    /**
     * Likewise true only for index 2.
     */
    public static boolean isGreyTheme() {
        return theme == 2;
    }

    /**
     * Duplicates getSelectedBackgroundColor case by case.
     */
    public static int getSelectedBgColor() {
        switch (theme) {
            case 0:
                return Colors.getColor(R.color.green_waveform_selected_bkgnd);
            case 1:
                return Colors.getColor(R.color.brown_orange_waveform_selected_bkgnd);
            case 2:
                return Colors.getColor(R.color.grey_waveform_selected_bkgnd);
            case 3:
                return Colors.getColor(R.color.blue_waveform_selected_bkgnd);
            default:
                return 0;
        }
    }
}
