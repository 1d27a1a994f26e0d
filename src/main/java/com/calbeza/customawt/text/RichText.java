/*
 * Lays out text from HtmlParser as Word child components inside one or more column rectangles, and
 * changes how words look as the mouse moves over them or clicks them. render() must run first: it
 * loads the shared paint-parameter table once, parses m_sText into m_vWords, adds each word as a
 * child, and builds the segment table; until then, m_bCreated is false and the mouse handlers do
 * nothing. Words react alone, as key-word groups (T_KEY words sharing a name) or as segments
 * (T_SEGMENT words sharing a segment number), and only if their type passes m_iTypeMask. A
 * left-button release sends an MPEvent to the registered ActionListeners.
 */
package com.calbeza.customawt.text;

import com.calbeza.customawt.event.MPEvent;
import com.calbeza.customawt.picture.Picture;
import com.calbeza.io.IResourceProvider;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Registers itself as its own mouse and mouse-motion listener. Shared state across the handlers is
 * m_OldWord for the rollover word, m_iCurSegm for the rollover segment, and m_SelWord, m_iSelSeg
 * and m_sSelKeyWord for the clicked items.
 */
public class RichText extends Container implements MouseListener, MouseMotionListener
{
	// events
	public static final int RT_MOUSE_PRESSED 	= 1000;
	public static final int RT_MOUSE_RELEASED	= 1001;
	public static final int RT_MOUSE_CLICKED	= 1002;
	public static final int RT_MOUSE_ENTERED	= 1003;
	public static final int RT_MOUSE_EXITED		= 1004;
	public static final int RT_MOUSE_DRAGGED	= 1005;
	public static final int RT_MOUSE_MOVED		= 1006;
	/**
	 * Only RT_MOUSE_CLICKED is sent from this class, in mouseReleased.
	 */
	public static final int RT_TEXT_CHANGED		= 1007;
	public static final int RT_CAN_DROP			= 1008;
    public static final int RT_DROP				= 1009;

	// type of words
	public static final int T_NORMAL		= 0x0000;
	/**
	 * Bit flags that a word's type may combine; the code tests them with a bitwise AND, so one
	 * word can be, for example, both T_KEY and T_SEGMENT.
	 */
	public static final int T_INPUT_FIELD	= 0x0001; 
	public static final int T_INPUT_BOX		= 0x0002;
	public static final int T_BLANK			= 0x0004;
	public static final int T_UNITED		= 0x0008;
	public static final int T_KEY			= 0x0010;
	public static final int T_MAIN			= 0x0020;
	public static final int T_REF			= 0x0040;
	public static final int T_CON			= 0x0080;
	public static final int T_SEGMENT		= 0x0100;
	public static final int T_HR			= 0x0200;
	public static final int T_CUSTOM		= 0x0400;
	public static final int T_OBJECT		= 0x0800;
	
	// type of selectable words
	public static final int S_NORMAL		= 0x0000;
	/**
	 * Each S_ value has the same bit as its T_ counterpart, so m_iTypeMask and m_iSelMask can be
	 * ANDed directly with word.getType(). They are also the base of the keys used to look up
	 * m_htPaintParams.
	 */
	public static final int S_INPUT_FIELD	= 0x0001;
	public static final int S_INPUT_BOX		= 0x0002;
	public static final int S_BLANK			= 0x0004;
	public static final int S_UNITED		= 0x0008;
	public static final int S_KEY			= 0x0010;
	public static final int S_MAIN			= 0x0020;
	public static final int S_REF			= 0x0040;
	public static final int S_CON			= 0x0080;
	public static final int S_SEGMENT		= 0x0100;
	public static final int S_HR			= 0x0200;
	public static final int S_CUSTOM		= 0x0400;

	// paint styles of words
	public static final int PS_NORMAL		= 0;
	/**
	 * Paint styles that are passed to Word.setPaintStyle and setPermPaintStyle; a "permanent"
	 * PS_HIGHLIGHT marks the clicked segment so that rollover code can restore it.
	 */
	public static final int PS_ROLLOVER		= 1;
	public static final int PS_HIGHLIGHT	= 2;
	public static final int PS_SELECTED		= 3;
	public static final int MAX_STYLES		= 4;
	
	/**
	 * Static, so one table loaded by render() is shared by every instance; it maps an Integer
	 * style key to a PaintParams array.
	 */
	public static Hashtable m_htPaintParams;

	// true, if the text has to be laid out again
	protected boolean m_bSetUp;
	// true, if components have been created
	protected boolean m_bCreated;
	// true, if background have to be filled
	protected boolean m_bFillFrame;
	// true, if border have to be drawn
	protected boolean m_bDrawBorder;
	// true, if rounded border have to be drawn
	protected boolean m_bRoundBorder;
	// temporary flag to overwrite m_bDrawBorder flag
	protected boolean m_bTmpDrawBorder;
	// y-offset of text canvas
	protected int m_iYOffset;
	// old y-offset of text canvas
	protected int m_iOldYOffset;
	// number of segments, set from the HTML parser
	protected int m_iNumSegm = -1;
	// current selected segment, only used if m_iTypeMask has flag S_SEGMENT
	// reset to -1, if mouse exited from any segment
	protected int m_iCurSegm = -1;
	// selected segment
	protected int m_iSelSeg = -1;
	// temporarily selected segment number
	protected int m_iTmpSeg;
	// words of m_vWords, which can be selected (e.g. on mouse moved)
	protected int m_iTypeMask = -1;
	// selected styles (only styles)
	protected int m_iSelMask = 0;
	// preferred text canvas height, calculated in render() method
	protected int m_iPrefHeight;
	// number of text columns
	protected int m_iNumCol = 1;
	// spacing of columns
	protected int m_iColSpacing = 10;
	// space between strings
	protected int m_iStrSpace;
	// text, that has to be displayed on text canvas
	protected String m_sText;
	// selected key word
	protected String m_sSelKeyWord;
	// current selected word
	protected Word m_CurWord;
	// old selected word, to reset its paint style
	protected Word m_OldWord;
	// selected word
	protected Word m_SelWord;
	// temporarily selected word
	protected Word m_TmpWord;
	// words, created by styled text parser
	protected Vector m_vWords;
	// columns of styled text
	protected Vector m_vColumns;
	// color of border
	protected Color m_BorderColor;
	// arc of the border, if m_bRoundBorder is true
	protected Dimension m_dmBorderArc;
	// resource provider
	protected IResourceProvider m_RP;
	// action listener
	protected ActionListener m_ActionListener;
	// margins of text to canvas
	protected Insets m_Margins;

