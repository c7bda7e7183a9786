/*
 * Simulates one kart that drives along a lane-based track, then places its scene-graph node and
 * the chase camera from the result. The constructor takes the car's group, height and collision
 * data from CarScene3D by car index, and initState derives the engine and gear numbers. Input
 * methods (applyThrottle, brake, steer, shiftGear, crash) only set flags or targets. update()
 * reads those flags, integrates one frame of motion, runs the automatic gearbox and then clears
 * the flags, so input must arrive between updates. applyTransform() then pushes position and
 * heading to the scene, and for the player car it moves the camera.
 */
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.RayIntersection;
import javax.microedition.m3g.Transform;

class Kart {
	/**
	 * Base engineRpm per car index; gear limits and rpmPerSpeed are derived from it, and
	 * adjustThrottle moves it in steps of 5.
	 */
	static final float TOP_SPEEDS[] = { 50F, 45F, 55F, 30F, 40F, 20F };
	/**
	 * initState reads entry 2 as steerDamping, which sets how fast spinVelocity decays in
	 * update().
	 */
	static final float GEAR_RATIOS[] = { 3.0F, 3.3F, 3.6F };
	static final float STEER_RATES[] = { 0.08F, 0.15F, 0.6F };
	static final int SHIFT_DELAYS[] = { 2, 2, 2, 2, 2, 2 };
	static final int START_GEARS[] = { 0, 0, 0, 0, 0 };
	/**
	 * Per-gear throttle increments; the row is picked by START_GEARS[carIndex] and the column by
	 * gearIndex, and the chosen value becomes shiftBoost.
	 */
	static final float TORQUE_CURVES[][] = {
		{ 1.0F, 0.6F, 0.4F, 0.35F, 0.3F }, { 3F, 1.8F, 1.2F, 1.05F, 0.9F },
		{ 0.6F, 0.36F, 0.24F, 0.21F, 0.18F }
	};
	/**
	 * Fraction of engineRpm that caps throttleLevel in each gear. For engineRpm 50 the caps are
	 * 12.5, 20, 30, 40 and 50.
	 */
	static final float GEAR_WEIGHTS[][] = {
		{ 0.25F, 0.4F, 0.6F, 0.8F, 1.0F }, { 0.25F, 0.4F, 0.6F, 0.8F, 1.0F },
		{ 0.25F, 0.4F, 0.6F, 0.8F, 1.0F }
	};
	/**
	 * Equals the row length of TORQUE_CURVES, which is 5; gear indices run from 0 to 4.
	 */
	static int GEAR_COUNT = TORQUE_CURVES[0].length;
	static final boolean SLIP_FLAGS[] = { false, false, false };
	static boolean GRIP_FLAGS[] = { false, false, false };
	int trackSegment = -1;
	long stateTimeMs = 0L;
	long lastUpdateMs = 0L;
	int phase = 0;
	boolean airborne = false;
	int laneIndex = 0;
	int coinCount = 0;
	int checkpointCount = 0;
	/**
	 * World-space position and per-frame displacement; update() adds velocity to position once per
	 * call.
	 */
	float position[] = new float[3];
	float velocity[] = new float[3];
	float pushInput[] = new float[2];
	float heading[] = new float[2];
	float steerInput[] = { 0.0F, 0.0F };
	float surfaceNormal[] = new float[3];
	float sideAxis[] = new float[3];
	float upAxis[] = new float[3];
	float wheelCorners[][] = new float[4][2];
	float cornerOffsets[][];
	float gearTorques[] = new float[GEAR_COUNT];
	float gearLimits[] = new float[GEAR_COUNT];
	float prevHeading[] = new float[2];
	float prevPosition[] = new float[2];
	float heightOffset = 0.0F;
	float engineRpm;
	float engineBrake;
	float rpmPerSpeed;
	float throttleLevel;
	float forwardSpeed;
	float yawRate;
	float shiftBoost;
	float steerTarget;
	float tilt;
	boolean firstFrame = true;
	boolean braking = false;
	boolean accelerating = false;
	boolean onGround = true;
	int steerDirection = 0;
	float boostTime = 0.0F;
	final float wheelBase = 10F;
	float spawnTimer;
	final float cameraHeight = 4F;
	/**
	 * -1 means no collision. crash() sets it to 0, which stops steering and throttle and brings on
	 * the respawn check.
	 */
	int collisionState;
	int gearIndex;
	float throttleRatio;
	float boxRadius;
	int maxSteer;
	float steerDamping;
	float cameraDistance;
	Group body;
	Node wheelNode;
	RayIntersection rayHit;
	float rayOrigin[];
	int carIndex;
	int targetLane;
	static int playerCarIndex = 0;
	/**
	 * Countdown for the blink after respawn. update() decrements it every frame, so it keeps
	 * falling below zero afterwards.
	 */
	int flashFrames;
	int resetFrames;
	boolean enabled;
	float steerFeedback;
	float spinAngle = 0.0F;
	float spinVelocity = 0.0F;
	static float speedFloor = 15f;
	static float speedMid = 25f;
	static float speedHigh = 40f;
	static float speedMax = 90f;
	static float dragFactor= 0.10f;
	static float rollFactor = 0.24f;
	static float steerScale = 2.0f;
	static float reactionRate = 1.0f;
	/**
	 * In alignToTrack, snapDivisor closes 1/3.5 of the heading gap per frame while steering toward
	 * the target. reactionRate 1.0 closes the whole gap at once.
	 */
	static float snapDivisor = 3.5f;
	/**
	 * Forward length that alignToTrack gives its aim vector, so a lateral lane offset only tilts
	 * the heading slightly.
	 */
	static float trailDistance = 1000f;
	float shiftDownThreshold;
	float shiftUpThreshold;
	int shiftLockFrames;
	float chaseCamPos[];
	float cameraParams[];
	float cameraMaxDist;
	float camHeadingDir[];
	static final float cameraOffsetLimit = CarScene3D.carSettings[3] - 0.2F;
	/**
	 * -1 selects the fixed overhead view in camera mode 2. Any other value is used as the follow
	 * fraction.
	 */
	static float cameraDistOverride = -1F;
	static float cameraUpVector[] = { 0.0F, 0.0F, 1.0F };

