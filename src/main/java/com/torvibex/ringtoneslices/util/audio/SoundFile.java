package com.torvibex.ringtoneslices.util.audio;

import com.torvibex.core.util.Media;
import com.torvibex.ringtoneslices.util.ShellRunner;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import lombok.SneakyThrows;

/**
 * A decoded sound: its sample rate and one gain per frame of the format's samples (160 for AMR,
 * else 1152). The app's audio binary converts the file to 16-bit PCM WAV first, so every format
 * it reads can be shown.
 */
public final class SoundFile {

    private int samplesPerFrame = 1152;

    private int sampleRate;
    private int numFrames;
    private int[] frameGains;

    /**
     * Throws when the binary can't read the file or the result is no PCM WAV.
     */
    @SneakyThrows
    public static SoundFile create(String path) {
        final File pcmFile = new File(Media.getAppDataDir() + "ringtone_slicer_pcm.wav");
        try {
            ShellRunner.runCommand("\"" + path + "\" -b 16 -e signed-integer \"" + pcmFile.getAbsolutePath() + "\"",
                    new ShellRunner.OutputListener() {
                        @Override
                        public void onOutput(String chunk) {
                        }
                    });
            final SoundFile soundFile = new SoundFile();
            if (Media.getExtension(path).equals("amr")) {
                soundFile.samplesPerFrame = 160;
            }
            soundFile.readWav(pcmFile);
            return soundFile;
        } finally {
            pcmFile.delete();
        }
    }

    private void readWav(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            if (readLittleInt(in) != 0x46464952 /* RIFF */) {
                throw new IOException("Not a WAV file: " + file);
            }
            // The RIFF size and the WAVE tag.
            readLittleInt(in);
            readLittleInt(in);

            int channels = 0;
            int bitsPerSample = 0;
            // Chunks are read until the samples; "fmt " comes before "data".
            while (true) {
                final int tag = readLittleInt(in);
                final int size = readLittleInt(in);
                if (tag == 0x20746d66 /* fmt */) {
                    readLittleShort(in);
                    channels = readLittleShort(in);
                    sampleRate = readLittleInt(in);
                    in.skipBytes(6);
                    bitsPerSample = readLittleShort(in);
                    in.skipBytes(size - 16);
                } else if (tag == 0x61746164 /* data */) {
                    if (channels == 0 || bitsPerSample != 16) {
                        throw new IOException("Not 16-bit PCM: " + file);
                    }
                    readFrames(in, size / (2 * channels), channels);
                    return;
                } else {
                    in.skipBytes(size + (size & 1));
                }
            }
        }
    }

    /**
     * Each frame's gain is the RMS of its samples, the channels averaged, in 16-bit units.
     */
    private void readFrames(DataInputStream in, int samples, int channels) throws IOException {
        numFrames = (samples + samplesPerFrame - 1) / samplesPerFrame;
        frameGains = new int[numFrames];
        for (int frame = 0; frame < numFrames; frame++) {
            final int count = Math.min(samplesPerFrame, samples - frame * samplesPerFrame);
            double sumOfSquares = 0;
            for (int i = 0; i < count; i++) {
                int sum = 0;
                for (int channel = 0; channel < channels; channel++) {
                    sum += (short) readLittleShort(in);
                }
                final double value = (double) sum / channels;
                sumOfSquares += value * value;
            }
            frameGains[frame] = (int) Math.sqrt(sumOfSquares / count);
        }
    }

    private static int readLittleInt(DataInputStream in) throws IOException {
        return Integer.reverseBytes(in.readInt());
    }

    private static int readLittleShort(DataInputStream in) throws IOException {
        return Short.reverseBytes(in.readShort()) & 0xffff;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        return frameGains;
    }
}