	// segments found 
	private Hashtable m_htSegments;

	/**
	 * Sets space between strings; negative values are ignored.
	 */
	public void setStringSpace(int sds)
	{
		if(sds >= 0)
			m_iStrSpace=sds;
	}
	public int getStringSpace()
	{
		return m_iStrSpace;
	}
	/**
	 * Selects words of type iType.
	 * Use the method restoreWordStyle() to restore all previously set word styles.
	 * @param iType
	 */
	public void selectWordsOfType(int iType)
	{
		// T_NORMAL is zero and would match no word, and T_OBJECT has no S_ counterpart, so both
		// are ignored.
		if(iType == RichText.T_NORMAL || iType == RichText.T_OBJECT) return;
		// The mask is intersected, not replaced. With the default -1, a call with S_KEY leaves
		// 0x10; a later call with S_REF gives 0x10 & 0x40 = 0, so no word reacts to the mouse
		// until restoreWordStyle() sets it back to -1.
		m_iTypeMask &= iType;
		// Only the last type is remembered, so restoreWordStyle() later resets only words of this
		// type.
		m_iSelMask = iType;
		// Clears the clicked key word, so the next key-word click counts as a new selection and
		// repaints the previous group as selected.
		if(iType == RichText.S_KEY)
			m_sSelKeyWord = null;
		if(iType == RichText.S_SEGMENT)
		{
			PaintParams[] pp;
			Word word;
			for(Enumeration enumeration = m_vWords.elements(); enumeration.hasMoreElements(); )
			{
				word = (Word) enumeration.nextElement();
				if((word.getType() & T_SEGMENT) != 0)
				{
					int Style = S_SEGMENT;
					// Segment keys add the word's style number and secondary style number to
					// S_SEGMENT; for example 0x100 + 2 + 1 gives the key 259.
					Style += word.getStyleNum() + word.getSecStyleNum();
					// A word with no table entry for its key keeps its current paint parameters
					// and style.
					pp = (PaintParams[]) m_htPaintParams.get(new Integer(Style));
					if(pp != null)
	            	{
	            		word.setPaintParams(pp);
	            		word.setPaintStyle(PS_SELECTED);
	            		word.repaint();
	            	}
				}
			}
		}
		else if(iType == RichText.S_REF)
		{
			PaintParams[] pp;
			Word word;
			for(Enumeration enumeration = m_vWords.elements(); enumeration.hasMoreElements(); )
			{
				word = (Word) enumeration.nextElement();
				if((word.getType() & T_REF) != 0)
				{
					int Style = S_REF;
					// Reference words build the key from their ref number instead of their style
					// number.
					Style += word.getRefNum() + word.getSecStyleNum();
					pp = (PaintParams[]) m_htPaintParams.get(new Integer(Style));
					if(pp != null)
	            	{
	            		word.setPaintParams(pp);
	            		word.setPaintStyle(PS_SELECTED);
	            		word.repaint();
	            	}
				}
			}
		}
		else
		{
			PaintParams[] pp;
			Word word;
			for(Enumeration enumeration = m_vWords.elements(); enumeration.hasMoreElements(); )
			{
				word = (Word) enumeration.nextElement();
				if((word.getType() & iType) != 0)
				{
					// For all other types, the key is the type flag plus the secondary style
					// number; for example S_KEY (16) plus 3 gives 19.
					int style = iType + word.getSecStyleNum();
					pp = (PaintParams[]) m_htPaintParams.get(new Integer(style));
					if(pp != null)
	            	{
	            		word.setPaintParams(pp);
	            		word.setPaintStyle(PS_SELECTED);
	            		word.repaint();
	            	}
				}
			}
		}
	}

	public RichText(IResourceProvider rp)
	{
		// The provider is required because loadPicture() and restorePaintParamsTable() both read
		// resources through it.
		if(rp != null)
    		m_RP = rp;
    	else
    		throw new IllegalArgumentException("Illegal resource provider reference");
        addMouseListener(this);
        addMouseMotionListener(this);
    }

	/**
	 * Sets text canvas margins.
	 * @param iTop top margin
	 * @param iLeft left margin
	 * @param iBottom bottom margin
	 * @param iRight right margin
	 */
	public void setMargins(int iTop, int iLeft, int iBottom, int iRight)
	{
		// One negative value rejects the whole call, and the old margins stay in place.
		if(iTop < 0 || iLeft < 0 || iBottom < 0 || iRight < 0) return;
		m_Margins = new Insets(iTop, iLeft, iBottom, iRight);
		// The new margins take effect only when render() lays out the text again.
		m_bSetUp = true;
	}

	public Insets getMargins()
	{
		// Creates a default of 5 pixels on each side on first use; setTextBounds() uses the same
		// default.
		if(m_Margins == null)
			m_Margins = new Insets(5, 5, 5, 5);
		return m_Margins;
	}

	/** Sets the left and right margins, keeping the top and bottom ones. */
	public void setHMargins(int iH)
	{
		setMargins(getMargins().top, iH, getMargins().bottom, iH);
	}

	/** Sets the top and bottom margins, keeping the left and right ones. */
	public void setVMargins(int iV)
	{
		setMargins(iV, getMargins().left, iV, getMargins().right);
	}

	public int getHMargins()
	{
		return getMargins().left;
	}

	public int getVMargins()
	{
		return getMargins().top;
	}

