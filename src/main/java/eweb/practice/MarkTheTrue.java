/*
 * Runs a "mark the true statements" exercise: the learner presses a button beside each statement
 * they think is true, then asks for feedback or for the solution. init reads the records from the
 * content parser, drops empty ones, shuffles them, and builds one RichText markup in which each
 * record gets a feedback slot, a button and a numbered segment, all placed inside a scroller.
 * Button i is tied to segment i+1, and clicking either one toggles both. Controls are shared
 * through m_htObjects under the keys "Button"+i, "FeedbackT"+i and "FeedbackF"+i, so restart,
 * checkAnswer and seeAnswer only work after init has run.
 */
package eweb.practice;

import com.calbeza.customawt.button.GsButton;
import com.calbeza.customawt.event.MPEvent;
import com.calbeza.customawt.picture.Picture;
import com.calbeza.customawt.scroller.Scroller;
import com.calbeza.customawt.text.RichText;
import com.calbeza.customawt.text.Word;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

public class MarkTheTrue extends Practice
{
	/**
	 * Parallel to m_sRecords after the shuffle, so index i describes Button i and segment i+1.
	 */
	protected boolean[] m_bIsCorrect;
	/**
	 * Holds the parser's record count while init runs, then the count of non-empty records.
	 */
	protected int       m_iNumRecords;
	protected String[]  m_sRecords;
	
	protected RichText	m_Text;

	/**
	 * These three hold the most recent copy made in init; the next copy is cloned from it.
	 */
	protected GsButton		m_Btn;
	protected Picture		m_pctT;
	protected Picture		m_pctF;
	protected Scroller	m_Box;
	
	public MarkTheTrue(PracticeManager pm)
	{
		m_PM = pm;
	}
	
	/**
	 * Re-applies the highlight to every segment whose button is pressed; segments of released
	 * buttons are left as they are.
	 */
	private void paintSelectedSegments()
	{
		GsButton	theBtn;
		for (int i = 0; i < m_iNumRecords; i++)
		{
			theBtn = (GsButton)m_htObjects.get("Button"+i);
			if (theBtn.isPressed())
			{
				m_Text.setSegmPermPaintStyle(i+1, RichText.PS_HIGHLIGHT);
				m_Text.paintSegment(i+1, RichText.PS_HIGHLIGHT);
			}
		}
	}
	
