/*
 * Word is an AWT component holding one laid-out item of rich text: a word, a blank to fill in, a
 * rule, a hidden object or an input box. It paints itself with the PaintParams entry chosen by its
 * paint style. Line layout runs through static state that every Word shares. startParsing resets
 * it, each addWord appends a word and moves the end of the pending range, and each setString
 * closes the pending words into one line. Calls must follow that order, and two parses must not
 * interleave because they share the same counters.
 */
package com.calbeza.customawt.text;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.Serializable;
import java.util.Vector;

public class Word extends Component implements Serializable
{
  String m_sItemName;

  // paint parameters, indexed by paint style
  transient PaintParams[] m_Params;
  /**
   * The array given to addWord. resetPaintParams puts it back into m_Params after setPaintParams
   * has replaced it.
   */
  transient PaintParams[] m_PermParams;

  // index of paint parameters currently used for painting
  byte m_btPaintStyle;

  // item type bit flags
  int m_iType;
  boolean m_bState;

  byte m_btSegmNum;

  int m_iStyle;
  
  byte m_btRefNum;

  byte m_btStrHeight;
  byte m_btAscent;  // from ascent to bottom - ( x,y ) - top left coordinate of word and string

  /**
   * Index of the next line that setString closes. It is copied into each word of that line as
   * m_btStrInd.
   */
  static int m_iStrInd;
  /**
   * Half-open range [first, last) of vWords that forms the pending line. addWord moves last to the
   * vector size, and setString moves first up to last.
   */
  static int m_iLastStrInd, m_iFirstStrInd;
  /**
   * Height of the most recently closed line, reused for empty lines. The value 0 after
   * startParsing means the default font height is used instead.
   */
  static int m_iStrHeight;

  // number of string in which this word is placed
  byte m_btStrInd;

  transient Answer m_Answer;

  // height of the bar drawn from half of the item's height
  byte m_btSecStyleNum; 

  byte m_btUWNum;

	// only for editable words
  byte m_btSelStrInd = -1;

  byte m_btStyleNum;
  
  // this item is permanent, will not change its appearance
  // (all its paint parameters are equal)
  boolean m_bPermStyle;

  byte m_btPermPaintStyle;

  public Word()
  {
  }

  public boolean isPermStyle()
  {
    return m_bPermStyle;
  }

  public void setState( boolean bState )
  {
     m_bState = bState;
  }

  public boolean getState()
  {
    return m_bState;
  }

  // used for editable strings
  public void setSelStrIndex( int iInd )
  {
    m_btSelStrInd = (byte)iInd;
  }

  public int getSelStrIndex()
  {
    return m_btSelStrInd;
  }

  //  === Used by parser ===
  // Groups the words added since the last call into one string line,
  // shifts them by iWordDim along x axis and adds the line rectangle to vStrings

  // returns y for next line

