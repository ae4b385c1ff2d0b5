/*
 * Acts as the game's only canvas and holds, in static fields, the state the ScreenRenderer
 * routines and SmsSender read and write. run is an endless frame loop that advances the counters
 * and the transition and paints synchronously every 80 ms. paint picks its drawing by screen:
 * while loading it runs one load step per frame and shows the progress bar, on menus 0 to 2 it
 * draws the yes/no question, and on 19 it shows the SMS result. keyPressed ignores input during
 * loading or a running transition, and otherwise records the answer and restarts the transition.
 * The text helpers wrap and anchor strings with the current font and colour.
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends Canvas implements Runnable {

	/**
	 * Set by GameMidlet.startApp before the screen is built.
	 */
	public static MIDlet midlet;

	public static String smsNumber;

	public static String smsBody;

	public static String smsMessage;

	/**
	 * The Graphics of the paint in progress, stored so drawing code with no Graphics argument can
	 * reach it.
	 */
	public static Graphics screenGraphics;

	/**
	 * A 132x176 offscreen image with its Graphics; both stay null until the last load step runs.
	 */
	public static Image frontImage;

	public static Graphics bufferGraphics;

	public static Image backImage;

	public static boolean needsRedraw;

	public static Sprite barSprite, backgroundSprite, textSprite, progressSprite, animSprite, slideIcon, cursorSprite;

	public static long currentTime;

	public static int frameCounter, animTick, blinkTick;

	/**
	 * Counts from 0 to 48; below 48 a transition is running and keys are dropped, and at 80 ms a
	 * frame a full transition takes at least 48 * 80 = 3840 ms.
	 */
	public static int transitionFrame = 48;

	public static int activeTarget = -1;

	/**
	 * The menu the next transition opens; each yes/no answer sets it to (screen + 1) % 3, so
	 * answering menu 2 leads back to 0.
	 */
	public static int menuIndex;

	public static boolean hasAlert;

	/**
	 * -1 means no question text; openScreen resets it and showMenu sets it to 3 + i.
	 */
	public static int messageId = -1;

	public static String labelTextA, labelTextB;

	public static int labelFrameA, labelFrameB;

	public static int slideState, slideOffset, slideIconX, cursorX;

	public static boolean showProgress;

	public static int progressValue, progressMax, progressLabelX;

	public static String progressLabel;

	public static boolean showRing, swapAnim;

	public static int ringValue, targetRing, overrideRing, shakeTimer;

	/**
	 * The message box text; null means no box, as hasMessage tests.
	 */
	private static String message;

	/**
	 * Maps Integer ids to texts from texts.txt, filled at load step 0.
	 */
	private static Hashtable texts = new Hashtable();

	private static Random random = new Random();

	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private static int textColor;

	private static Image[] layers = new Image[1];

	// -1 is the loading screen, 0..2 the menus, 19 the SMS screen
	private static int screen = -1;

	/**
	 * The next load step; paint advances it once per loading frame, and it equals LOAD_STEPS once
	 * loading is done and keys are accepted.
	 */
	private static int loadStep;

	private static final int LOAD_STEPS = 8;

	public GameScreen() {
		setFullScreenMode(true);
	}

	/**
	 * serviceRepaints blocks until paint returns, so each pass stamps the time, ticks the
	 * counters, paints fully and then sleeps.
	 */
	public void run() {
		while (true) {
			currentTime = System.currentTimeMillis();
			frameCounter++;
			animTick++;
			blinkTick++;
			if (transitionFrame < 48) {
				transitionFrame++;
			}
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(80L);
			} catch (InterruptedException _e) {
			}
		}
	}

	protected void paint(Graphics _g) {
		// Palette 1 is set on every paint, so text is yellow unless a routine changes it within
		// the frame.
		screenGraphics = _g;
		setPalette(1);
		if (screen == 19) {
			ScreenRenderer.drawBackground(_g);
			ScreenRenderer.drawBothBars(_g);
			ScreenRenderer.drawLabelAligned(_g, 11, false);
			// Status 2 picks text 9 and any higher status picks text 10; while the alert is up,
			// this rewrites the message on every paint.
			if (hasAlert && SmsSender.sendStatus > 1) {
				message = getMessageLine(SmsSender.sendStatus == 2 ? 9 : 10);
			}
			ScreenRenderer.drawMessageBox(_g);
			if (SmsSender.sendStatus > 1) {
				ScreenRenderer.drawBlinkingPrompt(true);
			}
		} else if (screen >= 0) {
			ScreenRenderer.drawFrame(_g);
			ScreenRenderer.drawLabel(_g, screen);
			ScreenRenderer.drawStatusBanner(_g);
			ScreenRenderer.drawProgressOverlay(_g);
			ScreenRenderer.drawAnimatedIcon(_g);
			ScreenRenderer.drawChoiceLabels(_g);
			ScreenRenderer.drawMessageBox(_g);
		} else {
			// Because of the post-increment, a step whose load throws is skipped rather than
			// retried, so loading always reaches LOAD_STEPS.
			if (loadStep < LOAD_STEPS) {
				try {
					load(loadStep++);
				} catch (IOException _e) {
				}
			}
			ScreenRenderer.drawBackground(_g);
			ScreenRenderer.drawCycledMessage();
			// Percent done: after four steps, 4 * 100 / 8 = 50.
			ScreenRenderer.drawScrollingBar((loadStep * 100) / LOAD_STEPS, true);
			if (loadStep == LOAD_STEPS) {
				ScreenRenderer.drawBlinkingHint();
			}
		}
		ScreenRenderer.drawTransition(_g);
	}

	protected void keyPressed(int _key) {
		if (isBusy() || loadStep < LOAD_STEPS) {
			return;
		}
		if (screen == 19) {
			// On the SMS screen only a finished send (status 2 or more) accepts a key, which
			// clears the alert and message before the transition restarts.
			if (SmsSender.sendStatus < 2) {
				return;
			}
			message = null;
			hasAlert = false;
		} else if (screen >= 0) {
			// the left soft key answers yes, the right one no
			if (_key != -6 && _key != -7) {
				return;
			}
			boolean _yes = _key == -6;
			if (screen == 0) {
				MusicPlayer.setSoundEnabled(_yes);
			} else if (screen == 1) {
				MusicPlayer.setVibrationEnabled(_yes);
				MusicPlayer.vibrate();
			} else if (_yes) {
				smsNumber = getMessageLine(12);
				smsBody = getMessageLine(13);
				SmsSender.sendStatus = 1;
				message = getMessageLine(8);
				SmsSender.sendRequested = true;
				hasAlert = true;
			}
			MusicPlayer.playTrack(0, false);
			// Worked: answering menu 2 gives (2 + 1) % 3 = 0.
			menuIndex = (screen + 1) % 3;
		}
		transitionFrame = 0;
	}

	/**
	 * Steps 0 to 6 each load different assets, and any other step builds the offscreen buffer; the
	 * two numbers passed to loadSprite are the sheet's columns and rows.
	 */
	static void load(int _step) throws IOException {
		switch (_step) {
		case 0:
			loadTexts();
			barSprite = loadSprite("/bar.png", 4, 1);
			break;
		case 1:
			backgroundSprite = loadSprite("/background.png", 10, 7);
			break;
		case 2:
			textSprite = loadSprite("/keys.png", 2, 1);
			break;
		case 3:
			progressSprite = loadSprite("/progress.png", 2, 4);
			break;
		case 4:
			animSprite = loadSprite("/ring.png", 8, 6);
			break;
		case 5:
			slideIcon = loadSprite("/slide.png", 82, 1);
			cursorSprite = loadSprite("/cursor.png", 61, 1);
			break;
		case 6:
			backImage = Image.createImage("/back.png");
			layers[0] = Image.createImage("/layer0.png");
			break;
		default:
			frontImage = Image.createImage(132, 176);
			bufferGraphics = frontImage.getGraphics();
		}
	}

	private static Sprite loadSprite(String _path, int _columns, int _rows) throws IOException {
		return new Sprite(Image.createImage(_path), _columns, _rows);
	}

	/**
	 * Each line of the text file is an id, a space and the text.
	 */
	private static void loadTexts() throws IOException {
		// Reads char by char and stores a line at each '\n'; the number before the first space is
		// the key, so "8 Sending" maps 8 to "Sending".
		InputStreamReader _in = new InputStreamReader(GameScreen.class.getResourceAsStream("/texts.txt"), "UTF-8");
		StringBuffer _line = new StringBuffer();
		int _c;
		while ((_c = _in.read()) != -1) {
			if (_c != '\n') {
				_line.append((char) _c);
				continue;
			}
			String _s = _line.toString();
			int _sp = _s.indexOf(' ');
			texts.put(new Integer(Integer.parseInt(_s.substring(0, _sp))), _s.substring(_sp + 1));
			_line.setLength(0);
		}
		_in.close();
	}

	/**
	 * Returns null for an id that the file did not define.
	 */
	public static String getMessageLine(int _id) {
		return (String) texts.get(new Integer(_id));
	}

	/**
	 * Zeroing frameCounter makes the new screen's animations start from their first frame.
	 */
	public static void openScreen(int _id) {
		screen = _id;
		frameCounter = 0;
		messageId = -1;
	}

	/**
	 * Menu i asks its question (3 + i) with yes and no on the soft keys, to the title music.
	 */
	public static void showMenu(int _i) {
		openScreen(_i);
		messageId = 3 + _i;
		labelTextA = getMessageLine(6);
		labelTextB = getMessageLine(7);
		labelFrameB = 1;
		needsRedraw = true;
		MusicPlayer.playTrack(1, true);
	}

	public static boolean isBusy() {
		return transitionFrame < 48;
	}

	public static boolean isLocked() {
		return activeTarget != -1;
	}

	public static boolean hasMessage() {
		return message != null;
	}

	/**
	 * Passing true makes the message show only once.
	 */
	public static String getMessageText(boolean _clear) {
		String _s = message;
		if (_clear) {
			message = null;
		}
		return _s;
	}

	/**
	 * true gives the text of messageId, false the title of what the running transition opens.
	 */
	public static String getLabel(boolean _message) {
		// An alert takes precedence over menuIndex, so the transition then names title 11.
		return getMessageLine(_message ? messageId : hasAlert ? 11 : menuIndex);
	}

	public static void prepareSms(String _body, String _number) {
		smsMessage = _body;
	}

	/**
	 * min is inclusive and max exclusive, so randomRange(3, 7) gives 3 to 6; nextInt throws when
	 * max is not above min.
	 */
	public static int randomRange(int _min, int _max) {
		return _min + random.nextInt(_max - _min);
	}

	/**
	 * While state is 1 the offset grows by 4 per call and stops at 64, so a slide from 0 takes 16
	 * calls; icon and cursor follow the offset.
	 */
	public static void updateSlide() {
		if (slideState == 1) {
			slideOffset += 4;
			if (slideOffset >= 64) {
				slideOffset = 64;
				slideState = 0;
			}
			slideIconX = slideOffset;
			cursorX = slideOffset;
		}
	}

	public static void drawSprite(Graphics _g, Sprite _s, int _x, int _y, int _frame, int _flags) {
		_s.paintFrame(_g, _frame, _x, _y, _flags);
	}

	public static void drawLayer(Graphics _g, int _n) {
		_g.drawImage(layers[_n], 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	public static void resetClip(Graphics _g) {
		_g.setClip(0, 0, 132, 176);
	}

	/**
	 * 0 and 1 are small plain, 2 medium bold, 3 and 4 small bold.
	 */
	public static void setFont(int _n) {
		font = Font.getFont(Font.FACE_SYSTEM, _n > 1 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, _n == 2 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
	}

	public static void setPalette(int _n) {
		// 0 gives white and any other value gives yellow.
		textColor = _n == 0 ? 0xFFFFFF : 0xFFFF00;
	}

	/**
	 * Follows the current font, so it changes after setFont.
	 */
	public static int getBarHeight() {
		return font.getHeight();
	}

	public static int getSpacing() {
		return 2;
	}

	public static void drawTextId(Graphics _g, int _id, int _x, int _y, int _anchor) {
		drawText(_g, getMessageLine(_id), _x, _y, _anchor);
	}

	public static void drawTextIdBox(Graphics _g, int _id, int _x, int _y, int _width, int _anchor) {
		drawTextBox(_g, getMessageLine(_id), _x, _y, _width, _anchor);
	}

	/**
	 * Places the text from the anchor bits: RIGHT wins over HCENTER.
	 */
	public static void drawText(Graphics _g, String _s, int _x, int _y, int _anchor) {
		// Turns the anchor into a top-left point from the font metrics; for example RIGHT at x 130
		// with a 40-pixel string draws at x 90.
		if ((_anchor & Graphics.RIGHT) != 0) {
			_x -= font.stringWidth(_s);
		} else if ((_anchor & Graphics.HCENTER) != 0) {
			_x -= font.stringWidth(_s) / 2;
		}
		if ((_anchor & Graphics.BOTTOM) != 0) {
			_y -= font.getHeight();
		} else if ((_anchor & Graphics.VCENTER) != 0) {
			_y -= font.getHeight() / 2;
		} else if ((_anchor & Graphics.BASELINE) != 0) {
			_y -= font.getBaselinePosition();
		}
		_g.setFont(font);
		_g.setColor(textColor);
		_g.drawString(_s, _x, _y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Wraps the text to the width and places the block of lines by the anchor.
	 */
	public static void drawTextBox(Graphics _g, String _s, int _x, int _y, int _width, int _anchor) {
		// Block height is lines * step - spacing; for example three lines with a 12-pixel font
		// give a step of 14 and a height of 40, and BOTTOM lifts y by 40.
		Vector _lines = wrap(_s, _width);
		int _step = getBarHeight() + getSpacing();
		int _h = _lines.size() * _step - getSpacing();
		if ((_anchor & Graphics.BOTTOM) != 0) {
			_y -= _h;
		} else if ((_anchor & Graphics.VCENTER) != 0) {
			_y -= _h / 2;
		}
		for (int _i = 0; _i < _lines.size(); _i++) {
			// Only the horizontal bits are passed on, because the vertical shift was already
			// applied to the whole block.
			drawText(_g, (String) _lines.elementAt(_i), _x, _y + _i * _step, _anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER));
		}
	}

	public static int measureText(String _s, int _width) {
		return wrap(_s, _width).size();
	}

	/**
	 * Greedy wrap at single spaces, where a word wider than the width still gets a line of its own
	 * and is never split. An empty string gives no lines, and with width 1 "aa bb cc" gives three
	 * lines.
	 */
	private static Vector wrap(String _s, int _width) {
		Vector _lines = new Vector();
		String _line = null;
		int _pos = 0;
		while (_pos < _s.length()) {
			int _end = _s.indexOf(' ', _pos);
			if (_end < 0) {
				_end = _s.length();
			}
			String _word = _s.substring(_pos, _end);
			_pos = _end + 1;
			String _joined = _line == null ? _word : new StringBuffer(_line).append(' ').append(_word).toString();
			if (_line != null && font.stringWidth(_joined) > _width) {
				_lines.addElement(_line);
				_line = _word;
			} else {
				_line = _joined;
			}
		}
		if (_line != null) {
			_lines.addElement(_line);
		}
		return _lines;
	}
}
