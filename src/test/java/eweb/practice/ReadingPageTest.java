/*
 * Drives the reading course pages through a CoursePage. Each test opens a page and takes its
 * PracticeManager applet. It works on the exercise in m_CurPractice by clicking its buttons and
 * its text, then presses the page's CheckAnswer, SeeAnswer and Restart controls and checks the
 * feedback pictures, the button states and calculateMark. Other tests build the custom AWT widgets
 * Picture, GsTracker, Scroller and ClickScroll on the resource provider of a loaded manager and
 * check how they load their graphics. TestUnitsTest also calls the helpers visible and pressed.
 */
package eweb.practice;

import static org.junit.Assert.*;

import com.calbeza.customawt.button.GsButton;
import com.calbeza.customawt.clickscroll.ClickScroll;
import com.calbeza.customawt.picture.Picture;
import com.calbeza.customawt.scroller.Scroller;
import com.calbeza.customawt.text.PagedRichText;
import com.calbeza.customawt.text.RichText;
import com.calbeza.customawt.tracker.GsTracker;
import com.calbeza.io.IResourceProvider;
import com.calbeza.util.ComUtil;

import coursepage.CoursePage;
import coursepage.PageTest;

import eweb.tools.TextImg;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Arrays;

import org.junit.Test;

/** The reading page: PracticeManager with Mark The True, the MCQs and Open Ended Segments. */
public class ReadingPageTest extends PageTest {

	/**
	 * Looks the object up by name through getObject and casts it to Component. It is used for the
	 * feedback pictures, which show only while a check is on.
	 */
	static boolean visible(Practice p, String name) {
		return ((Component) p.getObject(name)).isVisible();
	}

	/**
	 * Pressed state of a named GsButton, the check button of a statement or of an answer.
	 */
	static boolean pressed(Practice p, String name) {
		return ((GsButton) p.getObject(name)).isPressed();
	}

	/**
	 * Reads a page control's pressed state from the page scripts and unboxes the Boolean it
	 * returns.
	 */
	static boolean pagePressed(CoursePage page, String id) {
		return ((Boolean) page.getScripts().isPressed(id)).booleanValue();
	}

	@Test
	public void pageOpensTheUnitListAndShowsTheFirstExercise() throws Exception {
		CoursePage page = open("reading.html");
		PracticeManager pm = (PracticeManager) page.getApplet();
		// The page stops loading once the applet has built its first exercise; in
		// aUnitWithoutContentAddsNoExercise it stays loading.
		assertFalse(page.getScripts().isLoading());
		assertArrayEquals(new String[] {"enr010a", "enr010b", "enr010d", "enr010f", "enr010g", "enr010i", "enr010j", "enr010l",
				"enr010m", "enr010n"}, pm.m_sUnits);
		assertTrue(pm.m_CurPractice instanceof MarkTheTrue);
		// The exercise is added to the manager and sized to fill it.
		assertSame(pm, pm.m_CurPractice.getParent());
		assertEquals(pm.getSize(), pm.m_CurPractice.getSize());
		assertEquals("Read the text again. Mark the <B>true</B> sentences.", ((RichText) pm.m_CurPractice.getObject("Instruction")).getText());
	}

