/*
 * Builds GolfCourse from compressed XML and checks its header fields. A served course file,
 * compressed and passed through base64 the way it travels, must give the same header whether
 * parsed header-only or in full. Partial, wrongly rooted or unclosed documents, and bytes that are
 * not compressed, must leave the course ID null without throwing.
 */
package com.dalnotia.golfshotlibrary.models;

import static com.dalnotia.golfshotlibrary.TestUser.RIVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalnotia.golfshotlibrary.utility.Base64;
import com.dalnotia.golfshotlibrary.utility.Compression;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class GolfCourseTest {

    @Test
    public void aServedCourseDocumentFillsTheHeader() throws Exception {
        byte[] xml = Files.readAllBytes(Paths.get("stubs/server/courses/columbia-bend-river.xml"));
        // As it travels: gzipped, then base64 in <Data>.
        byte[] data = Base64.decode(Base64.encode(Compression.deflate(xml)));

        // Both parse modes must agree on every header field.
        for (boolean headerOnly : new boolean[] { true, false }) {
            GolfCourse course = new GolfCourse(data, headerOnly);
            assertEquals(RIVER, course.getCourseId());
            assertEquals("Columbia Bend Golf Links", course.getFacilityName());
            assertEquals("River", course.getCourseName());
            assertEquals("Portland", course.getCity());
            assertEquals("OR", course.getState());
            assertEquals("US", course.getCountry());
            assertEquals(9, course.getHoleCount());
            assertEquals(1707557400.0, course.getModified(), 0);
            assertEquals(45.56, course.getLat(), 1e-9);
            assertEquals(-122.57, course.getLon(), 1e-9);
        }
    }

    @Test
    public void badDataFillsNothingAndDoesNotThrow() {
        // A header with only an id and a name, a different root element, and an unclosed document:
        // each must leave the ID null.
        String[] documents = {
                "<course><id>A</id><courseName>Half a header</courseName></course>",
                "<round><id>A</id></round>",
                "<course><id>A</id>",
        };
        for (String document : documents) {
            assertNull(new GolfCourse(Compression.deflate(document.getBytes())).getCourseId());
        }
        // These bytes are not compressed: the constructor must not throw, and the hole count stays
        // 0.
        GolfCourse notGzip = new GolfCourse("<course/>".getBytes(), true);
        assertNull(notGzip.getCourseId());
        assertEquals(0, notGzip.getHoleCount());
    }
}