	/**
	 * Defaults set here for boxRadius, maxSteer, steerDamping and steerFeedback are overwritten by
	 * initState, which must run last because reset needs the track start data.
	 */
	Kart(int i) {
		spawnTimer = 0F;
		collisionState = -1;
		gearIndex = 0;
		throttleRatio = 0.0F;
		boxRadius = 9F;
		maxSteer = 80;
		steerDamping = 5F;
		cameraDistance = 10F;
		rayHit = new RayIntersection();
		rayOrigin = new float[6];
		flashFrames = 0;
		resetFrames = 20;
		enabled = true;
		steerFeedback = 0.5f;
		shiftDownThreshold = 0.5f;
		shiftUpThreshold = 0.9f;
		shiftLockFrames = 0;
		chaseCamPos = new float[] { 0F, 0F, 10F };
		cameraParams = CarScene3D.carSettings;
		cameraMaxDist = cameraParams[4];
		camHeadingDir = new float[] { 1F, 0F };
		carIndex = i;
		body = CarScene3D.carGroups[carIndex];
		wheelNode = body.getChild(0);
		heightOffset = CarScene3D.carZ[carIndex];
		initState();
	}

	/**
	 * Moves engineRpm by 5 and rebuilds every gear cap and rpmPerSpeed from it, so the gearbox and
	 * throttle clamp follow at once. BallGame.epsilon only ever grows to the largest rpmPerSpeed
	 * seen.
	 */
	public void adjustThrottle(boolean flag) {
		if (flag) {
			engineRpm += 5F;
		} else {
			engineRpm -= 5F;
		}
		for (int i = 0; i < GEAR_COUNT; i++)
			gearLimits[i] = engineRpm
					* GEAR_WEIGHTS[carIndex][i];

		rpmPerSpeed = engineRpm / 0.08F;
		if (rpmPerSpeed > BallGame.epsilon)
			BallGame.epsilon = rpmPerSpeed;
	}
	
