/*
 * Loads its layout, then shows a fixed, centred one-segment notice in the layout's Instruction
 * control, trims that control to its rendered height, and sets a background that covers the full
 * practice height.
 */
package eweb.practice;

import com.calbeza.customawt.text.RichText;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

public class OESegments extends Practice
{
	public OESegments (PracticeManager pm)
	{
		m_PM = pm;
	}

	/**
	 * Takes its bounds from the manager through super.init, as the other practices do.
	 */
	public boolean init()
	{
		Rectangle					theBounds;
		String						theInstruction, theUnderstanding;
		StringBuffer				theText;
		Dimension					theSize;
		int							theInstrHgt;
		
		m_sPracticeName = "OESegments";
		super.init();
		m_sLayoutName = "oesegments.lddf";
		
		// If the layout cannot be loaded, it returns false before the Instruction control is
		// looked up.
		if ( processLDF() == null )
		{
			System.out.println("OESegments.init: Initialization error");
			return false;
		}
	
		theInstrHgt = 0;
		theBounds = null;
		theText = new StringBuffer();
		theBounds = new Rectangle();
		
		theUnderstanding = null;
		// The notice is segment 1 in style 11.
		theInstruction = "<CENTER><SEGMENT num=1 stylenum="+11+">" +
							"This exercise-type is currently under construction" + 
							"</SEGMENT></CENTER>";
		
		if (!theInstruction.equals(""))
		{
			RichText						theRTCtrl;
		
			theRTCtrl = (RichText)m_htObjects.get("Instruction");
			add(theRTCtrl);
		
			theRTCtrl.setMargins(5, 10, 5, 10);
			theRTCtrl.setText(theInstruction);
	
			theRTCtrl.render(false, false);
		
			theInstrHgt = theRTCtrl.getPreferredHeight();
			theSize = theRTCtrl.getSize();
			theInstrHgt = theSize.height - theInstrHgt;
		
			theRTCtrl.setSize(theSize.width, theRTCtrl.getPreferredHeight());
		}
		
		// Unlike MarkTheTrue, the background spans the whole height with 10 px side insets.
		m_rcBackground = new Rectangle(10, 0, this.getSize().width - 20, this.getSize().height);
		return true;
	}
}
