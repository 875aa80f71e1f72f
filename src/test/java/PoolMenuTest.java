/*
 * Runs a PoolMenu in a real frame through TestHost and checks one behaviour per test: the painted
 * image, ripples on screen after mouse moves, image-map hover and click, the hRef link, and the
 * messages for a bad URL, an unloadable image or an unreadable map page. Each test fills
 * host.params before start, which writes the page and image into a temporary folder, and the After
 * method closes the applet. Pictures are checked two ways: paint into an offscreen canvas for
 * exact pixels, and Robot captures polled by eventually for what the animation puts on screen,
 * which needs a display.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** One test a job, through PoolMenu as its host joins it. */
public class PoolMenuTest {
    private static final String MAP = "<MAP NAME=\"menu\">\n"
        + "<AREA SHAPE=\"RECT\" COORDS=\"10,10,40,40\" HREF=\"a.html\" ALT=\"Area A, the first of the links here\">\n"
        + "</MAP>\n";

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * JUnit builds a new test instance per test method, so each test gets a fresh host with empty
     * lists.
     */
    private final TestHost host = new TestHost();
    private PoolMenu applet;

    @After public void stop() {
        // applet stays null if start threw, and then there is nothing to close.
        if (applet != null) TestHost.close(applet);
    }

    private void start(String page) throws Exception {
        applet = host.start(folder.getRoot(), page);
    }

    /** Delivers the mouse on the event thread, as the AWT does. */
    private void mouse(int id, int x, int y) {
        // No modifiers, a click count of 1 and no popup trigger; invokeAndWait returns only after
        // the handler has run, so assertions follow it.
        final MouseEvent event = new MouseEvent(applet, id, System.currentTimeMillis(), 0, x, y, 1, false);
        try {
            EventQueue.invokeAndWait(() -> applet.dispatchEvent(event));
        } catch (Exception e) {
            // Wrapped unchecked so that the lambdas passed to eventually can call mouse.
            throw new RuntimeException(e);
        }
    }

    private void click(int x, int y) {
        mouse(MouseEvent.MOUSE_PRESSED, x, y);
        mouse(MouseEvent.MOUSE_RELEASED, x, y);
    }

    private static BufferedImage canvas(Consumer<Graphics> draw) {
        // A white ground with black ink, the same colours the expected error-message images are
        // drawn in.
        BufferedImage image = new BufferedImage(TestHost.W, TestHost.H, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, TestHost.W, TestHost.H);
        g.setColor(Color.black);
        draw.accept(g);
        g.dispose();
        return image;
    }

    private BufferedImage painted() {
        return canvas(applet::paint);
    }

