/*
 * A container that draws a slider track from tiled images with a draggable thumb and keeps an int
 * value clamped to a minimum and maximum. The value maps to a pixel offset through a scale, the
 * usable track length divided by the range, which is recomputed whenever the minimum, maximum, bar
 * area or thumb size changes. Callers construct it, call setAssData with the image base name and
 * zip name, and call init to load the images and size the thumb. Pressing on the thumb starts a
 * drag that turns pointer positions back into values. Pressing elsewhere on the bar steps by the
 * large change. Each real change made with commit set sends an MPEvent carrying the name, new
 * value and change type to the listeners chained through AWTEventMulticaster.
 */
package com.calbeza.customawt.tracker;

import com.calbeza.customawt.event.MPEvent;
import com.calbeza.io.IResourceProvider;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

public class GsTracker extends Container {

	public static final byte	OTHER_TYPE = 0;
	public static final byte	BLOCK_TYPE = 1;
	public static final byte	UNIT_TYPE = 2;
	public static final byte	DRAG_TYPE = 3;

	protected int m_iMin;
	protected int m_iMax;
	protected int m_iLChange;
	protected int m_iSChange;
	protected int m_iValue;
	protected Rectangle m_rBar; // тифа нарисовать бегунок

	protected int m_ispinHeight;
	protected int m_ispinWidth; // ширина кнопки слайдер

	protected boolean m_bOrient;
	public static boolean VERTICAL = true, GORIZONT = false;

	private int m_iCSpinLoc; // текущие кординаты кнопки
	private float m_fSmOffset; //наименьшее смещение
	private boolean m_bClamp; // передвигвать ли кнопку мышью ?
	private int m_iCurClamp; // величина смещения от края кнопки до курсора

	private ActionListener m_ActionListener;
	protected IResourceProvider m_RP;
	protected Image[] m_imgSl;
	protected String m_strFN; // имя файлов для ивоб
	protected String m_strZF; // имя ЗИП файла

	private final int SL_L_G = 0;
	private final int SL_R_G = 1;
	private final int SL_B_G = 2;
	private final int SL_S_G = 3;
	private final int SL_SR_G = 4;

	/**
	 * Loads five images whose index order matches the SL_ constants: base name plus "l", "r", "",
	 * "s" and "sr", then the extension. For example, "track.gif" gives "trackl.gif" through
	 * "tracksr.gif". Each image is waited on through the MediaTracker so that its size is known
	 * before init reads it. The method stops with false at the first missing resource, and
	 * interruptions are ignored.
	 */
	private boolean prepeareImages() {

		if (m_strFN == null || m_strZF == null) return false; // обязательные поля для заполнения
		
		Toolkit tk = Toolkit.getDefaultToolkit();
		MediaTracker tr = new MediaTracker(this);
		String s = m_strFN.indexOf('.') == -1 ? m_strFN : m_strFN.substring(0, m_strFN.indexOf('.'));
		String end = m_strFN.indexOf('.') == -1 ? ".gif":m_strFN.substring(m_strFN.indexOf('.'));
		Object mo = null;

		String[] sLetters = {"l", "r", "", "s", "sr"};
		m_imgSl = new Image[sLetters.length];

		for ( int j = 0; j < sLetters.length; j++ ) {
			String ss = new StringBuffer (s).append(sLetters[j]).append(end).toString();
			mo = m_RP.getResFromZip(m_strZF, ss);

			if ( mo == null ) {
				System.out.println(new StringBuffer("Can't load slider image: ").append(ss).toString());
				return false;
			} else {
				m_imgSl[j] = tk.createImage((byte[])mo);
				tr.addImage(m_imgSl[j], 0);
				try {
					tr.waitForID(0);
				} catch (InterruptedException e) {}
			}
		}
		return true;
	}
	protected void setValue(int iVal, int chType) {
		setValue(iVal, true, true, chType);
	}

	public void setValue(int iVal) {
		setValue(iVal, true, true);
	}

	public void setValue(int iVal, boolean rep, boolean com) {
		setValue(iVal, rep, com, OTHER_TYPE);
	}