	@Test
	public void markTheTrueIsCheckedShownAndRestarted() throws Exception {
		CoursePage page = open("reading.html");
		PracticeManager pm = (PracticeManager) page.getApplet();
		MarkTheTrue mtt = (MarkTheTrue) pm.m_CurPractice;
		assertEquals(3, mtt.m_iNumRecords);
		// right and wrong are positions of a true and of a false statement in m_bIsCorrect, as
		// index finds them, so the test does not depend on which record is true.
		int right = index(mtt.m_bIsCorrect, true), wrong = index(mtt.m_bIsCorrect, false);

		click((Component) mtt.getObject("Button" + right));
		// Statements are text segments numbered from 1, while buttons count from 0. Clicking the
		// word of segment wrong + 1 therefore presses Button + wrong, as the next asserts show.
		clickChild(mtt.m_Text, segmentWord(mtt.m_Text, wrong + 1));
		assertTrue(pressed(mtt, "Button" + right));
		assertTrue(pressed(mtt, "Button" + wrong));
		// The mark is 0 before the check even with the right statement pressed; after CheckAnswer
		// it is 1.
		assertEquals(0, pm.calculateMark());

		// The check shows a T picture beside a right choice and an F picture beside a wrong one,
		// and turns SeeAnswer off while the check is on.
		page.click("CheckAnswer");
		assertTrue(visible(mtt, "FeedbackT" + right));
		assertTrue(visible(mtt, "FeedbackF" + wrong));
		assertFalse(visible(mtt, "FeedbackT" + wrong));
		assertFalse(page.getControl("SeeAnswer").isEnabled());
		assertEquals(1, pm.calculateMark());

		// A second CheckAnswer turns the check off: the feedback is hidden, the wrong choice is
		// released, the right one stays pressed and SeeAnswer is enabled again.
		page.click("CheckAnswer");
		assertFalse(visible(mtt, "FeedbackT" + right));
		assertFalse(visible(mtt, "FeedbackF" + wrong));
		assertTrue(pressed(mtt, "Button" + right));
		assertFalse(pressed(mtt, "Button" + wrong));
		assertTrue(page.getControl("SeeAnswer").isEnabled());

		page.click("SeeAnswer");
		// SeeAnswer presses exactly the true statements and disables CheckAnswer.
		for (int i = 0; i < mtt.m_iNumRecords; i++)
			assertEquals(mtt.m_bIsCorrect[i], pressed(mtt, "Button" + i));
		assertFalse(page.getControl("CheckAnswer").isEnabled());

		// Restart releases SeeAnswer, enables CheckAnswer again and releases every statement
		// button.
		page.click("Restart");
		assertFalse(pagePressed(page, "SeeAnswer"));
		assertTrue(page.getControl("CheckAnswer").isEnabled());
		for (int i = 0; i < mtt.m_iNumRecords; i++)
			assertFalse(pressed(mtt, "Button" + i));
	}

	@Test
	public void markTheTrueKeepsAStatementThatBeginsWithYes() throws Exception {
		MarkTheTrue mtt = (MarkTheTrue) ((PracticeManager) open("h4-reading.html").getApplet()).m_CurPractice;
		// The statement begins with the word Yes; it must still be read as a statement and kept as
		// false.
		int i = java.util.Arrays.asList(mtt.m_sRecords).indexOf("Yesterday Anna bought a return ticket.");
		assertTrue(i >= 0);
		assertFalse(mtt.m_bIsCorrect[i]);
	}

	@Test
	public void multipleChoiceWholeAnswersActAsRadioButtonsWhenOneIsRight() throws Exception {
		CoursePage page = open("reading.html");
		PracticeManager pm = (PracticeManager) page.getApplet();
		// choose(1) switches the manager to the second unit, a Multiple Choice Whole exercise with
		// two questions.
		page.choose(1);
		MCQWhole mcq = (MCQWhole) pm.m_CurPractice;
		assertEquals(2, mcq.m_iNumQuestions);
		int right0 = index(mcq.m_bIsCorrect[0], true), wrong0 = index(mcq.m_bIsCorrect[0], false);
		int wrong1 = index(mcq.m_bIsCorrect[1], false);

		click((Component) mcq.getObject("Check0" + wrong0));
		// Answers are segments numbered from 1 in the question text. Clicking answer right0 there
		// presses it and releases wrong0, because the checks of question 0 act as radio buttons.
		clickChild(mcq.m_Questions[0], segmentWord(mcq.m_Questions[0], right0 + 1));
		assertTrue(pressed(mcq, "Check0" + right0));
		assertFalse(pressed(mcq, "Check0" + wrong0));
		click((Component) mcq.getObject("Check1" + wrong1));

		page.click("CheckAnswer");
		assertTrue(visible(mcq, "FeedbackT0" + right0));
		assertTrue(visible(mcq, "FeedbackF1" + wrong1));
		// One question right and one wrong give a mark of 1 while the check is on.
		assertEquals(1, pm.calculateMark());
		page.click("CheckAnswer");
		assertFalse(pressed(mcq, "Check1" + wrong1));
		assertFalse(visible(mcq, "FeedbackF1" + wrong1));

		page.click("SeeAnswer");
		// SeeAnswer presses the right answers and only those, in both questions.
		for (int q = 0; q < 2; q++)
			for (int a = 0; a < mcq.m_iNumAnswers[q]; a++)
				assertEquals(mcq.m_bIsCorrect[q][a], pressed(mcq, "Check" + q + a));
		page.click("Restart");
		assertFalse(pressed(mcq, "Check0" + right0));
	}

