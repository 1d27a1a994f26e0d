/*
 * Runs a language-practice applet: it reads the unit and interaction lists from the page, loads
 * one practice module at a time, and for listening units drives a media player and a page-side
 * tracker. init sets the mode flags, loads practice 0, and for listening units builds the timer,
 * the player, the frame tables and the tracker, in that order. Button clicks from the page and
 * player or timer events arrive in onBtnClick, onTrackerValueChanged and actionPerformed, which
 * keep the page's play button, the practice's Play buttons and the tracker in step. In test mode,
 * user state and the current mark are posted to and read from server scripts as a single zipped
 * serialized object.
 */
package eweb.practice;

import com.calbeza.customawt.button.GsButton;
import com.calbeza.io.IResourceProvider;
import com.calbeza.io.tdparser.TDParser;
import com.calbeza.util.ComUtil;
import com.calbeza.util.Timer;

import eweb.EDWBaseApplet;
import eweb.tools.GsMediaPlayer;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The main class of the practice framework. Manages interactions modules
 * and controls the functions of the controls for sound or video. It is also
 * used to calculate a mark for the current user activity and save it in the
 * database.
 * 
 */

public class PracticeManager extends EDWBaseApplet implements ActionListener
{
	//general mode variables
	protected boolean m_bSound;
	protected boolean m_bVideo;
	/**
	 * Set true when a segment's Play button starts playback, and cleared when it is released or
	 * the stream ends.
	 */
	protected boolean m_bLPlay;
	/**
	 * Set true when the page's mtrc_play button starts playback; stopPlay uses it to tell that
	 * case apart from segment playback.
	 */
	protected boolean m_bDPlay;
	protected boolean m_bSlideMode;
	protected boolean m_bReading;
	protected boolean m_bListening;
	protected boolean m_bGrammar;
	protected boolean m_bTest;
	protected boolean m_bOfflineTest;
	protected boolean m_bTestEnded;
	protected boolean m_bVisited;
	/**
	 * Holds seven flags in a fixed order (reading, listening, grammar, test, test ended, visited,
	 * offline test), built by setModes and handed to each practice.
	 */
	protected boolean[] m_bModes;

	/**
	 * Upper bound of the page tracker: the last media segment index in sound mode, otherwise the
	 * last frame of the last media segment minus one.
	 */
	protected int m_iMaxTrackerValue;
	/**
	 * Starts at -1 so that the first getPractice(0) call does not match it and return early.
	 */
	protected int m_iPracticeIndex = -1;
	protected int m_iNumSegments;
	protected int m_iCurSegm;
	protected int m_iInd;
	protected int m_iLastInd;
	/**
	 * For each segment of the current practice, the 1-based first and last media segment it spans.
	 */
	protected int[][] m_iMediaSegments;
	/**
	 * For each media segment of the media file, its start and end frame, read from the segments
	 * file.
	 */
	protected int[][] m_iMediaFrames;
	/**
	 * For each practice segment, its start and end frame, derived by setSegmentFrames.
	 */
	protected int[][] m_iSegmentFrames;

	/**
	 * Frame numbers are divided by this value to get player positions, and player positions are
	 * multiplied by it to get frame numbers back.
	 */
	protected final double Rotate = 12.026;

	protected GsButton m_btnPlay;

	protected String m_sTitle;
	protected String m_sMFName;
	protected String m_sExploreText;
	protected String[] m_sUnits;
	protected String[] m_sPractTypes;
	protected String[] m_sInstructions;

	protected GsMediaPlayer m_MP;
	protected Timer m_Timer;

	protected Practice m_CurPractice;

	// ********************************************************************
	/**
	 * Opens a new window where the text of the explain page is represented. 
	 */
	public void seeText()
	{
		// The text is loaded once and cached; if loading fails the field stays null, so the next
		// call tries again.
		if(m_sExploreText == null)
			getExploreText();
		ComUtil.execScript(this, "openSeeText", new Object[] {m_sExploreText, getParameter("TitleName")});
	}

	// ********************************************************************
	/**
	 * Called to stop the applet if it is no longer needed. 
	 */
	public void stop()
	{
		//stop the thread
		if(m_Timer != null)
		{
			// The listener is removed and the timer disabled before it is told to stop, so no tick
			// reaches this object while join waits for the thread to end.
			m_Timer.removeActionListener(this);
			m_Timer.setEnabled(false);
			m_Timer.setStop(true);
			try
			{
				m_Timer.join();
			}
			catch (InterruptedException ex)
			{
			}
			m_Timer = null;
		}

		//release players
		if(m_MP != null)
		{
			//stop the player
			m_MP.stop();
			//remove the listener
			m_MP.removeActionListener(this);
			//remove the reference
			m_MP = null;
		}

		// onExit runs for every practice except offline tests and tests that have already ended.
		if(!m_bOfflineTest && !m_bTestEnded && m_CurPractice != null)
			m_CurPractice.onExit();

		super.stop();
	}

	// ********************************************************************
	/**
	 * Returns the media player specified with the passed name.
	 * 
	 * @param sName - the name of the media player
	 * @return the instance of the <code>GsMediaPlayer</code> class with the specified name,
	 * <br>null if has not been found
	 */
	public GsMediaPlayer getPlayerForName(String sName)
	{
		// Only one player exists, so only the name given in createMediaPlayer matches, compared
		// without case.
		if(m_MP != null && m_MP.getName().equalsIgnoreCase(sName))
			return m_MP;
		return null;
	}

