/*
 * Feeds course markup to RichText or straight to HtmlParser, then checks the laid-out Word
 * components: segments and entities, objects, blanks and styles, no-break runs, paging, embedded
 * styles, rollover, and failure on bad numbers. The paint-params table is static, installed once
 * before the tests and cleared after them, so every test shares it. Anything a test adds to it
 * stays for the tests that run after.
 */
package com.calbeza.customawt.text;

import static org.junit.Assert.*;

import com.calbeza.io.IResourceProvider;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.lang.reflect.Proxy;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** RichText laying out the course's markup through HtmlParser and the tokenizer. */
public class HtmlParserTest {
	/**
	 * The handler returns null for every call, so any resource lookup made during layout finds
	 * nothing.
	 */
	static IResourceProvider s_RP = (IResourceProvider) Proxy.newProxyInstance(HtmlParserTest.class.getClassLoader(),
			new Class[] {IResourceProvider.class}, (proxy, method, args) -> null);

	@BeforeClass
	public static void paintParams() {
		Hashtable ht = new Hashtable();
		// Each style key gets four PaintParams with plain 12-point Helvetica in black. Only key
		// 1030 is bold, which the check on "Good" relies on.
		int[] keys = {0, 4, 256, 257, 1030};
		for (int i = 0; i < keys.length; i++) {
			PaintParams[] pp = new PaintParams[4];
			for (int j = 0; j < 4; j++) {
				pp[j] = new PaintParams();
				pp[j].setFont(new Font("Helvetica", keys[i] == 1030 ? Font.BOLD : Font.PLAIN, 12));
				pp[j].setForeColor(Color.black);
			}
			ht.put(new Integer(keys[i]), pp);
		}
		RichText.m_htPaintParams = ht;
	}

	/** The applets load the site's table again. */
	@AfterClass
	public static void dropPaintParams() {
		RichText.m_htPaintParams = null;
	}

	private static Word[] words(RichText rt, int type) {
		Vector v = new Vector();
		// getWordsOfType may return null; the guard then yields an empty array instead of failing.
		for (Enumeration e = rt.getWordsOfType(type); e != null && e.hasMoreElements(); )
			v.addElement(e.nextElement());
		Word[] w = new Word[v.size()];
		v.copyInto(w);
		return w;
	}

	@Test
	public void segmentsObjectsBlanksAndStylesAreLaidOut() {
		RichText rt = new RichText(s_RP);
		rt.setSize(400, 200);
		// The tokenizer reads the nested "<<CWP>>" as one unknown tag, which yields no word. The
		// entities decode in segment text: "&lt;sit&gt; &#100;own" becomes "<sit> down".
		rt.setText("<<CWP>><SEGMENT num=1 stylenum=1>Tom &amp; Ann</SEGMENT> <OBJECT name=Play1 width=20 height=10><SPACE width=5>"
				+ "<segment NUM=2>&lt;sit&gt; &#100;own</segment> on the <BLANK num=1 size=40>. <STYLE num=6>Good</STYLE>");
		rt.render(false, false);

		assertEquals("the course's marker is an unknown tag", "Tom", ((Word) rt.getComponent(0)).getText());
		assertEquals(2, rt.getNumberOfSegments());
		assertEquals("Tom & Ann", rt.getSegmentText(1));
		assertEquals("<sit> down", rt.getSegmentText(2));
		// The lower-case "segment NUM=2" still counts as the second segment, because tag names are
		// upper-cased and attribute names lower-cased before lookup.
		assertEquals(1, words(rt, RichText.T_SEGMENT)[0].getStyleNum());

		Word[] objects = words(rt, RichText.T_OBJECT);
		assertEquals(1, objects.length);
		assertEquals("Play1", objects[0].getItemName());
		Rectangle seg1 = rt.getSegmentBounds(1);
		// The object must start at or past segment 1's right edge, so it follows that segment on
		// its line.
		assertTrue(objects[0].getLocation().x >= seg1.x + seg1.width);
		assertEquals(10, objects[0].getSize().height);

		Word[] blanks = words(rt, RichText.T_BLANK);
		assertEquals(1, blanks.length);
		assertEquals("1", blanks[0].getName());
		assertTrue(blanks[0].getLocation().x > rt.getSegmentBounds(2).x);

		Word good = null;
		for (int i = 0; i < rt.getComponentCount(); i++)
			if ("Good".equals(((Word) rt.getComponent(i)).getText()))
				good = (Word) rt.getComponent(i);
		assertEquals(1030, good.getStyle());
		assertTrue(good.getPaintParams()[0].getFont().isBold());
	}