	/**
	 * With engineRpm 50, rpmPerSpeed becomes 50 / 0.08 = 625, and shiftBoost starts at gear 0's
	 * torque, 1.0 for row 0.
	 */
	private void initState() {
		engineRpm = TOP_SPEEDS[carIndex];
		for (int i = 0; i < GEAR_COUNT; i++) {
			gearLimits[i] = engineRpm
					* GEAR_WEIGHTS[carIndex][i];
			gearTorques[i] = TORQUE_CURVES[START_GEARS[carIndex]][i];
		}

		shiftBoost = gearTorques[0];
		engineBrake = gearTorques[0] * 0.1F;
		steerDamping = GEAR_RATIOS[2];
		steerFeedback = STEER_RATES[2];
		boxRadius = CarScene3D.boxRadii[carIndex];
		maxSteer = CarScene3D.thresholds[carIndex];
		rpmPerSpeed = engineRpm / 0.08F;
		if (rpmPerSpeed > BallGame.epsilon)
			BallGame.epsilon = rpmPerSpeed;
		cornerOffsets = CarScene3D.quadCorners[carIndex];
		reset();
	}

	/**
	 * Puts the kart at the first start point facing +x with zero speed and a flat up normal, and
	 * clears lap progress, gear and steering state.
	 */
	public void reset() {
		stateTimeMs = 0L;
		trackSegment = -1;
		lastUpdateMs = 0L;
		airborne = false;
		spinAngle = 0F;
		heading[0] = GeometryUtil.cos(spinAngle);
		heading[1] = GeometryUtil.sin(spinAngle);
		for (int i = 0; i < 3; i++) {
			position[i] = Track.startPoints[0][i];
			velocity[i] = 0F;
			surfaceNormal[i] = 0F;
		}

		surfaceNormal[2] = 1.0F;
		spawnTimer = 0F;
		checkpointCount = 0;
		throttleLevel = 0F;
		accelerating = false;
		steerDirection = 0;
		spinVelocity = 0F;
		steerTarget = 0F;
		tilt = 0F;
		collisionState = -1;
		targetLane = Track.startLanes[0];
		gearIndex = 0;
		prevHeading = null;
		prevPosition = null;
		firstFrame = true;
	}

	/**
	 * Unlike reset, keeps the current x and lap progress, snaps y to the nearest lane's track
	 * point and z to 0, and starts a 15-frame blink.
	 */
	public void respawn() {
		spinAngle = 0F;
		heading[0] = GeometryUtil.cos(spinAngle);
		heading[1] = GeometryUtil.sin(spinAngle);
		targetLane = BallGame.track.laneAt(position);
		position[1] = Track.pointAt(position[0], targetLane, 0.0F)[1];
		position[2] = 0F;
		for (int i = 0; i < 3; i++) {
		    velocity[i] = 0F;
		    surfaceNormal[i] = 0F;
		}

		surfaceNormal[2] = 1.0F;
		spawnTimer = 0F;
		throttleLevel = 0F;
		accelerating = false;
		steerDirection = 0;
		spinVelocity = 0F;
		steerTarget = 0F;
		tilt = 0F;
		collisionState = -1;
		prevHeading = null;
		prevPosition = null;
		firstFrame = true;
		flashFrames = 15;
	}

	/**
	 * The argument is ignored; the flag lasts until the end of the next update().
	 */
	public void applyThrottle(float f) {
		accelerating = true;
	}

	public void brake() {
		braking = true;
	}

	/**
	 * targetLane stays within 0..5. Held, the key jumps straight to the edge lane; a tap moves
	 * one lane.
	 */
	public void steer(boolean right, boolean toEdge) {
		// tilt is opposite to the steer direction and decays by 0.8 per frame once alignToTrack
		// clears steerDirection on reaching the lane.
		if (right) {
			tilt = -5F;
			steerDirection = 1;
			if (toEdge)
				targetLane = 5;
			else if (targetLane < 5)
				targetLane++;
		} else {
			tilt = 5F;
			steerDirection = -1;
			if (toEdge)
				targetLane = 0;
			else if (targetLane > 0)
				targetLane--;
		}
	}

