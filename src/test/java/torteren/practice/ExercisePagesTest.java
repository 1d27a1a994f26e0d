/*
 * Opens each torteren exercise page, whose applet is the exercise itself and not a manager, and
 * plays it through. The learner's clicks, drops, picks and drags come first, then the page's
 * CheckAnswer, SeeAnswer and Restart controls, with feedback visibility, widget state and
 * calculateMark checked after each step. Further pages hold edge cases: a statement that begins
 * with Yes, an empty answer, eleven questions, ten matching rows, no instruction, or a record
 * without a picture. The helpers object, visible and pressed read the exercise's m_htObjects table
 * directly. rowOf, slot and the two move methods turn record names and cells into row numbers,
 * slots and drags for Matching, SeqImages and SeqSentences.
 */
package torteren.practice;

import static org.junit.Assert.*;

import com.calbeza.customawt.button.GsButton;
import com.calbeza.customawt.text.Answer;
import com.calbeza.customawt.text.RichText;
import com.calbeza.customawt.text.Word;

import coursepage.CoursePage;
import coursepage.PageTest;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import org.junit.Test;

/** The torteren exercise applets, each on its own page, driven by the page's buttons and the learner. */
public class ExercisePagesTest extends PageTest {

	/**
	 * Reads the exercise's own object table by name; the cast fails for an entry that is not a
	 * component.
	 */
	static Component object(Practice p, String name) {
		return (Component) p.m_htObjects.get(name);
	}

	static boolean visible(Practice p, String name) {
		return object(p, name).isVisible();
	}

	static boolean pressed(Practice p, String name) {
		return ((GsButton) object(p, name)).isPressed();
	}

	/**
	 * Before casting, asserts that the page has stopped loading and the applet is enabled, so each
	 * test starts from a ready exercise; an applet of another type makes cast throw.
	 */
	static <T extends Practice> T applet(CoursePage page, Class<T> type) {
		assertFalse("the page is told that the exercise is loaded", page.getScripts().isLoading());
		assertTrue(page.getApplet().isEnabled());
		return type.cast(page.getApplet());
	}

	@Test
	public void markTheTrueKeepsAStatementThatBeginsWithYes() throws Exception {
		MarkTheTrue mtt = applet(open("h4-torteren-markthetrue.html"), MarkTheTrue.class);
		int i = java.util.Arrays.asList(mtt.m_sRecords).indexOf("Yesterday Anna bought a return ticket.");
		assertTrue(i >= 0);
		assertFalse(mtt.m_bIsCorrect[i]);
	}

	@Test
	public void markTheTrue() throws Exception {
		CoursePage page = open("torteren-markthetrue.html");
		MarkTheTrue mtt = applet(page, MarkTheTrue.class);
		// The exercise runs on a reading page, not in a test.
		assertTrue(mtt.m_bReading);
		assertFalse(mtt.m_bTest);
		assertEquals("Read the text again. Mark the <B>true</B> sentences.", ((RichText) object(mtt, "Instruction")).getText());
		int right = index(mtt.m_bIsCorrect, true), wrong = index(mtt.m_bIsCorrect, false);

		click(object(mtt, "Button" + right));
		// Statement segments count from 1 and buttons from 0, so segment wrong + 1 is the text of
		// Button + wrong.
		clickChild(mtt.m_Text, segmentWord(mtt.m_Text, wrong + 1));
		assertTrue(pressed(mtt, "Button" + wrong));
		assertEquals(0, mtt.calculateMark());

		page.click("CheckAnswer");
		assertTrue(visible(mtt, "FeedbackT" + right));
		assertTrue(visible(mtt, "FeedbackF" + wrong));
		assertFalse(page.getControl("SeeAnswer").isEnabled());
		assertEquals(1, mtt.calculateMark());
		page.click("CheckAnswer");
		assertFalse(visible(mtt, "FeedbackF" + wrong));
		assertFalse(pressed(mtt, "Button" + wrong));
		assertTrue(pressed(mtt, "Button" + right));

		page.click("SeeAnswer");
		for (int i = 0; i < mtt.m_iNumRecords; i++)
			assertEquals(mtt.m_bIsCorrect[i], pressed(mtt, "Button" + i));
		assertFalse(page.getControl("CheckAnswer").isEnabled());
		page.click("Restart");
		assertFalse(page.getScripts().isPressed("SeeAnswer").booleanValue());
		assertTrue(page.getControl("CheckAnswer").isEnabled());
		for (int i = 0; i < mtt.m_iNumRecords; i++)
			assertFalse(pressed(mtt, "Button" + i));
	}

