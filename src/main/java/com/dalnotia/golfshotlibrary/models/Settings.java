/*
 * Holds the user's settings as one Settings object, backed by the single settings row with id 1.
 * find() reads that row as XML and parses it through a SAX handler into a new object. save()
 * writes the editable fields back to the row and can then send the user player and the account
 * settings to the server in a SOAP request. When there is no auth token, that request registers a
 * new account: the returned token is kept in Core and the row is marked saved. The findUserAccount
 * methods work the other way, fetching the token's account and restoring its player and settings
 * locally. Core's auth token and the saved column are the state these paths share.
 */
package com.dalnotia.golfshotlibrary.models;

import android.database.DatabaseUtils;
import android.net.Uri;

import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.ServiceHelper;
import com.dalnotia.golfshotlibrary.utility.WebGet;
import com.dalnotia.golfshotlibrary.utility.XmlUtility;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>Settings
 * <p>Holds user settings.
 */
public class Settings
{
    // ** MEMBER VARIABLES **
    private String mPassword;
    private String mCity;
    private String mState;
    private String mCountry;
    /**
     * Target reads 1 here as meters; any other value gives yards.
     */
    private int mDistanceType;
    private boolean mEnableGps;
    private boolean mEnablePickedUp;
    private boolean mShareAfterRound;
    private int mHandicapType;
    private boolean mUseAutoHandicap;
    private int mScoringSystemType;
    private boolean mUseScoring;
    /**
     * 0 turns on both extended scoring and putts for the first golfer, 1 only putts, 2 or more
     * neither; see useExtendedScoring and usePutts.
     */
    private int mPrimaryGolferScoringType;
    private int mSecondaryGolferScoringType;
    private boolean mUsingModifiedStableford;
    private int mDoubleBogey;
    private int mBogey;
    private int mPar;
    private int mBirdie;
    private int mEagle;
    private int mAlbatross;
    private int mCondor;
    /**
     * Parsed with Double.parseDouble and written back as a double by save.
     */
    private double mLastSyncDate;
    /**
     * This field and the four after it are only ever filled by parsing; save neither passes nor
     * writes them.
     */
    private String mBingUserId;
    private String mBingPassword;
    private String mGoogleId;
    private int mAerialImageTimeoutMinutes;
    private String mClientIPAddress;

    // ** ACCESSORS **

    public boolean getShareAfterRound() { return mShareAfterRound; }
    public void setShareAfterRound(boolean value) { mShareAfterRound = value; }

    public String getPassword() { return mPassword; }
    public void setPassword(String value) { mPassword = value; }

    public String getCity() { return mCity; }
    public void setCity(String value) { mCity = value; }

    public String getState() { return mState; }
    public void setState(String value) { mState = value; }

    public String getCountry() { return mCountry; }
    public void setCountry(String value) { mCountry = value; }

    public int getDistanceType() { return mDistanceType; }
    public void setDistanceType(int value) { mDistanceType = value; }

    public boolean getEnableGps() { return mEnableGps; }
    public void setEnableGps(boolean value) { mEnableGps = value; }

    public boolean getEnablePickedUp() { return mEnablePickedUp; }
    public void setEnablePickedUp(boolean value) { mEnablePickedUp = value; }

    public int getHandicapType() { return mHandicapType; }
    public void setHandicapType(int value) { mHandicapType = value; }

    public boolean getUseAutoHandicap() { return mUseAutoHandicap; }
    public void setUseAutoHandicap(boolean value) { mUseAutoHandicap = value; }

    public int getScoringSystemType() { return mScoringSystemType; }
    public void setScoringSystemType(int value) { mScoringSystemType = value; }

    public boolean getUseScoring() { return mUseScoring; }
    public void setUseScoring(boolean value) { mUseScoring = value; }

    public int getPrimaryGolferScoringType() { return mPrimaryGolferScoringType; }
    public void setPrimaryGolferScoringType(int value) { mPrimaryGolferScoringType = value; }

    public int getSecondaryGolferScoringType() { return mSecondaryGolferScoringType; }
    public void setSecondaryGolferScoringType(int value) { mSecondaryGolferScoringType = value; }

    public boolean GetUsingModifiedStableford() { return mUsingModifiedStableford; }
    public void SetUsingModifiedStableford(boolean value) { mUsingModifiedStableford = value; }

