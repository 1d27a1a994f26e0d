/*
 * Works the reading page's drag-and-drop, pull-down and ordering exercises as the learner does.
 * choose switches the PracticeManager to an exercise and returns its current practice, which the
 * test casts to the expected exercise class; mark reads the manager's mark. Most tests place one
 * right and one wrong item and expect a True and a False feedback and mark 1. A second CheckAnswer
 * should remove the wrong item and keep the right one, SeeAnswer should show every answer, and
 * Restart should empty the exercise. Item order changes between runs, so rowOf, bankItem, slot and
 * the move helpers find positions at run time.
 */
package eweb.practice;

import static eweb.practice.ReadingPageTest.visible;
import static org.junit.Assert.*;

import com.calbeza.customawt.text.Answer;
import com.calbeza.customawt.text.RichText;
import com.calbeza.customawt.text.Word;

import coursepage.CoursePage;
import coursepage.PageTest;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import org.junit.Test;

/** The reading page's drag-and-drop, pull-down and ordering exercises, as the learner does them. */
public class ReadingExercisesTest extends PageTest {

	/**
	 * page.choose runs first, so m_CurPractice is already the new exercise when read.
	 */
	static Practice choose(CoursePage page, int index) {
		page.choose(index);
		return ((PracticeManager) page.getApplet()).m_CurPractice;
	}

	/**
	 * calculateMark is called directly, outside the event thread.
	 */
	static int mark(CoursePage page) {
		return ((PracticeManager) page.getApplet()).calculateMark();
	}

	@Test
	public void classificationMarksItemsByTheirGroup() throws Exception {
		CoursePage page = open("reading.html");
		Classification cls = (Classification) choose(page, 3);
		// Two groups of two: cells are numbered column * 2 + row.
		assertEquals(4, cls.m_iNumItems);
		// Down moves the bank on one item; only the current item is visible.
		click((Component) cls.getObject("Down"));
		assertEquals(1, cls.m_iCurInd);
		assertTrue(cls.m_Answers[1].isVisible());
		assertFalse(cls.m_Answers[0].isVisible());
		Answer right = cls.m_Answers[cls.m_iCurInd];
		// An item whose name starts with Places belongs in column 0, otherwise column 1. It goes
		// into its column's first cell, for example column 1 → cell 2.
		int col = right.getName().startsWith("Places") ? 0 : 1;
		dropInto(right, cls.m_Table, cls.m_rcCells[col * 2]);
		assertSame(right, cls.m_Items[col * 2]);
		// After the drop the bank's current item is the next one; it goes into row 2 of the other
		// column, for example wcol 0 → cell 1.
		Answer wrong = cls.m_Answers[cls.m_iCurInd];
		int wcol = wrong.getName().startsWith("Places") ? 1 : 0;
		dropInto(wrong, cls.m_Table, cls.m_rcCells[wcol * 2 + 1]);
		assertSame(wrong, cls.m_Items[wcol * 2 + 1]);

		page.click("CheckAnswer");
		// Feedback counts cells from 1: cell 2 shows FeedbackT3, cell 1 shows FeedbackF2.
		assertTrue(visible(cls, "FeedbackT" + (col * 2 + 1)));
		assertTrue(visible(cls, "FeedbackF" + (wcol * 2 + 2)));
		assertEquals(1, mark(page));
		page.click("CheckAnswer");
		assertSame(right, cls.m_Items[col * 2]);
		// The second CheckAnswer takes the wrong item out of its cell.
		assertNull(cls.m_Items[wcol * 2 + 1]);
		assertFalse(visible(cls, "FeedbackF" + (wcol * 2 + 2)));

		page.click("SeeAnswer");
		for (int i = 0; i < 4; i++)
			assertEquals(cls.m_sTitles[i / 2] + (i % 2 + 1), cls.m_Items[i].getName());
		page.click("Restart");
		for (int i = 0; i < 4; i++)
			assertNull(cls.m_Items[i]);
	}

