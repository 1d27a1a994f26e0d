package torteren.practice;

import com.calbeza.customawt.button.GsButton;
import com.calbeza.io.tdparser.TDParser;
import com.calbeza.util.ComUtil;
import com.calbeza.util.Timer;

import eweb.EDWBaseApplet;

import torteren.tools.GsMediaPlayer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Base applet of the exercises that stand on a page of their own: localInit loads the unit's
 * content and the modes, processLDF the layout; the page calls checkAnswer, seeAnswer (false
 * shows, true undoes) and restart, and stop saves a test's state through onExit.
 */
public class Practice extends EDWBaseApplet implements ActionListener, MouseListener, MouseMotionListener
{
	// Practice modes
	protected boolean	m_bSetUp;
	protected boolean	m_bUserAct;
	protected boolean	m_bCreated;

	protected boolean	m_bTest;
	protected boolean	m_bOfflineTest;
	protected boolean	m_bTestEnded;
	protected boolean	m_bVisited;

	protected boolean	m_bReading;
	protected boolean	m_bListening;
	protected boolean	m_bGrammar;

	protected String	m_sPracticeName;
	protected String	m_sLayoutName;

	protected Rectangle	m_rcBackground;

	protected Color		m_clrBackground;
	protected Color		m_clrBorder;
	protected Color		m_clrSelCol;

	protected TDParser	m_Parser;
	protected Hashtable	m_htObjects;

	// Media segments of the *Segments exercises
	protected int		m_iNumSegments;
	protected int[][]	m_iMediaSegments;

	// Media of a listening unit, played in the page's player by the segments' Play buttons
	protected boolean	m_bVideo;
	protected String	m_sTitle;
	protected String	m_sMFName;
	protected int		m_iMaxTrackerValue;
	protected int[][]	m_iMediaFrames;
	protected int[][]	m_iSegmentFrames;
	protected final double	Rotate = 12.026;
	protected GsButton	m_btnPlay;
	protected GsMediaPlayer	m_MP;
	protected Timer		m_Timer;

	/**
	 * The name gives the layout archive, e.g. "MarkTheTrue" gives
	 * Programmers/PracticeMarkTheTrue/PracticeMarkTheTrue.zip.
	 */
	public void setAppletName(String sName)
	{
		m_sPracticeName = sName;
	}

	/**
	 * Sets the modes and loads the unit's content (entry <UnitID>.dat of getContFN()) into
	 * m_Parser; m_bSetUp tells the exercise that it can build itself.
	 */
	public void localInit()
	{
		setModes();
		byte[] theArr = getRP().getResFromZip(getContFN(), getUnitID() + ".dat");
		if (theArr == null)
		{
			System.out.println("Practice.localInit: I/O error for file " + getUnitID() + ".dat");
			return;
		}
		m_Parser = new TDParser();
		if (!m_Parser.setStream(theArr))
		{
			System.out.println("Practice.localInit: Error setting data to parser");
			return;
		}
		m_bSetUp = true;
	}

	/**
	 * The seventh character of the unit ID marks a test ('t'), the third the skill; the page's
	 * IsItemVisited, IsTestEnded and IsOfflineTest params count for tests only.
	 */
	private void setModes()
	{
		String sUnitL = getUnitID();

		if (sUnitL.charAt(6) == 't')
			m_bTest = true;
		if (sUnitL.charAt(2) == 'g')
			m_bGrammar = true;
		else if (sUnitL.charAt(2) == 'l')
			m_bListening = true;
		else if (sUnitL.charAt(2) == 'r')
			m_bReading = true;

		if (m_bTest)
		{
			String sParam = getParameter("IsItemVisited");
			if (sParam != null && sParam.equalsIgnoreCase("true"))
				m_bVisited = true;

			sParam = getParameter("IsTestEnded");
			if (sParam != null && sParam.equalsIgnoreCase("true"))
				m_bTestEnded = true;

			sParam = getParameter("IsOfflineTest");
			if (sParam != null && sParam.equalsIgnoreCase("true"))
				m_bOfflineTest = true;
		}
	}

	/**
	 * Enables the applet, which EDWBaseApplet.init leaves disabled, and tells the page that the
	 * exercise is loaded once it has built its components.
	 */
	public void postInit()
	{
		preloadFiles();
		if (getComponentCount() > 0)
			ComUtil.execScript(this, "endLoading", null);
		if (m_bListening && !m_bTestEnded)
			initMedia();
	}

