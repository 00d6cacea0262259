-- The second event's data, in the schema of event1_data.sql.
CREATE TABLE sessions (id INTEGER PRIMARY KEY, title TEXT, hall TEXT, day TEXT, start_time TEXT, end_time TEXT);
CREATE TABLE moderators (session_id INTEGER, name TEXT);
CREATE TABLE reports (id INTEGER PRIMARY KEY, session_id INTEGER, ord INTEGER, title TEXT, duration INTEGER, start_offset INTEGER);
CREATE TABLE speakers (report_id INTEGER, name TEXT, image TEXT);
INSERT INTO sessions VALUES
 (1, 'Diabetes technology', 'Sala Verdi', '12/11/2015', '14:00', '15:30'),
 (2, 'Obesity', 'Sala Verdi', '13/11/2015', '09:30', '11:00');
INSERT INTO moderators VALUES (1, 'Franco Leone'), (2, 'Silvia Moretti');
INSERT INTO reports VALUES
 (1, 1, 1, 'Sensors and pumps', 45, 0),
 (2, 1, 2, 'Closed loop', 45, 45),
 (3, 2, 1, 'Drugs for obesity', 40, 0),
 (4, 2, 2, 'Bariatric surgery', 50, 40);
INSERT INTO speakers VALUES
 (1, 'Roberto Villa', '{url}speaker1.png'), (2, 'Elisa Barbieri', ''), (2, 'Fabio Serra', ''),
 (3, 'Marta Pellegrini', ''), (4, 'Stefano Caruso', '');
