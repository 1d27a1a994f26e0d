package torteren.practice;

import com.calbeza.customawt.button.GsButton;
import com.calbeza.customawt.event.MPEvent;
import com.calbeza.customawt.picture.Picture;
import com.calbeza.customawt.scroller.Scroller;
import com.calbeza.customawt.text.Answer;
import com.calbeza.customawt.text.DropRichText;
import com.calbeza.customawt.text.FontCache;
import com.calbeza.customawt.text.RichText;
import com.calbeza.customawt.text.Word;
import com.calbeza.io.tdparser.TDParser;
import com.calbeza.util.ComUtil;

import eweb.EDWBaseApplet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

/**
* Cloze segments practice.
* 
*/
public class ClozeSegments extends Practice 
{
	//same elements
	protected boolean[]				m_bAnswers;				//flags of answers taken out of the applet
	/**
	 * One count per segment, read from the description; it sizes saBlanks, the feedback icons and
	 * the restart loops for that segment.
	 */
	protected int[]					m_iNumBlanks; 			// number of blanks for segment
	/**
	 * Counts non-empty correct answers plus non-empty false answers; it is the length of m_Answers
	 * and m_bAnswers.
	 */
	protected int						m_iNumAnswers;			// sum of all correct and false
	/**
	 * After localInit this holds only the non-empty false answers, not the number of items in the
	 * description.
	 */
	protected int						m_iNumFalseAnswers; 	// number of false answers
	
	/**
	 * The box's top moves up by the height the instruction gave back, and its height is cut to
	 * what the segments need.
	 */
	protected Scroller 					m_Box;					//box for segments
	/**
	 * Segment j carries the name "Segment" + (j + 1) and owns its feedback icons and play button.
	 */
	protected DropRichText[]			m_Segments;				//segments
	/**
	 * The order is the shuffled order from mixObjectsArray, not the order of the description.
	 */
	protected Answer[]					m_Answers; 				//answers
	
	/**
	 * Only the last copy made stays here; localInit reads its size for the feedback width w, so it
	 * must exist when any segment has a blank.
	 */
	protected Picture 					m_pctT;					//true image
	protected Picture 					m_pctF;					//false image

	/**
	* Checks for answers from blank spaces<br>
	* and puts icons at the right places.<br>
	* Disables segments and words if question is answered.
	* @param   bInitialCalled   false to show feedback and lock the answers,
	*                           true to clear wrong answers and unlock them again
	* @return  void
	*/
	public void checkAnswer(boolean bInitialCalled)
	{
		Word W = null;		//one word
		if (!bInitialCalled)   //show feedback
		{
			int i;
			for (i = 0; i < super.m_iNumSegments; i++)   //for all segments
			{
				//disable indiv. segment
				((Component)m_Segments[i]).setEnabled(false);
				
				//get words
				Enumeration E = ((RichText)m_Segments[i]).getWordsOfType(RichText.T_BLANK);   //get all blank Word objects
				if (E != null)   //if there are any words
				{
					//for all words
					while (E.hasMoreElements())
					{
						W = (Word)E.nextElement();   //get one word
						
						//get info about blank
						String n1 = ((Component)W).getName();
						
						if (W.getState())   //word is set
						{
							//compare names
							String n = (((Component)W.getAnswer()).getName());
							
							//blank and corresponding answer must start with "Blank"
							if ((n.startsWith("Blank")) && 
								(n.substring(5).equals("" + (i + 1) + n1)))
							{
								((Picture)super.m_htObjects.get("FeedbackT" + (i + 1) + n1)).setVisible(true);   //show right answer
							}
							else
							{
								((Picture)super.m_htObjects.get("FeedbackF" + (i + 1) + n1)).setVisible(true);   //show false answer
							}
							
							// Only a blank that holds an answer counts as a user action.
							if (!super.m_bUserAct)
							{
								super.m_bUserAct = true;   //users action was performed
							}
						}
					}
				}
			}
			
			//disable all draginng of answers
			for (i = 0; i < m_iNumAnswers; i++)   //for all answers
			{
				// Locking happens after every segment was checked so no answer can move while
				// feedback shows.
				m_Answers[i].setCanBeDragged(false);   //disable dragging
				((Component)m_Answers[i]).setEnabled(false);   //disable object
			}
		}
		else   //clear wrong answers and turn interactivity on again
		{
			//enable segments
			int i;
			for (i = 0; i < super.m_iNumSegments; i++)   //for all segments
			{
				//enable indiv. segment
				((Component)m_Segments[i]).setEnabled(true);
				
				//get all words
				Enumeration e = ((RichText)m_Segments[i]).getWordsOfType(RichText.T_BLANK);   //get all blank Word objects
				if (e != null)   //if there are any words
				{
					//for all words
					while (e.hasMoreElements())
					{
						W = (Word)e.nextElement();   //get one word
						//get info about blank
						String n1 = ((Component)W).getName();
						
						if (W.getState())   //word is set
						{
							Answer A = W.getAnswer();
							
							//get answer of word
							String n = (((Component)A).getName());
							
							//blank and corresponding answer must start with "Blank"
							if ((n.startsWith("Blank")) && 
								(n.substring(5).equals("" + (i + 1) + n1)))
							{
								((Picture)super.m_htObjects.get("FeedbackT" + (i + 1) + n1)).setVisible(false);   //hide right answer
								
								//this answer should be left in the blank
							}
							else
							{
								((Picture)super.m_htObjects.get("FeedbackF" + (i + 1) + n1)).setVisible(false);   //hide false answer
								
								//clear user inserted text so it can't be seen
								W.setState(false);   //word is not set
								// Only wrong answers are taken out; correct ones stay in their
								// blanks with their icons hidden.
								W.setText("");   //clear text
								W.setPaintStyle(RichText.PS_NORMAL);   //and shadow
								((Component)W).repaint();   //invalidate paint
								
								//break connection 
								W.setAnswer(null);   //blank and answer don't know about each other
								// Both sides of the link are cleared so neither the blank nor the
								// answer points to the other.
								A.setBaseWord(null);
								
								//return answer to original position                                    
								Rectangle r = A.getInitialBounds();   //get initial position and size
								((Component)A).setLocation(r.x, r.y);   //size doesn't change (is the same as item bounds)
								
								//put answer to the topmost container
								((Container)m_Segments[i]).remove(A);   //delete from dropping richtext       
								(A.getFirstParent()).add(A);   //add to the topmost container
							}
						}
					}
				}
			}
			//enable all dragging of answers
			for (i = 0; i < m_iNumAnswers; i++)   //for all answers
			{
				m_Answers[i].setCanBeDragged(true);   //enable dragging
				((Component)m_Answers[i]).setEnabled(true);   //enable object
			}
		}
	}
	
