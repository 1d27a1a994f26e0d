/*
 * Builds a fill-in-the-blank exercise in which each segment is a rich-text paragraph with a play
 * button and blanks that open a drop-down list of answer choices. localInit reads the media range
 * and answers for each segment from the parser and mixes each blank's answers. It then writes
 * sized blank tags into the segment text, renders it, and places the buttons and true/false
 * pictures over the rendered words before stacking the segments in a scroller. actionPerformed
 * opens or closes the one shared drop-down list and copies the chosen item into the current blank
 * word. checkAnswer, seeAnswer and restart walk the blank words, matching each to its data by the
 * word's name and to its components by names in m_htObjects built from a prefix, the segment
 * number and the blank number.
 */
package torteren.practice;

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

public class FITBSegments extends Practice
{
  // Misc
  protected int m_iCurSeg = -1;
  protected int m_iCurSegm;
  /**
   * Number of blanks per segment, indexed by zero-based segment.
   */
  protected int m_iNumBlanks[];
  /**
   * Count of non-empty answer choices per segment and blank; it bounds the valid entries of
   * m_sAnswers.
   */
  protected int m_iNumItems[][];
  /**
   * Pixel width per blank: the widest tag-free answer in the default font, later increased by the
   * width of the button or picture plus 3.
   */
  protected int m_iBlankSize[][];
  protected RichText m_Segments[];
  protected DropDownList m_DropDownList;
  /**
   * Mixed answer choices per segment and blank, each prefixed with "Correct" or "Incorrect" plus
   * its index, so the correct one can still be found after mixing; for example, "Incorrect2dog"
   * stands for the answer "dog".
   */
  protected String m_sAnswers[][][];
  /**
   * Blank word that the open drop-down list fills; set when the list opens and read when an item
   * is chosen.
   */
  protected Word m_CurBlankWord;

  // Components
  protected Scroller m_Box;
  /**
   * localInit reassigns this to each new copy, so afterwards it holds the last blank's button; the
   * button for each blank is found by name in m_htObjects.
   */
  protected GsButton m_btnPull;                 // Pull Down button
  /**
   * Like m_btnPull, ends up holding the last copy; per-blank pictures are looked up by name.
   */
  protected Picture m_pctT;                     // True feedback
  protected Picture m_pctF;                     // False feedback


