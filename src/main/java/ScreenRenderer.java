/*
 * Draws the game's HUD and screen elements, such as the progress bar, the transition panel,
 * message boxes, the animated ring icon, choice labels, the status bars and blinking prompts. It
 * reads and updates static fields on GameScreen, like slide offsets, frame counters and ring
 * values. Some of its methods also move game state along: drawStatusBanner calls updateSlide,
 * drawTransition opens a screen or menu at one frame, and drawAnimatedIcon eases ringValue and
 * consumes swapAnim and shakeTimer. Because of that, each method is expected to run once per
 * frame. Coordinates assume a 132x176 screen.
 */
import javax.microedition.lcdui.Graphics;

public final class ScreenRenderer {

	/**
	 * -1 until drawCycledMessage first picks a random message.
	 */
	private static int messageIndex = -1;

	private static int scrollFrame;

	private static long blinkStartTime;

	public static int blinkCount = 0;

	public static void drawStatusBanner(Graphics _g) {
		if (GameScreen.slideOffset > 16) {
			GameScreen.updateSlide();
			if (GameScreen.slideState == 1) {
				GameScreen.drawSprite(_g, GameScreen.slideIcon, GameScreen.slideIconX, 66, 81, 0);
			}
			GameScreen.drawSprite(_g, GameScreen.cursorSprite, GameScreen.cursorX, 53, 60, 0);
		}
	}

	public static void drawProgressOverlay(Graphics _g) {
		if (GameScreen.showProgress) {
			drawProgressBar(_g);
		}
	}

	private static void drawProgressBar(Graphics _g) {
		// The banner slides in once slideOffset passes 16. _x is how far past that point it is,
		// and _inset scales that to the 65-pixel bar: slideOffset 40 gives _x 24 and _inset 32,
		// with the label shown. The inset is worked out before _x is clamped to 48, and past 48
		// the label is hidden.
		boolean _showLabel = false;
		int _inset = 0;
		int _x = GameScreen.slideOffset - 16;
		if (GameScreen.slideState == 1 && GameScreen.slideOffset > 16) {
			_inset = (_x * 65) / 48;
			if (_x > 48) {
				_x = 48;
			} else {
				_showLabel = true;
			}
		}
		// Returning here also avoids the division by progressMax below.
		if (GameScreen.progressMax == 0) {
			return;
		}
		boolean _flash = false;
		int _dot = 0;
		if (GameScreen.progressValue < GameScreen.progressMax) {
			// Above 75% the bar flashes, two frames on and two frames off. At exactly 100% it
			// neither flashes nor animates its dot.
			if (GameScreen.progressValue > (75 * GameScreen.progressMax) / 100 && GameScreen.frameCounter % 4 < 2) {
				_flash = true;
			}
			// The dot uses frame 1 for frameCounter%10 values 0 to 5 and frame 0 for 6 to 9.
			_dot = GameScreen.frameCounter % 10 > 5 ? 0 : 1;
		}
		GameScreen.progressSprite.paintAnimFrame(_g, 2, _flash ? 1 : 0, 4, 2, 0);
		_g.setColor(0x17123D);
		_g.fillRect(6, 5, 65, 4);
		_g.drawLine(7, 4, 69, 4);
		_g.drawLine(7, 9, 69, 9);
		GameScreen.resetClip(_g);
		_g.clipRect(7 + _inset, 2, 63 - _inset, 10);
		// The fill position is scaled to 69 pixels, for example 50 of 100 gives 34. While sliding
		// it is stretched by up to 17 pixels, so with _x at 4 or more it becomes 34*86/69 = 42.
		int _pos = (GameScreen.progressValue * 69) / GameScreen.progressMax;
		if (_x > 0) {
			_pos = (_pos * (69 + ((Math.min(4, _x) * 17) / 4))) / 69;
		}
		GameScreen.progressSprite.paintAnimFrame(_g, 3, _flash ? 1 : 0, 4 + _pos, 2, 0);
		GameScreen.progressSprite.paintAnimFrame(_g, _flash ? 1 : 0, _dot, -82 + _pos, 2, 0);
		GameScreen.resetClip(_g);
		GameScreen.setFont(0);
		GameScreen.drawText(_g, GameScreen.progressLabel, 94, 6, 10);
		if (_showLabel) {
			GameScreen.drawSprite(_g, GameScreen.progressSprite, GameScreen.progressLabelX, 7 + _inset, 7, 0);
		}
	}

