package com.calbeza.customawt.text;

import com.calbeza.customawt.event.MPEvent;
import com.calbeza.io.IResourceProvider;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

public class DropDownList extends RichText 
{
  private int m_iCurString = -1;
  private int m_iOldString = -1;
  private int m_iSelString = -1;
  private int m_iSelStringStyle;
  private int m_iPrevString = -1;
  private int m_iPSStyle;  // paint style for previous previous string
  private Word m_CurBlank;
  
  private Vector m_vStrings; //Vector of String positions
  
  private Color m_clrRollover; // color for rollover string
  private Color m_clrHighlight; // color for selected string 
  /**
   * Return the text of the string with the given index
   *
   * @return String at the specified index
   */
  public String getStringText(int StrInd)
  {
    StringBuffer buf = new StringBuffer();
    Word wCurWord;
    Enumeration enumeration = m_vWords.elements();
    while(enumeration.hasMoreElements())
    {
      wCurWord = (Word)enumeration.nextElement();
      if(wCurWord.getStringIndex() == StrInd)
      {
        if(buf.length() != 0)
          buf.append(" ");
        buf.append(wCurWord.getText());  
      }
    }
    return buf.toString();
  }
  
  /**
   * Allows the user to select a string in ChooseList
   *
   * @param Number of a string that has to be selected
   */
  public void setSelString(int num)
  {
    if(num >= 0)
      m_iSelString = num;
  }

  public DropDownList(IResourceProvider irpR)
  {
    super(irpR);
  }
  
  /**
   * Return the number of the String selected by the user
   *
   * @return String number selected by the user
   */
  public int getSelString()
  {
    return m_iSelString;
  }


  /**
   * mouseReleased overriding
   */
  public void mouseReleased(MouseEvent e)
  {
    if(!m_bCreated) return;
    
    // Only a plain left click with no modifier keys counts as a choice; a shift or ctrl click is
    // ignored.
    if(e.getModifiers() == MouseEvent.BUTTON1_MASK)
    {
      Word word = null;
      if(m_iCurString != -1)
      {
        // The current blank, if any, records the chosen string index before event 1002 is fired.
        if(m_CurBlank != null)
          m_CurBlank.setSelStrIndex(m_iCurString);
        // Event 1002 always goes out on a left click; its word is null when the pointer is over no
        // string.
        word = new Word();
        word.setText(getStringText(m_iCurString));
      }
      if(m_ActionListener != null)
        m_ActionListener.actionPerformed(new MPEvent(this, RT_MOUSE_CLICKED, getName(), word, null, null));
    }
  }

  /**
   * mouseMoved overriding
   */
  public void mouseMoved(MouseEvent e)
  {
    Rectangle r;
    
    if(!m_bCreated) return;
      r = null;
    
    m_iCurString = getStringIndex(e.getPoint());
    // Repaint happens only when the pointer moves onto a different string, not on every move
    // inside one.
    if((m_iCurString != -1) && (m_iCurString != m_iOldString))
    {
      // The string just left keeps a permanent style 2 (the selected look) and goes back to 0
      // otherwise; m_iPSStyle tells paintUnder which background to fill it with.
      if(m_iOldString != -1)
      {
        m_iPrevString = m_iOldString;
        if(getStringPaintStyle(m_iOldString,false) != PS_HIGHLIGHT)
        {                   
          setStringPaintStyle(m_iOldString, PS_NORMAL,false);
          m_iPSStyle = PS_NORMAL;
        }
        else
        {
          setStringPaintStyle(m_iOldString, PS_HIGHLIGHT,true);
          m_iPSStyle = PS_HIGHLIGHT;
        }
        
        r = (Rectangle)m_vStrings.elementAt(m_iOldString);
        repaint(r.x, r.y, r.width, r.height);
      }
      m_iOldString = m_iCurString;
      // The rollover style 1 is not permanent, so mouseExited can undo it.
      setStringPaintStyle(m_iCurString, PS_ROLLOVER,false);
      r = (Rectangle)m_vStrings.elementAt(m_iCurString);
      repaint(r.x, r.y, r.width, r.height);
    }
  }

  /**
   * mouseExited overriding
   */
  public void mouseExited(MouseEvent e)
  {
    if((m_iCurString != -1) || (m_iOldString != -1))
    {
      Rectangle r = null;
      // The current string wins over the old one when the pointer leaves the list.
      int StrNum = m_iCurString != -1 ? m_iCurString : m_iOldString;
      if(getStringPaintStyle(StrNum,false) != PS_HIGHLIGHT)
      {  
        // A string that is not yet permanently selected gets style 2 on exit when it matches the
        // text already in a filled blank, so the chosen entry stays marked.
        if((m_CurBlank != null) && 
           m_CurBlank.getState() && 
           m_CurBlank.getText().equals(getStringText(StrNum)))
        {
          setStringPaintStyle(StrNum, PS_HIGHLIGHT,true);
          r = (Rectangle)m_vStrings.elementAt(StrNum);
          repaint(r.x, r.y, r.width, r.height);
        }
        else
        {
          setStringPaintStyle(StrNum, PS_NORMAL,false);
          r = (Rectangle)m_vStrings.elementAt(StrNum);
          repaint(r.x, r.y, r.width, r.height);
        }
      }
      else
      {
        setStringPaintStyle(StrNum, PS_HIGHLIGHT,true);
        r = (Rectangle)m_vStrings.elementAt(StrNum);
        repaint(r.x, r.y, r.width, r.height);
      }
      // All three indexes are reset, so paintUnder stops filling rollover and previous
      // backgrounds.
      m_iCurString = -1;
      m_iOldString = -1;
      m_iPrevString = -1;
    }
  }
  /**
   * Paints a string with given number
   *
   * @param Number of the string to repaint
  */
  public void paintString(int StrInd)
  {
    Rectangle r;
    // StrInd must be a valid index into the strings vector set by setStrings; otherwise elementAt
    // throws.
    r = (Rectangle)m_vStrings.elementAt(StrInd);
    repaint(r.x, r.y, r.width, r.height);
  }

