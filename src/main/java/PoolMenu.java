/**
 * {@link Pool} which acts as a menu.
 * Mouse over it and the cursor becomes a hand, click on it and it
 * jumps to another HREF.
 *
 * @see Pool
 * @see ImageMap
 *
 * @version 1.0
 */
public class PoolMenu extends java.applet.Applet implements Runnable {
    /**
     * Created only by setImageValue. While it is null, the animation loop exits at once and paint
     * draws only any error text.
     */
    private Pool pool;
    /**
     * An off-screen image sized to the applet in init. It is used only when the map has tip text,
     * so the pool image and the tip reach the screen in one draw.
     */
    private java.awt.Image imgBuffer;
	private java.awt.Graphics gBuffer;

    /**
     * Volatile because start and stop write these fields on the applet's lifecycle thread while
     * run reads them on the animation thread.
     */
    private transient volatile Thread    thrPoolMenu;
    private transient volatile boolean   isRunning;

    private static final String PARAM_IMAGE = "image";
    private static final String PARAM_TARGET = "target";
    private static final String PARAM_HREF = "hRef";
    private static final String PARAM_MAP = "map";

    private ImageMap map;
    private String target = "_self";
    private java.net.URL hRef;

    /**
     * True means the JDK 1.1 Cursor API is treated as unavailable, and pointCursor then does
     * nothing.
     */
    private boolean jdk10 = true;
    /**
     * An empty string means no error. Once set, nothing clears it, and paint shows this text in
     * place of the image.
     */
    private String strError = "";

    public void start() {
        thrPoolMenu = new Thread(this);
        isRunning = true;
        thrPoolMenu.start();
    }

    public void stop() {
        isRunning = false;
    }

    public void run() {
		// stop() only clears the flag; the loop ends after its current pass. start() makes a fresh
		// thread each time, and a thread that it has replaced ends at its next pass too.
		while(isRunning && pool != null && thrPoolMenu == Thread.currentThread()) {
			// updateRect gives the area changed by this step, and only that rectangle is
			// repainted. Once the animation has finished, snooze is called instead of repainting.
			java.awt.Rectangle rec = pool.updateRect();
			if(!pool.animFinished()) {
				repaint(rec.x, rec.y, rec.width, rec.height);
				Thread.yield();
			} else
				pool.snooze();
		}
	}

    public String getAppletInfo() {
        return "Name: PoolMenu Version 1.0\r\n" +
               "Author: Jane Example\r\n" +
               "This is an interactive applet class which takes an \r\n" +
               "image and covers it in virtual water.\r\n" +
			   "For more information about this and other applets\r\n" +
			   "go to http://applets.example/spigots.htm\r\n" +
               "Created with Sun JDK 1.1";
    }
    public String[][] getParameterInfo() {
        String[][] info = {
            {PARAM_MAP, "String", "Client-side ImageMap to use"},
            {PARAM_HREF, "URL", "URL to link to"},
            {PARAM_TARGET, "String", "Frame to show the links in"},
            {PARAM_IMAGE, "Image", "JPG or GIF file to shimmer"}
        };
        return info;
    }

    public void setImageValue(String value) {
        // The image name is resolved against the page's base URL. The pool is built even when
        // checkImage reports an error, but the error text then takes over paint.
        java.awt.Image image = getImage(getDocumentBase(), value);
        if(image != null) {
            pool = new Pool(image, this);
            if ((checkImage(image, this) & ERROR) != 0) error("Unable to load image " + value);
	        repaint();
        }
		else
			error("Unable to load image " + value);
    }

    public ImageMap getMap() {
        return map;
    }

    public void setMap(ImageMap map) {
        this.map = map;
    }

    public void setMapValue(String value) {
        // Reads the page at the document base and hands it to ImageMap with the map name. The
        // current target goes in at construction, so the target must already be set.
        try {
            java.io.InputStream in = getDocumentBase().openStream();
            setMap(new ImageMap(in, value, this, getTarget()));
        } catch (java.io.IOException x) {
            error("IO Error: " + x.getMessage());
        }
    }

    public String getTarget() {
        return target;
    }
    public void setTarget(String value) {
        target = value;
    }
    public void setTargetValue(String value) {
        setTarget(value);
    }

    public java.net.URL getHRef() {
        return hRef;
    }
    public void setHRef(java.net.URL value) {
        hRef = value;
    }
    public void setHRefValue(String value) {
        setHRef(createURL(value));
    }

    /**
     * Returns null for a null name. It also returns null for a malformed URL, after recording the
     * error, so setHRef receives null and clicks then open nothing.
     */
    private java.net.URL createURL(String name) {
        java.net.URL url = null;
        if (name != null) {
            try {
                url = new java.net.URL(getDocumentBase(), name);
            } catch (java.net.MalformedURLException x) {
                error("Bad URL: " + name);
                url = null;
            }
        }
        return url;
    }

