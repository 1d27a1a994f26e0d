/*
 * Drives the three listening segment exercises (multiple choice, cloze and fill-in-the-blanks)
 * through opened course pages, clicking their controls and then reading the applets' fields and
 * feedback objects. The first three tests follow playback: a segment's Play button is looked up in
 * the Practice applet's object table, and after each click the test reads the media player
 * position, the page's TrackerLite scrollbar and the page's Play state. The later tests run the
 * marking cycle through the page in a fixed order: Check Answer, Check Answer again, See Answer,
 * then Restart. Helpers such as open, click, waitFor and the answer lookups are inherited from
 * PageTest or statically imported from ExercisePagesTest.
 */
package torteren.practice;

import static org.junit.Assert.*;
import static torteren.practice.ExercisePagesTest.*;

import com.calbeza.customawt.button.GsButton;
import com.calbeza.customawt.text.Answer;
import com.calbeza.customawt.text.Word;

import coursepage.CoursePage;
import coursepage.PageTest;

import java.awt.Scrollbar;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The torteren *Segments exercises on a listening unit, marked as the learner does them: a
 * segment's Play button plays that segment's frames in the page's player through Practice, the
 * page's Play button and tracker following, until the end of the stream or another segment's Play.
 */
public class ListeningPagesTest extends PageTest {
	/**
	 * Divisor applied to the segment boundaries 10 and 30 to get the player positions asserted
	 * below: 10 / 12.026 is about 0.8315 and 30 / 12.026 about 2.4946.
	 */
	static final double ROTATE = 12.026;

	/** Waits until the button is released (the end of the stream); fails after five seconds. */
	static void waitReleased(GsButton b) throws Exception {
		waitFor("the end of the segment", () -> !b.isPressed());
	}

	/**
	 * The value moves with playback: 1 after the multiple choice Play2, 0 after its Play1, and 2
	 * once the cloze's second segment has ended.
	 */
	static int tracker(CoursePage page) {
		return ((Scrollbar) page.getControl("TrackerLite")).getValue();
	}

	/**
	 * The cast throws ClassCastException if that name maps to a component other than a GsButton.
	 */
	static GsButton button(Practice p, String name) {
		return (GsButton) p.m_htObjects.get(name);
	}

	@Test
	public void mcqSegmentsPlayPlaysItsFramesAndIsReleasedByAnotherOrAtTheEnd() throws Exception {
		CoursePage page = open("torteren-listening-mcqsegments.html");
		Practice p = (Practice) page.getApplet();
		// These are checked before any click, so they hold from the page's setup and not from
		// playback.
		assertFalse("the tracker only follows", page.getControl("TrackerLite").isEnabled());
		assertFalse("the page's Play only follows", page.getControl("mtrc_play").isEnabled());

		click(button(p, "Play2"));
		assertTrue(playPressed(page));
		assertEquals(1, tracker(page));
		// Play2 starts at boundary 10, so the position has already reached 10 / ROTATE (about
		// 0.83) by the time the click returns.
		assertTrue(p.m_MP.getPosition() >= 10 / ROTATE);

		// Another segment's Play takes over: Play2 is released and the position moves back before
		// the first boundary.
		click(button(p, "Play1"));
		assertFalse(button(p, "Play2").isPressed());
		assertTrue(button(p, "Play1").isPressed());
		assertEquals(0, tracker(page));
		assertTrue(p.m_MP.getPosition() < 10 / ROTATE);
		// Segment 1 ends at boundary 10, so once Play1 releases itself the player rests at 10 /
		// ROTATE, within 0.001.
		waitReleased(button(p, "Play1"));
		assertFalse(playPressed(page));
		assertEquals(10 / ROTATE, p.m_MP.getPosition(), 0.001);
	}

	@Test
	public void clozeSegmentsPlayPlaysItsMediaSegmentsToTheirEnd() throws Exception {
		CoursePage page = open("torteren-listening-clozesegments.html");
		Practice p = (Practice) page.getApplet();

		click(button(p, "Play2"));
		// The cloze's Play2 plays from boundary 10 to boundary 30, ending with the tracker at 2
		// and the position at about 2.49.
		assertTrue(p.m_MP.getPosition() >= 10 / ROTATE);
		waitReleased(button(p, "Play2"));
		assertFalse(playPressed(page));
		assertEquals(2, tracker(page));
		assertEquals(30 / ROTATE, p.m_MP.getPosition(), 0.001);
	}

	@Test
	public void fitbSegmentsPlayPlaysItsFramesAfterTheAppletIsStoppedAndStarted() throws Exception {
		CoursePage page = open("torteren-listening-fitbsegments.html");
		Practice p = (Practice) page.getApplet();
		// Stopping and starting the applet first checks that the segment buttons still drive the
		// player after a restart.
		p.stop();
		p.start();

		click(button(p, "Play1"));
		assertTrue(playPressed(page));
		waitReleased(button(p, "Play1"));
		assertFalse(playPressed(page));
		assertEquals(10 / ROTATE, p.m_MP.getPosition(), 0.001);
	}