	/**
	* Restores dragging, border and shadow of an answer added back to the applet.
	*/
	protected void addImpl(Component comp, Object constraints, int index)
	{
		// essential
		super.addImpl(comp, constraints, index);
		// While localInit still builds the applet, answers are added without touching m_bAnswers,
		// which does not exist yet.
		if (!super.m_bCreated)
		{
			return;
		}
		
		if (comp instanceof Answer)
		{
			Answer answer = (Answer)comp;
			answer.setCanBeDragged(true);
			((RichText)answer).setDrawBorder(true);
			
			//mark it as back in the applet so its shadow will be painted
			int index1 = getAnswerIndex(answer);
			// getAnswerIndex gives -1 for an Answer not in m_Answers, which would throw here.
			m_bAnswers[index1] = false;
			
			Rectangle rect = comp.getBounds();
			
			// The extra 3 pixels cover the shadow drawn right and below the answer.
			repaint(rect.x, rect.y, rect.width + 3, rect.height + 3);
		}
	}
	
	/**
	* Paints light-grey rectangular shadow on the bottom right side of possition, where answer is placed
	*/
	private void drawAnswersShadow(Graphics g)
	{
		Color c1 = g.getColor();
		g.setColor(new Color(223, 223, 211));
		
		Answer a = null;
		for (int i = 0; i < m_iNumAnswers; i++)   //for all answers
		{
			if (!m_bAnswers[i])   //the answer is in the applet
			{
				a = m_Answers[i];
				Rectangle bounds = a.getBounds();   //get bounds and make sure the answer isn't dragged
				// The shadow is drawn only while the answer sits exactly at its start place, so an
				// answer being dragged gets none.
				if (bounds.equals(a.getInitialBounds()))
				{
					// The shadow is 3 pixels thick and starts 3 pixels in, so it looks offset down
					// and right.
					g.fillRect(bounds.x + 3, bounds.y + bounds.height, bounds.width, 3);   //paint bottom part
					g.fillRect(bounds.x + bounds.width, bounds.y + 3, 3, bounds.height);   //paint right part
				}
			}
		}
		
		// The old colour is put back so the rest of the paint is not tinted.
		g.setColor(c1);
	}
/**
* Performs activities needed to initialize an applet.  <br>
* Extracts properties. <br>
* Creates, and positions generic components:
* <ul>
* <li>Play button
* <li>Instruction
* <li>Box for segments
* </ul>
* The creates DropRichTexts (segments) that contain<br>
* dynamically generated Word objects (blanks).<br>
* Additionally creates Answers from extracted plain text.
* These objects are droppable on blanks.
* @param   void
* @return  void
*/
	public void localInit()
	{		
		//set applet name.
		setAppletName ("ClozeSegments");
		
		//essential, declarations
		super.localInit();
		
		if (!super.m_bSetUp)   //if set-up failed
		{
			return;   //end execution
		}
		
		//more then essential code goes here
		super.m_sLayoutName = "clozesegm.lddf";
		
		// The layout bytes are used again below for every segment and for the border colours.
		byte[] b = processLDF();
		
		if (b == null)   //error occured
		{
			System.out.println("ClozeSegments.init: Initialization error");
			return;
		}

		int g = 0;
		Point loc = null;
		Dimension d = null;
		RichText rt = null;   //richtext for instruction
		GsButton b1 = null;
		
		//get what was parsed from .cdf file
		String sInstruction = getInstruction(); //get instruction from description file
		
		//instruction
		if (!sInstruction.equals(""))   //if instruction is not empty string
		{
			rt = (RichText)super.m_htObjects.get("Instruction");   //get instruction from hash table
			((Container)this).add(rt);   //add instruction to applet
			rt.setMargins(5, 10, 5, 10);   //set Margin
			rt.setText(sInstruction);   //add text to instruction
			rt.render(false, false);
			
			int preferredH = rt.getPreferredHeight();   //get preferred height
			d = rt.getSize();   //get size
			// g is how much taller the layout slot was than the text needs; the box moves up by
			// this much. It stays 0 with no instruction.
			g = d.height - preferredH;   //get height difference
			rt.setSize(d.width, preferredH);   //and set new size
		}
		
		m_Box = (Scroller)super.m_htObjects.get("Box");   //get box for segments
		((Container)this).add(m_Box);   //add it to applet
		loc = ((Component)m_Box).getLocation();   //get current location
		((Component)m_Box).setLocation(loc.x, loc.y - g);   //set new location
		m_Box.setMargins(6, 6, 6, 6);   //set margins

		//get instructions from .cdf
		super.m_iNumSegments = super.m_Parser.getValueInt("NumberSegments");   //get number of segments
		m_Segments = new DropRichText[super.m_iNumSegments];   //array of segments
		m_iNumBlanks = new int[super.m_iNumSegments];   //array of blanks per segment
		int j = 0;
		super.m_iMediaSegments = new int[super.m_iNumSegments][];   //create array
		
		//get false answers
		m_iNumFalseAnswers = super.m_Parser.getNumberOfItems("FalseAnswers");   //get number of false answers
		// A missing FalseAnswers line gives -1, which would break the array size below.
		if (m_iNumFalseAnswers == -1)   //if there is no FalseAnswers line in cdf
		{
			m_iNumFalseAnswers = 0;
		}
		String[][] saBlanks = new String[super.m_iNumSegments][];   //array of correct answer words for each blank, id each segment
		String[] saFalseAnswers = new String[m_iNumFalseAnswers];   //array of false answer words
		
		int i = 0; //init for first line . . . 
		
		int max = 0;   //maximal width of a word
		int k = 0;
		int m = -1;
		int w = 0;
		int h = 0;
		int l = 0;
		String s = "";
		Dimension d1 = null;
		
		//get fonts
		Font f = FontCache.getDefaultFont();   //get default font
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(f);   //get its metrics
		
		//get false answers
		for (j = 0; j < m_iNumFalseAnswers; j++)   //for all false answers
		{
			//get text for answer
			s = super.m_Parser.getValue("FalseAnswers\\Answer" + (j + 1) + "\\Text");   //get string from description file
			
			if (!s.equals(""))   //if not empty string
			{
				max = Math.max(max, fm.stringWidth(ComUtil.removeTags(s)));   //width of answer
				//Answers increasing form k = 0
				saFalseAnswers[k] = "Answer" + (j + 1) + "_" + s;   //Name_Text
				k++;   //index of answer
			}
		}
		// The non-empty false answers now fill saFalseAnswers from index 0 with no gaps.
		m_iNumFalseAnswers = k;   //reduce number of false answers because some were empty
		// so those members in array have null value
		
		//get all components and built gaps for .dcf
		for (j = 0; j < super.m_iNumSegments; j++)   //for all segments
		{
			//construct segments as rich text (SEGMENT) objects
			m_Segments[j] = (DropRichText)constructFromDescription(b, false, "Segment").get("Segment");   //get instruction componnent from description
			( (Component)m_Segments[j] ).setName("Segment" + ( j + 1 ));	
			
			//for playing sound from/to the same segment
			super.m_iMediaSegments[j] = new int[2];   //create int array
			i = super.m_Parser.getValueInt("Segments\\Segment" + (j + 1) + "\\MediaControl\\From");   //get media of segm
			if (i != -1)   //if there is such line
			{
				super.m_iMediaSegments[j][0] = i;   //add read value
			}
			else
			{
				System.err.println("Illegal number of first sound segment \"" + i + "\"");
			}
			
			i = super.m_Parser.getValueInt("Segments\\Segment" + (j + 1) + "\\MediaControl\\To");   //get media of segm
			if (i != -1)   //if there is such line
			{
				super.m_iMediaSegments[j][1] = i;   //add read value
			}
			else
			{
				System.err.println("Illegal number of last sound segment \"" + i + "\"");
			}
			
			//how many blanks this segment has
			m_iNumBlanks[j] = super.m_Parser.getNumberOfItems("Segments\\Segment" + (j + 1) + "\\Blanks");   //get amount of blanks
			
			//create array of blanks (correct answers starting from first blank to last blank)
			saBlanks[j] = new String[m_iNumBlanks[j]];
			
			// Icons are made for every blank even when its correct text is empty, so restart can
			// look them all up by key.
			for (i = 0; i < m_iNumBlanks[j]; i++)   //for all blanks in current segment
			{
				//put feedback icons
				if (m_pctT == null)   //if there is no true feedback
				{
					m_pctT = (Picture)super.m_htObjects.get("FeedbackT");   //get feedback from  .ldf
					((Component)m_pctT).setName("FeedbackT" + (j + 1) + (i + 1));
				}
				else   //if feedback already exists
				{
					//copy from existing
					m_pctT = m_pctT.createCopy("FeedbackT" + (j + 1) + (i + 1), true);   //copy existing feedback
				}
				(m_Segments[j]).add(m_pctT);   //add to current segment
				// Keys are "FeedbackT" + segment + blank number; checkAnswer finds them with the
				// blank word's name, so blanks in the text must be named 1, 2, 3 in order.
				super.m_htObjects.put("FeedbackT" + (j + 1) + (i + 1), m_pctT);   //and into the hash table for offset purpose
				
				if (m_pctF == null)   //and same for false icon
				{
					m_pctF = (Picture)super.m_htObjects.get("FeedbackF");
					( (Component)m_pctF ).setName("FeedbackF" + (j + 1) + (i + 1));
				}
				else
				{
					m_pctF = m_pctF.createCopy("FeedbackF" + (j + 1) + (i + 1), true);
				}
				( m_Segments[j] ).add(m_pctF);
				super.m_htObjects.put("FeedbackF" + (j + 1) + (i + 1), m_pctF);
				
				//get correct answers
				s = super.m_Parser.getValue("Segments\\Segment" + (j + 1) + "\\Blanks\\Blank" + (i + 1) + "\\Correct");   //get correct answer
				// An empty correct text adds no answer but leaves a null in saBlanks, which is
				// skipped when saAInit is filled below.
				if (!s.equals(""))   //if not empty string
				{
					//add to max, depending on max width of word
					max = Math.max(max, fm.stringWidth(ComUtil.removeTags(s)));
					//create from corr. answ-s with name
					saBlanks[j][i] = "Blank" + (j + 1) + (i + 1) + "_" + s;   //SegmentBlank_Answer              
					k++;   //index of answer
				}
			}
		}
		
		// Throws if no segment has a blank, since m_pctT is still null.
		w = ((Component)m_pctT).getSize().width;   //get width of feedb. icons
		h = ((Component)m_pctT).getSize().height;
		// Every blank gets the width of the widest answer plus room for the icon and a 3 pixel
		// gap; for a widest word of 60 and a 16 pixel icon, SIZE=79.
		max = max + (w + 3);   //consider also feddbacks
		
		//big array for answers - correct and false
		m_iNumAnswers = k;   //set number of answers
		// Correct answers come first in this array, then false ones, before mixing.
		String[] saAInit = new String[m_iNumAnswers];   //array for answers for first mixing
		String[] saA = new String[m_iNumAnswers];   //array for real answers
		
		//number of answers is now string[k] array
		k = 0;   //index for array
		
		//first put correct
		for (j = 0; j < super.m_iNumSegments; j++)   //for all segments
		{
			for (i = 0; i < m_iNumBlanks[j]; i++)   //for all blanks in current segment
			{
				if (saBlanks[j][i] != null)   //if the blank has an answer
				{
					saAInit[k] = saBlanks[j][i];   //prefix+name+whitespace+answer
					k++;   //next index
				}
			}
		}
		
		//second add false
		for (i = 0; i < m_iNumFalseAnswers; i++)
		{
			saAInit[k] = saFalseAnswers[i];   //array of answers
			k++;
		}

		//mix all the answers
		mixObjectsArray(saAInit, saA);
		
		j = 0;   //x offset 
		k = 0;   //y offset
		int left = 20;   //left margin for application
		m = 10;   //offset for right gap
		int n = 6;   //offset for bottom gap
		
		//Draw_gaps according to Segments_properties from .ldf
		TDParser tdd = new TDParser();
		tdd.setStream(b);
		
		Color borderColNormal = new Color(tdd.getValueInt("AnswerNormalBorderColor", 0));   //normal border color
		Color borderColHighlight = new Color(tdd.getValueInt("AnswerHighlightBorderColor", 0));   //border color for R Mouse_Click
		
		j = left;   //left margin of box
		k = 3; //y offset		
		// q is the right edge of the answer rows, the same 20 pixels in from the right as from the
		// left.
		int q = ((Component)this).getSize().width - j;   //right margin of box
		
		m_Answers = new Answer[m_iNumAnswers];   //create array of answers
		m_bAnswers = new boolean[m_iNumAnswers];   //array of answers taken out of the applet
		
		// answers
		for (i = 0; i < m_iNumAnswers; i++)   //for all answers
		{
			Answer A = new Answer(getRP());   //create new answer instance
			m_Answers[i] = A;
		    	
			//init answer
			( (Container)this ).add(A);   //add it to given applet
			A.setFirstParent();   //for moving in first frame
			A.setCanBeDragged(true);   //it can be dragged            
			( (RichText)A ).setMargins(2, 2, 2, 2);   //set margins
			( (RichText)A ).setFillFrame(true);   //fill background
			( (Component)A ).setBackground(((Component)super.m_htObjects.get("Instruction")).getBackground());   //use background color of the instruction
			( (RichText)A ).setDrawBorder(true);   //draw border
			A.setNormalBorderColor(borderColNormal);   //set normal border color
			A.setHighlightBorderColor(borderColHighlight);   //set r mouse border color
			( (RichText)A ).setBorderColor(borderColNormal);   //at beggining use normal border color
			//since all answers are painted

			A.addActionListener(this);   //add applet to be 1. action listener for answer (control_bar)            
		
			//add all segments as action listeners
			for (int p = 0; p < super.m_iNumSegments; p++)   //for all segments
			{
				// Every segment listens to every answer so any blank can take a drop.
				A.addActionListener(m_Segments[p]);   //add all DropRichTexts to answer
			}

			//set name to be equal to str before "_" from answerName   
			int k1 = saA[i].indexOf("_");
			( (Component)A ).setName(saA[i].substring(0, k1));   //Answer0 or Answer1, etc.
			super.m_htObjects.put( ( (Component)A ).getName(), A);
			// From here on saA[i] holds only the visible text.
			saA[i] = saA[i].substring(k1 + 1);   //string without "answerName_" start

			//create richtext following segment's SEGMENT style num 7
			( (RichText)A ).setText("<SEGMENT num=1 stylenum=7>" + saA[i] + "</SEGMENT>");
           
			//reduce size so text is crippled out at word
			int m2 = fm.stringWidth(ComUtil.removeTags(saA[i])) + ((RichText)A).getMargins().left + 
					 ((RichText)A).getMargins().right + 1;
			// Every answer has the same height, one text line plus margins.
			h = fm.getHeight() + ((RichText)A).getMargins().top + ((RichText)A).getMargins().bottom;
			
			
			// Answers wrap to a new row when the next one would pass the right edge.
			if (j + m2 > q)   //if right side of the next answer is out of bounds
			{
				j = left;   //j offset is new left margin of box
				k = k + h + n;   //set time offset top of the next line
			}

			( (Component)A ).setBounds(j, k, m2, h);   //reSet bounds and size for current answer
			j = j + m2 + m;   //j moved for word width and Right_gap
			

			 ( (RichText)A ).render (false, false);
		}
		
		//prepare for segments
		if (j == left)   //no answer in the last row
		{
			k = k;   //keep the top
		}
		else   //set top of first segment to last row of gaps + n
		{
			// k becomes the bottom of the answer area; answers are placed below the box later, so
			// k is the height of that area.
			k = k + h + n;   //ok as bottom of last answer + space for play button
		}
		
		StringBuffer sbAll = new StringBuffer();   //buffer for all texts
		StringBuffer sbTemp = new StringBuffer();   //buffer for blanks
		int height = 0;   //cumulative height of segments
		int width1 = 0;
		int height1 = 0;
		//scan position in segment text
		int blockLoc = 0;
		//start looking for segments
		//in all segments
		for (int p = 0; p < super.m_iNumSegments; p++)   //for all segments
		{
			//position segment
			( m_Segments[p] ).setLocation( ( (Component)m_Segments[p] ).getLocation().x, height);   //segment with original left, varibele top
		
			//put play button
			sbAll.setLength(0);
			// The first segment uses the layout's button; later ones get copies with names Play2,
			// Play3 and so on.
			if (b1 == null)   //if first button
			{
				b1 = (GsButton)super.m_htObjects.get("Play");   //get from descr
				( (Component) b1 ).setName("Play" + (p + 1));
			}
			else   //there is another button
			{
				b1 = b1.createCopy("Play" + (p + 1), true);   //make copy of first
			}

			super.m_htObjects.put("Play" + (p + 1), b1);   //put in hash table for offseting
			( (Container) (m_Segments[p]) ).add(b1);   //add play button to segment

			b1.addActionListener(this);   //set 1. listener

			width1 = ((Component)b1).getSize().width;   //get width of the button
			height1 = ((Component)b1).getSize().height;   //get height of the button

			//object placeholder for the play button in the text
			sbAll.append( "<OBJECT name=Play" + (p + 1) + " width=" + width1 + " height=" + height1 + ">");   //text for play button

			//space between play and first word of first string
			sbAll.append("<SPACE width=" + 5 + "><BLOCKQUOTE>");
			sbAll.append("<SEGMENT num=1 stylenum=1>");   //create segment richtext

			String seg = super.m_Parser.getValue("Segments\\Segment" + (p + 1) + "\\Text");   //get segment text
			
			blockLoc = 0;
			
			//replace Blanks with txt corresponding to size of answers                   
			for (i = 0; i < m_iNumBlanks[p]; i++) 
			{
				// The "- 1" steps back over the character before "BLANK", so the copied tag starts
				// at its opening bracket; the text must hold at least m_iNumBlanks[p] such tags or
				// indexOf returns -1 and substring fails.
				j = seg.indexOf("BLANK", blockLoc) - 1;      //search for first blank
	        			
				sbAll.append(seg.substring(blockLoc, j));   //put all till blank there       

				int k2 = j;   //start pos of SegN
				// The blank tag is copied up to but not including its ">", so a SIZE attribute can
				// be appended before the tag is closed again.
				m = seg.indexOf(">", k2);   //end pos of SegN      
				sbTemp.append(seg.substring(k2, m));   //put Seg in sbTemp
		
				seg.indexOf("=", k2);   //pos of "=" in SegN
		
				//put new SIZE attribute in sbTemp
				sbTemp.append( " SIZE=" + max + ">");
	            
				sbAll.append (sbTemp.toString());   //put txt with reseted SIZE atr       
				
				sbTemp.setLength(0);   //reset txt
	        	
				// Scanning resumes after the ">" of this tag, so the next search cannot find the
				// same BLANK again.
				j = m + 1;   //rem start point
				blockLoc = j;   //remember block pos
			}
			
			sbAll.append(seg.substring(blockLoc));   //put rest of string
			
			sbAll.append("</SEGMENT>");
			sbAll.append("</BLOCKQUOTE>");
			
			( (RichText)m_Segments[p] ).setText(sbAll.toString());   //set text with new replacment
			( (RichText)m_Segments[p] ).render(false, false);
			
			j = ( (RichText)m_Segments[p] ).getPreferredHeight();   //get preffered height of segment
			d1 = ( (Component)m_Segments[p] ).getSize();   //get current size
			
			( (Component)m_Segments[p] ).setSize(d1.width, j);   //change height of segment
			height = height + j;   //increase overall_segments_height
			
			// T_OBJECT words are the object placeholders; the play button is moved onto its
			// laid-out place.
			Enumeration e = ( (RichText)m_Segments[p] ).getWordsOfType(RichText.T_OBJECT);
			Word sv = null;
			
			if (e != null)   //if there are any words
			{
				while (e.hasMoreElements())   //for all Play Buttons
				{
					sv = (Word)e.nextElement();   //get one object word          
					String st = sv.getItemName();   //get name of object
					
					if (st.startsWith("Play"))   //if it starts with "Play"
					{						
						//find the corresponding button in the hash table
						Component O = (Component)super.m_htObjects.get(st);						
						
						O.setLocation(((Component)sv).getLocation().x, ((Component)sv).getLocation().y);						
						O.setVisible(true);   //it's allready added to the segment
					}
				}
			}
			
			//get words from each Segment
			e = ( (RichText)m_Segments[p]).getWordsOfType(RichText.T_BLANK);
			
			if (e != null)   //if there are any words
			{
				while (e.hasMoreElements())   //for all Words
				{
					Word W = (Word)e.nextElement();   //get one word
					//get correspondent answer
					String s1 = ( (Component)W ).getName();
					
					( (Component)super.m_htObjects.get("FeedbackT" + (p + 1) + s1)).setLocation( ((Component)W).getLocation().x + 
							((Component)W).getSize().width - w, (((Component)W).getLocation().y + 3));   //good place per_word position
					((Component)super.m_htObjects.get("FeedbackF" + (p + 1) + s1)).setLocation( ((Component)W).getLocation().x + 
							((Component)W).getSize().width - w, (((Component)W).getLocation().y + 3));   //good place per_word position
				}
			}
		}
		
		//recompute size of Box - correct_size_of_box
		int g1 = ((Component)this).getSize().height - k - ((Component)m_Box).getLocation().y;   //available vert space to box
		Insets _insets = m_Box.getMargins();
		
		// The margins are counted so the last segment is not cut off.
		if (g1 > height + _insets.top + _insets.bottom)   //if available place is greather then all segments
		{
			((Component)m_Box).setSize(((Component)m_Box).getSize().width, height + _insets.top + _insets.bottom);   //set new size of box
		}
		else   //box gets all available space
		{
			((Component)m_Box).setSize(((Component)m_Box).getSize().width, g1);   //set new size of box
		}
		
		//add segments to box
		for (int p = 0; p < super.m_iNumSegments; p++)   //for each segment
		{
			( (Container)m_Box ).add(m_Segments[p]);   //put segment into box
		}
		
		//get bottom coord of box
		int boxBottom = ( (Component)m_Box).getLocation().y + ( (Component)m_Box).getSize().height;
		
		Point p2 = null;
		
		//set new locations of the answers
		for (int p = 0; p < m_iNumAnswers; p++)   //for all answers
		{
			p2 = ( (Component)m_Answers[p]).getLocation();   //get location
			( (Component)m_Answers[p]).setLocation(p2.x, (p2.y + boxBottom));   //add height of box to position
			//left coord stays the same
			m_Answers[p].setInitialBounds();
		}
		
		//set background rectangle size and location
		super.m_rcBackground = new Rectangle(10, 0, ((Component)this).getSize().width - 20, boxBottom + k);
		
		//set that object is created
		super.m_bCreated = true; 
	}

