-- The app database: the top menu's rows and the page titles, in Italian and English.
CREATE TABLE infos (ord INTEGER, lang TEXT, title TEXT, button_type TEXT, arg TEXT, link TEXT, content TEXT,
    button_color TEXT, text_color TEXT, image TEXT, image_retina TEXT);
INSERT INTO infos VALUES
 (1, 'en', 'Congress 2015 - Rome', 'S', '1', '', '', 'e07b00', 'ffffff', 'top_event.png', 'top_event.png'),
 (2, 'en', 'Workshop 2015 - Milan', 'S', '2', '', '', 'e07b00', 'ffffff', 'top_event.png', 'top_event.png'),
 (3, 'en', 'All events', 'E', '', '', '', '2e7d32', 'ffffff', 'top_list.png', 'top_list.png'),
 (4, 'en', 'About the society', 'W', '', '', '<h1>The society</h1><p>Research and training since 1960.</p>', '6a1b9a', 'ffffff', 'top_web.png', 'top_web.png'),
 (5, 'en', 'Society website', 'W', '', '{url}society.html', '', '6a1b9a', 'ffffff', 'top_web.png', 'top_web.png'),
 (1, 'it', 'Congresso 2015 - Roma', 'S', '1', '', '', 'e07b00', 'ffffff', 'top_event.png', 'top_event.png'),
 (2, 'it', 'Workshop 2015 - Milano', 'S', '2', '', '', 'e07b00', 'ffffff', 'top_event.png', 'top_event.png'),
 (3, 'it', 'Tutti gli eventi', 'E', '', '', '', '2e7d32', 'ffffff', 'top_list.png', 'top_list.png'),
 (4, 'it', 'La società', 'W', '', '', '<h1>La società</h1><p>Ricerca e formazione dal 1960.</p>', '6a1b9a', 'ffffff', 'top_web.png', 'top_web.png'),
 (5, 'it', 'Sito della società', 'W', '', '{url}society.html', '', '6a1b9a', 'ffffff', 'top_web.png', 'top_web.png');

CREATE TABLE page_titles (lang TEXT, page_id TEXT, title TEXT);
INSERT INTO page_titles VALUES
 ('en', 'event_menu', 'Event'), ('en', 'sessions', 'Sessions'), ('en', 'session', 'Session'),
 ('en', 'report', 'Report'), ('en', 'atti_online', 'Online proceedings'),
 ('it', 'event_menu', 'Evento'), ('it', 'sessions', 'Sessioni'), ('it', 'session', 'Sessione'),
 ('it', 'report', 'Relazione'), ('it', 'atti_online', 'Atti online');