	/**
	 * Turns heading toward the target lane. The aim vector runs from the kart to the track point
	 * for its x, target lane and 500, and is then stretched along x.
	 */
	private void alignToTrack() {
		float trackPosition[] = Track.pointAt(position[0], targetLane, 500F);
		float targetHeading[] = { trackPosition[0], trackPosition[1] };
		for (int i = 0; i < 2; i++)
			targetHeading[i] -= position[i];

		// Sets the aim vector's x component to exactly trailDistance and keeps its y offset. A
		// 20-unit lane offset gives (1000, 20), an almost straight heading.
		float trackDir[] = { 1.0F, 0.0F };
		float trackDirDot = GeometryUtil.dotProduct2(targetHeading, trackDir);
		for (int j = 0; j < 2; j++)
			targetHeading[j] += (trailDistance - trackDirDot) * trackDir[j];

		GeometryUtil.normalize2(targetHeading);
		float headingError = GeometryUtil.angleBetween(targetHeading, heading);
		// Within 2 of the target the lane change counts as done, which lets tilt decay and stops
		// the throttle cut in update().
		if (Math.abs(headingError) < 2.0F)
			steerDirection = 0;
		// Heading eases toward the target only while the error and the steer direction agree;
		// otherwise it takes the target outright.
		for (int k = 0; k < 2; k++)
			if (headingError > 0.0F && steerDirection > 0)
				heading[k] += (targetHeading[k] - heading[k]) / snapDivisor;
			else if (headingError < 0.0F && steerDirection < 0)
				heading[k] += (targetHeading[k] - heading[k]) / snapDivisor;
			else
				heading[k] += (targetHeading[k] - heading[k]) / reactionRate;
	}

	/**
	 * Rotates each corner offset by heading and adds position. With heading (0,1) and offset (5,2)
	 * the corner lands at position + (-2, 5).
	 */
	public void updateCorners() {
		for (int i = 0; i < wheelCorners.length; i++) {
			wheelCorners[i][0] = position[0] + heading[0] * cornerOffsets[i][0]
					- heading[1] * cornerOffsets[i][1];
			wheelCorners[i][1] = position[1] + heading[1] * cornerOffsets[i][0]
					+ heading[0] * cornerOffsets[i][1];
		}
	}

	/**
	 * True while the respawn blink is still counting down.
	 */
	boolean isBoosted() {
		return flashFrames > 0;
	}

	/**
	 * sideAxis = heading × normal and upAxis = normal × sideAxis, so upAxis is the heading
	 * projected onto the surface plane. update() and applyTransform use it as the forward axis in
	 * surfaceMode.
	 */
	private void computeFrame() {
		GeometryUtil.crossProduct(heading[0], heading[1], 0F, surfaceNormal[0],
				surfaceNormal[1], surfaceNormal[2], sideAxis);
		GeometryUtil.crossProduct(surfaceNormal[0], surfaceNormal[1], surfaceNormal[2],
				sideAxis[0], sideAxis[1], sideAxis[2], upAxis);
		GeometryUtil.normalize3(upAxis);
		GeometryUtil.normalize3(sideAxis);
	}

	/**
	 * The lock of 5 frames stops autoShift from shifting again right away and delays throttle
	 * boost in update().
	 */
	public void shiftGear(boolean up) {
		shiftLockFrames = 5;
		// Gear stays within 0..GEAR_COUNT-1; the lock is set even when the gear cannot change.
		if (up && gearIndex < GEAR_COUNT - 1)
			gearIndex++;
		else if (!up && gearIndex > 0)
			gearIndex--;
		shiftBoost = gearTorques[gearIndex];
	}

	/**
	 * While locked, counts down and shows carPartB on the last locked frame. Once unlocked, it
	 * hides carPartB and shifts by the ratio of throttle to the current gear's cap.
	 */
	private void autoShift() {
		if (shiftLockFrames > 0) {
			if (shiftLockFrames < 2)
				CarScene3D.carPartB[carIndex].setRenderingEnable(true);
			shiftLockFrames--;
		} else {
			CarScene3D.carPartB[carIndex].setRenderingEnable(false);
			// For engineRpm 50 in gear 0 (cap 12.5), throttle 12 gives 0.96 and shifts up. In gear
			// 1 (cap 20) the same throttle gives 0.6, which lies between the thresholds.
			float rpmRatio = throttleLevel / gearLimits[gearIndex];
			if (gearIndex > 0 && rpmRatio < shiftDownThreshold)
				shiftGear(false);
			else
				if (gearIndex < GEAR_COUNT - 1 && rpmRatio > shiftUpThreshold)
				shiftGear(true);
		}
	}

