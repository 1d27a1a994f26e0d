package torteren.practice;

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
import java.util.Hashtable;

/**
 * 
 * Multiple choice question for the whole course study. <p>
 * <i>m_bUserAct</i> is set when answers are checked and any checkbox is pressed;
 *
 */

 

public class MCQWhole extends Practice
   {
	// member data
   protected boolean m_bIsCorrect[][], m_bRadio[];
   protected int m_iMargins = 0;
   protected int m_iNumQuestions, m_iNumAnswers[];
   protected String m_sAnswers[][];
   protected RichText m_Questions[];
   protected Picture m_pctT, m_pctF;
   protected Scroller m_Box;
   
	// for test
   protected Hashtable m_htUS;
   
   /* (non-Javadoc)
 * @see torteren.practice.Practice#checkAnswer(boolean)
 */
public void checkAnswer(boolean b)
      {
      if (!b)
         {
         for (int i=0; i<m_iNumQuestions; i++)
            {
            m_Questions[i].setEnabled(false);
            for (int j=0; j<m_iNumAnswers[i]; j++)
               {
               // Every checkbox and feedback picture is looked up by the same
               // "Check"/"FeedbackT"/"FeedbackF" + i + j keys used when creating them.
               GsButton cb = (GsButton) m_htObjects.get("Check" + i + j);
               if (cb.isPressed())
                  {
                  if (m_bIsCorrect[i][j])
                     ((Picture) m_htObjects.get("FeedbackT" + i + j)).setVisible(true);
                  else
                     ((Picture) m_htObjects.get("FeedbackF" + i + j)).setVisible(true);
                  if (!m_bUserAct)
                     m_bUserAct = true;
                  }
               else                                    // display the correct answer
                  {
                  // On a multi-answer question, a correct choice left unpressed is marked with the
                  // F picture. For radio questions only the pressed choice gets feedback.
                  if (m_bIsCorrect[i][j] && !m_bRadio[i])
                     ((Picture) m_htObjects.get("FeedbackF" + i + j)).setVisible(true);
                  }
               // Checkboxes are locked while feedback is shown, and undo unlocks them.
               cb.setEnabledSt(false);
               }
            }
         }
      else             // undo: release wrong choices and hide displayed feedback pictures
         {
         for (int i=0; i<m_iNumQuestions; i++)
            {
            m_Questions[i].setEnabled(true);
            for (int j=0; j<m_iNumAnswers[i]; j++)
               {
               GsButton cb = (GsButton) m_htObjects.get("Check" + i + j);
               cb.setEnabledSt(true);
               if (cb.isPressed())
                  {
                  if (m_bIsCorrect[i][j])
                     ((Picture) m_htObjects.get("FeedbackT" + i + j)).setVisible(false);
                  else
                     {
                     // Undo releases only wrong choices, so correct selections stay pressed and
                     // only their T picture is hidden.
                     cb.setPressed(false, false, true);
                     ((Picture) m_htObjects.get("FeedbackF" + i + j)).setVisible(false);
                     m_Questions[i].paintSegment(j+1, RichText.PS_NORMAL);
                     m_Questions[i].setSegmPermPaintStyle(j+1, RichText.PS_NORMAL);
                     }
                  }
               else
                  {
                  if (m_bIsCorrect[i][j] && !m_bRadio[i])
                     ((Picture) m_htObjects.get("FeedbackF" + i + j)).setVisible(false);
                  // Unpressed answers are repainted with style 0 to clear any highlight.
                  m_Questions[i].paintSegment(j+1, RichText.PS_NORMAL);
                  m_Questions[i].setSegmPermPaintStyle(j+1, RichText.PS_NORMAL);
                  }
               }
            }
         }
      }

/**
 * Initialize student's answers if exist, create a table of questions and answers
 */
public void localInit()
   {
   int nVertShift;
   
   setAppletName("MCQWhole");
   super.localInit();
   if (!m_bSetUp)
      return;
   m_sLayoutName = "mcqwhole.lddf";
   byte aByteArray[] = processLDF();
   if (aByteArray == null)
      {
      System.out.println("MCQWhole.init: Initialization error");
      return;
      }   
   nVertShift = 0;
   StringBuffer sb = new StringBuffer();
   String sTmp = getInstruction();
   if (!sTmp.equals(""))
      {
      RichText rtInstr = (RichText) m_htObjects.get("Instruction");
      add(rtInstr);
      rtInstr.setMargins(5, 10, 5, 10);
      rtInstr.setText(sTmp);         
      rtInstr.render(false, false);
      int n = rtInstr.getPreferredHeight();
      Dimension dim1 = rtInstr.getSize();
      // get vertical shift for bottom rectangle as difference between uniform focus rectangle height and instruction height
      nVertShift = dim1.height - n;
      rtInstr.setSize(dim1.width, n);      
      }
    // adjust box location for a new instruction height
   m_Box = (Scroller) m_htObjects.get("Box");
   add(m_Box);
   Point pBox = m_Box.getLocation();
   m_Box.setLocation(pBox.x, pBox.y - nVertShift);   
   m_Box.setMargins(6, 6, 6, 6);

   m_iNumQuestions = m_Parser.getValueInt("NumberQuestions");
   m_Questions = new RichText[m_iNumQuestions];
   m_iNumAnswers = new int[m_iNumQuestions];
   m_sAnswers = new String[m_iNumQuestions][];
   String sOriginalAnswers[][] = new String[m_iNumQuestions][];
   m_bIsCorrect = new boolean[m_iNumQuestions][];
   m_bRadio = new boolean[m_iNumQuestions];
   
   // read questions and answers
   
   int j;
   int nAns, nAnsCorr;
   String sOrAns = null;
   GsButton cb = null;
   
   if (m_bTest && m_bVisited)
      m_htUS = (Hashtable) getUserState();
   for (int i=0; i<m_iNumQuestions; i++)
      {
      m_iNumAnswers[i] = m_Parser.getNumberOfItems("Questions\\Question" + (i+1) + "\\Answers");
      sOriginalAnswers[i] = new String[m_iNumAnswers[i]];
      nAns = 0;
      nAnsCorr = 0;
      for (j=0; j<m_iNumAnswers[i]; j++)
         {
         sOrAns = m_Parser.getValue("Questions\\Question" + (i+1) + "\\Answers\\Answer" + (j+1) + "\\Text");
         if (!sOrAns.equals(""))
            {
            nAns++;
            // Non-empty answers fill the first nAns slots, which are mixed below.
            sOriginalAnswers[i][nAns-1] = sOrAns;
            // is this correct answer? if so, copy the answer and add token "_Yes"
            if (m_Parser.getValue("Questions\\Question" + (i+1) + "\\Answers\\Answer" + (j+1) + 
                "\\Correct").startsWith("Yes"))
               {
               // The "_Yes" prefix keeps the correct mark attached to the text through the
               // shuffle. It is stripped again after mixing, and substring(4) removes exactly
               // those four characters.
               sOriginalAnswers[i][nAns-1] = "_Yes" + sOriginalAnswers[i][nAns-1];
               nAnsCorr++;
               }
            }
         }
      // The array now counts only non-empty answers, and the per-question arrays get that size.
      // sOriginalAnswers[i] keeps the parsed count, so skipped entries stay null there.
      m_iNumAnswers[i] = nAns;
      m_bIsCorrect[i] = new boolean[nAns];
      m_sAnswers[i] = new String[nAns];
      // Returning here leaves m_bCreated false and the later questions unread.
      if (nAnsCorr == 0)
         {
         System.out.println("MCQWhole.init: Missing correct answer for question " + (i+1));
         return;
         }
      else
         if (nAnsCorr == 1)      // a single correct answer
            m_bRadio[i] = true;
         else
            m_bRadio[i] = false;
      // previously saved a student's answers?
      if (m_bTest && (m_bVisited && m_htUS != null))
         {
         // The saved correctness row of this question replaces the one built above. The saved
         // answers are already stripped of "_Yes", so they are copied without rescanning.
         m_bIsCorrect[i] = ((boolean[][]) m_htUS.get("IsCorrect"))[i];
         String sSavedAnswers[][] = (String[][]) m_htUS.get("Answers");
         for (j=0; j<m_iNumAnswers[i]; j++)
            m_sAnswers[i][j] = sSavedAnswers[i][j];
         }
      else      // mix answers
         {
         // The answers are shuffled only on a first visit, which keeps a revisited test in the
         // order the student saw.
         mixObjectsArray(sOriginalAnswers[i], m_sAnswers[i]);
         for (j=0; j<nAns; j++)
            {
            if (m_sAnswers[i][j].startsWith("_Yes"))
               {
               m_bIsCorrect[i][j] = true;
               m_sAnswers[i][j] = m_sAnswers[i][j].substring(4);
               }
            }
         }
      }

   nVertShift = 0;
   for (int i=0; i<m_iNumQuestions; i++)
      {
      // The buffer is reused, so it is cleared before each question's markup is built.
      sb.setLength(0);
      sTmp = m_Parser.getValue("Questions\\Question" + (i+1) + "\\Text");
      // A question without text still gets its component, which then shows only its answers.
      m_Questions[i] = (RichText) constructFromDescription(aByteArray, false, "Question").get("Question");
      m_Questions[i].setName("Question" + (i+1));
      // Questions are stacked inside the box, each starting where the previous one's rendered
      // height ended.
      m_Questions[i].setLocation(m_Questions[i].getLocation().x, nVertShift);
      m_Questions[i].addActionListener(this);
      sb.append(sTmp);
      sb.append("<BR>");
      for (j=0; j<m_iNumAnswers[i]; j++)
         {
         // The first feedback picture is the layout's template itself, renamed. Later ones are
         // copies of the previous picture, so each answer has its own entry in m_htObjects.
         if (m_pctT == null)         // create source pictures
            {
            m_pctT = (Picture) m_htObjects.get("FeedbackT");
            m_pctT.setName("FeedbackT" + i + j);
            }
         else
            m_pctT = m_pctT.createCopy("FeedbackT" + i + j, true);            
         m_Questions[i].add(m_pctT);
         m_htObjects.put("FeedbackT" + i + j, m_pctT);

         int n = m_pctT.getSize().width;
         int h = m_pctT.getSize().height;
         // The OBJECT tag reserves space of the picture's size in the text, and the picture is
         // placed onto that word after rendering.
         sb.append("<OBJECT name=Feedback" + i + j + " width=" + n + " height=" + h + ">");
         sb.append("<SPACE width=10>");
         
         if (m_pctF == null)
            {
            m_pctF = (Picture) m_htObjects.get("FeedbackF");
            m_pctF.setName("FeedbackF" + i + j);
            }
         else
            m_pctF = m_pctF.createCopy("FeedbackF" + i + j, true);            
         m_Questions[i].add(m_pctF);
         m_htObjects.put("FeedbackF" + i + j, m_pctF);
         // checkboxes need activation
         if (cb == null)
            {
            cb = (GsButton) m_htObjects.get("Check");
            cb.setName("Check" + i + j);
            }
         else
            cb = cb.createCopy("Check" + i + j, true);
         m_Questions[i].add(cb);
         m_htObjects.put("Check" + i + j, cb);
         cb.addActionListener(this);
             
         n = cb.getSize().width;
         h = cb.getSize().height;
         sb.append("<OBJECT name=Check" + i + j + " width=" + n + " height=" + h + ">");
         sb.append("<SPACE width=10>");
         // Each answer is wrapped in segment j+1. Segment numbers are what the click handlers and
         // paint calls use to highlight an answer.
         sb.append("<BLOCKQUOTE><SEGMENT num=" + (j+1) + " stylenum=10>" +
                   m_sAnswers[i][j] + "</SEGMENT></BLOCKQUOTE>");
         }
      m_Questions[i].setText(sb.toString());
      m_Questions[i].render(false, false);
	   int n = m_Questions[i].getPreferredHeight();
	   Dimension dim1 = m_Questions[i].getSize();
	   // The question's height is set only after rendering, when its preferred height is known.
	   m_Questions[i].setSize(dim1.width, n);
	   nVertShift += n;
	   // enumerate embedded objects and place checkboxes and feedback pictures
	   Enumeration elWords = m_Questions[i].getWordsOfType(RichText.T_OBJECT);
	   if (elWords != null)
	      while (elWords.hasMoreElements())
	         {
	         Word word = (Word) elWords.nextElement();
	         String sName = word.getItemName();
	         if (sName.startsWith("Check"))
	            {
	            Component cmpnt = (Component) m_htObjects.get(sName);
	            // Checkboxes are placed at their reserved word positions with a 3-pixel downward
	            // offset.
	            cmpnt.setLocation(word.getLocation().x, word.getLocation().y + 3);
	            cmpnt.setVisible(true);
	            }
	         else
	            if (sName.startsWith("Feedback"))
	               {
                  // An OBJECT word is named "Feedback" + i + j, so the suffix after eight
                  // characters is "ij". The T and F pictures share that one slot and differ only
                  // in their vertical offset.
                  String st = "FeedbackT" + sName.substring(8);
	               Component cmpnt = (Component) m_htObjects.get(st);
	               cmpnt.setLocation(word.getLocation().x, word.getLocation().y - 1);
                  st = "FeedbackF" + sName.substring(8);
                  cmpnt = (Component) m_htObjects.get(st);
                  cmpnt.setLocation(word.getLocation().x, word.getLocation().y + 4);
	               }
	         }
      }
	   
    // justify box height
   int nBottomY = getSize().height - m_Box.getLocation().y - 6;
   Insets marg = m_Box.getMargins();
   if (nBottomY > nVertShift + marg.top + marg.bottom)
      m_Box.setSize(m_Box.getSize().width, nVertShift + marg.top + marg.bottom);
   else
      m_Box.setSize(m_Box.getSize().width, nBottomY);
   // add questions to the main box
   for (int i=0; i<m_iNumQuestions; i++)
      m_Box.add(m_Questions[i]);
   // background rectangle
   m_rcBackground = new Rectangle(10, 0, getSize().width - 20, m_Box.getLocation().y + m_Box.getSize().height + 6);
 
   // execute any previous activity
   if (m_bTest && m_bVisited)
      {
      // Saved checkbox states are restored before checkAnswer, so the feedback of an ended test
      // reflects them.
      seeUserAnswer();
      if (m_bTestEnded)
         checkAnswer(false);
      }
   m_bCreated = true;
   }

/**
 * Processing of toggle checkboxes
 */
public void actionPerformed(ActionEvent ae)
   {
   int i, j;
   String sCmd = ae.getActionCommand();
   // Commands that start with "Check" but end with "Answer" skip this branch and reach the event
   // checks below.
   if (sCmd.startsWith("Check") && !sCmd.endsWith("Answer"))        
      {
	   int nEventId = ae.getID();
	   // Only events with this id toggle a checkbox; other events from the checkbox are ignored.
	   if (nEventId != GsButton.BTN_CLICKED)
	      return;
      GsButton cb = (GsButton) ae.getSource();
      // The command is the button name "Check" + i + j. The question index comes from the
      // question holding the checkbox ("Question" + (i+1)), and the rest of the name after
      // "Check" + i is the answer index. Segments are numbered from 1, hence the +1: "Check03"
      // gives question 0, segment 4.
      i = Integer.parseInt(cb.getParent().getName().substring(8)) - 1;      // get a question number
      j = Integer.parseInt(sCmd.substring(("Check" + i).length())) + 1;     // get answer number
      // paint segment
      if (!cb.isPressed())             // "OFF"
         {
         m_Questions[i].setSegmPermPaintStyle(j, RichText.PS_NORMAL);
         m_Questions[i].paintSegment(j, RichText.PS_NORMAL);
         }
      else        // "ON"
         {
         // Style 2 is kept as the permanent style, so the highlight survives repaints until the
         // box is released.
         m_Questions[i].setSegmPermPaintStyle(j, RichText.PS_HIGHLIGHT);
         m_Questions[i].paintSegment(j, RichText.PS_HIGHLIGHT);
         m_Questions[i].setSelSegm(j);
         // For a single-answer question, selecting one choice releases and unpaints every other
         // pressed choice.
         if (m_bRadio[i])
            for (int k=0; k<m_iNumAnswers[i]; k++)
               if (k!=j-1)
                  {
                  GsButton cb1 = (GsButton) m_htObjects.get("Check" + i + k);
                  if (cb1.isPressed())
                     {
                     cb1.setPressed(false, false, true);
                     String sName = cb1.getName();
                     // The name has the form "Check" + i + k, so the rest after "Check" + i is k,
                     // and k+1 is that answer's segment.
                     int nSegm = Integer.parseInt(sName.substring(("Check" + i).length())) + 1;
                     m_Questions[i].setSegmPermPaintStyle(nSegm, RichText.PS_NORMAL);
                     m_Questions[i].paintSegment(nSegm, RichText.PS_NORMAL);
                     }
                  }
         }
      return;
      }
   if (ae.getID() == RichText.RT_MOUSE_CLICKED)
      {
      Word word = (Word) (((MPEvent) ae).getParamLow());
      // Clicks are acted on only when they land on a word with this type bit. Clicking an answer's
      // text then toggles its checkbox like a click on the box.
      if (word == null || (word.getType() & RichText.T_SEGMENT) == 0)
         return;
      RichText rt = (RichText) ae.getSource();
      // Question components are named "Question" + (i+1), so the text after the eighth character
      // is the 1-based number: "Question2" gives index 1.
      i = Integer.parseInt(rt.getName().substring(8)) - 1;                 // get a question number
      j = word.getSegmNum();
      // Segment j belongs to answer j-1, because segments were numbered j+1 when the text was
      // built.
      GsButton cb = (GsButton) m_htObjects.get("Check" + i + (j-1));
      if (cb.isPressed())         // "OFF"
         {
         cb.setPressed(false, false, true);
         rt.setSegmPermPaintStyle(j, RichText.PS_NORMAL);
         rt.paintSegment(j, RichText.PS_NORMAL);
         }
      else        // "ON"
         {
         // The button is pressed in code here, so the segment is painted directly rather than
         // through the checkbox branch.
         cb.setPressed(true, false, true);
         rt.setSegmPermPaintStyle(j, RichText.PS_HIGHLIGHT);
         rt.paintSegment(j, RichText.PS_HIGHLIGHT);
         if (m_bRadio[i])
            for (int k=0; k<m_iNumAnswers[i]; k++)
               if (k!=j-1)
                  {
                  GsButton cb1 = (GsButton) m_htObjects.get("Check" + i + k);
                  if (cb1.isPressed())
                     {
                     cb1.setPressed(false, false, true);
                     String sName = cb1.getName();
                     int nSegm = Integer.parseInt(sName.substring(("Check" + i).length())) + 1;
                     rt.setSegmPermPaintStyle(nSegm, RichText.PS_NORMAL);
                     rt.paintSegment(nSegm, RichText.PS_NORMAL);
                     }
                  }
         }
      return;
      }
   else
      super.actionPerformed(ae);
   }
 
 public void restart() 
 	{
    for (int i=0; i<m_iNumQuestions; i++)
       {
       m_Questions[i].setEnabled(true);
       for (int j=0; j<m_iNumAnswers[i]; j++)
          {
          GsButton cb = (GsButton) m_htObjects.get("Check" + i + j);
          cb.setEnabledSt(true);
          // Restart clears every selection and both feedback pictures, unlike the undo in
          // checkAnswer, which keeps correct choices.
          if (cb.isPressed())
             cb.setPressed(false, false, true);
          ((Picture) m_htObjects.get("FeedbackT" + i + j)).setVisible(false);
          ((Picture) m_htObjects.get("FeedbackF" + i + j)).setVisible(false);
          m_Questions[i].paintSegment(j+1, RichText.PS_NORMAL);
          m_Questions[i].setSegmPermPaintStyle(j+1, RichText.PS_NORMAL);
          }
       }
 	}
   
/**
 * Display correct answer to each question
 */
public void seeAnswer(boolean b)
   {
   if (!b)
      {
      for (int i=0; i<m_iNumQuestions; i++)
         {
         m_Questions[i].setEnabled(false);
         for (int j=0; j<m_iNumAnswers[i]; j++)
            {
            GsButton cb = (GsButton) m_htObjects.get("Check" + i + j);
            if (m_bIsCorrect[i][j])
               {
               // Showing the answer presses exactly the correct boxes, paints them with style 3
               // and locks all boxes. Undo goes through restart, so earlier selections are lost.
               cb.setPressed(true, false, true);
               m_Questions[i].paintSegment(j+1, RichText.PS_SELECTED);
               }
            else
               {
               cb.setPressed(false, false, true);
               m_Questions[i].paintSegment(j+1, RichText.PS_NORMAL);
               }
            cb.setEnabledSt(false);
            }
         }
      }
   else         // undo
      restart();
   }

/**
 * Save checkbox selections
 * @param hashUS - table receiving the answers and checkbox states
 */
private void saveUserActivity(Hashtable hashUS)
   {
   // These tables are stored as they are, together with the shuffled answer order, so a later
   // visit can rebuild the same layout.
   hashUS.put("Answers", m_sAnswers);
   hashUS.put("IsCorrect", m_bIsCorrect);
   boolean bCheckboxes[][] = new boolean[m_iNumQuestions][];
   for (int i=0; i<m_iNumQuestions; i++)
      {
      bCheckboxes[i] = new boolean[m_iNumAnswers[i]];
      GsButton cb = null;
      for (int j=0; j<m_iNumAnswers[i]; j++)
         {
         cb = (GsButton) m_htObjects.get("Check" + i + j);
         // Only pressed states are recorded, and unpressed entries stay false.
         if (cb.isPressed())
            bCheckboxes[i][j] = true;
         }
      }
   hashUS.put("Activity", bCheckboxes);
   }
 
/**
 * Display student's previous choice
 */
public void seeUserAnswer()
   {
   if (!m_bTest || m_htUS == null)
      return;
   // Activity is indexed like the current questions, which holds because the answer counts come
   // from the same parsed layout.
   boolean bCheckboxes[][] = (boolean[][]) m_htUS.get("Activity");
   for (int i=0; i<m_iNumQuestions; i++)
      for (int j=0; j<m_iNumAnswers[i]; j++)
         {
         GsButton cb = (GsButton) m_htObjects.get("Check" + i + j);
         if (bCheckboxes[i][j])
            cb.setPressed(true, true, true);
         }
   }   
   
/**
 * Save objects ordered sequences in hashtable hashUS and call Practice.saveUserState
 */
public void onExit()
   {
   if (m_bTest)
      {
      // State is saved only in test mode. Practice mode keeps nothing between visits.
      Hashtable hashUS = new Hashtable();
      // save checkbox selections
      saveUserActivity(hashUS);
      saveUserState(hashUS);
      }
   }

/**
 * In test mode returns 100 points per question with a correct answer and no wrong one pressed,
 * averaged over the questions, otherwise 1 if the user acted and 0 if not
 */
public int calculateMark()
   {
   if (m_bTest)
      {
      int i, j;
      float nMark = 0;
      for (i=0; i<m_iNumQuestions; i++)
         {
         float nQuestion = 0;
         for (j=0; j<m_iNumAnswers[i]; j++)
            if (((GsButton) m_htObjects.get("Check" + i + j)).isPressed())
               {
               if (!m_bIsCorrect[i][j])
                  break;
               nQuestion = 100;
               }
         if (j == m_iNumAnswers[i])
            nMark += nQuestion;
         }
      // A question adds 100 once a correct answer of it is pressed, and nothing when a wrong one
      // is pressed too; the total is divided by the number of questions, so the mark stays
      // within 100.
      return (int) (nMark / m_iNumQuestions);
      }
   else
      if (m_bUserAct)
         return 1;
      return 0;
   }
   
}
