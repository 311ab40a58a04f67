package com.dalnotia.golfshotlibrary.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.utility.L;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p/>
 * Contains the server settings for GolfShot.
 *
 */
public class ServerSettings {

	/**
	 * Key for storage (SharedPreferences)
	 */
	private static final String KEY = "Server_Settings";

	/**
	 * Created lazily from preferences and replaced by loadSettingsFromXML.
	 */
	private static ServerSettings sharedInstance = null;

	/**
	 * Values are kept exactly as received from the server and as saved in preferences. Getters
	 * that call Core.decrypt do so on every call and store nothing decoded here.
	 */
	private String mBingUserId;
	private String mBingPassword;
	private String mGoogleId;
	/**
	 * Reads as 0 when preferences hold no saved value.
	 */
	private long mAerialImageTimeoutMinutes;
	private String mMapCopyrightDisplayType;
	private String mClientIPAddress;
	private String mFacebookPublicKey;
	private String mFacebookSecretKey;
	private String mFacebookRoundAttachmentTemplate;
	private String mTwitterPublicKey;
	private String mTwitterSecretKey;
	private String mRoundSharingTemplate;
	private String mBitlyUserId;
	private String mBitlyPublicKey;
	private String mScorecardAdImage;
	private String mScorecardAdLink;
	private String mGoogleTileUrlTemplate;

	// <editor-fold desc="Singleton">

	public static ServerSettings getSharedInstance(Context context) {
		// Only the first call reads preferences; later calls return the same object and ignore
		// their context.
		if (sharedInstance == null) {
			sharedInstance = new ServerSettings(context);
		}

		return sharedInstance;
	}

	// </editor-fold desc="Singleton">

	// <editor-fold desc="Constructor">

	/**
	 * Empty constructor, used by the XML parser.
	 */
	protected ServerSettings() {
		// do nothing
	}

	/**
	 * Loads the settings from SharedPreferences
	 */
	protected ServerSettings(Context context) {
		// These keys must match those written in storeSettings, and so must KEY, or saved settings
		// are no longer found. They differ in case from the XML tag names, e.g. BingUserId vs
		// BingUserID, GoogleId vs GoogleID, BitlyUserId vs BitlyUserID.
		SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		mBingUserId = savedSession.getString("BingUserId", "");
		mBingPassword = savedSession.getString("BingPassword", "");
		mGoogleId = savedSession.getString("GoogleId", "");
		mAerialImageTimeoutMinutes = savedSession.getLong("AerialImageTimeoutMinutes", 0L);
		mMapCopyrightDisplayType = savedSession.getString("MapCopyrightDisplayType", "");
		mClientIPAddress = savedSession.getString("ClientIPAddress", "");
		mFacebookPublicKey = savedSession.getString("FacebookPublicKey", "");
		mFacebookSecretKey = savedSession.getString("FacebookSecretKey", "");
		mFacebookRoundAttachmentTemplate = savedSession.getString("FacebookRoundAttachmentTemplate", "");
		mTwitterPublicKey = savedSession.getString("TwitterPublicKey", "");
		mTwitterSecretKey = savedSession.getString("TwitterSecretKey", "");
		mRoundSharingTemplate = savedSession.getString("RoundSharingTemplate", "");
		mBitlyUserId = savedSession.getString("BitlyUserId", "");
		mBitlyPublicKey = savedSession.getString("BitlyPublicKey", "");
		mScorecardAdImage = savedSession.getString("ScorecardAdImage", "");
		mScorecardAdLink = savedSession.getString("ScorecardAdLink", "");
		mGoogleTileUrlTemplate = savedSession.getString("GoogleTileUrlTemplate", "");
	}

	// </editor-fold desc="Constructor">

	// <editor-fold desc="Storage">