	public void update() {
		// Post-decrement: the blink runs while the count was positive, and the line below restores
		// visibility on the single frame it reaches 0.
		if (flashFrames-- > 0)
			if (GameController.tickCount % 2 == 0)
				body.setRenderingEnable(true);
			else
				body.setRenderingEnable(false);
		if (flashFrames == 0)
			body.setRenderingEnable(true);
		// Ground friction removes 8% of horizontal speed per frame before any input is applied.
		if (onGround) {
			for (int i = 0; i < 2; i++)
				velocity[i] -= velocity[i] * 0.08F;
			// After a crash the kart only coasts with extra damping; no steering or throttle is
			// applied until respawn resets collisionState.
			if (collisionState != -1) {
				for (int j = 0; j < 2; j++)
					velocity[j] -= velocity[j] * 0.1F;

			} else {
				alignToTrack();
				// Equals forwardSpeed * 0.08, because rpmPerSpeed is engineRpm / 0.08. This is the
				// throttle that matches the previous frame's speed: 100 gives 8.
				float rpmRatio = engineRpm * forwardSpeed / rpmPerSpeed;
                if (braking) {
                    for (int k = 0; k < 2; k++)
                        velocity[k] -= velocity[k] * 0.1F;
                    // Hard braking above a tenth of rpmPerSpeed (62.5 for engineRpm 50) sets
                    // boostTime. applyTransform turns this into a wheel-node pitch.
                    if (forwardSpeed > rpmPerSpeed / 10F)
                        boostTime = 10F;
                    throttleLevel = rpmRatio;
                } else
                    if (accelerating) {
                        // During a lane change the throttle drops back to the speed-matched level.
                        // It then grows by shiftBoost each frame unless a shift lock is active,
                        // and it is held between that level and the gear cap.
                        if (steerDirection != 0 && throttleLevel > rpmRatio)
                            throttleLevel = rpmRatio;
                        if (shiftLockFrames <= 0)
                            throttleLevel += shiftBoost;
                        if (throttleLevel < rpmRatio)
                            throttleLevel = rpmRatio;
                        if (throttleLevel >= gearLimits[gearIndex])
                            throttleLevel = gearLimits[gearIndex];
                        // surfaceMode pushes along upAxis from the last computeFrame, which runs
                        // in applyTransform, so update must follow at least one applyTransform for
                        // this to be meaningful.
                        if (GameController.surfaceMode) {
                            for (int l = 0; l < 2; l++)
                                velocity[l] += upAxis[l] * throttleLevel;
                        } else {
                            for (int i1 = 0; i1 < 2; i1++)
                                velocity[i1] += heading[i1] * throttleLevel;
                        }
                    }
            }
			// slipAmount is the sideways speed to the left of heading; removing steerFeedback
			// (0.6) of it per frame makes the kart grip toward its heading.
			float perpendicular[] = { -heading[1], heading[0] };
			float slipAmount = GeometryUtil.dotProduct2(velocity, perpendicular);
			for (int j1 = 0; j1 < 2; j1++)
				velocity[j1] -= perpendicular[j1] * slipAmount * steerFeedback;

			// applyTransform uses this to roll the wheel node.
			yawRate = slipAmount;
			if (GameController.surfaceMode) {
				// Slope pull: when the forward axis points uphill (upAxis z > 0), horizontal speed
				// is pushed back by twice that z component along it.
				float zDot = 2F * upAxis[2];
				for (int i2 = 0; i2 < 2; i2++)
					velocity[i2] -= upAxis[i2] * zDot;
			}
			velocity[2] = 0F;
		} else {
			// Airborne karts lose 2 units of vertical speed per frame and get no friction or grip.
			velocity[2] -= 2F;
		}
		// External push for this frame only; cleared at the end of update().
		velocity[0] += pushInput[0];
		velocity[1] += pushInput[1];
		// boostTime falls by 2 per frame, so a value of 10 lasts five frames.
		if (boostTime > 0F) {
			boostTime -= 2F;
			if (boostTime < 0F)
				boostTime = 0F;
		}
        // The trigger x for checkpoint c is (2c+1)/2 segment lengths, for example half a segment
        // for c = 0 and 1.5 for c = 1. Only the kart matching GameScreen2.selectedCar advances the
        // track.
        float lapEdge = ((float)(checkpointCount * 2 + 1) * Track.segmentLength[0][0]) / 2.0F;
        if (position[0] > lapEdge && checkpointCount % Track.segmentCount == BallGame.track.checkpointSlot && carIndex == GameScreen2.selectedCar) {
            BallGame.track.advance();
            checkpointCount++;
        }
		// Zeroes near-zero components so that tiny residual speeds do not linger forever under the
		// percentage damping.
		for (int j2 = 0; j2 < 3; j2++)
			if (velocity[j2] != 0F && Math.abs(velocity[j2]) < 0.0001F)
				velocity[j2] = 0F;

		// Full 3D speed, read by the next frame's throttle and brake logic and by the respawn
		// check.
		forwardSpeed = GeometryUtil.length3(velocity);
		for (int k2 = 0; k2 < 3; k2++)
			position[k2] += velocity[k2];

		// Vertical ray from 1000 above the kart with direction (0, 0, -2000). The hit distance d
		// is used as a fraction of that direction, so the hit z is origin z - 2000 * d.
		if (GameController.surfaceMode) {
			rayOrigin[0] = position[0];
			rayOrigin[1] = position[1];
			rayOrigin[2] = position[2] + 1000F;
			rayOrigin[3] = 0F;
			rayOrigin[4] = 0F;
			rayOrigin[5] = -2000F;
			if (BallGame.track.raycastSurface(this)) {
				float d = rayHit.getDistance();
				// d < 0.6 means the surface is less than 200 below the kart; d = 0.5 puts it
				// exactly at the kart's height. With no hit at all, onGround keeps its previous
				// value.
				if (d < 0.6F) {
					onGround = true;
					surfaceNormal[0] = rayHit.getNormalX();
					surfaceNormal[1] = rayHit.getNormalY();
					surfaceNormal[2] = rayHit.getNormalZ();
					position[2] = rayOrigin[2] + rayOrigin[5] * d;
				} else {
					onGround = false;
				}
			}
		} else {
			onGround = true;
			surfaceNormal[0] = 0F;
			surfaceNormal[1] = 0F;
			surfaceNormal[2] = 1F;
			position[2] = 0F;
		}
		// Each frame spinVelocity moves toward steerTarget and loses 1/steerDamping of itself.
		// With steerDamping 3.6 it settles at 3.6 times steerTarget.
		float inertia = 1F / steerDamping;
		spinVelocity += steerTarget - spinVelocity * inertia;
		spinAngle += spinVelocity;
		// One wrap per frame keeps spinAngle within ±360 as long as spinVelocity stays under 360.
		if (spinAngle > 360F)
			spinAngle -= 360F;
		if (spinAngle < -360F)
			spinAngle += 360F;
		if (steerDirection == 0) {
			steerTarget = 0F;
			tilt *= 0.8F;
		}
		if (tilt != 0F && Math.abs(tilt) < 0.0001F)
			tilt = 0F;
		// carPartA is visible only while crashed or braking.
		if (collisionState == 0 || braking) {
			CarScene3D.carPartA[carIndex].setRenderingEnable(true);
		} else {
			CarScene3D.carPartA[carIndex].setRenderingEnable(false);
		}
		// Smoothed gear load that closes 20% of the gap each frame: from 0 toward 1 it reads 0.2,
		// then 0.36.
		throttleRatio += 0.2F * (throttleLevel / gearLimits[gearIndex] - throttleRatio);
		autoShift();
		// Per-frame inputs are cleared so that they must be sent again before each update.
		steerTarget = 0F;
		braking = false;
		accelerating = false;
		pushInput[0] = 0F;
		pushInput[1] = 0F;
		// Respawn waits until a crashed kart has slowed below 10, and only in GameScreen2 state 1.
		if (collisionState != -1 && forwardSpeed < 10F && GameScreen2.state == 1)
			respawn();
	}

