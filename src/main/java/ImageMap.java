import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.image.ImageObserver;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

// Simple Java class to handle an html client-side image map.
// Pass inputStream to html file, mapname, and the applet to draw on.
// Call mouseDown, mouseUp, and mouseMove.
// If mouse is over a link, hand cursor is shown.
// If tooltips are shown, then call drawTip(), where tooltips are drawn either at
// x, y or at the position where the mouse entered the current link area.

public class ImageMap
{
	private int    hyperLink = -1;
	private DataInputStream mapIn;
	private int    mx, my;
	private int    mxOrig, myOrig;
	private static   final int HYPER_COUNT = 10;
	private Polygon  []hyperArea = new Polygon[HYPER_COUNT];
	private String   []tip = new String[HYPER_COUNT];
	private String   []href = new String[HYPER_COUNT];
	private int      polyCount;
	private int      []pointx = new int[255];
	private int      []pointy = new int[255];
	private int      coordNo;
	private boolean  jdk10 = true;
	private Applet     baseApplet;
	private String     targetName = "_self";
	private int tipPosX = -10, tipPosY = -10;
	private Color      tipColour = new Color(255, 255, 225);
	private int sh, sw; // screen width, height
	private boolean    mouseMoving = false;
	private int mouseX, mouseY;

  public ImageMap(InputStream ins, String mapName, Applet parent)
	{
		this(ins, mapName, parent, "_self");
	}

	public ImageMap(InputStream ins, String mapName, Applet parent, String fTarget)
	{
		targetName = fTarget;
		
	  	String mapString = "", tmpString;
		boolean foundIt = false;
		int pos;
		
		jdk10 = isJDK10();
		
		baseApplet = parent;
		try
		{
		  mapIn = new DataInputStream(new BufferedInputStream(ins));
			tmpString = mapIn.readLine();
			while (tmpString != null)
			{
				if (tmpString.toUpperCase().indexOf("<MAP") != -1)
				{
					// The tag and its name must be on the same line, the name in double quotes;
					// case is ignored.
					if (tmpString.toUpperCase().indexOf("NAME=\"" + mapName.toUpperCase() + "\"") != -1)
					{
						foundIt = true;
						mapString = tmpString;
					}
				}
				else
				{
          // Lines are joined with no separator, so a tag split across lines keeps its attributes
          // together.
          if (foundIt) mapString += tmpString;
				}
				// This test runs after the line was appended, so the closing line is still part of
				// mapString.
				if (tmpString.toUpperCase().indexOf("</MAP") != -1)  foundIt = false;
				tmpString = mapIn.readLine();
			}
		}
		catch(IOException e)
		{
			System.out.println("IO Error: " + e.getMessage());
		}
		
		if (mapString.length() > 0)
		{
			// indexOf returns -1 when no "<AREA" is left, so pos becomes 4, which is below
			// "<AREA".length() (5) and ends the loop.
			pos = mapString.toUpperCase().indexOf("<AREA") + "<AREA".length();
			while (pos >= "<AREA".length())
			{
				int posEnd = mapString.indexOf(">", pos);
				tmpString = mapString.substring(pos, posEnd);
				// Each parsed area takes the next of the HYPER_COUNT (10) slots, so a map may hold
				// at most 10 areas; later ones are skipped.
				if (posEnd > pos && polyCount < HYPER_COUNT) createArea(tmpString, polyCount++);
				// Cutting the string at pos makes the next search find the following "<AREA"
				// rather than the same one.
				mapString = mapString.substring(pos);
				pos = mapString.toUpperCase().indexOf("<AREA") + "<AREA".length();
			}
		}
	}

  private boolean isJDK10()
  {
	// On 1.0 setCursor is not used; see checkCursor.
	if (System.getProperty("java.version").startsWith("1.0"))
	    return true;
	else
	  {
		// Detect JDK 1.1 using reflection: look for the scaling
		// Graphics.drawImage(Image, 8 ints, ImageObserver) method.
			try
			{
			    
				// Slot 0 is Image, slots 1 to 8 are int, slot 9 is ImageObserver.
				Class[] args = new Class[10];
				args[0] = Image.class;
				for (int i = 1; i < 9; i++) args[i] = Integer.TYPE;
				args[9] = ImageObserver.class;
			    
				Graphics.class.getMethod("drawImage", args);
			    
				return false;
			}
			catch(Exception x)
			{
			    return true;
			}
		}
	} 
	
    
	private void createArea(String area, int poly)
	{
		Polygon screenArea = null;
		String coords, shape, tips = "", hrefs = "";
		
		if (area.length() > 0)
		{
			coords = getAttr(area, "COORDS");
			shape = getAttr(area, "SHAPE").toUpperCase();
			tips = getAttr(area, "ALT");
			hrefs = getAttr(area, "HREF");

			if (shape.equals("RECT"))    screenArea = aRect(coords);
			else if (shape.equals("POLYGON") || shape.equals("POLY")) screenArea = aPolygon(coords);
			else if (shape.equals("CIRCLE"))  screenArea = aCircle(coords);
		}

		// An unknown or missing shape leaves a null area, which checkCursor skips.
		hyperArea[poly] = screenArea;
		tip[poly] = tips;
		href[poly] = hrefs;
	}

