/*
 * Builds a drag-and-drop exercise in which the user puts sentences into the right order inside a
 * scrolling Box. init reads the layout and parser values and creates one draggable Answer per
 * non-empty sentence record, each with a true and a false feedback picture. It also fixes one cell
 * rectangle per row in m_SentRect. m_Items maps each cell index to the Answer now in it, and each
 * Answer's name carries its correct 1-based row. Drag events reach actionPerformed: START_DRAG
 * records m_iDragInd, CAN_DROP and canDrop track the hovered cell in m_iOverInd, and DROP calls
 * drop, which shifts the items between those two indices. The Box paints its children, then calls
 * back drawNumbers and drawAnswersShadow; every other method depends on the arrays that init
 * builds.
 */
package eweb.practice;

import com.calbeza.customawt.event.MPEvent;
import com.calbeza.customawt.picture.Picture;
import com.calbeza.customawt.scroller.Scroller;
import com.calbeza.customawt.text.Answer;
import com.calbeza.customawt.text.FontCache;
import com.calbeza.customawt.text.RichText;
import com.calbeza.io.IResourceProvider;
import com.calbeza.io.tdparser.TDParser;
import com.calbeza.util.ComUtil;

import java.awt.Color;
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

/**
* This class handles drag'n'drop activity where user should place
* sentences in a box in order implied by some context (story).
*/
public class SeqSentences extends Practice
{
  /**
   * A Scroller that, after painting its children, draws the row numbers and cell shadows from the
   * outer practice's state, clipped to the area inside its margins.
   */
  class Box extends Scroller
  {
    final SeqSentences mySentences;

    Box(SeqSentences sentences, IResourceProvider rp )
    {
      super(rp);

      mySentences = sentences;
    }

    public void paint( Graphics g )
    {
      super.paint(g);

      // The clip is saved here and restored after the callbacks, so the margin clip set below does
      // not narrow whatever later paints with the same Graphics.
      Rectangle prevClip = g.getClipBounds();

      Insets insets = getMargins();
      g.clipRect(insets.left, insets.top,
              getSize().width - insets.left - insets.right,
              getSize().height - insets.top - insets.bottom);

      mySentences.drawNumbers(g);
      mySentences.drawAnswersShadow(g);

      g.setClip(prevClip);
    }

    /**
    * Repaints the number column after events of type 1500.
    */
    public void actionPerformed(ActionEvent ev)
    {
      if (ev.getID() == 1500)
      {
        super.actionPerformed(ev);

        // Repaint the area near left border where the cell numbers are drawn.
        repaint(0, 0, 20, getSize().height);
      }
      else
      {
        super.actionPerformed(ev);
      }
    }
  };

  /**
   * Count of non-empty sentence records; it sets the length of every per-row array built in init.
   */
  protected int m_iNumRecords = 0;
  /**
   * Cell currently under the pointer during a drag, or -1 for none; drawNumbers paints that row's
   * number in the selection colour.
   */
  protected int m_iOverInd = -1;
  /**
   * Cell index of the item being dragged, or -1 when there is no drag; drawAnswersShadow skips
   * that cell's shadow.
   */
  protected int m_iDragInd = -1;
  /**
   * m_Sentences keeps creation order, with index j holding "Sentence(j+1)"; m_Items is indexed by
   * cell and holds the current arrangement.
   */
  protected Answer[] m_Sentences, m_Items;
  /**
   * Fixed cell rectangles in Box content coordinates; they stay put while items move between
   * cells.
   */
  protected Rectangle[] m_SentRect;
  /**
   * After init these fields only hold the last copies made; the per-row pictures are looked up in
   * m_htObjects under "FeedbackT<n>" and "FeedbackF<n>".
   */
  protected Picture m_pctT, m_pctF;
  protected Box m_Box;
  /**
   * m_pBoxLoc converts pointer points into Box coordinates; m_pNumbers holds the top-left point of
   * each row number.
   */
  protected Point m_pBoxLoc, m_pNumbers[];


  /**
  * Called by <code>PracticeManager</code> before <code>init</code> is called.
  */
  public SeqSentences(PracticeManager pm)
  {
    m_PM = pm;
  }


