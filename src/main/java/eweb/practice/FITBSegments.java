/*
 * A fill-in-the-blank exercise made of several text segments, each with numbered blanks that the
 * user fills by picking from a pull-down list of answers. init reads the segment count, sound
 * ranges, blanks and answers from the parser. It builds one RichText per segment with a play
 * button, and lays a PullDown button and true/false feedback pictures over each blank, registering
 * them in m_htObjects under names built from the segment and blank numbers. actionPerformed opens
 * a DropDownList under a blank and copies the picked item into it. checkAnswer, seeAnswer and
 * restart walk every blank to grade, reveal or reset it, finding the right answer by its "Correct"
 * prefix; init must run first because they index the arrays and components it creates.
 */
package eweb.practice;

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
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

public class FITBSegments extends Practice {

	/**
	 * Indexed [segment][blank]: the number of non-empty answers kept for that blank by init, which
	 * bounds every loop over m_sAnswers.
	 */
	protected int[][] m_iNumItems;
	protected RichText[] m_Segments;

	protected DropDownList m_DropDownList;
	/**
	 * Indexed [segment][blank][item]: each answer carries a prefix, "Correct" or "Incorrect" plus
	 * its number; readers drop 7 characters for "Correct" and 10 for "Incorrect" plus one digit.
	 */
	protected String[][][] m_sAnswers;
	/**
	 * Blank that the open drop-down list writes its picked item into.
	 */
	protected Word m_CurBlankWord;
	/**
	 * Zero-based segment of the open drop-down list, or -1 when no list is open.
	 */
	protected int m_iCurSeg = -1;
	/**
	 * Most recently created PullDown button; init copies it to make the next blank's button, so
	 * after init it holds the last one.
	 */
	protected GsButton m_btnPull;
	protected Picture m_pctT, m_pctF;
	/**
	 * Scroller holding all segments; the drop-down list position is computed from its location
	 * plus the segment's.
	 */
	protected Scroller m_Box;
	protected int[] m_iNumBlanks;
	/**
	 * Pixel width per blank: the widest answer text plus room for the pull-down button or feedback
	 * picture, written into each BLANK tag as SIZE.
	 */
	protected int[][] m_iBlankSize;
	protected int m_iNumSegments, m_iCurSegm;
	/**
	 * Per segment, {first, last} sound segment numbers, handed to the manager at the end of init.
	 */
	protected int[][] m_iMediaSegments;

