/*
 * Runs a boss fish of one of three types, each with its own sprite set and wall margins. cycle
 * advances the animation, applies switches at the end of an animation, runs that type's timed
 * state machine and ends invulnerability. draw renders the current action and blinks while
 * invulnerable. Timers compare GameView.getTime() with action_time, which setState stamps. The
 * animation index lives in curActId, separate from state, and the collision overrides read it too.
 */
package com.ty.dycxy.ydmm;

import android.graphics.Bitmap;

import com.ty.action.ActionSet;
import com.ty.action.RectData;
import com.ty.common.Tool;

public class Boss extends GameFish {
	public static final byte BOSS_1 = 1;	
	public static final byte BOSS_2 = 2;	
	public static final byte BOSS_3 = 3;	
	
	/**
	 * Numbered apart from the shared states 0 to 2, so boss-only states fit in the same state
	 * field.
	 */
	public static final byte BOSS_ATTACK = 10;	
	public static final byte BOSS_STOP = 11;
	
	public byte type;
	public long action_time;
	/**
	 * Wall margins for randomMove on the 1200x720 map: BOSS_1 stays within x 100..1100 and y
	 * 75..685.
	 */
	private short offx, offy;
	public boolean isInvalid;
	public long t_invalid, time_invalid;	// 外部设置为int，内部使用时换算              需要以秒为单位。
	public byte curActId;
	
	/**
	 * Speed multiplier: setState makes it 4 for a BOSS_1 attack, 2 for a BOSS_3 dash, and 1 when
	 * BOSS_3 moves or stops.
	 */
	public float rate;
	
	public Boss(byte type){
		this.type = type;
		sprite = ActionSet.createActionSet("action/boss_"+this.type+".n", new Bitmap[]{Tool.loadPImage("action/boss_"+this.type)});
		switch (type) {
		case BOSS_1:
			offx=100; offy=35;
			break;
		case BOSS_2:
			offx=60; offy=100;
			break;
		case BOSS_3:
			offx=80; offy=45;
			break;
		}
		this.rate = 1;
		// state starts at 0, which is FISH_MOVE, so this call changes nothing and action_time
		// stays 0 until the first real change.
		setState(GameFish.FISH_MOVE);
	}
	
	public void init(float x, float y, float speed){
		this.x = x;
		this.y = y;
		this.speed = speed;
	}

	public void randomMove(){
		if( isSleep ){
			// Sleep ends after 10000 ms here; cycle_boss1 ends it earlier, after 6000 ms, and also
			// resets the state to move.
			if(GameView.getTime() - t_sleep>10000){
				isSleep = false;
			}
		} else {
			// 随机方向
			if( this.state == GameFish.FISH_MOVE && Tool.countTimes2%12 == 0 && Tool.getNextRnd(0, 100) < 10 )
				this.dir = (float) (Math.random()*2*Math.PI - Math.PI);

			// [边缘判断、滞回处理]
			// 矩阵运算
			float x = this.x+(float)Math.sin(this.dir)*this.speed*rate;
			float y = this.y+(float)Math.cos(this.dir)*this.speed*rate;
			
			// 先判断x方向
			if( x<offx ){
				x = offx;								// 位置
				this.dir = (float)(Math.random()*Math.PI);	// 方向调头处理 (角度[0,180])
			} 
			else if(x >1200-offx ){
				x = 1200-offx;
				this.dir = -(float)(Math.random()*Math.PI);	// 方向调头处理 (角度[0,180])
			}
			// 再判断y方向
			if( y<offy+40 ){
				y = offy+40;
				this.dir = (float)(Math.random()*Math.PI - Math.PI/2);
			}
			else if( y > 720-offy ){
				y = 720-offy;
				this.dir = (float)(Math.random()*Math.PI);
				if(this.dir < Math.PI/2)				// 方向调头处理 (角度[0,180])
					this.dir -= Math.PI;				// 角度[0,...Math.PI/2,0,-Math.PI]
			}
			
			// 赋值
			this.x = x;
			this.y = y;
			
			// 调头处理
			if( (this.flip && this.dir < 0) || (!this.flip && this.dir>0) ){	// 记录[-js,0,js]
				if( type == BOSS_2 ){			// BOSS2只识别不转向（遇到边界后，随机变向即可）
				} else if(type == BOSS_3) {
					setAct(1);						// 需保持原速，否则边界碰撞容易达不到两次相继碰撞才调头
				} else if ( type == BOSS_1 ){
					if ( this.state != GameFish.FISH_MOVE ){			// 转身BOSS等待转身完成后，碰到墙壁"停下"
						this.flip=!this.flip;
						
					}
					else 
						setState(GameFish.FISH_TURN);																// 转身 后续处理看情况细化
				}
				else {
					setState(GameFish.FISH_TURN); 																// 转身 后续处理看情况细化
				}
					
			}
		}
	}
	