	// ********************************************************************
	/**
	 * Sets the number of frames for the whole media file and for each media segment.
	 */
	protected void setMediaFrames()
	{
		// The segments file sits inside the title's zip, e.g. for title "xxlabc" it reads
		// "xxlabce.seg" from ".../xxlabc/xxlabce.zip".
		String sFN = getCodeBase() + "Content/" + getSkill() + '/' + m_sTitle +
												   '/' + m_sTitle + "e.zip";
		String sFName = m_sTitle + "e.seg";
		TDParser tdp = new TDParser();
		if(tdp.setStream(getRP().getResFromZip(sFN, sFName)) == false)
		{
			System.err.println("PracticeManager.setSegmentsFrames: Error opening media " +
							   "segments file \"" + sFName + "\"");
			return;
		}

		// One row is made per segment; a row with an empty From or To value ends the method early,
		// leaving later rows null and the segment frames and tracker bound unset.
		int iN = tdp.getNumberOfItems("Segments");
		m_iMediaFrames = new int[iN][];

		String sF = null;
		for(int i = 0; i < iN; i++)
		{
			m_iMediaFrames[i] = new int[2];
			// The value is read past its first five characters, the length of the "Frame" prefix
			// that getFlashInitsParam searches for in the same field; "Frame120" gives 120.
			sF = tdp.getValue("Segments" + '\\' + "Segment" + (i + 1) + '\\' + "From");
			if(!sF.equals(""))
				m_iMediaFrames[i][0] = new Integer(sF.substring(5));
			else
			{
				System.err.println("PracticeManager.setSegmentsFrames: Illegal segments data. File " + sFName +
								   " Segment " + i + " From = " + sF);
				return;
			}
			sF = tdp.getValue("Segments" + '\\' + "Segment" + (i + 1) + '\\' + "To");
			if(!sF.equals(""))
				m_iMediaFrames[i][1] = new Integer(sF.substring(5));
			else
			{
				System.out.println("PracticeManager.setSegmentsFrames: Illegal segments data. File " +
								   sFName + " Segment " + i + " To = " + sF);
				return;
			}
		}

		// Segment frames need both tables, so they are derived here once the media frames exist,
		// and again from setMediaSegments if the segments arrive later.
		setSegmentFrames();

		// In sound mode each tracker step is one media segment: with 8 segments the tracker runs 0
		// to 7. Otherwise it counts frames: a last end frame of 900 gives 899.
		if (m_bSound == true)
			m_iMaxTrackerValue = iN - 1;
		else
			m_iMaxTrackerValue = m_iMediaFrames[iN - 1][1] - 1;
	}

	/**
	 * Sets the frames of each segment of the current practice from its media segments.
	 */
	protected void setSegmentFrames()
	{
		// Loops over m_iNumSegments, so setNumberOfSegments must have been called before, and
		// m_iMediaSegments must have at least that many rows.
		m_iSegmentFrames = new int[m_iNumSegments][];
		for(int i = 0; i < m_iNumSegments; i++)
		{
			m_iSegmentFrames[i] = new int[2];
			// Media segment numbers are 1-based: a practice segment [2, 4] takes its start from
			// m_iMediaFrames[1][0] and its end from m_iMediaFrames[3][1].
			int t1 = m_iMediaSegments[i][0] - 1;
			int t2 = m_iMediaSegments[i][1] - 1;
			m_iSegmentFrames[i][0] = m_iMediaFrames[t1][0];
			m_iSegmentFrames[i][1] = m_iMediaFrames[t2][1];
		}
	}

	// ********************************************************************
	/**
	 * Stops the current sound playing in the media player.
	 */
	public void stopPlaying()
	{
		// Only listening units have a player; the page's play button is reset only when it reads
		// as pressed.
		if(m_bListening == true)
		{
			stopPlay();
			if(((Boolean)ComUtil.execScript(this, "getBtnState", new Object[] {"mtrc_play"})).booleanValue()) 
				ComUtil.execScript(this, "setBtnState", new Object[] {"mtrc_play", new Boolean(false), new Boolean(false), new Boolean(true)});
		}
	}

	// ********************************************************************
	/**
	 * Returns the instructions of the current practice.
	 * 
	 * @return the instructions of the current practice 
	 */
	public String getInstruction()
	{
		// Instructions exist only for test and grammar units and are indexed in the same order as
		// the interaction list.
		if(m_bTest || m_bGrammar)
			return m_sInstructions[m_iPracticeIndex];
		else
			return new String("");
	}
	
