/*
 * Boots the game on the first startApp; after that, the platform's start, pause and destroy calls
 * only resume, pause or stop the music.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {

	private GameScreen screen;

	protected void startApp() {
		// startApp runs again after pauseApp, so an existing screen means resume rather than build
		// a second one.
		if (screen != null) {
			MusicPlayer.resumeMusic();
			return;
		}
		GameScreen.midlet = this;
		MusicPlayer.initTrackPaths();
		new SmsSender();
		screen = new GameScreen();
		Display.getDisplay(this).setCurrent(screen);
		new Thread(screen).start();
	}

	protected void pauseApp() {
		MusicPlayer.pauseMusic();
	}

	protected void destroyApp(boolean _unconditional) {
		MusicPlayer.stopMusic();
	}
}