	/**
	* Calls the parent, and adds further actions.
	*/
	public void paintLocalApplet(Graphics g)
	{
		super.paintLocalApplet(g);
		
		// and then draw shadow
		drawAnswersShadow(g);
	}

	/**
	* Calls the parent, and adds further actions.
	*/
	public void actionPerformed(ActionEvent e)
	{	
		int ID = e.getID();   //get what kind of action it is
	
		if (ID == Answer.START_DRAG)   //answer is taken from its place
		{
			Answer A = ((Answer)e.getSource());

			// The answer left its place, so its shadow stops and its old area is repainted.
			m_bAnswers[getAnswerIndex(A)] = true;   //it is not in box so fill its area
			Rectangle bounds = ( (Component)A ).getBounds();
			
		    repaint(bounds.x, bounds.y, bounds.width + 3, bounds.height + 3);
			return;
		}
		else if (ID == Answer.STOP_DRAG)   //answer is dropped
		{
			// The low parameter holds a Boolean; false means the border has to be handled here.
			boolean b = (((Boolean)((MPEvent)e).getParamLow()).booleanValue());
			
			if (!b)   //drawing of border
			{
				//the answer needs drawing of the border
				Answer A = ((Answer)e.getSource());
				
				 //most of answers wont have baseWord
				Word W = A.getBaseWord();   //get base word
				//this answer was dropped in segment		     
				if (W != null)   //if there is baseWord
				{
					//take border off
					((RichText)A).setDrawBorder(false);
					
					Rectangle bounds = ((Component)A).getBounds();
					//get what is answers parent
					Container C = ((Component)A).getParent();
					//remove answer from full containter
					C.remove(A);

					// The old place is repainted before the answer goes into the segment, so no
					// stale image stays.
					C.repaint(bounds.x, bounds.y, bounds.width, bounds.height);						
					
					//add answer to segment that contains Word
					((RichText)((Component)W).getParent()).add(A);
					//put at right place on the blank
					(((Component)A)).setLocation(((Component)W).getLocation().x - ((RichText)A).getMargins().left, ((Component)W).getLocation().y - 
							 ((RichText)A).getMargins().top);
					
					// A set blank takes no other answer.
					W.setState(true);   //make it doesn't accept answer
					W.setAnswer(A);   //remember answer
					
					return;
				}
				else
				{
					//this answer was dropped outside segment                   
					((RichText)A).setDrawBorder(true);   //reset the border
					
					Rectangle initialBounds = A.getInitialBounds();   //get initial position and size
					
					//put the answer on it's initial position
					( (Component)A ).setLocation(initialBounds.x, initialBounds.y);   //size doesn't change (is the same as item bounds)
					
					//make the answer not dropped
					m_bAnswers[getAnswerIndex(A)] = false;
					
				    repaint(initialBounds.x, initialBounds.y, initialBounds.width + 3, initialBounds.height + 3);
					return;
				}
			}
		}
		else
		{
			super.actionPerformed(e);
		}
	}