	/**
	 * Zeroing throttle means that after respawn, acceleration starts again from the speed-matched
	 * level.
	 */
	public void crash() {
		collisionState = 0;
		throttleLevel = 0F;
	}

	/**
	 * Mode 0 is a damped chase camera, mode 1 a fixed diagonal follow, and any other mode either a
	 * fixed far overhead view or a chase with cameraDistOverride as the follow fraction.
	 */
	public void updateCamera(int cameraMode) {
        if (cameraMode == 0) {
            float followDistance = cameraParams[3];
            float maxDistance = cameraMaxDist;
            float autoFacingSmoothing = 0.1F;
            // The camera's own heading turns 10% of the way toward the kart heading each frame and
            // snaps to it once within 2, so sharp turns swing the view smoothly.
            float headingDiffAngle = GeometryUtil.angleBetween(camHeadingDir, heading);
            if (Math.abs(headingDiffAngle) < 2F) {
                autoFacingSmoothing = 0F;
                for (int k1 = 0; k1 < 2; k1++)
                    camHeadingDir[k1] = heading[k1];
            }
            else {
                GeometryUtil.rotate2(camHeadingDir, headingDiffAngle * autoFacingSmoothing);
            }
            // Desired spot: cameraParams[0] behind along the camera heading and cameraParams[1]
            // above the kart.
            float camStdPos[] = {
                    position[0] - cameraParams[0] * camHeadingDir[0], position[1] - cameraParams[0] * camHeadingDir[1], position[2] + cameraParams[1]
            };
            float camDiff[] = {
                    camStdPos[0] - chaseCamPos[0], camStdPos[1] - chaseCamPos[1], camStdPos[2] - chaseCamPos[2]
            };
            for (int l = 0; l < 3; l++)
                if (camDiff[l] != 0.0F && Math.abs(camDiff[l]) < 0.0001F)
                    camDiff[l] = 0.0F;

            float camPosDist = (float)Math.sqrt(GeometryUtil.dotProduct3(camDiff, camDiff));
            // If the camera lags beyond maxDistance, it is placed so the remaining gap is
            // maxDistance * (1 - followDistance). With max 20, follow 0.25 and a gap of 50, the
            // new gap is 15.
            if (camPosDist > maxDistance)
            {
                for (int i1 = 0; i1 < 3; i1++)
                    chaseCamPos[i1] = camStdPos[i1] - (camDiff[i1] * (maxDistance * (1.0F - followDistance))) / camPosDist;

            } else
            {
                // Otherwise it closes followDistance of the gap per frame.
                for (int j1 = 0; j1 < 3; j1++)
                    chaseCamPos[j1] += camDiff[j1] * followDistance;

            }
            lookAt(CarScene3D.mainCamera, chaseCamPos[0], chaseCamPos[1], chaseCamPos[2], position[0], position[1], position[2] + cameraParams[2], 0.0F, 0.0F, 1.0F);
        } else
{
	        // Fixed offset of (+20, +20, +15), closing 30% per frame, aimed 4 above the kart.
	        if(cameraMode==1) {
	            float constDist[] = {
	                    position[0] + 20F, position[1] + 20F, position[2] + 15F
	            };
	            float camPosDiff[] = {
	                    constDist[0] - chaseCamPos[0], constDist[1] - chaseCamPos[1], constDist[2] - chaseCamPos[2]
	            };
	            for (int i = 0; i < 3; i++)
	                if (camPosDiff[i] != 0.0F && Math.abs(camPosDiff[i]) < 0.0001F)
	                    camPosDiff[i] = 0.0F;
	            float camFoll = 0.3F;
	            for (int j = 0; j < 3; j++)
	                chaseCamPos[j] += camPosDiff[j] * camFoll;
	            lookAt(CarScene3D.mainCamera, chaseCamPos[0], chaseCamPos[1], chaseCamPos[2], position[0], position[1], position[2] + 4F, 0.0F, 0.0F, 1.0F);
	        }
	        else{
        		// Overhead view placed rigidly at a large offset every frame, with no smoothing.
        		if(cameraDistOverride==-1) {
        	        chaseCamPos[0] = position[0] - 1000F;
        	        chaseCamPos[1] = position[1] + 10F;
        	        chaseCamPos[2] = position[2] + 4000F;
        		}
        		else {
        	        // Like mode 0 but uses the kart heading directly and has no distance clamp.
        	        float camFolling = cameraDistOverride;
        	        float camStdPos[] = {
        	            position[0] - cameraParams[0] * heading[0], position[1] - cameraParams[0] * heading[1], position[2] + cameraParams[1]
        	        };
        	        float camDiff[] = {
        	            camStdPos[0] - chaseCamPos[0], camStdPos[1] - chaseCamPos[1], camStdPos[2] - chaseCamPos[2]
        	        };
        	        for (int i2 = 0; i2 < 3; i2++)
        	            if (camDiff[i2] != 0.0F && Math.abs(camDiff[i2]) < 0.0001F)
        	                camDiff[i2] = 0.0F;
        	
        	        for (int j2 = 0; j2 < 3; j2++)
        	            chaseCamPos[j2] += camDiff[j2] * camFolling;
        	
        		}
        		lookAt(CarScene3D.mainCamera, chaseCamPos[0], chaseCamPos[1], chaseCamPos[2], position[0], position[1], position[2] + cameraParams[2], 0.0F, 0.0F, 1.0F);
        	}
        }
	}