  public static int setString( Vector vWords, Vector vStrings, int y, int iWordDim, int iMinX, int iMaxX, int iDir )
  {
    int iAscent = 0;

    int iMaxLineHeight = 0;
    int h = 0;

    Word wrd = null;
    String s = "";
    Toolkit tk = Toolkit.getDefaultToolkit();
    Font f = null;
    FontMetrics fm = null;

    // empty line
    if ( m_iFirstStrInd == m_iLastStrInd )
    {
      if ( m_iStrHeight == 0 )
      {
        f = FontCache.getDefaultFont();
        fm = tk.getFontMetrics( f );
        m_iStrHeight = fm.getHeight();
      }
      Rectangle r = new Rectangle( iMinX, y, iMaxX - iMinX, m_iStrHeight );
      vStrings.addElement( r );
      m_iStrInd++;
      return y + r.height;
    }

    // First pass: only text-like items set the line height and ascent, so objects and input boxes
    // are excluded. Blanks and input fields add 2 pixels to their font height. For example, text
    // with font height 15 and a blank with font height 14 give max(15, 16) = 16.
    for ( int i = m_iFirstStrInd; i < m_iLastStrInd; i++ )
    {
      wrd = (Word) vWords.elementAt( i );

      // do not consider invisible and list items while calculating string dims
      if ( ( wrd.m_iType & RichText.T_OBJECT ) == 0 &&
           ( wrd.m_iType & RichText.T_INPUT_BOX ) == 0 )
      {
        fm = tk.getFontMetrics( wrd.m_Params[ 0 ].getFont() );
  
        if ( ( wrd.m_iType & RichText.T_BLANK ) != 0 ||
             ( wrd.m_iType & RichText.T_INPUT_FIELD ) != 0 )
        {
          iMaxLineHeight = Math.max( iMaxLineHeight, fm.getHeight() + 2 );
        }
        else 
          iMaxLineHeight = Math.max( iMaxLineHeight, fm.getHeight() );

        iAscent = Math.max( iAscent, fm.getAscent() );
      }
    }

    for ( int i = m_iFirstStrInd; i < m_iLastStrInd; i++ )
    {
      wrd = (Word) vWords.elementAt( i );

      // shift along x axis and set vertical coordinate
      if ( iDir == 0 )
        wrd.setLocation( wrd.getLocation().x + iWordDim, y );
      else
        wrd.setLocation( wrd.getLocation().x - iWordDim, y );

      // Every word gets the line's largest ascent, so paint's drawString calls share one baseline.
      wrd.m_btAscent = (byte)iAscent;
      fm = tk.getFontMetrics( wrd.m_Params[ 0 ].getFont() );

      // Blanks and input fields keep their own font height plus 2. Objects and input boxes keep
      // their size, and all other words take the full line height.
      if ( ( wrd.m_iType & RichText.T_BLANK ) != 0 )
      {
        wrd.setSize( wrd.getSize().width, fm.getHeight() + 2 );
      }
      else if ( ( wrd.m_iType & RichText.T_INPUT_FIELD ) != 0 )
      {
        wrd.setSize( wrd.getSize().width, fm.getHeight() + 2 );
      }
      else if ( ( wrd.m_iType & RichText.T_OBJECT ) == 0 &&
                ( wrd.m_iType & RichText.T_INPUT_BOX ) == 0 )
      {
        wrd.setSize( wrd.getSize().width, iMaxLineHeight );	
      }

      wrd.m_btStrHeight = (byte)iMaxLineHeight;
      wrd.m_btStrInd = (byte)m_iStrInd;

      s += wrd.getText() + " ";         
    }

    m_iStrHeight = iMaxLineHeight;

    // wrd is the last word of the line. If it is an input box, the next y advances by that box's
    // height, while the line rectangle still uses the text height. For example, a line height of
    // 16 and a box 40 pixels high give a next y of y + 40.
    if ( ( wrd.m_iType & RichText.T_INPUT_BOX ) != 0 )
      h = wrd.getSize().height;
    else 
      h = m_iStrHeight;

    Rectangle r = new Rectangle( iMinX, y, iMaxX - iMinX, m_iStrHeight );
    vStrings.addElement( r );

    m_iFirstStrInd = m_iLastStrInd;

    m_iStrInd++;

    return y + h;
  }

  public void setPaintStyle( int iStyle ) 
  {
    // Out-of-range styles are ignored and the previous style stays, since the value indexes
    // m_Params in paint.
    if ( iStyle >= 0 && 
         iStyle < RichText.MAX_STYLES )                   
      m_btPaintStyle = (byte)iStyle;
  }

  public int getPaintStyle() 
  {
    return m_btPaintStyle;
  }
  
  public void setStyle( int iStyle ) 
  {
    if ( iStyle >= 0 )         
      m_iStyle = iStyle;
  }

  public int getStyle() 
  {
    return m_iStyle;
  }


  public void setRefNum( int iRefNum )
  {
    if ( iRefNum >= 0 )
      m_btRefNum = (byte)iRefNum;
  }

  public int getRefNum()
  {
    return m_btRefNum;
  }

  public int getType()
  {
    return m_iType;
  }

  public void setType( int iType )
  {
    if ( iType >= 0 )
      this.m_iType = iType;
  }

  public void setPaintParams( PaintParams[] pp )
  {
    m_Params = pp;
  }

  public int getPermPaintStyle()
  {
    return m_btPermPaintStyle;
  }

  public void setPermPaintStyle( int iPermPaintStyle )
  {
    if ( iPermPaintStyle >= 0 && 
         iPermPaintStyle < RichText.MAX_STYLES )                   
      this.m_btPermPaintStyle = (byte)iPermPaintStyle;
  }

  public PaintParams[] getPaintParams()
  {
    return m_Params;
  }

  public void resetPaintParams()
  {
    m_Params = m_PermParams;
  }

  public void setSegmNum( int iSegmNum )
  {
    if ( iSegmNum >= 0 )    
      this.m_btSegmNum = (byte)iSegmNum;
  }

  // =======================================================
  // used in static fields only

  public static void startParsing()
  {
    // Must run before the first addWord of a parse, because the indexes are absolute positions in
    // vWords.
    m_iStrHeight = 0;
    m_iFirstStrInd = m_iLastStrInd = m_iStrInd = 0;
  }

  // =======================================================

  public int getSegmNum()
  {
    return m_btSegmNum;
  }

