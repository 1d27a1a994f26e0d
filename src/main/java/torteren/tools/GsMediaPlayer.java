/*
 * Wraps a media player that lives in the page behind an AWT component. Commands go out through
 * ComUtil.execScript on the parent applet, and each call passes the component's name first so the
 * script side can tell which player is meant. The page calls back into the state-change and
 * end-of-stream methods, in plain int and Integer forms. These record the open, ready and play
 * states locally and forward only an event-type code to registered ActionListeners. Play, stop,
 * pause, setFile and setPosition then ask the script's hasError to decide what they return.
 */
package torteren.tools;

import com.calbeza.customawt.event.MPEvent;
import com.calbeza.util.ComUtil;

import java.applet.Applet;
import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.event.ActionListener;

public class GsMediaPlayer extends Component{
	
	/**
	 * Event-type codes reach listeners as the decimal string in the MPEvent command, so
	 * PLAY_STATE_CHANGED arrives as "2".
	 */
	public final static int END_OF_STREAM = 0;
	public final static int READY_STATE_CHANGED = 1;
	public final static int PLAY_STATE_CHANGED = 2;
	public final static int OPEN_STATE_CHANGED = 3;
	public final static int POSITION_CHANGED = 4;	
	
	//open states
	public final static byte MMP_OPENSTATECLOSED = 0;
	public final static byte MMP_OPENSTATELOADINGASX = 1;
	public final static byte MMP_OPENSTATELOADINGNSC = 2;
	public final static byte MMP_OPENSTATELOCATING = 3;
	public final static byte MMP_OPENSTATECONNECTING = 4;	
	public final static byte MMP_OPENSTATEOPENING = 5;
	public final static byte MMP_OPENSTATEOPEN = 6;
	
	public final static byte MMP_READYSTATEUNINIT = 0;	
	public final static byte MMP_READYSTATELOADING = 1;	
	public final static byte MMP_READYSTATEINTERACTIVE = 3;
	public final static byte MMP_READYSTATECOMPLETE = 4;
		
	public final static byte MMP_PLAYSTATESTOPPED = 0;
	public final static byte MMP_PLAYSTATEPAUSED = 1;
	public final static byte MMP_PLAYSTATEPLAYING = 2;
	public final static byte MMP_PLAYSTATEWAITING = 3;
	public final static byte MMP_PLAYSTATESCANFF = 4;
	public final static byte MMP_PLAYSTATESCANRF = 5;
	public final static byte MMP_PLAYSTATESKIPF = 6;
	public final static byte MMP_PLAYSTATESKIPR = 7;
	public final static byte MMP_PLAYSTATECLOSED = 8;
	
	public static final byte MMP_FULLSCREEN = 3;
	
	private byte m_btOpenState = MMP_OPENSTATECLOSED;
	private byte m_btReadyState = MMP_READYSTATEUNINIT;
	/**
	 * -1 means no play state has been reported yet. Because it differs from MMP_PLAYSTATESTOPPED,
	 * stop and pause still send their command before the first callback.
	 */
	private byte m_btPlayState = -1;
	private Applet parent;
	private String m_strFN = "";
	/**
	 * -1 marks the duration as unknown, and setFile and openFile reset it to that value.
	 */
	private double m_dbDuration = -1;
	private ActionListener m_ActionListener;
	
	/**
	 * The duration is fetched from the script while the cached value is -1 or 0. If the script
	 * returns null, -1 is kept and returned.
	 */
	public double getDuration(){
		if (m_dbDuration == -1 || m_dbDuration == 0){
			Object obj = ComUtil.execScript(parent,"getDuration",new Object[]{getName()});
			if (obj != null)
				m_dbDuration = (Double)obj;
		}
		return m_dbDuration;
	}
	
	/**
	 * The script stop is skipped only when the last reported state is stopped. The result still
	 * depends on hasError either way.
	 */
	public boolean stop(){
		if (m_btPlayState != MMP_PLAYSTATESTOPPED){
			ComUtil.execScript(parent,"stop",new Object[]{getName()});
		}
		if (hasError())
			return false;
		else
			return true;
	}
	
	public void OpenStateChange(int lOldState, int lNewState){
		m_btOpenState = (byte)lNewState;
		NotifyListeners(OPEN_STATE_CHANGED,lOldState,m_btOpenState);
	}
	
	public void PlayStateChange(int lOldState, int lNewState){
		m_btPlayState = (byte)lNewState;
		NotifyListeners(PLAY_STATE_CHANGED,m_btPlayState,lOldState);
	}	
	
	public byte getOpenState(){
		return m_btOpenState;
	}
	
	public void EndOfStream(int reason){
		NotifyListeners(GsMediaPlayer.END_OF_STREAM,reason,-1);
	}
	
	// only the event type is passed on to the listeners
	private void NotifyListeners(int eventType, int pValue1, int pValue2){
		if (m_ActionListener != null){
			m_ActionListener.actionPerformed(new MPEvent(this,1600,eventType+""));
		}
	}

	public void NPOpenStateChange(Integer lOldState, Integer lNewState){
		m_btOpenState = (byte)lNewState.intValue();
		NotifyListeners(OPEN_STATE_CHANGED, lOldState, m_btOpenState);
	}

	public boolean play(){
		return play(-1,-1);
	}
	
