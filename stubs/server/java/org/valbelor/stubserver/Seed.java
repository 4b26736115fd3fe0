package org.valbelor.stubserver;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The stub server's seed, read by Gson from the classpath resource stubserver/seed.json. Texts
 * shown to users are maps from language code ("en", "hi") to text. Users and their lists are
 * mutable and become the server's per-user state.
 */
final class Seed {

    String appVersion;
    int olderVersionsDeprecated;
    /** "about", "contact" and "legal" page HTML by language. */
    Map<String, Map<String, String>> pages;
    List<Artist> artists = new ArrayList<>();
    List<Song> songs = new ArrayList<>();
    List<Coll> collections = new ArrayList<>();
    List<Group> groups = new ArrayList<>();
    Browse browse;
    List<Station> stations = new ArrayList<>();
    /** Sliders by screen: "browse", "collections" and "stations". */
    Map<String, List<SliderSeed>> sliders;
    List<Event> events = new ArrayList<>();
    List<User> users = new ArrayList<>();

    static Seed load() {
        InputStream in = Seed.class.getResourceAsStream("/stubserver/seed.json");
        if (in == null) {
            throw new IllegalStateException("stubserver/seed.json is not on the classpath");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Seed seed = new Gson().fromJson(reader, Seed.class);
            // Event dates are day offsets from today, so the calendar always has current events.
            LocalDate today = LocalDate.now();
            for (Event event : seed.events) {
                event.date = today.plusDays(event.dayOffset);
            }
            return seed;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    static final class Artist {
        int id;
        Map<String, String> name;
        String image;
    }

    static final class Song {
        int id;
        Map<String, String> title;
        List<Integer> artists = new ArrayList<>();
        /** Seconds of music after the voice-over; the generated audio lasts duration + voiceOver. */
        int duration;
        int voiceOver;
        String image;
        String copyright;
        Map<String, String> lyrics;
        Map<String, String> meaning;
        /** Metadata by language, keyed by the JSON keys of MusicDetailApiResponse. */
        Map<String, Map<String, String>> meta;
    }

    static final class Coll {
        int id;
        Map<String, String> title;
        String image;
        List<Integer> songs = new ArrayList<>();
        /** Id of a collection group this card opens instead of a playlist. */
        String group;
    }

    static final class Group {
        int id;
        Map<String, String> name;
        List<Integer> collections = new ArrayList<>();
    }

    static final class Browse {
        Map<String, String> label1;
        Map<String, String> label2;
        Map<String, String> label3;
        Map<String, String> trending;
        List<Integer> trendings = new ArrayList<>();
        List<Integer> label1Data = new ArrayList<>();
        List<Integer> label2Data = new ArrayList<>();
        List<Integer> label3Data = new ArrayList<>();
    }

    static final class Station {
        int id;
        Map<String, String> title;
        String image;
        List<Integer> songs = new ArrayList<>();
    }

    static final class SliderSeed {
        /** 1 song, 2 collection, 3 station (Constants.SLIDER_TYPE_*). */
        int type;
        int referenceId;
        String image;
    }

    static final class Event {
        int id;
        Map<String, String> title;
        int dayOffset;
        String time;
        List<Integer> collections = new ArrayList<>();
        List<Integer> songs = new ArrayList<>();
        transient LocalDate date;
    }

    static final class User {
        int id;
        String name;
        String email;
        /** Null for accounts made by a social login. */
        String password;
        String mobile = "";
        boolean verified;
        /** Song ids, most recently added first. */
        List<Integer> myMusic = new ArrayList<>();
        /** Most recently created first. */
        List<UserCollection> collections = new ArrayList<>();
        String image = "";
        String googleId;
        String facebookId;
    }

    static final class UserCollection {
        int id;
        String title;
        List<Integer> songs = new ArrayList<>();
    }
}
