/*
 * Holds export choices and turns them into an effects chain string and encoder parameters. The
 * choices are three EQ band levels, fade levels, a compand preset, the format, a bitrate or
 * sample-rate index, and the codec. buildFilterString maps each setting to equalizer, compand and
 * fade clauses. getBitrate and getSampleRate read bitrateIndex differently depending on the
 * format. equals compares two objects through their generated filter strings, so different slider
 * values that produce the same chain count as equal.
 */
package com.torvibex.ringtoneslices.util;

import android.text.TextUtils;

import com.torvibex.core.util.Rounder;

import java.io.Serializable;

public final class AudioSettings implements Serializable {

    public int bassGain;
    public int midGain;
    public int trebleGain;
    public int fadeIn;
    public int fadeOut;
    public int compandPreset;
    public String format;
    public int bitrateIndex;
    public String codec;

    /**
     * Copies field by field; the strings are shared references, and Java strings are immutable.
     */
    public AudioSettings(AudioSettings audioSettings) {
        this.fadeIn = audioSettings.fadeIn;
        this.fadeOut = audioSettings.fadeOut;
        this.bassGain = audioSettings.bassGain;
        this.midGain = audioSettings.midGain;
        this.trebleGain = audioSettings.trebleGain;
        this.compandPreset = audioSettings.compandPreset;
        this.format = audioSettings.format;
        this.bitrateIndex = audioSettings.bitrateIndex;
        this.codec = audioSettings.codec;
    }

