package torteren.practice;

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

/**
 * Exercise where the learner presses a check button beside each statement they think is true;
 * every statement sits in one RichText segment, and record i uses segment i + 1.
 */
public class MarkTheTrue extends Practice
{
  protected boolean[] m_bIsCorrect;
  protected int m_iNumRecords;
  protected String[] m_sRecords;

  protected RichText m_Text;
  protected GsButton m_Btn;
  protected Picture m_pctT;
  protected Picture m_pctF;
  protected Scroller m_Box;

  /**
   * bAllow false shows the result and locks the input: a true mark on a pressed true record, a
   * false mark on a pressed wrong one or on an unpressed true one. bAllow true hides those marks,
   * releases wrong presses and unlocks the controls, keeping correct presses.
   */
  public void checkAnswer (boolean bAllow)
  {
    GsButton Btn = null;
    Picture pct = null;

    if (bAllow)
    {
      m_Text.setEnabled(true);
      for (int i = 0;  i < m_iNumRecords;  i++)
      {
        Btn = (GsButton) m_htObjects.get("Button" + i);
        Btn.setEnabled(true, true);
        if (Btn.isPressed())
        {
          if (m_bIsCorrect[i])
            ((Picture) m_htObjects.get("FeedbackT" + i)).setVisible(false);
          else
          {
            Btn.setPressed(false, false, true);
            ((Picture) m_htObjects.get("FeedbackF" + i)).setVisible(false);
            m_Text.paintSegment(i + 1, RichText.PS_NORMAL);
            m_Text.setSegmPermPaintStyle(i + 1, RichText.PS_NORMAL);
          }
        }
        else
          if (m_bIsCorrect[i])
          {
            ((Picture) m_htObjects.get("FeedbackF" + i)).setVisible(false);
            m_Text.paintSegment(i + 1, RichText.PS_NORMAL);
            m_Text.setSegmPermPaintStyle(i + 1, RichText.PS_NORMAL);
          }
      }
    }
    else
    {
      for (int i = 0;  i < m_iNumRecords;  i++)
      {
        Btn = (GsButton) m_htObjects.get("Button" + i);
        if (Btn.isPressed())
        {
          if (m_bIsCorrect[i])
          {
            pct = (Picture) m_htObjects.get("FeedbackT" + i);
            pct.setVisible(true);
          }
          else
          {
            pct = (Picture) m_htObjects.get("FeedbackF" + i);
            pct.setVisible(true);
          }
          // Records that the user has answered, which only happens if at least one button is
          // pressed.
          if (!m_bUserAct)
            m_bUserAct = true;
        }
        else
          if (m_bIsCorrect[i])
          {
            pct = (Picture) m_htObjects.get("FeedbackF" + i);
            pct.setVisible(true);
          }

        Btn.setEnabledSt(false);
        m_Text.setEnabled(false);
      }
    }
  }

  private void paintSelectedSegments ()
  {
    GsButton Btn = null;

    for (int i = 0;  i < m_iNumRecords;  i++)
    {
      Btn = (GsButton) m_htObjects.get("Button" + i);
      if (Btn.isPressed())
      {
        m_Text.setSegmPermPaintStyle(i + 1, RichText.PS_HIGHLIGHT);
        m_Text.paintSegment(i + 1, RichText.PS_HIGHLIGHT);
      }
    }
  }