	public void draw(){
		
		if( GameView.pengzhuang>0){
			GameView.pengzhuang--;
		}
		if(  !isInvalid || Tool.countTimes%3 !=0 )	// 无敌状态时每3帧跳过1帧绘制（闪烁）。
		{
			sprite.drawFrame(this.curActId, this.curFrame, GameView.mapX+this.x, GameView.mapY+this.y, GameView.paint, (byte) (this.flip?1:0));
			if( isSleep )
				as_sleep.drawFrameCycle(0, Tool.countTimes, GameView.mapX+x, GameView.mapY+y-50, GameView.paint, (byte) 0);
		}
		
	}
	
	public void cycle(){
		curFrame++;
		// Length comes from curActId, not state, since BOSS_3 plays action 1 while its state is
		// still FISH_MOVE.
		if( curFrame>= sprite.actionDatas[curActId].frameNum ){
			if( state == FISH_TURN ){						// 一切完成后转向的实现：观察到转身后立即设置，
				flip=!flip;
				setState(GameFish.FISH_MOVE);
			}

			
			// Once the BOSS_ATTACK animation ends, BOSS_2 drops into the stop state.
			if( type == BOSS_2 && state == BOSS_ATTACK ){
				setState(BOSS_STOP);
			} else if ( type == BOSS_3 && curActId ==1 ){				
				if(state == BOSS_ATTACK){
					setAct(2);
					
				} else {
					setAct(0);
				}
				flip=!flip;
				
			}
			
			curFrame = 0;
		}
		switch (type){
		case BOSS_1:	cycle_boss1();		break;
		case BOSS_2:	cycle_boss2();		break;
		case BOSS_3:	cycle_boss3();		break;
		}
		
		if(isInvalid && GameView.getTime() - t_invalid>=time_invalid ){
			isInvalid = false;
		}
	}
	
	public void cycle_boss1(){		// 随机游走、单向游走、爆走（碰撞墙壁时变向。固定时间后转向。）
		// 根据状态进行变化。
		switch (state) {
		case FISH_MOVE:		// 移动状态 检测是否切换至停顿状态
			// BOSS_1 calls randomMove only in BOSS_ATTACK; here and in BOSS_STOP it just waits,
			// 6000 ms and then 1000 ms.
			if(GameView.getTime() - action_time>=6000){
				setState(BOSS_STOP);					// 停顿状态
			}
			break;
		case BOSS_ATTACK:
			randomMove();
			// setState(FISH_MOVE) does not reset rate for BOSS_1, so it is put back from 4 to 1
			// here.
			if(GameView.getTime() - action_time>=5000){
				setState(FISH_MOVE);
				rate = 1;
			}
			break;
		case BOSS_STOP:
			if(GameView.getTime() - action_time>=1000){
				setState(FISH_MOVE);
			}
			break;
		}
		if(isSleep && GameView.getTime() - t_sleep>6000){
			isSleep = false;
			setState(FISH_MOVE);
		}
	}
	
	public void cycle_boss2(){		// 随机游动，不转向
		// 根据状态进行变化。
		switch (state) {
		case FISH_MOVE: 
			randomMove();
			// BOSS_2 loops through 6000 ms of wandering, one attack animation that cycle ends in
			// BOSS_STOP, and then 2500 ms stopped.
			if(GameView.getTime() - action_time>=6000){
				setState(BOSS_ATTACK);											// 攻击状态
			}
			
			break;
		case BOSS_STOP:
			if(GameView.getTime() - action_time>=2500){
				setState(FISH_MOVE);
			}
			break;
		}
		
	}
	
