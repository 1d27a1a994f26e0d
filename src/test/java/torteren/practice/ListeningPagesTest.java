package torteren.practice;

import static org.junit.Assert.*;

import com.calbeza.customawt.button.GsButton;

import coursepage.CoursePage;
import coursepage.PageTest;

import java.awt.Scrollbar;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The torteren *Segments exercises on a listening unit: a segment's Play button plays that
 * segment's frames in the page's player through Practice, the page's Play button and tracker
 * following, until the end of the stream or another segment's Play.
 */
public class ListeningPagesTest extends PageTest {
	static final double ROTATE = 12.026;

	/** Waits until the button is released (the end of the stream); fails after five seconds. */
	static void waitReleased(GsButton b) throws Exception {
		for (long end = System.currentTimeMillis() + 5000; b.isPressed(); Thread.sleep(20))
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for the end of the segment");
	}

	static int tracker(CoursePage page) {
		return ((Scrollbar) page.getControl("TrackerLite")).getValue();
	}

	static GsButton button(Practice p, String name) {
		return (GsButton) p.m_htObjects.get(name);
	}

	@Test
	public void mcqSegmentsPlayPlaysItsFramesAndIsReleasedByAnotherOrAtTheEnd() throws Exception {
		CoursePage page = open("torteren-listening-mcqsegments.html");
		Practice p = (Practice) page.getApplet();
		assertTrue(page.getControl("TrackerLite").isEnabled());

		click(button(p, "Play2"));
		assertTrue(playPressed(page));
		assertEquals(1, tracker(page));
		assertTrue(p.m_MP.getPosition() >= 10 / ROTATE);

		click(button(p, "Play1"));
		assertFalse(button(p, "Play2").isPressed());
		assertTrue(button(p, "Play1").isPressed());
		assertEquals(0, tracker(page));
		assertTrue(p.m_MP.getPosition() < 10 / ROTATE);
		waitReleased(button(p, "Play1"));
		assertFalse(playPressed(page));
		assertEquals(10 / ROTATE, p.m_MP.getPosition(), 0.001);
	}

	@Test
	public void clozeSegmentsPlayPlaysItsMediaSegmentsToTheirEnd() throws Exception {
		CoursePage page = open("torteren-listening-clozesegments.html");
		Practice p = (Practice) page.getApplet();

		click(button(p, "Play2"));
		assertTrue(p.m_MP.getPosition() >= 10 / ROTATE);
		waitReleased(button(p, "Play2"));
		assertFalse(playPressed(page));
		assertEquals(2, tracker(page));
		assertEquals(30 / ROTATE, p.m_MP.getPosition(), 0.001);
	}

	@Test
	public void fitbSegmentsPlayPlaysItsFrames() throws Exception {
		CoursePage page = open("torteren-listening-fitbsegments.html");
		Practice p = (Practice) page.getApplet();

		click(button(p, "Play1"));
		assertTrue(playPressed(page));
		waitReleased(button(p, "Play1"));
		assertFalse(playPressed(page));
		assertEquals(10 / ROTATE, p.m_MP.getPosition(), 0.001);
	}

	@Test
	public void aUnitWithoutSegmentsAndMediaPlaysNothing() throws Exception {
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
		assertEquals(-1, p.m_MP.getPlayBackState());
		assertEquals(0, p.m_MP.getPosition(), 0);
	}
}
