/*
 * Runs a speaking activity in which each round shows one prompt and three candidate replies, and
 * the reply the learner picks by recording or speech recognition is stored as a digit in a
 * per-round history. That history string forms the keys for prompt and reply texts in the unit
 * data file and the names of the lip-sync and audio files, so later rounds branch on earlier
 * choices. localInit builds the reply buttons and calls resetPrc, which loads the first round
 * through nextRound; playSound drives playback, and actionPerformed routes clicks and playback
 * events.
 */
package torteren.practice;

import com.calbeza.customawt.bubble.GsBubble;
import com.calbeza.customawt.button.GsButton;
import com.calbeza.customawt.text.RichText;
import com.calbeza.io.tdparser.TDParser;
import com.calbeza.util.ComUtil;

import java.awt.event.ActionEvent;

public class SpeakingTwo extends SpeakingBase
{
  // SpeakingTwo is a Speaking skill Activity
  // It's displaying one prompt and three responses
  // for the user to choose from

  private TDParser          m_tdpDat;              // unit data file
  private byte              m_btHist[];            // chosen response per round, 0 if none
  /**
   * The command handlers read the reply index from the last character of a button name, so this
   * count must stay below ten.
   */
  private final byte        N_ANS = 3;
  private String            m_sCA[];               // current responses

  /**
   * Builds one digit per round: chosen replies for earlier rounds, i_iUpLev for the current round,
   * and '0' after it; with 3 rounds, current round 1, a first choice of 2 and i_iUpLev 3, it
   * yields "230", while i_iUpLev 0 gives the prompt key.
   */
  private String getHist(int i_iUpLev)
  {
    String sRes = "";
    for (int i=0;i<m_iRounds;++i)
      if (i<m_iCRnd)
        sRes += m_btHist[i];
      else
        if (i==m_iCRnd)
          sRes += ""+i_iUpLev;
        else
          sRes += '0';
    return sRes;
  }

  public void localInit()
  {
        // get data file 
    m_tdpDat = new TDParser();

    m_tdpDat.setStream(getRP().getResFromZip(getContFN(),getUnitID()+".dat"));
    // The round count must be known before the history array is sized in resetPrc.
    m_iRounds = m_tdpDat.getValueInt ( "Rounds", 3);
    m_tdp = new TDParser();
    sTMP = "Sp2";

    super.localInit();

    m_BBL.setBounds(217, 12, 313, 105);
    m_BBL.setTailParam(3, 58, 50, 30, 34);
    m_Lips.setBounds(290, 73, 162, 126);
    m_Lips.setSentencesCount(0);
    m_Lips.init();

    // reinit our instance of the Bubble
    m_BBL = new GsBubble();
	m_BBL.setBounds(203, 215, 335, 135);

    add(m_BBL, getComponentCount()-2);

    // Clones RecSeg0 and PlaySeg0 into indexes 1 and 2, registering each in m_htIt so getElem can
    // find it and wiring clicks back to this activity.
    for(int i=1;i<N_ANS;i++) {
		cpTmp = ((GsButton) getElem("RecSeg0")).createCopy("RecSeg" + i, true);
		m_htIt.put("RecSeg" + i, cpTmp);
		m_BBL.add(cpTmp);
		((GsButton) cpTmp).addActionListener(this);
		cpTmp = ((GsButton) getElem("PlaySeg0")).createCopy("PlaySeg" + i, true);
		m_htIt.put("PlaySeg" + i, cpTmp);
		m_BBL.add(cpTmp);
		((GsButton) cpTmp).addActionListener(this);
    }
    m_BBL.add(getElem("RecSeg0"));
    m_BBL.add(getElem("PlaySeg0"));

    remove (getElem("PlaySeg0"));
    remove (getElem("RecSeg0"));

    // Must be allocated before resetPrc, because nextRound fills it.
    m_sCA = new String[N_ANS];
    // resets session parameters
    resetPrc ();
    preloadFiles();
  }