	public void actionPerformed(ActionEvent event)
	{
		String sCommand = event.getActionCommand();

		// Segment buttons carry commands "Play1", "Play2" and so on.
		if(event.getID() == GsButton.BTN_CLICKED &&
			sCommand.startsWith("Play") == true)
		{
			GsButton curButton = (GsButton)event.getSource();
			if(curButton.isPressed() == true)
			{
				if(((Boolean)ComUtil.execScript(this, "getBtnState", new Object[] {"mtrc_play"})).booleanValue() == false)
					ComUtil.execScript(this, "setBtnState", new Object[] {"mtrc_play", new Boolean(true), new Boolean(false), new Boolean(true)});
				// Only one segment button stays pressed: a different one already pressed is
				// stopped and released before the new one plays.
				if(m_btnPlay != null && m_btnPlay != curButton && m_btnPlay.isPressed() == true)
				{
					m_MP.stop();
					m_btnPlay.setPressed(false, false, true);
				}
				m_btnPlay = curButton;
				// "Play3" gives segment index 2.
				m_iCurSegm = new Integer(sCommand.substring(4)).intValue() - 1;

				// Segment frames are scaled to player positions, e.g. frame 1203 becomes 1203 /
				// 12.026, about 100.03.
				double sFrame = (double)m_iSegmentFrames[m_iCurSegm][0] / Rotate;
				double eFrame = (double)m_iSegmentFrames[m_iCurSegm][1] / Rotate;
				if(m_MP.play(sFrame, eFrame) == true)
				{
					// The tracker is set to a frame number in video mode and to the zero-based
					// media segment index in sound mode, matching the units chosen for
					// m_iMaxTrackerValue.
					if (m_bVideo == true)
						ComUtil.execScript(this, "setTrackerValue", new Object[] {"TrackerLite", new Integer(m_iSegmentFrames[m_iCurSegm][0]), new Boolean(true), new Boolean(true)});
					else
						ComUtil.execScript(this, "setTrackerValue", new Object[] {"TrackerLite", new Integer(m_iMediaSegments[m_iCurSegm][0] - 1), new Boolean(true), new Boolean(true)});
					if(m_Timer != null)
						m_Timer.setEnabled(true);
					m_bLPlay = true;
				}
				else
					System.out.println("Incorrect playing range for segment " + m_iCurSegm);
			}
			else
			{
				// Releasing the segment button stops the player and the timer and resets the
				// page's play button.
				playSound(false);
				m_bLPlay = false;
				ComUtil.execScript(this, "setBtnState", new Object[] {"mtrc_play", new Boolean(false), new Boolean(false), new Boolean(true)});
			}
		} else if(event.getID() == 1600)
		{
			// Events with this ID carry a player state code as their action command.
			int iNewState = Integer.parseInt(event.getActionCommand());
			if(iNewState == GsMediaPlayer.END_OF_STREAM)
			{
				// At end of stream both play flags are cleared and every play control is released,
				// and the timer is turned off until the next play.
				ComUtil.execScript(this, "setBtnState", new Object[] {"mtrc_play", new Boolean(false), new Boolean(false), new Boolean(true)});
				if(m_btnPlay != null)
					m_btnPlay.setPressed(false, false, true);
				m_bLPlay = false;
				m_bDPlay = false;
				if(m_Timer != null)
					m_Timer.setEnabled(false);
			}
			else if(iNewState == GsMediaPlayer.OPEN_STATE_CHANGED && m_MP.getOpenState() > GsMediaPlayer.MMP_OPENSTATECONNECTING ||
					iNewState == GsMediaPlayer.READY_STATE_CHANGED && m_MP.getReadyState() > GsMediaPlayer.MMP_READYSTATELOADING)
				ComUtil.execScript(this, "setTrElementsEnable", new Object[] {new Boolean(true)});
		} else if(event.getID() == 1900)
		{
			// Events with this ID move the tracker to follow the player position: directly as a
			// frame number in video mode, or in sound mode one step once the current media
			// segment's end frame is reached.
			if (m_bVideo == true)
				ComUtil.execScript(this, "setTrackerValue", new Object[] {"TrackerLite", new Integer((int)(m_MP.getPosition() * Rotate)), new Boolean(false), new Boolean(true)});
			else
			{
				// With the tracker at 0, m_iInd is 1, and once position times Rotate reaches
				// m_iMediaFrames[0][1] the tracker moves to 1; the bound check keeps m_iInd - 1
				// within the table.
				m_iInd = ((Double)ComUtil.execScript(this, "getTrValue", new Object[] {"TrackerLite"})).intValue() + 1;
				if (m_iInd <= m_iMaxTrackerValue && ((int)(m_MP.getPosition() * Rotate) >= m_iMediaFrames[m_iInd - 1][1]))
					ComUtil.execScript(this, "setTrackerValue", new Object[] {"TrackerLite", new Integer(m_iInd), new Boolean(true), new Boolean(true)});
			}
		}
	}

	// ********************************************************************
	/**
	 * Returns required parameters for initialization of the trackers in the flash quality mode.
	 * 
	 * @return required parameters or <code>null</code> for initialization of the flash trackers
	 */
	private Object[] getFlashInitsParam()
	{
		// Builds one string such as "filename=f;slides=2;s1=a&s2=b;Segments=2;Seg1=0&Seg2=120",
		// and returns null if either data file cannot be opened.
		StringBuffer sbResultBuf = new StringBuffer();
		TDParser tdp = new TDParser();
		String sFN = getCodeBase() + "Content/" + getSkill() + '/' + m_sTitle +
											   '/' + m_sTitle + "e.zip";
		String sFName = m_sTitle + "e_slide.dat";
		if(tdp.setStream(getRP().getResFromZip(sFN, sFName)) == false)
			return null;

		sbResultBuf.append("filename=" + tdp.getValue("FileName", "") + ';');
		sbResultBuf.append("slides=" + tdp.getValue("Segments", "") + ';');
		int iNumSlides = tdp.getValueInt("Segments", 0);
		for(int i = 0; i < iNumSlides; i++)
		{
			String sSlide = tdp.getValue(i + 1 + "", "");
			// Slide names lose everything from their first dot, so "a.jpg" becomes "a".
			sSlide = sSlide.indexOf('.') != -1 ? sSlide.substring(0, sSlide.indexOf('.')) : sSlide;
			sbResultBuf.append("s" + (i + 1) + "=" + sSlide + (i + 1 < iNumSlides ? "&" : ""));
		}

		tdp = new TDParser();
		sFN = getCodeBase() + "Content/" + getSkill() + '/' + m_sTitle +
											  '/' + m_sTitle + "e.zip";
		sFName = m_sTitle + "e.seg";
		if(tdp.setStream(getRP().getResFromZip(sFN, sFName)) == false)
			return null;

		sbResultBuf.append(';' + "Segments=" +
						   tdp.getNumberOfItems("SEGMENTS") + ';');
		for(int i = 0; i < tdp.getNumberOfItems("SEGMENTS"); i++)
		{
			String sSlide = tdp.getValue("SEGMENTS" + "\\" + "Segment" + (i + 1) +
										 "\\" + "From");
			// A From value with no "Frame" text is sent as -1.
			sSlide = sSlide.indexOf("Frame") != -1 ?
					 sSlide.substring(sSlide.indexOf("Frame") + "Frame".length()) : "-1";
			sbResultBuf.append("Seg" + (i + 1) + "=" + new Integer(sSlide).intValue() +
							   (i + 1 < tdp.getNumberOfItems("SEGMENTS") ? "&" : ""));
		}

		// Wrapped in a one-element array because execScript takes its arguments as an array.
		return new Object[]{sbResultBuf.toString()};
	}

	public void start()
	{
		super.start();
		// stop() released the player and the timer; this recreates them under the same conditions
		// init used, then reopens the media file.
		if(m_bListening == true && !m_bTestEnded)
		{
			// stop() released the player and the timer; a start after it makes them again
			if(m_MP == null)
				createMediaPlayer();
			// && binds tighter than ||, so a timer is made for sound, or for video outside slide
			// mode.
			if(m_Timer == null && (m_bSound || m_bVideo && !m_bSlideMode))
			{
				m_Timer = new Timer("MediaTimer", 100);
				m_Timer.addActionListener(this);
				m_Timer.start();
			}
			m_MP.openFile(m_sMFName);
		}
	}

	public void seeUserAnswer()
	{
		if(m_bTest == false)
			return;
	}