    public void mouseClicked(MouseEvent e) 
    {
    }
    
    public void mouseEntered(MouseEvent e)
    {
    }
    
    public void mouseExited(MouseEvent e)
	{
		// The pointer has left while a segment showed rollover, so the segment is repainted as it
		// was before the rollover.
		if(m_iCurSegm != -1)
		{
    		if((m_iTypeMask & S_SEGMENT) != 0)
    		{
        		// The permanent style is read from the first word of the segment. A segment that
        		// was not clicked returns to PS_SELECTED while segment selection is on. The
        		// clicked segment returns to PS_HIGHLIGHT; any other segment returns to PS_NORMAL.
        		if((m_iSelMask & S_SEGMENT) != 0 && getSegmPaintStyle(m_iCurSegm, false) != RichText.PS_HIGHLIGHT)
        			paintSegment(m_iCurSegm, PS_SELECTED);
           		else
           		{
                	if(getSegmPaintStyle(m_iCurSegm, false) == RichText.PS_HIGHLIGHT)
                		paintSegment(m_iCurSegm, PS_HIGHLIGHT);
                	else
                		paintSegment(m_iCurSegm, PS_NORMAL);
           		}
    		}
			m_iCurSegm = -1;
		}
        if(m_OldWord != null)
        {
            // Key words are restored as a whole group by name through paintKeyWord, because
            // rollover painted the whole group.
            if((m_OldWord.getType() & RichText.T_KEY) != 0)
    		{
    			if(m_OldWord.getPaintStyle() != RichText.PS_HIGHLIGHT && (m_iTypeMask & m_OldWord.getType()) != 0)
    			{
    				if((m_iSelMask & m_OldWord.getType()) != 0)
    					paintKeyWord(m_OldWord.getName(), PS_SELECTED, false);
    				else
    					paintKeyWord(m_OldWord.getName(), PS_NORMAL, false);
    			}
    		}
        	else if(!m_OldWord.isPermStyle() && m_OldWord.getPaintStyle() != RichText.PS_HIGHLIGHT && (m_iTypeMask & m_OldWord.getType()) != 0)
            {
        		if((m_iSelMask & m_OldWord.getType()) != 0)
        			m_OldWord.setPaintStyle(PS_SELECTED);
        		else
        			m_OldWord.setPaintStyle(PS_NORMAL);
                m_OldWord.repaint();
            }
            // Forgets the rollover word, so the next move into any word is treated as a change.
            m_OldWord = null;
        }
    }
    
    public void mousePressed(MouseEvent e)
	{
		if(m_bCreated)
    	{
    		// Records the word and segment under the press so that mouseReleased can require the
    		// release to happen on the same word or segment; a drag from one to another does not
    		// select.
    		Component com1 = getComponentAt(e.getX(), e.getY());
    		// Invisible children are not counted as hits.
    		if(com1 != null && (com1 instanceof Word) && com1.isVisible())
    			m_TmpWord = (Word) com1;
    		else
    			m_TmpWord = null;
    		if(m_TmpWord != null && (m_TmpWord.getType() & T_SEGMENT) != 0)
    			m_iTmpSeg = m_TmpWord.getSegmNum();
    		else
    			m_iTmpSeg = -1;
    	}
	}

    public void mouseReleased(MouseEvent e)
	{
        // Nothing happens before render() has created the words, or when the point lies outside
        // the component.
        if(isPointNonTransparent(e.getPoint()) && m_bCreated)
        {
        	Word word = null;
        	Component com1 = getComponentAt(e.getX(), e.getY());
        	if(com1 != null && (com1 instanceof Word) && com1.isVisible())
        		m_CurWord = (Word) com1;
        	else
        		m_CurWord = null;
            // left mouse button
            if(e.getModifiers() == InputEvent.BUTTON1_MASK)
            {
        		// The modifiers must equal BUTTON1_MASK exactly, so a release with Shift or Ctrl
        		// held neither selects nor fires an event. The word sent to listeners starts as
        		// the word under the pointer and may be replaced below for key words.
        		word = m_CurWord;
        		if(m_CurWord != null)
                {
                	String sName;
        			int SegNum = m_CurWord.getSegmNum();
                	// A segment click counts only if segment selection is allowed and the press
                	// happened in the same segment.
                	if((m_CurWord.getType() & RichText.T_SEGMENT) != 0 && (m_iTypeMask & S_SEGMENT) != 0 && SegNum == m_iTmpSeg)
    				{
    					// Clicking the segment that is already selected changes nothing, but the
    					// event is still fired.
    					if(SegNum != m_iSelSeg)
    					{
    						if(m_iSelSeg != -1)
    						{
    							// The previously selected segment loses its permanent highlight
    							// and goes back to PS_SELECTED or PS_NORMAL, depending on whether
    							// segment selection is on.
    							setSegmPermPaintStyle(m_iSelSeg, PS_NORMAL);
    							if((m_iSelMask & S_SEGMENT) != 0)
                					paintSegment(m_iSelSeg, PS_SELECTED);
            					else
            						paintSegment(m_iSelSeg, PS_NORMAL);
    						}
    						m_iSelSeg = SegNum;
    						setSegmPermPaintStyle(m_iSelSeg, PS_HIGHLIGHT);
    						paintSegment(m_iSelSeg, PS_HIGHLIGHT);
    					}
    				}
                	else if(m_TmpWord != null && m_CurWord == m_TmpWord)
                	{
                		// Key-word clicks select the whole group of words sharing this name.
                		if((m_CurWord.getType() & RichText.T_KEY) != 0 && (m_iTypeMask & RichText.S_KEY) != 0)
                		{
                        	sName = m_CurWord.getName();
                        	if(sName != m_sSelKeyWord)
                        	{
                        		if(m_sSelKeyWord != null)
                        		{
                        			if((m_iSelMask & RichText.S_KEY) != 0)
                    					paintKeyWord(m_sSelKeyWord, RichText.PS_SELECTED, false);
                    				else
                    					paintKeyWord(m_sSelKeyWord, RichText.PS_NORMAL, false);
                        		}
                                m_sSelKeyWord = sName;
                    			// With getText true, paintKeyWord highlights every word of the
                    			// group and returns their texts joined by spaces; for example,
                    			// "foo" and "bar" give "foo bar". A new Word carries that joined
                    			// text to listeners in place of the single clicked fragment.
                    			String sText = paintKeyWord(sName, RichText.PS_HIGHLIGHT, true);
                                word = new Word();
                                word.setText(sText);
                                word.setType(RichText.T_KEY);
                                word.setName(sName);
                        	}
                        	else
                        	{
                                // Clicking the selected group again sends the same joined text
                                // without repainting.
                                word = new Word();
                                word.setText(getKeyWordText(sName));
                                word.setType(RichText.T_KEY);
                                word.setName(sName);
                        	}
                		}
                		else if(m_CurWord != m_SelWord)
                		{
                			// The previous selection goes back to PS_SELECTED or PS_NORMAL, unless
                			// it has a permanent style or its type is masked out.
                			if(m_SelWord != null && !m_SelWord.isPermStyle() && (m_iTypeMask & m_SelWord.getType()) != 0)
                			{
                    			if((m_iSelMask & m_SelWord.getType()) != 0)
                    				m_SelWord.setPaintStyle(PS_SELECTED);
                    			else
                    				m_SelWord.setPaintStyle(PS_NORMAL);
                   				m_SelWord.repaint();
                			}
                			m_SelWord = m_CurWord;
                			if(!m_CurWord.isPermStyle() && (m_iTypeMask & m_CurWord.getType()) != 0)
                			{
                   				m_CurWord.setPaintStyle(PS_HIGHLIGHT);
                   				m_CurWord.repaint();
                			}
                		}
                	}
                }
        		// Fires after every left-button release inside the component once it is created,
        		// even over empty space, where the word is null. The multicaster reaches every
        		// added listener.
        		if(m_ActionListener != null)
        			m_ActionListener.actionPerformed(
        				new MPEvent(this, RichText.RT_MOUSE_CLICKED, getName(), word, null, null));
            }
        }
	}

