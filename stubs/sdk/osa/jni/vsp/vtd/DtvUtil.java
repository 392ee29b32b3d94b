// Stand-in for a native (JNI) sound-wave encoder (not served): turns bytes into an audio "sound-wave
// key" for the door. This one writes a real 16-bit PCM WAV of tones.
package osa.jni.vsp.vtd;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes bytes as tones: a 1500 Hz start tone, then one tone per 4-bit nibble (high nibble first;
 * nibble n at 2000 + 150 n Hz), then the start tone again; each tone 50 ms with 5 ms fades, at
 * 44100 Hz, 16-bit PCM.
 */
public final class DtvUtil {
    private static final int RATE = 44100;
    private static final int TONE_SAMPLES = RATE / 20;
    private static final int FADE_SAMPLES = RATE / 200;
    private static final double MARK_HZ = 1500;

    private DtvUtil() {
    }

    /**
     * Writes the first len bytes of data as a WAV file at outPath, mono, or the same signal on two
     * channels with stereo. Returns 0 on success, -1 for bad arguments, -2 when the file cannot be
     * written.
     */
    public static int toAudio(byte[] data, int len, String outPath, boolean stereo) {
        if (data == null || len <= 0 || len > data.length || outPath == null) {
            return -1;
        }
        int channels = stereo ? 2 : 1;
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        tone(pcm, MARK_HZ, channels);
        for (int i = 0; i < len; i++) {
            tone(pcm, 2000 + 150 * ((data[i] >> 4) & 0xf), channels);
            tone(pcm, 2000 + 150 * (data[i] & 0xf), channels);
        }
        tone(pcm, MARK_HZ, channels);
        byte[] samples = pcm.toByteArray();
        OutputStream out = null;
        try {
            out = new FileOutputStream(outPath);
            out.write(header(samples.length, channels));
            out.write(samples);
            return 0;
        } catch (IOException e) {
            return -2;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // the return value already tells
                }
            }
        }
    }

    private static void tone(ByteArrayOutputStream pcm, double hz, int channels) {
        for (int i = 0; i < TONE_SAMPLES; i++) {
            double gain = Math.min(1.0, Math.min(i, TONE_SAMPLES - 1 - i) / (double) FADE_SAMPLES);
            short s = (short) (Math.sin(2 * Math.PI * hz * i / RATE) * gain * 0.8 * Short.MAX_VALUE);
            for (int c = 0; c < channels; c++) {
                pcm.write(s & 0xff);
                pcm.write((s >> 8) & 0xff);
            }
        }
    }

    /** The 44-byte RIFF/WAVE header of 16-bit PCM. */
    private static byte[] header(int dataBytes, int channels) {
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        ascii(h, "RIFF");
        int32(h, 36 + dataBytes);
        ascii(h, "WAVE");
        ascii(h, "fmt ");
        int32(h, 16);
        int16(h, 1);
        int16(h, channels);
        int32(h, RATE);
        int32(h, RATE * channels * 2);
        int16(h, channels * 2);
        int16(h, 16);
        ascii(h, "data");
        int32(h, dataBytes);
        return h.toByteArray();
    }

    private static void ascii(ByteArrayOutputStream out, String s) {
        for (int i = 0; i < s.length(); i++) {
            out.write(s.charAt(i));
        }
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        int16(out, v & 0xffff);
        int16(out, (v >>> 16) & 0xffff);
    }

    private static void int16(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }
}
