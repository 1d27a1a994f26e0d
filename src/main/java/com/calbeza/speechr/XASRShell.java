package com.calbeza.speechr;

import com.calbeza.customawt.event.MPEvent;
import com.calbeza.util.ComUtil;

import java.applet.Applet;
import java.awt.event.ActionListener;

/**
 * Shell around the script-side speech recognition engine. Activates and
 * initialises the engine and forwards its callbacks to a listener.
 */
public class XASRShell {
	/**
	 * Delimiter placed after every phrase in the list string sent to the script engine, including
	 * the last one.
	 */
	protected static String Separator = "<*>";

	public static final byte SPR_NOTACTIVATED = 0;
	public static final byte SPR_OPENED = 1;
	public static final byte SPR_STARTED = 2;
	public static final byte SPR_DBOPENED = 3;
	public static final byte SPR_ACTIVATIONFAILED = 4;

	public static final byte ASRSTATE_BOOT = 0;
	public static final byte ASRSTATE_EMPTYIDLE = 1;
	public static final byte ASRSTATE_EMPTY = 2;
	public static final byte ASRSTATE_MUTE = 3;
	public static final byte ASRSTATE_IDLE = 4;
	public static final byte ASRSTATE_SLEEP = 5;
	public static final byte ASRSTATE_RUN = 6;
	public static final byte ASRSTATE_RECOVER = 7;
	public static final byte ASRSTATE_PROMPT = 8;
	public static final byte ASRSTATE_PROCESSING = 9;

	public static final byte NOTIFY_TYPE_RESULT = 1;
	public static final byte NOTIFY_TYPE_PROMPT = 2;
	public static final byte NOTIFY_TYPE_AGC = 3;

	public static final byte ASRREC_ACCURACY = 0;
	public static final byte ASRREC_ACCEPTANCE = 1;
	public static final byte ASRREC_REJECTION = 2;
	public static final byte ASRREC_GARBAGE = 3;
	public static final byte ASRREC_TSCOUNT = 4;
	public static final byte ASRREC_TIMEOUT = 5;
	public static final byte ASRREC_SENSITIVITY = 6;

	public static final int SRS_INITIALIZED = 1801;
	public static final int SRS_STATECHANGE = 1802;
	public static final int SRS_NOTIFY = 1803;
	public static final int SRS_ERROR = 1804;

	public static final byte ACC_MIN_ACCURACY = 20;
	/**
	 * Longer phrases are cut to this many characters before they reach the engine, both in
	 * single-phrase checks and in list entries.
	 */
	public static final int MAX_STR_LEN = 126;

	private ActionListener m_ISRSL;

	/**
	 * Clears the listener even if stopping fails, so no further callbacks reach the previous
	 * caller. Returns true only when the engine status reads SPR_OPENED afterwards.
	 */
	public boolean stopRecognition()
	{
		ComUtil.execScript( m_parApplet, "SR_StopRecognition", null );
      		m_ISRSL = null;
		return !(getEngStatus() != SPR_OPENED);
	}

	public XASRShell(Applet parApplet)
	{
		m_parApplet = parApplet;
	}

	/**
	 * Returns the script's numeric acceptance score narrowed to a byte. The phrase is trimmed and
	 * cut to MAX_STR_LEN first so that it matches the form used when the list was built.
	 */
	public byte phraseRecognised(String phrase, int threshold)
	{
		phrase = phrase.trim();
		if( phrase.length() > MAX_STR_LEN )
		{
			phrase = phrase.substring(0, MAX_STR_LEN);
		}

		Object oRet = ComUtil.execScript( m_parApplet, "SR_IsPhraseRecognized", new Object[] { phrase, new Long( threshold ) });
		// The script bridge returns numbers as Double, so the cast fails if the script returns
		// anything else.
		return ((Double)oRet).byteValue();
	}

    /**
     * Called when a recognizer state changes.
     *
     * @param   srsOld Old state of the ISR.
     * @param   srsNew New state of the ISR.
     */
	public void OnStateChanged(Object srsOld, Object srsNew)
	{
		byte oldState = ((Double)srsOld).byteValue();
		byte newState = ((Double)srsNew).byteValue();

		if (null != m_ISRSL )
        		m_ISRSL.actionPerformed( new MPEvent(this, SRS_STATECHANGE, "StateChanged", srsOld, srsNew, null) );
	}

