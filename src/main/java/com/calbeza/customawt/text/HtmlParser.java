/*
 * Lays out HTML-like tagged text into positioned words, lines and, when paging is on, pages and
 * columns. parse feeds an HtmlStreamTokenizer over the source and sends each tag to handleStartTag
 * or handleEndTag and each text token to handleText. The tag handlers change fonts, styles,
 * margins and flags held in fields. handleText measures the word and passes it to setWord, which
 * places it at m_x and calls setString when the line is full; setString closes the line, advances
 * m_y and moves to the next column or page. A SEGMENT start (paged) or NOBR start (unpaged) saves
 * a snapshot with saveParserState, so restoreParserState can rewind the reader and output vectors
 * and lay the run out again lower down.
 */
package com.calbeza.customawt.text;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/** класс-парсер Html - тегов
 */

public class HtmlParser {

	/**
	 * Layout flags shared by all handlers. m_bSetWord means the current line holds words not yet
	 * closed by setString. m_bStartString means the next word is the first on its line. m_bSPP
	 * selects m_Params over the base m_StParams when a word is added.
	 */
	boolean m_bExit, m_bSPP, m_bSetWord, m_bNoBr, m_bItalic, m_bFirstWord = true, m_bInSpace, m_bPage, m_bPaging,
	m_bKey, m_bMain, m_bRef, m_bCon, m_bUnited, m_bCustom, m_bCenter, m_bObject, m_bSegment, m_bSegPlaced, m_bStartString = true, m_bPagePlacing, m_bList, m_bLast,
	m_bRTLSegPlaced = true, m_bEmbedStyle;
	/**
	 * Pen and column state: m_x/m_y is the pen, and m_iStartX/m_iStartY/m_iMaxWidth/m_iMaxHeight
	 * is the current column rectangle, number m_cnt in m_vColumns. m_iDir 0 lays words rightwards
	 * from the left margin; any other value lays them leftwards from the right edge. m_iBQShift
	 * saves margins for up to 5 nested tag-15 levels.
	 */
	int m_iOldTagType = HtmlStreamTokenizer.TT_TAG, m_iDefSize, m_iDefHtmlSize = 3,
	m_iSpace = 0, m_iStringSpacing, m_x, m_iStartX, m_y, m_iStartY, m_width, m_cnt, m_iMaxWidth, m_iMaxHeight,
	m_iLeftMargin, m_iRightMargin, m_iCurPageNum, m_iPageHeight, m_iYShift, m_iObjBottom, m_iCurSegNum, m_iStyleNum,
	m_iLastStringHeight, m_iType, m_iOldType, m_iStyle, m_iOldStyle, m_iTextLength, m_iICnt, m_iBQCnt, m_iBQShift[],
	m_iKeyNum, m_iRefNum, m_iTabList[], m_iDir = 0, m_iOldDir = 0, m_iEmbedStyleCnt, m_iSecStyleNum, m_iUWNum;
	/**
	 * The reader is marked and reset so a segment or NOBR run can be read again.
	 */
	StringReader m_sr;
	HtmlStreamTokenizer m_tok;
	Font m_CurFont;
	FontMetrics m_CurFontMetrics, m_OldFontMetrics;
	FontCache m_fc;
	String m_sText, m_sName;
	StringBuffer m_sbBuf;
	Vector m_vWords, m_vStrings, m_vPages, m_vColumns;
	Page m_CurPage;
	/**
	 * m_StParams holds the base style-0 parameters taken at parse start; m_Params holds the
	 * parameters of the active style or font change.
	 */
	PaintParams m_StParams[], m_Params[];
	/**
	 * Last word added by setWord; later steps change its size, location or numbers.
	 */
	Word m_word;
	RichText m_Parent;

//  backups
	boolean m_bSegment_S, m_bSegPlaced_S, m_bSPP_S;
	/**
	 * Snapshot written by saveParserState and read back by restoreParserState; only one snapshot
	 * exists at a time, so each save replaces the one before.
	 */
	int m_iVWSize_S, m_iVSSize_S, m_x_S, m_y_S, m_iType_S, m_iStyle_S, m_iFirstStrInd_S, m_iLastStrInd_S,
	m_iDir_S, m_iOldDir_S;
	PaintParams[] m_Params_S;

	/**
	 * Font point size for each tag type; handleStartTag looks up tags 40 to 45 here, so tag 41
	 * gives 18 and tag 45 gives 9.
	 */
	public static Hashtable m_size = new Hashtable();
	static{
		m_size.put(new Integer(40), new Integer(24));
		m_size.put(new Integer(41), new Integer(18));
		m_size.put(new Integer(42), new Integer(14));
		m_size.put(new Integer(43), new Integer(12));
		m_size.put(new Integer(44), new Integer(10));
		m_size.put(new Integer(45), new Integer(9));
		m_size.put(new Integer(1), new Integer(9));
		m_size.put(new Integer(2), new Integer(10));
		m_size.put(new Integer(3), new Integer(12));
		m_size.put(new Integer(4), new Integer(14));
		m_size.put(new Integer(5), new Integer(18));
		m_size.put(new Integer(6), new Integer(24));
		m_size.put(new Integer(7), new Integer(36));
	}



	 /** парсинг текста
	  * @param   parent - RichText вызвавший парсер
	  * @param	source - текст для парсинга
	  * @param	vColumns - вектор с границами столбцов
	  * @param	vWords - вектор с результатами парсинга
	  * @param	TextSize - размер парсируемого текста
	  * @param	StringSpace - растояние между строками
	  * @param	paging - флаг постраничной разбивки
	  * @return	true - парсинг прошел успешно
	  * @return	false - ошибка парсинга
	  */

