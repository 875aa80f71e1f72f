import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

/*
 * Water ripple animation over an image: drips disturb a two-layer
 * height field whose waves refract the underlying image pixels.
 */

public class Pool {

    private static final int ACCURACY = 3;
    private static final int REFRACTION = 10;
    private static final int DRIPHEIGHT = 48;
    private static final int ATTENUATION = 64;
    // number of frames until a drip of DRIPHEIGHT has died away
    private static final int MAXANIMSTAGES = 1- (int) (Math.log(DRIPHEIGHT) / Math.log(((double)ATTENUATION)/(ATTENUATION+1)));

    private int aniStage;
    private Object animStageLock = new Object();
    private int layer;
    private Object layerLock = new Object();
    private int poolW, poolH;
    private int[] srcPix;
    private int[] dstPix;
    private int[][] heights;
    private int poolS;
    private volatile Image poolImg;
    private volatile Graphics poolG;
    private Rectangle poolBounds;
    private Rectangle updateRect;
    private Object updateRectLock = new Object();
    Applet applet;

    public Pool(Image image, Applet applet) {
        this.applet = applet;
        MediaTracker tracker = new MediaTracker(applet);
        tracker.addImage(image, 1);

        try {
            // Blocks until the image has loaded so its width and height are known.
            tracker.waitForID(1);	// wait for the image to load
            poolW = image.getWidth(applet);	// get X Y size
            poolH = image.getHeight(applet);
            poolBounds = new Rectangle(0, 0, poolW-1, poolH-1);	// set bounds
            updateRect = new Rectangle();
            poolImg = applet.createImage(poolW, poolH);	// create pool image
            poolG = poolImg.getGraphics();		// create graphics object
            synchronized(poolG) {
                poolG.drawImage(image, 0, 0, applet);
            }
            poolS=poolW*poolH;			// size of image
            heights = new int[2][poolS];
            srcPix = new int[poolS];
            dstPix = new int[poolS];
            PixelGrabber grabber=new PixelGrabber(image, 0, 0, poolW, poolH, srcPix, 0, poolW);
            try {
                grabber.grabPixels();
                System.arraycopy(srcPix, 0, dstPix, 0, poolS);
            } catch (Exception e) {
                System.out.println("Unable to grab pixels: " + e);
            }

        } catch (Exception e) {
            System.out.println("Unable to create Pool: "+e);
        }

    }

    private void initAnimation()  {
        synchronized(animStageLock) {
            aniStage = MAXANIMSTAGES;
        }
    }

    /**
     * animFinished returns true when no animation stage is left;
     * otherwise it counts one stage down and returns false.
     */

    public boolean animFinished() {
        synchronized(animStageLock) {
            if (aniStage <= 0) {
                return true;
            }
            aniStage--;
            return false;
        }
    }


    /**
     * snooze clears the wave data and waits for wakeUp
     * once the animation has run out.
     */

    public void snooze() {
        synchronized (animStageLock) {
            // animFinished stops at 0, so this blocks only after the animation has run out.
            if (aniStage == 0) {
                resetAnimation();
                try {
                    animStageLock.wait();
                } catch (InterruptedException e) {
                    System.out.println("Interrupted: " + e);
                }
            }
        }
    }

    /**
     * wakeUp restarts the animation stages and wakes a snoozing caller.
     */

    public void wakeUp() {

        synchronized (animStageLock) {
            initAnimation();
            animStageLock.notify();
        }
    }

    /**
     * updateRect draws the next frame based
     * on the last frame, swaps active layers,
     * figures out what bit of the image will change next
     * and returns the region that was redrawn.
     */
    public Rectangle updateRect() {
        // copy update rectangle stuff across
        Rectangle tmpRect;
        synchronized(updateRectLock) {
            // A snapshot, because drip may replace updateRect while this frame is computed.
            tmpRect = new Rectangle(updateRect.x, updateRect.y, updateRect.width, updateRect.height);
        }

        // Reads the current layer and writes the other; the swap below makes the written one
        // current.
        Rectangle newUR = updateArea(layer, 1-layer, tmpRect);

        synchronized(layerLock) {
            layer = 1 - layer;	// swap active layers
        }

        synchronized(updateRectLock) {
            // figure out new update area
            updateRect = updateRect.union(newUR);
            updateRect = updateRect.intersection(poolBounds);
        }

        // This returns the region drawn this frame; the grown region is kept for the next call.
        return tmpRect;
    }

    private synchronized void resetAnimation() {
        updateRect = new Rectangle();
        heights = new int[2][poolS]; // Clear both buffers to kill any wave data
    }

    /**
     * getImage returns the pool area image: the background image
     * with the water animation drawn on it.
     * @return the current pool area image.
     */
    public Image getImage () {
        // Waits for any drawImage into the pool image that is still in progress.
        synchronized(poolG) {
            return poolImg;
        }
    }

