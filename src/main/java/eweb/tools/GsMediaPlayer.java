/*
 * Wraps a media player that lives in the page's script as an AWT component: each command goes
 * through ComUtil.execScript on the parent applet, and the component's name is always passed first
 * so the script can find the player. Callback methods, the plain ones taking int and the
 * NP-prefixed ones taking Integer, store the open, ready or play state and then notify listeners.
 * The duration is cached until a new file is set or opened. Most commands report success by asking
 * the script hasError afterwards.
 */
package eweb.tools;

import com.calbeza.customawt.event.MPEvent;
import com.calbeza.util.ComUtil;

import java.applet.Applet;
import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.event.ActionListener;

// messages to listeners
public class GsMediaPlayer extends Component {
	
	/**
	 * Event type codes, delivered to listeners as the action command string of the MPEvent, so
	 * PLAY_STATE_CHANGED arrives as "2".
	 */
	public static final int END_OF_STREAM = 0;
	public static final int READY_STATE_CHANGED = 1;
	public static final int PLAY_STATE_CHANGED = 2;
	public static final int OPEN_STATE_CHANGED = 3;
	public static final int POSITION_CHANGED = 4;
	
	// media player OpenState
	public static final byte MMP_OPENSTATECLOSED = 0;
	public static final byte MMP_OPENSTATELOADINGASX = 1;
	public static final byte MMP_OPENSTATELOADINGNSC = 2;
	public static final byte MMP_OPENSTATELOCATING = 3;
	public static final byte MMP_OPENSTATECONNECTING = 4;
	public static final byte MMP_OPENSTATEOPENING = 5;
	public static final byte MMP_OPENSTATEOPEN = 6;
	
	//media player readystate
	public static final byte MMP_READYSTATEUNINIT = 0;
	public static final byte MMP_READYSTATELOADING = 1;
	public static final byte MMP_READYSTATEINTERACTIVE = 3;
	public static final byte MMP_READYSTATECOMPLETE = 4;
	
	// media play state
	public static final byte MMP_PLAYSTATESTOPPED = 0;
	public static final byte MMP_PLAYSTATEPAUSED = 1;
	public static final byte MMP_PLAYSTATEPLAYING = 2;
	public static final byte MMP_PLAYSTATEWAITING = 3;
	public static final byte MMP_PLAYSTATESCANFF = 4;
	public static final byte MMP_PLAYSTATESCANRF = 5;
	public static final byte MMP_PLAYSTATESKIPF = 6;
	public static final byte MMP_PLAYSTATESKIPR = 7;
	public static final byte MMP_PLAYSTATECLOSED = 8;
	
	//media player full screen
	public static final byte MMP_FULLSCREEN = 3;

	private byte m_btOpenState = MMP_OPENSTATECLOSED;
	private byte m_btReadyState = MMP_READYSTATEUNINIT;
	/**
	 * -1 means no play-state callback has arrived yet; because it differs from
	 * MMP_PLAYSTATESTOPPED, stop and pause still forward to the script before the first callback.
	 */
	private byte m_btPlayState = -1;
	
	private Applet parent;
	
	private String m_strFN = "";
	
	/**
	 * -1 marks an unknown duration; it is reset to -1 whenever a file is set or opened.
	 */
	private double m_dbDuration = -1;
	
	private ActionListener m_ActionListener;
	
	
	public double getDuration() {
		
		// A cached value of 0 is treated like -1, so a zero duration is asked of the script again
		// on every call.
		if (m_dbDuration != -1 && m_dbDuration != 0) {
			return m_dbDuration;
		}
		
		Object oRet = ComUtil.execScript(parent, "getDuration", new Object[]{getName()});
		
		if (oRet != null) {
			// The script must return a Double here; a null result leaves the old value, so the
			// method returns -1 until the script answers.
			m_dbDuration = ((Double) oRet).doubleValue();
		}
		
		return m_dbDuration;
		
	}
	
