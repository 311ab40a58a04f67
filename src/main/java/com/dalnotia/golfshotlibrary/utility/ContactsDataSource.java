/*
 * Reads the contacts provider's name and email rows and folds them into one Player per contact id.
 * findContacts takes every contact, and findSystemPlayerForDeviceContact narrows the same query to
 * one id. Both go through query, which builds a map keyed by contact id in cursor order.
 */
package com.dalnotia.golfshotlibrary.utility;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import com.dalnotia.golfshotlibrary.models.Player;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's contacts as players: each contact's given and family name and first email, with
 * the contact's id as the player's device id.
 */
public class ContactsDataSource {

    public List<Player> findContacts(Context context) {
        return new ArrayList<Player>(query(context, null, null).values());
    }

    /** The contact as a player, or null when the device has no such contact. */
    public Player findSystemPlayerForDeviceContact(Context context, String deviceContactId) {
        return query(context, Data.CONTACT_ID + " = ?", deviceContactId).get(deviceContactId);
    }

    private Map<String, Player> query(Context context, String selection, String argument) {
        Map<String, Player> players = new LinkedHashMap<String, Player>();
        // The two placeholders take the two MIME types. A given contact id becomes the third
        // argument, matching the AND selection added below.
        String kinds = Data.MIMETYPE + " IN (?, ?)";
        String[] arguments = argument == null
                ? new String[]{StructuredName.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE}
                : new String[]{StructuredName.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE, argument};
        Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI,
                new String[]{Data.CONTACT_ID, Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3},
                selection == null ? kinds : kinds + " AND " + selection, arguments,
                Data.CONTACT_ID);
        // A null cursor gives an empty map, so findContacts returns an empty list and
        // findSystemPlayerForDeviceContact returns null.
        if (cursor == null) {
            return players;
        }
        try {
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                Player player = players.get(id);
                if (player == null) {
                    player = new Player(id);
                    players.put(id, player);
                }
                if (StructuredName.CONTENT_ITEM_TYPE.equals(cursor.getString(1))) {
                    // In a name row, DATA2 holds the given name and DATA3 the family name. A later
                    // name row of the same contact overwrites both.
                    player.setFirstName(text(cursor, 3));
                    player.setLastName(text(cursor, 4));
                } else if (player.getEmail().length() == 0) {
                    player.setEmail(text(cursor, 2));
                }
            }
        } finally {
            cursor.close();
        }
        return players;
    }

    private static String text(Cursor cursor, int column) {
        return cursor.isNull(column) ? "" : cursor.getString(column);
    }
}