	private String getAttr(String area, String attr)
	{
		String value;
		int index;
		
		index = area.toUpperCase().indexOf(attr.toUpperCase() + "=\"");
		// When the attribute is absent, indexOf gives -1, so index ends one below the pattern
		// length (7 for COORDS) and the check below returns "".
		index += (attr + "=\"").length();
		value = "";

		if (index >= (attr + "=\"").length())
		{
			// The value runs up to the next double quote, so only double-quoted attribute values
			// are read.
			value = area.substring(index, area.indexOf("\"", index));
		}
		
		return value;
	}

	private Polygon aRect(String area)
	{
		int[] x = new int[4];  // new polygon with 4 corners
		int[] y = new int[4];

		getPoints(area);

		// "10,20,50,60" gives corners (10,20), (50,20), (50,60), (10,60).
		x[0] = pointx[0];
		x[1] = pointx[1]; // top right
		x[2] = x[1]; // bottom right
		x[3] = x[0]; // bottom left
		y[0] = pointy[0];
		y[1] = pointy[0];
		y[2] = pointy[1];
		y[3] = y[2];
	
		return new Polygon(x, y, 4);
	}

	private Polygon aCircle(String area)
	{
		// A circle has three numbers; the padding ",0" gives the radius a y partner so getPoints
		// can read it as a pair. "100,80,30" yields centre (100,80) and rad 30.
		area += ",0";
		int[] x = new int[8]; // use octagon
		int[] y = new int[8]; // use octagon
		getPoints(area);

		int midx = pointx[0];
		int midy = pointy[0];
		int rad = pointx[1];

		// Vertex i lies at i*45 degrees; with centre (100,80) and rad 30, vertex 0 is (130,80).
		for(int i = 0; i < x.length; i++)
		{
			// 45 degrees is pi/4 radians, 2pi is full circle
			x[i] = midx + ((int)(rad * Math.cos(6.2831852D * i / x.length)));
			y[i] = midy + ((int)(rad * Math.sin(6.2831852D * i / x.length)));
		}

		return new Polygon(x, y, x.length);
	}

	private Polygon aPolygon(String area)
	{
		getPoints(area);
		
		return new Polygon(pointx, pointy, coordNo);
	}
	

	private void getPoints(String area)
	{
		int index;
		
		// The trailing comma terminates the last value. Values are read in x,y pairs, so the list
		// needs an even count, at most 255 points.
		area += ",";
		index = area.indexOf(',');
		coordNo = 0;
		
		while (index != -1)
		{
			pointx[coordNo] = Integer.parseInt(area.substring(0, index));
			area = area.substring(index + 1).trim();
			index = area.indexOf(',');
			pointy[coordNo++] = Integer.parseInt(area.substring(0, index));
			area = area.substring(index + 1).trim();
			index = area.indexOf(',');
		}
	}

	private void checkCursor(int x, int y)
	{
		// Check which Polygon the mouse pointer is in, if any
		int i;	
		 
		// The first matching area wins where areas overlap.
		for (i = 0; i < polyCount; i++)
		{
			if (hyperArea[i] != null && hyperArea[i].inside(x, y))
			{
				if (!jdk10) baseApplet.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				// The tip stays anchored where the mouse entered this area, not where it is now.
				if (hyperLink != i)
				{
					tipPosX = x;
					tipPosY = y;
				}
				hyperLink = i;
				baseApplet.repaint();
				
				baseApplet.getAppletContext().showStatus(href[hyperLink]);
				return;
			}
		}
		if (!jdk10) baseApplet.setCursor(Cursor.getDefaultCursor());
		if (hyperLink != -1) baseApplet.repaint();
		hyperLink = -1;
	}

	public String getTipText()
	{
		if (hyperLink == -1) return "";
		return tip[hyperLink];
	}


	public void drawTip(Graphics g)
	{
		drawTip(g, tipPosX, tipPosY);
	}

