/*
 * Runs one race session as a tick-driven state machine. update counts ticksLeft down, advances
 * BallGame according to the current state and moves to the next state when the timer expires. draw
 * renders the 3D scene through CarScene3D and then the HUD or menu for the current state. setState
 * records the previous state, clears the menu selection and loads a per-state duration into
 * ticksLeft, and the paint methods use the ratio ticksLeft/stateDuration to slide their images in
 * or out. The key handlers only set flags, which update turns into hold counts passed to
 * BallGame.applyInput.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏流程屏幕
 */
class GameScreen2 implements GameScreen {
    /**
     * 状态 state当前状态 nextState下一状态 prevState前个状态
     * 倒计时：0  游戏中：1  成绩展示：2  暂停菜单：3  音量：4  确认退出：5  收尾：6  载入：7  游戏结果：8  退出：9  开场：10
     */
    static int prevState = 0;
    static int state = 0;
    /**
     * Target used when ticksLeft is negative: update counts it up and calls setState(nextState)
     * once it reaches -1.
     */
    static int nextState = 0;
    /**
     * 游戏虚拟键状态
     * 前=0  后=1  左=2  右=3  跳=4
     */
    boolean[] keyHeld = {false, false, false, false, false};//是否持续按着
    /**
     * Set by onKeyReleased and cleared by the next update, which uses it to tell a long hold from
     * a tap.
     */
    boolean[] keyReleased = {false, false, false, false, false};
    /**
     * Number of ticks each key has been held; it is -1 for one tick after a release that followed
     * a hold of more than 2 ticks.
     */
    int[] keyHoldTicks = {0, 0, 0, 0, 0};
    int ticksLeft = 30;
    int stateDuration = 30;
    /**
     * 结果画面显示的距离
     */
    float score = 0.0f;
    static int selectedCar = 0;//选中的车
    int startFrame = 0;
    int selection = 0;//菜单选择项
    int loadProgress = 0;
	static long startTime = 0;
	/**
	 * Time the pause menu was opened; used to push the round start forward by the length of the
	 * pause.
	 */
	static long pressTime = 0;
	static int flashTicks = 0;
	/**
	 * Static, so the best distance persists across sessions and decides when the new-record image
	 * shows.
	 */
	static float bestScore = 0.0f;
	
	int frame = 0;
	int elapsed = 0;
	int prevEvent = 0;
	MusicPlayer music;
	GameScreen2(MusicPlayer musicPlayer) {
		music = musicPlayer;
	}

	/**
	 * Runs the load state, then the intro. Nothing here reads loadProgress back; 7
	 * and 10 are set back to back, so the loading screen is never drawn by a frame from here.
	 */
	public void enter() {
		setState(7);
		/**
		 * 加载资源
		 */
		Kart.playerCarIndex = selectedCar;
		BallGame.reset(0);
		loadProgress = 30;
		CarScene3D.setPhase(2);// 第一次出现3D
		loadProgress = 60;
		loadProgress = 100;
		setState(10);
	}
	public void onKeyReleased(int key) {
		switch (key) {
		case Canvas.DOWN:// 后
			keyHeld[1] = false;
			keyReleased[1] = true;
			break;
		case Canvas.RIGHT:// 右
			keyHeld[3] = false;
			keyReleased[3] = true;
			break;
		case Canvas.LEFT:// 左
			keyHeld[2] = false;
			keyReleased[2] = true;
			break;
		case Canvas.UP:// 前
			keyHeld[0] = false;
			keyReleased[0] = true;
			break;
		}
	}

