/*
 * Runs a drag-and-drop cloze exercise. localInit reads the blanks and false answers, orders them
 * (shuffled, or restored from saved test state), and builds either one text ("CWP") or two texts
 * inside speech bubbles ("CWT"). It widens every BLANK tag to fit the widest answer and lays out
 * draggable Answer components below the text. actionPerformed docks a dropped answer into the
 * blank under it. checkAnswer, seeAnswer and calculateMark judge a placed answer correct when its
 * name is "Blank" plus the blank word's name. m_bAnswers, kept in step by addImpl, remove and the
 * drag events, decides which answers get a shadow; onExit and seeUserAnswer save and restore
 * placements.
 */
package torteren.practice;

import com.calbeza.customawt.bubble.GsBubble;
import com.calbeza.customawt.event.MPEvent;
import com.calbeza.customawt.picture.Picture;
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
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

public class ClozeWholeGrammar extends Practice
{
	/**
	 * One flag per entry of m_Answers: true while that answer is being dragged or sits outside
	 * this panel; drawAnswersShadow only shadows answers whose flag is false.
	 */
	protected boolean  m_bAnswers [];
	/**
	 * m_sAnswers ends up holding the bare answer texts once localInit strips their "Name_" prefix;
	 * m_sFullAnswers keeps the prefixed strings in the same order for saving.
	 */
	protected String   m_sAnswers [],
					   m_sFullAnswers [];
	/**
	 * Either "CWP" or "CWT"; every layout branch in localInit tests this value.
	 */
	protected String   m_sPType;

	/**
	 * m_iNumTexts stays 1 for CWP and becomes 2 for CWT; m_iNumFalseAnswers is reduced to the
	 * count of non-empty false answers.
	 */
	protected int      m_iNumBlanks,
					   m_iNumAnswers,
					   m_iNumFalseAnswers,
					   m_iNumTexts = 1;
	/**
	 * Region painted white behind the exercise; it starts below the instruction and ends below the
	 * answer block.
	 */
	protected Rectangle       m_rcActiveArea;
	protected Answer   m_Answers [];
	protected DropRichText    m_Texts [];
	/**
	 * Created only for CWT, one bubble per text.
	 */
	protected GsBubble m_Bubbles [];
	/**
	 * Most recent feedback picture copies; each new copy is made from the previous one.
	 */
	protected Picture  m_pctT,
					   m_pctF;
	/**
	 * Saved user state, read only in test mode on a revisit.
	 */
	protected Hashtable       m_htUS;

	/**
	 * With bMode false, shows a tick or cross picture for each occupied blank and locks all
	 * answers; with bMode true, hides those pictures, sends wrong answers back to their start and
	 * unlocks dragging.
	 */
	public void checkAnswer(boolean bMode)
	{
		String   sBlankItem,
				 sAnswerItem;
		Component cpFeedback;
		RichText  fld,
				  rtfTexts [] = m_Texts;
		Enumeration       enmWords;
		Word      wWord;
		Answer    aAnswer;

		if (!bMode)
		{
			for (int i = 0; i < m_iNumTexts; i++)
			{
				fld = rtfTexts [i];
				enmWords = fld.getWordsOfType(RichText.T_BLANK);
				if (enmWords != null)
				{
					while (enmWords.hasMoreElements())
					{
						wWord = (Word) enmWords.nextElement();
						sBlankItem = ((Component) wWord).getName();
						if (wWord.getState())
						{
							sAnswerItem = ((Component) wWord.getAnswer()).getName();
							// Correct only when the answer's name is "Blank" followed by the blank
							// word's name, e.g. answer "Blank3" on blank "3"; false answers are
							// named "Answer..." and never match.
							if (sAnswerItem.startsWith("Blank") &&
								sAnswerItem.substring(5).equals(sBlankItem))
							{
								cpFeedback = (Component) m_htObjects.get("FeedbackT" + sBlankItem);
								cpFeedback.setVisible(true);
							}
							else
							{
								cpFeedback = (Component) m_htObjects.get("FeedbackF" + sBlankItem);
								cpFeedback.setVisible(true);
							}
							// Any occupied blank counts as user activity, which makes
							// calculateMark return 1 outside test mode.
							if (!m_bUserAct)
								m_bUserAct = true;
						}
					}
				}
				m_Texts [i].setRestart(true);
			}
			// Answers stay locked until checkAnswer(true) or restart unlocks them.
			for (int i = 0; i < m_iNumAnswers; i++)
			{
				m_Answers [i].setCanBeDragged(false);
				m_Answers [i].setEnabled(false);
			}
		}
		else
		{
			for (int i = 0; i < m_iNumTexts; i++)
			{
				fld = rtfTexts [i];
				enmWords = fld.getWordsOfType(RichText.T_BLANK);
				if (enmWords != null)
				{
					while (enmWords.hasMoreElements())
					{
						wWord = (Word) enmWords.nextElement();
						sBlankItem = ((Component) wWord).getName();
						if (wWord.getState())
						{
							aAnswer = wWord.getAnswer();
							sAnswerItem = ((Component) aAnswer).getName();
							if (sAnswerItem.startsWith("Blank") &&
								sAnswerItem.substring(5).equals(sBlankItem))
							{
								cpFeedback = (Component) m_htObjects.get("FeedbackT" + sBlankItem);
								cpFeedback.setVisible(false);
							}
							else
							{
								cpFeedback = (Component) m_htObjects.get("FeedbackF" + sBlankItem);
								cpFeedback.setVisible(false);
								// The word and the answer are unlinked from both sides before the
								// answer moves, so the blank is free to take a new drop.
								wWord.setState(false);
								wWord.setText("");
								wWord.setPaintStyle(RichText.PS_NORMAL);
								wWord.repaint();
								wWord.setAnswer(null);
								aAnswer.setBaseWord(null);
								Rectangle rect = aAnswer.getInitialBounds();
								aAnswer.setLocation(rect.x, rect.y);
								// The answer is taken out of the text and returned to the
								// container recorded by setFirstParent in localInit; when that
								// container is this panel, addImpl restores its border, dragging
								// and shadow flag.
								rtfTexts [i].remove(aAnswer);
								aAnswer.getFirstParent().add(aAnswer);
							}
						}
					}
				}
				m_Texts [i].setRestart(false);
			}
			for (int i = 0; i < m_iNumAnswers; i++)
			{
				m_Answers [i].setCanBeDragged(true);
				m_Answers [i].setEnabled(true);
			}
		}
	}

