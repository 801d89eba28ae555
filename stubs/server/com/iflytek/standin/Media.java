/*
 * Part of the stand-in for the app's own server (stubs/server): the media its answers point at,
 * made on request (nothing is fetched or stored as art): ring audio, placeholder images, a
 * placeholder app package and plain H5 pages.
 */
package com.iflytek.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Makers of the stand-in server's media bytes. */
final class Media {

    /** Solid colours for placeholders; each keeps dark text on it readable. */
    private static final int[] COLOURS = {0xF4A261, 0x8ECAE6, 0xA8DADC, 0xE9C46A, 0xB5E48C, 0xFFAFCC, 0xCDB4DB};

    private Media() {
    }

    /** A tone as an 8 kHz, 8-bit mono PCM WAV file; the pitch is picked from name. */
    static byte[] tone(String name, int seconds) {
        int rate = 8000;
        int samples = rate * Math.max(1, seconds);
        double hz = 330 + Math.abs(name.hashCode() % 8) * 55;
        ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put(ascii("RIFF")).putInt(36 + samples).put(ascii("WAVE"));
        b.put(ascii("fmt ")).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate)
                .putShort((short) 1).putShort((short) 8);
        b.put(ascii("data")).putInt(samples);
        for (int i = 0; i < samples; i++) {
            // A short fade in and out so the tone starts and stops without a click.
            double fade = Math.min(1.0, Math.min(i, samples - i) / 400.0);
            b.put((byte) (128 + 60 * fade * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return b.array();
    }

    /** Size of tone(name, seconds) in bytes. */
    static int toneSize(int seconds) {
        return 44 + 8000 * Math.max(1, seconds);
    }

    /** A solid-colour 96x96 RGB PNG; the colour is picked from name. */
    static byte[] png(String name) throws IOException {
        int w = 96;
        int h = 96;
        int rgb = COLOURS[Math.abs(name.hashCode() % COLOURS.length)];
        byte[] rows = new byte[h * (1 + 3 * w)];
        for (int y = 0; y < h; y++) {
            int p = y * (1 + 3 * w) + 1; // each row starts with filter type 0
            for (int x = 0; x < w; x++, p += 3) {
                rows[p] = (byte) (rgb >> 16);
                rows[p + 1] = (byte) (rgb >> 8);
                rows[p + 2] = (byte) rgb;
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(idat, new Deflater(9));
        z.write(rows);
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        CRC32 crc = new CRC32();
        crc.update(ascii(type));
        crc.update(data);
        out.write(ascii(type));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A small placeholder package: a zip with one text entry naming it. */
    static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("README.txt"));
        zip.write(("Placeholder package " + name + ", served by the stand-in for the app's server.\n")
                .getBytes("utf-8"));
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    /** A plain page with a title and one line of text. */
    static byte[] page(String title, String text) throws IOException {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>"
                + "<body><h1>" + esc(title) + "</h1><p>" + esc(text) + "</p></body></html>").getBytes("utf-8");
    }

    /** Escapes text for XML and HTML. */
    static String esc(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else if (c == '&') {
                sb.append("&amp;");
            } else if (c == '"') {
                sb.append("&quot;");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static byte[] ascii(String s) {
        byte[] b = new byte[s.length()];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) s.charAt(i);
        }
        return b;
    }
}