	/**
	 * The range is checked only against the duration. For example, with a duration of 120,
	 * play(10, 130) fails because end > duration. While the duration is unknown (-1), play() fails
	 * because start -1 >= -1. Otherwise -1 bounds are passed unchanged to setSelectedSE before
	 * play.
	 */
	public boolean play(double start, double end){
		if (hasError()){
			return false;
		}
		double duration = getDuration();
		if (end > duration || start >= duration || duration == 0)
			return false;
		
		ComUtil.execScript(parent,"setSelectedSE",new Object[]{getName(),new Double(start), new Double(end)});		
		ComUtil.execScript(parent,"play",new Object[]{getName()});
		if (hasError()){
			return false;
		}else
			return true;
	}
	
	public void NPPlayStateChange(Integer lOldState, Integer lNewState){
		m_btPlayState = (byte)lNewState.intValue();
		NotifyListeners(PLAY_STATE_CHANGED, m_btPlayState, lOldState);
	}

	public byte getReadyState(){
		return m_btReadyState;
	}
	
	public void AutoRewind(boolean autoRewind){
		ComUtil.execScript(parent,"AutoRewind",new Object[]{getName(),new Boolean(autoRewind)});
	}
	
	public void AutoStart(boolean autoStart){
		ComUtil.execScript(parent,"AutoStart",new Object[]{getName(),new Boolean(autoStart)});
	}
	
	public void AllowChangeDisplaySize(boolean allowChange){
		ComUtil.execScript(parent,"AllowChangeDisplaySize",new Object[]{getName(),new Boolean(allowChange)});
	}
	
	public boolean pause(){
		if (m_btPlayState != MMP_PLAYSTATESTOPPED){
			ComUtil.execScript(parent,"pause",new Object[]{getName()});
		}
		if (hasError())
			return false;
		else
			return true;
	}
	
	public void setDisplaySize(int pSize){
		ComUtil.execScript(parent,"setDisplaySize",new Object[]{getName(),new Integer(pSize)});
	}

	public void NPReadyStateChange(Integer lNewState){
		m_btReadyState = lNewState.byteValue();
		NotifyListeners(READY_STATE_CHANGED,m_btReadyState,-1);
	}
	
	/**
	 * A playing file is stopped first. A name that matches the current one, ignoring case, returns
	 * true without reloading. On error, the stored name and cached duration stay unchanged.
	 */
	public boolean setFile(String pFN){
		if (m_strFN.length() > 0)
			if (getPlayBackState() == MMP_PLAYSTATEPLAYING)
				stop();

		if (m_strFN.equalsIgnoreCase(pFN))
			return true;
		else
			ComUtil.execScript(parent,"setNewFile",new Object[]{getName(),pFN});
		
		if (hasError()){
			return false;
		}else{
			m_strFN = pFN;
			m_dbDuration = -1;
			return true;
		}
	}
	
	/**
	 * Unlike setFile, this neither stores the file name nor checks hasError. It only clears the
	 * cached duration.
	 */
	public void openFile(String pFN){
		ComUtil.execScript(parent,"openNewFile",new Object[]{getName(),pFN});
		m_dbDuration = -1;
	}	
	
	/**
	 * The name "default" identifies this player in every script call until setName changes it.
	 */
	public GsMediaPlayer(Applet parent){
		this.parent = parent;
		setName("default");
	}		
	
	public byte getPlayBackState(){
		return m_btPlayState;
	}

	/**
	 * A null reply counts as an error, so every checked command fails if the script gives no
	 * answer.
	 */
	private boolean hasError(){
		Object obj = ComUtil.execScript(parent,"hasError",new Object[]{getName()});
		if (obj != null)
			return ((Boolean)obj).booleanValue();
		return true;
	}

	public void showAllMPBoxex(boolean show){
		ComUtil.execScript(parent,"showAllMPBoxex",new Object[]{getName(),new Boolean(show)});
	}

	public void NPEndOfStream(Integer lReason){
		NotifyListeners(GsMediaPlayer.END_OF_STREAM,lReason,-1);
	}

	public void removeActionListener(ActionListener l){
		m_ActionListener = AWTEventMulticaster.remove(m_ActionListener, l);		
	}

	public void AutoSize(boolean autoSize){
		ComUtil.execScript(parent,"AutoSize",new Object[]{getName(),new Boolean(autoSize)});
	}

	public void ReadyStateChange(int lNewState){
		m_btReadyState = (byte)lNewState;
		NotifyListeners(READY_STATE_CHANGED,m_btReadyState,-1);
	}

	/**
	 * Prints whatever getError returns to standard output.
	 */
	public void Error(){
		System.out.println(ComUtil.execScript(parent,"getError",new Object[]{getName()}));
	}

	public void addActionListener(ActionListener l){
		m_ActionListener = AWTEventMulticaster.add(m_ActionListener, l);
	}

	/**
	 * Seeking needs the complete ready state and a position from above -1 up to below the
	 * duration. For example, with a duration of 60, setPosition(60) returns false, while
	 * setPosition(0) stops playback and then seeks.
	 */
	public boolean setPosition(double pPosition){
		if (m_btReadyState == MMP_READYSTATECOMPLETE && pPosition > -1 && pPosition < getDuration()){
			stop();
			ComUtil.execScript(parent,"setPosition",new Object[]{getName(),new Double(pPosition)});
			if (hasError()){
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns -1 when the script gives no value.
	 */
	public double getPosition(){
		Object obj = ComUtil.execScript(parent,"getPosition",new Object[]{getName()});
		if (obj != null)
			return ((Double)obj).doubleValue();
		else
			return -1;
	}
	
	/**
	 * Forwards to the script function setMPEnabled.
	 */
	public void setEnabled(boolean enabled){
		ComUtil.execScript(parent,"setMPEnabled",new Object[]{getName(),new Boolean(enabled)});
	}
	
	public String getFileName(){
		return m_strFN;
	}
	
	
}