  /**
   * Set paintStyle for the words of the string with given number
   *
   * @param StrInd number of the string
   * @param PaintStyle a needed  paintStyle 
   * @param permanentStyle paintStyle will be restored after "mouseExit" event
   */
  public void setStringPaintStyle(int StrInd, int PaintStyle, boolean permanentStyle)
  {
    Enumeration enumeration = m_vWords.elements();
    while(enumeration.hasMoreElements())
    {
      Word wCurWord = (Word)enumeration.nextElement();
      if(wCurWord.getStringIndex() == StrInd)
	    {
	      // A permanent style is also kept as the fallback used by mouseMoved and mouseExited; the
	      // current style is always set.
	      if(permanentStyle)
	        wCurWord.setPermPaintStyle(PaintStyle);
        wCurWord.setPaintStyle(PaintStyle);
      }
    }
  }
  
  /**
   * Return paint style of the first word of the string with given number
   *
   * @param StrInd number of the string
   * @param getCurrentStyle true for current style, false for permanent style
   * @return integer value indicating style
   */
   public int getStringPaintStyle(int StrInd, boolean getCurrentStyle)
  {
    // Returns 0 when no word has this string index; only the first matching word is read.
    int style = 0;
    Enumeration enumeration = m_vWords.elements();
    while(enumeration.hasMoreElements())
    {
      Word wCurWord = (Word)enumeration.nextElement();
      if(wCurWord.getStringIndex() == StrInd)
      {
        if(getCurrentStyle)
          style = wCurWord.getPaintStyle();
        else
          style = wCurWord.getPermPaintStyle();
        break;
      }
    }
    return style;
  }
    
  /**
   * Draw highLight
   *
   * @param g Graphics for word drawing
   */
  protected void paintUnder(Graphics g)
  {
    Rectangle r = null;
    super.paintUnder(g);
    Color oldColor = g.getColor();
    
    // Backgrounds are filled in order previous, rollover, then selection, so the selection colour
    // ends up on top. A selected string under the pointer takes the rollover colour.
    if(m_iPrevString != -1)
    {
      // Style 0 gives a white background; any other style gives the highlight colour.
      r = (Rectangle)m_vStrings.elementAt(m_iPrevString);
      if(m_iPSStyle == PS_NORMAL)
        g.setColor(Color.white);
      else
        g.setColor(m_clrHighlight);
      g.fillRect(r.x, r.y, r.width, r.height);
    }
    if (m_iCurString != -1)
    {
      if(m_clrRollover != null)
      {
        r = (Rectangle)m_vStrings.elementAt(m_iCurString);
        g.setColor(m_clrRollover);
        g.fillRect(r.x, r.y, r.width, r.height);
      }
    }
    
    if(m_iSelString != -1)
    {
      if(m_clrHighlight != null)
      {
        r = (Rectangle)m_vStrings.elementAt(m_iSelString);
        if(m_iSelString == m_iCurString)  
          g.setColor(m_clrRollover);
        else
          g.setColor(m_clrHighlight);
        g.fillRect(r.x, r.y, r.width, r.height);
      }
    }
    g.setColor(oldColor);
  }
  

  /**
   * Get string number for the given point
   *
   * @param p = Point
   *
   * @return string number
   */
  private int getStringIndex(Point p)
  {
    // The first rectangle holding the point wins, so overlapping rectangles resolve to the lower
    // index; -1 means the point is over no string.
    for(int i=0; i<m_vStrings.size();i++)
    {
      if(((Rectangle)(m_vStrings.elementAt(i))).contains(p))
        return i;
    }
    return -1;
  }
  
  /**
   *  Takes the strings positions Vector() from ChooseList
   * 
   * In case of illegal Vector value throws IllegalArgumentException
   *
   * @param v Vector
   */
  public void setStrings(Vector vStrings)
  {
    if(vStrings != null)
    {
      m_vStrings = vStrings;
      // The rollover and highlight colours come from entries 1 and 2 of the paint params under key
      // 259; without that entry both stay null and paintUnder skips those fills.
      Object o = m_htPaintParams.get(new Integer(259));            
      if(o != null)                                                                             
      {// no paintParams passed from cfloader file-> doesn't paint highLightStrings
        PaintParams[] PParams = (PaintParams[])o;
        m_clrRollover = PParams[1].getBackColor();
        m_clrHighlight = PParams[2].getBackColor();
      }       
    }
    else
      throw new IllegalArgumentException("Illegal strings vector reference: "+vStrings);
  }
  /**
   * Return the blank in which the word is placed now
   *
   * @return blank word
   */
  public Word getCurBlank()
  {
    return m_CurBlank;
  }
  
    /**
     * Sets blank in which the word is placed now
     *
     * @param wCB blank word to set
     */
    public void setCurBlank(Word wCB)
    {
      m_CurBlank = wCB;
    }  
}
