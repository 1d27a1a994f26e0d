package com.calbeza.customawt.text;

import com.calbeza.customawt.event.MPEvent;
import com.calbeza.io.IResourceProvider;
import com.calbeza.util.ComUtil;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

  /**
   * Creates panel with responsive text
   */
public class Answer  extends RichText
{
    // action event IDs
    public static final int START_DRAG = 1200;
    public static final int CAN_DROP = 1201;
    public static final int DROP = 1202;
    public static final int STOP_DRAG = 1203;

    private boolean m_bCanDrag; // can be dragged flag
    private boolean m_bDragging; // dragging flag
    private boolean m_bAccepted; // accepted flag
    private boolean m_bProcessed; // flag indicates that drop matrix has been processed
    
    private int m_iCellNum = -1;
    private int m_iInd = -1;
    
    private int m_iX; // last drag x position
    private int m_iY; // last drag y position
    private Rectangle m_rcInitBounds;
    private Container m_FirstParent;

    private Word m_BaseWord;

    private Color m_clrBorderN;   // border color for normal state
    private Color m_clrBorderH;  // border color for highlighted state
    private Color m_clrBorderS;  // border color for selected state 


    /**
     * Set flag allowing to drag answer
     *
     * @param bCD new drag flag
     */
    public void setCanBeDragged(boolean bCD)
    {
      m_bCanDrag = bCD;
    }
    
    /**
     * Get flag allowing to drag answer
     *
     * @return current drag flag
     */
    public boolean getCanBeDragged()
    {
      return m_bCanDrag;
    }
    /**
     * Handle "mouse dragged" event: if answer can be dragged then it follow mouse cursor
     *
     * @param e detected mouse event
     */
    public void mouseDragged(MouseEvent e)
    {
      // Without the drag flag no drag state is entered and no drag events are sent, so a locked
      // answer never moves and never reaches DROP on release.
      if(!m_bCanDrag) return;
      
      super.mouseDragged(e);
      
      // The first drag event only records the grab offset and lifts the answer to the front;
      // movement starts with the next event.
      if(!m_bDragging)
      {
        m_iX = e.getX();
        m_iY = e.getY();
        m_bDragging = true;
        m_bAccepted = false;
        m_bProcessed = false;
        
        // Reparenting happens before START_DRAG is fired, so listeners already see the answer
        // inside the applet.
        startDrag();
        if(m_ActionListener != null)
          m_ActionListener.actionPerformed(new MPEvent(this, START_DRAG, getName(), null, null, null));
      }
      else
      {
        // Each move clears the processed flag; a drop target that accepts the new point sets it
        // again through setProcessed.
        m_bProcessed = false;
        // moving
        int newx = e.getX() - m_iX;
        int newy = e.getY() - m_iY;
        setLocation(getLocation().x + newx, getLocation().y + newy);

        if(m_ActionListener != null)
        {
          // The pointer in parent coordinates: the answer, now a child of the applet, has just been
          // moved so that its grab point is under the pointer.
          Point pt = new Point(getLocation().x + m_iX, getLocation().y + m_iY);
          m_ActionListener.actionPerformed(new MPEvent(this, CAN_DROP, getName(), pt, null, null));
        }
      }
    }
    /**
     * Constructor
     *
     * @param rpR  ResourceProvider 
     *
     */
    public Answer(IResourceProvider rpR)
    {
      super(rpR);
    }
    
  
    /**
     * Handle "mouse released" event: if answer is dragging then initiate dropping
     *
     * @param e detected event
     */
    public void mouseReleased(MouseEvent e)
    {
      // A release without a drag is passed to RichText unchanged; a release after a drag is not
      // passed on.
      if (!m_bDragging) 
      {
        super.mouseReleased(e);
        return;
      }
      // The dragging flag is cleared before DROP is sent, so the next drag starts again with a
      // fresh grab point.
      m_bDragging = false;
      if(m_ActionListener != null)
      {
        Point pt = new Point(getLocation().x + e.getX(), getLocation().y + e.getY());
        m_ActionListener.actionPerformed(new MPEvent(this, DROP, getName(), pt, null, null));
      }   
      if(m_ActionListener != null)
      {
        // STOP_DRAG carries m_bAccepted, which a drop target sets through stopDrag(true) while it
        // handles the DROP sent just before; that order is why DROP comes first.
        m_ActionListener.actionPerformed(new MPEvent(this, STOP_DRAG, getName(), new Boolean(m_bAccepted), null, null));
      }      
    }

    /**
     * Sets blank word that was creates this answer (if attached to the blank)
     *
     * @param wBW new blank word
     */
    public void setBaseWord(Word wBW)
    {
      m_BaseWord = wBW;
    }
    
    /**
     * Gets blank word that was creates this answer (if attached to the blank)
     *
     * @return  blank word that was creates this answer (if attached to the blank)
     */
    public Word getBaseWord()
    {
      return m_BaseWord;
    }
    
    /**
     * Sers border with normal color (used for enabled answer) 
     */
    public void setNormalBorder()
    {
      m_BorderColor = m_clrBorderN;
      repaint();
    }

