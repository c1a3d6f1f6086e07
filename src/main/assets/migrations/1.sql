-- Version 1 of the database: the filters table. Its preset rows are data in 1.json.
CREATE TABLE IF NOT EXISTS filters (_id INTEGER PRIMARY KEY AUTOINCREMENT, fi_id INTEGER, fi_name TEXT, fi_url TEXT, fi_algorithm TEXT, fi_new INTEGER, fi_color TEXT, ps_order INTEGER, ps_flag INTEGER, js_order INTEGER, js_flag INTEGER);
