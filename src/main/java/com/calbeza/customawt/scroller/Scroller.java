package com.calbeza.customawt.scroller;

import com.calbeza.customawt.event.MPEvent;
import com.calbeza.customawt.text.Answer;
import com.calbeza.customawt.tracker.GsScrollBar;
import com.calbeza.io.IResourceProvider;

import java.awt.AWTError;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

/** Poor man's JScroller; vertical-scrolling layout-container
 *
 * <br><br>obsluga JScrollera; tak naprawdye to taki swing przy pomocy(?) komponentow awt
 */
public class Scroller extends Container implements ActionListener, ComponentListener {
    /**
     * Null means no border is drawn.
     */
    private Color  m_clrBorder;

    private IResourceProvider m_RP;

    private GsScrollBar m_VScrollBar, m_HScrollBar; /*HScrollBar - short-circuited */

    // pliki graficzne na suwaki i archiwum jesli beda w ZIP-ie
    private String m_sVGraphics,      // file for the vertical scrollbar;         plik graficzny na suwak pionowy
                   m_sVZipArchive ;    // zip with vertical scrollbar file;        nazwa archiwum ZIP zawierajacego plik graficzny

    /**
     * Children are kept offset by these margins; addImpl shifts them and componentMoved clamps
     * them to at least left/top.
     */
    private Insets m_Margins = new Insets(0,0,0,0); /* inner margins; the content is offset by them
                               */ /* marginesy wewnetrzne - mpzna swby kolo scrollera zostawic miejsce */
    private int            m_iOldVValue; // old vertical position of the scrollbar
    /**
     * Time of the last handled drag event, used to throttle auto-scrolling to one step per 100 ms.
     */
    private long           m_lOldTime;
    /**
     * Tracks whether the dragged answer started fully inside the scroller; it is reset on mouse
     * release.
     */
    private boolean        m_bInside;

    /** konstruktor taki sam jak domyslnego tj. pojemnik na nic z jedynie wartoscia domyslna 100
     * wskazujaca rozmiar zbiornika
     */
    public Scroller(IResourceProvider rp){
        super();
        if (rp != null){
            this.m_RP = rp;
            setSize(100, 100);
            // The scroller listens to its own events too; the listener methods skip events whose
            // source is this, to avoid recursion.
            this.addComponentListener(this);
        } else
            throw new IllegalArgumentException("Illegal resource provider reference "+rp);
    }

    public void paint(Graphics g){
        Color prev = null;

        Color clr = getBackground();
        if (clr!= null){
            prev= g.getColor();
            g.setColor(clr);
            Rectangle r = getBounds();
            g.fillRect(0, 0, r.width, r.height);
            g.setColor(prev);
        }

        // The old clip is saved so the children can be clipped to the area inside the margins and
        // the border can then be drawn over the full bounds.
        Rectangle r = g.getClipBounds();
        g.clipRect(m_Margins.left, m_Margins.top,
                   getSize().width -m_Margins.left -m_Margins.right,
                   getSize().height-m_Margins.top -m_Margins.bottom);
        super.paint(g);
        g.setClip(r);

        if (m_clrBorder != null){
            prev = g.getColor();
            g.setColor(m_clrBorder);
            Rectangle rect = getBounds();
            g.drawRect(0, 0, rect.width-1, rect.height-1);
            g.setColor(prev);
        }
    }

    public void setVZipArchive(String sZipFile){
        if (sZipFile != null && !sZipFile.equals(""))
            m_sVZipArchive = sZipFile;
        else
            m_sVZipArchive = null;
    }

    /** jumps to a given location, only Y is used so far
     */
    public void setScrollPosition(int x, int y){
      // The tree lock is held so the scrollbar value does not change while components are being
      // laid out or moved.
      synchronized(this.getTreeLock() ){
        if (m_VScrollBar != null)
            m_VScrollBar.setValue(y);
      }
    }

    public void setScrollPosition(Point p){ setScrollPosition(p.x, p.y); }

    public Point getScrollPosition(){
        return new Point(m_HScrollBar != null ? m_HScrollBar.getValue() : 0 ,
        		           m_VScrollBar != null ? m_VScrollBar.getValue() : 0 );
    }