	public void onKeyPressed(int key) {
		switch (state) {
		/**
		 * 菜单
		 */

		case 3:
			switch (key) {
			case Canvas.UP:
				// Adding 2 modulo 3 moves up with wrap-around, e.g. 0 becomes 2.
				selection = (selection + 2) % 3;
				break;
			case Canvas.DOWN:
				selection = (selection + 1) % 3;
				break;
			case Canvas.FIRE:
				if (selection == 0)
				{
					// 暂停的时间不计入本局
					BallGame.roundStartMs += System.currentTimeMillis() - pressTime;
					setState(1); 
				}
				else if (selection == 1) 
				{ 
					setState(4); 
				}
				else if (selection == 2) 
				{ 
					setState(5); 
				}
				break;
			}
			break;

		case 5: // 确认退出
			switch (key) {
			case Canvas.FIRE:
				// setState clears selection, so the confirm dialog opens on option 0, which leads
				// to the exit fade of state 9.
				if (selection == 0) setState(9);
				else setState(3);
				break;
			case Canvas.UP:
			case Canvas.DOWN:
				// Toggles between 0 and 1.
				selection = 1 - selection;
				break;
			}
			break;

		case 4: // 音量
			switch (key) {
			case Canvas.RIGHT:
				if (selection == 0) music.adjustVolume(true);
				break;
			case Canvas.LEFT:
				if (selection == 0) music.adjustVolume(false);
				break;
			case Canvas.FIRE:
			// Key code -7 returns to the pause menu the same way FIRE does.
			case -7:
				setState(3);
				break;
			}
			break;

		/**
		 * 游戏中
		 */

		case 1:
			switch (key) {
			case -7:// 切换菜单
				pressTime = System.currentTimeMillis();
				setState(3);
				break;
			case Canvas.UP:// 前
				keyHeld[0] = true;
				break;
			case Canvas.RIGHT:// 右
				keyHeld[3] = true;
				break;
			case Canvas.LEFT:// 左
				keyHeld[2] = true;
				break;
			case Canvas.DOWN:// 后
				keyHeld[1] = true;
				break;
			}
			break;

		case 2:
			// The record screen ignores keys until its 30-tick slide-in has finished.
			if (ticksLeft == 0) setState(9);
			break;

		case 8:
			switch (key) {
			case Canvas.FIRE: 
				// The first FIRE skips the count-up animation by setting score to the final
				// progress; a FIRE after that moves to the record screen.
				if (score < BallGame.progress) {
					score = BallGame.progress;
				} else {
					setState(2);
					break; 
				}
			}
			break;
		}
	}

	public void draw(Graphics g) {
		/**
		 * 载入状态下不需要3D渲染
		 */
		if (state != 7) {
			CarScene3D.render(g);
			g.setColor(0x808080);
		}
		switch (state) {
		case 3:
		case 4:
		case 5:
			paintMenu(g); 
			break;

		case 2:
			paintRecord(g); 
			break;

		case 6:
			paintTimer(g);
			paintGauge(g);
			break;

		case 0: 
			paintTimer(g);
			paintGauge(g);
			// The 32-pixel clip band at y=88 shows a single slice of titleImage2: drawn at y=88 it
			// shows image rows 0-31, at y=56 rows 32-63 and at y=-8 rows 96-127.
			g.setClip(0, 88, 176, 32);
			g.drawImage(UiRenderer.titleImage2, 88, 88, Graphics.HCENTER | Graphics.TOP);
			break;

		case 1:
			paintTimer(g);
			paintGauge(g);
			// Only during the first 10 ticks of racing that follow the countdown.
			if (ticksLeft > 0 && prevState == 0) {
				g.setClip(0, 88, 176, 32);
				g.drawImage(UiRenderer.titleImage2, 88, 56, Graphics.HCENTER | Graphics.TOP);
			}
			// Blinks on even frames while flashTicks counts down.
			if (flashTicks > 0 && frame % 2 == 0) {
				g.setClip(0, 88, 176, 32);
				g.drawImage(UiRenderer.titleImage2, 88, -8, Graphics.HCENTER | Graphics.TOP);
			}
			g.setClip(0, 0, 176, 208);
			break;

		case 8:
			paintResult(g); 
			break;

		case 7: 
			g.setColor(0,0,0);
			g.fillRect(0,0,176,208);
			g.drawImage(UiRenderer.loadingImage, 176, 208, Graphics.RIGHT | Graphics.BOTTOM);
			break;

		case 10:
			// The intro covers the screen with the loading image for its first 10 ticks (ticksLeft
			// 60 down to 51).
			if (ticksLeft > stateDuration - 10) { 
				g.setColor(0,0,0);
				g.fillRect(0,0,176,208);
				g.drawImage(UiRenderer.loadingImage, 176, 208, Graphics.RIGHT | Graphics.BOTTOM);
			}
			break;
		}
	}