	public void mouseDragged(MouseEvent e)
	{
	}

	public void mouseMoved(MouseEvent e)
	{
		if(m_bCreated)
		{
    		// Unlike the press and release handlers, the hit test here does not exclude invisible
    		// words.
    		Component com1 = getComponentAt(e.getX(), e.getY());
    		if(com1 != null && (com1 instanceof Word))
    			m_CurWord = (Word) com1;
    		else
    			m_CurWord = null;
        	if(m_CurWord != null)
        	{
        		// Moving into another segment first restores the old one, then paints every word
        		// of the new segment with PS_ROLLOVER. Moving within the same segment does
        		// nothing.
        		if((m_CurWord.getType() & T_SEGMENT) != 0 && (m_iTypeMask & S_SEGMENT) != 0)
        		{
        			int SegNum = m_CurWord.getSegmNum();
        			if(SegNum != m_iCurSegm)
        			{
        				if(m_iCurSegm != -1)
        				{
                    		if((m_iSelMask & S_SEGMENT) != 0 && getSegmPaintStyle(m_iCurSegm, false) != RichText.PS_HIGHLIGHT)
                    			paintSegment(m_iCurSegm, PS_SELECTED);
                    		else
                    		{
                        		if(getSegmPaintStyle(m_iCurSegm, false) == RichText.PS_HIGHLIGHT)
                        			paintSegment(m_iCurSegm, PS_HIGHLIGHT);
                        		else
                        			paintSegment(m_iCurSegm, PS_NORMAL);
                    		}
        				}
    					m_iCurSegm = SegNum;
    					paintSegment(m_iCurSegm, PS_ROLLOVER);
        			}
        		}
            	else if((m_CurWord.getType() & RichText.T_KEY) != 0 && (m_iTypeMask & RichText.S_KEY) != 0)
            	{
            		// Key groups are tracked by the last word touched, so stepping between two
            		// fragments of the same group changes m_OldWord but leaves the group's styles
            		// alone.
            		if(m_CurWord != m_OldWord)
            		{
            			String sName = m_CurWord.getName();
            			if(m_OldWord != null)
            			{
            				if((m_OldWord.getType() & RichText.T_KEY) != 0)
            				{
            					String sOName = m_OldWord.getName();
            					// The old group is repainted only if it is a different group and
            					// not the clicked (highlighted) one.
            					if(!sOName.equals(sName) && m_OldWord.getPaintStyle() != RichText.PS_HIGHLIGHT)
            					{
            						if((m_iSelMask & m_OldWord.getType()) != 0)
            							paintKeyWord(sOName, RichText.PS_SELECTED, false);
            						else
            							paintKeyWord(sOName, RichText.PS_NORMAL, false);
            					}
            				}
            	            else if(!m_OldWord.isPermStyle() && m_OldWord.getPaintStyle() != RichText.PS_HIGHLIGHT &&
            	                (m_iTypeMask & m_OldWord.getType()) != 0)
            	            {
            	            	if((m_iSelMask & m_OldWord.getType()) != 0)
            	        			m_OldWord.setPaintStyle(PS_SELECTED);
            	        		else
            	        			m_OldWord.setPaintStyle(PS_NORMAL);
            	                m_OldWord.repaint();
            	            }
            			}
            			m_OldWord = m_CurWord;
            			// The clicked group keeps its highlight; any other group is painted with
            			// rollover as a whole.
            			if(m_CurWord.getPaintStyle() != RichText.PS_HIGHLIGHT)
            				paintKeyWord(sName, RichText.PS_ROLLOVER, false);
            		}
            	}
            	else if(m_CurWord != m_OldWord)
				{
    				if(m_OldWord != null)
    				{
                    	if((m_OldWord.getType() & RichText.T_KEY) != 0)
                    	{
                    		if(m_OldWord.getPaintStyle() != RichText.PS_HIGHLIGHT && (m_iTypeMask & m_OldWord.getType()) != 0)
                        	{
                        		if((m_iSelMask & m_OldWord.getType()) != 0)
                        			paintKeyWord(m_OldWord.getName(), RichText.PS_SELECTED, false);
                        		else
                        			paintKeyWord(m_OldWord.getName(), RichText.PS_NORMAL, false);
                        	}
                    	}
        	            else if(!m_OldWord.isPermStyle() && m_OldWord.getPaintStyle() != RichText.PS_HIGHLIGHT &&
        	                (m_iTypeMask & m_OldWord.getType()) != 0)
        	            {
        	            	if((m_iSelMask & m_OldWord.getType()) != 0)
        	        			m_OldWord.setPaintStyle(PS_SELECTED);
        	        		else
        	        			m_OldWord.setPaintStyle(PS_NORMAL);
        	                m_OldWord.repaint();
        	            }
    				}
					m_OldWord = m_CurWord;
					if(!m_CurWord.isPermStyle() && m_CurWord.getPaintStyle() != RichText.PS_HIGHLIGHT &&
						(m_iTypeMask & m_CurWord.getType()) != 0)
					{
					    m_CurWord.setPaintStyle(PS_ROLLOVER);
					    m_CurWord.repaint();
					}
				}
        	}			
			else
			{
				// The pointer is over no word, so any rollover segment and rollover word are
				// restored just as in mouseExited.
				if(m_iCurSegm != -1)
				{
            		if((m_iTypeMask & S_SEGMENT) != 0)
            		{
                		if((m_iSelMask & S_SEGMENT) != 0 && getSegmPaintStyle(m_iCurSegm, false) != RichText.PS_HIGHLIGHT)
                			paintSegment(m_iCurSegm, PS_SELECTED);
                   		else
                   		{
                        	if(getSegmPaintStyle(m_iCurSegm, false) == RichText.PS_HIGHLIGHT)
                        		paintSegment(m_iCurSegm, PS_HIGHLIGHT);
                        	else
                        		paintSegment(m_iCurSegm, PS_NORMAL);
                   		}
            		}
					m_iCurSegm = -1;
				}
		        if(m_OldWord != null)
		        {
            		if((m_OldWord.getType() & RichText.T_KEY) != 0)
            		{
            			if(m_OldWord.getPaintStyle() != RichText.PS_HIGHLIGHT && (m_iTypeMask & m_OldWord.getType()) != 0)
            			{
            				if((m_iSelMask & m_OldWord.getType()) != 0)
            					paintKeyWord(m_OldWord.getName(), RichText.PS_SELECTED, false);
            				else
            					paintKeyWord(m_OldWord.getName(), RichText.PS_NORMAL, false);
            			}
            		}
		        	else if(!m_OldWord.isPermStyle() && m_OldWord.getPaintStyle() != RichText.PS_HIGHLIGHT &&
                        (m_iTypeMask & m_OldWord.getType()) != 0)
                    {
                		if((m_iSelMask & m_OldWord.getType()) != 0)
                			m_OldWord.setPaintStyle(PS_SELECTED);
                		else
                			m_OldWord.setPaintStyle(PS_NORMAL);
                        m_OldWord.repaint();
                    }
		            m_OldWord = null;
				}
			}
		}
	}

