/*
 * Runs a cloze drill in which the learner drags answer chips into the blanks of one text (CWP) or
 * of two texts shown in speech bubbles (CWT). init reads the parsed item description, makes
 * feedback pictures for each blank, widens every BLANK tag to a common size, lays the shuffled
 * chips out below the texts, and records each chip's home bounds. Drag events and the Container
 * add/remove overrides keep m_bAnswers in step with whether a chip has left home, which decides
 * where paintUnder draws shadows. checkAnswer, seeAnswer, restart and calculateMark walk each
 * text's blank words and count a blank right when its chip is named "Blank" plus the blank's own
 * name. In an online test onExit saves chip order and placements, and init restores them.
 */
package eweb.practice;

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

public class ClozeWholeGrammar extends Practice {
    /**
     * One flag per chip index, true while the chip is away from its home spot (being dragged or
     * removed from this container); drawAnswersShadow shadows only chips whose flag is false.
     */
    protected boolean m_bAnswers[];
    /**
     * Stays 1 for CWP; init sets it to 2 for CWT.
     */
    protected int m_iNumTexts = 1;
    /**
     * Number of items under "Blanks", including blanks with empty correct text; feedback pictures
     * are numbered 1 to this count and calculateMark divides by it.
     */
    protected int m_iNumBlanks;
    protected int m_iNumAnswers;
    /**
     * After init this counts only false answers whose text is not empty.
     */
    protected int m_iNumFalseAnswers;
    protected String m_sPType; // CWP or CWT
    /**
     * Chip texts in display order with the "Name_" prefix stripped by init, while m_sFullAnswers
     * keeps the prefix and is what gets saved.
     */
    protected String m_sAnswers[];
    protected String m_sFullAnswers[]; // with Blank and i keys
    /**
     * White area painted by paintUnder; it starts as the practice bounds, its top moves below the
     * instruction and its height is set after the chips are laid out.
     */
    protected Rectangle m_rcActiveArea;
    protected Answer m_Answers[];
    protected DropRichText m_Texts[];
    protected GsBubble m_Bubbles[];
    protected Picture m_pctT;
    protected Picture m_pctF;
    /**
     * Saved user state, fetched only for an online test that was visited before; holds "Answers"
     * (prefixed chip order) and "BaseWords" (per chip, the blank it sat in).
     */
    protected Hashtable m_htUS;

    /**
     * With bTry false, shows the right or wrong feedback picture beside each filled blank and
     * locks every chip; with bTry true, hides feedback, sends each wrong chip home, clears its
     * blank, keeps right chips in place and unlocks the chips for another try.
     */
    public void checkAnswer(boolean bTry) {
      DropRichText drt;
      Answer answer;
      Word word;
      String sName, sName1;
      Enumeration enumer;

        if (!bTry) {
            for (int i=0; i<m_iNumTexts; i++) {
                drt = m_Texts[i];
                // getWordsOfType can return null, so each walk over blanks is guarded.
                enumer = drt.getWordsOfType(RichText.T_BLANK);
                if (enumer != null) {
                    do {
                        if (!enumer.hasMoreElements())
                            break;

                        word = (Word)enumer.nextElement();
                        sName = word.getName();
                        if (word.getState()) {
                            answer = word.getAnswer();
                            // Blank names are numbers such as "3", matching pictures "FeedbackT3"
                            // and "FeedbackF3"; substring(5) drops "Blank", so chip "Blank3" is
                            // right for blank "3" and "Blank4" or "Answer2" there is wrong.
                            if (!answer.getName().startsWith("Blank") || !answer.getName().substring(5).equals(sName))
                                ((Picture)m_htObjects.get("FeedbackF"+sName)).setVisible(true);
                            else
                                ((Picture)m_htObjects.get("FeedbackT"+sName)).setVisible(true);
                            // A checked filled blank counts as user activity, which calculateMark
                            // reports outside test mode.
                            if (!m_bUserAct)
                                m_bUserAct = true;
                        }
                    } while (true);
                }
                // checkAnswer(false) and seeAnswer set the text's restart flag; checkAnswer(true)
                // and restart clear it.
                m_Texts[i].setRestart(true);
            }

            for (int i=0; i<m_iNumAnswers; i++) {
                // Disabled, undraggable chips keep the checked state from being changed until a
                // retry or restart.
                m_Answers[i].setCanBeDragged(false);
                m_Answers[i].setEnabled(false);
            }
        }
        else {
            for (int i=0; i<m_iNumTexts; i++) {
                drt = m_Texts[i];
                enumer = drt.getWordsOfType(RichText.T_BLANK);
                if (enumer != null) {
                    do {
                        if (!enumer.hasMoreElements())
                            break;

                        word = (Word)enumer.nextElement();
                        sName = word.getName();
                        if (word.getState()) {
                            answer = word.getAnswer();
                            sName1 = answer.getName();
                            if (!sName1.startsWith("Blank") || !sName1.substring(5).equals(sName)) {
                                ((Picture)m_htObjects.get("FeedbackF"+sName)).setVisible(false);
                                // The blank is reset (state, text, paint style) and the word and
                                // chip are unlinked both ways before the chip moves.
                                word.setState(false);
                                word.setText("");
                                word.setPaintStyle(RichText.PS_NORMAL);
                                word.repaint();
                                word.setAnswer(null);
                                answer.setBaseWord(null);
                                // The chip is placed back at its initial bounds before re-adding,
                                // so its bounds equal the initial ones again and drawAnswersShadow
                                // can shadow it.
                                Rectangle r = answer.getInitialBounds();
                                answer.setLocation(r.x, r.y);
                                drt.remove(answer);
                                // When the first parent is this practice, this add runs addImpl
                                // below, which clears the chip's away flag and restores its
                                // border.
                                answer.getFirstParent().add(answer);
                            }
                            else
                                ((Picture)m_htObjects.get("FeedbackT"+sName)).setVisible(false);
                        }
                    } while (true);
                }
                m_Texts[i].setRestart(false);
            }

            for (int i=0; i<m_iNumAnswers; i++) {
                m_Answers[i].setCanBeDragged(true);
                m_Answers[i].setEnabled(true);
            }
        }
    }

///////////////////////////////////////////////////////////////////////////////////////
    protected void addImpl(Component comp, Object constraints, int index) {
        // During init chips are added before m_Answers and m_bAnswers exist, so m_bCreated keeps
        // this bookkeeping off until init ends.
        super.addImpl(comp, constraints, index);
        if (m_bCreated && comp instanceof Answer) {
            Answer answer = (Answer)comp;
            answer.setCanBeDragged(true);
            answer.setDrawBorder(true);
            int idx = getAnswerIndex(answer);
            m_bAnswers[idx] = false;

            Rectangle r = answer.getBounds();
            // The extra 3 pixels cover the shadow strip drawn to the right of and below the chip.
            repaint(r.x, r.y, r.width + 3, r.height + 3);
        }
    }

