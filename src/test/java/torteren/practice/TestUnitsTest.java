/*
 * Opens each exercise applet in a test unit, answers part of it, then closes the pages and opens
 * the same item again to check that the answers, their order and the mark are kept. A third
 * opening, through the ended-test page, checks that the same answers are shown marked. savedMark
 * reads what closePages stored under the unit ID, and m_htUS or m_US being null on the first
 * opening shows nothing had been saved yet.
 */
package torteren.practice;

import static org.junit.Assert.*;
import static torteren.practice.ExercisePagesTest.*;

import com.calbeza.customawt.text.Answer;
import com.calbeza.customawt.text.RichText;
import com.calbeza.util.ComUtil;

import coursepage.PageTest;

import java.awt.Rectangle;

import org.junit.Test;

/**
 * The torteren exercise applets in test units: leaving the item saves the learner's answers and
 * mark, coming back restores them, and once the test has ended they are shown checked. Each test
 * keeps to a unit of its own, so it starts with nothing saved.
 */
public class TestUnitsTest extends PageTest {

	<T extends Practice> T item(String pageFile, Class<T> type) throws Exception {
		// type.cast throws ClassCastException if the page holds a different applet.
		return type.cast(open(pageFile).getApplet());
	}

	/**
	 * Records which Check buttons are pressed, question by question, with rows sized from the
	 * applet's answer counts so the result can be compared with assertArrayEquals after reopening.
	 */
	static boolean[][] pressedAnswers(MCQWhole mcq) {
		boolean[][] b = new boolean[mcq.m_iNumQuestions][];
		for (int q = 0; q < b.length; q++) {
			b[q] = new boolean[mcq.m_iNumAnswers[q]];
			for (int a = 0; a < b[q].length; a++)
				b[q][a] = pressed(mcq, "Check" + q + a);
		}
		return b;
	}

	@Test
	public void multipleChoiceWholeAnswersAreKeptAndCheckedWhenTheTestEnds() throws Exception {
		MCQWhole mcq = item("test-torteren-mcqwhole.html", MCQWhole.class);
		assertNull(mcq.m_htUS);
		assertEquals("Choose the right answer to each question.", ((RichText) object(mcq, "Instruction")).getText());
		int wrong0 = index(mcq.m_bIsCorrect[0], false), right1 = index(mcq.m_bIsCorrect[1], true);
		click(object(mcq, "Check0" + wrong0));
		click(object(mcq, "Check1" + right1));
		// The answer order and the correctness flags are kept so the test can check that reopening
		// gives back the same order.
		String[][] order = mcq.m_sAnswers;
		boolean[][] correct = mcq.m_bIsCorrect, chosen = pressedAnswers(mcq);
		// A wrong answer on question 0 and a right answer on question 1 make one question right
		// out of two, giving 50.
		assertEquals(50, mcq.calculateMark());
		// Leaving the item saves the mark as the string 50 under unit ID enr015t.
		closePages();
		assertEquals("50", savedMark("enr015t"));

		mcq = item("test-torteren-mcqwhole.html", MCQWhole.class);
		assertArrayEquals(order, mcq.m_sAnswers);
		assertArrayEquals(correct, mcq.m_bIsCorrect);
		assertArrayEquals(chosen, pressedAnswers(mcq));
		assertEquals(50, mcq.calculateMark());
		closePages();

		// The ended page restores the same choices and shows them checked.
		mcq = item("test-torteren-mcqwhole-ended.html", MCQWhole.class);
		assertArrayEquals(chosen, pressedAnswers(mcq));
		assertTrue(visible(mcq, "FeedbackF0" + wrong0));
		assertTrue(visible(mcq, "FeedbackT1" + right1));
	}

	@Test
	public void multipleChoiceWholeMarkCountsAQuestionOnceAndNotWithAWrongAnswer() throws Exception {
		MCQWhole mcq = item("h6-test-mcqwhole.html", MCQWhole.class);
		click(object(mcq, "Check0" + index(mcq.m_bIsCorrect[0], true)));
		// Checking all three answers of question 1 includes a wrong one, so only question 0
		// counts, giving 50.
		for (int a = 0; a < 3; a++)
			click(object(mcq, "Check1" + a));
		assertEquals(50, mcq.calculateMark());
		// Unchecking the wrong answer leaves question 1 with only right answers; it counts once,
		// giving 100.
		click(object(mcq, "Check1" + index(mcq.m_bIsCorrect[1], false)));
		assertEquals(100, mcq.calculateMark());
	}

