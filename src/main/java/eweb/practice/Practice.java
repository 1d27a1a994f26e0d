/*
 * Base container for every practice. setContent parses the exercise data and sets m_bSetUp. A
 * subclass init then sets m_sPracticeName, calls this init for the manager's bounds, sets
 * m_sLayoutName and calls processLDF, which builds m_htObjects and reads the colours. paint draws
 * the background and border under the child components. The hook methods here do nothing, and
 * events go to the manager.
 */
package eweb.practice;

import com.calbeza.io.tdparser.TDParser;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;

public class Practice extends Container implements ActionListener, MouseListener, MouseMotionListener
{
	// Practice modes
  protected boolean	m_bSetUp;
  
  protected boolean	m_bRestart;
	/**
	 * Set by subclasses when the learner answers; read by getUserActivity and calculateMark.
	 */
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
	/**
	 * Maps names to layout components; null until processLDF succeeds, so getObject before then
	 * throws a NullPointerException.
	 */
	protected Hashtable m_htObjects;

	protected PracticeManager		m_PM;

	// Initialization methods

	protected byte[] processLDF ()
	{
    byte[]			theArr;
		// For the name "MarkTheTrue" this is
		// "Programmers/PracticeMarkTheTrue/PracticeMarkTheTrue.zip", read at entry m_sLayoutName.
		String			theLayoutResPath = "Programmers/Practice" + m_sPracticeName + "/Practice" + m_sPracticeName + ".zip";
		
		theArr = m_PM.getRP().getResFromZip(theLayoutResPath, m_sLayoutName);
    
    if (theArr != null)
		{
			// The same bytes feed both the component builder and a second parser that reads the
			// colours, which default to white and black.
			m_htObjects = m_PM.constructFromDescription(theArr, false);
			
			TDParser	theParser = new TDParser();
		
			if (!theParser.setStream(theArr))
			{
				System.out.println("Practice.processLDF: Error setting data for file " + m_sLayoutName + " to parser");
				return null;
			}
    
			m_clrBackground = new Color(theParser.getValueInt( "PracticeBackColor", 0X00FFFFFF));
			m_clrBorder = new Color(theParser.getValueInt( "PracticeBorderColor", 0x00000000));
			if ( m_sPracticeName.equals( "Matching" ) )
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
   * On failure it returns false and leaves m_bSetUp unchanged.
   */
  public boolean setContent(byte[] bytes)
	{
		m_Parser = new TDParser();
		
		if (!m_Parser.setStream(bytes)) {
  		System.out.println("Practice.setContent: Error setting data to parser");
  		return false;
		}
		
		m_bSetUp = true;
		return true;
	}
  
  public Practice()
  {
  }

  
  /**
   * Outside test and grammar modes the text comes from the content's "Instraction" key; otherwise
   * it comes from the manager.
   */
  protected	String		getInstruction ()
  {
    String	theInstruction = "";
		if (!m_bTest && !m_bGrammar)
		{
			theInstruction = m_Parser.getValue("Instraction");
		}
		else
			theInstruction = m_PM.getInstruction();
    
    return theInstruction;
  }
  
  // Administrative methods
	
  public boolean init() 
	{
    setBounds(m_PM.getBounds());
		return true;
	}
  
	public void onExit()
	{
	}
  
  public void actionPerformed (ActionEvent e)
	{
		m_PM.actionPerformed(e);
	}
  
  public void mouseEntered(MouseEvent e)
	{
	}
  
  public void	mouseExited(MouseEvent e)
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
  
  public void paintUnder(Graphics g)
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
        // Width and height minus 1 keep the outline inside the filled area.
        g.drawRect(m_rcBackground.x, m_rcBackground.y, m_rcBackground.width - 1, m_rcBackground.height - 1);
        g.setColor(theFrgColor);
      }
		}
	}
  
	public void paintOver(Graphics g)
	{
    
	}

	/**
	 * Background first, then the children, then the overlay hook.
	 */
	public void paint(Graphics g)
	{
		paintUnder(g);
		super.paint(g);
		paintOver(g);
	}
	
	public void checkAnswer (boolean bCheck)
	{
	}
  
	public void	seeAnswer (boolean bSee)
	{
	}
  
	public boolean getUserActivity()
	{
		return m_bUserAct;
	}
  
	public void	seeUserAnswer ()
	{
		if (!m_bTest)
			return;
	}
  
	public void restart ()
	{
	}
  
	/**
	 * Puts a random order of the first sDstArr.length source entries into sDstArr and leaves the
	 * source unchanged. With the pool [A,B,C], index 1 picks B, and C shifts left, leaving [A,C]
	 * for the next draw.
	 */
	public void mixObjectsArray(Object[] sSrcArr, Object[] sDstArr)
	{
		int					iLength = sDstArr.length, iNum;
		Object[]		sInfoArr = new Object[iLength];
		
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
	 * Needs at least seven flags, in the order reading, listening, grammar, test, test ended,
	 * visited, offline test.
	 */
	public	void		setModes (boolean[] theArr)
	{
		m_bReading = theArr[0];
		m_bListening = theArr[1];
		m_bGrammar = theArr[2];
		m_bTest = theArr[3];
		m_bTestEnded = theArr[4];
		m_bVisited = theArr[5];
    m_bOfflineTest = theArr[6];
	}
  
  public int calculateMark()
	{
		// Scores 1 once there has been any user activity, otherwise 0.
		return m_bUserAct ? 1 : 0; 
	}
	
	public	Object		getObject (String objectName)
	{
		return m_htObjects.get(objectName);
	}
}