	/**
	 * Save server settings to SharedPreferences
	 *
	 * @param context Can be Activity, Service, Application or other inheriting Context
	 * @return whether changes were committed successfully
	 */
	public boolean storeSettings(Context context) {
		SharedPreferences savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = savedSession.edit();

		// A field the XML never set is still null here. Passing null to putString removes the key,
		// so it reads back as the default on the next load.
		editor.putString("BingUserId", mBingUserId);
		editor.putString("BingPassword", mBingPassword);
		editor.putString("GoogleId", mGoogleId);
		editor.putLong("AerialImageTimeoutMinutes", mAerialImageTimeoutMinutes);
		editor.putString("MapCopyrightDisplayType", mMapCopyrightDisplayType);
		editor.putString("ClientIPAddress", mClientIPAddress);
		editor.putString("FacebookPublicKey", mFacebookPublicKey);
		editor.putString("FacebookSecretKey", mFacebookSecretKey);
		editor.putString("FacebookRoundAttachmentTemplate", mFacebookRoundAttachmentTemplate);
		editor.putString("TwitterPublicKey", mTwitterPublicKey);
		editor.putString("TwitterSecretKey", mTwitterSecretKey);
		editor.putString("RoundSharingTemplate", mRoundSharingTemplate);
		editor.putString("BitlyUserId", mBitlyUserId);
		editor.putString("BitlyPublicKey", mBitlyPublicKey);
		editor.putString("ScorecardAdImage", mScorecardAdImage);
		editor.putString("ScorecardAdLink", mScorecardAdLink);
		editor.putString("GoogleTileUrlTemplate", mGoogleTileUrlTemplate);

		// commit writes synchronously, and its result is returned to the caller unchanged.
		return editor.commit();
	}

	/**
	 * Parse server settings from XML and save them
	 *
	 * @param xml XML source
	 * @param context Can be Activity, Service, Application or other inheriting Context
	 * @return whether the settings were parsed and stored successfully
	 */
	public boolean loadSettingsFromXML(String xml, Context context) {
		boolean success;
		try {
			XmlHandler xmlHandler = new XmlHandler();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// never resolve external entities
			xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			xr.setContentHandler(xmlHandler);
			xr.parse(new InputSource(new StringReader(xml)));
			// sharedInstance is replaced before storing, so it holds the parsed values even if
			// commit returns false. If the parse throws, sharedInstance is left as it was. If the
			// parse completes with no FindSettingsResult element, sharedInstance becomes null, the
			// next line throws, and false is returned. The next getSharedInstance then reloads
			// from preferences.
			sharedInstance = xmlHandler.getResult();
			success = sharedInstance.storeSettings(context);
		} catch (Exception e) {
			L.i(e.getMessage());
			success = false;
		}
		return success;
	}

	// </editor-fold desc="Storage">

	// <editor-fold desc="Getters">

	/**
	 * Bing Map user id
	 *
	 * @return Bing user id
	 */
	public String getBingUserId() {
		return Core.decrypt(mBingUserId);
	}

	/**
	 * Bing Map password
	 *
	 * @return Bing password
	 */
	public String getBingPassword() {
		return Core.decrypt(mBingPassword);
	}

	/**
	 * Google Map id
	 *
	 * @return Google id
	 */
	public String getGoogleId() {
		return Core.decrypt(mGoogleId);
	}

	/**
	 * Aerial image timeout in minutes
	 *
	 * @return aerial image timeout minutes
	 */
	public long getAerialImageTimeoutMinutes() {
		return mAerialImageTimeoutMinutes;
	}

	/**
	 * Map copyright display type
	 *
	 * @return map copyright display type
	 */
	public String getMapCopyrightDisplayType() {
		return mMapCopyrightDisplayType;
	}

	/**
	 * Client IP Address
	 *
	 * @return client IP Address
	 */
	public String getClientIPAddress() {
		return mClientIPAddress;
	}

	/**
	 * Facebook public key
	 *
	 * @return Facebook public key
	 */
	public String getFacebookPublicKey() {
		return Core.decrypt(mFacebookPublicKey);
	}

	/**
	 * Facebook secret key
	 *
	 * @return Facebook secret key
	 */
	public String getFacebookSecretKey() {
		return Core.decrypt(mFacebookSecretKey);
	}

	/**
	 * Facebook round attachment template
	 *
	 * @return Facebook round attachment template
	 */
	public String getFacebookRoundAttachmentTemplate() {
		return mFacebookRoundAttachmentTemplate;
	}

	/**
	 * Twitter public key
	 *
	 * @return Twitter public key
	 */
	public String getTwitterPublicKey() {
		return Core.decrypt(mTwitterPublicKey);
	}

	/**
	 * Twitter secret key
	 *
	 * @return Twitter secret key
	 */
	public String getTwitterSecretKey() {
		return Core.decrypt(mTwitterSecretKey);
	}

	/**
	 * Round Sharing Template
	 *
	 * @return round sharing template
	 */
	public String getRoundSharingTemplate() {
		return mRoundSharingTemplate;
	}

