/*
 * A slider with two push buttons, one at each end of the track, that step the value down or up by
 * the small change. init first runs the base init, which loads the track images, then creates the
 * buttons and loads each one's image from the same zip. It places the buttons and narrows the bar
 * area to the space between them. getImageSize widens the base result to fit the buttons, and
 * getGraphicSize and fitSize use it to shrink the component across the track onto its drawn width.
 */
package com.calbeza.customawt.tracker;

import com.calbeza.customawt.button.GsButton;
import com.calbeza.io.IResourceProvider;
import com.calbeza.util.ComUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

public class GsScrollBar extends GsTracker implements ActionListener {

	private String[] m_strBtnN = {"BtnSbDecr", "BtnSbIncr"};

	public void paint(Graphics g) {

		super.paint(g);
	}

	/**
	 * Needs init to have added both buttons, since each is looked up by name and cast without a
	 * check.
	 */
	protected int getImageSize(boolean widht) {

		int iSize = super.getImageSize(widht);

		for ( int i = 0; i < m_strBtnN.length; i++ ) {
			GsButton tmpButton = (GsButton)ComUtil.findCompByName(this, m_strBtnN[i]);
			int isize = widht ? tmpButton.getGraphicsSize().width: tmpButton.getGraphicsSize().height;
			iSize = Math.max(isize, iSize);
		}
		return iSize;
	}

	public void actionPerformed(ActionEvent evt) {

		// Only BTN_CLICKED button events step the value. The button named m_strBtnN[0] steps by
		// minus m_iSChange and the other by plus, as a UNIT_TYPE change.
		if ( evt.getSource() instanceof GsButton )
			if ( evt.getID() == GsButton.BTN_CLICKED )
				setValue(getValue() + (((GsButton)evt.getSource()).getName().equalsIgnoreCase(m_strBtnN[0])	? -1	: 1) * m_iSChange, true, true, GsTracker.UNIT_TYPE);
	}

	public void fitSize() {

		Dimension dGraphSize = getGraphicSize();
		Rectangle rNewSize = getBounds();
		Point old = getLocation();

		// Only the cross axis changes: a vertical bar 30 wide whose graphics are 20 wide moves
		// right by 10 and becomes 20 wide; a horizontal bar does the same with heights.
		rNewSize.x = m_bOrient ? (getSize().width > dGraphSize.width ? rNewSize.x + (getSize().width-dGraphSize.width)	: rNewSize.x) : rNewSize.x;
		rNewSize.y = m_bOrient ? (rNewSize.y) : (getSize().height > dGraphSize.height ? rNewSize.y + (getSize().height-dGraphSize.height) : rNewSize.y);

		setLocation( rNewSize.x, rNewSize.y);

		rNewSize.width = m_bOrient ? (getSize().width > dGraphSize.width ? dGraphSize.width : rNewSize.width) : rNewSize.width;
		rNewSize.height = m_bOrient ? rNewSize.height : (getSize().height > dGraphSize.height ? dGraphSize.height : rNewSize.height);

		setSize(rNewSize.width, rNewSize.height);

		// The bar keeps its old origin and now ends at the new size, so the scale is recomputed
		// for the trimmed area.
		setBarArea(new Rectangle(m_rBar.x, m_rBar.y, rNewSize.width-m_rBar.x, rNewSize.height-m_rBar.y));

		for (int i = 0; i < getComponentCount(); i++) {
			Component cmp = getComponent(i);

			// Children move back by half the shift, rounded up: a shift of 10 moves them 5, and a
			// shift of 7 moves them 4.
			if ( rNewSize.x-old.x > 0 ) cmp.setLocation(cmp.getLocation().x-(rNewSize.x-old.x)/2-((rNewSize.x-old.x)%2 == 0 ? 0	: 1), cmp.getLocation().y);
			if ( rNewSize.y-old.y > 0 ) cmp.setLocation(cmp.getLocation().x, cmp.getLocation().y-(rNewSize.y-old.y)/2-((rNewSize.y-old.y)%2 == 0 ? 0 : 1));
		}
	}

	public boolean init() {

		if ( !super.init() ) return false;

		Rectangle r = getBounds();
		GsButton[] btn = null;

		{
			btn = new GsButton[m_strBtnN.length];

			for ( int i = 0; i < btn.length; i++ ) {
				btn[i] = new GsButton(m_strBtnN[i], GsButton.TYPE_PUSH, m_RP);
				add(btn[i]);
				btn[i].setZipArchive(m_strZF);
				// The image name is the slider base name plus the sixth letter of the lower-cased
				// button name plus the slider extension, or ".gif" if there is none; "slider.png"
				// gives "sliderd.png" and "slideri.png".
				btn[i].setAssociatedFile(new StringBuffer(m_strFN.indexOf('.') == -1 ? m_strFN : m_strFN.substring(0, m_strFN.indexOf('.'))).append(m_strBtnN[i].toLowerCase(Locale.US).charAt(5)).append(m_strFN.indexOf('.') == -1 ? ".gif" :	m_strFN.substring(m_strFN.indexOf('.'))).toString());
				btn[i].init();
				// Vertical buttons are centred horizontally, with the first at the top and the
				// second at the bottom; horizontal ones are centred vertically, with the first at
				// the left and the second at the right.
				btn[i].setBounds(	m_bOrient	? r.width/2-btn[i].getGraphicsSize().width/2	: (i==0	? 0	: r.width-btn[i].getGraphicsSize().width),
									m_bOrient	? (i==0	? 0	: r.height-btn[i].getGraphicsSize().height) : r.height/2-btn[i].getGraphicsSize().height/2,
									btn[i].getGraphicsSize().width,
									btn[i].getGraphicsSize().height);
				btn[i].addActionListener(this);
			}
			// The bar excludes both buttons, using the first button's size for both ends: a
			// horizontal 200x20 bar with 16-wide buttons gets x 16 and width 168.
			setBarArea(new Rectangle(m_bOrient ? 0 : btn[0].getSize().width,
						m_bOrient ? btn[0].getSize().height : 0,
						m_bOrient ? r.width : r.width-2*btn[0].getSize().width,
						m_bOrient ? r.height-2*btn[0].getSize().height : r.height));
		}
		return true;
	}
	/**
	 * Images are not loaded here; setAssData and then init must follow.
	 */
	public GsScrollBar(IResourceProvider ip, String name, Rectangle r, boolean orient) {
		super(ip, name, r, orient);
	}
}