    private Rectangle updateArea(int source, int target, Rectangle box) {

        Rectangle newUR=new Rectangle(-1, -1, 0, 0);// setup new box for updates
        int x, y;
        // p indexes the pool arrays, dst indexes the pixels of the box
        int refractOffset = 0, p=box.y*poolW+box.x;
        int dst = 0;

        for (y=box.y; y<box.y+box.height; y++) {
            for (x=box.x; x<box.x+box.width; x++) {
                int p1, p2, p3, p4;	// neighbour heights
                // Neighbours outside the box count as height 0.
                if (y == box.y) p1=0;
                else p1=heights[source][p-poolW]; // finite field boundry Up
                if (y == box.y + box.height-1) p2=0;
                else p2=heights[source][p+poolW]; // finite field boundry Down
                if (x == box.x) p3=0;
                else p3=heights[source][p-1]; // finite field boundry LHS
                if (x == box.x + box.width-1) p4=0;
                else p4=heights[source][p+1]; // finite field boundry RHS

                if(p1 != 0 || p2 != 0 || p3 != 0 || p4 != 0 || heights[source][p] != 0) {

                    // offset of the refracted pixel from the wave slope
                    refractOffset=(poolW*(p2-p1)+(p4-p3))>>1;
                    // Scaled by the local height; >>13 divides by 8192.
                    refractOffset=heights[source][p]*refractOffset>>13;

                    refractOffset=p+refractOffset;	// ABS offset + Offset = Next PIX offset.
                    // Out-of-range offsets fall back to the unrefracted pixel.
                    if (refractOffset<0 || refractOffset >= poolS) refractOffset=p;
                    // copy the refracted pixel
                    dstPix[dst] = srcPix[refractOffset];

                    // next height from the neighbours and the older layer
                    p1+=p2+p3+p4;
                    // With T the older layer's height, this makes T become half the neighbour sum
                    // minus T, the two-layer wave step.
                    p1 = (p1-(heights[target][p]<<2))>>1;
                    heights[target][p] += p1;
                    // damp the wave
                    heights[target][p]=((heights[target][p]*ATTENUATION)/(ATTENUATION+1));

                    if (heights[target][p] != 0) {
                        // still moving: grow the next update rectangle
                        if (newUR.y==-1) {
                            newUR.x = x-1;
                            newUR.y = y-1;
                        }
                        if (x-1 < newUR.x) newUR.x = x-1;
                        if (y-1 < newUR.y) newUR.y = y-1;
                        // The box extends one pixel beyond each moving point; a single point at
                        // (10,5) gives (9,4,3,3).
                        if ((x+2)-newUR.x > newUR.width) newUR.width = x+2-newUR.x;
                        if ((y+2)-newUR.y > newUR.height) newUR.height = y+2-newUR.y;
                    }
                } else {
                    dstPix[dst] = srcPix[p];
                }
                p++;
                dst++;
            }
            // Skips the pool columns outside the box; dst stays packed at box.width per row.
            p+= poolW-box.width; // end of line, move to the start of the next one
        }

        try {
            // The scanline of box.width matches how dst packed dstPix.
            Image frame = applet.createImage(new MemoryImageSource(box.width, box.height, dstPix, 0, box.width));
            synchronized(poolG) {
                poolG.drawImage(frame, box.x, box.y, applet);
            }
        } catch(Exception e) {
            System.out.println("Unable to create next frame: " + e);
        }

        // When nothing moves, the processed box is returned so the union in updateRect() leaves
        // the area unchanged.
        if (newUR.y == -1) { /* Nothing is moving any more */
            newUR = new Rectangle(box.x, box.y, box.width, box.height);
        }

        return newUR;
    }

    public void drip(int x, int y) {
        // Only interior points are accepted, so the 3x3 stamp stays inside the array.
        if (x > 0 && x < poolW-1 && y > 0 && y < poolH-1) {
            int dh = DRIPHEIGHT;
            // With DRIPHEIGHT 48 the centre is 48, edges 32, corners 24, each stored times 8
            // (<<3).
            int dripNear = 2*dh/3;
            int dripFar = dh>>1;

            // each point to DRIP effects the layer in use now
            synchronized(layerLock) {
                heights[layer][poolW*(y-1)+x-1] = dripFar << 3;
                heights[layer][poolW*(y-1)+x] = dripNear << 3;
                heights[layer][poolW*(y-1)+x+1]  =  dripFar << 3;

                heights[layer][poolW*y+x-1]  = dripNear << 3;
                heights[layer][poolW*y+x]  = dh << 3;
                heights[layer][poolW*y+x+1]  = dripNear << 3;

                heights[layer][poolW*(y+1)+x-1]  =  dripFar << 3;
                heights[layer][poolW*(y+1)+x]  = dripNear << 3;
                heights[layer][poolW*(y+1)+x+1]  = dripFar << 3;
            }

            synchronized(updateRectLock) {
                // area that will need updating to a 3x3 square
                // around drip centre
                Rectangle dripRect = new Rectangle(x-1, y-1, 3, 3);

                // animFinished also counts one stage down; once it has run out, the old region is
                // replaced instead of joined.
                if (!animFinished()) {
                    // add drip region
                    updateRect = updateRect.union(dripRect);
                } else {
                    updateRect = dripRect;
                }

                updateRect = updateRect.intersection(poolBounds);
            }

            // Restarts the 250 stages and releases a thread waiting in snooze.
            wakeUp();
        }
    }
}
