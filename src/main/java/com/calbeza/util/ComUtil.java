package com.calbeza.util;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.util.Locale;

import netscape.javascript.JSObject;

public final class ComUtil {
/**
 * strFindedName must already be lower-cased, since node names are lower-cased with Locale.US
 * before comparison. Unnamed children are skipped, and so are their descendants.
 */
public static Component findCompByName(Container cmp, String strFindedName, boolean bStartsWith) {
	Component resc = null;
	Component currentc;
	String str = cmp.getName();
	//This container is needed component?
	if (str != null && !str.equals("")) {
		str = str.toLowerCase(Locale.US);
		if (bStartsWith) {
			if (str.startsWith(strFindedName)) return cmp;
		}
		else	{
			if (str.equals(strFindedName)) return cmp;
		}
	}
	//search component in the children of the container
	int ic = cmp.getComponentCount();
	
	for (int i=0;i<ic;i++) {
		currentc = cmp.getComponent(i);
		str = currentc.getName();
		//component has name
		if (str != null && !str.equals("")) {
			str = str.toLowerCase(Locale.US);
			if (bStartsWith)	resc = (str.startsWith(strFindedName) ? currentc : null);
			else			resc = (str.equals(strFindedName) ? currentc : null);
			//found component
			if (resc != null) return resc;
			//component can be container
			if (Container.class.isAssignableFrom(currentc.getClass())) {
				resc = findCompByName((Container)currentc, strFindedName, bStartsWith);
				if (resc != null)	return resc;
			}	
		}
	}
	return resc;
}
/**
 * A trailing '*' means prefix match. A bare "*" or an empty name is rejected, and the search is
 * case-insensitive.
 */
public static Component findCompByName(Container cmp, String strFindedName) {
	String str = strFindedName;
	boolean bStartsWith = false;

	if (str == null || str.equals("") || str.equals("*")) {
		System.out.println("findCompByName: Illegal searched component name");
		return null;
	}
	if (str.endsWith("*")) {
		bStartsWith = true;
		//cut '*' from components name
		str = str.substring(0, str.length()-1);
	}
	str = str.toLowerCase(Locale.US);

	return findCompByName(cmp, str, bStartsWith);
}
/*=======================================================*/
/**
*This method returns the number which follows the last occurrence of
*segmentName in the string.
*/
public static int getNumberFromStr(String str, String segmentName) {
	if (str == null || segmentName == null || str.length() == 0
		|| segmentName.length() == 0)
 		return 0;

	// Digits are read only directly after the last occurrence. For example, ("a1b23b", "b") gives
	// 0, because the parse of the empty digit string fails.
	int ii = str.indexOf(segmentName);
	
	if (ii == -1)
 		return 0;

	str = str.substring(str.lastIndexOf(segmentName) + segmentName.length());

	StringBuffer sb = new StringBuffer();
	
	for (int i=0; i < str.length() && Character.isDigit(str.charAt(i)); i++)
		sb.append(str.charAt(i));

	// If no digits follow, the empty string fails to parse and the result is -1.
	try {
		return Integer.parseInt(sb.toString().trim());
	}
	catch (NumberFormatException ne) {
		return -1;
	}
}
public static String extractFileName(String strPath, char separator) {
	if (strPath == null)  return(null);
	int iBegin = strPath.lastIndexOf(separator);
	if (iBegin == -1)  return(strPath);
	return(strPath.substring(iBegin+1));
}
/**
 * Получение каталога по полному пути файла.
 *
 * @param strPath - полный путь файла
 */
public static String extractDirectory(String strPath, char separator) {
	if (strPath == null)  return(null);
	int iEnd = strPath.lastIndexOf(separator);
	if (iEnd == -1)  return("");
	return(strPath.substring(0, iEnd));
}
/**
 * Получение расширения файла по полному пути.
 *
 * @param strPath - полный путь файла
 */
public static String extractFileExtention(String strPath, char separator) {
	if (strPath == null)  return(null);
	String strFName = extractFileName(strPath, separator);

	int iBegin = strFName.lastIndexOf('.');
	if (iBegin == -1)  return("");
	// The extension includes the dot, so "x/file.tar.gz" gives ".gz". A dot in a directory name is
	// ignored.
	return(strFName.substring(iBegin));
}
/**
 * Получение имени файла без расширения.
 *
 * @param strPath полный путь файла
 */
public static String extractFileNameWithoutExt(String strPath, char separator) {
	if (strPath == null) return(null);

	String strFName = extractFileName(strPath, separator);
	int iEnd = strFName.lastIndexOf('.');
	if (iEnd == -1) return(strFName);
	return(strFName.substring(0, iEnd));
}
public static String replacePartOfText(String strText,
									   String strReplaceItem,
									   String strReplaceWith)
{
	if (strText == null || strReplaceItem == null
		|| strReplaceWith == null) return null;

	// An empty search item would loop forever at the same index, so the text is returned
	// unchanged.
	if (strText.length() == 0 || strReplaceItem.length() == 0 ||
		strReplaceItem.equals(strReplaceWith)) return strText;

	int iIndex = 0;
	int k = 0;
	StringBuffer sb = new StringBuffer();
	do {
		iIndex = strText.indexOf(strReplaceItem, k);

		if (iIndex != -1) {
			sb.append(strText.substring(k, iIndex));
			sb.append(strReplaceWith);
			k = iIndex + strReplaceItem.length();
		}
	} while (iIndex != -1);

	sb.append(strText.substring(k));

	return sb.toString();
}
/**
* This method replaces every "CHUNK" in the given String with "SEGMENT".
* The <i>strSegPath</i> is appended after "SEGMENT" unless it is <b>null</b>
* or the replaced "CHUNK" directly follows '/'.
*@param str String
*@param strSegPath String
*@return String
*/
public static String replaceChunkWithSegment(String str, String strSegPath) {
	
	int ind = 0, iDot;
	StringBuffer sbSegName = new StringBuffer();
	String strChunkName = "CHUNK";
	String strSegmentName = "SEGMENT";
	
	while ((iDot = str.indexOf(strChunkName, ind)) != -1) {
		sbSegName.append(str.substring(ind, iDot));
		
		sbSegName.append(strSegmentName);
		
		// Finding starts after the replaced "CHUNK", so the inserted text is never rescanned.
		if ((iDot == 0 || str.charAt(iDot-1) != '/') && strSegPath != null) {
			
			sbSegName.append(strSegPath);
		}

		ind = iDot + strChunkName.length();
	}
	sbSegName.append(str.substring(ind));

	return sbSegName.toString();
}
/**
* This method replaces substring with style index after "S_CUSTOM"substring
* to it's style index.
* "S_CUSTOM+someIndex>" - substring is converted to the value of 1024+someIndex followed by ">"
* "S_CUSTOM>" - substring is converted to "1024>"
*@param strText String
*@return String
*/
public static String replaceCustomStyle(String strText) {

	String strRepItem = "S_CUSTOM";
	String strStyle;
	int iStylePos = 0;
	int iEnd = 0;
	int iIndex = 0;
	int k = 0;
	StringBuffer sb = new StringBuffer();
	do {
		if ((iIndex = strText.indexOf(strRepItem, k)) == -1)
			break;
			
		sb.append(strText.substring(k, iIndex));

		// Each "S_CUSTOM" needs a '>' after it. Without one, iEnd is -1 and substring throws. For
		// example, "S_CUSTOM+3>" becomes "1027>".
		iEnd = strText.indexOf(">", iIndex);
		
		strStyle = strText.substring(iIndex, iEnd);
		iStylePos = strStyle.indexOf("+");

		if (iStylePos != -1) {
			strStyle = strStyle.substring(iStylePos+1).trim();
			sb.append(1024
				+ (new Integer(strStyle)).intValue());
		}
		else
			sb.append(1024);
		// continue from ">", it stays in the result
		k = iEnd;
	} while(true);

	sb.append(strText.substring(k));

	return sb.toString();
}

/**
 * Это упрощенный парсинг для текстовых полей.
 * Удаляет лишние теги с тех позиций, где нет отдельного тега ">",
 * но существует тег "<".
 * (<FONT COLOR=red><SPAN>ABC</SPAN> zxc</FONT>) -> (ABC zxc)
 * (<PRE><IMG SRC="ZIP.gif"> file </PRE>) -> ( file)
 * @param strText
 * @return String
 */
public static String removeTags(String strText) {
	int iIndex = -1;
	int i1, i2;

	StringBuffer sb;

	if ((iIndex = strText.indexOf('<')) == -1) return strText;
	sb = new StringBuffer(strText.substring(0, iIndex));

	// оставшаяся часть строки strText
	i1 = iIndex;
	// положение '>' начиная с i1
	iIndex = i1;
	// Text is kept only from each '>' up to the next '<'. Text after a final '>' is added at the
	// end, and so is everything from an unclosed '<' onward.
	for (; (iIndex = strText.indexOf('>',iIndex)) != -1; ) {
		i1 = iIndex + 1;
		iIndex = i1;
		// положение '<' начиная с i1
		if ((i2 = strText.indexOf('<',iIndex)) == -1) break;

		sb.append(strText.substring(i1, i2));
		i1 = i2;
		iIndex = i1;
	}
	sb.append(strText.substring(i1));

	return sb.toString();
}
/**
 * Calls the JavaScript function <i>strFunc</i> of the applet's window
 * with the given arguments. Returns <b>null</b> on failure.
 */
public static Object execScript(Applet app, String strFunc, Object[] args) {
	try {
		// Before the call, the window must expose a "document" member. Any failure is printed and
		// null is returned.
		JSObject jWin = JSObject.getWindow(app);

		if (jWin != null) {
			JSObject jDoc = (JSObject)jWin.getMember("document");
			if (jDoc != null)
				return jWin.call(strFunc, args);
		}
		throw new Exception("Object Document not exist");
	}
	catch(Exception e) {
		System.out.println("execScript: func {" + strFunc + "} - " + e.getMessage());
	}
	return null;
}
/**
* Coordinates of receiving component relative to the <code>Applet</code> top-left corner are
* added to the initial values of the given <code>Point</code> and returned parent
* <code>Applet</code> of the given <code>Component</code>.
* @param cmp
* @param origin
* @return Applet
*/
public static Applet getParentApplet (Component cmp, Point origin) {
	Applet resa = null;
	
	// origin gains the location of every ancestor up to and including the applet. Returns null
	// when no applet is found, but origin still holds the summed offsets.
	while (cmp != null && resa == null) {
		if (cmp instanceof Applet)	resa = (Applet)cmp;
		else {
			cmp = cmp.getParent();
			if (cmp != null) {
				origin.x += cmp.getLocation().x;
				origin.y += cmp.getLocation().y;
			}
		}
	}
	
	return resa;
}
}