	/**
	 * Sets up a listening unit's media as PracticeManager does: the page's player "MediaPlayer",
	 * the timer that moves the page's tracker, the frames of the segments (<title>e.seg) and the
	 * media file <codebase>Media/<Skill>/<title>/<title>e.wav (.mpg for a video unit, 't').
	 */
	protected void initMedia()
	{
		m_sTitle = getUnitID().substring(0, 6);
		m_bVideo = m_sTitle.charAt(3) == 't';
		m_Timer = new Timer("MediaTimer", 100);
		m_Timer.addActionListener(this);
		m_Timer.start();

		m_MP = new GsMediaPlayer(this);
		add(m_MP);
		m_MP.setBounds(0, 0, 0, 0);
		m_MP.addActionListener(this);
		m_MP.setName("MediaPlayer");

		setMediaFrames();
		m_sMFName = getCodeBase() + "Media/" + getSkill() + '/' + m_sTitle + '/' + m_sTitle + (m_bVideo ? "e.mpg" : "e.wav");
		ComUtil.execScript(this, "setMaxTracker", new Object[] {getName(), "TrackerLite", new Integer(m_iMaxTrackerValue)});
		// the page's Play button and tracker only follow what the segments play
		ComUtil.execScript(this, "setEnabled", new Object[] {"mtrc_play", new Boolean(false)});
	}

	/**
	 * Reads the frames of the media segments from <title>e.seg and gives each exercise segment
	 * the frames of its media segments (MediaControl From/To).
	 */
	protected void setMediaFrames()
	{
		String sFN = getCodeBase() + "Content/" + getSkill() + '/' + m_sTitle + '/' + m_sTitle + "e.zip";
		String sFName = m_sTitle + "e.seg";
		TDParser tdp = new TDParser();
		if (tdp.setStream(getRP().getResFromZip(sFN, sFName)) == false)
		{
			System.err.println("Practice.setMediaFrames: Error opening media segments file \"" + sFName + "\"");
			return;
		}

		int iN = tdp.getNumberOfItems("Segments");
		m_iMediaFrames = new int[iN][];
		m_iSegmentFrames = new int[m_iNumSegments][];

		String sF = null;
		for (int i = 0; i < iN; i++)
		{
			m_iMediaFrames[i] = new int[2];
			sF = tdp.getValue("Segments\\Segment" + (i + 1) + "\\From");
			if (sF.equals(""))
			{
				System.err.println("Practice.setMediaFrames: Illegal segments data. File " + sFName + " Segment " + i + " From = " + sF);
				return;
			}
			m_iMediaFrames[i][0] = new Integer(sF.substring(5));
			sF = tdp.getValue("Segments\\Segment" + (i + 1) + "\\To");
			if (sF.equals(""))
			{
				System.err.println("Practice.setMediaFrames: Illegal segments data. File " + sFName + " Segment " + i + " To = " + sF);
				return;
			}
			m_iMediaFrames[i][1] = new Integer(sF.substring(5));
		}

		for (int i = 0; i < m_iNumSegments; i++)
		{
			m_iSegmentFrames[i] = new int[2];
			m_iSegmentFrames[i][0] = m_iMediaFrames[m_iMediaSegments[i][0] - 1][0];
			m_iSegmentFrames[i][1] = m_iMediaFrames[m_iMediaSegments[i][1] - 1][1];
		}

		if (m_bVideo)
			m_iMaxTrackerValue = m_iMediaFrames[iN - 1][1] - 1;
		else
			m_iMaxTrackerValue = iN - 1;
	}

	/**
	 * The page's player opens the media file.
	 */
	public void start()
	{
		super.start();
		// stop() released the player and the timer; a start after it sets them up again
		if (m_MP == null && m_bSetUp && m_bListening && !m_bTestEnded)
			initMedia();
		if (m_MP != null)
			m_MP.openFile(m_sMFName);
	}

	/**
	 * The player the page reports to by name, or null.
	 */
	public GsMediaPlayer getPlayerForName(String sName)
	{
		if (m_MP != null && m_MP.getName().equalsIgnoreCase(sName))
			return m_MP;
		return null;
	}

	protected byte[] processLDF()
	{
		byte[]		theArr;
		String		theLayoutResPath = "Programmers/Practice" + m_sPracticeName + "/Practice" + m_sPracticeName + ".zip";

		theArr = getRP().getResFromZip(theLayoutResPath, m_sLayoutName);

		if (theArr != null)
		{
			m_htObjects = constructFromDescription(theArr, false);

			TDParser	theParser = new TDParser();

			if (!theParser.setStream(theArr))
			{
				System.out.println("Practice.processLDF: Error setting data for file " + m_sLayoutName + " to parser");
				return null;
			}

			m_clrBackground = new Color(theParser.getValueInt("PracticeBackColor", 0X00FFFFFF));
			m_clrBorder = new Color(theParser.getValueInt("PracticeBorderColor", 0x00000000));
			if (m_sPracticeName.equals("Matching"))
				m_clrSelCol = new Color(theParser.getValueInt("SelectedColumnColor", 0x00FFFFFF));
		}
		else
		{
			System.out.println("Practice.processLDF: Error loading layout description file");
			return null;
		}

		return theArr;
	}