  /**
  * Init the practice.
  * Parse layout file, initialize padding containers and instructions.
  */
  public boolean init()
  {
    // init refuses to run unless m_bSetUp is already set.
    if (!m_bSetUp) return false;

    m_sPracticeName = "SeqSentences";

    super.init();

    m_sLayoutName = "seqsentences.lddf";

    byte[] laybuf = processLDF();

    if (laybuf == null)
    {
      System.out.println("SeqSentences.init: Initialization error");
      return false;
    }

    Dimension size;
    int yShift = 0, bottomInset = 0;
    StringBuffer sb = new StringBuffer();
    String str = null;

    // Display instructions
    str = getInstruction();

    // An empty instruction string means no instruction object is added and yShift stays 0.
    if (!str.equals(""))
    {
      RichText instr = (RichText)m_htObjects.get("Instruction");
      add(instr);
      instr.setMargins(5, 10, 5, 10);
      instr.setText(str);
      instr.render(false, false);
      bottomInset = instr.getPreferredHeight();
      size = instr.getSize();
      // yShift is how much the instruction shrinks, e.g. a height of 120 with a preferred height
      // of 40 gives 80, and the Box is then moved up by 80.
      yShift = size.height - bottomInset;
      instr.setSize(size.width, bottomInset);
    }

    TDParser tdp = new TDParser();
    int x, y, w, h,  i, j;

    // Parse layout file
    tdp.setStream(laybuf);

    // Box
    m_Box = new Box(this, m_PM.getRP());

    str = "Box\\Obj_0\\";
    x = tdp.getValueInt(str + "x", 0);
    y = tdp.getValueInt(str + "y", 0);
    w = tdp.getValueInt(str + "width", 0);
    h = tdp.getValueInt(str + "height", 0);
    m_Box.setLocation(x, y);
    m_Box.setSize(w, h);
    m_Box.setName(tdp.getValue(str + "Name", "Not defined"));
    m_Box.setVisible(tdp.getValue(str + "Visible", "true").equals("true"));
    m_Box.setEnabled(tdp.getValue(str + "Enabled", "true").equals("true"));
    m_Box.setVSGraphics(tdp.getValue(str + "VSGraphics", ""));
    m_Box.setVZipArchive(tdp.getValue(str + "VSArchive", ""));
    // The colour value is parsed as a decimal integer RGB; text that isn't a decimal integer
    // throws NumberFormatException.
    str = tdp.getValue(str + "BackColor", "");
    if (!str.equals("")) m_Box.setBackground(new Color(Integer.valueOf(str).intValue()));
    // str was overwritten by the BackColor value, so the key path must be rebuilt here.
    str = "Box\\Obj_0\\BorderColor";
    str = tdp.getValue(str, "");
    if (!str.equals("")) m_Box.setBorderColor(new Color(Integer.valueOf(str).intValue()));

    add(m_Box);

    // Update location, because instructions may have shifted it
    m_pBoxLoc = m_Box.getLocation();
    m_pBoxLoc.y -= yShift;
    m_Box.setLocation(m_pBoxLoc);

    m_Box.setMargins(6, 6, 6, 6);

    int d, sen;
    int maxwidth = 0;

    // Number of possible answers
    int possibleans = m_Parser.getValueInt("NumberRows");

    // Possible sentences
    String[] Sentences = new String[possibleans];

    // Parse statements
    str = null;
    Font f = FontCache.getDefaultFont();
    FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(f);

    // Records are numbered 1 to NumberRows, and empty ones are skipped while the rest are packed
    // together. E.g. if only records 1 and 3 have text, they become Sentences[0] and [1], named
    // Sentence1 and Sentence2, and correctness uses this packed order.
    for (i = 0; i < possibleans; i++)
    {
      sen = i + 1;
      str = m_Parser.getValue("Records\\Record" + sen + "\\Sentence");

      if (str.equals("")) continue;

      Sentences[m_iNumRecords] = str;
      m_iNumRecords++;

      maxwidth = Math.max(maxwidth, fm.stringWidth(ComUtil.removeTags(str)));
    }

    m_Sentences = new Answer[m_iNumRecords];
    m_pNumbers = new Point[m_iNumRecords];

    int padx = 20, pady = 10, top = 0, left = 0, bot = 10;
    int cellheight = 0, cellwidth;

    Color normalcolor = new Color(tdp.getValueInt("AnswerNormalBorderColor", 0));
    Color hicolor = new Color(tdp.getValueInt("AnswerHighlightBorderColor", 0));
    m_clrSelCol = new Color(tdp.getValueInt("AnswerSelectedBorderColor", 0));

    Insets winsets = m_Box.getMargins();
    // Cell width is the Box's inner width minus 20 pixels.
    cellwidth = m_Box.getSize().width - winsets.left - winsets.right - 20;
    // The first render uses the panel height, so only the width limits the layout; the real height
    // is set in the second loop.
    int initheight = getSize().height;

    y = top;

    for (j = 0; j < m_iNumRecords; j++)
    {
      sb.setLength(0);

      Answer ansSentence = new Answer(m_PM.getRP());

      m_Sentences[j] = ansSentence;

      ansSentence.setName("Sentence" + (j + 1));

      ansSentence.setCanBeDragged(true);
      ansSentence.setFillFrame(true);
      ansSentence.setBackground(m_clrBackground);
      ansSentence.setDrawBorder(true);
      ansSentence.setNormalBorderColor(normalcolor);
      ansSentence.setHighlightBorderColor(hicolor);
      ansSentence.setSelectedBorderColor(m_clrSelCol);
      ansSentence.setBorderColor(normalcolor);

      ansSentence.addActionListener(this);
      ansSentence.addActionListener(m_Box);

      // The first row renames the layout's FeedbackT picture, and each later row copies the
      // previous one; every row's picture is registered under its row number.
      if (m_pctT == null)
      {
        m_pctT = (Picture)m_htObjects.get("FeedbackT");
        m_pctT.setName("FeedbackT" + (j+1));
      }
      else
        m_pctT = m_pctT.createCopy("FeedbackT" + (j+1), true);

      m_htObjects.put("FeedbackT" + (j+1), m_pctT);

      d = m_pctT.getSize().width;
      h = m_pctT.getSize().height;

      if (m_pctF == null)
      {
        m_pctF = (Picture)m_htObjects.get("FeedbackF");
        m_pctF.setName("FeedbackF" + (j+1));
      }
      else
        m_pctF = m_pctF.createCopy("FeedbackF" + (j+1), true);

      m_htObjects.put("FeedbackF" + (j+1), m_pctF);

      // x = 10 + 0 + picture width + 15, e.g. a 16-pixel-wide picture gives 41; the second loop
      // reuses the value from the last row.
      x = pady +
          left + d + 15;
      ansSentence.setBounds(x, y,
                            cellwidth - x,
                            initheight);

      // Add tags for plain text
      sb.append("<SEGMENT num=1 stylenum=7>" + Sentences[j] + "</SEGMENT>");

      ansSentence.setText(sb.toString());
      ansSentence.render(false, false);

      // All cells share the tallest preferred height, so any item fits any cell when items swap.
      cellheight = Math.max(cellheight, ansSentence.getPreferredHeight());
    }

    m_SentRect = new Rectangle[m_iNumRecords];
    m_Items = new Answer[m_iNumRecords];

    // Second pass: places the rows at an even pitch of cellheight + 13, starting at y = 0, and
    // puts the number and feedback pictures beside each row.
    for (j = 0; j < m_iNumRecords; j++)
    {
      Answer ansSentence = m_Sentences[j];

      ansSentence.setBounds(x, y,
                            cellwidth - x,
                            cellheight);

      m_pNumbers[j] = new Point(pady, winsets.top + y + 6);

      m_pctT = (Picture)m_htObjects.get("FeedbackT" + (j+1));
      m_pctT.setLocation(padx + left, y + bot - 2);

      m_pctF = (Picture)m_htObjects.get("FeedbackF" + (j+1));
      m_pctF.setLocation(padx + left, y + bot - 2);

      y += cellheight + bot + 3;
    }

    // d is the room left in the panel below the Box's top, less 6 pixels.
    d = getSize().height - m_pBoxLoc.y - 6;

    // Removes the gap added after the last row, so y becomes the total height of the content.
    y -= bot + 3;

    // If the content fits, the Box shrinks to content plus margins plus 3; otherwise it takes all
    // the available height and scrolls.
    if (d > y + winsets.top + winsets.bottom + 3)
      m_Box.setSize(m_Box.getSize().width,
                   y + winsets.top + winsets.bottom + 3);
    else
      m_Box.setSize(m_Box.getSize().width, d);

    for (j = 0; j < m_iNumRecords; j++)
    {
      m_Box.add(m_Sentences[j]);
      m_Sentences[j].setFirstParent();
      // The bounds are copied so that later moves of the Answer leave the cell rectangle
      // unchanged.
      m_SentRect[j] = new Rectangle(m_Sentences[j].getBounds());

      m_pctT = (Picture)m_htObjects.get("FeedbackT" + (j+1));
      m_Box.add(m_pctT);

      m_pctF = (Picture)m_htObjects.get("FeedbackF" + (j+1));
      m_Box.add(m_pctF);
    }

    // Every m_Items slot is then given cell j and moved to rectangle j, so cell number and m_Items
    // index agree after init.
    mixObjectsArray(m_Sentences, m_Items);

    for (j = 0; j < m_iNumRecords; j++)
    {
      m_Items[j].setCellNumber(j);
      m_Items[j].setLocation(m_SentRect[j].getLocation());
    }

    m_rcBackground = new Rectangle(pady, 0,
                                   getSize().width - 20,
                                   m_Box.getBounds().y + m_Box.getBounds().height + 6);

    return true;
  }


