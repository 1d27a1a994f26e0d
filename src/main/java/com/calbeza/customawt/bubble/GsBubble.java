package com.calbeza.customawt.bubble;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * <p>Creates custom bubble balloon GUI item.</p>
 */
public class GsBubble extends Container
{

	public static final byte LEFT_TAIL = 0;
	public static final byte RIGTH_TAIL = 1;
	public static final byte TOP_TAIL = 2;
	public static final byte BOTTOM_TAIL = 3;

	private byte m_btTailAnchor;
	private int m_iHTail;
	private int m_iWTail;
	private int m_iTailOffset;
	private int m_iBPTailOffset;
	private int m_iwArc;
	private int m_ihArc;
	private Color m_clrBkg;
	private Color m_clrFrg;
	private Color m_clrShad;
	private int m_iShadSz;
	private boolean m_bShad;

	//****************************************************
	private Polygon getTailPlgn()
	{
		Dimension sz = getSize();
		if (m_iHTail == 0)
			return null;
		// Distance of the tail base from the tail's edge. With shadow on, the right and bottom
		// tails also step back by the shadow size, because the bubble rectangle shrinks on those
		// sides; e.g. tail 10, shadow 4 gives 15 on the right and 11 on the left.
		int hAnc=(m_bShad)?((m_btTailAnchor==BOTTOM_TAIL || m_btTailAnchor==RIGTH_TAIL)?m_iHTail+1+m_iShadSz:m_iHTail+1):m_iHTail+1;
		switch (m_btTailAnchor)
		{
			case LEFT_TAIL :
				// Left tail: the tip sits at x 0 and y bpTailOffset, and the base spans tailOffset
				// to tailOffset plus the tail width.
				return (new Polygon(
							new int[] { hAnc, 0, hAnc },
							new int[] { m_iTailOffset, m_iBPTailOffset, m_iTailOffset+m_iWTail }, 3));
			case RIGTH_TAIL :
				return (new Polygon(
							new int[] { sz.width-hAnc, sz.width-m_iShadSz, sz.width-hAnc },
							new int[] { m_iTailOffset, m_iBPTailOffset, m_iTailOffset+m_iWTail }, 3));
			case TOP_TAIL :
				return (new Polygon(
							new int[] { m_iTailOffset, m_iBPTailOffset, m_iTailOffset+m_iWTail },
							new int[] { hAnc, 0, hAnc }, 3));
			case BOTTOM_TAIL :
				return (new Polygon(
							new int[] { m_iTailOffset, m_iBPTailOffset, m_iTailOffset+m_iWTail },
							new int[] { sz.height-hAnc, sz.height-m_iShadSz, sz.height-hAnc }, 3));
		}
		// An anchor value outside the four constants gives no tail.
		return null;
	}

	/**
	 * <p>Get safe area rectangle to place text</p>
	 *
	 * @return rectangle to place text into
	 */
	public Rectangle getTextArea()
	{
		Rectangle r=getBblRect();
		// One minus half of root two is the inset of a 45 degree point on a corner arc; with an
		// arc of 20 the inset is (int)(10*0.2929), which is 2.
		double sqR=Math.sqrt(2.0)/2.0;
		double delt=1.0-sqR;
		double deltArch=m_ihArc/2.0;
		int hs=r.y+(int)(deltArch*delt);
		deltArch=m_iwArc/2.0;
		int ws=r.x+(int)(deltArch*delt);
		// Width and height are both reduced by the insets on both sides.
		return (new Rectangle(ws, hs, (int)(r.width-m_iwArc*delt), (int)(r.height-m_ihArc*delt)));
	}

	//****************************************************
	/**
	 * <p><init> method for the class</p>
	 */
	public GsBubble()
	{
		setLayout(null);
	}