	/**
	 * Negative values are ignored, and the current value is not re-clamped until the next
	 * setValue.
	 */
	public void setMinimum(int min) {

		if ( min > -1 ) {
			m_iMin = min;
			setSmOffset();
		}
	}
	/**
	 * Clamps the value to [m_iMin, m_iMax] and moves the thumb to (m_iValue-m_iMin)*m_fSmOffset
	 * past the bar origin. It repaints only the strip between the old and new positions and
	 * notifies only on a real change.
	 */
	public void setValue(int iVal, boolean bRepaint, boolean bCommit, int chType) {

		int oldVal = m_iValue;

		if ( iVal >= m_iMin && iVal <= m_iMax )
			m_iValue = iVal;
		else if ( iVal > m_iMax )
			m_iValue = m_iMax;
		else if ( iVal < m_iMin )
			m_iValue = m_iMin;

		// With min 0, max 100, a bar at x 10 and 210 wide, and a 10-wide thumb, the scale is
		// (210-10-10)/100 = 1.9, so value 50 puts the thumb at 95+10 = 105.
		m_iCSpinLoc = (int)((m_iValue - m_iMin)*m_fSmOffset) + (m_bOrient ? m_rBar.y : m_rBar.x);

		if ( bRepaint ) {
			int smV = Math.min(oldVal, iVal);

			// The dirty strip starts at the lower of the two values and spans the thumb length
			// plus the distance moved, plus one pixel for truncation, across the component's full
			// cross-axis size.
			Rectangle r = m_bOrient
					 ? new Rectangle(m_rBar.x,
									m_rBar.y + (int)(((smV - m_iMin) * m_fSmOffset)),
									getSize().width,
									m_ispinHeight+(int)(Math.abs(oldVal - iVal)*m_fSmOffset)+1)
					 : new Rectangle(m_rBar.x + (int)(((smV - m_iMin) * m_fSmOffset)),m_rBar.y,
									m_ispinWidth+(int)(Math.abs(oldVal - iVal)*m_fSmOffset + 1),
									getSize().height);

			if ( oldVal != m_iValue ) repaint(r.x, r.y, r.width, r.height);
		}

		if ( bCommit ) if ( oldVal != m_iValue ) notifyListeners(chType);

	}

	/**
	 * The bar first covers the whole component. The small change stays 0, so the scroll buttons
	 * have no effect until setSmallChange is called. Enabling the mouse masks makes AWT deliver
	 * the mouse methods below without registered listeners.
	 */
	public GsTracker(IResourceProvider ip, String name, Rectangle r, boolean orient)	{

		setName(name);
		m_bOrient = orient;
		setBounds(r);
		m_rBar = new Rectangle(0, 0, r.width, r.height);
		m_iLChange = 1;
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
		m_RP = ip;
	}

	/**
	 * This is float division, so a maximum equal to the minimum gives an infinite or NaN scale
	 * rather than an exception.
	 */
	private void setSmOffset() {

		m_fSmOffset = (m_bOrient ? (float)m_rBar.height - m_ispinHeight - m_rBar.y : (float)m_rBar.width - m_ispinWidth - m_rBar.x)/(m_iMax - m_iMin);
	}
	/**
	 * Needs a successful init, since every image is read from m_imgSl.
	 */
	public void paint(Graphics g) {

		int center = m_bOrient	? m_rBar.width/2	: m_rBar.height/2;
		int halfBody = m_bOrient ? m_imgSl[SL_B_G].getWidth(null)/2	: m_imgSl[SL_B_G].getHeight(null)/2; // центрируем все
		int yp = m_bOrient ? m_rBar.y + m_imgSl[SL_L_G].getHeight(null) : m_rBar.x + m_imgSl[SL_L_G].getWidth(null);
		int ypo = m_bOrient ? m_rBar.y + m_rBar.height - m_imgSl[SL_R_G].getHeight(null) : m_rBar.x + m_rBar.width - m_imgSl[SL_R_G].getWidth(null);

		g.drawImage(m_imgSl[SL_L_G], m_bOrient	? center - halfBody : m_rBar.x, m_bOrient ? m_rBar.y	: center-halfBody, null);
		g.drawImage(m_imgSl[SL_R_G], m_bOrient	? center - halfBody : m_rBar.x + m_rBar.width - m_imgSl[SL_R_G].getWidth(null),	m_bOrient ? m_rBar.y+m_rBar.height - m_imgSl[SL_R_G].getHeight(null) : center - halfBody, null);

		int ss = m_bOrient ? m_imgSl[SL_B_G].getHeight(null) : m_imgSl[SL_B_G].getWidth(null);

		// The body tile is repeated between the end caps, and the last piece is drawn with the
		// shortened length, which scales it: a gap of 25 with a 10-pixel tile draws 10, 10 and 5.
		while ( ypo - yp > 0 ) {
			int l = ypo - yp > ss ? ss	: ypo - yp;
			g.drawImage(m_imgSl[SL_B_G], m_bOrient ? center - halfBody : yp, m_bOrient ? yp : center - halfBody, m_bOrient ? m_imgSl[SL_B_G].getWidth(null)	: l, m_bOrient ? l : m_imgSl[SL_B_G].getHeight(null), null);
            yp += l;
		}
		if ( !m_bOrient )
			g.drawImage(m_imgSl[SL_S_G], m_iCSpinLoc, center-m_imgSl[SL_S_G].getHeight(null)/2,	m_imgSl[SL_S_G].getWidth(null), m_imgSl[SL_S_G].getHeight(null), null);
		else
			g.drawImage(m_imgSl[SL_S_G], center - m_imgSl[SL_S_G].getWidth(null)/2, m_iCSpinLoc, null);

		// Children such as the scroll buttons are painted over the track.
		super.paint(g);
	}

	public int getValue() { return m_iValue; }

	public void processEvent(AWTEvent e) {

		if(isEnabled()) super.processEvent(e);
	}

