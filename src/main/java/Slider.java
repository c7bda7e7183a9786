/*
 * Moves a scene node in a straight line along x or y at a fixed per-frame speed, with a box
 * footprint taken from CarScene3D by index. setDirection picks the axis, sign and facing; step
 * advances one frame; apply writes the result to the node. startFade switches step to decaying
 * velocity and blinking, after which the node is hidden.
 */
import javax.microedition.m3g.Node;

public class Slider {
	/**
	 * Speed per frame on each axis: 20 along x, 100 along y.
	 */
	static final float slideLimits[] = { 20F, 100F };
	float position[] = new float[3];
	float velocity[] = new float[3];
	float corners[][] = new float[4][2];
	float direction[] = { -1F, 0F };
	float cornerOffsets[][];
	int angleDeg = 0;
	float heightOffset = 0F;
	float targetSpeed;
	float scale;
	float boxRadius;
	Node node;
	int axis;
	boolean fading;
	int fadeTimer= 0;
	int index;

	public Slider(Node node,int axis,int index) {
		this.index = index;
		this.axis =axis;
		this.node = node;
		boxRadius = CarScene3D.boxRadii[this.index];
		cornerOffsets = CarScene3D.quadCorners[this.index];
		heightOffset = CarScene3D.carZ[this.index];
		scale = CarScene3D.thresholds[this.index]*10;
	}

	/**
	 * dir 0 moves toward negative x or y and any other value toward positive. angleDeg turns the
	 * node about z to face that way. This also cancels a running fade and shows the node.
	 */
	public void setDirection(int dir,int ax) {
		axis = ax;
		fading = false;
		fadeTimer = 0;
		node.setRenderingEnable(true);
		switch(axis){
			case 0:{
				if(dir==0){
					angleDeg = 180;
					this.direction[0] = -1F;
					this.direction[1] = 0.0F;
					targetSpeed = -slideLimits[axis];
				}
				else{
					angleDeg = 0;
					this.direction[0] = 1.0F;
					this.direction[1] = 0.0F;
					targetSpeed = slideLimits[axis];				
				}
				break;
			}
			case 1:{
				if(dir==0){
					angleDeg = -90;
					this.direction[0] = 0.0F;
					this.direction[1] = -1F;
					targetSpeed = -slideLimits[axis];					
				}
				else{
					angleDeg = 90;
					this.direction[0] = 0.0F;
					this.direction[1] = 1.0F;
					targetSpeed = slideLimits[axis];
				}
				break;
			}
		}
	}

	public void startFade() {
		fading = true;
		targetSpeed = 0;
	}
	
	/**
	 * Same rotation as Kart.updateCorners: each offset is turned by direction and added to
	 * position.
	 */
	public void updateCorners() {
		for (int i = 0; i < corners.length; i++) {
			corners[i][0] = position[0] + direction[0] * cornerOffsets[i][0] - direction[1]*cornerOffsets[i][1];
			corners[i][1] = position[1] + direction[1] * cornerOffsets[i][0] + direction[0]*cornerOffsets[i][1];
		}
	}

	public void step() {
		if(fading) {
			// Blinks on alternate ticks while fadeTimer runs 0 to 10 (11 frames), then stays
			// hidden.
			if(fadeTimer>10) {
				node.setRenderingEnable(false);
			}
			else {
				if (GameController.tickCount % 2 == 0)
					node.setRenderingEnable(true);
				else
					node.setRenderingEnable(false);        					
			}
			fadeTimer++;
			for (int i = 0; i < 3; i++) {
				// During a fade, speed decays by 8% per frame and snaps to zero when tiny.
				velocity[i] = velocity[i] - velocity[i] * 0.08F;
				if (velocity[i] != 0.0F && Math.abs(velocity[i]) < 0.0001F)
					velocity[i] = 0.0F;
			}
		}
		else {
			// Outside a fade, velocity is overwritten every frame, so speed stays constant.
			switch (axis) {
			case 0:
				velocity[0] = targetSpeed;
				velocity[1] = 0;
				break;

			case 1:
				velocity[0] = 0;
				velocity[1] = targetSpeed;
				break;
			}
		}
		for (int i = 0; i < 3; i++)
			position[i] += velocity[i];

	}

	public void apply() {
		node.setOrientation(angleDeg, 0.0F, 0.0F, 1.0F);
		node.setTranslation(position[0], position[1], heightOffset + position[2]);
	}

	public void setVisible(boolean visible) {
		if (visible) {
			node.setRenderingEnable(true);
		} else {
			node.setRenderingEnable(false);
		}
	}
}
