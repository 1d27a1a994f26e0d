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
 * A RichText the user can drag onto blanks of a DropRichText. A drag reports START_DRAG once,
 * CAN_DROP on each move, then DROP and STOP_DRAG on release, all to m_ActionListener.
 */
public class Answer extends RichText{
	
        public static final	int START_DRAG		= 1200;
        public static final	int CAN_DROP		= 1201;
        public static final	int DROP			= 1202;
        public static final	int STOP_DRAG		= 1203;
        
        private boolean m_bCanDrag;
        private boolean m_bDragging;
        private boolean m_bAccepted;
        private boolean m_bProcessed;
        private int m_iCellNum = -1;
        /**
         * Stays -1 until setIndex gets a value of zero or more; negative values are ignored.
         */
        private int m_iInd = -1;
        
        private int m_iX, m_iY;
        private Rectangle m_rcInitBounds;
        private Container m_FirstParent;
        private Word m_BaseWord;
        
        private Color m_clrBorderN, m_clrBorderH, m_clrBorderS;
                        
        public void setCanBeDragged(boolean val) {
                m_bCanDrag = val;
        }
        public boolean getCanBeDragged() {
                return m_bCanDrag;
        }
        	
		public void mouseDragged(MouseEvent e) {
           if (!m_bCanDrag)
			return;
				
			super.mouseDragged(e);

            // The first drag event only records the grab point and lifts the answer to the applet;
            // the component does not move until the next event.
            if (m_bDragging == false) {
				m_iX = e.getX();
				m_iY = e.getY();
                m_bDragging = true;
                // Cleared here so a STOP_DRAG reports true only if a drop during this drag called
                // stopDrag(true).
                m_bAccepted = false;
                m_bProcessed = false;
				startDrag ();
				if (m_ActionListener != null) {
					MPEvent me = new MPEvent(this, START_DRAG, getName(), null, null, null);
                    m_ActionListener.actionPerformed(me);
				}
            } else {
				m_bProcessed = false;
				// Event coordinates are relative to this component, which moves with the mouse, so
				// the offset from the grab point is the distance to move. Grabbed at (10,5) and
				// now at (14,5), the answer moves 4 pixels right.
				int xDif = e.getX() - m_iX;
				int yDif = e.getY() - m_iY;
				setLocation(getLocation().x + xDif, getLocation().y + yDif);
				if (m_ActionListener != null) {
					// Location plus the event point gives the pointer in the parent's coordinates,
					// which is the applet once startDrag has run.
					Point p = new Point(getLocation().x + e.getX(), getLocation().y + e.getY());
					MPEvent me = new MPEvent(this, CAN_DROP, getName(), p, null, null);
                    m_ActionListener.actionPerformed(me);
				}
			}
        }
        public Answer(IResourceProvider rp) {	super(rp); }
		public void mouseReleased(MouseEvent e) {
                // A release without a drag goes to RichText, so plain clicks keep working.
                if (!m_bDragging)
					super.mouseReleased(e);
                else {
	                m_bDragging = false;
	                if (m_ActionListener != null) {
						Point p = new Point(getLocation().x + e.getX(), getLocation().y + e.getY());
						MPEvent me = new MPEvent(this, DROP, getName(), p, null, null);
	                    m_ActionListener.actionPerformed(me);
					}
	                if (m_ActionListener != null) {
						// Sent after DROP so that m_bAccepted already holds the outcome of the
						// drop handling.
						MPEvent me = new MPEvent(this, STOP_DRAG, getName(), new Boolean(m_bAccepted), null, null);
	                    m_ActionListener.actionPerformed(me);
					}
				}
		}
        public void setBaseWord(Word w) {
                m_BaseWord = w;
        }
        public Word getBaseWord() {
                return m_BaseWord;
        }
        public void setNormalBorder() {
		m_BorderColor = m_clrBorderN;
		repaint();
        }
        public void setInitialBounds() {
		m_rcInitBounds = getBounds();
        }
        public Rectangle getInitialBounds() {
			return m_rcInitBounds;
		}	
 		public void setFirstParent() {
				m_FirstParent = getParent();
		}
        public Container getFirstParent() {
                return m_FirstParent;
        }
        public void setNormalBorderColor(Color clr) {
            m_clrBorderN = clr;
		}
        public void mouseEntered(MouseEvent e) {
			m_bTmpDrawBorder = true;
            m_BorderColor = m_clrBorderH;
            if (m_bCanDrag)
               setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            else 
               setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));       

            repaint();
        }
         
        public void mouseExited(MouseEvent e) {
			m_bTmpDrawBorder = false;
            m_BorderColor = m_clrBorderN;
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));       
            repaint();
        }
		public void setProcessed(boolean val) {
			m_bProcessed = val;
		}
        public boolean getProcessed() {
            return m_bProcessed;
        }
		
		public void setIndex(int ind) {
			if (ind >= 0)
				m_iInd = ind;
		}
		public int getIndex() {
			return m_iInd;
		}
					
        public void setHighlightBorderColor(Color clr) {
            m_clrBorderH = clr;
		}

        public void setSelectedBorderColor(Color clr) {
            m_clrBorderS = clr;
		}

        public void setSelectedBorder() {
		m_BorderColor = m_clrBorderS;
		repaint();
        }
       public void setCellNumber(int val) {
                m_iCellNum = val;
        }
        public int getCellNumber() {
				return m_iCellNum;
        }
        /**
         * Index 0 is the front of the AWT z-order, so the dragged answer paints above every other
         * applet child. When the parent is not the applet, the location is converted to applet
         * coordinates before reparenting, so the answer stays where it is on screen.
         */
        public void startDrag() {
			Container parent = this.getParent();
			if (parent instanceof Applet) {
				if (parent.getComponent(0) != this) {
					parent.remove(this);
					parent.add(this, 0);
				}
			} else { 						
				Point p = getLocation();
			 	Container a = ComUtil.getParentApplet(this, p);
				parent.remove(this);
				setLocation(p);
				a.add(this, 0);
			}
        }
        /**
         * Only true is recorded; false leaves the flag alone, and it is cleared only when the next
         * drag starts.
         */
        public void stopDrag(boolean flg) {
			if (!flg)
				return;

			m_bAccepted = flg; 
		}        
        /**
         * Words are joined with single spaces. With no words at all, elementAt(0) throws.
         */
        public String getText() {
			int cntWords = m_vWords.size();
			if (cntWords > 1) {
				StringBuffer sb = new StringBuffer();
				for (int ii = 0; ii < cntWords; ii++) {				
					if (ii != 0)
						sb.append(" ");
					sb.append(((Word)(m_vWords.elementAt(ii))).getText());
				}					
				return sb.toString();
			}
			
			return ((Word)(m_vWords.elementAt(0))).getText();
		}
        public Component getObject() {
			return this;
		}
	
} //end of class