    /**
     * Determines whether this component contains the given point.
     * @param p
     * @return true if p lies within this component
     */
    public boolean isPointNonTransparent(Point p)
    {
    	// Uses the component's own contains() test, so a release outside the component's shape is
    	// ignored by mouseReleased.
    	if(!contains(p)) return false;
    	return true;
    }

    public void addActionListener(ActionListener listener)
    {
        // The multicaster chains listeners; it returns null once all of them are removed, which is
        // what the null check in mouseReleased relies on.
        m_ActionListener = AWTEventMulticaster.add(m_ActionListener, listener);
    }

    public void removeActionListener(ActionListener listener)
    {
        m_ActionListener = AWTEventMulticaster.remove(m_ActionListener, listener);
    }

    public int getNumberOfSegments()
    {
    	// Set by render() from the parser; -1 until the first layout.
    	return m_iNumSegm;
    }

    public void setSelSegm(int SegNum)
    {
    	// Works like a segment click, but without firing an event. It needs render() to have built
    	// the segment table.
    	if(SegNum != m_iSelSeg)
    	{
	    	if(m_iSelSeg != -1)
	    	{
	    		setSegmPermPaintStyle(m_iSelSeg, PS_NORMAL);
				if((m_iSelMask & S_SEGMENT) != 0)
					paintSegment(m_iSelSeg, PS_SELECTED);
				else
					paintSegment(m_iSelSeg, PS_NORMAL);
	    	}
	    	m_iSelSeg = SegNum;
	    	// The number is stored in any case, but only numbers from 1 to m_iNumSegm are painted
	    	// as highlighted, so -1 simply clears the selection.
	    	if(m_iSelSeg != -1 && m_iSelSeg >= 1 && m_iSelSeg <= m_iNumSegm)
	    	{
	    		setSegmPermPaintStyle(m_iSelSeg, PS_HIGHLIGHT);
	    		paintSegment(m_iSelSeg, PS_HIGHLIGHT);
	    	}
    	}
    }

   	/**
    * @return Returns the selected segment number.
    */
   public int getSelSegm()
   {
   		return m_iSelSeg;
   }

   public void setBorderArc(int arcWidth, int arcHeight)
   {
   		// The arc is used by paintUnder only when the round border flag is set.
   		if(m_dmBorderArc == null) m_dmBorderArc = new Dimension();
   		m_dmBorderArc.width = arcWidth;
   		m_dmBorderArc.height = arcHeight;
   }

