package com.calbeza.customawt.text;

import com.calbeza.customawt.event.MPEvent;
import com.calbeza.io.IResourceProvider;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A RichText whose words are grouped into strings by Word.getStringIndex; m_vStrings holds one
 * bounding Rectangle per string index. Paint style 0 is plain, 1 is rollover and 2 is a permanent
 * selected mark.
 */
public class DropDownList extends RichText {
		
	//Current string index.
	private int m_iCurString = -1;
	//Old string index.
	private int m_iOldString = -1;
	//Selected string index.
	private int m_iSelString = -1;
	//Selected string paint style.
	private int m_iSelStringStyle;
	//Previous string index.
	private int m_iPrevString = -1;
	//Previous string paint style.
	private int m_iPSStyle;
	//Blank word current string will be assigned to.
	private Word m_CurBlank;
	//Bounds of strings of list. 
	private Vector m_vStrings;
	//Color of current string when mouse cursor is over it.
	private Color m_clrRollover;	
	//Paint color for string that has been pressed.
	private Color m_clrHighlight;	

	//Returns a string of list corresponding to its index in list.
	public String getStringText(int StrInd) {
		// Several words can share a string index; their texts are joined with single spaces in
		// m_vWords order. An index with no words gives "".
		StringBuffer sb = new StringBuffer();			
		Enumeration en = m_vWords.elements();
		while (en.hasMoreElements()) {
			Word wrd = (Word)en.nextElement();
			if (wrd.getStringIndex() == StrInd) {
				if (sb.length() != 0)
					sb.append(" ");
				sb.append(wrd.getText());					
			}
		}		
		return sb.toString();
	}
	
	//Sets the selected string by its index.
	public void setSelString(int num) {
		if (num >= 0)
			m_iSelString = num;
	}
	
	//Constructor.
	public DropDownList(IResourceProvider rp) { 
		super(rp);
	}
	
	//Returns the selected string index.
	public int getSelString() {
		return m_iSelString;
	}

	//On left button release assigns the current string to the blank and notifies the listener.
	public void mouseReleased(MouseEvent e) {
		if (!m_bCreated) return;
		
		// Uses an exact modifier match, so a left release with Shift or Ctrl held does nothing.
		if (e.getModifiers() == e.BUTTON1_MASK) {		
			Word wrd = null;		
			if (m_iCurString != -1) {
				if (m_CurBlank != null)
					m_CurBlank.setSelStrIndex(m_iCurString);
					
				// With no string under the pointer, wrd stays null and the listener still gets the
				// event, with a null word.
				wrd = new Word();
				wrd.setText(getStringText(m_iCurString));								
			}			
			
			if (m_ActionListener != null) {
				MPEvent me = new MPEvent(this, 1002/*SELECT_WORD*/, getName(), wrd, null, null);
				m_ActionListener.actionPerformed(me);
			}
		}			
	}
	
	//If cursor is over one of strings it will be highlighted. 
	public void mouseMoved(MouseEvent e) {
		if (!m_bCreated) return;

		Rectangle rc = null;

		m_iCurString = this.getStringIndex(e.getPoint());
		if (m_iCurString != -1) {		
			// Only acts when the pointer crosses into another string. The string left keeps style
			// 2 if it was permanently marked; otherwise it drops back to 0.
			if (m_iCurString != m_iOldString) {
				if (m_iOldString != -1) {
					m_iPrevString = m_iOldString;
					if (this.getStringPaintStyle(m_iOldString, false) != 2) {
						setStringPaintStyle(m_iOldString, 0, false);
						m_iPSStyle = 0;							
					} else {
						setStringPaintStyle(m_iOldString, 2, true);	
						m_iPSStyle = 2;							
					}
										
					// m_vStrings must have a Rectangle for every string index that can be
					// returned, or elementAt throws.
					rc = (Rectangle)m_vStrings.elementAt(m_iOldString);
					repaint(rc.x, rc.y, rc.width, rc.height);
				}
			
				m_iOldString = m_iCurString;
				
				setStringPaintStyle(m_iCurString, 1, false);
				
				rc = (Rectangle)m_vStrings.elementAt(m_iCurString);
				repaint(rc.x, rc.y, rc.width, rc.height);
			}
		}			
	}

