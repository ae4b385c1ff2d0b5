/*
 * Calls ScreenRenderer's drawing routines directly on the test's own copies of the game classes,
 * using the emulator only so that Image and Font work. Only load steps 0 and 4 run, giving texts,
 * the bar and the ring sprite. Each check fills a 132x176 image red and then counts or reads the
 * pixels that are not red.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ScreenRenderer's routines on this test's own copy of the game's classes, read off the pixels of
 * a screen first filled red.
 */
public class ScreenRendererTest {

	static Image image;

	static Graphics g;

	@BeforeClass
	public static void load() throws Exception {
		GameTest.start();
		GameScreen.load(0);
		GameScreen.load(4);
	}

	/**
	 * Also points screenGraphics at the fresh image, since some routines take no Graphics and draw
	 * through it.
	 */
	static void clear() {
		image = Image.createImage(132, 176);
		g = image.getGraphics();
		GameScreen.screenGraphics = g;
		g.setColor(0xFF0000);
		g.fillRect(0, 0, 132, 176);
	}

	static int pixel(int x, int y) {
		int[] p = new int[1];
		image.getRGB(p, 0, 1, x, y, 1, 1);
		return p[0] & 0xFFFFFF;
	}

	/** The pixels in the rectangle that are not red. */
	static int drawn(int x, int y, int w, int h) {
		int[] p = new int[w * h];
		image.getRGB(p, 0, w, x, y, w, h);
		int n = 0;
		for (int c : p) {
			n += (c & 0xFFFFFF) == 0xFF0000 ? 0 : 1;
		}
		return n;
	}

	@Test
	public void tipsCycleThroughTwentyOneAndTheFooterIsRightAligned() throws Exception {
		// The field is private, so it is read by reflection.
		Field index = ScreenRenderer.class.getDeclaredField("messageIndex");
		index.setAccessible(true);
		for (int i = 0; i < 100; i++) {
			index.setInt(null, -1);
			clear();
			ScreenRenderer.drawCycledMessage();
			// Starting from -1 each time, the chosen index always falls in the same 21-value
			// range.
			assertTrue(index.getInt(null) >= 196628 && index.getInt(null) < 196649);
		}
		GameScreen.frameCounter = 1;
		// The last value of the range wraps to the first when advanced.
		index.setInt(null, 196648);
		clear();
		ScreenRenderer.drawCycledMessage();
		assertEquals(196628, index.getInt(null));
		// The footer sits one bar step below y 60 and reaches x 125 to 129, leaving the first 60
		// columns and the last two columns red.
		int footer = 60 + GameScreen.getBarHeight() + GameScreen.getSpacing();
		assertTrue(drawn(125, footer, 5, GameScreen.getBarHeight()) > 0);
		assertEquals(0, drawn(0, footer, 60, GameScreen.getBarHeight()));
		assertEquals(0, drawn(130, 0, 2, 176));
	}

	@Test
	public void progressBarNeedsAMaximumAndFlashesAboveThreeQuarters() {
		int[] rgb = new int[8];
		// One pixel per frame, with the frame number as its blue value, so pixel (4, 2) shows
		// which frame was drawn.
		for (int i = 0; i < 8; i++) {
			rgb[i] = 0xFF000000 | i;
		}
		GameScreen.progressSprite = new Sprite(Image.createRGBImage(rgb, 2, 4, true), 2, 4);
		GameScreen.showProgress = true;
		GameScreen.progressLabel = "";
		// With a maximum of 0 nothing at all is drawn.
		GameScreen.progressMax = 0;
		clear();
		ScreenRenderer.drawProgressOverlay(g);
		assertEquals(0, drawn(0, 0, 132, 176));
		GameScreen.progressMax = 100;
		// Each case is value, frameCounter and frame: 80 of 100 gives frame 5 on an odd frame and
		// 4 on an even one, while 75 stays at 4.
		int[][] cases = {{80, 1, 5}, {80, 2, 4}, {75, 1, 4}};
		for (int[] c : cases) {
			GameScreen.progressValue = c[0];
			GameScreen.frameCounter = c[1];
			clear();
			ScreenRenderer.drawProgressOverlay(g);
			assertEquals(c[2], pixel(4, 2));
		}
	}

	@Test
	public void transitionOpensAtFrameFourAndTheBoxGrowsAndShrinks() {
		GameScreen.activeTarget = -1;
		GameScreen.hasAlert = false;
		GameScreen.menuIndex = 1;
		GameScreen.setFont(0);
		int h = 4 * GameScreen.getBarHeight();
		// Each case is transitionFrame and the pixel count in column 14: nothing before frame 4,
		// half at 9, full at 20, shrinking by 40 and gone at 48.
		int[][] cases = {{3, 0}, {9, h / 2}, {20, h}, {40, h - h / 5}, {48, 0}};
		for (int[] c : cases) {
			GameScreen.transitionFrame = c[0];
			clear();
			ScreenRenderer.drawTransition(g);
			assertEquals(c[1], drawn(14, 0, 1, 176));
		}
		GameScreen.transitionFrame = 4;
		ScreenRenderer.drawTransition(g);
		// Frame 4 sets messageId to menuIndex + 3 = 4, or to -1 while an alert is up.
		assertEquals(4, GameScreen.messageId);
		GameScreen.hasAlert = true;
		ScreenRenderer.drawTransition(g);
		assertEquals(-1, GameScreen.messageId);
	}

	@Test
	public void ringClosesHalfTheGapThenSnaps() {
		GameScreen.showRing = true;
		GameScreen.targetRing = 10;
		GameScreen.ringValue = 0;
		clear();
		int[] seen = new int[5];
		for (int i = 0; i < 5; i++) {
			ScreenRenderer.drawAnimatedIcon(g);
			seen[i] = GameScreen.ringValue;
		}
		// From 0 toward 10, each draw moves the value to 5, 7, 8, 9 and then snaps to 10.
		assertArrayEquals(new int[] {5, 7, 8, 9, 10}, seen);
	}

	@Test
	public void loadingBarFillsItsPercentOfTheWidth() {
		clear();
		ScreenRenderer.drawScrollingBar(50, false);
		// Fifty percent fills up to x 65; x 66 already shows a different colour.
		assertEquals(0xC8C8C8, pixel(65, 145));
		assertEquals(143009, pixel(66, 145));
		clear();
		ScreenRenderer.drawScrollingBar(0, false);
		assertEquals(0, drawn(0, 0, 132, 176));
	}

	@Test
	public void textWrapsToTheWidthAndSitsOnItsAnchor() {
		GameScreen.setFont(0);
		assertEquals(1, GameScreen.measureText("aa bb cc", 200));
		assertEquals(3, GameScreen.measureText("aa bb cc", 1));
		clear();
		// Bottom and centre anchors with width 1 put both lines above y 100, leaving everything
		// below it red.
		GameScreen.drawTextBox(g, "aa bb", 66, 100, 1, 33);
		assertEquals(0, drawn(0, 100, 132, 76));
		assertTrue(drawn(0, 0, 132, 100 - GameScreen.getBarHeight() - GameScreen.getSpacing()) > 0);
	}
}
