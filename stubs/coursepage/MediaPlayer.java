package coursepage;

import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in for the media player embedded in the course page (a Windows Media Player control with
 * the page's script functions around it). It makes no sound and shows no picture: it opens the
 * file the applet names, served by the site's web server, takes the duration from the file itself
 * (WAV data, whatever its name), and moves the position in real time while it plays the selected
 * range. Like the page, it tells the applet's player (getPlayerForName) of the open, ready and
 * play states, of errors and of the end of the stream. The script functions take the player's
 * name first; numbers go back as Double, flags as Boolean.
 */
public class MediaPlayer {
	private final CoursePage m_Page;
	private String m_sName = "MediaPlayer";
	private String m_sFile;
	private String m_sError = "";
	private double m_dDuration;
	private double m_dPos;
	private double m_dFrom = -1, m_dTo = -1;
	private double m_dEnd;
	private long m_lStart;
	private boolean m_bPlaying;
	private int m_iPlay;
	private int m_iOpenState, m_iPlayState;

	MediaPlayer(CoursePage page) {
		m_Page = page;
	}

	/** Tells the applet's player of an event, as the page's event handlers do. */
	private void report(String event, Object... args) {
		Object player = m_Page.appletHas("getPlayerForName", 1) ? m_Page.callApplet("getPlayerForName", m_sName) : null;
		if (player != null)
			CoursePage.invoke(player, event, args);
	}

	private void open(String name, String file) {
		stop(name);
		int old;
		synchronized (this) {
			m_sFile = file;
			m_sError = "";
			m_dDuration = 0;
			m_dPos = 0;
			m_dFrom = m_dTo = -1;
			try {
				AudioFileFormat f = AudioSystem.getAudioFileFormat(new URL(m_Page.getCodeBase(), file));
				m_dDuration = f.getFrameLength() / (double) f.getFormat().getFrameRate();
			} catch (Exception e) {
				m_sError = "cannot open " + file + ": " + e;
			}
			old = m_iOpenState;
			m_iOpenState = m_sError.length() == 0 ? 6 : 0;
		}
		if (m_iOpenState == 0) {
			report("Error");
			return;
		}
		report("OpenStateChange", Integer.valueOf(old), Integer.valueOf(6));
		report("ReadyStateChange", Integer.valueOf(4));
	}

	/** The current position in seconds; while playing, the time since the start added. */
	private double position() {
		if (!m_bPlaying)
			return m_dPos;
		return Math.min(m_dEnd, m_dPos + (System.currentTimeMillis() - m_lStart) / 1000.0);
	}

	/** Sets the play state and tells the applet when it changed. */
	private void playState(int state) {
		int old;
		synchronized (this) {
			old = m_iPlayState;
			m_iPlayState = state;
		}
		if (old != state)
			report("PlayStateChange", Integer.valueOf(old), Integer.valueOf(state));
	}

	// the page's script functions

	/** Opens the file at once: its states are reported before the call returns. */
	public void setNewFile(String name, String file) {
		m_sName = name;
		open(name, file);
	}

	public void openNewFile(String name, String file) {
		m_sName = name;
		open(name, file);
	}

	public synchronized Boolean hasError(String name) {
		return Boolean.valueOf(m_sError.length() != 0);
	}

	public synchronized String getError(String name) {
		return m_sError;
	}

	public synchronized Double getDuration(String name) {
		return Double.valueOf(m_dDuration);
	}

	/** The range the next play covers, in seconds; -1 leaves the start where it is, or the end at the end. */
	public synchronized void setSelectedSE(String name, Double from, Double to) {
		m_dFrom = from.doubleValue();
		m_dTo = to.doubleValue();
	}

	public synchronized Double getPosition(String name) {
		return Double.valueOf(position());
	}

	/** Moves the position; a playback goes on from there. */
	public synchronized void setPosition(String name, Double pos) {
		m_dPos = Math.max(0, Math.min(m_dDuration, pos.doubleValue()));
		if (m_bPlaying) {
			m_dEnd = Math.max(m_dEnd, m_dPos);
			run();
		}
	}

	/** Plays the selected range; at its end the applet gets EndOfStream. */
	public void play(String name) {
		synchronized (this) {
			if (m_sError.length() != 0)
				return;
			if (m_dFrom >= 0)
				m_dPos = m_dFrom;
			m_dEnd = m_dTo >= 0 ? Math.min(m_dTo, m_dDuration) : m_dDuration;
			m_dPos = Math.min(m_dPos, m_dEnd);
			run();
		}
		playState(2);
	}

	/** Plays from the position to the end of the range: a thread waits for the end and reports it. */
	private void run() {
		m_lStart = System.currentTimeMillis();
		m_bPlaying = true;
		final int play = ++m_iPlay;
		notifyAll();
		final long end = m_lStart + (long) ((m_dEnd - m_dPos) * 1000);
		Thread t = new Thread("media player") {
			public void run() {
				synchronized (MediaPlayer.this) {
					try {
						for (long left; play == m_iPlay && (left = end - System.currentTimeMillis()) > 0; )
							MediaPlayer.this.wait(left);
					} catch (InterruptedException e) {
						return;
					}
					if (play != m_iPlay)
						return;
					m_dPos = m_dEnd;
					m_bPlaying = false;
				}
				playState(0);
				report("EndOfStream", Integer.valueOf(0));
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public void stop(String name) {
		synchronized (this) {
			if (!m_bPlaying)
				return;
			m_dPos = position();
			m_bPlaying = false;
			m_iPlay++;
			notifyAll();
		}
		playState(0);
	}
}