	public void actionPerformed(ActionEvent e)
	{
		String				theCommand = e.getActionCommand();
		GsButton			theBtn;
		int							theAnsNumber;
		
		// The index follows the six-character "Button" prefix, e.g. "Button3" gives 3, which
		// drives segment 4.
		if (theCommand.startsWith("Button"))
		{
			theBtn = (GsButton)e.getSource();
			theAnsNumber = Integer.parseInt(theCommand.substring(6));
			
			if (theBtn.isPressed())
			{
				m_Text.setSegmPermPaintStyle(theAnsNumber + 1, RichText.PS_HIGHLIGHT);
				m_Text.paintSegment(theAnsNumber + 1, RichText.PS_HIGHLIGHT);
			}
			else
			{
				m_Text.setSegmPermPaintStyle(theAnsNumber + 1, RichText.PS_NORMAL);
				m_Text.paintSegment(theAnsNumber + 1, RichText.PS_NORMAL);
				
			}
		}
		else
		if (e.getID() == RichText.RT_MOUSE_CLICKED)
		{
			Word theWord = (Word)((MPEvent)e).getParamLow();
			if (theWord != null && (theWord.getType() & RichText.T_SEGMENT) != 0)
			{
				int theNumber = theWord.getSegmNum();
				theBtn = (GsButton)m_htObjects.get("Button"+(theNumber - 1));
				if (theBtn.isPressed())
				{
					theBtn.setPressed(false, false, true);
					m_Text.setSegmPermPaintStyle(theNumber, RichText.PS_NORMAL);
					m_Text.paintSegment(theNumber, RichText.PS_NORMAL);
				}
				else
				{
					theBtn.setPressed(true, false, true);
					m_Text.setSegmPermPaintStyle(theNumber, RichText.PS_HIGHLIGHT);
					m_Text.paintSegment(theNumber, RichText.PS_HIGHLIGHT);
				}
				// Runs after the toggle so every pressed answer is highlighted again.
				paintSelectedSegments();
			}
		}
		else
			super.actionPerformed(e);
	}
	/**
	 * Returns every record to its unanswered state: enabled, released, no feedback picture, normal
	 * paint. With zero records the loop does not run, so the text control's enabled state is left
	 * as it was.
	 */
	public void restart ()
	{
		GsButton		theBtn;
		Picture			thePct;
		
		for (int i = 0; i < m_iNumRecords; i++)
		{
			m_Text.setEnabled(true);
			theBtn = (GsButton)m_htObjects.get("Button"+i);
			theBtn.setEnabled(true, true);
			if (theBtn.isPressed())
				theBtn.setPressed(false, false, true);
			
			thePct = (Picture)m_htObjects.get("FeedbackT"+i);
			thePct.setVisible(false);
			thePct = (Picture)m_htObjects.get("FeedbackF"+i);
			thePct.setVisible(false);
			m_Text.paintSegment(i+1, RichText.PS_NORMAL);
			m_Text.setSegmPermPaintStyle(i+1, RichText.PS_NORMAL);
		}
	}
	/**
	 * bCheck false shows feedback and locks input; bCheck true takes that feedback back.
	 */
	public void checkAnswer (boolean bCheck)
	{
		GsButton		theBtn;
		Picture			thePctT, thePctF;
		
		thePctT = thePctF = null;
		
		// Taking feedback back keeps correct picks pressed and highlighted, releases wrong picks,
		// and clears the missed-answer mark on unpressed correct records.
		if (bCheck == true)
		{
			m_Text.setEnabled(true);
			for (int i = 0; i < m_iNumRecords; i++)
			{
				theBtn = (GsButton)m_htObjects.get("Button"+i);
				theBtn.setEnabled(true, true);
				if (theBtn.isPressed())
				{
					if (m_bIsCorrect[i])
					{
						thePctT = (Picture)m_htObjects.get("FeedbackT"+i);
						thePctT.setVisible(false);
					}
					else
					{
						theBtn.setPressed(false, false, true);
						thePctF = (Picture)m_htObjects.get("FeedbackF"+i);
						thePctF.setVisible(false);
						m_Text.paintSegment(i+1, RichText.PS_NORMAL);
						m_Text.setSegmPermPaintStyle(i+1, RichText.PS_NORMAL);
					}
				}
				else
				{
					if (m_bIsCorrect[i])
					{
						thePctF = (Picture)m_htObjects.get("FeedbackF"+i);
						thePctF.setVisible(false);
						m_Text.paintSegment(i+1, RichText.PS_NORMAL);
						m_Text.setSegmPermPaintStyle(i+1, RichText.PS_NORMAL);
					}
				}
			}
		}
		else
		{
			// Pressed and correct shows FeedbackT; pressed and wrong shows FeedbackF; an unpressed
			// correct record also shows FeedbackF as a missed answer; an unpressed wrong record
			// shows nothing.
			for (int i = 0; i < m_iNumRecords; i++)
			{
				theBtn = (GsButton)m_htObjects.get("Button"+i);
				if (theBtn.isPressed())
				{
					if (m_bIsCorrect[i])
					{
						thePctT = (Picture)m_htObjects.get("FeedbackT"+i);
						thePctT.setVisible(true);
					}
					else
					{
						thePctF = (Picture)m_htObjects.get("FeedbackF"+i);
						thePctF.setVisible(true);
					}
					// Any pressed button counts as activity, so calculateMark returns 1.
					if (!m_bUserAct) m_bUserAct = true;
				}
				else
				{
					if (m_bIsCorrect[i])
					{
						thePctF = (Picture)m_htObjects.get("FeedbackF"+i);
						thePctF.setVisible(true);
					}
				}
				theBtn.setEnabledSt(false);
				m_Text.setEnabled(false);
			}
		}
	}
	