	public void drawTip(Graphics g, int tipx, int tipy)
	{
	  	// These locals shadow the fields; the stored anchor is not changed.
	  	int tipPosX = tipx, tipPosY = tipy;
		String tipText, rem;
		int strW, sw, sh, spc = 1;
		
		sw = baseApplet.size().width;
		sh = baseApplet.size().height;
		// Lines wrap at two thirds of the applet width.
		int maxLineW = ((2 * sw) / 3);
		
		if (hyperLink == -1) return;
		if (tip[hyperLink] == null) return;
		if (tip[hyperLink].length() == 0) return;
		tipText = tip[hyperLink];
		
		g.setFont(new Font("Helvetica", Font.PLAIN, 11));

		FontMetrics f = g.getFontMetrics();
		int ascent = f.getAscent();
		int desc = f.getHeight() - f.getAscent();
		int lineh = ascent + desc + (spc << 1);
		int boxw = 0;

		int boxh = 0, boxy = 0, boxx = 0;

		boxh = desc;
		boxw = 0;
		// Starts below the applet, so the first line's y always replaces it as the minimum.
		boxy = sh + 1;
		// The trailing space lets lastIndexOf(' ') find a break after the last word.
		tipText += " ";
		rem = "";

		// First pass: measure the wrapped text box
		while (!tipText.equals(""))
		{
			strW = f.stringWidth(tipText);

			rem = "";

			if (strW > maxLineW)
			{
				int brk;
	
				// how much is too much?
					
				strW = (maxLineW * tipText.length()) / strW;
				brk = tipText.substring(0, strW).lastIndexOf(' ');
				// A word wider than a line gets a line of its own.
				if (brk < 0) brk = tipText.indexOf(' ');
					
				rem = tipText.substring(brk + 1, tipText.length());
				tipText = tipText.substring(0, brk + 1);
			}

			// Padding of desc+spc on each side; the text is drawn at that offset.
			strW = f.stringWidth(tipText) + (desc << 1) + (spc << 1);
			if (strW > boxw) boxw = strW;
			boxh += desc + ascent;
			boxx = tipPosX;
			if (tipPosY < boxy) boxy = tipPosY;
			tipPosY += desc + ascent;
			tipText = rem;
		}

		// Check boundaries
		int draw_tipx = tipx;
		// The tip is placed 32 px below the anchor point.
		int draw_tipy = tipy + 32;
		// Shifts left so the right edge lands at sw-1.
		if (boxx + boxw > sw) draw_tipx += sw - (boxx + boxw) - 1; // too far right
		if (boxx + boxw < 0) draw_tipx = boxw; // too far left
		if (draw_tipy + boxh > sh) draw_tipy += sh - (draw_tipy + boxh) - 1; // too low
		if (boxy + boxh < 0) draw_tipy = boxh; // too high

		// Second pass: draw the lines; boxw keeps the widest line from the first pass
		boxh = desc;
		boxy = sh + 1;
		boxx = 0;
		rem = "";
		tipText = tip[hyperLink];
		tipText += " ";

		while (!tipText.equals(""))
		{
			strW = f.stringWidth(tipText);
			
			rem = "";

			if (strW > maxLineW)
			{
				int brk;
	
				// how much is too much?
					
				strW = (maxLineW * tipText.length()) / strW;
				brk = tipText.substring(0, strW).lastIndexOf(' ');
				if (brk < 0) brk = tipText.indexOf(' ');
					
				rem = tipText.substring(brk + 1, tipText.length());
				tipText = tipText.substring(0, brk + 1);
			}

			strW = f.stringWidth(tipText) + (desc << 1) + (spc << 1);

			if (strW > boxw) boxw = strW;
			boxh += desc + ascent;
			boxx = draw_tipx;
			if (draw_tipy < boxy) boxy = draw_tipy;

			// Draw filled rectangle (text box)
			g.setColor(tipColour);
			// boxw already holds the widest line from the first pass, so every line's background
			// has the same width.
			g.fillRect(draw_tipx, draw_tipy, boxw, lineh);

			// Write text in black
			g.setColor(Color.black);
			g.drawString(tipText, draw_tipx + desc + spc, draw_tipy + ascent + spc);
			draw_tipy += desc + ascent;
			tipText = rem;
		}

		// Draw border (outline of Rect.)
		g.drawRect(boxx, boxy, boxw, boxh);
	}

	public boolean mouseDown(Event evt, int x, int y)
	{
		mouseMoving = true;
		mx = x;
		mxOrig = x;
		my = y;
		myOrig = y;
		
		checkCursor(x, y);
		
		return true;
	}

	public boolean mouseUp(Event evt, int x, int y)
	{
		mouseMoving = false;
		// The link opens only if the button is released over an area.
		checkCursor(x, y);
		if (hyperLink != -1) openDoc(href[hyperLink]);
		return false;
	}

	private void openDoc(String docString)
	{
		URL docURL;
		
		try
		{
			// Relative hrefs resolve against the page holding the applet.
			docURL = new URL(baseApplet.getDocumentBase(), docString);
			baseApplet.getAppletContext().showDocument(docURL, targetName);
		}
		catch(MalformedURLException e)
		{
			baseApplet.getAppletContext().showStatus("Bad URL: " + docString);
		}
	}

	public boolean mouseMove(Event evt, int x, int y)
	{
		mouseX = x;
		mouseY = y;
		checkCursor(x, y);
		return false;
	}

	public boolean mouseExit(Event evt, int x, int y)
	{
		// Clears the current link so drawTip draws nothing.
		hyperLink = -1;
		baseApplet.repaint();
		return false;
	}

}
