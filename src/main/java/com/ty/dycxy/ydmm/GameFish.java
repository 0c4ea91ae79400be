/*
 * Shares position, heading, speed, scale, animation state, facing and sleep between the fish
 * types, and tests collisions from the rectangles stored in each sprite frame. Each rectangle is
 * mirrored when its fish is flipped, multiplied by that fish's scale and offset by its position
 * before Tool.isRectColl compares them. Subclasses supply drawing, per-tick updates, steering and
 * state changes.
 */
package com.ty.dycxy.ydmm;

import com.ty.action.ActionSet;
import com.ty.action.RectData;
import com.ty.common.Tool;

public abstract class GameFish{
	public static final byte FISH_MOVE = 0;	
	public static final byte FISH_TURN = 1;
	public static final byte FISH_EAT = 2;

	/**
	 * Both subclasses draw it without a null check whenever a fish is asleep, so it must be set
	 * before any fish sleeps.
	 */
	public static ActionSet as_sleep;	// 静态变量，全鱼共用sleep效果。
	
	float scale = 1;
	float x, y;
	float dir, speed;
	short curFrame;
	byte level;
	public byte state; 	// 转向状态。 对应actionset中的 0:移动 1：转身 2：吃
	boolean flip;
	boolean isSleep;
	ActionSet sprite;
	long t_sleep;
	
	public abstract void draw();
	public abstract void cycle();
	public abstract void move(float dir, float speed);
	public abstract void setState(byte state);
	
	public RectData[] getCurBody(){
		// Uses state as the action index and frameID to map the frame counter to frame data; Boss
		// overrides this.
		return sprite.frameDatas[sprite.actionDatas[state].frameID[curFrame]].bodyRect;
	}
	
	public RectData[] getCurAct(){
		return sprite.frameDatas[sprite.actionDatas[state].frameID[curFrame]].atkRect;
	}
	
	/**
	 * Checks this fish's attack rectangles against the other fish's body rectangles, giving true
	 * on the first overlap and false if either list is null.
	 */
	public boolean isHit(GameFish fsh){
		RectData[] act = this.getCurAct();
		RectData[] body = fsh.getCurBody();
		if( act!=null && body!=null ){
			for( int i=0; i<act.length; i++ ){
				int act_sx = 0;
				int act_sy = 0;
				int act_sw = act[i].getWidth();
				int act_sh = act[i].getHeight();
				if(flip){
					// Mirrors around the fish origin: a rect at x 10 with width 30 becomes x -40,
					// covering -40..-10 instead of 10..40.
					act_sx = -act[i].getX()-act_sw; 
				} else {
					act_sx = act[i].getX();
				}
				act_sy = act[i].getY();
				
				for( int j=0; j<body.length; j++ ){
					int body_sx = 0;
					int body_sy = 0;
					int body_sw = body[j].getWidth();
					int body_sh = body[j].getHeight();
					if(fsh.flip){
						body_sx = -body[j].getX()-body_sw;
					} else {
						body_sx = body[j].getX();
					}
					body_sy = body[j].getY();
					if( Tool.isRectColl(act_sx*scale+this.x, act_sy*scale+this.y, act_sw*scale, act_sh*scale, body_sx*fsh.scale+fsh.x, body_sy*fsh.scale+fsh.y, body_sw*fsh.scale, body_sh*fsh.scale) )
						return true;
				}
			}
		}
		return false;
	}
	
	public boolean isHitItem(float x, float y, float w, float h){
		RectData[] act = this.getCurAct();
		if( act!=null ){
			for( int i=0; i<act.length; i++ ){
				int act_sx = 0;
				int act_sy = 0;
				int act_sw = act[i].getWidth();
				int act_sh = act[i].getHeight();

				if(flip){
					act_sx = -act[i].getX()-act_sw; 
				} else {
					act_sx = act[i].getX();
				}
				act_sy = act[i].getY();

				// 这里的xy是实际像素分辨率的X Y坐标 ，所以乘以Scale后
				if( Tool.isRectColl(act_sx*scale+this.x, act_sy*scale+this.y, act_sw*scale, act_sh*scale, x, y, w, h) )
					return true;
			}
		}
		return false;
	}
	
	public void setLevel(byte level) {
		this.level = level;
		 // Same formula as Enemy.init, but speed is left unchanged.
		 scale = (float)( 0.6 + level*0.2f );
	}
	
	/**
	 * Uses this fish's body, not its attack, against an item box centred on it.x, it.y: width 40
	 * at x 100 starts at 80.
	 */
	public boolean isHit(Item it) {
		RectData[] body = this.getCurBody();
		if( body!=null ){
			for( int i=0; i<body.length; i++ ){
				int act_sx = 0;
				int act_sy = 0;
				int act_sw = body[i].getWidth();
				int act_sh = body[i].getHeight();

				if(flip){
					act_sx = -body[i].getX()-act_sw; 
				} else {
					act_sx = body[i].getX();
				}
				act_sy = body[i].getY();

				int body_sw = it.width;
				int body_sh = it.height;
				int body_sx = (int)it.x-body_sw/2;
				int body_sy = (int)it.y-body_sh/2;
				// 这里的xy是实际像素分辨率的X Y坐标 ，所以乘以Scale后
				boolean ret = Tool.isRectColl(act_sx*scale+this.x, act_sy*scale+this.y, act_sw*scale, act_sh*scale, body_sx, body_sy, body_sw, body_sh);
				if( ret )
					return ret;
			}
		}
		return false;
	}
	
	public void setSleep(boolean _isSleep){
		this.isSleep = _isSleep;
		// Only going to sleep stamps t_sleep; waking is left to the timers in cycle and move.
		if(this.isSleep){
			t_sleep= GameView.getTime();
		}
	}
}