	/**
	 * With bAll false, grades every filled blank and locks the segments; with bAll true, keeps
	 * correct answers, empties wrong ones and unlocks everything for another try.
	 */
	public void checkAnswer(boolean bAll) {

		int semr, i;

		// The open list is closed first so it cannot write into a blank after grading.
		if(m_DropDownList != null) {
			m_DropDownList.setVisible(false);
			remove(m_DropDownList);
			m_DropDownList = null;
			m_iCurSeg = -1;
		}

		if(!bAll) {  // Check the result

			for(int j = 0; j < m_iNumSegments; j++) {

				Enumeration enumeration = m_Segments[j].getWordsOfType(RichText.T_BLANK);
				if(enumeration != null)
					while(enumeration.hasMoreElements()) {

						Word wBlank = (Word)enumeration.nextElement();
						// Blank names are 1-based numbers as text, so "3" gives index 2 into the
						// answer arrays.
						i = new Integer(wBlank.getName()).intValue() - 1;

						// Filled blanks lose their pull-down and show a feedback picture; empty
						// ones keep a visible but disabled pull-down.
						if(wBlank.getState()) {
							String sAns = null;
							for(semr = 0; semr < m_iNumItems[j][i]; semr++)
								if(m_sAnswers[j][i][semr].startsWith("Correct")) {
									// If no item starts with "Correct", sAns stays null and the
									// comparison below fails, so the false picture is shown.
									sAns = ComUtil.removeTags(m_sAnswers[j][i][semr].substring(7));
									break;
								}

							((GsButton)m_htObjects.get("PullDown" + (j+1) + (i+1))).setVisible(false);
							if(wBlank.getText().equals(sAns))
								((Picture)m_htObjects.get("FeedbackT" + (j+1) + (i+1))).setVisible(true);
							else
								((Picture)m_htObjects.get("FeedbackF" + (j+1) + (i+1))).setVisible(true);
							// Marks that the user has answered at least one blank.
							if(!m_bUserAct)
								m_bUserAct = true;
						}
						else
							((GsButton)m_htObjects.get("PullDown" + (j+1) + (i+1))).setEnabledSt(false);
					}

				// Disabling the segment stops further edits until checkAnswer(true) or restart
				// re-enables it.
				m_Segments[j].setEnabled(false);
			}
		}
		else  {   // Clear the wrong answers and re-enable the blanks

			for(int j = 0; j < m_iNumSegments; j++) {

				Enumeration enumeration = m_Segments[j].getWordsOfType(RichText.T_BLANK);
				if(enumeration != null)
					while(enumeration.hasMoreElements()) {

						Word wBlank = (Word)enumeration.nextElement();
						if(wBlank.getState()) {

							i = new Integer(wBlank.getName()).intValue() - 1;
							String sAns = null;
							for(semr = 0; semr < m_iNumItems[j][i]; semr++)
								if(m_sAnswers[j][i][semr].startsWith("Correct")) {
									sAns = ComUtil.removeTags(m_sAnswers[j][i][semr].substring(7));
									break;
								}

							// A correct blank keeps its text and only hides its true picture; a
							// wrong one is emptied the same way restart empties it.
							if(wBlank.getText().equals(sAns))
								((Picture)m_htObjects.get("FeedbackT" + (j+1) + (i+1))).setVisible(false);
							else {
								wBlank.setState(false);
								wBlank.setText("");
								wBlank.setSelStrIndex(-1);
								wBlank.setPaintStyle(RichText.PS_NORMAL);
								wBlank.repaint();
								((Picture)m_htObjects.get("FeedbackF" + (j+1) + (i+1))).setVisible(false);
							}
						}
					}

				// Every pull-down is re-enabled and shown, including those hidden during grading.
				for(i = 0; i < m_iNumBlanks[j]; i++) {
					GsButton gsb = (GsButton)m_htObjects.get("PullDown" + (j+1) +(i+1));
					gsb.setEnabledSt(true);
					gsb.setVisible(true);
				}

				m_Segments[j].setEnabled(true);
			}
		}
	}

	public FITBSegments(PracticeManager pm) {

		m_PM = pm;
	}