	public static void drawTransition(Graphics _g) {
		int _top;
		int _h;
		if (GameScreen.transitionFrame < 48) {
			GameScreen.setFont(0);
			GameScreen.setPalette(0);
			// The bar is four text lines tall. It is empty for frames 0 to 3, grows over frames 4
			// to 13, stays full until 37 and shrinks over frames 38 to 47. With a line height of
			// 10, frame 9 gives 40*5/10 = 20 pixels, centred on y 88 so the top is at 78.
			_h = GameScreen.getBarHeight() * 4;
			// The next screen is opened once, at frame 4, as the panel starts to open, and only
			// when no target is active.
			if (GameScreen.transitionFrame == 4 && GameScreen.activeTarget == -1) {
				if (GameScreen.hasAlert) {
					GameScreen.openScreen(19);
				} else {
					GameScreen.showMenu(GameScreen.menuIndex);
				}
			}
			if (GameScreen.transitionFrame >= 4) {
				if (GameScreen.transitionFrame < 14) {
					_h = (_h * (GameScreen.transitionFrame - 4)) / 10;
				} else if (GameScreen.transitionFrame >= 38) {
					_h = GameScreen.transitionFrame < 48 ? _h - ((_h * (GameScreen.transitionFrame - 38)) / 10) : 0;
				}
			} else {
				_h = 0;
			}
			if (_h != 0) {
				_top = 88 - (_h >> 1);
				GameScreen.resetClip(_g);
				_g.clipRect(13, _top, 80, _h);
				_g.setColor(0);
				_g.fillRect(13, _top, 80, _h);
				GameScreen.drawTextBox(_g, GameScreen.getLabel(false), 53, 88, 80, 3);
				_g.setColor(0xFFFFFF);
				_g.drawLine(13, _top, 93, _top);
				_g.drawLine(13, (_top + _h) - 1, 93, (_top + _h) - 1);
				GameScreen.resetClip(_g);
			}
		}
	}

	public static void drawMessageBox(Graphics _g) {
		if (GameScreen.isBusy() || GameScreen.isLocked()) {
			return;
		}
		String _msg = null;
		if (GameScreen.hasMessage()) {
			_msg = GameScreen.getMessageText(false);
		}
		if (_msg == null && GameScreen.messageId != -1) {
			_msg = GameScreen.getLabel(true);
		}
		// The message shows for 5 of every 10 blink ticks.
		if (_msg != null && GameScreen.blinkTick % 10 < 5) {
			GameScreen.setFont(0);
			GameScreen.setPalette(1);
			GameScreen.drawTextBox(_g, _msg, 116, 109, 32, 33);
		}
	}