  protected synchronized void playSound (boolean i_bForce, int i_iInd, byte i_btWP)
  {
    // plays the given response segment, or the prompt

    if (i_bForce)
    {
      m_Lips.stop();
      m_MP.stop();

      // The force path only stops playback and clears highlights; i_btWP is ignored, and it
      // returns early.
      for(int i=0;i<N_ANS;++i)
        ((RichText) getElem("UserT")).setSegmentPaintParams(i, 257);
      ( (RichText) getElem("CompT")).setSegmentPaintParams ( 0, 257);

      m_bFSP = false;
      getElem("Reset").setEnabled(true);
      repaint();
      return;
    }

    playSound(true, 0, (byte)-1);

    // is it prompt we are playing
    if (i_btWP==P_RSQ)
      for(int m=0;m<N_ANS;++m) 
        getElem ("PlaySeg"+m).setEnabled(false);
    m_btWP = i_btWP;

    // True when a hear sequence reaches an even step and this round has been recorded; the
    // learner's own recording is then played instead of the MP3.
    boolean bFFHS = (i_btWP==P_HSQ && Math.IEEEremainder(i_iInd,2)==0 && m_bRecSts[m_iCRnd]);

    // The prompt is played for P_RSQ and for odd hear-sequence steps; index -1 makes getHist(0)
    // name the prompt file.
    if (m_btWP==P_RSQ || (i_btWP==P_HSQ && !(Math.IEEEremainder(i_iInd,2)==0)))
    {
      m_bFSP = true;
      i_iInd = -1;
    }

    if (bFFHS || (!bFFHS && i_btWP==P_HSQ && (Math.IEEEremainder(i_iInd,2)==0)))
    {
      // History stores 1-based choices, so a stored 2 selects reply index 1.
      i_iInd = Integer.parseInt(""+m_btHist[m_iCRnd])-1;
    }

    if (m_bFSP)
    {
      ( (RichText) getElem("CompT")).setSegmentPaintParams ( 0, 258);
    }
    else
      ( (RichText) getElem("UserT")).setSegmentPaintParams ( i_iInd, 258);

    repaintNow();
    // For example, unit U, round 0 of 3 and reply index 1 give U + "U" + "200" + ".lps".
    sTMP = getUnitID() + (m_bFSP?'C':'U') + getHist(i_iInd+1) + ".lps";

    m_Lips.setFramesSequence ( getRP().getResFromZip(getContFN(),sTMP));

    if (!bFFHS)
      {
      // The media folder is named by the first six characters of the unit ID.
      sTMP = getCodeBase() + "Media/" + getSkill() + '/' + getUnitID().substring(0, 6) + '/' + getUnitID() + (m_bFSP?'C':'U') + getHist(i_iInd+1);
      if (m_MP.setFile(sTMP + ".mp3"))
      {
        m_MP.setPosition(0.0);
        m_MP.play();
        m_Lips.play (m_bFSP?0:1);
        getElem("Reset").setEnabled(false);
        getElem("Next").setEnabled(false);
      }
    }
    else
    {
      m_Lips.play (1);
      ComUtil.execScript (this, "PlaySndFile", new Object[] {"sr"+m_iCRnd+".wav"});
      m_Lips.stop();
      startHearSeq(true);
    } 
    repaintNow();
  }

  protected boolean startRec(boolean i_bStart) 
  {
    // three segments
    for (int i=0; i<N_ANS; i++)
    {
      if (!m_bInpMode) 
      {
        getElem("RecSeg"+i).setVisible(i_bStart);
        getElem("RecSeg"+i).setEnabled(true);
      }

      getElem("PlaySeg"+i).setEnabled(!i_bStart);
    }

    if (i_bStart)
    {
      // When starting outside input mode this only shows the record buttons; the base recorder is
      // started only in input mode.
      if (! m_bInpMode || super.startRec(i_bStart, m_sCA))
      {
      }
      else
        return false;
    }
    else
    {
      if (! super.startRec(i_bStart, m_sCA))
        return false;
    }
    repaint();
    return true;
  }



