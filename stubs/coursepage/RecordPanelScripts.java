package coursepage;

import java.awt.Label;

/**
 * Stand-in for the scripts of a course page that holds the record-yourself panel (RecMySelf): the
 * page shows its phrase (setting phrase) and, once loaded, hands it to the panel (setText) and
 * shows the panel. playSrcSegment plays the model of the phrase (setting source, a media file of
 * the site) through the page's player, and tells the panel when it has played to its end
 * (srcPlayFinished); playSrcSegment(false) stops it.
 */
public class RecordPanelScripts {
	private final CoursePage m_Page;

	private RecordPanelScripts(CoursePage page) {
		m_Page = page;
	}

	/** Puts these scripts on a page that has a phrase to record. */
	static void install(CoursePage page) {
		if (page.getVar("phrase") == null)
			return;
		page.m_Scripts.add(new RecordPanelScripts(page));
		page.m_Bar.add(new Label("Say: " + page.getVar("phrase")));
	}

	private MediaPlayer player() {
		for (Object script : m_Page.m_Scripts)
			if (script instanceof MediaPlayer)
				return (MediaPlayer) script;
		throw new IllegalStateException("the page has no player");
	}

	public void onLoad() {
		m_Page.callApplet("setText", m_Page.getVar("phrase"));
		m_Page.callApplet("setVisible", Boolean.TRUE);
	}

	public void playSrcSegment(Boolean play) {
		final MediaPlayer mp = player();
		if (!play.booleanValue()) {
			mp.stop("Source");
			return;
		}
		mp.setNewFile("Source", m_Page.getVar("source"));
		mp.play("Source");
		new Thread("source segment") {
			public void run() {
				double end = mp.getDuration("Source").doubleValue(), last = -1, pos;
				try {
					// playing while the position moves on; stopped when it stands before the end
					while ((pos = mp.getPosition("Source").doubleValue()) < end && pos != last) {
						last = pos;
						Thread.sleep(50);
					}
				} catch (InterruptedException e) {
					return;
				}
				if (pos >= end)
					m_Page.callApplet("srcPlayFinished");
			}
		}.start();
	}
}
