/*
 * An applet for practising speech: the user plays a source segment, records themselves, plays the
 * recording back and sees an accuracy bar with a percentage. init builds three buttons and three
 * pictures from a layout file inside a zip, then picks speech recognition mode if the XASRShell
 * reports the engine available, or plain recording otherwise. Button clicks and the shell's
 * callbacks both arrive through actionPerformed. Each recording ends in processResults, which
 * stops input, asks the shell how well m_sRecText matched and scales the accuracy picture to that
 * value.
 */
package torteren.tools;

import com.calbeza.customawt.button.GsButton;
import com.calbeza.customawt.event.MPEvent;
import com.calbeza.customawt.picture.Picture;
import com.calbeza.io.tdparser.TDParser;
import com.calbeza.speechr.XASRShell;
import com.calbeza.util.ComUtil;

import eweb.ResManager;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;

public class RecMySelf extends Applet implements ActionListener
{
	private GsButton m_gsbPlaySrc;
	private GsButton m_gsbPlayRec;
	private GsButton m_gsbRec;

	private Picture  m_picInp;
	private Picture  m_picAcc;

	/**
	 * Offscreen buffer, created in paint only while null, at the applet size at that moment.
	 */
	private Image m_OffImg;
	/**
	 * Value shown in the percentage label; set to 0 when acceptance falls below 30.
	 */
	private int m_iLastAcc;

	private String m_sRecText = "test";
	/**
	 * Layout bounds of the accuracy picture, kept because processResults resizes m_picAcc itself
	 * and needs the full-height box each time.
	 */
	private Rectangle m_rcAccBnd;

	/**
	 * True until init runs; while set, paint draws the loading text.
	 */
	private boolean m_bDL = true;
	/**
	 * True for speech recognition input, false for plain sound recording.
	 */
	private boolean m_bInpMode = false;

	public XASRShell m_SRS = new XASRShell( this );
	
	private void playSource()
	{
		m_gsbPlayRec.setEnabled(false, true);
		m_gsbRec.setEnabled(false, true);

		ComUtil.execScript(this, "playSrcSegment", new Object[] { new Boolean(true)} );

	}

	/**
	 * Returns false only when plain recording fails to start, after releasing the Rec button. If
	 * recognition cannot start, the mode drops to recording and the method calls itself once; that
	 * call cannot recurse again because m_bInpMode is then false.
	 */
	private boolean startRec()
	{
		if( m_bInpMode && !m_SRS.startRecFromList( new String[] { m_sRecText }, this, "sr.wav" ) )
		{
			// speech recognition unavailable, fall back to plain recording
			setInpModeMode( false );
			return startRec();
		}
		else if( !m_bInpMode )
		{
			Object oRet = ComUtil.execScript( this, "RecordSnd", new Object[] { "sr.wav" } );
			// Script results come back as a Double, and 1 means recording started.
			if(((Double)oRet).byteValue() != 1 )
			{
				System.out.println( "Halting. Nither SpeechR or Recording available!");
				m_gsbRec.setPressed( false, false, true);
				return false;
			}
		}

		m_gsbPlayRec.setEnabled(false, true);
		m_gsbPlaySrc.setEnabled(false, true);

		// Hides the previous result until the next processResults shows it again.
		m_picAcc.setVisible(false);
		return true;
	}

	/**
	 * Stops whichever input m_bInpMode selects, re-enables both playback buttons and hides the
	 * input picture that ASRSTATE_RUN made visible.
	 */
	private void stopRec()
	{
		if( m_bInpMode )
		{
			m_SRS.stopRecognition();
		}
		else
		{
			ComUtil.execScript( this, "StopRecording", null );
		}

		m_gsbPlayRec.setEnabled(true, true);
		m_gsbPlaySrc.setEnabled(true, true);

		m_picInp.setVisible(false);
	}

	public void paint(Graphics g)
	{
		Rectangle clip = g.getClipBounds();
		if (m_OffImg == null)
		{
			Dimension dim = getSize();
			m_OffImg = createImage(dim.width, dim.height);
		}

		Graphics OffScreen = m_OffImg.getGraphics();
		// Only the clip area is cleared and redrawn, so the rest of the buffer keeps earlier
		// content.
		OffScreen.clipRect(clip.x, clip.y, clip.width, clip.height);
		OffScreen.setColor(getBackground());
		OffScreen.clearRect(clip.x, clip.y, clip.width, clip.height);
		OffScreen.setColor(getForeground());

		if( m_bDL)
		{
			OffScreen.drawString("Loading....", 10, getSize().height - 10);
		}
		super.paint(OffScreen);

		// The percentage label is drawn 20 pixels above the top of the accuracy bar's original
		// bounds, which stay null when init could not read the panel's layout.
		if (m_rcAccBnd != null)
			OffScreen.drawString( m_iLastAcc + " %", m_rcAccBnd.x, m_rcAccBnd.y - 20);
		OffScreen.dispose();
		// Source and target rectangles are the same, so the clip area is copied without scaling.
		g.drawImage(m_OffImg, clip.x, clip.y, clip.x + clip.width, clip.y + clip.height, clip.x, clip.y, clip.x + clip.width, clip.y + clip.height, null);
	}