	/**
	 * Once the exercise is built, any Answer added to this panel is made draggable, gets its
	 * border back and is marked as not picked up. The repaint covers 3 extra pixels so its shadow
	 * is redrawn.
	 */
	protected void addImpl(Component cmp, Object objCon, int iIndex)
	{
		super.addImpl(cmp, objCon, iIndex);
		if (m_bCreated && (cmp instanceof Answer))
		{
			Answer a = (Answer) cmp;

			a.setCanBeDragged(true);
			((RichText) a).setDrawBorder(true);
			int iIndex2 = getAnswerIndex(a);
			m_bAnswers [iIndex2] = false;
			Rectangle r = a.getBounds();
			repaint(r.x, r.y, r.width + 3, r.height + 3);
		}
	} //addImpl(...)

	/**
	 * Draws a 3-pixel shadow below and to the right of each answer that is not picked up and still
	 * sits at its initial bounds. For bounds (20,10,50,18) it fills (23,28,50,3) and (70,13,3,18).
	 */
	private void drawAnswersShadow(Graphics g)
	{
		Color clr = g.getColor(),
			  clr1 = new Color(223, 223, 211);

		g.setColor(clr1);
		for (int i = 0; i < m_iNumAnswers; i++)
			if (!m_bAnswers [i])
			{
				Rectangle r = m_Answers [i].getBounds();
				if (r.equals(m_Answers [i].getInitialBounds()))
				{
					g.fillRect(r.x + 3, r.y + r.height, r.width, 3);
					g.fillRect(r.x + r.width, r.y + 3, 3, r.height);
				}
			}
		g.setColor(clr);
	} //drawAnswersShadow(...)