	/**
	 * Tests and grammar units take the instruction from the page's list (the first, as the page
	 * holds one exercise), the others from the content key "Instraction"; "" when there is none.
	 */
	protected String getInstruction()
	{
		String	theInstruction = null;

		if (!m_bTest && !m_bGrammar)
			theInstruction = m_Parser.getValue("Instraction");
		else
		{
			String	theList = (String)ComUtil.execScript(this, "getInstructionList", null);
			StringTokenizer	st = new StringTokenizer(theList == null ? "" : theList, "|");
			if (st.hasMoreTokens())
				theInstruction = st.nextToken();
		}

		return theInstruction == null ? "" : theInstruction;
	}

	public String removeTags(String sText)
	{
		return ComUtil.removeTags(sText);
	}

	public void stop()
	{
		if (m_Timer != null)
		{
			m_Timer.removeActionListener(this);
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
		if (m_MP != null)
		{
			m_MP.stop();
			m_MP.removeActionListener(this);
			m_MP = null;
		}
		if (m_bSetUp && !m_bOfflineTest && !m_bTestEnded)
			onExit();
		super.stop();
	}

	public void onExit()
	{
	}

	/**
	 * What the exercise leaves to its base: a segment's Play button plays that segment's frames
	 * (another one pressed is released), the page's Play button shows pressed and the tracker
	 * goes to the segment; the player's end of stream releases them; the timer moves the tracker
	 * on. Only a listening unit has a player.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (m_MP == null)
			return;
		String sCommand = e.getActionCommand();

		if (e.getID() == GsButton.BTN_CLICKED && sCommand.startsWith("Play"))
		{
			GsButton curButton = (GsButton)e.getSource();
			if (curButton.isPressed())
			{
				if (((Boolean)ComUtil.execScript(this, "getBtnState", new Object[] {"mtrc_play"})).booleanValue() == false)
					ComUtil.execScript(this, "setBtnState", new Object[] {"mtrc_play", new Boolean(true), new Boolean(false), new Boolean(true)});
				if (m_btnPlay != null && m_btnPlay != curButton && m_btnPlay.isPressed())
				{
					m_MP.stop();
					m_btnPlay.setPressed(false, false, true);
				}
				m_btnPlay = curButton;
				int iCurSegm = new Integer(sCommand.substring(4)).intValue() - 1;

				double sFrame = (double)m_iSegmentFrames[iCurSegm][0] / Rotate;
				double eFrame = (double)m_iSegmentFrames[iCurSegm][1] / Rotate;
				if (m_MP.play(sFrame, eFrame))
				{
					if (m_bVideo)
						ComUtil.execScript(this, "setTrackerValue", new Object[] {"TrackerLite", new Integer(m_iSegmentFrames[iCurSegm][0]), new Boolean(true), new Boolean(true)});
					else
						ComUtil.execScript(this, "setTrackerValue", new Object[] {"TrackerLite", new Integer(m_iMediaSegments[iCurSegm][0] - 1), new Boolean(true), new Boolean(true)});
					m_Timer.setEnabled(true);
				}
				else
					System.out.println("Incorrect playing range for segment " + iCurSegm);
			}
			else
			{
				m_MP.stop();
				m_Timer.setEnabled(false);
				ComUtil.execScript(this, "setBtnState", new Object[] {"mtrc_play", new Boolean(false), new Boolean(false), new Boolean(true)});
			}
		}
		else if (e.getID() == 1600)
		{
			int iNewState = Integer.parseInt(sCommand);
			if (iNewState == GsMediaPlayer.END_OF_STREAM)
			{
				ComUtil.execScript(this, "setBtnState", new Object[] {"mtrc_play", new Boolean(false), new Boolean(false), new Boolean(true)});
				if (m_btnPlay != null)
					m_btnPlay.setPressed(false, false, true);
				m_Timer.setEnabled(false);
			}
		}
		else if (e.getID() == 1900)
		{
			if (m_bVideo)
				ComUtil.execScript(this, "setTrackerValue", new Object[] {"TrackerLite", new Integer((int)(m_MP.getPosition() * Rotate)), new Boolean(false), new Boolean(true)});
			else
			{
				int iInd = ((Double)ComUtil.execScript(this, "getTrValue", new Object[] {"TrackerLite"})).intValue() + 1;
				if (iInd <= m_iMaxTrackerValue && (int)(m_MP.getPosition() * Rotate) >= m_iMediaFrames[iInd - 1][1])
					ComUtil.execScript(this, "setTrackerValue", new Object[] {"TrackerLite", new Integer(iInd), new Boolean(true), new Boolean(true)});
			}
		}
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseDragged(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseMoved(MouseEvent e)
	{
	}

	/**
	 * Fills and borders the background rectangle under the components.
	 */
	public void paintLocalApplet(Graphics g)
	{
		if (m_rcBackground != null)
		{
			Color	theFrgColor;
			if (m_clrBackground != null)
			{
				theFrgColor = g.getColor();
				g.setColor(m_clrBackground);
				g.fillRect(m_rcBackground.x, m_rcBackground.y, m_rcBackground.width, m_rcBackground.height);
				g.setColor(theFrgColor);
			}
			if (m_clrBorder != null)
			{
				theFrgColor = g.getColor();
				g.setColor(m_clrBorder);
				// Width and height minus one keep the outline inside the filled rectangle.
				g.drawRect(m_rcBackground.x, m_rcBackground.y, m_rcBackground.width - 1, m_rcBackground.height - 1);
				g.setColor(theFrgColor);
			}
		}
	}

	public void paintOverApplet(Graphics g)
	{
	}

	public void checkAnswer(boolean bCheck)
	{
	}

	public void seeAnswer(boolean bSee)
	{
	}

	public boolean getUserActivity()
	{
		return m_bUserAct;
	}

	public void seeUserAnswer()
	{
	}

	public void restart()
	{
	}

	public int calculateMark()
	{
		return m_bUserAct ? 1 : 0;
	}

	/**
	 * Copies sDstArr.length items from the source and picks each without repeat, closing the gap
	 * after every pick; the source must hold at least that many.
	 */
	public void mixObjectsArray(Object[] sSrcArr, Object[] sDstArr)
	{
		int			iLength = sDstArr.length, iNum;
		Object[]	sInfoArr = new Object[iLength];

		for (int i = 0; i < iLength; i++)
			sInfoArr[i] = sSrcArr[i];
		for (int i = 0; i < sDstArr.length; i++)
		{
			iNum = (int)(Math.random()*iLength);
			sDstArr[i] = sInfoArr[iNum];
			if (iLength > 1)
				for (int j = iNum + 1; j <= iLength - 1; j++)
					sInfoArr[j - 1] = sInfoArr[j];
			iLength--;
		}
	}

	/**
	 * Posts a test's state, serialized into the zip entry "UserState", with the mark to
	 * SaveUserState.asp.
	 */
	public void saveUserState(Object oUS)
	{
		if (m_bTest == false)
			return;

		try
		{
			URL url = new URL(getCodeBase() + "SaveUserState.asp?UnitID=" + getUnitID() + "&UnitMark=" + calculateMark());
			URLConnection urlCon = url.openConnection();
			urlCon.setDoOutput(true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(oUS);
			oos.close();
			byte[] bb = baos.toByteArray();

			// A dry run fills the entry's size and CRC, so that the posted entry carries them
			ZipEntry zEntry = new ZipEntry("UserState");
			ZipOutputStream zos = new ZipOutputStream(new ByteArrayOutputStream(4096));
			zos.putNextEntry(zEntry);
			zos.write(bb);
			zos.close();
			// set explicitly, so that the next stream writes the sizes into the entry's header
			zEntry.setCompressedSize(zEntry.getCompressedSize());

			zos = new ZipOutputStream(urlCon.getOutputStream());
			zos.putNextEntry(zEntry);
			zos.write(bb);
			zos.close();
			// the request is sent when its response is asked for
			urlCon.getInputStream().close();
		}
		catch (Exception e)
		{
			System.err.println("Practice.saveUserState: exception by saving UserState");
			e.printStackTrace();
		}
	}

	/**
	 * The state GetUserState.asp keeps for this test unit, or null.
	 */
	public Object getUserState()
	{
		if (m_bTest == false)
			return null;
		Object oUS = null;
		try
		{
			URL url = new URL(getCodeBase() + "GetUserState.asp?UnitID=" + getUnitID());
			InputStream is = url.openConnection().getInputStream();
			ZipInputStream zis = new ZipInputStream(is);
			ZipEntry zEntry = zis.getNextEntry();
			int iUSS = (int)zEntry.getSize();
			byte[] rB = new byte[iUSS];
			int bR = 0;
			int cB = 0;
			while (bR < iUSS)
			{
				if ((cB = zis.read(rB, bR, iUSS - bR)) < 0) break;
				bR += cB;
			}
			zis.close();
			if (bR != iUSS)
			{
				System.err.println("Practice.getUserState: Unable to read whole UserState");
				return oUS;
			}

			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(rB));
			oUS = ois.readObject();
			ois.close();
		}
		catch (Exception e)
		{
			System.err.println("Practice.getUserState: exception by restoring UserState");
			e.printStackTrace();
		}

		return oUS;
	}
}