    public void srcPlayFinished()
	{
		// Re-enables the other two buttons and releases Play Source; stopSource also uses it.
		m_gsbPlayRec.setEnabled(true, true);
		m_gsbRec.setEnabled(true, true);
		m_gsbPlaySrc.setPressed(false, false, true);
	}

	private void playRec()
	{
		ComUtil.execScript( this, "PlaySndFile", new Object[] { "sr.wav" } );
	}

	public void recTimeOut()
	{
		processResults();
	}

    public void actionPerformed(ActionEvent e)
    {
		// BTN_CLICKED is the action ID used by the button events, as distinct from the SRS_* IDs
		// sent by the speech shell.
		if( e.getID() == GsButton.BTN_CLICKED )
    	{
            if (e.getActionCommand().equals( "BtnPlaySrc" ))
			{
				if( m_gsbPlaySrc.isPressed() )
				{
				 	playSource();
				}
				else
				{
					stopSource();
				}
			}
			else if (e.getActionCommand().equals( "BtnPlayRec" ))
			{
                playRec();
			}
			else if (e.getActionCommand().equals( "BtnRec" ))
			{
				if( m_gsbRec.isPressed() )
				{
					startRec();
				}
				else
				{
					// In recognition mode, releasing Rec only stops input, and the score arrives
					// later as a result notification that calls processResults. In recording mode
					// processResults is called at once.
					if( m_bInpMode )
					{
						stopRec();
					}
					else
					{
						processResults();
					}
				}
			}
    	}
    	else if( e.getID() == XASRShell.SRS_NOTIFY )
		{
    		// Only result notifications lead to processing; prompt and AGC notifications are
    		// ignored.
    		if( ((Double)((MPEvent)e).getParamLow()).byteValue() == XASRShell.NOTIFY_TYPE_RESULT )
    		{
				processResults();
			}
		}
		else if( e.getID() == XASRShell.SRS_STATECHANGE )
    	{
			String sDbg = "SRS: State changed to: ";
			switch(((Double)((MPEvent)e).getParamLow()).byteValue())
			{
				case XASRShell.ASRSTATE_BOOT:
				{
					sDbg += "ASRSTATE_BOOT";
					break;
				}

				case XASRShell.ASRSTATE_EMPTYIDLE:
				{
					sDbg += "ASRSTATE_EMPTYIDLE";
					break;
				}

				case XASRShell.ASRSTATE_EMPTY:
				{
					sDbg += "ASRSTATE_EMPTY";
					break;
				}

				case XASRShell.ASRSTATE_MUTE:
				{
					sDbg += "ASRSTATE_MUTE";
					break;
				}

				case XASRShell.ASRSTATE_IDLE:
				{
					sDbg += "ASRSTATE_IDLE";
					break;
				}

				case XASRShell.ASRSTATE_SLEEP:
				{
					sDbg += "ASRSTATE_SLEEP";
					break;
				}

				case XASRShell.ASRSTATE_RUN:
				{
					sDbg += "ASRSTATE_RUN";
					// Of all the states, only RUN changes the display, by showing the input
					// picture; the rest are only logged.
					m_picInp.setVisible(true);
					break;
				}

				case XASRShell.ASRSTATE_RECOVER:
				{
					sDbg += "ASRSTATE_RECOVER";
					break;
				}

				case XASRShell.ASRSTATE_PROMPT:
				{
					sDbg += "ASRSTATE_PROMPT";
					break;
				}

				case XASRShell.ASRSTATE_PROCESSING:
				{
					sDbg += "ASRSTATE_PROCESSING";
					break;
				}

				default:
				{
					break;
				}
			}

			System.out.println( sDbg );
		}
    }

    /**
     * Overridden so the default background clear is skipped; paint already redraws the whole clip
     * area.
     */
    public void update(Graphics g)
	{
		paint(g);
	}

	/**
	 * Recording mode has nothing to score and keeps 100, giving a full bar. Example: a graphics
	 * height of 200 and acceptance 75 give iHeight 2.0 × 75 = 150, so the bar's top sits 150
	 * pixels above the bottom of m_rcAccBnd. Below 30 the bar stays hidden and the label reads 0.
	 */
	private void processResults()
	{
		stopRec();

		byte btAcceptance = 100;

		if( m_bInpMode )
		{
			// The threshold passed to the engine matches the local cutoff of 30 below.
			btAcceptance = m_SRS.phraseRecognised(m_sRecText, 30);
		}

		if( btAcceptance >= 30 )
		{
			Dimension dmLoc = m_picAcc.getGraphicsSize();
			int iHeight = (int)(((double)dmLoc.height / 100.) * btAcceptance);
			m_picAcc.setBounds( m_rcAccBnd.x, m_rcAccBnd.y  + m_rcAccBnd.height - iHeight, m_rcAccBnd.width, iHeight);
			m_picAcc.setVisible(true);
			m_iLastAcc = btAcceptance;
		}
		else
		{
			m_iLastAcc = 0;
		}

		m_gsbRec.setPressed(false, false, true);
		repaint();
	}