  protected void nextRound ()
  {
    // do the base 
    super.nextRound();

    if (m_iCRnd < m_iRounds)
    {

      cpTmp = getElem("CompT");
      // Each reply key differs only in the current round's digit, so the texts depend on the
      // choices made so far.
      sTMP = "<SEGMENT NUM=0 STYLENUM=1> " + m_tdpDat.getValue(getUnitID()+'C'+getHist(0)) + "</SEGMENT>";
      ((RichText)cpTmp).setText(sTMP);
      // present sentences
      ((RichText)cpTmp).render(false, false);
      sTMP = "";
      for(int i=0; i<N_ANS; i++)
      {
        m_sCA[i] = m_tdpDat.getValue(getUnitID()+'U'+getHist(i+1));
        sTMP += "<SEGMENT NUM="+i+" STYLENUM=1> "+m_sCA[i]+ " </SEGMENT><BR><BR>";
      }
      ((RichText)getElem("UserT")).setText(sTMP);
      ((RichText)getElem("UserT")).render(false, false);
    }

    m_BBL.getBounds();
    
    for(int i=0; i<N_ANS; i++)
    {
      // Reread from the rendered segments, so this also runs after the last round, with the
      // previous texts.
      m_sCA[i] = ((RichText)getElem("UserT")).getSegmentText(i);

      if (!getElem("Hear").isVisible()) {
		  getElem("PlaySeg"+i).setLocation(2,((RichText)getElem("UserT")).getSegmentBounds(i).y+2);
		  getElem("RecSeg"+i).setVisible(false);
		  getElem("RecSeg"+i).setLocation(getElem("PlaySeg"+i).getLocation());
    } else getElem("PlaySeg"+i).setLocation(-100, -100);
    }
    repaint();
  }

  public void actionPerformed(ActionEvent e)
  {
    super.actionPerformed(e);

    String csAC = e.getActionCommand();

    if (e.getID() == GsButton.BTN_CLICKED)
    {
      if (csAC.startsWith("PlaySeg")) 
      {
        playSound(false, Integer.parseInt (csAC.substring(csAC.length()-1)), P_S);
        return;
      }

      // answer to be selected
      if (csAC.equals("Next"))
      {
        // Skipping without a choice counts as reply 1, so no past round keeps a 0 digit in later
        // keys.
        if (m_btHist[m_iCRnd] == 0)
          m_btHist[m_iCRnd] = 1; // first try
        nextRound();
        return;
      }
      
      if (csAC.startsWith("RecSeg"))
      {

        m_iSpkTryes = 2;
        // Stores the clicked reply as a 1-based value.
        m_btHist[m_iCRnd] = (byte)Integer.parseInt (csAC.substring(csAC.length()-1));
        m_btHist[m_iCRnd]++;
        for(int i=0;i<N_ANS;++i)
          getElem("RecSeg"+i).setEnabled(!true);

        repaintNow();
        startRec (true,null);

        return;
      }
    }
    else
    {
      if (e.getID() == 1600)
      {
        if (Integer.parseInt(csAC)==0)
        {
          if (m_btWP==P_S)
            playSound(true,0,(byte)-1);
          else
            if (m_btWP==P_RSQ)
              {
              playSound(true,0,(byte)-1);
              // start recording right now !
              startRec(true);
            }
            else
              if (m_btWP==P_HSQ)
              {
              startHearSeq(true);
            }
            else
              playSound(true,0,P_HSQ);
        }
      }
    }
  }

  public int processSR(String[] wordsArray)
  {
    // makes recognition of the speech processed
    int iRecPos = super.processSR(m_sCA);

    if (iRecPos!=-1 && m_bInpMode)
    {
      m_btHist[m_iCRnd] = (byte)(iRecPos+1);
      nextRound();
    }

    if (!m_bInpMode)
    {
        ((GsButton) getElem("Next")).setEnabled (m_btHist[m_iCRnd] != 0, true);
    }

    return iRecPos;
  }

  protected void resetPrc ()
  {
    super.resetPrc ();
    // A zeroed history makes every round's digit '0' until a choice is stored.
    m_btHist = new byte[m_iRounds];
    nextRound ();
  }
}
