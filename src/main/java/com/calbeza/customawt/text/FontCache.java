/*
 * Keeps one cache of Font objects in a static Vector shared by every instance. init appends a
 * plain 12-point Helvetica default, so index 0 holds the font getDefaultFont returns. Both getFont
 * methods scan the cache in order and append a new font on a miss. They need the cache built first
 * by the constructor or getDefaultFont.
 */
package com.calbeza.customawt.text;

import com.ms.awt.FontX;

import java.awt.Font;
import java.io.Serializable;
import java.util.Vector;

public class FontCache
	implements Serializable
{
  static Vector vFonts;
  static String m_sDefName;
  static String m_sMonoName;
  static int m_iDefSize;
  static int m_iDefStyle;

  /**
   * Builds the cache only once, because init appends another default font each time it runs.
   */
  public FontCache () {
    if (vFonts == null) {
      init();
    }
  }

  public static Font getDefaultFont() {
    if (vFonts == null) {
      init();
    }
    return( (Font)vFonts.elementAt(0) );
  }

  /**
   * Matches on the bold and italic flags, the size and the name. A miss maps the flags to a style,
   * so bold plus italic gives BOLD|ITALIC.
   */
  public Font getFont (boolean bBold,
                       boolean bItalic,
                       int iSize,
                       String sName) {
    int styl;
    Font ff= null;

    for (int i=0; i<vFonts.size(); i++) {
      ff= (Font)vFonts.elementAt(i);
      if  ( ff.isBold()== bBold &&
            ff.isItalic()== bItalic &&
            ff.getSize()== iSize &&
            ff.getName().equals(sName)) {
          return(ff);
      }
    }

    if (! bBold && ! bItalic) {
        styl= Font.PLAIN;
      }
      else {
        if (bBold && bItalic) {
          styl= Font.BOLD | Font.ITALIC;
        }
        else {
          if (bBold) {
            styl= Font.BOLD;
          }
          else {
            styl= Font.ITALIC;
          }
        }
      }

    ff= new Font(sName,styl,iSize);
    vFonts.addElement(ff);
    return(ff);
  }

   /**
    * method to return a cached Font matching the attributes, creating it if needed
    * (through FontX when iFontX is 1)
    */
    public Font getFont(String sFontName, int iStyle,
        int iSize, int iFontX)
    {
        Font f = null;
        for(int i = 0; i< vFonts.size(); i++)
        {
            f = (Font)vFonts.elementAt(i);
            if(f.getName().equals(sFontName) &&
                f.getStyle() == iStyle &&
                f.getSize() == iSize) {
                    return f;
                }
        }
        // Any value other than 1 builds a plain java.awt.Font.
        if(iFontX == 1)
            f = FontX.getFont(sFontName, iStyle, iSize, 1);
        else
             f = new Font(sFontName, iStyle, iSize);
        vFonts.addElement(f);
        return f;
    }

  public static void init() {
    if (vFonts == null) {
      vFonts= new Vector();
    }
    Font f = new Font(m_sDefName,m_iDefStyle,m_iDefSize);
    vFonts.addElement(f);
  }
  

  static {
    // Runs before any init, so the default font always has these values.
    m_sDefName= new String("Helvetica");
    m_sMonoName= new String("Monospaced");
    m_iDefSize= 12;
    m_iDefStyle= Font.PLAIN;
  }
}
