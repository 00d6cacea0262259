-- An event's data. Days are dd/MM/yyyy and times HH:mm; a report's duration and start_offset
-- (from its session's start) are minutes.
CREATE TABLE sessions (id INTEGER PRIMARY KEY, title TEXT, hall TEXT, day TEXT, start_time TEXT, end_time TEXT);
CREATE TABLE moderators (session_id INTEGER, name TEXT);
CREATE TABLE reports (id INTEGER PRIMARY KEY, session_id INTEGER, ord INTEGER, title TEXT, duration INTEGER, start_offset INTEGER);
CREATE TABLE speakers (report_id INTEGER, name TEXT, image TEXT);
INSERT INTO sessions VALUES
 (1, 'Thyroid and pregnancy', 'Aula Magna', '23/10/2015', '09:00', '10:30'),
 (2, 'Opening lecture', 'Aula Magna', '22/10/2015', '09:00', '10:00'),
 (3, 'Adrenal disorders', 'Room B', '22/10/2015', '11:00', '12:30'),
 (4, 'Bone and calcium', 'Room B', '23/10/2015', '08:30', '09:30');
INSERT INTO moderators VALUES
 (1, 'Maria Rossi'), (1, 'Luca Bianchi'), (2, 'Giulia Verdi'), (3, 'Paolo Neri'), (4, 'Anna Gallo');
INSERT INTO reports VALUES
 (1, 1, 1, 'Screening in the first trimester', 20, 0),
 (2, 1, 2, 'Treatment targets', 30, 20),
 (3, 1, 3, 'Discussion', 0, 0),
 (4, 2, 1, 'Fifty years of endocrinology', 60, 0),
 (5, 3, 1, 'Primary aldosteronism', 45, 0),
 (6, 3, 2, 'Incidentalomas', 45, 45),
 (7, 4, 1, 'Vitamin D today', 30, 0),
 (8, 4, 2, 'Osteoporosis in men', 30, 30);
INSERT INTO speakers VALUES
 (1, 'Elena Fontana', '{url}speaker1.png'), (1, 'Marco Ferri', ''),
 (2, 'Sara Conti', ''), (3, 'Maria Rossi', ''), (4, 'Giorgio Russo', '{url}speaker1.png'),
 (5, 'Chiara Greco', ''), (6, 'Davide Costa', ''), (7, 'Laura Rizzi', ''), (8, 'Andrea Marino', '');