	public void localInit()
	{
		setAppletName("ClozeWholeGrammar");
		super.localInit();

		// Without a successful base setup, nothing is built.
		if (!m_bSetUp) return;

		// The type comes from a marker in the Instraction value, compared in upper case, so the
		// case of the marker does not matter; CWP is tested first, so a value holding both markers
		// gives CWP.
		if (m_Parser.getValue("Instraction").toUpperCase(Locale.US).indexOf("<<CWP>>") != -1)
			m_sPType = "CWP";
		else if (m_Parser.getValue("Instraction").toUpperCase(Locale.US).indexOf("<<CWT>>") != -1)
			m_sPType = "CWT";
		else
		{
			System.err.println("ClozeWholeGrammar.init: Illegal interaction type");
			return;
		}
		m_sLayoutName = "clozewholegrammar.lddf";
		// The layout description bytes are reused later by constructFromDescription and by
		// TDParser for border colours; null stops initialisation.
		byte aBuff [] = processLDF();
		if (aBuff == null)
		{
			System.out.println("ClozeWholeGrammar.init: Initialization error");
			return;
		}

		if (m_sPType.equals("CWT"))
			m_iNumTexts = 2;

		int iTAreaH = 0,
			iBubSep = 10,
			iBubH = 0,
			iBubW = 0,
			tagIndex,
			iNumAnswers = 0,
			tagEndindex,
			iPartFalse = 0,
			iMaxWidth = 0,
			iMarginT = 0,
			iMarginB = 0;
		String sPicFile = null,
			   sTextMessage = null;

		RichText rtfInst = null;
		Picture pctMedia = null;

		m_iNumBlanks = m_Parser.getNumberOfItems("Blanks");

		m_iNumFalseAnswers = m_Parser.getNumberOfItems("FalseAnswers");
		// A result of -1 is treated as having no false answers.
		if (m_iNumFalseAnswers == -1)
			m_iNumFalseAnswers = 0;

		// Sized for every blank and false answer; entries with empty text are skipped, so the used
		// part can be shorter and only iNumAnswers entries are copied on.
		String sTmpA [] = new String[m_iNumBlanks + m_iNumFalseAnswers];

		sTextMessage = getInstruction();
		// The instruction is rendered first so its height can be fitted to its content and the
		// layout below can start under it.
		if (!sTextMessage.equals(""))
		{
			rtfInst = (RichText) m_htObjects.get("Instruction");
			add(rtfInst);
			rtfInst.setMargins(5, 10, 5, 10);
			rtfInst.setText(sTextMessage);
			rtfInst.render(false, false);
			iTAreaH = rtfInst.getPreferredHeight();
			Dimension d = rtfInst.getSize();
			rtfInst.setSize(d.width, iTAreaH);
		}

		String tmp;
		Picture pct0 = null;
		Font defFont = FontCache.getDefaultFont();
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(defFont);
		// For each blank, a pair of feedback pictures is registered under "FeedbackT" and
		// "FeedbackF" plus the blank number. The first blank renames the layout's own pictures,
		// and later blanks copy the previous pair, so 3 blanks give FeedbackT1 to FeedbackT3.
		for (int i = 0; i < m_iNumBlanks; i++)
		{
			if (m_pctT == null)
			{
				m_pctT = (Picture) m_htObjects.get("FeedbackT");
				((Component) m_pctT).setName("FeedbackT" + (i + 1));
			}
			else
				m_pctT = m_pctT.createCopy("FeedbackT" + (i + 1), true);
			m_htObjects.put("FeedbackT" + (i + 1), m_pctT);

			if (m_pctF == null)
			{
				m_pctF = (Picture) m_htObjects.get("FeedbackF");
				((Component) m_pctF).setName("FeedbackF" + (i + 1));
			}
			else
				m_pctF = m_pctF.createCopy("FeedbackF" + (i + 1), true);
			m_htObjects.put("FeedbackF" + (i + 1), m_pctF);

			tmp = m_Parser.getValue("Blanks\\Blank" + (i + 1) + "\\Correct");
			if (!tmp.equals(""))
			{
				// Tracks the widest answer text in the default font, with tags removed; all blanks
				// get this width.
				iMaxWidth = Math.max(iMaxWidth, fm.stringWidth(ComUtil.removeTags(tmp)));

				// Entries take the form "BlankN_text"; the part before the first "_" later becomes
				// the Answer's name.
				sTmpA [iNumAnswers] = "Blank" + (i + 1) + "_" + tmp;
				iNumAnswers++;
			}
		}
		// iTAreaH is reused here to hold the feedback picture's width.
		iTAreaH = m_pctT.getSize().width;
		iMarginT = ((Component) m_pctT).getSize().height;

		for (int i = 0; i < m_iNumFalseAnswers; i++)
		{
			tmp = m_Parser.getValue("FalseAnswers\\Answer" + (i + 1) + "\\Text");
			if (!tmp.equals(""))
			{
				iMaxWidth = Math.max(iMaxWidth, fm.stringWidth(ComUtil.removeTags(tmp)));
				// False answers are named "AnswerN", so they can never match a blank.
				sTmpA [iNumAnswers] = "Answer" + (i + 1) + "_" + tmp;
				iNumAnswers++;
				iPartFalse++;
			}
		}
		// The blank width is the widest answer plus 3 plus the feedback picture width, leaving
		// room for the icon at the blank's right end; e.g. 80 + 3 + 16 = 99.
		iMaxWidth += 3 + iTAreaH;
		m_iNumFalseAnswers = iPartFalse;
		m_iNumAnswers = iNumAnswers;

		String sTmpB [] = new String[m_iNumAnswers];

		m_sAnswers = new String[m_iNumAnswers];
		m_sFullAnswers = new String[m_iNumAnswers];

		for (int i = 0; i < m_iNumAnswers; i++)
			sTmpB [i] = sTmpA [i];

		if (m_bTest && m_bVisited)
			m_htUS = (Hashtable) getUserState();

		// Shuffles unless this is a test revisit with saved state; a restored order keeps the
		// answer layout identical to the earlier visit.
		if (!m_bTest || (m_bTest && (!m_bVisited || (m_bVisited && m_htUS == null))))
		{
			mixObjectsArray(sTmpB, m_sAnswers);
			for (int i = 0; i < m_iNumAnswers; i++) // backing up
				m_sFullAnswers [i] = new String(m_sAnswers [i]);
		}
		else
		{
			// The saved "Answers" array is m_sFullAnswers as written by saveUserActivity, so it
			// still carries the "Name_" prefixes; it is assumed to hold m_iNumAnswers entries.
			String sTemp [] = (String[]) m_htUS.get("Answers");
			for (int i = 0; i < m_iNumAnswers; i++) // reinitializing answers
			{
				m_sAnswers [i] = sTemp [i];
				m_sFullAnswers [i] = sTemp [i];
			}
		}

		String sMediaFile,
			   sText,
			   tmpArr [] = new String[m_iNumTexts];

		m_Texts = new DropRichText[m_iNumTexts];
		sText = m_Parser.getValue("Text");
		int iLastInd = 0,
			iNumTag = 0;
		StringBuffer sb1 = new StringBuffer(),
					 sb2 = new StringBuffer();

		// For CWT, the Text value is split at "<BR>.<BR>": the first text is everything before its
		// first occurrence and the second is everything after its last. Each bubble gets an equal
		// share of the width after three gaps; e.g. 600 wide gives (600 - 30) / 2 = 285.
		if (m_iNumTexts == 1) //CWP
			tmpArr [0] = sText;
		else                  //CWT
		{
			tmpArr [0] = sText.substring(0, sText.indexOf("<BR>.<BR>"));
			tmpArr [1] = sText.substring(sText.lastIndexOf("<BR>.<BR>") +
										 "<BR>.<BR>".length());
			m_Bubbles = new GsBubble [m_iNumTexts];
			iBubW = (getSize().width - (m_iNumTexts + 1) * iBubSep) / m_iNumTexts;
		}

		int index1,
			index2,
			iCurrX = iBubSep,
			iCurrY = iBubSep;
		// The active area starts as the panel bounds and is moved 6 pixels below the instruction
		// when there is one.
		m_rcActiveArea = new Rectangle(getBounds());
		if (rtfInst != null)
		{
			m_rcActiveArea.y = rtfInst.getLocation().y +
							   rtfInst.getSize().height + 6;
			iCurrY += m_rcActiveArea.y;
		}

		for (int i = 0; i < m_iNumTexts; i++)
		{
			if (m_sPType.equals("CWP"))
			{
				// A CWP text is built from the layout description and moved below the instruction
				// when one exists.
				m_Texts[i] = (DropRichText) constructFromDescription(aBuff, true, "Text").get("Text");
				(m_Texts[i]).setName("Text" + (i + 1));
				if (rtfInst != null)
					m_Texts [i].setLocation(m_Texts [i].getLocation().x, iCurrY);
			}
			else if (m_sPType.equals("CWT"))
			{
				m_Bubbles [i] = new GsBubble();
				m_Bubbles [i].setName("Bubble" + (i + 1));
				add (m_Bubbles [i] );
				m_Bubbles [i].setBounds(iCurrX, iCurrY, iBubW, 300);
				if (i == 0)
					m_Bubbles [i].setTailParam(GsBubble.BOTTOM_TAIL, 50, 25, 15, 30);
				else
					m_Bubbles [i].setTailParam(GsBubble.BOTTOM_TAIL, 95, 25, 15, 100);
				m_Bubbles [i].setShaddowMode(true);
				m_Bubbles [i].setShaddowParam(3, new Color(224, 224, 226));

				// A CWT text is created inside its bubble and takes the bubble's text area as its
				// bounds.
				m_Texts [i] = new DropRichText(getRP());
				m_Bubbles [i].add(m_Texts [i]);
				m_Texts [i].setName("Text" + (i + 1));
				m_Texts [i].setMargins(5, 10, 5, 10);

				m_Texts [i].setBounds(m_Bubbles [i].getTextArea());
				iCurrX += iBubW + iBubSep;
			}

			((RichText) m_Texts [i]).addActionListener(this);

			index1 = 0;
			iNumTag = 0;
			sb1.setLength(0);
			// Rewrites each BLANK tag in this text, for up to m_iNumBlanks tags or until none
			// remain. The search steps back one character to include "<" and copies everything
			// before the tag. It then copies the tag up to ">" and appends the shared width, so
			// "<BLANK=2>" becomes "<BLANK=2 size=99>". The blank's two feedback pictures are also
			// added into the text.
			while (iNumTag < m_iNumBlanks)
			{
				index2 = tmpArr [i].indexOf("BLANK", index1);
				if (index2 == -1) //tag not found
					break;

				index2--; // drop "<"
				sb1.append(tmpArr [i].substring(index1, index2));

				tagIndex = index2;
				tagEndindex = tmpArr [i].indexOf('>', tagIndex);
				sb2.append(tmpArr [i].substring(tagIndex, tagEndindex));

				tagIndex = tmpArr [i].indexOf('=', tagIndex);
				// The blank number is everything between "=" and ">", so the tag must carry
				// nothing else there; a non-integer throws NumberFormatException.
				int iBlankNo = (new Integer(tmpArr [i].substring(tagIndex + 1,
																 tagEndindex))).intValue();

				sb2.append(" size=" + iMaxWidth + ">");
				sb1.append(sb2.toString());
				pct0 = (Picture) m_htObjects.get("FeedbackT" + iBlankNo);
				((Container) m_Texts [i]).add(pct0);
				pct0 = (Picture) m_htObjects.get("FeedbackF" + iBlankNo);
				((Container) m_Texts [i]).add(pct0);

				iNumTag++;
				sb2.setLength(0);
				index1 = tagEndindex + 1;
			}
			// Appends whatever follows the last rewritten tag.
			sb1.append(tmpArr [i].substring(index1));
			m_Texts [i].setText(sb1.toString());
			m_Texts [i].render(false, false);


			// A CWP text is fitted to its rendered height; for CWT only the tallest height is
			// recorded here.
			if (m_sPType.equals("CWP"))
			{
				Dimension d = m_Texts [i].getSize();
				m_Texts [i].setSize(d.width, m_Texts [i].getPreferredHeight());
			}
			else if (m_sPType.equals("CWT"))
 				iBubH = Math.max(iBubH, m_Texts [i].getPreferredHeight());

			// After rendering, blank words are named by their number, which selects their feedback
			// pictures. Both pictures are placed at the same spot, the blank's right edge minus
			// the picture width and 3 pixels down, and checkAnswer shows only one of them.
			Enumeration enmWords = ((RichText) m_Texts [i]).getWordsOfType(RichText.T_BLANK);
			String sWordName;
			if (enmWords != null)
			{
				while (enmWords.hasMoreElements())
				{
					Word w = (Word) enmWords.nextElement();
					sWordName = ((Component) w).getName();
					pct0 = (Picture) m_htObjects.get("FeedbackT" + sWordName);
					pct0.setLocation(w.getLocation().x + w.getSize().width -
									 iTAreaH, w.getLocation().y + 3);
					pct0 = (Picture) m_htObjects.get("FeedbackF" + sWordName);
					pct0.setLocation(w.getLocation().x + w.getSize().width -
									 iTAreaH, w.getLocation().y + 3);
				}
			}
		}

		// Both CWT texts start at the same height from identical bubble bounds, so adding one
		// difference to both texts and both bubbles makes them all fit the tallest text.
		if (m_sPType.equals("CWT")) // all textflds different heights --> make equal
		{
			iMarginB = iBubH - m_Texts [0].getSize().height;
			for (int i = 0; i < m_iNumTexts; i++)
			{
				Dimension d = m_Texts [i].getSize();
				m_Texts [i].setSize(d.width, d.height + iMarginB);
				d = m_Bubbles [i].getSize();
				m_Bubbles [i].setSize(d.width, d.height + iMarginB);
			}
		}

		// The media picture is loaded as the named file with a ".gif" extension from the content
		// archive. It is centred horizontally 10 pixels below the text or the first bubble; if it
		// fails to load, initialisation stops before any answers exist.
		sMediaFile = m_Parser.getValue("Media");
		if (!sMediaFile.equals ("")) //create the picture
		{
			pctMedia = new Picture(getRP());
			add (pctMedia);
			pctMedia.setName("Picture");
			pctMedia.setZipArchive(getContFN());
			sPicFile = ComUtil.extractFileNameWithoutExt(sMediaFile, File.separatorChar) + ".gif";
			pctMedia.setAssociatedFile(sPicFile);
			if (pctMedia.init() == false)
			{
				System.err.println(
					"Initialization error for picture: " +
					sMediaFile);
				showStatus(
					"Initialization error for picture: " +
					sMediaFile);
				return;
			}
			Dimension picSize = pctMedia.getGraphicsSize();
			int xPos = (getSize().width - picSize.width) / 2;
			int yPos = 0;
			if (m_sPType.equals("CWP"))
				yPos = m_Texts [0].getLocation().y + m_Texts [0].getSize().height + 10;
			else if (m_sPType.equals("CWT"))
				yPos = m_Bubbles [0].getLocation().y + m_Bubbles [0].getSize().height + 10;
			pctMedia.setBounds(xPos, yPos, picSize.width, picSize.height);
		}

		int i, maxHeight = 0;
		int x, y, xWindowEdge, xGap = 10, yGap = 10, leftMargin = 20, topMargin = 10;

		TDParser parser = new TDParser();
		parser.setStream(aBuff);

		// Answer border colours come from the layout description, and 0 is used when a key is
		// missing.
		Color border = new Color(parser.getValueInt("AnswerNormalBorderColor", 0));
		Color highlight = new Color(parser.getValueInt("AnswerHighlightBorderColor", 0));

		// Answers flow left to right from x = 20 and wrap before passing 20 pixels short of the
		// panel's right edge; these positions are relative and are shifted down below the content
		// later.
		x = leftMargin;
		y = topMargin;
		xWindowEdge = getSize().width - leftMargin;
		int wordWidth;

		//create an answer objects frame

		m_Answers = new Answer[m_iNumAnswers];
		m_bAnswers = new boolean[m_iNumAnswers];
		for (i = 0; i < m_iNumAnswers; i++)
		{
			Answer a = new Answer(getRP());
			m_Answers [i] = a;

			add(a);
			a.setFirstParent();
			a.setCanBeDragged(true);
			a.setMargins(2, 2, 2, 2);
			a.setFillFrame(true);
			a.setBackground(m_Texts [0].getBackground());
			a.setDrawBorder(true);
			a.setNormalBorderColor(border);
			a.setHighlightBorderColor(highlight);
			a.setBorderColor(border);
			for (int j = 0; j < m_iNumTexts; j++)
				a.addActionListener(m_Texts [j]);
			a.addActionListener(this);

			// Splits only at the first "_", e.g. "Blank2_went" gives name "Blank2" and text
			// "went". The name is registered so seeAnswer and seeUserAnswer can find the answer.
			int iIndex = m_sAnswers [i].indexOf("_");
			a.setName(m_sAnswers [i].substring(0, iIndex));
			m_htObjects.put(a.getName(), a);
			m_sAnswers [i] = m_sAnswers [i].substring(iIndex + 1);
			a.setText("<SEGMENT num=1 stylenum=7>" + m_sAnswers [i] + "</SEGMENT>");
			wordWidth = fm.stringWidth(ComUtil.removeTags(m_sAnswers [i])) + a.getMargins().left + a.getMargins().right + 1;
			maxHeight = fm.getHeight() + a.getMargins().top + a.getMargins().bottom;
			// With the edge at 580, an answer 60 wide at x = 540 would end at 600, so it starts a
			// new row at x = 20, one height plus 10 lower.
			if (x + wordWidth > xWindowEdge)
			{
				x = leftMargin;
				y += maxHeight + yGap;
			}
			a.setBounds(x, y, wordWidth, maxHeight);
			x += wordWidth + xGap;
			a.render(false, false);
		}

		// iBubH is reused as the height of the answer block; x stays at leftMargin only when there
		// are no answers.
		if (x == leftMargin)
			iBubH = y;
		else
			iBubH = y + maxHeight + yGap;

		// Answers are moved below the media picture; pctMedia is set only when a Media value was
		// given, else they go below the text or the bubbles.
		if (pctMedia != null)
			iLastInd = pctMedia.getLocation().y +
					   pctMedia.getSize().height;
		else if (m_sPType.equals("CWP"))
			iLastInd = m_Texts [0].getLocation().y + m_Texts [0].getSize().height;
		else
			iLastInd = m_Bubbles [0].getLocation().y + m_Bubbles [0].getSize().height;
		// Answers are moved below the content. The recorded initial bounds become the spot every
		// return-to-start uses and the only place a shadow is drawn.
		for (i = 0; i < m_iNumAnswers; i++)
		{
			Point ptTemp = m_Answers [i].getLocation();
			m_Answers [i].setLocation(ptTemp.x, ptTemp.y + iLastInd);
			m_Answers [i].setInitialBounds();
		}

		// The active area and background are extended to cover the answer block.
		m_rcActiveArea.height = iLastInd + iBubH - m_rcActiveArea.y;
		m_rcBackground = new Rectangle(10, 0, getSize().width - 4 * 5, iLastInd + iBubH + 6);

		// m_bCreated is set only now, so the bookkeeping in addImpl and remove skips all the adds
		// made during layout. Saved placements are then restored, and if the test has ended,
		// feedback is shown with the answers locked.
		m_bCreated = true;
		if (m_bTest && m_bVisited)
		{
			seeUserAnswer();
			if (m_bTestEnded)
				checkAnswer(false);
		}

	} // localInit(...)