    public void actionPerformed(ActionEvent ae){
        // obsluga zdarzen wysylanych przez suwaki

       if ( ae.getID() == 1500){ // scrollbar value update
            // Event 1500 carries the new scrollbar value. Every child except the scrollbars is
            // moved by the old value minus the new one. For example, going from 0 to 15 moves each
            // child by -15 px, which scrolls the content up.
            int ir = ((Integer)((MPEvent)ae).getParamLow()).intValue(); // current value
            String s = ((GsScrollBar)ae.getSource()).getName();
            // Only the vertical branch is handled; index 1 (horizontal) does nothing.
            int index = s.equals("VScrollbar") ? 0 : 1;
            int len = getComponentCount();
            switch(index){
                case 0 : // pionowo
                         // be advised! here obtained value is "inverted"
                         int i = m_iOldVValue-ir; // take a difference between current and old values
                         for(int q = 0; q < len; q++){
                              Component comp = getComponent(q);
                              // the given control isn't a scroller bar, is it ? - sprawdzamy czy aby na pewno nie
                              // przesuwamy suwaka...
                              if (comp != m_VScrollBar && comp != m_HScrollBar){
                                  Point pt = comp.getLocation();
                                  pt.y+= i; // przesuwamy komponent o roznice
                                  comp.setLocation(pt);
                              }
                         }
                         m_iOldVValue = ir;
                         break;
            }
        } else if (ae.getID() == Answer.START_DRAG && m_VScrollBar!=null){
            m_bInside = false;
        } else if (ae.getID() == Answer.CAN_DROP  && m_VScrollBar!=null){ // mouse dragged
        	// On the first drag event, this only records whether all four corners of the answer
        	// lie within the scroller bounds. That event is then consumed without scrolling.
        	if (!m_bInside){ // first time entering, marcker is inside then get out and comes back inside
	            m_bInside = true;
	            Rectangle r = getBounds();
	            Rectangle rs= ((Answer)ae.getSource()).getBounds();
	            m_bInside &= r.contains(rs.x, rs.y)          & r.contains(rs.x + rs.width, rs.y) &
	                         r.contains(rs.x + rs.width, rs.y + rs.height) &
	                       r.contains(rs.x            , rs.y + rs.height);
	            return;
        	}
            // mouse button is pressed and answer wants to be moved
            //
            long l = System.currentTimeMillis();
            if ( (l-m_lOldTime) < 100/*milliseconds*/)
                return; // żeby nie wszystkie info szły
            m_lOldTime = l;

            Point mousem= new Point( (Point)((MPEvent)ae).getParamLow() );
            Component com = (Answer)ae.getSource();
            Point comLoc = com.getLocation();
            Point y_par = getLocation();

            // Mouse and answer positions are converted into coordinates relative to the inner
            // area, meaning the scroller location plus the margins.
            mousem.x-= y_par.x + m_Margins.left;
            mousem.y-= y_par.y + m_Margins.top;
            comLoc.x-= y_par.x + m_Margins.left;
            comLoc.y-= y_par.y + m_Margins.top;

            boolean bb = contains( mousem );

            if (bb){
                // jesli marker znajduje sie u gory
                if (getScrollPosition().y > 0 && comLoc.y < 0){
                    m_VScrollBar.setValue(m_VScrollBar.getValue()-m_VScrollBar.getSmallChange());
                    return;
                }
                if (m_VScrollBar.getValue() < m_VScrollBar.getMaximum()){
                    // jesli marker znajduje sie na dole!
                    if (comLoc.y > (getSize().height - m_Margins.bottom - com.getSize().height))
                        m_VScrollBar.setValue(m_VScrollBar.getValue() + m_VScrollBar.getSmallChange());
                }
            }
        }
    }

    public void setBorderColor(Color clrBorder){
        // domyslnie przeciez nie ma ramki
        m_clrBorder = clrBorder;
    }

    public Dimension getViewportSize(){
        // zwraca rozmiar ktory zajmuje w oknie!!!
        int w = getSize().width - m_Margins.left - m_Margins.right;
        if (m_VScrollBar!=null)
            w-= m_VScrollBar.getSize().width;

        int h = getSize().height - m_Margins.top - m_Margins.bottom;

        return new Dimension(w, h);
    }