	@Test
	public void aNoBreakRunThatOverflowsTheLineIsLaidOutAgainOnTheNext() {
		RichText rt = new RichText(s_RP);
		// At 230 wide, the nine words "and reads" must share one line, below word 4's line, and
		// "and" must start at the left edge like "Anna".
		rt.setSize(230, 200);
		rt.setText("Anna waits on the platform <NOBR>and reads</NOBR> her book.");
		rt.render(false, false);
		Word[] w = new Word[rt.getComponentCount()];
		for (int i = 0; i < w.length; i++)
			w[i] = (Word) rt.getComponent(i);
		assertEquals(9, w.length);
		assertEquals("and", w[5].getText());
		assertEquals("reads", w[6].getText());
		assertEquals(w[5].getStringIndex(), w[6].getStringIndex());
		assertTrue(w[5].getStringIndex() > w[4].getStringIndex());
		assertEquals(w[5].getLocation().x, w[0].getLocation().x);
	}

	@Test(timeout = 20000)
	public void aNoBreakRunWiderThanTheLineBreaksWithinIt() {
		RichText rt = new RichText(s_RP);
		// The run cannot fit in 150, so it breaks within itself; the timeout stops a layout that
		// never ends.
		rt.setSize(150, 200);
		rt.setText("Anna <NOBR>waits on the platform and reads her book</NOBR> today.");
		rt.render(false, false);
		assertEquals(10, rt.getComponentCount());
		Word anna = (Word) rt.getComponent(0), waits = (Word) rt.getComponent(1), today = (Word) rt.getComponent(9);
		assertTrue(waits.getStringIndex() > anna.getStringIndex());
		// "today" must land at least two lines below "waits".
		assertTrue(today.getStringIndex() > waits.getStringIndex() + 1);

		rt.setText("<NOBR>Anna waits on the platform and reads her book</NOBR>");
		rt.render(false, false);
		assertEquals(9, rt.getComponentCount());
		// Compares with the first render's "Anna": a text that opens with the run must not start
		// with an empty line.
		assertEquals("no empty line before the run", anna.getLocation().y, rt.getComponent(0).getLocation().y);
	}

	private static int count(Vector words, String text) {
		int n = 0;
		for (int i = 0; i < words.size(); i++)
			if (text.equals(((Word) words.elementAt(i)).getText()))
				n++;
		return n;
	}

	@Test
	public void aSegmentThatMovesToTheNextPageKeepsItsWordsOnce() {
		RichText rt = new RichText(s_RP);
		Vector columns = new Vector(), words = new Vector();
		columns.addElement(new Rectangle(0, 0, 300, 60));
		HtmlParser parser = new HtmlParser();
		// A 60-high column forces segment 2 onto a second page. The words are Tom, waits., Ann,
		// reads., then Pic at index 4.
		assertTrue(parser.parse(rt, "<SEGMENT num=1>Tom waits.</SEGMENT><P><SEGMENT num=2>Ann reads. <OBJECT name=Pic width=20 height=30 align=left>She smiles.</SEGMENT>",
				columns, words, new Dimension(), 0, true));
		assertEquals(2, parser.getPages().size());
		assertEquals(1, count(words, "Ann"));
		// The object word has empty text, so exactly one "" means Pic was laid out once.
		assertEquals(1, count(words, ""));
		Word pic = (Word) words.elementAt(4);
		assertEquals("Pic", pic.getItemName());
		// align=left puts Pic at the x of "Ann", the first word of the moved segment.
		assertEquals(((Word) words.elementAt(2)).getLocation().x, pic.getLocation().x);

		words = new Vector();
		// At 31 high there are five words (Tom, waits., Ann, reads and the blank) over two pages.
		columns.setElementAt(new Rectangle(0, 0, 300, 31), 0);
		parser = new HtmlParser();
		assertTrue(parser.parse(rt, "<SEGMENT num=1>Tom waits.</SEGMENT><BR><SEGMENT num=2>Ann reads <BLANK num=1 size=40>", columns, words, new Dimension(), 0, true));
		assertEquals(5, words.size());
		assertEquals(2, parser.getPages().size());
	}