    public int GetDoubleBogey() { return mDoubleBogey; }
    public void SetDoubleBogey(int value) { mDoubleBogey = value; }

    public int GetBogey() { return mBogey; }
    public void SetBogey(int value) { mBogey = value; }

    public int GetPar() { return mPar; }
    public void SetPar(int value) { mPar = value; }

    public int GetBirdie() { return mBirdie; }
    public void SetBirdie(int value) { mBirdie = value; }

    public int GetEagle() { return mEagle; }
    public void SetEagle(int value) { mEagle = value; }

    public int GetAlbatross() { return mAlbatross; }
    public void SetAlbatross(int value) { mAlbatross = value; }

    public int GetCondor() { return mCondor; }
    public void SetCondor(int value) { mCondor = value; }

    public double GetLastSyncDate() { return mLastSyncDate; }
    public void SetLastSyncDate(int value) { mLastSyncDate = value; }

    public String getBingUserId() { return mBingUserId; }

    public String getBingPassword() { return mBingPassword; }

    public String getGoogleId() { return mGoogleId; }

    public int getAerialImageTimeoutMinutes() { return mAerialImageTimeoutMinutes; }

    public String getClientIPAddress() { return mClientIPAddress; }

    /**
     * Any index other than 0 reads the second golfer's type, so index 3 behaves like index 1.
     */
    public boolean useExtendedScoring(int playerIndex)
    {
        return playerIndex == 0 ? mPrimaryGolferScoringType == 0 : mSecondaryGolferScoringType == 0;
    }

    /**
     * For example, a type of 1 gives true here but false from useExtendedScoring; a type of 2
     * gives false from both.
     */
    public boolean usePutts(int playerIndex)
    {
        return playerIndex == 0 ? mPrimaryGolferScoringType < 2 : mSecondaryGolferScoringType < 2;
    }

    /**
     * Passes every editable field in the exact order of nativeSave's parameters; adding a field
     * means changing both lists and the SQL placeholders together.
     */
    public boolean save(boolean saveToServer)
    {
        return nativeSave(saveToServer, mPassword, mCity, mState, mCountry, mDistanceType, mEnableGps,
                mEnablePickedUp, mShareAfterRound, mHandicapType, mUseAutoHandicap,
                mScoringSystemType, mUseScoring, mPrimaryGolferScoringType, mSecondaryGolferScoringType,
                mUsingModifiedStableford, mDoubleBogey, mBogey, mPar, mBirdie, mEagle, mAlbatross,
                mCondor, mLastSyncDate);
    }

    /**
     * Defaults to also sending the settings to the server.
     */
    public boolean save()
    {
        return save(true);
    }

    /**
     * Looks up mCountry in the database but changes only this object; nothing is stored until save
     * is called.
     */
    public void automaticallyDecideTheHandicapType()
    {
        this.mHandicapType = nativeAutomaticallyDecideTheHandicapType(mCountry);
    }

    /**
     * Each call queries the row again and builds a new object; the result is null when the XML
     * cannot be parsed.
     */
    public static Settings find()
    {
        String xml = nativeFind();

        return parseXml(xml);
    }

    public static boolean settingsExist()
    {
        return nativeSettingsExist();
    }

    public static boolean requestPassword(String email)
    {
        return nativeRequestPassword(email);
    }

    /**
     * Returns 1 when the account was restored, 2 when repair mode finds another email, and 0 when
     * the server refuses.
     */
    public static int findUserAccount(boolean forAccountRepair)
    {
        return nativeFindUserAccount(forAccountRepair);
    }

    /**
     * True only for a result of 1; without repair mode, 2 cannot occur, so false means the server
     * refused.
     */
    public static boolean findUserAccount()
    {
        return (findUserAccount(false) == 1);
    }

    public static String findUserAccountUrl(String url)
    {
        return nativeFindUserAccountUrl(url);
    }

    /**
     * Only the database row changes; a Settings already loaded keeps its old points until find is
     * called again.
     */
    public static void resetDefaultStablefordPoints()
    {
        nativeResetDefaultStablefordPoints();
    }

