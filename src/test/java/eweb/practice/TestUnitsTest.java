/*
 * Checks that a test unit keeps a learner's work between visits. Each test answers one item and
 * closes the page, then reads the stored mark through savedMark. It then reopens the same page and
 * compares the restored answers and answer order with those kept from the first visit. Last, it
 * opens the ended page of the unit and checks the feedback shown there. The pressed helper
 * snapshots every answer button of an MCQWhole, so the states from two loads can be compared as
 * arrays.
 */
package eweb.practice;

import static org.junit.Assert.*;

import com.calbeza.customawt.button.GsButton;
import com.calbeza.customawt.text.Answer;
import com.calbeza.customawt.text.RichText;
import com.calbeza.util.ComUtil;

import coursepage.CoursePage;
import coursepage.PageTest;

import java.awt.Component;

import org.junit.Test;

/**
 * Test units: leaving the item saves the learner's answers and mark through SaveUserState.asp,
 * coming back restores them from GetUserState.asp, and once the test has ended they are shown
 * checked. Each test keeps to a unit of its own, so it starts with nothing saved.
 */
public class TestUnitsTest extends PageTest {

	/**
	 * Builds a jagged array with one row per question, each row as long as that question's answer
	 * count, filled through ReadingPageTest.pressed.
	 */
	static boolean[][] pressed(MCQWhole mcq) {
		boolean[][] b = new boolean[mcq.m_iNumQuestions][];
		for (int q = 0; q < b.length; q++) {
			b[q] = new boolean[mcq.m_iNumAnswers[q]];
			for (int a = 0; a < b[q].length; a++)
				b[q][a] = ReadingPageTest.pressed(mcq, "Check" + q + a);
		}
		return b;
	}

	@Test
	public void multipleChoiceWholeAnswersAreKeptAndCheckedWhenTheTestEnds() throws Exception {
		CoursePage page = open("test-mcqwhole.html");
		PracticeManager pm = (PracticeManager) page.getApplet();
		MCQWhole mcq = (MCQWhole) pm.m_CurPractice;
		// m_htUS stays null when nothing has been saved for the unit, so the exercise starts
		// fresh.
		assertNull("nothing saved yet: a fresh start", mcq.m_htUS);
		assertEquals("Choose the right answer to each question.", ((RichText) mcq.getObject("Instruction")).getText());
		int wrong0 = ReadingPageTest.index(mcq.m_bIsCorrect[0], false), right1 = ReadingPageTest.index(mcq.m_bIsCorrect[1], true);
		click((Component) mcq.getObject("Check0" + wrong0));
		click((Component) mcq.getObject("Check1" + right1));
		// The answer order, the right-answer table and the pressed states are kept, to check that
		// reopening restores them and does not lay the item out anew.
		String[][] order = mcq.m_sAnswers;
		boolean[][] correct = mcq.m_bIsCorrect, chosen = pressed(mcq);
		// Question 0 answered wrongly and question 1 rightly give half the marks, 50.
		assertEquals(50, pm.calculateMark());
		// Closing the page leaves the item; savedMark then reads what was stored for unit enr011t.
		page.close();
		assertEquals("50", savedMark("enr011t"));

		pm = (PracticeManager) open("test-mcqwhole.html").getApplet();
		mcq = (MCQWhole) pm.m_CurPractice;
		assertArrayEquals(order, mcq.m_sAnswers);
		assertArrayEquals(correct, mcq.m_bIsCorrect);
		assertArrayEquals(chosen, pressed(mcq));
		assertEquals(50, pm.calculateMark());
		// The test has not ended yet, so no feedback shows on return.
		assertFalse(ReadingPageTest.visible(mcq, "FeedbackT1" + right1));
		closePages();

		mcq = (MCQWhole) ((PracticeManager) open("test-mcqwhole-ended.html").getApplet()).m_CurPractice;
		assertArrayEquals(chosen, pressed(mcq));
		assertTrue(ReadingPageTest.visible(mcq, "FeedbackF0" + wrong0));
		assertTrue(ReadingPageTest.visible(mcq, "FeedbackT1" + right1));
		// Question 1 has three answers with indexes 0 to 2, which add up to 3. Taking away the
		// chosen right answer and a wrong one leaves the third: with right1 = 0 and the wrong
		// answer at 1, missed is 2.
		int missed = 3 - right1 - ReadingPageTest.index(mcq.m_bIsCorrect[1], false);
		assertTrue("the right answer left out is marked", ReadingPageTest.visible(mcq, "FeedbackF1" + missed));
		// Once the test has ended, the answer buttons are disabled.
		assertFalse(((GsButton) mcq.getObject("Check00")).isEnabled());
	}

	@Test
	public void multipleChoiceWholeGivesAQuestionWithSeveralRightAnswersAtMostItsShare() throws Exception {
		PracticeManager pm = (PracticeManager) open("h3-test-mcqwhole.html").getApplet();
		MCQWhole mcq = (MCQWhole) pm.m_CurPractice;
		// Every answer of question 0 except the wrong one is pressed. That gives the full 100;
		// pressing the wrong one as well drops the mark to 0, so extra presses cannot raise it.
		int wrong = ReadingPageTest.index(mcq.m_bIsCorrect[0], false);
		for (int a = 0; a < 3; a++)
			if (a != wrong)
				click((Component) mcq.getObject("Check0" + a));
		assertEquals(100, pm.calculateMark());
		click((Component) mcq.getObject("Check0" + wrong));
		assertEquals("a wrong answer pressed too", 0, pm.calculateMark());
	}