    /**
     * Paints a 3-pixel shadow offset by 3 pixels on the right and bottom of every chip that is
     * home, meaning its flag is false and its bounds still equal its initial bounds. For a chip at
     * (20,100) sized 60x22 it fills (23,122,60,3) and (80,103,3,22).
     */
    private void drawAnswersShadow(Graphics g) {
      Color c1 = g.getColor();
      int i;
      Rectangle r;
      g.setColor(new java.awt.Color(0xDF, 0xDF, 0xD3));
        for (i=0; i<m_iNumAnswers; i++)
            if (!m_bAnswers[i]) {
                r = m_Answers[i].getBounds();
                if (r.equals(m_Answers[i].getInitialBounds())) {
                    g.fillRect(r.x+3, r.y+r.height, r.width, 3);
                    g.fillRect(r.x+r.width, r.y+3, 3, r.height);
                }
            }
        g.setColor(c1);
    }

/////////////////////////////////////////////////////////////////////////////
    public ClozeWholeGrammar(PracticeManager PM) {
        // Only the manager is kept here; all layout waits for init.
        super();
        m_PM = PM;
    }

    public void actionPerformed(ActionEvent e) {
        // Drag start flags the chip as away so its shadow is no longer painted, then repaints its
        // old spot.
        if (e.getID() == Answer.START_DRAG) {
            Answer answer = (Answer)e.getSource();
            int itemIndex = getAnswerIndex(answer);
            m_bAnswers[itemIndex] = true;
            Rectangle r = answer.getBounds();
            repaint(r.x, r.y, r.width +3, r.height+3);
        } // end if
        else if (e.getID() == Answer.STOP_DRAG) {
            // When the event's low parameter is true, handling stops and the chip stays where it
            // was dropped; otherwise the chip goes home.
            if (((Boolean)((MPEvent)e).getParamLow()).booleanValue())
                return;

            Answer answer = (Answer)e.getSource();
            answer.setBaseWord(null);
            answer.setDrawBorder(true);
            Rectangle r = answer.getBounds();
            // The chip may sit in a text or in this practice, so it is removed from whatever holds
            // it and that area is repainted.
            Container cont = answer.getParent();
            // If the container is this practice, the remove override sets the chip's flag to true;
            // the flag is cleared again after the chip is re-added.
            cont.remove(answer);
            cont.repaint(r.x, r.y, r.width, r.height);
            r = answer.getInitialBounds();
            answer.setLocation(r.x, r.y);
            answer.getFirstParent().add(answer);
            int itemIndex = getAnswerIndex(answer);
            m_bAnswers[itemIndex] = false;
            repaint(r.x, r.y, r.width +3, r.height+3);
        } // end if
        else {
            // Events other than drag start and stop go to Practice.
            super.actionPerformed(e);
        }
    }

/////////////////////////////////////////////////////////////////////////////
    public void restart() {
      // Empties every filled blank and sends its chip home, hides every feedback picture and
      // unlocks all chips.
      DropRichText drt;
      Answer answer;
      Word word;

        for (int i=0; i<m_iNumTexts; i++) {
            drt = m_Texts[i];
            Enumeration enumer = drt.getWordsOfType(RichText.T_BLANK);
            if (enumer != null) {
                do {
                    if (!enumer.hasMoreElements())
                        break;

                    word = (Word)enumer.nextElement();
                    if (word.getState()) {
                        answer = word.getAnswer();
                        answer.setBaseWord(null);
                        Rectangle r = answer.getInitialBounds();
                        answer.setLocation(r.x, r.y);
                        drt.remove(answer);
                        answer.getFirstParent().add(answer);
                        word.setState(false);
                        word.setText("");
                        word.setPaintStyle(RichText.PS_NORMAL);
                        word.repaint();
                    }
                } while (true);
            }
            m_Texts[i].setRestart(false);
        }

        // Feedback pictures exist for every number from 1 to m_iNumBlanks, even for blanks that
        // have no chip.
        for (int i=0; i<m_iNumBlanks; i++) {
            ((Picture)m_htObjects.get("FeedbackT"+(i+1))).setVisible(false);
            ((Picture)m_htObjects.get("FeedbackF"+(i+1))).setVisible(false);
        }

        for (int i=0; i<m_iNumAnswers; i++) {
            m_Answers[i].setCanBeDragged(true);
            m_Answers[i].setEnabled(true);
        }
    }

///////////////////////////////////////////////////////////////////////////////////////
    public void paintUnder(Graphics g) {
        // Shadows are drawn in the under layer so they sit beneath the chips.
        super.paintUnder(g);
        Color c1 = g.getColor();
        g.setColor(Color.white);
        g.fillRect(m_rcActiveArea.x, m_rcActiveArea.y, m_rcActiveArea.width, m_rcActiveArea.height);
        g.setColor(c1);
        if (m_clrBorder != null) {
            c1 = g.getColor();
            g.setColor(m_clrBorder);
            // The border is drawn one pixel inside so it stays within the filled area.
            g.drawRect(m_rcActiveArea.x, m_rcActiveArea.y, m_rcActiveArea.width-1, m_rcActiveArea.height-1);
            g.setColor(c1);
        }
        drawAnswersShadow(g);
    }

///////////////////////////////////////////////////////////////////////////////////////
    public void seeAnswer(boolean bHide) {
        // With bHide false, puts the correct chip into every blank and locks the chips; with bHide
        // true it just calls restart.
        if (!bHide) {
          DropRichText drt;
          Answer answer;
          Word word, w1;
          String sName;
          int i;
            for (i=0; i<m_iNumTexts; i++) {
              Enumeration enumer;
                drt = m_Texts[i];
                enumer = drt.getWordsOfType(RichText.T_BLANK);
                if (enumer != null) {
                    do {
                        if (!enumer.hasMoreElements())
                            break;

                        word = (Word)enumer.nextElement();
                        sName = word.getName();
                        if (word.getState()) {
                            answer = word.getAnswer();
                            // A blank already holding its own correct chip is left as it is.
                            if (answer.getName().startsWith("Blank") && answer.getName().substring(5).equals(sName))
                                continue;
                            // A wrong chip in this blank is sent home first to make room for the
                            // correct one.
                            answer.setBaseWord(null);
                            Rectangle r = answer.getInitialBounds();
                            answer.setLocation(r.x, r.y);
                            drt.remove(answer);
                            answer.getFirstParent().add(answer);
                        }

                        answer = (Answer)m_htObjects.get("Blank"+sName);
                        // A blank whose correct text is empty has no answer and is left empty.
                        if (answer == null) {
                            word.setState(false);
                            word.setAnswer(null);
                            continue;
                        }
                        // The correct answer may still be in the answer area or sitting in another
                        // blank, maybe of the other text; in the second case that blank is emptied
                        // before the answer moves.
                        if (answer.getParent() == this) {
                            remove(answer);
                            drt.add(answer);
                        }
                        else {
                            w1 = answer.getBaseWord();
                            w1.setState(false);
                            w1.setAnswer(null);
                            answer.getParent().remove(answer);
                            drt.add(answer);
                        }
                        // Offsetting by the chip's margins lines its text up with the blank word's
                        // position.
                        answer.setLocation(word.getLocation().x-answer.getMargins().left, word.getLocation().y-answer.getMargins().top);
                        answer.setBaseWord(word);
                        word.setState(true);
                        word.setAnswer(answer);
                    } while (true);
                }
                m_Texts[i].setRestart(true);
            }

            for (i=0; i<m_iNumAnswers; i++) {
                m_Answers[i].setCanBeDragged(false);
                m_Answers[i].setEnabled(false);
            }
        }
        else
            restart();
    }

///////////////////////////////////////////////////////////////////////////////////////////
    private void saveUserActivity(Hashtable htUA) {
        // Saves the prefixed chip order and, for each chip index, the blank word it sits in or
        // null. Each word's item name is set to the chip name so seeUserAnswer can find the chip
        // later. The indices match because init builds m_Answers[i] from entry i of the same
        // order.
        htUA.put("Answers", m_sFullAnswers);
        Word bw[] = new Word[m_iNumAnswers];
        for (int i=0; i<m_iNumAnswers; i++) {
            bw[i] = m_Answers[i].getBaseWord();
            if (bw[i] != null)
                bw[i].setItemName(m_Answers[i].getName());
        }
        htUA.put("BaseWords", bw);
    }

