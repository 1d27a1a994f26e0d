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
 * Richtext class that accepts dropped Answer based objects.
 */
public class DropRichText extends RichText implements ActionListener {
    	
	//When set, nothing can be dropped.
	boolean m_bRestart;
	//Dropping answer.
	Answer m_Answer;
	//Identifies a blank over which a dropped answer is currently located.
	Word m_CurBlank;
	
	/**
	 * Constructor.
	 */
	public DropRichText(IResourceProvider rp)		{
		super(rp);
	}
			
	public void setRestart(boolean bRestart) {
		m_bRestart = bRestart;
	}

	/**
	 * Returns true if the object can be dropped at the given point, i.e. over a blank word,
	 * and highlights that blank.
	 */
	public boolean canDrop(Object obj, Point pt) {
		if (m_bRestart)
			return false;	 	
	
		boolean bRet = false;
		
		// Accepts any RichText subclass. Points not over a Word, and Words without type bit 4, are
		// never drop targets.
		if (RichText.class.isAssignableFrom(obj.getClass())) {
			Word curWord = null;	
		
			Component comp = getComponentAt(pt);
			if (comp != null && comp instanceof Word)
				curWord	= (Word)comp;				
		
			if (curWord != null) {
				if ((curWord.getType() & 4) != 0)	{
					PaintParams[] PParams = (PaintParams[])RichText.m_htPaintParams.get(new Integer(1030));
					bRet = true;
				
					// Only the blank under the pointer has the hover style 3; the previous blank
					// goes back to style 0.
					if (curWord != m_CurBlank) {
						curWord.setPaintParams(PParams);
						curWord.setPaintStyle(3);
						curWord.repaint();

						if (m_CurBlank != null) {
							m_CurBlank.setPaintStyle(0);
							m_CurBlank.repaint();
						}	
																		
						m_CurBlank = curWord;					
					}					
				}
			} else if (m_CurBlank != null) {
				m_CurBlank.setPaintStyle(0);
				m_CurBlank.repaint();
				
				m_CurBlank = null;
			}

		}			
		
		return bRet;
	}
	
	/**
	 * Handles drag events sent by Answer objects. Points are converted to this
	 * object's coordinates and ignored if they lie outside of it.
	 */	
	public void actionPerformed(ActionEvent e) {
		if (!m_bCreated) return;

		if (e.getID() == Answer.START_DRAG) {
			Word baseWord = (Word)((Answer)e.getSource()).getBaseWord();
			if (baseWord != null) {
				baseWord.setState(false);
				baseWord.setAnswer(null);
			}
		} else if (e.getID() == Answer.CAN_DROP) {
			// The point arrives in applet coordinates. getParentApplet adds the offsets of the
			// containers above this one into pos, so subtracting pos makes the point local.
			Point p = new Point((Point)((MPEvent)e).getParamLow());
			Point pos = getLocation();
			ComUtil.getParentApplet(this, pos);
			p.x -= pos.x;
			p.y -= pos.y;
			if (contains(p) == false)
				return;

			if (canDrop(e.getSource(), p) == true)
				((Answer)e.getSource()).setProcessed(true);
		} else if (e.getID() == Answer.DROP) {
			Point p = new Point((Point)((MPEvent)e).getParamLow());
			Point pos = getLocation();
			ComUtil.getParentApplet(this, pos);
			p.x -= pos.x;
			p.y -= pos.y;
			if (contains(p) == false)
				return;
			if (canDrop(e.getSource(), p) == true)	
				drop(e.getSource(), p);
		}
	}

	/**
	 * Places the dropped Answer on the blank at the given point. An answer already
	 * on that blank goes back to its first parent.
	 */
	public void drop(Object obj, Point pt) {
		if (m_bRestart)
			return;

		// Assumes canDrop has already returned true for pt, so curWord is a blank Word.
		Answer answer = (Answer)((Answer)obj).getObject();
		
		Word curWord = null;		
	
		Component comp = getComponentAt(pt);
		if (comp != null && comp instanceof Word)
			curWord	= (Word)comp;		
		
		// A filled blank gives up its current answer, which goes back to its first parent at its
		// initial bounds, before the new one is placed.
		if (curWord.getState()) {
			m_Answer = curWord.getAnswer();
			m_Answer.setBaseWord(null);
			
			remove(m_Answer);
			
			Rectangle rc = (Rectangle)m_Answer.getInitialBounds();
			m_Answer.setLocation(rc.x, rc.y);
			Container cnt = m_Answer.getFirstParent();
			cnt.add(m_Answer);
			
			if (m_ActionListener != null) {
				MPEvent me = new MPEvent(this, 1009, getName(), m_Answer, null, null);
				m_ActionListener.actionPerformed(me);
			}
		}					
        
        curWord.setState(true);
        curWord.setAnswer(answer);
        curWord.setPaintStyle(0);
        curWord.repaint();
        //Remove the Answer from its last parent.
        Container cnt1 = answer.getParent();
		Rectangle rcAn = answer.getBounds();
        cnt1.remove(answer);
        cnt1.repaint(rcAn.x, rcAn.y, rcAn.width, rcAn.height);
		//Add the Answer to this RichText.
        add(answer);
        answer.setBaseWord(curWord);
        // Moved up and left by the answer's margins, so its text lines up with the blank's text.
        answer.setLocation(curWord.getLocation().x - answer.getMargins().left, curWord.getLocation().y - answer.getMargins().top);
        answer.stopDrag(true);
        
        if (m_ActionListener != null) {
			MPEvent me = new MPEvent(this, 1009, getName(), answer, null, null);
			m_ActionListener.actionPerformed(me);
		}
	}
	
} //end of class
