/*
 * The player's fish, built on GameFish. move takes one fixed-length step, scrolls the shared map
 * offset when the fish nears a screen edge, and clamps it to the world. cycle ends timed effects
 * by comparing GameView.getTime() with each start stamp, then advances the animation. draw layers
 * the hint bubble, giddy bar, trail images, body, sleep effect and shield. Each setter records a
 * start time that cycle later checks.
 */
package com.ty.dycxy.ydmm;

import android.graphics.Bitmap;

import com.ty.action.ActionSet;
import com.ty.common.Tool;

public class Role extends GameFish{
	ActionSet as_protect;
	ActionSet bigFish;
	/**
	 * Each flag pairs with the t_ stamp of the same name. cycle clears strong, protected, shandian
	 * and shift after 10000, giddy after 5000, tishi after 6000, and invalid after time_invalid.
	 */
	boolean isStrong, isShift, isProtected, isShandian,isGiddy,isTishi,isInvalid;
	long t_strong, t_shift, t_protected, t_shandian,t_giddy,t_tishi,t_invalid;
	Node[] ncanying;
	/**
	 * The step is 55*initRate*rate: 22 at rate 1, 26.4 in strong mode, and scaled by the caller's
	 * value during shift.
	 */
	float rate,initRate;
	byte tishiIndex;
	short time_invalid;
	Bitmap canying, tishi;
	public Role(){
		sprite=ActionSet.createActionSet("action/role.n", new Bitmap[]{Tool.loadPImage("action/role")});
		initRate=0.4f;
		rate=1;
		canying=Tool.loadPImage("pic/canying");
		tishi=Tool.loadPImage("pic/qipao");
		as_protect = ActionSet.createActionSet("action/hudun.n", new Bitmap[]{Tool.loadPImage("action/hudun")});
	}
	public void init(byte level, float x, float y, boolean flip) {
		this.level = level;
		this.x = x;
		this.y = y;
		this.flip = flip;
		// Sprite scale grows 0.2 per level: level 0 gives 0.6 and level 2 gives 1.0.
		scale=(float)(0.6+level*0.2f);
	}
	public void move(float dir, float speed) {
		if(!isSleep){
			// fixed step length; the speed argument is ignored
			float velocity=55;
			float offx, offy;
			if(isGiddy){
				// Giddy reverses the heading by π while keeping it in (-π, π]; for example, 1.0
				// becomes 1.0−π.
				if(dir<0)dir+=(float)Math.PI;
				else dir-=(float)Math.PI;
			}
			offx = (float) Math.sin(dir) * velocity *initRate* rate;
			offy = (float) Math.cos(dir) * velocity *initRate* rate;
			// The map scrolls against the step when the fish is past 70% of the screen width
			// moving right, or under 30% moving left. mapX is then clamped to [-2*offMapX, 0].
			if (( offx > 0 && GameView.mapX + x > GameView.SCR_W * 0.70d) ||
				(offx < 0 && GameView.mapX + x < GameView.SCR_W * 0.30d))
			{
				GameView.mapX -= offx;			
				if (GameView.mapX <- GameView.offMapX * 2)
					GameView.mapX = -GameView.offMapX * 2;
				else if (GameView.mapX > 0)
					GameView.mapX = 0;
			}
			// Vertical scrolling works the same way, except the upper threshold is shifted down by
			// 50.
			if ((offy > 0 && GameView.mapY + y > GameView.SCR_H * 0.70d) ||
				(offy < 0 && GameView.mapY + y < GameView.SCR_H * 0.30d + 50))
			{
				GameView.mapY -= offy;
			
				if (GameView.mapY < -GameView.offMapY * 2)
					GameView.mapY = -GameView.offMapY * 2;
				else if (GameView.mapY > 0)
					GameView.mapY = 0;
			}
			x += offx;
			y += offy;	
			// Moving against the facing direction plays the turn action (FISH_TURN); cycle() flips
			// the sprite when it ends.
			if ((flip && dir < 0) || (!flip && dir > 0))
				setState(FISH_TURN);
			// Clamping happens after scrolling, so the world position never leaves 10..1190 by
			// 70..710.
			if (x < 10)		 		
				x = 10;
			else if (x > 1190)
				x = 1190;
			if (y < 70)
				y = 70;
			else if (y > 710)
				y = 710;
		}
	}
	public void cycle() {
		if(isGiddy&&GameView.getTime()-t_giddy>=5000){
			isGiddy=false;
		}
		if(isSleep&&GameView.getTime()-t_sleep>=(1600)){
			isSleep = false;
		}
		if(isStrong){
			if(GameView.getTime()-t_strong>=10000){
				isStrong=false;
				byte i;
				// When strong mode ends, the level is rebuilt from growth: i is the first index
				// with curGrowth < roleGrow[i], capped at the last index. With roleGrow
				// {100,300,600}, growth 250 gives i=1.
				for(i=0;i<GameView.roleGrow.length-1;i++){
					if(GameView.curGrowth<GameView.roleGrow[i])
						break;
				}
				setLevel(i);
				setTishi(i);
				rate=1;
				ActivityMain.instance.gv.freshEnemy();
				if(GameView.instance.isMusic){
					Sound.instance.stopMusic(Sound.BIGFISH);
					Sound.instance.playMusic(GameView.Bg_Music,true);
				}
			}
		}
		if(isTishi&&GameView.getTime()-t_tishi>=6000){
			isTishi=false;
		}
		if(isInvalid&&GameView.getTime()-t_invalid>=time_invalid){
			isInvalid=false;
		}
		if(isProtected&&GameView.getTime()-t_protected>=10000){
			isProtected=false;
		}
		if(isShandian&&GameView.getTime()-t_shandian>=10000){
			isShandian=false;
		}
		if(isShift&&GameView.getTime()-t_shift>=10000){
			isShift=false;
			rate=1;
			ncanying=null;
		}
		++curFrame;
		// During shift the frame advances twice per cycle, doubling animation speed.
		if(isShift)curFrame++;
		// At the end of an action, a turn flips the facing and returns to moving, and an eat
		// returns to moving. Any other state loops from frame 0.
		if (curFrame >= sprite.actionDatas[state].frameNum) {
			switch (state) {
			case FISH_TURN:
				flip = !flip;
				setState(FISH_MOVE);
				break;
			case FISH_EAT:
				setState(FISH_MOVE);
				break;
			}
			curFrame = 0;
		}
	}
	
	
	public void setState( byte state) {
		// The frame resets only on a real change, so calling this every tick does not restart the
		// animation. The bite sound plays once, on entering the eat state.
		if(this.state!=state){
			curFrame = 0;
			this.state = state;
			if(state==FISH_EAT&&GameView.instance.isSound){
				Sound.instance.playSound(Sound.BITE, 1, 0);
			}
		}
	}
	public void draw() {
		// While invalid, the fish skips every third tick of Tool.countTimes, making it blink.
		if(isInvalid && Tool.countTimes%3==0)return;
		if(isTishi){
			// The bubble sits higher for larger levels. The icon is drawn under a 0.5 scale, so
			// its coordinates are divided by 0.5 to land at tempx+70, tempy+57.
			float tempx=GameView.mapX+x,tempy=GameView.mapY+y-140-level*15;
			Tool.canvas.drawBitmap(tishi, tempx, tempy, GameView.paint);
			Tool.save();
			Tool.canvas.scale(0.5f,0.5f);
			GameView.iconFish[tishiIndex].drawFrame(0, (70+tempx)/0.5f,(57+tempy)/0.5f, GameView.paint, (byte)0);
			Tool.restore();
		}
		Tool.save();
		// All positions below are divided by scale to stay in screen coordinates under this canvas
		// scale.
		Tool.canvas.scale(scale, scale);
		if(isGiddy){
			GameView.paint.setColor(0xff0ca300);
			// The bar shrinks with time: w goes from 1000 to 500 over the 5000 giddy period, so
			// the width goes from 80 to 40.
			float w=1000-(GameView.getTime()-t_giddy)/10;
			Tool.fillRect((GameView.mapX + x-30)/scale, (GameView.mapY + y - 63)/scale, (0.08f)*w, 10, GameView.paint);
		}
		byte bflip;
		if(flip){
			bflip=1;
		}else {
			bflip=0;
		}
		if(isShift){
			// Trail node 0 moves 60% of the way to the fish and node 1 moves 60% of the way to
			// node 0, so they lag behind. A gap of 100 closes by 60 per frame.
			ncanying[0].x = (float) (ncanying[0].x + (x - ncanying[0].x) * 0.6d);
			ncanying[0].y = (float) (ncanying[0].y + (y - ncanying[0].y) * 0.6d);
			ncanying[1].x = (float) (ncanying[1].x + (ncanying[0].x - ncanying[1].x) * 0.6d);
			ncanying[1].y = (float) (ncanying[1].y + (ncanying[0].y - ncanying[1].y) * 0.6d);
			float f;
			// f shifts the trail images by 66 toward the side given by the facing.
			if(flip)f=66;
			else f=-66;
			Tool.drawRegion(canying, 79,0, 79, 54, 0, 2-bflip*4, 2,(GameView.mapX+ncanying[1].x)/scale+f,(GameView.mapY+ncanying[1].y)/scale-68);
			Tool.drawRegion(canying, 0,0, 79, 54, 0, 2-bflip*4, 2,(GameView.mapX+ncanying[0].x)/scale+f,(GameView.mapY+ncanying[0].y)/scale-68);
		}

		if(isStrong){
			// bigFish is loaded the first time setStrong runs.
			bigFish.drawFrame(state, curFrame, (GameView.mapX+x)/scale, (GameView.mapY+y)/scale, GameView.paint, bflip);
		}else{
			sprite.drawFrame(state, curFrame, (GameView.mapX+x)/scale, (GameView.mapY+y)/scale, GameView.paint, bflip);
		}
		if(isSleep)as_sleep.drawFrameCycle(0,Tool.countTimes, (GameView.mapX + x)/scale, (GameView.mapY + y -50)/scale, GameView.paint, (byte) 0);
		if(isProtected)	as_protect.drawFrameCycle(0, Tool.countTimes, (GameView.mapX + x)/scale, (GameView.mapY + y)/scale, GameView.paint, (byte) 0);
		
		Tool.restore();
	}
	public void release(){
		Tool.releaseImg("action/role");
		Tool.releaseImg("pic/canying");
		Tool.releaseImg("action/hudun");
		Tool.releaseImg("pic/qipao");
	}
	public void setGiddy(boolean isGiddy){
		this.isGiddy=isGiddy;
		if(this.isGiddy)t_giddy=GameView.getTime();
	}
	public void setTishi(int index){
		this.tishiIndex=(byte) index;
		// A negative index hides the bubble. Otherwise it shows GameView.iconFish[index] for 6000.
		if(tishiIndex>=0){
			isTishi=true;
			t_tishi=GameView.getTime();
		}else{
			isTishi=false;
		}
	}
	public void setStrong(boolean isStrong) {
		// The bigFish set is created once and reused on later calls.
		if(bigFish==null)bigFish=ActionSet.createActionSet("action/role_2.n", new Bitmap[]{Tool.loadPImage("action/bigfish")});
		this.isStrong = isStrong;
		if(this.isStrong)t_strong = GameView.getTime();
		setLevel((byte)2);
		rate=1.2f;
		level = 4;
	}
	public void setInvalid(int time_s){
		// Seconds are converted to milliseconds before storing.
		time_invalid=(short)(time_s*1000);
		t_invalid=GameView.getTime();
		isInvalid=true;
	}
	public void setProtect(boolean isProtected) {
		this.isProtected = isProtected;
		if(this.isProtected)t_protected = GameView.getTime();
	}
	public void setShandian(boolean isShandian) {
		this.isShandian = isShandian;
		if(this.isShandian)t_shandian = GameView.getTime();
	}
	public void setShift(boolean isShift,float rate) {
		this.isShift = isShift;
		this.rate=rate;
		if(this.isShift)t_shift = GameView.getTime();
		// The two trail nodes are rebuilt at the current position on every call. cycle sets them
		// back to null when shift expires.
		ncanying = new Node[2];
		ncanying[0] = new Node(x, y);
		ncanying[1] = new Node(x, y);
	}
	/**
	 * These four getters return the time elapsed since each effect's start stamp, cast to int.
	 */
	public int getShiftTime(){
		return (int) (GameView.getTime()-t_shift);
	}
	public int getStrongTime(){
		return (int) (GameView.getTime()-t_strong);
	}
	public int getProtectTime(){
		return (int) (GameView.getTime()-t_protected);
	}
	public int getShandianTime(){
		return (int) (GameView.getTime()-t_shandian);
	}
}
