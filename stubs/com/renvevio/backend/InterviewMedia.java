// Part of the backend stand-in (see BackendServer): the question media of the offline mock
// interviews, fetched with GET under severSimulateVideo. There are no recorded questions here, so
// each part's file is a silent mono WAV (8 kHz, 8-bit) as long as the last time in its
// offDTimeList (ms); players read the format from the data, not from the ".mp4" name.
package com.renvevio.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

class InterviewMedia implements HttpHandler {

    private static final int RATE = 8000;

    private final Store store;

    InterviewMedia(Store store) {
        this.store = store;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String times = null;
        synchronized (store) {
            for (JsonObject i : store.table("interviews")) {
                for (JsonObject part : Endpoint.objects(i, "details")) {
                    if (name.equals(Endpoint.str(part, "offDinfo"))) {
                        times = Endpoint.str(part, "offDTimeList");
                    }
                }
            }
        }
        if (times == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String[] ends = times.split(",");
        byte[] wav = silence(Integer.parseInt(ends[ends.length - 1].trim()));
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, wav.length);
        OutputStream out = exchange.getResponseBody();
        out.write(wav);
        out.close();
    }

    private static byte[] silence(int ms) {
        int samples = (int) ((long) RATE * ms / 1000);
        ByteArrayOutputStream b = new ByteArrayOutputStream(44 + samples);
        b.write("RIFF".getBytes(), 0, 4);
        le(b, 36 + samples, 4);
        b.write("WAVEfmt ".getBytes(), 0, 8);
        le(b, 16, 4);
        le(b, 1, 2); // PCM
        le(b, 1, 2); // mono
        le(b, RATE, 4);
        le(b, RATE, 4); // bytes per second
        le(b, 1, 2); // block align
        le(b, 8, 2); // bits per sample
        b.write("data".getBytes(), 0, 4);
        le(b, samples, 4);
        byte[] data = new byte[samples];
        Arrays.fill(data, (byte) 0x80); // 8-bit PCM is unsigned: 128 is silence
        b.write(data, 0, samples);
        return b.toByteArray();
    }

    private static void le(ByteArrayOutputStream b, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            b.write(value >> (8 * i));
        }
    }
}