	public boolean stop() {
		
		if (m_btPlayState != MMP_PLAYSTATESTOPPED) {
			ComUtil.execScript(parent, "stop", new Object[]{getName()});
		}
		
		return !hasError();
		
	}
	
	public void OpenStateChange(int oldState, int newState) {
		m_btOpenState = (byte) newState;
		NotifyListeners(OPEN_STATE_CHANGED, oldState, m_btOpenState);
		
	}
	
	public void PlayStateChange(int oldState, int newState) {
		
		m_btPlayState = (byte) newState;
		NotifyListeners(PLAY_STATE_CHANGED, m_btPlayState, oldState);
		
	}
	
	
	public byte getOpenState() {
		return m_btOpenState;
	}
	
	public void EndOfStream(int result) {
		NotifyListeners(END_OF_STREAM, result, -1);
	}
	
	/**
	 * Only i_type reaches listeners, as id 1600 with the type as command; the state arguments are
	 * dropped, so listeners read state through getOpenState, getReadyState and getPlayBackState.
	 */
	private void NotifyListeners(int i_type, int i_NewState, int i_OldState) {
		if (m_ActionListener != null) {
			m_ActionListener.actionPerformed(new MPEvent(this, 1600, String.valueOf(i_type)));
		}
	}
	
	public void NPOpenStateChange(Integer oldState, Integer newState) {
		m_btOpenState = (byte) newState.intValue();
		NotifyListeners(OPEN_STATE_CHANGED, oldState, m_btOpenState);
	}
	
	
	public boolean play() {
		// The -1 bounds are passed on to setSelectedSE unchanged.
		return play(-1, -1);
	}
	
	public boolean play(double d_From, double d_To) {
		
		if (hasError()) {
			return false;
		}
		
		double d_Dur = getDuration();
		
		// With duration 120, play(30, 150) fails and play(30, 90) plays; with an unknown duration
		// of -1, play() fails because its start of -1 is >= -1.
		if (d_To > d_Dur || d_From >= d_Dur || d_Dur == 0) {
			return false;
		}
		
		// The selection is set before play so the range applies to this playback.
		ComUtil.execScript(parent, "setSelectedSE", new Object[]{getName(), new Double(d_From), new Double(d_To)});
		ComUtil.execScript(parent, "play", new Object[]{getName()});
		return !hasError();
	}
	
	
	public void NPPlayStateChange(Integer oldState, Integer newState) {
		m_btPlayState = (byte) newState.intValue();
		NotifyListeners(PLAY_STATE_CHANGED, m_btPlayState, oldState);
	}
	
	public byte getReadyState() {
		return m_btReadyState;
	}
	
	public void AutoRewind(boolean b_CanAutoRewind) {
		ComUtil.execScript(parent, "AutoRewind", new Object[]{getName(), new Boolean(b_CanAutoRewind)});
	}
	
	public void AutoStart(boolean b_CanAutoStart) {
		
		ComUtil.execScript(parent, "AutoStart", new Object[]{getName(), new Boolean(b_CanAutoStart)});
		
	}
	
	public void AllowChangeDisplaySize(boolean b_CanChange) {
		ComUtil.execScript(parent, "AllowChangeDisplaySize", new Object[]{getName(), new Boolean(b_CanChange)});
	}
	
	
	public boolean pause() {
		
		if (m_btPlayState != MMP_PLAYSTATESTOPPED) {
			ComUtil.execScript(parent, "pause", new Object[]{getName()});
		}
		
		return !hasError();
	}
	
	public void setDisplaySize(int iSize) {
		ComUtil.execScript(parent, "setDisplaySize", new Object[]{getName(), new Integer(iSize)});
	}
	
	
	public void NPReadyStateChange(Integer ReadyState) {
		m_btReadyState = (byte) ReadyState.intValue();
		NotifyListeners(READY_STATE_CHANGED, m_btReadyState, -1);
	}
	
