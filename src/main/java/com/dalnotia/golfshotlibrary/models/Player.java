/*
 * Models a golfer and moves players between the app and the player table. Setting a name part
 * recomputes the display name by a fixed precedence; the other setters only store their value. The
 * find methods get XML from database queries through DatabaseHelper.queryXml, or from a literal,
 * and parseXml turns it back into Player objects with a SAX handler. save writes the fields back
 * with an insert-or-ignore followed by an update. Device contacts come from the ContactsDataSource
 * that ContactsDataSourceFactory supplies, and a contact seen for the first time gets a new id and
 * is stored.
 */
package com.dalnotia.golfshotlibrary.models;

import android.content.Context;
import android.database.DatabaseUtils;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.utility.ContactsDataSource;
import com.dalnotia.golfshotlibrary.utility.ContactsDataSourceFactory;
import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;
import com.dalnotia.golfshotlibrary.utility.L;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Player {
	/**
	 * Must match the whole address and end in a 2 to 4 letter part. CASE_INSENSITIVE lets
	 * lower-case letters pass the upper-case classes.
	 */
	private static final String emailRegEx = "[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}";
	private static final Pattern pattern = Pattern.compile(emailRegEx, Pattern.CASE_INSENSITIVE);
	
	/**
	 * Strings start empty rather than null, so the name and email checks work on a new Player.
	 */
	private String mId = "";
	private String mDisplayName = "";
	private String mFirstName = "";
	private String mLastName = "";
	private String mNickname = "";
	private String mEmail = "";
	/**
	 * 0 means not set (see isGenderSet); the handicap lookup treats 2 as female.
	 */
	private int mGender = 0;
	private boolean mUseHandicap = false;
	/**
	 * Stored with the sign opposite to the one shown: unsigned text is kept negative, text
	 * starting with + stays positive, and 0 means not set.
	 */
	private double mHandicap = 0.0;
	private String mDeviceId = "";
	
	public Player() {
	}
	
	public Player(String deviceId) {
		this();
		mDeviceId = deviceId;
	}

	public String getId() {
		return mId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String value) {
		mFirstName = value;
		setDisplayName();
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String value) {
		mLastName = value;
		setDisplayName();
	}

	public String getNickname() {
		return mNickname;
	}

	public void setNickname(String value) {
		mNickname = value;
		setDisplayName();
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String value) {
		mEmail = value;
	}

	public int getGender() {
		return mGender;
	}

	public void setGender(int value) {
		mGender = value;
	}

	public boolean getUseHandicap() {
		return mUseHandicap;
	}

	public void setUseHandicap(boolean value) {
		mUseHandicap = value;
	}
	
	public String getDeviceId() {
	  return mDeviceId;
	}

	public double getHandicap() {
		return mHandicap;
	}
	
	/**
	 * Reverses setHandicapText's sign rule: stored -12.0 shows as "12.0", stored 2.5 shows as
	 * "+2.5", and 0 shows as "0".
	 */
	public String getHandicapText() {
		if (mHandicap == 0.0) return "0";
		if (mHandicap <= 0.0) return Double.toString(mHandicap * -1.0);

		return "+" + Double.toString(mHandicap);
	}

	/**
	 * Blank or non-numeric text leaves the handicap unchanged. Signed text is stored as written,
	 * so "-3" stays -3.0 and shows as "3.0". Unsigned text is negated, so "12" becomes -12.0.
	 */
	public void setHandicapText(String value) {
		if (value == null || value.length() <= 0)
			return;

		try {
			char firstChar = value.charAt(0);
			
			if (firstChar == '+' || firstChar == '-') {
				mHandicap = Double.valueOf(value);
			} else {
				mHandicap = Double.valueOf(value) * -1.0;
			}
		} catch (NumberFormatException nfe) { }
	}
	
	private boolean isValidEmail(String email) {
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
	
	/**
	 * True when at least one of first name, last name and nickname is non-empty.
	 */
	private boolean isPlayerNameDataFilled() {
		return !(mFirstName.length() == 0 && mLastName.length() == 0 && mNickname.length() == 0);
	}
	
	public boolean isPlayerDataValidToSaveOnServer() {
		return isGenderSet() && isPlayerNameEmailDataValid();
	}

	public boolean isPlayerNameEmailDataValid() {
		return isPlayerNameDataFilled() && isValidEmail(mEmail);
	}

	public boolean isHandicapSet() {
		return mHandicap != 0.0;
	}

	public boolean isGenderSet() {
		return mGender != 0;
	}

	/**
	 * Adds one message per failing check, joined by a newline; an empty result means name and
	 * email both pass.
	 */
	public String nameEmailDataValidationMessage(Context context) {
		String result = "";

		if (!isPlayerNameDataFilled()) {
			result += context.getString(R.string.InvalidNameData);
		}

		if (!isValidEmail(mEmail)) {
			if (!result.equals("")) {
				result += "\n";
			}
			
			result += context.getString(R.string.InvalidEmail);
		}

		return result;
	}
	
	/**
	 * Saves every editable field under mId; nativeSave recomputes the display name instead of
	 * taking this object's.
	 */
	public void save() {
		nativeSave(mId, mDeviceId, mFirstName, mLastName, mNickname, mEmail, mGender, mUseHandicap, mHandicap);
	}

	/**
	 * Uses the current gender, so set the gender first to get the female value.
	 */
	public void automaticallyDecideTheHandicap(int handicapType) {
		mHandicap = nativeAutomaticallyDecideTheHandicap(handicapType, mGender);
	}

	/**
	 * Nickname first; else "First Last" when both are set; else whichever of last or first name is
	 * set; else empty. First "Ana" and last "Ruiz" with no nickname give "Ana Ruiz".
	 */
	private void setDisplayName() {
		if (mNickname != null && !mNickname.equals("")) {
			mDisplayName = mNickname;
		} else if (mFirstName != null && !mFirstName.equals("") && mLastName != null && !mLastName.equals("")) {
			mDisplayName = mFirstName + " " + mLastName;
		} else if (mLastName != null && !mLastName.equals("")) {
			mDisplayName = mLastName;
		} else if (mFirstName != null && !mFirstName.equals("")) {
			mDisplayName = mFirstName;
		} else {
			mDisplayName = "";
		}
	}

	/**
	 * Flat scheme: players opens the list, each player adds a new Player, and every other element
	 * is a leaf. Leaf text goes straight into the private fields, bypassing the setters, so the
	 * stored display name is kept as it is.
	 */
	private static class XmlHandler extends DefaultHandler {
		private String mNode;
		private String mCharacters;
		
		private Player mCurrent;
		private List<Player> mResult;

		public List<Player> getResult() {
			return mResult;
		}
		
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			
			if (localName.equals("players")) {
				mResult = new ArrayList<Player>();
			} else if (localName.equals("player")) {
				mCurrent = new Player();
				mResult.add(mCurrent);
			} else {
				mNode = localName;
			}
			
			mCharacters = null;
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
			
			// Leaves with no text keep the defaults. A bad gender or handicap number aborts the
			// whole parse, and parseXml returns null.
			if (mCharacters != null) {
				if (mNode.equals("id")) {
					mCurrent.mId = mCharacters;
				} else if (mNode.equals("displayName")) {
					mCurrent.mDisplayName = mCharacters;
				} else if (mNode.equals("firstName")) {
					mCurrent.mFirstName = mCharacters;
				} else if (mNode.equals("lastName")) {
					mCurrent.mLastName = mCharacters;
				} else if (mNode.equals("nickname")) {
					mCurrent.mNickname = mCharacters;
				} else if (mNode.equals("email")) {
					mCurrent.mEmail = mCharacters;
				} else if (mNode.equals("gender")) {
					mCurrent.mGender = Integer.parseInt(mCharacters);
				} else if (mNode.equals("useHandicap")) {
					// parseBoolean is true only for "true", ignoring case, which is the text
					// SELECT's case expression writes.
					mCurrent.mUseHandicap = Boolean.parseBoolean(mCharacters);
				} else if (mNode.equals("handicap")) {
					mCurrent.mHandicap = Double.parseDouble(mCharacters);
				} else if (mNode.equals("deviceId")) {
				  mCurrent.mDeviceId = mCharacters;
				}
			}
			
			mNode = "";
		}
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (mNode != null) {
				mCharacters = (mCharacters == null ? "" : mCharacters) + new String(ch, start, length);
			}
		}
	}
	
	public static List<Player> findRecent() {
		String xml = nativeFindRecent();
		return parseXml(xml);
	}

	/**
	 * For a null id this returns a fresh unsaved Player with a new id. It returns null when no row
	 * matches or the XML fails to parse.
	 */
	public static Player findById(String id) {
		String xml = nativeFindById(id);
		List<Player> players = parseXml(xml);
		
		if (players != null && players.size() > 0) {
			return players.get(0);
		}
		
		return null;
	}

	public static Player findUser() {
		String xml = nativeFindUser();
		List<Player> players = parseXml(xml);
		
		if (players != null && players.size() > 0) {
			return players.get(0);
		}
		
		return null;
	}

	/**
	 * The stored row counts only when its device id equals the argument. The result is null when
	 * neither the table nor the contact source knows the contact.
	 */
	public static Player findSystemPlayerForDeviceContact(Context context, String deviceContactId) {
	  boolean found = false;
	  Player player = null;
	  
	  String xml = nativeFindSystemPlayerForDeviceContact(deviceContactId);
    List<Player> players = parseXml(xml);

    if (players != null && players.size() > 0) {
      player = players.get(0);
      
      if (player.getDeviceId().equals(deviceContactId)) {
        found = true;
      }
    } 
    
    // Not stored yet: build it from the device contact and save it with a new id
    if (!found) {
      ContactsDataSource source = ContactsDataSourceFactory.getDataSource();
      player = source.findSystemPlayerForDeviceContact(context, deviceContactId);

      if (player != null) {
        player.mId = Core.createUuid();
        player.save();
      }
    }

    return player;
	}
	
	/**
	 * Reads the device's contacts through the data source; the player table is neither read nor
	 * written here.
	 */
	public static List<Player> findContacts(Context context) {
	  ContactsDataSource source = ContactsDataSourceFactory.getDataSource(); 
    return source.findContacts(context);
  }

	private static List<Player> parseXml(String xml) {
		List<Player> result = null;
		
		try {
			XmlHandler xmlHandler = new XmlHandler();
			
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			XMLReader reader = parser.getXMLReader();

			reader.setContentHandler(xmlHandler);
			reader.parse(new InputSource(new StringReader(xml)));
			result = xmlHandler.getResult();
		} catch (Exception ex) {
			L.i(ex.getMessage());
		}
		
		return result;
	}
	
	/**
	 * Stores the player under its id, a new row for a new id; the user stays the user. The
	 * display name is made from the names by setDisplayName's rule.
	 */
	private static void nativeSave(String id, String deviceId, String firstName, String lastName, String nickname, String email, int gender, boolean useHandicap, double handicap) {
		// A throwaway Player runs setDisplayName on null-safe copies of the names, so the stored
		// display name follows the same precedence as the in-memory one.
		Player named = new Player();
		named.mFirstName = text(firstName);
		named.mLastName = text(lastName);
		named.mNickname = text(nickname);
		named.setDisplayName();
		// saved_at takes the current time in milliseconds; findRecent and the contact lookup sort
		// by it, newest first.
		Object[] values = {text(deviceId), named.mDisplayName, named.mFirstName, named.mLastName, named.mNickname,
				text(email), gender, useHandicap ? 1 : 0, handicap, System.currentTimeMillis(), id};
		// Inserting the bare id first, skipped when the id is already there, lets the single
		// update below serve both new and existing players.
		DatabaseHelper.getDB().execSQL("insert or ignore into player (id) values (?)", new Object[]{id});
		DatabaseHelper.getDB().execSQL("update player set device_id = ?, display_name = ?, first_name = ?, last_name = ?,"
				+ " nickname = ?, email = ?, gender = ?, use_handicap = ?, handicap = ?, saved_at = ? where id = ?", values);
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	/**
	 * The handicap a golfer of this gender starts with under the handicap system; a gender not set
	 * counts as male.
	 */
	private static double nativeAutomaticallyDecideTheHandicap(int handicapType, int gender) {
		// stringForQuery reads the first column of the first row. The gender is bound as text and
		// cast to integer so it compares with 2.
		return Double.parseDouble(DatabaseUtils.stringForQuery(DatabaseHelper.getDB(),
				"select case when cast(? as integer) = 2 then female_handicap else male_handicap end from handicap_type where id = ?",
				new String[]{Integer.toString(gender), Integer.toString(handicapType)}));
	}

	/**
	 * The aliases match the element names XmlHandler reads, and use_handicap becomes the text
	 * 'true' or 'false' that Boolean.parseBoolean expects.
	 */
	private static final String SELECT = "select id, display_name as displayName, first_name as firstName,"
			+ " last_name as lastName, nickname, email, gender,"
			+ " case use_handicap when 0 then 'false' else 'true' end as useHandicap, handicap, device_id as deviceId"
			+ " from player";

	/**
	 * The golfers other than the user, the one saved last first.
	 */
	private static String nativeFindRecent() {
		return DatabaseHelper.queryXml("players", "player", SELECT + " where is_user = 0 order by saved_at desc");
	}

	/**
	 * The stored player; for no id, a new blank player with a fresh id, stored once it is saved.
	 */
	private static String nativeFindById(String id) {
		if (id == null) {
			// Written by hand so the blank player goes through the same parser; only id is set,
			// and every other field keeps its default.
			return "<players><player><id>" + Core.createUuid() + "</id></player></players>";
		}
		return DatabaseHelper.queryXml("players", "player", SELECT + " where id = ?", id);
	}

	/**
	 * The user, seeded with the database.
	 */
	private static String nativeFindUser() {
		return DatabaseHelper.queryXml("players", "player", SELECT + " where is_user = 1");
	}

	private static String nativeFindSystemPlayerForDeviceContact(String deviceContactId) {
		// Rows with a blank device_id never match; newest first, so the caller takes the latest
		// one saved.
		return DatabaseHelper.queryXml("players", "player", SELECT + " where device_id = ? and device_id <> '' order by saved_at desc",
				text(deviceContactId));
	}
}
