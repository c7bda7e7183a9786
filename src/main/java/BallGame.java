class BallGame {

	static Kart[] balls;
	static Slider[] pucks;
	static Kart ball;
	static Track track;

	/**
	 * Only 0 and 1 are ever assigned here; reset sets it to 1 for the single-kart mode.
	 */
	static int stage = 0;

	/**
	 * Smallest positive float, so the epsilon*2 branch in collide only runs when both box radii
	 * are essentially zero.
	 */
	static float epsilon = Float.MIN_VALUE;

	// Distance between adjacent track segments
	static final float spacing = Track.table[0][0];
	// Distance ahead of the kart where puck placement starts
	static final float scaledSpacing = Track.table[0][0] * Track.segmentCount;

	// Number of pucks on the track
	static int puckCount = 6;
	// Most pucks placed side by side at the same x
	static int maxChain = 2;

	/**
	 * Times are wall-clock milliseconds from System.currentTimeMillis, not frame counts.
	 */
	static long roundLengthMs = 0, timeLeftMs = 0, roundStartMs = 0;
	static float progress = 0;
	static float startX = 0, finishX = 0;
	static int milestones = 0;
	/**
	 * Grows by 62.5 at every milestone, so each stretch to the next finish line is longer than the
	 * last.
	 */
	static float stepWidth = 625f;
	static float lastX = 0f;
	static int selectedPuck = 0;

	// Lanes already taken at the current x
	static int[] recentLanes = new int[6];
	static int recentCount = 0;

	// Set while the segment ahead is flagged, so the flag triggers only once
	static boolean spawning = false;

	// Called once at start of a new game
	public static void reset(int mode) {
		// Any other mode only runs the collection below and leaves all state as it was.
		if (mode == 0) {
			// A single kart on a new track
			track = new Track(0);

			balls = new Kart[1];
			balls[0] = new Kart(GameScreen2.selectedCar);
			ball = balls[0];
			stage = 1;
			// Starts the kart already moving along x.
			ball.velocity[0] = 200f;

			// Pucks must exist before the first tick, which calls apply on every puck.
			spawnPucks();

			for (int i = 0; i < balls.length; i++) {
				balls[i].update();
				balls[i].applyTransform();
			}

			timeLeftMs = 60000;
			progress = 0;
		}
		// Runs for every mode, freeing the previous game's objects before play starts.
		System.gc();
	}

	// Creates the initial set of puck sprites
	static void spawnPucks() {
		pucks = new Slider[puckCount];

		int[] shuffled = new int[puckCount];

		// Car indices, skipping the player's own car
		int k = 0;
		// i is stepped back when k hits the player's car, so k ends one past puckCount and the
		// player's car index never appears. Example: selectedCar 2, puckCount 6 gives 0,1,3,4,5,6.
		for (int i = 0; i < puckCount; i++) {
			if (k == GameScreen2.selectedCar) {
				i--;
			} else {
				shuffled[i] = k;
			}
			k++;
		}

		// Shuffle so pucks do not spawn in a fixed order
		GeometryUtil.shuffle(shuffled);

		for (int i = 0; i < puckCount; i++) {
			pucks[i] = new Slider(CarScene3D.carGroups[shuffled[i]], 0, shuffled[i] % CarScene3D.carNodeIds.length);
			// Far behind the kart, so checkPucks recycles the puck on its first pass.
			pucks[i].position[0] = -10000f;
			pucks[i].step();
			pucks[i].apply();
		}
	}

	// Starts the timed round
	static void startRound() {
		stepWidth = 625f;
		roundLengthMs = 60000;
		timeLeftMs = roundLengthMs;
		roundStartMs = System.currentTimeMillis();
		// Example: at fps 1 this is 30, so finishX lies 625*30/2 = 9375 units ahead.
		float framesPerSecond = 30f * GameCanvas.fps;
		startX = ball.position[0];
		finishX = ball.position[0] + stepWidth * framesPerSecond / 2f;
		milestones = 0;
		CarScene3D.pivot.setTranslation(finishX, CarScene3D.pivotPosition[1], CarScene3D.pivotPosition[2]);
	}

	// Places all pucks ahead of the kart
	static void advance() {
		// Placement starts this far ahead so new pucks appear beyond the visible segments.
		lastX = ball.position[0] + scaledSpacing;

		for (int i = 0; i < puckCount; i++) {
			pucks[i].setVisible(true);

			placePuck(i);
		}
		// Clears the flag so the next flagged segment can aim a puck again.
		spawning = false;
	}

	// Places a puck ahead on a random lane, sometimes beside the previous one
	static void placePuck(int puckIndex) {
		float newX = lastX;

		// Roll a random lane
		int lane = GeometryUtil.nextRandom(6);
		// Stays on the same x while fewer than maxChain lanes are taken there, on a coin flip.
		if (recentCount < maxChain && GeometryUtil.nextRandom(2) != 0) {
			// Same x as the previous puck: move off lanes already taken there
			for (int i = 0; i < recentCount; i++) {
				// A single pass against taken lanes, in order; a bump can land on a lane checked
				// earlier, so two pucks may still share a lane.
				if (lane == recentLanes[i])
					lane = (recentLanes[i] + 1) % 6;
			}

			recentLanes[recentCount] = lane;
			recentCount++;
		} else {
			// New row: push forward a random number of track gaps
			newX = newX + (GeometryUtil.nextRandom(Track.segmentCount / 2) + 2) * Track.table[0][0];
			recentLanes[0] = lane;
			recentCount = 1;
		}

		lastX = newX;

		selectedPuck = puckIndex;

		// Only x and y are copied; the puck keeps its own height.
		float[] pos = Track.pointAt(newX, lane, 0f);
		for (int i = 0; i < 2; i++)
			pucks[puckIndex].position[i] = pos[i];

		// Lanes 0 to 2 get one heading, lanes 3 to 5 the other.
		if (lane < 3)
			pucks[puckIndex].setDirection(0, 0);
		else
			pucks[puckIndex].setDirection(1, 0);
	}

	// Moves a puck to a random side of the track three segments ahead of the kart
	public static void aimPuck(int p) {
		// Same segment index checkPucks tests for the flag, so the puck lands where the flag was
		// seen.
		pucks[p].position[0] = track.segments[track.order[(ball.checkpointCount + 3) % Track.segmentCount]].point[0];
		if (GeometryUtil.nextRandom(2) == 0) {
			pucks[p].position[1] = Track.table[0][1];
			pucks[p].setDirection(0, 1);
		} else {
			pucks[p].position[1] = -Track.table[0][1];
			pucks[p].setDirection(1, 1);
		}
	}

	// Updates pucks and checks collisions with the kart(s)
	static void stepPucks() {
		for (int i = 0; i < balls.length; i++)
			balls[i].updateCorners();

		for (int i = 0; i < puckCount; i++)
			pucks[i].updateCorners();

		for (int i = 0; i < balls.length; i++) {
			// Boosted karts pass through pucks.
			if (!balls[i].isBoosted()) {

				for (int b = 0; b < pucks.length; b++) {
					// A fading puck has already been hit and must not collide again.
					if (!pucks[b].fading)
						collide(balls[i], pucks[b]);
				}
			}
		}
	}

	// Updates timer, handles game-over, and bonus time at each milestone
	static void updateTimer() {
		// Remaining time is recomputed each frame from the round start, not counted down.
		timeLeftMs = roundLengthMs - (System.currentTimeMillis() - roundStartMs);
		progress = ball.position[0] - startX;
		if (timeLeftMs <= 0) {
			((GameScreen2) GameController.screens[GameController.SCREEN_GAMEPLAY]).setState(6);
		}
		if (ball.position[0] > finishX) {
			ball.adjustThrottle(true);
			stepWidth += 62.5f;
			System.out.println("time added");
			// Banked time is capped at 30 s, then 30 s added, so a round after a milestone lasts
			// at most 60 s.
			if (timeLeftMs > 30000)
				timeLeftMs = 30000;
			roundLengthMs = timeLeftMs + 30000;
			timeLeftMs = roundLengthMs;
			// Restarts the clock so the formula above measures from this milestone.
			roundStartMs = System.currentTimeMillis();
			float framesPerSecond = 30f * GameCanvas.fps;
			finishX += stepWidth * framesPerSecond / 2f;
			milestones++;
			CarScene3D.pivot.setTranslation(finishX, CarScene3D.pivotPosition[1], CarScene3D.pivotPosition[2]);
			GameScreen2.flashTicks = 10;
		}
	}

	// Recycle pucks that passed the kart and advance them forward
	static void checkPucks() {

		for (int i = 0; i < puckCount; i++) {
			// A puck more than one spacing behind the kart is moved ahead again.
			if (pucks[i].position[0] < ball.position[0] - spacing)
				placePuck(i);
			// Only pucks within lookahead move, so distant ones stay put.
			if (pucks[i].position[0] < ball.position[0] + Track.lookahead)
				pucks[i].step();
		}

		if (track.segments[track.order[(ball.checkpointCount + 3) % Track.segmentCount]].lapFlag == 1) {

			// Aiming is allowed only after four milestones and only on the first frame the flag is
			// seen.
			if (milestones > 3 && !spawning) {
				if (GeometryUtil.nextRandom(2) == 0)
					aimPuck(selectedPuck);
			}
			spawning = true;
		} else {
			spawning = false;
		}
	}

	// Per-frame update
	public static void tick(int mode) {
		// All karts move before collisions are tested, and transforms are applied only after
		// collisions may have moved them.
		for (int i = 0; i < balls.length; i++)
			balls[i].update();

		// Puck collisions run only while this flag is set.
		if (GameController.collisionsEnabled)
			stepPucks();

		for (int i = 0; i < balls.length; i++)
			balls[i].applyTransform();

		for (int i = 0; i < puckCount; i++)
			pucks[i].apply();

		if (mode == 0) {
			checkPucks();
			updateTimer();
		} else if (mode == 1) {
			// Mode 1 drives the kart at full throttle without pucks, timer or input.
			ball.applyThrottle(1.0f);
		}
	}

	// Applies input to the kart for this frame
	public static void applyInput(int[] input) {
		// Values above 2 steer hard, exactly 1 steers gently, and 2 does nothing.
		if (input[2] > 0) {
			if (input[2] > 2)
				ball.steer(false, true);
			else if (input[2] == 1)
				ball.steer(false, false);
		} else if (input[3] > 0) {
			if (input[3] > 2)
				ball.steer(true, true);
			else if (input[3] == 1)
				ball.steer(true, false);
		}

		// Throttle is full whether or not the accelerate input is held; only braking changes it.
		if (input[1] > 0)
			ball.brake();
		else if (input[0] > 0)
			ball.applyThrottle(1.0f);
		else
			ball.applyThrottle(1.0f);
	}

	// Collides a kart with a puck: puts the kart back against the puck's
	// edge, deflects it and fades out the puck.
	public static void collide(Kart kart, Slider slider) {
		// Kart and puck more than 50 apart in height never collide.
		if (Math.abs(kart.position[2] - slider.position[2]) > 50) {
			System.out.println("height PROBLEM!!!");
			return;
		}

		// Per-axis broad-phase: skip when the boxes do not overlap
		float dx = kart.position[0] - slider.position[0];
		float dy = kart.position[1] - slider.position[1];

		// Boxes below epsilon in size fall back to a 2*epsilon overlap test.
		if (epsilon * 2 > kart.boxRadius + slider.boxRadius) {
			if (Math.abs(dx) > epsilon * 2 || Math.abs(dy) > epsilon * 2)
				return;
		} else if (Math.abs(dx) > kart.boxRadius + slider.boxRadius
				|| Math.abs(dy) > kart.boxRadius + slider.boxRadius)
			return;

		float rx, rx2;

		// Distance from each centre to its own outline, towards the other
		float[] rayHit = new float[4];
		// A missed raycast falls back to the shape's box radius.
		if (GeometryUtil.raycastPolygon(kart.position, slider.position, kart.wheelCorners, rayHit)) {
			rx = rayHit[3];
		} else {
			rx = kart.boxRadius;
		}
		if (GeometryUtil.raycastPolygon(slider.position, kart.position, slider.corners, rayHit)) {
			rx2 = rayHit[3];
		} else {
			rx2 = slider.boxRadius;
		}

		float dist = GeometryUtil.length2(new float[] { dx, dy });
		// Positive depth means the outlines overlap by that much along the centre line.
		float depth = rx + rx2 - dist;

		// Kart position one step back
		float[] start = { kart.position[0] - kart.velocity[0], kart.position[1] - kart.velocity[1] };

		// Perpendicular to the puck's heading
		float pux = -slider.direction[1], puy = slider.direction[0];
		// Coincident centres give no direction, so both are split apart diagonally by half the
		// depth each and no crash is counted.
		if (dist == 0) {
			System.out.println("DISTANCE ZERO!!!!!!!!!!");
			GameController.logMessage(7, "distance zero!!");
			for (int i = 0; i < 2; i++) {
				kart.position[i] = kart.position[i] + depth / 2f;
				slider.position[i] = slider.position[i] - depth / 2f;
			}
			return;
		}

		// A stopped or reversing kart is never deflected here.
		if (kart.forwardSpeed > 0.1f) {

			// Point where the kart's last step crosses the puck outline
			float[] contact = new float[8];

			if (GeometryUtil.nearestPolygonPoint(start, kart.position, slider.corners, contact)) {

				// Skips when the shapes are apart and the contact lies outside the kart's last
				// step.
				if (dist > rx + rx2 && !GeometryUtil.withinBounds(contact, start, kart.position)) {
				} else {

					// The contact point's edge sets the impact direction
					float[] direction = new float[] { slider.direction[0], slider.direction[1] };

					// Edge index 0 or 2 sends the kart sideways, 3 backwards along the puck
					// heading, and 1 forwards.
					if (contact[2] == 0) {
						direction[0] = pux;
						direction[1] = puy;
					} else if (contact[2] == 2) {
						direction[0] = -pux;
						direction[1] = -puy;
					} else if (contact[2] == 3) {
						direction[0] = -direction[0];
						direction[1] = -direction[1];
					}

					// Pushes the kart clear of the wheel rectangle along the impact direction
					float[] cornerPush = new float[] { 0, 0, 0, 0 };

					if (GeometryUtil.raycastPolygon(kart.position,
							new float[] { kart.position[0] - direction[0], kart.position[1] - direction[1] },
							kart.wheelCorners, cornerPush)) {
						// Turns the hit point into an offset from the kart centre to its outline.
						cornerPush[0] = kart.position[0] - cornerPush[0];
						cornerPush[1] = kart.position[1] - cornerPush[1];
					}

					for (int i = 0; i < 2; i++) {
						// The kart sits at the contact point plus that offset, moving at one
						// eighth of its forward speed.
						kart.position[i] = contact[i] + cornerPush[i];
						kart.velocity[i] = direction[i] * kart.forwardSpeed / 8f;
						slider.velocity[i] = 0;
					}

					kart.crash();
					slider.startFade();
				}
			}
		}
	}

}