	@Test
	public void multipleChoiceWhole() throws Exception {
		CoursePage page = open("torteren-mcqwhole.html");
		MCQWhole mcq = applet(page, MCQWhole.class);
		assertTrue(mcq.m_bCreated);
		int right = index(mcq.m_bIsCorrect[0], true), wrong = index(mcq.m_bIsCorrect[0], false);

		click(object(mcq, "Check0" + wrong));
		clickChild(mcq.m_Questions[0], segmentWord(mcq.m_Questions[0], right + 1));
		assertFalse("one right answer: the answers act as radio buttons", pressed(mcq, "Check0" + wrong));
		click(object(mcq, "Check1" + index(mcq.m_bIsCorrect[1], false)));

		page.click("CheckAnswer");
		assertTrue(visible(mcq, "FeedbackT0" + right));
		assertTrue(visible(mcq, "FeedbackF1" + index(mcq.m_bIsCorrect[1], false)));
		assertEquals(1, mcq.calculateMark());
		page.click("SeeAnswer");
		assertFalse("See Answer is off while the answers are checked", page.getScripts().isPressed("SeeAnswer").booleanValue());
		page.click("Restart");
		assertFalse(page.getScripts().isPressed("CheckAnswer").booleanValue());
		assertFalse(visible(mcq, "FeedbackT0" + right));
		assertFalse(pressed(mcq, "Check0" + right));
	}

	@Test
	public void multipleChoiceWholeOfElevenWithoutTextOrWithAnEmptyAnswer() throws Exception {
		MCQWhole mcq = applet(open("h6-mcqwhole-eleven.html"), MCQWhole.class);
		// The eleventh question has two answers, so the wrong one is 1 - right: with right 0,
		// wrong is 1.
		int right = index(mcq.m_bIsCorrect[10], true), wrong = 1 - right;
		click(object(mcq, "Check10" + right));
		click(object(mcq, "Check10" + wrong));
		assertFalse("the eleventh question's answers act as radio buttons", pressed(mcq, "Check10" + right));
		assertTrue(pressed(mcq, "Check10" + wrong));

		CoursePage page = open("h6-mcqwhole-notext.html");
		mcq = applet(page, MCQWhole.class);
		assertTrue("a question without text is built too", mcq.m_bCreated);
		right = index(mcq.m_bIsCorrect[1], true);
		click(object(mcq, "Check1" + right));
		page.click("CheckAnswer");
		assertTrue(visible(mcq, "FeedbackT1" + right));

		mcq = applet(open("h3-torteren-mcqwhole.html"), MCQWhole.class);
		String[] answers = mcq.m_sAnswers[0].clone();
		java.util.Arrays.sort(answers);
		assertArrayEquals("the empty first answer is left out", new String[] {"no", "yes"}, answers);
	}

	@Test
	public void openEndedSegmentsShowsItsNotice() throws Exception {
		CoursePage page = open("torteren-oesegments.html");
		OESegments oe = applet(page, OESegments.class);
		RichText notice = (RichText) object(oe, "Instruction");
		assertTrue(notice.isShowing());
		assertEquals("This exercise-type is currently under construction", notice.getSegmentText(1));
	}

