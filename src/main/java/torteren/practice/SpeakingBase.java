/*
 * Runs a speaking-practice applet in rounds. In each round the user hears text segments and
 * repeats one of them. The reply is checked by speech recognition, or only recorded through a page
 * script when recognition is unavailable or fails to start. localInit builds the components from a
 * description resource and connects every button and the player to actionPerformed; it needs m_tdp
 * and sTMP set by the subclass beforehand. Clicks and recogniser events drive startRecSeq,
 * startRec and processSR, which record the round's result in m_bRecSts and call nextRound; after
 * the last round the Hear button replays everything through startHearSeq.
 */
package torteren.practice;

import com.calbeza.customawt.bubble.GsBubble;
import com.calbeza.customawt.button.GsButton;
import com.calbeza.customawt.event.MPEvent;
import com.calbeza.customawt.lips.Lips;
import com.calbeza.customawt.text.RichText;
import com.calbeza.io.tdparser.TDParser;
import com.calbeza.speechr.XASRShell;
import com.calbeza.util.ComUtil;

import eweb.EDWBaseApplet;
import torteren.tools.GsMediaPlayer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class SpeakingBase extends EDWBaseApplet implements ActionListener
{
protected GsMediaPlayer m_MP ;
protected Lips m_Lips ;
protected GsBubble m_BBL ;
/**
 * Number of rounds; resetPrc sizes m_bRecSts by it, so it must be set before that runs.
 */
protected int 		m_iRounds;
/**
 * m_iCRnd is the current round, -1 before the first one; m_iSpkTryes counts recording attempts in
 * the current round and is cleared by nextRound during practice.
 */
protected int 		m_iCRnd, m_iSpkTryes ;
/**
 * Next segment to play in the hear sequence; startHearSeq advances it, and the Hear button resets
 * it to 1.
 */
protected int 		m_iCurSeg ;
/**
 * Which sequence the last playback belongs to, one of P_S, P_RSQ or P_HSQ; the subclass reads it
 * to decide what comes next.
 */
protected byte		m_btWP ;					
public XASRShell    m_SRS ;
/**
 * True when the speech recogniser checks the reply, false when the reply is only recorded to a
 * file by a page script.
 */
protected boolean 	m_bInpMode ;
protected TDParser 	m_tdp;
/**
 * Components keyed by their id from the description resource; getElem reads this table.
 */
protected Hashtable m_htIt;
protected final byte P_S=0,P_RSQ=1,P_HSQ=2;
/**
 * One flag per round, set when that round's reply was accepted; resetPrc recreates it with every
 * flag false.
 */
protected boolean[]m_bRecSts ;
/**
 * Chooses which segment of each round's pair the user speaks; the subclass sets it.
 */
protected boolean 	m_bFSP ;	
/**
 * Scratch string shared by many methods, so its value does not survive a call into another method;
 * localInit reads it as a table key set by the subclass.
 */
protected String 	sTMP ;
protected Component cpTmp;

/**
 * Reads the description once and builds two tables from it, the second selected by sTMP, then
 * merges the second into m_htIt, so an id present in both keeps the second table's component.
 */
public void localInit()
  {  byte[] sE = getRP().getResFromZip(
    												"Programmers/PracticeSpeaking/PracticeSpeaking.zip",
                            "spk.lddf" );

		m_htIt = constructFromDescription( sE , true );
		Hashtable htItAdn = constructFromDescription( sE , true , sTMP );

  	m_SRS = new XASRShell( this );
  	// Comes after the second table is built, because setInpModeMode overwrites sTMP, which
  	// selected that table.
  	setInpModeMode( m_SRS.isSRAvailable() );  

  	m_MP = new GsMediaPlayer( this );
    add( m_MP );
    m_MP.addActionListener( this );
    m_MP.setName( "MediaPlayer" );

		Enumeration eEn = htItAdn.keys();
  	while( eEn.hasMoreElements() )
    	m_htIt.put( sTMP = (String)eEn.nextElement(),htItAdn.get(sTMP) );

    eEn = m_htIt.keys();
  	while( eEn.hasMoreElements() )
    	if( m_htIt.get(sTMP = (String)eEn.nextElement()) instanceof GsButton )
      	((GsButton)m_htIt.get(sTMP)).addActionListener( this );
//lips
    m_Lips = new Lips( getRP() );
    // Passes the unit id without its last character, so the id must be at least one character
    // long.
    m_Lips.setAssotiatedFiles( getUnitID().substring(0,getUnitID().length()-1), 
                              getContFN() );
    add( m_Lips, 0 );
//bubble
    m_BBL = new GsBubble();
    // The insertion index sets the bubble's paint order among the children, after Lips was placed
    // at index 0.
    add( m_BBL, getComponentCount() - 2 );
    m_BBL.setShaddowMode( true );
    m_BBL.setShaddowParam( 5, new Color( 0xF3F1EA ) );
	
   	
    // m_tdp must already exist, so subclasses create it before calling this; from here on it reads
    // the description, which supplies the instruction texts.
    m_tdp.setStream( sE );
  }

/**
 * Hook for playing segment iSeg or stopping playback; the base does nothing.
 */
protected synchronized void playSound( boolean bStop, int iSeg, byte btWP )   //0-speaker,1-play,2-hear
{}

/**
 * On start, returns false only when the recording script fails, after showing the NoObj
 * instruction and disabling the applet.
 */
protected boolean startRec( boolean bStart, String[] sSens  )
{
if( bStart )
  {
  m_iSpkTryes++ ;

// determine mode : vosr or sr
// receiving instr from user

	if( m_bInpMode &&
  		!m_SRS.startRecFromList( sSens, this, "sr" + m_iCRnd + ".wav" )  )
  	{
    // If the recogniser cannot start, switches to recording mode for good and retries; the retry
    // cannot recurse again because m_bInpMode is now false.
    setInpModeMode( false );
    return startRec( true, sSens );
  	}

	// The RecordSnd script's result, read through a Double, must be 1 for the file sr<round>.wav
	// to count as started.
	if( !m_bInpMode )
  	if( ((Double)ComUtil.execScript( this, "RecordSnd", new Object[]{ "sr" + m_iCRnd + ".wav" } )).byteValue() != 1 )
    	{
      setInstr( "NoObj", true );
      System.out.println( ((RichText)getElem( "Instr" )).getText() );
      setEnabled( false );
      return false;
    	}

	getElem( "Spk" ).setVisible( true );

  getElem( "Try" ).setVisible( false );
  getElem( "Good" ).setVisible( false );
  getElem( "Next" ).setEnabled( false );
  }
else
	{
  // Stops whichever capture the current mode started.
  if( m_bInpMode )
  	m_SRS.stopRecognition( );
  else
  	ComUtil.execScript( this, "StopRecording", null );
  getElem( "Spk" ).setVisible( false );
  getElem( "VInp" ).setVisible( false );
  }
((GsButton)getElem( "Reset" )).setEnabled( !bStart, true );
return true;
}

/**
 * The subclass overrides this to pass the spoken segment's text to the two-argument version; the
 * base only reports success.
 */
protected boolean startRec( boolean bStart )
{ return true ;}

/**
 * An odd m_iCurSeg opens a new round. From Hear, m_iCRnd is -1 and m_iCurSeg 1, so segment 1 moves
 * to round 0, segment 2 stays in it and segment 3 moves to round 1; the subclass calls this again
 * after each segment.
 */
protected void startHearSeq( boolean bStart )
{

if( bStart )
	{
  getElem( "Good" ).setVisible( false );
	// IEEEremainder gives 0 for even values and 1 or -1 for odd ones; for 3 it gives -1, because
	// 1.5 rounds to the even 2.
	if( Math.IEEEremainder( m_iCurSeg,2 ) != 0 )
    nextRound();
	// Stops after the last round or at a missing segment; the base getSeg never reports one
	// missing, since it returns an empty string.
	if( (m_iCRnd != m_iRounds) && (getSeg( m_iCurSeg, true ) != null) )
  	{
    playSound( true, 0, P_HSQ  );
    playSound( false, m_iCurSeg++, P_HSQ  );
  	}
	else  
  	startHearSeq( false );
	}
else
	{
  playSound( true, 0, P_HSQ  );
	nextRound();
	}
}

/**
 * Hashtable.get returns null for an unknown id, and callers cast and use the result directly.
 */
protected Component getElem( String sID )  
{ return (Component)m_htIt.get( sID ) ;}

/**
 * Shows the text stored under Instr\sName, or an empty text when there is none; btSpk is passed on
 * to render.
 */
protected void setInstr( String sName,boolean btSpk )  
{
cpTmp = getElem( "Instr" );
((RichText)cpTmp).setText(m_tdp.getValue("Instr\\"+sName,""));
((RichText)cpTmp).render(false,btSpk );
}

/**
 * Draws a shadow for the lips area: 5-pixel strips along its right and bottom edges in the
 * bubble's shadow colour, then a grey frame just outside it.
 */
public void paintOverApplet(Graphics g)  
  { 
    Rectangle r ;
      r = m_Lips.getBounds();
      if(r!=null){g.setColor( new Color( 0xF3F1EA ));
      g.fillRect( r.x+r.width+2,r.y+4, 5, r.height+2 );
      g.fillRect( r.x+5,r.y+r.height+2, r.width+2, 5 ); 
      
      g.setColor( new Color( 0xCCCCCC ));
      g.drawRect( r.x-1,r.y-1, r.width+2, r.height+2 );
  
  }
  }

/**
 * The subclass calls this first and then handles its own buttons.
 */
public void actionPerformed(ActionEvent evt)  
{
String sTMP = evt.getActionCommand();
// The speech recogniser's notify and state change events select the action by their low parameter.
if(evt.getID()==GsButton.BTN_CLICKED)
	{
	if( sTMP.equals( "Play" ) )
  	{
    // With the recogniser, Play toggles the recording sequence; in recording mode pressing starts
    // it and releasing hands the finished recording to processSR.
    if( m_bInpMode )
    	startRecSeq( ((GsButton)evt.getSource()).isPressed() );
    else
    	if( !((GsButton)evt.getSource()).isPressed() )
      	processSR( null );
      else
      	startRecSeq( true );
    }
	else
	if( sTMP.equals( "Hear" ) )
  	{
  	m_iCRnd = -1;
	  m_iCurSeg = 1;
    if(((GsButton)evt.getSource()).isPressed())
  		{
      setInstr( "", true );
      startHearSeq( true );
    	}
    else
      startHearSeq( false );
  	}
	else
	if( sTMP.equals( "Reset" ) )
  	{
  	resetPrc( );
  	}
	}
else
if(evt.getID()==XASRShell.SRS_NOTIFY)
	{
  if( ((Double)((MPEvent)evt).getParamLow()).byteValue() == 1 )
    processSR( null );
	}
else
if(evt.getID()==XASRShell.SRS_STATECHANGE )
	{
  // Value 5 shows the Spk element and 6 shows VInp; other values are ignored.
  switch( ((Double)((MPEvent)evt).getParamLow()).byteValue() )
    {
    case 5:
      getElem( "Spk" ).setVisible( true );
    	break;
    case 6:
      getElem( "VInp" ).setVisible( true );
    	break;
    }
  }
}

/**
 * Reaching m_iRounds switches from practice to the Hear state.
 */
protected void nextRound()  
{
m_iCRnd++ ;
if( m_iCRnd == m_iRounds )
	{
  ((GsButton)getElem( "Hear" )).setPressed(false,false,false);
  getElem( "Hear" ).setVisible( true );
  getElem( "Play" ).setVisible( false );
  }
getElem( "Next" ).setEnabled( false );
getElem( "Try" ).setVisible( false );
getElem( "Reset" ).setEnabled( true );

// Hear's visibility separates practice from replay: during practice Play is re-armed, the try
// count cleared and Begin or GoOn shown.
if( !getElem( "Hear" ).isVisible() )
	{
  m_iSpkTryes = 0 ;
  getElem( "Play" ).setEnabled( true );
  ((GsButton)getElem( "Play" )).setPressed(false,false,false);
	if( m_iCRnd == 0 )
  	setInstr( "Begin", false );
	else                        
  	setInstr( "GoOn", false );
  }
else  
if( !((GsButton)getElem( "Hear" )).isPressed())
  setInstr( "Hear", false );

}

/**
 * The base has no text, returns an empty string and never null.
 */
protected String getSeg( int iSegNum, boolean btClean )  
{
return "" ;
}

/**
 * Returns the index of the first phrase scoring at least 30, or -1. btBest starts at 100, so in
 * recording mode, where the loop is skipped and sSens may be null, the reply counts as accepted
 * and 0 is returned. An empty array in recognition mode gives the same result. Example: scores 12,
 * 45 and 80 stop the loop at the second phrase and return 1.
 */
public int processSR( String[] sSens )  
{

// Stopping the capture first also shows the Try or TryOrGo instruction.
startRecSeq( false );

byte btBest = 100 ;
int i=0;
for(  ; m_bInpMode && (i < sSens.length); i++ )
  if((btBest = m_SRS.phraseRecognised(sSens[i], 30)) >= 30 )
    break;

if( btBest >= 30 )
	{
	getElem( "Good" ).setVisible( true );
	m_bRecSts[m_iCRnd] = true ;
	// When the user spoke first, the round's second segment is played now, and the round continues
	// after it.
	if( m_bFSP )
  	{
  	getElem( "Play" ).setEnabled( false );
  	if( getSeg( m_iCRnd * 2 + 2, true ) != null )
    	playSound( false, m_iCRnd * 2 + 2, P_RSQ  );
  	}
	if( !m_bFSP || (getSeg( m_iCRnd * 2 + 2, true ) == null) )
  	if( m_bInpMode )
    	{
      // True only when the runtime class is SpeakingOne or one of its supertypes, so a subclass of
      // SpeakingOne does not advance here.
      if( this.getClass().isAssignableFrom(SpeakingOne.class) )
  			nextRound();
      }
	  else
    	if( m_bRecSts[m_iCRnd] )
    	getElem( "Next" ).setEnabled( true );
	repaint();
	}
else
	getElem( "Try" ).setVisible( true );

// A score below the threshold returns -1 even though the loop has reached the end of the array.
if( btBest < 30 )
  i = -1;

return  i;
}

/**
 * Returns to the state before the first round; the result flags are recreated with m_iRounds
 * entries.
 */
protected void resetPrc()  
{
m_iCRnd = -1 ;
getElem( "Hear" ).setVisible( false );
getElem( "Play" ).setVisible( true );
getElem( "Play" ).setEnabled( false );
getElem( "Reset" ).setEnabled( false );
getElem( "Next" ).setEnabled( false );

getElem( "Good" ).setVisible( false );
getElem( "Try" ).setVisible( false );
m_bRecSts = new boolean[m_iRounds];
setInstr( "Intro", false );
}

/**
 * Starting clears the instruction, then either plays the prompt segment 2r+1 or records at once
 * when the user speaks first. Stopping re-arms Play in recording mode, offers Next after two or
 * more tries, releases Play, and stops playback and capture.
 */
protected void startRecSeq( boolean bStart )  
{  
if( bStart )
	{
	setInstr( "", true );

  if( !m_bFSP )
    playSound( false, m_iCRnd * 2 + 1, P_RSQ  );
	else  
  	startRec( true );
	}
else
  {
	if( !m_bInpMode )
  	getElem( "Play" ).setEnabled( true );

	if( m_iSpkTryes >= 2 )
    {
		getElem( "Next" ).setEnabled( true );
    setInstr( "TryOrGo", true );
    }
	else
    setInstr( "Try", true );

  ((GsButton)getElem( "Play" )).setPressed(false,false,false);
  playSound( true, 0, P_RSQ  );
  startRec( false );
	repaint();
  }
}

/**
 * Paints at once through update instead of queuing a repaint; getGraphics returns null when the
 * applet is not displayable.
 */
public void repaintNow()  
{
Graphics g = getGraphics();
g.clipRect( 0, 0, getWidth(), getHeight() );
update( g );
g.dispose();
}

/**
 * Also overwrites the shared sTMP with the log message.
 */
protected void setInpModeMode( boolean bInp )
  {
  m_bInpMode = bInp ;
  sTMP = "SpeakingP: Switching to input mode " + 
         (m_bInpMode?"{Speech Rec}":"{Recording}");
  System.out.println( sTMP );
  }
  
/**
 * Every name gets the same single player.
 */
public GsMediaPlayer getPlayerForName( String sName )
  {
  return m_MP ;
  }
}