	/** The row of the fixed column that holds the question of the item's record. */
	static int rowOf(Matching m, Answer item) {
		// The record part is the item's name before the answer-column title. Its row is the one
		// whose fixed item's name is that part plus the fixed column's title.
		String record = item.getName().substring(0, item.getName().indexOf(m.m_sTitles[1]));
		for (int r = 0; r < m.m_iNumRows; r++)
			if (m.m_Items[r].getName().equals(record + m.m_sTitles[0]))
				return r;
		// Rows 0 to m_iNumRows - 1 hold the fixed column; an item with no matching row fails the
		// test.
		throw new AssertionError("no row for " + item.getName());
	}

	@Test
	public void matchingMarksAnswersByTheirQuestion() throws Exception {
		CoursePage page = open("reading.html");
		Matching m = (Matching) choose(page, 4);
		// Three rows: cells 0 to 2 are the fixed column, cells 3 to 5 the answers.
		assertEquals(3, m.m_iNumRows);
		Answer right = m.m_Answers[m.m_iCurInd];
		int r1 = rowOf(m, right);
		dropInto(right, m.m_Table, m.m_rcCells[3 + r1]);
		Answer wrong = m.m_Answers[m.m_iCurInd];
		// Of rows 0 to 2, r2 is neither r1 nor the wrong item's own row; for example r1 0 and own
		// row 2 give r2 = 1.
		int r2 = 3 - r1 - rowOf(m, wrong);
		dropInto(wrong, m.m_Table, m.m_rcCells[3 + r2]);
		assertSame(right, m.m_Items[3 + r1]);
		assertSame(wrong, m.m_Items[3 + r2]);

		page.click("CheckAnswer");
		// Feedback counts cells from 1, so row r's answer cell 3 + r shows feedback 4 + r.
		assertTrue(visible(m, "FeedbackT" + (4 + r1)));
		assertTrue(visible(m, "FeedbackF" + (4 + r2)));
		assertEquals(1, mark(page));
		page.click("CheckAnswer");
		assertSame(right, m.m_Items[3 + r1]);
		assertNull(m.m_Items[3 + r2]);

		page.click("SeeAnswer");
		for (int r = 0; r < 3; r++)
			assertEquals(rowOf(m, m.m_Items[3 + r]), r);
		page.click("Restart");
		assertNull(m.m_Items[3 + r1]);
	}

	/** Spins the bank with Down until the item of that name is shown. */
	static Answer bankItem(Practice p, String name) throws Exception {
		// Gives up after 30 Down clicks; the assert then fails if the item is still hidden.
		Answer a = (Answer) p.getObject(name);
		for (int i = 0; i < 30 && !a.isVisible(); i++)
			click((Component) p.getObject("Down"));
		assertTrue(a.isVisible());
		return a;
	}

	@Test
	public void classificationWithoutInstructionTitlesOrSomeValuesShowsItsAnswer() throws Exception {
		CoursePage page = open("h3-reading.html");
		Classification cls = (Classification) choose(page, 1);
		assertEquals(3, cls.m_iNumItems);
		// With default titles the exercise builds no Title1 object.
		assertNull("default titles: no title row", cls.getObject("Title1"));
		page.click("SeeAnswer");
		// Record 1 has no Cat1 value, so SeeAnswer leaves cell 0 empty; the shown answers are
		// disabled.
		assertNull("record 1 has no value of Cat1", cls.m_Items[0]);
		assertEquals("Cat12", cls.m_Items[1].getName());
		assertFalse(cls.m_Items[1].isEnabled());
	}

