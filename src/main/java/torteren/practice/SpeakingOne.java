/*
 * Implements the speaking practice for one text split into numbered segments, where round r uses
 * segments 2r+1 and 2r+2. The user first picks which part to speak with the LS or RS button, which
 * sets m_bFSP. Each round plays the other part as mp3 with the Lips animation, then records or
 * recognises the reply. The event with id 1600 is dispatched according to m_btWP, the sequence
 * that started playback. localInit sets m_tdp, m_sText, m_iRounds and sTMP before calling
 * super.localInit, which uses m_tdp and sTMP; resetPrc then sizes the result flags by m_iRounds.
 */
package torteren.practice;

import com.calbeza.customawt.button.GsButton;
import com.calbeza.customawt.text.RichText;
import com.calbeza.io.tdparser.TDParser;
import com.calbeza.util.ComUtil;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

public class SpeakingOne extends SpeakingBase
{
/**
 * Whole unit text with its segment tags; getSeg searches it.
 */
private String m_sText ;

public void localInit()
  {
  m_tdp = new TDParser();
  m_tdp.setStream( getRP().getResFromZip( getContFN(),
  							getUnitID() + ".dat") );
  m_sText =  m_tdp.getValue( "Text" );

	m_iRounds = 0 ;
  
  // Counts rounds by their odd opening segments: with segments 1 to 6, segments 1, 3 and 5 exist
  // and 7 does not, giving 3 rounds; m_sText must already be loaded.
  while( getSeg( m_iRounds * 2 + 1,true ) != null )
  	m_iRounds++;

  sTMP = "Sp1" ;

  super.localInit();
  
  m_BBL.setBounds( 217, 220, 310, 120  );
  
	m_Lips.setBounds( 290, 33, 162, 126 );
	// Two sentences per round, one for each segment of the pair.
	m_Lips.setSentencesCount( m_iRounds*2 );
  m_Lips.init();

  // Runs only after super.localInit has filled the component table that resetPrc reads.
  resetPrc();

  preloadFiles();
  }


/**
 * Odd segments sit in TextSeg0 and even ones in TextSeg1. Segment 1 of the chosen text is switched
 * to paint setting 258 while it plays and back to 257 when playback stops.
 */
protected synchronized void playSound( boolean bStop, int iSeg, byte btWP )   //0-speaker,1-play,2-hear
{
cpTmp = Math.IEEEremainder( iSeg,2 ) == 0 ? getElem( "TextSeg1" ) : getElem( "TextSeg0" );

if( bStop )
	{
	m_Lips.stop();
  m_MP.stop();
  // Only a single-segment play disables the applet, so only that case re-enables it.
  if( m_btWP == P_S )
    {
  	setEnabled( true );
    getElem( "Reset" ).setEnabled( true );
    getElem( "PlaySeg0" ).setEnabled( true );
    }
	((RichText)cpTmp).setSegmentPaintParams( 1, 257 );
	((RichText)getElem( "TextSeg0" )).setSegmentPaintParams( 1, 257 );
	repaint();
	return;
	}
else
	m_btWP = btWP;

// in the hear sequence, the user's own recording replaces the segment they spoke
boolean bRec =  (btWP == P_HSQ) && m_bRecSts[ m_iCRnd ] &&
              ( m_bFSP && (Math.IEEEremainder(iSeg, 2) != 0)  || 
                !m_bFSP && (Math.IEEEremainder(iSeg, 2) == 0) );

((RichText)cpTmp).setSegmentPaintParams( 1, 258 );
repaintNow();

if( !bRec )
	{
  // Numbers below 10 get a leading zero, so segment 3 plays <unit>03.mp3 and segment 12 plays
  // <unit>12.mp3; the folder uses the first six characters of the unit id, which must be that
  // long.
  sTMP = iSeg > 9? getUnitID() + iSeg + ".mp3" : getUnitID() + "0" + iSeg + ".mp3";
  sTMP =  getCodeBase()+"Media/"+getSkill()+'/'+getUnitID().substring(0,6)+'/'+sTMP;

	// If the file cannot be set, nothing plays and the controls stay as they are.
	if( m_MP.setFile( sTMP ) )
  	{
  if( m_btWP == P_S )
    setEnabled( false );
  m_MP.setPosition(0);

  m_MP.play();
  // Lips sequences count from 0, so segment iSeg uses iSeg - 1; the second argument is 0 for odd
  // segments and 1 for even ones.
  m_Lips.playSequence( iSeg - 1, Math.IEEEremainder( iSeg,2 ) != 0 ? 0 : 1 );

  getElem( "Reset" ).setEnabled( false );
  getElem( "PlaySeg0" ).setEnabled( false );
		getElem( "Next" ).setEnabled( false );
  	}
  }
else
	{
  m_Lips.playSequence( iSeg - 1, Math.IEEEremainder( iSeg,2 ) != 0 ? 0 : 1 );

  // Plays the user's own recording of this round through a page script, then continues the hear
  // sequence directly instead of going through the player.
  ComUtil.execScript( this, "PlaySndFile", new Object[]{ "sr" + m_iCRnd + ".wav" } );
  m_Lips.stop();
// start play sequence	
	startHearSeq( true );
  }
repaintNow();
}

/**
 * Picks the text of the segment the user speaks, 2r+1 when m_bFSP is set and 2r+2 otherwise, and
 * passes it to the base as the only expected phrase. In recording mode the try count is raised to
 * 2 first, so stopping offers Next after the first attempt.
 */
protected boolean startRec( boolean bStart )
{
cpTmp = Math.IEEEremainder(
        m_bFSP ? m_iCRnd * 2 + 1 : m_iCRnd * 2 + 2, 2 ) == 0 ? 
               getElem( "TextSeg1" ) : getElem( "TextSeg0" );

if( !m_bInpMode )
	m_iSpkTryes = 2 ;

if( !super.startRec( bStart, new String[]{((RichText)cpTmp).getSegmentText( 1 )}) )
	return false;

if( bStart )
	{
  ((RichText)cpTmp).setSegmentPaintParams( 1, 258 );
	repaint();
  }
else
  ((RichText)cpTmp).setSegmentPaintParams( 1, 257 );

// The single-segment replay button is unavailable while recording.
getElem( "PlaySeg0" ).setEnabled( !bStart );
return true;
}

@Override
public void paintOverApplet(Graphics g)  
  { super.paintOverApplet(g);   
  
    // Draws a progress row 15 pixels below the lips and 7 pixels high, with one box per round a
    // third of the lips width across, filled for rounds already passed; with width 162 each box is
    // 54 pixels wide.
    Rectangle r = m_Lips.getBounds();
    if(r!=null){
      r.y+=r.height+15;r.height=7;
      for(int i=0;m_iRounds > 0 && i< m_iRounds; i++)
        {
        g.drawRect( r.x+i * r.width / 3,r.y, r.width/3, r.height );
        if(i<m_iCRnd)
        g.fillRect( 2+r.x+i * r.width / 3,r.y+2, r.width/3-4, r.height-4 );
        }
      
     
  
  }
  }

/**
 * Loads the new round's pair: segment 2r+1 with its style wrapper into TextSeg0, and 2r+2 into
 * TextSeg1, which is null when the round has no second segment.
 */
protected void nextRound()  
{
super.nextRound();

String sSeg = getSeg( m_iCRnd * 2 + 2, false );

cpTmp = getElem( "TextSeg0" );
((RichText)cpTmp).setText(getSeg( m_iCRnd * 2 + 1,false ));
((RichText)cpTmp).render( false, false );

cpTmp = getElem( "TextSeg1" );

// Past the last round the replay button is hidden.
if( m_iCRnd == m_iRounds )
	getElem( "PlaySeg0" ).setVisible( false );
else  
if( (m_iCRnd < m_iRounds) && (sSeg == null) )
	((RichText)cpTmp).setText("");

((RichText)cpTmp).setText(sSeg);
((RichText)cpTmp).render( false, false );

if( !getElem( "Hear" ).isVisible() )
	{
	// When the user speaks second, the replay button shows only if there is a segment for them to
	// speak.
	if( !m_bFSP )
  	getElem( "PlaySeg0" ).setVisible( sSeg != null );
  getElem( "PlaySeg0" ).setEnabled( true );
  }
repaint();
}

public void actionPerformed(ActionEvent evt)  
{
super.actionPerformed( evt );

String sTMP = evt.getActionCommand();
if(evt.getID()==GsButton.BTN_CLICKED)
  {
	// LS makes the user speak each round's first segment, RS the second.
	if( sTMP.equals( "LS" ) )
  	startPrc( true );
	else
	if( sTMP.equals( "RS" ) )
  	startPrc( false );
  else
	if( sTMP.equals( "PlaySeg0" ) )
  	playSound( false, m_iCRnd * 2 + ( m_bFSP ? 1 : 2 ),P_S  );
  else
	if( sTMP.equals( "Next" ) )
    nextRound();
  }
else
if(evt.getID()==GsButton.BTN_ENTERED)
  {
	// Hovering LS or RS points the bubble's tail toward that button and shows its instruction in a
	// larger bubble; leaving restores the bubble, plus the intro text if practice has not started.
	if( sTMP.equals( "LS" ) || sTMP.equals( "RS" ) )
  	{

	  if( sTMP.equals( "LS" ) )
      {
  	  m_BBL.setTailParam( 2, 70, 30, 20, 50 );
      setInstr( "LS", false );
      }
    else
      {
  	  m_BBL.setTailParam( 2, 235, 30, 20, 235 );
      setInstr( "RS", false );
      }

    m_BBL.setBounds( 217, 190, 310, 150  );

  	repaint();
  	}
  }
else
if(evt.getID()==GsButton.BTN_EXITED)
  {
	if( sTMP.equals( "LS" ) || sTMP.equals( "RS" ) )
		{
  	m_BBL.setBounds( 217, 220, 310, 120  );
  	m_BBL.setTailParam( 0, 0, 0, 0, 0 );
    if( m_iCRnd == -1 )
  		setInstr( "Intro", true );
  	}
  }
else
if(evt.getID()==1600 && Integer.parseInt( sTMP ) == 0 )
  {
  // Integer.parseInt throws on a non-numeric command. When the user speaks second, recording
  // starts after the prompt, or the round ends if there is no segment to speak. When the user
  // spoke first, recording mode shows the retry choice, and recognition mode advances only after
  // an accepted reply.
  if( m_btWP == P_RSQ )
    if( !m_bFSP )
    {
    playSound( true, 0, P_RSQ );
    if( getSeg( m_iCRnd * 2 + 2, true  ) != null )
      startRec( true );
    else
      nextRound();
    }
    else
      {
      if( !m_bInpMode )
        startRecSeq( false );
      else
      if(m_bRecSts[m_iCRnd])
          nextRound();
      }
  else
  if( m_btWP == P_HSQ )
    startHearSeq( true );
  else
  	playSound( true, 0, P_HSQ  );
  }
}

/**
 * Returns the content after <SEGMENT NUM=n> up to the next closing tag, or null if the number is
 * absent; the '>' in the search keeps 1 from matching 10. A missing closing tag makes substring
 * throw. Unless btClean is set, the content is wrapped as segment 1, the number the other methods
 * address in each text element.
 */
protected String getSeg( int iSegNum, boolean btClean )  
{

sTMP = "<SEGMENT NUM="+iSegNum+">";

int iStIndex = m_sText.indexOf( sTMP );

if( iStIndex == -1 )
	return null;
else
	sTMP = m_sText.substring( iStIndex  + sTMP.length() ,
   													m_sText.indexOf( "</SEGMENT>", iStIndex ) );

if( btClean )
	return sTMP;
else
	sTMP = "<SEGMENT NUM=1 STYLENUM=1>" + sTMP + "</SEGMENT>";

return sTMP;
}

/**
 * Ignores the passed array, which callers send as null, and checks the reply against the displayed
 * text of the segment the user speaks.
 */
public int processSR( String[] sSens )
{
cpTmp = Math.IEEEremainder(
        m_bFSP ? m_iCRnd * 2 + 1 : m_iCRnd * 2 + 2, 2 ) == 0 ? 
               getElem( "TextSeg1" ) : getElem( "TextSeg0" );
 
return super.processSR( new String[]{((RichText)cpTmp).getSegmentText( 1 )} );
}

/**
 * Shows the side choice again, clears both texts and keeps the replay button off screen until
 * startPrc places it.
 */
protected void resetPrc()  
{
super.resetPrc();

getElem( "LS" ).setVisible( true );
getElem( "RS" ).setVisible( true );

cpTmp = getElem( "TextSeg0" );
((RichText)cpTmp).setText("");
((RichText)cpTmp).render( false, false );

cpTmp = getElem( "TextSeg1" );
((RichText)cpTmp).setText("");
((RichText)cpTmp).render( false, false );

getElem( "PlaySeg0" ).setLocation(-100, -100);

getElem( "PlaySeg0" ).setVisible( true );
repaint();
}

/**
 * Places the replay button 17 pixels left of and 7 below the text element holding the user's
 * segment, then nextRound moves from round -1 to round 0.
 */
protected void startPrc( boolean bFSP )  
{
getElem( "RS" ).setVisible( false );
getElem( "LS" ).setVisible( false );
m_bFSP = bFSP ;
Point pLS;
if( m_bFSP )
	pLS = getElem( "TextSeg0" ).getLocation( );
else
	pLS = getElem( "TextSeg1" ).getLocation( );

getElem( "PlaySeg0" ).setLocation(pLS.x -17, pLS.y + 7);

nextRound();
}
}