	/**
	 * Order matters here. The buffer exists before any painting, and the target is read before the
	 * map because ImageMap takes it at construction. The image comes last, so the pool exists
	 * before start launches the animation thread.
	 */
	public void init() {
        jdk10 = isJDK10();
		System.out.println(this.getAppletInfo());
		this.imgBuffer = this.createImage(this.size().width, this.size().height);
		this.gBuffer = this.imgBuffer.getGraphics();

		String s;

		s = getParameter(PARAM_TARGET);
		if (s != null) setTarget(s);

		s = getParameter(PARAM_MAP);
		if (s != null) setMapValue(s);

		s = getParameter(PARAM_HREF);
		if (s != null) setHRefValue(s);

        s = getParameter(PARAM_IMAGE);
        if(s != null) setImageValue(s);
	}

    // Looks for the JDK 1.1 scaling drawImage overload to tell whether the 1.1 API is available.
    private boolean isJDK10() {
        try {
            if (!System.getProperty("java.version").startsWith("1.0")) {
                Class[] args = new Class[10];
                int i = 0;
                args[i++] = java.awt.Image.class;
                args[i++] = Integer.TYPE;
                args[i++] = Integer.TYPE;
                args[i++] = Integer.TYPE;
                args[i++] = Integer.TYPE;
                args[i++] = Integer.TYPE;
                args[i++] = Integer.TYPE;
                args[i++] = Integer.TYPE;
                args[i++] = Integer.TYPE;
                args[i++] = java.awt.image.ImageObserver.class;

                java.awt.Graphics.class.getMethod("drawImage", args);
                return false;
            }
		} catch (Exception x) {

        }
        return true;
    }

    private void error(String msg) {
        strError = msg;
        getAppletContext().showStatus(msg);
    }

	/**
	 * Calls paint directly instead of the default update, which clears the background first and
	 * would make each repaint flicker.
	 */
	public final void update(java.awt.Graphics g) {
		paint(g);
	}

    /**
     * The error text wins over everything else. With tip text, the image and tip are composed in
     * gBuffer and copied at once; otherwise the pool image is drawn straight to the screen.
     */
    public final void paint(java.awt.Graphics g) {
        if (!strError.equals("")) {
            g.drawString(strError, 0, 30);
        } else if (pool != null) {
            ImageMap m = getMap();
            if (m != null) {
                if (m.getTipText().length() != 0) {
                    gBuffer.drawImage(pool.getImage(), 0, 0, this);
                    m.drawTip(gBuffer);
                    g.drawImage(this.imgBuffer, 0, 0, this);
                } else {
                    g.drawImage(pool.getImage(), 0, 0, this);
                }
            } else {
    			g.drawImage(pool.getImage(), 0, 0, this);
    		}
        }
	}


	/**
	 * The map gets the click first. After that, if an hRef is set, the browser is asked to show it
	 * in the target frame.
	 */
	public boolean mouseUp(java.awt.Event evt, int x, int y) {
		ImageMap m = getMap();
        if (m != null) {
            m.mouseUp(evt, x, y);
        }
        if (getHRef() != null) {
            getAppletContext().showDocument(getHRef(), target);
        }
		return true;
	}

    public boolean mouseDown(java.awt.Event evt, int x, int y) {
        // A press drips at the press point before the map sees the event.
        if (pool != null) pool.drip(x, y);
        ImageMap m = getMap();
        if (m != null) {
            m.mouseDown(evt, x, y);
        }
        return true;
    }

	/**
	 * The hand cursor appears wherever the mouse is whenever an hRef is set. Returning false
	 * leaves the event marked unhandled.
	 */
	public boolean mouseMove(java.awt.Event evt, int x, int y) {
		if (pool != null) pool.drip(x, y);
        if (getHRef() != null) {
            pointCursor(true);
        }
        ImageMap m = getMap();
        if (m != null) {
            m.mouseMove(evt, x, y);
        }
		return false;
	}

    /**
     * Restores the default cursor and lets the map react to the mouse leaving.
     */
    public boolean mouseExit(java.awt.Event evt, int x, int y) {
        pointCursor(false);
        ImageMap m = getMap();
        if (m != null) {
            m.mouseExit(evt, x, y);
        }
		return false;
	}

	/**
	 * Dripping at each drag position leaves a trail of ripples along the path.
	 */
	public boolean mouseDrag(java.awt.Event evt, int x, int y) {
		if (pool != null) pool.drip(x, y);
		return true;
	}

    /**
     * Does nothing when jdk10 is true, since the Cursor class used here belongs to the 1.1 API.
     */
    private void pointCursor(boolean isHand) {
        if(!jdk10) {
            if (isHand) {
                setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
            } else {
                setCursor(java.awt.Cursor.getDefaultCursor());
            }
        }
    }
}