	/**
	* Removes user actions and delets the entered texts.<br>
	* Enables interactivity (dragging and drop-downs).
	* @param   void
	* @return  void
	*/
	public void restart()
	{
		Answer A = null;
		Rectangle r = null;
		Container C = null;
		Word W = null;
		
		for (int p = 0; p < super.m_iNumSegments; p++)   //for all segments
		{
			//enable indiv. segment
			(m_Segments[p]).setEnabled(true);
			
			//get all Word objects
			Enumeration e = ((RichText)m_Segments[p]).getWordsOfType(RichText.T_BLANK);
			
			if (e != null)   //if there are any words
			{
				while (e.hasMoreElements())   //for all words
				{
					W = (Word)e.nextElement();   //get word
					
					if (W.getState())   //is word set
					{
						A = W.getAnswer();   //get answer
						// Only the answer side of the link is cleared; the blank's answer
						// reference is left as is.
						A.setBaseWord(null);   //destroy the connection
						
						//return answer to original position                        
						r = A.getInitialBounds();   //get initial position and size
						( (Component)A ).setLocation(r.x, r.y);   //size doesn't change (is the same as item bounds)
						
						//put answer to the topmost container
						( m_Segments[p] ).remove(A);   //delete from dropping richtext
						C = A.getFirstParent();   //get the topmost container.
						C.add(A);   //add to it                       
						W.setState(false);   //word is not set
						W.setText("");      //clear text
						W.setPaintStyle(RichText.PS_NORMAL);   //and shadow
						((Component)W).repaint();      //invalidate paint
					}
				}
			}
			
			for (int j = 0; j < m_iNumBlanks[p]; j++)   //for all blanks in current segment
			{
				//disable feedback
				( (Component)super.m_htObjects.get("FeedbackT" + (p + 1) + (j + 1)) ).setVisible(false);
				( (Component)super.m_htObjects.get("FeedbackF" + (p + 1) + (j + 1)) ).setVisible(false);
			}
			
			// False here matches the true given when answers were shown.
			m_Segments[p].setRestart(false);
		}
		
		for (int p = 0; p < m_iNumAnswers; p++)   //for all answers
		{
			m_Answers[p].setCanBeDragged(true);   //enable dragging
			((Component)m_Answers[p]).setEnabled(true);   //enable object
			
			( (RichText)m_Answers[p] ).paintSegment(1, RichText.PS_NORMAL);   //reset border
		}
	}