    private BufferedImage screen() {
        try {
            // Captures the applet's on-screen rectangle, so the frame must be visible.
            return new Robot().createScreenCapture(new Rectangle(applet.getLocationOnScreen(), applet.getSize()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static int[] pixels(BufferedImage image) {
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    /** The tip box is the only light colour over the dark test image. */
    private static boolean showsTip(BufferedImage image) {
        for (int rgb : pixels(image))
            if (new Color(rgb).getRed() > 240 && new Color(rgb).getBlue() > 200) return true;
        return false;
    }

    private static boolean eventually(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 3 seconds; the last check after the deadline lets a
        // condition that turns true at the very end still pass.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20))
            if (condition.getAsBoolean()) return true;
        return condition.getAsBoolean();
    }

    private static String last(List<String> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    @Test public void showsTheImage() throws Exception {
        start("");
        // With no drip, paint must reproduce the checker exactly.
        assertArrayEquals(pixels(TestHost.checker(TestHost.W, TestHost.H)), pixels(painted()));
    }

    @Test public void mouseDripsRipplesOverTheImage() throws Exception {
        start("");
        final int[] still = pixels(TestHost.checker(TestHost.W, TestHost.H));
        // First waits for the screen to match the still image, then moves the mouse on every poll
        // until a capture differs.
        assertTrue(eventually(() -> Arrays.equals(still, pixels(screen()))));
        assertTrue(eventually(() -> {
            mouse(MouseEvent.MOUSE_MOVED, 50, 40);
            return !Arrays.equals(still, pixels(screen()));
        }));
    }

    /**
     * The ripples repaint up to some 45 pixels around a drip, so they cover only the top of a tip
     * drawn 32 pixels below where the mouse entered; the rest goes only if the applet repaints.
     */
    @Test public void hoverOverAreaShowsItsLinkAndTipUntilTheMouseLeaves() throws Exception {
        // TestHost matches names case-sensitively, so keys must be spelled as PoolMenu asks for
        // them, as with "hRef" below.
        host.params.put("map", "menu");
        start(MAP);
        // (12,12) lies inside the area's rectangle from 10 to 40, so the status shows its link.
        mouse(MouseEvent.MOUSE_MOVED, 12, 12);
        assertEquals("a.html", last(host.status));
        assertEquals("Area A, the first of the links here", applet.getMap().getTipText());
        assertEquals(Cursor.HAND_CURSOR, applet.getCursor().getType());
        assertTrue(showsTip(painted()));
        assertTrue(eventually(() -> showsTip(screen())));

        // (45,12) is past x=40, outside the area.
        mouse(MouseEvent.MOUSE_MOVED, 45, 12);
        assertEquals(Cursor.DEFAULT_CURSOR, applet.getCursor().getType());
        assertFalse(showsTip(painted()));
        assertTrue(eventually(() -> !showsTip(screen())));

        mouse(MouseEvent.MOUSE_MOVED, 12, 12);
        assertTrue(eventually(() -> showsTip(screen())));
        // Leaving the applet clears the tip even though the last coordinates are inside the area.
        mouse(MouseEvent.MOUSE_EXITED, 12, 12);
        assertFalse(showsTip(painted()));
        assertTrue(eventually(() -> !showsTip(screen())));
    }

    @Test public void clickOnAreaOpensItsLinkInTheTarget() throws Exception {
        host.params.put("map", "menu");
        host.params.put("target", "main");
        start(MAP);
        click(20, 20);
        // The link is resolved against the page URL and opened in the target parameter's frame.
        assertEquals(Arrays.asList(new URL(host.page, "a.html") + " main"), host.shown);
    }

    @Test public void hRefMakesTheWholeAppletALink() throws Exception {
        host.params.put("hRef", "b.html");
        host.params.put("target", "main");
        start("");
        // With hRef and no map, any point such as (60,60) is a link.
        mouse(MouseEvent.MOUSE_MOVED, 60, 60);
        assertEquals(Cursor.HAND_CURSOR, applet.getCursor().getType());
        click(60, 60);
        assertEquals(Arrays.asList(new URL(host.page, "b.html") + " main"), host.shown);
    }

    @Test public void badHRefIsShownInPlaceOfTheImage() throws Exception {
        host.params.put("hRef", "nosuch://x");
        start("");
        assertEquals("Bad URL: nosuch://x", last(host.status));
        // The expected message is drawn in black at (0,30) with the default font and compared
        // pixel for pixel.
        assertArrayEquals(pixels(canvas(g -> g.drawString("Bad URL: nosuch://x", 0, 30))), pixels(painted()));
    }

    @Test public void imageThatCannotBeLoadedIsShownInPlaceOfIt() throws Exception {
        host.params.put("image", "nosuch.png");
        start("");
        assertEquals("Unable to load image nosuch.png", last(host.status));
        assertArrayEquals(pixels(canvas(g -> g.drawString("Unable to load image nosuch.png", 0, 30))), pixels(painted()));
    }

    @Test public void withoutAnImageTheLinkStillWorks() throws Exception {
        // Putting null makes containsKey true in TestHost.start, so pool.png is not added and
        // getParameter returns null.
        host.params.put("image", null);
        host.params.put("hRef", "b.html");
        start("");
        assertArrayEquals(pixels(canvas(g -> { })), pixels(painted()));
        click(60, 60);
        // Without a target parameter the link opens in "_self".
        assertEquals(Arrays.asList(new URL(host.page, "b.html") + " _self"), host.shown);
    }

    @Test public void handShowsWhereTheJavaVersionIsAPlainNumber() throws Exception {
        String version = System.getProperty("java.version");
        System.setProperty("java.version", "21");
        try {
            host.params.put("hRef", "b.html");
            start("");
        } finally {
            // The version is "21" only while the applet starts; the cursor is checked after it is
            // restored.
            System.setProperty("java.version", version);
        }
        mouse(MouseEvent.MOUSE_MOVED, 60, 60);
        assertEquals(Cursor.HAND_CURSOR, applet.getCursor().getType());
    }

    @Test public void unreadablePageForTheMapIsReported() throws Exception {
        host.params.put("map", "menu");
        // A null body writes no index.html, so the page cannot be read.
        start(null);
        assertTrue(last(host.status).startsWith("IO Error: "));
    }
}