	public void update() {
		frame = GameController.tickCount;
		/**
		 * 更新总计时 ticksLeft
		 */
		if (ticksLeft > 0) {
			ticksLeft--;
		} else if (ticksLeft < 0) {
			if (ticksLeft >= -1) {
				setState(nextState);
			} else { 
				ticksLeft++;
			}
		}
		/**
		 * 更新按键
		 * 按着数++，松开归零
		 */
		for (int i = 0; i < keyHeld.length; i++) {
			if (keyHeld[i]) { 
				keyHoldTicks[i]++; 
			}
			else {
				if (keyReleased[i]) {
					keyReleased[i] = false;
					// Example: a key held for 5 ticks reads 5, then -1 on the update after its
					// release, then 0; a tap of 1 or 2 ticks goes straight to 0.
					if (keyHoldTicks[i] > 2) { 
						keyHoldTicks[i] = -1; 
					}
					else { 
						keyHoldTicks[i] = 0; 
					}
				}
				else 
				{ 
					keyHoldTicks[i] = 0; 
				}
			}
		}
		if (flashTicks > 0) { 
			flashTicks--; 
		}

		switch (state) {
		case 0:
			CarScene3D.setLightIntensity(1.0f);
			BallGame.tick(1);
			// The 30-tick countdown ends by starting the round in BallGame and switching to the
			// race state.
			if (ticksLeft <= 0) {
				startTime = System.currentTimeMillis();
				BallGame.startRound();
				BallGame.advance();
				setState(1);
			}
			break;

		case 1:
			BallGame.tick(0);
			BallGame.applyInput(keyHoldTicks);
			break;

		case 6:
			BallGame.tick(2);
			score = 0;
			if (ticksLeft <= 0) setState(8); 
			break;

		case 8:
			BallGame.tick(2);
			// The result screen slides in for 10 ticks; after that the score adds progress/20 per
			// tick and reaches the final value after about 20 ticks.
			if (ticksLeft == 1) startFrame = frame;
			if (ticksLeft == 0) {
				score += BallGame.progress / 20.0f;
				if (score >= BallGame.progress) {
					score = BallGame.progress;
					// A new best is stored here, so a later tick no longer passes this test and
					// the music plays only once.
					if (BallGame.progress > bestScore) {
						bestScore = BallGame.progress;
						music.play(2);
					}
				}
			}
			break;

		case 2:
		case 3:
		case 4:
		case 5: 
		case 7:
			break;

		case 9:
			if (ticksLeft > 0) { 
				// Fades the lights out over 30 ticks, e.g. ticksLeft 15 gives intensity 0.5, and
				// then leaves for the menu screen.
				CarScene3D.setLightIntensity((float)ticksLeft / stateDuration);
			}
			else {
				GameController.setScreen(GameController.SCREEN_MENU);
			}
			break;

		case 10: 
			BallGame.tick(1);
			// With t = stateDuration - ticksLeft running from 0 to 60, the background is attached
			// at t=10 and the lights rise from 0.05 at t=11 to 1.0 at t=30.
			if ((stateDuration - ticksLeft) <= 30) {
				if ((stateDuration - ticksLeft) == 10) {
					CarScene3D.scene.setBackground(CarScene3D.background);
				}
				if ((stateDuration - ticksLeft) > 10) {
					CarScene3D.setLightIntensity((stateDuration - ticksLeft - 10)/20.0f);
				}
			}
			if ((stateDuration - ticksLeft) <= 20) {
				Kart.cameraDistOverride = -1.0f;
			}
			else {
				// After t=20 the camera distance override grows linearly with t, e.g. 0.2 +
				// cameraOffsetLimit * 0.5 at t=30.
				Kart.cameraDistOverride = 0.2f + Kart.cameraOffsetLimit * (stateDuration - ticksLeft)/stateDuration;
			}
			/**
			 * 进入游戏
			 */
			if (ticksLeft <= 0) {
				flashTicks = 0;
				setState(0);
			}
			break;

		default:
			BallGame.tick(2);
			break;
		}
	}

	private void paintResult(Graphics g) {
		int ox = 88;
		int oy = 105;
		// The panel slides in from the left over 10 ticks: at ticksLeft 10, ox is 88 - 176 = -88,
		// and at ticksLeft 0 it is centred at 88.
		if (ticksLeft > 0) ox -= 176 * ticksLeft / stateDuration;
		
		g.drawImage(UiRenderer.submenuImage, ox , oy, Graphics.HCENTER | Graphics.TOP);
		if (score >= BallGame.progress && BallGame.progress >= bestScore) {
			if (frame % 3 == 0) {
				g.drawImage(UiRenderer.newRecordImage, ox, oy + 8, Graphics.HCENTER | Graphics.TOP);
			}
		}
		// Distance is shown as progress/144. The loop counts its digits, e.g. 1234 gives 4, so the
		// number can be right-aligned to end at ox.
		int num = (int)(score / 144.0f);
		int digits = 1;
		while ((num /= 10) > 0) digits++;
		UiRenderer.drawNumber(g, (int)(score / 144.0f),digits, ox - UiRenderer.digitSpacings[0] * digits, oy + 20, 0);
		g.drawImage(UiRenderer.kmImage, ox + 5, oy + 23, Graphics.TOP | Graphics.LEFT);
	}

