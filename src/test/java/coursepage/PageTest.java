package coursepage;

import static org.junit.Assert.fail;

import com.calbeza.customawt.text.Answer;
import com.calbeza.customawt.text.DropDownList;
import com.calbeza.customawt.text.RichText;
import com.calbeza.customawt.text.Word;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import org.junit.After;

/** Opens pages of the sample site in the course-page stand-in and acts as the learner does. */
public abstract class PageTest {
	/** The site the pages are served from: the sample site with the tests' own pages and units (src/test/site) over it. */
	public static final File SITE = copySites("site", "src/test/site");

	private final List<CoursePage> m_Pages = new ArrayList<CoursePage>();

	/**
	 * Copies the folders in order into one new temporary folder, where a later folder's file
	 * replaces an earlier one at the same relative path. An IOException fails the loading of this
	 * class.
	 */
	private static File copySites(String... folders) {
		try {
			Path to = Files.createTempDirectory("site");
			for (String folder : folders) {
				final Path from = new File(folder).toPath();
				if (!Files.isDirectory(from))
					continue;
				try (Stream<Path> files = Files.walk(from)) {
					// The walk gives a folder before its contents, so each file's folder exists
					// before the file is copied.
					for (Path f : (Iterable<Path>) files::iterator) {
						// For example src/test/site/units/a.html becomes units/a.html under the
						// new folder.
						Path t = to.resolve(from.relativize(f).toString());
						if (Files.isDirectory(f))
							Files.createDirectories(t);
						else
							Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
			return to.toFile();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The page is kept before waiting for it to start, so a page that fails to start is still
	 * closed after the test.
	 */
	protected CoursePage open(String pageFile) throws Exception {
		CoursePage page = CoursePage.open(new File(SITE, pageFile));
		m_Pages.add(page);
		return page.waitStarted();
	}

	@After
	public void closePages() {
		for (CoursePage page : m_Pages)
			page.close();
	}

	/** A left click at that point of the component, delivered as the AWT event thread does. */
	public static void clickAt(final Component c, final int x, final int y) throws Exception {
		// The events are handled before this returns, so the test can check their effect at once.
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				long t = System.currentTimeMillis();
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_MASK, x, y, 1, false));
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, InputEvent.BUTTON1_MASK, x, y, 1, false));
			}
		});
	}

	/**
	 * A drag with the left button from a point of the component to a point of the target, the
	 * events delivered one by one to the component pressed on, as the AWT event thread does: the
	 * pointer moves there, presses, drags to the target point a few pixels at a time, and
	 * releases. Each point is taken in the component's coordinates at the time of its event, so a
	 * component that moves with the pointer gets what the real mouse would give it.
	 */
	public static void drag(Component c, int x, int y, Component target, int tx, int ty) throws Exception {
		// The start is taken in the target's coordinates, like every later point, and mouse
		// converts each point back to c as its event is sent.
		Point start = SwingUtilities.convertPoint(c, x, y, target);
		mouse(c, MouseEvent.MOUSE_MOVED, target, start.x, start.y);
		mouse(c, MouseEvent.MOUSE_PRESSED, target, start.x, start.y);
		// One step per 4 pixels of the longer distance, and at least one, so a move under 4 pixels
		// does not divide by zero. From (10, 10) to (50, 20) that is 40 / 4 = 10 steps, each 4
		// pixels across and 1 down.
		int steps = Math.max(1, Math.max(Math.abs(tx - start.x), Math.abs(ty - start.y)) / 4);
		// The loop runs from 0 to steps inclusive, so the first drag is at the press point and the
		// last exactly at the target point.
		for (int i = 0; i <= steps; i++)
			mouse(c, MouseEvent.MOUSE_DRAGGED, target, start.x + (tx - start.x) * i / steps, start.y + (ty - start.y) * i / steps);
		mouse(c, MouseEvent.MOUSE_RELEASED, target, tx, ty);
	}

	/** A mouse event of the left button (none for a move) at a point of the target, delivered to the component. */
	public static void mouse(final Component c, final int id, final Component target, final int x, final int y) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				// The point is converted on the event thread after the events before it, so a
				// component moved by the last drag is taken where it is now.
				Point p = SwingUtilities.convertPoint(target, x, y, c);
				// The click count is 1 for a press or a release and 0 for a move or a drag.
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_MASK,
						p.x, p.y, id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_RELEASED ? 1 : 0, false));
			}
		});
	}

	public static void click(Component c) throws Exception {
		clickAt(c, c.getWidth() / 2, c.getHeight() / 2);
	}

	/** A click on a child of the component (a word of a text), delivered to the component. */
	public static void clickChild(Component parent, Component child) throws Exception {
		// The child's bounds are in the parent's coordinates, and the parent gets the click and
		// finds the word under it.
		clickAt(parent, child.getX() + child.getWidth() / 2, child.getY() + child.getHeight() / 2);
	}

	/** Something a test waits for. */
	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Polls the condition until it holds; fails after five seconds. */
	public static void waitFor(String what, Condition c) throws Exception {
		// The condition is checked every 20 milliseconds, and one that holds at the last check
		// before the deadline passes. An exception from holds ends the wait.
		for (long end = System.currentTimeMillis() + 5000; !c.holds(); Thread.sleep(20))
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
	}

	/** The index of the first flag with that value. */
	public static int index(boolean[] flags, boolean value) {
		for (int i = 0; i < flags.length; i++)
			if (flags[i] == value)
				return i;
		throw new AssertionError("no such item");
	}

	/** The first word of that segment of the text. */
	public static Word segmentWord(RichText rt, int segment) {
		for (Enumeration e = rt.getWordsOfType(RichText.T_SEGMENT); e.hasMoreElements(); ) {
			Word w = (Word) e.nextElement();
			if (w.getSegmNum() == segment)
				return w;
		}
		throw new AssertionError("no segment " + segment);
	}

	/** The blank of that name in the text. */
	public static Word blank(RichText text, String name) {
		for (Enumeration e = text.getWordsOfType(RichText.T_BLANK); e.hasMoreElements(); ) {
			Word w = (Word) e.nextElement();
			if (w.getName().equals(name))
				return w;
		}
		throw new AssertionError("no blank " + name);
	}

	/** Drags the answer by its middle to the middle of that rectangle of the target. */
	public static void dropInto(Answer a, Component target, Rectangle rc) throws Exception {
		drag(a, a.getWidth() / 2, a.getHeight() / 2, target, rc.x + rc.width / 2, rc.y + rc.height / 2);
	}

	/** Opens a blank's pull-down list with its button and clicks the line of that text. */
	public static void pick(Container practice, Component pullDown, String text) throws Exception {
		click(pullDown);
		// The list the click opens is expected as the practice's first child, and the cast fails
		// if it is not.
		DropDownList list = (DropDownList) practice.getComponent(0);
		for (Enumeration e = list.getWordsOfType(RichText.T_SEGMENT); e.hasMoreElements(); ) {
			Word w = (Word) e.nextElement();
			if (w.getText().equals(text)) {
				int x = w.getX() + w.getWidth() / 2, y = w.getY() + w.getHeight() / 2;
				mouse(list, MouseEvent.MOUSE_MOVED, list, x, y);
				clickAt(list, x, y);
				return;
			}
		}
		throw new AssertionError("no line " + text);
	}

	public static boolean playPressed(CoursePage page) {
		return page.getScripts().isPressed("mtrc_play").booleanValue();
	}

	/** The mark the web server stand-in got last for that unit. */
	public static String savedMark(String unitId) throws Exception {
		return SiteServer.get(SITE).getSavedMark(unitId);
	}
}
