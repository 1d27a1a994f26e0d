/*
 * Runs a drag-and-drop cloze exercise: a text with numbered blanks sits in a scrolling box, and
 * answer chips (one per non-empty correct answer, plus the non-empty false answers) are laid out
 * in rows below it. localInit builds everything in order: it reads the parser values, sizes the
 * blanks to fit the widest chip and a feedback icon, places the chips, and then sizes the box.
 * Drag events, addImpl and remove keep m_bAnswers up to date, and paintLocalApplet uses those
 * flags to draw slot shadows. checkAnswer, seeAnswer and restart work on the blank words and move
 * chips between the text and this container. In test mode, onExit saves the chip order and the
 * placements, and localInit restores them on a later visit.
 */
package torteren.practice;

import com.calbeza.customawt.event.MPEvent;
import com.calbeza.customawt.picture.Picture;
import com.calbeza.customawt.scroller.Scroller;
import com.calbeza.customawt.text.Answer;
import com.calbeza.customawt.text.DropRichText;
import com.calbeza.customawt.text.FontCache;
import com.calbeza.customawt.text.RichText;
import com.calbeza.customawt.text.Word;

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

public class ClozeWhole extends Practice {
  /**
   * One flag per chip, indexed like m_Answers; true while the chip is out of its home slot (being
   * dragged or taken out of this container), which suppresses its shadow.
   */
  protected boolean[] m_bAnswers;
  protected int m_iNumBlanks, m_iNumAnswers, m_iNumFalseAnswers;
  /**
   * m_sFullAnswers keeps the shuffled "Name_text" entries for saving, while m_sAnswers is cut down
   * to the bare text once the chips are built.
   */
  protected String[] m_sAnswers, m_sFullAnswers;
  protected RichText m_Instruction;
  protected DropRichText m_Text;
  protected Scroller m_Box;
  protected Answer m_Answers[];
  /**
   * Each ends up as the last feedback picture copy made; feedback pictures are looked up by name
   * as FeedbackT<n> or FeedbackF<n> in m_htObjects.
   */
  protected Picture m_pctT, m_pctF;
  protected ClozeWholeUserState m_US;

  /**
   * Only after creation: a chip put back into this container becomes draggable and bordered again
   * and counts as in its slot; the repaint is 3 pixels larger so the shadow is redrawn too.
   */
  protected void addImpl(Component comp, Object constraints, int index) {

    super.addImpl(comp, constraints, index);
    if (m_bCreated && (comp instanceof Answer)) {
      Answer a = (Answer) comp;
      a.setCanBeDragged(true);
      a.setDrawBorder(true);
      m_bAnswers[getAnswerIndex(a)] = false;
      Rectangle r = a.getBounds();
      repaint(r.x, r.y, r.width + 3, r.height + 3);
    }
  }

  /**
   * Draws a 3-pixel shadow strip below and to the right of each chip that is in its slot and
   * exactly at its initial bounds; for bounds (20,3,50,20) it fills (23,23,50,3) and (70,6,3,20).
   */
  private void drawAnswersShadow(Graphics g) {

    Color ColorOld = g.getColor();
    g.setColor(new Color(223, 223, 211));
    Rectangle Rect = null;
    for (int i = 0; i < m_iNumAnswers; i++) {
      if (!m_bAnswers[i]) {
        Rect = m_Answers[i].getBounds();
        if (Rect.equals(m_Answers[i].getInitialBounds())) {
          g.fillRect(Rect.x + 3, Rect.y + Rect.height, Rect.width, 3);
          g.fillRect(Rect.x + Rect.width, Rect.y + 3, 3, Rect.height);
        }
      }
    }
    g.setColor(ColorOld);
  }

