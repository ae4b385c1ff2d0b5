/*
 * Drives the running game in a headless emulator from loading through the menus and the SMS send,
 * then exercises the music and SMS edge cases directly. Tests run in name order because each one
 * starts from the screen and settings the previous one left. Fields and methods are reached by
 * reflection through the MIDlet's class loader, and await polls until the game thread catches up.
 * Standard output is captured to read the line the SMS connection prints.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Objects;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Plays the game as the emulator runs it: its classes are the emulator's copies, reached by name.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

	@BeforeClass
	public static void start() {
		// Launches only when no MIDlet is running, so ScreenRendererTest can call this too without
		// starting a second game.
		if (MIDletBridge.getCurrentMIDlet() == null) {
			Headless.main(new String[] {"GameMidlet"});
		}
	}

	static Class<?> type(String c) throws Exception {
		// Loading through the MIDlet's loader makes reads hit the running game's statics, not the
		// test's own class copies.
		return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(c);
	}

	static Field field(String c, String f) throws Exception {
		Field x = type(c).getDeclaredField(f);
		x.setAccessible(true);
		return x;
	}

	static Object get(String c, String f) throws Exception {
		return field(c, f).get(null);
	}

	static void set(String c, String f, Object v) throws Exception {
		field(c, f).set(null, v);
	}

	static Object call(String c, String m, Object... a) throws Exception {
		// Takes the first public method with that name and invokes it as static, with no overload
		// matching.
		for (Method x : type(c).getMethods()) {
			if (x.getName().equals(m)) {
				return x.invoke(null, a);
			}
		}
		throw new NoSuchMethodException(m);
	}

	static void await(String c, String f, Object v) throws Exception {
		// Polls up to 100 times at 100 ms, about 10 s, then asserts so that a timeout reports the
		// field and its last value.
		for (int i = 0; i < 100 && !Objects.equals(v, get(c, f)); i++) {
			Thread.sleep(100);
		}
		assertEquals(f, v, get(c, f));
	}

	static void key(int k) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(k);
	}

	static PrintStream out = System.out;

	static ByteArrayOutputStream captureOut() {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer at once.
		System.setOut(new PrintStream(b, true));
		return b;
	}

	@Test
	public void a_startReachesTheBlinkingHint() throws Exception {
		// 8 is LOAD_STEPS, meaning all assets are loaded.
		await("GameScreen", "loadStep", 8);
		boolean hint = false;
		// The hint blinks, so up to 30 paints 100 ms apart look for yellow, palette 1's colour, in
		// rows 153 to 163.
		for (int t = 0; t < 30 && !hint; t++, Thread.sleep(100)) {
			Image i = Image.createImage(132, 176);
			MIDletBridge.getMIDletAccess().getDisplayAccess().paint(i.getGraphics());
			int[] row = new int[132];
			for (int y = 153; y < 164; y++) {
				i.getRGB(row, 0, 132, 0, y, 132, 1);
				for (int p : row) {
					hint |= (p & 0xFFFFFF) == 0xFFFF00;
				}
			}
		}
		assertTrue(hint);
	}

	@Test
	public void b_keyOpensTheSoundMenuThroughTheTransition() throws Exception {
		// Any key after loading starts the transition to menuIndex 0, whose question is text 3.
		key(-5);
		await("GameScreen", "screen", 0);
		assertEquals(3, get("GameScreen", "messageId"));
		await("GameScreen", "transitionFrame", 48);
	}

	@Test
	public void c_soundYesStartsTheTitleMusic() throws Exception {
		key(-6);
		await("GameScreen", "screen", 1);
		// The transition into menu 1 runs showMenu, which plays track 1 in a loop.
		await("MusicPlayer", "currentTrack", 1);
		assertEquals(Player.STARTED, ((Player) get("MusicPlayer", "player")).getState());
	}

	@Test
	public void d_vibrationMenuSetsVibration() throws Exception {
		// Keys during a transition are dropped, so each step first waits for frame 48.
		await("GameScreen", "transitionFrame", 48);
		key(-6);
		await("GameScreen", "screen", 2);
		assertEquals(true, call("MusicPlayer", "isVibrationEnabled"));
	}

	@Test
	public void e_smsYesSendsAndShowsTheResult() throws Exception {
		await("GameScreen", "transitionFrame", 48);
		ByteArrayOutputStream b = captureOut();
		key(-6);
		await("GameScreen", "screen", 19);
		await("SmsSender", "sendStatus", 2);
		await("GameScreen", "message", "SMS sent");
		System.setOut(out);
		// The SMS connection prints the address and text; the number and body here come from texts
		// 12 and 13.
		assertEquals("SMS sms://12345 HELLO GAME", b.toString().trim());
		await("GameScreen", "transitionFrame", 48);
		// Any key after the result clears the message, and menuIndex has wrapped to 0.
		key(-5);
		await("GameScreen", "screen", 0);
		assertEquals(null, get("GameScreen", "message"));
	}

	@Test
	public void f_soundNoSilencesTheMusic() throws Exception {
		await("GameScreen", "transitionFrame", 48);
		assertNotNull(get("MusicPlayer", "player"));
		key(-7);
		await("MusicPlayer", "player", null);
	}

	@Test
	public void g_musicPlaysOnlyWithSoundOnAndPausesWithTheMidlet() throws Exception {
		await("GameScreen", "transitionFrame", 48);
		// Sound was switched off in the previous test, so no player is created.
		call("MusicPlayer", "playTrack", 2, true);
		assertNull(get("MusicPlayer", "player"));
		call("MusicPlayer", "setSoundEnabled", true);
		call("MusicPlayer", "playTrack", 2, true);
		Player p = (Player) get("MusicPlayer", "player");
		assertEquals(Player.STARTED, p.getState());
		// Pausing leaves the player PREFETCHED, and startApp resumes it because the screen already
		// exists.
		MIDletBridge.getMIDletAccess().pauseApp();
		assertEquals(Player.PREFETCHED, p.getState());
		MIDletBridge.getMIDletAccess().startApp();
		assertEquals(Player.STARTED, p.getState());
		call("MusicPlayer", "setSoundEnabled", false);
		assertEquals(Player.CLOSED, p.getState());
		assertNull(get("MusicPlayer", "player"));
	}

	@Test
	public void h_effectIsNotResumedAndMissingTrackPlaysNothing() throws Exception {
		call("MusicPlayer", "setSoundEnabled", true);
		call("MusicPlayer", "playTrack", 0, false);
		assertEquals(0, get("MusicPlayer", "currentTrack"));
		// Track 0 was started without looping, and resumeMusic reports false for it.
		assertEquals(false, call("MusicPlayer", "resumeMusic"));
		((String[]) get("MusicPlayer", "trackPaths"))[5] = "/missing.mid";
		call("MusicPlayer", "playTrack", 5, false);
		assertNull(get("MusicPlayer", "player"));
		assertEquals(-1, get("MusicPlayer", "currentTrack"));
		call("MusicPlayer", "setSoundEnabled", false);
	}

	@Test
	public void i_smsIsSentOnceAndAFailedSendGivesThree() throws Exception {
		ByteArrayOutputStream b = captureOut();
		set("GameScreen", "smsNumber", "777");
		set("GameScreen", "smsBody", "hi");
		set("SmsSender", "sendStatus", 1);
		set("SmsSender", "sendRequested", true);
		await("SmsSender", "sendStatus", 2);
		// The pause gives a repeated send time to print, so a single output line shows it was sent
		// once.
		Thread.sleep(1200);
		System.setOut(out);
		assertEquals("SMS sms://777 hi", b.toString().trim());
		set("GameScreen", "smsNumber", "");
		set("SmsSender", "sendRequested", true);
		await("SmsSender", "sendStatus", 3);
	}
}