	// 0:移动 1：停下 2：冲刺
	public void cycle_boss3(){		// 随机游动，
		// 根据状态进行变化。
		switch (state) {
		case FISH_MOVE:	// 移动状态 检测是否切换至停顿状态
			// Skipping randomMove during action 1 keeps setAct(1) from restarting the turn on each
			// tick.
			if(curActId != 1){
				randomMove();
				if(GameView.getTime() - action_time>=5000){
					setState(BOSS_STOP);					// 停顿状态
				}
			}
			break;
		case BOSS_ATTACK:
				// Neither attack nor stop calls randomMove, so BOSS_3 holds its position for 4000
				// or 3000 ms.
				if(GameView.getTime() - action_time>=4000){
					setState(GameFish.FISH_MOVE);
				}
			
			break;
		case BOSS_STOP:
			if(GameView.getTime() - action_time>=3000){
				setState(GameFish.FISH_MOVE);
			}
			break;
		}
	}
	public void setState(byte state){
		// Repeating the current state keeps curFrame and action_time, so timers count from the
		// last real change.
		if( this.state != state ){
			curFrame = 0;						// 状态变化时 当前帧初始化
			this.state = state;
			// Entering FISH_TURN keeps the old action_time, so the timer of the running phase
			// keeps counting through the turn.
			if(state != FISH_TURN)
			action_time = GameView.getTime();	// 记录当前切换状态的时刻。
			switch (type){
			case BOSS_1:
				switch (state) {
				case GameFish.FISH_MOVE:		// 移动
					curActId = 0;
					break;
				case GameFish.FISH_TURN:		// 转身
					curActId = 1;
					break;
				case BOSS_ATTACK:		// [闪避后摇]
					curActId = 2;
					rate = 4;
					break;
				case BOSS_STOP:
					break;
				}
				break;
			case BOSS_2:						// 0 游动 1：回转 2：攻击（后摇）
				switch (state) {
				case GameFish.FISH_MOVE:		// 
					curActId = 0;				
					break;
				case GameFish.FISH_TURN:		// 移动
					// BOSS_2 never turns: the request becomes FISH_MOVE again, with curFrame reset
					// and action_time unchanged.
					this.state = GameFish.FISH_MOVE;
					break;
				case BOSS_STOP:					// 闪退
					curActId = 1;				// 
					break;
				case BOSS_ATTACK:
					curActId = 2;
					break;
				}
				break;
			case BOSS_3:	
				switch (state) {
				case GameFish.FISH_MOVE:		//           移动
					curActId = 0;				
					rate = 1;
					break;
				case GameFish.FISH_TURN:		// 停下
					curActId = 1;
					break;
					
				case GameFish.FISH_EAT:		// 停下 旧
					curActId = 2;
					rate = 2;
					break;
				case BOSS_ATTACK:				// 冲刺
					curActId = 2;
					rate = 2;
					break;
				case BOSS_STOP:
					curActId = 0;
					rate = 1;
					break;
				}
				break;
			}
		}
		
	}
	
	/**
	 * Uses the dir argument and this.speed, not the speed argument, and clamps to 10..1190 by
	 * 70..710 instead of offx and offy.
	 */
	public void move(float dir, float speed) {
		if( isSleep ){
			if(GameView.getTime() - t_sleep>10000){
				isSleep = false;
			}
		} else {
			this.x+=(float) (Math.sin(dir)*this.speed)*rate;
			this.y+=(float) (Math.cos(dir)*this.speed)*rate;
			
			// 水平方向一致即调头  与     由于鱼的初始方向都是鱼头，
			if( (this.flip && dir < 0) || (!this.flip && dir>0) )	// 记录[-js,0,js]
				setState(FISH_TURN);
			
			// 地图边界检查
			if( this.x<10 ) {
				this.x = 10;
			}
			else if( this.x>1190 ) {
				this.x = 1190;
			}
			
			
			if( this.y<70 ) {
				this.y = 70;
		}
			else if( this.y>710 ) {
			  this.y = 710;
			  
			
		}
	}
		
	}

	public void setInvalid(int time){
		// The (short) cast holds up to 32767 ms: time 30 gives 30000, while 33 wraps to -32536 and
		// isInvalid clears on the next cycle.
		this.time_invalid = (short)(time*1000);
		this.t_invalid = GameView.getTime();
		this.isInvalid = true;
	}
	
	/**
	 * Changes the animation without touching state or action_time.
	 */
	public void setAct(int act ){
		curActId = (byte)act;
		curFrame = 0;
	}

	@Override
	public RectData[] getCurBody() {
		return sprite.frameDatas[sprite.actionDatas[curActId].frameID[curFrame]].bodyRect;
	}
	@Override
	public RectData[] getCurAct() {
		return sprite.frameDatas[sprite.actionDatas[curActId].frameID[curFrame]].atkRect;
	}
	
	public void release(){
		Tool.releaseImg("action/boss_"+this.type);
	}
	

}
