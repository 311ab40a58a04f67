package com.dalnotia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the app's server (SOAP over HTTP at the setting service_url), which can't be had.
 * It listens on this machine's loopback, keeps its storage in memory and does the work itself:
 * accounts and their auth tokens, server settings, account backups, event logs, rounds, password
 * requests, and the courses of stubs/server/courses/ (CourseStore).
 *
 * <h2>Protocol</h2>
 * A request is a POST of a SOAP envelope, built as in webservices/*.java:
 * {@code <soap:Body><Op xmlns='http://webservice.example/'><request>fields</request></Op></soap:Body>}.
 * The answer is
 * {@code <soap:Body><OpResponse xmlns="http://webservice.example/"><OpResult><Success>true</Success>
 * answer fields</OpResult></OpResponse></soap:Body>}, or on failure
 * {@code <OpResult><Success>false</Success><Errors><string>message</string></Errors></OpResult>}.
 * Most requests carry UserAgent, AuthToken and DeviceID; a missing or unknown AuthToken fails with
 * "The provided device token is invalid.", and a wrong email or password with "Login failed."
 * (ServiceHelper reads both as an invalid login). Dates are xsd:dateTime in UTC.
 * <p>
 * Operations the app builds already (webservices/):
 * <ul>
 * <li>CreateAuthToken: EmailAddress, Password (no AuthToken). Answer: AuthToken, a new token of
 * the account.</li>
 * <li>FindSettings. Answer: the server settings that ServerSettings reads (BingUserID,
 * BingPassword, GoogleID, AerialImageTimeoutMinutes, MapCopyrightDisplayType, ClientIPAddress,
 * FacebookPublicKey, ... GoogleTileUrlTemplate): made-up plain values; ClientIPAddress is the
 * address the request came from.</li>
 * <li>UpdateUserAccountData: Data, base64 of the gzipped user database. Kept as the account's
 * backup.</li>
 * <li>CreateEventLog: EventLogs with EventLog elements (Identifier, EventType, ... TimeStamp).
 * Each is kept.</li>
 * <li>FindModifiedCourses: ModifiedDate, Country and State (region codes; a missing one matches
 * all). Answer: {@code <CourseList><Course><UniqueID/><ModifiedTS/><IsDeleted/></Course>...}
 * for the courses of that region modified after ModifiedDate.</li>
 * <li>FindCourseData: GolfCourseIDList with guid elements. Answer:
 * {@code <CourseDataList><CourseData><UniqueID/><Data/></CourseData>...} for each known course,
 * Data being base64 of the gzipped course document.</li>
 * </ul>
 * Operations the app's natives send, with no request builder yet:
 * <ul>
 * <li>CreateUserAccount: EmailAddress, Password, Player, Settings (no AuthToken). Creates the
 * account. Answer: AuthToken. Fails when the email or the password is empty, or when an account
 * has that email already.</li>
 * <li>UpdateUserAccount: Player, Settings, and optionally EmailAddress and Password (a non-empty
 * one replaces the account's; an email another account has fails). A Player or Settings sent
 * replaces the stored one.</li>
 * <li>FindUserAccount. Answer: AccountID, EmailAddress, Player, Settings, as last sent.</li>
 * <li>RequestPassword: EmailAddress (no AuthToken). Recorded; an email no account has fails.</li>
 * <li>UpdateRound: Round. Stored under its RoundID, replacing a round sent before with that id.
 * It fails without a RoundID, FrontCourseID or StartDate.</li>
 * <li>DeleteRound: RoundID. The account's round with that id is removed (none is no error).</li>
 * </ul>
 * Player and Settings hold flat elements, best named as in the app's own player and settings XML
 * (e.g. {@code <Player><id/><firstName/><lastName/><email/><gender/><useHandicap/><handicap/>
 * </Player>}); the server keeps each element's text by its name and gives them back so.
 * A Round is:
 * <pre>
 * &lt;Round&gt;&lt;RoundID/&gt;&lt;FrontCourseID/&gt;&lt;BackCourseID/&gt;(empty for one course)&lt;StartDate/&gt;
 *   &lt;Players&gt;&lt;Player&gt;&lt;PlayerID/&gt;&lt;FirstName/&gt;&lt;LastName/&gt;&lt;Handicap/&gt;
 *     &lt;Holes&gt;&lt;HoleScore&gt;&lt;HoleNumber/&gt;&lt;Strokes/&gt;&lt;Putts/&gt;&lt;PickedUp/&gt;(true|false)
 *       &lt;TeeShotClub/&gt;&lt;TeeShotResult/&gt;&lt;SandShots/&gt;&lt;PenaltyShots/&gt;&lt;/HoleScore&gt;...&lt;/Holes&gt;
 *   &lt;/Player&gt;...&lt;/Players&gt;&lt;/Round&gt;
 * </pre>
 *
 * <h2>Use</h2>
 * Tests call {@link #start()} in a @BeforeClass, which Robolectric runs before the application
 * (whose Constants read service_url) exists; a static initializer runs too late. It starts one
 * server per JVM on a free port and points the system property service_url at it; reset() clears
 * it between tests. The start command and {@link #main} listen on the port of the app's setting.
 */
