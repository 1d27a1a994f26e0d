package com.calbeza.customawt.text;

import com.calbeza.customawt.event.MPEvent;
import com.calbeza.io.IResourceProvider;
import com.calbeza.util.ComUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * It's a container for text with blank words into which answers can be dropped.
 */
public class DropRichText extends RichText implements ActionListener
{
    boolean m_bRestart; // flag disabling drop actions
    Answer m_Answer; // internal link
    Word m_CurBlank; // internal link
    /**
     * Constructor
     *
     * @param rpR  ResourceProvider - have to be not null for creating images
     *
     */
    public DropRichText(IResourceProvider rpR)
    {
      super(rpR);
    }
  
    /**
     * Set drop restart flag
     *
     * @param bRestart restart flag
     */
    public void setRestart(boolean bRestart)
    {
      m_bRestart = bRestart;
    }
  
    /**
     * General method checks the current pointer position for 
     * possibility to drop answer into blanks
     *
     * @param o source of drop event
     * @param p current pointer position
     *
     * @return true if droping possible
     */
    public boolean canDrop(Object o, Point p)
    {
      // While the restart flag is set nothing is accepted and the highlighted blank is left as it
      // is.
      if (m_bRestart) return false;
      boolean bCanDrop = false;
      
      // Only RichText sources, such as Answer, are taken into account; any other source gets false
      // with no highlight change.
      if(RichText.class.isAssignableFrom(o.getClass()))
      {
        Word w = null;
        
       Component comp = getComponentAt(p.x, p.y);
       if (comp!=null && comp instanceof Word)
       {
         w = (Word)comp;
       }
       
       if(w != null)
       {
         // only blank words accept answers
         if((w.getType() & T_BLANK) != 0)
         {
           PaintParams[] PParams = (PaintParams[])RichText.m_htPaintParams.get(new Integer(1030));
           bCanDrop = true;
           // Style 3 is applied only when the blank changes, and the blank highlighted before goes
           // back to style 0.
           if(w != m_CurBlank)
           {
             w.setPaintParams(PParams);
             w.setPaintStyle(PS_SELECTED);
             w.repaint();

             if(m_CurBlank != null)
             {
              m_CurBlank.setPaintStyle(PS_NORMAL);
              m_CurBlank.repaint();
             }
            m_CurBlank = w;

           }

         }
       }
       else if(m_CurBlank != null)
       {
         m_CurBlank.setPaintStyle(PS_NORMAL);
         m_CurBlank.repaint();
         m_CurBlank = null; 
       }
     }

      return bCanDrop;
    }
    
    /**
     * Handle action event. When event is DROP try to drop the object.
     *
     * @param e detected action event
     */
    public void actionPerformed(ActionEvent e)
    {
      if(!m_bCreated) return;
      
      if(e.getID() == Answer.START_DRAG)
      {
        // A drag out of a blank empties it at once, so it can take a different answer.
        Answer an = (Answer)e.getSource();
        Word w = an.getBaseWord();
        if(w != null)
        {
          w.setState(false);
          w.setAnswer(null);
        }
      }
      else if(e.getID() == Answer.CAN_DROP)
      {
        // The drop point arrives in applet coordinates and is moved into this component's
        // coordinates by subtracting its location; a point outside finds no blank and only takes
        // the drop highlight off the last one.
        Point p = new Point((Point)(((MPEvent)e).getParamLow()));
        Point pl = getLocation();
        Container parApp = ComUtil.getParentApplet(this, pl);
        p.x -= pl.x;
        p.y -= pl.y;
        if(!contains(p))
        {
          canDrop(e.getSource(), p);
          return;
        }
        if(canDrop(e.getSource(), p))
        {
          Answer an = (Answer)e.getSource();
          // Marks that some drop target accepted the current pointer position.
          an.setProcessed(true);
        }
      }
      else if(e.getID() == Answer.DROP)
      {
        Point p = new Point((Point)(((MPEvent)e).getParamLow()));
        Point pl = getLocation();
        Container parApp = ComUtil.getParentApplet(this, pl);
        p.x -= pl.x;
        p.y -= pl.y;
        if(!contains(p)) return;
        if(canDrop(e.getSource(), p))
          drop(e.getSource(), p);
      }
    }

    /**
     * Drop answer into the blank word under the pointer
     *
     * @param o  dropped answer
     * @param p current pointer position
     */
    public void drop(Object o, Point p)
    {
      if (m_bRestart) return;
      Answer AnObject = (Answer)((Answer)o).getObject();
      
      Word w = null;    
      Component comp = getComponentAt(p.x, p.y);
      if (comp!=null && comp instanceof Word)
      {
        w = (Word)comp;
      }

      Rectangle rcI; 
      // A filled blank first sends its old answer back to its saved parent and bounds, then
      // reports it with event 1009.
      if(w.getState())// blank isn't empty 
      {
        m_Answer = w.getAnswer();
        m_Answer.setBaseWord(null);  
        remove(m_Answer);
        rcI = m_Answer.getInitialBounds();
        m_Answer.setLocation(rcI.x, rcI.y);
        m_Answer.getFirstParent().add(m_Answer);
        if(m_ActionListener != null)
          m_ActionListener.actionPerformed(new MPEvent(this, RT_DROP, getName(), m_Answer, null, null));
      }
      w.setState(true);
      w.setAnswer(AnObject);
      w.setPaintStyle(PS_NORMAL);
      w.repaint();
      
      Container parent = AnObject.getParent();
      Rectangle bounds = AnObject.getBounds();
      // The answer's old area in its parent is repainted after removal so no trace of it stays on
      // screen.
      parent.remove(AnObject);
      parent.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
      add(AnObject);
      AnObject.setBaseWord(w);
      // Subtracting the answer's margins lines its text up with the blank's position.
      AnObject.setLocation(w.getLocation().x - AnObject.getMargins().left, w.getLocation().y - AnObject.getMargins().top); 
      // This sets the accepted flag before Answer sends STOP_DRAG.
      AnObject.stopDrag(true);
      if(m_ActionListener != null)
        m_ActionListener.actionPerformed(new MPEvent(this, RT_DROP, getName(), AnObject, null, null));
    }
    
}