	//****************************************************
	public void paint(Graphics graphics)
	{
		// Missing colors default to white fill and light grey outline on first paint, and the
		// defaults are stored in the fields.
		if (m_clrBkg==null || m_clrFrg==null)
			setBaseColors((m_clrBkg == null) ? Color.white : m_clrBkg, (m_clrFrg == null) ?
						  new Color(0xcc, 0xcc, 0xcc) : m_clrFrg);
		Polygon plgn = getTailPlgn();
		Rectangle r = getBblRect();
		if (m_bShad && m_clrShad!=null)
		{
			// Paint shaddow
			graphics.setColor(m_clrShad);
			graphics.fillRoundRect(r.x+m_iShadSz, r.y+m_iShadSz, r.width, r.height, m_iwArc, m_ihArc);
			if (plgn != null)
			{
				// The tail polygon is shifted for the shadow and then shifted back, because the
				// same object is filled again below.
				plgn.translate(m_iShadSz, m_iShadSz);
				graphics.fillPolygon(plgn);
				plgn.translate(-m_iShadSz, -m_iShadSz);
			}
		}
		// Paint bubble rectangle
		graphics.setColor(m_clrBkg);
		graphics.fillRoundRect(r.x, r.y, r.width, r.height, m_iwArc, m_ihArc);
		graphics.setColor(m_clrFrg);
		graphics.drawRoundRect(r.x, r.y, r.width, r.height, m_iwArc, m_ihArc);
		if (plgn != null)
		{
			// The tail is filled with the background color so that it covers the rounded-rect
			// outline where it joins the body.
			graphics.setColor(m_clrBkg);
			graphics.fillPolygon(plgn);
			graphics.setColor(m_clrFrg);
			// Only the two slanted edges are drawn (points 0 to 1 and 1 to 2); the base edge is
			// left open so the tail blends into the bubble.
			for (int i = 0; i < (plgn.npoints - 1); i++)
				graphics.drawLine(plgn.xpoints[i], plgn.ypoints[i], plgn.xpoints[i + 1], plgn.ypoints[i + 1]);
		}
		// Child components are painted after the balloon, so they appear on top of it.
		super.paint(graphics);
	}

	//****************************************************
	/**
	 * <p>Switches shadow mode on and off </p>
	 *
	 * @param sh - if true - shadow is on
	 */
	public void setShaddowMode(boolean sh)
	{
		m_bShad = sh;
	}

	/**
	 * <p>Get the position of the bubble tail</p>
	 *
	 * @return int with anchor position. For possible values - see
	 *         <code>setTailParam</code>
	 *
	 * @see #setTailParam(int, int, int, int, int)
	 */
	public int getAnchor()
	{
		return m_btTailAnchor;
	}

	//****************************************************
	/**
	 * <p>Set colors for GsBubble</p>
	 *
	 * @param bkg background color
	 * @param frg foreground color
	 */
	public void setBaseColors(Color bkg, Color frg)
	{
		m_clrBkg = bkg;
		m_clrFrg = frg;
	}

	//****************************************************
	/**
	 * <p>Set up tail of the bubble</p>
	 *
	 * @param side         int, which side will have a tail (edges order for
	 *                     values sees below)
	 * @param bpTailOffset int, basepoint tail offset position from start of side
	 *                     (determined tail side)
	 * @param hTail        int, hight of the tail pick (not width! only hight)
	 * @param wTail        int, width of the base of the tail pick
	 * @param tailOff      int, tail offset position from start of side
	 *                     (determined tail side)
	 * @see #LEFT_TAIL
	 * @see #RIGTH_TAIL
	 * @see #TOP_TAIL
	 * @see #BOTTOM_TAIL
	 */
	public void setTailParam(int side, int bpTailOffset, int hTail, int wTail, int tailOff)
	{
		m_btTailAnchor = (byte) side;
		m_iHTail = hTail;
		m_iWTail = wTail;
		m_iTailOffset = tailOff;
		m_iBPTailOffset = bpTailOffset;
	}

	//****************************************************
	/**
	 * <p>Set curve parameters for bubble rectangle</p>
	 *
	 * @param wArc width of the arc to make curve rectangle
	 * @param hArc hight of the arc to make curve rectangle
	 */
	public void setArcParam(int wArc, int hArc)
	{
		m_iwArc = wArc;
		m_ihArc = hArc;
	}

	//****************************************************
	/**
	 * <p>Set up shaddow </p>
	 *
	 * @param sz  int, shaddow size (pixels count)
	 * @param clr Color, shaddow color
	 */
	public void setShaddowParam(int sz, Color clr)
	{
		m_clrShad = clr;
		m_iShadSz = sz;
	}

	private Rectangle getBblRect()
	{
		Rectangle r = null;
		int er = (m_bShad) ? m_iShadSz : 0;
		// Minus one keeps the right and bottom outline strokes inside the component; with shadow
		// on, the shadow size is also reserved on the right and bottom.
		r = new Rectangle(0, 0, getSize().width - 1 - er, getSize().height - 1 - er);
		switch (m_btTailAnchor)
		{
			case LEFT_TAIL:
				// The bubble body gives up the tail height on the anchored side; the tail occupies
				// that strip.
				r.x = m_iHTail;
				r.width -= m_iHTail;
				break;
			case RIGTH_TAIL:
				r.width -= m_iHTail;
				break;
			case TOP_TAIL:
				r.y = m_iHTail;
				r.height -= m_iHTail;
				break;
			case BOTTOM_TAIL:
				r.height -= m_iHTail;
				break;
		}
		return r;
	}
}
