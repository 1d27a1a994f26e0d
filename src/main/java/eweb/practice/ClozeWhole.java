/*
 * Runs a drag-and-drop cloze exercise. init reads blank answers and false answers from the parser
 * and builds one draggable Answer chip per non-empty text, laid out in rows below a scrolling text
 * box. It also widens every blank to fit the widest chip plus a feedback icon. A chip named
 * "Blank" followed by a blank's name is correct only in that blank. checkAnswer, seeAnswer and
 * restart move chips between the text and this panel and show or hide the numbered
 * FeedbackT/FeedbackF pictures, while m_bAnswers tells paintOver which chips still rest in their
 * home slot. In an online test, onExit saves the chip order and placements, and a later init
 * replays them through seeUserAnswer.
 */
package eweb.practice;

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
import java.util.Hashtable;

public class ClozeWhole
	extends Practice
{
	/**
	 * One flag per chip, indexed like m_Answers. It is set true on drag start or removal from this
	 * panel and false when the chip comes back; drawAnswersShadow draws only for false entries.
	 */
	protected boolean[]	m_bAnswers;
	/**
	 * Blank count from the parser, including blanks whose correct text is empty; the feedback
	 * loops and calculateMark use it.
	 */
	protected int		m_iNumBlanks;
	/**
	 * Number of chips really built: non-empty correct texts plus non-empty false answers. It sizes
	 * m_Answers, m_bAnswers and both answer arrays.
	 */
	protected int		m_iNumAnswers;
	/**
	 * Starts as the parser's item count (-1 becomes 0) and is later replaced by how many false
	 * answers had text.
	 */
	protected int		m_iNumFalseAnswers;
	/**
	 * Chip texts in display order; init strips each entry's "Name_" prefix, leaving only the shown
	 * text.
	 */
	protected	String[]	m_sAnswers;
	/**
	 * The same entries with their prefix kept, such as "Blank2_cat" or "Answer1_dog". They are
	 * saved as "Answers" so a revisited test rebuilds the same order and chip names.
	 */
	protected	String[]	m_sFullAnswers;
	protected	DropRichText	m_Text;
	protected	Scroller	m_Box;
	protected	Answer[]	m_Answers;
	/**
	 * Last FeedbackT picture made in init; the first blank reuses the layout's picture and later
	 * blanks copy the previous one.
	 */
	protected	Picture	m_pctT;
	protected	Picture	m_pctF;
	/**
	 * Saved user state, fetched only for a visited online test; it holds "Answers" and
	 * "BaseWords".
	 */
	protected	Hashtable	m_htUS;

	/**
	 * With bTry false, shows the right or wrong icon beside each filled blank and locks the chips.
	 * With bTry true, it sends only wrong chips home, hides the icons shown for filled blanks and
	 * unlocks the chips.
	 */
	public void checkAnswer(boolean bTry)
	{
		Word	wd = null;

		if(!bTry)
		{
			Enumeration	en = m_Text.getWordsOfType(RichText.T_BLANK);

			if(en != null)
			{
				while(en.hasMoreElements())
				{
					wd = (Word)en.nextElement();
					String sName = wd.getName();

					if(wd.getState())
					{
						Component cmp = wd.getAnswer();
						String	s = cmp.getName();
						
						// Example: chip "Blank3" in blank "3" shows FeedbackT3, while "Answer1" or
						// "Blank2" there shows FeedbackF3; empty blanks get no icon.
						if(s.startsWith("Blank") && s.substring(5).equals(sName))
						{
							Picture pct = (Picture)m_htObjects.get("FeedbackT" + sName);
							pct.setVisible(true);
						}
						else
						{
							Picture pct = (Picture)m_htObjects.get("FeedbackF" + sName);
							pct.setVisible(true);
						}
	
						if(!m_bUserAct)
							m_bUserAct = true;
					}
				}
			}
			// Paired with setRestart(false) in the retry branch and in restart.
			m_Text.setRestart(true);
			for(int ii = 0; ii < m_iNumAnswers; ii++)
			{
				m_Answers[ii].setCanBeDragged(false);
				m_Answers[ii].setEnabled(false);
			}

		}
		else
		{
			Enumeration	en = m_Text.getWordsOfType(RichText.T_BLANK);

			if(en != null)
			{
				while(en.hasMoreElements())
				{
					wd = (Word)en.nextElement();
					String sName = wd.getName();

					if(wd.getState())
					{
						String		s;
						Picture		pct = null;
						Answer		ans = wd.getAnswer();
						
						s = ans.getName();
						// On a retry a wrong answer goes back to its start bounds and first
						// parent, and its blank is cleared. Right answers stay, and both feedback
						// icons are hidden again.
						if(s.startsWith("Blank") && s.substring(5).equals(sName))
							pct = (Picture)m_htObjects.get("FeedbackT" + sName);
						else
						{
							pct = (Picture)m_htObjects.get("FeedbackF" + sName);
							// The blank drops its link to the chip before the chip leaves m_Text.
							// Re-adding the chip to a first parent that is this panel runs
							// addImpl, which restores its border and shadow flag.
							wd.setState(false);
							wd.setText("");
							wd.setPaintStyle(RichText.PS_NORMAL);
							wd.repaint();
							wd.setAnswer(null);
							ans.setBaseWord(null);
							Rectangle rc = ans.getInitialBounds();
							ans.setLocation(rc.x, rc.y);
							m_Text.remove(ans);
							Container cmp = ans.getFirstParent();
							cmp.add(ans);
						}
						pct.setVisible(false);
					}
				}
			}
			m_Text.setRestart(false);
			for(int ii = 0; ii < m_iNumAnswers; ii++)
			{
				m_Answers[ii].setCanBeDragged(true);
				m_Answers[ii].setEnabled(true);
			}
		}
	}

	/**
	 * Only after init ends (m_bCreated) does a chip landing on this panel become draggable again,
	 * regain its border and count as at rest. The repaint adds 3 pixels each way for the shadow.
	 */
	protected void addImpl(Component cmp, Object lc, int idx)
	{
		super.addImpl(cmp, lc, idx);
		if(m_bCreated && cmp instanceof Answer)
		{
			Answer	ans = (Answer)cmp;
			ans.setCanBeDragged(true);
			ans.setDrawBorder(true);
			m_bAnswers[getAnswerIndex(ans)] = false;
			Rectangle	rc = ans.getBounds();	
			repaint(rc.x, rc.y, rc.width + 3, rc.height + 3);
		}
	}

	/**
	 * Chips that are at rest but moved from their initial bounds get no shadow.
	 */
	private void drawAnswersShadow(Graphics g)
	{
		Rectangle rc;
		Color cl = g.getColor();
		g.setColor(new Color(0xdf, 0xdf, 0xd3));
		for(int ii = 0; ii < m_iNumAnswers; ii++)
		{
			if(!m_bAnswers[ii])
			{
				rc = m_Answers[ii].getBounds();	
				if(rc.equals(m_Answers[ii].getInitialBounds()))
				{
					// Example: a chip at (20,200) sized 60x20 gets a strip at (23,220) 60 by 3 and
					// another at (80,203) 3 by 20.
					g.fillRect(rc.x + 3, rc.y + rc.height, rc.width, 3);
					g.fillRect(rc.x + rc.width, rc.y + 3, 3, rc.height);
				}
			}
		}
		g.setColor(cl);
	}

	/**
	 * Only stores the manager; all building happens in init.
	 */
	public ClozeWhole(PracticeManager pm)
	{
		m_PM = pm;
	}

	public void paintOver(Graphics g)
	{
		super.paintOver(g);
		drawAnswersShadow(g);
	}

	/**
	 * START_DRAG flags the chip as away so its shadow disappears. A STOP_DRAG whose low parameter
	 * is false sends the chip back home; drops inside the frame are left to other listeners such
	 * as m_Text.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getID() == Answer.START_DRAG)
		{
			Answer	ans = (Answer)e.getSource();
			m_bAnswers[getAnswerIndex(ans)] = true;
			Rectangle	rc = ans.getBounds();	
			repaint(rc.x, rc.y, rc.width + 3, rc.height + 3); 
		}
		else if(e.getID() == Answer.STOP_DRAG)
		{
			Boolean bInFrame = (Boolean)((MPEvent)e).getParamLow();

			if(!bInFrame.booleanValue())
			{
				Answer	ans = (Answer)e.getSource();
				ans.setBaseWord(null);
				ans.setDrawBorder(true);
				Rectangle	rc = ans.getBounds();	
				Container cnt = ans.getParent();
				// The old area is repainted on the current parent before the chip moves, so no
				// image is left where it was dropped.
				cnt.remove(ans);
				cnt.repaint(rc.x, rc.y, rc.width, rc.height);
				Rectangle	initRc = ans.getInitialBounds();
				ans.setLocation(initRc.x, initRc.y);
				Container cmp = ans.getFirstParent();
				cmp.add(ans);
				// Set explicitly because the parent may not be this panel, whose remove and
				// addImpl also toggle the flag.
				m_bAnswers[getAnswerIndex(ans)] = false;
				repaint(initRc.x, initRc.y, initRc.width + 3, initRc.height + 3);
			}

		}
		else
			super.actionPerformed(e);
	}

	/**
	 * Unlike a retry, this empties every filled blank, right or wrong, and hides all 2 x
	 * m_iNumBlanks feedback pictures.
	 */
	public void restart()
	{
		Word wd = null;
		Enumeration	en = m_Text.getWordsOfType(RichText.T_BLANK);

		if(en != null)
		{
			while(en.hasMoreElements())
			{
				wd = (Word)en.nextElement();
				if(wd.getState())
				{
					Answer ans = wd.getAnswer();
					ans.setBaseWord(null);
					Rectangle initRc = ans.getInitialBounds();
					ans.setLocation(initRc.x, initRc.y);
					m_Text.remove(ans);
	
					Container cmp = ans.getFirstParent();
					cmp.add(ans);
	
					wd.setState(false);
					wd.setText("");
					wd.setPaintStyle(RichText.PS_NORMAL);
					wd.repaint();
				}
			}
		}

		String sName;
		for(int ii =0; ii < m_iNumBlanks; ii++)
		{
			// Keys "FeedbackT1" to "FeedbackTn" match those registered in init.
			sName = new String("FeedbackT" + (ii + 1));
			Picture pct = (Picture)m_htObjects.get(sName);
			pct.setVisible(false);
			sName = new String("FeedbackF" + (ii + 1));
			pct = (Picture)m_htObjects.get(sName);
			pct.setVisible(false);
		}

		m_Text.setRestart(false);

		for(int ii = 0; ii < m_iNumAnswers; ii++)
		{
			m_Answers[ii].setCanBeDragged(true);
			m_Answers[ii].setEnabled(true);
		}
	}

	/**
	 * bHide false places the correct chip in every blank and locks the exercise; bHide true is a
	 * full restart.
	 */
	public void seeAnswer(boolean bHide)
	{
		if(!bHide)
		{
			Enumeration	en = m_Text.getWordsOfType(RichText.T_BLANK);
	
			String	sName = null;		// blank name
			Answer	ans = null;		// current answer object
			Word	wd = null;
			if(en != null)
			{
				while(en.hasMoreElements())
				{
					wd = (Word)en.nextElement();
					sName = wd.getName();
	
					if(wd.getState())
					{
						ans = wd.getAnswer();
						Container cmp = null;

						String sAnswer = ans.getName();
						// A wrong chip is sent home first so its blank can take the right one; a
						// right chip makes the loop skip the blank.
						if(!sAnswer.startsWith("Blank") || !sAnswer.substring(5).equals(sName))
						{
							ans.setBaseWord(null);
							Rectangle rc = ans.getInitialBounds();
							ans.setLocation(rc.x, rc.y);
							m_Text.remove(ans);

							cmp = ans.getFirstParent();
							cmp.add(ans);
						}
						else
							continue;
					}

					// Each blank gets its correct chip, "Blank" plus the blank name. If that chip
					// already sits in another blank, that blank is freed first. Blanks that
					// already hold their right chip are skipped by the continue above; a blank
					// whose correct text is empty has no chip and is left empty.
					ans = (Answer)m_htObjects.get("Blank" + sName);
					if(ans == null)
					{
						wd.setState(false);
						wd.setAnswer(null);
						continue;
					}
					// A chip still on this panel is moved into the text, and the remove override
					// hides its border. Otherwise it sits in another blank, which is emptied.
					Component cmp = ans.getParent();
					if(cmp == this)
					{
						remove(ans);
						m_Text.add(ans);
					}
					else
					{
						Word baseWd = ans.getBaseWord();
						baseWd.setState(false);
						baseWd.setAnswer(null);
					}

					Point ptWd = wd.getLocation();
					// Subtracting the margins lines the chip text up with the blank; a blank at
					// (140,48) and margins of 2 put the chip at (138,46).
					ans.setLocation(ptWd.x - ans.getMargins().left, ptWd.y - ans.getMargins().top);

					ans.setBaseWord(wd);
					wd.setState(true);
					wd.setAnswer(ans);
				}
			}

			for(int ii = 0; ii < m_iNumAnswers; ii++)
			{
				m_Answers[ii].setCanBeDragged(false);
				m_Answers[ii].setEnabled(false);
			}
			m_Text.setRestart(true);
		}
		else
			restart();
	}

	/**
	 * Stores the prefixed order plus, per chip index, the blank it sits in or null. Each filled
	 * blank gets the chip's name as its item name so seeUserAnswer can find the chip again.
	 */
	private void saveUserActivity(Hashtable hUS)
	{
		hUS.put("Answers", m_sFullAnswers);
		Word	wds[] = new Word[m_iNumAnswers];
		for(int ii = 0; ii < m_iNumAnswers; ii++)
		{
			wds[ii] = m_Answers[ii].getBaseWord();
			if(wds[ii] != null)
				wds[ii].setItemName(m_Answers[ii].getName());
		}
		hUS.put("BaseWords", wds);
	}

	/**
	 * Matches saved words to the new blanks by name, for each blank against each chip index. Each
	 * match moves the named chip from this panel onto the blank and restores the blank's text and
	 * filled state.
	 */
	public void seeUserAnswer()
	{
		if(!m_bTest || m_htUS == null)
			return;

		Word	wd = null;

		Word wds[] = (Word[])m_htUS.get("BaseWords");
		Enumeration	en = m_Text.getWordsOfType(RichText.T_BLANK);
	
		if(en == null)
			return;
		else
		{
			while(en.hasMoreElements())
			{
				wd = (Word)en.nextElement();
				String	sBlank = wd.getName();
				for(int ii = 0; ii < m_iNumAnswers; ii++)
				{
					if(wds[ii] != null)
					{
						if(sBlank.equals(wds[ii].getName()))
						{
							String sA = wds[ii].getItemName();
							Answer ans = (Answer)m_htObjects.get(sA);
							ans.setBaseWord(wd);
							wd.setAnswer(ans);
							wd.setItemName(ans.getName());

							remove(ans);
							m_Text.add(ans);
							ans.setLocation(wd.getLocation().x - ans.getMargins().left, wd.getLocation().y - ans.getMargins().top);
							wd.setText(wds[ii].getText());
							wd.setState(true);
							wd.setPaintStyle(RichText.PS_NORMAL);
							wd.repaint();
						}
					}
				}
			}
		}
	}

	/**
	 * Returns false when not set up, when old data has a <<CWP>> or <<CWT>> marker, or when layout
	 * processing fails.
	 */
	public boolean init()
	{	
		if(!m_bSetUp)
			return false;

		m_sPracticeName = "ClozeWhole";

		super.init();

		String	s = m_Parser.getValue("OldData");
		if(s != null && s.equalsIgnoreCase("OLD"))
		{
			String sInstr = m_Parser.getValue("Instraction");
			if((sInstr.toUpperCase().indexOf("<<CWP>>") != -1) ||
			(sInstr.toUpperCase().indexOf("<<CWT>>") != -1))
			{
				System.err.println("ClozeWhole.init: Illegal interaction type");
				return false;
			}
			else
				m_sLayoutName = new String("clozewhole.lddf");
		}
		else
			m_sLayoutName = new String("clozewhole.lddf");

		byte[] ldf = processLDF();
		if(ldf == null)
		{
			System.out.println("ClozeWhole.init: Initialization error");
			return false;
		}

		int dY = 0;
		RichText	instr = null;

		// dY is the instruction space freed by shrinking it to its preferred height, and the box
		// moves up by that much. Example: an 80 px area needing 50 moves a box at y 100 to 70.
		// Without an instruction dY is the box's y, so the box moves to the top.
		s = getInstruction();
		if(!s.equals(""))
		{
			instr = (RichText)m_htObjects.get("Instruction");
			add(instr);
			instr.setMargins(5, 10, 5, 10);
			instr.setText(s);
			instr.render(false, false);
			int h = instr.getPreferredHeight();
			Dimension	size = instr.getSize();
			dY = size.height - h;
			instr.setSize(size.width, h);
		}

		m_Box = (Scroller)m_htObjects.get("Box");
		add(m_Box);

		Point	pt = m_Box.getLocation();
		if(instr == null)
		{
			m_htObjects.remove("Instruction");
			dY = pt.y;
		}

		m_Box.setLocation(pt.x, pt.y - dY);
		m_Box.setMargins(6, 6, 6, 6);

		m_Text = (DropRichText)m_htObjects.get("Text");

		add(m_Text);

		int ii;
		int w, h = 0, maxWidth = 0;
		int	dX = 0;
		int dH = 0;
		int nFalseAnswers = 0;
		Dimension	size = null;
		m_iNumAnswers = 0;
		m_iNumFalseAnswers = 0;

		m_iNumBlanks = m_Parser.getNumberOfItems("Blanks");
		m_iNumFalseAnswers = m_Parser.getNumberOfItems("FalseAnswers");

		if(m_iNumFalseAnswers == -1)
			m_iNumFalseAnswers = 0;

		// Sized for every parsed item, but only the first m_iNumAnswers slots get filled.
		String sAnswers[] = new String[m_iNumBlanks + m_iNumFalseAnswers];

		Font	fnt = FontCache.getDefaultFont();
		Toolkit	tk = Toolkit.getDefaultToolkit();
		FontMetrics fm = tk.getFontMetrics(fnt);

// blanks:
		for(ii = 0; ii < m_iNumBlanks; ii++)
		{
			// Each blank gets its own pair of icons, registered under its number so lookups by
			// blank name find them.
			if(m_pctT == null)
			{
				m_pctT = (Picture)m_htObjects.get("FeedbackT");
				m_pctT.setName("FeedbackT" + (ii + 1));
			}
			else
				m_pctT = m_pctT.createCopy("FeedbackT" + (ii + 1), true);

			m_Text.add(m_pctT);
			m_htObjects.put("FeedbackT" + (ii + 1), m_pctT);

			if(m_pctF == null)
			{
				m_pctF = (Picture)m_htObjects.get("FeedbackF");
				m_pctF.setName("FeedbackF" + (ii + 1));
			}
			else
				m_pctF = m_pctF.createCopy("FeedbackF" + (ii + 1), true);

			m_Text.add(m_pctF);
			m_htObjects.put("FeedbackF" + (ii + 1), m_pctF);

			// Blanks with empty correct text get icons but no chip; maxWidth uses the tag-free
			// width in the default font.
			s = m_Parser.getValue("Blanks\\Blank" + (ii + 1) + "\\" + "Correct");
			if(!s.equals(""))
			{
				maxWidth = Math.max(maxWidth, fm.stringWidth(ComUtil.removeTags(s)));
				sAnswers[m_iNumAnswers] = new String("Blank" + (ii + 1) + "_" + s);
				m_iNumAnswers++;
			}
		}

		dX = m_pctT.getSize().width;
		dH = m_pctT.getSize().height;

// false answers:
		for(ii = 0; ii < m_iNumFalseAnswers; ii++)
		{
			s = m_Parser.getValue("FalseAnswers\\Answer" + (ii + 1) + "\\" + "Text");
			if(!s.equals(""))
			{
				maxWidth = Math.max(maxWidth, fm.stringWidth(ComUtil.removeTags(s)));
				sAnswers[m_iNumAnswers] = new String("Answer" + (ii + 1) + "_" + s);
				m_iNumAnswers++;
				nFalseAnswers++;
			}
		}

		// The icon width plus 3 is added to the widest text so icons fit inside blanks; 70 px text
		// and a 16 px icon give SIZE 89.
		maxWidth += dX + 3;
		m_iNumFalseAnswers = nFalseAnswers;

		String sUsedAnswers[] = new String[m_iNumAnswers];

		m_sAnswers = new String[m_iNumAnswers];
		m_sFullAnswers = new String[m_iNumAnswers];
		for(ii = 0; ii < m_iNumAnswers; ii++)
			sUsedAnswers[ii] = sAnswers[ii];
		
		if(m_bTest && !m_bOfflineTest && m_bVisited)
			m_htUS = (Hashtable)m_PM.getUserState();
		
// current answers:
		int	yA = 0, xA = 0;
		// In effect true only for a visited online test with saved state, where the saved prefixed
		// order replaces the mixed one.
		if(m_bTest && !m_bOfflineTest &&
			(!m_bTest || (m_bVisited && m_htUS != null)))
		{
			String[] sSaved = ((String[])m_htUS.get("Answers"));
			for(ii = 0; ii < m_iNumAnswers; ii++)
			{
				m_sAnswers[ii] = sSaved[ii];
				m_sFullAnswers[ii] = sSaved[ii];
			}
		}
		else
		{
			mixObjectsArray(sUsedAnswers, m_sAnswers);
			for(ii = 0; ii < m_iNumAnswers; ii++)
				m_sFullAnswers[ii] = new String(m_sAnswers[ii]);
		}

		int	sp = 6;
		int	dX0 = 10;
		m_Answers = new Answer[m_iNumAnswers];
		m_bAnswers = new boolean[m_iNumAnswers];
		TDParser	tdParser = new TDParser();
		tdParser.setStream(ldf);
		
		Color clAnsNorm = new Color(tdParser.getValueInt("AnswerNormalBorderColor", 0));
		Color clAnsHigh = new Color(tdParser.getValueInt("AnswerHighlightBorderColor", 0));

		// Chips fill rows from (20,3) with 10 px gaps and 6 px between rows, wrapping before width
		// minus 20. The y values are relative and are shifted below the box later.
		int sLeft = 20, sTop = 3;	// margins for answers
		yA = sTop; xA = sLeft;
		size = this.getSize();
		int rightBorder = size.width - sLeft;

		for(ii = 0; ii < m_iNumAnswers; ii++)
		{
			Answer ans = new Answer(m_PM.getRP());
			m_Answers[ii] = ans;
			add(ans);
			ans.setFirstParent();
			ans.setCanBeDragged(true);

			ans.setMargins(2, 2, 2, 2);
			ans.setFillFrame(true);
			ans.setBackground(m_Text.getBackground());
			ans.setDrawBorder(true);
			ans.setNormalBorderColor(clAnsNorm);
			ans.setHighlightBorderColor(clAnsHigh);
			ans.setBorderColor(clAnsNorm);
			ans.addActionListener(m_Text);
			ans.addActionListener(this);

			// Splits at the first "_", so the text may hold more: "Blank2_a_b" gives name Blank2
			// and text a_b.
			int	idx = m_sAnswers[ii].indexOf("_");
			ans.setName(m_sAnswers[ii].substring(0, idx));
			m_htObjects.put(ans.getName(), ans);
			m_sAnswers[ii] = m_sAnswers[ii].substring(idx + 1);
			ans.setText("<SEGMENT num=1 stylenum=7>" +  m_sAnswers[ii] + "</SEGMENT>");

			w = fm.stringWidth(ComUtil.removeTags(m_sAnswers[ii])) +
				ans.getMargins().left + 
				ans.getMargins().right + 1;
			h = fm.getHeight() + 
				ans.getMargins().top + 
				ans.getMargins().bottom;

			// Example: a 400 px panel gives rightBorder 380, so a 55 px chip at x 340 wraps to x
			// 20, one row height plus 6 lower.
			if((xA + w) > rightBorder)
			{
				xA = sLeft;
				yA = yA + h + sp;
			}
			
			ans.setBounds(xA, yA, w, h);
			xA += w + dX0;
			ans.render(false, false);
		}

		// A partly filled last row is counted too, so yA ends as the chip area's height.
		if(xA != sLeft)
		{
			yA = yA + h + sp;
		}

		StringBuffer	buf = new StringBuffer();
		StringBuffer	bufSeg = new StringBuffer();
		String	text = m_Parser.getValue("Text");
		int	idx1 = 0;

		for(ii = 0; ii < m_iNumBlanks; ii++)
		{
			// Each BLANK tag, found from one character before the keyword, is copied without its
			// '>' and closed with " SIZE=maxWidth>", so all blanks share the width. The text needs
			// at least m_iNumBlanks such tags.
			int idx = text.indexOf("BLANK", idx1) - 1;
			buf.append(text.substring(idx1, idx));
			int k = idx, k1 = text.indexOf('>', k);
			bufSeg.append(text.substring(k, k1));

			int i = text.indexOf('=', k);
			bufSeg.append(" SIZE=" + maxWidth + ">");
			buf.append(bufSeg.toString());
			idx1 = k1 + 1;
			bufSeg.setLength(0);
		}
		buf.append(text.substring(idx1));

		m_Text.setText(buf.toString());
		m_Text.render(false, false);

		Word	wd = null;
		String	sName;

		Enumeration en = m_Text.getWordsOfType(RichText.T_BLANK);
		if(en != null)
		{
			while(en.hasMoreElements())
			{
				wd = (Word)en.nextElement();
				sName = wd.getName();
		
				// Both icons sit 3 px below the top of the blank, at its right end in the width
				// reserved by dX; they overlap and only one is shown at a time.
				Picture pct = (Picture)m_htObjects.get("FeedbackT" + sName);
				pct.setLocation(wd.getLocation().x + wd.getSize().width - dX, wd.getLocation().y + 3);
				pct = (Picture)m_htObjects.get("FeedbackF" + sName);
				pct.setLocation(wd.getLocation().x + wd.getSize().width - dX, wd.getLocation().y + 3);
			}
		}

		int hh = m_Text.getPreferredHeight();
		if(hh < 150)
			hh = 150;

		size = m_Text.getSize();		
		m_Text.setSize(size.width, hh);

		// H is the room between the box top and the chip area. The box fits the text (at least 150
		// high) plus margins when that fits, otherwise takes H and scrolls.
		int H =  getSize().height - yA - m_Box.getLocation().y;
		Insets	insets = m_Box.getMargins();
		if(H > hh + insets.top + insets.bottom)
			m_Box.setSize(m_Box.getSize().width, hh + insets.top + insets.bottom);
		else
			m_Box.setSize(m_Box.getSize().width, H);

		this.remove(m_Text);
		m_Box.add(m_Text);

		// Chips move below the box, and their initial bounds are recorded only now so shadows and
		// returns use final positions.
		int yBox = m_Box.getLocation().y + m_Box.getSize().height;

		for(ii = 0; ii < m_iNumAnswers; ii++)
		{
			Point	pt1 = m_Answers[ii].getLocation();
			m_Answers[ii].setLocation(pt1.x, pt1.y + yBox);
			m_Answers[ii].setInitialBounds();
		}

		// The background spans x 10 to width minus 10, down to the bottom of the chip area.
		m_rcBackground = new Rectangle(10, 0, getSize().width - 20, yBox + yA);

		if(m_bTest && !m_bOfflineTest && m_bVisited)
		{
			seeUserAnswer();
			if(m_bTestEnded)
				checkAnswer(false);
		}
		
		// Set last so addImpl and remove ignore the chips added during init.
		m_bCreated = true;
		return true;
	}

	public void onExit()
	{
		if(m_bTest && !m_bOfflineTest)
		{
			Hashtable	hUserActivity = new Hashtable();
			saveUserActivity(hUserActivity);
			m_PM.saveUserState(hUserActivity);
		}
	}

	/**
	 * Compares by identity; returns -1 for a component not in m_Answers.
	 */
	private int getAnswerIndex(Answer ans)
	{
		for(int ii = 0; ii < m_iNumAnswers; ii++)
		{
			if(m_Answers[ii] == ans)
				return ii;
		}
		return -1;
	}

	/**
	 * After init, a chip leaving this panel loses its border and is flagged away before removal,
	 * so its old shadow area repaints bare.
	 */
	public void remove(Component cmp)
	{
		if(m_bCreated && cmp instanceof Answer)
		{
			Answer	ans = (Answer)cmp;
			ans.setDrawBorder(false);
			m_bAnswers[getAnswerIndex(ans)] = true;
			Rectangle rc = ans.getBounds();
			repaint(rc.x, rc.y, rc.width + 3, rc.height + 3);
		}
		super.remove(cmp);
	}

	/**
	 * In a test each correct blank scores 100, averaged over all blanks and truncated: 2 right of
	 * 3 gives 66. Outside a test it returns 1 once the user has acted, else 0.
	 */
	public int calculateMark()
	{
		if(m_bTest)
		{
			float result = 0;
			Enumeration	en = m_Text.getWordsOfType(RichText.T_BLANK);
			

			if(en != null)
			{
				String	sName;
				while(en.hasMoreElements())
				{
					Word wd = (Word)en.nextElement();
					sName = wd.getName();
					if(wd.getState())
					{
						String s = wd.getAnswer().getName();
						if(s.startsWith("Blank") && s.substring(5).equals(sName))
							result += 100;
					}
				}
			}
			return (int)(result / m_iNumBlanks);
		}
		else
			return m_bUserAct ? 1 : 0;
	}
}