		public boolean parse(RichText parent,String source,Vector vColumns,Vector vWords,Dimension TextSize,
						 int StringSpace,boolean paging)  {
			String sMessage = null;
			boolean bRes = false;
			m_Parent=parent;
//	инициализация парсера
			m_sr = new StringReader(source);
			m_tok = new HtmlStreamTokenizer(m_sr);
			m_fc = new FontCache();
			m_sbBuf = new StringBuffer();
			m_vWords=vWords;
			m_vColumns=vColumns;
			m_vStrings = new Vector();
			m_word = new Word();
			// Word keeps static string indices (m_iFirstStrInd, m_iLastStrInd) that paging and the
			// snapshot read, so they are reset before any word is added.
			Word.startParsing(); // сбросить счетчики в списке слов
			HtmlTag tag = new HtmlTag();

			m_bExit = false;
			m_bLast = false;
			m_iStringSpacing = StringSpace;
			m_iBQShift = new int[5];
			m_iType = 0;
			m_iStyle = 0;
			// Loads style 0 into m_Params and the current font; the loop below copies those
			// element references into m_StParams, which bold, size and italic changes use as their
			// base.
			setPaintParams(m_iStyle);
			m_StParams = new PaintParams[RichText.MAX_STYLES];
			for (int i = 0; i < RichText.MAX_STYLES; i++)
				m_StParams[i] = m_Params[i];
			m_OldFontMetrics = m_CurFontMetrics;
			m_iDefSize = FontCache.m_iDefSize;

			try {
				// The first column sets the start position and bounds. An empty vColumns makes
				// elementAt throw ArrayIndexOutOfBoundsException, which ends the parse with false.
				Rectangle r = (Rectangle) vColumns.elementAt(0);
				m_x = m_iStartX = r.x;
				m_y = m_iStartY = r.y;
				m_iMaxWidth = r.width;
				m_iMaxHeight = r.height;
				m_cnt = 0;
			} catch (ArrayIndexOutOfBoundsException e) {
				System.err.println("HtmlParser.parse: vColumns - out of bounds");
				return false;
			}

//	инициализация первой страницы
			if (paging) {
				// The first page spans y from 0 to the column top plus its height; a column at
				// y=20 with height 500 gives a page height of 520. m_iYShift keeps that top offset
				// for later pages.
				m_bPaging = paging;
				m_CurPage = new Page(m_iCurPageNum);
				m_CurPage.setYOffset(0);
				m_iYShift = m_iStartY;
				m_iPageHeight = m_iYShift + m_iMaxHeight;
				m_CurPage.setHeight(m_iPageHeight);
				m_CurPage.setStartInd(0);
				m_CurPage.setYMin(m_iStartY);
				m_vPages = new Vector();
				m_vPages.addElement(m_CurPage);
			}

//	основной цикл работы парсера
//	(once more when the end of the text moved the last segment to the next page)
			for (;;) {
			try {
				while (m_tok.nextToken() != HtmlStreamTokenizer.TT_EOF) {
					if (m_bExit) {
						TextSize.setSize(m_x, m_y);
						bRes = true;
						return false; // ошибка при создании объекта - прекращаем парсинг
					}
					int ttype = m_tok.getTokenType();
					// Whitespace before a token counts as a pending space; setWord adds one
					// blank's width for it unless the word starts a line.
					if (m_tok.getWhiteSpace().length() != 0) // пробелы идут перед тегом, если после тега - они пока игнорятся
						m_iSpace++;

					if (ttype == HtmlStreamTokenizer.TT_TAG) { // тег
						HtmlStreamTokenizer.parseTag(m_tok.getStringValue(), tag);
						if (!tag.isEndTag()) // открывающий тег или тег новой строки сам по себе
							handleStartTag(tag);
						else {
							handleEndTag(tag);
							// The embedded-style count drops on each closing tag of the styles
							// KEY to UNION (106 to 111), until it reaches zero.
							if (m_bEmbedStyle && (tag.getTagType() >= 106) && (tag.getTagType() <= 111)) {
								m_iEmbedStyleCnt--;
								if (m_iEmbedStyleCnt == 0)
									m_bEmbedStyle = false;
							}
						}
					} else
					if (ttype == HtmlStreamTokenizer.TT_TEXT) // текст
						handleText(m_tok.getStringValue());

				   // Records the type of the token just handled.
				   m_iOldTagType = ttype;
			   }
				bRes = true;
			} catch (IOException e) {
				sMessage = new String("I/O error for \"" + source + "\"");
			} catch (Exception e) {
				sMessage = new String("Exception for source \"" + source + "\"" +
									  "\ntoken: type = " + m_tok.getTokenType() + " " +
									  "text = " + m_tok.getStringValue());
			} finally {
				// Any failure ends the parse with false after logging to standard output; the I/O
				// and general catch blocks fill in the message.
				if (!bRes) {
					if (sMessage == null)
						sMessage = new String("Unexpected error encountered for \"" + source + "\"");
					System.out.println("HtmlParser.parse: " + sMessage);
					return bRes;
				}
			}
//	закончился текст
			if (m_bSetWord) {
				// m_bLast tells setString to test the page fit against m_y alone, since no later
				// line follows.
				m_bLast = true;
				if (!setString()) { // the reader is back at the segment start
					m_bLast = false;
					bRes = false;
					// setString rewound to the segment start and began a new page, so the token
					// loop runs again from the mark to lay the segment out there.
					continue;
				}
				if (m_bExit) {
					TextSize.setSize(m_x, m_y);
					return false; // ошибка при создании объекта - прекращаем парсинг
				}
			}
			break;
			}
			m_vWords.trimToSize();
			m_vStrings.trimToSize();
			TextSize.setSize(m_x, m_y);
			// A last page that got no strings past its start index is dropped; otherwise its end
			// index, bottom y and last segment are recorded.
			if (paging) {
				if (m_CurPage.getStartInd() < Word.m_iLastStrInd) {
					m_CurPage.setEndInd(Word.m_iLastStrInd);
					m_CurPage.setYMax(m_y);
					m_CurPage.setLastSegm(m_iCurSegNum);
				} else
					m_vPages.setSize(m_vPages.size() - 1);
				m_vPages.trimToSize();
			}
			return true;
	}


//------------------------------------------------------------------------------------------------------------------------------------
//	восстановить предыдущее состояние парсера (до того как за концом текущей строки нашлось слово для сеговой строки
			private void restoreParserState() {
				try {
					m_sr.reset();
				} catch (IOException e) {}
				m_tok.initState();
				m_vWords.setSize(m_iVWSize_S);
				m_vStrings.setSize(m_iVSSize_S);
				m_x = m_x_S;
				m_y = m_y_S;
				Word.m_iFirstStrInd = m_iFirstStrInd_S;
				Word.m_iLastStrInd = m_iLastStrInd_S;
				m_bSegment = m_bSegment_S;
				m_bSegPlaced = m_bSegPlaced_S;
				m_bSPP = m_bSPP_S;
				m_iType = m_iType_S;
				m_iStyle = m_iStyle_S;
				m_Params = m_Params_S;
				m_iDir = m_iDir_S;
				m_iOldDir = m_iOldDir_S;
			}