  public void localInit()
  {
    int iOffsetY = 0;
    int i = 0;
    int iTop = 0;
    int iCount = 0;
    int iBtmOffset = 6;
    int iWidth = 0;
    int iHeight = 0;
    Dimension dim;
    Insets insets = null;
    StringBuffer sbText = new StringBuffer();
    Point pt;
    Word word;
    Enumeration enumeration;
    String sTmp = null;
    String sNum = null;
    String[] sArray;
    Component comp;
    Rectangle r = new Rectangle();
    RichText tmp = null;

    setAppletName("MarkTheTrue");
    super.localInit();

    if (m_bSetUp)
    {
      // The LDDF definition file
      m_sLayoutName = "mtt.lddf";

      if (processLDF() == null)
      {
        System.out.println("MarkTheTrue.init: Initialization error");
        return;
      }

      // Fit the instruction box to its text, if there is an instruction
      sTmp = getInstruction();
      if (!sTmp.equals(""))
      {
        tmp = (RichText) m_htObjects.get("Instruction");
        add(tmp);
        tmp.setMargins(5, 10, 5, 10);
        tmp.setText(sTmp);
        tmp.render(false, false);
        // Shrink the instruction to the height of its text
        i = tmp.getPreferredHeight();
        dim = tmp.getSize();
        // The height freed by shrinking the instruction, for example 80 - 45 = 35 pixels, is used
        // to move the box up.
        iOffsetY = dim.height - i;
        tmp.setSize(dim.width, i);
      }

      m_Box = (Scroller) m_htObjects.get("Box");
      add(m_Box);
      // Move it upwards according to the difference between original size
      // of the instruction and one adjusted to the length of the text
      pt = m_Box.getLocation();
      m_Box.setLocation(pt.x, pt.y - iOffsetY);
      m_Box.setMargins(6, 6, 6, 6);

      m_Text = (RichText) m_htObjects.get("Text");
      add(m_Text);
      m_Text.addActionListener(this);

      m_iNumRecords = m_Parser.getNumberOfItems("Records");
      sArray = new String[m_iNumRecords];

      for (i = 0; i < m_iNumRecords; i++)
      {
        sTmp = m_Parser.getValue("Records\\Record" + (i + 1) + "\\Text");

        // Leave out empty records
        if (!sTmp.equals(""))
        {
          // Count the non-empty records
          iCount++;
          sArray[i] = sTmp;
          sTmp = m_Parser.getValue("Records\\Record" + (i + 1) + "\\Correct");

          if (sTmp.startsWith("Yes"))
              sArray[i] = "Yes" + sArray[i];
          else
              sArray[i] = "No " + sArray[i];
        }
      }

      // Empty records were skipped, so sArray can hold null slots; m_iNumRecords now counts only
      // the non-empty ones that mixObjectsArray copies into m_sRecords.
      m_iNumRecords = iCount;

      // Copy strings to another array and set Correct answers
      m_sRecords = new String[m_iNumRecords];
      m_bIsCorrect = new boolean[m_iNumRecords];

      // Shuffle the records
      mixObjectsArray(sArray, m_sRecords);

      for (i =0; i < m_iNumRecords; i++)
        {
          m_bIsCorrect[i] = m_sRecords[i].startsWith("Yes");
          // Strips the three-character "Yes" or "No " marker that localInit prefixed to every
          // record before the shuffle, so it never reaches the display.
          m_sRecords[i] = m_sRecords[i].substring(3);
        }

      // For every record create a correct and a wrong feedback picture and
      // a check button, and embed them into the Richtext with <OBJECT> tags
      for (i = 0; i < m_iNumRecords; i++)
      {
        // The first pass renames and reuses the layout template; later passes copy the previous
        // object under the new index, so every index gets its own component.
        if (m_pctT == null)
        {
          m_pctT = (Picture) m_htObjects.get("FeedbackT");
          comp = m_pctT;
          comp.setName("FeedbackT" + i);
        }
        else
          m_pctT = m_pctT.createCopy("FeedbackT" + i, true);

        // Add it as a child of the Richtext object
        m_Text.add(m_pctT);
        // Register it so it can be found by name
        m_htObjects.put("FeedbackT" + i, m_pctT);
        // Fill in a String describing the objects EMBEDDED INTO the Richtext
        iWidth = m_pctT.getSize().width;
        iHeight = m_pctT.getSize().height;
        // A single OBJECT placeholder named Feedback i holds the space for both pictures; the
        // layout loop below puts T and F on the same spot, and only one of them is ever shown.
        sbText.append("<OBJECT name=Feedback" + i + " width=" + iWidth + " height=" + iHeight + ">");
        sbText.append("<SPACE width=5>");

        if (m_pctF == null)
        {
          m_pctF = (Picture) m_htObjects.get("FeedbackF");
          comp = m_pctF;
          comp.setName("FeedbackF" + i);
        }
        else
          m_pctF = m_pctF.createCopy("FeedbackF" + i, true);

        m_Text.add(m_pctF);
        m_htObjects.put("FeedbackF" + i, m_pctF);

        if (m_Btn == null)
        {
          m_Btn = (GsButton) m_htObjects.get("Check");
          comp = m_Btn;
          comp.setName("Button" + i);
        }
        else
          m_Btn = m_Btn.createCopy("Button" + i, true);

        // Add it as a child of the Richtext object
        m_Text.add(m_Btn);
        m_htObjects.put("Button" + i, m_Btn);
        m_Btn.addActionListener(this);

        // Fill in a String describing the objects EMBEDDED INTO the Richtext
        iWidth = m_Btn.getSize().width;
        iHeight = m_Btn.getSize().height;
        sbText.append("<OBJECT name=Button" + i + " width=" + iWidth + " height=" + iHeight + ">");
        sbText.append("<SPACE width=10><BLOCKQUOTE>");
        sbText.append("<SEGMENT num=" + (i + 1) + " stylenum=10>" + m_sRecords[i] + "</SEGMENT></BLOCKQUOTE>");
        sbText.append("<Space height=10>");
      }

      m_Text.setText(sbText.toString());
      m_Text.render(false, false);

      // Resize the text to its preferred height
      iTop = m_Text.getPreferredHeight();
      dim = m_Text.getSize();
      m_Text.setSize(dim.width, iTop );

      // Size the Practice Scroller object to be proportional with the size
      // of the Scrolled Richtext object scrolled by it
      i = getSize().height - m_Box.getLocation().y;
      insets = m_Box.getMargins();

      if (i > iTop + insets.top + insets.bottom)
        // m_Box is snug around the text
        m_Box.setSize(m_Box.getSize().width, iTop + insets.top + insets.bottom);
      else
        // m_Box takes the remaining height of this object (applet)
        m_Box.setSize(m_Box.getSize().width, i);

      // Move the text from this object (the applet) to m_Box
      // so that it can be scrolled
      remove(m_Text);
      m_Box.add(m_Text);

      m_rcBackground = new Rectangle(10,
        0, getSize().width - 20,
        m_Box.getLocation().y + m_Box.getSize().height + iBtmOffset);

      // Now let's relocate and make visible buttons
      enumeration = m_Text.getWordsOfType(RichText.T_OBJECT);

      if (enumeration != null)
      {
        while (enumeration.hasMoreElements())
        {
          word = (Word) enumeration.nextElement();
          sTmp = word.getItemName();
          if (sTmp.startsWith("Button"))
          {
            comp = (GsButton) m_htObjects.get(sTmp);
            comp.setLocation(word.getLocation().x, word.getLocation().y + 3);
            comp.setVisible(true);
          }
          else if (sTmp.startsWith("Feedback"))
          {
            // Skips the 8 characters of "Feedback", so "Feedback12" gives "12".
            sNum = sTmp.substring(8);
            sTmp = "FeedbackT" + sNum;
            comp = (Picture) m_htObjects.get(sTmp);
            comp.setLocation(word.getLocation().x, word.getLocation().y + 3);
            sTmp = "FeedbackF" + sNum;
            comp = (Picture) m_htObjects.get(sTmp);
            comp.setLocation(word.getLocation().x, word.getLocation().y + 3);
          }
        }
      }
    }
  }

