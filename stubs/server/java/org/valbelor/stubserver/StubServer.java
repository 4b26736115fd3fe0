/*
 * serve passes images/, audio/ and uploads/ paths to serveMedia, which honours a single byte Range
 * header with 206 or 416, and passes every other path to a handler from routes. Outside
 * KEY_ISSUING_PATHS, the Authorization header must name a key held in sessions; otherwise the
 * reply has status 0 and invalidToken 1. Handlers run one at a time under the server's lock, read
 * the body through Req and Gson, and mostly return app reply models marked by success or failure,
 * in Hindi or English. Per-owner state is keyed u:userId when signed in and d:deviceId otherwise.
 * checkCode removes a verification code once it matches.
 */
package org.valbelor.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.valbelor.constants.Constants;
import org.valbelor.models.requestModel.AboutUsRequestModel;
import org.valbelor.models.requestModel.AddNewCollectionRequest;
import org.valbelor.models.requestModel.AddSongPlayedApiRequest;
import org.valbelor.models.requestModel.AddSongToCollectionRequest;
import org.valbelor.models.requestModel.AddSongToMyMusicRequest;
import org.valbelor.models.requestModel.AddStationApiRequest;
import org.valbelor.models.requestModel.ArtistDetailApiRequest;
import org.valbelor.models.requestModel.ArtistViewAllRequest;
import org.valbelor.models.requestModel.BaseApiRequest;
import org.valbelor.models.requestModel.CalendarEventRequestModel;
import org.valbelor.models.requestModel.CollectionDetailRequestModel;
import org.valbelor.models.requestModel.CollectionViewAllRequest;
import org.valbelor.models.requestModel.DeleteCollectionApiRequest;
import org.valbelor.models.requestModel.DeleteMusicApiRequest;
import org.valbelor.models.requestModel.EditPlaylistNameRequest;
import org.valbelor.models.requestModel.EditProfileRequest;
import org.valbelor.models.requestModel.EventViewAllRequestModel;
import org.valbelor.models.requestModel.FeedbackApiRequest;
import org.valbelor.models.requestModel.ForgotPasswordRequest;
import org.valbelor.models.requestModel.LibrarySongApiRequest;
import org.valbelor.models.requestModel.LoginApiRequest;
import org.valbelor.models.requestModel.LoginApiResponse;
import org.valbelor.models.requestModel.MobileOTPRequest;
import org.valbelor.models.requestModel.MusicDetailApiRequest;
import org.valbelor.models.requestModel.MusicSuggestionApiRequest;
import org.valbelor.models.requestModel.NormalLoginRequestModel;
import org.valbelor.models.requestModel.NormalRegisterRequestModel;
import org.valbelor.models.requestModel.PlaylistRequest;
import org.valbelor.models.requestModel.RecentlyPlayedViewAllRequest;
import org.valbelor.models.requestModel.ResetPasswordApiRequest;
import org.valbelor.models.requestModel.SaveDeviceRequestModel;
import org.valbelor.models.requestModel.SettingsRequestModel;
import org.valbelor.models.requestModel.StationDetailApiRequest;
import org.valbelor.models.requestModel.UploadProfilePicRequest;
import org.valbelor.models.requestModel.VerifyMobileOTPRequest;
import org.valbelor.models.requestModel.VerifyOTPRequestModel;
import org.valbelor.models.requestModel.ViewAllSearchRequestModel;
import org.valbelor.models.responseModels.BaseApiResponse;
import org.valbelor.models.responseModels.calendar.CalendarData;
import org.valbelor.models.responseModels.calendar.CalendarEventDate;
import org.valbelor.models.responseModels.calendar.CalendarEventViewAllResponseModel;
import org.valbelor.models.responseModels.calendar.CalendarEventsResponseModel;
import org.valbelor.models.responseModels.homeModels.browse.ArtistModel;
import org.valbelor.models.responseModels.homeModels.browse.BrowseResponseModel;
import org.valbelor.models.responseModels.homeModels.browse.GetAllCollectionResponseModel;
import org.valbelor.models.responseModels.homeModels.browse.GetViewAllSongsResponseModel;
import org.valbelor.models.responseModels.homeModels.browse.SliderModel;
import org.valbelor.models.responseModels.homeModels.browse.ViewAllArtistResponse;
import org.valbelor.models.responseModels.homeModels.browse.ViewAllRecentlyPlayedResponseModel;
import org.valbelor.models.responseModels.homeModels.collection.AdminCollection;
import org.valbelor.models.responseModels.homeModels.collection.Collection;
import org.valbelor.models.responseModels.homeModels.collection.CollectionGroupDetailMainResponse;
import org.valbelor.models.responseModels.homeModels.collection.CollectionGroupDetailResponse;
import org.valbelor.models.responseModels.homeModels.collection.CollectionResponseModel;
import org.valbelor.models.responseModels.homeModels.collection.GroupedCollectionResponseModel;
import org.valbelor.models.responseModels.homeModels.collection.Slider;
import org.valbelor.models.responseModels.homeModels.stations.StationRecentlyPlayed;
import org.valbelor.models.responseModels.homeModels.stations.StationResponseModel;
import org.valbelor.models.responseModels.homeModels.stations.Stations;
import org.valbelor.models.responseModels.homeModels.stations.ViewAllRecentlyPlayedStationsResponse;
import org.valbelor.models.responseModels.homeModels.stations.ViewAllRecommendedStationsResponse;
import org.valbelor.models.responseModels.library.LibraryDetailApiResponse;
import org.valbelor.models.responseModels.musicDetial.MusicDetailApiResponse;
import org.valbelor.models.responseModels.myMusic.AddMusicToCollectionResponse;
import org.valbelor.models.responseModels.myMusic.AddNewCollectionResponse;
import org.valbelor.models.responseModels.myMusic.DualMetaDataDetail;
import org.valbelor.models.responseModels.myMusic.DualMetaDataDetailApiResponse;
import org.valbelor.models.responseModels.myMusic.UserMusicApiResponse;
import org.valbelor.models.responseModels.notification.FcmTokenRequestModel;
import org.valbelor.models.responseModels.other.AboutUsResponseModel;
import org.valbelor.models.responseModels.other.ContactInfoResponse;
import org.valbelor.models.responseModels.other.FeedbackApiResponse;
import org.valbelor.models.responseModels.other.SettingsData;
import org.valbelor.models.responseModels.other.SettingsResponseModel;
import org.valbelor.models.responseModels.other.TokenRefreshResponse;
import org.valbelor.models.responseModels.other.UserProfileResponseModel;
import org.valbelor.models.responseModels.other.VerifyOtpResponseModel;
import org.valbelor.models.responseModels.playlist.PlaylistArtist;
import org.valbelor.models.responseModels.playlist.PlaylistResponseModel;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.models.responseModels.search.MusicSearchApiResponse;
import org.valbelor.models.responseModels.search.MusicSuggestionApiResponse;
import org.valbelor.models.responseModels.search.SuggestionModel;
import org.valbelor.models.responseModels.search.ViewAllSearchApiResponse;
import org.valbelor.models.responseModels.staticPages.LegalInfoResponse;
import org.valbelor.models.responseModels.staticPages.SplashApiResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend, which can't be had. A small working server on the JDK's HTTP
 * server that answers every path of ApiClientInterface from its own in-memory state, seeded from
 * the classpath resource stubserver/seed.json and using the app's own models for both requests and
 * replies. It also serves generated audio (a sine WAV per song) and images (a solid PNG per name)
 * at URLs built from its own address. The codes it "mails" or "texts" are written to its log and
 * kept for {@link #lastCodeSentTo(String)}. State is not persisted across restarts.
 * <p>
 * Start: {@code mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=org.valbelor.stubserver.StubServer} (port: system property stub.port, default
 * 18080, on 127.0.0.1). Tests use {@link #start(int)} and {@link #stop()}.
 */
public class StubServer {

    /** Paths that issue access keys (device, refresh and sign-in), so they need no known key. */
    private static final Set<String> KEY_ISSUING_PATHS = new HashSet<>(Arrays.asList(
            "saveDevice", "saveDeviceLocation", "refreshToken", "normalLogin", "login", "verifyOtp"));
    private static final String NO_DATA = Constants.NO_DATA;
    private static final int SEARCH_PREVIEW_SIZE = 6;
    private static final int BROWSE_RECENT_SIZE = 6;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private interface Handler {
        Object handle(Req request);
    }

    /** One API call: the raw JSON body plus its base fields. */
    private final class Req {
        final String path;
        final String body;
        final BaseApiRequest base;
        final String lang;

        Req(String path, String body) {
            this.path = path;
            this.body = body.trim().isEmpty() ? "{}" : body;
            this.base = as(BaseApiRequest.class);
            this.lang = Constants.LANG_HINDI.equalsIgnoreCase(base.getLanguageCode())
                    ? Constants.LANG_HINDI : Constants.LANG_ENGLISH;
        }

        <T> T as(Class<T> type) {
            return gson.fromJson(body, type);
        }

        /** The signed-in user named by the body's userId, or null. */
        Seed.User user() {
            return users.get(toInt(base.getUserId()));
        }

        /** Key of the listening history: the user when signed in, otherwise the device. */
        String owner() {
            Seed.User user = user();
            return user != null ? "u:" + user.id : "d:" + base.getDeviceId();
        }

        String msg(String en, String hi) {
            return Constants.LANG_HINDI.equals(lang) ? hi : en;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Seed seed;
    private final Map<Integer, Seed.Song> songs = new LinkedHashMap<>();
    private final Map<Integer, Seed.Artist> artists = new LinkedHashMap<>();
    private final Map<Integer, Seed.Coll> collections = new LinkedHashMap<>();
    private final Map<Integer, Seed.Group> groups = new LinkedHashMap<>();
    private final Map<Integer, Seed.Station> stations = new LinkedHashMap<>();
    private final Map<Integer, Seed.Event> events = new LinkedHashMap<>();
    private final Map<Integer, Seed.User> users = new LinkedHashMap<>();

    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, SaveDeviceRequestModel> devices = new HashMap<>();
    private final Map<String, String> fcmKeys = new HashMap<>();
    private final Map<String, List<Integer>> recentlyPlayed = new HashMap<>();
    private final Map<String, List<Integer>> stationsPlayed = new HashMap<>();
    private final Map<String, SettingsData> settings = new HashMap<>();
    private final List<FeedbackApiRequest> feedback = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> resetTokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();
    private int nextUserId;
    private int nextCollectionId;

    private HttpServer http;
    private ExecutorService executor;
    private String baseUrl;

    private StubServer(Seed seed) {
        this.seed = seed;
        for (Seed.Song s : seed.songs) songs.put(s.id, s);
        for (Seed.Artist a : seed.artists) artists.put(a.id, a);
        for (Seed.Coll c : seed.collections) collections.put(c.id, c);
        for (Seed.Group g : seed.groups) groups.put(g.id, g);
        for (Seed.Station s : seed.stations) stations.put(s.id, s);
        for (Seed.Event e : seed.events) events.put(e.id, e);
        nextCollectionId = 1001;
        for (Seed.User u : seed.users) {
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, u.id + 1);
            for (Seed.UserCollection c : u.collections) nextCollectionId = Math.max(nextCollectionId, c.id + 1);
        }
        registerRoutes();
    }

    /** Starts a server with fresh seed state on 127.0.0.1 at the given port (0 picks a free one). */
    public static StubServer start(int port) {
        StubServer server = new StubServer(Seed.load());
        try {
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.executor = Executors.newCachedThreadPool();
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::serve);
        server.http.start();
        server.baseUrl = "http://127.0.0.1:" + server.http.getAddress().getPort() + "/";
        server.log("serving at " + server.baseUrl);
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        log("stopped");
    }

    /** The server's address with a trailing slash, e.g. http://127.0.0.1:18080/. */
    public String baseUrl() {
        return baseUrl;
    }

    /** The last code sent to an email address or mobile number, as the user would read it. */
    public synchronized String lastCodeSentTo(String emailOrMobile) {
        return codes.get(emailOrMobile.trim().toLowerCase(Locale.ROOT));
    }

    /** Whether saveDevice tells older app versions that their update is forced (deprecated 1). */
    public synchronized void setOlderVersionsDeprecated(boolean deprecated) {
        seed.olderVersionsDeprecated = deprecated ? 1 : 0;
    }

    /** The last feedback received from an email address, or null. */
    public synchronized FeedbackApiRequest lastFeedbackFrom(String email) {
        for (int i = feedback.size() - 1; i >= 0; i--) {
            if (email.equalsIgnoreCase(feedback.get(i).getEmail())) return feedback.get(i);
        }
        return null;
    }

    /** The settings stored for a signed-in user, or null before the user's first settings call. */
    public synchronized SettingsData settingsOfUser(int userId) {
        return settings.get("u:" + userId);
    }

    /** The push key last saved by a signed-out device, or null. */
    public synchronized String fcmKeyOfDevice(String deviceId) {
        return fcmKeys.get("d:" + deviceId);
    }

    /** How many songs a signed-out device has played, as its recently played list holds them. */
    public synchronized int songsPlayedOnDevice(String deviceId) {
        return history(recentlyPlayed, "d:" + deviceId).size();
    }

    /** The device as last saved (with its reported location), or null. */
    public synchronized SaveDeviceRequestModel device(String deviceId) {
        return devices.get(deviceId);
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = start(Integer.parseInt(System.getProperty("stub.port", "18080")));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        new CountDownLatch(1).await();
    }

    private void log(String message) {
        System.out.println("[stub-server] " + message);
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if (path.startsWith("images/") || path.startsWith("audio/") || path.startsWith("uploads/")) {
                serveMedia(exchange, path);
                return;
            }
            Handler handler = routes.get(path);
            if (handler == null) {
                sendJson(exchange, 404, failure(new BaseApiResponse(), "Unknown path: " + path));
                return;
            }
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String key = exchange.getRequestHeaders().getFirst(Constants.KEY_AUTHORIZATION);
            Object reply;
            int code = 200;
            synchronized (this) {
                if (!KEY_ISSUING_PATHS.contains(path) && (key == null || !sessions.containsKey(key))) {
                    BaseApiResponse invalid = failure(new BaseApiResponse(), "Session expired, please try again");
                    invalid.setInvalidToken(1);
                    reply = invalid;
                } else {
                    try {
                        reply = handler.handle(new Req(path, body));
                    } catch (JsonSyntaxException e) {
                        code = 400;
                        reply = failure(new BaseApiResponse(), "Malformed JSON body");
                    }
                }
            }
            if (reply instanceof BaseApiResponse) {
                BaseApiResponse r = (BaseApiResponse) reply;
                log(path + " -> status " + r.getStatus() + (r.getStatus() == 1 ? "" : " (" + r.getStatusMessage() + ")"));
            } else {
                log(path + " -> served");
            }
            sendJson(exchange, code, reply);
        } catch (RuntimeException e) {
            log("error: " + e);
            e.printStackTrace();
            sendJson(exchange, 500, failure(new BaseApiResponse(), "Internal error: " + e));
        } finally {
            exchange.close();
        }
    }

    private void sendJson(HttpExchange exchange, int code, Object reply) throws IOException {
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveMedia(HttpExchange exchange, String path) throws IOException {
        byte[] bytes = null;
        String type = "application/octet-stream";
        String name = path.substring(path.indexOf('/') + 1);
        if (path.startsWith("images/") && name.endsWith(".png")) {
            bytes = Media.png(name.substring(0, name.length() - 4));
            type = "image/png";
        } else if (path.startsWith("audio/") && name.endsWith(".wav")) {
            Seed.Song song = songs.get(toInt(name.substring(0, name.length() - 4)));
            if (song != null) {
                bytes = Media.wav(song.duration + song.voiceOver, 220 + 40 * song.id);
                type = "audio/wav";
            }
        } else {
            synchronized (this) {
                bytes = uploads.get(name);
            }
            if (bytes != null) {
                type = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' ? "image/png" : "image/jpeg";
            }
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        int from = 0;
        int to = bytes.length - 1;
        int code = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, bytes.length - Integer.parseInt(m.group(2)));
            } else {
                from = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
            }
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        int length = to - from + 1;
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equalsIgnoreCase(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, from, length);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ routes

    private void registerRoutes() {
        // Device and session
        routes.put("saveDevice", this::saveDevice);
        routes.put("saveDeviceLocation", this::saveDevice);
        routes.put("refreshToken", this::refreshToken);
        routes.put("saveFcmKey", this::saveFcmKey);
        // Accounts
        routes.put("register", this::register);
        routes.put("normalLogin", this::normalLogin);
        routes.put("login", this::socialLogin);
        routes.put("verifyOtp", this::verifyOtp);
        routes.put("forgotPwd", this::forgotPassword);
        routes.put("resetPwd", this::resetPassword);
        routes.put("sendMobileOtp", this::sendMobileOtp);
        routes.put("verifyMobileOtp", this::verifyMobileOtp);
        routes.put("getProfile", this::getProfile);
        routes.put("editProfile", this::editProfile);
        routes.put("editProfilePic", this::editProfilePic);
        // Per-user state
        routes.put("myMusic", this::myMusic);
        routes.put("addMusicUser", this::addMusicUser);
        routes.put("deleteSongFromMyMusic", this::deleteSongFromMyMusic);
        routes.put("userCollectionList", this::userCollectionList);
        routes.put("addCollection", this::addCollection);
        routes.put("addMusicCollection", this::addMusicCollection);
        routes.put("editPlaylistName", this::editPlaylistName);
        routes.put("deleteMusicFromCollections", this::deleteMusicFromCollections);
        routes.put("userPlayed", this::userPlayed);
        routes.put("recentlyPlayed", this::recentlyPlayed);
        routes.put("AddStation", this::addStation);
        routes.put("viewAllUserPlayedStation", this::viewAllUserPlayedStation);
        routes.put("getSetting", this::getSetting);
        routes.put("updateSetting", this::updateSetting);
        routes.put("feedback", this::feedback);
        // Catalogue
        routes.put("browse", this::browse);
        routes.put("browseDetailApi", this::browseDetail);
        routes.put("collection", this::homeCollection);
        routes.put("getCollection", this::getCollection);
        routes.put("viewCollectionGroup", this::viewCollectionGroup);
        routes.put("collectionGroupDetail", this::collectionGroupDetail);
        routes.put("playlist", this::playlist);
        routes.put("collectionDetail", this::playlist);
        routes.put("getArtist", this::getArtist);
        routes.put("getArtistDetail", this::getArtistDetail);
        routes.put("station", this::station);
        routes.put("ViewStations", this::viewStations);
        routes.put("StationDetail", this::stationDetail);
        routes.put("MusicDetail", this::musicDetail);
        routes.put("MusicDetailWithEnHi", this::musicDetailWithEnHi);
        routes.put("GetMusicData", this::getMusicData);
        routes.put("searchHelp", this::searchHelp);
        routes.put("musicSuggesstion", this::searchHelp);
        routes.put("musicSearch", this::musicSearch);
        routes.put("searchData", this::searchData);
        routes.put("calendar", this::calendar);
        routes.put("eventDetail", this::eventDetail);
        routes.put("viewEvent", this::viewEvent);
        routes.put("cmsInfo", this::cmsInfo);
        routes.put("getpageInfo", this::pageInfo);
        routes.put("contactInfo", this::contactInfo);
    }

    // ------------------------------------------------------------------ device and session

    private Object saveDevice(Req r) {
        SaveDeviceRequestModel q = r.as(SaveDeviceRequestModel.class);
        SaveDeviceRequestModel known = devices.get(q.getDeviceId());
        if (known != null && "saveDeviceLocation".equals(r.path)) {
            known.setLatitiude(q.getLatitiude());
            known.setLongitude(q.getLongitude());
        } else {
            devices.put(q.getDeviceId(), q);
        }
        SplashApiResponse reply = success(new SplashApiResponse(), r.msg("Device saved", "डिवाइस सहेजा गया"));
        reply.setAccessKey(newKey(q.getDeviceId()));
        reply.setVersion(seed.appVersion);
        reply.setDeprecated(seed.olderVersionsDeprecated);
        return reply;
    }

    private Object refreshToken(Req r) {
        TokenRefreshResponse reply = success(new TokenRefreshResponse(), r.msg("Token refreshed", "टोकन नवीनीकृत"));
        reply.setAccessKey(newKey(r.base.getDeviceId()));
        return reply;
    }

    private Object saveFcmKey(Req r) {
        FcmTokenRequestModel q = r.as(FcmTokenRequestModel.class);
        fcmKeys.put(r.owner(), q.getFcmKey());
        return success(new BaseApiResponse(), r.msg("Saved", "सहेजा गया"));
    }

    private String newKey(String deviceId) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, String.valueOf(deviceId));
        return key;
    }

    // ------------------------------------------------------------------ accounts

    private Object register(Req r) {
        NormalRegisterRequestModel q = r.as(NormalRegisterRequestModel.class);
        LoginApiResponse reply = new LoginApiResponse();
        reply.setEmail(q.getEmail());
        if (isBlank(q.getEmail()) || isBlank(q.getPassword()) || isBlank(q.getName())) {
            return failure(reply, r.msg("Name, email and password are required", "नाम, ईमेल और पासवर्ड आवश्यक हैं"));
        }
        Seed.User user = userByEmail(q.getEmail());
        if (user != null && (user.verified || user.password == null)) {
            return failure(reply, r.msg("This email is already registered", "यह ईमेल पहले से पंजीकृत है"));
        }
        if (user == null) {
            user = new Seed.User();
            user.id = nextUserId++;
            user.email = q.getEmail().trim();
            users.put(user.id, user);
        }
        user.name = q.getName().trim();
        user.password = q.getPassword();
        sendCode(user.email, "email");
        reply.setUserId(user.id);
        reply.setName(user.name);
        reply.setExistUser(0);
        return success(reply, r.msg("Registered. A verification code has been sent to your email",
                "पंजीकरण हुआ। सत्यापन कोड आपके ईमेल पर भेजा गया है"));
    }

    private Object normalLogin(Req r) {
        NormalLoginRequestModel q = r.as(NormalLoginRequestModel.class);
        Seed.User user = userByEmail(q.getEmail());
        if (user == null || user.password == null || !user.password.equals(q.getPassword())) {
            LoginApiResponse reply = new LoginApiResponse();
            reply.setEmail(q.getEmail());
            return failure(reply, r.msg("Invalid email or password", "अमान्य ईमेल या पासवर्ड"));
        }
        if (!user.verified) {
            sendCode(user.email, "email");
            LoginApiResponse reply = new LoginApiResponse();
            reply.setEmail(user.email);
            return failure(reply, r.msg("Please verify your email first; a new code has been sent",
                    "कृपया पहले अपना ईमेल सत्यापित करें; नया कोड भेजा गया है"));
        }
        return success(loginReply(user, r, 1), r.msg("Login successful", "लॉगिन सफल"));
    }

    private Object socialLogin(Req r) {
        LoginApiRequest q = r.as(LoginApiRequest.class);
        boolean google = Constants.SOCIAL_MEDIA_PLATFORM_GOOGLE.equals(q.getSocialMediaPlateform());
        boolean facebook = Constants.SOCIAL_MEDIA_PLATFORM_FACEBOOK.equals(q.getSocialMediaPlateform());
        if ((!google && !facebook) || isBlank(q.getSocialMediaid())) {
            return failure(new LoginApiResponse(), r.msg("Unknown social login", "अज्ञात सोशल लॉगिन"));
        }
        Seed.User user = null;
        for (Seed.User u : users.values()) {
            if (q.getSocialMediaid().equals(google ? u.googleId : u.facebookId)) user = u;
        }
        if (user == null && !isBlank(q.getEmail())) user = userByEmail(q.getEmail());
        int existUser = user != null ? 1 : 0;
        if (user == null) {
            user = new Seed.User();
            user.id = nextUserId++;
            user.email = q.getEmail() == null ? "" : q.getEmail().trim();
            user.name = q.getName();
            users.put(user.id, user);
        }
        user.verified = true;
        if (isBlank(user.name)) user.name = q.getName();
        if (google) user.googleId = q.getSocialMediaid(); else user.facebookId = q.getSocialMediaid();
        LoginApiResponse reply = loginReply(user, r, existUser);
        reply.setSocialMediaPlateform(toInt(q.getSocialMediaPlateform()));
        reply.setSocialMediaId(q.getSocialMediaid());
        return success(reply, r.msg("Login successful", "लॉगिन सफल"));
    }

    private LoginApiResponse loginReply(Seed.User user, Req r, int existUser) {
        LoginApiResponse reply = new LoginApiResponse();
        reply.setExistUser(existUser);
        reply.setAccessKey(newKey(r.base.getDeviceId()));
        reply.setUserId(user.id);
        reply.setName(user.name);
        reply.setEmail(user.email);
        return reply;
    }

    private Object verifyOtp(Req r) {
        VerifyOTPRequestModel q = r.as(VerifyOTPRequestModel.class);
        String to = isBlank(q.getEmail()) || NO_DATA.equals(q.getEmail()) ? q.getMobile() : q.getEmail();
        VerifyOtpResponseModel reply = new VerifyOtpResponseModel();
        if (!checkCode(to, q.getOtp())) {
            return failure(reply, r.msg("Invalid OTP", "अमान्य ओटीपी"));
        }
        String token = UUID.randomUUID().toString();
        resetTokens.put(normalize(to), token);
        reply.setToken(token);
        Seed.User user = to.contains("@") ? userByEmail(to) : userByMobile(to);
        if (user != null) {
            user.verified = true;
            LoginApiResponse login = loginReply(user, r, 1);
            reply.setAccessKey(login.getAccessKey());
            login.setAccessKey(null);
            reply.setLoginDetail(success(login, r.msg("Success", "सफल")));
        }
        return success(reply, r.msg("OTP verified", "ओटीपी सत्यापित"));
    }

    private Object forgotPassword(Req r) {
        ForgotPasswordRequest q = r.as(ForgotPasswordRequest.class);
        boolean byEmail = !isBlank(q.getEmail()) && !NO_DATA.equals(q.getEmail());
        String to = byEmail ? q.getEmail() : q.getMobile();
        Seed.User user = byEmail ? userByEmail(to) : userByMobile(to);
        if (user == null) {
            return failure(new BaseApiResponse(), r.msg("No account is registered with these details", "इस विवरण से कोई खाता पंजीकृत नहीं है"));
        }
        sendCode(to, byEmail ? "email" : "SMS");
        return success(new BaseApiResponse(), r.msg("OTP sent", "ओटीपी भेजा गया"));
    }

    private Object resetPassword(Req r) {
        ResetPasswordApiRequest q = r.as(ResetPasswordApiRequest.class);
        String to = isBlank(q.getEmail()) || NO_DATA.equals(q.getEmail()) ? q.getMobile() : q.getEmail();
        Seed.User user = to == null ? null : to.contains("@") ? userByEmail(to) : userByMobile(to);
        String token = to == null ? null : resetTokens.get(normalize(to));
        if (user == null || token == null || !token.equals(q.getToken())) {
            return failure(new BaseApiResponse(), r.msg("The reset link has expired, please start again", "रीसेट की अवधि समाप्त, कृपया फिर से शुरू करें"));
        }
        if (isBlank(q.getPassword())) {
            return failure(new BaseApiResponse(), r.msg("Password is required", "पासवर्ड आवश्यक है"));
        }
        user.password = q.getPassword();
        resetTokens.remove(normalize(to));
        return success(new BaseApiResponse(), r.msg("Password reset", "पासवर्ड रीसेट हुआ"));
    }

    private Object sendMobileOtp(Req r) {
        MobileOTPRequest q = r.as(MobileOTPRequest.class);
        if (isBlank(q.getMobile())) {
            return failure(new BaseApiResponse(), r.msg("Mobile number is required", "मोबाइल नंबर आवश्यक है"));
        }
        Seed.User user = r.user();
        Seed.User holder = userByMobile(q.getMobile());
        if (user != null && holder != null && holder != user) {
            return failure(new BaseApiResponse(), r.msg("This mobile number is already registered", "यह मोबाइल नंबर पहले से पंजीकृत है"));
        }
        if (user == null && holder == null) {
            return failure(new BaseApiResponse(), r.msg("No account is registered with this mobile number", "इस मोबाइल नंबर से कोई खाता पंजीकृत नहीं है"));
        }
        sendCode(q.getMobile(), "SMS");
        return success(new BaseApiResponse(), r.msg("OTP sent", "ओटीपी भेजा गया"));
    }

    private Object verifyMobileOtp(Req r) {
        VerifyMobileOTPRequest q = r.as(VerifyMobileOTPRequest.class);
        Seed.User user = r.user();
        if (user == null) return notSignedIn(new BaseApiResponse(), r);
        if (!checkCode(q.getMobile(), q.getOtp())) {
            return failure(new BaseApiResponse(), r.msg("Invalid OTP", "अमान्य ओटीपी"));
        }
        user.mobile = q.getMobile().trim();
        return success(new BaseApiResponse(), r.msg("Mobile number verified", "मोबाइल नंबर सत्यापित"));
    }

    private Object getProfile(Req r) {
        Seed.User user = r.user();
        if (user == null) return notSignedIn(new UserProfileResponseModel(), r);
        return success(profile(user), r.msg("Success", "सफल"));
    }

    private Object editProfile(Req r) {
        EditProfileRequest q = r.as(EditProfileRequest.class);
        Seed.User user = r.user();
        if (user == null) return notSignedIn(new BaseApiResponse(), r);
        if (isBlank(q.getName())) {
            return failure(new BaseApiResponse(), r.msg("Name is required", "नाम आवश्यक है"));
        }
        user.name = q.getName().trim();
        return success(new BaseApiResponse(), r.msg("Profile updated", "प्रोफ़ाइल अपडेट हुई"));
    }

    private Object editProfilePic(Req r) {
        UploadProfilePicRequest q = r.as(UploadProfilePicRequest.class);
        Seed.User user = r.user();
        if (user == null) return notSignedIn(new UserProfileResponseModel(), r);
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(q.getBase64Image() == null ? "" : q.getBase64Image());
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            return failure(new UserProfileResponseModel(), r.msg("The image could not be read", "छवि पढ़ी नहीं जा सकी"));
        }
        String name = "profile-" + user.id + "-" + (uploads.size() + 1) + ".jpg";
        uploads.put(name, image);
        user.image = baseUrl + "uploads/" + name;
        return success(profile(user), r.msg("Profile picture updated", "प्रोफ़ाइल चित्र अपडेट हुआ"));
    }

    private UserProfileResponseModel profile(Seed.User user) {
        UserProfileResponseModel reply = new UserProfileResponseModel();
        reply.setName(user.name);
        reply.setEmail(user.email);
        reply.setMobile(user.mobile);
        reply.setImage(user.image);
        return reply;
    }

    private void sendCode(String to, String channel) {
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        codes.put(normalize(to), code);
        log("code " + code + " sent by " + channel + " to " + to.trim());
    }

    private boolean checkCode(String to, String code) {
        if (to == null || code == null || !code.trim().equals(codes.get(normalize(to)))) return false;
        codes.remove(normalize(to));
        return true;
    }

    private Seed.User userByEmail(String email) {
        if (isBlank(email)) return null;
        for (Seed.User u : users.values()) {
            if (email.trim().equalsIgnoreCase(u.email)) return u;
        }
        return null;
    }

    private Seed.User userByMobile(String mobile) {
        if (isBlank(mobile)) return null;
        for (Seed.User u : users.values()) {
            if (mobile.trim().equals(u.mobile)) return u;
        }
        return null;
    }

    // ------------------------------------------------------------------ per-user state

    private Object myMusic(Req r) {
        RecentlyPlayedViewAllRequest q = r.as(RecentlyPlayedViewAllRequest.class);
        Seed.User user = r.user();
        if (user == null) return notSignedIn(new UserMusicApiResponse(), r);
        List<SongModel> all = filterSongs(songModels(user.myMusic, r.lang), q.getSearchKeywords());
        UserMusicApiResponse reply = success(new UserMusicApiResponse(), r.msg("Success", "सफल"));
        reply.setSongList(page(all, q.getNextIndex(), q.getLimit()));
        reply.setNextPageUrl(nextPageUrl(r, all, q.getNextIndex(), q.getLimit()));
        return reply;
    }

    private Object addMusicUser(Req r) {
        AddSongToMyMusicRequest q = r.as(AddSongToMyMusicRequest.class);
        Seed.User user = r.user();
        if (user == null) return notSignedIn(new BaseApiResponse(), r);
        List<Integer> ids = songIds(q.getMusicIds());
        if (ids.isEmpty()) return failure(new BaseApiResponse(), r.msg("Song not found", "गीत नहीं मिला"));
        for (Integer id : ids) {
            user.myMusic.remove(id);
            user.myMusic.add(0, id);
        }
        return success(new BaseApiResponse(), r.msg("Added to My Music", "मेरे संगीत में जोड़ा गया"));
    }

    private Object deleteSongFromMyMusic(Req r) {
        DeleteMusicApiRequest q = r.as(DeleteMusicApiRequest.class);
        Seed.User user = r.user();
        if (user == null) return notSignedIn(new BaseApiResponse(), r);
        boolean removed = false;
        for (Integer id : songIds(q.getMusicId())) removed |= user.myMusic.remove(id);
        if (!removed) return failure(new BaseApiResponse(), r.msg("This song is not in My Music", "यह गीत मेरे संगीत में नहीं है"));
        return success(new BaseApiResponse(), r.msg("Deleted from My Music", "मेरे संगीत से हटाया गया"));
    }

    private Object userCollectionList(Req r) {
        RecentlyPlayedViewAllRequest q = r.as(RecentlyPlayedViewAllRequest.class);
        Seed.User user = r.user();
        if (user == null) return notSignedIn(new GetAllCollectionResponseModel(), r);
        List<Collection> all = new ArrayList<>();
        for (Seed.UserCollection c : user.collections) {
            if (matches(q.getSearchKeywords(), c.title)) all.add(collectionModel(c, r.lang));
        }
        GetAllCollectionResponseModel reply = success(new GetAllCollectionResponseModel(), r.msg("Success", "सफल"));
        reply.setCollectionList(page(all, q.getNextIndex(), q.getLimit()));
        reply.setNextPageUrl(nextPageUrl(r, all, q.getNextIndex(), q.getLimit()));
        return reply;
    }

    private Object addCollection(Req r) {
        AddNewCollectionRequest q = r.as(AddNewCollectionRequest.class);
        Seed.User user = r.user();
        if (user == null) return notSignedIn(new AddNewCollectionResponse(), r);
        if (isBlank(q.getCollectionName())) {
            return failure(new AddNewCollectionResponse(), r.msg("Collection name is required", "संग्रह का नाम आवश्यक है"));
        }
        Seed.UserCollection c = new Seed.UserCollection();
        c.id = nextCollectionId++;
        c.title = q.getCollectionName().trim();
        user.collections.add(0, c);
        AddNewCollectionResponse reply = success(new AddNewCollectionResponse(), r.msg("Collection created", "संग्रह बनाया गया"));
        reply.setCollection(collectionModel(c, r.lang));
        return reply;
    }

    private Object addMusicCollection(Req r) {
        AddSongToCollectionRequest q = r.as(AddSongToCollectionRequest.class);
        Seed.User user = r.user();
        if (user == null) return notSignedIn(new AddMusicToCollectionResponse(), r);
        Seed.UserCollection c = ownCollection(user, q.getCollectionId());
        if (c == null) return failure(new AddMusicToCollectionResponse(), r.msg("Collection not found", "संग्रह नहीं मिला"));
        List<Integer> ids = songIds(q.getMusicIds());
        ids.removeAll(c.songs);
        if (ids.isEmpty()) {
            return failure(new AddMusicToCollectionResponse(), r.msg("The song is already in this collection", "यह गीत पहले से इस संग्रह में है"));
        }
        AddMusicToCollectionResponse reply = success(new AddMusicToCollectionResponse(), r.msg("Song added to collection", "गीत संग्रह में जोड़ा गया"));
        // The app shows this count plus one, so the count before the add is answered.
        reply.setTotalMusic(c.songs.size());
        c.songs.addAll(ids);
        return reply;
    }

    private Object editPlaylistName(Req r) {
        EditPlaylistNameRequest q = r.as(EditPlaylistNameRequest.class);
        Seed.User user = r.user();
        if (user == null) return notSignedIn(new BaseApiResponse(), r);
        Seed.UserCollection c = ownCollection(user, q.getPlaylistId());
        if (c == null) return failure(new BaseApiResponse(), r.msg("Collection not found", "संग्रह नहीं मिला"));
        if (isBlank(q.getName())) return failure(new BaseApiResponse(), r.msg("Name is required", "नाम आवश्यक है"));
        c.title = q.getName().trim();
        return success(new BaseApiResponse(), r.msg("Collection renamed", "संग्रह का नाम बदला गया"));
    }

    private Object deleteMusicFromCollections(Req r) {
        DeleteCollectionApiRequest q = r.as(DeleteCollectionApiRequest.class);
        Seed.User user = r.user();
        if (user == null) return notSignedIn(new BaseApiResponse(), r);
        Seed.UserCollection c = ownCollection(user, q.getCollectionId());
        if (c == null) return failure(new BaseApiResponse(), r.msg("Collection not found", "संग्रह नहीं मिला"));
        if (isBlank(q.getMusicId())) {
            user.collections.remove(c);
            return success(new BaseApiResponse(), r.msg("Collection deleted", "संग्रह हटाया गया"));
        }
        c.songs.removeAll(songIds(q.getMusicId()));
        return success(new BaseApiResponse(), r.msg("Removed from collection", "संग्रह से हटाया गया"));
    }

    private Object userPlayed(Req r) {
        AddSongPlayedApiRequest q = r.as(AddSongPlayedApiRequest.class);
        List<Integer> ids = songIds(q.getMusicId());
        if (ids.isEmpty()) return failure(new BaseApiResponse(), r.msg("Song not found", "गीत नहीं मिला"));
        pushFront(recentlyPlayed, r.owner(), ids.get(0));
        return success(new BaseApiResponse(), r.msg("Saved", "सहेजा गया"));
    }

    private Object recentlyPlayed(Req r) {
        RecentlyPlayedViewAllRequest q = r.as(RecentlyPlayedViewAllRequest.class);
        List<SongModel> all = filterSongs(songModels(history(recentlyPlayed, r.owner()), r.lang), q.getSearchKeywords());
        ViewAllRecentlyPlayedResponseModel reply = success(new ViewAllRecentlyPlayedResponseModel(), r.msg("Success", "सफल"));
        reply.setRecentlyPayedList(page(all, q.getNextIndex(), q.getLimit()));
        reply.setNextPageUrl(nextPageUrl(r, all, q.getNextIndex(), q.getLimit()));
        return reply;
    }

    private Object addStation(Req r) {
        AddStationApiRequest q = r.as(AddStationApiRequest.class);
        Seed.Station s = stations.get(toInt(q.getStationId()));
        if (s == null) return failure(new BaseApiResponse(), r.msg("Station not found", "स्टेशन नहीं मिला"));
        pushFront(stationsPlayed, r.owner(), s.id);
        return success(new BaseApiResponse(), r.msg("Saved", "सहेजा गया"));
    }

    private Object viewAllUserPlayedStation(Req r) {
        RecentlyPlayedViewAllRequest q = r.as(RecentlyPlayedViewAllRequest.class);
        List<Stations> all = new ArrayList<>();
        for (Integer id : history(stationsPlayed, r.owner())) all.add(stationModel(stations.get(id), r.lang, new Stations()));
        ViewAllRecentlyPlayedStationsResponse reply = success(new ViewAllRecentlyPlayedStationsResponse(), r.msg("Success", "सफल"));
        reply.setRecentStations(page(all, q.getNextIndex(), q.getLimit()));
        reply.setNextPageUrl(nextPageUrl(r, all, q.getNextIndex(), q.getLimit()));
        return reply;
    }

    private Object getSetting(Req r) {
        SettingsResponseModel reply = success(new SettingsResponseModel(), r.msg("Success", "सफल"));
        reply.setSettingsData(settingsOf(r));
        return reply;
    }

    private Object updateSetting(Req r) {
        SettingsRequestModel q = r.as(SettingsRequestModel.class);
        SettingsData data = settingsOf(r);
        if (q.getLocationStatus() != null) data.setLocationStatus(q.getLocationStatus());
        if (q.getNotificationStatus() != null) data.setNotificationStatus(q.getNotificationStatus());
        if (q.getOptimizedPlaybackStatus() != null) data.setOptimizedPlaybackStatus(q.getOptimizedPlaybackStatus());
        SettingsResponseModel reply = success(new SettingsResponseModel(), r.msg("Settings updated", "सेटिंग्स अपडेट हुईं"));
        reply.setSettingsData(data);
        return reply;
    }

    private SettingsData settingsOf(Req r) {
        SettingsData data = settings.get(r.owner());
        if (data == null) {
            data = new SettingsData();
            data.setLocationStatus("1");
            data.setNotificationStatus("1");
            data.setOptimizedPlaybackStatus("1");
            settings.put(r.owner(), data);
        }
        Seed.User user = r.user();
        data.setMobile(user != null ? user.mobile : "");
        data.setImage(user != null ? user.image : "");
        return data;
    }

    private Object feedback(Req r) {
        FeedbackApiRequest q = r.as(FeedbackApiRequest.class);
        if (isBlank(q.getMessage())) {
            return failure(new FeedbackApiResponse(), r.msg("Message is required", "संदेश आवश्यक है"));
        }
        feedback.add(q);
        log("feedback from " + q.getName() + " <" + q.getEmail() + ">: " + q.getMessage());
        return success(new FeedbackApiResponse(), r.msg("Thank you for your feedback", "आपकी प्रतिक्रिया के लिए धन्यवाद"));
    }

    // ------------------------------------------------------------------ catalogue

    private Object browse(Req r) {
        Seed.Browse b = seed.browse;
        BrowseResponseModel reply = success(new BrowseResponseModel(), r.msg("Success", "सफल"));
        reply.setSliderList(sliders("browse", r.lang));
        reply.setLabel1(text(b.label1, r.lang));
        reply.setLabel2(text(b.label2, r.lang));
        reply.setLabel3(text(b.label3, r.lang));
        List<Integer> recent = history(recentlyPlayed, r.owner());
        reply.setRecentlyPlayed(songModels(recent.subList(0, Math.min(BROWSE_RECENT_SIZE, recent.size())), r.lang));
        reply.setTrendings(songModels(b.trendings, r.lang));
        reply.setBhajans(collectionModels(b.label1Data, r.lang));
        reply.setFestivePlaylist(collectionModels(b.label2Data, r.lang));
        reply.setInstrumentals(songModels(b.label3Data, r.lang));
        ArrayList<ArtistModel> all = new ArrayList<>();
        for (Seed.Artist a : artists.values()) all.add(artistModel(a, r.lang, new ArtistModel()));
        reply.setArtists(all);
        return reply;
    }

    /** Tab "1" festive collections, "2" bhajan collections, "3" trending songs, "4" instrumentals. */
    private Object browseDetail(Req r) {
        CollectionViewAllRequest q = r.as(CollectionViewAllRequest.class);
        Seed.Browse b = seed.browse;
        String tab = q.getTabId() == null ? "" : q.getTabId();
        if (tab.equals(Constants.TAB_ID_ONE) || tab.equals(Constants.TAB_ID_TWO)) {
            List<Collection> all = collectionModels(tab.equals(Constants.TAB_ID_ONE) ? b.label2Data : b.label1Data, r.lang);
            GetAllCollectionResponseModel reply = success(new GetAllCollectionResponseModel(), r.msg("Success", "सफल"));
            reply.setCollectionList(page(all, q.getNextIndex(), q.getLimit()));
            reply.setNextPageUrl(nextPageUrl(r, all, q.getNextIndex(), q.getLimit()));
            return reply;
        }
        if (tab.equals(Constants.TAB_ID_THREE) || tab.equals(Constants.TAB_ID_FOUR)) {
            boolean trending = tab.equals(Constants.TAB_ID_THREE);
            List<SongModel> all = songModels(trending ? b.trendings : b.label3Data, r.lang);
            GetViewAllSongsResponseModel reply = success(new GetViewAllSongsResponseModel(), r.msg("Success", "सफल"));
            reply.setTitle(text(trending ? b.trending : b.label3, r.lang));
            reply.setSongList(page(all, q.getNextIndex(), q.getLimit()));
            reply.setNext_page_url(nextPageUrl(r, all, q.getNextIndex(), q.getLimit()));
            return reply;
        }
        return failure(new BaseApiResponse(), r.msg("Unknown tab", "अज्ञात टैब"));
    }

    /** The GET "collection" reply, whose model carries no status fields. */
    private Object homeCollection(Req r) {
        CollectionResponseModel reply = new CollectionResponseModel();
        ArrayList<Slider> slider = new ArrayList<>();
        for (SliderModel s : sliders("collections", r.lang)) {
            Slider plain = new Slider();
            plain.setImage(s.getImage());
            slider.add(plain);
        }
        reply.setSlider(slider);
        reply.setPlaylists(collectionModels(new ArrayList<>(collections.keySet()), r.lang));
        return reply;
    }

    private Object getCollection(Req r) {
        RecentlyPlayedViewAllRequest q = r.as(RecentlyPlayedViewAllRequest.class);
        List<Collection> all = new ArrayList<>();
        for (Seed.Coll c : collections.values()) {
            if (matches(q.getSearchKeywords(), c.title.values().toArray(new String[0]))) all.add(collectionModel(c, r.lang));
        }
        GetAllCollectionResponseModel reply = success(new GetAllCollectionResponseModel(), r.msg("Success", "सफल"));
        reply.setSliderList(sliders("collections", r.lang));
        reply.setCollectionList(page(all, q.getNextIndex(), q.getLimit()));
        reply.setNextPageUrl(nextPageUrl(r, all, q.getNextIndex(), q.getLimit()));
        return reply;
    }

    private Object viewCollectionGroup(Req r) {
        GroupedCollectionResponseModel reply = success(new GroupedCollectionResponseModel(), r.msg("Success", "सफल"));
        reply.setSliderList(sliders("collections", r.lang));
        ArrayList<AdminCollection> all = new ArrayList<>();
        for (Seed.Group g : groups.values()) all.add(groupModel(g, r.lang, new AdminCollection()));
        reply.setAdminCollection(all);
        return reply;
    }

    private Object collectionGroupDetail(Req r) {
        CollectionDetailRequestModel q = r.as(CollectionDetailRequestModel.class);
        Seed.Group g = groups.get(toInt(q.getId()));
        if (g == null) return failure(new CollectionGroupDetailMainResponse(), r.msg("Collection group not found", "संग्रह समूह नहीं मिला"));
        CollectionGroupDetailMainResponse reply = success(new CollectionGroupDetailMainResponse(), r.msg("Success", "सफल"));
        reply.setCollectionGroupDetailResponse(groupModel(g, r.lang, new CollectionGroupDetailResponse()));
        return reply;
    }

    /** "playlist" and "collectionDetail": a catalogue collection or any user's collection by id. */
    private Object playlist(Req r) {
        PlaylistRequest q = r.as(PlaylistRequest.class);
        int id = toInt(q.getId());
        Seed.Coll c = collections.get(id);
        Seed.UserCollection uc = c == null ? userCollection(id) : null;
        if (c == null && uc == null) return failure(new PlaylistResponseModel(), r.msg("Collection not found", "संग्रह नहीं मिला"));
        Collection card = c != null ? collectionModel(c, r.lang) : collectionModel(uc, r.lang);
        List<Integer> songIds = c != null ? c.songs : uc.songs;
        return playlistReply(r, card.getId(), card.getTitle(), card.getImage(), songIds, artistsOf(songIds), q.getNextIndex(), q.getLimit());
    }

    private Object getArtist(Req r) {
        ArtistViewAllRequest q = r.as(ArtistViewAllRequest.class);
        Seed.User user = r.user();
        Set<Integer> mine = user == null ? null : new HashSet<>(artistsOf(user.myMusic));
        List<ArtistModel> all = new ArrayList<>();
        for (Seed.Artist a : artists.values()) {
            if ((mine == null || mine.contains(a.id)) && matches(q.getSearchkeywords(), a.name.values().toArray(new String[0]))) {
                all.add(artistModel(a, r.lang, new ArtistModel()));
            }
        }
        ViewAllArtistResponse reply = success(new ViewAllArtistResponse(), r.msg("Success", "सफल"));
        reply.setArtistList(page(all, q.getNextIndex(), q.getLimit()));
        reply.setNextPageUrl(nextPageUrl(r, all, q.getNextIndex(), q.getLimit()));
        return reply;
    }

    /** An artist page: the artist's songs, with the other artists as "similar artists". */
    private Object getArtistDetail(Req r) {
        ArtistDetailApiRequest q = r.as(ArtistDetailApiRequest.class);
        Seed.Artist a = artists.get(toInt(q.getArtistId()));
        if (a == null) return failure(new PlaylistResponseModel(), r.msg("Artist not found", "कलाकार नहीं मिला"));
        List<Integer> songIds = new ArrayList<>();
        for (Seed.Song s : songs.values()) if (s.artists.contains(a.id)) songIds.add(s.id);
        List<Integer> others = new ArrayList<>(artists.keySet());
        others.remove(Integer.valueOf(a.id));
        return playlistReply(r, a.id, text(a.name, r.lang), image(a.image), songIds, others, q.getNextIndex(), q.getLimit());
    }

    private PlaylistResponseModel playlistReply(Req r, int id, String title, String image, List<Integer> songIds,
                                                List<Integer> artistIds, int nextIndex, int limit) {
        List<SongModel> all = songModels(songIds, r.lang);
        PlaylistResponseModel reply = success(new PlaylistResponseModel(), r.msg("Success", "सफल"));
        reply.setId(id);
        reply.setTitle(title);
        reply.setImage(image);
        reply.setTotal_song(all.size());
        reply.setSongs(page(all, nextIndex, limit));
        reply.setNextPageUrl(hasMore(all, nextIndex, limit) ? Math.max(nextIndex, 1) + 1 : 0);
        ArrayList<PlaylistArtist> list = new ArrayList<>();
        for (Integer artistId : artistIds) list.add(artistModel(artists.get(artistId), r.lang, new PlaylistArtist()));
        reply.setArtists(list);
        return reply;
    }

    private Object station(Req r) {
        StationResponseModel reply = success(new StationResponseModel(), r.msg("Success", "सफल"));
        reply.setHeaderImage(image("stations-header"));
        reply.setSliderList(sliders("stations", r.lang));
        ArrayList<StationRecentlyPlayed> recent = new ArrayList<>();
        for (Integer id : history(stationsPlayed, r.owner())) {
            StationRecentlyPlayed s = stationModel(stations.get(id), r.lang, new StationRecentlyPlayed());
            s.setArtist(artistNames(artistsOf(stations.get(id).songs), r.lang));
            recent.add(s);
        }
        reply.setStationRecentlyPlayed(recent);
        ArrayList<Stations> all = new ArrayList<>();
        for (Seed.Station s : stations.values()) all.add(stationModel(s, r.lang, new Stations()));
        reply.setStations(all);
        return reply;
    }

    private Object viewStations(Req r) {
        RecentlyPlayedViewAllRequest q = r.as(RecentlyPlayedViewAllRequest.class);
        List<Stations> all = new ArrayList<>();
        for (Seed.Station s : stations.values()) {
            if (matches(q.getSearchKeywords(), s.title.values().toArray(new String[0]))) all.add(stationModel(s, r.lang, new Stations()));
        }
        ViewAllRecommendedStationsResponse reply = success(new ViewAllRecommendedStationsResponse(), r.msg("Success", "सफल"));
        reply.setStations(page(all, q.getNextIndex(), q.getLimit()));
        return reply;
    }

    /** StationDetailApiResponse is a PlaylistResponseModel: id, title, image, total_song, songs, artists. */
    private Object stationDetail(Req r) {
        StationDetailApiRequest q = r.as(StationDetailApiRequest.class);
        Seed.Station s = stations.get(toInt(q.getStationId()));
        if (s == null) return failure(new PlaylistResponseModel(), r.msg("Station not found", "स्टेशन नहीं मिला"));
        return playlistReply(r, s.id, text(s.title, r.lang), image(s.image), s.songs, artistsOf(s.songs), 0, 0);
    }

    private Object musicDetail(Req r) {
        MusicDetailApiRequest q = r.as(MusicDetailApiRequest.class);
        Seed.Song s = songs.get(toInt(q.getMusicId()));
        if (s == null) return failure(new MusicDetailApiResponse(), r.msg("Song not found", "गीत नहीं मिला"));
        return success(detail(s, r.lang, MusicDetailApiResponse.class), r.msg("Success", "सफल"));
    }

    private Object musicDetailWithEnHi(Req r) {
        MusicDetailApiRequest q = r.as(MusicDetailApiRequest.class);
        Seed.Song s = songs.get(toInt(q.getMusicId()));
        if (s == null) return failure(new DualMetaDataDetailApiResponse(), r.msg("Song not found", "गीत नहीं मिला"));
        DualMetaDataDetailApiResponse reply = success(new DualMetaDataDetailApiResponse(), r.msg("Success", "सफल"));
        reply.setEnglishMetaData(detail(s, Constants.LANG_ENGLISH, DualMetaDataDetail.class));
        reply.setHindiMetaData(detail(s, Constants.LANG_HINDI, DualMetaDataDetail.class));
        return reply;
    }

    /** The songs of a comma-joined id list, in the order asked. */
    private Object getMusicData(Req r) {
        LibrarySongApiRequest q = r.as(LibrarySongApiRequest.class);
        LibraryDetailApiResponse reply = success(new LibraryDetailApiResponse(), r.msg("Success", "सफल"));
        reply.setSongList(songModels(songIds(q.getMusicId()), r.lang));
        return reply;
    }

    // ------------------------------------------------------------------ search

    /** Suggestion types: 1 song, 2 collection, 3 artist (0 is free text typed by the user). */
    private Object searchHelp(Req r) {
        MusicSuggestionApiRequest q = r.as(MusicSuggestionApiRequest.class);
        String keyword = q.getSearchkeyword() == null ? "" : q.getSearchkeyword().trim();
        ArrayList<SuggestionModel> list = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (Seed.Song s : songs.values()) {
                if (matches(keyword, s.title.values().toArray(new String[0]))) list.add(suggestion(text(s.title, r.lang), 1));
            }
            for (Seed.Coll c : collections.values()) {
                if (matches(keyword, c.title.values().toArray(new String[0]))) list.add(suggestion(text(c.title, r.lang), 2));
            }
            for (Seed.Artist a : artists.values()) {
                if (matches(keyword, a.name.values().toArray(new String[0]))) list.add(suggestion(text(a.name, r.lang), 3));
            }
        }
        MusicSuggestionApiResponse reply = success(new MusicSuggestionApiResponse(), r.msg("Success", "सफल"));
        reply.setSearchSuggestionList(new ArrayList<>(list.subList(0, Math.min(10, list.size()))));
        return reply;
    }

    private Object musicSearch(Req r) {
        MusicSuggestionApiRequest q = r.as(MusicSuggestionApiRequest.class);
        String keyword = q.getSearchkeyword() == null ? "" : q.getSearchkeyword().trim();
        List<SongModel> foundSongs = songModels(searchSongs(keyword, q.getType()), r.lang);
        List<Collection> foundCollections = collectionModels(searchCollections(keyword, q.getType()), r.lang);
        List<ArtistModel> foundArtists = artistModels(searchArtists(keyword, q.getType()), r.lang);
        MusicSearchApiResponse reply = success(new MusicSearchApiResponse(), r.msg("Success", "सफल"));
        reply.setSearchKeyword(keyword);
        reply.setSongList(page(foundSongs, 1, SEARCH_PREVIEW_SIZE));
        reply.setCollectionList(page(foundCollections, 1, SEARCH_PREVIEW_SIZE));
        reply.setArtistList(page(foundArtists, 1, SEARCH_PREVIEW_SIZE));
        MusicSearchApiResponse.TotalCount counts = new MusicSearchApiResponse.TotalCount();
        counts.setMusicCount(foundSongs.size());
        counts.setCollectionCount(foundCollections.size());
        counts.setArtistCount(foundArtists.size());
        reply.setTotalCount(counts);
        return reply;
    }

    /** Result type "1" songs, "2" collections, "3" artists; searchType is the suggestion type. */
    private Object searchData(Req r) {
        ViewAllSearchRequestModel q = r.as(ViewAllSearchRequestModel.class);
        String keyword = q.getSearchKeywords() == null ? "" : q.getSearchKeywords().trim();
        int searchType = toInt(q.getSearchType());
        ViewAllSearchApiResponse reply = success(new ViewAllSearchApiResponse(), r.msg("Success", "सफल"));
        List<?> all;
        if ("1".equals(q.getType())) {
            List<SongModel> found = songModels(searchSongs(keyword, searchType), r.lang);
            reply.setSongList(page(found, q.getNextIndex(), q.getLimit()));
            all = found;
        } else if ("2".equals(q.getType())) {
            List<Collection> found = collectionModels(searchCollections(keyword, searchType), r.lang);
            reply.setCollectionList(page(found, q.getNextIndex(), q.getLimit()));
            all = found;
        } else if ("3".equals(q.getType())) {
            List<ArtistModel> found = artistModels(searchArtists(keyword, searchType), r.lang);
            reply.setArtistList(page(found, q.getNextIndex(), q.getLimit()));
            all = found;
        } else {
            return failure(reply, r.msg("Unknown result type", "अज्ञात परिणाम प्रकार"));
        }
        reply.setTotalCount(all.size());
        reply.setNextPageUrl(nextPageUrl(r, all, q.getNextIndex(), q.getLimit()));
        return reply;
    }

    /**
     * Free text (type 0) matches titles, artist names and metadata in either language; a song
     * suggestion (1) matches titles, a collection (2) gives its songs, an artist (3) theirs.
     */
    private List<Integer> searchSongs(String keyword, int type) {
        Set<Integer> found = new LinkedHashSet<>();
        if (keyword.isEmpty()) return new ArrayList<>(found);
        if (type == 2) {
            for (Integer c : searchCollections(keyword, type)) found.addAll(collections.get(c).songs);
        } else if (type == 3) {
            List<Integer> byArtist = searchArtists(keyword, type);
            for (Seed.Song s : songs.values()) {
                for (Integer a : s.artists) if (byArtist.contains(a)) found.add(s.id);
            }
        } else {
            for (Seed.Song s : songs.values()) {
                List<String> texts = new ArrayList<>(s.title.values());
                if (type != 1) {
                    for (Integer a : s.artists) texts.addAll(artists.get(a).name.values());
                    for (Map<String, String> meta : s.meta.values()) texts.addAll(meta.values());
                }
                if (matches(keyword, texts.toArray(new String[0]))) found.add(s.id);
            }
        }
        found.retainAll(songs.keySet());
        return new ArrayList<>(found);
    }

    private List<Integer> searchCollections(String keyword, int type) {
        List<Integer> found = new ArrayList<>();
        if (keyword.isEmpty() || (type != 0 && type != 2)) return found;
        for (Seed.Coll c : collections.values()) {
            if (matches(keyword, c.title.values().toArray(new String[0]))) found.add(c.id);
        }
        return found;
    }

    private List<Integer> searchArtists(String keyword, int type) {
        List<Integer> found = new ArrayList<>();
        if (keyword.isEmpty() || (type != 0 && type != 3)) return found;
        for (Seed.Artist a : artists.values()) {
            if (matches(keyword, a.name.values().toArray(new String[0]))) found.add(a.id);
        }
        return found;
    }

    private SuggestionModel suggestion(String title, int type) {
        SuggestionModel s = new SuggestionModel();
        s.setTitle(title);
        s.setKeyword(title);
        s.setType(type);
        return s;
    }

    // ------------------------------------------------------------------ calendar and pages

    /** Events of the month given by "month" (MM) in the year of "date" (yyyy-MM-dd). */
    private Object calendar(Req r) {
        CalendarEventRequestModel q = r.as(CalendarEventRequestModel.class);
        LocalDate reference = parseDate(q.getDate());
        if (reference == null) reference = LocalDate.now();
        int month = toInt(q.getMonth());
        YearMonth yearMonth = YearMonth.of(reference.getYear(), month >= 1 && month <= 12 ? month : reference.getMonthValue());
        List<Seed.Event> found = new ArrayList<>();
        for (Seed.Event e : events.values()) if (YearMonth.from(e.date).equals(yearMonth)) found.add(e);
        return calendarReply(r, found);
    }

    private Object eventDetail(Req r) {
        CalendarEventRequestModel q = r.as(CalendarEventRequestModel.class);
        LocalDate date = parseDate(q.getDate());
        if (date == null) return failure(new CalendarEventsResponseModel(), r.msg("A date is required", "तारीख आवश्यक है"));
        List<Seed.Event> found = new ArrayList<>();
        for (Seed.Event e : events.values()) if (e.date.equals(date)) found.add(e);
        return calendarReply(r, found);
    }

    private CalendarEventsResponseModel calendarReply(Req r, List<Seed.Event> found) {
        found.sort((a, b) -> a.date.equals(b.date) ? a.time.compareTo(b.time) : a.date.compareTo(b.date));
        ArrayList<CalendarEventDate> dates = new ArrayList<>();
        ArrayList<CalendarData> data = new ArrayList<>();
        Set<LocalDate> seen = new HashSet<>();
        for (Seed.Event e : found) {
            if (seen.add(e.date)) {
                CalendarEventDate d = new CalendarEventDate();
                d.setDate(e.date.toString());
                dates.add(d);
            }
            data.add(eventModel(e, r.lang));
        }
        CalendarEventsResponseModel reply = success(new CalendarEventsResponseModel(), r.msg("Success", "सफल"));
        reply.setCalendarEventDates(dates);
        reply.setCalendarData(data);
        return reply;
    }

    private Object viewEvent(Req r) {
        EventViewAllRequestModel q = r.as(EventViewAllRequestModel.class);
        Seed.Event e = events.get(toInt(q.getId()));
        if (e == null) return failure(new CalendarEventViewAllResponseModel(), r.msg("Event not found", "कार्यक्रम नहीं मिला"));
        CalendarEventViewAllResponseModel reply = success(new CalendarEventViewAllResponseModel(), r.msg("Success", "सफल"));
        ArrayList<CalendarData> data = new ArrayList<>();
        data.add(eventModel(e, r.lang));
        reply.setCalendarData(data);
        return reply;
    }

    private Object cmsInfo(Req r) {
        LegalInfoResponse reply = success(new LegalInfoResponse(), r.msg("Success", "सफल"));
        reply.setDesc(text(seed.pages.get("legal"), r.lang));
        return reply;
    }

    private Object contactInfo(Req r) {
        ContactInfoResponse reply = success(new ContactInfoResponse(), r.msg("Success", "सफल"));
        reply.setDesc(text(seed.pages.get("contact"), r.lang));
        return reply;
    }

    /** Page type "4" is the about page, the only one the app asks for. */
    private Object pageInfo(Req r) {
        AboutUsRequestModel q = r.as(AboutUsRequestModel.class);
        if (!"4".equals(q.getType())) return failure(new AboutUsResponseModel(), r.msg("Page not found", "पृष्ठ नहीं मिला"));
        AboutUsResponseModel reply = success(new AboutUsResponseModel(), r.msg("Success", "सफल"));
        reply.setDescText(text(seed.pages.get("about"), r.lang));
        return reply;
    }

    // ------------------------------------------------------------------ model builders

    private SongModel songModel(Seed.Song s, String lang) {
        SongModel m = new SongModel();
        m.setId(s.id);
        m.setTitle(text(s.title, lang));
        m.setImage(image(s.image));
        m.setArtist(artistNames(s.artists, lang));
        m.setTrackUri(audio(s));
        m.setDuration(String.valueOf(s.duration));
        m.setLyricsTime(text(s.lyrics, lang));
        m.setVoiceOverTime(String.valueOf(s.voiceOver));
        m.setCopyright(s.copyright);
        m.setSongMeaning(text(s.meaning, lang));
        m.setSongLanguage(lang);
        return m;
    }

    private ArrayList<SongModel> songModels(List<Integer> ids, String lang) {
        ArrayList<SongModel> list = new ArrayList<>();
        for (Integer id : ids) {
            Seed.Song s = songs.get(id);
            if (s != null) list.add(songModel(s, lang));
        }
        return list;
    }

    /** Song details: the seed's metadata (keyed by the model's JSON keys) plus the song's own fields. */
    private <T> T detail(Seed.Song s, String lang, Class<T> type) {
        JsonObject json = new JsonObject();
        Map<String, String> meta = s.meta.get(lang) != null ? s.meta.get(lang) : s.meta.get(Constants.LANG_ENGLISH);
        for (Map.Entry<String, String> e : meta.entrySet()) json.addProperty(e.getKey(), e.getValue());
        json.addProperty("id", s.id);
        json.addProperty("title", text(s.title, lang));
        json.addProperty("audio_file", audio(s));
        json.addProperty("image_file", image(s.image));
        json.addProperty("duration", String.valueOf(s.duration));
        json.addProperty("music_copyright", s.copyright);
        json.add("artists", gson.toJsonTree(artistModels(s.artists, lang)));
        return gson.fromJson(json, type);
    }

    private Collection collectionModel(Seed.Coll c, String lang) {
        Collection m = new Collection();
        m.setId(c.id);
        m.setTitle(text(c.title, lang));
        m.setImage(image(c.image));
        m.setArtists(artistNames(artistsOf(c.songs), lang));
        m.setGroup(c.group == null ? "" : c.group);
        m.setTotalCount(c.songs.size());
        return m;
    }

    private Collection collectionModel(Seed.UserCollection c, String lang) {
        Collection m = new Collection();
        m.setId(c.id);
        m.setTitle(c.title);
        Seed.Song first = c.songs.isEmpty() ? null : songs.get(c.songs.get(0));
        m.setImage(first != null ? image(first.image) : image("user-collection-" + c.id));
        m.setArtists(artistNames(artistsOf(c.songs), lang));
        m.setGroup("");
        m.setTotalCount(c.songs.size());
        return m;
    }

    private ArrayList<Collection> collectionModels(List<Integer> ids, String lang) {
        ArrayList<Collection> list = new ArrayList<>();
        for (Integer id : ids) {
            Seed.Coll c = collections.get(id);
            if (c != null) list.add(collectionModel(c, lang));
        }
        return list;
    }

    private <T extends AdminCollection> T groupModel(Seed.Group g, String lang, T m) {
        m.setId(g.id);
        m.setName(text(g.name, lang));
        m.setCollections(collectionModels(g.collections, lang));
        m.setNoOfCollection(m.getCollections().size());
        return m;
    }

    private <T extends ArtistModel> T artistModel(Seed.Artist a, String lang, T m) {
        m.setId(a.id);
        m.setTitle(text(a.name, lang));
        m.setImage(image(a.image));
        return m;
    }

    private ArrayList<ArtistModel> artistModels(List<Integer> ids, String lang) {
        ArrayList<ArtistModel> list = new ArrayList<>();
        for (Integer id : ids) {
            Seed.Artist a = artists.get(id);
            if (a != null) list.add(artistModel(a, lang, new ArtistModel()));
        }
        return list;
    }

    private <T extends Stations> T stationModel(Seed.Station s, String lang, T m) {
        m.setId(s.id);
        m.setTitle(text(s.title, lang));
        m.setImage(image(s.image));
        return m;
    }

    private ArrayList<SliderModel> sliders(String screen, String lang) {
        ArrayList<SliderModel> list = new ArrayList<>();
        for (Seed.SliderSeed s : seed.sliders.get(screen)) {
            SliderModel m = new SliderModel();
            m.setType(s.type);
            m.setReferenceId(s.referenceId);
            m.setImage(image(s.image));
            if (s.type == Constants.SLIDER_TYPE_SONG && songs.containsKey(s.referenceId)) {
                m.setSongModel(songModel(songs.get(s.referenceId), lang));
            }
            list.add(m);
        }
        return list;
    }

    private CalendarData eventModel(Seed.Event e, String lang) {
        CalendarData m = new CalendarData();
        m.setId(e.id);
        m.setTitle(text(e.title, lang));
        m.setDate(e.date.toString());
        m.setTime(e.time);
        m.setSongList(songModels(e.songs, lang));
        m.setCollecionList(collectionModels(e.collections, lang));
        return m;
    }

    // ------------------------------------------------------------------ helpers

    private String image(String name) {
        return baseUrl + "images/" + name + ".png";
    }

    private String audio(Seed.Song s) {
        return baseUrl + "audio/" + s.id + ".wav";
    }

    private static String text(Map<String, String> texts, String lang) {
        if (texts == null) return "";
        String value = texts.get(lang);
        return value != null ? value : texts.get(Constants.LANG_ENGLISH);
    }

    /** Distinct artist ids of the songs, in order of first appearance. */
    private List<Integer> artistsOf(List<Integer> songIds) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (Integer id : songIds) {
            Seed.Song s = songs.get(id);
            if (s != null) ids.addAll(s.artists);
        }
        return new ArrayList<>(ids);
    }

    private String artistNames(List<Integer> ids, String lang) {
        StringBuilder names = new StringBuilder();
        for (Integer id : ids) {
            Seed.Artist a = artists.get(id);
            if (a == null) continue;
            if (names.length() > 0) names.append(", ");
            names.append(text(a.name, lang));
        }
        return names.toString();
    }

    private Seed.UserCollection ownCollection(Seed.User user, String id) {
        for (Seed.UserCollection c : user.collections) if (c.id == toInt(id)) return c;
        return null;
    }

    private Seed.UserCollection userCollection(int id) {
        for (Seed.User u : users.values()) {
            for (Seed.UserCollection c : u.collections) if (c.id == id) return c;
        }
        return null;
    }

    /** Known song ids from a comma-joined list, without repeats. */
    private List<Integer> songIds(String joined) {
        Set<Integer> ids = new LinkedHashSet<>();
        if (joined != null) {
            for (String part : joined.split(",")) {
                int id = toInt(part);
                if (songs.containsKey(id)) ids.add(id);
            }
        }
        return new ArrayList<>(ids);
    }

    private static List<Integer> history(Map<String, List<Integer>> lists, String owner) {
        List<Integer> list = lists.get(owner);
        return list != null ? list : new ArrayList<Integer>();
    }

    private static void pushFront(Map<String, List<Integer>> lists, String owner, Integer id) {
        List<Integer> list = lists.get(owner);
        if (list == null) lists.put(owner, list = new ArrayList<>());
        list.remove(id);
        list.add(0, id);
    }

    private static List<SongModel> filterSongs(List<SongModel> list, String keyword) {
        List<SongModel> found = new ArrayList<>();
        for (SongModel s : list) if (matches(keyword, s.getTitle(), s.getArtist())) found.add(s);
        return found;
    }

    /** True when the keyword is empty or contained, ignoring case, in one of the texts. */
    private static boolean matches(String keyword, String... texts) {
        if (isBlank(keyword)) return true;
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        for (String t : texts) if (t != null && t.toLowerCase(Locale.ROOT).contains(k)) return true;
        return false;
    }

    /** One page: nextIndex is the 1-based page number; a limit of 0 means everything. */
    private static <T> ArrayList<T> page(List<T> all, int nextIndex, int limit) {
        if (limit <= 0) return new ArrayList<>(all);
        int from = Math.min(all.size(), (Math.max(nextIndex, 1) - 1) * limit);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
    }

    private static boolean hasMore(List<?> all, int nextIndex, int limit) {
        return limit > 0 && Math.max(nextIndex, 1) * limit < all.size();
    }

    /** The URL of the next page, or null on the last one. */
    private String nextPageUrl(Req r, List<?> all, int nextIndex, int limit) {
        if (!hasMore(all, nextIndex, limit)) return null;
        return baseUrl + r.path + "?nextIndex=" + (Math.max(nextIndex, 1) + 1) + "&limit=" + limit;
    }

    private static LocalDate parseDate(String date) {
        try {
            return isBlank(date) ? null : LocalDate.parse(date.trim());
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String normalize(String emailOrMobile) {
        return emailOrMobile.trim().toLowerCase(Locale.ROOT);
    }

    private static <T extends BaseApiResponse> T success(T reply, String message) {
        reply.setStatus(1);
        reply.setStatusMessage(message);
        return reply;
    }

    private static <T extends BaseApiResponse> T failure(T reply, String message) {
        reply.setStatus(0);
        reply.setStatusMessage(message);
        return reply;
    }

    private static <T extends BaseApiResponse> T notSignedIn(T reply, Req r) {
        return failure(reply, r.msg("Please log in to continue", "जारी रखने के लिए कृपया लॉगिन करें"));
    }
}