	/** размещение слова в текущей строке
	 *  если слово не помещается в строку и не является одиночным знаком препинания,
	 *  строка закрывается и слово переносится на новую
	 */
		private void setWord() {
			// A word gets a leading gap only when whitespace came before it and it is not the
			// first word on its line.
			int space;
			if ((m_iSpace == 0) || (m_bStartString)) // первое слово в строке или пробелов перед словом нет
				space = 0;
			else
				space = m_CurFontMetrics.stringWidth(" ");
			int TextLength;

			// Blanks and input fields take their length from m_iTextLength (the BLANK size),
			// because their text is empty.
			if (((m_iType & RichText.T_INPUT_FIELD) != 0) || ((m_iType & RichText.T_BLANK) != 0))
				TextLength = m_iTextLength;
			else
				TextLength = m_sText.length();

			// An object that would reach past the page bottom moves to the next column if one is
			// left, or else forces a page break. dx and dy keep its offset from the column start
			// and its height below the pen. With start 100, m_x 130, m_y 450 and bottom 600, a
			// move to a column at y=40 puts the object 30 px in, with bottom 190.
			if (m_bObject && m_bPaging && (m_iObjBottom > m_CurPage.getYOffset() + m_iPageHeight)) {
				int dx = m_x - m_iStartX;
				int dy = m_iObjBottom - m_y;
				if (m_vColumns.size() > 1) {
					if ((++m_cnt) < m_vColumns.size()) {
						Rectangle r = (Rectangle) m_vColumns.elementAt(m_cnt);
						m_x = m_iStartX = r.x;
						m_y = m_iStartY = r.y;
						m_iMaxWidth = r.width;
						m_iMaxHeight = r.height;
					} else {
						m_bPage = true;
						if (!setString())
							return;	// the parser read back to the segment start, the object comes again
					}
				} else {
					m_bPage = true;
					if (!setString())
						return;
				}
				m_x += dx;
				m_iObjBottom = m_y + dy;
			}

			if (m_iDir == 0) {
				m_x += space; // размещаетм слово в текущей строке
				// Overflow is tested against the right edge less the right margin. In a column
				// from 0 to 400 with right margin 50, a 30 px word at m_x 330 ends at 360, past
				// 350, so the line breaks.
				if (m_x + m_width > (m_iStartX + m_iMaxWidth - m_iRightMargin)) {
					// Inside NOBR an overflow rolls back to the NOBR start and breaks the line
					// before it, so the whole run moves down as one block; a run that starts its
					// line, or overflows again on the next one, breaks like plain text.
					if (m_bNoBr && (m_iFirstStrInd_S != m_iLastStrInd_S)) {
						m_bNoBr = false;
						restoreParserState();
						setString();
						return;
					}
					// A lone punctuation mark stays on the full line even past the edge. Any other
					// word closes the line and starts at the left margin of the next one. A false
					// result from setString means the reader rewound, so the word is dropped and
					// read again.
					if (((TextLength == 1) && ((m_sText.equals(".")) || (m_sText.equals(",")) || (m_sText.equals("!")) ||
							(m_sText.equals("?")) || (m_sText.equals(":")) || (m_sText.equals(";")))) || (setString()))
						;
					else
						return;
				}
				// The gap is added to the width of the previous word, unless that word is a blank.
				if (!m_bStartString)
					if ((m_word.getType() & RichText.T_BLANK) == 0) // предыдущий элемент не сегментная строка
						m_word.setSize(m_word.getSize().width + space, m_word.getSize().height);
				// m_bSPP picks the changed parameters; otherwise the base style-0 parameters are
				// used.
				Word.addWord(m_vWords, m_sText, m_sName, m_bSPP ? m_Params : m_StParams, m_x, m_width, TextLength,
						m_iType, m_iStyle);
				m_x += m_width;
			} else {
				// Right-to-left: m_x is the right end of free space, so the word is placed by
				// moving the pen left, and the gap is added to this word's own width.
				m_x -= space; // размещаетм слово в текущей строке
				// The break test uses the left margin; there is no NOBR rollback on this side.
				if (m_x - m_width < (m_iStartX + m_iLeftMargin))
					if (((TextLength == 1) && ((m_sText.equals(".")) || (m_sText.equals(",")) || (m_sText.equals("!")) ||
							(m_sText.equals("?")) || (m_sText.equals(":")) || (m_sText.equals(";")))) || (setString()))
						;
					else
						return;
				m_x -= m_width;
				m_width += space;
				Word.addWord(m_vWords, m_sText, m_sName, m_bSPP ? m_Params : m_StParams, m_x, m_width, TextLength,
						m_iType, m_iStyle);
			}
			// The pending-space count is spent once a word is placed.
			m_iSpace = 0;
			m_bSetWord = true;
			m_bStartString = false;
			m_word = (Word) m_vWords.elementAt(m_vWords.size() - 1);
			// Segment, reference, union and embedded-style numbers go on the word so RichText can
			// find it by them later.
			if (m_bSegment) {
				m_word.setSegmNum(m_iCurSegNum); // сеговые параметры устанавливаются для литер
				m_word.setStyleNum(m_iStyleNum);
			}
			if (m_bRef)
				m_word.setRefNum(m_iRefNum);
			if (m_bUnited)
				m_word.setUWNum(m_iUWNum);
			if (m_bEmbedStyle)
				m_word.setSecStyleNum(m_iSecStyleNum);
	}

	/** размещение строки в нулевом приближении
	 *  1) проверяется хватит ли места для размещения строки на данной странице
	 *  1)&2) в случае необходимости переноса на новую страницу
	 */
		private boolean setString() {
			// Word.setString gets the words and strings vectors, the line's x range and its
			// direction; its return value becomes m_y.
			if (!m_bCenter)
				m_y = Word.setString(m_vWords, m_vStrings, m_y, 0, m_iStartX,m_iStartX + m_iMaxWidth, m_iDir);
			else {
				int dx, dir;
				// A centered line is shifted by half the free space. In a column from 0 to 400
				// with the last word ending at 300, dx is 50. After a right-to-left segment start,
				// the free space lies on the left, (m_x - m_iStartX)/2, and the line is passed as
				// direction 1.
				if (m_bRTLSegPlaced) {
					dx = (m_iStartX + m_iMaxWidth - m_x) / 2;
					dir = 0;
				} else {
					dx = (m_x - m_iStartX) / 2;
					dir = 1;
				}
			m_y = Word.setString(m_vWords, m_vStrings, m_y, dx, m_iStartX, m_iStartX + m_iMaxWidth, dir);
			}
			// Text wraps around an object only until a line ends below the object's bottom; the
			// margins are then cleared.
			if (m_bObject && (m_y > m_iObjBottom)) {
				m_bObject = false;
				m_iLeftMargin = 0;
				m_iRightMargin = 0;
			}

			// Moves the pen to where the next line starts for the current direction.
			if (m_iDir == 0)
				m_x = m_iStartX + m_iLeftMargin;
			else
				m_x = m_iStartX + m_iMaxWidth - m_iRightMargin;
			m_y += m_iStringSpacing;
			m_bSetWord = false;
			m_bStartString = true;

			// Outside a segment, the line counts as one with no segment still open, so a page
			// break will not rewind.
			if (!m_bSegment) {
				m_bSegPlaced = true;
				m_bRTLSegPlaced = true;
			}
			// The height of the line just closed is used below to predict whether the next line
			// fits.
			m_iLastStringHeight = m_word.getStrHeight();
			if (m_bList)
				m_iICnt = 0;

			// m_bPagePlacing blocks page handling while setString calls itself to close a partial
			// line during a page break.
			if ((m_bPaging) && (!m_bPagePlacing)) {
				int NextStrY = 0;
				if (!m_bLast)
					NextStrY = m_y + m_iLastStringHeight;
				else
					NextStrY = m_y;
				// A new page starts when one is forced (m_bPage), or when the next line would pass
				// the page bottom and this is the last column.
				if ((m_bPage) || ((NextStrY > m_CurPage.getYOffset() + m_iPageHeight) && (m_cnt == (m_vColumns.size() - 1)))) {
					int offset; // смещение Y от начала первой страницы
					int NextSegm; // первый сегмент следующей страницы
					boolean bExit = false;
					// Inside a segment, or before an open segment is placed, the reader rewinds to
					// the segment start so the whole segment moves to the new page. Any line left
					// before the segment is closed first, and the current page ends with the
					// previous segment. The false return tells callers the reader has rewound.
					if ((m_bSegment) || (!m_bSegPlaced)) {
						restoreParserState();
						bExit = true;
						if (Word.m_iLastStrInd != Word.m_iFirstStrInd) {
							m_bPagePlacing = true;
							setString(); // закрыть последнюю строку
							m_bPagePlacing = false;
						}
						m_CurPage.setLastSegm(m_iCurSegNum-1);
						NextSegm = m_iCurSegNum;
					} else {
						m_CurPage.setLastSegm(m_iCurSegNum);
						// Otherwise the page ends with the current segment, and the next page
						// starts with the following one; segment number 0 is not moved past.
						if (m_iCurSegNum != 0)
							NextSegm = m_iCurSegNum+1;
						else
							NextSegm = m_iCurSegNum;
					}

					m_CurPage.setEndInd(Word.m_iLastStrInd);
					// If an object still reaches below the pen, the pen drops to its bottom before
					// the page's bottom y is recorded.
					if ((m_bObject) && (m_y < m_iObjBottom)) {
						m_bObject = false;
						m_iLeftMargin = 0;
						m_iRightMargin = 0;
						m_y = m_iObjBottom;
						if (m_iDir == 0)
							m_x = m_iStartX + m_iLeftMargin;
						else
							m_x = m_iStartX + m_iMaxWidth - m_iRightMargin;
					}
					m_CurPage.setYMax(m_y);
					// Page offsets add up: with a page height of 520, the second page starts at
					// 520 and the third at 1040.
					offset = m_CurPage.getYOffset() + m_CurPage.getHeight();
//  перенос на новую страницу
					m_iCurPageNum++;
					m_CurPage = new Page(m_iCurPageNum);
					m_vPages.addElement(m_CurPage);
					m_CurPage.setStartInd(Word.m_iLastStrInd);
					m_CurPage.setYOffset(offset);
					m_CurPage.setHeight(m_iPageHeight);
					m_CurPage.setFirstSegm(NextSegm);
					m_bStartString = true;
					m_bPage = false;
					// With several columns, every column Rectangle in the caller's vColumns is
					// moved down one page height, and layout restarts in the first column.
					if (m_vColumns.size() > 1) {
						Rectangle r = null;
						m_cnt = 0;
						for (int i = 0; i < m_vColumns.size(); i++) {
							r = (Rectangle) m_vColumns.elementAt(i);
							r.y += m_iPageHeight;
						}
						r = (Rectangle) m_vColumns.elementAt(m_cnt);
						m_x = m_iStartX = r.x;
						m_y = m_iStartY = r.y;
						m_iMaxWidth = r.width;
						m_iMaxHeight = r.height;
						m_x = m_iStartX + m_iLeftMargin;
					} else {
						m_x = m_iStartX + m_iLeftMargin;
						// With one column, the new page's top is its offset plus the first page's
						// top; 520 + 20 gives 540.
						m_y = m_iYShift + offset;
					}
					m_CurPage.setYMin(m_y);
					if (bExit)
						return false;
				} else
					if ((NextStrY > m_CurPage.getYOffset() + m_iPageHeight) && (m_cnt < (m_vColumns.size() - 1))) {
						m_cnt++;
						Rectangle r = (Rectangle) m_vColumns.elementAt(m_cnt);
						m_iStartX = r.x;
						m_x = m_iStartX + m_iLeftMargin;
						m_y = m_iStartY = r.y;
						m_iMaxWidth = r.width;
						m_iMaxHeight = r.height;
					}
			}
			return true;
	}

