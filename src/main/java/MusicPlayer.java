/*
 * Plays the game's music and sound effects through the MIDP media API, and drives phone vibration.
 * All state is static, so there is only ever one Player, and playTrack replaces any earlier one.
 * initTrackPaths must run before playTrack, because playTrack looks up the track path by array
 * index. Turning sound off releases the current player, and while the flag is false playTrack does
 * nothing. Vibration is a separate flag that is checked on each vibrate call.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {

	private static boolean soundEnabled;

	private static boolean vibrationEnabled;

	private static Player player;

	/**
	 * -1 means no player is held; it is set to the track index only after a player has been
	 * created and started.
	 */
	private static int currentTrack = -1;

	private static String[] trackPaths;

	public static void initTrackPaths() {
		// Valid indices for playTrack are 0 to 19, and there is no bounds check.
		trackPaths = new String[20];
		trackPaths[0] = "/sfx_validation.mid";
		trackPaths[1] = "/m_title.mid";
		trackPaths[2] = "/m_map.mid";
		trackPaths[3] = "/m_daily_news.mid";
		trackPaths[4] = "/sfx_girlspeaking.mid";
		trackPaths[5] = "/m_levelclear01.mid";
		trackPaths[6] = "/m_levelclear02.mid";
		trackPaths[7] = "/m_levelclear03.mid";
		trackPaths[8] = "/m_levelfail.mid";
		trackPaths[9] = "/m_normal.mid";
		trackPaths[10] = "/m_crazy.mid";
		trackPaths[11] = "/m_relapser.mid";
		trackPaths[12] = "/m_puzzle.mid";
		trackPaths[13] = "/m_scroller.mid";
		trackPaths[14] = "/m_strategy.mid";
		trackPaths[15] = "/m_slider.mid";
		trackPaths[16] = "/m_countdown.mid";
		trackPaths[17] = "/m_endless.mid";
		trackPaths[18] = "/m_boss.mid";
		trackPaths[19] = "/m_bossFinal.mid";
	}

	public static boolean isSoundEnabled() {
		return soundEnabled;
	}

	public static void setSoundEnabled(boolean _enabled) {
		// The player is released before the flag changes, so no music keeps playing after sound is
		// turned off.
		if (!_enabled) {
			stopMusic();
		}
		soundEnabled = _enabled;
	}

	public static void playTrack(int _i, boolean _loop) {
		if (!soundEnabled) {
			return;
		}
		// The previous player is always closed first, which also resets currentTrack to -1 if the
		// new track fails to load.
		releasePlayer();
		player = createPlayer(trackPaths[_i]);
		if (player != null) {
			if (_loop) {
				// setLoopCount gives the number of plays, so looping tracks play 30 times rather
				// than forever.
				player.setLoopCount(30);
			}
			startPlayer(player);
			currentTrack = _i;
		}
	}

	private static void releasePlayer() {
		if (player != null) {
			stopPlayer(player);
			player.close();
			player = null;
			currentTrack = -1;
		}
	}

	public static boolean resumeMusic() {
		if (player == null || currentTrack == 0) {
			// track 0 is a sound effect and is not resumed
			return false;
		}
		try {
			player.start();
			return true;
		} catch (Exception _e) {
			return false;
		}
	}

	public static void pauseMusic() {
		if (player == null) {
			return;
		}
		try {
			// Pausing keeps the player and currentTrack, so resumeMusic can restart from the same
			// position.
			player.stop();
		} catch (Exception e) {
		}
	}

	public static void stopMusic() {
		releasePlayer();
	}

	public static boolean isVibrationEnabled() {
		return vibrationEnabled;
	}

	public static void setVibrationEnabled(boolean _vibrate) {
		vibrationEnabled = _vibrate;
	}

	public static void vibrate() {
		if (!vibrationEnabled) {
			return;
		}
		Display _disp = Display.getDisplay(GameScreen.midlet);
		_disp.vibrate(500);
	}

	private static Player createPlayer(String _src) {
		if (_src == null) {
			return null;
		}
		Player _player = null;
		InputStream _in = null;
		try {
			_in = "".getClass().getResourceAsStream(_src);
			if (_in == null) {
				return null;
			}
			// The content type comes from the path suffix: "wav" gives audio/x-wav, "amr" gives
			// audio/amr, and anything else gives audio/midi, which covers every listed ".mid"
			// path.
			_player = Manager.createPlayer(_in, _src.endsWith("wav") ? "audio/x-wav" : _src.endsWith("amr") ? "audio/amr" : "audio/midi");
			try {
				_player.realize();
				// Errors from realize or prefetch are ignored, and the player is still returned.
				_player.prefetch();
			} catch (Exception e) {
			}
		} catch (Exception _e) {
		} finally {
			if (_in != null) {
				try {
					_in.close();
				} catch (Exception e) {
				}
			}
		}
		// Null when the resource is missing or Manager.createPlayer throws.
		return _player;
	}

	private static void startPlayer(Player _player) {
		if (_player == null) {
			return;
		}
		try {
			_player.start();
		} catch (Exception e) {
		}
	}

	private static void stopPlayer(Player _player) {
		if (_player == null) {
			return;
		}
		try {
			_player.stop();
		} catch (Exception e) {
		}
	}
}