  public void actionPerformed(ActionEvent e)
  {
    int i;
    GsButton btn;
    Word word;
    String sId = e.getActionCommand();

    if (sId.startsWith("Button"))
    {
      btn = (GsButton) e.getSource();
      // Skips the 6 characters of "Button"; for example "Button0" maps to segment 1.
      i = Integer.parseInt(sId.substring(6)) + 1;

      if (btn.isPressed())
      {
        m_Text.setSegmPermPaintStyle(i, RichText.PS_HIGHLIGHT);
        m_Text.paintSegment(i, RichText.PS_HIGHLIGHT);
      }
      else
      {
        m_Text.setSegmPermPaintStyle(i, RichText.PS_NORMAL);
        m_Text.paintSegment(i, RichText.PS_NORMAL);
      }
    }
    else
      if (e.getID() == RichText.RT_MOUSE_CLICKED)
      {
        word = (Word) ((MPEvent) e).getParamLow();
        if (word != null && (word.getType() & RichText.T_SEGMENT) != 0)
        {
          i = word.getSegmNum();
          btn = (GsButton) m_htObjects.get("Button" + (i - 1));
          if (btn.isPressed())
          {
            btn.setPressed(false, false, true);

            m_Text.setSegmPermPaintStyle(i, RichText.PS_NORMAL);
            m_Text.paintSegment(i, RichText.PS_NORMAL);
          }
          else
          {
            btn.setPressed(true, false, true);

            m_Text.setSegmPermPaintStyle(i, RichText.PS_HIGHLIGHT);
            m_Text.paintSegment(i, RichText.PS_HIGHLIGHT);
          }
          // Repaint all selected segments
          paintSelectedSegments();
        }
      }
      else
        super.actionPerformed(e);
  }

  public void restart()
  {
    for (int i = 0; i < m_iNumRecords; i++)
    {
      m_Text.setEnabled(true);
      GsButton Btn = (GsButton) m_htObjects.get("Button" + i);
      Btn.setEnabled(true, true);
      if (Btn.isPressed())
        Btn.setPressed(false, false, true);
      ((Picture)m_htObjects.get("FeedbackT" + i)).setVisible(false);
      ((Picture)m_htObjects.get("FeedbackF" + i)).setVisible(false);
      m_Text.paintSegment(i+1, RichText.PS_NORMAL);
      m_Text.setSegmPermPaintStyle(i + 1, RichText.PS_NORMAL);
    }
  }

  /**
   * bAllow false presses exactly the true records, paints them in style 3 and locks the controls;
   * bAllow true resets everything through restart.
   */
  public void seeAnswer(boolean bAllow)
  {
    if (!bAllow)
    {
      for (int i = 0; i < m_iNumRecords; i++)
      {
        String sUid = "Button" + i;
        GsButton Btn = (GsButton) m_htObjects.get(sUid);
        if (m_bIsCorrect[i])
        {
          Btn.setPressed(true, false, true);
          // Paints style 3 only, not a permanent style, so the segment's stored style stays as the
          // user left it.
          m_Text.paintSegment(i + 1, RichText.PS_SELECTED);
        }
        else
        {
          Btn.setPressed(false, false, true);
          m_Text.paintSegment(i + 1, RichText.PS_NORMAL);
        }
        Btn.setEnabledSt(false);
      }
      m_Text.setEnabled(false);
    }
    else
    {
      restart();
    }
  }
}