  /**
   * Builds the whole exercise once; if the base set-up failed or processLDF returns null it
   * returns early, and m_bCreated stays unset.
   */
  public void localInit()
  {
    String text;
    StringBuffer sbSegment, sbTag;
    int dy = 0, numItems;
    byte buffer[];
    GsButton btnPlay = null;
    FontMetrics fm;

    setAppletName("FITBSegments");
    super.localInit();

    if (!m_bSetUp)
      return;

    m_sLayoutName = "fitbsegm.lddf";
    // The layout buffer is kept and reused below to construct one fresh RichText per segment.
    buffer = processLDF();
    if (buffer == null)
    {
      System.out.println("FITBSegments.init: Initialization error");
      return;
    }

    sbSegment = new StringBuffer();
    sbTag = new StringBuffer();
    Component comp, compWord;

    text = getInstruction();
    if (!text.equals(""))
    {
      RichText inst = (RichText)m_htObjects.get("Instruction");
      add(inst);
      inst.setMargins(5, 10, 5, 10);
      inst.setText(text);
      inst.render(false, false);
      // The instruction is shrunk to its rendered height, and dy records the space saved.
      int prefHeight = inst.getPreferredHeight();
      Dimension size = inst.getSize();
      dy = size.height - prefHeight;
      inst.setSize(size.width, prefHeight);
    }

    m_Box = (Scroller)m_htObjects.get("Box");
    add(m_Box);
    Point loc = m_Box.getLocation();
    // The box moves up by dy so it stays right under the shrunken instruction; dy stays 0 when
    // there is no instruction.
    m_Box.setLocation(loc.x, loc.y - dy);
    m_Box.setMargins(6, 6, 6, 6);

    // Retrieve data from the parser, create the segments
    m_iNumSegments = m_Parser.getValueInt("NumberSegments");
    m_Segments = new RichText[m_iNumSegments];
    m_iNumBlanks = new int[m_iNumSegments];
    m_iMediaSegments = new int[m_iNumSegments][];
    m_iBlankSize = new int[m_iNumSegments][];
    m_iNumItems = new int[m_iNumSegments][];
    m_sAnswers = new String[m_iNumSegments][][];
    int correct = -1;
    String sCor[][][] = new String[m_iNumSegments][][];
    Font font = FontCache.getDefaultFont();
    // These default-font metrics measure answer widths for blank sizing and estimate the list
    // height for the last segment.
    fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
    // Running vertical offset inside the box: each segment is placed at the sum of the heights of
    // the segments before it.
    int curY = 0;
    for (int i = 0; i < m_iNumSegments; i++)
    {
      sbSegment.setLength(0);

    /************** Media parse section  ****************/
      m_iMediaSegments[i] = new int[2];

      // get sound segment index
      int iSeg = m_Parser.getValueInt("Segments\\Segment" + (i + 1)
                                      + "\\MediaControl\\From");
      // The parser returns -1 for this value when it is missing; the entry then keeps its default
      // 0 and only an error is printed.
      if (iSeg != -1)
        m_iMediaSegments[i][0] = iSeg;
      else
        System.err.println("FITBSegments.init: Illegal number of first "
                           + "sound segment \"" + iSeg + "\"");

      iSeg = m_Parser.getValueInt("Segments\\Segment" + (i + 1)
                                  + "\\MediaControl\\To");
      if (iSeg != -1)
        m_iMediaSegments[i][1] = iSeg;
      else
        System.err.println("FITBSegments.init: Illegal number of last "
                           + "sound segment \"" + iSeg + "\"");

    /************** End of media parse section  **********/

    /************** Retrieving blanks data ************/
      m_iNumBlanks[i] = m_Parser.getNumberOfItems("Segments\\Segment"
                        + (i + 1) + "\\Blanks");
      // These arrays are sized to the raw item count; only the non-empty answers are kept further
      // down.
      m_iNumItems[i] = new int[m_iNumBlanks[i]];
      m_iBlankSize[i] = new int[m_iNumBlanks[i]];
      sCor[i] = new String[m_iNumBlanks[i]][];
      m_sAnswers[i] = new String[m_iNumBlanks[i]][];
      String sBlankItems[][] = new String[m_iNumBlanks[i]][];
      for (int k = 0; k < m_iNumBlanks[i]; k++)
      {
        numItems = 0;
        m_iNumItems[i][k] = m_Parser.getNumberOfItems("Segments\\Segment" + (i + 1)
                                                      + "\\Blanks\\Blank" + (k + 1));
        m_iBlankSize[i][k] = 0;
        sBlankItems[k] = new String[m_iNumItems[i][k]];
        for (int j = 0; j < m_iNumItems[i][k]; j++)
        {
          // Item 0 is read from the Correct key and item j from the Incorrectj key, and empty
          // texts are skipped. For example, Correct "cat", Incorrect1 "" and Incorrect2 "dog" give
          // {"Correctcat", "Incorrect2dog"} and numItems 2.
          if (j == 0)
          {
            text = m_Parser.getValue("Segments\\Segment" + (i + 1) + "\\Blanks\\Blank"
                                     + (k + 1) + "\\Correct");
            if (!text.equals(""))
            {
              sBlankItems[k][numItems] = "Correct" + text;
              m_iBlankSize[i][k] = Math.max(m_iBlankSize[i][k], fm.stringWidth(ComUtil.removeTags(text)));
              numItems++;
            }
          }
          else
          {
            text = m_Parser.getValue("Segments\\Segment" + (i + 1) + "\\Blanks\\Blank" + (k + 1)
                                     + "\\Incorrect" + j);
            if (!text.equals(""))
            {
              sBlankItems[k][numItems] = "Incorrect" + j + text;
              m_iBlankSize[i][k] = Math.max(m_iBlankSize[i][k], fm.stringWidth(ComUtil.removeTags(text)));
              numItems++;
            }
          }
        }   // Answers loop
        // Only non-empty answers are counted; they fill the first numItems slots, which the copy
        // below keeps.
        m_iNumItems[i][k] = numItems;
        sCor[i][k] = new String[m_iNumItems[i][k]];
        m_sAnswers[i][k] = new String[m_iNumItems[i][k]];
        for (int m = 0; m < numItems; m++)
          sCor[i][k][m] = sBlankItems[k][m];
      }   // Blanks loop

      // mixObjectsArray fills each m_sAnswers row from sCor; later code finds the correct answer
      // by its "Correct" prefix, not by its position.
      for (int k = 0; k < m_iNumBlanks[i]; k++)
        mixObjectsArray(sCor[i][k], m_sAnswers[i][k]);

      // Copy Segment to RichText
      m_Segments[i] = (RichText)constructFromDescription(buffer, false, "Segment").get("Segment");
      m_Segments[i].setName("Segment" + (i + 1));
      Point location = m_Segments[i].getLocation();
      m_Segments[i].setLocation(location.x, curY);
      m_Segments[i].addActionListener(this);

      int bw, bh, fw, fh, cw, ch;
      bw = bh = fw = fh = cw = ch = 0;
      // The first segment uses the Play button from the layout itself and later segments get
      // copies; each is stored under "Play"+N so it can be found again after rendering.
      if (btnPlay == null)
      {
        btnPlay = (GsButton)m_htObjects.get("Play");
        btnPlay.setName("Play" + (i + 1));
      }
      else
        btnPlay = btnPlay.createCopy("Play" + (i + 1), true);
      m_htObjects.put("Play" + (i + 1), btnPlay);
      m_Segments[i].add(btnPlay);
      btnPlay.addActionListener(this);

      bw = btnPlay.getSize().width;
      bh = btnPlay.getSize().height;

      // Insert button's extent in the text
      sbSegment.append("<OBJECT name=Play" + (i + 1) + " width=" + bw + " height=" + bh + ">");
      sbSegment.append("<SPACE width=5><BLOCKQUOTE>");
      sbSegment.append("<SEGMENT num=1 stylenum=1>");

      for (int k = 0; k < m_iNumBlanks[i]; k++)
      {
        // Place pull down buttons and feedback objects
        if (m_btnPull == null)
        {
          m_btnPull = (GsButton)m_htObjects.get("PullDown");
          // The names join segment and blank numbers with no separator, so segment 2, blank 3
          // gives "PullDown23"; actionPerformed splits this back into digits.
          m_btnPull.setName("PullDown" + (i + 1) + (k + 1));
        }
        else
          m_btnPull = m_btnPull.createCopy("PullDown" + (i + 1) + (k + 1), true);
        comp = m_btnPull;
        m_Segments[i].add(comp);
        m_htObjects.put("PullDown" + (i + 1) + (k + 1), comp);
        m_btnPull.addActionListener(this);

        // bw, bh, fw and fh are overwritten for each blank, so the last blank's sizes are used to
        // widen and place every blank in this segment.
        Dimension size = comp.getSize();
        bw = size.width;
        bh = size.height;

        if (m_pctT == null)
        {
          m_pctT = (Picture)m_htObjects.get("FeedbackT");
          m_pctT.setName("FeedbackT" + (i + 1) + (k + 1));
        }
        else
          m_pctT = m_pctT.createCopy("FeedbackT" + (i + 1) + (k + 1), true);
        m_Segments[i].add(m_pctT);
        m_htObjects.put("FeedbackT" + (i + 1) + (k + 1), m_pctT);

        if (m_pctF == null)
        {
          m_pctF = (Picture)m_htObjects.get("FeedbackF");
          m_pctF.setName("FeedbackF" + (i + 1) + (k + 1));
        }
        else
          m_pctF = m_pctF.createCopy("FeedbackF" + (i + 1) + (k + 1), true);
        m_Segments[i].add(m_pctF);
        m_htObjects.put("FeedbackF" + (i + 1) + (k + 1), m_pctF);

        size = m_pctT.getSize();
        fw = size.width;
        fh = size.height;
      }

      // Insert blanks extents
      text = m_Parser.getValue("Segments\\Segment" + (i + 1) + "\\Text");
      int idx, st = 0, from;
      // Each pass finds the next BLANK tag from st on, copies the text before its '<', and
      // rewrites the tag with a SIZE attribute. For "The <BLANK=2> sat", idx is 5 and from is 4,
      // "The " is copied, st becomes 12, sbTag gets "<BLANK=2", and the number after '=' is 2.
      // Because that number picks the blank, the tags may appear in any order.
      for (int k = 0; k < m_iNumBlanks[i]; k++)
      {
        idx = text.indexOf("BLANK", st);
        from = idx - 1;
        sbSegment.append(text.substring(st, from));
        idx = from;
        st = text.indexOf('>', idx);
        sbTag.append(text.substring(idx, st));
        idx = text.indexOf('=', idx);
        int num = new Integer(text.substring(idx + 1, st)).intValue();
        // Room for the wider of the pull-down button and the feedback picture is added, plus 3
        // pixels; for example, text 60, button 16 and picture 14 give SIZE=79.
        m_iBlankSize[i][num - 1] += Math.max(bw, fw) + 3;
        sbTag.append(" SIZE=" + m_iBlankSize[i][num - 1] + ">");
        sbSegment.append(sbTag.toString());
        sbTag.setLength(0);
        st++;
      }
      // The text after the last blank tag is appended unchanged.
      sbSegment.append(text.substring(st));
      sbSegment.append("</SEGMENT>");
      sbSegment.append("</BLOCKQUOTE>");

      // Set text to RichText and render
      m_Segments[i].setText(sbSegment.toString());
      m_Segments[i].render(false, false);
      int height = m_Segments[i].getPreferredHeight();

      if (i == m_iNumSegments - 1)
      {
        // Leave room for the drop down list of the last blank
        int dh = m_iNumItems[i][m_iNumBlanks[i] - 1] * fm.getHeight() + 10;
        Enumeration elems = m_Segments[i].getWordsOfType(RichText.T_BLANK);
        Word w = null;
        if (elems != null)
        {
          while (elems.hasMoreElements())
          {
            w = (Word)elems.nextElement();
            if (w.getName().equals("" + m_iNumBlanks[i]))
              break;
          }
        }
        height = Math.max(height, w.getLocation().y + w.getSize().height + dh);
      }

      // Only the height changes; the width comes from the layout template.
      m_Segments[i].setSize(m_Segments[i].getSize().width, height);

      curY += height;

      // Locate play buttons
      Enumeration rects = m_Segments[i].getWordsOfType(RichText.T_OBJECT);
      if (rects != null)
      {
        while (rects.hasMoreElements())
        {
          Word w = (Word)rects.nextElement();
          String name = w.getItemName();
          // Only OBJECT words whose item name starts with "Play" move a button, and each button is
          // placed on the box its tag reserved.
          if (name.startsWith("Play"))
          {
            comp = (Component)m_htObjects.get(name);
            comp.setLocation(w.getLocation().x, w.getLocation().y);
            comp.setVisible(true);
          }
        }
      }

      Enumeration elems = m_Segments[i].getWordsOfType(RichText.T_BLANK);
      if (elems != null)
      {
        while (elems.hasMoreElements())
        {
          compWord = (Component)elems.nextElement();
          // Blank words are named by their blank number, such as "2". The pull-down button is
          // right-aligned inside the blank and shown, while the true and false pictures are placed
          // at the same right edge, 3 and 5 pixels below the top, and stay hidden.
          String name = compWord.getName();
          comp = (Component)m_htObjects.get("PullDown" + (i + 1) + name);
          Point pt = compWord.getLocation();
          Dimension size = compWord.getSize();
          comp.setLocation(pt.x + size.width - bw, pt.y + 3);
          comp.setVisible(true);

          comp = (Component)m_htObjects.get("FeedbackT" + (i + 1) + name);
          comp.setLocation(pt.x + size.width - fw, pt.y + 3);

          comp = (Component)m_htObjects.get("FeedbackF" + (i + 1) + name);
          comp.setLocation(pt.x + size.width - fw, pt.y + 5);
        }
      }   // Positioning pull down buttons and feedback pictures

    }     // Segments loop

    // The box fits its content plus margins if that is no taller than the panel space left above a
    // 6-pixel gap, and otherwise takes all of that space. For example, panel 400, box y 100 and
    // curY 200 with margins 6 and 6 give hgt 294 and a box height of 212.
    int hgt = getSize().height - m_Box.getLocation().y - 6;
    Insets ins = m_Box.getMargins();
    if (hgt > curY + ins.top + ins.bottom)
      m_Box.setSize(m_Box.getSize().width, curY + ins.top + ins.bottom);
    else
      m_Box.setSize(m_Box.getSize().width, hgt);

    // Segments are added to the box only after all of them have been laid out and sized.
    for (int i = 0; i < m_iNumSegments; i++)
      m_Box.add(m_Segments[i]);

    // The background spans 10 pixels in from each side, from the top down to 6 pixels below the
    // box.
    m_rcBackground = new Rectangle(10, 0, getSize().width - 20,
                                   m_Box.getLocation().y + m_Box.getSize().height + 6);
    m_bCreated = true;
  }   // localInit

