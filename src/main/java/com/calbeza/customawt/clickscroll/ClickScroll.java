/*
 * Shows a horizontal strip of numbered cells between a left and a right arrow button, and lets the
 * user pick one cell as the current one. Callers must make the setup calls before init. init loads
 * the arrow buttons and two cell sprites through the resource provider, lays out one rectangle per
 * cell and sizes the container centered on the base point. paint draws nothing until that
 * succeeds. A press and release on the same cell, or an arrow click, goes through setCurCell,
 * which marks the cell visited and can send listeners a CS_CLICKED MPEvent carrying the cell
 * index.
 */
package com.calbeza.customawt.clickscroll;

import com.calbeza.customawt.button.GsButton;
import com.calbeza.customawt.event.MPEvent;
import com.calbeza.io.IResourceProvider;
import com.calbeza.util.ComUtil;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class ClickScroll extends Container implements MouseListener,
                                                      MouseMotionListener,
                                                      ActionListener {
    // Мета данни
    // Путя към файла в архива, който съдържа спрайта
    protected String m_sGraphics;
    // Архив в който е обекта
    protected String m_sZipArchive;
    // Максимален брой състояния
    byte m_btMaxStates = 1;
    // Текущо състояние
    byte m_btCurCell;
    // 1700 Promise for MPEvent.paramLow contains integer denotes the current cell
    public static final int CS_CLICKED=1700;
    // Ресурс провайдъра
    IResourceProvider m_RP;
    // Спрайта за нулевото (нормалното) поведение
    Image m_imgNormal;
    // Спрайта за първото (избрана клетка) поведение
    Image m_imgSelected;
    /**
     * The arrow rectangles are the bounds given to the two buttons, m_rCell holds one sprite's
     * size, and m_CellRect holds one hit and paint area per cell, five pixels wider than the
     * sprite.
     */
    Rectangle m_rLeftArrow,m_rRightArrow, m_rCell,m_CellRect[];
    // Наблюдатели
    ActionListener m_ActionListener;
    /**
     * The strip is centered horizontally on x, and y becomes its top edge.
     */
    Point m_pBase;
    /**
     * A value of -1 means no activity was given. setCurCell turns -1 into 0, and init treats any
     * other value as visited.
     */
    byte m_btActivity[]; // дава ли кой бутон активност ?
    boolean m_bVisitCell[]; // посетен ли е бутон ?
    /**
     * m_btTmpCell holds the cell under the last press, and m_btROCell the cell under the pointer;
     * -1 means none.
     */
    byte m_btOldCell,m_btTmpCell=-1,m_btROCell=-1;
    boolean m_bTransparent=true;
    Color m_NColor/*Normal*/=new Color(0,6,97),
         m_VColor/*Visit*/=new Color(155,154,211);
    // Шрифтове
    Font m_NFont/*Normal Font*/,
         m_NRFont/*Normal Rollover Font*/, /*Normal buttons*/
         m_HFont/*Highlighted Buttons*/,
         m_HRFont/*Highlighted Buttons Rollover*/; // Шрифтове;
    // Лявата , дясна стрелка
    private GsButton m_gsbLA,m_gsbRA;
    /**
     * Stays false until init finishes, so paint skips drawing while the cell rectangles and
     * sprites may still be null.
     */
    boolean m_bCreated=false;

  /**
   * Out-of-range indexes and the already current cell are ignored, so re-selecting a cell sends no
   * event. It must run after init, which allocates m_bVisitCell. Passing bPromise as false updates
   * the display without notifying listeners.
   */
  public void setCurCell (int cell, boolean bPromise) {
    if(cell<0 || cell>=m_btMaxStates || cell==m_btCurCell) {
      return;
    }
    m_btCurCell=(byte)cell;
    m_btOldCell=m_btCurCell;
    m_bVisitCell[m_btCurCell]=true;
    if(m_btActivity[m_btCurCell]==-1)
      m_btActivity[m_btCurCell]=0;
    repaint();
    if(bPromise && m_ActionListener!=null)
      m_ActionListener.actionPerformed(new MPEvent(this,
                               CS_CLICKED,
                               getName(),
                               new Integer(m_btCurCell),
                               null, null));
  }

  public boolean isFocusTraversable() {
    return true;
  }

    /**
     * While disabled, events are dropped and the hand cursor set by mouseMoved is put back to the
     * default.
     */
    protected void processEvent(AWTEvent e) {
        if (isEnabled()) {
            super.processEvent(e);
        } else {
            if (getCursor() != Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)) {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

  public void mouseClicked(MouseEvent e) {
  }

  public int getCurCell() {
    return m_btCurCell;
  }

    /**
     * Remembers the pressed cell so that mouseReleased can require the release to land on the same
     * one.
     */
    public void mousePressed(MouseEvent mouseevent) {
      m_btTmpCell=getCellIndex(mouseevent.getPoint());
    }

  public void mouseDragged(MouseEvent e) {
  }

  public ClickScroll(IResourceProvider rp,Point basepoint) {
    super();
    if(rp==null) throw new IllegalArgumentException("Provide resource manager");
    m_RP=rp;
    if(basepoint==null)
      throw new IllegalArgumentException("Illegal place ");
    m_pBase=basepoint;
    addMouseListener(this);
    addMouseMotionListener(this);
  }


    /**
     * Pressing on cell 2 and releasing on cell 3, or releasing outside every cell, leaves the
     * selection unchanged.
     */
    public void mouseReleased(MouseEvent mouseevent) {
      if(m_btTmpCell!=getCellIndex(mouseevent.getPoint()) || m_btTmpCell==-1)
        return;
     setCurCell(m_btTmpCell,true);
  }

  /**
   * Each move recomputes the rollover cell and repaints, so the number under the pointer is drawn
   * in the larger rollover font.
   */
  public void mouseMoved(MouseEvent e) {
    if(getCursor() != Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)) {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
     }
     m_btROCell=getCellIndex(e.getPoint());
     repaint();
  }

  /**
   * Each number is i+1, drawn 4 px from the cell's left edge and 4 px above its bottom. Visited
   * cells use m_VColor and the others m_NColor.
   */
  public void paint(Graphics g) {
    if(!m_bCreated) return;
    super.paint(g);
    for(int i=0;i<m_btMaxStates;++i) {
      if(i==m_btCurCell) {
        g.drawImage(m_imgSelected,m_CellRect[i].x,m_CellRect[i].y,null);
      } else {
        g.drawImage(m_imgNormal,m_CellRect[i].x,m_CellRect[i].y,null);
      }

      int yy=m_CellRect[i].y+m_CellRect[i].height-4;
      int xx=m_CellRect[i].x+4;

      if(m_bVisitCell[i]) {
        g.setColor(m_VColor);
        g.setFont(i==m_btROCell? m_NRFont:m_NFont);
      } else {
        g.setColor(m_NColor);
        g.setFont(i==m_btROCell? m_HRFont:m_HFont);
      }
      g.drawString(""+(i+1),xx,yy);
    }
  }

  /**
   * Returns the first cell whose rectangle contains the point, or -1 when the point is on an arrow
   * or in the gaps.
   */
  protected byte getCellIndex(Point p) {
    for(byte lp=0;lp<m_btMaxStates;++lp)
      if(m_CellRect[lp].contains(p)) {
        return lp;
      }
    return -1;
  }

  public void removeActionListener(ActionListener al) {
    m_ActionListener=AWTEventMulticaster.remove(m_ActionListener,al);
  }

  /**
   * Sprite names are built from m_sGraphics as its base name, then the suffix "la", "ra", "nor" or
   * "sel", then its extension. Returns false as soon as any part fails to load, so init stops.
   */
  protected boolean prepareImages() {

    char chr=System.getProperty("path.separator").charAt(0);
    String sFLP=
      ComUtil.extractFileNameWithoutExt(m_sGraphics,chr);
    String sExt=ComUtil.extractFileExtention(m_sGraphics,chr);

    m_gsbLA=new GsButton("lArr",GsButton.TYPE_PUSH,m_RP);
    m_gsbLA.setZipArchive(m_sZipArchive);
    m_gsbLA.setAssociatedFile(sFLP+"la"+sExt);
    add(m_gsbLA);
    // Изгражда спрайтовия бутон
    if(!m_gsbLA.init()) {
      return false;
    } else {
      m_gsbLA.addActionListener(this);   
    }
    // Only the size is taken here; init sets the position.
    m_rLeftArrow=new Rectangle(m_gsbLA.getGraphicsSize());

    m_gsbRA=new GsButton("rArr",GsButton.TYPE_PUSH,m_RP);
    m_gsbRA.setZipArchive(m_sZipArchive);
    m_gsbRA.setAssociatedFile(sFLP+"ra"+sExt);
    add(m_gsbRA);
    // Изгражда спрайтовия бутон
    if(!m_gsbRA.init()) {
      return false;
    } else {
      m_gsbRA.addActionListener(this);
    }
    m_rRightArrow=new Rectangle(m_gsbRA.getGraphicsSize());

    m_imgNormal=loadStImage(sFLP+"nor"+sExt);
    m_imgSelected=loadStImage(sFLP+"sel"+sExt);
    if(m_imgNormal==null || m_imgSelected==null) return false;
    else {
      return true;
    }
  }

  /**
   * Reads bytes from the zip archive when one is set, otherwise directly. It then waits on a
   * MediaTracker until the image is loaded, so that init reads real sprite sizes. Returns null
   * when no bytes come back.
   */
  private Image loadStImage(String filename) {
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      Image returnimage = null;
      MediaTracker mediatracker = new MediaTracker(this);
      byte arr[]=(m_sZipArchive!=null)? m_RP.getResFromZip(
              m_sZipArchive,filename):m_RP.getResAsArray(filename);
      if(arr!=null) {
        returnimage = toolkit.createImage(arr);
        int i = 0;
        mediatracker.addImage(returnimage, i);
        try {
          mediatracker.waitForID(i);
        } catch(InterruptedException _ex) { }
      }
      return returnimage;
  }

  /**
   * Paints directly, skipping the default background clearing that AWT's update performs.
   */
  public void update(java.awt.Graphics g) {
    paint(g);
  }

  public void mouseEntered(java.awt.event.MouseEvent e) {
  }

  /**
   * Clears the rollover highlight when the pointer leaves the strip.
   */
  public void mouseExited(java.awt.event.MouseEvent e) {
    m_btROCell=-1;
    repaint();
  }

  /**
   * "lArr" steps left, and any other command steps right. The ends do not wrap: with 5 cells and
   * cell 4 current, the right arrow does nothing.
   */
  public void actionPerformed(java.awt.event.ActionEvent e) {
    if( e.getID()==GsButton.BTN_CLICKED ) {
      if( e.getActionCommand().equals("lArr") ) {
       if(m_btCurCell>0) {
         setCurCell(m_btCurCell-1,true);
        }
      } else { // rArr
        if(m_btCurCell<m_btMaxStates-1)
          setCurCell(m_btCurCell+1,true);
      }
    }
  }

  public void setCSGraphics(String sGraphics) {
    if(sGraphics==null || sGraphics.equals("")) {
      m_sGraphics=null;
    } else {
      m_sGraphics=sGraphics;
    }
  }

  public void  addActionListener(ActionListener al) {
    m_ActionListener=AWTEventMulticaster.add(m_ActionListener,al);
  }

  /**
   * The count is stored as a byte, so it must fit in one. A non-null states array needs at least
   * mstates entries. A non-positive count only prints a message and keeps the previous setup.
   */
  public void setMaxStates(int mstates,int states[]) {
    if(mstates>0) {
      m_btMaxStates=(byte)mstates;
      m_btActivity=new byte[mstates];
      for(int lp=0;lp<mstates;++lp)
        m_btActivity[lp]=(states==null? (byte)-1: (byte)states[lp]);
    } else {
      System.out.println("ClickScroll.setMaxStates: Illegal number of states "+mstates);
    }
  }

  /**
   * Falls back to a single state when setMaxStates was not called. Returns false without graphics,
   * which leaves m_bCreated false.
   */
  public boolean init() {
    if(m_btMaxStates==0 || m_btActivity==null) setMaxStates(1, null);
    if(m_sGraphics==null || !prepareImages()) {
      return false;
    }

    m_rCell=new Rectangle();
    m_rCell.width=m_imgSelected.getWidth(null);
    m_rCell.height=m_imgSelected.getHeight(null);

    // Поправи стрелките
    m_rLeftArrow.y=m_rCell.y+m_rCell.height-m_rLeftArrow.height-2;
    // Both arrows are bottom-aligned 2 px above the cell bottom.
    m_rRightArrow.y=m_rLeftArrow.y;

    int x=0;
    m_CellRect=new Rectangle[m_btMaxStates];
    m_bVisitCell=new boolean[m_btMaxStates];
    // Приема, че първия бутон веднага е посетен
    m_bVisitCell[0]=true;
    // Cell 0 always starts visited and active, whatever states were given.
    m_btActivity[0]=0;
    for(int lp=0;lp<m_btMaxStates;++lp) {
      if(m_btActivity[lp]!=-1) {
        m_bVisitCell[lp]=true;
      }
      m_CellRect[lp]=new Rectangle(x,m_rCell.y,(m_rCell.width+5),m_rCell.height);
      x+=m_rCell.width+5;
    }

    // With a 20 px sprite, 3 cells and 10 px arrows: the cells span 75 px and w=75+20+9=104. The
    // right arrow sits at x 94, and the cells shift right by 17 to span 17..92.
    int w=x+m_rLeftArrow.width*2+9;
    int x0 = m_pBase.x-w/2;
    setBounds(x0,m_pBase.y,w,m_rCell.height);
    m_rRightArrow.x=w-m_rRightArrow.width;
    x0=m_rLeftArrow.width+7;
    for(int lp=0;lp<m_btMaxStates;++lp) {
      m_CellRect[lp].x+=x0;
    }

      m_NFont=new Font("Helvetica",Font.BOLD,11);
      m_NRFont=new Font("Helvetica",Font.BOLD,13);/*Normal Rollover Font*/  
      // The highlighted fonts are the normal fonts, so unvisited and visited cells differ only in
      // color.
      m_HFont=m_NFont;/*Highlighted Buttons*/
      m_HRFont=m_NRFont;
      m_gsbLA.setBounds(m_rLeftArrow);
      m_gsbRA.setBounds(m_rRightArrow);
      m_bCreated = true;

    return true;
  }

  /**
   * An empty name is stored as null, so images are then read with getResAsArray instead of from a
   * zip archive.
   */
  public void setZipArchive(String sZipArchive){
    if(sZipArchive==null || sZipArchive.equals(""))
      m_sZipArchive=null;
    else
      m_sZipArchive=sZipArchive;
  }
}
