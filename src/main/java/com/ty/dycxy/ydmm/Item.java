/*
 * A moving pickup or hazard on the playfield. Its byte kind fixes the sprite, size, speed and
 * spawn point in the constructor. Each call to cycle moves it by its kind's own rule and then
 * advances its animation frame. draw renders it shifted by the shared GameView.mapX/mapY scroll
 * offset. Timing is read from GameView.getTime().
 */
package com.ty.dycxy.ydmm;

import android.graphics.Bitmap;

import com.ty.action.ActionSet;
import com.ty.common.Tool;

public class Item {
	public static final byte ITEM_FLASHBALL = 4;
	public static final byte ITEM_BADFISH=5;
	public static final byte ITEM_BOMB=6;
	public static final byte ITEM_MEDUSA=7;
	/**
	 * Values 4 to 7 have their own branches. Any other value takes the default branch, which sets
	 * position, size and speed but no sprite or direction.
	 */
	byte type;
	
	ActionSet sprite;
	int actId;					//动作ID
	int frameId;				//当前帧号
	
	float x,y;					//坐标
	int width,height;			//尺寸
	float speed;				//移动速度
	float dir;					//飞行方向(弧度)
	boolean isdie;				//消亡标志
	/**
	 * Creation time in GameView.getTime() units; only the flash ball reads it, to expire after
	 * 10000.
	 */
	long lifeTime;
	public Item(byte type){
		this.type=type;
		lifeTime=GameView.getTime();
		switch(type){
		case ITEM_FLASHBALL:
			sprite=ActionSet.createActionSet("action/effects_3.n", new Bitmap[]{Tool.loadPImage("action/effects_3")});
			width=42;
			height=42;
			speed=15;
			// Random heading in [-π, π). Movement uses sin for x and cos for y, so a heading of 0
			// moves straight down.
			dir=(float)(Math.random()*2*Math.PI-Math.PI);
			break;
		case ITEM_BADFISH:
			sprite=ActionSet.createActionSet("action/duyu.n", new Bitmap[]{Tool.loadPImage("action/duyu")});
			// Half the time it starts off the left edge heading right (sin(1.57)≈1), otherwise off
			// the right edge heading left.
			if(Math.random()<0.5){
				x=-20;
				dir=1.57f;
			}else{
				dir=-1.57f;
				x=1220;
			}
			y=Tool.getNextRnd(20,640);
			width=60;
			height=30;
			speed=10;
			break;
		case ITEM_BOMB:
			sprite=ActionSet.createActionSet("action/shuilei.n", new Bitmap[]{Tool.loadPImage("action/shuilei")});
			x=Tool.getNextRnd(30,1140);
			y=Tool.getNextRnd(-40,0);
			height=70;
			width=70;
			speed=2;
			break;
		case ITEM_MEDUSA:
			sprite=ActionSet.createActionSet("action/shuimu.n", new Bitmap[]{Tool.loadPImage("action/shuimu")});
			x=Tool.getNextRnd(30,1140);
			y=700;
			width=44;
			height=90;
			speed=3;
			break;
		default:
			x=Tool.getNextRnd(20,1160);
			y=710;
			width=34;
			height=34;
			speed=3;
			break;
		}
	}
	public void setPosition(float x,float y){
		this.x=x;
		this.y=y;
	}
	public void cycle(){
		switch(type){
		case ITEM_FLASHBALL:
			// A side wall negates dir, which flips the x step and keeps the y step. A top or
			// bottom wall maps dir to ±π−dir, which keeps sin and negates cos while staying in
			// [-π, π]. For example, dir 0.5 becomes π−0.5≈2.64.
			x+=(float)Math.sin(dir)*speed;
			y+=(float)Math.cos(dir)*speed;
			if ((x < 16) ||( x > 1184))
				dir= -dir;
			else if ((y < 80) || (y > 704))
				if(dir<0)dir=-(float)Math.PI-dir;
				else dir=(float)Math.PI-dir;
			// The flash ball expires 10 s after creation; isdie is only ever set here.
			if(GameView.getTime()-lifeTime>10000)isdie=true;
			break;
		case ITEM_BADFISH:
			x+=(float)Math.sin(dir)*speed;
			y+=(float)Math.cos(dir)*speed;	
			// Past either edge it turns back, takes a new random row and is put just inside that
			// edge, so it crosses the screen again.
			if ((x < -26)||(x>1226)){
				y=Tool.getNextRnd(20,640) ;
				dir=-dir;
				if(x<-26)x=-25;
				else x=1220;
			}
			break;
		case ITEM_BOMB:
			// The bomb sinks, then reappears above the top at a new random column once it passes
			// 760.
			y+=speed;
			if(y>760){
				y=-10;
				x=Tool.getNextRnd(30,1140);
			}
			break;
		case ITEM_MEDUSA:
			// The medusa rises, then reappears below the bottom at a random column once it passes
			// 0.
			y-=speed;
			if(y<0){
				x=Tool.getNextRnd(30,1140);
				y=Tool.getNextRnd(740,780);
			}				
			break;
		default:
			break;	
		}	
		// Animations loop. The one exception is a bomb whose action 1 has finished: it goes back
		// to action 0 and is moved to the top at a new column.
		frameId++;
		if(frameId>=sprite.actionDatas[actId].frameNum) {
			if(type==ITEM_BOMB&&actId==1){
				y=-10;
				actId=0;
				frameId=0;
				x=Tool.getNextRnd(30,1140);
			}else{
				frameId=0;
			}
		}
	}
	public void draw(){
		// A bad fish heading right (dir > 0) is drawn with flip flag 1 so it faces its travel
		// direction.
		if(type==ITEM_BADFISH&&dir>0){
			sprite.drawFrame(actId, frameId, GameView.mapX+x, GameView.mapY+y, GameView.paint, (byte)1);
		}else{
			sprite.drawFrame(actId, frameId, GameView.mapX+x, GameView.mapY+y, GameView.paint, (byte)0);		}
	}
}