	@Test
	public void multipleChoiceSegments() throws Exception {
		CoursePage page = open("torteren-listening-mcqsegments.html");
		MCQSegments mcq = applet(page, MCQSegments.class);
		assertEquals(2, mcq.m_iNumSegments);
		assertFalse(mcq.m_bRadio[1]);
		int right = index(mcq.m_bIsCorrect[1], true), wrong = index(mcq.m_bIsCorrect[1], false);

		click(object(mcq, "Check1" + right));
		// The wrong answer is chosen by clicking word wrong + 1 of the segment's text rather than
		// its Check button, so both ways of choosing are covered.
		clickChild(mcq.m_Segments[1], segmentWord(mcq.m_Segments[1], wrong + 1));
		page.click("CheckAnswer");
		assertTrue(visible(mcq, "FeedbackT1" + right));
		assertTrue(visible(mcq, "FeedbackF1" + wrong));
		assertTrue("a right answer left out is marked wrong", visible(mcq, "FeedbackF1" + (3 - right - wrong)));
		// One right answer checked, one wrong answer checked and one right answer left out gives a
		// mark of 1.
		assertEquals(1, mcq.calculateMark());

		// The second Check Answer ends marking before See Answer. See Answer presses exactly the
		// correct Check buttons, and pressing it again clears them.
		page.click("CheckAnswer");
		page.click("SeeAnswer");
		for (int a = 0; a < 3; a++)
			assertEquals(mcq.m_bIsCorrect[1][a], pressed(mcq, "Check1" + a));
		page.click("SeeAnswer");
		assertFalse(pressed(mcq, "Check1" + right));
	}

	@Test
	public void multipleChoiceSegmentsOfElevenWithoutTextOrWithAnEmptyAnswer() throws Exception {
		MCQSegments mcq = applet(open("h6-listening-mcqsegments-eleven.html"), MCQSegments.class);
		// Segment 10 has two answers here, so 1 - right picks the other one.
		int right = index(mcq.m_bIsCorrect[10], true), wrong = 1 - right;
		click(object(mcq, "Check10" + right));
		click(object(mcq, "Check10" + wrong));
		assertFalse("the eleventh segment's answers act as radio buttons", pressed(mcq, "Check10" + right));
		assertTrue(pressed(mcq, "Check10" + wrong));

		CoursePage page = open("h6-listening-mcqsegments-notext.html");
		mcq = applet(page, MCQSegments.class);
		assertTrue("a segment without text is built too", mcq.m_bCreated);
		right = index(mcq.m_bIsCorrect[1], true);
		click(object(mcq, "Check1" + right));
		page.click("CheckAnswer");
		assertTrue(visible(mcq, "FeedbackT1" + right));

		mcq = applet(open("h3-torteren-mcqsegments.html"), MCQSegments.class);
		assertEquals(2, mcq.m_nNumAnswers[1]);
		// The page's first answer for segment 1 is empty. It is dropped entirely, leaving two
		// answers and no null slot.
		assertFalse("the empty first answer is left out", java.util.Arrays.asList(mcq.m_sAnswers[1]).contains(null));
	}

	@Test
	public void clozeSegments() throws Exception {
		CoursePage page = open("torteren-listening-clozesegments.html");
		ClozeSegments cs = applet(page, ClozeSegments.class);
		assertEquals(5, cs.m_iNumAnswers);
		Word b1 = blank(cs.m_Segments[0], "1"), b2 = blank(cs.m_Segments[0], "2");
		// The names run Blank, then the segment number from 1, then the blank number: Blank11
		// belongs in segment 0, blank 1, and Blank21 in segment 1, blank 1.
		Answer right = (Answer) object(cs, "Blank11"), wrong = (Answer) object(cs, "Answer1");
		dropInto(right, cs.m_Segments[0], b1.getBounds());
		dropInto(wrong, cs.m_Segments[0], b2.getBounds());
		assertSame(right, b1.getAnswer());
		// A wrong word dropped on a blank stays inside the segment rather than being taken as the
		// blank's answer.
		assertSame(cs.m_Segments[0], wrong.getParent());

		page.click("CheckAnswer");
		assertTrue(visible(cs, "FeedbackT11"));
		assertTrue(visible(cs, "FeedbackF12"));
		assertFalse(visible(cs, "FeedbackT21"));
		assertEquals(1, cs.calculateMark());
		// The second Check Answer keeps the right word in blank 1, empties blank 2 and returns the
		// wrong word to the applet.
		page.click("CheckAnswer");
		assertSame(right, b1.getAnswer());
		assertFalse(b2.getState());
		assertSame(cs, wrong.getParent());

		// See Answer fills each blank with its own Blank word.
		page.click("SeeAnswer");
		assertSame(object(cs, "Blank12"), b2.getAnswer());
		assertSame(object(cs, "Blank21"), blank(cs.m_Segments[1], "1").getAnswer());
		// Restart empties the blanks and returns their words to the applet.
		page.click("Restart");
		assertFalse(b1.getState());
		assertSame(cs, right.getParent());
	}