	// Orients the camera at the given eye position towards the target point, using the given up vector.
	static void lookAt(Camera camera, float eyeX, float eyeY, float eyeZ, float targetX, float targetY,
			float targetZ, float upX, float upY, float upZ) {
		// Builds an orthonormal basis: forward to the target, side = forward × up, and a corrected
		// up = side × forward.
		float cameraDir[] = new float[3];
		cameraDir[0] = targetX - eyeX;
		cameraDir[1] = targetY - eyeY;
		cameraDir[2] = targetZ - eyeZ;
		GeometryUtil.normalize3(cameraDir);
		float sideDir[] = new float[3];
		float upDir[] = new float[3];
		GeometryUtil.crossProduct(cameraDir[0], cameraDir[1], cameraDir[2], upX, upY, upZ, sideDir);
		GeometryUtil.normalize3(sideDir);
		GeometryUtil.crossProduct(sideDir[0], sideDir[1], sideDir[2], cameraDir[0], cameraDir[1], cameraDir[2], upDir);
		// Row-major matrix whose columns are side, up and -forward, matching M3G's convention that
		// a camera looks down its local -Z.
		float matrix[] = { sideDir[0], upDir[0], -cameraDir[0], 0F,
				sideDir[1], upDir[1], -cameraDir[1], 0F,
				sideDir[2], upDir[2], -cameraDir[2], 0F, 0F, 0F, 0F, 1.0F };
		// Orientation is reset to identity so that the rotation comes from the transform matrix
		// alone and the translation is set separately.
		camera.setOrientation(0F, 0F, 0F, 1.0F);
		Transform transform = new Transform();
		transform.set(matrix);
		camera.setTransform(transform);
		camera.setTranslation(eyeX, eyeY, eyeZ);
	}

