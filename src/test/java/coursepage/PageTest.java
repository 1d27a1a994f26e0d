package coursepage;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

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

	public static void click(Component c) throws Exception {
		clickAt(c, c.getWidth() / 2, c.getHeight() / 2);
	}

	/** A click on a child of the component (a word of a text), delivered to the component. */
	public static void clickChild(Component parent, Component child) throws Exception {
		clickAt(parent, child.getX() + child.getWidth() / 2, child.getY() + child.getHeight() / 2);
	}
}