    	/**
     	* Called when the engine sends a notification.
    	 *
     	*/
	public void OnNotify(Object param)
	{
		byte type = ((Double)param).byteValue();

		if (null != m_ISRSL )
		{
        		m_ISRSL.actionPerformed( new MPEvent(this, SRS_NOTIFY, "Notify", param, null, null) );
		}

	}

    /**
     * Called when the engine has been activated and initialized.
     *
     */
	public void OnEngineInitialized() {

		// Accuracy is set on every initialisation, before the listener is told that the engine is
		// ready.
		setParameter(ASRREC_ACCURACY, 600);
		System.out.print("SRS: Engine Initialized succesfully");
		if (null != m_ISRSL)
			m_ISRSL.actionPerformed( new MPEvent(this, SRS_INITIALIZED, "EngineInitialized") );
	}

    /**
     * Called when an error occurs.
     *
     */
	public void OnError(String szErrorMsg, Double errCode) {
		System.out.println("SRS: Error! Msg: " + szErrorMsg + " ErrId: " + errCode.longValue());
	}


	public boolean isSRAvailable()
	{
		Object oRet = ComUtil.execScript( m_parApplet, "SR_isSRAvailable", null );
		if(((Double)oRet).byteValue() != 1 )
		{
	        return false;
		}

    	return true;
	}

	public byte getEngStatus()
	{
		Object oRet = ComUtil.execScript( m_parApplet, "SR_Status", null );
		return ((Double)oRet).byteValue();
	}

   	private Applet m_parApplet;
	public void dispose()
	{
		ComUtil.execScript( m_parApplet, "SR_Deactivate", null );
	}

	/**
	 * Returns false for a null list or when the engine status is not SPR_STARTED afterwards. The
	 * listener is stored before recognition starts so that early callbacks are delivered.
	 */
	public boolean startRecFromList(String[] rgPhrases, ActionListener iSRSLNotify, String szRecFile)
	{
		if( null == rgPhrases )
			return false;

        String szPhrase = "";
        boolean bDifferentiateAll = false;

	   	for( int i = 0; i < rgPhrases.length; i++ )
		{
        	String szTrimmed = rgPhrases[i].trim();
			if( szTrimmed.length() <= MAX_STR_LEN )
	        {
            	szPhrase += szTrimmed + Separator;
       		}
       		else
       		{
            	szPhrase += szTrimmed.substring(0, MAX_STR_LEN) + Separator;
        	}

        	// A single entry longer than 25 characters, measured before truncation, switches the
        	// whole list to the long-phrase parameter set.
        	if( szTrimmed.length() > 25 )
            	bDifferentiateAll = true;
		}

		// pad short lists with filler phrases
		if( rgPhrases.length < 3 )
		{
        	// With fewer than three entries, two extra phrases are appended, so a one-phrase list
        	// is sent as three entries.
        	szPhrase += "govorite gromche vas ne slishno" + Separator + "volno" + Separator;
		}

       	m_ISRSL = iSRSLNotify;

		if( bDifferentiateAll ) // relatively long phrases
		{
			setParameter( ASRREC_TSCOUNT,    1000 );
			setParameter( ASRREC_ACCEPTANCE,   800 );
			setParameter( ASRREC_REJECTION,    110 );
			setParameter( ASRREC_TIMEOUT,       15 );
		}
		else
		{
			setParameter( ASRREC_TSCOUNT,     500 );
			setParameter( ASRREC_ACCEPTANCE,  4000 );
        	setParameter( ASRREC_REJECTION,   80 );
        	setParameter( ASRREC_TIMEOUT,     25 );
		}

	    ComUtil.execScript( m_parApplet, "SR_RecognizeFromList", new Object[] { szPhrase, szRecFile });

    	if( getEngStatus() != SPR_STARTED )
        	return false;

   		return true;
	}

	public void setParameter(byte byAttribute, int iValue)
	{
		ComUtil.execScript( m_parApplet, "SR_SetParameter", new Object[] {new Long(byAttribute), new Long(iValue)});
  	}

}
