package com.calbeza.speechr;

import com.calbeza.customawt.event.MPEvent;
import com.calbeza.util.ComUtil;

import java.applet.Applet;
import java.awt.event.ActionListener;

/**
 * Java-side proxy to a script-hosted speech recognizer; every call goes through ComUtil.execScript
 * on the host applet, and the On* methods receive its callbacks.
 */
public class XASRShell {
    /**
     * Joins phrases into the single string passed to SR_RecognizeFromList; every phrase, the last
     * included, is followed by it.
     */
    protected static String Separator = "<*>";
    public static final byte SPR_NOTACTIVATED           = 0;
    public static final byte SPR_OPENED                 = 1;
    public static final byte SPR_STARTED                = 2;
    public static final byte SPR_DBOPENED               = 3;
    public static final byte SPR_ACTIVATIONFAILED       = 4;
    public static final byte ASRSTATE_BOOT              = 0;
    public static final byte ASRSTATE_EMPTYIDLE         = 1;
    public static final byte ASRSTATE_EMPTY             = 2;
    public static final byte ASRSTATE_MUTE              = 3;
    public static final byte ASRSTATE_IDLE              = 4;
    public static final byte ASRSTATE_SLEEP             = 5;
    public static final byte ASRSTATE_RUN               = 6;
    public static final byte ASRSTATE_RECOVER           = 7;
    public static final byte ASRSTATE_PROMPT            = 8;
    public static final byte ASRSTATE_PROCESSING        = 9;
    public static final byte NOTIFY_TYPE_RESULT         = 1;
    public static final byte NOTIFY_TYPE_PROMPT         = 2;
    public static final byte NOTIFY_TYPE_AGC            = 3;
    public static final byte ASRREC_ACCURACY            = 0;
    public static final byte ASRREC_ACCEPTANCE          = 1;
    public static final byte ASRREC_REJECTION           = 2;
    public static final byte ASRREC_GARBAGE             = 3;
    public static final byte ASRREC_TSCOUNT             = 4;
    public static final byte ASRREC_TIMEOUT             = 5;
    public static final byte ASRREC_SENSITIVITY         = 6;
    public static final int SRS_INITIALIZED             = 1801;
    public static final int SRS_STATECHANGE             = 1802;
    public static final int SRS_NOTIFY                  = 1803;
    public static final int SRS_ERROR                   = 1804;
    public static final byte ACC_MIN_ACCURACY           = 20;
    public static final int MAX_STR_LEN                 = 126;
    private ActionListener m_ISRSL;
    private Applet m_parApplet;

    public boolean stopRecognition(){
        ComUtil.execScript(m_parApplet,"SR_StopRecognition",null);
        // Dropping the listener here means callbacks arriving after the stop are not forwarded.
        m_ISRSL = null;
        // Success means the engine reports itself back in the opened state after stopping.
        if(getEngStatus() != SPR_OPENED)
            return false;
        return true;
    }

    public XASRShell(Applet applet){
        super();
        m_parApplet = applet;
    }

    public byte phraseRecognised(String sPhrase, int iFirstWord){

        // Phrases are trimmed and clipped to the same limit used in startRecFromList, so they
        // compare with the list as sent.
        sPhrase = sPhrase.trim();
        if(sPhrase.length() > MAX_STR_LEN)
            sPhrase = sPhrase.substring(0,MAX_STR_LEN);
        Object[] pArgs = new Object[2];
        pArgs[0] = sPhrase;
        pArgs[1] = new Long(iFirstWord);

        // The script returns numbers as Double; the cast fails if it returns anything else.
        byte btRes = ((Double)ComUtil.execScript(m_parApplet,"SR_IsPhraseRecognized", pArgs)).byteValue();
        return btRes;
    }

   public void OnStateChanged(Object PrevState, Object CurrentState){
       long prevState = ((Double) PrevState).longValue();
       long currentState = ((Double) CurrentState).longValue();
       if(m_ISRSL != null)
            m_ISRSL.actionPerformed(new MPEvent(this,SRS_STATECHANGE,"StateChanged",PrevState,CurrentState,null));
   }