	@Test
	public void wordsAfterAClosingTagKeepTheEmbeddedStyle() {
		PaintParams[] pp = new PaintParams[4];
		for (int j = 0; j < 4; j++) {
			pp[j] = new PaintParams();
			pp[j].setFont(new Font("Helvetica", Font.BOLD, 12));
		}
		// This bold entry stays in the shared table for the tests that follow.
		RichText.m_htPaintParams.put(new Integer(RichText.S_KEY), pp);
		RichText rt = new RichText(s_RP);
		rt.setSize(400, 200);
		rt.setText("<SEGMENT num=1>Tom <KEY>buys <B>a</B> ticket</KEY> today</SEGMENT>");
		rt.render(false, false);
		// Word 1 is "buys" inside KEY. "ticket" (word 3), after </B>, keeps the same secondary
		// style, while "today" (word 4), after </KEY>, has none.
		int sec = ((Word) rt.getComponent(1)).getSecStyleNum();
		assertTrue(sec != 0);
		assertEquals(sec, ((Word) rt.getComponent(3)).getSecStyleNum());
		assertEquals(0, ((Word) rt.getComponent(4)).getSecStyleNum());
	}

	private static void moveTo(RichText rt, Word w) {
		// Points one pixel inside the word's top-left corner.
		rt.mouseMoved(new MouseEvent(rt, MouseEvent.MOUSE_MOVED, 0, 0, w.getX() + 1, w.getY() + 1, 0, false));
	}

	@Test
	public void rolloverPutsBackTheSelectedSegmentAndTheLastKeyword() {
		RichText rt = new RichText(s_RP);
		rt.setSize(400, 200);
		rt.setText("<SEGMENT num=1>Tom waits.</SEGMENT> Ann <KEY>reads</KEY> <KEY>her</KEY> book.");
		rt.render(false, false);
		rt.setSelSegm(1);
		moveTo(rt, (Word) rt.getComponent(0));
		assertEquals(RichText.PS_ROLLOVER, rt.getSegmPaintStyle(1, true));
		// (399, 199) is the last pixel of the 400 by 200 area, away from every word, so the
		// selected segment goes back to highlight.
		rt.mouseMoved(new MouseEvent(rt, MouseEvent.MOUSE_MOVED, 0, 0, 399, 199, 0, false));
		assertEquals(RichText.PS_HIGHLIGHT, rt.getSegmPaintStyle(1, true));

		// Words 3 and 4 are the two keywords: moving from one to the other must put the first back
		// to normal.
		moveTo(rt, (Word) rt.getComponent(3));
		moveTo(rt, (Word) rt.getComponent(4));
		assertEquals(RichText.PS_ROLLOVER, ((Word) rt.getComponent(4)).getPaintStyle());
		assertEquals(RichText.PS_NORMAL, ((Word) rt.getComponent(3)).getPaintStyle());
	}

	@Test
	public void badNumberInATagFailsTheParse() {
		Vector columns = new Vector();
		columns.addElement(new Rectangle(0, 0, 400, 200));
		RichText rt = new RichText(s_RP);
		assertTrue(new HtmlParser().parse(rt, "one <SPACE width=5> two", columns, new Vector(), new Dimension(), 0, false));
		// "5px" and "x" are not decimal integers, so reading them as numbers throws and parse
		// returns false.
		assertFalse(new HtmlParser().parse(rt, "one <SPACE width=5px> two", columns, new Vector(), new Dimension(), 0, false));
		assertFalse(new HtmlParser().parse(rt, "<SEGMENT num=1 stylenum=x>one</SEGMENT>", columns, new Vector(), new Dimension(), 0, false));
	}
}