	public void actionPerformed(ActionEvent evt) {

		String s = null;
		Object obj = evt.getSource();
		if(obj instanceof GsButton)
			s = evt.getActionCommand();

		// A PullDown click toggles: if a list is already open, any pull-down click only closes it.
		if(evt.getID() == GsButton.BTN_CLICKED && s.startsWith("PullDown")) {

			if(m_DropDownList != null) {
				m_DropDownList.setVisible(false);
				remove(m_DropDownList);
				m_DropDownList = null;
				m_iCurSeg = -1;
			}
			else {
				// Removing "PullDown" leaves the digits; the first is the segment, the rest the
				// blank, e.g. "PullDown23" gives segment index 1 and blank name "3".
				s = s.substring(8);
				m_iCurSeg = new Integer(s.substring(0, 1)).intValue() - 1;
				Point pntBox = m_Box.getLocation();
				Point pntSeg = m_Segments[m_iCurSeg].getLocation();
				// Blank locations are relative to their segment, so the list's origin is the box
				// location shifted by the segment location.
				pntBox.translate(pntSeg.x, pntSeg.y);

				s = s.substring(1);
				int iCurBlank = new Integer(s).intValue() - 1;
				Word wBlank = null;
				Enumeration enumeration = m_Segments[m_iCurSeg].getWordsOfType(RichText.T_BLANK);
				if(enumeration != null)
					while(enumeration.hasMoreElements()) {
						wBlank = (Word)enumeration.nextElement();
						if(wBlank.getName().equals(s))
							break;
					}

				if(wBlank != null) {

					m_CurBlankWord = wBlank;

					m_DropDownList = new DropDownList(m_PM.getRP());
					m_DropDownList.addActionListener(this);
					m_DropDownList.setDrawBorder(true);
					m_DropDownList.setRoundBorder(true);
					m_DropDownList.setBorderArc(7, 7);
					m_DropDownList.setBorderColor(new Color(55, 38, 105));
					m_DropDownList.setFillFrame(true);
					m_DropDownList.setBackground(Color.white);
					m_DropDownList.setCurBlank(wBlank);

					// The list width is measured in the default font so it fits the widest
					// untagged item.
					final Font fnt = FontCache.getDefaultFont();
					final Toolkit tk = Toolkit.getDefaultToolkit();
					final FontMetrics fmetr = tk.getFontMetrics(fnt);
					StringBuffer sb = new StringBuffer();
					int ich, iMaxSize = 0;

					for(int i = 0; i < m_iNumItems[m_iCurSeg][iCurBlank]; i++) {
						String sItem;
						if(m_sAnswers[m_iCurSeg][iCurBlank][i].startsWith("Correct"))
							sItem = m_sAnswers[m_iCurSeg][iCurBlank][i].substring(7);
						else
							sItem = m_sAnswers[m_iCurSeg][iCurBlank][i].substring(10);

						// Each item becomes a numbered style-3 line in stored order, and its
						// position is the string index used for selection and highlighting.
						sb.append("<SEGMENT num=" + (i+1) + " stylenum=3>" + sItem + "</SEGMENT><BR>");
						ich = fmetr.stringWidth(ComUtil.removeTags(sItem));
						if(ich > iMaxSize)
							iMaxSize = ich;
					}

					m_DropDownList.setText(sb.toString());
					// Adds the list margins plus 1, then widens to at least the blank, e.g. widest
					// item 80, margins 5 and 5 gives 91, raised to 120 if the blank is 120 wide.
					iMaxSize += m_DropDownList.getMargins().left + m_DropDownList.getMargins().right + 1;
					if(iMaxSize < wBlank.getSize().width)
						iMaxSize = wBlank.getSize().width;

					// Placed directly under the blank with a provisional height of 200, then
					// shrunk to its rendered preferred height.
					m_DropDownList.setBounds(pntBox.x + wBlank.getLocation().x, pntBox.y + wBlank.getLocation().y +
								wBlank.getSize().height, iMaxSize, 200);
					// Index 0 puts the list first among this container's children, which AWT
					// paints on top of the others.
					add(m_DropDownList, 0);
					m_DropDownList.render(false, false);
					Dimension dm = m_DropDownList.getSize();
					m_DropDownList.setSize(dm.width, m_DropDownList.getPreferredHeight());
					m_DropDownList.setVisible(true);

					// For an already filled blank, the previously chosen item is highlighted using
					// the blank's stored string index.
					if(m_CurBlankWord.getState()) {
						final int iStr = m_CurBlankWord.getSelStrIndex();
						m_DropDownList.setSelString(iStr);
						m_DropDownList.setStringPaintStyle(iStr, RichText.PS_HIGHLIGHT, true);
						m_DropDownList.paintString(iStr);
					}
				}
			}
		}
		else if(evt.getID() == RichText.RT_MOUSE_CLICKED)
			if(obj instanceof DropDownList) {

				// The event's low parameter is the clicked item word; when it is null the list
				// stays open.
				final Word wItem = (Word)((MPEvent)evt).getParamLow();
				if(wItem != null) {
					// Setting the state marks the blank as filled, which is what the grading and
					// reveal methods test.
					m_CurBlankWord.setText(wItem.getText());
					m_CurBlankWord.setState(true);
					m_CurBlankWord.setPaintStyle(RichText.PS_NORMAL);
					m_CurBlankWord.repaint();

					m_DropDownList.setVisible(false);
					remove(m_DropDownList);
					m_DropDownList = null;
				}
			}
			else {
				// A click on the segment text itself closes any open list.
				s = ((RichText)obj).getName();
				if(s.startsWith("Segment")) {
					String ss = s.substring(7);
					new Integer(ss).intValue();

					if(m_DropDownList != null) {
						m_DropDownList.setVisible(false);
						remove(m_DropDownList);
						m_DropDownList = null;
						m_iCurSeg = -1;
					}
				}
			}

		else
			super.actionPerformed(evt);
	}

