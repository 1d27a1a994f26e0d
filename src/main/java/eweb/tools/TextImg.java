/*
 * An applet with no layout manager that builds up to two text components, a caption and a paged
 * text area, from settings in a zipped description file, keeping both hidden and disabled until
 * setText fills and shows them. Components are looked up again by name, so the names set here tie
 * createControls to setText. setText either shows the caption and restores the text area's stored
 * bounds, or hides the caption and stretches the text area over the caption's space.
 */
package eweb.tools;

import com.calbeza.customawt.text.PagedRichText;
import com.calbeza.customawt.text.RichText;
import com.calbeza.io.tdparser.TDParser;
import com.calbeza.util.ComUtil;

import eweb.ResManager;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

public class TextImg extends Applet
{
 // the text area's bounds from the layout, kept while it takes over the caption's space
 private Rectangle m_rcText;

 /**
  * Clears only the clip region before the children paint; update calls paint directly, so the
  * default full-background clear is skipped.
  */
 public void paint(Graphics gs) {
  Rectangle rct = gs.getClipBounds();
  gs.clearRect(rct.x, rct.y, rct.width, rct.height);
  super.paint(gs);
 }

 public void destroy() {
  super.destroy();
 }

 public void update(Graphics gs) { paint(gs); }

 private void createControls()
 {
  TDParser tdp = new TDParser();
  // If the description stream cannot be set, no controls are created and setText later stops at
  // its null check.
  if (!tdp.setStream(
           ResManager.getInstance(this).getResFromZip(
            getCodeBase()+"Programmers/Tools/"+"TextImg.zip",
            "textimg.ddf"
            ))) return;

  String[] strItems = { "Items\\caption\\", "Items\\all_text\\" };
  String[] strItemsN = { "caption", "all_text" };

  for (int i=0; i < strItemsN.length; i++)
   {
    // An item is built only when its x key is present, with -1 marking the key as absent.
    if (tdp.getValueInt(strItems[i] + 'x', -1) != -1)
    {
     // Index 0 builds the caption as RichText and index 1 builds the text area as PagedRichText.
     Component cmp = (i==0) ? (Component)new RichText(ResManager.getInstance(this)) :
		   (Component)new PagedRichText(ResManager.getInstance(this));
     cmp.setName(strItemsN[i]);
     add(cmp);
     cmp.setBounds(tdp.getValueInt(strItems[i] + 'x', 0),
                   tdp.getValueInt(strItems[i] + 'y', 0),
                   tdp.getValueInt(strItems[i] + "width", 0),
                   tdp.getValueInt(strItems[i] + "height", 0)
                  );
     if (cmp instanceof PagedRichText)
      {
       ((PagedRichText)cmp).setCSGraphics(tdp.getValue(strItems[i] + "CSGraphics", ""));
       ((PagedRichText)cmp).setCSArchive(tdp.getValue(strItems[i] + "CSArchive", ""));
      }
     cmp.setVisible(false);
     cmp.setEnabled(false);
    }
   }
 }

 public void init() {
  super.init();
  setLayout(null);
  setBackground(Color.white);
  createControls();
 }

 public void setText(String strText, String strCaption, boolean b_withCaption) {
  if (b_withCaption) {
   RichText cmp = (RichText)ComUtil.findCompByName(this, "caption");
   if (cmp != null) {
    cmp.setText(strCaption);
    cmp.render(false, false);
    cmp.setVisible(true);
   }
   if (m_rcText != null)
    ComUtil.findCompByName(this, "all_text").setBounds(m_rcText);
  } else {
   // without a caption the text area takes over the caption's space
   RichText rt = (RichText)ComUtil.findCompByName(this, "caption");
   PagedRichText prt = (PagedRichText)ComUtil.findCompByName(this, "all_text");
   if (rt != null && prt != null) {
    // Saved only once, so repeated captionless calls don't keep growing the height: a caption
    // height of 30 and a text height of 200 give 230 every time.
    if (m_rcText == null)
     m_rcText = prt.getBounds();
    rt.setVisible(false);
    prt.setLocation(rt.getLocation());
    // Keeps the width and sums the caption height with the original text height.
    prt.setSize(prt.getSize().width,
                rt.getSize().height+m_rcText.height
               );
   }
  }
  PagedRichText cmp = (PagedRichText)ComUtil.findCompByName(this, "all_text");
  if (cmp == null) return;
  cmp.setText(strText);
  cmp.render(true, false);
  cmp.setVisible(true);
 }
}