	// ********************************************************************
	/**
	 * Used to prepare the files of the remaining units for the future display.
	 */
	protected void preloadFiles()
	{
		setEnabled(true);
		// The first unit is already loaded; the remaining units' zips are queued, all under the
		// folder named by the first unit's first six characters.
		int iPIN = m_sUnits.length;
		if(iPIN > 1)
		{
			IResourceProvider tc = getRP();
			String sPath = "Content/" + getSkill() + '/' + m_sUnits[0].substring(0, 6) + '/';
			for(int i = 1; i < iPIN; i++)
				tc.preloadResource(sPath + m_sUnits[i] + ".zip");
			tc.startPreloading();
		}
	}

	// ********************************************************************
	/**
	 * Handles a click on the button with the passed ID.
	 * 
	 * @param sID - a button's ID
	 * @param bPressed - a button's state
	 */
	public void onBtnClick(String sID, boolean bPressed)
	{
		// SeeAnswer and CheckAnswer lock each other out: pressing one disables the other, and
		// releasing it enables the other again.
		if(sID.equals("SeeAnswer"))
		{
		   if (bPressed)
		   {
	   	       ComUtil.execScript(this, "setEnabled", new Object[] {new String("CheckAnswer"), new Boolean(false)});
		   	   m_CurPractice.seeAnswer(false);
		   } else
		   {
	   	   	   ComUtil.execScript(this, "setEnabled", new Object[] {new String("CheckAnswer"), new Boolean(true)}); 
		   	   m_CurPractice.seeAnswer(true);
		   }
		} else if(sID.equals("CheckAnswer"))
		{
		   if (bPressed)
		   {
	   	   	   ComUtil.execScript(this, "setEnabled", new Object[] {new String("SeeAnswer"), new Boolean(false)});
		   	   m_CurPractice.checkAnswer(false);
		   } else
		   {
	   	   	   ComUtil.execScript(this, "setEnabled", new Object[] {new String("SeeAnswer"), new Boolean(true)});
		   	   m_CurPractice.checkAnswer(true);
		   }
		} else if(sID.equals("Restart"))
		{
	   	   // Restart first releases and re-enables both answer buttons through the page, so the
	   	   // practice restarts with no answer shown or checked.
	   	   if(((Boolean)ComUtil.execScript(this, "isPressed", new Object[] {new String("CheckAnswer")})).booleanValue())
		   	   ComUtil.execScript(this, "onBtnClick", new Object[] {new String("CheckAnswer"), new Boolean(false)});
		   if(((Boolean)ComUtil.execScript(this, "isEnabled", new Object[] {new String("CheckAnswer")})).booleanValue() == false)
	   	   	   ComUtil.execScript(this, "setEnabled", new Object[] {new String("CheckAnswer"), new Boolean(true)});
	   	   if(((Boolean)ComUtil.execScript(this, "isPressed", new Object[] {new String("SeeAnswer")})).booleanValue())
		   	   ComUtil.execScript(this, "onBtnClick", new Object[] {new String("SeeAnswer"), new Boolean(false)});
		   if(((Boolean)ComUtil.execScript(this, "isEnabled", new Object[] {new String("SeeAnswer")})).booleanValue() == false)
	   	   	   ComUtil.execScript(this, "setEnabled", new Object[] {new String("SeeAnswer"), new Boolean(true)});
	   	   m_CurPractice.restart();
		} else if(sID.equals("SeeText"))
		{
		   seeText();
		} else if(sID.equals("SeeExplanation"))
		   seeExplanation();
		else if(sID.equalsIgnoreCase("mtrc_play"))
		{
			if (bPressed == true)
			{
				// Marks playback as started from this button, so stopPlay skips the segment-button
				// search.
				m_bDPlay = true;
				double dCurPos = m_MP.getPosition();
				if (m_bVideo == true)
				{
					// At the end of a video, or within 0.001 of its duration, playback restarts
					// from 0 and the tracker is reset.
					if (dCurPos >= m_MP.getDuration() || (dCurPos - m_MP.getDuration()) > -0.001)
					{
						ComUtil.execScript(this, "setTrackerValue", new Object[] {"TrackerLite", new Integer(0), new Boolean(true), new Boolean(true)});
						dCurPos = 0;
					}
				} else if (m_bSound == true)
				{
					// In sound mode, a tracker already on its last step restarts playback from 0.
					m_iInd = ((Double)ComUtil.execScript(this, "getTrValue", new Object[] {"TrackerLite"})).intValue();
					if (m_iInd == m_iMaxTrackerValue)
					{
						ComUtil.execScript(this, "setTrackerValue", new Object[] {"TrackerLite", new Integer(0), new Boolean(true), new Boolean(true)});
						dCurPos = 0;
					}
				}
				// Plays from the current position to the end of the file.
				m_MP.play(dCurPos, m_MP.getDuration());
				if (m_Timer != null)
					m_Timer.setEnabled(true);
			}
			else
				stopPlay();			
		}
	}