    /**
     * Save current bounds to be able restore them later
     */
    public void setInitialBounds()
    {
      m_rcInitBounds = getBounds();
    }
    
    /**
     * Get saved earlier bounds
     *
     * @return saved bounds
     */
    public Rectangle getInitialBounds()
    {
      return m_rcInitBounds;
    }
    
    /**
     * Set current parent container to be able restore it later
     */
    public void setFirstParent()
    {
      m_FirstParent = getParent();
    }
    
    /**
     * Get saved parent container
     *
     * @return saved parent container
     */
    public Container getFirstParent()
    {
      return m_FirstParent;
    }

    /**
     * Sets border color for normal state
     *
     * @param clN color for normal state
     */
    public void setNormalBorderColor(Color clN)
    {
      m_clrBorderN = clN;
    }
    
    /**
     * Handle "mouse entered" event: change cursor and set hi border
     *
     * @param e detected mouse event
     */
    public void mouseEntered(MouseEvent e)
    {
      // Entering the answer switches its border on and picks the highlight colour; the hand cursor
      // shows only when dragging is allowed.
      if(!m_bTmpDrawBorder) m_bTmpDrawBorder = true;
      m_BorderColor = m_clrBorderH;
      if(m_bCanDrag)
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      else
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      repaint();
    }
    
    /**
     * Handle "mouse exit" event: change cursor
     *
     * @param e detected mouse event
     */
    public void mouseExited(MouseEvent e)
    {
      // Leaving the answer always restores the normal border colour, even when a selected border
      // was set before.
      if(m_bTmpDrawBorder)m_bTmpDrawBorder = false;
      m_BorderColor = m_clrBorderN;
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      repaint();
    }

    /**
     * Set genmoetrical processing flag
     *
     * @param b processing flag
     */
    public void setProcessed(boolean b)
    {
      m_bProcessed = b;
    }
    /**
     * Get genmoetrical processing flag
     *
     * @return processing flag
     */
    public boolean getProcessed()
    {
      return m_bProcessed;
    }
    
    /**
     * Set index of the answer 
     *
     * @param Index  assigned answer index
     */
    public void setIndex(int Index)
    {
      // Negative values are ignored, so the index stays -1 until a non-negative one is set.
      if(Index >= 0)
        m_iInd = Index;
    }
    /**
     * Get index of the answer 
     *
     * @return  answer index
     */
    public int getIndex()
    {
      return m_iInd;
    }

    /**
     * Set highlighted border color 
     *
     * @param clH  new color
     */
    public void setHighlightBorderColor(Color clH)
    {
      m_clrBorderH = clH;
    }
    
    /**
     * Set selected border color 
     *
     * @param clS  new color
     */
    public void setSelectedBorderColor(Color clS)
    {
      m_clrBorderS = clS;
    }
    
    /**
     * Set selected border and enforce its painting
     *
     */
    public void setSelectedBorder()
    {
      m_BorderColor = m_clrBorderS;
      repaint();
    }
    
    /**
     * Set assigned cell number 
     *
     * @param iCN  assigned cell number
     */
    public void setCellNumber(int iCN)
    {
      m_iCellNum = iCN;
    }
    
    /**
     * Get assigned cell number 
     *
     * @return assigned cell number
     */
    public int getCellNumber()
    {
      return m_iCellNum;
    }

    /**
     * Start dragi: move answer to the front of its parent applet, or move it from
     * its current parent into the parent applet as the first component
     */
    public void startDrag()
    {
      // An answer already in the applet is only moved to index 0, the front of the z-order, when
      // it isn't there yet.
      Container parent = getParent();
      Container parentap;
      if(parent instanceof Applet)
      {
        if(parent.getComponent(0) != this)
        {
          parent.remove(this);
          parent.add(this, 0);
        }
        return;
      }
      // The location is read before removal because setLocation(p) then places the answer in
      // applet coordinates; p is handed to ComUtil.getParentApplet with the parent applet.
      Point p = getLocation();
      parentap = ComUtil.getParentApplet(this, p);
      
      parent.remove(this);
      setLocation(p);
      parentap.add(this, 0);
    }

    /**
     * Stop dragi: set accepted flag if the answer was placed
     */
    public void stopDrag(boolean bPlaced)
    {
      // Only true is stored; false leaves the flag alone, and it is cleared only when a new drag
      // starts.
      if(bPlaced)
      {
        m_bAccepted = bPlaced;
        return;
      }
    }
    
    public String getText()
    {
      // With several words they are joined by single spaces. With exactly one word its text is
      // returned as is. With no words elementAt(0) throws.
      int count = m_vWords.size();
      if(count > 1)
      {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < count; i++)
        {
          if(i != 0) sb.append(" ");
          sb.append(((Word)(m_vWords.elementAt(i))).getText());
        }
        return sb.toString();
      }
      else
        return ((Word)(m_vWords.elementAt(0))).getText();
    }   
     /**
   * Return event source
   *
   * @return real event source
   */
  public Component getObject()
  {
    return this;
  }
  
}
