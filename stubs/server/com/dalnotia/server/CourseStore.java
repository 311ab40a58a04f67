package com.dalnotia.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Part of the stand-in for the app's server (AppServer): its course store. It serves the made-up
 * course documents of stubs/server/courses/, one plain XML file per course, whose root
 * {@code <course>} has the header children id, country, state and modified (xsd:dateTime, UTC)
 * that it reads; the rest of a document is passed on as it is. Dates go in whole seconds.
 */
class CourseStore {

    static class Course {
        String id;
        String country;
        String state;
        Instant modified;
        boolean deleted;
        String document;
    }

    /** By upper-case id. */
    private final Map<String, Course> mCourses = new LinkedHashMap<>();

    CourseStore(File folder) {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".xml"));
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            try {
                Course course = new Course();
                course.document = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                Element root = factory.newDocumentBuilder().parse(file).getDocumentElement();
                course.id = header(root, "id").toUpperCase();
                course.country = header(root, "country");
                course.state = header(root, "state");
                course.modified = instant(header(root, "modified"));
                mCourses.put(course.id, course);
            } catch (Exception e) {
                throw new IllegalStateException("Course document " + file + " not read", e);
            }
        }
    }

    private static String header(Element root, String name) {
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (name.equals(n.getNodeName())) {
                return n.getTextContent().trim();
            }
        }
        throw new IllegalStateException("No " + name + " in the course header");
    }

    /** A dateTime with or without a zone (none is UTC), to the whole second. */
    static Instant instant(String text) {
        Instant result;
        try {
            result = OffsetDateTime.parse(text).toInstant();
        } catch (DateTimeParseException e) {
            result = LocalDateTime.parse(text).toInstant(ZoneOffset.UTC);
        }
        return result.truncatedTo(ChronoUnit.SECONDS);
    }

    /** A new ModifiedTS, later than the last, written into the document too. */
    Course markModified(String courseId) {
        Course course = mCourses.get(courseId.toUpperCase());
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        course.modified = now.isAfter(course.modified) ? now : course.modified.plusSeconds(1);
        course.document = course.document.replaceFirst("<modified>[^<]*</modified>",
                "<modified>" + course.modified + "</modified>");
        return course;
    }

    /** FindModifiedCourses: the region's courses modified after since; a null country or state matches all. */
    String modifiedList(Instant since, String country, String state) {
        StringBuilder answer = new StringBuilder("<CourseList>");
        for (Course course : mCourses.values()) {
            if (course.modified.isAfter(since) && matches(country, course.country) && matches(state, course.state)) {
                answer.append("<Course>").append(AppServer.element("UniqueID", course.id))
                        .append(AppServer.element("ModifiedTS", course.modified.toString()))
                        .append(AppServer.element("IsDeleted", String.valueOf(course.deleted)))
                        .append("</Course>");
            }
        }
        return answer + "</CourseList>";
    }

    private static boolean matches(String asked, String value) {
        return asked == null || asked.isEmpty() || asked.equalsIgnoreCase(value);
    }

    /** FindCourseData: each known, undeleted course asked for; its id is added to served. */
    String courseData(List<String> ids, List<String> served) {
        StringBuilder answer = new StringBuilder("<CourseDataList>");
        for (String id : ids) {
            Course course = mCourses.get(id.toUpperCase());
            if (course != null && !course.deleted) {
                answer.append("<CourseData>").append(AppServer.element("UniqueID", course.id))
                        .append(AppServer.element("Data", Base64.getEncoder().encodeToString(gzip(course.document))))
                        .append("</CourseData>");
                served.add(course.id);
            }
        }
        return answer + "</CourseDataList>";
    }

    private static byte[] gzip(String document) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(document.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