	@Test
	public void classificationSeeAnswerTellsRowOneFromRowEleven() throws Exception {
		CoursePage page = open("h3-reading.html");
		Classification cls = (Classification) choose(page, 2);
		// The bank is spun until Places11 shows, since it need not be first.
		Answer p11 = bankItem(cls, "Places11");
		dropInto(p11, cls.m_Table, cls.m_rcCells[0]);
		assertSame(p11, cls.m_Items[0]);
		page.click("SeeAnswer");
		assertEquals("Places1", cls.m_Items[0].getName());
		// SeeAnswer moves Places11 from row 1's cell to cell 10, row 11 of column 0, and puts
		// Places1 in row 1.
		assertSame(p11, cls.m_Items[10]);
	}

	@Test
	public void matchingWithoutInstructionOrEveryAnswerTellsRecordOneFromRecordTen() throws Exception {
		CoursePage page = open("h3-reading.html");
		Matching m = (Matching) choose(page, 3);
		// See Answer goes down the rows; record 10's row comes after record 1's for it to tell them apart
		while (rowOf(m, (Answer) m.getObject("Record10Answer")) < rowOf(m, (Answer) m.getObject("Record1Answer"))) {
			// Switching away and back gives a new row order for the loop to test again.
			choose(page, 0);
			m = (Matching) choose(page, 3);
		}
		Answer first = (Answer) m.getObject("Record1Answer");
		assertEquals("an answer with a title word in it", "A Question of time.", first.getText());
		int r1 = rowOf(m, first);
		// Record 10's answer dropped into record 1's row must be marked wrong, its feedback
		// counted from 1 after the fixed column.
		dropInto(bankItem(m, "Record10Answer"), m.m_Table, m.m_rcCells[m.m_iNumRows + r1]);
		page.click("CheckAnswer");
		assertTrue(visible(m, "FeedbackF" + (m.m_iNumRows + 1 + r1)));
		page.click("CheckAnswer");
		assertNull(m.m_Items[m.m_iNumRows + r1]);

		// SeeAnswer has to replace the wrong answer with record 1's answer in that row.
		dropInto(bankItem(m, "Record10Answer"), m.m_Table, m.m_rcCells[m.m_iNumRows + r1]);
		page.click("SeeAnswer");
		assertSame(first, m.m_Items[m.m_iNumRows + r1]);
	}

	@Test
	public void clozeWholeMarksBlanksAndSendsBackWhatIsDroppedElsewhere() throws Exception {
		CoursePage page = open("reading.html");
		ClozeWhole cw = (ClozeWhole) choose(page, 5);
		Word b1 = blank(cw.m_Text, "1"), b2 = blank(cw.m_Text, "2");
		Answer right = (Answer) cw.getObject("Blank1"), wrong = (Answer) cw.getObject("Answer1"), other = (Answer) cw.getObject("Blank2");
		// The drop below lands away from any blank; the answer must come back to these bounds.
		Rectangle home = other.getBounds();
		dropInto(other, cw, new Rectangle(300, 20, 1, 1));
		assertSame(cw, other.getParent());
		assertEquals(home, other.getBounds());
		int x = b1.getX() + b1.getWidth() / 2, y = b1.getY() + b1.getHeight() / 2;
		// A press and a drag in place pick the answer up; the next drag reaches the blank's centre
		// in one move, given in the text's coordinates.
		mouse(right, MouseEvent.MOUSE_PRESSED, right, 5, 5);
		mouse(right, MouseEvent.MOUSE_DRAGGED, right, 5, 5);
		mouse(right, MouseEvent.MOUSE_DRAGGED, cw.m_Text, x, y);
		assertEquals("the blank under the pointer, reached in one move, is lit", RichText.PS_SELECTED, b1.getPaintStyle());
		mouse(right, MouseEvent.MOUSE_RELEASED, cw.m_Text, x, y);
		dropInto(other, cw.m_Text, b2.getBounds());
		// Wrong dropped on the blank holding other takes its place, and other goes back to the
		// exercise.
		dropInto(wrong, cw.m_Text, b2.getBounds());
		assertSame(right, b1.getAnswer());
		assertSame(wrong, b2.getAnswer());
		assertSame(cw, other.getParent());

		page.click("CheckAnswer");
		assertTrue(visible(cw, "FeedbackT1"));
		assertTrue(visible(cw, "FeedbackF2"));
		assertEquals(1, mark(page));
		page.click("CheckAnswer");
		assertFalse(b2.getState());
		assertSame(right, b1.getAnswer());

		page.click("SeeAnswer");
		// SeeAnswer puts Blank2, the answer moved aside earlier, into blank 2.
		assertSame(other, b2.getAnswer());
		page.click("Restart");
		assertFalse(b1.getState());
		assertSame(cw, right.getParent());
	}