  /**
   * A pull-down click toggles the drop-down list, a list click fills the current blank, and a
   * click on a segment closes an open list; events with other ids go to super.
   */
  public void actionPerformed(ActionEvent event)
  {
    String sCmd = null;
    Object source = event.getSource();
    // sCmd is only set for GsButton sources.
    if (source instanceof GsButton)
      sCmd = event.getActionCommand();

    if (event.getID() == GsButton.BTN_CLICKED && sCmd.startsWith("PullDown"))
    {
      // A pull-down click while a list is open only closes it, so at most one list exists and
      // another click opens the list for the next blank.
      if (m_DropDownList != null)
      {
        m_DropDownList.setVisible(false);
        remove(m_DropDownList);
        m_DropDownList = null;
        m_iCurSeg = -1;
        return;
      }

      // For "PullDown23", the rest is "23": m_iCurSeg becomes 1, blank becomes 2, and the blank
      // word searched for is named "3".
      sCmd = sCmd.substring(8);
      m_iCurSeg = (new Integer(sCmd.substring(0, 1))).intValue() - 1;
      Point pt = m_Box.getLocation();
      Point pt1 = m_Segments[m_iCurSeg].getLocation();
      // pt becomes the segment's origin in this panel's coordinates, so the list can be placed
      // just below the blank word.
      pt.translate(pt1.x, pt1.y);
      int blank = (new Integer(sCmd.substring(1))).intValue() - 1;

      Word w;
      Enumeration elems = m_Segments[m_iCurSeg].getWordsOfType(RichText.T_BLANK);
      w = null;
      if (elems != null)
      {
        while (elems.hasMoreElements())
        {
          w = (Word)elems.nextElement();
          if (w.getName().equals(sCmd.substring(1)))
            break;
        }
      }
      if (w == null)
        return;

      m_CurBlankWord = w;
      m_DropDownList = new DropDownList(getRP());
      m_DropDownList.addActionListener(this);
      m_DropDownList.setDrawBorder(true);
      m_DropDownList.setRoundBorder(true);
      m_DropDownList.setBorderArc(7, 7);
      m_DropDownList.setBorderColor(new Color(55, 38, 105));
      m_DropDownList.setFillFrame(true);
      m_DropDownList.setBackground(Color.white);
      m_DropDownList.setCurBlank(w);

      Font font = FontCache.getDefaultFont();

      FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
      StringBuffer sb = new StringBuffer();
      String s;
      int m, max = 0;
      for (int i = 0; i < m_iNumItems[m_iCurSeg][blank]; i++)
      {
        if (m_sAnswers[m_iCurSeg][blank][i].startsWith("Correct"))
          s = m_sAnswers[m_iCurSeg][blank][i].substring(7);
        else
          s = m_sAnswers[m_iCurSeg][blank][i].substring(10);
        sb.append("<SEGMENT num=" + (i + 1) + " stylenum=3>" + s + "</SEGMENT><BR>");
        if ((m = fm.stringWidth(ComUtil.removeTags(s))) > max)
          max = m;
      }
      m_DropDownList.setText(sb.toString());

      // The list is as wide as the widest answer plus its margins plus 1, but never narrower than
      // the blank; it is rendered at height 200 and then cut to its preferred height.
      m = max + m_DropDownList.getMargins().left + m_DropDownList.getMargins().right + 1;
      if (m < w.getSize().width)
        m = w.getSize().width;

      m_DropDownList.setBounds(pt.x + w.getLocation().x,
                               pt.y + w.getLocation().y + w.getSize().height, m, 200);
      // In AWT, index 0 is the top of the z-order, so the list is painted above the box and its
      // segments.
      add(m_DropDownList, 0);
      m_DropDownList.render(false, false);
      Dimension size = m_DropDownList.getSize();
      m_DropDownList.setSize(size.width, m_DropDownList.getPreferredHeight());
      m_DropDownList.setVisible(true);

      // If the blank already holds an answer, that item is preselected and highlighted in the
      // list.
      if (m_CurBlankWord.getState())
      {
        m_DropDownList.setSelString(m_CurBlankWord.getSelStrIndex());
        m_DropDownList.setStringPaintStyle(m_CurBlankWord.getSelStrIndex(), RichText.PS_HIGHLIGHT, true);
        m_DropDownList.paintString(m_CurBlankWord.getSelStrIndex());
      }
    }
    else if (event.getID() == RichText.RT_MOUSE_CLICKED)
    {
      // An item was chosen from the drop down list
      if (source instanceof DropDownList)
      {
        // The event's low parameter carries the clicked list Word; its text goes into the blank,
        // and state true marks the blank as answered.
        Word w = (Word)((MPEvent)event).getParamLow();
        if (w != null)
        {
          m_CurBlankWord.setText(w.getText());
          m_CurBlankWord.setState(true);
          m_CurBlankWord.setPaintStyle(RichText.PS_NORMAL);
          m_CurBlankWord.repaint();
          m_DropDownList.setVisible(false);
          remove(m_DropDownList);
          m_DropDownList = null;
        }
      }
      // A click on a segment closes an open drop down list
      else if (((RichText)source).getName().startsWith("Segment"))
      {
        int m = (new Integer(((RichText)source).getName().substring(7))).intValue();
        if (m_DropDownList != null)
        {
          m_DropDownList.setVisible(false);
          remove(m_DropDownList);
          m_DropDownList = null;
          m_iCurSeg = -1;
          return;
        }
      }
    }
    else
      super.actionPerformed(event);
  }