	/** получить номер текущего сегмента
	  * @return	номер текущего сегмента
	  */
	public int getNumberOfSegments(){
		return m_iCurSegNum;
	}


	/** обработка закрывающих тегов
	 *  @param	tag - закрывающий тег
	 */
	private void handleEndTag(HtmlTag tag) {
		int i;

		switch (tag.getTagType()) {
			// Tags 8, 27 and 85 turn bold off and keep italic and size. If the result equals the
			// base font, the base parameters apply again; otherwise copies of the base parameters
			// get the new font.
			case 8   :
			case 27  :
			case 85  :
				m_CurFont = m_fc.getFont(false, m_CurFont.isItalic(), m_CurFont.getSize(), m_CurFont.getName());
				m_CurFontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(m_CurFont);
				m_OldFontMetrics = m_CurFontMetrics;
				if (m_CurFont.equals(m_StParams[0].getFont())) {
					m_bSPP = false;
				} else {
					m_Params = new PaintParams[RichText.MAX_STYLES];
					for (i = 0; i < RichText.MAX_STYLES; i++) {
						m_Params[i] = new PaintParams(m_StParams[i]);
						m_Params[i].setFont(m_CurFont);
					}
					m_bSPP = true;
				}
				break;
			// Tags 20, 32, 49 and 102 turn italic off. The copies are made from the current
			// m_Params, so other changes there are kept.
			case 20  :
			case 32  :
			case 49  :
			case 102 :
				m_CurFont = m_fc.getFont(m_CurFont.isBold(), false, m_CurFont.getSize(), m_CurFont.getName());
				m_OldFontMetrics = m_CurFontMetrics;
				m_CurFontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(m_CurFont);
				if (!(m_CurFont.equals(m_StParams[0].getFont()))) {
					PaintParams[] par = new PaintParams[RichText.MAX_STYLES];
					for (i = 0; i < RichText.MAX_STYLES; i++) {
						par[i] = new PaintParams(m_Params[i]);
						par[i].setFont(m_CurFont);
					}
					m_Params = par;
					m_bSPP = true;
				} else
					m_bSPP = false;
				m_bItalic = false;
				break;
			// Tags 40 to 45 go back to the FontCache default size, not bold, and close the current
			// line.
			case 40  :
			case 41  :
			case 42  :
			case 43  :
			case 44  :
			case 45  :
				m_CurFont = m_fc.getFont(false, m_CurFont.isItalic(), m_iDefSize, m_CurFont.getName());
				m_CurFontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(m_CurFont);
				m_OldFontMetrics = m_CurFontMetrics;
				if (m_CurFont.equals(m_StParams[0].getFont()))
					m_bSPP = false;
				else {
					m_Params = new PaintParams[RichText.MAX_STYLES];
					for (i = 0; i < RichText.MAX_STYLES; i++) {
						m_Params[i] = new PaintParams(m_StParams[i]);
						m_Params[i].setFont(m_CurFont);
					}
					m_bSPP = true;
				}
				setString();
				break;
			// KEY to UNION clear their flag and type bit. Style and metrics are restored only when
			// no type bit is left, so closing KEY inside an open REF keeps the REF style.
			case 106 :     // KEY
				m_bKey = false;
				m_iType &= ~RichText.T_KEY;
				if (m_iType == 0) {
					m_iStyle &= ~RichText.S_KEY;
					m_bSPP = false;
					m_CurFontMetrics = m_OldFontMetrics;
				}
				break;
			case 107 :     // MAIN
				m_bMain = false;
				m_iType &= ~RichText.T_MAIN;
				if (m_iType == 0) {
					m_iStyle &= ~RichText.S_MAIN;
					m_bSPP = false;
					m_CurFontMetrics = m_OldFontMetrics;
				}
				break;
			case 108 :     // REF
				m_bRef = false;
				m_iType &= ~RichText.T_REF;
				m_iRefNum = 0;
				if (m_iType == 0) {
					m_iStyle &= ~RichText.S_REF;
					m_bSPP = false;
					m_CurFontMetrics = m_OldFontMetrics;
				}
				break;
			case 109 :     // CON
				m_bCon = false;
				m_iType &= ~RichText.T_CON;
				if (m_iType == 0) {
					m_iStyle &= ~RichText.S_CON;
					m_bSPP = false;
					m_CurFontMetrics = m_OldFontMetrics;
				}
				break;
			case 110 :     // SEGMENT
				m_bSegment = false;
				m_iType &= ~RichText.T_SEGMENT;
				if (m_iType == 0) {
					m_iStyle &= ~RichText.S_SEGMENT;
					m_bSPP = false;
					m_CurFontMetrics = m_OldFontMetrics;
				}
				// The segment's direction moves to m_iOldDir, which the next SEGMENT start reads
				// to decide whether the line must break.
				m_iOldDir = m_iDir;
				m_iDir = 0;
				break;
			case 111 :     // UNION
				m_bUnited = false;
				m_iType &= ~RichText.T_UNITED;
				if (m_iType == 0) {
					m_iStyle &= ~RichText.S_UNITED;
					m_bSPP = false;
					m_CurFontMetrics = m_OldFontMetrics;
				}
				break;
			case 64  :     // NOBR
				m_bNoBr = false;
				break;
			case 19  :
				// The line is closed while m_bCenter is still true, so it is centered.
				setString();
				m_bCenter = false;
				break;
			case 73  :
				// Pending words are closed into a line first; the second call then adds one more
				// line advance.
				if (m_bSetWord)
					setString();
				setString();
				break;
			case 115 :     // LIST
				m_bList = false;
				m_iICnt = 0;
				break;
			case 15  :
				// Pops one margin level, restoring the margin saved when the matching start tag
				// pushed it.
				if (m_iBQCnt > 0) {
					if (m_iDir == 0)
						m_iLeftMargin = m_iBQShift[m_iBQCnt - 1];
					else
						m_iRightMargin = m_iBQShift[m_iBQCnt - 1];
					m_iBQCnt--;
				}
				if (m_bSetWord)
					setString();
				break;
			case 86  :     // STYLE
				// Outside any type the style before STYLE returns. Inside only a segment, it
				// returns to the segment's own numbered style, or to plain S_SEGMENT.
				m_CurFontMetrics = m_OldFontMetrics;
				if (m_iType == 0) {
					m_iStyle = m_iOldStyle;
					m_bSPP = false;
				} else
					if (m_iType == RichText.T_SEGMENT) {
						m_iStyle = RichText.S_SEGMENT;
						if (m_iOldStyle != 0)
							setPaintParams(m_iOldStyle); // рестор предыдущего стиля
						else
							setPaintParams(RichText.S_SEGMENT);
						m_bSPP = true;
					} else {
						m_iStyle = m_iOldStyle;
						if (!setPaintParams(m_iStyle))
							m_bSPP = false;
					}
				break;
			default                            :
				break;
		}
	}