	public boolean setFile(String sFName) {
		
		// The stop happens before the same-name check, so setting the current file again while it
		// plays stops it and still returns true.
		if (m_strFN.length() > 0) {
			if (getPlayBackState() == MMP_PLAYSTATEPLAYING) {
				stop();
			}
		}
		
		// Names are compared ignoring case; a match skips reloading.
		if (m_strFN.equalsIgnoreCase(sFName)) {
			return true;
		}
		
		ComUtil.execScript(parent, "setNewFile", new Object[]{getName(), sFName});
		
		if (hasError()) {
			return false;
		}
		
		// The name and duration cache change only after the script reports no error.
		m_strFN = sFName;
		m_dbDuration = -1;
		return true;
		
	}
	
	public void openFile(String sFName) {
		
		ComUtil.execScript(parent, "openNewFile", new Object[]{getName(), sFName});
		// No error check here, and m_strFN is not updated, so getFileName keeps the name from the
		// last setFile.
		m_dbDuration = -1;
	}
	
	public GsMediaPlayer(Applet parent) {
		
		this.parent = parent;
		// The name is the key sent with every script call; give each instance its own name with
		// setName before use.
		setName("default");
		
	}
	
	
	public byte getPlayBackState() {
		return m_btPlayState;
	}
	
	private boolean hasError() {
		
		// A null reply counts as an error, so commands report failure when the script gives no
		// answer.
		Object oRet = ComUtil.execScript(parent, "hasError", new Object[]{getName()});
		
		if (oRet != null) {
			return ((Boolean) oRet).booleanValue();
		}
		
		return true;
	}
	
	/**
	 * @param b_show
	 * show component's toolbar or not
	 */
	public void showAllMPBoxex(boolean b_show) {
		ComUtil.execScript(parent, "showAllMPBoxex", new Object[]{getName(), new Boolean(b_show)});
	}
	
	
	
	public void NPEndOfStream(Integer Result) {
		NotifyListeners(END_OF_STREAM, Result.intValue(), -1);
	}
	
	public void removeActionListener(ActionListener listener) {
		m_ActionListener = AWTEventMulticaster.remove(m_ActionListener, listener);
	}
	
	
	public void AutoSize(boolean b_CanAutoSize) {
		ComUtil.execScript(parent, "AutoSize", new Object[]{getName(), new Boolean(b_CanAutoSize)});
	}
	
	
	public void ReadyStateChange(int ReadyState) {
		m_btReadyState = (byte) ReadyState;
		NotifyListeners(READY_STATE_CHANGED, m_btReadyState, -1);
	}
	
	
	public void Error() {
		Object oRet = ComUtil.execScript(parent, "getError", new Object[]{getName()});
		// The script's error object is printed to standard output and not returned.
		System.out.println(oRet);
	}
	
	
	
	public void addActionListener(ActionListener listener) {
		m_ActionListener = AWTEventMulticaster.add(m_ActionListener, listener);
	}
	
	public boolean setPosition(double dPos) {
		
		// Seeking is refused until the ready state is MMP_READYSTATECOMPLETE (4).
		if (m_btReadyState != MMP_READYSTATECOMPLETE) {
			return false;
		}
		
		// With duration 60, setPosition(10) stops playback and seeks, while setPosition(60)
		// returns false without touching the player.
		if (dPos > -1 && dPos < getDuration()) {
			stop();
			ComUtil.execScript(parent, "setPosition", new Object[]{getName(), new Double(dPos)});
			return !hasError();
		}
		
		return false;
	}
	
	public double getPosition() {
		
		Object oRet = ComUtil.execScript(parent, "getPosition", new Object[]{getName()});
		
		if (oRet != null) {
			return ((Double) oRet).doubleValue();
		}
		
		// -1 when the script returns null.
		return -1;
	}
	
	public void setEnabled(boolean b_enable) {
		// super.setEnabled is not called, so Component.isEnabled() does not change.
		ComUtil.execScript(parent, "setMPEnabled", new Object[]{getName(), new Boolean(b_enable)});
	}
	
	/**
	 * @return the name of the file last set with setFile
	 */
	
	public String getFileName() {
		return m_strFN;
	}
	
}
