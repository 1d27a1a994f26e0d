/*
 * Runs a multiple-choice exercise that shows every question at once in a scrolling box. init reads
 * the questions from the parser, drops answers with empty text and shuffles the rest; a revisited
 * online test instead restores the saved order. For each answer it creates a check button and two
 * feedback pictures, stored in m_htObjects under "Check", "FeedbackT" or "FeedbackF" plus question
 * index plus answer index, and shows the answer text as segment index+1 of the question's
 * RichText. actionPerformed keeps button state and segment highlight in step, while checkAnswer,
 * seeAnswer, restart, onExit and calculateMark walk the same keys, so init must have run first.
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
import java.util.Hashtable;

public class MCQWhole extends Practice
{
	//=== Data members:
	protected int m_iNumQuestions;
	/**
	 * Number of answers with non-empty text for each question, set in init; every loop over a
	 * question's buttons, pictures and segments is bounded by it.
	 */
	protected int[] m_iNumAnswers;
	/**
	 * One RichText per question, named "Question" + (index+1); its segments 1..n hold the answers
	 * in display order.
	 */
	protected RichText[] m_Questions;
	/**
	 * Answer texts in display order, with the "_Yes" marker removed.
	 */
	protected String[][] m_sAnswers;
	/**
	 * True when the question has exactly one correct answer, so pressing one answer releases the
	 * others.
	 */
	protected boolean[] m_bRadio;
	/**
	 * Parallel to m_sAnswers: entry [q][a] tells whether displayed answer a of question q is
	 * correct.
	 */
	protected boolean[][] m_bIsCorrect;
	/**
	 * Last feedback picture created in init; the first is the layout's own template, and each
	 * later one is a copy of the one before.
	 */
	protected Picture m_pctT, m_pctF;
	protected Scroller m_Box;	
	/**
	 * Saved user state, loaded only for a revisited online test; otherwise it stays null and
	 * seeUserAnswer does nothing.
	 */
	protected Hashtable m_htUS;
	
	protected int m_iMargins = 0;


	//===============================================================
	//======= Methods ===============================================
	//===============================================================

	public MCQWhole(PracticeManager PM)
	{
		// Only the manager is kept here; the layout is built later by init, which refuses to run
		// unless m_bSetUp is set.
		m_PM = PM;
	}

	//=== A method that reacts to push-button click ===

	public void actionPerformed(ActionEvent e)
	{
		String s = e.getActionCommand();

		// Per-answer check buttons send commands starting with "Check"; commands ending with
		// "Answer" do not take this path.
		if (s.startsWith("Check") && !s.endsWith("Answer"))
		{
			// Only the click event is acted on; other events from the same button return at once.
			if (e.getID() != GsButton.BTN_CLICKED)
				return;

			GsButton gsb = (GsButton)e.getSource();
			
			// Button names are "Check" + question index + answer index; the question is taken from
			// the button's question text ("Question" + (index+1)), the answer from the rest.
			int iQNum = Integer.parseInt(gsb.getParent().getName().substring(8)) - 1;
			// Example: answer 3 of question 2 has button "Check12" inside a question named
			// "Question2", so iQNum is 1, the text after "Check1" is "2", and iSegm is 3.
			int iSegm = Integer.parseInt(s.substring(("Check" + iQNum).length())) + 1;
			
			// The button's pressed state decides the segment: released clears the highlight,
			// pressed highlights it, both as the permanent style and as an immediate repaint.
			if (!gsb.isPressed())
			{
				m_Questions[iQNum].setSegmPermPaintStyle(iSegm, RichText.PS_NORMAL);
				m_Questions[iQNum].paintSegment(iSegm, RichText.PS_NORMAL);
			} else {
				m_Questions[iQNum].setSegmPermPaintStyle(iSegm, RichText.PS_HIGHLIGHT);
				m_Questions[iQNum].paintSegment(iSegm, RichText.PS_HIGHLIGHT);
				
				int i;
				// In a single-answer question, every other pressed answer is released and
				// unhighlighted, so at most one stays selected.
				if (m_bRadio[iQNum])
				{
					for (i = 0; i < m_iNumAnswers[iQNum]; i++)
					{
						if (i == iSegm-1)
							continue;
												
						GsButton b = (GsButton)m_htObjects.get("Check" + iQNum + i);
						
						if (b.isPressed())
						{
							b.setPressed(false, false, true);
							
							// The other button is answer i, shown as segment i+1.
							int iOtherSegm = i + 1;
							m_Questions[iQNum].setSegmPermPaintStyle(iOtherSegm, RichText.PS_NORMAL);
							m_Questions[iQNum].paintSegment(iOtherSegm, RichText.PS_NORMAL);
						}
					}
				}
			}
		} else if (e.getID() == RichText.RT_MOUSE_CLICKED) {
			Word wrd;
			// The event's low parameter carries the clicked word; null means no word was hit.
			if ((wrd = (Word)((MPEvent)e).getParamLow()) == null){	return;	}
			// Only words inside answer segments count, so clicks on the question text or on
			// spacing are ignored.
			if ((wrd.getType() & RichText.T_SEGMENT) == 0) { return; }
			
			RichText rt = (RichText)e.getSource();
			String name = rt.getName();
			// "Question" is 8 characters long, so the rest of the name is the 1-based question
			// number.
			int iQNum = Integer.parseInt(name.substring(8)) - 1;
			int iSegm = wrd.getSegmNum();
			// Segment n belongs to the button of answer n-1.
			GsButton gsb = (GsButton)m_htObjects.get("Check" + iQNum + (iSegm-1));
			// Unlike the button path, a click on the text toggles the button here, then applies
			// the same highlight and radio rules.
			if (gsb.isPressed()) {
				gsb.setPressed(false, false, true);
				rt.setSegmPermPaintStyle(iSegm, RichText.PS_NORMAL);
				rt.paintSegment(iSegm, RichText.PS_NORMAL);
			} else {
				gsb.setPressed(true, false, true);
				rt.setSegmPermPaintStyle(iSegm, RichText.PS_HIGHLIGHT);
				rt.paintSegment(iSegm, RichText.PS_HIGHLIGHT);
				if (m_bRadio[iQNum])
				{
					for (int i = 0; i < m_iNumAnswers[iQNum]; i++)
					{
						if (i == iSegm-1) {continue;}
													
						GsButton b = (GsButton)m_htObjects.get("Check" + iQNum + i);
						
						if (b.isPressed())
						{
							b.setPressed(false, false, true);
							
							int iOtherSegm = i + 1;
							rt.setSegmPermPaintStyle(iOtherSegm, RichText.PS_NORMAL);
							rt.paintSegment(iOtherSegm, RichText.PS_NORMAL);
						}
					}
				}
			}
					
		} else super.actionPerformed(e);
	}

	//=== A method that restarts the practice (that is sets all flags on their initial values) ===

	public void restart()
	{
		// Re-enables every question and button, releases all buttons, hides both feedback pictures
		// and resets every answer segment to normal.
		for (int iQNum = 0; iQNum < m_iNumQuestions; iQNum++)
		{
			m_Questions[iQNum].setEnabled(true);
			for (int iAnsNum = 0; iAnsNum < m_iNumAnswers[iQNum]; iAnsNum++)
			{
				GsButton gsb = (GsButton)m_htObjects.get("Check" + iQNum + iAnsNum);
				gsb.setEnabledSt(true);
				if (gsb.isPressed())
				{
					gsb.setPressed(false, false, true);
				}
				
				Picture Pic;
				Pic = (Picture)m_htObjects.get("FeedbackT" + iQNum + iAnsNum);
				Pic.setVisible(false);
				
				Pic = (Picture)m_htObjects.get("FeedbackF" + iQNum + iAnsNum);
				Pic.setVisible(false);
				
				m_Questions[iQNum].paintSegment(iAnsNum+1, RichText.PS_NORMAL);
				m_Questions[iQNum].setSegmPermPaintStyle(iAnsNum+1, RichText.PS_NORMAL);
			}
		}
	}

	//=== A method that checks the user answer ===

	public void checkAnswer(boolean bClicked)
	{
		// With bClicked false the answers are graded and locked: a pressed answer shows the tick
		// or the cross, and a correct answer left unpressed in a multi-answer question shows the
		// cross.
		if (!bClicked)
		{
			for (int iQNum = 0; iQNum < m_iNumQuestions; iQNum++)
			{
				m_Questions[iQNum].setEnabled(false);
				for (int iAnsNum = 0; iAnsNum < m_iNumAnswers[iQNum]; iAnsNum++)
				{
					GsButton gsb = (GsButton)m_htObjects.get("Check" + iQNum + iAnsNum);
					
					if (gsb.isPressed())
					{
						if (m_bIsCorrect[iQNum][iAnsNum])
							((Picture)m_htObjects.get("FeedbackT" + iQNum + iAnsNum)).setVisible(true);
						else
							((Picture)m_htObjects.get("FeedbackF" + iQNum + iAnsNum)).setVisible(true);
						
						// m_bUserAct records that at least one answer was pressed; calculateMark
						// uses it outside tests.
						if (!m_bUserAct)
							m_bUserAct = true;
					}
					else if (m_bIsCorrect[iQNum][iAnsNum] && !m_bRadio[iQNum])
					{
						// A missed correct answer of a multi-answer question is marked as wrong
						((Picture)m_htObjects.get("FeedbackF" + iQNum + iAnsNum)).setVisible(true);
					}
					
					gsb.setEnabledSt(false);
				}
			}
		}
		else
		{
			// With bClicked true grading is undone: correct picks stay pressed with their tick
			// hidden, wrong picks are released and unhighlighted, and missed-answer crosses are
			// hidden.
			for (int iQNum = 0; iQNum < m_iNumQuestions; iQNum++)
			{
				m_Questions[iQNum].setEnabled(true);
				for (int iAnsNum = 0; iAnsNum < m_iNumAnswers[iQNum]; iAnsNum++)
				{
					GsButton gsb = (GsButton)m_htObjects.get("Check" + iQNum + iAnsNum);
					gsb.setEnabledSt(true);
					
					if (gsb.isPressed())
					{
						if (m_bIsCorrect[iQNum][iAnsNum])
						{
							((Picture)m_htObjects.get("FeedbackT" + iQNum + iAnsNum)).setVisible(false);
						}
						else
						{
							gsb.setPressed(false, false, true);
							((Picture)m_htObjects.get("FeedbackF" + iQNum + iAnsNum)).setVisible(false);
							m_Questions[iQNum].paintSegment(iAnsNum+1, RichText.PS_NORMAL);
							m_Questions[iQNum].setSegmPermPaintStyle(iAnsNum+1, RichText.PS_NORMAL);
						}
					}
					else
					{
						if (m_bIsCorrect[iQNum][iAnsNum] && !m_bRadio[iQNum])
							((Picture)m_htObjects.get("FeedbackF" + iQNum + iAnsNum)).setVisible(false);
						
						m_Questions[iQNum].paintSegment(iAnsNum+1, RichText.PS_NORMAL);
						m_Questions[iQNum].setSegmPermPaintStyle(iAnsNum+1, RichText.PS_NORMAL);
					}
				}
			}
		}
	}

	//=== A method that draws the answer ===
	
	public void seeAnswer(boolean bClicked)
	{
		// With bClicked false every correct answer is pressed and every wrong one released, and
		// all are locked; with true, restart discards this shown solution.
		if (!bClicked)
		{
			for (int iQNum = 0; iQNum < m_iNumQuestions; iQNum++)
			{
				m_Questions[iQNum].setEnabled(false);
				for (int iAnsNum = 0; iAnsNum < m_iNumAnswers[iQNum]; iAnsNum++)
				{
					GsButton gsb = (GsButton)m_htObjects.get("Check" + iQNum + iAnsNum);
					
					if (m_bIsCorrect[iQNum][iAnsNum])
					{
						gsb.setPressed(true, false, true);
						// Only the immediate paint changes, so the segment's permanent style stays
						// as it was.
						m_Questions[iQNum].paintSegment(iAnsNum+1, RichText.PS_SELECTED);
					}
					else
					{
						gsb.setPressed(false, false, true);
						m_Questions[iQNum].paintSegment(iAnsNum+1, RichText.PS_NORMAL);
					}
					
					gsb.setEnabledSt(false);
				}
			}
		}
		else	{ restart(); }
	}
	
	//=== A method that saves userstate ===
	
	private void saveUserActivity(Hashtable UserState)
	{
		// Saves the displayed answer order and correctness together with the pressed flags, so a
		// later init can rebuild the same layout the flags refer to.
		boolean bAct[][];
			
		UserState.put("Answers", m_sAnswers);
		UserState.put("IsCorrect", m_bIsCorrect);
			
		// Rows have each question's answer count, and entries start false, so only pressed buttons
		// need setting.
		bAct = new boolean[m_iNumQuestions][];
		for (int iQNum = 0; iQNum < m_iNumQuestions; iQNum++)
		{
			bAct[iQNum] = new boolean[m_iNumAnswers[iQNum]];
			for (int iAnsNum = 0; iAnsNum < m_iNumAnswers[iQNum]; iAnsNum++)
			{
				GsButton chBtn = (GsButton)m_htObjects.get("Check" + iQNum + iAnsNum);
				if (chBtn.isPressed())
					bAct[iQNum][iAnsNum] = true;
			}
		}
		UserState.put("Activity", bAct);
	}
	
	//=== A method that draws the user answer ===

	public void seeUserAnswer()
	{
		// Runs only for a test whose saved state was loaded in init.
		if (!m_bTest || m_htUS == null)
			return;

		boolean bAct[][];
		bAct = (boolean[][])m_htUS.get("Activity");

		GsButton chBtn;
		for (int iQNum = 0; iQNum < m_iNumQuestions; iQNum++)
		{
			for (int iAnsNum = 0; iAnsNum < m_iNumAnswers[iQNum]; iAnsNum++)
			{
				chBtn = (GsButton)m_htObjects.get("Check" + iQNum + iAnsNum);
				// Only saved presses are applied; buttons not pressed in the saved state are left
				// unchanged.
				if (bAct[iQNum][iAnsNum])
					chBtn.setPressed(true, true, true);
			}
		}
	}
	
	//=== Initializes the practice ===
	
	public boolean init()
	{
		int i, j, k, l;

		// Returns false unless setup has happened; init also returns false on a layout error or a
		// question without a correct answer.
		if (!m_bSetUp) return false;
		
		m_sPracticeName = "MCQWhole";
		super.init();

		m_sLayoutName = "mcqwhole.lddf";
		byte[] bLDF = processLDF();
		if (bLDF == null)
		{
			System.out.println("MCQWhole.init: Initialization error");
			return false;
		}

		String s;
		
		int iPlusY;
		
		StringBuffer sb = new StringBuffer();
		GsButton ChBtn = null;
		
		//=== Form the Instruction panel ===
		
		iPlusY = 0;
		// An empty instruction adds no panel and leaves iPlusY at 0.
		if ((s = getInstruction()).equals("")) {}
		else {
			RichText Inst = (RichText)m_htObjects.get("Instruction");
			add(Inst);
			Inst.setMargins(5, 10, 5, 10);
			Inst.setText(s);
			Inst.render(false, false);
			int iHeight = Inst.getPreferredHeight();
			Dimension dm = Inst.getSize();
			// iPlusY is the height freed by shrinking the instruction to its text, and the box
			// moves up by it; for example, 80 pixels laid out and 50 needed moves the box up 30.
			iPlusY = dm.height - iHeight;
			Inst.setSize(dm.width, iHeight);
		}
		
		m_Box = (Scroller)m_htObjects.get("Box");
		add(m_Box);
		Point p = m_Box.getLocation();
		m_Box.setLocation(p.x, p.y - iPlusY);
		m_Box.setMargins(6,6,6,6);
			
		//=== Read the questions ===
		
		m_iNumQuestions = m_Parser.getValueInt("NumberQuestions");
		m_Questions = new RichText[m_iNumQuestions];
		m_iNumAnswers = new int[m_iNumQuestions];
		m_sAnswers = new String[m_iNumQuestions][];
		String[][] sAnswersToMix;
		sAnswersToMix = new String[m_iNumQuestions][];
		m_bIsCorrect = new boolean[m_iNumQuestions][];
		m_bRadio = new boolean[m_iNumQuestions];
		
		int iNumCorrect;
		
		// Saved state is fetched only for an online test that was visited before.
		if (m_bTest && !m_bOfflineTest && m_bVisited)
		{
			m_htUS = (Hashtable)m_PM.getUserState();
		}
		
		for (i = 0; i < m_iNumQuestions; i++)
		{
			// This counts all Answer items; those with empty text are skipped below, and
			// m_iNumAnswers[i] is then reduced to j.
			m_iNumAnswers[i] = m_Parser.getNumberOfItems("Questions\\Question" + (i+1) + "\\Answers");
			sAnswersToMix[i] = new String[m_iNumAnswers[i]];
			
			iNumCorrect = 0;
			j = 0;
			
			for (k = 0; k < m_iNumAnswers[i]; k++)
			{
				s = m_Parser.getValue("Questions\\Question" + (i+1) + "\\Answers\\Answer" + (k+1) + "\\Text");
				
				if (!s.equals(""))
				{
					j++;
					// Non-empty answers fill the first j slots of sAnswersToMix, which are mixed.
					sAnswersToMix[i][j - 1] = s;
					s = m_Parser.getValue("Questions\\Question" + (i+1) + "\\Answers\\Answer" + (k+1) + "\\Correct");
											
					if (s.startsWith("Yes"))
					{
						// The "_Yes" prefix carries correctness through the shuffle; after mixing
						// it is detected and cut off with substring(4).
						sAnswersToMix[i][j - 1] = "_Yes" + sAnswersToMix[i][j - 1];
						iNumCorrect++;
					}
				}
			}
			m_iNumAnswers[i] = j;
			m_bIsCorrect[i] = new boolean[j];
			m_sAnswers[i] = new String[j];
			
			// A question with no correct answer stops init with false.
			if (iNumCorrect == 0)
			{
				System.out.println("MCQWhole.init: Missing correct answer for question " + (i+1));
				return false;
			}
			
			// A question with a single correct answer behaves like a radio group
			if (iNumCorrect == 1)
				m_bRadio[i] = true;
			else
				m_bRadio[i] = false;
			
			// A revisit reuses the saved order and correctness so the saved pressed flags match
			// the same answers.
			if (m_bTest && !m_bOfflineTest && m_bVisited && m_htUS != null)
			{
				// The saved correctness row of this question replaces the one built above.
				m_bIsCorrect[i] = ((boolean[][])m_htUS.get("IsCorrect"))[i];

				String[][] Ans;
				Ans = (String[][])m_htUS.get("Answers");

				for (j = 0; j < m_iNumAnswers[i]; j++)
					m_sAnswers[i][j] = Ans[i][j];
			}
			else
			{
				//=== Mix all answers ===
		
				mixObjectsArray(sAnswersToMix[i], m_sAnswers[i]);
			
				for (j = 0; j < m_iNumAnswers[i]; j++)
				{
					if (m_sAnswers[i][j].startsWith("_Yes"))
					{
						m_bIsCorrect[i][j] = true;
						m_sAnswers[i][j] = m_sAnswers[i][j].substring(4);
					}
				}
			}
		}

		//=== Layout questions ===

		RichText qstn;
		
		int iTextHeight;
		int iGap = 10;
		
		// From here iPlusY is the running y position of the next question inside the box.
		iPlusY = 0;
		
		for (i = 0; i < m_iNumQuestions; i++)
		{
			sb.setLength(0);
			s = m_Parser.getValue("Questions\\Question" + (i+1) + "\\Text");
			// A question with empty text shows its answers alone
			if (s != null)
			{
				// Each question gets a fresh RichText built from the layout's "Question"
				// description and is stacked at the running y.
				qstn = (RichText)m_PM.constructFromDescription(bLDF, false, "Question").get("Question");
				m_Questions[i] = qstn;
				qstn.setName("Question" + (i+1));
				add(qstn);
				Point q = qstn.getLocation();
				qstn.setLocation(q.x, iPlusY);
				qstn.addActionListener(this);
				
				if (!s.equals(""))
				{
					sb.append(s);
					sb.append("<BR>");
				}
				
				for (j = 0; j < m_iNumAnswers[i]; j++)
				{

					//=== For each answer serialize three objects (correct feedback, incorrect feedback, check button) ===
					
					if (m_pctT == null) {
						// The first answer reuses the layout's template picture; later answers
						// copy the previous picture under their own key.
						m_pctT = ((Picture)m_htObjects.get("FeedbackT"));
						m_pctT.setName("FeedbackT" + i + j);
					}
					else { m_pctT = m_pctT.createCopy("FeedbackT" + i + j, true); }
					
					qstn.add(m_pctT);
						
					m_htObjects.put("FeedbackT" + i + j, m_pctT);

					k = m_pctT.getSize().width; l = m_pctT.getSize().height;
					// The text reserves a slot sized from the tick picture, named "Feedback" plus
					// indices; both feedback pictures are placed on it later.
					sb.append("<OBJECT name=Feedback" + i + j + " width=" + k + " height=" + l +">");
						
					sb.append("<SPACE width=" + iGap + ">");
					
					if (m_pctF == null)
					{
						m_pctF = ((Picture)m_htObjects.get("FeedbackF"));
						m_pctF.setName("FeedbackF" + i + j);
					}
					else { m_pctF = m_pctF.createCopy("FeedbackF" + i + j, true); }
					
					qstn.add(m_pctF);
						
					m_htObjects.put("FeedbackF" + i + j, m_pctF);

					if (ChBtn == null)
					{
						ChBtn = (GsButton)m_htObjects.get("Check");
						ChBtn.setName("Check" + i + j);
					}
					else{ ChBtn = ChBtn.createCopy("Check" + i + j, true); }
					
					qstn.add(ChBtn);
						
					m_htObjects.put("Check" + i + j, ChBtn);
					ChBtn.addActionListener(this);
					
					k = ChBtn.getSize().width; l = ChBtn.getSize().height;
					
					sb.append("<OBJECT name=Check" + i + j + " width=" + k + " height=" + l + ">");
					
					sb.append("<SPACE width=" + iGap + ">");
					// The answer text becomes segment j+1, which is how clicks and the button
					// handlers map back to answer j.
					sb.append("<BLOCKQUOTE><SEGMENT num=" + (j+1) + " stylenum=" + 10 + ">" + m_sAnswers[i][j] + "</SEGMENT></BLOCKQUOTE>");
				}
				
				qstn.setText(sb.toString());
				
				qstn.render(false, false);
				
				iTextHeight = qstn.getPreferredHeight();
				Dimension dm = qstn.getSize();
				// The question is shrunk to its rendered height, which also advances the running
				// y.
				qstn.setSize(dm.width, iTextHeight);
				
				iPlusY += iTextHeight;

				// After rendering, the embedded objects are placed at their slots: buttons 3
				// pixels lower and made visible, the tick 1 pixel higher and the cross 4 pixels
				// lower.
				Enumeration en = qstn.getWordsOfType(RichText.T_OBJECT);
				if (en == null) { continue; }
				while (en.hasMoreElements())
				{
					Word obj = (Word)en.nextElement();
					String sAnswName = obj.getItemName();
					if (sAnswName.startsWith("Check"))
					{
						Component c = (Component)(m_htObjects.get(sAnswName));
						
						c.setLocation(obj.getLocation().x, obj.getLocation().y+3);
						c.setVisible(true);
					} else if (sAnswName.startsWith("Feedback"))
					{
						//=== Set location of the 'Correct' feedback ===
						String s2 = "FeedbackT" + sAnswName.substring(8);
						((Component)m_htObjects.get(s2)).setLocation(obj.getLocation().x, obj.getLocation().y-1);
						
						//=== Set location of the 'Incorrect' feedback ===
						s2 = "FeedbackF" + sAnswName.substring(8);
						((Component)m_htObjects.get(s2)).setLocation(obj.getLocation().x, obj.getLocation().y+4);
					}
				}
			}
		}
		
		//=== Fit the box height to the questions ===
								
		k = getSize().height - m_Box.getLocation().y - 6;
				
		// k is the space from the box top to 6 pixels above the panel bottom; the box takes
		// content plus margins when that fits, else k. For example, k=300 and 250+12 gives 262.
		Insets iInsets = m_Box.getMargins();
				
		if (k > iPlusY + iInsets.top + iInsets.bottom)
			m_Box.setSize(m_Box.getSize().width, iPlusY + iInsets.top + iInsets.bottom);
		else
			m_Box.setSize(m_Box.getSize().width, k);
		
		// Questions move into the box only after it is sized.
		for (i = 0; i < m_iNumQuestions; i++)
			m_Box.add(m_Questions[i]);
		
		//=== Set the coordinates of the background area ===
				
		m_rcBackground = new Rectangle(10, 0, getSize().width - 20, m_Box.getLocation().y + m_Box.getSize().height + 6);
			
		// A revisited test shows the saved presses, and once the test has ended it also shows the
		// graded, locked feedback.
		if (m_bTest && !m_bOfflineTest && m_bVisited)
		{
			seeUserAnswer();

			if (m_bTestEnded)
				checkAnswer(false);
		}
		
		m_bCreated = true;
		
		return true;
	}

	//=== Methods called when the test is over ===
	
	public void onExit()
	{
		// Only online tests save state; init reads it back when the practice is revisited.
		if (m_bTest && !m_bOfflineTest)
		{
			Hashtable UserState = new Hashtable();
			saveUserActivity(UserState);
			
			m_PM.saveUserState(UserState);
		}
	}

	//=========================================================
	//=== This method calculates the final mark of the test ===
	//=========================================================
	
	public int calculateMark()
	{
		// In a test, a question scores 100 when at least one answer is pressed and every pressed
		// answer is correct, else 0; the mark is the average, truncated. For example, 2 of 3
		// questions right gives 66.
		if (m_bTest)
		{
			float fCurrMark = 0;
			GsButton gsb;
			
			for (int iQNum = 0; iQNum < m_iNumQuestions; iQNum++)
			{
				float fQuestMark = 0;
				for (int iAnsNum = 0; iAnsNum < m_iNumAnswers[iQNum]; iAnsNum++)
				{
					gsb = (GsButton)m_htObjects.get("Check" + iQNum + iAnsNum);
					
					// A question with a pressed correct answer adds 100 once, and nothing when a
					// wrong answer of it is pressed too; the total is divided by the number of
					// questions. For example, 3 correct answers pressed over 2 questions gives 100.
					if (gsb.isPressed())
					{
						if (!m_bIsCorrect[iQNum][iAnsNum])
						{
							// One wrong pick zeroes the question and ends the scan of its answers.
							fQuestMark = 0;
							break;
						}
						fQuestMark = 100;
					}
       			}
				fCurrMark += fQuestMark;
       		}
       		
       		// With no questions the float division gives NaN, and the int cast turns it into 0.
       		fCurrMark /= m_iNumQuestions;
		
       		return (int)fCurrMark;
		}
		
		// Outside tests the result only reports whether the user pressed any answer during a
		// check.
		if (m_bUserAct)	return 1;
		
		return 0;
	}
}