	@Test
	public void clozeSegmentsWithoutInstructionWithAnEmptyAnswerAndTenSegments() throws Exception {
		CoursePage page = open("h5-clozesegments.html");
		ClozeSegments cs = applet(page, ClozeSegments.class);
		assertTrue(cs.m_bCreated);
		assertEquals("the empty answer makes no word", 11, cs.m_iNumAnswers);
		// Segment 10 is m_Segments[9]. Its names begin with 10, so FeedbackT101 is segment 10,
		// blank 1.
		Word b10 = blank(cs.m_Segments[9], "1"), b12 = blank(cs.m_Segments[0], "2");
		dropInto((Answer) object(cs, "Blank101"), cs.m_Segments[9], b10.getBounds());
		dropInto((Answer) object(cs, "Answer1"), cs.m_Segments[0], b12.getBounds());
		page.click("CheckAnswer");
		assertTrue(visible(cs, "FeedbackT101"));
		assertFalse(visible(cs, "FeedbackF101"));
		assertTrue(visible(cs, "FeedbackF12"));
		page.click("CheckAnswer");

		// After marking ends, See Answer leaves blank 2 of segment 1 empty, since its answer is
		// empty, and sends Answer1 back to the applet.
		page.click("SeeAnswer");
		assertFalse("the blank with the empty answer stays empty", b12.getState());
		assertSame(cs, object(cs, "Answer1").getParent());
		assertSame(object(cs, "Blank11"), blank(cs.m_Segments[0], "1").getAnswer());
	}

	@Test
	public void fillInTheBlanksSegmentsOffersTheChoicesAfterAnEmptyOne() throws Exception {
		CoursePage page = open("h4-torteren-fitbsegments.html");
		FITBSegments fs = applet(page, FITBSegments.class);
		// Both picks are wrong, so both blanks of segment 1 show their false feedback.
		pick(fs, object(fs, "PullDown11"), "three");
		pick(fs, object(fs, "PullDown12"), "Friday");
		page.click("CheckAnswer");
		assertTrue(visible(fs, "FeedbackF11"));
		assertTrue(visible(fs, "FeedbackF12"));
	}

	@Test
	public void fillInTheBlanksSegments() throws Exception {
		CoursePage page = open("torteren-listening-fitbsegments.html");
		FITBSegments fs = applet(page, FITBSegments.class);
		pick(fs, object(fs, "PullDown11"), "two");
		pick(fs, object(fs, "PullDown22"), "late");
		// pick leaves no drop-down open. m_DropDownList stays null until a pull-down is clicked,
		// and clicking it again closes the list.
		assertNull(fs.m_DropDownList);
		Word b11 = blank(fs.m_Segments[0], "1"), b22 = blank(fs.m_Segments[1], "2");
		assertEquals("two", b11.getText());
		click(object(fs, "PullDown11"));
		assertEquals("the chosen line is shown selected", b11.getSelStrIndex(), fs.m_DropDownList.getSelString());
		click(object(fs, "PullDown11"));

		page.click("CheckAnswer");
		assertTrue(visible(fs, "FeedbackT11"));
		assertTrue(visible(fs, "FeedbackF22"));
		// Once marked, the pull-downs are disabled, including PullDown21, which was never used.
		assertFalse(object(fs, "PullDown21").isEnabled());
		assertEquals(1, fs.calculateMark());
		// Ending marking empties the wrong blank 2 but keeps the right choice in blank 1.
		page.click("CheckAnswer");
		assertFalse(b22.getState());
		assertEquals("two", b11.getText());

		// See Answer writes each blank's right text, and Restart empties them.
		page.click("SeeAnswer");
		assertEquals("afternoon", b22.getText());
		assertEquals("evening", blank(fs.m_Segments[1], "1").getText());
		page.click("Restart");
		assertFalse(b11.getState());
	}

	@Test
	public void aUnitWithoutSegmentsAndMediaPlaysNothing() throws Exception {
		// System.err is swapped only around open, so the error printed while the page loads is
		// captured. The finally block restores it even if open throws.
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream old = System.err;
		System.setErr(new PrintStream(err, true));
		CoursePage page;
		try {
			page = open("torteren-listening-missing.html");
		} finally {
			System.setErr(old);
		}
		Practice p = (Practice) page.getApplet();
		assertTrue(err.toString().contains("Practice.setMediaFrames: Error opening media segments file \"enla04e.seg\""));
		assertFalse(page.getControl("TrackerLite").isEnabled());
		// A playback state of -1 and a position of 0 show the player was never given media.
		assertEquals(-1, p.m_MP.getPlayBackState());
		assertEquals(0, p.m_MP.getPosition(), 0);
	}
}
