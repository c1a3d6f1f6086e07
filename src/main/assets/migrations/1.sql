-- Preset filters shipped with the app: run once when the database is created (ActiveAndroid migration 1).
CREATE TABLE IF NOT EXISTS filters (_id INTEGER PRIMARY KEY AUTOINCREMENT, fi_id INTEGER, fi_name TEXT, fi_url TEXT, fi_algorithm TEXT, fi_new INTEGER, fi_color TEXT, ps_order INTEGER, ps_flag INTEGER, js_order INTEGER, js_flag INTEGER);
INSERT INTO filters (fi_id, fi_name, fi_url, fi_algorithm, fi_new, fi_color, ps_order, ps_flag, js_order, js_flag) VALUES (-21, 'Origin', NULL, 'origin', 0, '#9E9E9E', 0, 1, 0, 0);
INSERT INTO filters (fi_id, fi_name, fi_url, fi_algorithm, fi_new, fi_color, ps_order, ps_flag, js_order, js_flag) VALUES (-20, 'B001', NULL, '/assets/b001.txt', 0, '#D06050', 1, 1, 0, 0);
INSERT INTO filters (fi_id, fi_name, fi_url, fi_algorithm, fi_new, fi_color, ps_order, ps_flag, js_order, js_flag) VALUES (-17, 'B002', NULL, '/assets/b002.txt', 0, '#5090D0', 2, 1, 0, 0);
INSERT INTO filters (fi_id, fi_name, fi_url, fi_algorithm, fi_new, fi_color, ps_order, ps_flag, js_order, js_flag) VALUES (-16, 'B003', NULL, '/assets/b003.txt', 0, '#60B060', 3, 1, 0, 0);
INSERT INTO filters (fi_id, fi_name, fi_url, fi_algorithm, fi_new, fi_color, ps_order, ps_flag, js_order, js_flag) VALUES (-13, 'F004', NULL, '/assets/f004.txt', 0, '#D0B040', 4, 1, 0, 0);
INSERT INTO filters (fi_id, fi_name, fi_url, fi_algorithm, fi_new, fi_color, ps_order, ps_flag, js_order, js_flag) VALUES (-19, 'F005', NULL, '/assets/f005.txt', 0, '#9060C0', 5, 1, 0, 0);
INSERT INTO filters (fi_id, fi_name, fi_url, fi_algorithm, fi_new, fi_color, ps_order, ps_flag, js_order, js_flag) VALUES (-18, 'G001', NULL, '/assets/g001.txt', 0, '#40A0A0', 6, 1, 0, 0);
INSERT INTO filters (fi_id, fi_name, fi_url, fi_algorithm, fi_new, fi_color, ps_order, ps_flag, js_order, js_flag) VALUES (-8, 'G002', NULL, '/assets/g002.txt', 0, '#C07090', 7, 1, 0, 0);
INSERT INTO filters (fi_id, fi_name, fi_url, fi_algorithm, fi_new, fi_color, ps_order, ps_flag, js_order, js_flag) VALUES (-15, 'L001', NULL, '/assets/l001.txt', 0, '#808040', 8, 1, 0, 0);
INSERT INTO filters (fi_id, fi_name, fi_url, fi_algorithm, fi_new, fi_color, ps_order, ps_flag, js_order, js_flag) VALUES (-1, 'C003', NULL, '/assets/c003.txt', 0, '#406090', 9, 1, 0, 0);
INSERT INTO filters (fi_id, fi_name, fi_url, fi_algorithm, fi_new, fi_color, ps_order, ps_flag, js_order, js_flag) VALUES (-14, 'Z003', NULL, '/assets/z003.txt', 0, '#A05030', 10, 1, 0, 0);