  /**
  * Called every time <code>check</code> button is pressed by user.
  * Shows feedback and locks the answers if bReset is false,
  * hides feedback and unlocks the answers otherwise.
  *
  * @param bReset boolean
  */
  public void checkAnswer(boolean bReset)
  {
    Answer temp = null;
    int answerind;

    if (!bReset)
    {
      for (int i = 0; i < m_iNumRecords; i++)
      {
        String str = m_Items[i].getName();
        // Names have the form "Sentence<n>", and substring(8) skips those eight letters, so
        // "Sentence3" yields 3, its correct 1-based row.
        answerind = new Integer(str.substring(8)).intValue();

        // E.g. Sentence3 in cell index 2 gives 3 == 2 + 1, so FeedbackT3 is shown; in any other
        // cell FeedbackF3 is shown.
        if (answerind == m_Items[i].getCellNumber() + 1)
          ((Picture)m_htObjects.get("FeedbackT" + answerind)).setVisible(true);
        else
          ((Picture)m_htObjects.get("FeedbackF" + answerind)).setVisible(true);

        if (!m_bUserAct) m_bUserAct = true;

        m_Items[i].setCanBeDragged(false);
        m_Items[i].setEnabled(false);
      }

      return;
    }

    // Reset repeats the same test, so it hides the picture that the check path showed, since the
    // answers were locked in between.
    for (int i = 0; i < m_iNumRecords; i++)
    {
      String str = m_Items[i].getName();
      answerind = new Integer(str.substring(8)).intValue();

      if (answerind == m_Items[i].getCellNumber() + 1)
        ((Picture)m_htObjects.get("FeedbackT" + answerind)).setVisible(false);
      else
        ((Picture)m_htObjects.get("FeedbackF" + answerind)).setVisible(false);

      m_Items[i].setCanBeDragged(true);
      m_Items[i].setEnabled(true);
    }
  }