	public void processMouseEvent(MouseEvent me) {

		switch (me.getID()) {
			case MouseEvent.MOUSE_PRESSED : 
				// The thumb's hit area spans the full cross-axis size of the component.
				Rectangle rSp = m_bOrient ? new Rectangle( 0, m_iCSpinLoc, getSize().width, m_ispinHeight)	: new Rectangle( m_iCSpinLoc, 0, m_ispinWidth, getSize().height);

				if ( rSp.contains(me.getPoint()) ) {
					m_bClamp = true;
					// The grab offset keeps the thumb from jumping so that its edge meets the
					// cursor when the drag starts.
					m_iCurClamp = (m_bOrient ? me.getPoint().y : me.getPoint().x) - m_iCSpinLoc;
					
				} else if ( m_rBar.contains(me.getPoint()) ) {
					int val = getValue();
					int mP = m_bOrient ? me.getPoint().y : me.getPoint().x;
					int sP = m_bOrient ? m_ispinHeight : m_ispinWidth;
					
					// A press at or beyond the thumb's far end steps up by the large change, and
					// any press before it steps down, capped at the maximum or minimum.
					if ( mP >= m_iCSpinLoc + sP )
						setValue(val + m_iLChange < m_iMax ? val + m_iLChange : m_iMax, BLOCK_TYPE);
					else if ( mP < m_iCSpinLoc + sP )
						setValue(val > m_iMin	+ m_iLChange ? val - m_iLChange : m_iMin, BLOCK_TYPE);
				}
				break;
			case MouseEvent.MOUSE_RELEASED : m_bClamp = false; break;
			default : {}
		}
	}
	public void removeActionListener(ActionListener a) {

		m_ActionListener = AWTEventMulticaster.remove(m_ActionListener, a);
	}
	/**
	 * Returns -1 before the images are loaded, and otherwise the largest width or height across
	 * all five images.
	 */
	protected int getImageSize(boolean widht) {

		if ( m_imgSl == null ) return -1;

		int iSize = -1;

		for ( int i = 0; i < m_imgSl.length; i++ ) {
			int isize = widht ? m_imgSl[i].getWidth(null) : m_imgSl[i].getHeight(null);
			iSize = Math.max(isize, iSize);
		}
		return iSize;
	}

	/**
	 * Puts the thumb back at the bar origin without changing the value, so the thumb position
	 * matches the value only after the next setValue.
	 */
	public void setBarArea(Rectangle rBar) {

		m_rBar = rBar;
		m_iCSpinLoc = m_bOrient ? m_rBar.y : m_rBar.x;
		setSmOffset();
	}

	public void setLargeChange(int lChange) { m_iLChange = lChange; }

	public void setSmallChange(int sChange) { m_iSChange = sChange; }

	public int getSmallChange() { return m_iSChange; }

	public void setMaximum(int max) {

		if ( max > -1 ) {
			m_iMax = max;
			setSmOffset();
		}
	}

	public int getMaximum() { return m_iMax; }

	public void processMouseMotionEvent(MouseEvent me) {

		switch (me.getID()) {
			case MouseEvent.MOUSE_DRAGGED :
				
				if ( m_bClamp ) {
					// The drag position is taken relative to the bar origin minus the grab offset,
					// divided by the scale and added to the minimum to get the value. A scale of 0
					// makes this infinite, which is then clamped.
					int curLoc = (m_bOrient ? me.getPoint().y - m_rBar.y : me.getPoint().x - m_rBar.x)-m_iCurClamp;
					setValue((int)(m_iMin + curLoc/m_fSmOffset), DRAG_TYPE);
				} 
				break;
			default : {}
		}
	}
	public void addActionListener(ActionListener l) {

		m_ActionListener = AWTEventMulticaster.add(m_ActionListener, l);
	}

	/**
	 * Across the track it uses the largest image size, and along the track it keeps the current
	 * component size.
	 */
	public Dimension getGraphicSize() {

		return new Dimension( m_bOrient ? getImageSize(true) : getSize().width, m_bOrient ? getSize().height : getImageSize(false));
	}

	public void setAssData(String imageN, String zipN) {

		m_strFN = imageN;
		m_strZF = zipN;
	}

	/**
	 * The event id is 1500, and the value and change type are boxed as Integers.
	 */
	private void notifyListeners(int chType) {

		if ( m_ActionListener != null )
			m_ActionListener.actionPerformed(new MPEvent(this, 1500, getName(), new Integer(getValue()), new Integer(chType), null));
	}

	public boolean init() {
		
		if ( prepeareImages() == false ) return false;
		
		m_iCSpinLoc = m_bOrient ? m_rBar.y : m_rBar.x;
		// The thumb size must be set before setSmOffset, because the scale subtracts the thumb
		// length from the track.
		m_ispinWidth = m_imgSl[SL_S_G].getWidth(null);
		m_ispinHeight = m_imgSl[SL_S_G].getHeight(null);
		setSmOffset();
		return true;
	}
}
