/*
 * Checks Player's display-name rule and the life of a player made by findById(null). Each call
 * gives a new blank player with a different 36-character ID. That player cannot be found until it
 * is saved; once saved it is found by ID and comes first in findRecent.
 */
package com.dalnotia.golfshotlibrary.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** The display name that a player saved with these names is found with. */
    private static String displayName(String first, String last, String nickname) {
        // findById(null) returns a new unsaved player, so each call saves a separate row.
        Player player = Player.findById(null);
        player.setFirstName(first);
        player.setLastName(last);
        player.setNickname(nickname);
        player.save();
        // Reading the player back by ID makes the name come from the stored row rather than the
        // object in memory.
        return Player.findById(player.getId()).getDisplayName();
    }

    @Test
    public void displayNameIsNicknameThenFirstAndLastThenEitherName() {
        assertEquals("Bo", displayName("Robert", "Lee", "Bo"));
        assertEquals("Robert Lee", displayName("Robert", "Lee", ""));
        assertEquals("Lee", displayName("", "Lee", ""));
        assertEquals("Robert", displayName("Robert", "", ""));
        assertEquals("", displayName("", "", ""));
    }

    @Test
    public void findByIdOfNoIdIsANewBlankPlayerStoredOnlyOnceSaved() {
        Player player = Player.findById(null);
        assertEquals(36, player.getId().length());
        assertNotEquals(player.getId(), Player.findById(null).getId());
        assertEquals("", player.getDisplayName());
        assertEquals(0, player.getGender());
        // Not stored yet, so looking up its own ID returns null until save is called.
        assertNull(Player.findById(player.getId()));

        player.setEmail("new@example.com");
        player.save();
        assertEquals("new@example.com", Player.findById(player.getId()).getEmail());
        // The player just saved comes first in findRecent.
        assertEquals(player.getId(), Player.findRecent().get(0).getId());
    }
}
