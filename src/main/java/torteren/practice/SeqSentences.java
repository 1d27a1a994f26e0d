/*
 * Runs a sentence-ordering exercise in which shuffled sentences are dragged into numbered slots
 * inside a scrolling box. localInit reads the sentences and the layout, stacks one slot per
 * non-empty sentence, records the slot rectangles in m_SentRect and shuffles the sentences into
 * m_Items, where an item's array index always equals its cell number. Drag events reach
 * actionPerformed: canDrop tracks and highlights the slot under the pointer in m_iOverInd, and
 * drop shifts the items between m_iDragInd and that slot. checkAnswer, seeAnswer and restart all
 * read the slot number stored in each item's name, and the inner Box paints slot numbers and
 * shadows over the scrolled content.
 */
package torteren.practice;

import com.calbeza.customawt.event.MPEvent;
import com.calbeza.customawt.picture.Picture;
import com.calbeza.customawt.scroller.Scroller;
import com.calbeza.customawt.text.Answer;
import com.calbeza.customawt.text.FontCache;
import com.calbeza.customawt.text.RichText;
import com.calbeza.io.IResourceProvider;
import com.calbeza.io.tdparser.TDParser;
import com.calbeza.util.ComUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

/**

<p>SeqSentences is a sentence sequence acivity.

*/