	@Test
	public void clozeWhole() throws Exception {
		CoursePage page = open("torteren-clozewhole.html");
		ClozeWhole cw = applet(page, ClozeWhole.class);
		// Three answers for the two blanks; the instruction has 10 px horizontal margins.
		assertEquals(3, cw.m_iNumAnswers);
		assertEquals(10, cw.m_Instruction.getHMargins());
		Word b1 = blank(cw.m_Text, "1"), b2 = blank(cw.m_Text, "2");
		Answer right = (Answer) object(cw, "Blank1"), wrong = (Answer) object(cw, "Answer1");
		// Blank1 belongs in blank 1; Answer1 is dropped on blank 2 to make a wrong fill.
		dropInto(right, cw.m_Text, b1.getBounds());
		dropInto(wrong, cw.m_Text, b2.getBounds());
		assertSame(right, b1.getAnswer());
		assertSame(wrong, b2.getAnswer());

		page.click("CheckAnswer");
		assertTrue(visible(cw, "FeedbackT1"));
		assertTrue(visible(cw, "FeedbackF2"));
		assertEquals(1, cw.calculateMark());
		// Turning the check off empties the wrongly filled blank and returns its answer to the
		// exercise, while the right fill stays.
		page.click("CheckAnswer");
		assertSame(right, b1.getAnswer());
		assertFalse(b2.getState());
		assertSame(cw, wrong.getParent());

		page.click("SeeAnswer");
		// SeeAnswer fills blank 2 with its right answer, Blank2, and keeps the learner's right
		// word in blank 1.
		assertSame(object(cw, "Blank2"), b2.getAnswer());
		assertEquals("a right word put in by the learner is shown too", right.getText(), b1.getText());
		// Restart empties the blanks and returns the learner's answers to the exercise.
		page.click("Restart");
		assertFalse(b1.getState());
		assertSame(cw, right.getParent());
	}

	@Test
	public void clozeWholeWithPicture() throws Exception {
		CoursePage page = open("torteren-clozewholegrammar.html");
		ClozeWholeGrammar cwg = applet(page, ClozeWholeGrammar.class);
		assertTrue(cwg.m_bCreated);
		Word b1 = blank(cwg.m_Texts[0], "1"), b2 = blank(cwg.m_Texts[0], "2");
		Answer right = (Answer) object(cwg, "Blank1"), wrong = (Answer) object(cwg, "Answer1");
		dropInto(right, cwg.m_Texts[0], b1.getBounds());
		dropInto(wrong, cwg.m_Texts[0], b2.getBounds());

		page.click("CheckAnswer");
		assertTrue(visible(cwg, "FeedbackT1"));
		assertTrue(visible(cwg, "FeedbackF2"));
		assertEquals(1, cwg.calculateMark());
		page.click("CheckAnswer");
		assertSame(cwg, wrong.getParent());
		assertSame(right, b1.getAnswer());
		page.click("SeeAnswer");
		assertSame(object(cwg, "Blank2"), b2.getAnswer());
		page.click("Restart");
		assertFalse(b1.getState());
	}

	@Test
	public void clozeWholeInTwoTextsWithoutPicture() throws Exception {
		CoursePage page = open("h5-clozewholegrammar.html");
		ClozeWholeGrammar cwg = applet(page, ClozeWholeGrammar.class);
		assertTrue(cwg.m_bCreated);
		Word b1 = blank(cwg.m_Texts[0], "1"), b2 = blank(cwg.m_Texts[1], "2");
		// Blank1 is dropped into blank 2 of the second text, away from its own blank in the first
		// text.
		dropInto((Answer) object(cwg, "Blank1"), cwg.m_Texts[1], b2.getBounds());

		page.click("SeeAnswer");
		assertSame(object(cwg, "Blank1"), b1.getAnswer());
		assertSame(object(cwg, "Blank2"), b2.getAnswer());
		assertSame("the answer is shown in its own text", cwg.m_Texts[0], object(cwg, "Blank1").getParent());
		assertFalse("the blank with the empty answer is left empty", blank(cwg.m_Texts[1], "3").getState());
	}