	/**
	 * Paints the active area white, then its border, then the answer shadows on top.
	 */
	public void paintLocalApplet(Graphics g)
	{
		super.paintLocalApplet(g);

		{
			Color clr = g.getColor();
			// paint active area white
			g.setColor(Color.white);
			g.fillRect(m_rcActiveArea.x, m_rcActiveArea.y, m_rcActiveArea.width,
					   m_rcActiveArea.height);
			g.setColor(clr);
		}

		// draw the rectangular border
		if (m_clrBorder != null)
		{
			Color clrPrev = g.getColor();
			g.setColor(m_clrBorder);
			g.drawRect(m_rcActiveArea.x, m_rcActiveArea.y,
					   m_rcActiveArea.width - 1, m_rcActiveArea.height - 1);
			g.setColor(clrPrev);
		}

		drawAnswersShadow(g);
	}

	/** Processes events coming from the user.  Overrides
	 *  method in class Practice.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		// START_DRAG marks the answer as picked up, so its shadow is no longer drawn.
		if (evt.getID() == Answer.START_DRAG)
		{
			Answer a = (Answer) evt.getSource();

			// The picked-up flag also makes remove and addImpl state agree with the drag.
			int iIndex = getAnswerIndex(a);
			m_bAnswers [iIndex] = true;
			Rectangle r = a.getBounds();
			repaint(r.x, r.y, r.width + 3, r.height + 3);
		}
		else if (evt.getID() == Answer.STOP_DRAG)
		{
			// STOP_DRAG is handled only when its low parameter is false; a drop on a blank moves
			// the answer into the blank's container, otherwise it goes back to its starting place.
			if (!(Boolean) ((MPEvent) evt).getParamLow())
			{
				Answer a = (Answer) evt.getSource();

				// A null base word means the drop did not land on a blank.
				Word w = a.getBaseWord();

				if (w != null) // Answer was dropped on a blank word
				{
					((RichText) a).setDrawBorder(false);
					Rectangle r = a.getBounds();
					Container c = a.getParent();
					// Removing from the current container before adding to the word's text keeps
					// the answer in one parent; if it was in this panel, remove marks it picked
					// up.
					c.remove(a);
					c.repaint(r.x, r.y, r.width, r.height);

					Container cnt = w.getParent();
					cnt.add(a);
					// The answer is offset by its margins so that its text lines up with the blank
					// word's position.
					a.setLocation(w.getLocation().x - a.getMargins().left,
								  w.getLocation().y - a.getMargins().top);
					w.setState(true);    //occupied
					w.setAnswer(a);
				}
				else
				{
					((RichText) a).setDrawBorder(true);
					// An answer dropped elsewhere returns to its initial bounds and its shadow is
					// shown again.
					Rectangle rect = a.getInitialBounds();
					a.setLocation(rect.x, rect.y);
					int iIndex = getAnswerIndex(a);
					m_bAnswers [iIndex] = false;
					repaint(rect.x, rect.y, rect.width + 3, rect.height + 3);
				}

			} // if
		} // if
		else
			super.actionPerformed(evt);
	} // actionPerformed(...)


	public void restart()
	{
		RichText fld;
		Enumeration enmWords;
		Word wWord;

		// Each occupied blank is emptied and its answer sent back to its start, with both sides
		// unlinked.
		for (int i = 0; i < m_iNumTexts; i++)
		{
			fld = m_Texts [i];
			enmWords = fld.getWordsOfType(RichText.T_BLANK);
			if (enmWords != null)
			{
				while (enmWords.hasMoreElements())
				{
					Answer a;
					wWord = (Word) enmWords.nextElement();
					if (wWord.getState())
					{
						a = wWord.getAnswer();
						a.setBaseWord(null);
						Rectangle rect = a.getInitialBounds();
						a.setLocation(rect.x, rect.y);
						m_Texts [i].remove(a);
						a.getFirstParent().add(a);
						wWord.setState(false);
						wWord.setText("");
						wWord.setPaintStyle(RichText.PS_NORMAL);
						wWord.repaint();
					}
				}
			}
			m_Texts [i].setRestart(false);
		}

		Picture pct0;
		// Hides every feedback picture by number, 1 to m_iNumBlanks.
		for (int i = 0; i < m_iNumBlanks; i++)
		{
			pct0 = (Picture) m_htObjects.get("FeedbackT" + (i + 1));
			pct0.setVisible(false);
			pct0 = (Picture) m_htObjects.get("FeedbackF" + (i + 1));
			pct0.setVisible(false);
		}
		// Unlocks all answers and paints them normal again, undoing the selected style set by
		// seeAnswer.
		for (int i = 0; i < m_iNumAnswers; i++)
		{
			m_Answers [i].setCanBeDragged(true);
			m_Answers [i].setEnabled(true);
			m_Answers [i].paintSegment(1, RichText.PS_NORMAL);
		}
	}

	/**
	 * With bMode false, fills every blank with its correct answer, highlighted, and locks all
	 * answers; with bMode true, resets everything through restart.
	 */
	public void seeAnswer(boolean bMode)
	{

		if (!bMode) //if see answer
		{
			RichText fld;
			Enumeration enmWords = null;
			Word wWord;
			Answer a;

			for (int i = 0; i < m_iNumTexts; i++)
			{
				fld = m_Texts [i];
				enmWords = fld.getWordsOfType(RichText.T_BLANK);
				String sWordName;
				if (enmWords != null)
				{
					while (enmWords.hasMoreElements())
					{
						wWord = (Word) enmWords.nextElement();
						sWordName = ((Component) wWord).getName();
						if (wWord.getState())
						{
							a = wWord.getAnswer();

							String sAnsName = ((Component) a).getName();
							// A correct answer already in place is highlighted and left where it
							// is; a wrong one is sent back to its start.
							if (sAnsName.startsWith("Blank") &&
								sAnsName.substring(5).equals(sWordName))
							{
								a.paintSegment(1, RichText.PS_SELECTED);
								continue;
							}
							else
							{
								a.setBaseWord(null);
								Rectangle rect = a.getInitialBounds();
								a.setLocation(rect.x, rect.y);
								m_Texts [i].remove(a);
								a.getFirstParent().add(a);
							}
						}
						// The correct answer for blank N is the one registered as "BlankN".
						a = (Answer) m_htObjects.get("Blank" + sWordName);
						// A blank with empty correct text has no answer and is left empty.
						if (a == null)
						{
							wWord.setState(false);
							wWord.setAnswer(null);
							continue;
						}
						// A correct answer still in this panel is moved into the text; one already
						// on another blank is freed from that blank first and moved into this text.
						if (a.getParent() == this)
						{
							remove(a);
							m_Texts [i].add(a);
						}
						else
						{
							Word w = a.getBaseWord();
							w.setState(false);
							w.setAnswer(null);
							a.getParent().remove(a);
							m_Texts [i].add(a);
						}
						a.setLocation(wWord.getLocation().x - a.getMargins().left,
									  wWord.getLocation().y - a.getMargins().top);
						a.setBaseWord(wWord);
						a.paintSegment(1, RichText.PS_SELECTED);
						wWord.setState(true);    //occupied
						wWord.setAnswer(a);
					}
				}
				m_Texts [i].setRestart(true);
			}

			// Answers stay locked until restart.
			for (int i = 0; i < m_iNumAnswers; i++)
			{
				m_Answers [i].setCanBeDragged(false);
				m_Answers [i].setEnabled(false);
			}
		}
		else
			restart();
	}

