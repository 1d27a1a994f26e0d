package coursepage;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Stand-in for the scripts of a course page: the page's lists (units, interaction types,
 * instructions), its buttons (Check Answer, See Answer, Restart, See Text, See Explanation) and
 * the choice of exercise, and the See Text window. Its public methods are the script functions
 * the applets call; a page file declares its lists and buttons as script variables.
 */
public class PageScripts {
	/** The page's buttons that stay pressed until clicked again. */
	static final String TOGGLES = "|CheckAnswer|SeeAnswer|mtrc_play|";

	private final CoursePage m_Page;
	private boolean m_bLoading = true;
	private final List<CoursePage> m_Windows = new ArrayList<CoursePage>();

	PageScripts(CoursePage page) {
		m_Page = page;
	}

	void addControls(Panel bar) {
		String buttons = m_Page.getVar("buttons");
		for (StringTokenizer st = new StringTokenizer(buttons == null ? "" : buttons, "|"); st.hasMoreTokens(); ) {
			final String id = st.nextToken();
			String label = id.replaceAll("([a-z])([A-Z])", "$1 $2");
			if (TOGGLES.indexOf("|" + id + "|") != -1)
				m_Page.addToggle(id, label).addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						forward(id, e.getStateChange() == ItemEvent.SELECTED);
					}
				});
			else
				m_Page.addButton(id, label).addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						userClick(id);
					}
				});
		}
		String list = m_Page.getVar("interactionList");
		if (list != null && list.indexOf('|') != -1) {
			final Choice ch = m_Page.addChoice("Practice");
			for (StringTokenizer st = new StringTokenizer(list, "|"); st.hasMoreTokens(); )
				ch.add(st.nextToken());
			ch.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					choosePractice(ch.getSelectedIndex());
				}
			});
		}
		m_Page.showStatus("Loading...");
	}

	/** A click on the page's button: a toggle changes its state; the applet is told. */
	void userClick(String id) {
		Component c = m_Page.getControl(id);
		if (c == null || !c.isEnabled())
			return;
		boolean pressed = false;
		if (c instanceof Checkbox) {
			pressed = !((Checkbox) c).getState();
			((Checkbox) c).setState(pressed);
		}
		forward(id, pressed);
	}

	void choosePractice(int index) {
		Choice ch = (Choice) m_Page.getControl("Practice");
		if (ch != null)
			ch.select(index);
		m_bLoading = true;
		m_Page.showStatus("Loading...");
		m_Page.callApplet("getPractice", Integer.valueOf(index));
	}

	/**
	 * Hands a button's new state to the applet, as the page's button handler does. An exercise
	 * applet without onBtnClick is driven by the script itself: checkAnswer and seeAnswer (false
	 * shows, true undoes), restart after releasing both toggles, each toggle disabling the other.
	 */
	void forward(String id, boolean pressed) {
		if (m_Page.appletHas("onBtnClick", 2))
			m_Page.callApplet("onBtnClick", id, Boolean.valueOf(pressed));
		else if (id.equals("CheckAnswer") || id.equals("SeeAnswer")) {
			setEnabled(id.equals("CheckAnswer") ? "SeeAnswer" : "CheckAnswer", Boolean.valueOf(!pressed));
			m_Page.callApplet(id.equals("CheckAnswer") ? "checkAnswer" : "seeAnswer", Boolean.valueOf(!pressed));
		} else if (id.equals("Restart")) {
			for (String t : new String[] {"CheckAnswer", "SeeAnswer"})
				if (isPressed(t).booleanValue())
					onBtnClick(t, Boolean.FALSE);
			m_Page.callApplet("restart");
		}
	}

	/** True from the page's opening or the choice of an exercise until the applet calls endLoading. */
	public boolean isLoading() {
		return m_bLoading;
	}

	/** The windows the page opened (See Text, See Explanation), the last one at the end. */
	public List<CoursePage> getWindows() {
		return m_Windows;
	}

	void closeWindows() {
		for (CoursePage w : m_Windows)
			w.close();
	}

	private Component control(String id) {
		Component c = m_Page.getControl(id);
		if (c == null)
			throw new IllegalArgumentException("the page has no button " + id);
		return c;
	}

	// the page's script functions

	public String getUnitList() {
		return m_Page.getVar("unitList");
	}

	public String getInteractionList() {
		return m_Page.getVar("interactionList");
	}

	public String getInstructionList() {
		return m_Page.getVar("instructionList");
	}

	public void endLoading() {
		m_bLoading = false;
		m_Page.showStatus("");
	}

	public void setEnabled(String id, Boolean enabled) {
		control(id).setEnabled(enabled.booleanValue());
	}

	public Boolean isEnabled(String id) {
		return Boolean.valueOf(control(id).isEnabled());
	}

	public Boolean isPressed(String id) {
		Component c = control(id);
		return Boolean.valueOf(c instanceof Checkbox && ((Checkbox) c).getState());
	}

	/** What a click does: sets the button's state and hands it to the applet. */
	public void onBtnClick(String id, Boolean pressed) {
		Component c = control(id);
		if (c instanceof Checkbox)
			((Checkbox) c).setState(pressed.booleanValue());
		forward(id, pressed.booleanValue());
	}

	public Boolean getBtnState(String id) {
		return isPressed(id);
	}

	/** Shows the button pressed or released; with fireEvent the applet is told, as by a click. */
	public void setBtnState(String id, Boolean pressed, Boolean fireEvent, Boolean repaint) {
		Component c = control(id);
		if (c instanceof Checkbox)
			((Checkbox) c).setState(pressed.booleanValue());
		if (fireEvent.booleanValue())
			forward(id, pressed.booleanValue());
	}

	/** Opens the See Text window (the page named by textWindow, with TextImg) showing the text. */
	public void openSeeText(String text, String title) throws Exception {
		openTextWindow(text, title == null ? "" : title, true);
	}

	public void openExplWindow(String text, String caption, Boolean withCaption) throws Exception {
		openTextWindow(text, caption, withCaption.booleanValue());
	}

	private void openTextWindow(String text, String caption, boolean withCaption) throws IOException, InterruptedException {
		String name = m_Page.getVar("textWindow");
		CoursePage w = CoursePage.open(new File(m_Page.m_PageFile.getParentFile(), name == null ? "seetext.html" : name));
		m_Windows.add(w);
		w.waitStarted().callApplet("setText", text, caption, Boolean.valueOf(withCaption));
	}
}