	@Test
	public void fillInTheBlanksWhole() throws Exception {
		CoursePage page = open("torteren-fitbwhole.html");
		FITBWhole fw = applet(page, FITBWhole.class);
		pick(fw, object(fw, "PullDown1"), "Oxford");
		pick(fw, object(fw, "PullDown2"), "newspaper");
		// Picking fills the blank with the chosen word.
		Word b1 = blank(fw.m_Texts[0], "1"), b2 = blank(fw.m_Texts[0], "2");
		assertEquals("newspaper", b2.getText());
		// Opening the pull-down again shows the blank's chosen line selected in the list.
		click(object(fw, "PullDown2"));
		assertEquals("the chosen line is shown selected", b2.getSelStrIndex(), fw.m_DropDownList.getSelString());
		click(object(fw, "PullDown2"));

		page.click("CheckAnswer");
		assertTrue(visible(fw, "FeedbackT1"));
		assertTrue(visible(fw, "FeedbackF2"));
		assertEquals(1, fw.calculateMark());
		page.click("CheckAnswer");
		// Turning the check off clears the wrong pick and keeps the right one.
		assertFalse(b2.getState());
		assertEquals("Oxford", b1.getText());

		page.click("SeeAnswer");
		// SeeAnswer puts the right word, book, in blank 2.
		assertEquals("book", b2.getText());
		page.click("Restart");
		assertFalse(b1.getState());
	}

	@Test
	public void fillInTheBlanksWholeInTwoTextsWithoutPictureOrWithAnEmptyChoice() throws Exception {
		CoursePage page = open("h5-fitbwhole.html");
		FITBWhole fw = applet(page, FITBWhole.class);
		assertTrue(fw.m_bCreated);
		Rectangle bubble = fw.m_Bubbles[0].getBounds();
		// The active area ends 10 px below the first bubble: with a bubble at y 300 and 40 high,
		// its bottom is at 350.
		assertEquals("the white area ends under the bubbles", bubble.y + bubble.height + 10, fw.m_rcActiveArea.y + fw.m_rcActiveArea.height);
		pick(fw, object(fw, "PullDown2"), "platform");
		pick(fw, object(fw, "PullDown1"), "early");
		page.click("CheckAnswer");
		assertTrue(visible(fw, "FeedbackT2"));
		assertTrue("the choice after the empty one is offered", visible(fw, "FeedbackF1"));
	}

	/** The row of the fixed column that holds the question of the item's record. */
	static int rowOf(Matching m, Answer item) {
		// An answer's name is its record name followed by the answer title m_sTitles[1]. Cutting
		// the name there and appending the question title m_sTitles[0] gives the name of the
		// fixed-column item: Record1Answer gives Record1, which is matched by Record1Question.
		// indexOf cuts at the first occurrence of the title.
		String record = item.getName().substring(0, item.getName().indexOf(m.m_sTitles[1]));
		for (int r = 0; r < m.m_iNumRows; r++)
			if (m.m_Items[r].getName().equals(record + m.m_sTitles[0]))
				return r;
		// An item with no matching row fails the test.
		throw new AssertionError("no row for " + item.getName());
	}

	@Test
	public void matching() throws Exception {
		CoursePage page = open("torteren-matching.html");
		Matching m = applet(page, Matching.class);
		assertEquals(3, m.m_iNumRows);
		// m_iCurInd names the answer offered now; it is read again after the drop to get the next
		// answer to place.
		Answer right = m.m_Answers[m.m_iCurInd];
		int r1 = rowOf(m, right);
		// With three rows, cells 0 to 2 make the question column and cells 3 to 5 the answer
		// column, so cell 3 + r1 is the answer cell in the right answer's own row.
		dropInto(right, m.m_Table, m.m_rcCells[3 + r1]);
		Answer wrong = m.m_Answers[m.m_iCurInd];
		// Rows 0 to 2 add up to 3, so taking away r1 and the wrong answer's own row leaves the
		// third row. With r1 = 0 and the wrong answer belonging to row 2, r2 is 1.
		int r2 = 3 - r1 - rowOf(m, wrong);
		dropInto(wrong, m.m_Table, m.m_rcCells[3 + r2]);
		assertSame(right, m.m_Items[3 + r1]);
		assertSame(wrong, m.m_Items[3 + r2]);

		page.click("CheckAnswer");
		// Feedback is numbered from 1 over all cells, so answer cell 3 + r has number 4 + r.
		assertTrue(visible(m, "FeedbackT" + (4 + r1)));
		assertTrue(visible(m, "FeedbackF" + (4 + r2)));
		assertEquals(1, m.calculateMark());
		page.click("CheckAnswer");
		assertSame(right, m.m_Items[3 + r1]);
		// Turning the check off removes the misplaced answer from its cell and keeps the right
		// one.
		assertNull(m.m_Items[3 + r2]);

		page.click("SeeAnswer");
		// After SeeAnswer, each answer cell holds the answer of its own row.
		for (int r = 0; r < 3; r++)
			assertEquals(r, rowOf(m, m.m_Items[3 + r]));
		page.click("Restart");
		assertNull(m.m_Items[3 + r1]);
	}

