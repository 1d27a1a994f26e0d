package com.calbeza.customawt.text;

import com.ms.awt.FontX;

import java.awt.Font;
import java.io.Serializable;
import java.util.Vector;

/**
 * The cache only grows; nothing is ever removed from vFonts.
 */
public class FontCache
	implements Serializable
{
    static String m_sDefName = new String("Helvetica");
    static String m_sMonoName = new String("Monospaced");
    static int m_iDefSize = 12;
    static int m_iDefStyle = 0;
    private Vector vFonts;

    public FontCache()
    {
        if(vFonts == null)
            vFonts = new Vector();
    }

   /**
    * method to return the first cached Font, creating the default one if none is cached
    */
    public Font getDefaultFont()
    {
        // The default is whatever font sits at index 0, so if getFont runs first on an empty
        // cache, that font becomes the default.
        Font f = vFonts.isEmpty() ? null : (Font)vFonts.elementAt(0);
        if(f == null)
        {
            f = new Font(m_sDefName, m_iDefStyle, m_iDefSize);
            vFonts.addElement(f);
        }
        return f;
    }

   /**
    * method to return a cached Font matching the attributes, creating it if needed
    */
    public Font getFont(boolean bBold, boolean bItalic, int size,
        String sFontName)
    {
        Font f = null;
        for(int i = 0; i< vFonts.size(); i++)
        {
            f = (Font)vFonts.elementAt(i);
            // A match needs all four attributes equal; the name comparison is case-sensitive, so
            // "helvetica" and "Helvetica" are cached as two fonts.
            if(f.isBold() == bBold &&
                f.isItalic() == bItalic &&
                f.getSize() == size &&
                f.getName().equals(sFontName)) {
                    return f;
                }
        }
	    
        // Bold and italic are separate bits, so both set gives Font.BOLD + Font.ITALIC, the same
        // as BOLD|ITALIC (1 + 2 = 3).
        int iStyle = 0;
        if(bBold || bItalic) {
            if(bBold && bItalic) {
                iStyle = Font.BOLD+Font.ITALIC;
            } else if(bBold)
	        iStyle = Font.BOLD;
	    else
	        iStyle = Font.ITALIC;
	}
	
        f = new Font(sFontName, iStyle, size);
        vFonts.addElement(f);
        return f;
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
        // Only iFontX == 1 routes through FontX; any other value builds a plain java.awt.Font.
        // Either result is cached and later matched by name, style and size.
        if(iFontX == 1)
            f = FontX.getFont(sFontName, iStyle, iSize, 1);
        else
             f = new Font(sFontName, iStyle, iSize);
        vFonts.addElement(f);
        return f;
    }

}
