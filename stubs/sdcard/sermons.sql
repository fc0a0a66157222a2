-- Stub SD card (stubs/): the sermons of the test library. The host's helper makes sermon.db from
-- this file with DAO's create statement; FilePath is relative to the card. Books are Books ordinals
-- (Genesis 1, Psalms 19, John 43, Ephesians 49, Hebrews 58, Jude 65, Revelation 66).
INSERT INTO sermontable (Year, Month, Day, AM, FilePath, Sermon, PreacherFullName, PreacherLastName, BookStart1, ChapterStart1, VerseStart1, ChapterEnd1, VerseEnd1, LordsDay)
VALUES (2008, 3, 9, 1, 'sermons\2008-03-09am.mp3', 'The Good Shepherd', 'John Smith', 'Smith', 43, 10, 11, NULL, 18, '12');
INSERT INTO sermontable (Year, Month, Day, AM, FilePath, Sermon, PreacherFullName, PreacherLastName, BookStart1, ChapterStart1, VerseStart1, BookStart2, ChapterStart2, BelgicConfession)
VALUES (2008, 3, 9, 0, 'sermons/2008-03-09pm.mp3', 'Light of the World', 'Peter O''Neil', 'O''Neil', 43, 8, 12, 19, 27, '14');
INSERT INTO sermontable (Year, Month, Day, AM, FilePath, Sermon, PreacherFullName, PreacherLastName, BookStart1, ChapterStart1, VerseStart1, ChapterEnd1, VerseEnd1, BookStart2, ChapterStart2, BookStart3, ChapterStart3, VerseStart3)
VALUES (2010, 6, 20, 1, 'sermons/2010-06-20am.mp3', 'Creation', 'Adam Brown', 'Brown', 1, 1, 1, 2, 3, 19, 104, 58, 11, 3);
INSERT INTO sermontable (Year, Month, Day, AM, FilePath, Sermon, PreacherFullName, PreacherLastName, BookStart1, ChapterStart1, VerseStart1, VerseEnd1, LordsDay)
VALUES (2010, 6, 20, 0, 'sermons/2010-06-20pm.m3u', 'The Last Word', 'John Smith', 'Smith', 66, 22, 1, 5, '52');
INSERT INTO sermontable (Year, Month, Day, AM, FilePath, Sermon, PreacherFullName, PreacherLastName, BookStart1, VerseStart1, BelgicConfession)
VALUES (2012, 1, 15, 1, 'sermons/2012-01-15am.mp3', 'Contend for the Faith', 'Adam Brown', 'Brown', 65, 3, '7');
INSERT INTO sermontable (Year, Month, Day, AM, FilePath, Sermon, PreacherFullName, PreacherLastName, BookStart1, ChapterStart1, VerseStart1, VerseEnd1)
VALUES (2012, 11, 4, 0, 'sermons/2012-11-04pm.mp3', 'Grace & <Truth>', 'Peter O''Neil', 'O''Neil', 49, 2, 8, 10);
