/*
 * Drives SpeakingOne and SpeakingTwo through opened pages, clicking their elements (looked up with
 * getElem) and speaking through the page's Recorder, whose say feeds a line in and whose getPlayed
 * lists what was played back. Each test follows the state the learner sees: the instruction text,
 * which elements are shown, enabled or pressed, the lips state while a line is spoken, and the
 * round counter m_iCRnd. Spoken lines run on their own, so the tests call waitFor before any step
 * that needs the line to be over.
 */
package torteren.practice;

import static org.junit.Assert.*;

import com.calbeza.customawt.button.GsButton;
import com.calbeza.customawt.text.RichText;

import coursepage.CoursePage;
import coursepage.PageTest;
import coursepage.Recorder;

import java.util.Arrays;

import org.junit.Test;

/** The speaking pages: SpeakingOne and SpeakingTwo with the page's speech engine, recorder and player. */
public class SpeakingTest extends PageTest {
	/**
	 * Expected instruction texts, compared exactly, including the <B> tags as they appear in the
	 * applet's RichText.
	 */
	static final String INTRO = "Choose the part you want to speak: click the speaker on the left or on the right.";
	static final String BEGIN = "Listen to the line with the small play button, then press the <B>microphone</B> and say your line.";
	static final String GO_ON = "Well done. Go on with the next line.";
	static final String HEAR = "Press <B>play</B> to hear the whole dialogue with your voice.";
	static final String TRY = "Try again: press the microphone and say your line.";
	static final String TRY_OR_GO = "Try again, or press <B>Next</B> to go on.";

	static String instr(SpeakingBase s) {
		return ((RichText) s.getElem("Instr")).getText();
	}

	static boolean shown(SpeakingBase s, String name) {
		return s.getElem(name).isVisible();
	}

	static boolean pressed(SpeakingBase s, String name) {
		return ((GsButton) s.getElem(name)).isPressed();
	}

	/**
	 * Returns one segment of a RichText element. For TextSeg0, segment 1 holds the line the
	 * learner must say in the tests below.
	 */
	static String text(SpeakingBase s, String name, int segment) {
		return ((RichText) s.getElem(name)).getSegmentText(segment);
	}

	@Test
	public void speakingOnePlaysALineAndRecognisesTheLearnersOwn() throws Exception {
		CoursePage page = open("speaking-one.html");
		final SpeakingOne so = (SpeakingOne) page.getApplet();
		assertEquals(INTRO, instr(so));
		// Play stays disabled until a side is chosen with LS or RS.
		assertFalse(so.getElem("Play").isEnabled());
		click(so.getElem("LS"));
		assertEquals(BEGIN, instr(so));
		assertEquals("Excuse me, is this the train to Oxford?", text(so, "TextSeg0", 1));

		// While the line plays, the lips move and the whole applet is disabled. The test waits for
		// it to be enabled again before pressing Play.
		click(so.getElem("PlaySeg0"));
		assertTrue("the lips move", so.m_Lips.getLipsState());
		assertFalse(so.isEnabled());
		waitFor("the end of the line", () -> so.isEnabled());
		assertFalse(so.m_Lips.getLipsState());

		// A first wrong line gives TRY with Next disabled. A second wrong line changes the
		// instruction to TRY_OR_GO and enables Next.
		click(so.getElem("Play"));
		Recorder.of(page).say("Where is my book?");
		assertTrue(shown(so, "Try"));
		assertFalse(shown(so, "Good"));
		assertEquals(TRY, instr(so));
		assertFalse(so.getElem("Next").isEnabled());
		click(so.getElem("Play"));
		Recorder.of(page).say("Where is my book?");
		assertEquals(TRY_OR_GO, instr(so));
		assertTrue(so.getElem("Next").isEnabled());

		click(so.getElem("Play"));
		Recorder.of(page).say("Excuse me, is this the train to Oxford?");
		assertTrue(shown(so, "Good"));
		assertFalse(shown(so, "Try"));
		// The right line shows Good, and the reply follows at once. m_iCRnd becomes 1 and TextSeg0
		// changes only after the reply, so the test waits for both.
		assertTrue("the reply is spoken", so.m_Lips.getLipsState());
		waitFor("the next round with its line", () -> so.m_iCRnd == 1 && "Thank you. How long does it take?".equals(text(so, "TextSeg0", 1)));
		assertEquals(GO_ON, instr(so));
	}

	@Test
	public void speakingOneSecondSpeakerHearsThePromptBeforeSpeaking() throws Exception {
		CoursePage page = open("speaking-one.html");
		final SpeakingOne so = (SpeakingOne) page.getApplet();
		// With the right-hand speaker, Play first speaks the prompt, and Spk shows only once the
		// prompt has ended.
		click(so.getElem("RS"));
		click(so.getElem("Play"));
		assertTrue("the prompt is spoken", so.m_Lips.getLipsState());
		assertFalse(shown(so, "Spk"));
		waitFor("the learner's turn", () -> shown(so, "Spk"));
		Recorder.of(page).say("Yes, it is. It leaves at half past eight.");
		assertTrue(shown(so, "Good"));
		assertEquals(1, so.m_iCRnd);
		assertEquals(GO_ON, instr(so));
	}

