/*
 * Runs a drag-and-drop cloze exercise: several text segments, each with a play button and blanks,
 * sit in a scrolling box, and answer chips (one per blank with non-empty correct text, plus
 * non-empty distractors) are shuffled and laid out in rows below it. init builds everything from
 * the parsed parameters and layout description and must run before any other method. Dragging and
 * dropping is tracked through addImpl, remove and actionPerformed, which keep m_bAnswers in step
 * so resting chips get a drop shadow in paintOver. checkAnswer, seeAnswer and restart walk each
 * segment's blank words and judge a chip by its name, "Blank" plus segment number plus blank
 * number, with distractors named "Answer" plus their number.
 */
package eweb.practice;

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

public class ClozeSegments extends Practice {
	/**
	 * One flag per entry of m_Answers: true while the chip is lifted off the panel (dragging or
	 * removed from it), false once it is back, which controls whether its shadow is drawn.
	 */
	protected boolean[] m_bAnswers;
	protected int[] m_iNumBlanks;
	protected int m_iNumAnswers;
	protected int m_iNumFalseAnswers;
	protected int m_iNumSegments; 
	/**
	 * Per segment, a two-element array of the From and To media control values, passed to the
	 * practice manager at the end of init.
	 */
	protected int[][] m_iMediaSegments;
	protected Scroller m_Box; 	
	protected DropRichText[] m_Segments; 
	/**
	 * Answer chips in shuffled order; an index here is the index into m_bAnswers, found by
	 * getAnswerIndex.
	 */
	protected Answer[] m_Answers;
	
