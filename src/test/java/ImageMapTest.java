/*
 * Tests ImageMap on small MAP pages read from a byte stream: which MAP it picks, the hit test for
 * each shape, the limit of ten areas, parsing when java.version has no dots, and where the tip is
 * drawn. Hits are observed through getTipText after mouseMove, which gives an empty string when
 * the point lies in no area. Each ImageMap is given a bare Applet of 200 by 100 with a TestHost
 * stub and the target "_self".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import org.junit.Test;

public class ImageMapTest {
    /**
     * Sized 200 by 100 in the constructor; the tip test takes that size as the bound that tip
     * pixels must stay within.
     */
    private final Applet applet = new Applet();

    public ImageMapTest() {
        applet.setStub(new TestHost());
        applet.setSize(200, 100);
    }

    private ImageMap map(String name, String page) {
        return new ImageMap(new ByteArrayInputStream(page.getBytes()), name, applet, "_self");
    }

    private static String tipAt(ImageMap map, int x, int y) {
        map.mouseMove(null, x, y);
        return map.getTipText();
    }

    @Test public void readsOnlyTheNamedMapWhateverItsCase() {
        ImageMap map = map("menu", "<map name=\"other\">\n"
            + "<area shape=\"rect\" coords=\"0,0,50,50\" href=\"o.html\" alt=\"Other\">\n"
            + "</map>\n"
            + "<MAP NAME=\"Menu\">\n"
            + "<AREA SHAPE=\"RECT\" COORDS=\"60,0,90,30\" HREF=\"r.html\" ALT=\"Menu\">\n"
            + "</MAP>\n");
        // (10,10) falls in the map named "other", so it yields no tip; the upper-case "Menu" map
        // is still found for the name "menu".
        assertEquals("", tipAt(map, 10, 10));
        assertEquals("Menu", tipAt(map, 70, 10));
    }

    @Test public void hitTestsEachShapeAndAnUnknownShapeIsNoLink() {
        ImageMap map = map("menu", "<MAP NAME=\"menu\">\n"
            + "<AREA SHAPE=\"RECT\" COORDS=\"60,0,90,30\" HREF=\"r.html\" ALT=\"Rect\">\n"
            + "<AREA SHAPE=\"CIRCLE\" COORDS=\"30,70,10\" HREF=\"c.html\" ALT=\"Circle\">\n"
            + "<AREA SHAPE=\"POLYGON\" COORDS=\"110,40,150,40,110,80\" HREF=\"p.html\" ALT=\"Polygon\">\n"
            + "<AREA SHAPE=\"POLY\" COORDS=\"160,40,190,40,160,80\" HREF=\"q.html\" ALT=\"Poly\">\n"
            + "<AREA SHAPE=\"OVAL\" COORDS=\"0,0,50,50\" HREF=\"x.html\" ALT=\"Oval\">\n"
            + "</MAP>\n");
        // (95,15) lies right of the rectangle's edge at x=90.
        assertEquals("Rect", tipAt(map, 75, 15));
        assertEquals("", tipAt(map, 95, 15));
        // The circle has centre (30,70) and radius 10: (30,77) is 7 away and inside, (38,78) is
        // about 11.3 away and outside.
        assertEquals("Circle", tipAt(map, 30, 77));
        assertEquals("", tipAt(map, 38, 78));
        // The triangle's slanted side is x+y=190: (115,45) sums to 160 and is inside, (145,75)
        // sums to 220 and is outside.
        assertEquals("Polygon", tipAt(map, 115, 45));
        assertEquals("", tipAt(map, 145, 75));
        assertEquals("Poly", tipAt(map, 165, 45));
        // (10,10) lies only in the OVAL area, an unknown shape, so it is no link.
        assertEquals("", tipAt(map, 10, 10));
    }

    /**
     * Eleven areas are built, area i spanning x from i*10 to i*10+5.
     */
    @Test public void keepsTheFirstTenAreas() {
        StringBuffer page = new StringBuffer("<MAP NAME=\"menu\">\n");
        for (int i = 0; i < 11; i++)
            page.append("<AREA SHAPE=\"RECT\" COORDS=\"" + (i * 10) + ",0," + (i * 10 + 5) + ",5\" HREF=\"a.html\" ALT=\"" + i + "\">\n");
        ImageMap map = map("menu", page + "</MAP>\n");
        // Area 9 spans 90 to 95 and is found; area 10 at 100 to 105 is the eleventh, so it is
        // dropped.
        assertEquals("9", tipAt(map, 92, 2));
        assertEquals("", tipAt(map, 102, 2));
    }

    @Test public void readsTheMapWhereTheJavaVersionIsAPlainNumber() {
        String version = System.getProperty("java.version");
        // java.version is JVM-wide, so the finally block restores it for the other tests.
        System.setProperty("java.version", "21");
        try {
            assertEquals("R", tipAt(map("menu", "<MAP NAME=\"menu\">\n<AREA SHAPE=\"RECT\" COORDS=\"0,0,9,9\" HREF=\"r.html\" ALT=\"R\">\n</MAP>\n"), 5, 5));
        } finally {
            System.setProperty("java.version", version);
        }
    }

    /** A word wider than a line of the tip gets a line of its own. */
    @Test(timeout = 10000) public void tipStaysInsideTheAppletNearItsRightAndBottomEdges() {
        // The mouse at (190,90) sits near the lower right corner of an area that ends at the
        // applet's edges, x=200 and y=100.
        ImageMap map = map("menu", "<MAP NAME=\"menu\">\n"
            + "<AREA SHAPE=\"RECT\" COORDS=\"100,50,200,100\" HREF=\"r.html\""
            + " ALT=\"A tip of several words that wraps onto more than one line, see www.example.org/long/address\">\n"
            + "</MAP>\n");
        map.mouseMove(null, 190, 90);
        // The transparent ARGB image is larger than the applet, so any drawn pixel is non-zero and
        // one drawn past the applet's edges would be caught.
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_ARGB);
        map.drawTip(image.getGraphics());
        int drawn = 0;
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 300; x++)
                if (image.getRGB(x, y) != 0) {
                    assertTrue("tip pixel at " + x + "," + y, x < 200 && y < 100);
                    drawn++;
                }
        // Requiring at least one drawn pixel keeps the bound check from passing on an empty tip.
        assertTrue(drawn > 0);
    }
}