  public void localInit() {

    String sTmp;
    setAppletName("ClozeWhole");
    // The applet name is set before the base init runs; setup failure leaves the exercise empty.
    super.localInit();
    if (!m_bSetUp) {
      return;
    }
    sTmp = m_Parser.getValue("OldData");
    // In old-format data, an instruction containing either marker in any letter case stops the
    // init.
    if ( (sTmp != null) && (sTmp.equalsIgnoreCase("OLD"))) {
      if ( (m_Parser.getValue("Instraction").toUpperCase().indexOf("<<CWP>>") !=
            -1) ||
          (m_Parser.getValue("Instraction").toUpperCase().indexOf("<<CWT>>") !=
           -1)) {
        System.err.println("ClozeWhole.init: Illegal interaction type");
        return;
      }
      m_sLayoutName = "clozewhole.lddf";
    }
    else {
      m_sLayoutName = "clozewhole.lddf";
    }

    // A null result from processLDF means the layout objects are missing, so nothing below can
    // run.
    if (processLDF() == null) {
      System.out.println("ClozeWhole.init: Initialization error");
      return;
    }
    Point PointTmp;
    Dimension DimTmp;
    Insets InsTmp;
    int iBoxY = 0;
    int iPointY;
    sTmp = getInstruction();
    // The instruction is shrunk to its rendered height, and the unused height moves the box up;
    // for a layout height of 80 and a preferred height of 50, the box rises by 30.
    if (!sTmp.equals("")) {
      m_Instruction = (RichText) m_htObjects.get("Instruction");
      add(m_Instruction);
      m_Instruction.setText(sTmp);
      m_Instruction.setHMargins(10);
      m_Instruction.render(false, false);
      iPointY = m_Instruction.getPreferredHeight();
      DimTmp = m_Instruction.getSize();
      iBoxY = DimTmp.height - iPointY;
      m_Instruction.setSize(DimTmp.width, iPointY);
    }
    m_Box = (Scroller) m_htObjects.get("Box");
    add(m_Box);
    PointTmp = m_Box.getLocation();
    // With no instruction, iBoxY equals the box's own y, so the box moves to y = 0.
    if (m_Instruction == null) {
      m_htObjects.remove("Instruction");
      iBoxY = PointTmp.y;
    }
    m_Box.setLocation(PointTmp.x, PointTmp.y - iBoxY);

    m_Box.setMargins(6, 6, 6, 6);
    m_Text = (DropRichText) m_htObjects.get("Text");
    add(m_Text);
    int i;
    int iHTmp = 0, iWTmp, iJ = 0, iX, iBlanksWidth = 0,
        iBlanksHeight = 0;
    m_iNumBlanks = m_Parser.getNumberOfItems("Blanks");
    m_iNumFalseAnswers = m_Parser.getNumberOfItems("FalseAnswers");
    // getNumberOfItems gives -1 when the section is absent, which is treated as no false answers.
    if (m_iNumFalseAnswers == -1) {
      m_iNumFalseAnswers = 0;
    }
    String[] sAnswers = new String[m_iNumBlanks + m_iNumFalseAnswers];
    Font F = FontCache.getDefaultFont();
    FontMetrics FM = Toolkit.getDefaultToolkit().getFontMetrics(F);
    for (i = 0; i < m_iNumBlanks; i++) {
      // The layout's picture serves blank 1, and each later blank gets a copy, so blank n owns
      // FeedbackT<n> and FeedbackF<n> inside the text.
      if (m_pctT == null) {
        m_pctT = (Picture) m_htObjects.get("FeedbackT");
        m_pctT.setName("FeedbackT" + (i + 1));
      }
      else {
        m_pctT = m_pctT.createCopy("FeedbackT" + (i + 1), true);
      }
      m_Text.add(m_pctT);
      m_htObjects.put("FeedbackT" + (i + 1), m_pctT);

      if (m_pctF == null) {
        m_pctF = (Picture) m_htObjects.get("FeedbackF");
        m_pctF.setName("FeedbackF" + (i + 1));
      }
      else {
        m_pctF = m_pctF.createCopy("FeedbackF" + (i + 1), true);
      }
      m_Text.add(m_pctF);
      m_htObjects.put("FeedbackF" + (i + 1), m_pctF);

      String sTmp1 = m_Parser.getValue("Blanks\\Blank" + (i + 1) +
                                       "\\Correct");
      // A blank with empty correct text gets no chip, so iJ can end up lower than the number of
      // blanks.
      if (!sTmp1.equals("")) {

        iBlanksWidth = Math.max(iBlanksWidth, FM.stringWidth(removeTags(sTmp1)));
        sAnswers[iJ] = "Blank" + (i + 1) + "_" + sTmp1;
        iJ++;
      }
    }

    // The feedback size comes from the last picture copy; all copies share it.
    Dimension feedbackDim = m_pctT.getSize();
    int iFBWidth = feedbackDim.width;
    int iFBHeight = feedbackDim.height;

    int iFalseCount = 0;
    for (i = 0; i < m_iNumFalseAnswers; i++) {
      String sTmp1 = m_Parser.getValue("FalseAnswers\\Answer" + (i + 1) +
                                       "\\Text");
      if (!sTmp1.equals("")) {
        iBlanksWidth = Math.max(iBlanksWidth, FM.stringWidth(removeTags(sTmp1)));
        // False chips are numbered without the empty entries, 1 to m_iNumFalseAnswers, as
        // saveUserActivity looks them up.
        sAnswers[iJ] = "Answer" + (iFalseCount + 1) + "_" + sTmp1;
        iJ++;
        iFalseCount++;
      }
    }

    // Blank width fits the widest chip text plus the feedback icon and a gap: for a widest text of
    // 80 and an icon of 16, it is 99.
    iBlanksWidth += iFBWidth + 3;
    m_iNumFalseAnswers = iFalseCount;
    m_iNumAnswers = iJ;
    // sAnswers was sized for every item, but only the first iJ entries are filled, so just those
    // are copied.
    String[] sAnswersTm = new String[m_iNumAnswers];
    m_sAnswers = new String[m_iNumAnswers];
    m_sFullAnswers = new String[m_iNumAnswers];

    for (i = 0; i < m_iNumAnswers; i++) {
      sAnswersTm[i] = sAnswers[i];
    }

    if (m_bTest && m_bVisited) {
      m_US = (ClozeWholeUserState) getUserState();
    }

    // In effect, this holds only in test mode on a revisit with saved state; the saved order is
    // then reused instead of a new mix.
    if (m_bTest && (!m_bTest ||
                    (m_bVisited && (m_US != null)))) {
      String[] tmAnswers = m_US.getAnswers();
      for (i = 0; i < m_iNumAnswers; i++) {
        m_sAnswers[i] = new String(tmAnswers[i]);
        m_sFullAnswers[i] = new String(tmAnswers[i]);
      }
    }
    else {
      // mixObjectsArray fills m_sAnswers from the collected entries in the order it chooses.
      mixObjectsArray(sAnswersTm, m_sAnswers);
      for (i = 0; i < m_iNumAnswers; i++) {
        m_sFullAnswers[i] = new String(m_sAnswers[i]);
      }
    }
    iJ = 0;
    int iY = 0;
    iX = 20;
    int iDistH = 6;
    int iDistW = 10;
    int iDx = iX, iDy = 3;
    // Chips flow left to right from x = 20 and wrap before the right edge minus 20; positions are
    // relative here and are shifted below the box later.
    int iXM = getSize().width - iX;
    m_Answers = new Answer[m_iNumAnswers];
    m_bAnswers = new boolean[m_iNumAnswers];
    for (i = 0; i < m_iNumAnswers; i++) {
      Answer tmp = new Answer(getRP());
      m_Answers[i] = tmp;
      add(tmp);
      tmp.setFirstParent();
      tmp.setCanBeDragged(true);
      tmp.setVMargins(2);
      tmp.setHMargins(2);
      tmp.setFillFrame(true);
      tmp.setBackground(m_Text.getBackground());
      tmp.setDrawBorder(true);
      tmp.setBorderColor(new Color(153, 153, 153));
      tmp.addActionListener(m_Text);
      tmp.addActionListener(this);
      // The part before the first underscore (Blank<n> or Answer<n>) becomes the chip name and its
      // lookup key; the rest is the shown text.
      iHTmp = m_sAnswers[i].indexOf("_");
      tmp.setName(m_sAnswers[i].substring(0, iHTmp));
      m_htObjects.put(tmp.getName(), tmp);
      m_sAnswers[i] = m_sAnswers[i].substring(iHTmp + 1);
      tmp.setText(
          "<SEGMENT num=1 stylenum=7>" + m_sAnswers[i] + "</SEGMENT>");

      iWTmp = FM.stringWidth(removeTags(m_sAnswers[i]));
      // With both margins at 2, a chip is text width plus 5 wide and font height plus 4 high.
      iWTmp = iWTmp + tmp.getHMargins() * 2 + 1;
      iHTmp = FM.getHeight();
      iBlanksHeight = tmp.getVMargins();
      iHTmp = iHTmp + 2 * iBlanksHeight;
      // For a container 400 wide (limit 380), a chip at x 340 that is 60 wide wraps: x goes back
      // to 20 and y grows by chip height plus 6.
      if ( (iDx + iWTmp) > iXM) {
        iDx = iX;
        iDy += iHTmp + iDistH;
      }
      tmp.setBounds(iDx, iDy, iWTmp, iHTmp);
      iDx += iWTmp + iDistW;
      tmp.render(false, false);
    }
    // iY is the height of the chip area; a row that is partly filled adds one more row height and
    // gap.
    iY = iDy;
    if (iDx != iX) {
      iY += iHTmp + iDistH;
    }

    String s1, s2 = "";
    sTmp = "";
    s1 = m_Parser.getValue("Text");

    int iCurrent = 0;
    String sBl = "BLANK";

    // Rewrite every blank tag so that it carries the common blank width
    for (i = 0; i < m_iNumBlanks; i++) {
      // Relies on the text holding at least m_iNumBlanks "BLANK" tags, each with a character
      // before it; if one is missing, indexOf gives -1 and substring throws.
      iHTmp = s1.indexOf(sBl, iCurrent);
      // Steps back one character so that character before BLANK is copied with the tag, not with
      // the preceding text.
      iHTmp--;
      sTmp = s1.substring(iCurrent, iHTmp);
      s2 = s2 + sTmp;

      iWTmp = s1.indexOf(">", iHTmp);
      s2 = s2 + s1.substring(iHTmp, iWTmp);
      iXM = iBlanksWidth;
      String sTm1 = " SIZE=" + iXM + ">";

      // The tag loses its closing character and gets the common width, so "<BLANK>" becomes
      // "<BLANK SIZE=99>".
      s2 = s2 + sTm1;
      iCurrent = iWTmp + 1;
    }
    s2 = s2 + s1.substring(iCurrent);
    m_Text.setText(s2);
    m_Text.render(false, false);
    // T_BLANK words are the blanks; their names are the blank numbers used in the feedback keys.
    Enumeration eTmp = m_Text.getWordsOfType(RichText.T_BLANK);
    if (eTmp != null) {
      while (eTmp.hasMoreElements()) {
        Word tWord = (Word) eTmp.nextElement();
        // Both pictures go in the same spot, at the blank's right end and 3 pixels below its top;
        // only one is ever shown.
        String sName = tWord.getName();
         ( (Component) m_htObjects.get("FeedbackT" + sName)).setLocation(
            tWord.getLocation().x + tWord.getSize().width - iFBWidth,
            tWord.getLocation().y + 3);
         ( (Component) m_htObjects.get("FeedbackF" + sName)).setLocation(
            tWord.getLocation().x + tWord.getSize().width - iFBWidth,
            tWord.getLocation().y + 3);
      }
    }
    iBoxY = m_Text.getPreferredHeight();
    // The text keeps a minimum height of 150 even when its content is shorter.
    if (iBoxY < 150) {
      iBoxY = 150;
    }
    Dimension DimM = m_Text.getSize();
    m_Text.setSize(DimM.width, iBoxY);
    iPointY = getSize().height - iY - m_Box.getLocation().y;
    InsTmp = m_Box.getMargins();
    // The box fits the text plus margins when there is room; if not, it takes the space left and
    // scrolls: for text 200 and margins 12, a free height of 300 gives 212 and a free height of
    // 150 gives 150.
    if (iPointY > (iBoxY + InsTmp.top + InsTmp.bottom)) {
      m_Box.setSize(m_Box.getSize().width, iBoxY + InsTmp.top + InsTmp.bottom);
    }
    else {
      m_Box.setSize(m_Box.getSize().width, iPointY);
    }
    // The text is moved into the box only after being sized, so its size stays fixed inside the
    // scroller.
    remove(m_Text);
    m_Box.add(m_Text);
    // The box bottom becomes the top of the chip area; each chip's shifted bounds are recorded as
    // its home slot.
    iBoxY = m_Box.getLocation().y + m_Box.getSize().height;
    for (i = 0; i < m_iNumAnswers; i++) {
      PointTmp = m_Answers[i].getLocation();
      m_Answers[i].setLocation(PointTmp.x, PointTmp.y + iBoxY);
      m_Answers[i].setInitialBounds();
    }
    // The background spans the box and the chip rows, 10 pixels in from each side.
    m_rcBackground = new Rectangle(10, 0, getSize().width - 20, iBoxY + iY);
    m_bCreated = true;
    // Saved placements are restored only after m_bCreated is set, so remove and addImpl update the
    // slot flags; a finished test also shows its feedback.
    if (m_bTest && m_bVisited) {
      seeUserAnswer();
      if (m_bTestEnded) {
        checkAnswer(false);
      }
    }
  }