    public void seeUserAnswer() {
        // Nothing is restored outside test mode or when no saved state was loaded.
        if (!m_bTest || m_htUS == null)
            return;

      DropRichText drt;
      Answer answer;
      Word word;

        // Only the saved words' name, item name and text are read; blank names tie the saved words
        // to the new texts.
        Word bw[] = (Word[])m_htUS.get("BaseWords");
        for (int i=0; i<m_iNumTexts; i++) {
            drt = m_Texts[i];
            Enumeration enumer = drt.getWordsOfType(RichText.T_BLANK);
            if (enumer != null) {
                String sName, sAnswerName;
                do {
                    if (!enumer.hasMoreElements())
                        break;

                    word = (Word)enumer.nextElement();
                    sName = word.getName();
                    // Every saved word is checked against each blank, and a match moves the named
                    // chip into this blank.
                    for (int j=0; j<m_iNumAnswers; j++)
                        if (bw[j] != null && sName.equals(bw[j].getName())) {
                            sAnswerName = bw[j].getItemName();
                            answer = (Answer)m_htObjects.get(sAnswerName);
                            answer.setBaseWord(word);
                            word.setAnswer(answer);
                            word.setItemName(answer.getName());

                            // remove runs before m_bCreated is set when called from init, so the
                            // remove override leaves the away flags untouched.
                            remove(answer);
                            drt.add(answer);
                            answer.setLocation(word.getLocation().x-answer.getMargins().left, word.getLocation().y-answer.getMargins().top);
                            word.setText(bw[j].getText());
                            word.setState(true);
                            word.setPaintStyle(RichText.PS_NORMAL);
                            word.repaint();
                        }
                } while (true);
            }
        }
    }

///////////////////////////////////////////////////////////////////////////////////////
    public boolean init() {
        // init does nothing until setup is done, and returns false on an unknown drill type, a
        // layout error or a picture error.
        if (!m_bSetUp)
            return false;

        m_sPracticeName = "ClozeWholeGrammar";
        super.init();

        // The drill type comes from a "<<CWP>>" or "<<CWT>>" marker in the instruction, matched
        // case-insensitively through toUpperCase.
        if (m_Parser.getValue("Instraction").toUpperCase().indexOf("<<CWP>>") != -1)
            m_sPType = "CWP";
        else if (m_Parser.getValue("Instraction").toUpperCase().indexOf("<<CWT>>") != -1)
            m_sPType = "CWT";
        else {
            System.err.println("ClozeWholeGrammar.init: Illegal interaction type");
            return false;
        }

        m_sLayoutName = "clozewholegrammar.lddf";

        byte bStream[] = processLDF();
        if (bStream == null) {
            System.out.println("ClozeWholeGrammar.init: Initialization error");
            return false;
        }

        if (m_sPType.equals("CWT"))
            m_iNumTexts = 2;

      int feedbackWidth = 0;
      int feedbackSpace;
      int maxWidth, maxTextHeight = 0, offsetY, answersY;
      Picture graph = null;
      int i, indx, len = 0, indx1, maxTextWidth, numFalseAnswers;
      RichText entryLine = null;
      String answersToMix[], sWords[];

        // A count of -1 is treated as no false answers.
        m_iNumBlanks = m_Parser.getNumberOfItems("Blanks");
        m_iNumFalseAnswers = m_Parser.getNumberOfItems("FalseAnswers");
        if (m_iNumFalseAnswers == -1)
            m_iNumFalseAnswers = 0;

        // Sized for every item, but entries with empty text are skipped, so only the first indx1
        // slots end up filled.
        sWords = new String[m_iNumBlanks+m_iNumFalseAnswers];
        indx = 0;
        String sInstr = getInstruction();

        // The instruction is rendered once to measure its preferred height, and the line is
        // resized to fit.
        if (!sInstr.equals("")) {
            entryLine = (RichText)m_htObjects.get("Instruction");
            add(entryLine);

            entryLine.setMargins(5, 10, 5, 10);
            entryLine.setText(sInstr);
            entryLine.render(false, false);
            indx = entryLine.getPreferredHeight();
            entryLine.setSize(entryLine.getSize().width, indx);
        }

        // Widths are measured on tag-free text with the default font so every blank and chip can
        // share one width.
        Font f = FontCache.getDefaultFont();
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(f);
        indx1=maxTextWidth=numFalseAnswers=0;
        for (i=0; i<m_iNumBlanks; i++) {
            // The first blank takes the layout's own "FeedbackT" picture renamed "FeedbackT1";
            // each later blank gets a copy of the previous picture named with its number, and the
            // same goes for "FeedbackF".
            if (m_pctT == null) {
                m_pctT = (Picture)m_htObjects.get("FeedbackT");
                m_pctT.setName("FeedbackT"+(i+1));
            }
            else
                m_pctT = m_pctT.createCopy("FeedbackT"+(i+1), true);
            m_htObjects.put("FeedbackT"+(i+1), m_pctT);

            if (m_pctF == null) {
                m_pctF = (Picture)m_htObjects.get("FeedbackF");
                m_pctF.setName("FeedbackF"+(i+1));
            }
            else
                m_pctF = m_pctF.createCopy("FeedbackF"+(i+1), true);
            m_htObjects.put("FeedbackF"+(i+1), m_pctF);

            String sTemp = m_Parser.getValue("Blanks\\Blank"+(i+1)+"\\Correct");
            // A blank with empty correct text gets no chip, which is why seeAnswer finds no
            // "Blank" chip for it.
            if (!sTemp.equals("")) {
                maxTextWidth = Math.max(maxTextWidth, fm.stringWidth(ComUtil.removeTags(sTemp)));
                // Entries look like "Blank3_was"; init later splits at the first underscore, so
                // the name has none and the text may contain them.
                sWords[indx1] = "Blank"+(i+1)+"_"+sTemp;
                indx1++;
            }
        }
            // A feedback picture's width plus a 3-pixel gap is reserved at the right end of each
            // blank.
            feedbackWidth = m_pctT.getSize().width;
            feedbackSpace = feedbackWidth+3;
        for (i=0; i<m_iNumFalseAnswers; i++) {
            String sTemp = m_Parser.getValue("FalseAnswers\\Answer"+(i+1)+"\\Text");
            if (!sTemp.equals("")) {
                maxTextWidth = Math.max(maxTextWidth, fm.stringWidth(ComUtil.removeTags(sTemp)));
                sWords[indx1] = "Answer"+(i+1)+"_"+sTemp;
                indx1++;
                numFalseAnswers++;
            }
        }
        // For example, a widest text of 80 pixels and a feedback width of 16 give a blank and chip
        // width of 99.
        maxWidth = maxTextWidth+feedbackSpace;
        m_iNumFalseAnswers = numFalseAnswers;
        m_iNumAnswers = indx1;

        answersToMix = new String[m_iNumAnswers];
        m_sAnswers = new String[m_iNumAnswers];
        m_sFullAnswers = new String[m_iNumAnswers];
        for (i=0; i<m_iNumAnswers; i++)
          answersToMix[i] = sWords[i];

        if (m_bTest && !m_bOfflineTest && m_bVisited)
            m_htUS = (Hashtable)m_PM.getUserState();
        // A fresh shuffle is used except for a visited online test with saved state, which reuses
        // the saved order.
        if (!m_bTest || m_bOfflineTest || (m_bTest && (!m_bVisited || m_htUS == null))) {
            // create new answers arrangement
            mixObjectsArray(answersToMix, m_sAnswers);
            for (i=0; i<m_iNumAnswers; i++)
                m_sFullAnswers[i] = new String(m_sAnswers[i]);
        }
        else {  // use saved answers arrangement
            // Saved strings keep the "Name_" prefix, so the split at the first underscore below
            // works on them too.
            String sSQS[] = (String[])m_htUS.get("Answers");
            for (i=0; i<m_iNumAnswers; i++) {
                m_sAnswers[i] = sSQS[i];
                m_sFullAnswers[i] = sSQS[i];
            }
        } //

        String sText[] = new String[m_iNumTexts];
        m_Texts = new DropRichText[m_iNumTexts];
        sText[0] = m_Parser.getValue("Text");
        StringBuffer sb = new StringBuffer();
        StringBuffer sb1 = new StringBuffer();
        int offsetX_Bub = 0;
        if (m_iNumTexts == 1)
            sText[0] = sText[0];
        else { // 2 texts - correspond to answers
            // For CWT the source text holds both texts separated by "<BR>.<BR>" (9 characters):
            // "A<BR>.<BR>B" yields "A" and "B".
            sText[1] = sText[0].substring(sText[0].lastIndexOf("<BR>.<BR>")+9);
            sText[0] = sText[0].substring(0, sText[0].indexOf("<BR>.<BR>"));
            m_Bubbles = new GsBubble[m_iNumTexts];
            // Two bubbles with 10-pixel margins left, between and right: a width of 630 gives 300
            // each, at x=10 and x=320.
            len = (getSize().width-30)/2;
            offsetX_Bub = 10;
        }
/////////////////////////////////////////////////////////////////////////////////
        offsetY = 10;
        // The active area starts as the practice bounds; with an instruction its top moves 6
        // pixels below it and the texts move down the same way.
        m_rcActiveArea = new Rectangle(getBounds());
        if (entryLine != null) {
            m_rcActiveArea.y = entryLine.getLocation().y+entryLine.getSize().height+6;
            offsetY += m_rcActiveArea.y;
        }
        for (i=0; i<m_iNumTexts; i++) {
            if (m_sPType.equals("CWP")) {
                m_Texts[i] = (DropRichText)m_PM.constructFromDescription(bStream, false, "Text").get("Text");
                add(m_Texts[i]);
                m_Texts[i].setName("Text"+(i+1));
                if (entryLine != null)
                    m_Texts[i].setLocation(m_Texts[i].getLocation().x, offsetY);
            }
            else if (m_sPType.equals("CWT")) {
                m_Bubbles[i] = new GsBubble();
                m_Bubbles[i].setName("Bubble"+(i+1));
                add(m_Bubbles[i]);
                // Each bubble starts 300 pixels high and is resized below to fit the taller text;
                // the two bubbles get different tail parameters.
                m_Bubbles[i].setBounds(offsetX_Bub, offsetY, len, 300);
  	        if (i == 0)
                    m_Bubbles[i].setTailParam(3, 50, 25, 15, 30);
                else
                    m_Bubbles[i].setTailParam(3, 95, 25, 15, 100);
                m_Bubbles[i].setShaddowMode(true);
                m_Bubbles[i].setShaddowParam(3, new java.awt.Color(0xE0, 0xE0, 0xE2));

                m_Texts[i] = new DropRichText(m_PM.getRP());
                m_Bubbles[i].add(m_Texts[i]);
                m_Texts[i].setName("Text"+(i+1));
                m_Texts[i].setMargins(5, 10, 5, 10);
                // In CWT each text fills its bubble's text area.
                m_Texts[i].setBounds(m_Bubbles[i].getTextArea());
                offsetX_Bub += (len+10);
            }

            m_Texts[i].addActionListener(this);

            // Rewrites up to m_iNumBlanks BLANK tags in this text. A tag of the form <BLANK k=3>
            // becomes <BLANK k=3 size=99> with maxWidth 99: the number after the first '=' up to
            // '>' is parsed and names the feedback pictures added to this text.
            indx = indx1 =0;
            sb.setLength(0);
            for (int j=0; j<m_iNumBlanks; j++) {
                if ( (indx1=sText[i].indexOf("BLANK", indx)) != -1) {
                    // Stepping back one character puts indx1 on the '<' that opens the tag, so the
                    // text before the tag is copied unchanged.
                    indx1--;
                    sb.append(sText[i].substring(indx, indx1));
                    sb1.setLength(0);
                    indx=indx1;
                    indx1=sText[i].indexOf('>', indx);
                    sb1.append(sText[i].substring(indx, indx1));
                    indx1=sText[i].indexOf('=', indx);
                    indx = new Integer(sText[i].substring(indx1+1, indx1=sText[i].indexOf('>', indx1)));
                    sb1.append(" size=" + maxWidth + ">");
                    sb.append(sb1.toString());
////////////////////////////////////////////////////////////////////////////////
                    m_pctT = (Picture)m_htObjects.get("FeedbackT"+indx);
                    m_Texts[i].add(m_pctT);
                    m_pctF = (Picture)m_htObjects.get("FeedbackF"+indx);
                    m_Texts[i].add(m_pctF);
////////////////////////////////////////////////////////////////////////////////
                    indx=indx1+1;
                }
            }
            // The rest of the text after the last rewritten tag is copied as is.
            sb.append(sText[i].substring(indx));
            m_Texts[i].setText(sb.toString());
            // Rendering lays out the words so their positions are known when the feedback pictures
            // are placed below.
            m_Texts[i].render(false, false); // no borders in Texts

            // A CWP text takes its preferred height; for CWT only the taller height is kept so
            // both bubbles can match.
            if (m_sPType.equals("CWP"))
                m_Texts[i].setSize(m_Texts[i].getSize().width, m_Texts[i].getPreferredHeight());
            else if (m_sPType.equals("CWT"))
                maxTextHeight = Math.max(maxTextHeight, m_Texts[i].getPreferredHeight());

            Enumeration enumer  = m_Texts[i].getWordsOfType(RichText.T_BLANK);
            if (enumer != null)
                do {
                    if (!enumer.hasMoreElements())
                        break;

                    Word word = (Word)enumer.nextElement();
                    // sText[0] is reused as scratch here because text 0 has already been built.
                    // Both pictures go to the same spot at the right end of the blank, 3 pixels
                    // down, and visibility decides which shows.
                    sText[0] = word.getName();
                    ((Picture)m_htObjects.get("FeedbackT"+sText[0])).setLocation(word.getLocation().x + word.getSize().width-feedbackWidth, word.getLocation().y+3);
                    ((Picture)m_htObjects.get("FeedbackF"+sText[0])).setLocation(word.getLocation().x + word.getSize().width-feedbackWidth, word.getLocation().y+3);
                } while (true);
        }

        if (m_sPType.equals("CWT")) {
            // Both texts and bubbles grow by the same amount, taken from text 0, so the bubbles
            // stay equal; a negative amount shrinks them.
            indx1 = maxTextHeight-m_Texts[0].getSize().height;
            for (i=0; i<m_iNumTexts; i++) {
                m_Texts[i].setSize(m_Texts[i].getSize().width, m_Texts[i].getSize().height+indx1);
                m_Bubbles[i].setSize(m_Bubbles[i].getSize().width, m_Bubbles[i].getSize().height+indx1);
            }
        }

        sText[0] = m_Parser.getValue("Media");
        if (!sText[0].equals("")) {
            graph = new Picture(m_PM.getRP());
            add(graph);
            graph.setName("Picture");
            graph.setZipArchive(m_PM.getContFN());
            // The picture file is the media value's base name with ".gif", read from the manager's
            // content archive.
            graph.setAssociatedFile(ComUtil.extractFileNameWithoutExt(sText[0], File.separatorChar)+".gif");
            if (!graph.init()) {
                System.err.println("Initialization error for picture: "+sText[0]);
                return false;
            }

            Dimension size = graph.getGraphicsSize();
            // The picture is centred horizontally, 10 pixels below the text or the first bubble.
            indx = (getSize().width-size.width)/2;
            indx1 = 0;
            if (m_sPType.equals("CWP"))
                indx1 = m_Texts[0].getLocation().y + m_Texts[0].getSize().height+10;
            else if (m_sPType.equals("CWT"))
                indx1 = m_Bubbles[0].getLocation().y + m_Bubbles[0].getSize().height+10;
            graph.setBounds(indx, indx1, size.width, size.height);
        }

        final int LEFT_OFFSET = 20;// before first word
        final int MID_OFFSET_Y = 10;
        final int MID_OFFSET_X = 10;

      int accumX, accumY, accumLX = 0;
      int rightLimit;
        TDParser parser = new TDParser();
        parser.setStream(bStream);
        // Border colours come from the layout stream, with 0 as the default.
        Color clrNormal = new Color(parser.getValueInt("AnswerNormalBorderColor", 0));
        Color clrHighlight = new Color(parser.getValueInt("AnswerHighlightBorderColor", 0));

        accumX=LEFT_OFFSET;
        accumY = 10;

        rightLimit = getSize().width-LEFT_OFFSET;

        m_Answers = new Answer[m_iNumAnswers];
        m_bAnswers = new boolean[m_iNumAnswers];
        for (i=0; i<m_iNumAnswers; i++) {
            Answer answer = new Answer(m_PM.getRP());
            m_Answers[i] = answer;
            add(answer);
            // setFirstParent runs right after the chip is added here; later returns home re-add
            // the chip through getFirstParent().
            answer.setFirstParent();
            answer.setCanBeDragged(true);

            answer.setMargins(2, 2, 2, 2);
            answer.setFillFrame(true);
            answer.setBackground(m_Texts[0].getBackground());
            answer.setDrawBorder(true);
            answer.setNormalBorderColor(clrNormal);
            answer.setHighlightBorderColor(clrHighlight);
            answer.setBorderColor(clrNormal);

            // Every text listens to every chip so a chip can be dropped into either text; the
            // practice listens for drag start and stop.
            for (indx=0; indx<m_iNumTexts; indx++)
                answer.addActionListener(m_Texts[indx]);
            answer.addActionListener(this);

            // "Blank3_was" splits into the chip name "Blank3", which is registered in m_htObjects
            // for lookups, and the shown text "was".
            indx = m_sAnswers[i].indexOf("_");
            answer.setName(m_sAnswers[i].substring(0, indx));
            m_htObjects.put(answer.getName(), answer);
            m_sAnswers[i] = m_sAnswers[i].substring(indx+1);
            sText[0] = "<SEGMENT num=1 stylenum=7>"+m_sAnswers[i]+"</SEGMENT>";
            answer.setText(sText[0]);

            // Chip width is text width plus left and right margins plus 1, and height is the font
            // height plus top and bottom margins: text 40 with margins 2 gives 45, a font height
            // of 15 gives 19.
            indx = fm.stringWidth(ComUtil.removeTags(m_sAnswers[i]))+ // text width
                answer.getMargins().left + answer.getMargins().right + 1;

            accumLX = fm.getHeight()+answer.getMargins().top+answer.getMargins().bottom;

            // A chip that would cross the right limit starts a new row at LEFT_OFFSET, one row
            // height plus 10 pixels lower; these positions are later shifted down by answersY.
            if (accumX + indx > rightLimit) {
                accumX = LEFT_OFFSET;
                accumY += accumLX + MID_OFFSET_Y;
            }
            answer.setBounds(accumX, accumY, indx, accumLX);
            accumX += indx + MID_OFFSET_X;
            answer.render(false, false);
        }

        // accumX now holds the height of the chip block: it equals LEFT_OFFSET only when no chip
        // was placed, giving accumY; otherwise last row top plus row height plus 10, so rows at 10
        // and 39 with height 19 give 68.
        accumX = accumX == LEFT_OFFSET ? accumY : accumY+accumLX+MID_OFFSET_Y;
        // Answers are shifted below the picture, or below the texts when "Media" is empty and
        // there is no picture.
        if (graph != null)
            answersY =  graph.getLocation().y + graph.getSize().height;
        else if (m_sPType.equals("CWP"))
            answersY = m_Texts[0].getLocation().y + m_Texts[0].getSize().height;
        else
            answersY = m_Bubbles[0].getLocation().y + m_Bubbles[0].getSize().height;
        for (i=0; i<m_iNumAnswers; i++) {
            Point p = m_Answers[i].getLocation();
            m_Answers[i].setLocation(p.x, p.y+answersY);
            // Home bounds are recorded only after the shift, since shadows and returns home rely
            // on them.
            m_Answers[i].setInitialBounds();
        }
        // The active area reaches to the bottom of the chip block, and the background is inset 10
        // pixels on each side with 6 extra pixels below.
        m_rcActiveArea.height = answersY + accumX - m_rcActiveArea.y;
        m_rcBackground = new Rectangle(10, 0, getSize().width-20, answersY+accumX+6);
        // Saved placements are restored before m_bCreated is set, and an ended test then shows its
        // locked feedback.
        if (m_bTest && !m_bOfflineTest && m_bVisited) {
            seeUserAnswer();
            if (m_bTestEnded)
                checkAnswer(false);
        }
        // From here on addImpl and remove keep the chips' away flags up to date.
        m_bCreated = true;

        return true;
    }

///////////////////////////////////////////////////////////////////////////////////////////
    public void onExit() {
        // State is saved only for an online test, the same case in which init restores it.
        if (m_bTest && !m_bOfflineTest) {
            Hashtable htUA = new Hashtable();
            saveUserActivity(htUA);
            m_PM.saveUserState(htUA);
        }
    }

