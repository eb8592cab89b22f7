/*
 * Runs the installed binary through a sh process, streams its stderr to an OutputListener, and
 * returns all of that text once the process ends. A nonzero exit code becomes an IOException.
 * DurationParser reads the listener field to report progress. Every failure, checked or not, is
 * rethrown unchecked through sneakyThrow.
 */
package com.torvibex.ringtoneslices.util;

import com.torvibex.ringtoneslices.util.task.listener.ProgressListener;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ShellRunner {
    ProgressListener listener;

    public ShellRunner(ProgressListener pl) {
        listener = pl;
    }

    public static String runCommand(String command, OutputListener outputListener) {
        try {
            String cmd = BinaryInstaller.getBinaryPath() + " " + command;
            Process p = Runtime.getRuntime().exec("sh");
            DataOutputStream os = new DataOutputStream(p.getOutputStream());


            // The command is fed through the shell's stdin; closing the stream ends the input, so
            // sh exits after running it.
            os.write((cmd + "\n").getBytes());

            os.flush();
            os.close();

            char[] buf = new char[80];
            // Only stderr is read. Chunks of up to 80 chars reach the listener as they arrive,
            // without being split on line breaks.
            InputStreamReader isr = new InputStreamReader(p.getErrorStream());

            StringBuilder sb = new StringBuilder();
            int read;
            while ((read = isr.read(buf)) != -1) {
                String s = new String(buf, 0, read);

                sb.append(s);

                outputListener.onOutput(s);
            }

            int i = p.waitFor();
            p.destroy();
            // The exit code is checked after all output has been read, so the listener has seen
            // everything even when the run fails.
            if (i != 0) {
                throw new IOException("Exit value is " + i);
            }

            return sb.toString();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    public interface OutputListener {
        void onOutput(String chunk);
    }

    public interface BufferConstants {
        String BUFFER_SIZE = Integer.toString(32768);
    }
}
