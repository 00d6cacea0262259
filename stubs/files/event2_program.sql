-- The second event's menu, in the schema of event1_program.sql.
CREATE TABLE menu (ord INTEGER, extra INTEGER, title_id TEXT, type INTEGER, sessions TEXT, link TEXT);
INSERT INTO menu VALUES
 (1, 0, 's_sessioni', 5, '1,2', ''),
 (1, 1, 's_poi', 14, '', '');