	// ****************************************************************************
	/**
	 * Retrieves the explain text from the specified resource and prepares it for
	 * displaying in the window for seeing explain text.
	 */
	protected void getExploreText()
	{
		TDParser tdp = null;
        String sFN = null;
        byte[] rd = null;

        boolean bLoc = false;
		// Grammar units with a page language other than English first look in the translation zip
		// for a file named with the language's first three lowercase letters, e.g. "French" gives
		// "...e_fre.dat".
		if(m_bGrammar == true)
		{
			String sLC = getLocLang();
      		if(sLC.equalsIgnoreCase("English") == false)
	        {
				String sFN2 = getTransFN();
				// Locale.US keeps the lowercasing the same whatever the default locale is.
				sFN = m_sTitle + "e_" + sLC.toLowerCase(Locale.US).substring(0, 3) + ".dat";
				rd = getRP().getResFromZip(sFN2, sFN);
       			if(rd != null)
           			bLoc = true;
	    	}
		}

		// Used when no translated file was found or the unit is not grammar.
		if(bLoc == false)
		{
			String sFN2 = getCodeBase() + "Content/" + getSkill() + '/' + m_sTitle +
														   '/' + m_sTitle + "e.zip";
			sFN = m_sTitle + "e.dat";
		    rd = getRP().getResFromZip(sFN2, sFN);
		}

		if(rd != null)
		{
			tdp = new TDParser();
			if(tdp.setStream(rd) == false)
				System.out.println("PracticeManager.getExploreText: " +
								   "Error setting data for file " + sFN + " to parser");

			String sT = tdp.getValue("Text");
			// An empty Text value leaves m_sExploreText null, so callers will try to load again.
			if(sT.equals(""))
			{
				System.out.println("PracticeManager.getExploreText: Error getting text " +
								   "from file " + sFN);
				return;
			}

			// For reading units, when the text has a "</SEGMENT>" tag, it is cut to start at the
			// next "<SEGMENT" after that tag, and every "OBJECT" in the rest is replaced by "SGM".
			if(m_bReading == true)
			{
				String oS = "<SEGMENT";
				String oE = "</SEGMENT>";
				String objS = "OBJECT";
				String objR = "SGM";

				int oSI = 0;
				int oEI = 0;
				int i1 = 0;
				int i2 = 0;

				StringBuffer sb = new StringBuffer(1000);
				if((oEI = sT.indexOf(oE, oSI)) != -1)
				{
					sT = sT.substring(sT.indexOf(oS, oEI));
					// i1 tracks the end of the last replaced match, so text between matches is
					// copied unchanged.
					while((i2 = sT.indexOf(objS, i1)) != -1)
					{
						sb.append(sT.substring(i1, i2));
						sb.append(objR);
						i1 = i2 + objS.length();
					}
					sb.append(sT.substring(i1));
					sT = sb.toString();
				}
	      	}
			m_sExploreText = sT;
		} else
			System.out.println("PracticeManager.getExploreText: I/O error for " +
							   "file " + sFN);
	}

	// ********************************************************************
	/**
	 * Creates the <code>MediaPlayer</code> object.
	 */
	private void createMediaPlayer()
	{
		// The player is added as a zero-size component; its name is what getPlayerForName matches.
		m_MP = new GsMediaPlayer(this);
		this.add(m_MP);
		m_MP.setBounds(0, 0, 0, 0);
		m_MP.addActionListener(this);
		m_MP.setName("MediaPlayer");
	}

	// ********************************************************************
	/**
	 * Initializes the <code>MediaPlayer</code> tracker.
	 */
    protected void initMediaTracker()
    {
		if(m_bListening == true)
        {
			// Polls the page every 100 ms and only leaves the loop once the page returns Boolean
			// true, so init is blocked until the tracker exists.
			while(true)
			{
               	Object o = ComUtil.execScript(this, "getTrackerObject", null);
				if(o != null && (o.toString().equalsIgnoreCase("undefined") == false) &&
				   ((Boolean)o).booleanValue() == true) break;
				else
				{
					try
					{
       		        	Thread.sleep(100);
					}
					catch (InterruptedException e)
					{
					}
				}
       	    }

			// Flash quality mode sends the slide and segment data from getFlashInitsParam to the
			// page first.
			if(getParameter("QuolityMode") != null && getParameter("QuolityMode").equalsIgnoreCase("Flash"))
				ComUtil.execScript(this, "initFlash", getFlashInitsParam());
			ComUtil.execScript(this, "setMaxTracker", new Object[] {getName(), "TrackerLite", new Integer(m_iMaxTrackerValue)});
			// The tracker's large step is one tenth of its range, e.g. 500 for a range of 5000
			// frames.
			if(m_bVideo == true)
				ComUtil.execScript(this, "setTrackerLargeChange", new Object[] {"TrackerLite", new Integer(m_iMaxTrackerValue / 10)});
			if (m_bSlideMode)
			{
			}
		}
    }


	/**
	 * This method is responsible for loading the practice module
	 * with the passed index.
	 *
	 * @param	iPI The index of the practice to be loaded.
	 *
	 * @see		PracticeManager#loadPractice
	 * @see		Classification
	 * @see		MarkTheTrue
	 * @see		Matching
	 */
	public void getPractice(int iPI)
	{
		// Asking for the practice already shown does nothing.
		if(iPI == m_iPracticeIndex) return;
		if(m_CurPractice != null)
		{
			// Before switching, playback is stopped and, outside tests, both answer buttons are
			// enabled and released, so the new practice starts with them in their default state.
			if(m_bListening == true)
				stopPlaying();

			if(!m_bTest && !m_bOfflineTest)
			{
      			ComUtil.execScript(this, "setEnabled", new Object[] {new String("CheckAnswer"), new Boolean(true)});
				if(((Boolean)ComUtil.execScript(this, "isPressed", new Object[] {new String("CheckAnswer")})).booleanValue())
					ComUtil.execScript(this, "onBtnClick", new Object[] {new String("CheckAnswer"), new Boolean(false)});
   	    		ComUtil.execScript(this, "setEnabled", new Object[] {new String("SeeAnswer"), new Boolean(true)});
   		   		if(((Boolean)ComUtil.execScript(this, "isPressed", new Object[] {new String("SeeAnswer")})).booleanValue())
                	ComUtil.execScript(this, "onBtnClick", new Object[] {new String("SeeAnswer"), new Boolean(false)});
           	}
			this.remove(m_CurPractice);
			// Reset so the next practice sets its own segment count.
			m_iNumSegments = 0;
		}

		// Set before loadPractice, which reads the unit name at this index.
		m_iPracticeIndex = iPI;
		if (loadPractice(m_sPractTypes[m_iPracticeIndex]))
		{
			super.m_bDL = false;
			repaint();
		}
		else
			System.out.println("PracticeManager.getPractice: Error loading practice \"" +
							   m_sPractTypes[m_iPracticeIndex] + '\"');
	}

	// ********************************************************************
	/**
	 * Retrieves the explanation text from the specified resource and prepares it for
	 * displaying at the window (dialog) for explanations. 
	 */
	public void seeExplanation()
	{
		// Shares the cached text with seeText.
		if(m_sExploreText == null)
			getExploreText();
		ComUtil.execScript(this, "openExplWindow", new Object[] {m_sExploreText, "", new Boolean(false)});
	}

