/*
 * Collects subtitle search results into a MatrixCursor, one row per struct at depth 2, which is
 * each entry in the response's data array. Starting such a struct allocates a row sized to
 * SUBTITLE_FILE_COLUMNS and sets column 0 to a running count that starts at 1. While the struct is
 * open, its members fill fixed columns by name, and closing it appends the row. Top-level members
 * and unlisted names leave the row untouched, and unfilled columns stay null. The base status
 * check still runs for every member, so an error status stops parsing before any later rows are
 * added.
 */
package xmlrpc.handler;

import android.database.MatrixCursor;

import app.lesson.data.DbColumns;

import org.xml.sax.SAXException;

/*

<?xml version="1.0" encoding="utf-8"?>
<methodResponse><params><param><value>
<struct>
<member><name>status</name><value><string>200 OK</string></value></member>
<member><name>data</name><value>
<array>
	<data>
		<value>
		<struct>
		
			<member><name>IDSubtitleFile</name>
			<value><string>202315486</string></value></member>
			
			<member><name>SubFileName</name>
			<value><string>ASTERIX.AT.OBELIX.CZ.DVDRip.XvidHD.avi</string></value></member>
			
			<member><name>SubSize</name>
			<value><string>52854</string></value></member>
			
			<member><name>ISO639</name>
			<value><string>cs</string></value></member>
			
			<member><name>SubLanguageID</name>
			<value><string>cze</string></value></member>
			
			<member><name>LanguageName</name>
			<value><string>Czech</string></value></member>
			
			<member><name>SubFormat</name>
			<value><string>srt</string></value></member>
			
			<member><name>SubActualCD</name>
			<value><string>1</string></value></member>
			
			<member><name>SubSumCD</name>
			<value><string>1</string></value></member>
			
			<member><name>SubAuthorComment</name>
			<value><string></string></value></member>
			
			<member><name>SubAddDate</name>
			<value><string>2013-05-13 19:16:45</string></value></member>
			
			<member><name>SubBad</name>
			<value><string>0</string></value></member>
			
			<member><name>SubRating</name>
			<value><string>8.0</string></value></member>
			
			<member><name>SubSumVotes</name>
			<value><string>6</string></value></member>
			
			<member><name>SubDownloadsCnt</name>
			<value><string>269</string></value></member>
			
			<member><name>MovieReleaseName</name>
			<value><string>Asterix.a.Obelix.C.A.T</string></value></member>
			
			<member><name>IDMovieImdb</name>
			<value><string>0074808</string></value></member>
			
			<member><name>MovieName</name>
			<value><string>Asterix a Obelix</string></value></member>
			
			<member><name>MovieNameEng</name>
			<value><string></string></value></member>
			
			<member><name>MovieYear</name>
			<value><string>1999</string></value></member>
			
			<member><name>MovieKind</name>
			<value><string>mini series</string></value></member>
			
			<member><name>SeriesSeason</name>
			<value><string>0</string></value></member>
			
			<member><name>SeriesEpisode</name>
			<value><string>0</string></value></member>
			
			<member><name>MovieHash</name>
			<value><string></string></value></member>
			
			<member><name>MovieByteSize</name>
			<value><string>0</string></value></member>
			
			<member><name>MovieTimeMS</name>
			<value><string>0</string></value></member>
			
			<member><name>MovieFrames</name>
			<value><string>0</string></value></member>
			
			<member><name>UserID</name>
			<value><string>0</string></value></member>
			
			<member><name>QueryNumber</name>
			<value><string>0</string></value></member>
			
			<member><name>SubHearingImpaired</name>
			<value><string>0</string></value></member>
			
			<member><name>UserNickName</name>
			<value><string></string></value></member>
			
			<member><name>SubDownloadLink</name>
			<value><string>http://dl.opensubtitles.org/en/download/sub/202315486</string></value></member>
			
			<member><name>ZipDownloadLink</name>
			<value><string>http://dl.opensubtitles.org/en/download/subad/202315486</string></value></member>
			
			<member><name>MatchedBy</name>
			<value><string>tag</string></value></member>
			
			<member><name>SubtitlesLink</name>
			<value><string>http://www.opensubtitles.org/en/subtitles/1274405/asterix-and-obelix-cat-cz</string></value></member>
			
			<member><name>ScoreTag</name>
			<value><string>41</string></value></member>
			
			<member><name>ScoreFull</name>
			<value><string>0</string></value></member>
		
		</struct>
		</value>
	</data>
</array>
</value></member>
<member><name>seconds</name><value><double>1.204</double></value></member>
</struct>
</value></param></params></methodResponse>

 */