	/**
	 * Stores the prefixed answer order and, per answer index, the blank word it sits on (or null).
	 * Each such word is tagged with its answer's name so that seeUserAnswer can look the answer
	 * up.
	 */
	private void saveUserActivity(Hashtable ht)
	{
		ht.put("Answers", m_sFullAnswers);
		Word wds [];
		wds = new Word[m_iNumAnswers];
		for (int i = 0; i < m_iNumAnswers; i++)
		{
			wds [i] = m_Answers [i].getBaseWord();
			if (wds [i] != null)
				wds [i].setItemName(((Component) m_Answers [i]).getName());
		}
		ht.put("BaseWords", wds);
	}

	/**
	 * For each blank, searches the saved base words for one with the same name and moves the named
	 * answer into this text on that blank. The saved word's text is copied over, and the blank is
	 * marked occupied.
	 */
	public void seeUserAnswer()
	{
		if (m_bTest && m_htUS != null)
		{
			RichText fld;
			Enumeration enmWords;
			Word wdBaseWords [] = (Word[]) m_htUS.get("BaseWords");

			for (int i = 0; i < m_iNumTexts; i++)
			{
				fld = m_Texts [i];
				enmWords = fld.getWordsOfType(RichText.T_BLANK);
				if (enmWords != null)
				{
					while (enmWords.hasMoreElements())
					{
						Word w = (Word) enmWords.nextElement();
						String sWordName = ((Component) w).getName();
						String sAnsName = null;
						Answer a;
						for (int j = 0; j < m_iNumAnswers; j++)
							if (wdBaseWords [j] != null &&
								sWordName.equals(((Component) wdBaseWords [j]).getName()))
							{
								sAnsName = wdBaseWords [j].getItemName();
								a = (Answer) m_htObjects.get(sAnsName);
								a.setBaseWord(w);
								w.setAnswer(a);
								w.setItemName(((Component) a).getName());
								// The answer is assumed to be in this panel here; its removal goes
								// through remove, marking it picked up.
								remove(a);
								m_Texts [i].add(a);
								a.setLocation(w.getLocation().x - a.getMargins().left,
											  w.getLocation().y - a.getMargins().top);
								w.setText(wdBaseWords [j].getText());
								w.setState(true);    // occupied
								w.setPaintStyle(RichText.PS_NORMAL);
								w.repaint();
							}
					}
				}
			}
		}
	}