	@Test
	public void matchingOfTenRowsWithoutInstructionOrWithATitleWordInAnAnswer() throws Exception {
		CoursePage page = open("h6-matching-ten.html");
		Matching m = applet(page, Matching.class);
		assertEquals(10, m.m_iNumRows);
		int row1 = 0, item = 0;
		// Find the row of record 1's question and the position of record 10's answer among the
		// answers.
		while (!m.m_Items[row1].getName().equals("Record1Question"))
			row1++;
		while (!m.m_Answers[item].getName().equals("Record10Answer"))
			item++;
		final int shown = item;
		// showItem runs on the event thread, and invokeAndWait waits for it, so the item is shown
		// before the drag that follows.
		EventQueue.invokeAndWait(() -> m.showItem(shown));
		// With ten rows the answer column starts at cell 10, so cell 10 + row1 is record 1's
		// answer cell and its feedback is number 11 + row1.
		dropInto(m.m_Answers[item], m.m_Table, m.m_rcCells[10 + row1]);
		page.click("CheckAnswer");
		assertTrue("row 10's answer is wrong in row 1", visible(m, "FeedbackF" + (11 + row1)));

		Matching bare = applet(open("h6-matching-noinstr.html"), Matching.class);
		assertEquals(3, bare.m_iNumRows);
		assertTrue(bare.m_Table.isShowing());

		Matching titled = applet(open("h3-torteren-matching.html"), Matching.class);
		assertEquals("an answer with a title word in it", "A Question of time.", ((RichText) object(titled, "Record1Answer")).getText());
	}

	static void move(SeqImages si, int from, int to) throws Exception {
		// Drags from the centre of cell from to the centre of cell to, both in the exercise's own
		// coordinates.
		Rectangle a = si.m_rcImages[from], b = si.m_rcImages[to];
		drag(si, a.x + a.width / 2, a.y + a.height / 2, si, b.x + b.width / 2, b.y + b.height / 2);
	}

	@Test
	public void sequenceImage() throws Exception {
		CoursePage page = open("torteren-seqimages.html");
		SeqImages si = applet(page, SeqImages.class);
		assertEquals(4, si.m_iNumImages);
		// Puts image 0 in cell 0 unless it is already there.
		if (si.m_iImageCells[0] != 0)
			move(si, si.m_iImageCells[0], 0);
		// Takes image 1, or image 2 when image 1 already sits in cell 3, and moves it to cell 3,
		// so the last cell holds an image that does not belong there.
		int other = si.m_iImageCells[1] != 3 ? 1 : 2;
		move(si, si.m_iImageCells[other], 3);
		assertEquals(0, si.m_iImageCells[0]);
		assertEquals(3, si.m_iImageCells[other]);

		page.click("CheckAnswer");
		// Feedback counts cells from 1: the first cell is right, the fourth wrong, and the mark is
		// 1.
		assertTrue(visible(si, "FeedbackT1"));
		assertTrue(visible(si, "FeedbackF4"));
		assertEquals(1, si.calculateMark());
		page.click("CheckAnswer");
		assertFalse(visible(si, "FeedbackF4"));

		page.click("SeeAnswer");
		// SeeAnswer puts each source picture on its own cell.
		for (int n = 0; n < 4; n++)
			assertEquals(si.m_rcImages[n].getLocation(), si.m_pctSrcImages[n].getLocation());
		page.click("Restart");
		assertFalse(visible(si, "FeedbackT1"));
	}