  /**
  * Called by <code>Box.paint</code> to show shadow for each answer.
  */
  void drawAnswersShadow(Graphics g)
  {
    final Color ANSWER_SHADOW_COLOR = new Color(223, 223, 211);

    Color oldcol = g.getColor();

    g.setColor(ANSWER_SHADOW_COLOR);

    Point scp = m_Box.getScrollPosition();

    // Shadows follow the fixed cell rectangles, not the items, and are offset by the vertical
    // scroll only.
    for (int j = 0; j < m_iNumRecords; j++)
    {
      if (j != m_iDragInd)
      {
        // Answer shadow
        g.fillRect(m_SentRect[j].x + 3, m_SentRect[j].y + m_SentRect[j].height - scp.y, m_SentRect[j].width, 3);
        g.fillRect(m_SentRect[j].x + m_SentRect[j].width, m_SentRect[j].y - scp.y + 3, 3, m_SentRect[j].height);
      }
    }

    g.setColor(oldcol);
  }


  /**
  * Highlights the cell under the pointer; returns true if there is one.
  */
  protected boolean canDrop(Object sSrc, Point mousep)
  {
    Point scp = m_Box.getScrollPosition();
    // Adding the scroll offset turns the Box-relative point into content coordinates, which is the
    // system m_SentRect uses.
    Point p = new Point(mousep.x + scp.x, mousep.y + scp.y);

    for (int i = 0; i < m_iNumRecords; i++)
    {
      // Cell rectangles are used to find the cell under the pointer
      if (m_SentRect[i].contains(p))
      {
        // The highlight changes only on entering a new cell other than the dragged one's, and the
        // previously hovered cell is reset.
        if (i != m_iDragInd && i != m_iOverInd)
        {
          m_Items[i].setSelectedBorder();

          if (m_iOverInd != -1) m_Items[m_iOverInd].setNormalBorder();
        }

        m_iOverInd = i;

        return true;
      }
    }

    // When the pointer is over no cell, the old highlight is cleared, unless that cell is the one
    // being dragged.
    if (m_iOverInd != -1 && m_iOverInd != m_iDragInd)
      m_Items[m_iOverInd].setNormalBorder();

    m_iOverInd = -1;

    return false;
  }


