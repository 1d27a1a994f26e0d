package eweb.practice;

import com.calbeza.customawt.button.GsButton;
import com.calbeza.customawt.event.MPEvent;
import com.calbeza.customawt.picture.Picture;
import com.calbeza.customawt.scroller.Scroller;
import com.calbeza.customawt.text.RichText;
import com.calbeza.customawt.text.Word;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
	
/** <B>The MCQSegments class</b> implements a multiple choice question with possible 
  	multiple arbitrary defined areas with metods for initialization, painting,
  	checking the correctness of user's answer and playing associated sound segments.
  	<BR>There are two modes of operation:
	<BR> 1-radio buttons (if there is exactly 1 true answer) 
	<BR> 2-checkbox (if there is at least 2 true answers) 
	<BR>The segmentation is managed by RichText.
 */
public class MCQSegments extends Practice {

/** Basic object margins */
		protected int m_nMargins=0;

/** Number of segments */
		protected int m_iNumSegments;		
/** Number of answers */
		protected int [] m_nNumAnswers;
/** Answers */
		protected String [][] m_sAnswers;
/** array of RichText components to store segments */
		protected RichText [] m_Segments;			
/** Feedback picture for a correct answer */
		protected Picture m_pctT;
/** Feedback picture for a wrong answer */
		protected Picture m_pctF;		
/** array of boolean flags for each possible correct answer */
		protected boolean [][] m_bIsCorrect;
/** array of flags for radiobuttons versus checkboxes */		
		protected boolean [] m_bRadio;
/** Segments rectangle */
		protected Rectangle m_rcSegments;					

/** m_iMediaSegments[x] - sound segments of the x-th segment; [x][0] - first, [x][1] - last */
		protected int [][] m_iMediaSegments;		
/** <B>m_Box</b> is container for segments*/
		protected Scroller m_Box;		
		
// CONSTRUCTOR		

/** <B>MCQSegments</b> C'tor
	@param pmgr Practice Manager
*/					
	public MCQSegments(PracticeManager pmgr){
		m_PM = pmgr;
	}
	
// ACTION PROCESING
	
/** <B>actionPerformed</b> listens for events from the check buttons and from the answer
	segments of the RichText components and marks or unmarks the selected answers.
	All other events are passed to the base class.
	@param evt Action Event
*/	
	public void actionPerformed(ActionEvent evt)
	{
		String s = evt.getActionCommand();

		if (s.startsWith("Check") && !s.endsWith("Answer"))
		{
			if (evt.getID()==GsButton.BTN_CLICKED)
			{

				
				GsButton clicked = (GsButton)evt.getSource();
				// The command is "Check" followed by the segment index and then the answer index;
				// the segment is taken from the button's segment text ("Segment"+(index+1)).
				int num = Integer.parseInt(clicked.getParent().getName().substring(7))-1; // segnum
				int answ = Integer.parseInt(s.substring(("Check"+num).length()));
				
				if (!clicked.isPressed())
				{
					// RichText segments are numbered from 1, but answer indexes are numbered from
					// 0, so segment answ+1 is the text of answer answ.
					m_Segments[num].setSegmPermPaintStyle(answ+1,RichText.PS_NORMAL);
					m_Segments[num].paintSegment(answ+1,RichText.PS_NORMAL);
				}
				else
				{
					m_Segments[num].setSegmPermPaintStyle(answ+1,RichText.PS_HIGHLIGHT);
					m_Segments[num].paintSegment(answ+1,RichText.PS_HIGHLIGHT);
					if (m_bRadio[num])
					{
						// In radio mode at most one answer per segment stays pressed. Every other
						// pressed check is released, and its text is repainted unmarked.
						for (int i=0; i<m_nNumAnswers[num]; i++)
						{
							if (i!=answ)
							{
								GsButton b = (GsButton)m_htObjects.get("Check"+num+i);
								if (b.isPressed()) {

									b.setPressed(false,false,true);
									// The other button is answer i, shown as segment i+1.
									int sn = i+1;
									m_Segments[num].setSegmPermPaintStyle(sn,RichText.PS_NORMAL);				
									m_Segments[num].paintSegment(sn,RichText.PS_NORMAL);
								}	
							}
						}
					}
				}				
			}	
		}
		else if (evt.getID()==RichText.RT_MOUSE_CLICKED) // word pressed in a segment
		{		
			Word w = (Word)(((MPEvent)evt).getParamLow());
			// Only words carrying flag 0x100 start the toggle, so clicking plain text in a segment
			// does nothing.
			if (w!=null && (w.getType() & RichText.T_SEGMENT) !=0)
			{					
				RichText rtx = (RichText)evt.getSource();
				// Segment components are named "Segment"+(i+1), so "Segment3" gives the index
				// num=2.
				int num = Integer.parseInt(rtx.getName().substring(7))-1; // segnum
				// The segment number of the clicked word is 1-based, so the matching check button
				// is answ-1.
				int answ = w.getSegmNum();
				
				// Clicking the answer text toggles the same check button as clicking the button
				// itself. Both paths keep the button state and the text style in step.
				GsButton check = (GsButton)m_htObjects.get("Check"+num+(answ-1));
				if (check.isPressed()) {
					check.setPressed(false,false,true);

					rtx.setSegmPermPaintStyle(answ ,RichText.PS_NORMAL);
					rtx.paintSegment(answ,RichText.PS_NORMAL);
				}
				else
				{
					check.setPressed(true,false,true);
					
					rtx.setSegmPermPaintStyle(answ,RichText.PS_HIGHLIGHT);
					rtx.paintSegment(answ,RichText.PS_HIGHLIGHT);
					
					if (m_bRadio[num])
					{
						for (int i=0; i<m_nNumAnswers[num]; i++)
							if (i!=answ-1)
							{
								GsButton b = (GsButton)m_htObjects.get("Check"+num+i);
								if (b.isPressed()) {

									b.setPressed(false,false,true);
									int sn = i+1;
									rtx.setSegmPermPaintStyle(sn,RichText.PS_NORMAL);				
									rtx.paintSegment(sn,RichText.PS_NORMAL);
								}	
							}
					}
				}
			}		
		}		
		else super.actionPerformed(evt);	
		
	}
	
// PROCESING	
	
/** <B>checkAnswer</b> checks the answer, sets text color, shows check/cross pictures
	@param bChecked Flag for the result of checking
*/
	public void checkAnswer(boolean bChecked) {

		// When bChecked is false the answers are being checked. Otherwise the feedback is taken
		// back, and only wrong selections are cleared, so the user's correct picks survive a
		// retry.
		if (!bChecked){
			for (int i=0; i<m_iNumSegments; i++){
				m_Segments[i].setEnabled(false);
				for (int j=0; j<m_nNumAnswers[i]; j++) {

					GsButton b = (GsButton)m_htObjects.get("Check"+i+j);

					if (b.isPressed())	{
						if (m_bIsCorrect[i][j])
							((Picture)m_htObjects.get("FeedbackT"+i+j)).setVisible(true);
						else 
							((Picture)m_htObjects.get("FeedbackF"+i+j)).setVisible(true);
						
						// m_bUserAct records that at least one answer was chosen before checking.
						if (!m_bUserAct) m_bUserAct = true;
					
					}
					else
						if (m_bIsCorrect[i][j] && !m_bRadio[i])
							((Picture)m_htObjects.get("FeedbackF"+i+j)).setVisible(true);
					b.setEnabledSt(false);	
				}
			}
		}
		else {
			for (int i=0; i<m_iNumSegments; i++){
				m_Segments[i].setEnabled(true);
				for (int j=0; j<m_nNumAnswers[i]; j++) {

					GsButton b = (GsButton)m_htObjects.get("Check"+i+j);
					b.setEnabledSt(true);
					if (b.isPressed()) {
						if (m_bIsCorrect[i][j])
							((Picture)m_htObjects.get("FeedbackT"+i+j)).setVisible(false);
						else {
							// A wrong selection is released, and its text is reset to the unmarked
							// style.
							b.setPressed(false,false,true);
							((Picture)m_htObjects.get("FeedbackF"+i+j)).setVisible(false);
							m_Segments[i].paintSegment(j+1,RichText.PS_NORMAL);
							m_Segments[i].setSegmPermPaintStyle(j+1 ,RichText.PS_NORMAL);				
						}
					}
					else {
						if (m_bIsCorrect[i][j] && !m_bRadio[i])
							((Picture)m_htObjects.get("FeedbackF"+i+j)).setVisible(false);
						m_Segments[i].paintSegment(j+1,RichText.PS_NORMAL);
						m_Segments[i].setSegmPermPaintStyle(j+1 ,RichText.PS_NORMAL);				
					}
				}
			}
		}
	}
	
/**	<B>seeAnswer</b>
	@param bHide Flag wheather to hide or not
*/
	public void seeAnswer(boolean bHide)
	{
		if (!bHide)
		{		
			for (int i=0; i<m_iNumSegments; i++){
				m_Segments[i].setEnabled(false);
				for (int j=0; j<m_nNumAnswers[i]; j++) {

					GsButton b = (GsButton)m_htObjects.get("Check"+i+j);
					if (m_bIsCorrect[i][j]) {
						b.setPressed(true,false,true);
						// Style 3 highlights the correct answers while they are shown.
						// setSegmPermPaintStyle is not called, so the user's stored styles stay as
						// they were for restart.
						m_Segments[i].paintSegment(j+1,RichText.PS_SELECTED);
					}
					else {
						b.setPressed(false,false,true);
						m_Segments[i].paintSegment(j+1,RichText.PS_NORMAL);
					}
					b.setEnabledSt(false);
				}
			}
		}
		else restart();
	}

/**	<B>restart</b> calles if the restart button is pressed
*/
	public void restart() 
	{
		for (int i=0; i<m_iNumSegments; i++){
			m_Segments[i].setEnabled(true);
			for (int j=0; j<m_nNumAnswers[i]; j++) {
			
				GsButton b = (GsButton)m_htObjects.get("Check"+i+j);
				
				b.setEnabledSt(true);
				
				if (b.isPressed()) b.setPressed(false,false,true);
				 
				((Picture)m_htObjects.get("FeedbackT"+i+j)).setVisible(false);
				((Picture)m_htObjects.get("FeedbackF"+i+j)).setVisible(false);
				m_Segments[i].paintSegment(j+1,RichText.PS_NORMAL);
				m_Segments[i].setSegmPermPaintStyle(j+1 ,RichText.PS_NORMAL);
			}
		}
	}

// INITIALIZATION

/** <B>init</b> does all the initialization; Takes all info about layout,
	components and data from the parser and constructs all the visual objects; 
	@return true if means that the objects is correctly initialized and false if not
*/		
	public boolean init(){	

		// init runs only after setup has supplied the parser data. Otherwise nothing is built.
		if (!m_bSetUp) return false;
	
		m_sPracticeName = "MCQSegments";

		super.init();

		m_sLayoutName = "mcqsegm.lddf";	

		byte [] LDDF = processLDF(); // parse layout

		if (LDDF == null) {
			System.out.println("MCQSegments.init: Initialization error");
			return false;
		}

/* CREATING OF INSTRUCTION AREA */		
		
		int nShift = 0;		
		StringBuffer sbText = new StringBuffer();
		Rectangle rc = new Rectangle();
		RichText rText = null;
		GsButton box = null;
		
		String sInstruction = getInstruction();
		if (!sInstruction.equals("")){
			rText = (RichText)m_htObjects.get("Instruction");
			add(rText);	

			rText.setMargins(5,10,5,10);
			rText.setText(sInstruction); 
			rText.render(false,false);

			int h = rText.getPreferredHeight();
			Dimension d = rText.getSize();
			// The instruction box shrinks to fit its text. The freed height nShift moves the
			// segment box up by the same amount.
			nShift = d.height-h; // get space difference;
			rText.setSize(d.width,h); // set necessary heigth
		}
		
/* CREATING OF SEGMENTS AREA */
														
		m_Box = (Scroller)m_htObjects.get("Box");
		
		add(m_Box);
		Point p = m_Box.getLocation();
		m_Box.setLocation(p.x,p.y-nShift);
		m_Box.setMargins(6,6,6,6);					
														
		m_iNumSegments = m_Parser.getValueInt("NumberSegments");

		m_Segments = new RichText [m_iNumSegments];		
		m_nNumAnswers = new int [m_iNumSegments];		
		m_sAnswers = new String[m_iNumSegments][];
		
		String [][] sString = new String[m_iNumSegments][];
		
		m_iMediaSegments = new int[m_iNumSegments][];
				
		m_bIsCorrect = new boolean[m_iNumSegments][];
		m_bRadio = new boolean[m_iNumSegments];

		String s;
		int nShOut = 0;
		int nShIn = 0; 
		int nRadio = -1;		

		for (int i=0; i<m_iNumSegments; i++)
		{		
			// This count includes answers with empty text. These are skipped below, and
			// m_nNumAnswers[i] is then reduced to the number of real answers.
			m_nNumAnswers[i] = m_Parser.getNumberOfItems("Segments\\Segment"+(i+1)+"\\Answers"); 
			sString[i] = new String[m_nNumAnswers[i]]; 
			
			int nRealNum = 0;
			int iNumCorr = 0;
		
			for (int j=0; j<m_nNumAnswers[i]; j++)			{

				s = m_Parser.getValue("Segments\\Segment"+(i+1)+"\\Answers\\Answer"
										+(j+1)+"\\Text");

				if (!s.equals("")) {
					
					nRealNum++;				
					// Non-empty answers fill the first nRealNum entries of sString[i], which are
					// mixed below.
					sString[i][nRealNum-1] = s;
					s = m_Parser.getValue("Segments\\Segment"+(i+1)+"\\Answers\\Answer"
										+(j+1)+"\\Correct");
										
					if (s.startsWith("Yes"))	{
						// Correct answers are tagged with the "_Yes" prefix so that correctness
						// follows each text through mixObjectsArray. The prefix is then removed
						// below.
						sString[i][nRealNum-1] = "_Yes"+sString[i][nRealNum-1];
						iNumCorr++;
					}
				}				
			}

			m_nNumAnswers[i] = nRealNum;
			m_bIsCorrect[i] = new boolean[nRealNum];
			m_sAnswers[i] = new String[nRealNum];

			// Each segment needs at least one correct answer. Exactly one selects radio behaviour,
			// and two or more select checkboxes.
			if (iNumCorr == 0) 
			{				
				System.out.println("MCQSegments.init: Missing correct answer for segment "+(i+1));				
				return false;
			}
			else if (iNumCorr==1) m_bRadio[i]=true; // only one correct radio
			else m_bRadio[i]=false;

// IMPLICIT MIX
			
			mixObjectsArray(sString[i],m_sAnswers[i]);

			for (int j=0; j<nRealNum; j++) {
				if (m_sAnswers[i][j].startsWith("_Yes")) {				
					m_bIsCorrect[i][j]=true;
					m_sAnswers[i][j] = m_sAnswers[i][j].substring(4);
				} 
			}
		}

		int curY1 = 0;		
		GsButton Play = null;	

		for (int i=0; i<m_iNumSegments; i++) {
		
			sbText.setLength(0); // clear		
						
// SET SEGMENTS AREA
	
			m_iMediaSegments[i] = new int[2];			
			int iPos;

			iPos = m_Parser.getValueInt("Segments\\Segment"+(i+1)+"\\MediaControl\\From");			

			// If a media bound is -1, only a message is printed, and the entry stays at its
			// default value of 0.
			if (iPos!=-1){
				m_iMediaSegments[i][0] = iPos;					 
			}
			else {
				System.out.println("Illegal number of first sound segment \""+iPos+"\"");				
			}				

			iPos = m_Parser.getValueInt("Segments\\Segment"+(i+1)+"\\MediaControl\\To");	
	
			if (iPos!=-1){
				m_iMediaSegments[i][1] = iPos;	 
			}
			else {
				System.out.println("Illegal number of last sound segment \""+iPos+"\"");				
			}

			s = m_Parser.getValue("Segments\\Segment"+(i+1)+"\\Text");						
			
			// A segment with empty text shows its Play button and answers alone.
			if (s != null) {
			
				
// *** CREATE SEGMENT ***

				m_Segments[i]=(RichText)
						m_PM.constructFromDescription(LDDF, false,"Segment").get("Segment");
				m_Segments[i].setName("Segment"+(i+1));	
								
				add(m_Segments[i]);					
				
				p = m_Segments[i].getLocation();
				m_Segments[i].setLocation(p.x,curY1);				
				m_Segments[i].addActionListener(this);					
																
				// The first segment uses the layout's Play button. Every later one uses a copy
				// named "Play"+(i+1), so each name in m_htObjects is unique.
				if (Play==null) 
				{
					Play = (GsButton)m_htObjects.get("Play");
					Play.setName("Play"+(i+1));
				}
                else{
					Play = Play.createCopy("Play"+(i+1),true);
				}
				
				m_Segments[i].add(Play);
				m_htObjects.put("Play"+(i+1),Play);
				Play.addActionListener(this);
				
				int btnwidth = Play.getSize().width;				
				int btnheight = Play.getSize().height;
				
				// The OBJECT tag reserves space in the rich text with the button's size. The
				// button itself is placed onto the word's position after render.
				sbText.append("<OBJECT name=Play"+(i+1)+" width="+btnwidth
														+" height="+btnheight+">");
				sbText.append("<SPACE width=5>");
				
				if (!s.equals("")) sbText.append("<BLOCKQUOTE>"+s+"</BLOCKQUOTE>"); // USER'S TEXT

				for (int j=0; j<m_nNumAnswers[i]; j++) {
				
// *** FEEDBACK PATCH ***				

				  if (m_pctT==null) 
				  { 
					m_pctT = (Picture)m_htObjects.get("FeedbackT");
					m_pctT.setName("FeedbackT"+i+j);	
				  }
				  else m_pctT = m_pctT.createCopy("FeedbackT"+i+j, true);
	
				  m_Segments[i].add(m_pctT);
				  m_htObjects.put("FeedbackT"+i+j,m_pctT);
				
				  btnwidth = m_pctT.getSize().width;				
				  btnheight = m_pctT.getSize().height;
				
				  sbText.append("<SPACE width=25>");
				  // One "Feedback"+i+j slot is laid out for both pictures. The T and F pictures
				  // are later put at the same place, and only one of them is shown at a time.
				  sbText.append("<OBJECT name=Feedback"+i+j+" width="+btnwidth
														+" height="+btnheight+">");
				  sbText.append("<SPACE width=5>");

				  if (m_pctF==null) 
				  { 
					m_pctF = (Picture)m_htObjects.get("FeedbackF");
					m_pctF.setName("FeedbackF"+i+j);	
				  }
				  else m_pctF = m_pctF.createCopy("FeedbackF"+i+j, true);
	
				  m_Segments[i].add(m_pctF);				
				  m_htObjects.put("FeedbackF"+i+j,m_pctF);
				  
// *** CREATE CHECK ***				  
				   

				  if (box==null) 
				  { 

					box = (GsButton)m_htObjects.get("Check");
					box.setName("Check"+i+j);	
				  }
				  else box = box.createCopy("Check"+i+j, true);
	
				  m_Segments[i].add(box);				
				  m_htObjects.put("Check"+i+j,box);
								  
				  box.addActionListener(this);

				  btnwidth = box.getSize().width;				
				  btnheight = box.getSize().height;

				  sbText.append("<OBJECT name=Check"+i+j+" width="+btnwidth
														+" height="+btnheight+">");
				  sbText.append("<SPACE width=5>");

				  // The SEGMENT number j+1 ties this answer text to check button "Check"+i+j,
				  // which the 1-based/0-based conversions in actionPerformed depend on.
				  sbText.append("<BLOCKQUOTE><SEGMENT num="+(j+1)+" stylenum=10>"
									+m_sAnswers[i][j]+"</SEGMENT></BLOCKQUOTE>");
										
				} 

				m_Segments[i].setText(sbText.toString());
				m_Segments[i].render(false,false);

				int h = m_Segments[i].getPreferredHeight();
				Dimension d = m_Segments[i].getSize();
				m_Segments[i].setSize(d.width,h); // set necessary heigth				
								
				// Segments are stacked with no gap. curY1 is the next top position and, at the
				// end, the total content height.
				curY1+= h;

// correct playing/ checking/ feedback appearing

//** PLAYING VISIBILITY ***********************************				
				
				Enumeration words = m_Segments[i].getWordsOfType(RichText.T_OBJECT); // embedded components

				if (words!=null)				
					while (words.hasMoreElements())					
					{
						Word w = (Word)words.nextElement();
						String oname = w.getItemName();
						
						if (oname.startsWith("Play"))
						{					
							Component cm = ((Component)m_htObjects.get(oname));						
							cm.setLocation(w.getLocation().x,w.getLocation().y);
							cm.setVisible(true);						
						}
						else if (oname.startsWith("Check"))
						{					
							Component cm = ((Component)m_htObjects.get(oname));						
							// Checks and feedback pictures are moved down 3 pixels to line up with
							// the text baseline.
							cm.setLocation(w.getLocation().x,w.getLocation().y+3);
							cm.setVisible(true);
						}		
						else if (oname.startsWith("Feedback"))
						{									
  					      // The placeholder name "Feedback"+i+j becomes "FeedbackT"+i+j and
  					      // "FeedbackF"+i+j. Neither is made visible here, so feedback stays
  					      // hidden until checking.
  					      String s1 = "FeedbackT"+oname.substring(8);					
					      Component cm = ((Component)m_htObjects.get(s1));
					 	  cm.setLocation(w.getLocation().x,w.getLocation().y+3);		
						
						  s1 = "FeedbackF"+oname.substring(8);								
					  	  cm = ((Component)m_htObjects.get(s1));
					 	  cm.setLocation(w.getLocation().x,w.getLocation().y+3);							
						}					
					}
			}
		}	

		// The box may grow down to the applet bottom, minus a 6-pixel margin. If the content is
		// taller, the box keeps that height and scrolls.
		int nHeight = getSize().height-m_Box.getLocation().y-(2*3); 
		Insets iRegion = m_Box.getMargins();
					
		if (nHeight > (curY1+iRegion.top+iRegion.bottom))
		{
			m_Box.setSize(m_Box.getSize().width,
				curY1+iRegion.top+iRegion.bottom);												
		}
		else m_Box.setSize(m_Box.getSize().width,nHeight);
				
		for (int i=0; i<m_iNumSegments; i++) {

			// The segments were added to the applet only to measure and lay out. Afterwards they
			// are moved into the scroller.
			remove(m_Segments[i]);

			m_Box.add(m_Segments[i]);
		}
							
/* DISPOSE THINGS (leave outside the rectangle elements, if any) */

      	m_rcBackground = new Rectangle(10, 0, getSize().width-20, m_Box.getLocation().y+m_Box.getSize().height + 3*2);
      	       
		m_bCreated = true;	

      	// The segment count and media ranges are handed to the manager for sound playback.
      	m_PM.setNumberOfSegments(m_iNumSegments);
		m_PM.setMediaSegments(m_iMediaSegments);																	
		
		return true;
	}
}
