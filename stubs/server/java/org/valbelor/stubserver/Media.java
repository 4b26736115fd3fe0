/*
 * Builds each medium in memory as a byte array. png deflates 64 rows, each a zero filter byte
 * followed by RGB triples, and wraps them in IHDR, IDAT and IEND chunks, each with a big-endian
 * length and a CRC32 over its type and data. wav writes a 44-byte little-endian RIFF header, then
 * 8000 16-bit samples per second at amplitude 8000, for at least one second.
 */
package org.valbelor.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Generated media for the stub server: a solid-colour PNG per image name and a sine-tone WAV per
 * song, so that image loads, streaming and downloads fetch real bytes.
 */
final class Media {

    private static final int IMAGE_SIZE = 64;
    private static final int SAMPLE_RATE = 8000;

    private Media() {
    }

    /** A square PNG filled with one colour picked from the name. */
    static byte[] png(String name) {
        int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < IMAGE_SIZE; y++) {
                    z.write(0); // filter type "none"
                    for (int x = 0; x < IMAGE_SIZE; x++) {
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, IMAGE_SIZE);
            writeInt(ihdr, IMAGE_SIZE);
            ihdr.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB, no interlace
            chunk(png, "IHDR", ihdr.toByteArray());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A mono 16-bit PCM WAV of the given length holding a sine tone of the given frequency. */
    static byte[] wav(int seconds, double frequency) {
        int samples = SAMPLE_RATE * Math.max(1, seconds);
        int dataLength = samples * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + dataLength);
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        writeIntLe(out, 36 + dataLength);
        out.write('W'); out.write('A'); out.write('V'); out.write('E');
        out.write('f'); out.write('m'); out.write('t'); out.write(' ');
        writeIntLe(out, 16);
        writeShortLe(out, 1); // PCM
        writeShortLe(out, 1); // mono
        writeIntLe(out, SAMPLE_RATE);
        writeIntLe(out, SAMPLE_RATE * 2);
        writeShortLe(out, 2);
        writeShortLe(out, 16);
        out.write('d'); out.write('a'); out.write('t'); out.write('a');
        writeIntLe(out, dataLength);
        for (int i = 0; i < samples; i++) {
            writeShortLe(out, (int) (Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE) * 8000));
        }
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes("US-ASCII");
        writeInt(png, data.length);
        png.write(typeBytes);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(png, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    private static void writeIntLe(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >>> 8);
        out.write(v >>> 16);
        out.write(v >>> 24);
    }

    private static void writeShortLe(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >>> 8);
    }
}
