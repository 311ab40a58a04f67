-- The app's database: schema and seed rows, run once when the database file is first created.

-- Events the app logs (page views, app and round events), kept until sent to the server.
CREATE TABLE event_log (
    identifier TEXT PRIMARY KEY,
    event_type TEXT NOT NULL DEFAULT '',
    view_type TEXT NOT NULL DEFAULT '',
    round_group_uid TEXT NOT NULL DEFAULT '',
    front_course_uid TEXT NOT NULL DEFAULT '',
    back_course_uid TEXT NOT NULL DEFAULT '',
    hole_number INTEGER NOT NULL DEFAULT 0,
    description TEXT NOT NULL DEFAULT '',
    timestamp INTEGER NOT NULL DEFAULT 0,
    latitude REAL NOT NULL DEFAULT 0,
    longitude REAL NOT NULL DEFAULT 0,
    accuracy REAL NOT NULL DEFAULT 0,
    altitude REAL NOT NULL DEFAULT 0
);

-- The user's settings: one row, id 1. The seed row holds the defaults; saved becomes 1 once the
-- user has registered or logged in.
CREATE TABLE settings (
    id INTEGER PRIMARY KEY,
    saved INTEGER NOT NULL DEFAULT 0,
    password TEXT NOT NULL DEFAULT '',
    city TEXT NOT NULL DEFAULT '',
    state TEXT NOT NULL DEFAULT '',
    country TEXT NOT NULL DEFAULT '',
    distance_type INTEGER NOT NULL DEFAULT 0,
    enable_gps INTEGER NOT NULL DEFAULT 1,
    enable_picked_up INTEGER NOT NULL DEFAULT 1,
    share_after_round INTEGER NOT NULL DEFAULT 0,
    handicap_type INTEGER NOT NULL DEFAULT 0,
    use_auto_handicap INTEGER NOT NULL DEFAULT 0,
    scoring_system_type INTEGER NOT NULL DEFAULT 0,
    use_scoring INTEGER NOT NULL DEFAULT 1,
    primary_golfer_scoring_type INTEGER NOT NULL DEFAULT 0,
    secondary_golfer_scoring_type INTEGER NOT NULL DEFAULT 1,
    using_modified_stableford INTEGER NOT NULL DEFAULT 0,
    double_bogey INTEGER NOT NULL DEFAULT 0,
    bogey INTEGER NOT NULL DEFAULT 1,
    par INTEGER NOT NULL DEFAULT 2,
    birdie INTEGER NOT NULL DEFAULT 3,
    eagle INTEGER NOT NULL DEFAULT 4,
    albatross INTEGER NOT NULL DEFAULT 5,
    condor INTEGER NOT NULL DEFAULT 6,
    last_sync_date REAL NOT NULL DEFAULT 0,
    bing_user_id TEXT NOT NULL DEFAULT '',
    bing_password TEXT NOT NULL DEFAULT '',
    google_id TEXT NOT NULL DEFAULT '',
    aerial_image_timeout_minutes INTEGER NOT NULL DEFAULT 0,
    client_ip_address TEXT NOT NULL DEFAULT ''
);
INSERT INTO settings (id) VALUES (1);