	public  void init()
	{
		// A null layout places each component only by the bounds read from the layout file.
		setLayout(null);
		setBackground(new Color(16115653));
		setForeground(new Color(42, 87, 254));
		setVisible(true);
		setVisible(false);
		m_bDL = false;

		// The mode is chosen once here; startRec may later switch to recording if recognition
		// fails to start.
		setInpModeMode( m_SRS.isSRAvailable() );
		this.repaint();

		try
		{
			ResManager rm  = ResManager.getInstance( this );
			final String panelCFile = "rms.ddf";
			final String panelZipFile = "Programmers/Tools/RecMySelf.zip";
			TDParser tdp = new TDParser();
			// Reads rms.ddf out of the panel zip under the applet code base; a null result or a
			// stream the parser rejects aborts the rest of init.
			byte[] btaZip = rm.getResFromZip( getCodeBase() + panelZipFile, panelCFile );

			final String errMsg = "error reading res zip";
			if( btaZip == null) throw new Exception(errMsg);

			if(!tdp.setStream( new BufferedInputStream( new ByteArrayInputStream( btaZip ) ) ) ) throw new Exception(errMsg);

			final String[] btns = new String[]
			{
				"BtnPlaySrc",
				"BtnPlayRec",
				"BtnRec"
            };

            GsButton[] arrBtns = new GsButton[btns.length];

			int i;
			for(i = 0; i < arrBtns.length; i++)
			{
				// Keys take the form Objects\<name>\x, with the same prefix for y, width, height
				// and AssociatedFile.
				final String btnName = "Objects\\" + btns[i] + '\\';
				arrBtns[i] = new GsButton( btns[i],
										   new Rectangle( tdp.getValueInt( btnName + "x" ),
														  tdp.getValueInt( btnName + "y" ),
														  tdp.getValueInt( btnName + "width" ),
														  tdp.getValueInt( btnName + "height" ) ),
										  GsButton.TYPE_CHECK,
										   rm);
				arrBtns[i].setZipArchive(panelZipFile);
				arrBtns[i].setAssociatedFile( tdp.getValue( btnName + "AssociatedFile", "" ) );
				add(arrBtns[i]);
				arrBtns[i].init();
				arrBtns[i].addActionListener(this);
			}

			m_gsbPlaySrc = arrBtns[0];
			m_gsbPlayRec = arrBtns[1];
			m_gsbRec      = arrBtns[2];

			// Play Rec becomes a push button, so each click plays the recording without holding a
			// pressed state; the other two stay toggles.
			m_gsbPlayRec.setType(GsButton.TYPE_PUSH);

			final String[] pictures = new String[]
			{
				"PicInp",
				"PicAcc",
				"PicBkg"
            };

            Picture arrPics[] = new Picture[pictures.length];

			for(i = 0; i < arrBtns.length; i++)
			{
				final String picName = "Objects\\" + pictures[i] + '\\';
				arrPics[i] = new Picture( pictures[i],
										  new Rectangle( tdp.getValueInt( picName + "x" ),
														  tdp.getValueInt( picName + "y" ),
														  tdp.getValueInt( picName + "width" ),
														  tdp.getValueInt( picName + "height" ) ),
										   rm);
				arrPics[i].setZipArchive(panelZipFile);
				arrPics[i].setAssociatedFile( tdp.getValue( picName + "AssociatedFile", "" ) );
				add( arrPics[i] );
				arrPics[i].init();
				// Every picture starts hidden; only the background is shown, just after the loop.
				arrPics[i].setVisible(false);
			}

			m_picInp = arrPics[0];
			m_picAcc = arrPics[1];

			arrPics[2].setVisible(true);
			m_rcAccBnd = m_picAcc.getBounds();
		}
		catch(Exception e)
		{
			System.out.println( e.getMessage() );
		}


	}

	private void setInpModeMode( boolean bInpMode )
	{
		m_bInpMode  = bInpMode;

		String sDbg = "SRPanel: Switching to input mode {" + (m_bInpMode ? "Speech Recognition}" : "Sound Recording}");
		System.out.println( sDbg );
	}

	public void setText( String sText )
	{
		if( sText != null )
		{
			m_sRecText = sText;
		}
	}

    private void stopSource()
    {
        // Controls are re-enabled first, then the script is told to stop playback by passing
        // false.
        srcPlayFinished();
        ComUtil.execScript(this, "playSrcSegment", new Object[] { new Boolean(false)} );
    }

}