    /** sprawdza czy ma byc scrollbar a jesli tak to poprawia jego parametry; wywolywana
     * przy dodawaniu, przesuwaniu i zmianie rozmiaru elementow
     */
    public void doCheck(){
        int len = this.getComponentCount();

        int maxl = 0;
        Dimension d = getViewportSize();

        for(int i = 0; i < len; i++){
            Component c = getComponent(i);
            Point    pt = c.getLocation();
            Dimension a = c.getSize();
            // maxl is the lowest bottom edge among all children, the scrollbar included.
            maxl = Math.max(maxl, pt.y + a.height);
        }
        // The scrollbar is created lazily, only once the content extends below the viewport. For
        // example, with a top margin of 0, a viewport height of 100 and maxl 250, the maximum
        // becomes 150.
        if (maxl > m_Margins.top + d.height){
            if (m_VScrollBar == null){
                Rectangle rect = new Rectangle(m_Margins.left, m_Margins.top + 1,
                                     getSize().width-m_Margins.left-m_Margins.right, getSize().height-m_Margins.top-m_Margins.bottom-1);

                m_VScrollBar = new GsScrollBar(m_RP, "VScrollbar",
                                           rect, true);
                this.add(m_VScrollBar);
                m_VScrollBar.setAssData(m_sVGraphics, m_sVZipArchive);
                if (!m_VScrollBar.init()){
                    System.err.println("Vertical scrollbar initialization error");
                    // If init fails, the scrollbar is taken out again, and doCheck will try to
                    // create a new one.
                    this.remove(m_VScrollBar);
                    m_VScrollBar = null;
                    return;
                }
                m_VScrollBar.fitSize();
                m_VScrollBar.addActionListener(this);
                m_VScrollBar.setMaximum( maxl - d.height - m_Margins.top );
                m_VScrollBar.setLargeChange( d.height );
                m_VScrollBar.setSmallChange( 15 );
            } else if ((maxl - d.height - m_Margins.top) > m_VScrollBar.getMaximum())
                m_VScrollBar.setMaximum( maxl - d.height - m_Margins.top );
        }
    }

    /* Scroller sam rozmieszcza komponenty - zmiana layoutu jest zabroniona
     */
    public final void setLayout(LayoutManager lm){
        // The layout is fixed because children are positioned by hand with margins and scroll
        // offsets; any LayoutManager is rejected.
        throw new AWTError("Scroller controls layout");
    }

    /* methods from the component listener interface            Metody z interfacu odpowiadacza za zdarzenia ze zmiana pozycji/rozmiaru komponentow!:
    */

    public void componentHidden(ComponentEvent ce) { }
    public void componentResized(ComponentEvent ce){
        if (ce.getSource()!= this /* stop the recursive scroller behavior */)
            doCheck();
    }

    public void componentMoved(ComponentEvent ce){
        Component src = (Component)ce.getSource();
        if (src != this){
            Point pt = src.getLocation();
            // The two setLocation calls are separate. When both x and y are too small, the second
            // call uses the stale pt.x, but the move it fires clamps x again.
            if (pt.x < m_Margins.left)
                src.setLocation(m_Margins.left, pt.y);
            if (pt.y < m_Margins.top)
                src.setLocation(pt.x, m_Margins.top);
            doCheck();
        }
    }

    public void componentShown(ComponentEvent ce)  {  }
    public void setMargins(int top, int left, int bottom, int right){
        // The margins change only when all four values are non-negative; otherwise the call is
        // ignored.
        if (top  >= 0 && left  >= 0 && bottom  >= 0 && right  >= 0)
            m_Margins = new Insets(top, left, bottom, right);
    }
    public Insets getMargins(){ return m_Margins; }

    protected final void addImpl(Component comp, Object constraints, int index){
        super.addImpl(comp, constraints, index);
        if (comp != m_VScrollBar && comp != m_HScrollBar){
            Point p = comp.getLocation();
            // Children are given coordinates relative to the inner area and are shifted by the
            // margins when added.
            comp.setLocation(p.x+m_Margins.left, p.y+m_Margins.top);
            doCheck();
        }
   }

    public void update(Graphics g) { paint(g); }

    public void setVSGraphics(String sFile){
    	if (sFile != null && !sFile.equals(""))
    		m_sVGraphics = sFile;
    	else
    		m_sVGraphics = null;
    }
}