    private int getAnswerIndex(Answer a) {
        for (int i=0; i<m_iNumAnswers; i++)
            if (m_Answers[i] == a)
                return i;
        // -1 means the component is not one of this practice's chips.
        return -1;
    }
///////////////////////////////////////////////////////////////////////////////////////

    public void remove(Component comp) {
        // A chip leaving this container loses its border and is flagged as away; the repaint
        // includes the shadow strip.
        if (m_bCreated && comp instanceof Answer) {
            Answer answer = (Answer)comp;
            answer.setDrawBorder(false);
            m_bAnswers[getAnswerIndex(answer)] = true;

            Rectangle r = answer.getBounds();
            repaint(r.x, r.y, r.width + 3, r.height + 3);
        }
        super.remove(comp);
    }

///////////////////////////////////////////////////////////////////////////////////////
    public int calculateMark() {
        // In test mode each correctly filled blank earns 100 and the sum is divided by
        // m_iNumBlanks, so 3 right of 4 gives 75; blanks with empty correct text count in the
        // divisor but never score. Otherwise it returns 1 if the user acted and 0 if not.
        if (m_bTest) {
          DropRichText drt;
          float fScore=0;
            for (int i=0; i<m_iNumTexts; i++) {
                drt = m_Texts[i];
                Enumeration enumer = drt.getWordsOfType(RichText.T_BLANK);
                if (enumer != null) {
                    do {
                        if (!enumer.hasMoreElements())
                            break;

                        Word word = (Word)enumer.nextElement();
                        String sName = word.getName();
                        if (word.getState()) {
                            String sAName = word.getAnswer().getName();
                            if (sAName.startsWith("Blank") && sAName.substring(5).equals(sName))
                                fScore += 100;
                        }
                    } while (true);
                }
            }
            return (int)(fScore/m_iNumBlanks);
        }
        else
            return m_bUserAct ? 1 : 0;

    }

} // end ClozeWholeGrammar class
