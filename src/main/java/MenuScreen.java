/*
 * Runs the main menu as a screen state machine. Key presses move the cursor or queue a screen
 * change, and update() does the rest on each tick. A negative transitionTimer counts up to -1,
 * then setScreen swaps to nextScreen and sets a positive timer, which counts down while the new
 * screen slides in. slideTimer drives the 3D scene's highlight animation the same way, with
 * selectItem taking effect when an outgoing slide reaches -1. draw() picks paint layers by the
 * current screen on a 176x208 canvas, and most of them draw only once transitionTimer is back to
 * 0.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuScreen implements GameScreen {
	// Screen states
	final int SCREEN_MAIN = 0;
	final int SCREEN_OPTIONS = 1;
	final int SCREEN_HELP_MENU = 2;
	final int SCREEN_SCORES = 3;
	final int SCREEN_EXIT = 4;
	final int SCREEN_VOLUME = 5;

	final int SCREEN_CAR_SELECT = 11;
	final int SCREEN_RACE = 12;
	final int SCREEN_HELP = 13;
	final int SCREEN_ABOUT = 14;
	final int SCREEN_HIDDEN = 15;

	// Screen currently showing
	int screen = SCREEN_HIDDEN;
	// Screen to go to
	int nextScreen = SCREEN_MAIN;
	// Screen to go back to
	int prevScreen = SCREEN_HIDDEN;
	// Screen transition timer: > 0 sliding in, < 0 sliding out
	int transitionTimer = 0;
	// Highlight change timer: > 0 sliding in, < 0 sliding out
	int slideTimer = 0;

	final int ROWS = 5;
	final int COLS = 1;
	final int ROW_STEP = 2;
	final int COL_STEP = 3;

	// Cursor index
	int cursor = 0;
	int holdFrames = 0;
	// Length of time to transition between screens
	int transitionFrames = 40, animating = transitionFrames;

	// Length of time to transition between highlight rows
	int slideRange = transitionFrames, slideTarget = 0;

	// Selection highlight timer
	int selectTimer = 0, selectDelay = 2;

	// Frame counter
	int now = 0, startTick = 0;

	final int TRACK_X = 6;
	final int TRACK_Y = 11;

	final int LABEL_Y = TRACK_Y + 2;
	final int LABEL_H = 18;

	final int SEL_W = 11;
	final int SEL_H = 20;
	final int BAR_Y = SEL_H + 1;
	final int BAR_H = 30;

	
	MusicPlayer music;

	int menuOffset = 43;

	MenuScreen(MusicPlayer music) {
		this.music = music;
	}

	public void enter() {
		screen = SCREEN_HIDDEN;
		selectTimer = 0;
		CarScene3D.setPhase(1);
		music.play(1);

		prevScreen = SCREEN_HIDDEN;
		setScreen(SCREEN_MAIN);
	}

	public void onKeyReleased(int keyCode) {

	}

	public void onKeyPressed(int keyCode) {

		// During a transition any key only shortens it. Setting 1 makes the next update finish the
		// slide-in, and -1 makes the next update call setScreen at once.
		if (transitionTimer > 0) {
			transitionTimer = 1;
			return;
		} else if (transitionTimer < 0) {
			transitionTimer = -1;
			return;
		}

		if (screen == SCREEN_MAIN) {
			switch (keyCode) {
			case Canvas.LEFT:
				// Adding ROWS before the modulo keeps the operand non-negative, because Java's %
				// keeps the sign. So cursor 0 wraps to 4 instead of -1.
				cursor = (cursor + ROWS - 1) % ROWS;
				selectTimer = selectDelay;
				break;
			case Canvas.RIGHT:
				cursor = (cursor + 1) % ROWS;
				selectTimer = selectDelay;
				break;
			case Canvas.FIRE:
				// The cursor order 0..4 must match the row order of menuButtonImage, which
				// paintSelector shows as row cursor.
				if (cursor == 0)
					transitionTo(SCREEN_CAR_SELECT);
				else if (cursor == 1)
					transitionTo(SCREEN_OPTIONS);
				else if (cursor == 2)
					transitionTo(SCREEN_HELP_MENU);
				else if (cursor == 3)
					transitionTo(SCREEN_SCORES);
				else if (cursor == 4)
					transitionTo(SCREEN_EXIT);
				break;
			}
		} else if (screen == SCREEN_CAR_SELECT) {
			int idx = cursor;

			switch (keyCode) {
			case Canvas.LEFT:
				// Car choice is not changed here. slideTo starts an outgoing slide, and the cursor
				// moves only when update reaches -1 and calls selectItem. Keys pressed during a
				// running slide are ignored.
				if (slideTimer == 0) {
					slideTo((idx + 3 - 1) % 3);
				}

				break;
			case Canvas.RIGHT:
				if (slideTimer == 0) {
					slideTo((idx + 1) % 3);
				}
				break;
			case Canvas.FIRE:
				// The cursor index becomes the player's car, which BallGame.spawnPucks leaves out
				// when it picks puck cars.
				GameScreen2.selectedCar = cursor;
				transitionTo(SCREEN_RACE);
				break;
			case -7:

				// prevScreen is whatever screen was showing before car select, so this goes back
				// to it.
				transitionTo(prevScreen);
				break;
			}
		} else if (screen == SCREEN_SCORES) {
			// send the player back to the menu
			switch (keyCode) {

			case -7:
				transitionTo(SCREEN_MAIN);
				break;
			}
		} else if (screen == SCREEN_HELP_MENU) {

			switch (keyCode) {
			case Canvas.LEFT:

				cursor = (cursor + 2 - 1) % 2;
				selectTimer = selectDelay;
				break;
			case Canvas.RIGHT:
				cursor = (cursor + 1) % 2;
				selectTimer = selectDelay;
				break;
			case Canvas.FIRE:
				// Help and About are entered with setScreen directly, so there is no slide-out.
				// Both set transitionFrames to 0, so there is no slide-in either.
				if (cursor == 0)
					setScreen(SCREEN_HELP);
				else
					setScreen(SCREEN_ABOUT);
				break;
			case -7:
				transitionTo(SCREEN_MAIN);
				break;
			}
		} else if (screen == SCREEN_OPTIONS) {
			switch (keyCode) {
			case Canvas.FIRE:
				setScreen(SCREEN_VOLUME);
				break;
			case -7:
				transitionTo(SCREEN_MAIN);
				break;
			}

		} else if (screen == SCREEN_HELP) {
			switch (keyCode) {

			case -7:
				setScreen(SCREEN_HELP_MENU);
				break;
			}
		} else if (screen == SCREEN_ABOUT) {
			switch (keyCode) {

			case -7:
				setScreen(SCREEN_HELP_MENU);
				break;
			}
		}
		else if (screen == SCREEN_VOLUME) {
			switch (keyCode) {

			case -7:
				setScreen(SCREEN_OPTIONS);
				break;
			case Canvas.LEFT:
				music.adjustVolume(false);
				break;
			case Canvas.RIGHT:
				music.adjustVolume(true);
				break;
			}

		}
	}

	/**
	 * The negative timer counts up in update, and idx is applied only at -1. This lets the
	 * outgoing animation play first.
	 */
	private void slideTo(int idx) {
		slideTimer = -slideRange;
		slideTarget = idx;
	}

	private void transitionTo(int screen) {
		// After any setScreen, animating is 1 (or 0 on Volume, Help and About). So the outgoing
		// phase lasts at most one tick before update calls setScreen.
		transitionTimer = -animating;
		prevScreen = this.screen;
		nextScreen = screen;
	}

	/**
	 * Sets a positive slideTimer so animateCursor plays the incoming half of the highlight
	 * animation. On car select it also shows the indicator for the chosen car.
	 */
	private void selectItem(int item) {
		cursor = item;
		slideRange = 10;
		switch (screen) {
		case SCREEN_CAR_SELECT:
			slideRange = 10;
			CarScene3D.showIndicator(cursor);
			break;
		}
		slideTimer = slideRange;
	}

	/**
	 * Resets the cursor and the timing defaults on every screen change, then lets each case
	 * override them. transitionTimer is set last so the overrides take effect. Example: Options
	 * reached from Volume gets transitionFrames 0, so no slide-in plays.
	 */
	private void setScreen(int screen) {
		prevScreen = this.screen;
		this.screen = screen;
		transitionFrames = 10;
		animating = 1;
		selectDelay = 2;
		cursor = 0;
		
		CarScene3D.scene.animate(0);
		for (int i = 0; i < CarScene3D.indicators.length; i++) {
			CarScene3D.indicators[i].setOrientation(CarScene3D.orientation[0], 0, 0, 1);
		}
		switch (screen) {
		case SCREEN_MAIN:
			break;
		case SCREEN_OPTIONS:
			if (prevScreen == SCREEN_VOLUME)
				transitionFrames = 0;
			break;
		case SCREEN_HELP_MENU:
			if (prevScreen == SCREEN_HELP || prevScreen == SCREEN_ABOUT)
				transitionFrames = 0;
			break;
		case SCREEN_EXIT:
			GameController.setScreen(3);
			break;
		case SCREEN_VOLUME:
		case SCREEN_HELP:
		case SCREEN_ABOUT:
			transitionFrames = 0;
			animating = 0;
			break;
		case SCREEN_CAR_SELECT:
			selectDelay = 10;
			selectItem(0);
			break;
		case SCREEN_RACE:
			// Show the loading screen, then start the game
			setScreen(SCREEN_HIDDEN);

			GameController.setScreen(GameController.SCREEN_GAMEPLAY);
			break;
		}

		transitionTimer = transitionFrames;
	}

	public void update() {

		now = GameController.tickCount;

		// While sliding in, selectTimer is held at its delay and startTick is reset. This makes
		// the car-select indicator spin start from zero once the screen settles.
		if (transitionTimer > 0) {
			// Transitioning on
			transitionTimer--;
			selectTimer = selectDelay;
			startTick = now;
		} else if (transitionTimer < 0) {
			// Transitioning off
			selectTimer = selectDelay;
			// Reaching -1 triggers the switch instead of reaching 0. This is why onKeyPressed
			// jumps to -1 to skip the slide-out.
			if (transitionTimer >= -1) {
				setScreen(nextScreen);
			} else {
				transitionTimer++;
			}
		} else if (selectTimer > 0) {
			selectTimer--;
		} else if (selectTimer < 0) {
			selectTimer++;
		}

		if (slideTimer > 0) {
			slideTimer--;
		} else if (slideTimer < 0) {
			// Like transitionTimer, the outgoing slide ends at -1 by applying slideTarget.
			// selectItem then starts the incoming half.
			if (slideTimer >= -1) {
				selectItem(slideTarget);
			} else {
				slideTimer++;
			}

		}
		animateCursor();
	}

	private void animateCursor() {
		if (screen != SCREEN_HIDDEN) {
			if (slideTimer > 0) {
				// Frame values are multiples of 159. With slideRange 10, slide-in runs from 11*159
				// (timer 10) to 20*159 (timer 1), ending on the idle frame 3180. Slide-out runs
				// from 21*159 (timer -10) to 30*159 (timer -1).
				CarScene3D.scene.animate((11 + slideRange - slideTimer) * 159);
			} else if (slideTimer < 0) {
				CarScene3D.scene.animate((21 + slideRange + slideTimer) * 159);
			} else {
				CarScene3D.scene.animate(3180);
			}
		}
		if (screen == SCREEN_CAR_SELECT) {
			for (int i = 0; i < CarScene3D.indicators.length; i++) {
				// The indicators spin one degree per tick since startTick, wrapping at 360.
				CarScene3D.indicators[i].setOrientation(CarScene3D.orientation[0] + (now - startTick) % 360, 0, 0, 1);
			}
		} else {

			slideTarget = cursor;

			// Outside car select, every 200th tick replays the highlight animation onto the
			// current cursor. At -1, one tick before update applies it, a random one of the three
			// indicators is shown.
			if (now % 200 == 0) {
				slideRange = 10;
				slideTimer = -slideRange;
			}

			if (slideTimer == -1)
				CarScene3D.showIndicator(GeometryUtil.nextRandom(3));

		}
	}
	public void draw(Graphics g) {

		if (screen != SCREEN_HIDDEN)
			CarScene3D.render(g);
		
		switch (screen) {
		case SCREEN_MAIN:
			paintGround(g);
			paintItems(g);
			paintSelector(g);
			paintFooter(g, 0);
			break;
		case SCREEN_OPTIONS:
		case SCREEN_HELP_MENU:
		case SCREEN_CAR_SELECT:
			paintGround(g);
			paintItems(g);
			paintSelector(g);
			paintFooter(g, 2);
			break;
		case SCREEN_SCORES:
			paintGround(g);
			paintItems(g);
			paintScore(g);
			paintFooter(g, 1);
			break;
		case SCREEN_VOLUME:
			paintGround(g);
			paintItems(g);
			paintMeter(g);
			paintFooter(g, 1);
			break;
		case SCREEN_HELP:
			paintHelp(g);
			paintFooter(g, 1);
			break;
		case SCREEN_ABOUT:
			paintAbout(g);
			paintFooter(g, 1);
			break;
		case SCREEN_HIDDEN:
			g.setColor(0, 0, 0);
			// The hidden state covers the whole 176x208 screen and shows only the loading image in
			// the bottom-right corner.
			g.fillRect(0, 0, 176, 208);
			g.drawImage(UiRenderer.loadingImage, 176, 208,
					Graphics.BOTTOM | Graphics.RIGHT);
			break;
		}
	}

	private void paintHelp(Graphics g) {
		int y = 0;
		// Four tiles 59 pixels apart cover 236 pixels, which is enough for the 208-pixel screen
		// height.
		for (int i = 0; i < 4; i++) {
			g.drawImage(UiRenderer.backgroundImage01, 0, y, Graphics.TOP | Graphics.LEFT);
			y += 59;
		}
		
		final int pad = 13;
		g.drawImage(UiRenderer.barImage01, 0, 0, Graphics.TOP | Graphics.LEFT);
		// titleImage and the button images hold 9-pixel label rows. A 9-pixel clip shows just one
		// row.
		g.setClip(0, pad, 176, 9);
		g.drawImage(UiRenderer.titleImage, 88, -5, Graphics.TOP | Graphics.HCENTER);
		g.setClip(0, 0, 176, 208);

		int barY = 31;
		g.drawImage(UiRenderer.barImage02, 0, barY, Graphics.TOP | Graphics.LEFT);
		int offset = 3;
		g.setClip(0, barY + offset, 176, 9);
		g.drawImage(UiRenderer.helpButtonImage, 88, barY + offset, Graphics.TOP | Graphics.HCENTER);
		g.setClip(0, 0, 176, 208);

		g.drawImage(UiRenderer.instructionImage, 88, 198, Graphics.BOTTOM | Graphics.HCENTER);

	}
	
	private void paintAbout(Graphics g) {
		int y = 0;
		for (int i = 0; i < 4; i++) {
			g.drawImage(UiRenderer.backgroundImage01, 0, y, Graphics.TOP | Graphics.LEFT);
			y += 59;
		}

		final int pad = 13;
		g.drawImage(UiRenderer.barImage01, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, pad, 176, 9);
		g.drawImage(UiRenderer.titleImage, 88, -5, Graphics.TOP | Graphics.HCENTER);
		g.setClip(0, 0, 176, 208);

		int barY = 31;
		g.drawImage(UiRenderer.barImage02, 0, barY, Graphics.TOP | Graphics.LEFT);
		int offset = 3;

		g.setClip(0, barY + offset, 176, 9);
		// Drawing 9 pixels higher shows the next label row, the same row the help menu shows for
		// cursor 1.
		g.drawImage(UiRenderer.helpButtonImage, 88, barY + offset - 9, Graphics.TOP | Graphics.HCENTER);
		g.setClip(0, 0, 176, 208);

		g.drawImage(UiRenderer.aboutImage, 88, 70, Graphics.TOP | Graphics.HCENTER);

		g.drawImage(UiRenderer.logoImage, 63, 114, Graphics.TOP | Graphics.LEFT);

	}
	
	private void paintScore(Graphics g) {

		if (transitionTimer == 0) {
			
			int n = 1;
			int stamp = (int) (GameScreen2.bestScore / 144.0F);

			// Counts the decimal digits of the shown score. For example 1234 becomes 123, 12, 1,
			// then 0, which gives n = 4. Values below 10, including 0, keep n = 1.
			while (( stamp /= 10) > 0) {
				n++;
			}
			
			UiRenderer.drawNumber(g, (int) (GameScreen2.bestScore / 144.0F), n,
					88 - ( UiRenderer.digitSpacings[0] * n) / 2, 173, 0);
			g.drawImage(UiRenderer.kmImage, 88 + (UiRenderer.digitSpacings[0] * n) / 2 + 5, 175,
					Graphics.TOP | Graphics.LEFT);
		}
	}
	
	private void paintGround(Graphics g) {
		
		g.drawImage(UiRenderer.backgroundImage01, 0, 208, Graphics.BOTTOM | Graphics.LEFT);

		g.drawImage(UiRenderer.barImage01, 0, 139, Graphics.TOP | Graphics.LEFT);

	}
	
	private void paintItems(Graphics g) {
		int[] pos = {0, 153};
			
		int clipBot = 9;
		
		// Title row for the current screen and for the previous one
		int[] rows = {-1, -1};
		int screenMidX = 88;
		
		// Index 0 is the current screen and index 1 the previous one. Screens missing from the
		// switch keep row -1, so no previous title is drawn for them.
		for (int i = 0; i < 2; i++) {
			
			int j = screen;
			if (i == 1) {
				j = prevScreen;
			}
			switch (j) {
			case SCREEN_MAIN:
				rows[i] = 0;
				break;
			case SCREEN_OPTIONS:
				rows[i] = 1;
				break;
			case SCREEN_HELP_MENU:
				rows[i] = 2;
				break;
			case SCREEN_SCORES:
				rows[i] = 4;
				break;
			case SCREEN_CAR_SELECT:
				rows[i] = 3;
				break;
			case SCREEN_VOLUME:
				rows[i] = 1;
				break;
			}
		}
		int offset = 0;
		if (transitionTimer > 0) {
			// With transitionFrames 10 this equals transitionTimer. At 10 the offset is -176 and
			// at 5 it is -88, so the new title slides in from the left while the previous one,
			// drawn 176 further right, is pushed off to the right.
			int timer = transitionTimer - transitionFrames + 10;
			if (timer <= 10 && timer> 0)
				offset = -176 * (timer) / 10;
			
		} else if (transitionTimer < 0) {
			offset = 0;
		}
		g.setClip(0, pos[1], 176, clipBot);

		// Shifting the strip up by row*9 brings the chosen row into the clipped band at y 153.
		g.drawImage(UiRenderer.titleImage, offset + screenMidX, pos[1] - rows[0] * clipBot, Graphics.TOP | Graphics.HCENTER);

		if (rows[1] != -1) {
			offset += 176;
			g.drawImage(UiRenderer.titleImage, offset + screenMidX, pos[1] - rows[1] * clipBot, Graphics.TOP | Graphics.HCENTER);
		}
		g.setClip(0, 0, 176, 208);
	}

	private void paintSelector(Graphics g) {
		int[] pos = { 0, 171 };
		int clipBot = 9;
		
		int offset = 0;
		int screenMidX = 88 + offset;
		
		Image menuImage = null;
		
		int x = pos[0];
		g.drawImage(UiRenderer.barImage02, screenMidX + x, pos[1], Graphics.TOP | Graphics.HCENTER);
		
		
		if (transitionTimer == 0) {
			switch (screen) {

			case SCREEN_MAIN:
				menuImage = UiRenderer.menuButtonImage;
				break;
			case SCREEN_OPTIONS:
				menuImage = UiRenderer.optionsButtonImage;
				break;
			case SCREEN_HELP_MENU:
				menuImage = UiRenderer.helpButtonImage;
				break;
			case SCREEN_CAR_SELECT:

				menuImage = UiRenderer.carSelectButtonImage;
				
				break;

			}
			
			if (menuImage != null) {
			
				// Options has one item, so it shows no arrows.
				if (screen != SCREEN_OPTIONS) {
					UiRenderer.drawArrow(g, 26 + pos[0], pos[1] + 2, 0);
					UiRenderer.drawArrow(g, 143 + pos[0], pos[1] + 2, 1);
				}
				
				g.setClip(0, pos[1] + 3, 176, clipBot);
				g.drawImage(menuImage, screenMidX, pos[1] + 3 - cursor * clipBot, Graphics.TOP | Graphics.HCENTER);
				g.setClip(0, 0, 176, 208);
			}
		}

	}

	private void paintFooter(Graphics g, int mode) {

		// mode 0 omits the back image, mode 1 omits ok, and mode 2 draws both.
		int backScreen = 0, okScreen = 1;
		int y = 208 - 14;
		if (transitionTimer == 0) {
			if(mode != backScreen)
				g.drawImage(UiRenderer.backImage, 176, y, Graphics.TOP | Graphics.RIGHT);
			if(mode != okScreen)
				g.drawImage(UiRenderer.okImage, 88, y, Graphics.TOP | Graphics.HCENTER);
			
		}
	}
	
	private void paintMeter(Graphics g) {
		int[] pos = { 0, 189 };
		
		int clipBot = 9;
		int offset = 0;

		g.drawImage(UiRenderer.barImage02, offset + pos[0] + 88, pos[1], Graphics.TOP | Graphics.HCENTER);
		
		UiRenderer.drawArrow(g, 26 + pos[0] + offset, pos[1] + 2, 0);
		UiRenderer.drawArrow(g, 143 + pos[0] + offset, pos[1] + 2, 1);
		
		int y = pos[1] + 3;
		int clip = 6;
		int sep = 8;
		int x = pos[0] + 44 + offset;
		for (int i = 0; i < 10; i++) {
			
			// Each of the 10 cells is clipped to 6 pixels wide, 8 pixels apart. volumeImage holds
			// a lit and an unlit half side by side, and drawing it 6 pixels left shows the unlit
			// half.
			g.setClip(x, 0, clip, 208);
			// Cell i is lit when i*10 is below the volume. For example, volume 35 lights cells 0
			// to 3.
			if (i * 10 < MusicPlayer.volume) {
				g.drawImage(UiRenderer.volumeImage, x, y, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(UiRenderer.volumeImage, x - clip, y, Graphics.TOP | Graphics.LEFT);
			}
			x += sep;
		}
		g.setClip(0, 174, 176, clipBot);
		g.drawImage(UiRenderer.optionsButtonImage, 88, 174, Graphics.TOP | Graphics.HCENTER);
		g.setClip(0, 0, 176, 208);
	}
}