	/**
	 * Returns every blank to empty, hides all feedback, shows and enables every pull-down and
	 * unlocks the segments; seeAnswer(true) uses it to undo a reveal.
	 */
	public void restart() {

		if(m_DropDownList != null) {
			m_DropDownList.setVisible(false);
			remove(m_DropDownList);
			m_DropDownList = null;
			m_iCurSeg = -1;
		}

		for(int j = 0; j < m_iNumSegments; j++) {

			Enumeration enumeration = m_Segments[j].getWordsOfType(RichText.T_BLANK);
			if(enumeration != null)
				while(enumeration.hasMoreElements()) {

					Word wBlank = (Word)enumeration.nextElement();
					if(wBlank.getState()) {
						wBlank.setState(false);
						wBlank.setText("");
						wBlank.setSelStrIndex(-1);
						wBlank.setPaintStyle(RichText.PS_NORMAL);
						wBlank.repaint();
					}
				}

			for(int i = 0; i < m_iNumBlanks[j]; i++) {
				((Picture)m_htObjects.get("FeedbackT" + (j+1) + (i+1))).setVisible(false);
				((Picture)m_htObjects.get("FeedbackF" + (j+1) + (i+1))).setVisible(false);
				GsButton gsb = (GsButton)m_htObjects.get("PullDown" + (j+1) + (i+1));
				gsb.setEnabledSt(true);
				gsb.setVisible(true);
			}

			m_Segments[j].setEnabled(true);
		}
	}

	/**
	 * With bSet false, writes the correct answer into every blank, marks it selected, hides the
	 * pull-downs and locks the segments; with bSet true it resets through restart.
	 */
	public void  seeAnswer(boolean bSet) {

		int semr, i;

		if(!bSet) {  // Show the result

			if(m_DropDownList != null) {
				m_DropDownList.setVisible(false);
				remove(m_DropDownList);
				m_DropDownList = null;
				m_iCurSeg = -1;
			}

			for(int j = 0; j < m_iNumSegments; j++) {

				Enumeration enumeration = m_Segments[j].getWordsOfType(RichText.T_BLANK);
				if(enumeration != null)
					while(enumeration.hasMoreElements()) {

						Word wBlank = (Word)enumeration.nextElement();
						i = new Integer(wBlank.getName()).intValue() - 1;

						String sAns = null;
						for(semr = 0; semr < m_iNumItems[j][i]; semr++)
							if(m_sAnswers[j][i][semr].startsWith("Correct")) {
								sAns = ComUtil.removeTags(m_sAnswers[j][i][semr].substring(7));
								break;
							}

						// A blank already holding the right text keeps it, a wrong one is
						// overwritten, and an empty one is filled and marked filled; feedback
						// pictures are left as they are.
						if(wBlank.getState()) {
							if(!wBlank.getText().equals(sAns))
								wBlank.setText(sAns);
						}
						else {
							wBlank.setText(sAns);
							wBlank.setState(true);
						}
						wBlank.setPaintStyle(RichText.PS_SELECTED);
						wBlank.repaint();
						((GsButton)m_htObjects.get("PullDown" + (j+1) + (i+1))).setVisible(false);
					}

				m_Segments[j].setEnabled(false);
			}
		}
		else
			restart();
	}

