/*
 * A fill-in-the-blanks practice panel: init reads blanks, answers and text from the parser and
 * builds one or two RichText areas with a pull-down button and two feedback pictures per blank. It
 * builds a plain text in a Scroller ("FITBWhole"), a text above a picture ("FBP"), or two speech
 * bubbles ("FBT"). Pressing a blank's button opens a DropDownList of that blank's answers, and
 * picking one fills the blank Word. checkAnswer, seeAnswer, restart and calculateMark then compare
 * each filled blank with the "Correct"-prefixed entry of m_sAnswers for its number. In an online
 * test, onExit saves the answer order and user input through the manager, and init restores them
 * on a later visit.
 */
package eweb.practice;

import com.calbeza.customawt.bubble.GsBubble;
import com.calbeza.customawt.button.GsButton;
import com.calbeza.customawt.event.MPEvent;
import com.calbeza.customawt.picture.Picture;
import com.calbeza.customawt.scroller.Scroller;
import com.calbeza.customawt.text.DropDownList;
import com.calbeza.customawt.text.FontCache;
import com.calbeza.customawt.text.RichText;
import com.calbeza.customawt.text.Word;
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
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

public class FITBWhole extends Practice {
	/**
	 * Per-blank arrays indexed by blank number minus one: m_iBlankSize holds the pixel width given
	 * to the blank's tag, m_iNumItems the count of non-empty answers.
	 */
	protected int m_iNumBlanks, m_iBlankSize[], m_iNumItems[];
	protected int m_iNumTexts=1;
	/**
	 * m_sPType is "FITBWhole", "FBP" or "FBT"; each m_sAnswers[blank] holds that blank's answers
	 * in display order, each prefixed with "Correct" or "Incorrect<j>".
	 */
	protected String m_sPType, m_sAnswers[][];
	protected RichText m_Texts[], m_CurText;
	protected DropDownList m_DropDownList;
	protected Word m_CurBlankWord;
	/**
	 * Used as running cursors in init: each new button or picture is copied from the previous one,
	 * and later each is looked up again by key.
	 */
	protected GsButton m_Btn;
	protected Picture m_pctT, m_pctF;
	protected Scroller m_Box;
	/**
	 * User state returned by the manager on a revisit, holding "Answers" and "UserAnswers".
	 */
	protected Hashtable m_htUS;
	protected GsBubble[]m_Bubbles;
	/**
	 * Set only for FBP and FBT; paintUnder fills it white, and its height is computed at the end
	 * of init.
	 */
	protected Rectangle m_rcActiveArea;

public FITBWhole(PracticeManager m_PM){
	this.m_PM=m_PM;
}

private void saveUserActivity(Hashtable hSrc){
	// Save information about activities that user already done with this object
	hSrc.put("Answers", m_sAnswers); // Defined correct and incorrect answers
	// Indexed by blank number minus one; unfilled blanks stay null, and seeUserAnswer skips the
	// nulls.
	String []sUserAnswers=new String[m_iNumBlanks]; // User entered answers
	// Scan by all blanks in text and save user input to sUserAnswers
	for(int i=0; i<m_iNumTexts; i++){
		Enumeration eBlanks=m_Texts[i].getWordsOfType(RichText.T_BLANK);
		if(eBlanks != null){
			Word wW;
			while(eBlanks.hasMoreElements()){
				wW=(Word)eBlanks.nextElement();
				if(wW.getState())
					sUserAnswers[new Integer(wW.getName()).intValue()-1]=wW.getText();
			}
		}
	}
	hSrc.put("UserAnswers", sUserAnswers);
}

public void onExit(){
	// Only an online test keeps state between visits, so practice and offline tests save nothing.
	if(m_bTest && !m_bOfflineTest){
		Hashtable hUserState = new Hashtable();
		saveUserActivity(hUserState);
		m_PM.saveUserState(hUserState);
	}
}

public void seeUserAnswer(){
	// Each saved answer is written back as text and marked filled; blanks the user left empty keep
	// their state.
	if(!m_bTest || m_htUS == null)
		return;
	String []UserAnswers=(String [])m_htUS.get("UserAnswers");
	// Scan by all blanks in text and fill with user input
	for(int i=0; i<m_iNumTexts; i++){
		Enumeration eBlanks=m_Texts[i].getWordsOfType(RichText.T_BLANK);
		if(eBlanks != null){
			Word wW;
			while(eBlanks.hasMoreElements()){
				wW=(Word)eBlanks.nextElement();
				int n=new Integer(wW.getName()).intValue()-1;
				if(UserAnswers[n] != null){
					wW.setText(UserAnswers[n]);
					wW.setState(true);
					wW.setPaintStyle(RichText.PS_NORMAL);
					wW.repaint();
				}
			}
		}
	}
}

public int calculateMark(){
	// In practice mode any checked answer (m_bUserAct is set by checkAnswer) scores 1.
	if(!m_bTest){ // For practice mark means completed or uncompleted
		if(m_bUserAct)
			return 1;
		else
			return 0;
	} // else for test mark means proportional rating
	// Each correct filled blank adds 100, then the sum is divided by the blank count: 2 right out
	// of 3 gives 200/3 = 66.67, truncated to 66.
	float nMark=0f;
	// Scan by all blanks in text and check if user input is correct
	for(int i=0; i<m_iNumTexts; i++){
		Enumeration eBlanks=m_Texts[i].getWordsOfType(RichText.T_BLANK);
		if(eBlanks != null){
			Word wW;
			while(eBlanks.hasMoreElements()){
				wW=(Word)eBlanks.nextElement();
				if(wW.getState()){
					int n=new Integer(wW.getName()).intValue()-1, j;
					String sCorrect=null;
					for(j=0; j<m_iNumItems[n]; j++)
						if(m_sAnswers[n][j].startsWith("Correct")){
							// "Correct" is 7 characters, so substring(7) is the answer text, with
							// tags removed as when sizing the blank.
							sCorrect=ComUtil.removeTags(m_sAnswers[n][j].substring(7));
							break;
						}
					if(wW.getText().equals(sCorrect))
						nMark+=100f;
				}
			}
		}
	}
	return (int)(nMark/m_iNumBlanks);
}

public void restart(){
	// Any open answer list is closed first, so it cannot fill a blank after the reset.
	if(m_DropDownList != null){
		m_DropDownList.setVisible(false);
		remove(m_DropDownList);
		m_DropDownList=null;
	}
	for(int i=0; i<m_iNumTexts; i++){
		Enumeration eBlanks=m_Texts[i].getWordsOfType(RichText.T_BLANK);
		if(eBlanks != null){
			Word wW;
			while(eBlanks.hasMoreElements()){
				wW=(Word)eBlanks.nextElement();
				// Only filled blanks are cleared; their feedback is hidden and their pull-down
				// shown and enabled again.
				if(wW.getState()){
					wW.setState(false);
					wW.setText("");
					wW.setSelStrIndex(-1);
					wW.setPaintStyle(RichText.PS_NORMAL);
					wW.repaint();
					String sName=wW.getName();
					((Picture)m_htObjects.get("FeedbackT"+sName)).setVisible(false);
					((Picture)m_htObjects.get("FeedbackF"+sName)).setVisible(false);
					GsButton guButton=(GsButton)(m_htObjects.get("PullDown"+sName));
					guButton.setEnabledSt(true);
					guButton.setVisible(true);
				}
			}
		}
	}
}

public void seeAnswer(boolean bSee){
	// True goes back to the empty state through restart; false shows the key.
	if(bSee){
		restart();
		return;
	}
	if(m_DropDownList != null){
		m_DropDownList.setVisible(false);
		remove(m_DropDownList);
		m_DropDownList=null;
	}
	for(int i=0; i<m_iNumTexts; i++){
		Enumeration eBlanks=m_Texts[i].getWordsOfType(RichText.T_BLANK);
		if(eBlanks != null){
			Word wW;
			while(eBlanks.hasMoreElements()){
				wW=(Word)eBlanks.nextElement();
				// Every blank, filled or not, ends up holding its correct answer, highlighted,
				// with its pull-down hidden.
				int n=new Integer(wW.getName()).intValue()-1, j;
				String sCorrect=null;
				for(j=0; j<m_iNumItems[n]; j++)
					if(m_sAnswers[n][j].startsWith("Correct")){
						sCorrect=ComUtil.removeTags(m_sAnswers[n][j].substring(7));
						break;
					}
				if(wW.getState()){ // If this word filled
					if(!wW.getText().equals(sCorrect)) // Check if user input is correct
						wW.setText(sCorrect); // If not, replace on right
				}
				else{ // If not filled
					wW.setText(sCorrect); // Fill this word by correct input
					wW.setState(true);
				}
				wW.setPaintStyle(RichText.PS_SELECTED); // Highlight this word
				((GsButton)(m_htObjects.get("PullDown"+wW.getName()))).setVisible(false);
				wW.repaint();
			}
		}
	}
}

public void checkAnswer(boolean bCorrectOnly){
	if(m_DropDownList != null){
		m_DropDownList.setVisible(false);
		remove(m_DropDownList);
		m_DropDownList=null;
	}
	// False: each filled blank hides its pull-down and shows the tick or cross picture; each empty
	// blank keeps its pull-down but disabled.
	if(!bCorrectOnly){
		for(int i=0; i<m_iNumTexts; i++){
			Enumeration eBlanks=m_Texts[i].getWordsOfType(RichText.T_BLANK);
			if(eBlanks != null){
				Word wW;
				while(eBlanks.hasMoreElements()){
					wW=(Word)eBlanks.nextElement();
					String sName=wW.getName();
					if(wW.getState()){ // If blank filled
						int n=new Integer(sName).intValue()-1, j;
						String sCorrect=null;
						for(j=0; j<m_iNumItems[n]; j++)
							if(m_sAnswers[n][j].startsWith("Correct")){
								sCorrect=ComUtil.removeTags(m_sAnswers[n][j].substring(7));
								break;
							}
						((GsButton)(m_htObjects.get("PullDown"+sName))).setVisible(false);
						if(wW.getText().equals(sCorrect))
							((Picture)m_htObjects.get("FeedbackT"+sName)).setVisible(true);
						else
							((Picture)m_htObjects.get("FeedbackF"+sName)).setVisible(true);
						// Marks the practice as attempted, which calculateMark reports as 1
						// outside tests.
						if(!m_bUserAct)
							m_bUserAct=true;
					}
					else
						((GsButton)(m_htObjects.get("PullDown"+sName))).setEnabledSt(false);
				}
			}
		}
	}
	else{
		// True: correct answers stay with their tick hidden, wrong ones are emptied and their
		// cross hidden, and every pull-down is enabled and shown so the user can retry.
		for(int i=0; i<m_iNumTexts; i++){
			Enumeration eBlanks=m_Texts[i].getWordsOfType(RichText.T_BLANK);
			if(eBlanks != null){
				Word wW;
				while(eBlanks.hasMoreElements()){
					wW=(Word)eBlanks.nextElement();
					String sName=wW.getName();
					if(wW.getState()){ // If blank filled
						int n=new Integer(sName).intValue()-1, j;
						String sCorrect=null;
						for(j=0; j<m_iNumItems[n]; j++)
							if(m_sAnswers[n][j].startsWith("Correct")){
								sCorrect=ComUtil.removeTags(m_sAnswers[n][j].substring(7));
								break;
							}
						if(wW.getText().equals(sCorrect))
							((Picture)m_htObjects.get("FeedbackT"+sName)).setVisible(false);
						else{
							wW.setState(false);
							wW.setText("");
							wW.setSelStrIndex(-1);
							wW.setPaintStyle(RichText.PS_NORMAL);
							wW.repaint();
							((Picture)m_htObjects.get("FeedbackF"+sName)).setVisible(false);
						}
					}
					GsButton guButton=(GsButton)(m_htObjects.get("PullDown"+sName));
					guButton.setEnabledSt(true);
					guButton.setVisible(true);
				}
			}
		}
	}
}

public void paintUnder(Graphics g){
	super.paintUnder(g);
	// Only the picture and bubble layouts have a white active area.
	if(!m_sPType.equals("FBP") && !m_sPType.equals("FBT"))
		return;
	Color oc=g.getColor();
	g.setColor(Color.white);
	g.fillRect(m_rcActiveArea.x, m_rcActiveArea.y, m_rcActiveArea.width, m_rcActiveArea.height);
	g.setColor(oc);
	if(m_clrBorder != null){
		Color oldColor=g.getColor();
		g.setColor(m_clrBorder);
		// drawRect covers width+1 by height+1 pixels, so the -1 keeps the border inside the filled
		// rectangle.
		g.drawRect(m_rcActiveArea.x, m_rcActiveArea.y, m_rcActiveArea.width-1,
			m_rcActiveArea.height-1);
		g.setColor(oldColor);
	}
}

public boolean init(){
	// Returns false until the panel has been set up.
	if(!m_bSetUp)
		return false;
	m_sPracticeName="FITBWhole";
	super.init();
	m_sLayoutName="fitbwhole.lddf";
	// The returned bytes are the sub-description from which the Box and Text controls are built
	// below; null aborts init.
	byte[] binSub=processLDF();
	if(binSub == null){
		System.out.println("FITBWhole.init: Initialization error");
		return false;
	}
	m_iNumBlanks=m_Parser.getNumberOfItems("Blanks");
	m_iBlankSize=new int[m_iNumBlanks]; // Array contain size of each blank
	m_iNumItems=new int[m_iNumBlanks]; // Number of Correct and Incorrect answers for each blank
	m_sAnswers=new String[m_iNumBlanks][]; // Mixed answers of each blank, prefixed with
	// "Correct" or "Incorrect<n>"

	int iMaxBtnWidth=0, iMaxFeedbackWidth=0, iScrollerHeightDesc=0, iBubbleWidth=0, iMaxBubbleHeight=0;
	int py=10; // Y position of texts and bubbles
	String [][]saBlanksAns=new String[m_iNumBlanks][]; // Correct and Incorrect answers here,
	// unmixed
	StringBuffer sTmpText=new StringBuffer(), sTmpBlank=new StringBuffer();
	RichText rtStackInstr=null;

	// Detect type
	String sInstr=m_Parser.getValue("Instraction");
	// A marker in the instruction text picks the layout; FBT needs two texts, one per bubble.
	if(sInstr.indexOf("<<FBP>>") != -1) // Fill blanks with picture
		m_sPType="FBP";
	else if(sInstr.indexOf("<<FBT>>") != -1){ // Fill blanks with bubbles
		m_sPType="FBT";
		m_iNumTexts=2;
	}
	else
		m_sPType="FITBWhole";

	String sIns=getInstruction();
	if(!sIns.equals("")){
		rtStackInstr=(RichText)m_htObjects.get("Instruction"); // Extract instruction from LDFData
		add(rtStackInstr);
		rtStackInstr.setMargins(5, 10, 5, 10);
		if(m_sPType.equals("FBP") || m_sPType.equals("FBT"))
			rtStackInstr.setBackground(Color.white);
		rtStackInstr.setText(sIns);
		rtStackInstr.render(false, false);
		// The instruction is shrunk to its rendered height, and the freed height moves the Box up:
		// an 80-pixel area needing 50 shifts the Box 30 pixels higher.
		int rh=rtStackInstr.getPreferredHeight();
		Dimension dim=rtStackInstr.getSize();
		iScrollerHeightDesc=dim.height-rh;
		rtStackInstr.setSize(dim.width, rh);
	}

	// Extract from LDF descriptions to controls other than text (only for FITBWhole type)
	if(m_sPType.equals("FITBWhole")){
		m_Box=(Scroller)m_PM.constructFromDescription(binSub, false, "Box").get("Box");
		add(m_Box);
		Point p=m_Box.getLocation();
		m_Box.setLocation(p.x, p.y-iScrollerHeightDesc);
		m_Box.setMargins(6, 6, 6, 6);
	}

	// Set up font
	Font font=FontCache.getDefaultFont();
	FontMetrics fMetr = Toolkit.getDefaultToolkit().getFontMetrics(font);

	// Collect information about blanks
	for(int i=0; i<m_iNumBlanks; i++){
		int iSegm=0; // Number of segments saved from LDF
		m_iBlankSize[i]=0;
		String []saTempAnswers=null;
		m_iNumItems[i]=m_Parser.getNumberOfItems("Blanks\\Blank"+(i+1));
		saTempAnswers=new String[m_iNumItems[i]];
		
		// Create a button
		if(m_Btn == null){
			m_Btn=(GsButton)m_htObjects.get("PullDown");
			m_Btn.setName("PullDown"+(i+1));
		}
		else
			m_Btn=m_Btn.createCopy("PullDown"+(i+1), true);
		add(m_Btn);
		m_htObjects.put("PullDown"+(i+1), m_Btn);
		m_Btn.addActionListener(this);
		// Overwritten on each pass, so it holds the last button's width; the feedback width below
		// works the same way.
		iMaxBtnWidth=m_Btn.getSize().width;
		int iMaxBtnHeight=m_Btn.getSize().height;
		
		if(m_pctT == null){
			m_pctT=(Picture)m_htObjects.get("FeedbackT"); // Retrieve from m_ht correct answer
			m_pctT.setName("FeedbackT"+(i+1)); // picture
		}
		else
			m_pctT=m_pctT.createCopy("FeedbackT"+(i+1), true);
		add(m_pctT);
		m_htObjects.put("FeedbackT"+(i+1), m_pctT);
		if(m_pctF == null){ 
			m_pctF=(Picture)m_htObjects.get("FeedbackF"); // Retrieve from m_ht incorrect answer
			m_pctF.setName("FeedbackF"+(i+1)); // picture
		}
		else
			m_pctF=m_pctF.createCopy("FeedbackF"+(i+1), true);
		add(m_pctF);
		m_htObjects.put("FeedbackF"+(i+1), m_pctF);
		iMaxFeedbackWidth=m_pctT.getSize().width;
		int iMaxFeedbackHeight=m_pctT.getSize().height;
		
		//Collect answers for one blank from LDF
		for(int j=0; j<m_iNumItems[i]; j++){
			// Item 0 is read as the correct answer, items 1 and up as "Incorrect1", "Incorrect2"
			// and so on; empty values are skipped and iSegm packs the rest.
			if(j == 0){ // Correct answer
				String sValue=m_Parser.getValue("Blanks\\Blank"+(i+1)+"\\Correct");
				if(!sValue.equals("")){
					saTempAnswers[iSegm]="Correct"+sValue;
					// Update size of blank if need
					int lw=fMetr.stringWidth(ComUtil.removeTags(sValue));
					// The blank grows to the widest answer text in the default font.
					m_iBlankSize[i]=Math.max(m_iBlankSize[i], lw);
					iSegm++;
				}
			}
			else{ // Other answers
				String sValue=m_Parser.getValue("Blanks\\Blank"+(i+1)+"\\Incorrect"+j);
				if(!sValue.equals("")){
					saTempAnswers[iSegm]="Incorrect"+j+sValue;
					// Update size of blank if need
					int lw=fMetr.stringWidth(ComUtil.removeTags(sValue));
					m_iBlankSize[i]=Math.max(m_iBlankSize[i], lw);
					iSegm++;
				}
			}
		}

		// Room is added for the button or feedback picture, whichever is wider, plus 3: a 60-pixel
		// answer with a 16-pixel button and a 14-pixel picture gives 79.
		m_iBlankSize[i]+=Math.max(iMaxBtnWidth, iMaxFeedbackWidth)+3;
		// From here on the count covers only the non-empty answers, the length of each m_sAnswers
		// row.
		m_iNumItems[i]=iSegm;
		
		// Keep only the non-empty answers
		saBlanksAns[i]=new String[m_iNumItems[i]];
		m_sAnswers[i]=new String[m_iNumItems[i]];
		for(int j=0; j<iSegm; j++){
			saBlanksAns[i][j]=saTempAnswers[j];
		}
	}

	// Mix answers, or restore the order saved at a previous visit
	if(!m_bTest || m_bOfflineTest || !m_bVisited) // If it's not a test, an offline test or
	// the first visit
		for(int i=0; i<m_iNumBlanks; i++)
			mixObjectsArray(saBlanksAns[i], m_sAnswers[i]);
	else{
		// Extract array info from m_ht and copy to array field
		m_htUS=(Hashtable)m_PM.getUserState();
		// With no saved state the answers are mixed as on a first visit; otherwise the saved order
		// is copied so the lists match the earlier visit.
		if(m_htUS == null){
			for(int i=0; i<m_iNumBlanks; i++)
				mixObjectsArray(saBlanksAns[i], m_sAnswers[i]);
		}
		else{
			String [][]sds=(String [][])m_htUS.get("Answers");
			for(int i=0; i<m_iNumBlanks; i++)
				for(int j=0; j<m_iNumItems[i]; j++)
					m_sAnswers[i][j]=sds[i][j];
		}
	}

	// Collect information about texts and their blanks
	String [] saTexts=new String[m_iNumTexts];
	m_Texts=new RichText[m_iNumTexts];
	if(m_iNumTexts == 2){
		m_Bubbles=new GsBubble[m_iNumTexts];
		// Two bubbles share the width left after three 10-pixel gaps: a 630-pixel panel gives 300
		// each.
		iBubbleWidth=(getSize().width-10-10-10)/2;
	}
	String sText=m_Parser.getValue("Text");
	if(m_iNumTexts == 1)
		saTexts[0]=sText;
	else{
		// The text is split at the first and last "<BR>.<BR>" (9 characters) into the two bubble
		// texts.
		saTexts[0]=sText.substring(0, sText.indexOf("<BR>.<BR>"));
		saTexts[1]=sText.substring(sText.lastIndexOf("<BR>.<BR>")+9);
	}
	int px=10; // X position of the next bubble

	// Set up active area for FBP/FBT
	if(m_sPType.equals("FBP") || m_sPType.equals("FBT")){
		// The active area starts as the panel bounds; with an instruction it begins 6 pixels below
		// it, and texts are placed from there.
		m_rcActiveArea=new Rectangle(getBounds());
		if(rtStackInstr != null){
			m_rcActiveArea.y=rtStackInstr.getLocation().y+rtStackInstr.getSize().height+6;
			py+=m_rcActiveArea.y;
		}
	}

	for(int z=0; z<m_iNumTexts; z++){

		// Get RichText
		if(m_sPType.equals("FITBWhole")){
			m_Texts[z]=(RichText)m_PM.constructFromDescription(binSub, false, "Text").get("Text");
			m_Texts[z].setName("Text"+(z+1));
			add(m_Texts[z]);
		}
		else if(m_sPType.equals("FBP")){
			m_Texts[z]=(RichText)m_PM.constructFromDescription(binSub, false, "Text1").get("Text");
			m_Texts[z].setName("Text"+(z+1));
			add(m_Texts[z]);
			if(rtStackInstr != null)
				m_Texts[z].setLocation(m_Texts[z].getLocation().x, py);
		}
		else if(m_sPType.equals("FBT")){
			m_Bubbles[z]=new GsBubble();
			m_Bubbles[z].setName("Bubble"+(z+1));
			add(m_Bubbles[z]);
			// Bubbles start 300 high; after all texts are rendered they are resized to the tallest
			// text.
			m_Bubbles[z].setBounds(px, py, iBubbleWidth, 300);
			if(z == 0)
				m_Bubbles[z].setTailParam(3, 50, 25, 15, 30);
			else
				m_Bubbles[z].setTailParam(3, 95, 25, 15, 100);
			m_Bubbles[z].setShaddowMode(true);
			m_Bubbles[z].setShaddowParam(3, new Color(224, 224, 226));
			m_Texts[z]=new RichText(m_PM.getRP());
			m_Bubbles[z].add(m_Texts[z]);
			m_Texts[z].setName("Text"+(z+1));
			m_Texts[z].setMargins(5, 10, 5, 10);
			m_Texts[z].setBounds(m_Bubbles[z].getTextArea());
			px+=iBubbleWidth+10;
		}
		m_Texts[z].addActionListener(this);

		// Get text and blanks
		sTmpText.setLength(0);
		// Rewrites each blank tag: text before it is copied, the tag from the character before
		// "BLANK" up to its '>' is kept, the number between the first '=' and '>' is parsed, and "
		// SIZE=<width>>" is appended, so the tag for blank 2 gets m_iBlankSize[1].
		int p=0, b=0, s2;
		while(b < m_iNumBlanks){
			int s=saTexts[z].indexOf("BLANK", p);
			if(s == -1)
				break;
			else
				s=s-1;
			sTmpText.append(saTexts[z].substring(p, s));
			sTmpBlank.append(saTexts[z].substring(s, s2=saTexts[z].indexOf('>', s)));
			int n=saTexts[z].indexOf('=', s);
			int wNum=new Integer(saTexts[z].substring(n+1, s2));
			sTmpBlank.append(" SIZE="+m_iBlankSize[wNum-1]+">");
			sTmpText.append(sTmpBlank.toString());
			// Move the blank's button and feedback pictures into the text
			m_Btn=(GsButton)(m_htObjects.get("PullDown"+wNum));
			// The blank's button and pictures move from the panel into this text, so the locations
			// set below are relative to the text.
			remove(m_Btn);
			if(m_sPType.equals("FITBWhole"))
				m_Texts[z].add(m_Btn);
			else if(m_sPType.equals("FBP"))
				m_Texts[z].add(m_Btn);
			else if(m_sPType.equals("FBT"))
				m_Texts[z].add(m_Btn);

			m_pctT=(Picture)(m_htObjects.get("FeedbackT"+wNum));
			remove(m_pctT);
			if(m_sPType.equals("FITBWhole"))
				m_Texts[z].add(m_pctT);
			else if(m_sPType.equals("FBP"))
				m_Texts[z].add(m_pctT);
			else if(m_sPType.equals("FBT"))
				m_Texts[z].add(m_pctT);

			m_pctF=(Picture)(m_htObjects.get("FeedbackF"+wNum));
			remove(m_pctF);
			if(m_sPType.equals("FITBWhole"))
				m_Texts[z].add(m_pctF);
			else if(m_sPType.equals("FBP"))
				m_Texts[z].add(m_pctF);
			else if(m_sPType.equals("FBT"))
				m_Texts[z].add(m_pctF);
			b++;
			sTmpBlank.setLength(0);
			// Scanning resumes after the tag's '>'; at most m_iNumBlanks tags are rewritten per
			// text.
			p=s2+1;
		}
		sTmpText.append(saTexts[z].substring(p));

		m_Texts[z].setText(sTmpText.toString());
		// Rendering must come first so the preferred height and the blank Words' positions are
		// known.
		m_Texts[z].render(false, false); // Preset of RichText so it can calculate size based
		int rh=m_Texts[z].getPreferredHeight(); // on entered text
		int mh=0;
		if(m_sPType.equals("FITBWhole")){
			// Extra height is the last blank's item count times the line height plus 10; with 4
			// items and 15-pixel lines that is 70, added below the last blank's word, or the
			// rendered height if larger.
			mh=m_iNumItems[m_iNumBlanks-1]*fMetr.getHeight()+10;
			Enumeration e=m_Texts[z].getWordsOfType(RichText.T_BLANK);
			Word wW=null;
			if(e != null)
				while(e.hasMoreElements()){
					wW=(Word)e.nextElement();
					if(wW.getName().equals(""+m_iNumBlanks))
						break;
				}
			// Set Text area of Scroller
			mh=Math.max(rh, wW.getLocation().y+wW.getSize().height+mh);
			m_Texts[z].setSize(m_Texts[z].getSize().width, mh);
		}
		else if(m_sPType.equals("FBP"))
			m_Texts[z].setSize(m_Texts[z].getSize().width, rh);
		else if(m_sPType.equals("FBT")){
			iMaxBubbleHeight=Math.max(iMaxBubbleHeight, rh);
		}

		// Put answer control
		Enumeration e=m_Texts[z].getWordsOfType(RichText.T_BLANK);
		if(e != null){
			Word w1;
			while(e.hasMoreElements()){
				w1=(Word)e.nextElement();
				String sNum=w1.getName();
				// Each button and picture sits at the right end of its blank Word, 3 pixels down
				// (5 for the cross picture).
				Component c=(Component)m_htObjects.get("PullDown"+sNum);
				c.setLocation(w1.getLocation().x+w1.getSize().width-iMaxBtnWidth,
					w1.getLocation().y+3);
				c.setVisible(true);
				c=(Component)m_htObjects.get("FeedbackT"+sNum);
				c.setLocation(w1.getLocation().x+w1.getSize().width-iMaxFeedbackWidth,
					w1.getLocation().y+3);
				c=(Component)m_htObjects.get("FeedbackF"+sNum);
				c.setLocation(w1.getLocation().x+w1.getSize().width-iMaxFeedbackWidth,
					w1.getLocation().y+5);
			}
		}
	}

	if(m_sPType.equals("FBT")){
		// Both texts started from same-size bubbles, so one difference adjusts both: a 260-pixel
		// text area and a 310-pixel tallest text add 50 to each text and bubble.
		int dif=iMaxBubbleHeight-m_Texts[0].getSize().height;
		for(int i=0; i<m_iNumTexts; i++){
			m_Texts[i].setSize(m_Texts[i].getSize().width, m_Texts[i].getSize().height+dif);
			m_Bubbles[i].setSize(m_Bubbles[i].getSize().width, m_Bubbles[i].getSize().height+dif);
		}
	}


	// Set up size and bounds of controls
	if(m_sPType.equals("FITBWhole")){
		// Set Scroller size, depending of text size and size of parent applet
		int H = getSize().height-m_Box.getLocation().y-6;
		Insets inset=m_Box.getMargins();
		int mh=m_Texts[0].getSize().height;
		if(H > mh+inset.top+inset.bottom)
			m_Box.setSize(m_Box.getSize().width, mh+inset.top+inset.bottom);
		else
			m_Box.setSize(m_Box.getSize().width, H);
		m_Box.add(m_Texts[0]);
		m_rcBackground=new Rectangle(10, 0, getSize().width-20,
			m_Box.getLocation().y+m_Box.getSize().height+6);
	}
	else if(m_sPType.equals("FBP") || m_sPType.equals("FBT")){
		String sMedia=m_Parser.getValue("Media");
		Picture pPicture=null;
		// The picture loads the media name as a .gif from the manager's archive, centered
		// horizontally 10 pixels below the texts or bubbles; a failed load aborts init.
		if(!sMedia.equals("")){ // Get picture of stack
			pPicture=new Picture(m_PM.getRP());
			add(pPicture);
			pPicture.setName("Picture");
			pPicture.setZipArchive(m_PM.getContFN());
			pPicture.setAssociatedFile(ComUtil.extractFileNameWithoutExt(sMedia, File.separatorChar)+".gif");
			if(!pPicture.init()){
				System.err.println("FITBWhole.init: Initialization error for picture: "+sMedia);
				return false;
			}
			Dimension dPictureSize=pPicture.getGraphicsSize();
			int w=(getSize().width-dPictureSize.width)/2;
			py=0;
			if(m_sPType.equals("FBP"))
				py=m_Texts[0].getLocation().y+m_Texts[0].getSize().height+10;
			else if(m_sPType.equals("FBT"))
				py=m_Bubbles[0].getLocation().y+m_Bubbles[0].getSize().height+10;
			pPicture.setBounds(w, py, dPictureSize.width, dPictureSize.height);
		}
		else if(m_sPType.equals("FBP")) // No picture: the active area ends below the texts
			py=m_Texts[0].getLocation().y+m_Texts[0].getSize().height;
		else
			py=m_Bubbles[0].getLocation().y+m_Bubbles[0].getSize().height;
		// The active area reaches 10 pixels past the picture, or past the texts when there is
		// none.
		m_rcActiveArea.height=py+(pPicture != null ? pPicture.getSize().height : 0)+10-m_rcActiveArea.y;
		m_rcBackground=new Rectangle(10, 0, getSize().width-20,
			m_rcActiveArea.y+m_rcActiveArea.height+6);
	}

	// On a revisit to an online test, earlier input is shown again, with feedback if the test has
	// ended.
	if(m_bTest && !m_bOfflineTest && m_bVisited){
		seeUserAnswer();
		if(m_bTestEnded)
			checkAnswer(false);
	}
	m_bCreated=true;
	return true;
}

public void actionPerformed(ActionEvent e){
	Object o=e.getSource();
	if(e.getID() == RichText.RT_MOUSE_CLICKED){
		// A click in the list carries the chosen item as a Word; a click that hits no item leaves
		// the list open.
		if(o instanceof DropDownList){
			Word t=(Word)((MPEvent)e).getParamLow();
			if(t != null){
				m_CurBlankWord.setText(t.getText());
				m_CurBlankWord.setState(true);
				m_CurBlankWord.setPaintStyle(RichText.PS_NORMAL);
				m_CurBlankWord.repaint();
				m_DropDownList.setVisible(false);
				remove(m_DropDownList);
				m_DropDownList=null;
				m_CurText=null;
			}
		}
		else{
			// A click on a text records it and closes any open list.
			m_CurText=(RichText)o;
			if(m_DropDownList != null){
				m_DropDownList.setVisible(false);
				remove(m_DropDownList);
				m_DropDownList=null;
			}
		}
	}
	else if(e.getID() == GsButton.BTN_CLICKED){ // Pressing on our buttons
		// Pressing any button while a list is open only closes it, so a second press toggles the
		// list off.
		if(m_DropDownList != null){
			m_DropDownList.setVisible(false);
			remove(m_DropDownList);
			m_DropDownList=null;
			return;
		}
		String sAc=e.getActionCommand();
		// The command is "PullDown<n>", and "PullDown" is 8 characters, so this gives the blank
		// number as text.
		String sBlank=sAc.substring(8);
		
		// Looking for the text containing this control
		m_CurText=(RichText)((GsButton)o).getParent();

		// Create new DropDownList
		Point loc=null;
		// The list is added to this panel, so its origin is the text's position in panel
		// coordinates: Box plus text offset, the text itself, or the enclosing bubble.
		if(m_sPType.equals("FITBWhole")){
			loc=m_Box.getLocation(); // Get location of Scroller box and RichText
			Point p1=m_CurText.getLocation();
			loc.translate(p1.x, p1.y);
		}
		else if(m_sPType.equals("FBP"))
			loc=m_CurText.getLocation();
		else
			loc=m_CurText.getParent().getLocation();
		Enumeration e1=m_CurText.getWordsOfType(RichText.T_BLANK);
		Word t=null;
		if(e1 != null){
			while(e1.hasMoreElements()){
				t=(Word)e1.nextElement();
				if(t.getName().equals(sBlank))
					break;
			}
		}

		if(t != null){
			m_CurBlankWord=t;
			m_DropDownList=new DropDownList(m_PM.getRP());
			m_DropDownList.addActionListener(this);
			m_DropDownList.setDrawBorder(true); // Border
			m_DropDownList.setRoundBorder(true);
			m_DropDownList.setBorderArc(7, 7);
			m_DropDownList.setBorderColor(new Color(0x66, 0x66, 0x66));
			m_DropDownList.setFillFrame(true);
			m_DropDownList.setBackground(Color.white);
			m_DropDownList.setCurBlank(t);

			/*	Looking for the longest string, which should it contain */
			Font font=FontCache.getDefaultFont();
			FontMetrics fMetr = Toolkit.getDefaultToolkit().getFontMetrics(font);

			String sIt; // Text of the current item without its prefix
			StringBuffer sAnswer=new StringBuffer(); // All items, one segment per line
			int w, wMax=0, n=new Integer(t.getName()).intValue()-1;
			for(int i=0; i<m_iNumItems[n]; i++){
				// "Incorrect" plus a one-digit number is 10 characters; the prefix is stripped and
				// each answer becomes a numbered segment on its own line.
				if(m_sAnswers[n][i].startsWith("Correct"))
					sIt=m_sAnswers[n][i].substring(7);
				else
					sIt=m_sAnswers[n][i].substring(10);
				sAnswer.append("<SEGMENT num="+(i+1)+" stylenum=3>"+sIt+"</SEGMENT><BR>");
				w=fMetr.stringWidth(ComUtil.removeTags(sIt));
				if(w > wMax)
					wMax=w;
			}
			m_DropDownList.setText(sAnswer.toString());
			int H=200;
			int iAdd=m_DropDownList.getMargins().left+m_DropDownList.getMargins().right+1;
			// The list is as wide as the widest answer plus margins and 1, but never narrower than
			// the blank.
			wMax+=iAdd;
			if(wMax < t.getSize().width)
				wMax=t.getSize().width;
			m_DropDownList.setBounds(loc.x+t.getLocation().x, loc.y+t.getLocation().y+t.getSize().height,
				wMax, H);

			// Index 0 puts the list in front of the panel's other components; it starts 200 high
			// and is shrunk to its rendered height.
			add(m_DropDownList, 0);
			m_DropDownList.render(false, false);
			Dimension dim=m_DropDownList.getSize();
			m_DropDownList.setSize(dim.width, m_DropDownList.getPreferredHeight());
			m_DropDownList.setVisible(true);
			// A filled blank reopens with its stored selection index preselected and highlighted.
			if(m_CurBlankWord.getState()){ // If the blank is already filled
				int ww=m_CurBlankWord.getSelStrIndex();
				m_DropDownList.setSelString(ww);
				m_DropDownList.setStringPaintStyle(ww, RichText.PS_HIGHLIGHT, true);
				m_DropDownList.paintString(ww);
			}
		}
	}
	else
		super.actionPerformed(e);
}

}