    public void OnNotify(Object TypeNotify){
        long typenotify = ((Double) TypeNotify).longValue();
         if(m_ISRSL != null)
            m_ISRSL.actionPerformed(new MPEvent(this,SRS_NOTIFY,"Notify",TypeNotify,null,null));
   }

    public void OnEngineInitialized(){
        // Sets the accuracy parameter on every engine initialization, before the listener is
        // notified.
        setParameter(ASRREC_ACCURACY,600);
        System.out.print("SRS: Engine Initialized succesfully");
        if(m_ISRSL != null)
            m_ISRSL.actionPerformed(new MPEvent(this,SRS_INITIALIZED,"EngineInitialized"));
    }

    public void OnError(String MSG, Double Err){
        System.out.println("SRS: Error! Msg: "+MSG+" ErrId: "+((Double)Err).longValue());
   }

    public boolean isSRAvailable(){
        byte btRes = ((Double)ComUtil.execScript(m_parApplet,"SR_isSRAvailable", null)).byteValue();
        if(btRes != SPR_OPENED)
            return false;
        return true;
    }

    public byte getEngStatus(){
        byte btRes = ((Double)ComUtil.execScript(m_parApplet,"SR_Status", null)).byteValue();
        return btRes;
    }

    public void dispose(){
        ComUtil.execScript(m_parApplet,"SR_Deactivate",null);
    }

    public boolean startRecFromList(String[] pPhrases, ActionListener recListener, String sVocabName){
        if(pPhrases == null)
            return false;
        String sPhrasesList = "";
        String sPhrase;
        boolean bVeryLong=false;
        for(int i = 0;i < pPhrases.length;i++){
            sPhrase = pPhrases[i].trim();
            // Phrases over MAX_STR_LEN are cut to 126 chars; a trimmed phrase over 25 chars
            // selects the long-phrase thresholds.
            if(sPhrase.length() <= MAX_STR_LEN)
                sPhrasesList = sPhrasesList + sPhrase + Separator;
            else
                sPhrasesList = sPhrasesList + sPhrase.substring(0,MAX_STR_LEN) + Separator;
            if(sPhrase.length() > 25)
                bVeryLong = true;
        }
        // short lists are padded with filler phrases
        if(pPhrases.length < 3)
            sPhrasesList += "govorite gromche vas ne slishno" + Separator + "volno" + Separator;
        // The listener is set before the script call so callbacks fired during startup are
        // delivered.
        m_ISRSL = recListener;
        // long phrases get their own recognition thresholds
        if(bVeryLong){
            setParameter(ASRREC_TSCOUNT, 1000);
            setParameter(ASRREC_ACCEPTANCE, 500);
            setParameter(ASRREC_REJECTION, 110);
            setParameter(ASRREC_TIMEOUT, 25);
        } else {
            setParameter(ASRREC_TSCOUNT, 500);
            setParameter(ASRREC_ACCEPTANCE, 3000);
            setParameter(ASRREC_REJECTION, 80);
            setParameter(ASRREC_TIMEOUT,15);
        }
        Object[] pArgs = new Object[2];
        pArgs[0] = sPhrasesList;
        pArgs[1] = sVocabName;
        ComUtil.execScript(m_parApplet,"SR_RecognizeFromList", pArgs);
        // True only when the engine reports the started state right after the request.
        if(getEngStatus() != SPR_STARTED)
            return false;
        return true;
    }

    public void setParameter(byte btParamId, int iValue){
        Object[] pArgs = new Object[2];
        // Both values are sent as Long, matching the other numeric script arguments.
        pArgs[0] = new Long(btParamId);
        pArgs[1] = new Long(iValue);

        ComUtil.execScript(m_parApplet,"SR_SetParameter", pArgs);
    }

}
