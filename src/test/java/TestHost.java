import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * A small applet host for the tests: it hands PoolMenu its parameters and page, and records what
 * the applet shows in the status bar and which documents it opens.
 */
public class TestHost implements AppletStub, AppletContext {
    static final int W = 200, H = 120;

    final Map<String, String> params = new HashMap<String, String>();
    final List<String> status = new ArrayList<String>();
    final List<String> shown = new ArrayList<String>();
    URL page;

    /**
     * Writes the test image, and a page holding body unless it is null, into folder, then starts
     * a PoolMenu on that page as a host does; its image is pool.png unless params name another.
     */
    PoolMenu start(File folder, String body) throws Exception {
        ImageIO.write(checker(W, H), "png", new File(folder, "pool.png"));
        File file = new File(folder, "index.html");
        if (body != null) Files.write(file.toPath(), body.getBytes("ISO-8859-1"));
        page = file.toURI().toURL();
        if (!params.containsKey("image")) params.put("image", "pool.png");
        PoolMenu applet = new PoolMenu();
        applet.setStub(this);
        inFrame(applet, W, H).init();
        applet.getParent().setVisible(true);
        applet.start();
        return applet;
    }

    static <T extends Applet> T inFrame(T applet, int width, int height) {
        applet.setPreferredSize(new Dimension(width, height));
        Frame frame = new Frame();
        frame.add(applet);
        frame.pack();
        return applet;
    }

    static void close(Applet applet) {
        applet.stop();
        ((Window) applet.getParent()).dispose();
    }

    /** Dark squares of 4 pixels, so that refraction shows and a light tip stands out. */
    static BufferedImage checker(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                image.setRGB(x, y, (x / 4 + y / 4) % 2 == 0 ? 0x203040 : 0x406080);
        return image;
    }

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return page; }
    public URL getCodeBase() { return page; }
    public String getParameter(String name) { return params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }
    public void showStatus(String message) { status.add(message); }
    public void showDocument(URL url) { showDocument(url, "_self"); }
    public void showDocument(URL url, String target) { shown.add(url + " " + target); }
    public AudioClip getAudioClip(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return null; }
}