  /**
  * Called by children (answers, <code>checkAnswer</code> button).
  */
  public void actionPerformed(ActionEvent ev)
  {
    if (ev.getID() == Answer.START_DRAG)
    {
      // Drag started
      Answer targ = (Answer)ev.getSource();

      // The cell number equals the item's m_Items index, so drop uses it as an array index.
      m_iDragInd = targ.getCellNumber();

      Rectangle r = targ.getBounds();
      // The 3 extra pixels cover the shadow drawn at the item's old place.
      repaint(r.x, r.y, r.width + 3, r.height + 3);
    }
    else if (ev.getID() == Answer.STOP_DRAG)
    {
      // Drag stopped
      boolean correct = ((Boolean)((MPEvent)ev).getParamLow()).booleanValue();

      // A false parameter means no valid drop took place, so the answer goes back to its own cell.
      if (!correct)
      {
        Answer targ = (Answer)ev.getSource();
        Rectangle r = targ.getBounds();
        Container cont = targ.getParent();
        cont.remove(targ);
        cont.repaint(r.x, r.y, r.width, r.height);

        // Put the answer back into its cell
        Point p = m_SentRect[targ.getCellNumber()].getLocation();

        Point scp = m_Box.getScrollPosition();
        Insets ins = m_Box.getMargins();

        p.x -= (scp.x + ins.left);
        p.y -= (scp.y + ins.top);

        targ.setLocation(p);

        m_Box.add(targ);

        m_iDragInd = -1;

        r = targ.getBounds();
        m_Box.repaint(0, r.y, r.width + 3, r.height + 3);
      }
    }
    else if (ev.getID() == Answer.CAN_DROP)
    {
      // One of answers was dragged into box borders
      boolean flow = true;
      // The event's Point is copied before being shifted into Box coordinates, so the event's own
      // value stays unchanged.
      Point p = new Point((Point)((MPEvent)ev).getParamLow());

      p.x -= m_pBoxLoc.x;
      p.y -= m_pBoxLoc.y;

      // Highlight the cell under the pointer
      if (m_Box.contains(p))
      {
        // Every branch repaints the same 20-pixel number strip, so the number's highlight colour
        // follows the pointer.
        flow = canDrop(ev.getSource(), p);

        if (flow)
          m_Box.repaint(0, 0, 20, getSize().height);
        else
          m_Box.repaint(0, 0, 20, getSize().height);
      }
      else
      {
        m_Box.repaint(0, 0, 20, getSize().height);
      }

      ((Answer)ev.getSource()).setProcessed(true);
    }
    else if (ev.getID() == Answer.DROP)
    {
      // One of answers was dropped into box borders
      Point p = new Point((Point)((MPEvent)ev).getParamLow());

      p.x -= m_pBoxLoc.x;
      p.y -= m_pBoxLoc.y;

      // canDrop sets m_iOverInd, which drop needs, so it must run before drop.
      if (m_Box.contains(p) && canDrop(ev.getSource(), p))
      {
        m_Items[m_iOverInd].setNormalBorder();
        drop(ev.getSource(), p);
        m_iOverInd = -1;
      }
    }
    else
      super.actionPerformed(ev);
  }


  /**
  * Place children at the initial position.
  */
  public void restart()
  {
    Answer targ = null;

    // Builds a new arrangement, then puts item i in cell i, hides both pictures, resets segment 1
    // to normal style and unlocks the item.
    mixObjectsArray(m_Sentences, m_Items);

    Point scp = m_Box.getScrollPosition();

    String str = null;
    int answerind = 0;
    Point p = null;

    for (int i = 0; i < m_iNumRecords; i++)
    {
      str = m_Items[i].getName();
      answerind = new Integer(str.substring(8)).intValue();
      ((Picture)m_htObjects.get("FeedbackT" + answerind)).setVisible(false);
      ((Picture)m_htObjects.get("FeedbackF" + answerind)).setVisible(false);

      m_Items[i].setCellNumber(i);

      p = m_SentRect[i].getLocation();
      p.y -= scp.y;
      m_Items[i].setLocation(p);

      m_Items[i].paintSegment(1, RichText.PS_NORMAL);
      m_Items[i].setSegmPermPaintStyle(1, RichText.PS_NORMAL);

      m_Items[i].setCanBeDragged(true);
      m_Items[i].setEnabled(true);
    }
  }


