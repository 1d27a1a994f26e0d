package coursepage;

import java.applet.Applet;
import java.awt.Dimension;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

/**
 * Stand-in for the course page's tracker (the seek bar beside the media player, named by the
 * page's tracker variable, "TrackerLite") and for the Flash slide show that takes it over in slide
 * mode. The tracker is a scroll bar on the page: the applet sets its maximum, step and value, and
 * reads the value; when the learner moves it, the applet named in setMaxTracker is told with
 * onTrackerValueChanged(value, change), the change being 1 for a click on the track, 2 for an
 * arrow and 3 for a drag. A value the applet sets tells nobody.
 */
public class Tracker implements AdjustmentListener {
	private final CoursePage m_Page;
	private Scrollbar m_Bar;
	private String m_sApplet;
	private String m_sFlash;

	Tracker(CoursePage page) {
		m_Page = page;
		String name = page.getVar("tracker");
		if (name == null)
			return;
		m_Bar = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0, 1);
		m_Bar.setPreferredSize(new Dimension(200, 18));
		m_Bar.setEnabled(false);
		m_Bar.addAdjustmentListener(this);
		page.m_Bar.add(m_Bar);
		page.m_Controls.put(name, m_Bar);
	}

	/** The parameters the applet gave initFlash, or null when it did not call it. */
	public String getFlashParams() {
		return m_sFlash;
	}

	public void adjustmentValueChanged(AdjustmentEvent e) {
		int type = e.getAdjustmentType();
		int change = type == AdjustmentEvent.TRACK ? 3 : type == AdjustmentEvent.BLOCK_INCREMENT || type == AdjustmentEvent.BLOCK_DECREMENT ? 1 : 2;
		Applet applet = m_Page.getApplet(m_sApplet == null ? "" : m_sApplet);
		if (applet != null)
			CoursePage.invoke(applet, "onTrackerValueChanged", new Object[] {Integer.valueOf(e.getValue()), Integer.valueOf(change)});
	}

	// the page's script functions

	/** True once the page's tracker is there. */
	public Boolean getTrackerObject() {
		return Boolean.valueOf(m_Bar != null);
	}

	public void setMaxTracker(String applet, String name, Integer max) {
		m_sApplet = applet;
		m_Bar.setValues(0, 1, 0, max.intValue() + 1);
	}

	public void setTrackerLargeChange(String name, Integer step) {
		m_Bar.setBlockIncrement(Math.max(1, step.intValue()));
	}

	public void setTrackerValue(String name, Integer value, Boolean repaint, Boolean commit) {
		m_Bar.setValue(value.intValue());
	}

	public Double getTrValue(String name) {
		return Double.valueOf(m_Bar.getValue());
	}

	/** Lets the learner use the tracker once the media is open. */
	public void setTrElementsEnable(Boolean enable) {
		m_Bar.setEnabled(enable.booleanValue());
	}

	/** Starts the slide show: filename=..;slides=N;s1=..&..;Segments=M;Seg1=<frame>&..; without it the data is missing. */
	public void initFlash(String params) {
		m_sFlash = params;
	}

	public void initFlash() {
		m_sFlash = null;
	}
}