  /**
   * With bFbk false, each answered blank is graded and the segments are disabled; with bFbk true,
   * wrong answers are cleared and everything is re-enabled so the user can try again.
   */
  public void checkAnswer(boolean bFbk)
  {
    Component comp;

    if (m_DropDownList != null)
    {
      m_DropDownList.setVisible(false);
      remove(m_DropDownList);
      m_DropDownList = null;
      m_iCurSeg = -1;
    }

    if (!bFbk)
    {
      for (int i = 0; i < m_iNumSegments; i++)
      {
        Enumeration elems = m_Segments[i].getWordsOfType(RichText.T_BLANK);
        if (elems != null)
        {
          while (elems.hasMoreElements())
          {
            Word w = (Word)elems.nextElement();
            int n = (new Integer(w.getName())).intValue() - 1;
            if (w.getState())
            {
              // The correct text is the first answer with a "Correct" prefix, with the prefix and
              // tags removed; it is compared to the blank's text with equals.
              String s = null;
              for (int k = 0; k < m_iNumItems[i][n]; k++)
              {
                if (m_sAnswers[i][n][k].startsWith("Correct"))
                {
                  s = m_sAnswers[i][n][k].substring(7);
                  s = ComUtil.removeTags(s);
                  break;
                }
              }
              // An answered blank hides its pull-down and shows either the true or the false
              // picture; an unanswered blank keeps a disabled pull-down.
              comp = (Component)m_htObjects.get("PullDown" + (i + 1) + (n + 1));
              comp.setVisible(false);
              if (w.getText().equals(s))
              {
                comp = (Component)m_htObjects.get("FeedbackT" + (i + 1) + (n + 1));
                comp.setVisible(true);
              }
              else
              {
                comp = (Component)m_htObjects.get("FeedbackF" + (i + 1) + (n + 1));
                comp.setVisible(true);
              }

              if (!m_bUserAct)       // Adding credit for this activity once
                m_bUserAct = true;
            }
            else
            {
              comp = (Component)m_htObjects.get("PullDown" + (i + 1) + (n + 1));
              ((GsButton)comp).setEnabledSt(false);
            }
          }
        }
        m_Segments[i].setEnabled(false);
      }
    }
    else
    {
      // Correct answers stay, and only their true picture is hidden; wrong answers are emptied and
      // lose their false picture and selection index.
      for (int i = 0; i < m_iNumSegments; i++)
      {
        Enumeration elems = m_Segments[i].getWordsOfType(RichText.T_BLANK);
        if (elems != null)
        {
          while (elems.hasMoreElements())
          {
            Word w = (Word)elems.nextElement();
            if (w.getState())
            {
              int n = (new Integer(w.getName())).intValue() - 1;
              String s = null;
              for (int k = 0; k < m_iNumItems[i][n]; k++)
              {
                if (m_sAnswers[i][n][k].startsWith("Correct"))
                {
                  s = m_sAnswers[i][n][k].substring(7);
                  s = ComUtil.removeTags(s);
                  break;
                }
              }
              if (w.getText().equals(s))
              {
                comp = (Component)m_htObjects.get("FeedbackT" + (i + 1) + (n + 1));
                comp.setVisible(false);
              }
              else
              {
                w.setState(false);
                w.setText("");
                w.setSelStrIndex(-1);
                w.setPaintStyle(RichText.PS_NORMAL);
                w.repaint();
                comp = (Component)m_htObjects.get("FeedbackF" + (i + 1) + (n + 1));
                comp.setVisible(false);
              }
            }   // StateChecking
          }
        }
        // The loop goes by blank count, not by blank word, so every pull-down made in localInit is
        // re-enabled and shown.
        for (int k = 0; k < m_iNumBlanks[i]; k++)
        {
          comp = (Component)m_htObjects.get("PullDown" + (i + 1) + (k + 1));
          ((GsButton)comp).setEnabledSt(true);
          comp.setVisible(true);
        }
        m_Segments[i].setEnabled(true);
      }
    }     // Feedback selection
  }