-- Course data ([sync]). Regions: countries (parent_id 0) and their states (parent_id = the
-- country's id), with the codes the server knows them by; sync is 1 for a region the user keeps
-- in sync. Courses come from the course documents the course sync downloads (see the javadoc of
-- GolfCourse.readDocument and the README): course holds the header, the sync's modified date in
-- seconds and the document itself (gzipped); the other tables hold the document's body, so that
-- finds are plain SQL. Course ids compare without regard to case.
CREATE TABLE region (
    id INTEGER PRIMARY KEY,
    parent_id INTEGER NOT NULL DEFAULT 0,
    code TEXT NOT NULL,
    name TEXT NOT NULL,
    sync INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE course (
    id TEXT PRIMARY KEY COLLATE NOCASE,
    facility_name TEXT NOT NULL DEFAULT '',
    course_name TEXT NOT NULL DEFAULT '',
    city TEXT NOT NULL DEFAULT '',
    state TEXT NOT NULL DEFAULT '' COLLATE NOCASE,
    country TEXT NOT NULL DEFAULT '' COLLATE NOCASE,
    hole_count INTEGER NOT NULL DEFAULT 0,
    modified REAL NOT NULL DEFAULT 0,
    latitude REAL NOT NULL DEFAULT 0,
    longitude REAL NOT NULL DEFAULT 0,
    data BLOB
);
-- A course's teeboxes in document order (position from 0); yardage is the course's total.
CREATE TABLE teebox (
    course_id TEXT NOT NULL COLLATE NOCASE,
    position INTEGER NOT NULL,
    name TEXT NOT NULL,
    color TEXT NOT NULL DEFAULT '',
    yardage INTEGER NOT NULL DEFAULT 0
);
-- handicap is the stroke index. aerial_source (Google: the map view, Bing) and bearing (degrees
-- from north, tee to green) are null on a hole without aerial data.
CREATE TABLE hole (
    course_id TEXT NOT NULL COLLATE NOCASE,
    number INTEGER NOT NULL,
    par INTEGER NOT NULL,
    handicap INTEGER NOT NULL DEFAULT 0,
    aerial_source TEXT,
    bearing REAL
);
-- A hole's yardage per teebox (by name) and where that tee stands (null when not mapped).
CREATE TABLE hole_tee (
    course_id TEXT NOT NULL COLLATE NOCASE,
    hole_number INTEGER NOT NULL,
    teebox TEXT NOT NULL,
    yardage INTEGER NOT NULL DEFAULT 0,
    latitude REAL,
    longitude REAL
);
-- A hole's targets in document order. type is Target's: 1 centre of the green (one per mapped
-- hole), 2 front edge, 3 back edge, 0 hazard, 4 layup. name is shown through Core.T.
CREATE TABLE target (
    course_id TEXT NOT NULL COLLATE NOCASE,
    hole_number INTEGER NOT NULL,
    position INTEGER NOT NULL,
    type INTEGER NOT NULL,
    name TEXT NOT NULL DEFAULT '',
    latitude REAL NOT NULL,
    longitude REAL NOT NULL
);
-- The centres of a hole's aerial tiles, from the tee towards the green (position from 0).
CREATE TABLE hole_tile (
    course_id TEXT NOT NULL COLLATE NOCASE,
    hole_number INTEGER NOT NULL,
    position INTEGER NOT NULL,
    latitude REAL NOT NULL,
    longitude REAL NOT NULL
);
CREATE INDEX course_region ON course (country, state);
CREATE INDEX teebox_course ON teebox (course_id);
CREATE INDEX hole_course ON hole (course_id, number);
CREATE INDEX hole_tee_course ON hole_tee (course_id, hole_number);
CREATE INDEX target_course ON target (course_id, hole_number);
CREATE INDEX hole_tile_course ON hole_tile (course_id, hole_number);
INSERT INTO region (id, parent_id, code, name) VALUES
    (1, 0, 'US', 'United States'), (2, 0, 'CA', 'Canada'), (3, 0, 'AU', 'Australia'),
    (4, 0, 'FR', 'France'), (5, 0, 'DE', 'Germany'), (6, 0, 'IE', 'Ireland'), (7, 0, 'JP', 'Japan'),
    (8, 0, 'MX', 'Mexico'), (9, 0, 'NZ', 'New Zealand'), (10, 0, 'ZA', 'South Africa'),
    (11, 0, 'ES', 'Spain'), (12, 0, 'SE', 'Sweden'), (13, 0, 'GB', 'United Kingdom');
INSERT INTO region (parent_id, code, name) VALUES
    (1, 'AL', 'Alabama'), (1, 'AK', 'Alaska'), (1, 'AZ', 'Arizona'), (1, 'AR', 'Arkansas'),
    (1, 'CA', 'California'), (1, 'CO', 'Colorado'), (1, 'CT', 'Connecticut'), (1, 'DE', 'Delaware'),
    (1, 'DC', 'District of Columbia'), (1, 'FL', 'Florida'), (1, 'GA', 'Georgia'), (1, 'HI', 'Hawaii'),
    (1, 'ID', 'Idaho'), (1, 'IL', 'Illinois'), (1, 'IN', 'Indiana'), (1, 'IA', 'Iowa'),
    (1, 'KS', 'Kansas'), (1, 'KY', 'Kentucky'), (1, 'LA', 'Louisiana'), (1, 'ME', 'Maine'),
    (1, 'MD', 'Maryland'), (1, 'MA', 'Massachusetts'), (1, 'MI', 'Michigan'), (1, 'MN', 'Minnesota'),
    (1, 'MS', 'Mississippi'), (1, 'MO', 'Missouri'), (1, 'MT', 'Montana'), (1, 'NE', 'Nebraska'),
    (1, 'NV', 'Nevada'), (1, 'NH', 'New Hampshire'), (1, 'NJ', 'New Jersey'), (1, 'NM', 'New Mexico'),
    (1, 'NY', 'New York'), (1, 'NC', 'North Carolina'), (1, 'ND', 'North Dakota'), (1, 'OH', 'Ohio'),
    (1, 'OK', 'Oklahoma'), (1, 'OR', 'Oregon'), (1, 'PA', 'Pennsylvania'), (1, 'RI', 'Rhode Island'),
    (1, 'SC', 'South Carolina'), (1, 'SD', 'South Dakota'), (1, 'TN', 'Tennessee'), (1, 'TX', 'Texas'),
    (1, 'UT', 'Utah'), (1, 'VT', 'Vermont'), (1, 'VA', 'Virginia'), (1, 'WA', 'Washington'),
    (1, 'WV', 'West Virginia'), (1, 'WI', 'Wisconsin'), (1, 'WY', 'Wyoming'),
    (2, 'AB', 'Alberta'), (2, 'BC', 'British Columbia'), (2, 'MB', 'Manitoba'),
    (2, 'NB', 'New Brunswick'), (2, 'NL', 'Newfoundland and Labrador'), (2, 'NT', 'Northwest Territories'),
    (2, 'NS', 'Nova Scotia'), (2, 'NU', 'Nunavut'), (2, 'ON', 'Ontario'), (2, 'PE', 'Prince Edward Island'),
    (2, 'QC', 'Quebec'), (2, 'SK', 'Saskatchewan'), (2, 'YT', 'Yukon');
