// Part of the stand-in for the app's backend, which can't be had here: the song catalogue read from
// catalogue.tsv, the short tone served as each song's audio and the solid-colour cover images.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class Catalogue {

    static final class Song {
        final String id, track, artist, title, album, genre;
        final int duration, index;

        Song(String[] f, int index) {
            id = f[0];
            track = f[1];
            artist = f[2];
            title = f[3];
            album = f[4];
            genre = f[5];
            duration = Integer.parseInt(f[6].trim());
            this.index = index;
        }
    }

    static final int SAMPLE_RATE = 8000, TONE_SECONDS = 4;

    final List<Song> songs;
    private final Map<String, Song> byId = new HashMap<>(), byTrack = new HashMap<>();
    private final Map<String, byte[]> audio = new ConcurrentHashMap<>();

    private Catalogue(List<Song> songs) {
        this.songs = Collections.unmodifiableList(songs);
        for (Song s : songs) {
            byId.put(s.id, s);
            byTrack.put(s.track, s);
        }
    }

    /** Reads catalogue.tsv from the class path. */
    static Catalogue load() throws IOException {
        InputStream in = Catalogue.class.getResourceAsStream("catalogue.tsv");
        List<Song> songs = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    songs.add(new Song(line.split("\t"), songs.size()));
                }
            }
        }
        return new Catalogue(songs);
    }

    Song byId(String id) {
        return id == null ? null : byId.get(id);
    }

    Song byTrack(String track) {
        return track == null ? null : byTrack.get(track);
    }

    /** A few seconds of a sine tone as a 16-bit mono WAV, its pitch a semitone higher per catalogue entry. */
    byte[] audio(Song s) {
        return audio.computeIfAbsent(s.track, t -> {
            double hz = 220 * Math.pow(2, (s.index % 36) / 12.0);
            int n = SAMPLE_RATE * TONE_SECONDS;
            ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * n)
                    .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(2 * SAMPLE_RATE)
                    .putShort((short) 2).putShort((short) 16)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * n);
            for (int i = 0; i < n; i++) {
                double fade = Math.min(1, Math.min(i, n - i) / 400.0);
                b.putShort((short) (8000 * fade * Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE)));
            }
            return b.array();
        });
    }

    /** A square PNG of one colour, taken from the name's hash so that equal names look alike. */
    static byte[] cover(String name) throws IOException {
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.75f);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