   /**
    * Restores all previously set word styles and sets them to normal.
    */
   public void restoreWordStyle()
   {
   		// Runs only while a selectWordsOfType selection is active; each matching word gets its
   		// original paint parameters back and normal style.
   		if(m_iSelMask != 0)
   		{
   			for(Enumeration enumeration = m_vWords.elements(); enumeration.hasMoreElements(); )
   	   		{
   	   			Word word = (Word) enumeration.nextElement();
   				if((word.getType() & m_iSelMask) != 0)
   				{
	   				word.resetPaintParams();
					word.setPaintStyle(PS_NORMAL);
	   		    	word.repaint();
   				}
   	   		}
   			// Reopens the mask to all types, so every word reacts to the mouse again.
   			m_iTypeMask = -1;
   			m_iSelMask = 0;
   		}
   }

    protected void processEvent(AWTEvent e)
    {
        // A disabled component drops every event, so no mouse handling or listener call takes
        // place.
        if(isEnabled()) super.processEvent(e);
    }

	/**
	 * Paints anything before the child components are painted.
	 * Also paints the background and the border.
	 * @param g
	 */
	protected void paintUnder(Graphics g)
	{
		// Coordinates start at 0,0 because a component's Graphics is in its own space; only the
		// size is taken from getBounds.
		if(m_bFillFrame)
		{
    		Color bgColor = getBackground();
    		if(bgColor != null)
    		{
    			Color oldColor = g.getColor();
    			g.setColor(bgColor);
    			Rectangle r = getBounds();
    			// The arc dimension exists here, because setRoundBorder and setBorderArc both
    			// create it.
    			if(m_bRoundBorder)
    				g.fillRoundRect(0, 0, r.width, r.height, m_dmBorderArc.width, m_dmBorderArc.height);
    			else
    				g.fillRect(0, 0, r.width, r.height);
    	        g.setColor(oldColor);
    		}
		}
		// m_bTmpDrawBorder lets a border be drawn even when m_bDrawBorder is off; nothing is drawn
		// without a border color.
		if((m_bDrawBorder || m_bTmpDrawBorder) && m_BorderColor != null)
    	{
    		Color oldColor = g.getColor();
    		g.setColor(m_BorderColor);
        	Rectangle r = getBounds();
        	if(m_bRoundBorder)
        		g.drawRoundRect(0, 0, r.width-1, r.height-1, m_dmBorderArc.width, m_dmBorderArc.height);
			else
				g.drawRect(0, 0, r.width-1, r.height-1);
        	g.setColor(oldColor);
    	}
	}

    // Paints anything over the components
    protected void paintOver(Graphics g) {}

	public void setFillFrame(boolean fillFrame)
	{
		m_bFillFrame = fillFrame;
	}

	public void setDrawBorder(boolean drawBorder)
    {
    	m_bDrawBorder = drawBorder;
    }

    public void setRoundBorder(boolean roundBorder)
    {
    	m_bRoundBorder = roundBorder;
    	// A new arc is zero by zero, so a round border looks square until setBorderArc is called.
    	if(m_bRoundBorder && m_dmBorderArc == null) m_dmBorderArc = new Dimension();
    }

    public void setBorderColor(Color color)
    {
    	m_BorderColor = color;
    }

    public Color getBorderColor()
    {
    	return m_BorderColor;
    }

    public void setText(String text)
    {
        // Null or unchanged text does not mark the component for a new layout.
        if(text != null && !text.equals(m_sText))
        {
            m_sText = text;
            m_bSetUp = true;
        }
    }

	public String getText()
	{
		return m_sText;
	}

	public void setColumns(int columns)
	{
		// A column count of zero or less, or an unchanged count, is ignored.
		if(columns <= 0 || columns == m_iNumCol) return;
		m_iNumCol = columns;
		m_bSetUp = true;
	}

	public int getColumns()
	{
		return m_iNumCol;
	}

	public void setColumnSpacing(int spacing)
	{
		// Zero spacing is rejected as well as negative spacing, so columns always have a gap of at
		// least 1 pixel.
		if(spacing <= 0 || spacing == m_iColSpacing) return;
		m_iColSpacing = spacing;
		m_bSetUp = true;
	}

	public int getColumnSpacing()
	{
		return m_iColSpacing;
	}

	public void setOffset(int offset)
	{
		// Keeps the previous offset next to the new one.
		m_iOldYOffset = m_iYOffset;
		m_iYOffset = offset;
	}

	public int getOffset()
	{
		return m_iYOffset;
	}

	public int getPreferredHeight()
	{
		return m_iPrefHeight;
	}

	public int getSelMask()
	{
		return m_iSelMask;
	}

	public void setSetUp(boolean setUp)
	{
		// Setting this to true forces the next render() call to parse and lay out again.
		m_bSetUp = setUp;
	}

	public void setCreated(boolean bCreated)
	{
		// Setting this to false makes the mouse handlers and paint() ignore the child words.
		m_bCreated = bCreated;
	}

	public int getSegmPaintStyle(int SegNum, boolean getCurrentStyle)
	{
		// Returns PS_NORMAL (0) if the segment is unknown or has no words.
		int style = 0;
		Object obj = null;
		if((obj = m_htSegments.get(new Integer(SegNum))) != null)
		{
			Word[] words = (Word[]) obj;
			int cnt = words.length;
			for(int i = 0; i < cnt; i++)
			{
				if(getCurrentStyle)
					style = words[i].getPaintStyle();
				else
					style = words[i].getPermPaintStyle();
				// Only the first word is read, since all words of a segment are painted together.
				break;
			}
		}
		return style;
	}

	public void paintSegment(int SegNum, int PaintStyle)
	{
		Object obj = null;
		// An unknown segment number is ignored; the segment table exists only after render().
		if((obj = m_htSegments.get(new Integer(SegNum))) != null)
		{
			Word[] words = (Word[]) obj;
			int cnt = words.length;
			for(int i = 0; i < cnt; i++)
			{
				words[i].setPaintStyle(PaintStyle);
				words[i].repaint();
			}
		}
	}