	@Test
	public void speakingOneRecordsTheLinesAndPlaysThemInTheDialogue() throws Exception {
		CoursePage page = open("speaking-one-rec.html");
		final SpeakingOne so = (SpeakingOne) page.getApplet();
		click(so.getElem("LS"));
		click(so.getElem("Play"));
		assertTrue(shown(so, "Spk"));
		// On the recording page, saying a line does not end the turn: a second Play stops it and
		// shows Good. After the reply, Next is enabled and must be clicked to advance.
		Recorder.of(page).say("Excuse me, is this the train?");
		click(so.getElem("Play"));
		assertTrue(shown(so, "Good"));
		waitFor("the reply", () -> so.getElem("Next").isEnabled());
		assertEquals(TRY_OR_GO, instr(so));
		click(so.getElem("Next"));
		assertEquals(GO_ON, instr(so));

		click(so.getElem("Play"));
		Recorder.of(page).say("Thank you.");
		click(so.getElem("Play"));
		waitFor("the reply", () -> so.getElem("Next").isEnabled());
		click(so.getElem("Next"));
		// After the last round, Hear takes the place of Play.
		assertTrue(shown(so, "Hear"));
		assertFalse(shown(so, "Play"));
		assertEquals(HEAR, instr(so));

		click(so.getElem("Hear"));
		waitFor("the end of the dialogue", () -> !pressed(so, "Hear"));
		// Hear plays the dialogue with the learner's recordings, listed in order as file: text,
		// with sr0 for the first line and sr1 for the second.
		assertEquals(Arrays.asList("sr0.wav: Excuse me, is this the train?", "sr1.wav: Thank you."), Recorder.of(page).getPlayed());
		assertEquals(HEAR, instr(so));

		// Reset goes back to the choice of speaker and hides Hear.
		click(so.getElem("Reset"));
		assertEquals(INTRO, instr(so));
		assertTrue(shown(so, "LS"));
		assertFalse(shown(so, "Hear"));
	}

	@Test
	public void withoutARecorderSpeakingShowsNoObjAndStops() throws Exception {
		CoursePage page = open("speaking-one-norec.html");
		SpeakingOne so = (SpeakingOne) page.getApplet();
		click(so.getElem("LS"));
		click(so.getElem("Play"));
		// With no recorder, Play shows this message, disables the applet and never shows Spk.
		assertEquals("Recording is not available on this computer.", instr(so));
		assertFalse(so.isEnabled());
		assertFalse(shown(so, "Spk"));
	}

	@Test
	public void speakingTwoFollowsTheResponsesTheLearnerSpeaks() throws Exception {
		CoursePage page = open("speaking-two.html");
		final SpeakingTwo st = (SpeakingTwo) page.getApplet();
		// CompT segment 0 shows the current prompt, and UserT segment 1 one of the responses the
		// learner may say.
		assertEquals("Good morning. Where would you like to go?", text(st, "CompT", 0));
		assertEquals("One ticket to London, please.", text(st, "UserT", 1));
		click(st.getElem("PlaySeg1"));
		assertTrue("the response is spoken", st.m_Lips.getLipsState());
		waitFor("the end of the response", () -> !st.m_Lips.getLipsState());

		// Unlike SpeakingOne's left speaker, Spk shows only after the prompt, so each Play here is
		// followed by a wait.
		click(st.getElem("Play"));
		waitFor("the learner's turn", () -> shown(st, "Spk"));
		Recorder.of(page).say("Where is my book?");
		assertTrue(shown(st, "Try"));
		assertEquals(TRY, instr(st));
		click(st.getElem("Play"));
		waitFor("the learner's turn", () -> shown(st, "Spk"));
		Recorder.of(page).say("One ticket to London, please.");
		assertTrue(shown(st, "Good"));
		assertEquals(GO_ON, instr(st));
		// A right response moves CompT to the prompt that follows it.
		assertEquals("Single or return to London?", text(st, "CompT", 0));

		click(st.getElem("Play"));
		waitFor("the learner's turn", () -> shown(st, "Spk"));
		Recorder.of(page).say("A return ticket, please.");
		// After the last response, Hear shows at once, with no Next step.
		assertTrue(shown(st, "Hear"));
		assertEquals(HEAR, instr(st));
		click(st.getElem("Hear"));
		waitFor("the end of the dialogue", () -> !pressed(st, "Hear"));
		assertEquals(Arrays.asList("sr0.wav: One ticket to London, please.", "sr1.wav: A return ticket, please."), Recorder.of(page).getPlayed());
	}

	@Test
	public void speakingTwoRecordsTheResponseTheLearnerChooses() throws Exception {
		CoursePage page = open("speaking-two-rec.html");
		final SpeakingTwo st = (SpeakingTwo) page.getApplet();
		click(st.getElem("Play"));
		// The RecSeg buttons show only once the prompt has ended. RecSeg2 picks response 2 to
		// record.
		assertFalse(shown(st, "RecSeg0"));
		waitFor("the choice of a response", () -> shown(st, "RecSeg2"));
		click(st.getElem("RecSeg2"));
		assertTrue(shown(st, "Spk"));
		Recorder.of(page).say("I would like to go to Bath.");
		click(st.getElem("Play"));
		assertTrue(shown(st, "Good"));
		assertTrue(st.getElem("Next").isEnabled());
		assertEquals(TRY_OR_GO, instr(st));
		click(st.getElem("Next"));
		// Next moves to the prompt that follows the chosen response, so the place in the dialogue
		// comes from that choice.
		assertEquals("Single or return to Bath?", text(st, "CompT", 0));
		assertEquals(GO_ON, instr(st));
	}
}
