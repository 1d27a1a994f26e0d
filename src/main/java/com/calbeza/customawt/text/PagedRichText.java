package com.calbeza.customawt.text;

import com.calbeza.customawt.clickscroll.ClickScroll;
import com.calbeza.customawt.event.MPEvent;
import com.calbeza.io.IResourceProvider;
import com.calbeza.util.ComUtil;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Страницируем текст.
 * <p>Страниците са свързани с диапазон от сегменти. Сегментите
 * от своя страна са свързани с диапазон от думи-елементи.
 */
public class PagedRichText extends RichText implements ActionListener {
  private int m_iCurPageNum;
  // Режима на страницирване
  private int m_iMode;
  // Страницирване чрез ClickScroll.
  public final static int M_CLICKSCROLL=0;
  // Страницирване чрез бутони.
  public final static int M_BUTTONS=1;
  // Наименование на спрайта
  private String m_sCSGraphics;
  // Архив на спрайта
  private String m_sCSArchive;

  private Vector m_vPages;

  private ClickScroll m_CS;

  /**
   * Returns the first page whose inclusive segment range holds iSegm, or -1.
   */
  protected int findRelevantPage(int iSegm) {
    int len = m_vPages.size();
    for (int i = 0; i < len; i++) {
      if (iSegm >= ( (Page) m_vPages.elementAt(i)).getFirstSegm() &&
          iSegm <= ( (Page) m_vPages.elementAt(i)).getLastSegm()) {
        return (i);
      }
    }
    return ( -1);
  }

  public PagedRichText(IResourceProvider rp) {
    super(rp);
  }

  public void setMode(int iCurMode) {
    if (iCurMode == PagedRichText.M_CLICKSCROLL) {
      m_iMode = PagedRichText.M_CLICKSCROLL;
    }
    else if (iCurMode == PagedRichText.M_BUTTONS) {
      m_iMode = PagedRichText.M_BUTTONS;
    }
    else {
      throw new IllegalArgumentException("Illegal paging mode " + iCurMode);
    }
  }

  public int getMode() {
    return ( m_iMode);
  }


  public void setCSArchive(String archive) {
    // Set the archive from which the CS graphics should be obtained
    if (archive == null || archive.equals("")) {
      m_sCSArchive = null;
    }
    else {
      m_sCSArchive = archive;
    }
  }

  public String getCSArchive() {
    return m_sCSArchive ;
  }

  public int getNumberOfPages() {
    return ( m_vPages.size());
  }

  /**
   * Moves every word by the offset change and shows only words in [start, end) of the current
   * page; embedded components, flag T_OBJECT, follow their word.
   */
  protected void setVisiblePage() {

    // Информация, описаща страницата
    Page p=(Page)m_vPages.elementAt(m_iCurPageNum);
    int _iStartInd = p.getStartInd();
    int _iEndInd   = p.getEndInd();

    int _iMax=m_vWords.size();
    // Изместване спрямо предишната позиция
    int iDelta= m_iOldYOffset-m_iYOffset;
    Component tempComp;
    Word s;

    for(int _iWordSeek=0;_iWordSeek<_iMax;++_iWordSeek) {
      s = (Word)m_vWords.elementAt(_iWordSeek);
      Point elemLoc=s.getLocation();
      s.setLocation(elemLoc.x,elemLoc.y+iDelta);
      if  (_iWordSeek>=_iStartInd && _iWordSeek<_iEndInd) {
        s.setVisible(true);
      } else {
        s.setVisible(false);
      }
      // Думата е вграден компонент
      if (( s.getType() & T_OBJECT) != 0) {

        tempComp =
            ComUtil.findCompByName(this,
                s.getItemName());
        // Assumes a component with the word's item name exists.
        tempComp.setLocation(s.getLocation().x,s.getLocation().y);

        if (s.isVisible()) {
          tempComp.setVisible(true);
        }
        else {
          tempComp.setVisible(false);
        }
      }
    }
  }

  public void setSelSegm(int iSelSeg) {
    super.setSelSegm(iSelSeg);
    // Only a valid selection outside the current page switches pages.
    if (m_iSelSeg != -1 && m_iSelSeg >= 1 && m_iSelSeg <= m_iNumSegm) {
      if (m_iSelSeg < ( (Page) m_vPages.elementAt(m_iCurPageNum)).getFirstSegm() ||
          m_iSelSeg > ( (Page) m_vPages.elementAt(m_iCurPageNum)).getLastSegm()
          ) {
        setCurPageNum( (findRelevantPage(m_iSelSeg)));
      }
    }
  }

  public void actionPerformed(ActionEvent e) {
    if(!m_bCreated) return;
    // Handles page changes from the ClickScroll; paramLow carries the new cell index.
    if(e.getID()==ClickScroll.CS_CLICKED) {
      // Нова текуща страница
      m_iCurPageNum=((Integer)((MPEvent)e).getParamLow()).intValue();
      // Новото изместване
      setOffset(((Page)m_vPages.elementAt(m_iCurPageNum)).getYOffset());
      // Показвам видимата страница
      setVisiblePage();
      // Прерисуване
      repaint();
    }
  }

  /**
   * @param iNumpage Номер на желаната страница.
   */
  public void setCurPageNum(int iNumpage) {
    // Out-of-range page numbers are ignored.
    if(iNumpage<0||iNumpage>=m_vPages.size()) return;
    m_iCurPageNum=iNumpage;
    // Нова позиция на текста
    setOffset(((Page)m_vPages.elementAt(m_iCurPageNum)).getYOffset());
    // Правя видима новата страница
    setVisiblePage();
    // Синхронизира ClickScroll
    if(m_iMode==M_CLICKSCROLL && m_CS!=null) m_CS.setCurCell(m_iCurPageNum,false);
    // Прерисуване
    repaint();
  }

  public void setCSGraphics(String sGs) {
    if(sGs==null || sGs.equals(""))
      m_sCSGraphics=null;
    else
      m_sCSGraphics=sGs;
  }

  public String getCSGraphics() {
    return m_sCSGraphics;
  }

  public int getCurPageNum() {
    return m_iCurPageNum;
  }

  /**
   * The control is centred 30 pixels above the bottom; call after size and pages are set. On init
   * failure it is dropped and paging continues without it.
   */
  protected void addClickScroll() {
    m_CS=new ClickScroll(m_RP,
                       new Point(getSize().width/2,getSize().height-30));
    m_CS.setMaxStates(m_vPages.size(),null);
    m_CS.setCSGraphics(m_sCSGraphics);
    m_CS.setZipArchive(m_sCSArchive);
    if(m_CS.init()) {
      add(m_CS);
      m_CS.addActionListener(this);
    }
    else {
      m_CS=null;
      System.out.println("PagedRichText.addClickScroll: ClickScroll initialization error");
    }
  }

  public void setPages(Vector pages) {
    if(pages!=null) m_vPages=pages;
    else throw
      new IllegalArgumentException("Illegal pages vector reference");
  }
}
