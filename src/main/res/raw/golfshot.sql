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