  /**
   * With reset true this only calls restart; otherwise each blank shows its correct answer, its
   * pull-down is hidden, and each segment is disabled.
   */
  public void seeAnswer(boolean reset)
  {
    Component comp;
    if (!reset)
    {
      if (m_DropDownList != null)
      {
        m_DropDownList.setVisible(false);
        remove(m_DropDownList);
        m_DropDownList = null;
        m_iCurSeg = -1;
      }
      for (int i = 0; i < m_iNumSegments; i++)
      {
        Enumeration elems = m_Segments[i].getWordsOfType(RichText.T_BLANK);
        if (elems != null)
        {
          while (elems.hasMoreElements())
          {
            Word w = (Word)elems.nextElement();
            int n = (new Integer(w.getName())).intValue() - 1;
            String s = null;
            for (int k = 0; k < m_iNumItems[i][n]; k++)
            {
              if (m_sAnswers[i][n][k].startsWith("Correct"))
              {
                s = m_sAnswers[i][n][k].substring(7);
                s = ComUtil.removeTags(s);
                break;
              }
            }
            // An answered blank is only rewritten when its text differs, and an empty blank is
            // filled and marked as answered.
            if (w.getState())
            {
              if (!w.getText().equals(s))
                w.setText(s);
            }
            else
            {
              w.setText(s);
              w.setState(true);
            }

            // PS_SELECTED marks blanks shown by "see answer", as opposed to PS_NORMAL for user
            // input.
            w.setPaintStyle(RichText.PS_SELECTED);
            w.repaint();
            comp = (Component)m_htObjects.get("PullDown" + (i + 1) + (n + 1));
            comp.setVisible(false);
          }
        }
        m_Segments[i].setEnabled(false);
      }
    }
    else restart();
  }