	private void paintRecord(Graphics g) {
		int[] pos = { 88, 70 } ;
		int lift = 32;
		// The title drops from y = 70 - 102 = -32 at the start to y = 70 when ticksLeft reaches 0;
		// the clip and the -64 offset show image rows 64-95.
		if (ticksLeft > 0) pos[1] -= (pos[1] + lift) * ticksLeft / stateDuration;
		g.setClip(0, pos[1]  , 176, lift);
		g.drawImage(UiRenderer.titleImage2, pos[0] , pos[1] - lift * 2, Graphics.HCENTER | Graphics.TOP);
		g.setClip(0, 0, 176, 208);
		
		pos[1] = 105;
		g.drawImage(UiRenderer.submenuImage, pos[0], pos[1], Graphics.HCENTER | Graphics.TOP);
		int num = (int)(BallGame.progress / 144.0f);
		int digits = 1;
		while ((num /= 10) > 0) digits++;
		UiRenderer.drawNumber(g, (int)(BallGame.progress / 144.0f),digits, pos[0] - UiRenderer.digitSpacings[0] * digits, pos[1] + 20, 0);
		g.drawImage(UiRenderer.kmImage, pos[0] + 5, pos[1] + 23, Graphics.TOP | Graphics.LEFT);
	}

	private void paintTimer(Graphics g) {
		int lift = 22;
		int offsetY = 5;
		int[] drop = { 0, 0 } ;
		int[] pos = { 70, offsetY } ;
		// In the countdown, swell runs from 10 at ticksLeft 30 down to 1 at ticksLeft 21, so the
		// timer slides from 22 pixels above its place to its place. During the finish state it
		// slides back up over the last 10 ticks.
		int swell = ticksLeft - stateDuration + 10;
		if (state == 6) {
			if (ticksLeft >= 0 && ticksLeft <= 10) drop[1] = -lift +ticksLeft * lift /10;
		} else if (state == 0) {
			if (swell > 0 && swell <= 10) drop[1] = -swell * lift /10;
		}
		// The timer shows whole seconds; at 10 seconds or less the race state blinks it, drawing
		// it on every third frame in style 2.
		if (BallGame.timeLeftMs > 10000) {
			UiRenderer.drawNumber(g, (int)( BallGame.timeLeftMs) / 1000 , 2, drop[0] + pos[0], drop[1] + pos[1] , 3);
		}
		else if (state == 1){
				// 剩余时间不多时闪烁
				if ( frame % 3 == 0) {
					UiRenderer.drawNumber(g, (int)(BallGame.timeLeftMs) / 1000 , 2, drop[0] + pos[0], drop[1] + pos[1] , 2);
				}
			}
		else {
			UiRenderer.drawNumber(g, (int)(BallGame.timeLeftMs) / 1000, 2, drop[0] + pos[0], drop[1] + pos[1] , 2);
		}
	}
	