	@Test
	public void sequenceImageDraggedAgainWithoutAMove() throws Exception {
		SeqImages si = applet(open("torteren-seqimages.html"), SeqImages.class);
		Rectangle c0 = si.m_rcImages[0], c1 = si.m_rcImages[1], c3 = si.m_rcImages[3];
		// The first drag starts at (5, 5) and ends on cell 0, before image 0 is moved to cell 3.
		drag(si, 5, 5, si, c0.x + c0.width / 2, c0.y + c0.height / 2);
		move(si, 0, 3);
		// A hand-made drag from cell 3 to cell 1: a press at cell 3's centre, drag events every 4
		// px upwards at cell 1's centre x, and a release exactly at cell 1's centre, since the
		// loop can stop up to 3 px short of it.
		mouse(si, MouseEvent.MOUSE_PRESSED, si, c3.x + c3.width / 2, c3.y + c3.height / 2);
		for (int y = c3.y + c3.height / 2; y >= c1.y + c1.height / 2; y -= 4)
			mouse(si, MouseEvent.MOUSE_DRAGGED, si, c1.x + c1.width / 2, y);
		mouse(si, MouseEvent.MOUSE_RELEASED, si, c1.x + c1.width / 2, c1.y + c1.height / 2);
		for (int c = 0; c < 4; c++)
			assertEquals("each image shown in its cell", si.m_rcImages[c].getLocation(), si.m_pctImages[c].getLocation());
	}

	@Test
	public void sequenceImageWithoutInstructionOrWithARecordWithoutPicture() throws Exception {
		SeqImages si = applet(open("h6-seqimages-noinstr.html"), SeqImages.class);
		assertEquals(4, si.m_iNumImages);

		CoursePage page = open("h6-seqimages-gap.html");
		si = applet(page, SeqImages.class);
		assertEquals(3, si.m_iNumImages);
		page.click("SeeAnswer");
		for (int n = 0; n < 3; n++)
			assertEquals(si.m_rcImages[n].getLocation(), si.m_pctSrcImages[n].getLocation());
	}

	/**
	 * Returns the slot holding the sentence named Sentence + n, and fails the test if no slot
	 * holds it.
	 */
	static int slot(SeqSentences ss, int n) {
		for (int i = 0; i < ss.m_iNumRecords; i++)
			if (ss.m_Items[i].getName().equals("Sentence" + n))
				return i;
		throw new AssertionError("no sentence " + n);
	}

	static void move(SeqSentences ss, int from, int to) throws Exception {
		Answer a = ss.m_Items[from];
		// Drags the sentence from its own centre, in its own coordinates, to the centre of slot to
		// in the box.
		Rectangle b = ss.m_SentRect[to];
		drag(a, a.getWidth() / 2, a.getHeight() / 2, ss.m_Box, b.x + b.width / 2, b.y + b.height / 2);
	}

	@Test
	public void sequenceSentence() throws Exception {
		CoursePage page = open("torteren-seqsentences.html");
		SeqSentences ss = applet(page, SeqSentences.class);
		assertEquals(4, ss.m_iNumRecords);
		// Puts sentence 1 in slot 0 unless it is already there.
		if (slot(ss, 1) != 0)
			move(ss, slot(ss, 1), 0);
		// Sentence 2, or sentence 3 when sentence 2 already sits in slot 3, is moved to slot 3, so
		// that slot holds a sentence that is not its own.
		int other = slot(ss, 2) != 3 ? 2 : 3;
		move(ss, slot(ss, other), 3);
		assertEquals(0, slot(ss, 1));
		assertEquals(3, slot(ss, other));

		page.click("CheckAnswer");
		assertTrue(visible(ss, "FeedbackT1"));
		// Feedback is named by sentence number: T for sentence 1 and F for the moved sentence.
		assertTrue(visible(ss, "FeedbackF" + other));
		assertEquals(1, ss.calculateMark());
		page.click("CheckAnswer");
		assertFalse(visible(ss, "FeedbackF" + other));

		page.click("SeeAnswer");
		// SeeAnswer lines each sentence up with its slot, in order.
		for (int i = 0; i < 4; i++)
			assertEquals(ss.m_SentRect[i].getLocation(), ss.m_Sentences[i].getLocation());
		page.click("Restart");
		assertFalse(visible(ss, "FeedbackT1"));
	}
}