	@Test
	public void clozeWholeWithPictureMarksBlanksUnderItsPicture() throws Exception {
		CoursePage page = open("reading.html");
		ClozeWholeGrammar cwg = (ClozeWholeGrammar) choose(page, 6);
		Word b1 = blank(cwg.m_Texts[0], "1"), b2 = blank(cwg.m_Texts[0], "2");
		Answer right = (Answer) cwg.getObject("Blank1"), wrong = (Answer) cwg.getObject("Answer1");
		// Blanks lie in the first text under the picture.
		dropInto(right, cwg.m_Texts[0], b1.getBounds());
		dropInto(wrong, cwg.m_Texts[0], b2.getBounds());

		page.click("CheckAnswer");
		assertTrue(visible(cwg, "FeedbackT1"));
		assertTrue(visible(cwg, "FeedbackF2"));
		assertEquals(1, mark(page));
		page.click("CheckAnswer");
		assertSame(cwg, wrong.getParent());
		assertSame(right, b1.getAnswer());
		page.click("SeeAnswer");
		assertSame(cwg.getObject("Blank2"), b2.getAnswer());
		page.click("Restart");
		assertFalse(b1.getState());
	}

	@Test
	public void fillInTheBlanksWholeMarksTheChoices() throws Exception {
		CoursePage page = open("reading.html");
		FITBWhole fw = (FITBWhole) choose(page, 7);
		// pick opens each blank's pull-down and clicks the line; the blank shows the chosen text.
		pick(fw, (Component) fw.getObject("PullDown1"), "Oxford");
		pick(fw, (Component) fw.getObject("PullDown2"), "newspaper");
		Word b1 = blank(fw.m_Texts[0], "1"), b2 = blank(fw.m_Texts[0], "2");
		assertEquals("newspaper", b2.getText());

		page.click("CheckAnswer");
		assertTrue(visible(fw, "FeedbackT1"));
		assertTrue(visible(fw, "FeedbackF2"));
		assertEquals(1, mark(page));
		page.click("CheckAnswer");
		assertFalse(b2.getState());
		assertEquals("Oxford", b1.getText());

		page.click("SeeAnswer");
		// SeeAnswer replaces the wrong choice with the correct one.
		assertEquals("book", b2.getText());
		page.click("Restart");
		assertFalse(b1.getState());
	}

	@Test
	public void clozeWholeSeeAnswerLeavesABlankWithoutCorrectTextEmpty() throws Exception {
		CoursePage page = open("h4-reading.html");
		ClozeWhole cw = (ClozeWhole) choose(page, 1);
		Answer tea = (Answer) cw.getObject("Answer1");
		dropInto(tea, cw.m_Text, blank(cw.m_Text, "1").getBounds());
		page.click("SeeAnswer");
		// Blank 1 has no correct text, so SeeAnswer empties it and returns Answer1 to the
		// exercise.
		assertFalse(blank(cw.m_Text, "1").getState());
		assertSame(cw, tea.getParent());
		assertSame(cw.getObject("Blank2"), blank(cw.m_Text, "2").getAnswer());
	}

