// AppletHost stands in for a browser's applet support, which JDK 11 and later no longer ship.
// It reads the first APPLET tag of a page, hands PoolMenu its parameters, document base and
// applet context, and calls init() and start(); it does the host's part and no more.
//
// Usage: java -cp target/classes example/AppletHost.java PAGE

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The java.applet types are deprecated for removal, and this annotation keeps the compiler from
 * warning on each use of them.
 */
@SuppressWarnings("removal")
public class AppletHost implements AppletStub, AppletContext
{
	/**
	 * The file URL of the HTML page; it is the document base, and the code base is resolved from
	 * it.
	 */
	private final URL page;
	/**
	 * Keys are stored upper-cased so that getParameter matches names in any case; a repeated PARAM
	 * name keeps the last value read.
	 */
	private final Map<String, String> params = new HashMap<String, String>();

	public static void main(String[] args) throws Exception
	{
		// The page path is required as the first argument; without it args[0] throws.
		File file = new File(args[0]);
		// ISO-8859-1 maps every byte to one char, so any page decodes without error.
		String html = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
		// (?is) makes the match case-insensitive and lets dot cross newlines; the lazy groups take
		// the first APPLET only, with group 1 its attributes and group 2 its body up to the
		// closing tag.
		Matcher tag = Pattern.compile("(?is)<APPLET\\b(.*?)>(.*?)</APPLET").matcher(html);
		if (!tag.find()) throw new IllegalArgumentException("No APPLET tag in " + file);

		AppletHost host = new AppletHost(file.toURI().toURL());
		// NAME must come before VALUE and both must be double-quoted; a PARAM written any other
		// way is skipped.
		Matcher param = Pattern.compile("(?is)<PARAM\\s+NAME=\"([^\"]*)\"\\s+VALUE=\"([^\"]*)\"").matcher(tag.group(2));
		while (param.find()) host.params.put(param.group(1).toUpperCase(), param.group(2));

		// PoolMenu is built directly; the tag's CODE attribute is not read.
		final Applet applet = new PoolMenu();
		// The stub must be set before init so that the applet's parameter and document-base
		// lookups reach this host.
		applet.setStub(host);
		applet.setPreferredSize(new Dimension(size(tag.group(1), "WIDTH"), size(tag.group(1), "HEIGHT")));
		final Frame frame = new Frame("PoolMenu");
		frame.add(applet);
		// pack lays the applet out at its preferred size before init runs, and start is called
		// only after the frame is visible.
		frame.pack();
		applet.init();
		frame.addWindowListener(new WindowAdapter()
		{
			// Closing the window stops and destroys the applet before the JVM exits.
			public void windowClosing(WindowEvent e)
			{
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		frame.setVisible(true);
		applet.start();
	}

	/**
	 * For attributes ` WIDTH=300 HEIGHT="200"`, WIDTH gives 300; the leading \b keeps BORDERWIDTH
	 * from matching, and a missing or non-numeric value gives 100.
	 */
	private static int size(String attrs, String name)
	{
		Matcher m = Pattern.compile("(?i)\\b" + name + "\\s*=\\s*\"?(\\d+)").matcher(attrs);
		return m.find() ? Integer.parseInt(m.group(1)) : 100;
	}

	private AppletHost(URL page)
	{
		this.page = page;
	}

	// AppletStub
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return page; }
	/**
	 * Resolving "." against file:/dir/page.html gives file:/dir/, the page's folder; if that fails
	 * the page itself is used.
	 */
	public URL getCodeBase()
	{
		try { return new URL(page, "."); } catch (Exception e) { return page; }
	}
	/**
	 * The asked name is upper-cased to match the stored keys; a null name throws
	 * NullPointerException.
	 */
	public String getParameter(String name) { return params.get(name.toUpperCase()); }
	public AppletContext getAppletContext() { return this; }
	/**
	 * Resize requests are ignored, so the frame keeps its packed size.
	 */
	public void appletResize(int width, int height) { }

	// AppletContext
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	/**
	 * Status text and requested documents go to standard output instead of a browser.
	 */
	public void showStatus(String status) { System.out.println("status: " + status); }
	public void showDocument(URL url) { showDocument(url, "_self"); }
	public void showDocument(URL url, String target) { System.out.println("showDocument: " + url + " " + target); }
	/**
	 * No audio, no other applets and no streams are offered.
	 */
	public AudioClip getAudioClip(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
	public void setStream(String key, InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.<String>emptyList().iterator(); }
}
