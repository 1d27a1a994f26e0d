/*
 * Bundles a foreground color, a background color and a font for painting text. The copy
 * constructor rebuilds the colors from their red, green and blue parts, so copies are opaque, and
 * it shares the same Font object.
 */
package com.calbeza.customawt.text;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

public class PaintParams implements Serializable {

  private Color m_ForeColor;
  private Color m_BackColor;
  
  private Font  m_Font;
  
  public PaintParams() {
  }
  
  public PaintParams(PaintParams ppar) {
    if(ppar.m_ForeColor!=null) {
    	m_ForeColor = new Color(ppar.m_ForeColor.getRed(), 
    			                ppar.m_ForeColor.getGreen(), 
    			                ppar.m_ForeColor.getBlue());
    }
    if(ppar.m_BackColor!=null) {
    	m_BackColor = new Color(ppar.m_BackColor.getRed(), 
    			                ppar.m_BackColor.getGreen(), 
    			                ppar.m_BackColor.getBlue());
    }
    
    m_Font = ppar.m_Font;
  }

  public void setForeColor(Color color) {
    m_ForeColor = color;
  }

  public Color getForeColor() {
    return( m_ForeColor);
  }
  
  public void setFont(Font font) 
  {
     m_Font = font;
  }
  
  public Font getFont()
  {
    return m_Font;
  }

  public void setBackColor(Color BCol ) {
    m_BackColor = BCol;
  }

  public Color getBackColor() {
    return m_BackColor;
  }

  /**
   * Compares only the attributes set on this object, so nulls here are skipped. For example, this
   * holding font F alone equals a par holding F plus any colors.
   */
  public boolean equals(PaintParams par)  {
  if(par==null) return false;

  boolean res=true;

  if(m_Font!=null) {
   res&=m_Font.equals(par.getFont());
  }
  if(m_ForeColor!=null) {
    res&=m_ForeColor.equals(par.getForeColor());
  }
  if(m_BackColor!=null) {
    res&=m_BackColor.equals(par.getBackColor());
  }

  return res;
  }
}