	/**
	 * bSee false presses exactly the correct buttons and paints their segments PS_SELECTED without
	 * changing their permanent style; bSee true runs restart.
	 */
	public void seeAnswer (boolean bSee)
	{
		GsButton		theBtn;
		String 			theStr;
		
		if (bSee == false)
		{
			for (int i = 0; i < m_iNumRecords; i++)
			{
				theStr = "Button" + i;
				theBtn = (GsButton)m_htObjects.get(theStr);
				if (m_bIsCorrect[i])
				{
					theBtn.setPressed(true, false, true);
					m_Text.paintSegment(i+1, RichText.PS_SELECTED);
				}
				else
				{
					theBtn.setPressed(false, false, true);
					m_Text.paintSegment(i+1, RichText.PS_NORMAL);
				}
				theBtn.setEnabledSt(false);
			}
			m_Text.setEnabled(false);
		}
		else
			restart();
	}
	
	/**
	 * Returns false unless setContent has already succeeded.
	 */
	public boolean init()
	{
		if (m_bSetUp)
		{
			Insets						theBounds;
			String						theInstruction, theStr;
			Dimension					theSize;
			int 							theWidth = 0, theHeight = 0;
			int								theInstrHgt = 0;
			StringBuffer			theText = new StringBuffer();
		
			m_sPracticeName = "MarkTheTrue";
			// The practice name must be set before this, because processLDF builds the resource
			// path from it.
			super.init();
			m_sLayoutName = "mtt.lddf";
		
			if ( processLDF() == null )
			{
				System.out.println("MarkTheTrue.init: Initialization error");
				return false;
			}
	
			theInstruction = getInstruction();
			
			if (!theInstruction.equals(""))
			{
				RichText						theRTCtrl;
		
				theRTCtrl = (RichText)m_htObjects.get("Instruction");
				add(theRTCtrl);
		
				theRTCtrl.setMargins(5, 10, 5, 10);
				theRTCtrl.setText(theInstruction);
	
				theRTCtrl.render(false, false);
		
				// Shrinks the instruction to its preferred height; the surplus moves the box up,
				// e.g. a layout height of 80 with a preferred height of 50 lifts it by 30.
				theInstrHgt = theRTCtrl.getPreferredHeight();
				theSize = theRTCtrl.getSize();
				theInstrHgt = theSize.height - theInstrHgt;
		
				theRTCtrl.setSize(theSize.width, theRTCtrl.getPreferredHeight());
			}
	
			m_Box = (Scroller)m_htObjects.get("Box");
			add(m_Box);
			Point p = m_Box.getLocation();
			m_Box.setLocation(p.x, p.y - theInstrHgt);
			m_Box.setMargins(6, 6, 6, 6);

			m_Text = (RichText)m_htObjects.get("Text");
			add(m_Text);
			m_Text.addActionListener(this);
	
			m_iNumRecords = m_Parser.getNumberOfItems("Records");
			
			String[] sRecords;
			sRecords = new String[m_iNumRecords];
			
			// Non-empty records are packed at the front; correct ones get a "Yes" prefix, the
			// others "No "
			int		iReal = 0;
			for (int i = 0; i < m_iNumRecords; i++)
			{
				theStr = m_Parser.getValue("Records\\Record" + (i+1) +"\\Text");
				if (!theStr.equals(""))
				{
					sRecords[iReal] = theStr;
					if ((m_Parser.getValue("Records\\Record" + (i+1) +"\\Correct")).startsWith("Yes"))
						sRecords[iReal] = "Yes" + sRecords[iReal];
					else
						sRecords[iReal] = "No " + sRecords[iReal];
					iReal++;
				}
			}
			m_iNumRecords = iReal;
			
			m_sRecords = new String[m_iNumRecords];
			m_bIsCorrect =  new boolean[m_iNumRecords];
			
			// sRecords is sized for every record but only its first iReal slots are filled;
			// mixObjectsArray reads just m_sRecords.length of them.
			mixObjectsArray(sRecords, m_sRecords);
			
			for (int i = 0; i < m_iNumRecords; i++)
			{
				m_bIsCorrect[i] = m_sRecords[i].startsWith("Yes");
				// Strips the three-character "Yes" or "No " marker after setting the flag.
				m_sRecords[i] = m_sRecords[i].substring(3);
			}
	
			// The first pass takes each template from the layout and renames it; later passes
			// clone the previous copy under the indexed name.
			for (int i = 0; i < m_iNumRecords; i++)
			{
				if (m_pctT == null)
				{
					m_pctT = (Picture)getObject("FeedbackT");
					m_pctT.setName("FeedbackT"+i);
				}
				else
					m_pctT = m_pctT.createCopy("FeedbackT"+i, true);
				m_Text.add(m_pctT);
				m_htObjects.put("FeedbackT"+i, m_pctT);
	
				theWidth = m_pctT.getSize().width;
				theHeight = m_pctT.getSize().height;
				// Each record's markup is a feedback placeholder sized from FeedbackT, 5 px of
				// space, the button placeholder, 10 px of space, an indented segment numbered i+1
				// in style 10, and 10 px of vertical space.
				theText.append("<OBJECT name=Feedback"+i+" width="+theWidth+" height="+theHeight+">");
				theText.append("<SPACE width=5>");
				
				if (m_pctF == null)
				{
					m_pctF = (Picture)getObject("FeedbackF");
					m_pctF.setName("FeedbackF"+i);
				}
				else
					m_pctF = m_pctF.createCopy("FeedbackF"+i, true);
				m_Text.add(m_pctF);
				m_htObjects.put("FeedbackF"+i, m_pctF);
				
				if (m_Btn == null)
				{
					m_Btn = (GsButton)getObject("Check");
					m_Btn.setName("Button"+i);
				}
				else
					m_Btn = m_Btn.createCopy("Button"+i, true);
				m_Text.add(m_Btn);
				m_htObjects.put("Button"+i, m_Btn);
				m_Btn.addActionListener(this);
				
				theWidth = m_Btn.getSize().width;
				theHeight = m_Btn.getSize().height;
				theText.append("<OBJECT name=Button"+i+" width="+theWidth+" height="+theHeight+">");
				theText.append("<SPACE width=10><BLOCKQUOTE>");
				theText.append("<SEGMENT num="+(i+1)+" stylenum="+10+">"+ m_sRecords[i] +"</SEGMENT></BLOCKQUOTE>");
				theText.append("<Space height=10>");
			}
			
			// Rendering sets the preferred height, which then becomes the text height.
			m_Text.setText(theText.toString());
			m_Text.render(false, false);
			int theTextHeight = m_Text.getPreferredHeight();
			theSize = m_Text.getSize();
			m_Text.setSize(theSize.width, theTextHeight);
			
			// The box takes the space from its top to the bottom of the practice, or less if the
			// text fits: with 300 available, text 200 and margins 6+6, the box becomes 212.
			theHeight = this.getSize().height - m_Box.getLocation().y;
			theBounds = m_Box.getMargins();
			if (theHeight > theTextHeight + theBounds.top + theBounds.bottom)
				m_Box.setSize(m_Box.getSize().width, theTextHeight + theBounds.top + theBounds.bottom);
			else
				m_Box.setSize(m_Box.getSize().width, theHeight);
			
			// The text is measured while it sits in the practice, then moved into the scroller.
			remove(m_Text);
			m_Box.add(m_Text);
			
			// The background is inset 10 px on each side and ends 6 px below the box.
			m_rcBackground = new Rectangle(10, 0, this.getSize().width - 20, m_Box.getLocation().y + m_Box.getSize().height + 6);
			
			// Places the components at the positions the rendered OBJECT words got, shifted down 3
			// px; "Feedback"+i loses its 8-character prefix, leaving i, so both feedback pictures
			// share one spot.
			Enumeration		theEnum = m_Text.getWordsOfType(RichText.T_OBJECT);
			Word					theWord;
			Component			theCompCtrl;
			String				theName;
			if (theEnum != null)
				while (theEnum.hasMoreElements())
				{
					theWord = (Word)theEnum.nextElement();
					theName = theWord.getItemName();
					if (theName.startsWith("Button"))
					{
						theCompCtrl = (Component)m_htObjects.get(theName);
						theCompCtrl.setLocation(theWord.getLocation().x, theWord.getLocation().y + 3);
						theCompCtrl.setVisible(true);
					}
					else
					if (theName.startsWith("Feedback"))
					{
						theName = theName.substring(8);
						theCompCtrl = (Component)m_htObjects.get("FeedbackT" + theName);
						theCompCtrl.setLocation(theWord.getLocation().x, theWord.getLocation().y + 3);
						theCompCtrl = (Component)m_htObjects.get("FeedbackF" + theName);
						theCompCtrl.setLocation(theWord.getLocation().x, theWord.getLocation().y + 3);
					}
				}
			return true;
		}
		else
			return false;
	}
}