	@Test
	public void openEndedSegmentsShowsItsNotice() throws Exception {
		CoursePage page = open("reading.html");
		PracticeManager pm = (PracticeManager) page.getApplet();
		page.choose(2);
		assertTrue(pm.m_CurPractice instanceof OESegments);
		assertEquals(pm.getSize(), pm.m_CurPractice.getSize());
		RichText notice = (RichText) pm.m_CurPractice.getObject("Instruction");
		assertTrue(notice.isShowing());
		// The Open Ended Segments type builds only a notice: its instruction fills the manager and
		// carries the message in segment 1.
		assertEquals("This exercise-type is currently under construction", notice.getSegmentText(1));
	}

	@Test
	public void seeTextAndSeeExplanationOpenTheUnitText() throws Exception {
		CoursePage page = open("reading.html");
		// SeeText and SeeExplanation each open a window with a TextImg applet, listed in the order
		// they were clicked.
		page.click("SeeText");
		page.click("SeeExplanation");
		assertEquals(2, page.getScripts().getWindows().size());

		TextImg seeText = (TextImg) page.getScripts().getWindows().get(0).getApplet();
		RichText caption = (RichText) ComUtil.findCompByName(seeText, "caption");
		PagedRichText text = (PagedRichText) ComUtil.findCompByName(seeText, "all_text");
		assertEquals("At the station", caption.getText());
		assertTrue(caption.isVisible());
		assertTrue(text.getText().startsWith("<SEGMENT num=2>Anna is at the station"));
		assertEquals("She buys a ticket at the window. A return ticket costs \u00a324, but Anna only needs a single: \u00a314.",
				text.getSegmentText(3));

		TextImg expl = (TextImg) page.getScripts().getWindows().get(1).getApplet();
		RichText explCaption = (RichText) ComUtil.findCompByName(expl, "caption");
		PagedRichText explText = (PagedRichText) ComUtil.findCompByName(expl, "all_text");
		// The explanation has no caption, so the caption is hidden and the text starts where the
		// caption would be.
		assertFalse(explCaption.isVisible());
		assertEquals(explCaption.getLocation(), explText.getLocation());
		assertEquals(text.getText(), explText.getText());

		final TextImg ti = expl;
		// Bounds of the text laid out without a caption, kept to compare with the results of the
		// calls below.
		final Rectangle noCaption = explText.getBounds();
		// setText runs on the event thread, and invokeAndWait returns only once it is done, so the
		// bounds read next are already laid out. With no caption and false, the text keeps its
		// no-caption bounds.
		EventQueue.invokeAndWait(() -> ti.setText("Anna waits.", null, false));
		assertEquals(noCaption, explText.getBounds());
		// With a caption and true, the text takes the same bounds as in the SeeText window and the
		// caption shows again.
		EventQueue.invokeAndWait(() -> ti.setText("Anna waits.", "At the station", true));
		assertEquals(text.getBounds(), explText.getBounds());
		assertTrue(explCaption.isVisible());
	}

	@Test
	public void clozeWholeWithAnEmptyFalseAnswersSectionHasNoFalseAnswers() throws Exception {
		PracticeManager pm = (PracticeManager) open("h2a-clozewhole.html").getApplet();
		ClozeWhole cw = (ClozeWhole) pm.m_CurPractice;
		assertSame(pm, cw.getParent());
		// The page's ClozeWhole has an empty false-answers section, so only the answers of its two
		// blanks exist.
		assertEquals(2, cw.m_iNumBlanks);
		assertEquals(0, cw.m_iNumFalseAnswers);
	}

	@Test
	public void aUnitWithoutContentAddsNoExercise() throws Exception {
		CoursePage page = open("reading.html");
		PracticeManager pm = (PracticeManager) page.getApplet();
		// Points the second unit at a name for which the page has no content, before choose(1)
		// loads that unit.
		pm.m_sUnits[1] = "enr010z";
		page.choose(1);
		assertTrue(pm.m_CurPractice instanceof MCQWhole);
		// The exercise object is made but never added: it has no parent, the manager has no
		// children and the page stays loading.
		assertNull(pm.m_CurPractice.getParent());
		assertEquals(0, pm.getComponentCount());
		assertTrue(page.getScripts().isLoading());
	}