	/**
	 * Most recently created feedback picture; the first comes from the layout, and each later one
	 * is a copy of the previous.
	 */
	protected Picture m_pctT;
	protected Picture m_pctF;
/**
 * With false, locks the exercise and shows a tick or cross picture on each filled blank. With
 * true, unlocks it, hides those pictures and sends only the wrong chips back, leaving correct ones
 * in place.
 */
public void checkAnswer(boolean bTurnedOn) {
	Word wWord = null;
	Enumeration enumWords;
	if (!bTurnedOn){
		for (int i=0; i<m_iNumSegments; i++){
			m_Segments[i].setEnabled(false);
			// blank words
			enumWords = m_Segments[i].getWordsOfType(RichText.T_BLANK);
			if (enumWords != null){
				while (enumWords.hasMoreElements()){
					wWord = (Word)enumWords.nextElement();					
					// The feedback pictures were registered in init as "FeedbackT"/"FeedbackF" +
					// segment number + blank number, so this lookup uses the blank word's name in
					// place of that number.
					String sBlankName = wWord.getName();					
					if (wWord.getState()){
						Answer a = wWord.getAnswer();
						String sAnswerName = a.getName();
						// Answer names follow "Blank" + segment number + blank name. The answer is
						// right only when it sits in the segment and blank it was built for.
						if (sAnswerName.startsWith("Blank")&&
							(sAnswerName.substring(5)).equals("" + (i + 1) + sBlankName)){
							((Picture)m_htObjects.get("FeedbackT" + (i+1) + (sBlankName))).setVisible(true);
						} else {
							((Picture)m_htObjects.get("FeedbackF" + (i+1) + (sBlankName))).setVisible(true);
						}
						if (!m_bUserAct) m_bUserAct = true;
					} 	
				}				
			}
		}
		// Chips are locked so nothing can be moved while the feedback is showing.
		for (int i=0; i<m_iNumAnswers; i++){
			m_Answers[i].setCanBeDragged(false);
			m_Answers[i].setEnabled(false);
		}
	}else{
		for (int i=0; i<m_iNumSegments; i++){
			m_Segments[i].setEnabled(true);
			enumWords = m_Segments[i].getWordsOfType(RichText.T_BLANK);
			if (enumWords != null){
				while (enumWords.hasMoreElements()){
					wWord = (Word)enumWords.nextElement();					
					String sBlankName = wWord.getName();
					if (wWord.getState()){
						Answer a = wWord.getAnswer();
						String sAnswerName = a.getName();
						if (sAnswerName.startsWith("Blank")&&
							(sAnswerName.substring(5)).equals("" + (i + 1) + sBlankName)){	
							Picture pctT = (Picture)m_htObjects.get("FeedbackT" + (i+1) + (sBlankName));	
							pctT.setVisible(false);
						} else {
							// a wrong answer is sent back to its initial place
							Picture pctF = (Picture)m_htObjects.get("FeedbackF" + (i+1) + (sBlankName));
							pctF.setVisible(false);
							wWord.setState(false);
							wWord.setText("");
							wWord.setPaintStyle(RichText.PS_NORMAL);
							wWord.repaint();
							wWord.setAnswer(null);
							a.setBaseWord(null);
							
							// The chip returns to the bounds recorded at the end of init, is taken
							// out of the segment and goes back to its first parent.
							Rectangle r = a.getInitialBounds();
							a.setLocation(r.x, r.y);	
							m_Segments[i].remove(a);	
							a.getFirstParent().add(a);	 	
						}						
					} 	
				}				
			}
		}
		for (int i=0; i<m_iNumAnswers; i++){
			m_Answers[i].setCanBeDragged(true);
			m_Answers[i].setEnabled(true);			
		}		
	}
}
/**
 * After init, any chip dropped back onto this panel becomes draggable again, gets its border and
 * is marked as at rest. While init is still running, m_bCreated is false, so chips added during
 * setup skip this step.
 */
protected void addImpl(Component cComponent, Object cConstraints, int iIndex){
	 super.addImpl(cComponent, cConstraints, iIndex);
	 if (m_bCreated){
		if (cComponent instanceof Answer){
			Answer a = (Answer)cComponent;
			a.setCanBeDragged(true);
			a.setDrawBorder(true);
			int ii = getAnswerIndex(a);
			m_bAnswers[ii] = false;
			Rectangle r = a.getBounds();
			// The extra 3 pixels cover the shadow strips drawn by drawAnswersShadow.
			repaint(r.x, r.y, r.width + 3, r.height + 3);
		}
	 }
}
/**
 * Draws a 3-pixel shadow, colour (223, 223, 211), below and to the right of each chip that is at
 * rest and sitting exactly on its initial bounds. A chip that is moved but not lifted gets no
 * shadow.
 */
private void drawAnswersShadow(Graphics g){
	Color cColor = g.getColor();
	g.setColor(new Color(185+38, 185+38, 198+13));
	Rectangle r = null;
	for (int i=0; i<m_iNumAnswers; i++){
		if (!m_bAnswers[i]){ 		
			r = m_Answers[i].getBounds();
			if (r.equals(m_Answers[i].getInitialBounds())){
				g.fillRect(r.x + 3, r.y + r.height, r.width, 3);
				g.fillRect(r.x + r.width, r.y + 3, 3, r.height);
			}
		}
	}	
	g.setColor(cColor);
}
/**
 * Only stores the manager; the components are built later by init.
 */
public ClozeSegments(PracticeManager PM) {
	super();
	m_PM = PM;
}
public void paintOver(Graphics g) {
	super.paintOver(g);
	// The shadows are painted after the superclass so they appear on top of its painting.
	drawAnswersShadow(g);
}
public void actionPerformed(ActionEvent ae){
	// A chip starting to drag is marked as lifted and its old area, shadow included, is repainted
	// so the shadow disappears.
	if (ae.getID() == Answer.START_DRAG){
		Answer a = (Answer)(ae.getSource());
		int j = getAnswerIndex(a);
		m_bAnswers[j] = true;
		Rectangle r = a.getBounds();
		repaint(r.x, r.y, r.width + 3, r.height + 3);
		return;
	}
	else if (ae.getID() == Answer.STOP_DRAG){
		// When the drop event's low parameter is false, the chip is detached from its current
		// container and put back at its initial bounds. With true, nothing is done here, and the
		// superclass does not see the event either.
		if (!((Boolean)((MPEvent)ae).getParamLow()).booleanValue()){
			Answer a = (Answer)(ae.getSource());
			a.setBaseWord(null);
			a.setDrawBorder(true);
			Rectangle r = a.getBounds();
			Container cont = a.getParent();
			cont.remove(a);
			cont.repaint(r.x, r.y, r.width, r.height);
			Rectangle ri = a.getInitialBounds();					
			a.setLocation(ri.x, ri.y);			
			a.getFirstParent().add(a);
			int ii = getAnswerIndex(a);
			m_bAnswers[ii] = false;	
						
			repaint(ri.x, ri.y, ri.width + 3, ri.height + 3);
			return;
		}
	}
	else super.actionPerformed(ae);
}
/**
 * Returns every placed chip home, empties every blank and hides all feedback. It then re-enables
 * and unhighlights every chip.
 */
public void restart(){
	Word wWord = null;
	Enumeration enumWords;
	for (int i=0; i<m_iNumSegments; i++){
		m_Segments[i].setEnabled(true);
		enumWords = m_Segments[i].getWordsOfType(RichText.T_BLANK);
		if (enumWords != null){
			while (enumWords.hasMoreElements()){
				wWord = (Word)enumWords.nextElement();					
				if (wWord.getState()){
					Answer a = wWord.getAnswer();
					a.setBaseWord(null);			
					Rectangle r = a.getInitialBounds();							
					a.setLocation(r.x, r.y);		
					m_Segments[i].remove(a);			
					a.getFirstParent().add(a);
					wWord.setState(false);
					wWord.setText("");
					wWord.setPaintStyle(RichText.PS_NORMAL);
					wWord.repaint();
				}
			}				
		}		
		// These keys use the blank's position number rather than the word's name, matching how
		// init created them.
		for (int ii=0; ii< m_iNumBlanks[i]; ii++){
			((Picture)m_htObjects.get("FeedbackT" + (i+1) + (ii+1))).setVisible(false);	
			((Picture)m_htObjects.get("FeedbackF" + (i+1) + (ii+1))).setVisible(false);						
		}
		m_Segments[i].setRestart(false);
	}	
	for (int i=0; i<m_iNumAnswers; i++){
		m_Answers[i].setCanBeDragged(true);
		m_Answers[i].setEnabled(true);
		m_Answers[i].paintSegment(1, RichText.PS_NORMAL);
	}	
}
/**
 * With false, shows the solution: correct chips already in place are highlighted, wrong ones go
 * home, and each blank is then filled with its own correct chip. With true, this just calls
 * restart.
 */
public void seeAnswer(boolean bMode){
	if (!bMode){
		Word wWord = null;
		Enumeration enumWords;
		for (int i=0; i<m_iNumSegments; i++){
			m_Segments[i].setEnabled(false);
			enumWords = m_Segments[i].getWordsOfType(RichText.T_BLANK);
			if (enumWords != null){
				while (enumWords.hasMoreElements()){
					wWord = (Word)enumWords.nextElement();	
					String sBlankName = wWord.getName();						
					if (wWord.getState()){
						Answer a = wWord.getAnswer();	
						String sAnswerName = a.getName();
						if (sAnswerName.startsWith("Blank")&&
							(sAnswerName.substring(5)).equals("" + (i + 1) + sBlankName)){
								a.paintSegment(1, RichText.PS_SELECTED);	
							continue;
						}else {	
							// The wrong chip goes home, but the blank is not cleared here because
							// the code below overwrites it with the correct chip.
							a.setBaseWord(null);			
							Rectangle r = a.getInitialBounds();							
							a.setLocation(r.x, r.y);		
							m_Segments[i].remove(a);			
							a.getFirstParent().add(a);
						}
					} 
					// place the correct answer into the blank
					String sAnswerName = "Blank" + (i + 1) + sBlankName;
					// A blank whose correct text was empty got no chip in init, so this returns
					// null.
					Answer a = (Answer)m_htObjects.get(sAnswerName);
					// A blank whose correct text is empty has no answer and is left empty.
					if (a == null){
						wWord.setState(false);
						wWord.setAnswer(null);
						continue;
					}
					// A chip that is not on this panel is sitting in some blank, so that blank
					// word is emptied before the chip is moved.
					if (a.getParent() != this){
						Word w = a.getBaseWord();
						w.setState(false);
						w.setAnswer(null);
					}
					if (a.getParent() != m_Segments[i]){
						a.getParent().remove(a);
						m_Segments[i].add(a);
					}
					// Subtracting the chip's margins makes its text line up with the blank's own
					// position.
					a.setLocation(wWord.getLocation().x - a.getMargins().left, 
											   wWord.getLocation().y - a.getMargins().top);	
					a.setBaseWord(wWord);												
					a.paintSegment(1, RichText.PS_SELECTED);	
					wWord.setState(true);
					wWord.setAnswer(a);
				}				
			}
			// Segment restart flag is set here and cleared again by restart.
			m_Segments[i].setRestart(true);		
		}
		for (int h=0; h<m_iNumAnswers; h++){
			m_Answers[h].setCanBeDragged(false);	
			m_Answers[h].setEnabled(false);		
		}				
	} else restart();	
}
/**
 * Returns false when m_bSetUp is off or the layout cannot be processed. Answer and segment widths
 * use the default font's metrics, so layout assumes that font.
 */
public boolean init() {
	if (m_bSetUp){
		m_sPracticeName = "ClozeSegments";
		super.init();
		m_sLayoutName = "clozesegm.lddf";	
		
		byte[] aLayoutDescr = processLDF();
		if (aLayoutDescr == null) {
			System.out.println("ClozeSegments.init: Initialization error");
			return false;
		}
		
		int iBoxDX = 0, iParamInst;
		RichText riInstruction = null;
		GsButton b = null;
		Dimension dim, dim1;	
		Point p;
				
		String sInstruction = getInstruction();
		// iParamInst is first reused as a flag: 1 when there is an instruction text.
		iParamInst = (sInstruction.equals("")) ? 0 :1;		
		if (iParamInst == 1) {
			riInstruction = (RichText)m_htObjects.get("Instruction");
			add(riInstruction);
			riInstruction.setMargins(5, 10, 5, 10);
			riInstruction.setText(sInstruction);
			riInstruction.render(false, false);
			int h = riInstruction.getPreferredHeight();
			dim = riInstruction.getSize();
			// The instruction shrinks to its rendered height, and the box moves up by the space
			// freed; e.g. a 60-pixel slot holding 40 pixels of text moves the box up 20.
			iBoxDX = dim.height - h;
			riInstruction.setSize(dim.width, h);
		}
			
		m_Box = (Scroller)m_htObjects.get("Box");
		add(m_Box);
		p = m_Box.getLocation();
		m_Box.setLocation(p.x, p.y - iBoxDX);
		m_Box.setMargins(6, 6, 6, 6);
			
		m_iNumSegments = m_Parser.getValueInt("NumberSegments");
		m_Segments = new DropRichText[m_iNumSegments];
		m_iNumBlanks = new int[m_iNumSegments];
		m_iMediaSegments = new int[m_iNumSegments][];
		m_iNumFalseAnswers = m_Parser.getNumberOfItems("FalseAnswers");
		// A count of -1 from the parser means the list is missing and is treated as no
		// distractors.
		m_iNumFalseAnswers = m_iNumFalseAnswers == -1 ? 0 : m_iNumFalseAnswers;		
		String[][] sBlanks = new String[m_iNumSegments][];
		String[] sFalseAnswers = new String[m_iNumFalseAnswers];
		String sAnsText = null;
		int iOffset = 0, ind = -1, iFrom, iTo;	
		int iAnswerLength = 0, iShift = 0, iFedDX = 0, iFedDY = 0;
		Font f = FontCache.getDefaultFont();					
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(f);
		// Empty distractors are skipped and the rest packed to the front, so after the loop
		// iOffset is the number kept. iOffset then keeps counting into the blank loop.
		for (int i=0; i<m_iNumFalseAnswers; i++){  
			sAnsText = m_Parser.getValue("FalseAnswers\\Answer" + (i+1) + "\\Text");
			if (!sAnsText.equals("")) {
				iAnswerLength = Math.max(iAnswerLength, fm.stringWidth(ComUtil.removeTags(sAnsText)));
				sFalseAnswers[iOffset] = "Answer"+ (i + 1) + "_" + sAnsText;
				iOffset++;
			}
		}
		m_iNumFalseAnswers = iOffset;
		for (int i=0; i<m_iNumSegments; i++){
			// Each segment is a fresh component built from the same "Segment" layout entry.
			m_Segments[i] = (DropRichText)m_PM.constructFromDescription(aLayoutDescr, false, "Segment").get("Segment");
			m_Segments[i].setName("Segment" + (i + 1));
			
			m_iMediaSegments[i] = new int[2];							
			iParamInst = m_Parser.getValueInt("Segments\\Segment" + (i + 1) + "\\MediaControl\\From");				
			// A missing media value (-1) is replaced with 0 and reported on standard error.
			if (iParamInst == -1) {
				iFrom = 0;						
				System.err.println("Illegal number of first sound segment \"" + iParamInst + "\"");
			} else iFrom = iParamInst;
			m_iMediaSegments[i][0] = iFrom;
			
			iParamInst = m_Parser.getValueInt("Segments\\Segment" + (i + 1) + "\\MediaControl\\To");				
			if (iParamInst == -1) {
				iTo = 0;			
				System.err.println("Illegal number of last sound segment \"" + iParamInst + "\"");
			} else iTo = iParamInst;
			m_iMediaSegments[i][1] = iTo;
						
			// Each blank gets its own tick and cross picture, added to the segment and registered
			// under "FeedbackT"/"FeedbackF" + segment number + blank number, for example
			// "FeedbackT23".
			m_iNumBlanks[i] = m_Parser.getNumberOfItems("Segments\\Segment" + (i + 1) + "\\Blanks");
			sBlanks[i] = new String[m_iNumBlanks[i]];
			for (int ii=0; ii<m_iNumBlanks[i]; ii++){
				if (m_pctT == null){
					m_pctT = (Picture)m_htObjects.get("FeedbackT");
					m_pctT.setName("FeedbackT" + (i + 1) + (ii + 1));
				}
				else m_pctT = m_pctT.createCopy("FeedbackT" + (i + 1) + (ii + 1), true);
				m_Segments[i].add(m_pctT);
				m_htObjects.put("FeedbackT" + (i + 1) + (ii + 1), m_pctT);
				if (m_pctF == null){
					m_pctF = (Picture)m_htObjects.get("FeedbackF");
					m_pctF.setName("FeedbackF" + (i + 1) + (ii + 1));					
				}
				else m_pctF = m_pctF.createCopy("FeedbackF" + (i + 1) + (ii + 1), true);
				m_Segments[i].add(m_pctF);
				m_htObjects.put("FeedbackF" + (i + 1) + (ii + 1), m_pctF);				
				// Only non-empty correct texts become chips; an empty one leaves a null in sBlanks
				// and is not counted in iOffset.
				sAnsText = m_Parser.getValue("Segments\\Segment" + (i + 1) + "\\Blanks\\Blank" + (ii + 1) + "\\Correct");											
				if (!sAnsText.equals("")) {
					iAnswerLength = Math.max(iAnswerLength, fm.stringWidth(ComUtil.removeTags(sAnsText)));
					sBlanks[i][ii] = "Blank"+ (i + 1) + (ii + 1) + "_" + sAnsText;
					iOffset++;
				}				
			}
		}
		iFedDX = m_pctT.getSize().width;
		iFedDY = m_pctT.getSize().height;
		// Every blank is made wide enough for the widest chip text plus its feedback picture plus
		// 3 pixels; e.g. 80 + 16 + 3 = 99.
		int iBlankDX = 3 + iFedDX + iAnswerLength;
		// Here iOffset holds the kept distractors plus the non-null blank entries, which is
		// exactly how many entries the two loops below fill.
		m_iNumAnswers = iOffset;
		String[] sAnswerTexts = new String[m_iNumAnswers];
		String[] sMixedAnswers = new String[m_iNumAnswers];
		iOffset = 0;
		for (int i=0; i<m_iNumSegments; i++){
			for (int ii=0; ii<m_iNumBlanks[i]; ii++)
				if (sBlanks[i][ii] != null) // a blank with empty correct text has no answer
					sAnswerTexts[iOffset++] = sBlanks[i][ii];
		}			
		for (int i=0; i<m_iNumFalseAnswers; i++) 
			sAnswerTexts[iOffset++] = sFalseAnswers[i]; 
		// Blank answers come first and distractors after, and mixObjectsArray writes them in mixed
		// order into sMixedAnswers.
		mixObjectsArray(sAnswerTexts, sMixedAnswers);		
		Answer a = null;
		// Chips flow in rows starting 20 pixels in, with 10-pixel gaps across and 6-pixel gaps
		// between rows; y is relative to the area below the box until they are shifted later.
		int iXStart = 0, iYStart = 0, iOX = 20, iOY = 6, iDX = 10, iHbound = 0;		
		TDParser parser = new TDParser();
		parser.setStream(aLayoutDescr);
		Color cNormalBorderColor = new Color(parser.getValueInt("AnswerNormalBorderColor", 0));
		Color cHighlightBorderColor = new Color(parser.getValueInt("AnswerHighlightBorderColor", 0));
		iXStart = iOX; iYStart = 3;
		// A row wraps when the next chip would pass 20 pixels short of the panel's right edge.
		iHbound = getSize().width - iOX;
		m_Answers = new Answer[m_iNumAnswers];
		m_bAnswers = new boolean[m_iNumAnswers];
		for (int i=0; i<m_iNumAnswers; i++){
			a = new Answer(m_PM.getRP());
			m_Answers[i] = a;
			add(a);	
			a.setFirstParent();
			a.setCanBeDragged(true);
			a.setMargins(2, 2, 2, 2);			
			a.setFillFrame(true);
			a.setBackground(((Component)m_htObjects.get("Instruction")).getBackground());
			a.setDrawBorder(true); 
			a.setNormalBorderColor(cNormalBorderColor);
			a.setHighlightBorderColor(cHighlightBorderColor);
			a.setBorderColor(cNormalBorderColor);					
			a.addActionListener(this);		
			for (int ii=0; ii<m_iNumSegments; ii++)
				a.addActionListener(m_Segments[ii]);
			// Each entry is "name_text", split at the first underscore; e.g. "Blank12_dog" gives
			// name "Blank12" and text "dog".
			iOffset = sMixedAnswers[i].indexOf("_");
			a.setName(sMixedAnswers[i].substring(0, iOffset));	
			m_htObjects.put(a.getName(), a);
			sMixedAnswers[i] = sMixedAnswers[i].substring(iOffset + 1);				
			a.setText("<SEGMENT num=1 stylenum=7>" + sMixedAnswers[i] + "</SEGMENT>");
			// Chip width is the tag-free text width plus left and right margins plus 1; height is
			// the font height plus top and bottom margins.
			iOffset = fm.stringWidth(ComUtil.removeTags(sMixedAnswers[i])) + a.getMargins().left + a.getMargins().right + 1;
			iShift = fm.getHeight() + a.getMargins().top + a.getMargins().bottom;
			if ((iXStart + iOffset) > iHbound){
				iXStart = iOX;	iYStart += (iShift + iOY);		
			}				
			a.setBounds(iXStart, iYStart, iOffset, iShift);	
			iXStart += (iOffset + iDX);		
			a.render(false, false);
		}
		// With at least one chip, iXStart has moved past iOX, so iYStart becomes the bottom of the
		// last row plus the row gap. With no chips it stays at 3.
		iYStart = (iXStart == iOX) ? iYStart : iYStart + iShift + iOY;
		int iSegmentsY = 0;
		int iButtonDX, iButtonDY;
		StringBuffer sAmbit = new StringBuffer();
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<m_iNumSegments; i++){		
			m_Segments[i].setLocation(m_Segments[i].getLocation().x, iSegmentsY);
			sAmbit.setLength(0);			
			// One play button per segment, taken from the layout and copied for later segments. It
			// is registered as "Play" + segment number so the OBJECT tag below can name it.
			if (b == null){
				b = (GsButton)m_htObjects.get("Play");
				b.setName("Play" + (i + 1));	
			}
			else b = b.createCopy("Play" + (i + 1), true);	
			m_htObjects.put("Play" + (i + 1), b);	
			m_Segments[i].add(b);
			b.addActionListener(this);
			iButtonDX = (b.getSize()).width;
			iButtonDY = (b.getSize()).height;
			sAmbit.append("<OBJECT name=Play" + (i + 1) + " width=" + iButtonDX + " height=" + iButtonDY +">");
			sAmbit.append("<SPACE width=5><BLOCKQUOTE>");
			sAmbit.append("<SEGMENT num=1 stylenum=1>");
			sAnsText = m_Parser.getValue("Segments\\Segment" + (i + 1) + "\\Text");
			ind = 0;
			// give every blank tag a SIZE wide enough for the longest answer
			for (int h=0; h<m_iNumBlanks[i]; h++){
				// Each blank tag is copied with a SIZE attribute inserted before its closing
				// bracket. For example, "The <BLANK name=1> sat" with iBlankDX 99 becomes "The
				// <BLANK name=1 SIZE=99> sat". The text must hold at least as many "BLANK" tags as
				// the segment has blanks.
				iOffset = sAnsText.indexOf("BLANK", ind) - 1;
				sAmbit.append(sAnsText.substring(ind, iOffset));
				ind = iOffset;
				iOffset = sAnsText.indexOf('>', ind);
				sb.append(sAnsText.substring(ind, iOffset));
				ind = sAnsText.indexOf('=', ind);
				sb.append(" SIZE=" + iBlankDX + ">");
				sAmbit.append(sb.toString());
				sb.setLength(0);
				ind = iOffset + 1;
			}
			sAmbit.append(sAnsText.substring(ind));
			sAmbit.append("</SEGMENT>");
			sAmbit.append("</BLOCKQUOTE>");
			m_Segments[i].setText(sAmbit.toString());
			m_Segments[i].render(false, false);
			// Segments are stacked top to bottom, each at the running y, and each is cut to its
			// rendered height.
			iSegmentsY += m_Segments[i].getPreferredHeight();						
			dim1 = m_Segments[i].getSize();
			m_Segments[i].setSize(dim1.width, m_Segments[i].getPreferredHeight());				
			// embedded objects
			Enumeration en = m_Segments[i].getWordsOfType(RichText.T_OBJECT);
			if (en !=null){
				Word w;
				while (en.hasMoreElements()){
					w = (Word)en.nextElement();
					String sButtonName = w.getItemName();
					if (sButtonName.startsWith("Play")){
						Component c = (Component)(m_htObjects.get(sButtonName));
						// After rendering, the play button is moved onto the position the OBJECT
						// word was given.
						c.setLocation(w.getLocation().x, w.getLocation().y);
						c.setVisible(true);
					}
				}
			}	
			en = m_Segments[i].getWordsOfType(RichText.T_BLANK);
			if (en != null){
				Component w;
				while (en.hasMoreElements()){
					// Both feedback pictures sit inside the right end of the blank, 3 pixels below
					// its top, in the room that iBlankDX reserved.
					w = (Component)en.nextElement();
					String sBlankName = ((Word)w).getName();
					((Component)m_htObjects.get("FeedbackT" + (i + 1) + sBlankName)).setLocation(w.getLocation().x + w.getSize().width - iFedDX, w.getLocation().y + 3);										
					((Component)m_htObjects.get("FeedbackF" + (i + 1) + sBlankName)).setLocation(w.getLocation().x + w.getSize().width - iFedDX, w.getLocation().y + 3);
				}
			}
		}
		// The box takes the room left above the chip area, but it never grows taller than the
		// segments plus its margins.
		iOffset = getSize().height - iYStart - m_Box.getLocation().y;
		Insets insets = m_Box.getMargins();
		if (iOffset > (iSegmentsY + insets.top + insets.bottom))
			m_Box.setSize(m_Box.getSize().width, iSegmentsY + insets.top + insets.bottom);
		else	m_Box.setSize(m_Box.getSize().width, iOffset);
			for (int i=0; i<m_iNumSegments; i++){
				m_Box.add(m_Segments[i]);
		}

		iShift = m_Box.getLocation().y + m_Box.getSize().height;

		// Chips move down by the box's bottom edge, and only then are their initial bounds
		// recorded. Shadows and every send-home step rely on these recorded bounds.
		for (int i=0; i<m_iNumAnswers; i++){
			p = m_Answers[i].getLocation();
			m_Answers[i].setLocation(p.x, p.y + iShift);
			m_Answers[i].setInitialBounds();
		}

		// The background spans the panel width less 10 pixels each side, from the top down to the
		// bottom of the chip area.
		m_rcBackground = new Rectangle(10, 0, getSize().width - 20, (iShift + iYStart));	
		m_bCreated = true;
		
		m_PM.setNumberOfSegments( m_iNumSegments );
		m_PM.setMediaSegments( m_iMediaSegments );
		return true;
	}
	return false;
}
/**
 * Finds a chip by identity and returns -1 when it is not in m_Answers.
 */
private int getAnswerIndex(Answer a){
	for (int i=0; i<m_iNumAnswers; i++){
		if (m_Answers[i] == a)
			return i;
	}
	return -1;
}
/**
 * After init, removing a chip from this panel hides its border, marks it lifted and repaints its
 * old area with the shadow.
 */
public void remove(Component c) {
	if (m_bCreated){
		if (c instanceof Answer){
			Answer a = (Answer)c;
			a.setDrawBorder(false);
			m_bAnswers[getAnswerIndex(a)] = true;
			Rectangle r = a.getBounds();
			repaint(r.x, r.y, r.width + 3, r.height + 3);
		}
	}
	super.remove(c);
}
}