	@Test
	public void clozeWholeAnswersAreKeptAndCheckedWhenTheTestEnds() throws Exception {
		ClozeWhole cw = (ClozeWhole) ((PracticeManager) open("test-clozewhole.html").getApplet()).m_CurPractice;
		assertNull(cw.m_htUS);
		// Blank1 is dropped on blank 1, where it belongs, and Answer1 on blank 2, which it fills
		// wrongly, for a mark of 50.
		ReadingExercisesTest.dropInto((Answer) cw.getObject("Blank1"), cw.m_Text, ReadingExercisesTest.blank(cw.m_Text, "1").getBounds());
		ReadingExercisesTest.dropInto((Answer) cw.getObject("Answer1"), cw.m_Text, ReadingExercisesTest.blank(cw.m_Text, "2").getBounds());
		String[] order = cw.m_sFullAnswers;
		assertEquals(50, cw.calculateMark());
		closePages();
		assertEquals("50", savedMark("enr012t"));

		cw = (ClozeWhole) ((PracticeManager) open("test-clozewhole.html").getApplet()).m_CurPractice;
		assertArrayEquals(order, cw.m_sFullAnswers);
		// Each answer comes back in the blank it was dropped on, and the unused Blank2 stays on
		// the exercise.
		assertSame(cw.getObject("Blank1"), ReadingExercisesTest.blank(cw.m_Text, "1").getAnswer());
		assertSame(cw.getObject("Answer1"), ReadingExercisesTest.blank(cw.m_Text, "2").getAnswer());
		assertSame(cw, ((Component) cw.getObject("Blank2")).getParent());
		closePages();

		cw = (ClozeWhole) ((PracticeManager) open("test-clozewhole-ended.html").getApplet()).m_CurPractice;
		assertSame(cw.getObject("Answer1"), ReadingExercisesTest.blank(cw.m_Text, "2").getAnswer());
		assertTrue(ReadingPageTest.visible(cw, "FeedbackT1"));
		assertTrue(ReadingPageTest.visible(cw, "FeedbackF2"));
	}

	@Test
	public void clozeWholeWithPictureAnswersAreKeptAndCheckedWhenTheTestEnds() throws Exception {
		ClozeWholeGrammar cwg = (ClozeWholeGrammar) ((PracticeManager) open("test-clozewholegrammar.html").getApplet()).m_CurPractice;
		assertNull(cwg.m_htUS);
		// Here the wrong answer goes to blank 1 and the right one to blank 2, so the ended page
		// shows F on 1 and T on 2.
		ReadingExercisesTest.dropInto((Answer) cwg.getObject("Answer1"), cwg.m_Texts[0], ReadingExercisesTest.blank(cwg.m_Texts[0], "1").getBounds());
		ReadingExercisesTest.dropInto((Answer) cwg.getObject("Blank2"), cwg.m_Texts[0], ReadingExercisesTest.blank(cwg.m_Texts[0], "2").getBounds());
		String[] order = cwg.m_sFullAnswers;
		assertEquals(50, cwg.calculateMark());
		closePages();
		assertEquals("50", savedMark("enr013t"));

		cwg = (ClozeWholeGrammar) ((PracticeManager) open("test-clozewholegrammar.html").getApplet()).m_CurPractice;
		assertArrayEquals(order, cwg.m_sFullAnswers);
		assertSame(cwg.getObject("Answer1"), ReadingExercisesTest.blank(cwg.m_Texts[0], "1").getAnswer());
		assertSame(cwg.getObject("Blank2"), ReadingExercisesTest.blank(cwg.m_Texts[0], "2").getAnswer());
		closePages();

		cwg = (ClozeWholeGrammar) ((PracticeManager) open("test-clozewholegrammar-ended.html").getApplet()).m_CurPractice;
		assertTrue(ReadingPageTest.visible(cwg, "FeedbackF1"));
		assertTrue(ReadingPageTest.visible(cwg, "FeedbackT2"));
		// The ended page still shows the exercise's picture.
		assertTrue(ComUtil.findCompByName(cwg, "Picture").isShowing());
	}

	@Test
	public void fillInTheBlanksWholeAnswersAreKeptAndCheckedWhenTheTestEnds() throws Exception {
		FITBWhole fw = (FITBWhole) ((PracticeManager) open("test-fitbwhole.html").getApplet()).m_CurPractice;
		assertNull(fw.m_htUS);
		// single fills blank 1 rightly and early fills blank 2 wrongly, for a mark of 50.
		pick(fw, (Component) fw.getObject("PullDown1"), "single");
		pick(fw, (Component) fw.getObject("PullDown2"), "early");
		String[][] order = fw.m_sAnswers;
		assertEquals(50, fw.calculateMark());
		closePages();
		assertEquals("50", savedMark("enr014t"));

		fw = (FITBWhole) ((PracticeManager) open("test-fitbwhole.html").getApplet()).m_CurPractice;
		assertArrayEquals(order, fw.m_sAnswers);
		// The restored blanks show the words that were picked.
		assertEquals("single", ReadingExercisesTest.blank(fw.m_Texts[0], "1").getText());
		assertEquals("early", ReadingExercisesTest.blank(fw.m_Texts[0], "2").getText());
		closePages();

		fw = (FITBWhole) ((PracticeManager) open("test-fitbwhole-ended.html").getApplet()).m_CurPractice;
		assertTrue(ReadingPageTest.visible(fw, "FeedbackT1"));
		assertTrue(ReadingPageTest.visible(fw, "FeedbackF2"));
		// When the test has ended, the pull-down button of blank 1 is hidden.
		assertFalse(((Component) fw.getObject("PullDown1")).isVisible());
	}
}