  public void paintLocalApplet(Graphics g) {
    super.paintLocalApplet(g);
    drawAnswersShadow(g);
  }

  /**
   * Drag events from chips keep the slot flags and the shadows current; any other event goes to
   * the base class.
   */
  public void actionPerformed(ActionEvent evt) {
    // START_DRAG marks a chip as taken out of its slot, STOP_DRAG as put back.
    if (evt.getID() == Answer.START_DRAG) {
      Answer a = (Answer) evt.getSource();
      // getAnswerIndex gives -1 for a source that is not a chip here, so only chips may send these
      // events.
      m_bAnswers[getAnswerIndex(a)] = true;
      Rectangle r = a.getBounds();
      repaint(r.x, r.y, r.width + 3, r.height + 3);
    }
    else if (evt.getID() == Answer.STOP_DRAG) {
      Answer a = (Answer) evt.getSource();
      m_bAnswers[getAnswerIndex(a)] = false;
      // A drop that no blank accepted sends the chip back to its slot.
      if (!((Boolean) ((MPEvent)evt).getParamLow()).booleanValue()) {
        // The chip is unlinked from any blank before it is put back at its home position.
        a.setBaseWord(null);
        a.setLocation(a.getInitialBounds().getLocation());
      }
      Rectangle r = a.getBounds();
      repaint(r.x, r.y, r.width + 3, r.height + 3);
    }
    else {
      super.actionPerformed(evt);
    }
  }

