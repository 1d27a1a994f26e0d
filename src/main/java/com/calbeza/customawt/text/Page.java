/*
 * Holds the layout of one page: its number, vertical offset, height, word index range, first and
 * last visible segment, and y limits. setVisiblePage treats the word range as start inclusive and
 * end exclusive. setSelSegm treats the segment range as inclusive at both ends. Most setters throw
 * IllegalArgumentException on negative values, setHeight also rejects zero, and setYMin and
 * setYMax silently keep the old value instead. Segment numbers stay -1 until they are set.
 */
package com.calbeza.customawt.text;

public class Page {
  int m_iNumber;
  int m_iYOffset;
  int m_iHeight;
  int m_iStartInd;
  int m_iEndInd;
    // Номер на първия видим сегмент
  int m_iFirstSegm = -1;
    // Номер на последния видим сегмент
  int m_iLastSegm = -1;
    // Първа по y видима константа
  int m_iYMin;
    // Последна по y видима константа
  int m_iYMax;


  /**
   * This offset is applied when the page becomes current; zero is allowed.
   */
  public void setYOffset(int iYOffset) {
    if (iYOffset >= 0) {
      m_iYOffset= iYOffset;
    }
    else {
      throw new IllegalArgumentException("Page.setYOffset: Illegal page offset");
    }
  }

  public int getYOffset() {
    return(m_iYOffset);
  }

  /**
   * Page numbers start at zero; negative ones are rejected.
   */
  public Page (int iNumber) {
    if (iNumber >= 0) {
      m_iNumber= iNumber;
    }
    else {
      throw new IllegalArgumentException("Page.CTR: Illegal page number");
    }
  }

  /**
   * A negative y is ignored rather than rejected.
   */
  public void setYMin  (int y) {
    if (y >= 0) {
      m_iYMin= y;
    }
  }

  public int getYMin    () {
    return( m_iYMin);
  }


  public int getPageNumber() {
    return(m_iNumber);
  }

  /**
   * This is the first word index past the page.
   */
  public void setEndInd (int iEnd) {
    if (iEnd >= 0) {
      m_iEndInd= iEnd;
    }
    else {
      throw new IllegalArgumentException("Page.setEndInd: Illegal end index");
    }
  }

  public int getEndInd()
  {
    return(m_iEndInd);
  }

  /**
   * This is the last segment still on the page, inclusive.
   */
  public void setLastSegm (int iNumber) {
    if (iNumber >= 0) {
      m_iLastSegm= iNumber;
    }
    else
    {
      throw new IllegalArgumentException("Page.setLastSegm: Illegal last segment number");
    }
  }

  public int getLastSegm()
  {
    // Номер на последния видим сегмент
    return m_iLastSegm;
  }

  public void setYMax  (int y) {
    if (y >= 0) {
      m_iYMax= y;
    }
  }

  public int getYMax    () {
    //  Last y-visible constant
    return( m_iYMax);
  }

  /**
   * Zero height is rejected as well as negative height.
   */
  public void setHeight (int iHeight) {
    if (iHeight > 0) {
      m_iHeight= iHeight;
    }
    else {
      throw new IllegalArgumentException("Page.setHeight: Illegal page height");
    }
  }

  public int getHeight()
  {
    return(m_iHeight);
  }

  public void setFirstSegm   (int iNumber)
  {
    if (iNumber >= 0) {
      m_iFirstSegm= iNumber;
    }
    else {
      throw new IllegalArgumentException("Page.setFirstSegm: Illegal first segment number");
    }
  }

  public int getFirstSegm()
  {
    return(m_iFirstSegm);
  }

  public void setStartInd (int iStart)
  {
    if (iStart >= 0) {
      m_iStartInd= iStart;
    }
    else {
      throw new IllegalArgumentException("Page.setStartInd: Illegal start index");
    }
  }

  public int getStartInd()
  {
    return(m_iStartInd);
  }
}