	private void paintGauge(Graphics g) {
		int meterHeight = 55;
		int[] pos = { 176, 208 };
		int swell = ticksLeft - stateDuration + 10;
		if (state == 6) {
			// The gauge slides down off the screen by up to meterHeight pixels during finishing
			// and slides up into place during the countdown, mirroring paintTimer.
			if (ticksLeft >= 0 && ticksLeft <= 10) pos[1] += (10 - ticksLeft) * meterHeight / 10;
		} 
		else if (state == 0) {
			if (swell > 0 && swell <= 10) pos[1] += swell * meterHeight / 10;
		}
		g.drawImage(UiRenderer.speedometerImage, pos[0] + 2 , pos[1] + 9, Graphics.RIGHT | Graphics.BOTTOM);
		float[] vec = { 1, 0 } ;
		// The needle sweeps 225 degrees: throttleRatio 1 points along +x and 0 is 225 degrees away.
		float angle = 225 * (1.0f - BallGame.ball.throttleRatio) ;
		GeometryUtil.rotate2(vec, angle);
		g.setColor(0xc9, 0xab, 0x0b);
		int[] center = { pos[0] - 27, pos[1] - 20 } ;
		int radius = 22 ;
		int speed = (int)(BallGame.ball.forwardSpeed * 0.25f);
		// The y component is subtracted because screen y grows downward.
		g.drawLine(center[0], center[1], center[0] + (int)(radius * vec[0]), center[1] - (int)(radius * vec[1]));
		int speedW =  3;
		UiRenderer.drawNumber(g,speed, speedW,pos[0] - 36, pos[1] - 24, 1);
		int scoreW = (int)(BallGame.progress / 144.0f);
		int digits = 1;
		while ((scoreW /= 10) > 0) digits++;
		int ox = 12;
		UiRenderer.drawNumber(g, (int)(BallGame.progress / 144.0f),digits, ox, pos[1] - 20, 0);
		g.drawImage(UiRenderer.kmImage, ox + UiRenderer.digitSpacings[0] * digits + 5, pos[1] - 17, Graphics.TOP | Graphics.LEFT);
	}
	private void paintMenu(Graphics g) {
		int[] pos = { 88, 45 } ;
		int space = 19;
		int[] drop = { 88, pos[1] + 44 } ;
		int lift = 9;
		g.drawImage(UiRenderer.helpBoxImage, pos[0], pos[1], Graphics.HCENTER | Graphics.TOP);
		switch (state) {
		case 3: {
			for (int i = 0; i < 3; i++) { 
				if (i == selection)
				{ 
					g.drawImage(UiRenderer.selectorImage, drop[0], drop[1] , Graphics.HCENTER | Graphics.VCENTER);
				}
				// Each 9-pixel clip band shows the i-th 9-pixel strip of submenuButtonImage, so
				// one image holds all three labels.
				g.setClip(0, drop[1] - lift / 2, 176, lift);
				g.drawImage(UiRenderer.submenuButtonImage, drop[0], drop[1] - lift / 2 - i * lift, Graphics.HCENTER | Graphics.TOP);
				drop[1] += space; 
				g.setClip(0, 0, 176, 208); 
				}
			}
			break;

		case 4: {
			g.setClip(0, drop[1] - lift / 2, 176, lift);
			g.drawImage(UiRenderer.optionsButtonImage, drop[0], drop[1] - lift / 2, Graphics.HCENTER | Graphics.TOP);
			drop[1] += space;
			g.setClip(0, 0, 176, 208);
			g.drawImage(UiRenderer.selectorImage, drop[0], drop[1] , Graphics.HCENTER | Graphics.VCENTER);
			int step= 6;
			int space1 = 8;
			int ix = drop[0] - 40;
			int iy = drop[1] - step / 2 -1;
			UiRenderer.drawArrow(g, ix - 8 - space1 , drop[1] - 5, 0);
			UiRenderer.drawArrow(g, ix + 80 + space1, drop[1] - 5, 1);
			// 音量条共10格，每格10
			for (int i = 0; i < 10; i++) { 
				g.setClip(ix, 0, step, 208);
				// Example: a volume of 35 fills cells 0 to 3. A filled cell shows the left 6
				// pixels of volumeImage, and an empty cell is drawn shifted left by one step so
				// the next strip shows instead.
				if (i * 10 < MusicPlayer.volume) {
					g.drawImage(UiRenderer.volumeImage, ix, iy, Graphics.TOP | Graphics.LEFT);
				} else {
					g.drawImage(UiRenderer.volumeImage, ix - step, iy, Graphics.TOP | Graphics.LEFT);
				}
				ix += space1;
			}
			} 
			break;
		
		case 5: {
			for (int i = 0; i < 2; i++) { 
				if (i == selection)
				{ 
					g.drawImage(UiRenderer.selectorImage, drop[0], drop[1] , Graphics.HCENTER | Graphics.VCENTER);
				}
				g.setClip(0, drop[1] - lift / 2, 176, lift);
				g.drawImage(UiRenderer.yesNoImage, drop[0], drop[1] - lift / 2 - i * lift, Graphics.HCENTER | Graphics.TOP);
				g.setClip(0, 0, 176, 208);
				drop[1] += space;
			}
		} 
			break;
		}
		g.setClip(0, 0, 176, 208);
	}
	/**
	 * Every state starts with a duration of 30 and selection 0 unless the switch changes them. The
	 * menu states get 0, so their timer never runs, and ticksLeft is loaded last from the final
	 * duration.
	 */
	public void setState(int s) {
		prevState = state;
		state = s;
		stateDuration = 30;
		selection = 0;
		switch (state) {
		case 0:
			stateDuration = 30;
			break;
		case 1:
			stateDuration = 10; 
			break;
		case 2:
			music.play(3); 
			break;
		case 3: case 4: case 5:
			stateDuration = 0;
			break;
		case 6: 
			stateDuration = 30;
			break;
		case 7:
			elapsed = 0;
			loadProgress = 0;
			break;
		case 8: 
			stateDuration = 10;
			score = 0;
			break;
		case 10: 
			stateDuration = 60; 
			break;
		}
		ticksLeft = stateDuration;
	}
}
