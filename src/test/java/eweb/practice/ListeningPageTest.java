/*
 * Exercises the listening pages through PageTest's helpers. Each test opens a page, takes its
 * PracticeManager applet, and works the page's play button, an exercise's PlayN buttons or the
 * TrackerLite scrollbar. It then checks the player's playback state and position against segment
 * boundaries divided by ROTATE, and the tracker value. The Segments-exercise tests drop or pick
 * one right and one wrong answer, then press CheckAnswer twice, SeeAnswer and Restart, reading the
 * exercise's fields after each step. button reads the current exercise at every call, so it
 * follows a choose.
 */
package eweb.practice;

import static eweb.practice.ReadingExercisesTest.choose;
import static eweb.practice.ReadingExercisesTest.mark;
import static eweb.practice.ReadingPageTest.pressed;
import static eweb.practice.ReadingPageTest.visible;
import static org.junit.Assert.*;

import com.calbeza.customawt.button.GsButton;
import com.calbeza.customawt.text.Answer;
import com.calbeza.customawt.text.Word;

import coursepage.CoursePage;
import coursepage.PageTest;

import eweb.tools.GsMediaPlayer;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * The listening pages: PracticeManager plays the unit's media in the page's player, whole or by
 * segment of the exercise shown, and keeps the page's tracker in step (sound: media segment
 * index, video: frame); the Segments exercises of the sound unit.
 */
public class ListeningPageTest extends PageTest {
	/**
	 * Divisor for the expected player positions: segment boundaries 10 and 20 give 10 / 12.026 ≈
	 * 0.83 and 20 / 12.026 ≈ 1.66, where the tests expect the second and third media segments to
	 * begin.
	 */
	static final double ROTATE = 12.026;

	/**
	 * The cast throws ClassCastException if the page's TrackerLite control is not an AWT
	 * Scrollbar.
	 */
	static Scrollbar tracker(CoursePage page) {
		return (Scrollbar) page.getControl("TrackerLite");
	}

	/**
	 * Reads m_CurPractice at each call, so after choose it returns the button of that name in the
	 * newly chosen exercise.
	 */
	static GsButton button(PracticeManager pm, String name) {
		return (GsButton) pm.m_CurPractice.getObject(name);
	}