	/**
	 * Runs when a tag opens inside an active style. If the tag's registered style uses a different
	 * font from the current one, a derived copy of that style is made with the current fonts. It
	 * is stored in the shared RichText.m_htPaintParams under the first free key from style+1 to
	 * style+19; i ends at 20 when all of these are taken. With style+1 and style+2 used, i is 3.
	 * m_iSecStyleNum keeps that offset for setWord, and the count is lowered by closing tags 106
	 * to 111 in parse.
	 */
	private void checkOuterStyle(int style){
		PaintParams[] pp = null;
		Object o = RichText.m_htPaintParams.get(new Integer(style));
		if (o == null)
			return;
		pp = (PaintParams[]) o;
		Font font = pp[0].getFont();
		if (!m_Params[0].getFont().equals(font)){
			m_bEmbedStyle = true;
			m_iEmbedStyleCnt++;
			int i;
			for (i = 1; i < 20; i++)
				if (RichText.m_htPaintParams.get(new Integer(style + i)) == null)
					break;
			PaintParams[] pp1=new PaintParams[RichText.MAX_STYLES];
			for (int j = 0; j < RichText.MAX_STYLES; j++){
				pp1[j] = new PaintParams(pp[j]);
				pp1[j].setFont(m_Params[j].getFont());
			}
			RichText.m_htPaintParams.put(new Integer(style + i), pp1);
			m_iSecStyleNum = i;
		}
	}

	/**
	 * Stays null unless this instance ran a paged parse.
	 */
	public Vector getPages(){
		return m_vPages;
	}

