/*
 * Output listener that takes an h:m:s timestamp from each output chunk and converts it to seconds.
 * It passes those seconds, together with the fixed start and end it was built with, to the
 * ShellRunner's progress listener.
 */
package com.torvibex.ringtoneslices.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DurationParser implements ShellRunner.OutputListener {

    final ShellRunner shellRunner;
    final double start;
    final double end;

    public DurationParser(ShellRunner shellRunner, double start, double end) {
        this.shellRunner = shellRunner;
        this.start = start;
        this.end = end;
    }

    @Override
    public final void onOutput(String s) {
        // Parses an h:m:s time that follows a "label:" prefix
        Pattern compile = Pattern.compile("((?:[a-z][a-z]+))" + "(:)" + ".*?\\d+.*?\\d+.*?" + "(\\d+)" + "(:)" + "(\\d+)" + "(:)" + "(\\d+)",
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        // Groups 3, 5 and 7 hold hours, minutes and seconds. At least two other digit runs must
        // come between the label and the timestamp, and they are skipped.
        Matcher matcher = compile.matcher(s);

        int duration = 0;

        // With no match, duration stays 0 and progress is still reported. For example, 01:02:03
        // gives 3 + 2 * 60 + 1 * 3600 = 3723.
        if (matcher.find()) {
            final int h = Integer.parseInt(matcher.group(3));
            final int m = Integer.parseInt(matcher.group(5));
            final int sec = Integer.parseInt(matcher.group(7));

            duration = sec + (m * 60) + (h * 60 * 60);
        }

        shellRunner.listener.onProgress(start, end, duration);
    }
}