  public void paint( Graphics g )
  {
    // invisible items are not painted
    if ( ( m_iType & RichText.T_OBJECT ) != 0 ) 
      return;

    // Font and color are restored at the end so this word's settings do not carry over to later
    // drawing with the same Graphics.
    Font oldFont = g.getFont();
    Color oldColor = g.getColor();

    g.setFont( m_Params[ m_btPaintStyle ].getFont() );

    // line 
    if ( ( m_iType & RichText.T_BLANK ) != 0 )
    {
      Color backColor = m_Params[ m_btPaintStyle ].getBackColor();
      // draw background if is needed
      if ( backColor != null )
      {
        g.setColor( backColor );
        g.fillRect( 0, 0, getSize().width, getSize().height );    
      }
      // get color for line
      Color foreColor = m_Params[ m_btPaintStyle ].getForeColor();
      if ( foreColor != null )
        g.setColor( foreColor );

      // The underline sits on row height - 1, the last pixel row inside the component.
      g.drawLine( 0, getSize().height - 1, getSize().width - 1, getSize().height - 1 );

      // The blank's text is drawn only when the state flag is set and text exists.
      if ( m_bState && m_sText != null )
        g.drawString( m_sText, 0, m_btAscent );

    }

    // control editable line 
    else if ( ( m_iType & RichText.T_HR ) != 0 )
    {
      Color backColor = m_Params[ m_btPaintStyle ].getBackColor();
      // draw background if is needed
      if ( backColor != null )
      {
        g.setColor( backColor );
        g.fillRect( 0, 0, getSize().width, getSize().height );    
      }

      // get color for line
      Color foreColor = m_Params[ m_btPaintStyle ].getForeColor();
      if ( foreColor != null )
        g.setColor( foreColor );

      // Bar starts at the vertical middle and is m_btSecStyleNum pixels tall. For example, height
      // 16 and a value of 2 fill rows 8 and 9.
      g.fillRect( 0, getSize().height / 2, getSize().width, m_btSecStyleNum );
    }

    else
    {
      Color backColor = m_Params[ m_btPaintStyle ].getBackColor();
      // draw background if is needed
      if ( backColor != null )
      {
        g.setColor( backColor );
        g.fillRect( 0, 0, getSize().width, getSize().height );    
      }

      // get color for string
      Color foreColor = m_Params[ m_btPaintStyle ].getForeColor();
      if ( foreColor != null )
        g.setColor( foreColor );

      // Baseline at m_btAscent, which setString assigned for the whole line.
      g.drawString( m_sText, 0, m_btAscent );
    }

    g.setColor( oldColor );
    g.setFont( oldFont );
  }

  public void setItemName( String sName )
  {
    m_sItemName = sName;
  }

  public String getItemName()
  {
    return m_sItemName;
  }

  public static void addWord( Vector vWords, String sText, String sName, PaintParams[] p,
                              int x, int iStringWidth, 
                              int iTextLength, int iType, int iStyle )
  {
    Word word = new Word();
    word.m_sText = sText;
    if ( sName != null )
      word.setName( sName );
    // y and height stay 0 until setString places the word on a line and sizes it.
    word.setBounds( x, 0, iStringWidth, 0 );
    word.m_PermParams = p;
    word.m_Params = p;
    // p must have at least three entries, because styles 0, 1 and 2 are compared.
    word.m_bPermStyle = word.m_Params[ 0 ].equals( word.m_Params[ 1 ] ) &&
                        word.m_Params[ 0 ].equals( word.m_Params[ 2 ] );
    word.m_iType = iType;
    word.m_iStyle = iStyle;
    vWords.addElement( word );
    // Extends the pending line range to include the new word.
    m_iLastStrInd = vWords.size();
  }

  public void setAnswer( Answer answ )
  {
    m_Answer = answ;
  }

  public Answer getAnswer()
  {
    return m_Answer;
  }

  public int getStringIndex()
  {
    return m_btStrInd;  
  }

  public int getStrHeight()
  {
    return m_btStrHeight;
  }

  public void setStyleNum( int iStyleNum )
  {
    if ( iStyleNum >= 0 ) 
      this.m_btStyleNum = (byte)iStyleNum;
  }

  public int getStyleNum()
  {
    return m_btStyleNum;
  }

  public void setSecStyleNum( int iNum )
  {
    if ( iNum >= 0 ) 
      m_btSecStyleNum = (byte)iNum;
  }

  public int getSecStyleNum()
  {
    return m_btSecStyleNum;
  }

  public void setUWNum( int iNum )
  {
    if ( iNum >= 0 ) 
      m_btUWNum = (byte)iNum;
  }

  public int getUWNum()
  {
    return m_btUWNum;
  }

	public void setText( String sText )
	{
		m_sText = sText;  
	}

	public String getText()
	{
		return m_sText; 
	}

  /**
   * Text drawn by paint. The default branch passes it to drawString without checking for null.
   */
  String m_sText;

}