	/**
	 * Called to stop playing the current sound in the
	 * media player and to reset the corresponding button
	 * and tracker.
	 *
	 */
	private void stopPlay()
	{
		m_MP.stop();
		if(m_Timer != null)
			m_Timer.setEnabled(false);

		// Playback started by mtrc_play has no segment button to release, so only the flag is
		// cleared and m_bLPlay is left as it is.
		if(m_bDPlay == true)
		{
			m_bDPlay = false;
			return;
		}
		else
		{
			int iNumS = m_iNumSegments;
			// Only the first pressed Play button is released; actionPerformed keeps at most one
			// pressed.
			for(int i = 0; i < iNumS; i++)
			{
				GsButton btn = (GsButton)m_CurPractice.getObject("Play" + (i + 1));
   	           	if(btn.isPressed() == true)
   	           	{
   	                btn.setPressed(false, false, true);
       	           	break;
				}
			}
		}
		m_bLPlay = false;
	}

	private ZipEntry getEntryData(byte[] bb) throws ZipException, IOException
	{
		// The data is first written to an in-memory zip so that closing it fills the entry's size,
		// compressed size and CRC from bb; saveUserState then reuses this entry.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
		ZipOutputStream zos = new ZipOutputStream(baos);
		ZipEntry ze = new ZipEntry("UserState");
		zos.putNextEntry(ze);

		zos.write(bb);

		zos.close();
		// set explicitly, so that the next stream writes the sizes into the entry's header
		ze.setCompressedSize(ze.getCompressedSize());

		return ze;
	}

	public String getContFN()
	{
		// Same path that loadPractice reads the practice data from.
		return getCodeBase() + "Content/" + getSkill() + '/' +
				m_sUnits[m_iPracticeIndex].substring(0, 6) + '/' + m_sUnits[m_iPracticeIndex] + ".zip";
	}

	/**
	 * Catches the info about position and updates the <code>TrackerLite</code> and the <code>playback buttons</code>.
	 * 
	 * @param iIndex - the tracker position (the index in table with the frames)
	 * @param iAction - the action which has occurred on the tracker
	 */
	public void onTrackerValueChanged(int iIndex, int iAction)
	{
		// Only actions 1 and 3 move the player; other actions are ignored.
		if (iAction == 1 || iAction == 3)
		{
			// If playing, playback is stopped and the play controls released before the position
			// changes.
			boolean bTemp = ((Boolean)ComUtil.execScript(this, "getBtnState", new Object[] {"mtrc_play"})).booleanValue();
			if (bTemp)
			{
				playSound(false);
				ComUtil.execScript(this, "setBtnState", new Object[] {"mtrc_play", new Boolean(false), new Boolean(false), new Boolean(true)});
				for (int i = 0; i < m_iNumSegments; i++)
				{
					GsButton btn = (GsButton)m_CurPractice.getObject("Play" + (i + 1));
					if (btn.isPressed() == true)
					{
						btn.setPressed(false, true, true);
						break;
					}
				}
			}
			// In video mode the index is a frame number; in sound mode it is a media segment, and
			// the player jumps to that segment's start frame, e.g. index 2 goes to
			// m_iMediaFrames[2][0] / Rotate.
			if (m_bVideo == true)
				m_MP.setPosition(iIndex / Rotate);
			else
				m_MP.setPosition(m_iMediaFrames[iIndex][0] / Rotate);
		}
	}

	/**
	 * Starts playing the media file from the beginning or stops the playing.
	 * 
	 * @param bPlay - the flag which determines the action (play or stop)
	 */
	private synchronized void playSound(boolean bPlay)
	{
		// Stopping also turns off the timer.
		if (bPlay == false)
		{
			m_MP.stop();
			if (m_Timer != null)
				m_Timer.setEnabled(false);
			return;
		}

		// The file is reset and played from 0 even when setFile reports failure; the failure is
		// only logged.
		if(m_MP.setFile(m_sMFName) == false)
			System.out.println("PracticeManager.playSound: Error setting media file " +
							  m_sMFName);
		m_MP.setPosition(0);
		m_MP.play();
	}

	// ********************************************************************
	/**
	 * Splits up the passed string according to the specified delimiters and
	 * fills the array with the received tokens.
	 * <br>For example:
	 * <p>
	 * <pre>
	 * ("a|b|c", "|") returns {"a", "b", "c"}
	 * </pre>
	 * 
	 * @param	sValue - the source string to be split up
	 * @param	sDelim - the delimiters for splitting up (separation)
	 * @return the array of the separated tokens
	 */
	private String[] parseString(String sValue, String sDelim)
	{
		// Delimiters are not returned and empty tokens are dropped, so "a||b" gives {"a", "b"} and
		// an empty string gives an empty array.
		StringTokenizer st = new StringTokenizer(sValue, sDelim, false);
		Vector v = new Vector();
		String str = null;
		while(st.hasMoreTokens())
		{
			str = st.nextToken();
			v.addElement(str);
		}
		int iNumEl = v.size();
		String[] sA = new String[iNumEl];
		for(int i = 0; i < iNumEl; i++)
			sA[i] = (String)v.elementAt(i);
		return sA;
	}