	/**
	 * Returns false when setup has not been done or the layout description cannot be processed;
	 * otherwise builds all segments and sizes the scroll box.
	 */
	public boolean init () {

		int i=0;
		int		 iHSpace, iWRStuff;

		if(!m_bSetUp)
			return false;

		m_sPracticeName = "FITBSegments";
		super.init();
		m_sLayoutName = "fitbsegm.lddf";

		byte[] abILPFile = processLDF();
		if(abILPFile == null) {
			System.out.println("FITBSegments.init: Initialization error");
			return false;
		}

		StringBuffer ssMain = new StringBuffer();
		StringBuffer sBlanks = new StringBuffer();
		int extraV = 0;

		String s1 = getInstruction();
		// The instruction is shrunk to its rendered height and the box moves up by the freed
		// space, e.g. a 80-pixel area needing 50 moves the box up 30.
		if(!s1.equals("")) {
			final RichText mtInstruct = (RichText)m_htObjects.get("Instruction");
			add(mtInstruct);
			mtInstruct.setMargins(5, 10, 5, 10);
			mtInstruct.setText(s1);
			mtInstruct.render(false, false);
			int ih = mtInstruct.getPreferredHeight();

			final Dimension dm = mtInstruct.getSize();
			extraV = dm.height - ih;
			mtInstruct.setSize(dm.width, ih);
		}

		m_Box = (Scroller)m_htObjects.get("Box");
		add(m_Box);
		Point pnt = m_Box.getLocation();
		m_Box.setLocation(pnt.x, pnt.y - extraV);
		m_Box.setMargins(6, 6, 6, 6);
		m_iNumSegments = m_Parser.getValueInt("NumberSegments");
		m_Segments = new RichText[m_iNumSegments];
		m_iNumBlanks = new int[m_iNumSegments];
		m_iMediaSegments = new int[m_iNumSegments][];
		m_iBlankSize = new int[m_iNumSegments][];
		m_iNumItems = new int[m_iNumSegments][];
		m_sAnswers = new String[m_iNumSegments][][];
		String sOta[][][] = new String[m_iNumSegments][][];
		String sOt[][] = null;
		int iSize, extraSpace;

		final Font fnt = FontCache.getDefaultFont();
		final Toolkit tk = Toolkit.getDefaultToolkit();
		final FontMetrics fmetr = tk.getFontMetrics(fnt);
		GsButton btnPlay = null;
		int iFromSound, iToSound;
		int iCurSbIn, iEqu, iGrSign, k1;
		final int	iPlayGap = 5, iGap = 3;
		int yy = 0;

		for(int iPar = 0; iPar < m_iNumSegments; iPar++) {

			ssMain.setLength(0);
			m_iMediaSegments[iPar] = new int[2];
			// Parser keys are backslash-separated paths; a value of -1 means the key was missing,
			// so the entry stays 0 and an error is printed.
			String ss1 = "Segments\\Segment" + (iPar + 1) + "\\MediaControl\\From";
			iFromSound = m_Parser.getValueInt(ss1);
			if(iFromSound != -1)
				m_iMediaSegments[iPar][0] = iFromSound;
			else
				System.err.println("FITBSegments.init: Illegal number of first sound segment \"" + iFromSound + "\"");
			ss1 = "Segments\\Segment" + (iPar + 1) + "\\MediaControl\\To";
			iToSound = m_Parser.getValueInt(ss1);
			if(iToSound != -1)
				m_iMediaSegments[iPar][1] = iToSound;
			else
				System.err.println("FITBSegments.init: Illegal number of last sound segment \"" + iToSound + "\"");
			ss1 = "Segments\\Segment" + (iPar + 1) + "\\Blanks";
			// The number of children under Blanks is taken as the number of blanks in the segment.
			m_iNumBlanks[iPar] = m_Parser.getNumberOfItems(ss1);
			m_iNumItems[iPar] = new int[ m_iNumBlanks[iPar] ];
			m_iBlankSize[iPar] = new int[ m_iNumBlanks[iPar] ];
			sOta[iPar] = new String[m_iNumBlanks[iPar]][];
			m_sAnswers[iPar] = new String[m_iNumBlanks[iPar]][];
			sOt = new String[m_iNumBlanks[iPar]][];

			for(int iBlank = 0; iBlank < m_iNumBlanks[iPar]; iBlank++) {
				k1 = 0;
				ss1 = "Segments\\Segment" + (iPar + 1) + "\\Blanks\\Blank" + (iBlank + 1);
				m_iNumItems[iPar][iBlank] = m_Parser.getNumberOfItems(ss1);
				m_iBlankSize[iPar][iBlank] = 0;
				sOt[iBlank] = new String[m_iNumItems[iPar][iBlank]];

				// Item 0 is read from Correct and item j from Incorrectj; empty values are
				// skipped, e.g. Correct "cat", Incorrect1 empty, Incorrect2 "dog" keeps
				// "Correctcat" and "Incorrect2dog" with k1 = 2.
				for(int j = 0; j < m_iNumItems[iPar][iBlank]; j++) {

					if(j == 0) {
						ss1 = "Segments\\Segment" + (iPar + 1) + "\\Blanks\\Blank" + (iBlank + 1) + "\\Correct";
						final String si = m_Parser.getValue(ss1);
						if(!si.equals("")) {
							sOt[iBlank][k1] = "Correct" + si;
							// Each kept answer widens the blank to the widest answer text in
							// pixels, with tags removed.
							iWRStuff = Math.max(m_iBlankSize[iPar][iBlank],
													fmetr.stringWidth(ComUtil.removeTags(si)));
							m_iBlankSize[iPar][iBlank] = iWRStuff;
							k1++;
						}
					}
					else {
						ss1 = "Segments\\Segment" + (iPar + 1) + "\\Blanks\\Blank" + (iBlank + 1) + "\\Incorrect" + j;
						final String si = m_Parser.getValue(ss1);
						if(!si.equals("")) {
							sOt[iBlank][k1] = "Incorrect" + j + si;
							iWRStuff = Math.max(m_iBlankSize[iPar][iBlank],
													fmetr.stringWidth(ComUtil.removeTags(si)));
							m_iBlankSize[iPar][iBlank] = iWRStuff;
							k1++;
						}
					}
				}

				// The item count is reduced to the answers that are actually non-empty, which fill
				// the first slots in order: the Correct answer, then Incorrect1, Incorrect2 and so on.
				m_iNumItems[iPar][iBlank] = k1;
				sOta[iPar][iBlank] = new String[m_iNumItems[iPar][iBlank]];
				m_sAnswers[iPar][iBlank] = new String[m_iNumItems[iPar][iBlank]];
				for(int j = 0; j < k1; j++)
					sOta[iPar][iBlank][j] = sOt[iBlank][j];
			}

			// Each blank's trimmed answers and its destination array are passed to
			// mixObjectsArray, which fills m_sAnswers.
			for(int iBlank = 0; iBlank < m_iNumBlanks[iPar]; iBlank++)
				mixObjectsArray(sOta[iPar][iBlank], m_sAnswers[iPar][iBlank]);

			// Every segment is built fresh from the "Segment" description and stacked at the
			// running height yy.
			m_Segments[iPar] = (RichText)m_PM.constructFromDescription(abILPFile, false, "Segment").get("Segment");
			m_Segments[iPar].setName("Segment" + (iPar + 1));
			add(m_Segments[iPar]);
			m_Segments[iPar].setLocation(m_Segments[iPar].getLocation().x, yy);
			m_Segments[iPar].addActionListener(this);

			int iFdWidth = 0;

			// The first segment uses the layout's Play button and later ones use copies, each
			// registered as "Play" plus the segment number.
			if(btnPlay == null) {
				btnPlay = (GsButton)m_htObjects.get("Play");
				btnPlay.setName("Play" + (iPar + 1));
			}
			else
				btnPlay = btnPlay.createCopy("Play" + (iPar + 1), true);

			m_htObjects.put("Play" + (iPar + 1), btnPlay);
			m_Segments[iPar].add(btnPlay);
			btnPlay.addActionListener(this);
			iWRStuff = btnPlay.getSize().width;
			iHSpace = btnPlay.getSize().height;
			// The OBJECT placeholder reserves the button's size in the text; after rendering, the
			// button is moved to where the placeholder landed.
			ssMain.append("<OBJECT name=Play" + (iPar+1) + " width=" + iWRStuff + " height=" + iHSpace + ">");

			ssMain.append("<SPACE width=" + iPlayGap + ">");

			ssMain.append("<BLOCKQUOTE>");
			ssMain.append("<SEGMENT num=1 stylenum=1>");

			// After this loop, iWRStuff holds the pull-down width and iFdWidth the feedback width,
			// both used to size and place the blanks.
			for(int iPull = 0; iPull < m_iNumBlanks[iPar]; iPull++) {

				if(m_btnPull == null) {
					m_btnPull = (GsButton)m_htObjects.get("PullDown");
					m_btnPull.setName("PullDown" + (iPar + 1) + (iPull + 1));
				}
				else
					m_btnPull = m_btnPull.createCopy("PullDown" + (iPar + 1) + (iPull + 1), true);

				m_Segments[iPar].add(m_btnPull);
				m_htObjects.put("PullDown" + (iPar + 1) + (iPull + 1), m_btnPull);
				m_btnPull.addActionListener(this);
				iWRStuff = m_btnPull.getSize().width;

				if(m_pctT == null) {
					m_pctT = (Picture)m_htObjects.get("FeedbackT");
					m_pctT.setName("FeedbackT" + (iPar + 1) + (iPull + 1));
				}
				else
					m_pctT = m_pctT.createCopy("FeedbackT" + (iPar + 1) + (iPull + 1), true);

				m_Segments[iPar].add(m_pctT);
				m_htObjects.put("FeedbackT" + (iPar + 1) + (iPull + 1), m_pctT);

				if(m_pctF == null) {
					m_pctF = (Picture)m_htObjects.get("FeedbackF");
					m_pctF.setName("FeedbackF" + (iPar + 1) + (iPull + 1));
				}
				else
					m_pctF = m_pctF.createCopy("FeedbackF" + (iPar + 1) + (iPull + 1), true);

				m_Segments[iPar].add(m_pctF);
				m_htObjects.put("FeedbackF" + (iPar + 1) + (iPull + 1), m_pctF);

				iFdWidth = m_pctT.getSize().width;
			}

			// Copy the text, appending a SIZE attribute to each BLANK tag
			String sOrig = m_Parser.getValue("Segments\\Segment" + (iPar+1) + "\\Text");
			iCurSbIn = 0;
			for(int iBlank = 0; iBlank < m_iNumBlanks[iPar]; iBlank++) {
				// Stepping back one character includes the '<', e.g. in "a <BLANK num=2> b" the
				// text "a " is copied, then "<BLANK num=2" is taken and the digits after '=' give
				// blank 2.
				int iSbIn = sOrig.indexOf("BLANK", iCurSbIn);
				iSbIn--;
				ssMain.append(sOrig.substring(iCurSbIn, iSbIn));
				int i1 = iSbIn;
				iGrSign = sOrig.indexOf('>', i1);

				sBlanks.append(sOrig.substring(i1, iGrSign));
				iEqu = sOrig.indexOf('=', i1);
				iCurSbIn = new Integer(sOrig.substring(iEqu + 1, iGrSign)).intValue();
				// The blank grows by the larger control width plus a 3-pixel gap, e.g. answer
				// width 60, button 16, picture 14 gives 79.
				iSize = Math.max(iWRStuff, iFdWidth) + iGap;
				m_iBlankSize[iPar][iCurSbIn - 1] +=  iSize;

				sBlanks.append(" SIZE=" + m_iBlankSize[iPar][iCurSbIn-1] + ">");

				ssMain.append(sBlanks.toString());

				sBlanks.setLength(0);
				// iCurSbIn briefly held the blank number; it is reset to just past the '>' so the
				// next search and copy continue there.
				iCurSbIn = iGrSign + 1;
			}

			ssMain.append(sOrig.substring(iCurSbIn));

			ssMain.append("</SEGMENT>");
			ssMain.append("</BLOCKQUOTE>");

			m_Segments[iPar].setText(ssMain.toString());
			m_Segments[iPar].render(false, false);

			int iHe = m_Segments[iPar].getPreferredHeight();
			// The last segment gets extra height so the list under its last blank fits inside:
			// item count times line height plus 10, e.g. 4 items of 15 pixels gives 70.
			if(iPar == m_iNumSegments-1) {
				extraSpace = m_iNumItems[iPar][m_iNumBlanks[iPar]-1] * fmetr.getHeight() + 10;
				final Enumeration enumeration = m_Segments[iPar].getWordsOfType(RichText.T_BLANK);
				Word wrd = null;
				if(enumeration != null)
					while(enumeration.hasMoreElements()) {
						wrd = (Word)enumeration.nextElement();
						if(wrd.getName().equals("" + m_iNumBlanks[iPar]))
							break;
					}
				iHe = Math.max(iHe, wrd.getLocation().y + wrd.getSize().height + extraSpace);
			}

			m_Segments[iPar].setSize(m_Segments[iPar].getSize().width, iHe);
			// Running total of segment heights, giving the next segment's y and the box content
			// height.
			yy += iHe;
			final Enumeration enumeration = m_Segments[iPar].getWordsOfType(RichText.T_OBJECT);
			if(enumeration != null)
				while(enumeration.hasMoreElements()) {

					final Word wb = (Word)enumeration.nextElement();
					String sst = wb.getItemName();
					if(sst.startsWith("Play")) {
						final Component cmp = (Component)m_htObjects.get(sst);
						cmp.setLocation(wb.getLocation().x, wb.getLocation().y);
						cmp.setVisible(true);
					}
				}

			final Enumeration enumeration2 = m_Segments[iPar].getWordsOfType(RichText.T_BLANK);
			if(enumeration2 != null)
				while(enumeration2.hasMoreElements()) {

					final Word wb = (Word)enumeration2.nextElement();
					String sName = wb.getName();
					// Each pull-down sits at the right end of its blank, 3 pixels down; the
					// feedback pictures share that end, with the false one 2 pixels lower.
					final Component cmp = (Component)m_htObjects.get("PullDown" + (iPar+1) + sName);
					cmp.setLocation(wb.getLocation().x + wb.getSize().width - iWRStuff, wb.getLocation().y + iGap);
					cmp.setVisible(true);

					((Component)m_htObjects.get("FeedbackT" + (iPar+1) + sName)).setLocation(wb.getLocation().x +
																wb.getSize().width - iFdWidth, wb.getLocation().y + iGap);
					((Component)m_htObjects.get("FeedbackF" + (iPar+1) + sName)).setLocation(wb.getLocation().x +
																wb.getSize().width - iFdWidth, wb.getLocation().y + iGap+2);
				}
		}

		// Space from the box top to 6 pixels above the panel bottom; the box shrinks to its
		// content plus margins when that fits, otherwise it takes all the space and scrolls.
		i = getSize().height - m_Box.getLocation().y - 6;
		final Insets ins = m_Box.getMargins();

		if(i > yy + ins.top + ins.bottom)
			m_Box.setSize(m_Box.getSize().width, yy + ins.top + ins.bottom);
		else
			m_Box.setSize(m_Box.getSize().width, i);

		for(int n = 0; n < m_iNumSegments; n++)
			m_Box.add(m_Segments[n]);

		// The background spans the panel with 10-pixel side insets down to 6 pixels below the box.
		m_rcBackground = new Rectangle(10, 0, getSize().width - 20, m_Box.getLocation().y + m_Box.getSize().height + 6);
		m_bCreated = true;
		// The segment count and the per-segment sound ranges are handed to the practice manager.
		m_PM.setNumberOfSegments(m_iNumSegments);
		m_PM.setMediaSegments(m_iMediaSegments);
		return true;
	}
}
