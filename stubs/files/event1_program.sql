-- An event's menu: entries of the program (extra = 0) and extra entries (extra = 1). type is the
-- FragmentsListenerConstants code; sessions holds session ids separated by commas.
CREATE TABLE menu (ord INTEGER, extra INTEGER, title_id TEXT, type INTEGER, sessions TEXT, link TEXT);
INSERT INTO menu VALUES
 (1, 0, 's_sessioni', 5, '1,2,3,4', ''),
 (1, 1, 's_info', 14, '', '{url}info1.html'),
 (2, 1, 's_sponsor', 14, '', '');