public class AppServer {

    private static final String LOGIN_FAILED = "Login failed.";
    private static final String INVALID_TOKEN = "The provided device token is invalid.";

    private static AppServer sInstance;

    /** An account, as tests read it. */
    public static class Account {
        public final String id = UUID.randomUUID().toString().toUpperCase();
        public String email;
        public String password;
        public final Map<String, String> player = new LinkedHashMap<>();
        public final Map<String, String> settings = new LinkedHashMap<>();
        /** The last backup sent (UpdateUserAccountData): the gzipped database, decoded. */
        public byte[] backup;
        /** Each EventLog sent, its elements' texts by name; tests read it while requests add to it. */
        public final List<Map<String, String>> eventLogs = new CopyOnWriteArrayList<>();
        /** The rounds held, by RoundID; tests read them while requests change them. */
        public final Map<String, Round> rounds = Collections.synchronizedMap(new LinkedHashMap<>());
    }

    /** A round sent with UpdateRound. */
    public static class Round {
        public String id;
        public String frontCourseId;
        public String backCourseId;
        public Instant date;
        /** Each Player's flat elements (PlayerID, FirstName, ...) by name. */
        public final List<Map<String, String>> players = new ArrayList<>();
        /** Per player, each HoleScore's elements by name. */
        public final List<List<Map<String, String>>> holes = new ArrayList<>();
    }

    private final File mCourseFolder;
    private String mUrl;
    private final Map<String, Account> mAccounts = new LinkedHashMap<>();
    private final Map<String, Account> mTokens = new HashMap<>();
    private final List<String> mPasswordRequests = new ArrayList<>();
    private final Map<String, String> mSettings = new LinkedHashMap<>();
    private final List<String> mCoursesServed = new ArrayList<>();
    private CourseStore mCourses;

    private AppServer(File courseFolder) {
        mCourseFolder = courseFolder;
        reset();
    }

    // Start

    /** Starts the stand-in once per JVM on a free port and sets the system property service_url. */
    public static AppServer start() {
        return start(0);
    }