	/**
	* Shows correct answer. <br>
	* Disables all interaction. <br>
	* Calls method for re-enabling.
	* @param   bSeeClicked   false to show the correct answers, true to restart
	* @return  void
	*/
	public void seeAnswer(boolean bSeeClicked)
	{
		if (!bSeeClicked)   //show the correct answers
		{
			Answer A = null;
			Word W = null;
			Rectangle r = null;
			
			for (int p = 0; p < super.m_iNumSegments; p++)   //for all segments
			{
				//disable indiv. segment
				((Component)m_Segments[p]).setEnabled(false);
				
				//get all Word objects
				Enumeration e = ((RichText)m_Segments[p]).getWordsOfType(RichText.T_BLANK);
				
				//there are any words
				if (e != null)
				{
					//for all words
					while (e.hasMoreElements())
					{
						W = (Word)e.nextElement();   //get one word
						
						//get info about blank
						String n1 = ((Component)W).getName();
						
						if (W.getState())   //word is set
						{
							A = W.getAnswer();   //get answer from word
							
							//get name of answer
							String n = (((Component)A).getName());   
							
							//blank and corresponding answer must start with "Blank"
							if ((n.startsWith("Blank")) && 
								(n.substring(5).equals("" + (p + 1) + n1)))   //name is (Blank+segment#+blank#)
							{
								( (RichText)A ).paintSegment(1, RichText.PS_SELECTED);
								// A correct answer keeps its place and only gets the highlight
								// style.
								continue;   //the correct answer is already in place
							}
							else
							{
								A.setBaseWord(null);   //destroy the connection
								
								//return answer to original position                        
								r = A.getInitialBounds();   //get initial position and size
								( (Component)A ).setLocation(r.x, r.y);   
								
								//put answer to the topmost container
								((Container)m_Segments[p]).remove(A);   //delete from dropping richtext
							    (A.getFirstParent()).add(A);   //add to the topmost container							
							}
						}
						
						//put correct asnwer in Word
						//get correspondent answer
						String s = "Blank" + (p + 1) + n1;
						// The lookup key is "Blank" + segment number + blank name, the same text
						// that localInit cut from "Blank<seg><blank>_<text>" before the
						// underscore, so it finds the Answer made for this exact blank.
						A = (Answer)super.m_htObjects.get(s);
						
						// A blank whose correct text is empty has no answer and is left empty.
						if (A == null)
						{
							W.setState(false);   //word is not set
							W.setAnswer(null);
							continue;
						}
						
						// An answer not directly in the applet is held by another blank, whose
						// link is cleared first so that blank shows as empty.
						if ( ( (Component)A ).getParent() != this )   //answer is not in the applet, so it sits in a blank
						{
							//get word from fields . . .
							Word baseW = A.getBaseWord();
							baseW.setState(false);   //clear flag of set
							baseW.setAnswer(null);   //and reference of answer
							//now word thinks it isn't set
						}
						
						if ( ( (Component)A ).getParent () != m_Segments[p] )   //if they dont have 
						{
							//the same parent
							( (Component)A ).getParent().remove(A);
							((Container)m_Segments[p]).add(A);
							//now the answer is in its place
						}
						
						//put answer on the place
						//put at right place on the blank
						( (Component)A).setLocation( ( (Component)W).getLocation().x - ( (RichText)A).getMargins().left, 
								 ((Component)W).getLocation().y - ((RichText)A).getMargins().top);   
						A.setBaseWord(W);   //answer knows it's word
						( (RichText)A).paintSegment(1, RichText.PS_SELECTED);
						W.setState(true);   //word is sett
						W.setAnswer(A);   //word knows it's answer
					}
				}
				
				m_Segments[p].setRestart(true);				
			}
			
			for (int p = 0; p < m_iNumAnswers; p++)   //for all answers
			{
				m_Answers[p].setCanBeDragged(false);   //disable dragging
				( (Component)m_Answers[p] ).setEnabled(false);   //disable object
			}
			return;
		}
		
		restart();
	}

	/**
	* Returns index of a given answer in the answers array
	* 
	* @param   A    Answer wh. index is needed
	* @return  int, index of answer, -1 if there is no such answer
	*/
	private int getAnswerIndex(Answer A)
	{
		for (int i = 0; i < m_iNumAnswers; i++)   //for all answers
		{
			if (m_Answers[i] == A)   //param answer = one of answers
			{
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	* Removes a component from this container
	*
	* @param   comp the component to be removed
	* @return  void
	*/
	public void remove(Component comp)
	{
		// essential
		if (!super.m_bCreated)
		{
			super.remove(comp);
			return;
		}
		
		// an answer is taken out of the applet
		if (comp instanceof Answer)
		{
			// its shadow is no longer painted, so its area has to be repainted
			Answer answer = (Answer)comp;
			((RichText)answer).setDrawBorder(false);
			
			// getAnswerIndex gives -1 for an Answer not in m_Answers, which would throw on the
			// next line.
			int index = getAnswerIndex(answer);
			// mark the answer as taken out
			m_bAnswers[index] = true;
			
			Rectangle bounds = comp.getBounds();
			repaint(bounds.x, bounds.y, bounds.width + 3, bounds.height + 3);
		}
		
		// essential
		super.remove(comp);
	}
}