	/**
	 * Saves state only in test mode, so that a revisit can rebuild the same order and placements.
	 */
	public void onExit()
	{
		if (m_bTest)
		{
			Hashtable ht = new Hashtable();
			saveUserActivity(ht);
			saveUserState(ht);
		}
	}

	/**
	 * Finds the answer by identity and returns -1 if it is not in m_Answers.
	 */
	private int getAnswerIndex(Answer a)
	{
		int index = -1;
		for (int iInd = 0; iInd < m_iNumAnswers; iInd++)
			if (m_Answers [iInd] == a)
			{
				index = iInd;
				break;
			}
		return index;
	}

	/**
	 * Mirrors addImpl: after layout, an answer leaving this panel loses its border, is marked
	 * picked up so its shadow stops, and has its area repainted.
	 */
	public void remove(Component cmp)
	{
		if (m_bCreated && (cmp instanceof Answer))
		{
			Answer a = (Answer) cmp;
			((RichText) a).setDrawBorder(false);
			int iIndex = getAnswerIndex(a);
			m_bAnswers [iIndex] = true;
			Rectangle r = a.getBounds();
			repaint(r.x, r.y, r.width + 3, r.height + 3);
		}
		super.remove(cmp);
	} //remove(...)

	/** Returns current mark for this exercise */
	public int calculateMark()
	{
		// In test mode, each correctly filled blank scores 100 and the total is divided by the
		// blank count, then truncated; e.g. 2 correct out of 3 gives 200 / 3 = 66. Outside test
		// mode, the result is 1 after any user activity and 0 otherwise.
		float mark = 0;
		if (m_bTest)
		{
			String   sBlankItem,
					 sAnswerItem;
			RichText fld,
					 rtfTexts [] = m_Texts;
			Enumeration       enmWords;
			Word      wWord;

			for (int i = 0; i < m_iNumTexts; i++)
			{
				fld = rtfTexts [i];
				enmWords = fld.getWordsOfType(RichText.T_BLANK);
				if (enmWords != null)
				{
					while (enmWords.hasMoreElements())
					{
						wWord = (Word) enmWords.nextElement();
						sBlankItem = ((Component) wWord).getName();
						if (wWord.getState())
						{
							sAnswerItem = ((Component) wWord.getAnswer()).getName();
							if (sAnswerItem.startsWith("Blank") &&
								sAnswerItem.substring(5).equals(sBlankItem))
							{
								mark += 100;
							}
						}
					}
				}
			}
			return (int) (mark / m_iNumBlanks);
		}
		else if (m_bUserAct)
			return 1;
		return 0;
	} //calculateMark()
} //ClozeWholeGrammar
