/*
 * Sets up a practice screen by loading its layout, filling the instruction text area with a fixed
 * centered message and shrinking that area to fit the text. It then stores the background
 * rectangle.
 */
package torteren.practice;

import com.calbeza.customawt.text.RichText;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

public class OESegments extends Practice 
{
	public void localInit()
	{
		setAppletName("OESegments");
		m_sLayoutName = "oesegments.lddf";
		// A null result from processLDF stops setup early, so neither the instruction nor the
		// background rectangle is set.
		if (null == processLDF()) {
			System.out.println("OESegments.init: Initialization error");
			return;
		}
		int iSectionIndex = 0;
		int iSegmentIndex = 0;
		StringBuffer sb = new StringBuffer();
		Rectangle rcSegmentBounds = new Rectangle();
		Object oSegment = null;
		
		String sInstruction = "<CENTER><SEGMENT num=1 stylenum=11>" +
			"This exercise-type is currently under construction" +
			"</SEGMENT></CENTER>";
		if (!sInstruction.equals("")) {
			// The layout must register a RichText under the key Instruction, or this cast throws.
			RichText txtInst1 = (RichText)(m_htObjects.get("Instruction"));
			add(txtInst1);
			txtInst1.setMargins(5, 10, 5, 10);
			txtInst1.setText(sInstruction);
			txtInst1.render(false, false);
			int hPreferred = txtInst1.getPreferredHeight();                
			Dimension dimBounds = txtInst1.getSize();
			int hExtra = dimBounds.height - hPreferred;
			// Keeps the layout's width but trims the height to the rendered text.
			txtInst1.setSize(dimBounds.width, hPreferred); 
		}
		// Compute the standard background rectangle.  It is the maximum 
		// rectangle that will be completely displayed, with the same top
		// bounday (0) and frame border width (10).
		m_rcBackground = new Rectangle(10, 0, getSize().width - 20, getSize().height);         
	}	
}