	@Test
	public void clozeWholeWithTwoTextsAndNoPictureShowsItsAnswers() throws Exception {
		CoursePage page = open("h4-reading.html");
		ClozeWholeGrammar cwg = (ClozeWholeGrammar) choose(page, 2);
		Answer late = (Answer) cwg.getObject("Blank1");
		dropInto(late, cwg.m_Texts[1], blank(cwg.m_Texts[1], "3").getBounds());
		assertSame(late, blank(cwg.m_Texts[1], "3").getAnswer());

		page.click("SeeAnswer");
		// SeeAnswer moves an answer from a blank in the second text back to its own blank in the
		// first text.
		assertSame("the answer goes back to the text of its blank", cwg.m_Texts[0], late.getParent());
		assertSame(late, blank(cwg.m_Texts[0], "1").getAnswer());
		// Blank 2 has no answer to show and stays empty.
		assertFalse(blank(cwg.m_Texts[0], "2").getState());
		assertSame(cwg.getObject("Blank3"), blank(cwg.m_Texts[1], "3").getAnswer());
	}

	@Test
	public void fillInTheBlanksInBubblesWithoutAPictureMarksTheChoices() throws Exception {
		CoursePage page = open("h4-reading.html");
		FITBWhole fw = (FITBWhole) choose(page, 3);
		pick(fw, (Component) fw.getObject("PullDown2"), "platform");
		page.click("CheckAnswer");
		assertTrue(visible(fw, "FeedbackT2"));
	}

	static void move(SeqImages si, int from, int to) throws Exception {
		// Both points are cell centres in the exercise's own coordinates, so the drag starts and
		// ends on it.
		Rectangle a = si.m_rcImages[from], b = si.m_rcImages[to];
		drag(si, a.x + a.width / 2, a.y + a.height / 2, si, b.x + b.width / 2, b.y + b.height / 2);
	}

	@Test
	public void sequenceImageMarksEachPlace() throws Exception {
		CoursePage page = open("reading.html");
		SeqImages si = (SeqImages) choose(page, 8);
		assertEquals(4, si.m_iNumImages);
		// m_iImageCells[n] is the cell holding image n; image n belongs in cell n. Image 0 is
		// first put in cell 0 if it is elsewhere.
		if (si.m_iImageCells[0] != 0)
			move(si, si.m_iImageCells[0], 0);
		// Image 1, or image 2 if image 1 already sits in cell 3, goes into cell 3, where only
		// image 3 belongs. Its cell is not 0, which image 0 holds, so that move leaves image 0 in
		// place.
		int other = si.m_iImageCells[1] != 3 ? 1 : 2, from = si.m_iImageCells[other];
		move(si, from, 3);
		assertEquals(0, si.m_iImageCells[0]);
		assertEquals(3, si.m_iImageCells[other]);
		// The dropped picture snaps to cell 3's rectangle.
		assertEquals(si.m_rcImages[3].getLocation(), si.m_pctImages[3].getLocation());

		page.click("CheckAnswer");
		assertTrue(visible(si, "FeedbackT1"));
		// Feedback counts cells from 1: cell 0 right, cell 3 wrong.
		assertTrue(visible(si, "FeedbackF4"));
		assertEquals(1, mark(page));
		page.click("CheckAnswer");
		assertFalse(visible(si, "FeedbackF4"));

		page.click("SeeAnswer");
		for (int n = 0; n < 4; n++)
			assertEquals(si.m_rcImages[n].getLocation(), si.m_pctSrcImages[n].getLocation());
		page.click("Restart");
		assertFalse(visible(si, "FeedbackT1"));
	}

	@Test
	public void sequenceImageWithoutInstructionSkipsARecordWithoutImage() throws Exception {
		CoursePage page = open("h4-reading.html");
		SeqImages si = (SeqImages) choose(page, 4);
		// A record without an image is skipped, leaving 3 images.
		assertEquals(3, si.m_iNumImages);
		page.click("SeeAnswer");
		for (int n = 0; n < 3; n++)
			assertEquals(si.m_rcImages[n].getLocation(), si.m_pctSrcImages[n].getLocation());
	}

