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
    handicap_type INTEGER NOT NULL DEFAULT 4,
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

-- Course data. Regions: countries (parent_id 0) and their states (parent_id = the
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

-- Settings, players and lookups: the user and the golfers added to rounds, the lists the settings
-- screens offer (names are string-resource keys, except proper names such as handicap systems),
-- the club set, the layups and the default Stableford points.

-- Players. The user is the row flagged is_user, seeded with a fresh id; saved_at orders the
-- recent golfers.
CREATE TABLE player (
    id TEXT PRIMARY KEY,
    is_user INTEGER NOT NULL DEFAULT 0,
    device_id TEXT NOT NULL DEFAULT '',
    display_name TEXT NOT NULL DEFAULT '',
    first_name TEXT NOT NULL DEFAULT '',
    last_name TEXT NOT NULL DEFAULT '',
    nickname TEXT NOT NULL DEFAULT '',
    email TEXT NOT NULL DEFAULT '',
    gender INTEGER NOT NULL DEFAULT 0,
    use_handicap INTEGER NOT NULL DEFAULT 0,
    handicap REAL NOT NULL DEFAULT 0,
    saved_at INTEGER NOT NULL DEFAULT 0
);
INSERT INTO player (id, is_user) VALUES (lower(hex(randomblob(4)) || '-' || hex(randomblob(2)) || '-' || hex(randomblob(2)) || '-' || hex(randomblob(2)) || '-' || hex(randomblob(6))), 1);

CREATE TABLE gender (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
INSERT INTO gender (id, name) VALUES (0, 'NotSet'), (1, 'Male'), (2, 'Female');

-- Handicap systems, with the handicap a new golfer gets by gender (stored as Player keeps it:
-- a usual handicap is negative). The last one, "other / not known", is decided from the country.
CREATE TABLE handicap_type (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    male_handicap REAL NOT NULL,
    female_handicap REAL NOT NULL
);
INSERT INTO handicap_type (id, name, male_handicap, female_handicap) VALUES
    (0, 'USGA', -36.4, -40.4),
    (1, 'CONGU', -28.0, -36.0),
    (2, 'EGA', -36.0, -36.0),
    (3, 'Golf Australia', -36.4, -45.4),
    (4, 'OtherNotKnown', -36.4, -40.4);

-- The handicap system of a country (its region code); any other country uses USGA (0).
CREATE TABLE handicap_type_country (country TEXT PRIMARY KEY, handicap_type INTEGER NOT NULL);
INSERT INTO handicap_type_country (country, handicap_type) VALUES
    ('GB', 1), ('IE', 1), ('AU', 3),
    ('AT', 2), ('BE', 2), ('CH', 2), ('DE', 2), ('DK', 2), ('ES', 2), ('FI', 2), ('FR', 2),
    ('IT', 2), ('NL', 2), ('NO', 2), ('PT', 2), ('SE', 2);

-- Units of distance: 1 is metric.
CREATE TABLE distance (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
INSERT INTO distance (id, name) VALUES (0, 'YardsMiles'), (1, 'MetersKilometers');

-- Scoring types as Settings reads them: 0 extended scoring with putts, 1 putts, 2 strokes only.
CREATE TABLE scoring_type (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
INSERT INTO scoring_type (id, name) VALUES (0, 'FullStats'), (1, 'StrokesPutts'), (2, 'StrokesOnly');

-- Scoring systems: the id is the list position, and 1 is Stableford.
CREATE TABLE scoring_system (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
INSERT INTO scoring_system (id, name) VALUES (0, 'StrokePlay'), (1, 'Stableford');

-- Tee shot results, numbered as HoleScore numbers them.
CREATE TABLE tee_shot_result (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
INSERT INTO tee_shot_result (id, name) VALUES (0, 'Long'), (1, 'Left'), (2, 'Hit'), (3, 'Right'), (4, 'Short');

-- The club set: a club's name is its type (number or loft) and class; is_active marks the clubs
-- in the bag.
CREATE TABLE club (
    id INTEGER PRIMARY KEY,
    type TEXT NOT NULL DEFAULT '',
    full_class TEXT NOT NULL,
    short_class TEXT NOT NULL,
    is_active INTEGER NOT NULL DEFAULT 1
);
INSERT INTO club (id, type, full_class, short_class, is_active) VALUES
    (1, '', 'Driver', 'Dr', 1),
    (2, '3', 'Wood', 'W', 1),
    (3, '5', 'Wood', 'W', 1),
    (4, '3', 'Hybrid', 'H', 0),
    (5, '4', 'Hybrid', 'H', 1),
    (6, '3', 'Iron', 'i', 0),
    (7, '4', 'Iron', 'i', 0),
    (8, '5', 'Iron', 'i', 1),
    (9, '6', 'Iron', 'i', 1),
    (10, '7', 'Iron', 'i', 1),
    (11, '8', 'Iron', 'i', 1),
    (12, '9', 'Iron', 'i', 1),
    (13, '', 'Pitching Wedge', 'PW', 1),
    (14, '', 'Gap Wedge', 'GW', 1),
    (15, '', 'Sand Wedge', 'SW', 1),
    (16, '', 'Lob Wedge', 'LW', 0),
    (17, '', 'Putter', 'Pt', 1);

-- Layups: distances to lay up to, each with the club for it (a club id, -1 for none).
CREATE TABLE layup (id INTEGER PRIMARY KEY, distance REAL NOT NULL, club_type INTEGER NOT NULL DEFAULT -1);
INSERT INTO layup (id, distance, club_type) VALUES (1, 100, 13), (2, 150, 10), (3, 200, 5);

-- The Stableford points that resetting restores: the settings row's defaults.
CREATE TABLE stableford_default (
    double_bogey INTEGER NOT NULL,
    bogey INTEGER NOT NULL,
    par INTEGER NOT NULL,
    birdie INTEGER NOT NULL,
    eagle INTEGER NOT NULL,
    albatross INTEGER NOT NULL,
    condor INTEGER NOT NULL
);
INSERT INTO stableford_default VALUES (0, 1, 2, 3, 4, 5, 6);

-- Rounds: started with their players from the course search, played hole by hole, paused and
-- resumed, scored, completed, edited, sent to the server and deleted.
-- A round is played on a front course and, for two nines, a back course: back_course_id is null for
-- one course, and the front's id when the same nine is played twice. hole_index counts the round's
-- holes from 0: the front course's holes, then the back course's (see current_hole).
-- state: 'active' while played, 'paused' while left for Main menu (Play Golf resumes it),
-- 'complete' once saved; a round is active until it is complete. is_current marks the one round the
-- screens work on (the one started, resumed or loaded to edit); edit_mode is 1 while a completed
-- round is edited. scoring_system is a scoring_system id (1 Stableford); use_handicap is the user's
-- choice in Scoring options. start_date in seconds since 1970. needs_push is 1 while the server
-- lacks the round as it stands; deleted is 1 for a round removed here whose removal the server has
-- yet to get.
CREATE TABLE round (
    id TEXT PRIMARY KEY,
    front_course_id TEXT NOT NULL COLLATE NOCASE,
    back_course_id TEXT COLLATE NOCASE,
    scoring_system INTEGER NOT NULL DEFAULT 0,
    use_handicap INTEGER NOT NULL DEFAULT 0,
    state TEXT NOT NULL DEFAULT 'active',
    hole_index INTEGER NOT NULL DEFAULT 0,
    is_current INTEGER NOT NULL DEFAULT 0,
    edit_mode INTEGER NOT NULL DEFAULT 0,
    start_date REAL NOT NULL DEFAULT 0,
    needs_push INTEGER NOT NULL DEFAULT 0,
    deleted INTEGER NOT NULL DEFAULT 0
);
-- A round's players in list order: position runs 0..n-1, the user at 0 (RoundPlayer's index, the
-- playerIndex of HoleStats and PlayerScore; per-player rows such as scores key on it too). Removing
-- a player moves those after it up one. front_teebox and back_teebox are teebox names of the front
-- and back course (back null for one course); use_handicap and handicap (signed as Player keeps it)
-- are the player's when added.
CREATE TABLE round_player (
    round_id TEXT NOT NULL,
    position INTEGER NOT NULL,
    player_id TEXT NOT NULL,
    front_teebox TEXT NOT NULL DEFAULT '',
    back_teebox TEXT,
    use_handicap INTEGER NOT NULL DEFAULT 0,
    handicap REAL NOT NULL DEFAULT 0
);
CREATE INDEX round_player_round ON round_player (round_id, position);
-- The current round's hole: the course (course_index 0 front, 1 back) and hole number that its
-- hole_index stands for.
CREATE VIEW current_hole AS
SELECT r.id AS round_id, r.hole_index AS hole_index,
    CASE WHEN r.hole_index < f.hole_count THEN 0 ELSE 1 END AS course_index,
    CASE WHEN r.hole_index < f.hole_count THEN r.front_course_id ELSE r.back_course_id END AS course_id,
    CASE WHEN r.hole_index < f.hole_count THEN r.hole_index + 1 ELSE r.hole_index - f.hole_count + 1 END AS hole_number
FROM round r JOIN course f ON f.id = r.front_course_id
WHERE r.is_current = 1;

-- Scores: a round player's score on one hole of the round, keyed by the round, the
-- player's position in it (round_player.position) and the hole's index in the round (as
-- round.hole_index). strokes 0 is no score; picked_up 1 for a ball picked up; tee_shot_club is a
-- club id; tee_shot_result a tee_shot_result id (null when none was chosen). The golf rules
-- (gross, net, handicap strokes, Stableford points, GIR, fairways, totals) are computed from these
-- rows by Scorecard.build.
CREATE TABLE hole_score (
    round_id TEXT NOT NULL,
    position INTEGER NOT NULL,
    hole_index INTEGER NOT NULL,
    strokes INTEGER NOT NULL DEFAULT 0,
    putts INTEGER NOT NULL DEFAULT 0,
    picked_up INTEGER NOT NULL DEFAULT 0,
    tee_shot_club INTEGER NOT NULL DEFAULT 0,
    tee_shot_result INTEGER,
    sand_shots INTEGER NOT NULL DEFAULT 0,
    penalty_shots INTEGER NOT NULL DEFAULT 0,
    PRIMARY KEY (round_id, position, hole_index)
);
-- The scores a completed round had before its first change in edit mode, put back when the edit
-- is cancelled.
CREATE TABLE hole_score_saved AS SELECT * FROM hole_score WHERE 0;