	/**
	 * Saves the current user state of the passed submitted test into the database
	 * (or other repository).
	 *
	 * @param		oUS The Object containing the user state info. If the practice
	 *				needs a specific info to be saved then it should retrieve it
	 *				through the interface method <code>getUserActivity()</code>
	 *				and pass it to this method, which saves the object into the
	 *				database if the item of the course is tested.
	 */
	public void saveUserState(Object oUS)
	{
		// Only test units are saved.
		if(m_bTest == false)
			return;

		try
		{
			String sTCFN = getCodeBase() + "SaveUserState.asp";
			// The unit ID and the mark from the current practice travel in the query string; the
			// state itself goes in the body.
			sTCFN = sTCFN + "?UnitID=" + getUnitID() + "&UnitMark=" + calculateMark();
			URL url = new URL(sTCFN);
			URLConnection urlCon = url.openConnection();
			urlCon.setDoOutput(true); 

			// The object is serialized to bytes, which fill one zip entry named "UserState".
			ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
			ObjectOutput oos = new ObjectOutputStream(baos);
			oos.writeObject(oUS);
			byte[] bb = baos.toByteArray();
			oos.close();

			ZipEntry zEntry = getEntryData(bb);

		    // The entry from getEntryData already holds the sizes and CRC for these same bytes, so
		    // bb must not change between the two writes.
		    ZipOutputStream zos = new ZipOutputStream(urlCon.getOutputStream());
			zos.putNextEntry(zEntry);
			zos.write(bb);
			zos.close();
			// the request is sent when its response is asked for
			urlCon.getInputStream().close();
		}
		catch(ZipException zE)
		{
			System.err.println("PracticeManager.saveUserState: ZipException by saving UserState");
			zE.printStackTrace();
		}
		catch(IOException ioE)
		{
			System.err.println("PracticeManager.saveUserState: I/O exception by saving UserState");
			ioE.printStackTrace();
		}
		catch(Exception e)
		{
			System.err.println("PracticeManager.saveUserState: Unexpected exception!");
			e.printStackTrace();
		}
	}

	public Object getUserState()
	{
		// Only test units have stored state; every failure path returns null.
		if(m_bTest == false)
			return null;
		Object oUS = null;
		try
		{
			String sTCFN = getCodeBase() + "GetUserState.asp";
			sTCFN = sTCFN + "?UnitID=" + getUnitID();
			URL url = new URL(sTCFN);
			URLConnection urlCon = url.openConnection();
			InputStream is = urlCon.getInputStream();
			ZipInputStream zis = new ZipInputStream(is);
			ZipEntry zEntry = zis.getNextEntry();
			// The size comes from the entry header; if the header has none, getSize returns -1 and
			// the array allocation throws, ending in the generic catch.
			int iUSS = (int)zEntry.getSize();
			byte[] rB = new byte[iUSS];
	        int bR = 0;
			int cB = 0;
			// read may return fewer bytes than asked for, so it loops until the whole entry is
			// read or the stream ends.
			while(bR < iUSS)
			{
				if((cB = zis.read(rB, bR, iUSS - bR)) < 0) break;
				bR += cB;
			}
			// A short read returns null without deserializing.
			if(bR != iUSS)
			{
				System.err.println("PracticeManager.getUserState: Unable to read whole UserState");
				return oUS;
			}
				
			zis.close();

			ObjectInput ois = new ObjectInputStream(new ByteArrayInputStream(rB));
			oUS = ois.readObject();
			ois.close();
		}
		catch(IOException ioE)
		{
			System.err.println("PracticeManager.getUserState: I/O exception by restoring UserState");
			ioE.printStackTrace();
		}
		catch(ClassNotFoundException cnfE)
		{
			System.err.println("PracticeManager.getUserState: ClassNotFoundException by restoring UserState");
			cnfE.printStackTrace();
		}
		catch(Exception e)
		{
			System.err.println("PracticeManager.getUserState: Unexpected exception!");
			e.printStackTrace();
		}

		return oUS;
	}

	public void destroy()
	{
		// Removes the practice component before the base class tears down the applet.
		if(m_CurPractice != null)
		{
			this.remove(m_CurPractice);
			m_CurPractice = null;
		}
		super.destroy();
	}

	public void setNumberOfSegments(int iNS)
	{
		// Zero or negative counts are rejected and the previous value kept.
		if(iNS > 0)
			m_iNumSegments = iNS;
		else
			System.err.println("PracticeManager.setNumberOfSegments: Illegal number of segments " +
							   iNS);
	}

	public void setMediaSegments(int[][] iMS)
	{
		if(iMS != null)
		{
			m_iMediaSegments = iMS;
			// If the media frames are not loaded yet, setMediaFrames derives the segment frames
			// later.
			if(m_iMediaFrames != null)
				setSegmentFrames();
		}
		else
			System.err.println("PracticeManager.setMediaSegments: Illegal media segments reference" +
							   iMS);
	}

	public boolean getUserActivity()
	{
		return m_CurPractice.getUserActivity();
	}

	private void setModes()
	{
		// The unit name is lowercased; its first six characters are the title, character 6 'd' or
		// 't' marks a test, and character 2 gives the unit type, e.g. "xxlabct1" is a listening
		// test with title "xxlabc".
		String sUnitL = m_sUnits[0].toLowerCase();
		m_sTitle = sUnitL.substring(0, 6);

		if(sUnitL.charAt(6) == 't')
			m_bTest = true;
		//check the type of the current unit
		if(sUnitL.charAt(2) == 'g')
			m_bGrammar = true;
		else if(sUnitL.charAt(2) == 'l')
			m_bListening = true;
		else if(sUnitL.charAt(2) == 'r')
			m_bReading = true;

		// The test-state parameters are read only for test units and stay false otherwise.
		if(m_bTest)
		{
			String sParam = getParameter("IsItemVisited");
			if(sParam != null && sParam.equalsIgnoreCase("true"))
				m_bVisited = true;

			sParam = getParameter("IsTestEnded");
			if(sParam != null && sParam.equalsIgnoreCase("true"))
				m_bTestEnded = true;

			sParam = getParameter("IsOfflineTest");
			if(sParam != null && sParam.equalsIgnoreCase("true"))
				m_bOfflineTest = true;
		}

		// Built after every flag is final, since the practice receives this array when it loads.
		m_bModes = new boolean[7];
		m_bModes[0] = m_bReading;
		m_bModes[1] = m_bListening;
		m_bModes[2] = m_bGrammar;
		m_bModes[3] = m_bTest;
		m_bModes[4] = m_bTestEnded;
		m_bModes[5] = m_bVisited;
		m_bModes[6] = m_bOfflineTest;
	}