	@Test
	public void aPictureLoadsOnlyAnImageAndItsDeepCopyHasItsSize() throws Exception {
		PracticeManager pm = (PracticeManager) open("reading.html").getApplet();
		Picture pic = new Picture(pm.getRP());
		// Neither nofeed.xbm from common.zip nor mtt.lddf from the Mark The True archive makes
		// init succeed, and the picture stays uninitialized.
		pic.setZipArchive("Programmers/common.zip");
		pic.setAssociatedFile("nofeed.xbm");
		assertFalse(pic.init());
		pic.setZipArchive("Programmers/PracticeMarkTheTrue/PracticeMarkTheTrue.zip");
		pic.setAssociatedFile("mtt.lddf");
		assertFalse(pic.init());
		assertFalse(pic.isInitialized());

		Picture feedback = (Picture) pm.m_CurPractice.getObject("FeedbackT0");
		// A copy made by createCopy has the 16 by 16 graphics size of the feedback picture it
		// copies.
		assertEquals(new Dimension(16, 16), feedback.createCopy("copy", false).getGraphicsSize());
	}

	@Test
	public void aTrackerFromTenToSixtyPlacesAndDragsItsThumbFromTheStart() throws Exception {
		IResourceProvider rp = ((PracticeManager) open("reading.html").getApplet()).getRP();
		GsTracker tracker = new GsTracker(rp, "Tracker", new Rectangle(0, 0, 16, 200), true);
		// The thumb graphics come from sb.xbm in common.zip, and the range 10 to 60 is set before
		// init.
		tracker.setAssData("sb.xbm", "Programmers/common.zip");
		tracker.setMaximum(60);
		tracker.setMinimum(10);
		assertTrue(tracker.init());
		// The thumb starts at the minimum, so the drag below begins at the start of the track.
		tracker.setValue(10);
		// 176 px of travel over 50 values: 70 px from the start is 19 values past the minimum.
		drag(tracker, 8, 2, tracker, 8, 72);
		assertEquals(29, tracker.getValue());
	}

	@Test
	public void aScrollerWhoseBarHasNoGraphicsKeepsOnlyItsContent() throws Exception {
		Scroller box = new Scroller(((PracticeManager) open("reading.html").getApplet()).getRP());
		// The vertical bar is given nosb.xbm; after the tall content and a second container are
		// added, those two are the only children counted.
		box.setVSGraphics("nosb.xbm");
		box.setVZipArchive("Programmers/common.zip");
		Container tall = new Container();
		tall.setSize(50, 300);
		box.add(tall);
		box.add(new Container());
		assertEquals(2, box.getComponentCount());
	}

	@Test
	public void aClickScrollWithoutStatesStartsWithOneCell() throws Exception {
		ClickScroll cs = new ClickScroll(((PracticeManager) open("reading.html").getApplet()).getRP(), new Point(100, 0));
		// With only its graphics and its archive set, and no states given, init succeeds and cell
		// 0 is current.
		cs.setCSGraphics("cs.xbm");
		cs.setZipArchive("Programmers/common.zip");
		assertTrue(cs.init());
		assertEquals(0, cs.getCurCell());
	}

	@Test
	public void multipleChoiceWholeWithElevenQuestionsOneWithoutTextAndAnEmptyAnswer() throws Exception {
		CoursePage page = open("h3-reading.html");
		// ReadingExercisesTest.choose picks unit 4 on the page and returns its exercise.
		MCQWhole mcq = (MCQWhole) ReadingExercisesTest.choose(page, 4);
		// The answers are copied before sorting, so the practice's own array keeps its order. The
		// sort makes the check independent of the order in which the answers were laid out.
		String[] answers = mcq.m_sAnswers[0].clone();
		Arrays.sort(answers);
		assertArrayEquals("the empty first answer is left out", new String[] {"no", "yes"}, answers);
		assertNotNull("a question without text shows its answers", mcq.m_Questions[1]);
		// Names join the question and answer indexes with no separator: Check100 is question 10,
		// the eleventh, answer 0, and Check101 is its answer 1.
		click((Component) mcq.getObject("Check100"));
		click((Component) mcq.getObject("Check101"));
		assertFalse("one answer of question 11 at a time", pressed(mcq, "Check100"));
		assertTrue(pressed(mcq, "Check101"));
		page.click("SeeAnswer");
		// SeeAnswer presses the right answer of question 1, the question without text.
		assertTrue(pressed(mcq, "Check1" + index(mcq.m_bIsCorrect[1], true)));
	}
}