	/**
	 * Bitly User ID
	 *
	 * @return Bitly user id
	 */
	public String getBitlyUserId() {
		return Core.decrypt(mBitlyUserId);
	}

	/**
	 * Bitly key
	 *
	 * @return Bitly public key
	 */
	public String getBitlyPublicKey() {
		return Core.decrypt(mBitlyPublicKey);
	}

	/**
	 * Scorecard Ad Image
	 *
	 * @return scorecard ad image
	 */
	public String getScorecardAdImage() {
		return mScorecardAdImage;
	}

	/**
	 * Scorecard Ad Link
	 *
	 * @return scorecard ad link
	 */
	public String getScorecardAdLink() {
		return mScorecardAdLink;
	}

	/**
	 * Google tile url template
	 *
	 * @return google tile url template
	 */
	public String getGoogleTileUrlTemplate() {
		return Core.decrypt(mGoogleTileUrlTemplate);
	}

	// </editor-fold desc="Getters">

	// <editor-fold desc="Internal Parsing">

	private static class XmlHandler extends DefaultHandler {

		private ServerSettings mResult;
		private String mNode;
		private String mCharacters;

		public ServerSettings getResult() {
			return mResult;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);

			// Each FindSettingsResult starts a fresh object, so only fields after the last such
			// element are kept. A field with text before it throws on a null mResult.
			if (localName.equals("FindSettingsResult")) {
				mResult = new ServerSettings();
			} else {
				mNode = localName;
			}
			mCharacters = null;
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);

			// Tag names are matched case-sensitively, and unknown tags are ignored. An empty
			// element leaves its field null, or 0 for the timeout.
			if (mCharacters != null) {
				if (mNode.equals("BingUserID")) {
					mResult.mBingUserId = mCharacters;
				} else if (mNode.equals("BingPassword")) {
					mResult.mBingPassword = mCharacters;
				} else if (mNode.equals("GoogleID")) {
					mResult.mGoogleId = mCharacters;
				} else if (mNode.equals("AerialImageTimeoutMinutes")) {
					// A non-numeric timeout aborts the whole parse, so loadSettingsFromXML returns
					// false and keeps the previous shared instance.
					mResult.mAerialImageTimeoutMinutes = Long.parseLong(mCharacters);
				} else if (mNode.equals("MapCopyrightDisplayType")) {
					mResult.mMapCopyrightDisplayType = mCharacters;
				} else if (mNode.equals("ClientIPAddress")) {
					mResult.mClientIPAddress = mCharacters;
				} else if (mNode.equals("FacebookPublicKey")) {
					mResult.mFacebookPublicKey = mCharacters;
				} else if (mNode.equals("FacebookSecretKey")) {
					mResult.mFacebookSecretKey = mCharacters;
				} else if (mNode.equals("FacebookRoundAttachmentTemplate")) {
					mResult.mFacebookRoundAttachmentTemplate = mCharacters;
				} else if (mNode.equals("TwitterPublicKey")) {
					mResult.mTwitterPublicKey = mCharacters;
				} else if (mNode.equals("TwitterSecretKey")) {
					mResult.mTwitterSecretKey = mCharacters;
				} else if (mNode.equals("RoundSharingTemplate")) {
					mResult.mRoundSharingTemplate = mCharacters;
				} else if (mNode.equals("BitlyUserID")) {
					mResult.mBitlyUserId = mCharacters;
				} else if (mNode.equals("BitlyPublicKey")) {
					mResult.mBitlyPublicKey = mCharacters;
				} else if (mNode.equals("ScorecardAdImage")) {
					mResult.mScorecardAdImage = mCharacters;
				} else if (mNode.equals("ScorecardAdLink")) {
					mResult.mScorecardAdLink = mCharacters;
				} else if (mNode.equals("GoogleTileUrlTemplate")) {
					mResult.mGoogleTileUrlTemplate = mCharacters;
				}
			}
			// Set to "" rather than null, so whitespace between elements still accumulates;
			// startElement clears it before the next leaf.
			mNode = "";
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (mNode != null) {
				// Text may arrive in several chunks; they are concatenated until the element ends.
				mCharacters = ((mCharacters == null) ? "" : mCharacters) + new String(ch, start, length);
			}
		}
	}

	// </editor-fold desc="Internal Parsing">

}