	public void init()
	{
		// Named before super.init runs.
		setName("PracticeManager");
		super.init();

		m_sUnits = parseString((String)ComUtil.execScript(this, "getUnitList", null), "|");
		m_sPractTypes = parseString((String)ComUtil.execScript(this, "getInteractionList", null), "|");

		// Mode flags must be set before the instruction list is read and before the first practice
		// loads, since both depend on them.
		setModes();
		if (m_bTest || m_bGrammar)
			m_sInstructions = parseString((String)ComUtil.execScript(this, "getInstructionList", null), "|");

		// The first practice loads before the media setup, which then relies on the segment count
		// and media segments the practice has set.
		getPractice(0);

        if (m_bListening && !m_bTestEnded)
        {

            // Title character 3 picks the media: 'a' or 'r' is sound with a timer, 't' is video,
            // which in Flash quality mode runs as slide mode without a timer.
            if (m_sTitle.charAt(3) == 'a' || m_sTitle.charAt(3) == 'r')
            {
            	m_bSound = true;
				m_Timer = new Timer("MediaTimer", 100);
            }
            else if (m_sTitle.charAt(3) == 't')
            {
				String sQuolityMode = getParameter("QuolityMode");
				if (sQuolityMode != null && sQuolityMode.equalsIgnoreCase("Flash"))
				{
					m_bVideo = true;
					m_bSlideMode = true;
				} else
				{
					m_bVideo = true;
					m_Timer = new Timer("MediaTimer", 100);
				}
            }

            if (m_Timer != null)
			{
   	   			m_Timer.addActionListener(this);
    	   		m_Timer.start();
			}

           	createMediaPlayer();
			// Needs the practice's segment data, and must run before initMediaTracker, which sends
			// m_iMaxTrackerValue to the page.
			setMediaFrames();
           	boolean bMBLV = false;
           	String sMB = getParameter("MCodeB");
           	String sME = getParameter("MExtention");
           	// An external media base is used only when both MCodeB and MExtention are given;
           	// otherwise files come from the applet's Media folder.
           	if(sMB != null && sME != null)
	           	bMBLV = true;

			if(bMBLV == false)
			{
				sMB = getCodeBase() + "Media/" + getSkill() + '/' + m_sTitle + '/' +
													   m_sTitle;

           		// Sound uses the ".wav" name unless slide mode is set; video uses ".mpg".
           		if(m_bSound == true)
				{
               		if(m_bSlideMode)
	    	        	m_sMFName = sMB + "e.swf";
		           	else
    	        	  	m_sMFName = sMB + "e.wav";
				}
           	else if(m_bVideo)
		      	m_sMFName = sMB + "e.mpg";
			}
           	else
		      	m_sMFName = sMB.trim() + "Media/" + getSkill() + '/' + m_sTitle + '/' +
														m_sTitle + "e" + sME.trim();
			// Blocks until the page tracker is ready.
			initMediaTracker();
        }

		// Runs for every unit type, not only listening units.
		preloadFiles();
	}

	// ********************************************************************
	/**
	 * Evaluates current practice in percents for saving in the database.
	 * 
	 * @return the mark for the current practice
	 */
	public int calculateMark()
	{
		// With no practice loaded the mark is 0.
		if(m_CurPractice != null)
			return m_CurPractice.calculateMark();
		return 0;
	}

	// ********************************************************************
	/**
	 * Loads the user interface controls for the interaction module for
	 * the practice according to the specified type.
	 * 
	 * @param	sType - the practice's type
	 * @return	<code>true</code> if the practice is successfully loaded, <code>false</code> otherwise 
	 */
	public boolean loadPractice(String sType)
	{
		// Type names are compared without case; an unknown name logs and returns false.
		if(sType.equalsIgnoreCase("Classification"))
			m_CurPractice = new Classification(this);
		else if(sType.equalsIgnoreCase("Cloze Segments"))
			m_CurPractice = new ClozeSegments(this);
		else if(sType.equalsIgnoreCase("Cloze Whole"))
			m_CurPractice = new ClozeWhole(this);
		else if(sType.equalsIgnoreCase("Cloze Whole (bmp)"))
			m_CurPractice = new ClozeWholeGrammar(this);
		else if(sType.equalsIgnoreCase("Fill In The Blanks Segments"))
			m_CurPractice = new FITBSegments(this);
		else if(sType.equalsIgnoreCase("Fill In The Blanks Whole"))
			m_CurPractice = new FITBWhole(this);
		else if(sType.equalsIgnoreCase("Mark The True"))
			m_CurPractice = new MarkTheTrue(this);
		else if(sType.equalsIgnoreCase("Matching"))
			m_CurPractice = new Matching(this);
		else if(sType.equalsIgnoreCase("Multiple Choice Question Segments"))
			m_CurPractice = new MCQSegments(this);
		else if(sType.equalsIgnoreCase("Multiple Choice Question Whole"))
			m_CurPractice = new MCQWhole(this);
		else if(sType.equalsIgnoreCase("Open Ended Segments"))
			m_CurPractice = new OESegments(this);
		else if(sType.equalsIgnoreCase("Sequence Image"))
			m_CurPractice = new SeqImages(this);
		else if(sType.equalsIgnoreCase("Sequence Sentence"))
			m_CurPractice = new SeqSentences(this);
		else
		{
			System.out.println("PracticeManager.loadPractice: Illegal interaction type - " + sType);
			return false;
		}

		String sFN = getCodeBase() + "Content/" + getSkill() + '/' +
		m_sUnits[m_iPracticeIndex].substring(0, 6) + '/' + m_sUnits[m_iPracticeIndex] + ".zip";
		// Each unit's data is the ".dat" entry of the same name inside its zip.
		byte[] rd = getRP().getResFromZip(sFN, m_sUnits[m_iPracticeIndex] + ".dat");
		if(rd != null)
		{
			// Order matters: content first, then modes, then init; a failure at any step returns
			// false before the practice is added.
			if(m_CurPractice.setContent(rd) == false)
				return false;
            m_CurPractice.setModes(m_bModes);
			if(!m_CurPractice.init())
			{
				System.out.println("PracticeManager.loadPractice: Initialization error " +
								   "for practice of type " + sType);
				return false;
			}
			// Added at index 0, in front of the applet's other components, and the page is told
			// that loading has ended.
			this.add(m_CurPractice, 0);
			ComUtil.execScript(this, "endLoading", null);
		} else
		{
			System.out.println("PracticeManager.loadPractice: I/O error for file " +
							   m_sUnits[m_iPracticeIndex] + ".dat");
			return false;
		}

		return true;
	}
}