	void applyTransform() {
		try {
            float matrix[];
            if (GameController.surfaceMode) {
                computeFrame();
                // Columns map the model's x to the surface-projected heading, y to -sideAxis and z
                // to the surface normal.
                matrix = new float[] {
                        upAxis[0], -sideAxis[0], surfaceNormal[0], 0.0F, upAxis[1], -sideAxis[1], surfaceNormal[1], 0.0F, upAxis[2], -sideAxis[2], 
                        surfaceNormal[2], 0.0F, 0.0F, 0.0F, 0.0F, 1.0F
                };
            } else
            {
                // Flat case: x along heading, y along its left perpendicular, z straight up.
                matrix = new float[] {
                        heading[0], -heading[1], 0.0F, 0.0F, heading[1], heading[0], 0.0F, 0.0F, 0.0F, 0.0F, 
                        1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F
                };
            }
            body.setOrientation(0.0F, 0.0F, 0.0F, 1.0F);
            Transform transform = new Transform();
            transform.set(matrix);
            body.setTransform(transform);
            // heightOffset is the car's per-index model height, added on top of the simulated z.
            body.setTranslation(position[0], position[1], heightOffset + position[2]);
            // Pitch grows with boostTime: 5 at boostTime 10, falling to 0 over five frames.
            wheelNode.setOrientation(5F * boostTime / 10F, 0.0F, 3F, 0.0F);
            // Roll from sideways slip, clamped to ±10: a yawRate of 150 gives 15, which is cut to
            // 10.
            float rotZ = yawRate / 10F;
            if (rotZ > 10F)
                rotZ = 10F;
            else
                if (rotZ < -10F)
                    rotZ = -10F;
            wheelNode.preRotate(-rotZ, 1.0F, 0.0F, 0.0F);
            // Only the player car drives the camera; GameScreen2 state 10 switches it to mode 2.
            if (carIndex == playerCarIndex)
                if (GameScreen2.state == 10)
                    updateCamera(2);
                else
                    updateCamera(0);
		} catch (Exception e) {
			// Exceptions and errors are logged rather than rethrown, so one failed frame does not
			// stop the caller.
			GameController.logMessage(7, "update exp: " + e);
		} catch (Error err) {
			GameController.logMessage(7, "update err: " + err);
		}
	}
}