	public static void drawAnimatedIcon(Graphics _g) {
		if (GameScreen.showRing) {
			// ringValue moves half the remaining distance each call: from 0 toward 100 it goes 50,
			// 75, 87, 93, 96, 98, 99. A gap of 1 halves to 0, so it snaps to the target.
			int _diff = (GameScreen.targetRing - GameScreen.ringValue) >> 1;
			GameScreen.ringValue += _diff;
			if (_diff == 0 && GameScreen.ringValue != GameScreen.targetRing) {
				GameScreen.ringValue = GameScreen.targetRing;
			}
			int _max = 100;
			int _val = GameScreen.ringValue;
			// A positive overrideRing replaces the eased value and is measured against 80 instead
			// of 100.
			if (GameScreen.overrideRing > 0) {
				_max = 80;
				_val = GameScreen.overrideRing;
			}
			Sprite _s = GameScreen.animSprite;
			int _ax = 99;
			int _ay = 14;
			int _oy = 0;
			if (GameScreen.shakeTimer > 0) {
				_oy = GameScreen.randomRange(-2, 3);
				GameScreen.shakeTimer--;
			}
			int _sa = 0;
			int _ss;
			// At 100 the ring just cycles animation 0. Otherwise it alternates between animations
			// 1 and 2, shown for animTick%8 values 5 to 7 as 2, and picks a frame proportional to
			// the value.
			if (GameScreen.targetRing == 100) {
				_ss = GameScreen.animTick % _s.getFrameCount(0);
			} else {
				_sa = GameScreen.animTick % 8 > 4 ? 2 : 1;
				int _sn = _s.getFrameCount(_sa);
				// With 10 frames and a value of 100 out of 100, the index would be 10, which is
				// clamped to 9.
				_ss = Math.min((_val * _sn) / _max, _sn - 1);
				int _anim;
				// swapAnim lasts for one frame only, because it is cleared as soon as it is drawn.
				if (GameScreen.swapAnim) {
					_anim = 5;
					GameScreen.swapAnim = false;
				} else if (GameScreen.overrideRing > 0) {
					_anim = 3;
				} else {
					_anim = 4;
				}
				_s.paintAnimFrame(_g, _anim, GameScreen.animTick % _s.getFrameCount(_anim), _ax, _ay + _oy, 0);
			}
			_s.paintAnimFrame(_g, _sa, _ss, _ax, _ay + _oy, 0);
		}
	}

	public static void drawChoiceLabels(Graphics _g) {
		if (GameScreen.labelTextA != null && GameScreen.activeTarget == -1) {
			GameScreen.setFont(4);
			GameScreen.setPalette(0);
			GameScreen.textSprite.paintFrame(_g, GameScreen.labelFrameA, 131, 113, 0);
			GameScreen.setFont(0);
			GameScreen.setPalette(1);
			GameScreen.drawText(_g, GameScreen.labelTextA, 124, 123, 24);
		}
		if (GameScreen.labelTextB != null) {
			GameScreen.setFont(4);
			GameScreen.setPalette(0);
			GameScreen.textSprite.paintFrame(_g, GameScreen.labelFrameB, 131, 138, 0);
			GameScreen.setFont(0);
			GameScreen.setPalette(1);
			GameScreen.drawText(_g, GameScreen.labelTextB, 124, 148, 24);
		}
	}

	public static void drawBackground(Graphics _g) {
		if (GameScreen.backImage != null) {
			_g.drawImage(GameScreen.backImage, 0, 0, 0);
			return;
		}
		_g.setColor(0);
		_g.fillRect(0, 0, 132, 176);
	}

	public static void drawFrame(Graphics _g) {
		// Layer 0 and the bars are redrawn into bufferGraphics only when flagged. frontImage is
		// copied to the screen on every call.
		if (GameScreen.needsRedraw) {
			GameScreen.drawLayer(GameScreen.bufferGraphics, 0);
			drawBars(GameScreen.bufferGraphics);
			GameScreen.needsRedraw = false;
		}
		_g.drawImage(GameScreen.frontImage, 0, 0, 0);
	}

	public static void drawBars(Graphics _g) {
		drawLeftBar(_g);
		drawRightBar(_g);
	}

	public static void drawBothBars(Graphics _g) {
		GameScreen.backgroundSprite.paintFrame(_g, 69, 66, 0, 0);
		GameScreen.backgroundSprite.paintFrame(_g, 1, 66, 176, 0);
	}

	private static void drawLeftBar(Graphics _g) {
		GameScreen.backgroundSprite.paintFrame(_g, 0, 66, 0, 0);
	}

	public static void drawRightBar(Graphics _g) {
		GameScreen.backgroundSprite.paintFrame(_g, 1, 66, 176, 0);
	}

	public static void drawLabel(Graphics _g, int _i) {
		GameScreen.setFont(2);
		GameScreen.drawTextId(_g, _i, 66, 0, 17);
	}

	public static void drawLabelAligned(Graphics _g, int _i, boolean _alignRight) {
		GameScreen.setFont(3);
		GameScreen.drawTextIdBox(_g, _i, 66, _alignRight ? 61 : 73, 132, 3);
	}