  /**
   * With bReset false it shows feedback and locks the chips; with true it clears the feedback and
   * sends wrong chips back while correct ones stay.
   */
  public void checkAnswer(boolean bReset) {
    if (!bReset) {
      Enumeration eTmp = m_Text.getWordsOfType(RichText.T_BLANK);
      Word tWord;
      String sName;
      Picture pFB;
      String sTmpName = null;

      if (eTmp != null) {
        while (eTmp.hasMoreElements()) {
          tWord = (Word) eTmp.nextElement();
          sName = tWord.getName();
          if (tWord.getState()) {
            sTmpName = tWord.getAnswer().getName();
            // The blank name is its number, so blank "2" holding chip Blank2 is right, while
            // Answer1 or Blank3 there is wrong; substring(5) drops "Blank".
            if ( (sTmpName.startsWith("Blank")) &&
                sTmpName.substring(5).equals(sName)) {
              pFB = (Picture) m_htObjects.get("FeedbackT" + sName);
              pFB.setVisible(true);
            }
            else {
              pFB = (Picture) m_htObjects.get("FeedbackF" + sName);
              pFB.setVisible(true);
            }
            // Any filled blank counts as user activity, which calculateMark uses outside test
            // mode.
            if (!m_bUserAct) {
              m_bUserAct = true;
            }
          }
        }
      }

      // Restart mode on the text and undraggable chips lock the answer while feedback is shown.
      m_Text.setRestart(true);
      for (int jj = 0; jj < m_iNumAnswers; jj++) {
        m_Answers[jj].setCanBeDragged(false);
      }
      return;
    }
    // Reset path: empty blanks are skipped because they never showed feedback.
    Enumeration eTmp = m_Text.getWordsOfType(RichText.T_BLANK);
    Word tWord;
    String sName;
    Picture pFB;
    Answer tAnswer = null;
    String sTmpName = null;
    if (eTmp != null) {
      while (eTmp.hasMoreElements()) {
        tWord = (Word) eTmp.nextElement();
        sName = tWord.getName();
        if (tWord.getState()) {
          tAnswer = tWord.getAnswer();
          sTmpName = tAnswer.getName();
          if ( (sTmpName.startsWith("Blank")) &&
              sTmpName.substring(5).equals(sName)) {
            pFB = (Picture) m_htObjects.get("FeedbackT" + sName);
            pFB.setVisible(false);
            continue;
          }
          pFB = (Picture) m_htObjects.get("FeedbackF" + sName);
          pFB.setVisible(false);
          // The wrong chip's blank is emptied and unlinked, and the chip goes back to its slot and
          // container.
          tWord.setState(false);
          tWord.setText("");
          tWord.setPaintStyle(RichText.PS_NORMAL);
          tWord.repaint();
          tWord.setAnswer(null);
          tAnswer.setBaseWord(null);
          Rectangle r = tAnswer.getInitialBounds();
          tAnswer.setLocation(r.x, r.y);
          m_Text.remove(tAnswer);
          // The chip goes back to the container recorded by setFirstParent; if that is this
          // applet, addImpl marks it back in its slot.
          tAnswer.getFirstParent().add(tAnswer);
        }
      }
    }
    m_Text.setRestart(false);
    for (int jj = 0; jj < m_iNumAnswers; jj++) {
      m_Answers[jj].setCanBeDragged(true);
    }
  }