	@Test
	public void sequenceImageDragsTheDroppedImageAgainWithoutAMoveBetween() throws Exception {
		CoursePage page = open("reading.html");
		SeqImages si = (SeqImages) choose(page, 8);
		move(si, 0, 3);
		Object dropped = si.m_pctImages[3];
		Rectangle a = si.m_rcImages[3], b = si.m_rcImages[2];
		int x = a.x + a.width / 2, y = a.y + a.height / 2, dx = b.x + b.width / 2 - x, dy = b.y + b.height / 2 - y;
		// The second drag starts with a press and no mouse move after the first drop, in 10 steps
		// from cell 3 to cell 2.
		mouse(si, MouseEvent.MOUSE_PRESSED, si, x, y);
		for (int i = 0; i <= 10; i++)
			mouse(si, MouseEvent.MOUSE_DRAGGED, si, x + dx * i / 10, y + dy * i / 10);
		mouse(si, MouseEvent.MOUSE_RELEASED, si, x + dx, y + dy);
		assertSame(dropped, si.m_pctImages[2]);
		// Every picture must still line up with its cell after the swap.
		for (int i = 0; i < 4; i++)
			assertEquals(si.m_rcImages[i].getLocation(), si.m_pctImages[i].getLocation());
	}

	static int slot(SeqSentences ss, int n) {
		// Returns the slot holding SentenceN; sentences are numbered from 1 and slots from 0.
		for (int i = 0; i < ss.m_iNumRecords; i++)
			if (ss.m_Items[i].getName().equals("Sentence" + n))
				return i;
		throw new AssertionError("no sentence " + n);
	}

	static void move(SeqSentences ss, int from, int to) throws Exception {
		Answer a = ss.m_Items[from];
		Rectangle b = ss.m_SentRect[to];
		// The target point is in the box's coordinates, where the slot rectangles lie.
		drag(a, a.getWidth() / 2, a.getHeight() / 2, ss.m_Box, b.x + b.width / 2, b.y + b.height / 2);
	}

	@Test
	public void sequenceSentenceMarksEachSentence() throws Exception {
		CoursePage page = open("reading.html");
		SeqSentences ss = (SeqSentences) choose(page, 9);
		assertEquals(4, ss.m_iNumRecords);
		Answer first = ss.m_Items[0];
		// A drag to the exercise's lower edge, not onto a slot, is expected to put the first item
		// into the box at slot 0.
		drag(first, 10, 10, ss, 300, ss.getHeight() - 5);
		assertSame(ss.m_Box, first.getParent());
		assertEquals(ss.m_SentRect[0].getLocation(), first.getLocation());
		if (slot(ss, 1) != 0)
			move(ss, slot(ss, 1), 0);
		// Sentence 2, or sentence 3 if sentence 2 already sits in slot 3, is moved to slot 3,
		// where only sentence 4 belongs.
		int other = slot(ss, 2) != 3 ? 2 : 3;
		move(ss, slot(ss, other), 3);
		assertEquals(0, slot(ss, 1));
		assertEquals(3, slot(ss, other));
		assertEquals(ss.m_SentRect[3].getLocation(), ss.m_Items[3].getLocation());

		page.click("CheckAnswer");
		assertTrue(visible(ss, "FeedbackT1"));
		// Feedback is shown under the sentence number: FeedbackT1 for sentence 1 in slot 0, and
		// FeedbackF plus that sentence's number.
		assertTrue(visible(ss, "FeedbackF" + other));
		assertEquals(1, mark(page));
		page.click("CheckAnswer");
		assertFalse(visible(ss, "FeedbackF" + other));

		page.click("SeeAnswer");
		for (int i = 0; i < 4; i++)
			assertEquals(ss.m_SentRect[i].getLocation(), ss.m_Sentences[i].getLocation());
		page.click("Restart");
		assertFalse(visible(ss, "FeedbackT1"));
	}
}
