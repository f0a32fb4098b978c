// Shared by the gender/age and voiceprint stand-ins in stubs/ (no class of the engine library):
// measures of the voice in 16 kHz 16-bit mono PCM.
package com.quavador.export;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Looks only at voiced frames (32 ms windows whose RMS counts as speech for SpeechEnergy). pitch is
 * the median fundamental frequency found by autocorrelation between 60 and 400 Hz; profile is the
 * share of spectral energy in BANDS bands up to 4 kHz, averaged over the voiced frames, followed
 * by the pitch in units of 200 Hz. similarity compares two profiles (cosine, 0..1).
 */
public class VoiceFeatures {
    public static final int RATE = 16000;
    public static final int WINDOW = 512;
    public static final int BANDS = 12;
    private static final double[] COS = new double[WINDOW];
    private static final double[] SIN = new double[WINDOW];

    static {
        for (int i = 0; i < WINDOW; i++) {
            COS[i] = Math.cos(2 * Math.PI * i / WINDOW);
            SIN[i] = Math.sin(2 * Math.PI * i / WINDOW);
        }
    }

    private static short[] samples(byte[] pcm) {
        short[] s = new short[pcm.length / 2];
        for (int i = 0; i < s.length; i++) {
            s[i] = (short) ((pcm[2 * i + 1] << 8) | (pcm[2 * i] & 0xFF));
        }
        return s;
    }

    private static List<double[]> voicedWindows(byte[] pcm) {
        short[] s = samples(pcm);
        List<double[]> windows = new ArrayList<>();
        for (int start = 0; start + WINDOW <= s.length; start += WINDOW) {
            double sum = 0;
            double[] w = new double[WINDOW];
            for (int i = 0; i < WINDOW; i++) {
                w[i] = s[start + i];
                sum += w[i] * w[i];
            }
            if (SpeechEnergy.isSpeech(Math.sqrt(sum / WINDOW))) {
                windows.add(w);
            }
        }
        return windows;
    }

    private static double windowPitch(double[] w) {
        int minLag = RATE / 400;
        int maxLag = RATE / 60;
        double energy = 0;
        for (double v : w) {
            energy += v * v;
        }
        double best = 0;
        int bestLag = 0;
        for (int lag = minLag; lag <= maxLag && lag < w.length; lag++) {
            double sum = 0;
            for (int i = 0; i + lag < w.length; i++) {
                sum += w[i] * w[i + lag];
            }
            double r = sum / energy;
            if (r > best) {
                best = r;
                bestLag = lag;
            }
        }
        return best > 0.3 && bestLag > 0 ? (double) RATE / bestLag : 0;
    }

    /** Median pitch in Hz of the voiced frames, 0 when none is voiced. */
    public static double pitch(byte[] pcm) {
        List<Double> pitches = new ArrayList<>();
        for (double[] w : voicedWindows(pcm)) {
            double p = windowPitch(w);
            if (p > 0) {
                pitches.add(p);
            }
        }
        if (pitches.isEmpty()) {
            return 0;
        }
        Collections.sort(pitches);
        return pitches.get(pitches.size() / 2);
    }

    /** The voice profile, or null when no frame is voiced. */
    public static double[] profile(byte[] pcm) {
        List<double[]> windows = voicedWindows(pcm);
        if (windows.isEmpty()) {
            return null;
        }
        double[] profile = new double[BANDS + 1];
        int bins = WINDOW / 2;
        int maxBin = bins / 2; // 4 kHz
        for (double[] w : windows) {
            double[] bands = new double[BANDS];
            double total = 0;
            for (int k = 1; k < maxBin; k++) {
                double re = 0;
                double im = 0;
                for (int n = 0; n < WINDOW; n++) {
                    int a = k * n % WINDOW;
                    re += w[n] * COS[a];
                    im -= w[n] * SIN[a];
                }
                double power = re * re + im * im;
                bands[Math.min(BANDS - 1, k * BANDS / maxBin)] += power;
                total += power;
            }
            for (int b = 0; b < BANDS; b++) {
                profile[b] += total > 0 ? bands[b] / total / windows.size() : 0;
            }
        }
        profile[BANDS] = pitch(pcm) / 200.0;
        return profile;
    }

    public static double similarity(double[] a, double[] b) {
        if (a == null || b == null || a.length != b.length) {
            return 0;
        }
        double dot = 0;
        double na = 0;
        double nb = 0;
        for (int i = 0; i < a.length; i++) {
            dot += a[i] * b[i];
            na += a[i] * a[i];
            nb += b[i] * b[i];
        }
        return na == 0 || nb == 0 ? 0 : dot / Math.sqrt(na * nb);
    }
}