  /**
   * Sends every placed chip home, empties its blank, hides all feedback for blanks 1 to
   * m_iNumBlanks and unlocks dragging.
   */
  public void restart() {
    Enumeration eTmp = m_Text.getWordsOfType(RichText.T_BLANK);
    Answer tAnswer = null;
    Word tWord;
    if (eTmp != null) {
      while (eTmp.hasMoreElements()) {
        tWord = (Word) eTmp.nextElement();
        if (tWord.getState()) {
          tAnswer = tWord.getAnswer();
          tAnswer.setBaseWord(null);
          Rectangle r = tAnswer.getInitialBounds();
          tAnswer.setLocation(r.x, r.y);
          m_Text.remove(tAnswer);
          tAnswer.getFirstParent().add(tAnswer);
          tWord.setState(false);
          tWord.setText("");
          tWord.setPaintStyle(RichText.PS_NORMAL);
          tWord.repaint();
        }
      }
    }
    // Feedback pictures are numbered from 1, matching the blank names.
    for (int i = 0; i < m_iNumBlanks; i++) {
      ( (Picture) m_htObjects.get("FeedbackT" + (i + 1))).setVisible(false);
      ( (Picture) m_htObjects.get("FeedbackF" + (i + 1))).setVisible(false);
    }
    m_Text.setRestart(false);
    for (int jj = 0; jj < m_iNumAnswers; jj++) {
      m_Answers[jj].setCanBeDragged(true);
    }
  }

