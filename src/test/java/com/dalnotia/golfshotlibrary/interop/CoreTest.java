package com.dalnotia.golfshotlibrary.interop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dalnotia.golfshotlibrary.models.Layup;
import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    @Test
    public void aDatabaseTransactionCommitsOnEnd() {
        Core.beginDatabaseTransaction();
        for (Layup layup : Layup.findAll()) {
            layup.setDistance(layup.getDistance() + 5);
            layup.save();
        }
        Core.endDatabaseTransaction();

        assertFalse(DatabaseHelper.getDB().inTransaction());
        assertEquals(105.0, Layup.findAll().get(0).getDistance(), 0);
        assertEquals(205.0, Layup.findAll().get(2).getDistance(), 0);
    }
}