	public static void drawCycledMessage() {
		GameScreen.setFont(0);
		// message ids start at 196628; the shown one advances through 21 entries
		if (messageIndex == -1) {
			// Each later step at frameCounter 1 moves to the next of the 21 ids and wraps around:
			// offset k becomes (k+1)%21, so offset 20 goes back to 0.
			messageIndex = 196628 + GameScreen.randomRange(0, 21);
		} else if (GameScreen.frameCounter == 1) {
			messageIndex = 196628 + (messageIndex - (196628 - 1)) % 21;
		}
		String _str = GameScreen.getMessageLine(messageIndex);
		// Text after "|" is a footer drawn right-aligned below the wrapped lines of the main text.
		// A separator at index 0 is ignored.
		int _sep = _str.indexOf("|");
		if (_sep > 0) {
			String _footer = _str.substring(_sep + 1);
			_str = _str.substring(0, _sep);
			int _lines = GameScreen.measureText(_str, 126);
			GameScreen.drawText(GameScreen.screenGraphics, _footer, 129, 60 + ((GameScreen.getBarHeight() + GameScreen.getSpacing()) * _lines), 9);
		}
		GameScreen.drawTextBox(GameScreen.screenGraphics, _str, 66, 60, 126, 17);
	}

	public static void drawScrollingBar(int _percent, boolean _showLabel) {
		// _percent fills that share of the 132-pixel width, for example 50 fills 66. Both -1 and 0
		// draw nothing.
		if (_percent != -1) {
			Graphics _g = GameScreen.screenGraphics;
			if (_percent != 0) {
				int _h = GameScreen.barSprite.getFrameHeight(0);
				int _a = (_percent * 132) / 100;
				_g.setColor(0x022EA1);
				// The unfilled part is solid blue from _a rightward. The animated sprite is
				// clipped to the filled width and moves with _a. Its frame goes up by one on each
				// call and wraps at the sprite's frame count.
				_g.fillRect(_a, 142, 132, _h);
				GameScreen.resetClip(_g);
				_g.clipRect(0, 142, _a, _h);
				GameScreen.barSprite.paintAnimFrame(_g, 0, scrollFrame, (-132 + _a) + 66, 142, 0);
				GameScreen.resetClip(_g);
				_g.setColor(0xC17A06);
				_g.fillRect(0, 141, 132, 1);
				_g.fillRect(0, 142 + _h, 132, 1);
				scrollFrame++;
				scrollFrame %= GameScreen.barSprite.getFrameCount(0);
				if (_showLabel) {
					GameScreen.setFont(3);
					GameScreen.setPalette(1);
					GameScreen.drawTextId(_g, 70, 66, 139, 65);
				}
			}
		}
	}

	public static void drawBlinkingPrompt(boolean _highlight) {
		GameScreen.setFont(0);
		// Both blink methods share blinkStartTime and blinkCount. Every 2000 ms a new cycle
		// starts, and the text shows for its first 1000 ms. With _highlight set, even cycles show
		// text 63 instead of 64.
		if (GameScreen.currentTime - blinkStartTime > 2000) {
			blinkStartTime = GameScreen.currentTime;
			blinkCount++;
		}
		int _i = 64;
		if ((blinkCount % 2 == 0) && _highlight) {
			_i = 63;
		}
		if (GameScreen.currentTime - blinkStartTime < 1000) {
			GameScreen.setFont(0);
			GameScreen.drawTextId(GameScreen.screenGraphics, _i, 66, 174, 33);
		}
	}

	public static void drawBlinkingHint() {
		GameScreen.setFont(0);
		if (GameScreen.currentTime - blinkStartTime > 2000) {
			blinkStartTime = GameScreen.currentTime;
			blinkCount++;
		}
		if (GameScreen.currentTime - blinkStartTime < 1000) {
			GameScreen.setFont(0);
			GameScreen.drawTextId(GameScreen.screenGraphics, 64, 66, 164, 33);
		}
	}
}