  /**
   * With seeIt false, it fills each blank with its own chip Blank<n> and locks the exercise; with
   * true it does a full restart.
   */
  public void seeAnswer(boolean seeIt) {
    if (!seeIt) {
      Enumeration eTmp = m_Text.getWordsOfType(RichText.T_BLANK);
      Word tWord;
      String sName, sTmpName = null;
      Answer tAnswer = null, tAnswerNew;
      if (eTmp != null) {
        while (eTmp.hasMoreElements()) {
          tWord = (Word) eTmp.nextElement();
          sName = tWord.getName();
          if (tWord.getState()) {
            tAnswer = tWord.getAnswer();
            sTmpName = tAnswer.getName();
            // A right chip stays and its blank shows it; a wrong one goes back to its slot first.
            if ( (sTmpName.startsWith("Blank")) &&
                sTmpName.substring(5).equals(sName)) {
              tWord.setText(tAnswer.getText());
              tWord.setPaintStyle(RichText.PS_SELECTED);
              tWord.repaint();
              continue;
            }
            else {
              tAnswer.setBaseWord(null);
              Rectangle r = tAnswer.getInitialBounds();
              tAnswer.setLocation(r.x, r.y);
              m_Text.remove(tAnswer);
              tAnswer.getFirstParent().add(tAnswer);
            }
          }
          tAnswerNew = (Answer) m_htObjects.get("Blank" + sName);
          // A blank with empty correct text has no chip and is left empty.
          if (tAnswerNew == null) {
            tWord.setState(false);
            tWord.setAnswer(null);
            continue;
          }
          // A chip still in this container is in its slot and moves into the text; otherwise it
          // already sits in another blank, whose link is cleared so it can move here.
          if (tAnswerNew.getParent() == this) {
            remove(tAnswerNew);
            m_Text.add(tAnswerNew);
          }
          else {
            Word tTmp = tAnswerNew.getBaseWord();
            tTmp.setState(false);
            tTmp.setAnswer(null);
          }
          // Offsetting by the chip margins lines its text up with the blank word.
          tAnswerNew.setLocation(tWord.getLocation().x -
                                 tAnswerNew.getHMargins(),
                                 tWord.getLocation().y -
                                 tAnswerNew.getVMargins());
          tAnswerNew.setBaseWord(tWord);
          tWord.setState(true);
          tWord.setAnswer(tAnswerNew);
          tWord.setText(tAnswerNew.getText());
          tWord.setPaintStyle(RichText.PS_SELECTED);
          tWord.repaint();
        }
      }
      for (int jj = 0; jj < m_iNumAnswers; jj++) {
        m_Answers[jj].setCanBeDragged(false);
      }
      // Restart mode keeps the text locked while the answers are shown.
      m_Text.setRestart(true);
    }
    else {
      restart();
    }
  }