    /** As {@link #start()}, on the given port (0: a free one). */
    public static synchronized AppServer start(int port) {
        if (sInstance == null) {
            URI setting = settingUrl();
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress(setting.getHost(), port), 0);
                AppServer server = new AppServer(new File("stubs/server/courses"));
                http.createContext("/", server::handle);
                http.start();
                server.mUrl = new URI(setting.getScheme(), null, setting.getHost(), http.getAddress().getPort(),
                        setting.getPath(), null, null).toString();
                System.setProperty("service_url", server.mUrl);
                sInstance = server;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }
        return sInstance;
    }

    /** The app's setting service_url (src/main/assets/settings.properties). */
    public static URI settingUrl() {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/settings.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return URI.create(settings.getProperty("service_url"));
    }

    /** Runs the stand-in alone, on the port given or else on the setting's. */
    public static void main(String[] args) {
        AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : settingUrl().getPort());
        System.out.println("Server stand-in listening at " + server.url());
    }

    // What tests read and change

    public String url() {
        return mUrl;
    }

    /** The account with this email, or null. */
    public synchronized Account account(String email) {
        return mAccounts.get(key(email));
    }

    /** The account this auth token belongs to, or null. */
    public synchronized Account accountOf(String token) {
        return mTokens.get(token);
    }

    /** The emails of the password requests, in order. */
    public synchronized List<String> passwordRequests() {
        return mPasswordRequests;
    }

    /** The ids of the courses sent with FindCourseData, in order. */
    public synchronized List<String> coursesServed() {
        return mCoursesServed;
    }

    /** The server settings FindSettings sends, by element name. */
    public synchronized Map<String, String> settings() {
        return mSettings;
    }

    /** Marks a course deleted on the server: listed with IsDeleted true and a new ModifiedTS. */
    public synchronized void markCourseDeleted(String courseId) {
        mCourses.markModified(courseId).deleted = true;
    }

    /** Marks a course modified on the server: a new ModifiedTS, also in its document. */
    public synchronized void markCourseModified(String courseId) {
        mCourses.markModified(courseId);
    }

    /** Forgets all accounts, tokens, requests and course marks; the settings are made up again. */
    public synchronized void reset() {
        mAccounts.clear();
        mTokens.clear();
        mPasswordRequests.clear();
        mCoursesServed.clear();
        mCourses = new CourseStore(mCourseFolder);
        mSettings.clear();
        String[] names = {"BingUserID", "BingPassword", "GoogleID", "FacebookPublicKey", "FacebookSecretKey",
                "TwitterPublicKey", "TwitterSecretKey", "BitlyUserID", "BitlyPublicKey"};
        for (String name : names) {
            mSettings.put(name, "standin-" + name);
        }
        mSettings.put("AerialImageTimeoutMinutes", "60");
        mSettings.put("MapCopyrightDisplayType", "Text");
        mSettings.put("FacebookRoundAttachmentTemplate", "A round of golf.");
        mSettings.put("RoundSharingTemplate", "A round of golf.");
        mSettings.put("ScorecardAdImage", "");
        mSettings.put("ScorecardAdLink", "");
        mSettings.put("GoogleTileUrlTemplate", "");
    }

    // HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try (InputStream in = exchange.getRequestBody()) {
            answer = answer(in, exchange.getRemoteAddress().getAddress().getHostAddress());
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private synchronized String answer(InputStream body, String clientAddress) {
        String op = "Unknown";
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(body).getDocumentElement();
            Element operation = firstChild(child(envelope, "Body"));
            op = operation.getLocalName();
            String fields = perform(op, child(operation, "request"), clientAddress);
            return envelope(op, "<Success>true</Success>" + fields);
        } catch (IllegalArgumentException e) {
            return envelope(op, "<Success>false</Success><Errors><string>" + esc(e.getMessage()) + "</string></Errors>");
        } catch (Exception e) {
            return envelope(op, "<Success>false</Success><Errors><string>The request could not be read.</string></Errors>");
        }
    }

    private static String envelope(String op, String result) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + op + "Response xmlns=\"http://webservice.example/\"><" + op + "Result>" + result
                + "</" + op + "Result></" + op + "Response></soap:Body></soap:Envelope>";
    }

    // Operations: each returns the answer's fields, or throws IllegalArgumentException with the error

    private String perform(String op, Element request, String clientAddress) {
        switch (op) {
            case "CreateAuthToken": {
                Account account = mAccounts.get(key(text(request, "EmailAddress")));
                if (account == null || !account.password.equals(text(request, "Password"))) {
                    throw new IllegalArgumentException(LOGIN_FAILED);
                }
                return element("AuthToken", newToken(account));
            }
            case "CreateUserAccount": {
                String email = text(request, "EmailAddress");
                String password = text(request, "Password");
                if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
                    throw new IllegalArgumentException("An email address and a password are required.");
                }
                if (mAccounts.containsKey(key(email))) {
                    throw new IllegalArgumentException("An account with this email address already exists.");
                }
                Account account = new Account();
                account.email = email.trim();
                account.password = password;
                account.player.putAll(fields(child(request, "Player")));
                account.settings.putAll(fields(child(request, "Settings")));
                mAccounts.put(key(email), account);
                return element("AuthToken", newToken(account));
            }
            case "RequestPassword": {
                Account account = mAccounts.get(key(text(request, "EmailAddress")));
                if (account == null) {
                    throw new IllegalArgumentException("No account was found for this email address.");
                }
                mPasswordRequests.add(account.email);
                return "";
            }
            case "FindSettings": {
                account(request);
                StringBuilder answer = new StringBuilder();
                for (Map.Entry<String, String> setting : mSettings.entrySet()) {
                    answer.append(element(setting.getKey(), setting.getValue()));
                }
                return answer + element("ClientIPAddress", clientAddress);
            }
            case "FindUserAccount": {
                Account account = account(request);
                return element("AccountID", account.id) + element("EmailAddress", account.email)
                        + group("Player", account.player) + group("Settings", account.settings);
            }
            case "UpdateUserAccount": {
                Account account = account(request);
                String email = text(request, "EmailAddress");
                if (email != null && !email.trim().isEmpty() && !key(email).equals(key(account.email))) {
                    if (mAccounts.containsKey(key(email))) {
                        throw new IllegalArgumentException("An account with this email address already exists.");
                    }
                    mAccounts.remove(key(account.email));
                    account.email = email.trim();
                    mAccounts.put(key(email), account);
                }
                String password = text(request, "Password");
                if (password != null && !password.isEmpty()) {
                    account.password = password;
                }
                replace(account.player, child(request, "Player"));
                replace(account.settings, child(request, "Settings"));
                return "";
            }
            case "UpdateUserAccountData": {
                Account account = account(request);
                String data = text(request, "Data");
                if (data == null || data.trim().isEmpty()) {
                    throw new IllegalArgumentException("No account data was sent.");
                }
                account.backup = Base64.getMimeDecoder().decode(data);
                return "";
            }
            case "CreateEventLog": {
                Account account = account(request);
                for (Element log : children(child(request, "EventLogs"), "EventLog")) {
                    account.eventLogs.add(fields(log));
                }
                return "";
            }
            case "UpdateRound": {
                Account account = account(request);
                Element sent = child(request, "Round");
                Round round = new Round();
                round.id = text(sent, "RoundID");
                round.frontCourseId = text(sent, "FrontCourseID");
                round.backCourseId = text(sent, "BackCourseID");
                String date = text(sent, "StartDate");
                if (round.id == null || round.id.isEmpty() || round.frontCourseId == null
                        || round.frontCourseId.isEmpty() || date == null) {
                    throw new IllegalArgumentException("The round is incomplete.");
                }
                round.date = CourseStore.instant(date);
                for (Element player : children(child(sent, "Players"), "Player")) {
                    round.players.add(fields(player));
                    List<Map<String, String>> holes = new ArrayList<>();
                    for (Element hole : children(child(player, "Holes"), "HoleScore")) {
                        holes.add(fields(hole));
                    }
                    round.holes.add(holes);
                }
                account.rounds.put(round.id, round);
                return "";
            }
            case "DeleteRound": {
                account(request).rounds.remove(text(request, "RoundID"));
                return "";
            }
            case "FindModifiedCourses": {
                account(request);
                return mCourses.modifiedList(CourseStore.instant(text(request, "ModifiedDate")),
                        text(request, "Country"), text(request, "State"));
            }
            case "FindCourseData": {
                account(request);
                List<String> ids = new ArrayList<>();
                for (Element guid : children(child(request, "GolfCourseIDList"), "guid")) {
                    ids.add(guid.getTextContent().trim());
                }
                return mCourses.courseData(ids, mCoursesServed);
            }
            default:
                throw new IllegalArgumentException("Unknown operation " + op + ".");
        }
    }

    private Account account(Element request) {
        Account account = mTokens.get(text(request, "AuthToken"));
        if (account == null) {
            throw new IllegalArgumentException(INVALID_TOKEN);
        }
        return account;
    }

    private String newToken(Account account) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, account);
        return token;
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase();
    }

    private static void replace(Map<String, String> stored, Element sent) {
        if (sent != null) {
            stored.clear();
            stored.putAll(fields(sent));
        }
    }

    // XML

    private static Element firstChild(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalStateException("empty " + parent.getLocalName());
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
                result.add((Element) n);
            }
        }
        return result;
    }

    private static Element child(Element parent, String name) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    private static String text(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? null : e.getTextContent().trim();
    }

    /** The texts of an element's children that hold no elements, by name. */
    private static Map<String, String> fields(Element parent) {
        Map<String, String> result = new LinkedHashMap<>();
        for (Element e : children(parent, null)) {
            if (children(e, null).isEmpty()) {
                result.put(e.getLocalName(), e.getTextContent().trim());
            }
        }
        return result;
    }

    static String element(String name, String text) {
        return "<" + name + ">" + esc(text) + "</" + name + ">";
    }

    private static String group(String name, Map<String, String> fields) {
        StringBuilder result = new StringBuilder("<" + name + ">");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            result.append(element(field.getKey(), field.getValue()));
        }
        return result + "</" + name + ">";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