    /**
     * Any failure, whether malformed XML or a NumberFormatException thrown from the handler, is
     * logged and gives null rather than an exception.
     */
    private static Settings parseXml(String xml)
    {
        Settings result = null;

        try
        {
            // Handler
            XmlHandler handler = new XmlHandler();

            // Setup xml parser
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setContentHandler(handler);
            reader.parse(new InputSource(new StringReader(xml)));

            // Result
            result = handler.getResult();
        }
        catch (Exception e)
        {
            L.i(e.getMessage());
        }

        return result;
    }

    /**
     * Parses the flat settings document: mNode holds the name of the last opened field element,
     * and mCharacters collects its text, which may arrive in several chunks.
     */
    private static class XmlHandler
            extends DefaultHandler
    {
        // ** MEMBER VARIABLES **
        private Settings mResult = null;
        private String mNode = null;
        private String mCharacters = null;

        // ** ACCESSORS **
        public Settings getResult() { return mResult; }

        // ** INTERFACE **
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException
        {
            super.startElement(uri, localName, qName, attributes);

            // The root must open before any field, since every field is written into mResult.
            if (localName.equals("settings")) mResult = new Settings();
            else mNode = localName;
            // Cleared so that text from an earlier element, or whitespace between elements, is not
            // added to this one.
            mCharacters = null;
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException
        {
            super.endElement(uri, localName, qName);

            // An empty element such as <city/> produces no characters, so its field keeps its
            // default (null, 0 or false).
            if (mCharacters != null)
            {
                // Flags come as integer text: "0" gives false and any other number true, e.g. "2"
                // gives true; unknown element names are skipped.
                if (mNode.equals("password")) mResult.mPassword = mCharacters;
                else if (mNode.equals("city")) mResult.mCity = mCharacters;
                else if (mNode.equals("state")) mResult.mState = mCharacters;
                else if (mNode.equals("country")) mResult.mCountry = mCharacters;
                else if (mNode.equals("distanceType")) mResult.mDistanceType = Integer.parseInt(mCharacters);
                else if (mNode.equals("enableGps")) mResult.mEnableGps = Integer.parseInt(mCharacters) != 0;
                else if (mNode.equals("enablePickedUp")) mResult.mEnablePickedUp = Integer.parseInt(mCharacters) != 0;
                else if (mNode.equals("shareAfterRound")) mResult.mShareAfterRound = Integer.parseInt(mCharacters) != 0;
                else if (mNode.equals("handicapType")) mResult.mHandicapType = Integer.parseInt(mCharacters);
                else if (mNode.equals("useAutoHandicap")) mResult.mUseAutoHandicap = Integer.parseInt(mCharacters) != 0;
                else if (mNode.equals("scoringSystemType")) mResult.mScoringSystemType = Integer.parseInt(mCharacters);
                else if (mNode.equals("useScoring")) mResult.mUseScoring = Integer.parseInt(mCharacters) != 0;
                else if (mNode.equals("primaryGolferScoringType")) mResult.mPrimaryGolferScoringType = Integer.parseInt(mCharacters);
                else if (mNode.equals("secondaryGolferScoringType")) mResult.mSecondaryGolferScoringType = Integer.parseInt(mCharacters);
                else if (mNode.equals("usingModifiedStableford")) mResult.mUsingModifiedStableford = Integer.parseInt(mCharacters) != 0;
                else if (mNode.equals("doubleBogey")) mResult.mDoubleBogey = Integer.parseInt(mCharacters);
                else if (mNode.equals("bogey")) mResult.mBogey = Integer.parseInt(mCharacters);
                else if (mNode.equals("par")) mResult.mPar = Integer.parseInt(mCharacters);
                else if (mNode.equals("birdie")) mResult.mBirdie = Integer.parseInt(mCharacters);
                else if (mNode.equals("eagle")) mResult.mEagle = Integer.parseInt(mCharacters);
                else if (mNode.equals("albatross")) mResult.mAlbatross = Integer.parseInt(mCharacters);
                else if (mNode.equals("condor")) mResult.mCondor = Integer.parseInt(mCharacters);
                else if (mNode.equals("lastSyncDate")) mResult.mLastSyncDate = Double.parseDouble(mCharacters);
                else if (mNode.equals("bingUserId")) mResult.mBingUserId = mCharacters;
                else if (mNode.equals("bingPassword")) mResult.mBingPassword = mCharacters;
                else if (mNode.equals("googleId")) mResult.mGoogleId = mCharacters;
                else if (mNode.equals("aerialImageTimeoutMinutes")) mResult.mAerialImageTimeoutMinutes = Integer.parseInt(mCharacters);
                else if (mNode.equals("clientIPAddress")) mResult.mClientIPAddress = mCharacters;
            }
            // Set to empty rather than null, so later whitespace still collects but matches no
            // field; the next start element clears it.
            mNode = "";
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException
        {
            // Text before the first field element is ignored while mNode is still null.
            if (mNode != null)
                mCharacters = (mCharacters == null ? "" : mCharacters) + new String(ch, start, length);
        }
    }

    // ** NATIVE **
    /**
     * Stores the values in the settings row. With saveToServer it then sends the user player and
     * the settings to the server: without a token it creates the account from the user's email
     * and the password (registration), keeps the new token and marks the settings saved; with one
     * it updates the account. False when the server refuses.
     */
    private static boolean nativeSave(boolean saveToServer, String password, String city,
                                             String state, String country, int distanceType, boolean enableGps,
                                             boolean enablePickedUp, boolean shareAfterRound, int handicapType,
                                             boolean useAutoHandicap, int scoringSystemType, boolean useScoring,
                                             int primaryGolferScoringType, int secondaryGolferScoringType,
                                             boolean usingModifiedStableford, int doubleBogey, int bogey,
                                             int par, int birdie, int eagle, int albatross, int condor,
                                             double lastSyncDate) {
        // Null strings are stored as empty text and booleans as 1 or 0; the values are bound to
        // the placeholders in order.
        DatabaseHelper.getDB().execSQL("update settings set password = ?, city = ?, state = ?, country = ?,"
                + " distance_type = ?, enable_gps = ?, enable_picked_up = ?, share_after_round = ?,"
                + " handicap_type = ?, use_auto_handicap = ?, scoring_system_type = ?, use_scoring = ?,"
                + " primary_golfer_scoring_type = ?, secondary_golfer_scoring_type = ?,"
                + " using_modified_stableford = ?, double_bogey = ?, bogey = ?, par = ?, birdie = ?, eagle = ?,"
                + " albatross = ?, condor = ?, last_sync_date = ? where id = 1",
                new Object[]{text(password), text(city), text(state), text(country), distanceType, flag(enableGps),
                        flag(enablePickedUp), flag(shareAfterRound), handicapType, flag(useAutoHandicap),
                        scoringSystemType, flag(useScoring), primaryGolferScoringType, secondaryGolferScoringType,
                        flag(usingModifiedStableford), doubleBogey, bogey, par, birdie, eagle, albatross, condor,
                        lastSyncDate});
        // Local save only: no network call, always true once the update has run.
        if (!saveToServer) {
            return true;
        }
        String token = Core.getAuthToken();
        // Registration is chosen when the token is null or empty; otherwise the existing account
        // is updated.
        boolean register = token == null || token.length() == 0;
        // Sends the user player's row and the account settings row, then the user's email, then
        // the password as its own element, because ACCOUNT_COLUMNS leaves the password out.
        ServiceHelper helper = send(register ? "CreateUserAccount" : "UpdateUserAccount",
                DatabaseHelper.queryRowXml("Player", "select " + PLAYER_COLUMNS + " from player where is_user = 1")
                + DatabaseHelper.queryRowXml("Settings", "select " + ACCOUNT_COLUMNS + " from settings where id = 1")
                + element("EmailAddress", Player.findUser().getEmail()) + element("Password", password));
        // The local row is already updated at this point, so it keeps the new values even when
        // false is returned.
        if (!helper.isSuccess()) {
            return false;
        }
        // Only registration stores the returned token and sets saved; an update leaves both
        // unchanged.
        if (register) {
            Core.setAuthToken(XmlUtility.pullTextFromNode(helper.getSoapMessage(), "AuthToken"));
            DatabaseHelper.getDB().execSQL("update settings set saved = 1 where id = 1");
        }
        return true;
    }

    /**
     * The user player as the account keeps it, by Player's element names.
     */
    private static final String PLAYER_COLUMNS = "id, first_name as firstName, last_name as lastName,"
            + " nickname, email, gender, case use_handicap when 0 then 'false' else 'true' end as useHandicap, handicap";

    /**
     * The settings the account keeps, by the parser's element names.
     */
    private static final String ACCOUNT_COLUMNS = "city, state, country,"
            + " distance_type as distanceType, enable_gps as enableGps, enable_picked_up as enablePickedUp,"
            + " share_after_round as shareAfterRound, handicap_type as handicapType,"
            + " use_auto_handicap as useAutoHandicap, scoring_system_type as scoringSystemType,"
            + " use_scoring as useScoring, primary_golfer_scoring_type as primaryGolferScoringType,"
            + " secondary_golfer_scoring_type as secondaryGolferScoringType,"
            + " using_modified_stableford as usingModifiedStableford, double_bogey as doubleBogey, bogey, par,"
            + " birdie, eagle, albatross, condor";

    /**
     * The placeholders between # signs are filled by send; #Operation# appears twice, once as the
     * opening tag and once as the closing tag.
     */
    private static final String MESSAGE_TEMPLATE = "<?xml version='1.0' encoding='utf-8'?>" +
            "<soap:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'>" +
            "<soap:Body>" +
            "<#Operation# xmlns='http://webservice.example/'>" +
            "<request>" +
            "<UserAgent>#UserAgent#</UserAgent>" +
            "<AuthToken>#AuthToken#</AuthToken>" +
            "<DeviceID>#DeviceID#</DeviceID>" +
            "#Fields#" +
            "</request>" +
            "</#Operation#>" +
            "</soap:Body>" +
            "</soap:Envelope>";

    /**
     * Sends one of the account's requests, built as webservices/*.java build theirs, and waits for
     * the answer. An invalid login is noted in Core.lastLoginFailed.
     */
    static ServiceHelper send(String operation, String fields) {
        // String.replace substitutes every occurrence, so both operation tags get the name. The
        // header values are XML-encoded, with a null token sent as empty, while fields goes in as
        // given, so callers must encode it themselves, as element does.
        String message = MESSAGE_TEMPLATE.replace("#Operation#", operation)
                .replace("#UserAgent#", XmlUtility.encode(Core.getUserAgent()))
                .replace("#AuthToken#", XmlUtility.encode(text(Core.getAuthToken())))
                .replace("#DeviceID#", XmlUtility.encode(Core.getDeviceID()))
                .replace("#Fields#", fields);
        // The answer and any exception from the call both go to ServiceHelper, which decides
        // success.
        WebGet.Result result = WebGet.executeSoap(Constants.SERVICE_URL, message);
        ServiceHelper helper = new ServiceHelper(result.data, result.exception);
        if (helper.isInvalidLogin()) {
            // Records the time of the rejection in milliseconds since the epoch.
            Core.lastLoginFailed = System.currentTimeMillis();
        }
        return helper;
    }

    /**
     * A null value gives an empty element, e.g. element("Password", null) returns
     * "<Password></Password>".
     */
    static String element(String name, String value) {
        return "<" + name + ">" + XmlUtility.encode(text(value)) + "</" + name + ">";
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static int flag(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * The handicap system of the country's code; USGA (0) for a country with none of its own.
     */
    private static int nativeAutomaticallyDecideTheHandicapType(String theCountry) {
        // coalesce gives 0 when no row matches the country; a null country is looked up as empty
        // text.
        return (int) DatabaseUtils.longForQuery(DatabaseHelper.getDB(),
                "select coalesce((select handicap_type from handicap_type_country where country = ?), 0)",
                new String[]{text(theCountry)});
    }

    /**
     * The settings row, its seeded defaults until the user saves.
     */
    private static String nativeFind() {
        // Uses the root name "settings" and the column aliases that XmlHandler matches, with the
        // password first and the read-only fields appended.
        return DatabaseHelper.queryRowXml("settings", "select password, " + ACCOUNT_COLUMNS
                + ", last_sync_date as lastSyncDate, bing_user_id as bingUserId,"
                + " bing_password as bingPassword, google_id as googleId,"
                + " aerial_image_timeout_minutes as aerialImageTimeoutMinutes, client_ip_address as clientIPAddress"
                + " from settings where id = 1");
    }
    /**
     * True once the user has registered or logged in, which saves the settings row.
     */
    private static boolean nativeSettingsExist() {
        // True only when saved is exactly 1.
        return DatabaseUtils.longForQuery(DatabaseHelper.getDB(),
                "select saved from settings where id = 1", null) == 1;
    }
    /**
     * Asks the server to email the account's password.
     */
    private static boolean nativeRequestPassword(String email) {
        // The email goes through element, so it is encoded and a null is sent as empty.
        return send("RequestPassword", element("EmailAddress", email)).isSuccess();
    }
    /**
     * Fetches the token's account and restores its player as the user and its settings, which
     * then count as saved: 1. In repair mode an account whose email is not the stored user's
     * gives 2 and restores nothing. 0 when the server refuses.
     */
    private static int nativeFindUserAccount(boolean forAccountRepair) {
        // No fields are sent; the auth token in the header selects the account.
        ServiceHelper helper = send("FindUserAccount", "");
        if (!helper.isSuccess()) {
            return 0;
        }
        String xml = helper.getSoapMessage();
        // The email comparison ignores case; a missing EmailAddress counts as empty and so fails
        // to match a stored email.
        if (forAccountRepair && !text(XmlUtility.pullTextFromNode(xml, "EmailAddress")).equalsIgnoreCase(Player.findUser().getEmail())) {
            return 2;
        }
        String id = field(xml, "id");
        // Local data is cleared only when the server sends an id and it differs from the user
        // player's id.
        if (id.length() > 0 && !id.equals(Player.findUser().getId())) {
            // Another account's data replaces this device's: the previous account's rounds, their
            // scores and its golfers go; the courses stay.
            for (String table : new String[] { "round", "round_player", "hole_score", "hole_score_saved" }) {
                DatabaseHelper.getDB().delete(table, null, null);
            }
            DatabaseHelper.getDB().delete("player", "is_user = 0", null);
        }
        // nullif turns an empty id into null, so coalesce keeps the current id. useHandicap
        // arrives as text and becomes 1 only for "true" in any letter case; anything else becomes
        // 0.
        DatabaseHelper.getDB().execSQL("update player set id = coalesce(nullif(?, ''), id), first_name = ?,"
                + " last_name = ?, nickname = ?, email = ?, gender = ?, use_handicap = ?, handicap = ? where is_user = 1",
                new Object[]{id, field(xml, "firstName"), field(xml, "lastName"), field(xml, "nickname"),
                        field(xml, "email"), field(xml, "gender"), flag(Boolean.parseBoolean(field(xml, "useHandicap"))),
                        field(xml, "handicap")});
        // Saved again so that its display name follows the restored names.
        Player.findUser().save();
        // Takes the inner content of the server's Settings element and wraps it in the lowercase
        // root that XmlHandler expects.
        int start = xml.indexOf("<Settings>");
        int end = xml.indexOf("</Settings>");
        // Saved locally only; any field missing from that section is written as empty text or 0.
        parseXml("<settings>" + xml.substring(start + "<Settings>".length(), end) + "</settings>").save(false);
        // Marks the row saved so that settingsExist returns true afterwards.
        DatabaseHelper.getDB().execSQL("update settings set saved = 1 where id = 1");
        return 1;
    }

    private static String field(String xml, String name) {
        return text(XmlUtility.pullTextFromNode(xml, name));
    }
    /**
     * The statistics page of the token's account under url; url itself when the server refuses.
     */
    private static String nativeFindUserAccountUrl(String url) {
        ServiceHelper helper = send("FindUserAccount", "");
        String accountId = helper.isSuccess() ? XmlUtility.pullTextFromNode(helper.getSoapMessage(), "AccountID") : null;
        // The account id is URL-encoded and appended as a query parameter, e.g. base "stats" with
        // id "42" gives "stats?AccountID=42".
        return accountId == null ? url : url + "?AccountID=" + Uri.encode(accountId);
    }
    /**
     * Puts the seeded Stableford points back, unmodified.
     */
    private static void nativeResetDefaultStablefordPoints() {
        // Copies all seven point values in one statement from the stableford_default row, using
        // SQLite's row-value assignment.
        DatabaseHelper.getDB().execSQL("update settings set using_modified_stableford = 0,"
                + " (double_bogey, bogey, par, birdie, eagle, albatross, condor) ="
                + " (select double_bogey, bogey, par, birdie, eagle, albatross, condor from stableford_default)"
                + " where id = 1");
    }
}