public class SeqSentences extends Practice{

/** Answers count.*/
protected int m_iNumRecords = 0;
/** Index of answer against which is caried out dragged elements. */
protected int m_iOverInd = -1;
/** Index of dragged answer */
protected int m_iDragInd = -1;
/** Sentences in their original order. */
/* array index i holds the answer number i + 1 */
protected Answer[] m_Sentences;
/** Array of draggable sentences */
protected Answer[] m_Items;
/** Array of the drop area. */
protected Rectangle[] m_SentRect;
/** Correct answer indicator */
protected Picture m_pctT;
/** Wrong answer indicator */
protected Picture m_pctF;
/** Scrolling box holding the sentences */
protected Box m_Box;
/** Box location, shifted up by the unused instruction height */
protected Point m_pBoxLoc;
/** Drawn numbers locations */
/* Each point in the array bellong to the corresponding drop source. */
protected Point[] m_pNumbers;


/**
 * An item's name ends in its 1-based original position, so it is right when that number equals its
 * cell plus one; for example "Sentence3" sitting in cell 2 is correct. Checking shows the true or
 * false picture for every item and locks it, and undo uses the same test to hide that picture and
 * unlock the item.
 */
public void checkAnswer( boolean bUndo )
{
	String name = null;
	int n;
	if( !bUndo ){
		for( int i=0; i< m_iNumRecords; i++){
			name = m_Items[ i ].getName();
			// The name prefix "Sentence" is eight characters long, so substring(8) turns
			// "Sentence3" into "3".
			n = new Integer( name.substring( 8 )). intValue();
			if( n == m_Items[ i ]. getCellNumber() + 1)
				( (Picture)m_htObjects.get( "FeedbackT" + n ) ). setVisible( true );
			else
				( (Picture)m_htObjects.get( "FeedbackF" + n )). setVisible( true );
			if( !m_bUserAct )
				m_bUserAct = true;
			m_Items[ i ]. setCanBeDragged( false );
			m_Items[i]. setEnabled( false );
		}
	}else{
		for( int i=0; i< m_iNumRecords; i++){
			name = m_Items[ i ].getName();
			n = new Integer( name.substring( 8 )). intValue();
			if( n == m_Items[ i ]. getCellNumber() + 1)
				( (Picture)m_htObjects.get( "FeedbackT" + n )). setVisible( false );
			else
				( (Picture)m_htObjects.get( "FeedbackF" + n )). setVisible( false );
			m_Items[ i ]. setCanBeDragged( true );
			m_Items[i]. setEnabled( true );
		}
	}
}

/**
 * Draws a 3-pixel shadow along the bottom and right edges of each slot, shifted by the vertical
 * scroll, skipping the slot of the item being dragged.
 */
void drawAnswersShadow( Graphics g )
{
	Color clrOldCol = g.getColor();
	g. setColor( new Color( 223, 223, 211 ));
	Point p = m_Box.getScrollPosition();
	for( int i=0; i< m_iNumRecords; i++ ){
		if( i != m_iDragInd ){
			g.fillRect( m_SentRect[ i ]. x + 3, m_SentRect[ i ]. y + m_SentRect[ i ]. height - p.y, m_SentRect[ i ]. width, 3 );
			g.fillRect( m_SentRect[ i ]. x + m_SentRect[ i ]. width, m_SentRect[ i ]. y - p.y + 3, 3, m_SentRect[ i ]. height );
		}
	}
	g.setColor( clrOldCol );

}

/**
 * Builds the exercise and returns early when base setup or layout reading fails, which leaves the
 * arrays null.
 */
public void localInit()
{
	String boxPrefix;
	int i;
	int n;
	byte[] bInput;
	String value;
	int h1;
	int leftX = 0, topY = 0;
	int lastY = 0, lastX = 0, lastW = 0, lastH = 0;
	String text;
	Dimension d;

	setAppletName( "SeqSentences" );
	super. localInit();

	if( !m_bSetUp )
		return;

	m_sLayoutName = "seqsentences.lddf";

	bInput = processLDF();
	if( bInput == null ){
		System.out.println( "SeqSentences.init: Initialization error" );
		return;
	}
	int ddyBox = 0;
	StringBuffer sBuffer = new StringBuffer();
	text = getInstruction();
	// When an instruction is shown, its box shrinks to the rendered height, and ddyBox holds the
	// height freed so the sentence box can move up by it; with no instruction ddyBox stays 0.
	if( !( text.equals( "" ))){
		RichText rT = (RichText) ( m_htObjects.get( "Instruction" ));
		add( rT );
		rT.setMargins( 5, 10, 5, 10 );
		rT.setText( text );
		rT.render( false, false );
		h1 = rT.getPreferredHeight();
		d = rT.getSize();
		ddyBox = d.height - h1;
		rT.setSize( d.width, h1 );
	}

	TDParser par = new TDParser( );
	par.setStream( bInput );

	m_Box = new Box( this, getRP() );
	boxPrefix = "Box\\Obj_0\\";
	m_Box. setLocation( par.getValueInt( boxPrefix + "x", 0), par.getValueInt( boxPrefix + "y", 0 ));
	m_Box. setSize( par.getValueInt( boxPrefix + "width", 0 ), par.getValueInt( boxPrefix + "height", 0 ) );
	m_Box. setName( par.getValue( boxPrefix + "Name", "Not defined" ) );
	m_Box.setVisible( par.getValue( boxPrefix + "Visible", "true" ).equals( "true" ));
	m_Box.setEnabled( par.getValue( boxPrefix + "Enabled", "true" ).equals( "true" ));
	m_Box.setVSGraphics(par. getValue( boxPrefix + "VSGraphics", "" ));
	m_Box.setVZipArchive(par. getValue( boxPrefix + "VSArchive", "" ));
	String clrName;
	clrName = par. getValue( boxPrefix + "BackColor", "" );
	if( !clrName.equals( "" ))
		m_Box. setBackground( new Color( Integer. valueOf( clrName ). intValue() ));
	clrName = par. getValue( boxPrefix + "BorderColor", "" );
	if( !clrName.equals( "" ))
		m_Box. setBorderColor( new Color( Integer. valueOf( clrName ). intValue() ));

	add( m_Box );

	m_pBoxLoc = m_Box. getLocation();
	m_pBoxLoc. y -= ddyBox;
	m_Box. setLocation( m_pBoxLoc );
	m_Box. setMargins( 6, 6, 6, 6 );

	n = m_Parser.getValueInt("NumberRows");
	String[] sent = new String[n];

	Font font = FontCache.getDefaultFont();

	FontMetrics fm = Toolkit. getDefaultToolkit().getFontMetrics( font );
	int maW = 0;

	// Empty sentences are skipped and the rest are packed into sent, so m_iNumRecords can be lower
	// than NumberRows and names are numbered over the packed list.
	for(i=0; i<n; i++)
	{
		value = m_Parser.getValue("Records\\Record" + (i+1) + "\\Sentence");
		if( !value.equals("") )
		{
			sent[m_iNumRecords] = value;
			++m_iNumRecords;
			maW = Math.max( maW, fm.stringWidth( ComUtil. removeTags( value )));
		}
	}

	m_Sentences = new Answer[m_iNumRecords];
	m_pNumbers = new Point[m_iNumRecords];

	Answer answer = null;
	int h2 = 0, h3 = 0;
	int nShiftX = 10;
	int corrW = 0, corrH = 0;

	Insets insBox;

	leftX = nShiftX;

	Color borderCol = new Color( par.getValueInt( "AnswerNormalBorderColor", 0 ));
	Color borderHghCol = new Color( par.getValueInt( "AnswerHighlightBorderColor", 0 ));
	m_clrSelCol = new Color( par.getValueInt( "AnswerSelectedBorderColor", 0 ));

	insBox =  m_Box. getMargins();
	// Right edge of the sentence column: inner box width minus the 10-pixel left shift and another
	// 10 pixels.
	int rightX = m_Box. getSize(). width - insBox. left - insBox. right - nShiftX - 10;
	int bottomY = getSize(). height;

	for( i=0; i<m_iNumRecords; i++ )
	{
		// create the answer
		sBuffer. setLength( 0 );
		answer = new Answer( getRP() );

		m_Sentences[i] = answer;

		m_Sentences[i]. setName( "Sentence" + ( i + 1 ));
		m_Sentences[i].setCanBeDragged(true);
		m_Sentences[i].setFillFrame( true );
		m_Sentences[i].setBackground( m_clrBackground );
		m_Sentences[i].setDrawBorder(true);
		m_Sentences[i].setNormalBorderColor(borderCol);
		m_Sentences[i].setHighlightBorderColor(borderHghCol);
		m_Sentences[i].setSelectedBorderColor(m_clrSelCol);
		m_Sentences[i].setBorderColor(borderCol);
		m_Sentences[i].addActionListener(this);
		m_Sentences[i].addActionListener(m_Box);

		// check T & F
		if( m_pctT == null ){
			m_pctT = (Picture)(m_htObjects.get( "FeedbackT" ));
			m_pctT. setName( "FeedbackT" + ( i + 1 ));
		}
		else{
			m_pctT = m_pctT. createCopy( "FeedbackT" + ( i + 1 ), true );
		}

		m_htObjects.put( "FeedbackT" + ( i + 1 ), m_pctT );

		corrW = m_pctT.getSize().width;
		corrH = m_pctT.getSize().height;

		if( m_pctF == null ){
			m_pctF = (Picture)(m_htObjects.get( "FeedbackF" ));
			m_pctF. setName( "FeedbackF" + ( i + 1 ));
		}
		else{
			m_pctF = m_pctF. createCopy( "FeedbackF" + ( i + 1 ) , true );
		}

		m_htObjects.put( "FeedbackF" + ( i + 1 ), m_pctF );

		// adjust the sent area
		lastX = leftX + corrW + 15;
		lastY = topY;
		lastW = rightX - lastX;
		lastH = bottomY - lastY;

		answer.setBounds( lastX, lastY, lastW, lastH );

		sBuffer.append("<SEGMENT num=1 stylenum=7>" + sent[i] + "</SEGMENT>");

		answer.setText( sBuffer. toString() );
		answer.render( false, false );
		h3 = answer.getPreferredHeight();
		// h2 ends as the tallest rendered sentence, so every slot gets the same height.
		h2 = Math.max(h2, h3);
	}

	m_SentRect = new Rectangle[m_iNumRecords];
	m_Items = new Answer[m_iNumRecords];

	// stack the sentences using the tallest height
	for( i=0; i<m_iNumRecords; i++ ){
		m_Sentences[i].setBounds( lastX, topY, rightX - lastX, h2 );

		m_pNumbers[i] = new Point(10, insBox.top + topY + 6);

		m_pctT = (Picture)m_htObjects.get( "FeedbackT" + ( i + 1 ));
		m_pctT. setLocation(leftX + 10, topY + 8);

		m_pctF = (Picture)(m_htObjects.get( "FeedbackF" + ( i + 1 )));
		m_pctF. setLocation(leftX + 10, topY + 8);

		// Slots are h2 plus 13 pixels apart; with h2 = 40, three slots sit at y 0, 53 and 106.
		topY += h2 + 13;
	}

	// set box size
	h1 = getSize().height - m_pBoxLoc.y - 6;

	// Removing the trailing gap gives the content height, 146 in the three-slot example, to which
	// the margins and 3 pixels for the shadow are added.
	topY -= 13;
	// fit the box to its content, but not beyond the applet bottom
	if( h1 > topY + insBox.top + insBox.bottom + 3 )
		m_Box. setSize( m_Box. getSize(). width, topY + insBox.top + insBox.bottom + 3 );
	else m_Box. setSize( m_Box. getSize(). width, h1 );

	for(i=0; i<m_iNumRecords; i++){
		m_Box. add( m_Sentences[i] );
		m_Sentences[i]. setFirstParent();
		// Slot rectangles are fixed here in box content coordinates and never change, while the
		// sentences themselves are shuffled and moved.
		m_SentRect[ i ] = new Rectangle( m_Sentences[ i ]. getBounds() );
		m_pctT = (Picture)m_htObjects.get( "FeedbackT" + ( i + 1 ));
		m_Box. add( m_pctT );
		m_pctF = (Picture)(m_htObjects.get( "FeedbackF" + ( i + 1 )));
		m_Box. add( m_pctF );
	}

	// After shuffling, item i is placed in slot i, so its cell number and array index agree.
	mixObjectsArray( m_Sentences, m_Items );

	for( i=0; i< m_iNumRecords; i++ ){
		m_Items[i]. setCellNumber( i );
		m_Items[i]. setLocation( m_SentRect[ i ]. getLocation() );
	}

	// The background spans the applet width less 10 pixels on each side, down to 6 pixels below
	// the box.
	m_rcBackground = new Rectangle(10, 0, getSize().width - 20, m_Box.getBounds().y + m_Box.getBounds().height + 6);
}

/**
 * Returns whether the pointer is over a slot and records that slot in m_iOverInd, moving the
 * highlight from the previous slot to the new one; the dragged item's own slot is never
 * highlighted, and leaving every slot resets m_iOverInd to -1.
 */
protected boolean canDrop( Object source, Point p )
{
	Point p1 = m_Box. getScrollPosition();
	// Adds the scroll offset so the pointer can be tested against slot rectangles kept in content
	// coordinates.
	Point pt = new Point( p.x + p1.x, p.y + p1.y );
	for ( int i = 0; i < m_iNumRecords; i++ )
		if ( m_SentRect[ i ]. contains( pt ) ){
			// drawing hilite
			if( i != m_iOverInd ){
				if( i != m_iDragInd )
					m_Items[ i ]. setSelectedBorder();
				if( m_iOverInd != -1 )
					m_Items[ m_iOverInd ]. setNormalBorder();
			}
			m_iOverInd = i;
			return true;
		}
	if( m_iOverInd != -1 )
		if( m_iOverInd != m_iDragInd )
			m_Items[ m_iOverInd ]. setNormalBorder();
	m_iOverInd = -1;
	return false;
}

public void actionPerformed(ActionEvent ae)
{
	// drag started
	if( ae.getID() == Answer.START_DRAG ){
		// Remembers the cell the dragged item came from; drop and the shadow drawing both depend
		// on it.
		Answer source = (Answer)ae.getSource();
		m_iDragInd = source.getCellNumber();
		Rectangle r = source.getBounds();
		repaint(r.x, r.y, r.width + 3, r.height + 3);
	}
	// drag stopped; put the answer back into its cell unless it was dropped
	else if( ae.getID() == Answer.STOP_DRAG ){
		// A false parameter means the item was not dropped on a slot, so it is put back into its
		// own cell at the slot position, corrected for scroll and box margins.
		if( !((Boolean)(((MPEvent)ae).getParamLow())).booleanValue() ){
			Answer source = (Answer)ae.getSource();
			Rectangle r = source.getBounds();
			Container parent = source.getParent();
			parent.remove( source );
			parent.repaint(r.x, r.y, r.width, r.height );      

			Point p = m_SentRect[ source.getCellNumber() ].getLocation();
			Point p1 = m_Box.getScrollPosition();
			Insets ins = m_Box.getMargins();
			p.x -= p1.x + ins.left;
			p.y -= p1.y + ins.top;
			source.setLocation(p);

			m_Box.add(source);

			m_iDragInd = -1;
			Rectangle rect = source.getBounds();
			m_Box.repaint(0, rect.y, rect.width + 3, rect.height + 3);
		}
	}
	// dragging
	else if( ae.getID() == Answer.CAN_DROP ){
		// The pointer position is shifted into box coordinates before the hit test; the number
		// column is repainted in every case so the highlighted number follows the pointer.
		Point p = new Point((Point)((MPEvent)ae).getParamLow());
		p.x -= m_pBoxLoc.x;
		p.y -= m_pBoxLoc.y;
		if( m_Box.contains(p) ){
			if( canDrop(ae.getSource(), p)) {
				m_Box.repaint(0, 0, 20, getSize().height);
			}
			else m_Box.repaint(0, 0, 20, getSize().height);
		}
		else m_Box.repaint(0, 0, 20, getSize().height);

		((Answer)ae.getSource()).setProcessed( true );

	}
	// released
	else if( ae.getID() == Answer.DROP ){
		Point p = new Point((Point)((MPEvent)ae).getParamLow());
		p.x -= m_pBoxLoc.x;
		p.y -= m_pBoxLoc.y;
		if( m_Box.contains(p) ){
			if( canDrop(ae.getSource(), p)){
				// The highlight is cleared before drop, because drop rearranges m_Items.
				m_Items[m_iOverInd].setNormalBorder();
				drop(ae.getSource(), p);
				m_iOverInd = -1;
			}
		}
	}
	else{
		super. actionPerformed( ae );
	}
}

/**
 * Reshuffles into a new order, hides all feedback, puts each item back in slot order and makes it
 * draggable again.
 */
public void restart()
{
	String name = null;
	int n;
	Point p;

	mixObjectsArray( m_Sentences, m_Items );

	p = m_Box. getScrollPosition();
	Point pLoc = null;

	for( int i=0; i<m_iNumRecords; i++){
		name = m_Items[ i ].getName();
		n = new Integer( name.substring( 8 )). intValue();
		( (Picture)(m_htObjects.get( "FeedbackT" + n )) ). setVisible( false );
		( (Picture)(m_htObjects.get( "FeedbackF" + n ))). setVisible( false );
		m_Items[ i ]. setCellNumber(i);
		pLoc = m_SentRect[ i ]. getLocation(); 
		// Only the vertical scroll is subtracted, as the slots lie in a single column.
		pLoc.y -= p.y;
		m_Items[ i ]. setLocation( pLoc );

		m_Items[ i ]. paintSegment( 1, RichText.PS_NORMAL );
		m_Items[ i ]. setSegmPermPaintStyle( 1, RichText.PS_NORMAL );
		m_Items[ i ]. setCanBeDragged( true );
		m_Items[i]. setEnabled( true );
	}

}

/**
 * Moves each item to the slot given by its name, marks it selected and locks it; undo calls
 * restart, which gives a fresh shuffle rather than the order shown before.
 */
public void seeAnswer( boolean bUndo )
{
	String name = null;
	int n;

	Point p = m_Box. getScrollPosition();
	Point pLoc = null;

	if( !bUndo ){
		for( int i=0; i< m_iNumRecords; i++){
			name = m_Items[ i ].getName();
			n = new Integer( name.substring( 8 )). intValue();
			pLoc = m_SentRect[ n - 1 ]. getLocation();
			pLoc.y -= p.y;
			m_Items[ i ]. setLocation( pLoc );
			m_Items[ i ]. setCellNumber( n - 1);
			m_Items[ i ]. paintSegment( 1, RichText.PS_SELECTED );
			m_Items[ i ]. setCanBeDragged( false );
			m_Items[i]. setEnabled( false );
		}
	}else
		restart();
}

/**
 * Moves the dragged item to slot m_iOverInd and shifts the items in between by one slot toward the
 * gap it left. Example: dragging from cell 1 to cell 3 moves items 2 and 3 up to cells 1 and 2 and
 * puts the dragged item in cell 3.
 */
protected void drop(Object source, Point location)
{
	int i;
	Answer temp;
	Point currentP;
	Point p1 = m_Box. getScrollPosition();

	if ( m_iDragInd > m_iOverInd ){
		for ( i = m_iDragInd; i > m_iOverInd; i-- ){
			m_Items[ i ] = m_Items[ i - 1 ];
			m_Items[ i ]. setCellNumber( i );
			currentP = m_SentRect[ i ].getLocation();
			currentP.x -= p1.x;
			currentP.y -= p1.y;
			m_Items[ i ].setLocation(currentP);
		}
	}
	else{
		for ( i = m_iDragInd; i < m_iOverInd; i++ ){
			m_Items[ i ] = m_Items[ i + 1 ];
			m_Items[ i ]. setCellNumber( i );
			currentP = m_SentRect[ i ].getLocation();
			currentP.x -= p1.x;
			currentP.y -= p1.y;
			m_Items[ i ].setLocation(currentP);
		}
	}
	// The dropped item is taken out of whatever container holds it during the drag and re-added to
	// the box at its new slot.
	temp = ( Answer )source;
	m_Items[ m_iOverInd ] = temp;
	temp. stopDrag( true );
	Rectangle r = temp.getBounds();
	Container parent = temp.getParent();
	parent.remove(temp);
	parent.repaint(r.x, r.y, r.width, r.height );      

	Point p = m_SentRect[ m_iOverInd ].getLocation();
	Insets ins = m_Box.getMargins();
	p.x -= p1.x + ins.left;
	p.y -= p1.y + ins.top;
	temp.setLocation(p);
	m_Box.add(temp);
	temp. setCellNumber( m_iOverInd );

	// After the shift, m_iDragInd holds the item that moved into the vacated cell, and that area
	// is repainted.
	Rectangle rect = m_Items[ m_iDragInd ].getBounds();
	m_iDragInd = -1;
	m_Box.repaint(0, rect.y, rect.width + 3, rect.height + 3);
}

/**
 * Draws the slot numbers 1 to n at fixed points moved by the vertical scroll; the slot under the
 * pointer is drawn in the selection color.
 */
public void drawNumbers( Graphics g )
{
	int i;
	Color clrOld = g. getColor();
	Color clrNumbers = new Color( 102, 102, 102 );
	Font font = FontCache. getDefaultFont();

	FontMetrics fm = Toolkit. getDefaultToolkit().getFontMetrics( font );
	int ascent = fm. getAscent();

	g. setFont( font );

	Point p1 = m_Box. getScrollPosition();

	for( i=0; i< m_iNumRecords; i++ ){
		if( i != m_iOverInd )
			g. setColor( clrNumbers );
		else
			g. setColor( m_clrSelCol );
		g. drawString( "" + ( i + 1 ), m_pNumbers[ i ]. x,
							m_pNumbers[ i ]. y + ascent - p1.y );
	}
	g.setColor( clrOld );
}

/**
 * Scrolling container for the sentences that calls back into the owning exercise to paint numbers
 * and shadows.
 */
static class Box extends Scroller {

	final SeqSentences sentences;

	Box(SeqSentences sentences, IResourceProvider rp) {
		super( rp );
		this.sentences = sentences;
	}

	public void paint(Graphics g) {
		super.paint(g);
		Rectangle r = g.getClipBounds();
		Insets ins = getMargins();
		// Clipping to the area inside the margins keeps scrolled numbers and shadows from drawing
		// over the border; the saved clip is restored afterwards.
		g.clipRect(ins.left, ins.top, getSize().width - ins.left - ins.right, getSize().height - ins.top-ins.bottom);
		sentences.drawNumbers(g);
		sentences.drawAnswersShadow(g);
		g.setClip(r);
	}

	public void actionPerformed(ActionEvent ae) {
		// Events with this ID also repaint the 20-pixel number column after the normal handling.
		if ( ae.getID() == 1500 ) {
			super.actionPerformed(ae);
			// repaint the number column
			repaint(0, 0, 20, getSize().height);
		}
		else super.actionPerformed(ae);
	}
}

}