    /**
     * Defaults are MP3, EQ index 3 on every band (0 gain via getEqGain), bitrate index 2 (320.9
     * for MP3), fades 0, compand preset 0 (off) and a null codec.
     */
    public AudioSettings() {
        this.format = "MP3";
        this.bassGain = 3;
        this.midGain = 3;
        this.trebleGain = 3;
        this.bitrateIndex = 2;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof AudioSettings) {
            AudioSettings as = (AudioSettings) o;
            // Both filter strings are built with the same duration of 10, so fades are compared by
            // their level rather than by a real clip length.
            return as.buildFilterString(10).equals(buildFilterString(10)) &&
                    as.format.equals(format) &&
                    as.bitrateIndex == bitrateIndex &&
                    TextUtils.equals(as.codec, codec);
        }
        // Any argument that is not an AudioSettings falls back to Object's identity comparison.
        return super.equals(o);
    }

    /**
     * duration both scales the fade lengths and is written as the fade-out position. For example,
     * with default EQ, no compand, fadeIn 2, fadeOut 0 and duration 30, the result is six
     * zero-gain equalizer clauses followed by "fade h" and the rounded value of 30 / 10 = 3.
     */
    public final String buildFilterString(double duration) {
        StringBuilder sb = new StringBuilder();
        // 1. Bass (75 Hz and 125 Hz)
        // 2. Treble (10000 Hz and 15000 Hz)
        // 3. Mid (1500 Hz and 6000 Hz)
        sb.append("equalizer ").append(75).append(" ").append("0.75q")
                .append(" ").append(getEqGain(bassGain)).append(" ");

        sb.append("equalizer ").append(125).append(" ").append("0.75q")
                .append(" ").append(getEqGain(bassGain)).append(" ");

        sb.append("equalizer ").append(1500).append(" ").append("0.75q")
                .append(" ").append(getEqGain(midGain)).append(" ");
        // The codec match ignores case, so "amr" and "Amr" both count as AMR.
        boolean isAmrCodec = !TextUtils.isEmpty(codec) && codec.toLowerCase().equals("AMR".toLowerCase());

        // For AMR-NB output or an AMR codec, the 6000, 10000 and 15000 Hz bands are skipped, so
        // trebleGain has no effect there.
        if (!format.equals("AMR-NB") && !isAmrCodec) {
            sb.append("equalizer ").append(6000).append(" ").append("0.75q")
                    .append(" ").append(getEqGain(midGain)).append(" ");

            sb.append("equalizer ").append(10000).append(" ").append("0.75q")
                    .append(" ").append(getEqGain(trebleGain)).append(" ");
            sb.append("equalizer ").append(15000).append(" ").append("0.75q")
                    .append(" ").append(getEqGain(trebleGain)).append(" ");
        }

        // Compand
        String curve = getCompandCurve();
        if (!"0,0".equals(curve)) {
            // Fixed 0.5 and 0.2 timing values and the "6:" prefix come before the preset's point
            // list.
            sb.append("compand ").append(0.5f).append(",")
                    .append(0.2f).append(" ")
                    .append("6:")
                    .append(curve).append(" ");
        }

        // Fade in and fade out
        if (fadeIn != 0 || fadeOut != 0) {
            // The fade clause appears when either fade is set. With fadeIn 0 and fadeOut 3, it
            // writes "fade h 0", then the duration, then the fade-out length.
            sb.append("fade h ");
            sb.append(formatFadeValue(fadeIn, duration));
            if (fadeOut != 0) {
                sb.append(" ").append(duration).append(" ").append(formatFadeValue(fadeOut, duration));
            }
        }
        return sb.toString();
    }

    /**
     * Converts a fade level into a fraction of duration, from 1/12 at level 1 up to 1/2 at level
     * 6. For example, level 4 with duration 12 gives 12 / 6 = 2 before rounding. Level 0 returns
     * the literal "0", and a level outside 0..6 returns the rounded value of 0.
     */
    private static String formatFadeValue(int fade, double duration) {
        double value = 0;
        String fadeStr = "";
        switch (fade) {
            case 0:
                fadeStr = "0";
                break;
            case 1:
                value = duration / 12f;
                break;
            case 2:
                value = duration / 10f;
                break;
            case 3:
                value = duration / 8f;
                break;
            case 4:
                value = duration / 6f;
                break;
            case 5:
                value = duration / 4f;
                break;
            case 6:
                value = duration / 2f;
                break;
        }
        return fadeStr.equals("0") ? fadeStr : String.valueOf(Rounder.round(value));
    }

    /**
     * Maps the preset index to the comma-separated point list placed after "6:" in the compand
     * clause. Preset 0 means off, and indexes above 4 give an empty string.
     */
    private String getCompandCurve() {
        switch (compandPreset) {
            case 0:
                return "0,0";
            case 1:
                return "-25,-23,-20,-19,-18,-17,-12,-11,-5,-4";
            case 2:
                return "-22,-20,-18,-16,-12,-10,-6,-4";
            case 3:
                return "-35,-32,-30,-27,-23,-20,-18,-15,-13,-10";
            case 4:
                return "-40,-34,-30,-24,-22,-16,-16,-10";
        }
        return "";
    }

    @Override
    public final String toString() {
        // Uses duration 0, so every fade length comes out as zero and the text shows only which
        // clauses are present.
        return buildFilterString(0);
    }

    /**
     * For MP3, indexes 0..2 map to 128.9, 256.9 and 320.9; for AMR-NB, they map to 6, 7 and 5. Any
     * other format or index gives an empty string.
     */
    public final String getBitrate() {
        if (format.equals("MP3")) {
            switch (bitrateIndex) {
                case 0:
                    return "128.9";
                case 1:
                    return "256.9";
                case 2:
                    return "320.9";
            }
        } else if (format.equals("AMR-NB")) {
            switch (bitrateIndex) {
                case 0:
                    return "6";
                case 1:
                    return "7";
                case 2:
                    return "5";
            }
        }
        return "";
    }

    /**
     * Only WAV treats bitrateIndex as a sample-rate choice (0 is 44100, 1 is 48000, 2 is 22050);
     * otherwise the result is empty.
     */
    public final String getSampleRate() {
        if (format.equals("WAV")) {
            switch (bitrateIndex) {
                case 0:
                    return "44100";
                case 1:
                    return "48000";
                case 2:
                    return "22050";
            }
        }
        return "";
    }

    /**
     * Maps slider index 0..6 to a gain from -6 to 6 in steps of 2, with index 3 at 0; out-of-range
     * indexes also give 0.
     */
    private static int getEqGain(int i) {
        switch (i) {
            case 0:
                return -6;
            case 1:
                return -4;
            case 2:
                return -2;
            case 3:
                return 0;
            case 4:
                return 2;
            case 5:
                return 4;
            case 6:
                return 6;

        }

        return 0;
    }
}