  /**
   * Slots 0 to m_iNumBlanks-1 hold the word holding chip Blank<i+1>, and the slots after them hold
   * words of chips Answer<i+1>; null means that chip was unplaced or does not exist.
   */
  private void saveUserActivity(ClozeWholeUserState US) {
    int i;
    for (i = 0; i < m_iNumAnswers; i++) {
      US.sAnswers[i] = new String(m_sFullAnswers[i]);
    }
    Answer tAnswer = null;
    for (i = 0; i < m_iNumBlanks; i++) {
      tAnswer = (Answer) m_htObjects.get("Blank" + (i + 1));
      // A blank with empty correct text has no chip, so its slot stays empty.
      US.BaseWords[i] = (tAnswer == null) ? null : tAnswer.getBaseWord();
      if (US.BaseWords[i] != null) {
        // The word records which chip sits in it, so seeUserAnswer can find that chip by name.
        US.BaseWords[i].setItemName(US.BaseWords[i].getAnswer().getName());
      }
    }
    // False chips were numbered without gaps in localInit, so Answer1 to
    // Answer<m_iNumFalseAnswers> all exist.
    for (i = 0; i < m_iNumFalseAnswers; i++) {
      tAnswer = (Answer) m_htObjects.get("Answer" + (i + 1));
      US.BaseWords[m_iNumBlanks + i] = tAnswer.getBaseWord();
      if (US.BaseWords[m_iNumBlanks + i] != null) {
        US.BaseWords[m_iNumBlanks + i].setItemName(US.BaseWords[m_iNumBlanks + i].getAnswer().getName());
      }
    }
  }