  /**
  * Called every time on <code>seeanswer</code> button is pressed by user.
  * Places children in the correct order and locks them if bRestart is false,
  * else restarts the practice.
  */
  public void seeAnswer(boolean bRestart)
  {
    Point scp = m_Box.getScrollPosition();
    int ind = 0;
    String str = null;

    if (!bRestart)
    {
      for (int i = 0; i < m_iNumRecords; i++)
      {
        str = m_Items[i].getName();
        ind = new Integer(str.substring(8)).intValue();

        // E.g. Sentence3 moves to cell rectangle 2; m_Items itself is not reordered, so its index
        // and the cell number differ until restart.
        Point p = m_SentRect[ind - 1].getLocation();
        p.y -= scp.y;
        m_Items[i].setLocation(p);

        m_Items[i].setCellNumber(ind - 1);

        m_Items[i].paintSegment(1, RichText.PS_SELECTED);

        m_Items[i].setCanBeDragged(false);
        m_Items[i].setEnabled(false);
      }

      return;
    }

    restart();
  }


  /**
  * Release captured Component (setParent)
  */
  protected void drop(Object sSrc, Point mousep)
  {
    Answer target = null;

    Point scp = m_Box.getScrollPosition();

    // Shift bottom siblings
    if (m_iDragInd > m_iOverInd)
    {
      for (int i = m_iDragInd; i > m_iOverInd; i--)
      {
        m_Items[i] = m_Items[i - 1];
        m_Items[i].setCellNumber(i);
        Point loc = m_SentRect[i].getLocation();
        loc.x -= scp.x;
        loc.y -= scp.y;
        m_Items[i].setLocation(loc);
      }
    }
    else // Shift top siblings
    {
      for (int i = m_iDragInd; i < m_iOverInd; i++)
      {
        m_Items[i] = m_Items[i + 1];
        m_Items[i].setCellNumber(i);
        Point loc = m_SentRect[i].getLocation();
        loc.x -= scp.x;
        loc.y -= scp.y;
        m_Items[i].setLocation(loc);
      }
    }

    // Place dragged item
    target = (Answer)sSrc;
    // The shift has freed the target cell, so the dragged item takes it.
    m_Items[m_iOverInd] = target;
    target.stopDrag(true);

    Rectangle r = target.getBounds();
    Container cont = target.getParent();
    cont.remove(target);
    cont.repaint(r.x, r.y, r.width, r.height);

    // Put the answer into the target cell
    Point p = m_SentRect[m_iOverInd].getLocation();

    Insets ins = m_Box.getMargins();

    p.x -= (scp.x + ins.left);
    p.y -= (scp.y + ins.top);

    target.setLocation(p);

    m_Box.add(target);

    target.setCellNumber(m_iOverInd);

    // These are the bounds of the item now in the dragged item's old cell, and they set the row
    // range repainted below.
    r = m_Items[m_iDragInd].getBounds();

    // Cleared before the repaint, so that cell's shadow is drawn again.
    m_iDragInd = -1;

    // Redraw children in new positions
    m_Box.repaint(0, r.y, r.width + 3, r.height + 3);
  }


  /**
  * draw numbers
  */
  public void drawNumbers(Graphics g)
  {
    Color oldcol = g.getColor();

    final Color NUMBERS_COLOR = new Color(102, 102, 102);

    Font f = FontCache.getDefaultFont();

    Toolkit tool = Toolkit.getDefaultToolkit();
    int ascent = tool.getFontMetrics(f).getAscent();

    g.setFont(f);

    Point scp = m_Box.getScrollPosition();

    // Numbers 1 to n stay with the rows; only the hovered row's number takes the selection colour.
    for (int i = 0; i < m_iNumRecords; i++)
    {
      if (i == m_iOverInd)
        g.setColor(m_clrSelCol);
      else
        g.setColor(NUMBERS_COLOR);

      // Each stored point is the top of the text, so the ascent is added to get the baseline, and
      // the vertical scroll is subtracted.
      g.drawString("" + (i+1), m_pNumbers[i].x, m_pNumbers[i].y + ascent - scp.y);
    }

    g.setColor(oldcol);
  }
};