	@Test
	public void clozeWholeAnswersAreKeptAndCheckedWhenTheTestEnds() throws Exception {
		ClozeWhole cw = item("test-torteren-clozewhole.html", ClozeWhole.class);
		assertNull(cw.m_US);
		Answer wrong = (Answer) object(cw, "Answer1");
		Rectangle home = wrong.getBounds();
		dropInto((Answer) object(cw, "Blank1"), cw.m_Text, blank(cw.m_Text, "1").getBounds());
		dropInto(wrong, cw.m_Text, blank(cw.m_Text, "2").getBounds());
		// A word dropped away from the blanks goes back to its slot and keeps no base word.
		dropInto(wrong, cw, new Rectangle(300, 20, 1, 1));
		assertEquals("a word dropped off the blanks goes back to its slot", home, wrong.getBounds());
		assertNull(wrong.getBaseWord());
		String[] order = cw.m_sFullAnswers;
		// One blank right out of two gives 50.
		assertEquals(50, cw.calculateMark());
		closePages();
		assertEquals("50", savedMark("enr016t"));

		cw = item("test-torteren-clozewhole.html", ClozeWhole.class);
		assertArrayEquals(order, cw.m_sFullAnswers);
		// Blank 1 is restored with its word, while blank 2, left empty before closing, stays
		// empty.
		assertSame(object(cw, "Blank1"), blank(cw.m_Text, "1").getAnswer());
		assertNull(blank(cw.m_Text, "2").getAnswer());
		assertSame(cw, object(cw, "Answer1").getParent());
		closePages();

		cw = item("test-torteren-clozewhole-ended.html", ClozeWhole.class);
		assertTrue(visible(cw, "FeedbackT1"));
		// Blank 2 was empty when saved, so no false feedback shows for it.
		assertFalse(visible(cw, "FeedbackF2"));
	}

	@Test
	public void clozeWholeWithEmptyAnswersIsKeptAndShown() throws Exception {
		ClozeWhole cw = item("h5-test-clozewhole.html", ClozeWhole.class);
		Answer wrong = (Answer) object(cw, "Answer1");
		assertEquals("nine", wrong.getText());
		dropInto((Answer) object(cw, "Blank1"), cw.m_Text, blank(cw.m_Text, "1").getBounds());
		dropInto(wrong, cw.m_Text, blank(cw.m_Text, "2").getBounds());
		closePages();
		// Only the presence of a saved mark is checked here, not its value.
		assertNotNull(savedMark("enr051t"));

		cw = item("h5-test-clozewhole.html", ClozeWhole.class);
		assertSame(object(cw, "Blank1"), blank(cw.m_Text, "1").getAnswer());
		// Answer1 was saved in blank 2 and is restored there. seeAnswer(false) then empties blank
		// 2, whose answer is empty, returns Answer1 to the applet and fills blank 3 with Blank3.
		assertSame(object(cw, "Answer1"), blank(cw.m_Text, "2").getAnswer());
		cw.seeAnswer(false);
		assertFalse("the blank with the empty answer is left empty", blank(cw.m_Text, "2").getState());
		assertSame(cw, object(cw, "Answer1").getParent());
		assertSame(object(cw, "Blank3"), blank(cw.m_Text, "3").getAnswer());
	}

	@Test
	public void clozeWholeWithPictureAnswersAreKeptAndCheckedWhenTheTestEnds() throws Exception {
		ClozeWholeGrammar cwg = item("test-torteren-clozewholegrammar.html", ClozeWholeGrammar.class);
		assertNull(cwg.m_htUS);
		dropInto((Answer) object(cwg, "Answer1"), cwg.m_Texts[0], blank(cwg.m_Texts[0], "1").getBounds());
		dropInto((Answer) object(cwg, "Blank2"), cwg.m_Texts[0], blank(cwg.m_Texts[0], "2").getBounds());
		String[] order = cwg.m_sFullAnswers;
		// A wrong answer in blank 1 and a right one in blank 2 give 50.
		assertEquals(50, cwg.calculateMark());
		closePages();
		assertEquals("50", savedMark("enr017t"));

		cwg = item("test-torteren-clozewholegrammar.html", ClozeWholeGrammar.class);
		assertArrayEquals(order, cwg.m_sFullAnswers);
		assertSame(object(cwg, "Answer1"), blank(cwg.m_Texts[0], "1").getAnswer());
		assertSame(object(cwg, "Blank2"), blank(cwg.m_Texts[0], "2").getAnswer());
		closePages();

		cwg = item("test-torteren-clozewholegrammar-ended.html", ClozeWholeGrammar.class);
		assertTrue(visible(cwg, "FeedbackF1"));
		assertTrue(visible(cwg, "FeedbackT2"));
		// The ended page still shows the picture alongside the marked blanks.
		assertTrue(ComUtil.findCompByName(cwg, "Picture").isShowing());
	}

	@Test
	public void fillInTheBlanksWholeAnswersAreKeptAndCheckedWhenTheTestEnds() throws Exception {
		FITBWhole fw = item("test-torteren-fitbwhole.html", FITBWhole.class);
		assertNull(fw.m_htUS);
		pick(fw, object(fw, "PullDown1"), "single");
		pick(fw, object(fw, "PullDown2"), "early");
		String[][] order = fw.m_sAnswers;
		// One right pick and one wrong pick give 50.
		assertEquals(50, fw.calculateMark());
		closePages();
		assertEquals("50", savedMark("enr018t"));

		fw = item("test-torteren-fitbwhole.html", FITBWhole.class);
		assertArrayEquals(order, fw.m_sAnswers);
		assertEquals("single", blank(fw.m_Texts[0], "1").getText());
		assertEquals("early", blank(fw.m_Texts[0], "2").getText());
		closePages();

		fw = item("test-torteren-fitbwhole-ended.html", FITBWhole.class);
		assertTrue(visible(fw, "FeedbackT1"));
		assertTrue(visible(fw, "FeedbackF2"));
		// Once the test has ended, the pull-downs are hidden.
		assertFalse(object(fw, "PullDown1").isVisible());
	}
}