  /**
   * For each blank it scans the saved words for one with the same blank name and moves the chip
   * named in it into the blank.
   */
  public void seeUserAnswer() {
    if (!m_bTest) {
      return;
    }
    if (m_US != null) {
      Word[] BaseWords = m_US.getUserActivity();
      Enumeration eTmp = m_Text.getWordsOfType(RichText.T_BLANK);
      Word tWord = null;
      String sTmpName, sRealName;
      int i;
      Answer tAnswer = null;
      if (eTmp != null) {
        while (eTmp.hasMoreElements()) {
          tWord = (Word) eTmp.nextElement();
          sTmpName = tWord.getName();
          tAnswer = null;
          // Every saved slot is scanned, as a blank with empty correct text leaves its slot empty.
          for (i = 0; i < BaseWords.length; i++) {
            if ( (BaseWords[i] != null) &&
                (sTmpName.equals(BaseWords[i].getName()))) {
              sRealName = BaseWords[i].getItemName();
              tAnswer = (Answer) m_htObjects.get(sRealName);
              tAnswer.setBaseWord(tWord);
              tWord.setAnswer(tAnswer);
              tWord.setItemName(tAnswer.getName());
              // Taking the chip out of this container goes through remove, which marks it out of
              // its slot and drops its border.
              remove(tAnswer);
              m_Text.add(tAnswer);
              tAnswer.setLocation(tWord.getLocation().x -
                                  tAnswer.getHMargins(),
                                  tWord.getLocation().y -
                                  tAnswer.getVMargins());
              tWord.setText(BaseWords[i].getText());
              tWord.setState(true);
              // Restored placements are drawn plainly; feedback comes only from checkAnswer once
              // the test has ended.
              tWord.setPaintStyle(RichText.PS_NORMAL);
              tWord.repaint();
            }
          }
        }
      }
    }
  }

  /**
   * The state is sized for every blank and false answer, one slot each, as saveUserActivity fills
   * it.
   */
  public void onExit() {
    if (m_bTest) {
      ClozeWholeUserState US = new ClozeWholeUserState(m_iNumBlanks + m_iNumFalseAnswers);
      saveUserActivity(US);
      saveUserState(US);
    }
  }

  /**
   * Identity search over m_Answers; gives -1 when the chip is not one of them.
   */
  private int getAnswerIndex(Answer a) {
    for (int i = 0; i < m_iNumAnswers; i++) {
      if (m_Answers[i] == a) {
        return i;
      }
    }
    return -1;
  }

  /**
   * A chip leaving this container after creation loses its border and counts as out of its slot,
   * so no shadow is drawn at its home.
   */
  public void remove(Component comp) {
    if (m_bCreated && (comp instanceof Answer)) {
      Answer a = (Answer) comp;
      a.setDrawBorder(false);
      m_bAnswers[getAnswerIndex(a)] = true;
      Rectangle r = a.getBounds();
      repaint(r.x, r.y, r.width + 3, r.height + 3);
    }
    super.remove(comp);
  }


  /**
   * In test mode, the percentage of blanks holding their own chip, cut to an int: 2 right of 3
   * gives 200 / 3 = 66.
   */
  public int calculateMark() {
    if (m_bTest) {
      float fCorrect = 0.0F;
      Enumeration eTmp = m_Text.getWordsOfType(RichText.T_BLANK);
      Word tWord;
      String sName;
      String sTmpName = null;
      if (eTmp != null) {
        while (eTmp.hasMoreElements()) {
          tWord = (Word) eTmp.nextElement();
          sName = tWord.getName();
          if (tWord.getState()) {
            sTmpName = tWord.getAnswer().getName();
            if ( (sTmpName.startsWith("Blank")) &&
                sTmpName.substring(5).equals(sName)) {
              fCorrect += 100.0F;
            }
          }
        }
      }
      // Float division: with no blanks, 0 / 0 is NaN, which the cast turns into 0.
      return (int) (fCorrect / m_iNumBlanks);
    }
    else {
      // Outside test mode the mark only tells whether checkAnswer found any filled blank.
      if (m_bUserAct) {
        return 1;
      }
      else {
        return 0;
      }
    }

  }

}