	public void setSegmPermPaintStyle(int SegNum, int PaintStyle)
	{
		Object obj = null;
		if((obj = m_htSegments.get(new Integer(SegNum))) != null)
		{
			Word[] words = (Word[]) obj;
			int cnt = words.length;
			for(int i = 0; i < cnt; i++)
			{
				// Only the permanent style changes; the caller repaints with paintSegment when the
				// visible style should follow.
				words[i].setPermPaintStyle(PaintStyle);
			}
		}
	}

	public void setSegmentPaintParams(int SegNum, int style)
	{
		Object obj = null;
		if((obj = m_htSegments.get(new Integer(SegNum))) != null)
		{
			// A style key with no table entry leaves the words unchanged.
			PaintParams[] pp = (PaintParams[]) m_htPaintParams.get(new Integer(style));
	    	if(pp != null)
	    	{
	    		Word[] words = (Word[]) obj;
				int cnt = words.length;
				for(int i = 0; i < cnt; i++)
					words[i].setPaintParams(pp);
	    	}
		}
	}

	public String getSegmentText(int SegNum)
	{
		StringBuffer buf = new StringBuffer();
		Object obj = null;
		if((obj = m_htSegments.get(new Integer(SegNum))) != null)
		{
    		Word[] words = (Word[]) obj;
    		int cnt = words.length;
			for(int i = 0; i < cnt; i++)
			{
				// Joins the word texts with single spaces; the result is an empty string for an
				// unknown segment.
				if(i != 0) buf.append(" ");
				buf.append(words[i].getText());
			}
		}
		return buf.toString();
	}

	public Rectangle getSegmentBounds(int SegNum)
	{
		Rectangle rc = null;
		Object obj = null;
		if((obj = m_htSegments.get(new Integer(SegNum))) != null)
		{
    		Word[] words = (Word[]) obj;
    		int cnt = words.length;
			for(int i = 0; i < cnt; i++)
			{
				// The result is the smallest rectangle covering all words of the segment, or null
				// if the segment is unknown or empty.
				if(i == 0)
					rc = words[i].getBounds();
				else
					rc = rc.union(words[i].getBounds());
			}
		}
		return rc;
	}

	public String paintKeyWord(String KeyNum, int PaintStyle, boolean getText)
	{
		StringBuffer buf = new StringBuffer();
		for(Enumeration enumeration = m_vWords.elements(); enumeration.hasMoreElements(); )
		{
			Word word = (Word) enumeration.nextElement();
			// Matches every key word whose name equals KeyNum, across all columns and pages, and
			// repaints each of them.
			if((word.getType() & RichText.T_KEY) != 0 && word.getName().equals(KeyNum))
			{
				word.setPaintStyle(PaintStyle);
				word.repaint();
				// The returned text is empty unless getText is true.
				if(getText)
				{
   					if(buf.length() != 0) buf.append(" ");
   					buf.append(word.getText());
				}
			}
		}
		return buf.toString();
	}

	public String getKeyWordText(String KeyNum)
	{
		StringBuffer buf = new StringBuffer();
		for(Enumeration enumeration = m_vWords.elements(); enumeration.hasMoreElements(); )
		{
			Word word = (Word) enumeration.nextElement();
			if((word.getType() & RichText.T_KEY) != 0 && word.getName().equals(KeyNum))
			{
				if(buf.length() != 0) buf.append(" ");
				buf.append(word.getText());
			}
		}
		return buf.toString();
	}

	public Rectangle getKeyWordBounds(String KeyNum)
	{
		Rectangle rc = null;
		for(Enumeration enumeration = m_vWords.elements(); enumeration.hasMoreElements(); )
		{
			Word word = (Word) enumeration.nextElement();
			if((word.getType() & RichText.T_KEY) != 0 && word.getName().equals(KeyNum))
			{
				// Returns null when no key word has this name.
				if(rc == null)
					rc = word.getBounds();
				else
					rc = rc.union(word.getBounds());
			}
		}
		return rc;
	}

	public Enumeration getWordsOfType(int type)
	{
		Vector vect = new Vector();
		for(Enumeration enumeration = m_vWords.elements(); enumeration.hasMoreElements(); )
		{
			Word word = (Word) enumeration.nextElement();
			if((word.getType() & type) != 0)
				vect.addElement(word);
		}
		// Returns null rather than an empty enumeration when nothing matches, so callers must
		// check for null.
		if(vect.size() > 0)
		{
			vect.trimToSize();
			return vect.elements();
		}
		return null;
	}

	public Dimension loadPicture(String sName, String sSource, String sArchieve, Point pLoc)
	{
        Picture pct;
		// The picture is added as a child at pLoc and sized to its graphics. If init() fails,
		// nothing is added and null is returned, so the caller can skip the space.
		pct = new Picture(m_RP);
		pct.setName(sName);
		pct.setAssociatedFile(sSource);
		pct.setZipArchive(sArchieve);
		if(pct.init() == true)
		{
        	Dimension dm = pct.getGraphicsSize();
        	pct.setBounds(pLoc.x, pLoc.y, dm.width, dm.height);
        	add(pct);
        	return dm;
	    }
	    else
	    	return null;
	}

	protected void setTextBounds()
	{
		// Builds one rectangle per column inside the margins; HtmlParser.parse receives these
		// rectangles from render().
		m_vColumns = new Vector();
		Rectangle r = new Rectangle();
		if(m_Margins == null)
			m_Margins = new Insets(5, 5, 5, 5);
    	r.x = m_Margins.left;
    	r.y = m_Margins.top;
    	r.width = getSize().width - m_Margins.left - m_Margins.right;
    	r.height = getSize().height - m_Margins.top - m_Margins.bottom;
    	// PagedRichText: leave room below the text in mode 0
    	if(this instanceof PagedRichText)
    	{
    		// In click-scroll mode, 30 pixels are taken off the bottom to leave room below the
    		// text.
    		if(((PagedRichText) this).getMode() == PagedRichText.M_CLICKSCROLL)
    			r.height -= 30;
    	}
    	if(m_iNumCol != 1)
    	{
    		// For example, a width of 400 with 5-pixel margins leaves 390; with 3 columns and
    		// spacing 10, each column is (390 - 20) / 3 = 123 wide, by integer division, and the
    		// columns start at x = 5, 138 and 271.
    		r.width = (r.width - (m_iColSpacing * (m_iNumCol-1))) / m_iNumCol;
    		for(int i = 0; i < m_iNumCol; i++)
    		{
    			// Each column gets its own copy, because r is moved on to the next column.
    			m_vColumns.addElement(new Rectangle(r));
    			r.x += r.width + m_iColSpacing;
    		}
    	}
    	else
    		m_vColumns.addElement(r);
	}

