package coursepage;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.After;

/** Opens pages of the sample site in the course-page stand-in and acts as the learner does. */
public abstract class PageTest {
	private final List<CoursePage> m_Pages = new ArrayList<CoursePage>();

	protected CoursePage open(String pageFile) throws Exception {
		CoursePage page = CoursePage.open(new File("site", pageFile));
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
		Point start = SwingUtilities.convertPoint(c, x, y, target);
		mouse(c, MouseEvent.MOUSE_MOVED, target, start.x, start.y);
		mouse(c, MouseEvent.MOUSE_PRESSED, target, start.x, start.y);
		int steps = Math.max(1, Math.max(Math.abs(tx - start.x), Math.abs(ty - start.y)) / 4);
		for (int i = 0; i <= steps; i++)
			mouse(c, MouseEvent.MOUSE_DRAGGED, target, start.x + (tx - start.x) * i / steps, start.y + (ty - start.y) * i / steps);
		mouse(c, MouseEvent.MOUSE_RELEASED, target, tx, ty);
	}

	/** A mouse event of the left button (none for a move) at a point of the target, delivered to the component. */
	public static void mouse(final Component c, final int id, final Component target, final int x, final int y) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				Point p = SwingUtilities.convertPoint(target, x, y, c);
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
		clickAt(parent, child.getX() + child.getWidth() / 2, child.getY() + child.getHeight() / 2);
	}
}