public class SubtitleSearchHandler extends BaseResponseHandler {
	
	public SubtitleSearchHandler() {
		this.rowCount = 0;
		this.cursor = new MatrixCursor(DbColumns.SUBTITLE_FILE_COLUMNS);
	}
	
	@Override
	public void onStructStart(int depth) {
		// Depth 1 is the outer response struct holding status, data and seconds; depth 2 is one
		// search result. With a single result, rowCount becomes 1 and row[0] is 1.
		if (depth == 2) {
			++this.rowCount;
			this.row = new Object[DbColumns.SUBTITLE_FILE_COLUMNS.length];
			// rowCount is stored boxed as an Integer, giving each row a 1-based sequence number in
			// arrival order.
			row[0] = rowCount;
		}
	}
	
	@Override
	public void onStructEnd(int depth) {
		if (depth == 2) {
			// MatrixCursor.addRow needs exactly as many values as there are columns; sizing the
			// row from the same column array keeps them equal.
			cursor.addRow(row);
			row = null;
		}
	}
	
	@Override
	public void onMember(int depth, String name, String value)
			throws SAXException {
		// Runs first so that a failing status aborts before any field is stored.
		super.onMember(depth, name, value);
		
		// Members inside a result report depth 2, because the enclosing data member is still open;
		// top-level status and seconds report 1 and are skipped here.
		if (depth == 2) {
			// Column indexes 1 to 16 must follow the order of DbColumns.SUBTITLE_FILE_COLUMNS.
			// Values are kept as received strings, for example SubSize "52854".
			if ("IDSubtitleFile".equals(name)) {
				row[1] = value;
			}
			else if ("SubFileName".equals(name)) {
				row[2] = value;
			}
			else if ("SubSize".equals(name)) {
				row[3] = value;
			}
			else if ("ISO639".equals(name)) {
				row[4] = value;
			}
			else if ("SubLanguageID".equals(name)) {
				row[5] = value;
			}
			else if ("LanguageName".equals(name)) {
				row[6] = value;
			}
			else if ("SubFormat".equals(name)) {
				row[7] = value;
			}
			else if ("SubEncoding".equals(name)) {
				// If a result has no SubEncoding member, column 8 stays null.
				row[8] = value;
			}
			else if ("SubDownloadsCnt".equals(name)) {
				row[9] = value;
			}
			else if ("MovieReleaseName".equals(name)) {
				row[10] = value;
			}
			else if ("MovieKind".equals(name)) {
				row[11] = value;
			}
			else if ("SeriesSeason".equals(name)) {
				row[12] = value;
			}
			else if ("SeriesEpisode".equals(name)) {
				row[13] = value;
			}
			else if ("MovieYear".equals(name)) {
				row[14] = value;
			}
			else if ("SubDownloadLink".equals(name)) {
				row[15] = value;
			}
			else if ("IDMovieImdb".equals(name)) {
				row[16] = value;
			}
		}
	}
	
	/**
	 * Filled during parse and read afterwards; rowCount equals the number of rows added when every
	 * result struct closes.
	 */
	public MatrixCursor cursor;
	public int rowCount;
	/**
	 * Null between results and set only while a depth-2 struct is open.
	 */
	public Object[] row;
}