	public void paint(Graphics g)
	{
    	// The background and border are painted first and the child words over them; before
    	// render() has created the words, only the frame is drawn.
    	paintUnder(g);
    	if(m_bCreated)
    		super.paint(g);
    	paintOver(g);
	}

	private void setSegmentTable()
	{
		// Groups segment words into arrays by segment number, in the order of m_vWords. A new
		// group starts whenever the number changes, so the words of each segment must be next to
		// each other; a number that comes back later replaces its earlier group.
		boolean first = true;
		int SegmNum = 1;
		Vector vect = new Vector(50);
		m_htSegments = new Hashtable(m_iNumSegm);
	    Word[] words = null;
		Word word;
	    int num;
	    for(Enumeration enmr = m_vWords.elements(); enmr.hasMoreElements(); )
	    {
            word = (Word) enmr.nextElement();
            if((word.getType() & T_SEGMENT) != 0)
            {
            	num = word.getSegmNum();
            	if(first)
            	{
            		SegmNum = num;
            		first = false;
            	}
            	// For example, numbers 1, 1, 2, 2, 2 give the table {1: two words, 2: three
            	// words}.
            	if(num != SegmNum)
            	{
            		words = new Word[vect.size()];
            		Enumeration e = vect.elements();
            		int cnt = 0;
            		while(e.hasMoreElements())
            			words[cnt++] = (Word) e.nextElement();
            		m_htSegments.put(new Integer(SegmNum), words);
            		vect.removeAllElements();
            		SegmNum = num;
            	}
            	vect.addElement(word);
            }
	    }
		// Stores the last open group; if there were no segment words at all, this stores an empty
		// array under 1.
		words = new Word[vect.size()];
		Enumeration e = vect.elements();
		int cnt = 0;
		while(e.hasMoreElements())
			words[cnt++] = (Word) e.nextElement();
		m_htSegments.put(new Integer(SegmNum), words);
	}

    public void render(boolean bPaging, boolean bRepaint)
    {
        Word word;
		// Without a pending layout, render() only repaints when asked to.
		if(m_bSetUp == true)
		{
			// The table is loaded once and then shared by all instances. On failure, render()
			// returns with m_bSetUp still true, so the next call tries again.
			if(m_htPaintParams == null)
			{
				m_htPaintParams = restorePaintParamsTable();
				if(m_htPaintParams == null)
				{
					System.out.println("RichText.render: Error restoring PaintParams table");
					return;
				}
			}
        	// The words of the previous layout are removed before new ones are created.
        	if(m_bCreated && getComponentCount() > 0)
        		removeAll();
        	Dimension dm = new Dimension();
			HtmlParser Parser = new HtmlParser();
			m_vWords = new Vector(500);
        	// The column rectangles must exist before parsing, because the parser places the words
        	// inside them.
        	setTextBounds();
			// The parser fills m_vWords and writes the bottom of the laid-out text into dm.height.
			Parser.parse(this, m_sText, m_vColumns, m_vWords, dm, m_iStrSpace, bPaging);
        	for(Enumeration enm = m_vWords.elements(); enm.hasMoreElements(); )
            {
                word = (Word) enm.nextElement();
                add(word);
            }
        	// For example, text ending at y = 300 with a bottom margin of 5 gives a preferred
        	// height of 305.
        	m_iPrefHeight = dm.height + m_Margins.bottom;
        	m_bSetUp = false;
        	m_bCreated = true;
        	// The parser gives the last segment number, 0 for a text whose only segment is 0, so the
        	// table is built for every text.
        	m_iNumSegm = Parser.getNumberOfSegments();
        	setSegmentTable();
        	// The old words are gone, so rollover, the selected segment and the scroll offset are
        	// all reset.
        	m_iCurSegm = -1;
        	m_iSelSeg = -1;
        	m_iOldYOffset = 0;
        	m_iYOffset = 0;
        	// PagedRichText
        	if(this instanceof PagedRichText)
        	{
				((PagedRichText) this).setPages(Parser.getPages());
        		((PagedRichText) this).setVisiblePage();
        		// Click-scroll controls are added only when the text spans more than one page.
        		if(Parser.getPages().size() > 1)
        			if(((PagedRichText) this).getMode() == PagedRichText.M_CLICKSCROLL)
        				((PagedRichText) this).addClickScroll();
        	}
        	// DropDownList
        	if(this instanceof DropDownList)
        	{
        		((DropDownList) this).setStrings(Parser.getStrings());
        	}
        	if(bRepaint)
        		repaint();
        }
		else if(bRepaint)
			repaint();
    }

	private Hashtable restorePaintParamsTable()
	{
		Hashtable ht = null;
        try
        {
            // Reads a serialized Hashtable from an entry in a zip archive through the resource
            // provider.
            byte[] btData = m_RP.getResFromZip("pparams.zip", "pparams.ser");
            if(btData != null)
            {
         		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(btData));
         		ht = (Hashtable) in.readObject();
         		in.close();
            }
        	// Returns null if the resource is missing or cannot be read or deserialized; render()
        	// then stops.
        	return ht;
        }
        catch(IOException ioe)
        {
            System.out.println("RichText.restorePaintParamsTable: PParams.ser read error");
            return null;
        }
        catch(ClassNotFoundException cnfe)
        {
            System.out.println("RichText.restorePaintParamsTable: ClassNotFoundException by restoring paint param's table");
            return null;
        }
    }
}
