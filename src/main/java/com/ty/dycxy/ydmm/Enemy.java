/*
 * Moves and draws an ordinary fish whose size and speed come from its level. cycle wanders inside
 * fixed map bounds and asks for FISH_TURN when the heading opposes the facing. draw advances the
 * animation for the current state, flips at the end of a turn, and paints through a scaled canvas.
 * move steers the fish by a given heading instead.
 */
package com.ty.dycxy.ydmm;

import android.graphics.Bitmap;

import com.ty.action.ActionSet;
import com.ty.common.Tool;

/** 使用本类来进行敌人的移动等管理*/
public class Enemy extends GameFish {
	public byte type;
	public boolean isVisible;
	
	public Enemy(byte type){
		sprite = ActionSet.createActionSet("action/enemy"+type+".n", new Bitmap[]{Tool.loadPImage("action/enemy"+type)});
		this.type = type;
	}
	
	public void init(byte level, float x, float y, boolean flip){
		this.level = level;
		this.x = x;
		this.y = y;
		this.flip = flip;
		// Level sets size and speed together: level 0 gives scale 0.6 and speed 7, and level 2
		// gives 1.0 and 5.
		scale = (float)( 0.6 + level*0.2f );
		speed = 7-level*1;
	}

	public void setState(byte state){
		if( this.state != state ){
			curFrame = 0;						// 状态变化时 当前帧初始化
			this.state = state;
		}
	}
	
	public void cycle() {
		if( isSleep ){
			if(GameView.getTime() - t_sleep>10000){
				isSleep = false;
			}
		} else {
			// 随机方向
			if( state == GameFish.FISH_MOVE && Tool.countTimes2%12 == 0 && Tool.getNextRnd(0, 100) < 10 )
				this.dir = (float) (Math.random()*2*Math.PI - Math.PI);
			// [边缘判断、滞回处理]
			// 矩阵运算
			float x = this.x+(float)Math.sin(this.dir)*this.speed;
			float y = this.y+(float)Math.cos(this.dir)*this.speed;
			
			// 先判断x方向
			if( x<20 ){
				x = 20;											// 位置
				this.dir = (float)(Math.random()*Math.PI);	// 方向调头处理 (角度[0,180])
				
			} 
			else if(x >1180 ){
				x = 1180;
				this.dir = -(float)(Math.random()*Math.PI);	// 方向调头处理 (角度[0,180])
			}
			// 再判断y方向
			if( y<80 ){
				y = 80;
				this.dir = (float)(Math.random()*Math.PI - Math.PI/2);
			}
			else if( y > 700 ){
				y = 700;
				this.dir = (float)(Math.random()*Math.PI);
				if(this.dir < Math.PI/2)				// 方向调头处理 (角度[0,180])
					this.dir -= Math.PI;				// 角度[0,...Math.PI/2,0,-Math.PI]
			}
			
			// 赋值
			this.x = x;
			this.y = y;
			
			// 调头处理
			if( (this.flip && this.dir < 0) || (!this.flip && this.dir>0) ){	// 记录[-js,0,js]
				setState(GameFish.FISH_TURN);										// [移动|前摇] 后续处理看情况细化
			}	

		}
		
		
	}

	public void draw() {
		curFrame++;
		// state doubles as the action index, so actions 0, 1 and 2 in the enemy sprite must be
		// move, turn and eat.
		if( curFrame>= sprite.actionDatas[state].frameNum ){
			// 具体动作结束后跳转。
			switch (state) {
			case FISH_TURN:	// 转向完成跳转移动。
				flip=!flip;
				setState(GameFish.FISH_MOVE);
				break;
			case FISH_EAT:	// 咬完后跳转移动。
				setState(GameFish.FISH_MOVE);
				break;
			default:
				break;
			}
			
			curFrame = 0;
		}
		// Inside the scaled canvas, coordinates are divided by scale so the fish lands at its map
		// position: with scale 0.8, x 400 draws at 500 scaled, which is 400 on screen; save and
		// restore must stay paired.
		Tool.save();								// 缩放前，先保存当前Canvas状态（矩阵，裁剪区等），
		Tool.canvas.scale(scale, scale);				// 当前Canvas缩放。所有绘图操作缩放处理！
		
		// 按照转身标志进行绘制
		if(flip){
			sprite.drawFrame(state, curFrame, (GameView.mapX+x)/scale, (GameView.mapY+y)/scale, GameView.paint, (byte) 1);
		} else {
			sprite.drawFrame(state, curFrame, (GameView.mapX+x)/scale, (GameView.mapY+y)/scale, GameView.paint, (byte) 0);
		}
		if( isSleep)
			as_sleep.drawFrameCycle(0, Tool.countTimes, (GameView.mapX+x)/scale, (GameView.mapY+y-50)/scale, GameView.paint, (byte) 0);
		Tool.restore();								// 绘制信息完成后，Canvas恢复初始状态！
		
	}

	/**
	 * Ignores the speed argument and uses this.speed; the bounds 10..1190 by 70..710 are wider
	 * than those in cycle.
	 */
	public void move(float dir, float speed) {
		if( isSleep ){
			if(GameView.getTime() - t_sleep>10000){
				isSleep = false;
			}
		} else {
			this.x+=(float) (Math.sin(dir)*this.speed);
			this.y+=(float) (Math.cos(dir)*this.speed);
			
			// 水平方向一致即调头  与     由于鱼的初始方向都是鱼头，
			if( (this.flip && dir < 0) || (!this.flip && dir>0) )	// 记录[-js,0,js]
				setState(FISH_TURN);
			
			// 地图边界检查
			if( this.x<10 ) this.x = 10;
			else if( this.x>1190 ) this.x = 1190;
			if( this.y<70 ) this.y = 70;
			else if( this.y>710 ) this.y = 710;

		}
		
	}

}