	/**
	 * Marks the reader and records the output sizes and layout fields that restoreParserState puts
	 * back. Paged SEGMENT starts and unpaged NOBR starts call it.
	 */
	private void saveParserState(){
		try {
			m_sr.mark(0);
		} catch (IOException e) {}
		m_iVWSize_S = m_vWords.size();
		m_iVSSize_S = m_vStrings.size();
		m_x_S = m_x;
		m_y_S = m_y;
		m_iFirstStrInd_S = Word.m_iFirstStrInd;
		m_iLastStrInd_S = Word.m_iLastStrInd;
		m_bSegment_S = m_bSegment;
		m_bSegPlaced_S = m_bSegPlaced;
		m_bSPP_S = m_bSPP;
		m_iType_S = m_iType;
		m_iStyle_S = m_iStyle;
		m_Params_S = m_Params;
		m_iDir_S = m_iDir;
		m_iOldDir_S = m_iOldDir;
	}

/** обработка открывающих тегов
 *  @param	tag - открывающий тег
 */
	private void handleStartTag(HtmlTag tag) throws Exception {
		String str;
		PaintParams[] pp;

		switch (tag.getTagType()) {
			// Lines closed while this flag is set are shifted toward the middle by setString.
			case 19  :
				m_bCenter = true;
				break;
			// Tags 8, 27 and 85 turn bold on over the base parameters, keeping italic and size.
			case 8   :
			case 27  :
			case 85  :
				m_CurFont = m_fc.getFont(true, m_CurFont.isItalic(), m_CurFont.getSize(), m_CurFont.getName());
				m_CurFontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(m_CurFont);
				m_OldFontMetrics = m_CurFontMetrics;
				m_Params = new PaintParams[RichText.MAX_STYLES];
				for (int i = 0; i < RichText.MAX_STYLES; i++) {
					m_Params[i] = new PaintParams(m_StParams[i]);
					m_Params[i].setFont(m_CurFont);
				}
				m_bSPP = true;
				break;
			// m_bItalic makes handleText add 1 px to each word's width while italic is on.
			case 20  :          // тег выделения
			case 102 :
			case 32  :
			case 49  :
				m_CurFont = m_fc.getFont(m_CurFont.isBold(), true, m_CurFont.getSize(), m_CurFont.getName());
				m_OldFontMetrics = m_CurFontMetrics;
				m_CurFontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(m_CurFont);
				pp = new PaintParams[RichText.MAX_STYLES];
				for (int i = 0; i < RichText.MAX_STYLES; i++) {
					pp[i] = new PaintParams(m_Params[i]);
					pp[i].setFont(m_CurFont);
				}
				m_Params = pp;
				m_bSPP = true;
				m_bItalic = true;                         // для сдвига после графemического вывода
				break;
			case 40  :
			case 41  :
			case 42  :
			case 43  :
			case 44  :
			case 45  :
				// A size tag sets a bold font of the mapped size; tag 42 gives 14 point.
				int size = ((Integer) m_size.get(new Integer(tag.getTagType()))).intValue();
				m_CurFont = m_fc.getFont(true, m_CurFont.isItalic(), size, m_CurFont.getName());
				m_CurFontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(m_CurFont);
				m_OldFontMetrics = m_CurFontMetrics;
				m_Params = new PaintParams[RichText.MAX_STYLES];
				for (int i = 0; i < RichText.MAX_STYLES; i++) {
					m_Params[i] = new PaintParams(m_StParams[i]);
					m_Params[i].setFont(m_CurFont);
				}
				m_bSPP = true;
				break;
			// Each KEY gets the next number as its name. Its own style applies only when no style
			// is active; otherwise checkOuterStyle handles it. If the style is not registered, the
			// old style comes back.
			case 106 :    // KEY
				m_bKey = true;
				m_iType |= RichText.T_KEY;
				m_iKeyNum++;
				m_sName = "" + m_iKeyNum;
				if (m_iStyle == 0) {
					m_iOldStyle = m_iStyle;
					m_iStyle |= RichText.S_KEY;
					m_OldFontMetrics = m_CurFontMetrics;
					if (!setPaintParams(m_iStyle))
						m_iStyle = m_iOldStyle;
				} else
					checkOuterStyle(RichText.S_KEY);
				break;
			case 107 :    // MAIN
				m_bMain = true;
				m_iType |= RichText.T_MAIN;
				if (m_iStyle == 0) {
					m_iOldStyle = m_iStyle;
					m_iStyle |= RichText.S_MAIN;
					m_OldFontMetrics = m_CurFontMetrics;
					if (!setPaintParams(m_iStyle))
						m_iStyle = m_iOldStyle;
				} else
					checkOuterStyle(RichText.S_MAIN);
				break;
			case 108 :    // REF
				m_bRef = true;
				m_iType |= RichText.T_REF;
				int num = 0;
				if (tag.hasParam("num")) {
					try {
						num = tag.getIntParam("num");
					} catch (NumberFormatException e) {
						System.out.println("HtmlParser.handleStartTag: The tag REF has illegal value for parameter \"num\"");
						throw new Exception();
					}
				}
				// The style key is S_REF plus num, and num is 0 when missing. A num that is not a
				// number throws, which ends the parse.
				m_iRefNum = RichText.S_REF + num;
				if (m_iStyle == 0) {
					m_iOldStyle = m_iStyle;
					m_iStyle |= RichText.S_REF;
					m_OldFontMetrics = m_CurFontMetrics;
					if (!setPaintParams(m_iRefNum)) {
						m_iStyle = m_iOldStyle;
					}
				} else
					checkOuterStyle(m_iRefNum);
				break;
			case 109 :    // CON
				m_bCon = true;
				m_iType |= RichText.T_CON;
				if (m_iStyle == 0) {
					m_iOldStyle = m_iStyle;
					m_iStyle |= RichText.S_CON;
					m_OldFontMetrics = m_CurFontMetrics;
					if (!setPaintParams(m_iStyle))
						m_iStyle = m_iOldStyle;
				} else
					checkOuterStyle(RichText.S_CON);
				break;
			case 110 :    // SEGMENT
				// num is required. For dir=ltr after a right-to-left segment, the pending line
				// breaks. For rtl after a left-to-right segment, the line breaks and the pen goes
				// to the right edge. For rtl after rtl, the run continues leftwards after a
				// blank's width.
				if (tag.hasParam("num")) {
					if (tag.hasParam("dir")){
						String dir = tag.getParam("dir").toLowerCase(Locale.US);
						if (dir.equals("ltr")) {
							if ((m_iOldDir == 1) && (m_bSetWord))
								setString();
							m_iDir = 0;
						} else if (dir.equals("rtl")) {
							if (m_iOldDir == 0) {
								if (m_bSetWord)
									setString();
								m_x = m_iStartX + m_iMaxWidth - m_iRightMargin;
							} else {
								if (m_bSetWord)
									m_x -= m_CurFontMetrics.stringWidth(" ");
								else
									m_x = m_iStartX + m_iMaxWidth - m_iRightMargin;
							}
							m_iDir = 1;
							m_bRTLSegPlaced = false;
						}
					} else
						if ((m_iOldDir == 1) && (m_bSetWord))
							setString();
					m_bSegment = true;
					m_bSegPlaced = false;
					m_sName = tag.getParam("num");
					// A num that is not a number throws NumberFormatException, which the general
					// catch in parse turns into a false result.
					m_iCurSegNum = (new Integer(m_sName)).intValue();
					// The page's first segment is recorded only while the page has none, marked by
					// -1.
					if (m_bPaging && (m_CurPage.getFirstSegm() == -1))
						m_CurPage.setFirstSegm(m_iCurSegNum);
					m_iType |= RichText.T_SEGMENT;
					m_iStyleNum = 0;
					if (tag.hasParam("stylenum")) {
						try {
							m_iStyleNum = tag.getIntParam("stylenum");
						} catch (NumberFormatException e) {
							System.out.println("HtmlParser.handleStartTag: The tag SEGMENT has illegal value for parameter \"stylenum\"");
							throw new Exception();
						}
					}

					// The style key is S_SEGMENT plus stylenum. When it is registered, it becomes
					// m_iOldStyle, so STYLE and HR return to it; otherwise plain S_SEGMENT is
					// used.
					int StyleNum = RichText.S_SEGMENT + m_iStyleNum;
					if (m_iStyle == 0) {
						m_iOldStyle = m_iStyle;
						m_iStyle |= RichText.S_SEGMENT;
						m_OldFontMetrics = m_CurFontMetrics;
						if (setPaintParams(StyleNum))
							m_iOldStyle = StyleNum;
						else
							setPaintParams(RichText.S_SEGMENT);
					} else
						checkOuterStyle(StyleNum);
					// In paged mode the snapshot lets setString rewind to this point and move the
					// whole segment to the next page.
					if (m_bPaging)	// backups
						saveParserState();
				} else {
					System.out.println("HtmlParser.handleStartTag: The tag SEGMENT missing parameter \"num\"");
					throw new Exception();
				}
				break;
			case 111 :    // UNION
				m_bUnited = true;
				m_iType |= RichText.T_UNITED;
				// Each UNION gets the next number, which setWord stamps on its words.
				m_iUWNum++;
				if (m_iStyle == 0) {
					m_iOldStyle = m_iStyle;
					m_iStyle |= RichText.S_UNITED;
					m_OldFontMetrics = m_CurFontMetrics;
					if (!setPaintParams(m_iStyle))
						m_iStyle = m_iOldStyle;
				} else
					checkOuterStyle(RichText.S_UNITED);
				break;
			case 86  :    // STYLE
				if (tag.hasParam("num")) {
					int style = 0;
					try {
						style = tag.getIntParam("num");
					} catch (NumberFormatException e) {
						System.err.println("HtmlParser.handleStartTag: The tag T_STYLE has illegal value for parameter \"num\"");
						throw new Exception();
					}
					// The style key is S_CUSTOM plus num, and a negative num throws. Inside a
					// plain segment m_iOldStyle is kept, so the closing tag returns to the segment
					// style.
					if (style >= 0) {
						style += RichText.S_CUSTOM;
						if (m_iType != RichText.T_SEGMENT)
							m_iOldStyle = m_iStyle;
						m_iStyle = style;
						m_OldFontMetrics = m_CurFontMetrics;
						if (!setPaintParams(m_iStyle))
							m_iStyle = m_iOldStyle;
					} else {
						System.err.println("HtmlParser.handleStartTag: The tag T_STYLE has illegal value for parameter \"num\"");
						throw new Exception();
					}
				} else {
					System.out.println("HtmlParser.handleStartTag: The tag STYLE missing parameter \"num\"");
					throw new Exception();
				}
				break;
			case 112 :       // тег пробела
				if (tag.hasParam("width")) {
					try {
						m_width = tag.getIntParam("width");
					} catch (NumberFormatException e) {
						System.out.println("HtmlParser.handleStartTag: The tag SPACE has illegal value for parameter \"width\"");
						throw new Exception();
					}
					// A SPACE width moves the pen right when it fits in the column; otherwise it
					// only closes the line. height adds vertical space directly.
					if (m_width != 0) {
						if ((m_x + m_width) < (m_iStartX + m_iMaxWidth))
							m_x += m_width;
						else
							setString();
					}
				}
				if (tag.hasParam("height")) {
					int value = 0;
					try {
						value = tag.getIntParam("height");
					} catch (NumberFormatException e) {
						System.out.println("HtmlParser.handleStartTag: The tag SPACE has illegal value for parameter \"height\"");
						throw new Exception();
					}
					if (value != 0)
						m_y += value;
				}
				break;
			case 105 :       // тег пустого слова (аналог сеговой строки)
				if (tag.hasParam("size")) {
					int cnt = 0;
					try {
						cnt = tag.getIntParam("size");
					} catch (NumberFormatException e) {
						System.out.println("HtmlParser.handleStartTag: The tag BLANK has illegal value for parameter \"size\"");
						throw new Exception();
					}
					// A blank becomes an empty-text word size pixels wide under the BLANK type and
					// style. The earlier type and style come back after it.
					if (cnt != 0) {
						m_sText = "";
						m_iTextLength = cnt;
						m_sName = tag.getParam("num");
						m_width = cnt;
						m_iOldType=m_iType;
						if ((m_iType & RichText.T_SEGMENT) == 0)
							m_iOldStyle=m_iStyle;
						m_iType = RichText.T_BLANK;
						m_iStyle = RichText.S_BLANK;
						m_OldFontMetrics = m_CurFontMetrics;
						setPaintParams(m_iStyle);
						setWord();
						if (tag.hasParam("style")) {
							str = tag.getParam("style");
							if (str.equals("1")) {
							}
						}
						m_iType = m_iOldType;
						m_iStyle = m_iOldStyle;
						if (!setPaintParams(m_iStyle)){
							m_CurFontMetrics = m_OldFontMetrics;
							m_bSPP = false;
						}
					}
				} else {
					System.out.println("HtmlParser.handleStartTag: The tag BLANK missing parameter \"size\"");
					throw new Exception();
				}
				break;
			case 69  :    // OBJECT
				if (tag.hasParam("name")) {
					m_iOldType=m_iType;
					m_iType = RichText.T_OBJECT;
					String sObjName = tag.getParam("name");
					m_sName = "";
					// width and height must be integers. A picture is loaded by the parent at the
					// pen position, and its real size replaces them.
					int height = 0;
					try {
						m_width = tag.getIntParam("width");
						height = tag.getIntParam("height");
					} catch (NumberFormatException e) {
						System.out.println("HtmlParser.handleStartTag: The tag OBJECT has illegal value for parameters \"width\" or \"height\"");
						throw new Exception();
					}

					if (tag.hasParam("type")) {
						m_sText = tag.getParam("type").toLowerCase(Locale.US);
						if (m_sText.equals("picture")) {
							Dimension dm = m_Parent.loadPicture(sObjName, tag.getParam("source"), tag.getParam("archieve"),
									new Point(m_x, m_y));
							if (dm == null) {
								System.out.println("HtmlParser.handleStartTag: Error loading picture " + tag.getParam("source"));
								throw new Exception();
							}
							m_width = dm.width;
							height = dm.height;
						}
					} else
						m_sText = "";
					// The object bottom, 5 px below the object, limits the text wrap; setString
					// ends the wrap once a line passes it.
					m_iObjBottom = m_y + height + 5;
					if (tag.hasParam("align")) {
						str = tag.getParam("align");
						// A left-aligned object starts a new line. The left margin becomes its
						// right edge plus 10, so with column start 0 and a 120 px object the
						// margin is 130. The word is then moved 5 px down.
						if (str.equals("left")) {
							m_bObject = true;
							if (m_bSetWord)
								setString();
							setWord();
							if (m_bStartString)
								break;	// not placed: the parser read back to the segment start
							m_iLeftMargin = (m_x - m_iStartX) + 10;
							setString();
							m_word.setLocation(m_word.getLocation().x, m_word.getLocation().y + 5);
						} else if (str.equals("right")) {
							// A right-aligned object needs its width plus 10 px free, or the line
							// breaks. It sits 10 px in from the right edge, and the right margin
							// becomes its width plus 10.
							m_bObject = true;
							if ((m_iStartX + m_iMaxWidth - m_x) < (m_width + 10))
								setString();
							m_x = m_iStartX + m_iMaxWidth - m_width - 10;
							setWord();
							if (m_bStartString)
								break;
							setString();
							m_iRightMargin = m_width + 10;

						} else if (str.equals("center")) {
							// A centered object takes its own line, and the pen drops past its
							// height plus 5 px, so no text wraps beside it.
							m_bObject = true;
							if (m_bSetWord)
								setString();
							m_x = m_iStartX + (m_iMaxWidth - m_width) / 2;
							setWord();
							if (m_bStartString)
								break;
							m_word.setSize(m_word.getSize().width, height);
							setString();
							m_y += height + 5;
							m_bObject = false;
						} else {
							System.out.println("HtmlParser.handleStartTag: tag OBJECT - illegal value for parameter \"align\"" + str);
							throw new Exception();
						}
					} else {
						setWord();
						if (m_bStartString)
							break;
					}
					// The word gets the object height, so the line height includes the object.
					m_iType = m_iOldType;
					m_word.setSize(m_word.getSize().width, height);
					m_word.setItemName(sObjName);
				} else {
					System.out.println("HtmlParser.handleStartTag: The tag OBJECT missing parameter \"name\"");
					throw new Exception();
				}
				break;
			case 64  :    // NOBR
				// NOBR and SEGMENT share one set of backup fields. This tag takes a snapshot only
				// in unpaged text, and paged text rejects it with an exception.
				m_bNoBr=true;
				if (!m_bPaging)
					saveParserState(); // backups for every NOBR tag
				else {
					System.out.println("HtmlParser.handleStartTag: The tag <NOBR> is not allowable in paged RichText");
					throw new Exception();
				}
				break;
			case 48  : {  // HR
				// A rule starts on a fresh line at the column start, without any left margin.
				if (m_iLeftMargin != 0)
					m_iLeftMargin = 0;
				if (m_bSetWord)
					setString();
				else
					m_x = m_iStartX;
				if (tag.hasParam("width")) {
					int width = 0;
					try {
						width = tag.getIntParam("width");
					} catch (NumberFormatException e) {
						System.out.println("HtmlParser.handleStartTag: The tag HR has illegal value for parameter \"width\"");
						throw new Exception();
					}
					// width is a percent of the column: 50 in a 400 px column gives 200. Values
					// outside 0 to 100 give the full width.
					if ((width < 0) || (width > 100))
						m_width = m_iMaxWidth;
					else
						m_width = (m_iMaxWidth * width) / 100;
				} else
					m_width = m_iMaxWidth;

				int height = 2;
				if (tag.hasParam("height")) {
					try {
						height = tag.getIntParam("height");
					} catch (NumberFormatException e) {
						System.out.println("HtmlParser.handleStartTag: The tag HR has illegal value for parameter \"height\"");
						throw new Exception();
					}
				}

				// A narrower rule is centered by default: a 200 px rule in 400 px starts 100 px
				// in. right places it 1 px short of the edge.
				if (m_width < m_iMaxWidth)
					if (tag.hasParam("align")) {
						String sAlign = tag.getParam("align");
						if (sAlign.equalsIgnoreCase("left"))
							m_x = m_iStartX;
						else if (sAlign.equalsIgnoreCase("right"))
							m_x = m_iStartX + (m_iMaxWidth - m_width) - 1;
						else if (sAlign.equalsIgnoreCase("center"))
							m_x = m_iStartX + (m_iMaxWidth - m_width) / 2;
						else {
							System.out.println("HtmlParser.handleStartTag: tag HR has illegal value for parameter \"align\"" + sAlign);
							throw new Exception();
						}
					} else
						m_x = m_iStartX + (m_iMaxWidth - m_width) / 2;

				// The rule is placed as an empty word under the HR type and style; its height is
				// stored as the word's secondary style number.
				m_sText = "";
				if (m_iType != RichText.T_SEGMENT)
					m_iOldStyle = m_iStyle;
				m_iStyle = RichText.S_HR;
				m_iOldType=m_iType;
				m_iType = RichText.T_HR;
				m_OldFontMetrics=m_CurFontMetrics;
				if (!setPaintParams(m_iStyle))
					m_iStyle = m_iOldStyle;
				setWord();
				m_word.setSecStyleNum(height);
				setString();
				// Type and style come back as they do when a STYLE tag closes.
				m_iType = m_iOldType;
				m_CurFontMetrics = m_OldFontMetrics;
				if (m_iType == 0) {
					m_iStyle = m_iOldStyle;
					m_bSPP = false;
				} else
					if (m_iType == RichText.T_SEGMENT) {
						m_iStyle = RichText.S_SEGMENT;
						if (m_iOldStyle != 0)
							setPaintParams(m_iOldStyle); // рестор предыдущего стиля
						else
							setPaintParams(RichText.S_SEGMENT);
					} else {
						m_iStyle = m_iOldStyle;
						if (!setPaintParams(m_iStyle))
							m_bSPP = false;
					}
				break;
			}
			case 115 :    // LIST
				m_bList = true;
				int items = 0;
				if (tag.hasParam("items")) {
					try {
						items = tag.getIntParam("items");
					} catch (NumberFormatException e) {
						System.out.println("HtmlParser.handleStartTag: The tag LIST has illegal value for parameters \"items\"");
						throw new Exception();
					}
					// Each tab stop tab1 to tabN must be present. They are absolute x values, not
					// offsets from the column start.
					m_iTabList = new int[items];
					for (int i = 0; i < items; i++)
						if (tag.hasParam("tab" + (i + 1))) {
							try {
								m_iTabList[i] = tag.getIntParam("tab" + (i + 1));
							} catch (NumberFormatException e) {
								System.out.println("HtmlParser.handleStartTag: The tag LIST has illegal value for parameter tab" + (i + 1));
								throw new Exception();
							}
						} else {
							System.out.println("HtmlParser.handleStartTag: The tag LIST missing parameter tab" + (i + 1));
							throw new Exception();
						}
				} else {
					System.out.println("HtmlParser.handleStartTag: The tag LIST missing parameter \"items\"");
					throw new Exception();
				}
				break;
			case 57  :    // LI
				if (!m_bList) {
					System.out.println("HtmlParser.handleStartTag: Illegal place for tag LI");
					throw new Exception();
				}
				// LI positions cycle through the tab stops; with tabs 20 and 80, the third LI is
				// at 20 again. setString resets the counter while a list is active, so each line
				// starts at the first tab.
				m_x = m_iTabList[m_iICnt % (m_iTabList.length)];
				m_iICnt ++;
				break;
			case 15  :
				// Pushes the current margin and indents by the pen position plus one blank's
				// width, or on the right side for right-to-left text. Nesting past 5 levels has no
				// effect.
				if (m_iBQCnt < 5) {
					if (m_iDir == 0) {
						m_iBQShift[m_iBQCnt] = m_iLeftMargin;
						m_iBQCnt++;
						m_iLeftMargin = (m_x + m_CurFontMetrics.stringWidth(" ")) - m_iStartX;
					} else {
						m_iBQShift[m_iBQCnt] = m_iRightMargin;
						m_iBQCnt++;
						m_iRightMargin = (m_iStartX + m_iMaxWidth - m_x) - m_CurFontMetrics.stringWidth(" ");
					}
				}
				break;
			case 17  :
				setString();	// moving to the next line
				break;
			case 73  :          // тег новой строки
				if (m_bSetWord)
					setString();
				setString(); // переходим на следующую строку
				break;
			case 114 :          // тег новой страницы
				// A page break is forced only in paged text; otherwise the tag is ignored.
				if (m_bPaging) {
					m_bPage = true;
					setString();
				}
				break;
			default                            :
				break;
		}
	}


	/**
	 * Shares the registered array rather than copying it. An unknown style returns false and
	 * leaves the current parameters and font as they are.
	 */
	private boolean setPaintParams(int style) {
		Object o = RichText.m_htPaintParams.get(new Integer(style));
		if (o != null) {
			m_Params = (PaintParams[]) o;
			m_bSPP = true;
			m_CurFont = m_Params[0].getFont();
			m_CurFontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(m_CurFont);
			return true;
		} else
			return false;
	}


	/** обработка литер
	 *  @param	buf - очередная литера
	 *  @post заносит букву в список слов
	 */
	private void handleText(StringBuffer buf) {
		String str = buf.toString();
		// Entities are unescaped before measuring, so width matches the shown text; each text
		// token is placed as one word.
		m_sText = HtmlStreamTokenizer.unescape(str);
		m_width = m_CurFontMetrics.stringWidth(m_sText);
		if (m_bItalic)
			m_width++; // сдвиг вправо
		setWord();
	}

	/**
	 * Holds the strings created by Word.setString during the last parse.
	 */
	public Vector getStrings(){
		return m_vStrings;
	}
}