	//Restores the paint style of the last highlighted string.
	public void mouseExited(MouseEvent e) {
		if ((m_iCurString != -1) || (m_iOldString != -1)) {	
			Rectangle rc = null;
		
			// The current string is preferred; the last highlighted one is used only if the
			// pointer was already off every string.
			int StrNum = m_iCurString != -1 ? m_iCurString : m_iOldString;
			
			if (this.getStringPaintStyle(StrNum, false) != 2) {
				// A string that is not marked permanently still gets style 2 when the blank is
				// filled with exactly this string's text.
				if ((m_CurBlank == null) || !m_CurBlank.getState() || (!m_CurBlank.getText().equals(getStringText(StrNum)))) {
					setStringPaintStyle(StrNum, 0, false);							
					rc = (Rectangle)m_vStrings.elementAt(StrNum);
					repaint(rc.x, rc.y, rc.width, rc.height);
				} else {
					setStringPaintStyle(StrNum, 2, true);							
					rc = (Rectangle)m_vStrings.elementAt(StrNum);
					repaint(rc.x, rc.y, rc.width, rc.height);
				}			
			} else {
				setStringPaintStyle(StrNum, 2, true);
				rc = (Rectangle)m_vStrings.elementAt(StrNum);
				repaint(rc.x, rc.y, rc.width, rc.height);
			}		
			
			// All indices reset so the next mouseMoved starts with no previous highlight.
			m_iCurString = -1;
			m_iOldString = -1;
			m_iPrevString = -1;
		}						
	}

	//Repaints string whose index is passed.
	public void paintString(int StrInd) {
		Rectangle rc = (Rectangle)m_vStrings.elementAt(StrInd);
		repaint(rc.x, rc.y, rc.width, rc.height);
	}	
	
	//Sets word paint style. 
	public void setStringPaintStyle(int StrInd, int PaintStyle, boolean permanentStyle) {
		Enumeration en = m_vWords.elements();
		while (en.hasMoreElements()) {
			Word wrd = (Word)en.nextElement();
			if (wrd.getStringIndex() == StrInd) {
			
				if (permanentStyle)
					wrd.setPermPaintStyle(PaintStyle);
				
				wrd.setPaintStyle(PaintStyle);
			}
		}
	}

	//Returns string's style by its index.
	public int getStringPaintStyle(int StrInd, boolean getCurrentStyle) {
		// Returns 0 when no word has this index. Only the first matching word is read, so every
		// word of a string is expected to share the same style.
		int style = 0;		
		
		Enumeration en = m_vWords.elements();
		while (en.hasMoreElements()) {
			Word wrd = (Word)en.nextElement();
			if (wrd.getStringIndex() == StrInd) {
				if (getCurrentStyle)
					style = wrd.getPaintStyle();
				else
					style = wrd.getPermPaintStyle();
					
				break;		
			}
		}
		
		return style;
	}
	
	//Paints strings when their paint style is changed.
	protected void paintUnder(Graphics g) {		
		Rectangle rc = null;
		
		super.paintUnder(g);

		Color SaveC = g.getColor();
	
		// The previously hovered string is painted over first, in white or the highlight colour,
		// to clear its rollover fill.
		if (m_iPrevString != -1) {
			rc = (Rectangle)m_vStrings.elementAt(m_iPrevString);
			if (m_iPSStyle == 0) 
				g.setColor(java.awt.Color.white);
			else
				g.setColor(m_clrHighlight);

			g.fillRect(rc.x, rc.y, rc.width, rc.height);	
		}		
								
		if ((m_iCurString != -1) && (m_clrRollover != null)) {
			rc = (Rectangle)m_vStrings.elementAt(m_iCurString);

			g.setColor(m_clrRollover);

			g.fillRect(rc.x, rc.y, rc.width, rc.height);	
		} 
		
		if ((m_iSelString != -1) && (m_clrHighlight != null)) {
			rc = (Rectangle)m_vStrings.elementAt(m_iSelString);

			// The selected string under the pointer shows the rollover colour rather than the
			// highlight colour.
			if (m_iSelString == m_iCurString)				
				g.setColor(m_clrRollover);
			else
				g.setColor(m_clrHighlight);

			g.fillRect(rc.x, rc.y, rc.width, rc.height);	
		} 		
			
		g.setColor(SaveC);	
	}		
	
	//Returns the index of the string that contains the passed point.
	private int getStringIndex(Point pt) {
		Rectangle rc;
	
		for (int ii = 0; ii < m_vStrings.size(); ii++) {
			rc = (Rectangle)m_vStrings.elementAt(ii);
			if (rc.contains(pt))
				return ii;
		}
		
		return -1;
	}
	
	//Sets new strings.
	public void setStrings(Vector vStrings) {		
		if (vStrings != null) {
			m_vStrings = vStrings;
			// Colours are updated only if paint parameters for key 259 are registered. Otherwise
			// both stay null and the rollover and highlight fills are skipped.
			Object obj = RichText.m_htPaintParams.get(new Integer(259));
			
			if (obj != null) {			
			
				PaintParams[] PParams = (PaintParams[])obj;
				
				m_clrRollover = PParams[1].getBackColor();
				m_clrHighlight = PParams[2].getBackColor();

			}
		} else
			throw new IllegalArgumentException("Illegal strings vector reference: " + vStrings);
	}

  	public Word getCurBlank() {
		return m_CurBlank;
	}
	public void setCurBlank(Word wrd) {
		m_CurBlank = wrd;
	}
	
} //end of class