	/** The learner moves the tracker to that value: a drag (TRACK), a click on the track or an arrow. */
	static void moveTracker(CoursePage page, final int value, final int type) throws Exception {
		// Taken before invokeAndWait so the runnable uses the same scrollbar as the caller.
		final Scrollbar sb = tracker(page);
		// invokeAndWait makes the listener's reaction finish on the event thread before the test
		// asserts on player and buttons.
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				// The value is set first so a listener reading the scrollbar sees the new value as
				// well as the one in the event.
				sb.setValue(value);
				// The adjustment type is passed through: TRACK stands for a drag, UNIT_DECREMENT
				// for an arrow click; the listener may treat them differently.
				sb.dispatchEvent(new AdjustmentEvent(sb, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, type, value));
			}
		});
	}

	@Test
	public void pagePlayPlaysTheWholeMediaWithTheTrackerFollowing() throws Exception {
		final CoursePage page = open("listening.html");
		final PracticeManager pm = (PracticeManager) page.getApplet();
		assertTrue(tracker(page).isEnabled());
		// The test expects getMaximum() - 1 to be 2, the last media segment index, so the tracker
		// runs 0 to 2.
		assertEquals(2, tracker(page).getMaximum() - 1);

		// The first press starts playing; reaching tracker value 1 means the player has passed 10
		// / ROTATE.
		page.click("mtrc_play");
		waitFor("the second media segment", new Condition() {
			public boolean holds() {
				return tracker(page).getValue() == 1;
			}
		});
		assertTrue(pm.m_MP.getPosition() >= 10 / ROTATE);

		// A second press on the same button stops the player.
		page.click("mtrc_play");
		assertEquals(GsMediaPlayer.MMP_PLAYSTATESTOPPED, pm.m_MP.getPlayBackState());

		// A third press plays to the end; the button releases itself there, leaving the tracker on
		// the last index and the position at 2.5.
		page.click("mtrc_play");
		waitFor("the end of the stream", new Condition() {
			public boolean holds() {
				return !playPressed(page);
			}
		});
		assertEquals(2, tracker(page).getValue());
		assertEquals(2.5, pm.m_MP.getPosition(), 0.01);
	}

	@Test
	public void playsAgainAfterTheAppletIsStoppedAndStarted() throws Exception {
		final CoursePage page = open("listening.html");
		PracticeManager pm = (PracticeManager) page.getApplet();
		// Stopping and starting the applet must leave the player able to play and move the tracker
		// again.
		pm.stop();
		pm.start();
		page.click("mtrc_play");
		waitFor("the second media segment", new Condition() {
			public boolean holds() {
				return tracker(page).getValue() == 1;
			}
		});
	}

	@Test
	public void segmentPlayPlaysItsFramesAndIsReleasedByAnotherOrAtTheEnd() throws Exception {
		final CoursePage page = open("listening.html");
		final PracticeManager pm = (PracticeManager) page.getApplet();

		// Play2 presses the page's play button too and seeks straight to its segment, so tracker
		// and position change before any waiting.
		click((Component) button(pm, "Play2"));
		assertTrue(playPressed(page));
		assertEquals(1, tracker(page).getValue());
		assertTrue(pm.m_MP.getPosition() >= 10 / ROTATE);

		// Another segment button releases Play2 and seeks back to segment 1.
		click((Component) button(pm, "Play1"));
		assertFalse(button(pm, "Play2").isPressed());
		assertTrue(button(pm, "Play1").isPressed());
		assertEquals(0, tracker(page).getValue());
		assertTrue(pm.m_MP.getPosition() < 10 / ROTATE);
		// At the end of segment 1 both Play1 and the page's button release, and the player stops
		// on the boundary within 0.001.
		waitFor("the end of segment 1", new Condition() {
			public boolean holds() {
				return !button(pm, "Play1").isPressed();
			}
		});
		assertFalse(playPressed(page));
		assertEquals(10 / ROTATE, pm.m_MP.getPosition(), 0.001);
	}

	@Test
	public void eachExerciseSwitchedToPlaysItsOwnSegments() throws Exception {
		final CoursePage page = open("listening.html");
		final PracticeManager pm = (PracticeManager) page.getApplet();
		click((Component) button(pm, "Play1"));
		// Switching exercise stops playing.
		choose(page, 3);
		assertFalse(playPressed(page));
		// Exercise 3 has a Play3; its third segment is media segment index 2.
		click((Component) button(pm, "Play3"));
		assertTrue("a segment more than the first exercise has", playPressed(page));
		assertEquals(2, tracker(page).getValue());
		assertTrue(pm.m_MP.getPosition() >= 20 / ROTATE);

		choose(page, 2);
		// Exercise 2's segment 1 spans media segments 1 and 2, so playing it ends at 20 / ROTATE,
		// not 10 / ROTATE.
		click((Component) button(pm, "Play1"));
		waitFor("the end of Cloze's segment 1, media segments 1 and 2", new Condition() {
			public boolean holds() {
				return !button(pm, "Play1").isPressed();
			}
		});
		assertEquals(20 / ROTATE, pm.m_MP.getPosition(), 0.001);

		choose(page, 1);
		// Play and stop with the page button in exercise 1 leave the player stopped.
		page.click("mtrc_play");
		page.click("mtrc_play");
		assertEquals(GsMediaPlayer.MMP_PLAYSTATESTOPPED, pm.m_MP.getPlayBackState());
		choose(page, 0);
		// Exercise 0 is back at its MCQSegments form.
		assertTrue("an exercise without segments is left", pm.m_CurPractice instanceof MCQSegments);
	}

	@Test
	public void multipleChoiceSegmentsMarksEachSegment() throws Exception {
		CoursePage page = open("listening.html");
		PracticeManager pm = (PracticeManager) page.getApplet();
		MCQSegments mcq = (MCQSegments) pm.m_CurPractice;
		assertEquals(2, mcq.m_iNumSegments);
		// Segment 1 is not single-choice, so two boxes may be checked at once.
		assertFalse(mcq.m_bRadio[1]);
		// Indexes into segment 1's three answers; with right 0 and wrong 1, missed below is 3 - 0
		// - 1 = 2.
		int right = index(mcq.m_bIsCorrect[1], true), wrong = index(mcq.m_bIsCorrect[1], false);

		click((Component) mcq.getObject("Check1" + right));
		// Word segments count from 1 while check boxes count from 0, so answer `wrong` is the text
		// segment `wrong` + 1; clicking it checks the same box.
		clickChild(mcq.m_Segments[1], segmentWord(mcq.m_Segments[1], wrong + 1));
		assertTrue(pressed(mcq, "Check1" + right));
		assertTrue(pressed(mcq, "Check1" + wrong));

		page.click("CheckAnswer");
		assertTrue(visible(mcq, "FeedbackT1" + right));
		assertTrue(visible(mcq, "FeedbackF1" + wrong));
		int missed = 3 - right - wrong;
		// The third answer is expected to be right too, so leaving it out shows its F feedback.
		assertTrue("a right answer left out is marked wrong", visible(mcq, "FeedbackF1" + missed));
		// A second CheckAnswer unchecks the wrong box and keeps the right one.
		page.click("CheckAnswer");
		assertFalse(pressed(mcq, "Check1" + wrong));
		assertTrue(pressed(mcq, "Check1" + right));

		page.click("SeeAnswer");
		assertTrue(pressed(mcq, "Check1" + missed));
		// A second SeeAnswer takes the shown answers back off.
		page.click("SeeAnswer");
		assertFalse(pressed(mcq, "Check1" + right));
	}

	@Test
	public void multipleChoiceSegmentsWithoutTextOrWithAnEmptyAnswerIsBuilt() throws Exception {
		CoursePage page = open("h3-listening.html");
		MCQSegments mcq = (MCQSegments) ((PracticeManager) page.getApplet()).m_CurPractice;
		assertNotNull("a segment without text shows its answers", mcq.m_Segments[0]);
		assertEquals(2, mcq.m_nNumAnswers[1]);
		// The segment had an empty first answer; only 2 answers remain and no null entry.
		assertFalse("the empty first answer is left out", Arrays.asList(mcq.m_sAnswers[1]).contains(null));
		page.click("SeeAnswer");
		assertTrue(pressed(mcq, "Check0" + index(mcq.m_bIsCorrect[0], true)));
		page.click("SeeAnswer");
	}

	@Test
	public void clozeSegmentsMarksEachBlankOfEachSegment() throws Exception {
		CoursePage page = open("listening.html");
		ClozeSegments cs = (ClozeSegments) choose(page, 2);
		// Five draggable answers in the bank: the blanks' answers plus distractors such as
		// Answer1.
		assertEquals(5, cs.m_iNumAnswers);
		Word b1 = blank(cs.m_Segments[0], "1"), b2 = blank(cs.m_Segments[0], "2");
		Answer right = (Answer) cs.getObject("Blank11"), wrong = (Answer) cs.getObject("Answer1");
		dropInto(right, cs.m_Segments[0], b1.getBounds());
		dropInto(wrong, cs.m_Segments[0], b2.getBounds());
		assertSame(right, b1.getAnswer());
		// A wrong answer still sits in its blank; it is moved into the segment's text.
		assertSame(cs.m_Segments[0], wrong.getParent());
		// The blank's background colour for its current paint style is null once an answer covers
		// it.
		assertNull("a filled blank, painted over its answer, fills no background", b1.getPaintParams()[b1.getPaintStyle()].getBackColor());

		page.click("CheckAnswer");
		assertTrue(visible(cs, "FeedbackT11"));
		assertTrue(visible(cs, "FeedbackF12"));
		// Segment 2's unfilled blank shows no True feedback.
		assertFalse(visible(cs, "FeedbackT21"));
		assertEquals(1, mark(page));
		page.click("CheckAnswer");
		// The second CheckAnswer sends the wrong answer back to the exercise and empties its
		// blank, keeping the right one.
		assertSame(right, b1.getAnswer());
		assertFalse(b2.getState());
		assertSame(cs, wrong.getParent());

		page.click("SeeAnswer");
		// SeeAnswer fills each blank with its own answer, including blanks in segment 2.
		assertSame(cs.getObject("Blank12"), b2.getAnswer());
		assertSame(cs.getObject("Blank21"), blank(cs.m_Segments[1], "1").getAnswer());
		page.click("Restart");
		// Restart empties the blanks and returns their answers to the exercise.
		assertFalse(b1.getState());
		assertSame(cs, right.getParent());
	}

	@Test
	public void fillInTheBlanksSegmentsMarksTheChoicesOfEachSegment() throws Exception {
		CoursePage page = open("listening.html");
		FITBSegments fs = (FITBSegments) choose(page, 3);
		pick(fs, (Component) fs.getObject("PullDown11"), "two");
		pick(fs, (Component) fs.getObject("PullDown22"), "late");
		// Picking a line closes the pull-down list.
		assertNull(fs.m_DropDownList);
		Word b11 = blank(fs.m_Segments[0], "1"), b22 = blank(fs.m_Segments[1], "2");
		assertEquals("two", b11.getText());

		page.click("CheckAnswer");
		assertTrue(visible(fs, "FeedbackT11"));
		assertTrue(visible(fs, "FeedbackF22"));
		// Once checked, the pull-downs are disabled, an unfilled one included.
		assertFalse(((Component) fs.getObject("PullDown21")).isEnabled());
		assertEquals(1, mark(page));
		page.click("CheckAnswer");
		// The second CheckAnswer clears the wrong choice and keeps the right one's text.
		assertFalse(b22.getState());
		assertEquals("two", b11.getText());

		page.click("SeeAnswer");
		assertEquals("afternoon", b22.getText());
		assertEquals("evening", blank(fs.m_Segments[1], "1").getText());
		page.click("Restart");
		assertFalse(b11.getState());
	}

	@Test
	public void segmentsExercisesWithoutInstructionOrWithEmptyChoices() throws Exception {
		CoursePage page = open("h4-listening.html");
		ClozeSegments cs = (ClozeSegments) ((PracticeManager) page.getApplet()).m_CurPractice;
		// Without an instruction, the Instruction object exists but is not shown, while the
		// answers are.
		assertFalse(((Component) cs.getObject("Instruction")).isShowing());
		assertTrue(((Component) cs.getObject("Blank11")).isShowing());

		FITBSegments fs = (FITBSegments) choose(page, 1);
		// With empty choices in the exercise, both picks are marked wrong.
		pick(fs, (Component) fs.getObject("PullDown11"), "three");
		pick(fs, (Component) fs.getObject("PullDown12"), "Friday");
		page.click("CheckAnswer");
		assertTrue(visible(fs, "FeedbackF11"));
		assertTrue(visible(fs, "FeedbackF12"));
	}

	@Test
	public void clozeSegmentsTellsSegmentOneFromSegmentTen() throws Exception {
		CoursePage page = open("h4-listening-ten.html");
		ClozeSegments cs = (ClozeSegments) ((PracticeManager) page.getApplet()).m_CurPractice;
		// Blank101 dropped into segment 10's blank 1 is expected to be marked right, so the
		// segment number must be read whole, not as segment 1.
		dropInto((Answer) cs.getObject("Blank101"), cs.m_Segments[9], blank(cs.m_Segments[9], "1").getBounds());
		page.click("CheckAnswer");
		assertTrue(visible(cs, "FeedbackT101"));
		assertFalse(visible(cs, "FeedbackF101"));
		page.click("CheckAnswer");
		page.click("SeeAnswer");
		// Segment 1's blank 2 has an empty answer, so SeeAnswer leaves it empty.
		assertFalse("the blank with the empty answer stays empty", blank(cs.m_Segments[0], "2").getState());
		assertSame(cs.getObject("Blank11"), blank(cs.m_Segments[0], "1").getAnswer());
	}

	@Test
	public void movingTheTrackerStopsPlayingAndSeeksToTheMediaSegment() throws Exception {
		CoursePage page = open("listening.html");
		PracticeManager pm = (PracticeManager) page.getApplet();
		click((Component) button(pm, "Play1"));

		// A drag of the tracker stops playback, releases both buttons and seeks to media segment
		// 2's start.
		moveTracker(page, 2, AdjustmentEvent.TRACK);
		assertFalse(playPressed(page));
		assertFalse(button(pm, "Play1").isPressed());
		assertEquals(GsMediaPlayer.MMP_PLAYSTATESTOPPED, pm.m_MP.getPlayBackState());
		assertEquals(20 / ROTATE, pm.m_MP.getPosition(), 0.001);

		// An arrow move to 0 is expected to leave the position at 20 / ROTATE.
		moveTracker(page, 0, AdjustmentEvent.UNIT_DECREMENT);
		assertEquals(20 / ROTATE, pm.m_MP.getPosition(), 0.001);
	}

	@Test
	public void videoTracksFramesAndRewindsAtTheEnd() throws Exception {
		final CoursePage page = open("listening-video.html");
		final PracticeManager pm = (PracticeManager) page.getApplet();
		// For video the tracker counts frames 0 to 23 and pages by 2.
		assertEquals(23, tracker(page).getMaximum() - 1);
		assertEquals(2, tracker(page).getBlockIncrement());

		click((Component) button(pm, "Play2"));
		// Play2 starts at frame 12.
		assertEquals(12, tracker(page).getValue());
		waitFor("the end of segment 2", new Condition() {
			public boolean holds() {
				return !playPressed(page);
			}
		});
		// The tracker follows the frames while playing, reaching at least 20 by the end of segment
		// 2.
		assertTrue(tracker(page).getValue() >= 20);

		page.click("mtrc_play");
		waitFor("the end of the stream", new Condition() {
			public boolean holds() {
				return !playPressed(page);
			}
		});
		// Pressing play after the stream has ended rewinds and starts from near the beginning.
		page.click("mtrc_play");
		assertTrue(tracker(page).getValue() < 12);
		assertTrue(pm.m_MP.getPosition() < 1);
	}

	@Test
	public void slideModeHandsTheSlidesToFlashAndRunsNoTimer() throws Exception {
		final CoursePage page = open("listening-slides.html");
		PracticeManager pm = (PracticeManager) page.getApplet();
		// The slides, segment count and segment start frames go to Flash as one string.
		assertEquals("filename=enlt03e.swf;slides=3;s1=bus&s2=stop&s3=ticket;Segments=2;Seg1=0&Seg2=12",
				page.call("getFlashParams", null));
		// Slide mode has no timer.
		assertNull(pm.m_Timer);
		assertEquals(23, tracker(page).getMaximum() - 1);

		final GsButton play2 = button(pm, "Play2");
		click(play2);
		assertEquals(12, tracker(page).getValue());
		waitFor("the end of segment 2", new Condition() {
			public boolean holds() {
				return !play2.isPressed();
			}
		});
		// With no timer the tracker stays at segment 2's start frame even after the segment ends.
		assertEquals(12, tracker(page).getValue());
		assertFalse(playPressed(page));
	}

	@Test
	public void aUnitWithoutSegmentsAndMediaPlaysNothing() throws Exception {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream old = System.err;
		// System.err is swapped for a buffer to capture the missing-file message; the finally
		// block restores it even if open throws.
		System.setErr(new PrintStream(err, true));
		CoursePage page;
		try {
			page = open("listening-missing.html");
		} finally {
			System.setErr(old);
		}
		PracticeManager pm = (PracticeManager) page.getApplet();
		assertTrue(err.toString().contains("Error opening media segments file \"enla04e.seg\""));
		// Without a segments file the tracker is disabled.
		assertFalse(tracker(page).isEnabled());

		page.click("mtrc_play");
		// Pressing play leaves the player at state -1 and position 0, and the tracker at 0.
		assertEquals(-1, pm.m_MP.getPlayBackState());
		assertEquals(0, pm.m_MP.getPosition(), 0);
		assertEquals(0, tracker(page).getValue());
	}
}