  /**
   * Closes any open list, empties the answered blanks, hides all pictures, and restores the
   * pull-downs; the mixed order in m_sAnswers stays the same.
   */
  public void restart()
  {
    if (m_DropDownList != null)
    {
      m_DropDownList.setVisible(false);
      remove(m_DropDownList);
      m_DropDownList = null;
      m_iCurSeg = -1;
    }
    for (int i = 0; i < m_iNumSegments; i++)
    {
      Enumeration elems = m_Segments[i].getWordsOfType(RichText.T_BLANK);
      if (elems != null)
      {
        while (elems.hasMoreElements())
        {
          Word w = (Word)elems.nextElement();
          // Only answered blanks are reset and repainted; empty ones are already in this state.
          if (w.getState())
          {
            w.setState(false);
            w.setText("");
            w.setSelStrIndex(-1);
            w.setPaintStyle(RichText.PS_NORMAL);
            w.repaint();
          }
        }
      }     // Clearing all blanks
      // The components are looked up by blank count, which matches the names created for each
      // blank in localInit.
      for (int j = 0; j < m_iNumBlanks[i]; j++)
      {
        // Clearing feedback
        Component comp = (Component)m_htObjects.get("FeedbackT" + (i + 1) + (j + 1));
        comp.setVisible(false);
        comp = (Component)m_htObjects.get("FeedbackF" + (i + 1) + (j + 1));
        comp.setVisible(false);

        // Resetting pull down buttons
        comp = (Component)m_htObjects.get("PullDown" + (i + 1) + (j + 1));
        ((GsButton)comp).setEnabledSt(true);
        comp.setVisible(true);
      }   // Feedback clearing and pull down resetting
      m_Segments[i].setEnabled(true);
    }
  }
}
