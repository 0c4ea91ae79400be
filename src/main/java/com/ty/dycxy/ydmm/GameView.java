/*
 * Runs the whole game on one SurfaceView. A worker thread calls cycle to update and onDraw to
 * paint every 50 ms, and both branch on preState, the screen state changed through setState. Touch
 * events arrive in onTouchEvent on the UI thread, switch on the same state and change the shared
 * fields that the next cycle and draw read. Moving between the menu side and a level goes through
 * enterLoading, freeRes and loadRes while LoadThread paints a loading screen. Progress is written
 * by saveGame and read back by readGame in one fixed order, purchases start in initsms, and
 * getSmsItem or smsBack apply the result.
 */
package com.ty.dycxy.ydmm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.ty.action.ActionSet;
import com.ty.common.MMConfig;
import com.ty.common.Tool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashSet;
import java.util.Vector;

/**
 * Layout numbers throughout are in an 800 by 480 design space. onDraw scales the canvas by scaleX
 * and scaleY, and every touch handler multiplies its hit boxes by the same factors before
 * comparing them with raw event coordinates. For example, with scaleX 1.5 the menu column that
 * starts at design x 222 is tested from screen x 333.
 */
@SuppressLint({ "WrongCall", "ShowToast" })
public class GameView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable, SensorEventListener {
	static byte Bg_Music;// 当前游戏背景对应背景音乐编号
	public static final int FONT_SIZE = 30;
	public static int FontHeight;// 系统字体的高
	public static int SCR_H;// 游戏屏幕高
	public static int SCR_W;// 游戏屏幕宽
	// 所有游戏状态公共常量
	public static final byte STATE_ABOUT = 5;
	public static final byte STATE_HELP = 4;
	// No switch in cycle, onDraw or onTouchEvent has a case for this value, so while it is current
	// nothing updates, paints or reacts to touch except the loading thread.
	public static final byte STATE_LOAD = 0;
	public static final byte STATE_MAIN = 1;
	public static final byte STATE_MAP = 6;
	public static final byte STATE_OPTIONS = 3;
	public static final byte STATE_PLAY = 7;
	public static final byte STATE_RANK = 2;
	public static int Score;// 游戏分数，关卡界面显示，商店购买递减
	public static byte bossCard;// 当前BOSS关卡索引号
	public static byte curCard;// 当前游戏关卡索引号
	public static short curGrowth;// 角色当前成长值
	public static int curScore;// 游戏当前关卡得分
	public static Paint gPaint;
	public static Date gamedate;
	public static ActionSet[] iconFish;// 结算界面的怪物头像
	public static GameView instance;
	public static final int mapH = 720;// 游戏地图高
	public static final int mapW = 1200;// 游戏地图宽
	// Screen offset of the map's left edge: draw code adds it to a map x to get a screen x, and
	// -mapX is the map x at the left of the view. initGame starts it at -offMapX, which is -200
	// for the 1200-wide map on the 800-wide screen, so the view is centred.
	public static float mapX;// 游戏地图左端点相对屏幕位移
	public static float mapY;// 游戏地图上端点相对屏幕位移
	// Set in surfaceCreated: (1200 - 800) / 2 = 200, and offMapY is (720 - 480) / 2 = 120.
	public static int offMapX;// 主角位于地图中间时，地图左端点距屏幕距离
	public static int offMapY;// 主角位于地图中间时，地图上端点距屏幕距离
	// Number of unlocked levels, 1 to 20. A zero-based level i is playable when i < openCard, and
	// draw_map puts its pulsing marker on level openCard. setOver raises it after a win on the
	// newest level.
	public static byte openCard;
	public static Paint paint;
	// Read only by cycle_boss_1. A mine can put the first boss to sleep only while this is 0, and
	// biting the sleeping boss sets it to 20.
	public static int pengzhuang;
	public static byte preState;// 游戏当前状态
	public static final byte state_logo = 11;
	public static final byte state_sms = 8;
	public static final byte state_sms_finish = 10;
	public static final byte state_sms_wait = 9;
	public static int MILLIS_PER_UPDATE = 50;// 游戏每帧更新间隔
	// Kept in descending order by insertRank, with the best score at index 0. It is saved and read
	// as 10 ints.
	public static int[] rankScore = new int[10];// 排行榜分数
	// cycle_Dine compares curGrowth with roleGrow[level] + roleGrow[level] / 2 * growthID in
	// integer arithmetic. With growthID 2 the role leaves level 0 past 10 + 5 * 2 = 20 and
	// finishes the level past 110 + 55 * 2 = 220.
	public static short[] roleGrow = { 10, 30, 110 };// 角色成长不同阶段的成长值
	// Indexed by enemy level 0 to 3. Each bite adds this value to curGrowth and also scales the
	// points, so a level 3 bite is worth 33 times a level 0 bite.
	public static short[] enemyGrow = { 1, 3, 10, 33 };// 吃掉各级怪物获得的成长值
	int I_effect;
	ActionSet actZs;
	// 1 means not enough points, 2 bought, 3 level locked, 4 score bonus already owned, and 0
	// shows no alert. On the map any touch clears it, and in the in-game shop draw_message fades
	// it out.
	byte alertIndex;// 提示框索引号
	ActionSet as_board;
	ActionSet as_cg;
	ActionSet as_ctrl;
	ActionSet as_giddy;
	private ActionSet as_index;
	ActionSet as_pao;
	Bitmap b_MenuBg;// 主菜单背景图
	Bitmap b_back;
	Bitmap[] b_board;
	private Bitmap b_kuai;// 提示框背景
	Bitmap[] b_map;
	Bitmap b_shop;
	Bitmap b_textGame;
	Bitmap b_textMenu;
	Bitmap b_waif;
	byte bgId;// 地图对应背景图编号
	Bitmap bg_game;// 游戏背景
	Boss boss;
	short bossLife;
	short bossMaxLife;
	short cgFrame;// 主菜单动画播放帧数
	private ActionSet change;
	int cover;
	byte ctrlIndex;// 选择控制方式时当前选中的控制方式
	byte ctrlType;// 当前使用控制方式。0：未选择；1：摇杆；2：重力感应
	// Rises by one per bite up to 27 and falls by one every 2 s of game time. curFever / 7, which
	// is 0 to 3, adds to the bite score multiplier and picks the fever bar row.
	byte curFever;// 当前FEVER值
	public float curX;// 重力感应值
	public float curY;
	// Item tutorial step on the first level: 1 points at the shield slot, 2 at lightning, 3 at
	// speed, 4 at the transform button, and 0 means no pointer. Tapping the pointed control clears
	// isInItemTeach, and draw_game moves to the next step once that effect ends.
	byte cursorIndex;
	// Bounce offset of the pointer in drawNews, stepping by 4 between 0 and 12. huang holds its
	// direction.
	int dist;
	// Vertical offset of the floating score above the role, going from 0 down to -40 in steps of
	// 2.
	int distance;
	boolean dxcard;
	short[] eatCount;// 每种怪物食用数量
	int[] eatScore;// 每种怪物食用分数
	Bitmap effectA;
	Bitmap effectB;
	private float fSensorDir;// 重力感应后的方向
	long feverTime;// Fever值控制周期
	public byte gameMenuIndex;// 游戏中菜单索引号。0：暂停菜单；1：选项；2：帮助；3：商店
	public byte gameOver;// 游戏结束标记。0：游戏中；1：成功；2：失败
	// Points from the latest bite. draw_game shows them as rising text while this is nonzero.
	int getScore;
	// Cycles 0 to 3, one step per frame while curFever is nonzero, and selects the glow stripe of
	// the fever bar.
	byte glowId;
	// Row of cardEnemyCount and step of the growth thresholds. initGame takes it from the
	// cardTable band that holds curCard, so it is 0 for levels 1 to 3 and 6 for levels 18 to 20.
	private byte growthID;// 普通关怪物成长系数
	Bitmap guanggao;
	private byte guideIndex;// 游戏内引导状态，0为无引导
	// Screen y of the last drag point over the help or about text. 0 means no drag is in progress.
	private float helpIndex;
	// Baseline of the first help or about line. setState resets it to 105, and dragging keeps it
	// strictly between -140 and 140.
	private float help_Y;
	boolean huang;
	Bitmap img_eyes;
	private Bitmap img_growth;// 游戏中进度条
	Bitmap img_guide10;
	Bitmap img_icon;// 道具ICON
	private Bitmap[] img_item;
	Bitmap img_lifeTiao;
	private Bitmap img_option;
	Bitmap img_over;
	private Bitmap[] img_shop;
	private Bitmap img_title;// 游戏中计数板
	Bitmap img_tongji;
	byte index_card;
	byte index_menu;// 各个菜单状态下光标选中菜单索引号
	public boolean isBuyScore;// 积分道具已购买
	boolean isCover;
	boolean isDrawItem;// 是否绘制升级时掉下的道具
	private boolean isFall;// 游戏中一条命结束时主角掉下标记
	// While true, cycle does no game updates and the dropped bonus stops rising, so the player
	// must use the item the tutorial points at.
	public boolean isInItemTeach;
	// True during the first-level tutorial. cutRoleLife takes no life while it is set.
	public boolean isInTeach;
	boolean isLoading;// 游戏是否在加载中
	public boolean isLoop;// 游戏线程循环标记
	public boolean isNews;
	public boolean isOpenStage;
	public boolean isPauseThread;
	public boolean isPause;// 是否处于暂停中
	public boolean isRed;
	boolean isSave;
	public boolean isShop;// 游戏中商店的显示/关闭标记
	boolean isSoft;
	boolean isUseInitSms;
	boolean isadd;
	int itemCount;
	Joystick joy;// 游戏中的摇杆
	Bitmap logo0;
	// Frames shown on the logo screen. At 30, cycle leaves for the main menu, which is about 1.5 s
	// at 50 ms per frame.
	int logoCount;
	Bitmap logomm;
	boolean ltcard;
	Thread mainThread;
	// Forty bubbles for the result screen, created by setOver and cleared by clearOver.
	Node[] nPaopao;
	// Four looping bubble animations near the bottom of the map during play. Each index runs from
	// 0 to 51.
	Node[] n_pao;
	Bitmap newScore;
	// Game time of the last tip change. weiTime is how long the current tip has been showing.
	long newTime;
	byte overIndex;// 游戏结束后显示计分板的计时器
	float[] overY;
	Bitmap paopao;
	String payCode;
	// Accelerometer values[0] at the moment gravity control was chosen. onSensorChanged measures y
	// tilt from it, so the angle the device was held at then counts as level.
	public float preY;
	// Wall-clock time when a pause, the shop or a guide opened. Closing adds the elapsed time to
	// gamedate, so getTime skips it.
	public long pauseTime;
	Role role;
	public short roleLife;// 主角生命值
	// Ratio of the real surface size to 800 by 480, copied from ActivityMain at the start of every
	// onDraw.
	float scaleX;
	float scaleY;
	// Selected slot 0 to 4 of the map shop. -1 means the shop is closed and map touches go to
	// touch_Map.
	byte shopIndex;// 商店当前光标索引值
	// Purchase code set by initsms. getSmsItem and smsBack choose their handling from it.
	int smsId;
	String[] smsInfo;
	String smsStr;
	Bitmap text_2;
	// Seconds left on the shield, lightning, speed and transform effects, shown next to their
	// icons. A value above 0 means the effect is running, so using or picking up another one adds
	// 10 s to the role's timer instead of starting the effect again.
	long tfree_protect;
	long tfree_shandian;
	long tfree_shift;
	long tfree_strong;
	// Shared pulse counter. draw_map bounces it between 0 and 10 for the level marker, and
	// draw_message runs it from 0 to 5 and back for an alert fade. isadd holds the direction.
	int tmd;
	private ActionSet ui_shop;
	// Which offer tip, 0 to 5, shows at the bottom during play. It indexes str and picks the
	// initsms code when the tip is tapped.
	int weiCount;
	long weiTime;
	Bitmap xiayi;
	// Turns the purchase UI on. The shop button, tip taps and the buy-life prompt all check it.
	public boolean isSms = true;
	public boolean isSendSuccessful = true;// 短信是否发送成功
	// Cleared by a failed level. While it is false and more than one level is open, the map asks
	// for purchase 8 before any level except the first.
	public boolean isSaveStage = true;
	public int[] maxScore = new int[20];// 每一关的最高分
	// Item stock: 0 shield, 1 lightning, 2 speed, 3 transform. The three item bar slots and the
	// transform button use these indexes.
	short[] ItemCount = new short[4];// 各种道具数量
	// Eye animation frame, 0 to 3, for each item slot. The item icon appears only at 3.
	byte[] itemFrame = new byte[3];// 道具栏上方睁眼动画帧
	Bitmap[] img_fever = new Bitmap[4];// FEVER条图片
	// Indexed by map shop slot: 0 is one life, 1 speed, 2 shield, 3 transform and 4 lightning, as
	// touch_Shop applies them.
	private short[] itemPrice = { 8000, 2000, 2000, 4000, 2000 };// 商店道具价格
	// Indexed by cursorIndex - 1 for the item tutorial box.
	private String[] str_guide = { "不被更大的鱼吃到,持续10秒",
			"发出闪电击晕其他鱼.",
			"加速移动,持续10秒.",
			"点击变身变成最大形态,持续10秒" };
	Bitmap[] img_num = new Bitmap[3];
	// Indexed by weiCount. The tap handler for each tip starts the matching purchase.
	String[] str = { "点击获取10个护盾!",
			"点击获取10个闪电！",
			"点击获取10个加速靴！",
			"点击获取5个变身！",
			"点击获取10个生命！",
			"点击获取10倍积分！" };
	/**
	 * 每个关卡对应的背景图
	 */
	private byte[] cardImgId = { 2, 2, 2, 2, 1, 1, 1, 1, 1, 2, 2, 3, 2, 1, 1, 3,
			3, 3, 3, 3 };
	/**
	 * 每个成长阶段下4种怪物的数量
	 */
	private byte[][] cardEnemyCount = { { 9, 2, 1, 0 }, { 9, 3, 2, 1 },
			{ 10, 3, 3, 2 }, { 10, 4, 3, 3 }, { 9, 4, 4, 3 }, { 8, 4, 4, 4 },
			{ 7, 5, 4, 4 } };
	/**
	 * 每个关卡下出现的4种怪物ID
	 */
	private byte[][] cardEnemyID = { { 1, 2, 4, 7 }, { 1, 2, 4, 7 },
			{ 1, 2, 4, 7 }, { 2, 4, 7, 8 }, { 2, 4, 7, 8 }, { 2, 4, 7, 8 },
			{ 2, 4, 7, 8 }, { 2, 4, 7, 8 }, { 4, 7, 8, 3 }, { 4, 7, 8, 3 },
			{ 4, 7, 8, 3 }, { 4, 7, 8, 3 }, { 4, 7, 8, 3 }, { 7, 8, 3, 5 },
			{ 7, 8, 3, 5 }, { 7, 8, 3, 5 }, { 8, 3, 5, 6 }, { 8, 3, 5, 6 },
			{ 8, 3, 5, 6 }, { 8, 3, 5, 6 } };
	/**
	 * 每个关卡下三种道具（麻痹物、水母、水雷）的数量
	 */
	private byte[][] cardItemcount = { { 0, 0, 0 }, { 0, 0, 0 }, { 2, 0, 0 },
			{ 2, 0, 0 }, { 0, 0, 2 }, { 0, 0, 2 }, { 0, 2, 0 }, { 0, 2, 0 },
			{ 2, 0, 2 }, { 2, 0, 2 }, { 0, 2, 0 }, { 0, 2, 0 }, { 0, 2, 2 },
			{ 0, 2, 2 }, { 2, 0, 2 }, { 2, 0, 2 }, { 1, 1, 1 }, { 2, 0, 0 },
			{ 2, 2, 2 }, { 3, 3, 2 } };
	// Top-left corner of each level button in design pixels. draw_map and touch_Map share these
	// values, and touch_Map uses wider boxes for the boss levels 6, 12 and 18.
	private short[] cardX = { 219, 254, 290, 255, 226, 232, 172, 217, 281, 338,
			368, 412, 471, 528, 612, 609, 596, 565, 609, 651 };// 地图上20关X坐标
	private short[] cardY = { 41, 78, 116, 169, 218, 265, 346, 391, 387, 352,
			301, 250, 321, 356, 340, 274, 208, 148, 97, 47 };// 地图上20关Y坐标
	// Last level of each growth band. initGame takes the first index whose bound is at least
	// curCard, so level 4 gives 1 (4 > 3 and 4 <= 5), and level 20 gives 6.
	private byte[] cardTable = { 3, 5, 9, 11, 15, 17, 20 };
	// Map position of the bonus dropped on growth. It starts at the map bottom.
	int itemPosX = 561;
	int itemPosY = 3;
	private Vector<Enemy> enemys = new Vector<Enemy>();// 怪物集合
	private Vector<Item> items_1 = new Vector<Item>();// 可以碰撞到主角的道具集合
	private Vector<Item> items_2 = new Vector<Item>();// 可以碰撞到怪物的道具集合
	private Vector<Item> items = new Vector<Item>();// 所有道具集合，绘制时遍历
	private Vector<Node> tempNode = new Vector<Node>();// 眩晕动画效果链表
	Vector<Integer> loopSounds = new Vector<Integer>();// 循环播放声音ID号集合
	private SurfaceHolder holder;
	byte clsIndex;// 关卡过渡的清屏计数器
	boolean isSound;
	boolean isMusic;
	// Registered in surfaceCreated and resume and unregistered in pause, always at game rate.
	private final SensorManager mSensorManager;
	private final Sensor mAccelerometer;
	Bitmap img_cursor;
	private String[] str_help;
	private String[] str_about;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public GameView(Context context) {
		super(context);
		// Starts on the title track. initGame later reads this to alternate between the two play
		// tracks.
		Bg_Music = Sound.TITLE;
		holder = getHolder();
		holder.addCallback(this);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(FONT_SIZE);
		setKeepScreenOn(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
		instance = this;
		// Default used when no save exists. readGame overwrites it in surfaceCreated when one
		// does.
		openCard = 1;
		// Starts above 16, so no screen wipe runs until touch_Game starts one.
		clsIndex = 20;
		gamedate = new Date();
		isSound = true;
		isMusic = true;
		// -1 matches no state, so surfaceCreated knows this is the first creation and the first
		// setState always sees a change.
		preState = -1;
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		String help_s = "操纵手中的小鱼，驰骋在广袤的\n海洋中尽情猎食吧\n不过要小心那些比你更大的鱼……\n\n操作方法：\n使用触屏摇杆或者重力感应控制\n鱼的移动\n躲开大鱼，吃掉小鱼\n\n道具说明：\n加速靴——加速10秒\n防护盾——无敌10秒\n雷电球——发射雷球，击晕别的\n鱼\n变身——10秒内变身超级大鱼，可尽情的吃鱼";
		img_cursor = Tool.loadPImage("pic/jiantou");
		// Pre-wrapped at 360 px, so draw_help only has to draw the lines.
		str_help = Tool.getStringArray(help_s, 360, 24);
		str_about = Tool
				.getStringArray(
						"游戏名称：大鱼吃小鱼-海底总动员\n游戏类型：益智类\n版本号：v1.0.0\n开发商：示例工作室\n客服电话：000-00000000\n客服邮箱：support@mail.example\n",
						340);
	}

	/**
	 * 初始化一个新游戏
	 */
	private void newGame() {
		// Fresh profile when readGame finds nothing: 10 lives, no points and 10 of each item.
		// openCard keeps the constructor's 1.
		roleLife = 10;
		Score = 0;
		ItemCount[0] = 10;
		ItemCount[1] = 10;
		ItemCount[2] = 10;
		ItemCount[3] = 10;
	}

	/**
	 * 改变状态
	 * 
	 * @param state
	 */
	private void setState(byte state) {
		// Does nothing when the state is unchanged, so repeated calls neither reset the menu
		// cursor nor restart the music.
		if (preState != state) {
			preState = state;
			switch (preState) {
			case STATE_MAIN:
				index_menu = 0;
				if (isMusic) {
					Sound.instance.loadMusic(Sound.TITLE);
					Sound.instance.playMusic(Sound.TITLE, true);
				}
				break;
			case STATE_HELP:
			case STATE_ABOUT:
				// Help and about start at the same point because both screens share help_Y.
				help_Y = 105;
				break;
			case STATE_MAP:
				// -1 keeps the map shop closed on entry.
				shopIndex = -1;
				if (isMusic) {
					Sound.instance.loadMusic(Sound.TITLE);
					Sound.instance.playMusic(Sound.TITLE, true);
				}
				// Grey paint for locked levels, built once. Paths that leave the map set gPaint to
				// null, so it is rebuilt on the next visit.
				if (gPaint == null) {
					ColorMatrix cm = new ColorMatrix();
					cm.setSaturation(0);
					gPaint = new Paint();
					gPaint.setAntiAlias(true);
					gPaint.setColorFilter(new ColorMatrixColorFilter(cm));
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 游戏结束后的循环
	 */
	private void cycle_gameOver() {
		// Runs every frame after setOver: bubbles rise 3 px and sway through sin, the result tiles
		// rise, and overIndex counts up to 80.
		short len = (short) nPaopao.length;
		for (short i = 0; i < len; i++) {
			nPaopao[i].sin += 0.2;
			nPaopao[i].y -= 3;
			// A bubble that passes the top respawns up to 50 px below the bottom, so the stream
			// never runs out.
			if (nPaopao[i].y < -20) {
				nPaopao[i].y = (float) Math.random() * 50 + SCR_H;
			}
		}
		for (byte i = 0; i < 4; i++) {
			// A tile moves while it is above 220 (SCR_H / 2 - 20). The first tile goes from 480 to
			// 216 in 33 frames.
			if (overY[i] > SCR_H / 2 - 20) {
				overY[i] -= 8;
			}
		}
		// 80 frames, 4 s at 50 ms each, before the results board shows and touch_Game accepts
		// taps.
		if (overIndex < 80) {
			overIndex++;
		}
	}

	/**
	 * 游戏结束后显示计分板等各种画面
	 */
	private void draw_over() {
		short len = (short) nPaopao.length;
		for (short i = 0; i < len; i++) {
			// Bubbles are 32 px cells. index picks the column, and sin adds up to 30 px of
			// sideways drift.
			Tool.drawRegion(paopao, nPaopao[i].index * 32, 0, 32, 32, 0, 1, 1,
					nPaopao[i].x + (float) Math.sin(nPaopao[i].sin) * 30,
					nPaopao[i].y);
		}
		// First phase: four 90 px tiles of the win or lose banner, 110 px apart, riding on overY.
		if (overIndex < 80) {
			for (byte i = 0; i < 4; i++) {
				Tool.drawRegion(img_over, i * 90, 0, 90, 81, 1, 1, SCR_W / 2
						- 210 + i * 110, overY[i], paint);
			}
		} else {
			as_board.drawFrame(0, (SCR_W >> 1), (SCR_H + 34) >> 1, paint,
					(byte) 0);
			Tool.drawRegion(img_tongji, 0, 0, 178, 56, 1, 1, SCR_W / 2 - 89,
					65, paint);
			// Boss levels show the boss at half scale with a count of 1. Other levels list each of
			// the four enemy kinds with its bite count and points.
			if (bossCard > 0) {
				Tool.save();
				Tool.canvas.scale(0.5f, 0.5f);
				boss.sprite.drawFrame(0, 680, 480, paint, (byte) 1);
				Tool.restore();
				Tool.drawRegion(img_num[2], 270, 0, 27, 23, 1, 1, 450, 230,
						paint);
				Tool.drawNumReturnWidth(img_num[2], 1, 480, 230, 11, 0, 2);
			} else {
				for (byte i = 0; i < 4; i++) {
					Tool.save();
					Tool.canvas.scale(0.6f, 0.6f);
					// Positions are divided by 0.6 to undo the scale, so the icon lands at screen
					// y i * 54 + 162, and x 466.67 becomes 280.
					if (iconFish[i] != null) {
						iconFish[i].drawFrame(0, 466.66666f,
								(i * 54 + 162) / 0.6f, paint, (byte) 1);
					}
					Tool.restore();

					Tool.drawRegion(img_num[2], 270, 0, 27, 23, 1, 1, 330,
							i * 54 + 150, paint);
					Tool.drawNumReturnWidth(img_num[2], eatCount[i], 360,
							i * 54 + 150, 11, 0, 2);
					Tool.drawNumReturnWidth(img_num[2], eatScore[i], 575,
							i * 54 + 150, 11, 2, 0);
				}
			}
			Tool.drawRegion(img_tongji, 40, 112, 70, 30, 1, 1, SCR_W / 2 - 130,
					370, paint);
			Tool.drawNumReturnWidth(img_num[2], curScore, 353, 372, 11, 0, 1);
			Tool.canvas.drawBitmap(b_back, SCR_W - 84, SCR_H - 40, paint);
			// The next-level button appears only after a win, and touch_Game checks the same
			// gameOver value.
			if (gameOver == 1) {
				Tool.canvas.drawBitmap(xiayi, (SCR_W - xiayi.getWidth()) >> 1,
						SCR_H - 64, paint);
			}
		}
	}

	/**
	 * 在地图四边随机位置创建怪物
	 */
	private void createEnemy(byte type, byte level) {
		Enemy e = new Enemy(type);
		// Results 1 to 4 choose the left edge (x 20), right edge (x 1180), top (y 80) or bottom (y
		// 700). The other coordinate is random along that edge.
		switch (Tool.getNextRnd(1, 5)) {
		case 1:
			e.init(level, 20, Tool.getNextRnd(80, mapH - 20), false);
			break;
		case 2:
			e.init(level, mapW - 20, Tool.getNextRnd(80, mapH - 20), false);
			break;
		case 3:
			e.init(level, Tool.getNextRnd(20, mapW - 20), 80, false);
			break;
		case 4:
			e.init(level, Tool.getNextRnd(20, mapW - 20), mapH - 20, false);
			break;
		default:
			break;
		}
		// Only levels 0 and 1 start visible. freshEnemy reveals higher levels as the role grows.
		if (level < 2) {
			e.isVisible = true;
		}
		enemys.add(e);
	}

	/**
	 * 创建当前关卡怪物和道具
	 */
	private void initGame() {
		// Resets the game clock, so getTime counts from the start of the level.
		gamedate.setTime(System.currentTimeMillis());
		isNews = false;
		isCover = false;
		newTime = 0;
		gameOver = 0;
		curFever = 0;
		curScore = 0;
		curGrowth = 0;
		// Centres the view. The role starts at map (600, 380), which is screen (400, 260).
		mapX = -offMapX;
		mapY = -offMapY;
		Item it = null;
		role.init((byte) 0, 600, 380, false);
		eatCount = new short[4];
		eatScore = new int[4];
		byte card;
		// Finds the growth band of curCard in cardTable. card stops at the first bound that is not
		// below curCard, so curCard 7 stops at index 2 (bound 9).
		for (card = 0; card < cardTable.length; card++) {
			if (curCard > cardTable[card]) {
				continue;
			} else {
				break;
			}
		}
		byte i;
		// Mines come from column 2 of cardItemcount and go into all three lists, so they hit the
		// role, hit enemies and are drawn. Boss levels get them too.
		for (i = 0; i < cardItemcount[curCard - 1][2]; i++) {
			it = new Item(Item.ITEM_BOMB);
			items_1.add(it);
			items_2.add(it);
			items.add(it);
		}
		// Level 6 has two mines, so it still points at the last one. That mine is moved next to
		// the role to set up the first boss guide.
		if (curCard == 6) {
			boss = new Boss(Boss.BOSS_1);
			boss.init(770, 360, 4);
			// Boss levels start the role left of centre with flip set, and each boss has its own
			// life total.
			role.x = role.x - 280;
			bossCard = 1;
			role.flip = true;
			setGuide(7);
			it.x = role.x + SCR_W / 2 - 50;
			it.y = role.y - 110;
			boss.setState(GameFish.FISH_MOVE);
			bossLife = 10;
			bossMaxLife = 10;
		} else if (curCard == 12) {
			boss = new Boss(Boss.BOSS_2);
			boss.init(730, 350, 12);
			bossCard = 2;
			role.x = role.x - 270;
			role.flip = true;
			setGuide(8);
			boss.setState(GameFish.FISH_MOVE);
			bossLife = 15;
			bossMaxLife = 15;
		} else if (curCard == 18) {
			boss = new Boss(Boss.BOSS_3);
			boss.init(750, 400, 11);
			bossCard = 3;
			role.x = role.x - 280;
			role.y = role.y + 30;
			role.flip = true;
			boss.setState(GameFish.FISH_MOVE);
			bossLife = 20;
			bossMaxLife = 20;
			setGuide(9);
		} else {
			// On normal levels, for each of the four enemy kinds, cardEnemyCount[growthID][i]
			// enemies of level i are added in ascending level order, which the visible-prefix
			// scans rely on.
			bossCard = 0;
			growthID = card;
			for (i = 0; i < 4; i++) {
				for (int j = 0; j < cardEnemyCount[growthID][i]; j++) {
					createEnemy(cardEnemyID[curCard - 1][i], i);
				}
			}
			// Result-screen icons for the four kinds on this level. load_2(false) releases them by
			// the same ids.
			iconFish = new ActionSet[4];
			for (i = 0; i < 4; i++) {
				iconFish[i] = ActionSet.createActionSet("action/enemy"
						+ cardEnemyID[curCard - 1][i] + ".n",
						new Bitmap[] { Tool.loadPImage("action/enemy"
								+ cardEnemyID[curCard - 1][i]) });
			}
			// Column 0 items also go into items_2, so they can put enemies to sleep. Column 1
			// items go only into items_1 and affect the role alone.
			for (i = 0; i < cardItemcount[curCard - 1][0]; i++) {
				Item it1 = new Item(Item.ITEM_MEDUSA);
				items_1.add(it1);
				items_2.add(it1);
				items.add(it1);
			}
			for (i = 0; i < cardItemcount[curCard - 1][1]; i++) {
				Item it1 = new Item(Item.ITEM_BADFISH);
				items_1.add(it1);
				items.add(it1);
			}
			role.setTishi(0);
		}
		// Boss levels use the boss track, and other levels alternate between the two play tracks
		// on each start.
		if (bossCard > 0) {
			Bg_Music = Sound.BOSS;
		} else {
			if (Bg_Music == Sound.GAME_1) {
				Bg_Music = Sound.GAME_2;
			} else {
				Bg_Music = Sound.GAME_1;
			}
		}
		// Tutorial guides tied to the early levels. The boss guides were set above.
		if (curCard == 1) {
			setGuide(1);
		} else if (curCard == 2) {
			setGuide(10);
		} else if (curCard == 3) {
			setGuide(4);
		} else if (curCard == 5) {
			setGuide(5);
		} else if (curCard == 7) {
			setGuide(6);
		}
		// Boss life bar art, released by load_2(false) when bossCard is nonzero.
		if (bossCard != 0)
			img_lifeTiao = Tool.loadPImage("pic/xuecao");
	}

	/**
	 * 主角升级后，让新等级的怪物出现
	 */
	public void freshEnemy() {
		for (Enemy en : enemys) {
			// Reveals every hidden enemy up to one level above the role and moves it to a map
			// edge. With the role at level 1, level 2 enemies appear and level 3 stay hidden.
			if (en.level <= role.level + 1 && !en.isVisible) {
				en.isVisible = true;
				resetEnemyPos(en);
			}
		}
	}

	/**
	 * 游戏主循环
	 */
	private void cycle() {
		int i;
		switch (preState) {
		case STATE_PLAY:
			// Play is frozen while paused, while a guide is up, while the shop is open, before a
			// control is chosen, and while the item tutorial waits.
			if (isPause || guideIndex > 0 || isShop || ctrlType == 0
					|| isInItemTeach) {
				break;
			}
			// After the end, only the result animation runs.
			if (gameOver != 0) {
				cycle_gameOver();
				return; // 结束本帧
			}
			// Advances the dizzy-star animations. The break right after a removal ends the
			// for-each before the changed list is iterated again, so at most one finished node
			// goes per frame.
			for (Node node : tempNode) {
				node.index++;
				if (node.index >= as_giddy.actionDatas[0].frameNum) {
					tempNode.removeElement(node);
					break;
				}
			}
			// Respawn drop: the role falls 12 px per frame until it is 10 px below the view
			// centre.
			if (isFall) {
				role.y += 12;
				if (role.y > (-mapY + SCR_H / 2 + 10)) {
					isFall = false;
				}
			}
			// A dizzy role cannot be steered. On every fifth tick a star appears 22 px to one side
			// of it, with the side set by flip.
			if (role.isGiddy && Tool.countTimes % 5 == 0) {
				i = role.flip ? -22 : 22;
				tempNode.add(new Node(role.x + i, role.y));
			} else {
				// Gravity control moves at a fixed speed of 43 in the sensor direction, and a zero
				// direction means no tilt. The joystick moves the role only while it is shown, at
				// the joystick's own speed.
				if (ctrlType == 2) {
					if (fSensorDir != 0) {
						role.move(fSensorDir, 43.0f);
					}
				} else {
					if (joy.getVisible()) {
						role.move(joy.getDirection(), joy.getVelocity());
					}
				}
			}
			role.cycle();
			this.cycleHitItem();
			cycle_fever();
			// Levels 6, 12 and 18 run their boss logic in place of the enemy, eating and item
			// passes.
			if (curCard == 6) {
				cycle_boss_1();
			} else if (curCard == 12) {
				cycle_boss_2();
			} else if (curCard == 18) {
				cycle_boss_3();
			} else {
				cycle_enemy();
				cycle_Dine();
				cycle_item();
			}
			break;
		case state_sms_wait:
			cycle_sms_wait();
			break;
		case state_logo:
			if (logoCount < 30) {
				logoCount++;
			} else {
				isPause = false;
				setState(STATE_MAIN);
			}
			break;
		default:
			break;
		}
		Tool.cycle();
	}

	/**
	 * 主循环中进食操作
	 */
	private void cycle_Dine() {
		for (short i = 0; i < enemys.size(); i++) {
			Enemy e = enemys.elementAt(i);
			// Enemies are added in ascending level order, and only levels 0 and 1 start visible.
			// freshEnemy reveals higher levels as the role grows, so the visible enemies are
			// always a prefix of the list. The first invisible one ends the scan, and cycle_enemy,
			// cycle_item and draw_game rely on the same order.
			if (!e.isVisible) {
				// 如果不可见，则不会管理
				break;
			}
			// A role of the same or higher level eats the enemy, and a bigger enemy eats the role.
			if (role.level >= e.level) {
				if (role.isHit(e)) {
					// 怪物是否与主角碰撞
					getScore = (curFever / 7 + 1) * enemyGrow[e.level] * 10;
					if (isBuyScore) {
						getScore = getScore * 10;
					}
					if (gameOver == 0)
						curScore += getScore;
					eatScore[e.level] += getScore;
					eatCount[e.level]++;
					curGrowth += enemyGrow[e.level];
					// While the role is transformed, only the final threshold matters, so the
					// level can be finished without growing step by step.
					if (role.isStrong) {
						if (curGrowth > roleGrow[2] + (roleGrow[2]) / 2
								* growthID) {
							// 成长上限是否达到
							setOver(true);
						}
					} else if (curGrowth > roleGrow[role.level]
							+ (roleGrow[role.level]) / 2 * growthID) {
						// 鱼的大小判断
						if (role.level == 2) {
							// 如果已经达到终极，则通关
							setOver(true);
						} else {
							// 升级
							playSound(Sound.GROW, 1, 0);
							// Growing drops a bonus item and reveals enemies one level above the
							// new level.
							role.setLevel((byte) (role.level + 1));
							role.setTishi(role.level);
							createItem();
							freshEnemy();
						}
					}
					// The cap of 27 keeps curFever / 7 at most 3, a fourfold multiplier.
					if (curFever < 27) {
						curFever++;
					}
					role.setState(GameFish.FISH_EAT);
					// The eaten enemy respawns at an edge instead of being removed, so the count
					// of each kind stays fixed.
					resetEnemyPos(e);
				}
			} else {
				// A shield, respawn invulnerability or a sleeping enemy each stop the bite.
				if (!role.isProtected && !role.isInvalid && !e.isSleep) {
					if (e.isHit(role)) {
						// 是否被碰撞被吃
						cutRoleLife(1);
						e.setState(GameFish.FISH_EAT);
					}
				}
			}
		}
	}

	/**
	 * 角色吃到升级时掉落的随机道具
	 */
	public void cycleHitItem() {
		if (isDrawItem) {
			// The hit box matches the 3x drawing in draw_game, in map coordinates. It starts at
			// (itemPosX - 31, itemPosY - 26) and is (width - 50) * 3 wide and height * 3 tall.
			int x1 = itemPosX;
			int y1 = itemPosY;
			int x2 = x1 - 31;
			int y2 = y1 - 26;
			int w2 = (img_item[1].getWidth() - 50) * 3;
			int h2 = img_item[1].getHeight() * 3;
			if (role.isHitItem(x2, y2, w2, h2)) {
				isDrawItem = false;
				// itemCount 1 gives speed, 2 a shield, 3 transform and 4 a lightning ball at the
				// role.
				switch (itemCount) {
				case 1: // 加速
					if (tfree_shift <= 0) {
						role.setShift(true, 1.5f);
					} else {
						role.t_shift += 10 * 1000;
					}
					playSound(Sound.SHIFT, 1, 0);
					break;
				case 2: // 防护罩
					if (tfree_protect <= 0) {
						role.setProtect(true);
					} else {
						role.t_protected += 10 * 1000;
					}
					playSound(Sound.SHIELDS, 1, 0);
					break;
				case 3: // 变身
					// The transform track replaces the level music only when the role is not
					// already transformed.
					if (!role.isStrong && isMusic) {
						Sound.instance.stopMusic(Bg_Music);
						Sound.instance.playMusic(Sound.BIGFISH, true);
					}
					if (tfree_strong <= 0) {
						role.setStrong(true);
					} else {
						role.t_strong += 10 * 1000;
					}
					break;
				case 4: // 闪电
					Item it = new Item(Item.ITEM_FLASHBALL);
					it.setPosition(role.x, role.y);
					items_2.add(it);
					playSound(Sound.FLASH, 1, 0);
					items.add(it);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 创建道具
	 */
	public void createItem() {
		isDrawItem = true;
		// Picks the reward kind and places it within 200 px of the role's x: toward smaller x when
		// role.x is at least 400, toward larger x otherwise. It starts at the map bottom, and
		// draw_game raises it.
		itemCount = Tool.getNextRnd(1, 5);
		if (role.x >= SCR_W / 2) {
			itemPosX = (int) role.x - Tool.getNextRnd(0, 200);
		} else {
			itemPosX = (int) role.x + Tool.getNextRnd(0, 200);
		}
		itemPosY = mapH;
	}

	/**
	 * 控制道具状态，判断道具碰撞
	 */
	public void cycle_item() {
		// Collects spent lightning balls, so they are removed after the scan rather than during
		// it.
		HashSet<Item> set = new HashSet<Item>();
		// Every item animates first, then role hits are checked, then enemy hits.
		for (Item it : items) {
			it.cycle();
		}
		for (short i = 0; i < items_1.size(); i++) {
			Item it = items_1.elementAt(i);
			// A shield or respawn invulnerability makes the role ignore all items.
			if (!role.isProtected && !role.isInvalid && role.isHit(it)) {
				switch (it.type) {
				case Item.ITEM_BADFISH:
					if (!role.isGiddy) {
						playSound(Sound.BADFISH, 1, 0);
					}
					role.setGiddy(true);
					it.isdie = true;
					// The stinging fish is sent 28 px past the map edge it was heading toward.
					it.x = it.dir > 0 ? mapW + 28 : -28;
					role.setState(GameFish.FISH_EAT);
					break;
				case Item.ITEM_BOMB:
					// actId 1 starts the blast only once, while the life loss is checked on every
					// frame of contact.
					if (it.actId != 1) {
						it.actId = 1;
						it.frameId = 0;
						playSound(Sound.BOMB, 1, 3);
					}
					cutRoleLife(1);
					break;
				case Item.ITEM_MEDUSA:
					if (!role.isSleep) {
						playSound(Sound.SLEEP, 1, 0);
					}
					role.setSleep(true);
					break;
				default:
					break;
				}
			}
		}

		// Enemy checks stop at the first hidden enemy, relying on the visible prefix.
		for (short i = 0; i < items_2.size(); i++) {
			Item it = items_2.elementAt(i);
			for (int j = 0; j < enemys.size(); j++) {
				Enemy e = enemys.elementAt(j);
				if (!e.isVisible) {
					break;
				}
				if (e.isHit(it)) {
					switch (it.type) {
					case Item.ITEM_FLASHBALL:
						e.setSleep(true);
						// A lightning ball is dropped only after it reports isdie, so it can stun
						// several enemies first.
						if (it.isdie) {
							set.add(it);
						}
						break;
					case Item.ITEM_BOMB:
						if (it.actId != 1) {
							it.actId = 1;
							it.frameId = 0;
							playSound(Sound.BOMB, 1, 0);
						}
						resetEnemyPos(e);
						break;
					case Item.ITEM_MEDUSA:
						e.setSleep(true);
						break;
					default:
						break;
					}
				}
			}
		}
		for (Item it : set) {
			items_2.removeElement(it);
			items.removeElement(it);
		}
		set.clear();
	}

	/**
	 * Fever值控制，每2秒减少一次
	 */
	public void cycle_fever() {
		// Example: curFever 10 drops to 9 two seconds of game time after the last decrease. Paused
		// time is excluded because getTime excludes it.
		if (curFever != 0) {
			glowId++;
			glowId = (byte) (glowId % 4);
			if (getTime() - feverTime > 2000) {
				curFever -= 1;
				feverTime = getTime();
			}
		}
	}

	/**
	 * 怪物状态控制
	 */
	private void cycle_enemy() {
		// The role's sense box is 184 by 148 and the enemy box is 80 by 64. When they overlap, the
		// enemy reacts.
		RectF rect1 = new RectF(role.x - 92, role.y - 74, role.x + 92, role.y
				+ 74);
		RectF rect2 = new RectF();
		for (int i = 0; i < enemys.size(); i++) {
			Enemy e = enemys.elementAt(i);
			if (!e.isVisible) {
				break;
			}
			rect2.set(e.x - 40, e.y - 32, e.x + 40, e.y + 32);
			if (!role.isProtected && !role.isInvalid
					&& RectF.intersects(rect1, rect2)) {
				// 根据主角与怪物的位置，控制怪物的动向。有追逐躲避两种
				if (e.level > role.level) {
					// Bigger enemies head toward the role and smaller ones head away. atan2 takes
					// (dx, dy) here, as it does everywhere in this class.
					e.dir = (float) Math.atan2(role.x - e.x, role.y - e.y);
				} else {
					e.dir = (float) Math.atan2(e.x - role.x, e.y - role.y);
				}
				e.move(e.dir, e.speed);
			} else {
				// Out of range, the enemy moves on its own through its cycle.
				e.cycle();
			}
		}
	}

	/**
	 * boss1控制
	 */
	public void cycle_boss_1() {
		// Items are cycled here because boss levels skip cycle_item. Only mines matter on this
		// level.
		for (short i = 0; i < items_1.size(); i++) {
			Item it = items_1.elementAt(i);
			it.cycle();
			if (!role.isProtected && !role.isInvalid && role.isHit(it)
					&& it.type == Item.ITEM_BOMB) {
				if (it.actId != 1) {
					it.actId = 1;
					it.frameId = 0;
					playSound(Sound.BOMB, 1, 0);
				}
				cutRoleLife(1);
			} else if (boss.isHit(it) && it.type == Item.ITEM_BOMB && pengzhuang == 0) {
				if (it.actId != 1) {
					it.actId = 1;
					it.frameId = 0;
					playSound(Sound.BOMB, 1, 0);
				}
				boss.setAct(3);
				boss.setSleep(true);
				boss.rate = 1;
			}
		}
		boss.cycle();
		// While awake and moving, the boss heads straight for the role.
		if (boss.state == GameFish.FISH_MOVE) {
			boss.dir = (float) Math.atan2(role.x - boss.x, role.y - boss.y);
			boss.move(boss.dir, boss.speed);
		}
		// A bite on the sleeping boss costs one of its 10 lives, wakes it into attack, makes it
		// briefly untouchable and locks out mine hits through pengzhuang.
		if (boss.isSleep) {
			if (role.isHit(boss)) {
				if (bossLife > 1) {
					bossLife--;
					boss.setState(Boss.BOSS_ATTACK);
					boss.isSleep = false;
					pengzhuang = 20;
					boss.setInvalid(2);
				} else { // 如果是boss的最后一条命，游戏结束
					bossLife--;
					// A boss win replaces curScore with a fixed score: 500, 2000 and 5000 for the
					// three bosses.
					curScore = 500;
					setOver(true);
				}
				role.setState(GameFish.FISH_EAT);
			}
		} else {
			// An awake boss hurts the role on contact unless either side is invulnerable.
			if (!role.isProtected && !boss.isInvalid && !role.isInvalid) {
				if (boss.isHit(role)) {
					cutRoleLife(1);
				}
			}
		}
	}

	/**
	 * boss2控制
	 */
	public void cycle_boss_2() {
		boss.cycle();
		// The second boss can be hit only in BOSS_STOP. A hit sends it back to FISH_MOVE and makes it
		// briefly invulnerable.
		if (boss.state == Boss.BOSS_STOP) {
			if (role.isHit(boss)) {
				if (bossLife > 1) {
					bossLife--;
					boss.setState(GameFish.FISH_MOVE);
					boss.setInvalid(2);
				} else {
					bossLife--;
					curScore = 2000;
					setOver(true);
				}
				role.setState(GameFish.FISH_EAT);
			}
		}
		if (!role.isProtected && !boss.isInvalid && !role.isInvalid) {
			if (boss.isHit(role)) {
				cutRoleLife(1);
			}
		}
	}

	/**
	 * boss3控制
	 */
	public void cycle_boss_3() {
		boss.cycle();
		if (boss.state == GameFish.FISH_MOVE) {
			float dui = role.y - boss.y;
			float lin = role.x - boss.x;
			// Attack range is 240 px. Example: the role 150 px right and 100 px below gives 22500
			// + 10000 = 32500, which is under 57600.
			if (dui * dui + lin * lin < 240 * 240) {
				// The role must be on the side the boss faces, judged by matching signs of lin and
				// dir.
				if ((lin < 0 && boss.dir < 0) || (lin >= 0 && boss.dir >= 0)) {
					// |dy / dx| <= 1.73 means within about 60 degrees of horizontal (tan 60° ≈
					// 1.732). The example's 100 / 150 = 0.67 passes.
					if (Math.abs(dui / lin) <= 1.73f) {
						boss.setState(Boss.BOSS_ATTACK);
					}
				}
			}
		} else if (boss.state == Boss.BOSS_ATTACK && boss.curActId != 1) {
			// The charge phase is measured from action_time. It moves at random for the first 2 s,
			// chases until 5 s, and then switches to BOSS_STOP.
			if (getTime() - boss.action_time < 2000) {
				boss.randomMove();
			} else if (getTime() - boss.action_time < 5000) {
				boss.dir = (float) Math
						.atan2(role.x - boss.x, role.y - boss.y);
				boss.move(boss.dir, boss.speed);
			} else {
				boss.setState(Boss.BOSS_STOP);
			}
		}
		// Unlike the second boss, this boss takes a bite in any state while it is not
		// invulnerable.
		if (!boss.isInvalid && role.isHit(boss)) {
			if (bossLife > 1) {
				bossLife--;
				boss.setState(GameFish.FISH_MOVE);
				boss.setInvalid(2);
			} else {
				bossLife--;
				curScore = 5000;
				setOver(true);
			}
			role.setState(GameFish.FISH_EAT);
		}
		if (!role.isProtected && !boss.isInvalid && !role.isInvalid) {
			if (boss.isHit(role)) {
				cutRoleLife(1);
				// Hurting the role breaks off the charge and returns the boss to FISH_MOVE.
				boss.setState(GameFish.FISH_MOVE);
			}
		}
	}

	// 按键事件分支
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Routes by screen state. Each handler reads event coordinates in screen pixels.
		switch (preState) {
		case STATE_MAIN:
			touch_Main(event);
			break;
		case STATE_RANK:
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (Tool.isPointColl(event.getX(), event.getY(), (SCR_W - 80)
						* scaleX, (SCR_H - 50) * scaleY, 80 * scaleX,
						50 * scaleY)) {
					setState(STATE_MAIN);
				}
			}
			break;
		case STATE_OPTIONS:
			touch_Options(event);
			break;
		case STATE_HELP:
			touch_Help(event);
			break;
		case STATE_ABOUT:
			touch_About(event);
			break;
		case STATE_MAP:
			// An open alert takes the whole touch.
			if (alertIndex > 0) {
				alertIndex = 0;
				break;
			}
			if (shopIndex < 0) {
				touch_Map(event);
			} else {
				touch_Shop(event);
			}
			break;
		case STATE_PLAY:
			touch_Game(event);
			break;
		case state_sms:
			touch_sms(event);
			break;
		case state_sms_finish:
			touch_sms_finish(event);
			break;
		default:
			break;
		}
		// Returning true keeps the move and up events of the gesture coming to this view.
		return true;
	}

	/**
	 * 主菜单触屏事件处理
	 * 
	 * @param event
	 */
	private void touch_Main(MotionEvent event) {
		// Taps are ignored until the opening animation reaches its last frame.
		if (cgFrame < as_cg.actionDatas[0].frameNum - 1) {
			return;
		}
		// A release in the bottom-right 100 by 100 corner does nothing.
		float x = SCR_W - 100, y = SCR_H - 100, w = 100, h = 100;
		if (event.getAction() == MotionEvent.ACTION_UP
				&& Tool.isPointColl(event.getX(), event.getY(), x * scaleX, y
						* scaleY, w * scaleX, h * scaleY)) {
			return;
		}
		byte i;
		x = 222;
		y = 40f;
		float off = 70f;
		// Rows are 70 px apart from y 40 and 340 wide at x 222. If nothing is hit, i stays at 6,
		// which draw_menu shows with no highlight.
		for (i = 0; i < 6; i++) {
			if (Tool.isPointColl(event.getX(), event.getY(), x * scaleX,
					(y + i * off) * scaleY, 340 * scaleX, 70 * scaleY)) {
				break;
			}
		}
		// Pressing highlights a row, and the action runs on release over that row.
		index_menu = i;
		switch (event.getAction()) { // 菜单抬起
		case MotionEvent.ACTION_UP:
			switch (index_menu) {
			case 0:
				setState(STATE_MAP);
				break;
			case 1:
				setState(STATE_OPTIONS);
				break;
			case 2:
				setState(STATE_HELP);
				break;
			case 3:
				setState(STATE_RANK);
				break;
			case 4:
				setState(STATE_ABOUT);
				break;
			case 5:
				ActivityMain.instance.exitGame();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 帮助界面触屏处理
	 * 
	 * @param event
	 */
	private void touch_Help(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Dragging starts only inside the text area.
			if (Tool.isPointColl(event.getX(), event.getY(), 222 * scaleX,
					84 * scaleY, 365 * scaleX, 340 * scaleY)) {
				helpIndex = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (Tool.isPointColl(event.getX(), event.getY(), (SCR_W - 85)
					* scaleX, (SCR_H - 50) * scaleY, 85 * scaleX, 50 * scaleY)) {
				// touch_Help also serves the help page of the pause menu, where back returns to
				// the pause list.
				if (preState == STATE_HELP) {
					setState(STATE_MAIN);
				} else {
					gameMenuIndex = 0;
				}
			}
			helpIndex = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: help_Y 105, last y 200 and current y 180 give 85. A move that would leave
			// (-140, 140) is dropped, but the touch point still updates.
			if (helpIndex > 0) {
				float y = help_Y - helpIndex + event.getY();
				if (y < 140 && y > -140) {
					help_Y = y;
				}
				helpIndex = event.getY();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 游戏中暂停菜单触屏处理
	 * 
	 * @param event
	 */
	private void touch_pause(MotionEvent event) {
		float x = 222;
		float y = 85;
		float off = 70;
		// A press selects a row, and a release acts only over the row that was pressed, so sliding
		// off cancels.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (Tool.isPointColl(event.getX(), event.getY(), x * scaleX, (y + 0
					* off) * scaleY, 340 * scaleX, 70 * scaleY)) {
				index_menu = 0;
			} else if (Tool.isPointColl(event.getX(), event.getY(), x * scaleX,
					(y + 1 * off) * scaleY, 340 * scaleX, 70 * scaleY)) {
				index_menu = 1;
			} else if (Tool.isPointColl(event.getX(), event.getY(), x * scaleX,
					(y + 2 * off) * scaleY, 340 * scaleX, 70 * scaleY)) {
				index_menu = 2;
			} else if (Tool.isPointColl(event.getX(), event.getY(), x * scaleX,
					(y + 3 * off) * scaleY, 340 * scaleX, 70 * scaleY)) {
				index_menu = 3;
			} else if (Tool.isPointColl(event.getX(), event.getY(), x * scaleX,
					(y + 4 * off) * scaleY, 340 * scaleX, 70 * scaleY)) {
				index_menu = 4;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (Tool.isPointColl(event.getX(), event.getY(), x * scaleX, (y + 0
					* off) * scaleY, 340 * scaleX, 70 * scaleY)) {
				if (index_menu == 0) {
					setPause(false);
				}
			} else if (Tool.isPointColl(event.getX(), event.getY(), x * scaleX,
					(y + 1 * off) * scaleY, 340 * scaleX, 70 * scaleY)) {
				if (index_menu == 1) {
					// Order: the loading screen comes first, then setPause(false) refunds the
					// paused time and frees the pause art, then the level resources are swapped
					// for the menu ones.
					enterLoading();
					setPause(false);
					freeRes(2);
					loadRes(1);
					setState(STATE_MAP);
				}
			} else if (Tool.isPointColl(event.getX(), event.getY(), x * scaleX,
					(y + 2 * off) * scaleY, 340 * scaleX, 70 * scaleY)) {
				if (index_menu == 2) {
					// Options and help reuse their menu screens through gameMenuIndex 1 and 2.
					gameMenuIndex = 1;
				}
			} else if (Tool.isPointColl(event.getX(), event.getY(), x * scaleX,
					(y + 3 * off) * scaleY, 340 * scaleX, 70 * scaleY)) {
				if (index_menu == 3) {
					paint.setColor(0xFFFFFFFF);
					gameMenuIndex = 2;
				}
			} else if (Tool.isPointColl(event.getX(), event.getY(), x * scaleX,
					(y + 4 * off) * scaleY, 340 * scaleX, 70 * scaleY)) {
				if (index_menu == 4) {
					enterLoading();
					setPause(false);
					freeRes(2);
					loadRes(1);
					setState(STATE_MAIN);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 关于界面触屏处理
	 * 
	 * @param event
	 */
	private void touch_About(MotionEvent event) {
		// Same drag and back handling as touch_Help, but back leaves only from the about screen.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (Tool.isPointColl(event.getX(), event.getY(), 222 * scaleX,
					84 * scaleY, 365 * scaleX, 340 * scaleY)) {
				helpIndex = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (Tool.isPointColl(event.getX(), event.getY(), (SCR_W - 85)
					* scaleX, (SCR_H - 50) * scaleY, 85 * scaleX, 50 * scaleY)) {
				if (preState == STATE_ABOUT) {
					setState(STATE_MAIN);
				}
			}
			helpIndex = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (helpIndex > 0) {
				float y = help_Y - helpIndex + event.getY();
				if (y < 140 && y > -140) {
					help_Y = y;
				}
				helpIndex = event.getY();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 选项界面触屏处理
	 * 
	 * @param event
	 */
	private void touch_Options(MotionEvent event) {
		float x = 327;
		float y = 124;
		float w = 150;
		float h = 94;
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Boxes are 150 by 94. The on and off columns are at x 327 and 471, and the rows are
			// at y 124 for music, 216 for sound and 316 for control.
			if (Tool.isPointColl(event.getX(), event.getY(), x * scaleX, y
					* scaleY, w * scaleX, h * scaleY)) { // 打开背景音乐
				if (!isMusic) {
					// From the menu the title track plays. In play it is the transform track when
					// the role is transformed, otherwise the level track.
					if (preState == STATE_OPTIONS) {
						Sound.instance.loadMusic(Sound.TITLE);
						Sound.instance.playMusic(Sound.TITLE, true);
					} else {
						if (role.isStrong) {// 变身状态下，音乐特殊处理
							Sound.instance.playMusic(Sound.BIGFISH, true);
						} else {
							Sound.instance.loadMusic(Bg_Music);
							Sound.instance.playMusic(Bg_Music, true);
						}
					}
					isMusic = true;
				}
			} else if (Tool.isPointColl(event.getX(), event.getY(), 471 * scaleX,
					124 * scaleY, w * scaleX, h * scaleY)) { // 关闭背景音乐
				if (isMusic) {
					if (preState == STATE_OPTIONS) {
						Sound.instance.stopMusic(Sound.TITLE);
					} else {
						if (Sound.instance.curMusic == Sound.BIGFISH) { // 变身状态下，音乐特殊处理
							Sound.instance.stopMusic(Sound.BIGFISH);
						} else {
							Sound.instance.stopMusic(Bg_Music);
						}
					}
					isMusic = false;
				}
			} else if (Tool.isPointColl(event.getX(), event.getY(), x * scaleX,
					216 * scaleY, w * scaleX, h * scaleY)) { // 打开音效
				isSound = true;
			} else if (Tool.isPointColl(event.getX(), event.getY(), 471 * scaleX,
					216 * scaleY, w * scaleX, h * scaleY)) { // 关闭音效
				isSound = false;
			} else if (Tool.isPointColl(event.getX(), event.getY(), x * scaleX,
					316 * scaleY, w * scaleX, h * scaleY)) { // 触屏摇杆控制
				ctrlType = 1;
			} else if (Tool.isPointColl(event.getX(), event.getY(), 471 * scaleX,
					316 * scaleY, w * scaleX, h * scaleY)) { // 重力感应控制
				// Stores the current tilt as neutral.
				ctrlType = 2;
				preY = curY;
			} else if (Tool.isPointColl(event.getX(), event.getY(),
					(SCR_W - 85) * scaleX, (SCR_H - 50) * scaleY, 85 * scaleX,
					50 * scaleY)) {
				// Back leaves the screen when on the menu side, or returns to the pause list in
				// play.
				if (preState == STATE_OPTIONS) {
					setState(STATE_MAIN);
				} else {
					gameMenuIndex = 0;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 地图界面触屏，判断关卡是否开启，开启则进入关卡，否则弹出提示框
	 * 
	 * @param event
	 */
	private void touch_Map(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			byte i;
			float x;
			float y;
			float w;
			float h;
			for (i = 0; i < 20; i++) {
				// Levels 6, 12 and 18 (indexes 5, 11 and 17) have larger boxes, and level 6's box
				// extends 200 px left of its x.
				switch (i) {
				case 5:
					x = cardX[i] - 200;
					y = cardY[i];
					w = 200;
					h = 73;
					break;
				case 11:
					x = cardX[i];
					y = cardY[i];
					w = 55;
					h = 106;
					break;
				case 17:
					x = cardX[i];
					y = cardY[i];
					w = 108;
					h = 56;
					break;
				default:
					x = cardX[i] - 5;
					y = cardY[i] - 6;
					w = 55;
					h = 55;
					break;
				}
				if (Tool.isPointColl(event.getX(), event.getY(), x * scaleX, y
						* scaleY, w * scaleX, h * scaleY)) {
					// After a failed level, once more than one level is unlocked, every level
					// except the first needs purchase 8 first.
					if (isSms && !isSaveStage && openCard > 1 && i > 0) {
						initsms(8);
					} else if (i < openCard) {
						isPause = false;
						curCard = (byte) (i + 1);
						enterLoading();
						bgId = cardImgId[i];
						freeRes(1);
						loadRes(2);
						// Drops the grey paint. setState rebuilds it on the next map visit.
						gPaint = null;
						initItemTime();
						// Only one open level means the tutorial, so item teaching starts at the
						// shield.
						if (openCard == 1) {
							cursorIndex = 1;
							isInTeach = true;
							isInItemTeach = true;
						} else {
							cursorIndex = 0;
						}
					} else {
						alertIndex = 3;
					}
					break;
				}
			}
			// i is 20 when no level was hit.
			if (i == 20) {
				x = SCR_W - 90;
				y = SCR_H - 50;
				w = 90;
				h = 60;
				if (Tool.isPointColl(event.getX(), event.getY(), x * scaleX, y
						* scaleY, w * scaleX, h * scaleY)) {
					setState(STATE_MAIN);
					gPaint = null;
				} else if (Tool.isPointColl(event.getX(), event.getY(), x
						* scaleX, 321 * scaleY, w * scaleX, 76 * scaleY)) {
					as_index = ActionSet.createActionSet("action/xuanze.n",
							new Bitmap[] { Tool.loadPImage("action/xuanze") });
					img_shop = new Bitmap[2];
					img_shop[0] = Tool.loadPImage("pic/tubiao");
					img_shop[1] = Tool.loadPImage("pic/huode");
					shopIndex = 0;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 商店界面触屏
	 * 
	 * @param event
	 */
	private void touch_Shop(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// x1 is 219. Top slots hit at x 205, 335 and 465, and bottom slots at 270 and 400,
			// with 132 px boxes.
			float x1 = SCR_W / 2 - 181;
			float y1 = 105;
			byte i;
			for (i = 0; i < 5; i++) {
				float x;
				float y;
				if (i < 3) {
					x = (x1 - 14) + i * 130;
					y = y1 - 14;
				} else {
					x = (x1 - 14) - 325 + i * 130;
					y = y1 + 116;
				}
				if (Tool.isPointColl(event.getX(), event.getY(), x * scaleX, y
						* scaleY, 132 * scaleX, 132 * scaleY)) {
					shopIndex = i;
					break;
				}
			}
			// No slot was hit, so check the back and buy buttons.
			if (i == 5) {
				if (Tool.isPointColl(event.getX(), event.getY(),
						(SCR_W - 90) * scaleX, (SCR_H - 50) * scaleY,
						90 * scaleX, 50 * scaleY)) {
					if (preState == STATE_PLAY) {
						setPause(false);
					}
					shopIndex = -1;
				} else if (Tool.isPointColl(event.getX(), event.getY(),
						(SCR_W / 2 - 55) * scaleX, (SCR_H - 55) * scaleY,
						110 * scaleX, 60 * scaleY)) {
					// Example: with Score 5000, slot 0 at 8000 fails with alert 1. With 9000 it
					// leaves 1000, adds a life and saves.
					if (Score - itemPrice[shopIndex] >= 0) {
						alertIndex = 2;
						Score -= itemPrice[shopIndex];
						switch (shopIndex) {
						case 0:
							roleLife++;
							break;
						case 1:
							ItemCount[2]++;
							break;
						case 2:
							ItemCount[0]++;
							break;
						case 3:
							ItemCount[3]++;
							break;
						case 4:
							ItemCount[1]++;
							break;
						default:
							break;
						}
						saveGame();
					} else {
						alertIndex = 1;
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 游戏中触屏，包含商店状态时的按键事件
	 * 
	 * @param event
	 */
	private void touch_Game(MotionEvent event) {
		// Branch order matters: results, then pause menus, guides, control choice and finally
		// play.
		if (gameOver != 0) {
			// Taps wait until the results board is up after 80 frames.
			if (overIndex >= 80
					&& event.getAction() == MotionEvent.ACTION_UP) {
				if (Tool.isPointColl(event.getX(), event.getY(), (SCR_W - 80)
						* scaleX, (SCR_H - 50) * scaleY, 80 * scaleX,
						50 * scaleY)) {
					// Back goes to the map after a win and to the ranking after a loss.
					enterLoading();
					clearOver();
					freeRes(2);
					loadRes(1);
					if (gameOver == 1) {
						setState(STATE_MAP);
					} else {
						setState(STATE_RANK);
					}
				} else if (Tool.isPointColl(event.getX(), event.getY(),
						(SCR_W - 200 >> 1) * scaleX, 0 * scaleY, 200 * scaleX,
						SCR_H * scaleY) && gameOver == 1) {
					// Next uses a 200 px strip at x 300 to 500, since SCR_W - 200 >> 1 is (800 -
					// 200) >> 1, and only after a win. With purchases on, next from level 1 needs
					// purchase 1 until isOpenStage is set. After level 20 the game returns to the
					// main menu.
					if (isSms && !isOpenStage && (curCard == 1)) {
						initsms(1);
					} else if (curCard == 20) {
						enterLoading();
						setPause(false);
						freeRes(2);
						loadRes(1);
						setState(STATE_MAIN);
					} else {
						// Next level: this level is freed, curCard is raised, and the level is
						// loaded with the new background. loadRes(2) runs initGame again.
						clearOver();
						freeRes(2);
						curCard++;
						enterLoading();
						bgId = cardImgId[curCard - 1];
						loadRes(2);
						gPaint = null;
						if (openCard == 1) {
							cursorIndex = 1;
						} else {
							cursorIndex = 0;
						}
					}
				}
			}
		} else if (isPause) { // 游戏暂停
			// While paused, gameMenuIndex 1 gives options, 2 help, 3 nothing, and any other value
			// the pause list.
			switch (gameMenuIndex) {
			case 1:
				touch_Options(event);
				break;
			case 2:
				touch_Help(event);
				break;
			case 3:
				break;
			default:
				touch_pause(event);
				break;
			}
		} else if (guideIndex > 0) {
			// Guides 1 to 3 chain on each press. Any other guide starts the screen wipe, which
			// closes it at the wipe's midpoint.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				switch (guideIndex) {
				case 1:
					setGuide(2);
					break;
				case 2:
					setGuide(3);
					break;
				default:
					// -20 runs the wipe through the fully black frame, so onDraw calls setGuide(0)
					// while the screen is covered.
					if (clsIndex > 0) {
						clsIndex = -20;
					}
					break;
				}
			}
		} else if (ctrlType == 0) { // 选择控制方式
			// Control choice: the left panel below the middle picks the joystick and the right one
			// picks gravity. Release confirms, and a release with ctrlIndex 0 keeps asking.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				ctrlType = ctrlIndex;
			} else if (Tool.isPointColl(event.getX(), event.getY(),
					(SCR_W / 2 - 350) * scaleX, SCR_H / 2 * scaleY,
					350 * scaleX, 200 * scaleY)) {
				ctrlIndex = 1;
			} else if (Tool.isPointColl(event.getX(), event.getY(), SCR_W
					/ 2 * scaleX, SCR_H / 2 * scaleY, 350 * scaleX,
					200 * scaleY)) {
				ctrlIndex = 2;
				preY = curY;
			} else {
				ctrlIndex = 0;
			}
		} else { // 关卡进行界面点击
			byte i;
			// In-game shop rows start at y 70, 65 px apart. A release starts the purchase for that
			// row.
			if (isShop) {
				float x = 222;
				float y = 70;
				float off = 65;
				for (i = 0; i < 6; i++) {
					if (Tool.isPointColl(event.getX(), event.getY(),
							x * scaleX, (y + i * off) * scaleY,
							340 * scaleX, 70 * scaleY)) {
						break;
					}
				}
				index_menu = i;
				if (event.getAction() == MotionEvent.ACTION_UP) {
					switch (index_menu) {
					case 0:
						initsms(2);
						break;
					case 1:
						initsms(4);// 防护盾
						break;
					case 2:
						initsms(5);
						break;
					case 3:
						initsms(6);
						break;
					case 4:
						initsms(7);// 变身
						break;
					case 5:// 积分
						if (!isBuyScore) {
							initsms(3);
						} else {
							alertIndex = 4;
						}
						break;
					default:
						break;
					}
				}
			}
			// Any press first hides the joystick. A press outside all buttons moves it to the
			// finger.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				joy.setVisible(false);
				// 商店打开时不检测道具栏，直接进入其他按钮判断
				for (i = 0; i < 3; i++) {
					if (!isShop
							&& Tool.isPointColl(event.getX(), event.getY(),
									(i * 84 + 551) * scaleX, 0 * scaleY,
									84 * scaleX, 73 * scaleY)) { // 道具点击
						break;
					}
				}
				// i is 0 to 2 for a slot in the bar (x 551, 635 or 719, 84 wide and 73 tall), and
				// 3 for no slot or while the shop is open.
				switch (i) {
				case 0:
					if (ItemCount[0] > 0) {
						ItemCount[0] -= 1;
						// A running shield gets 10 s more, otherwise a new one starts.
						if (tfree_protect <= 0) {
							role.setProtect(true);
						} else {
							role.t_protected += 10 * 1000;
						}
						playSound(Sound.SHIELDS, 1, 0);
					} else if (isSms) {
						initsms(4);
					}
					if (cursorIndex == 1) {
						isInItemTeach = false;
					}
					break;
				case 1:
					if (ItemCount[1] > 0) {
						// Lightning and transform are refused on boss levels with a short toast.
						if (bossCard == 0) {
							Item it = new Item(Item.ITEM_FLASHBALL);
							it.setPosition(role.x, role.y);
							items_2.add(it);
							playSound(Sound.FLASH, 1, 0);
							ItemCount[1] -= 1;
							role.setShandian(true);
							items.add(it);
						} else {
							Toast.makeText(ActivityMain.instance,
									"此场景不可使用该道具", Toast.LENGTH_SHORT)
									.show();
						}
					} else if (isSms) {
						initsms(6);
					}
					if (cursorIndex == 2) {
						isInItemTeach = false;
					}
					break;
				case 2:
					if (ItemCount[2] > 0) {
						if (tfree_shift <= 0) {
							role.setShift(true, 1.5f);
						} else {
							role.t_shift += 10 * 1000;
						}
						ItemCount[2] -= 1;
						playSound(Sound.SHIFT, 1, 0);
					} else if (isSms) {
						initsms(5);
					}
					if (cursorIndex == 3) {
						isInItemTeach = false;
					}
					break;
				// With no item slot hit, the checks run in order: transform button, pause, shop,
				// tip bar, then joystick. Each one that matches ends the case.
				case 3:
					if (!isShop
							&& Tool.isPointColl(event.getX(), event.getY(),
									0 * scaleX, (SCR_H - 60) * scaleY,
									160 * scaleX, 60 * scaleY)) { // 变身按钮
						if (ItemCount[3] > 0) {
							if (bossCard == 0) {
								if (!role.isStrong && isMusic) {
									Sound.instance.stopMusic(Bg_Music);
									Sound.instance.playMusic(Sound.BIGFISH, true);
								}
								if (tfree_strong <= 0) {
									role.setStrong(true);
								} else {
									role.t_strong += 10 * 1000;
								}
								ItemCount[3] -= 1;
							} else {
								Toast.makeText(ActivityMain.instance,
										"此场景不可使用该道具",
										Toast.LENGTH_SHORT).show();
							}
						} else if (isSms) {
							initsms(7);
						}
						if (cursorIndex == 4) {
							cursorIndex = 0;
							isInItemTeach = false;
							isInTeach = false;
						}
						break;
					}
					if (!isShop
							&& Tool.isPointColl(event.getX(), event.getY(),
									0 * scaleX, 0 * scaleY, 80 * scaleX,
									60 * scaleY)) { // 暂停按钮
						setPause(true);
						break;
					}
					if (!isPause
							&& Tool.isPointColl(event.getX(), event.getY(),
									(SCR_W - 80) * scaleX, (SCR_H - 60)
											* scaleY, 80 * scaleX,
									60 * scaleY)) {// 商店按钮
						if (isSms) {
							if (isShop) {
								setShop(false);
							} else {
								setShop(true);
							}
						}
						break;
					}
					// The tip bar is 320 wide and centred at the bottom. The purchase codes follow
					// weiCount in the order str lists the tips.
					if (Tool.isPointColl(event.getX(), event.getY(),
							(SCR_W - 320 >> 1) * scaleX, (SCR_H - 60) * scaleY,
							320 * scaleX, 60 * scaleY)) {
						// 底部的购买提示语
						if (isSms && !isShop && !isPause) {
							if (weiCount == 0) {
								initsms(4);
							} else if (weiCount == 1) {
								initsms(6);
							} else if (weiCount == 2) {
								initsms(5);
							} else if (weiCount == 3) {
								initsms(7);
							} else if (weiCount == 4) {
								initsms(2);
							} else if (weiCount == 5) {
								if (!isBuyScore) {
									initsms(3);
								} else {
									alertIndex = 4;
								}
							}
						}
						break;
					}
					// The joystick is not placed in the 60 by 60 box at (720, 330), and not at all
					// in gravity mode.
					if (!Tool.isPointColl(event.getX(), event.getY(),
							(SCR_W - (50 + 30)) * scaleX,
							(SCR_H - 120 - 30) * scaleY, 60 * scaleX,
							60 * scaleY)
							&& !isShop && !isPause && ctrlType != 2) {
						joy.setPosition(event.getX(), event.getY());
					}
					break;
				default:
					break;
				}
				break;
			case MotionEvent.ACTION_UP:
				joy.setVisible(false);
				break;
			case MotionEvent.ACTION_MOVE:
				joy.update(event.getX(), event.getY());
				break;
			default:
				break;
			}
		}
	}

	public void touch_sms(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The bottom-left box takes the life offer. The bottom-right box declines it and ends
			// the level as lost.
			if (Tool.isPointColl(event.getX(), event.getY(), 0 * scaleX,
					(SCR_H - 100) * scaleY, 100 * scaleX, 100 * scaleY)) {
				initsms(2);
			} else if (Tool.isPointColl(event.getX(), event.getY(),
					(SCR_W - 100) * scaleX, (SCR_H - 100) * scaleY,
					100 * scaleX, 100 * scaleY)) {
				setState(STATE_PLAY);
				setOver(false);
			}
		}
	}

	// Turns the send result into wrapped text and moves to the finish screen on the same frame.
	public void cycle_sms_wait() {
		if (isSendSuccessful) {
			smsStr = "购买成功，请注意保存，祝您游戏愉快。";
		} else {
			smsStr = "购买失败";
		}
		smsInfo = Tool.getStringArray(smsStr, 360, 24);
		setState(state_sms_finish);
	}

	// A release anywhere grants the reward on success and returns to the offer screen on failure.
	public void touch_sms_finish(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (Tool.isPointColl(event.getX(), event.getY(), 0 * scaleX,
					0 * scaleY, SCR_W * scaleX, SCR_H * scaleY)) {
				if (isSendSuccessful) {
					getSmsItem(smsId);
				} else {
					setState(state_sms);
				}
			}
		}
	}

	/**
	 * 根据计费点选择计费代码并发起购买
	 */
	public void initsms(int smsIndex) {
		// smsId is kept for getSmsItem and smsBack. Codes 4, 5 and 6 share one pay code, so only
		// smsId tells them apart.
		isUseInitSms = true;
		smsId = smsIndex;
		switch (smsId) {
		case 1:
			isSoft = false;
			payCode = MMConfig.TAG_ZB;
			break;
		case 2:
			isSoft = true;
			payCode = MMConfig.TAG_SM;
			break;
		case 3:
			isSoft = true;
			payCode = MMConfig.TAG_JF;
			break;
		case 4:
		case 5:
		case 6:
			isSoft = true;
			payCode = MMConfig.TAG_DJ;
			break;
		case 7:
			isSoft = true;
			payCode = MMConfig.TAG_ZZ;
			break;
		case 8:
			isSoft = true;
			payCode = MMConfig.TAG_XG;
			break;
		default:
			break;
		}
		// ActivityMain starts the order with the chosen code.
		ActivityMain.instance.order(payCode);
	}

	/**
	 * 购买成功后发放物品
	 */
	public void getSmsItem(int smsIndex) {
		switch (smsId) {
		case 1:
			// Code 1 unlocks level 2 when level 1 is the newest, sets isOpenStage and loads level
			// 2 directly.
			if (openCard == curCard) {
				openCard++;
			}
			isOpenStage = true;
			clearOver();
			freeRes(2);
			curCard = 2;
			enterLoading();
			bgId = cardImgId[curCard - 1];
			loadRes(2);
			gPaint = null;
			if (openCard == 1) {
				cursorIndex = 1;
			} else {
				cursorIndex = 0;
			}
			break;
		case 2:
			// Out of lives (roleLife -1) gives 9, which is 10 lives since 0 still plays. Otherwise
			// 10 are added. The role then drops back in with setInvalid(3).
			if (roleLife < 0) {
				roleLife = 9;
			} else {
				roleLife += 10;
			}
			setFall();
			role.setInvalid(3);
			setState(STATE_PLAY);
			break;
		case 3:
			isBuyScore = true;
			setState(STATE_PLAY);
			break;
		case 4:
			ItemCount[0] += 10;
			setState(STATE_PLAY);
			break;
		case 5:
			ItemCount[2] += 10;
			setState(STATE_PLAY);
			break;
		case 6:
			ItemCount[1] += 10;
			setState(STATE_PLAY);
			break;
		case 7:
			ItemCount[3] += 5;
			setState(STATE_PLAY);
			break;
		case 8:
			isSaveStage = true;
			roleLife = 2;
			setState(STATE_MAP);
			break;
		default:
			break;
		}
		// Every reward is saved at once, and the pause flag is cleared.
		saveGame();
		isPause = false;
	}

	/**
	 * 购买取消或失败后的处理
	 */
	public void smsBack(int smsId) {
		// After a decline or failure, code 1 ends in the ranking, code 2 ends the level as lost
		// only if lives ran out, and code 8 resets progress to level 1 with 2 lives and no points.
		switch (smsId) {
		case 1:
			enterLoading();
			clearOver();
			freeRes(2);
			loadRes(1);
			setState(STATE_RANK);
			break;
		case 2:
			if (roleLife < 0) {
				setState(STATE_PLAY);
				setOver(false);
			}
			break;
		case 8:
			Score = 0;
			openCard = 1;
			roleLife = 2;
			isSaveStage = true;
			break;
		default:
			break;
		}
		saveGame();
	}

	// Paints one frame for the current state. The run loop calls it while holding the holder lock.
	private void onDraw() {
		// Skipped while loading, because LoadThread paints the surface then.
		if (isLoading) {
			return;
		}
		try {
			// Tool.canvas is shared by all the draw helpers for this frame.
			Tool.canvas = holder.lockCanvas();
			scaleX = ActivityMain.instance.scaleX;
			scaleY = ActivityMain.instance.scaleY;
			// All drawing below uses design coordinates.
			Tool.canvas.scale(scaleX, scaleY);
			switch (preState) {
			case STATE_MAIN:
				draw_menu();
				break;
			case STATE_RANK:
				draw_rank();
				break;
			case STATE_OPTIONS:
				draw_options();
				break;
			case STATE_HELP:
				draw_help();
				break;
			case STATE_ABOUT:
				draw_about();
				break;
			case STATE_MAP:
				draw_map();
				if (shopIndex >= 0) {
					draw_shop();
				}
				draw_alert();
				break;
			case STATE_PLAY:
				draw_game();
				if (isPause) {
					draw_pause();
				}
				if (isShop) {
					drawShop();
				}
				if (gameOver != 0) {
					draw_over();
				} else {
					// Screen wipe: it runs while clsIndex is under 16, one step per frame, 50 px
					// per step on the 800 px screen.
					if (clsIndex < 16) {
						paint.setColor(0xFF000000);
						int i = SCR_W / 16;
						// Example: starting from -20, tempX stays at 0 or below until -16, grows
						// to 800 at 0, then shrinks back. The bars at +20 and +40 trail the edge.
						float tempX = (clsIndex < 0 ? clsIndex + 16
								: 16 - clsIndex)
								* i;
						Tool.canvas.drawRect(0, 0, tempX, SCR_H, paint);
						Tool.canvas.drawRect(tempX + 20, 0, tempX + 30, SCR_H,
								paint);
						Tool.canvas.drawRect(tempX + 40, 0, tempX + 45, SCR_H,
								paint);
						clsIndex++;
						// At 1, right after the fully black frame, the guide closes and the
						// joystick hides.
						if (clsIndex == 1) {
							setGuide(0);
							joy.setVisible(false);
						}
					}
				}
				break;
			case state_sms:
				draw_smsInfo();
				break;
			case state_sms_wait:
				draw_sms_wait();
				break;
			case state_sms_finish:
				draw_sms_finish();
				break;
			case state_logo:
				paint.setColor(0xFFFFFFFF);
				Tool.fillRect(0, 0, SCR_W, SCR_H, paint);
				// Frames 0 to 19 show one logo. Frames 20 to 29 show the other at 1.2 * 0.2 = 0.24
				// scale, because the second scale compounds the first.
				if (logoCount < 30) {
					Tool.canvas.save();
					Tool.canvas.scale(1.2f, 1.2f, SCR_W / 2, SCR_H / 2);
					if (logoCount < 20) {
						Tool.canvas.drawBitmap(logomm, (SCR_W - logomm
								.getWidth()) >> 1,
								(SCR_H - logomm.getHeight()) >> 1, paint);
					} else {
						Tool.canvas.scale(0.2f, 0.2f, SCR_W / 2, SCR_H / 2);
						Tool.canvas.drawBitmap(logo0,
								(SCR_W - logo0.getWidth()) >> 1,
								(SCR_H - logo0.getHeight()) >> 1, paint);
					}
					Tool.canvas.restore();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Posts only when a canvas was obtained.
			if (Tool.canvas != null)
				holder.unlockCanvasAndPost(Tool.canvas);
		}
	}

	private void draw_menu() {
		Tool.drawRegion(b_MenuBg, 0, 0, b_MenuBg.getWidth(),
				b_MenuBg.getHeight(), 0, 2, 2, 0, 0);
		// cgFrame advances one frame per draw until the last frame, then the menu appears.
		as_cg.drawFrame(0, cgFrame, (SCR_W >> 1), (SCR_H >> 1), paint,
				(byte) 0);
		if (cgFrame >= as_cg.actionDatas[0].frameNum - 1) {
			byte i;
			short width = (short) b_board[0].getWidth();
			short offW = (short) ((b_board[1].getWidth() - width) / 2);
			short offH = 65;
			float x = (SCR_W - width) / 2;
			float y = 20;
			float wordX = (SCR_W - b_textMenu.getWidth()) / 2;
			Tool.canvas.drawBitmap(b_board[0], x, y, paint);
			for (i = 0; i < 6; i++) {
				// Items 0 and 1 use rows 0 and 1 of the menu text strip. Later items use strip row
				// i + 1, which skips strip row 2.
				if (i < 2) {
					Tool.canvas.drawBitmap(b_board[0], x, offH * i + y, paint);
					if (i != index_menu) {
						Tool.drawRegion(b_textMenu, 0, i * 36, 172, 36, 0, 1,
								1, wordX, y + 12 + offH * i);
					}
				} else {
					Tool.canvas.drawBitmap(b_board[0], x, offH * i + y, paint);
					if (i != index_menu) {
						Tool.drawRegion(b_textMenu, 0, (i + 1) * 36, 172, 36,
								0, 1, 1, wordX, y + 12 + offH * i);
					}
				}
			}
			// The selected row is redrawn on the wider board, shifted left by half the width
			// difference.
			if (index_menu < 6) {
				Tool.canvas.drawBitmap(b_board[1], x - offW, y - 2 + index_menu
						* offH, paint);
				if (index_menu < 2) {
					Tool.drawRegion(b_textMenu, 0, index_menu * 36, 172, 36, 0,
							1, 1, wordX, y + 12 + index_menu * offH);
				} else {
					Tool.drawRegion(b_textMenu, 0, (index_menu + 1) * 36, 172,
							36, 0, 1, 1, wordX, y + 12 + index_menu * offH);
				}
			}
		} else {
			cgFrame++;
		}
	}

	private void draw_options() {
		float x1;
		float x2;
		float y;
		// The background is drawn only on the menu-side screen. In play the panel overlays the
		// level.
		if (preState == STATE_OPTIONS) {
			Tool.drawRegion(b_MenuBg, 0, 0, b_MenuBg.getWidth(),
					b_MenuBg.getHeight(), 0, 2, 2, 0, 0);
			as_cg.drawFrame(0, cgFrame, (SCR_W >> 1), (SCR_H >> 1), paint,
					(byte) 0);
		}
		as_board.drawFrame(0, (SCR_W >> 1), (SCR_H + 34) >> 1, paint, (byte) 0);
		Tool.drawRegion(img_option, 0, 0, 61, 29, 1.4f, 1.4f, SCR_W / 2 - 165,
				SCR_H / 2 - 120, paint);
		Tool.drawRegion(img_option, 0, 30, 61, 28, 1.4f, 1.4f, SCR_W / 2 - 165,
				SCR_H / 2 - 10, paint);
		Tool.drawRegion(img_option, 2, 111, 64, 29, 1.4f, 1.4f, SCR_W / 2 - 165,
				SCR_H / 2 + 100, paint);

		y = SCR_H / 2 - 118;
		// Each pair swaps its two images between x - 68 and x + 60 to mark which side is active.
		if (isMusic) {
			x1 = SCR_W / 2 - 68;
			x2 = SCR_W / 2 + 60;
		} else {
			x1 = SCR_W / 2 + 60;
			x2 = SCR_W / 2 - 68;
		}
		Tool.drawRegion(img_option, 0, 59, 86, 28, 1.6f, 1.6f, x1, y, paint);
		Tool.drawRegion(img_option, 0, 88, 86, 25, 1.6f, 1.6f, x2, y, paint);
		y = SCR_H / 2 - 10;
		if (isSound) {
			x1 = SCR_W / 2 - 68;
			x2 = SCR_W / 2 + 60;
		} else {
			x1 = SCR_W / 2 + 60;
			x2 = SCR_W / 2 - 68;
		}
		Tool.drawRegion(img_option, 0, 59, 86, 28, 1.6f, 1.6f, x1, y, paint);
		Tool.drawRegion(img_option, 0, 88, 86, 25, 1.6f, 1.6f, x2, y, paint);

		y = SCR_H / 2 + 106;
		if (ctrlType == 2) {
			x1 = SCR_W / 2 + 60;
			x2 = SCR_W / 2 - 68;
		} else {
			x1 = SCR_W / 2 - 68;
			x2 = SCR_W / 2 + 60;
		}
		Tool.drawRegion(img_option, 0, 59, 86, 28, 1.6f, 1.6f, x1, y, paint);
		Tool.drawRegion(img_option, 0, 88, 86, 25, 1.6f, 1.6f, x2, y, paint);
		Tool.drawRegion(img_option, 61, 0, 17, 15, 1.5f, 1.5f, SCR_W / 2 - 12,
				SCR_H / 2 - 110, paint);
		Tool.drawRegion(img_option, 61, 15, 17, 16, 1.5f, 1.5f, SCR_W / 2 + 115,
				SCR_H / 2 - 110, paint);

		Tool.drawRegion(img_option, 61, 0, 17, 15, 1.5f, 1.5f, SCR_W / 2 - 12,
				SCR_H / 2 + -3, paint);
		Tool.drawRegion(img_option, 61, 15, 17, 16, 1.5f, 1.5f, SCR_W / 2 + 115,
				SCR_H / 2 + -3, paint);

		Tool.drawRegion(img_option, 2, 141, 34, 16, 1.5f, 1.5f, SCR_W / 2 - 23,
				SCR_H / 2 + 112, paint);
		Tool.drawRegion(img_option, 36, 141, 34, 16, 1.5f, 1.5f, SCR_W / 2
				+ 108, SCR_H / 2 + 112, paint);

		Tool.canvas.drawBitmap(b_back, SCR_W - 84, SCR_H - 40, paint);
	}

	private void draw_rank() {
		Tool.drawRegion(b_MenuBg, 0, 0, b_MenuBg.getWidth(),
				b_MenuBg.getHeight(), 0, 2, 2, 0, 0);
		as_cg.drawFrame(0, cgFrame, (SCR_W >> 1), (SCR_H >> 1), paint, (byte) 0);
		as_board.drawFrame(0, (SCR_W >> 1), (SCR_H + 34) >> 1, paint, (byte) 0);
		Tool.drawRegion(img_tongji, 8, 56, 168, 54, 1f, 1f, SCR_W / 2 - 84,
				40, paint);
		// Ten rows 30 px apart from y 125, each with the rank number and the score.
		for (byte i = 0; i < 10; i++) {
			Tool.drawNumReturnWidth(img_num[2], i + 1, 275, 30 * i + 125, 11,
					1, 1);
			Tool.drawNumReturnWidth(img_num[2], rankScore[i], 560,
					30 * i + 125, 11, 2, 1);
		}
		Tool.canvas.drawBitmap(b_back, SCR_W - 84, SCR_H - 40, paint);
	}

	private void draw_help() {
		if (preState == STATE_HELP) {
			Tool.drawRegion(b_MenuBg, 0, 0, b_MenuBg.getWidth(),
					b_MenuBg.getHeight(), 0, 2, 2, 0, 0);
			as_cg.drawFrame(0, cgFrame, (SCR_W >> 1), (SCR_H >> 1), paint,
					(byte) 0);
		}
		as_board.drawFrame(0, (SCR_W >> 1), (SCR_H + 34) >> 1, paint, (byte) 0);
		// The clip keeps the scrolled text between y 84 and 424.
		Tool.setClip(0, 84, SCR_W, 340);
		short len = (short) str_help.length;
		paint.setTextSize(24);
		for (byte i = 0; i < len; i++) {
			Tool.canvas.drawText(str_help[i], 222, help_Y + i * 26, paint);
		}
		Tool.restore();
		Tool.canvas.drawBitmap(b_back, SCR_W - 84, SCR_H - 40, paint);
	}

	private void draw_about() {
		if (preState == STATE_ABOUT) {
			Tool.drawRegion(b_MenuBg, 0, 0, b_MenuBg.getWidth(),
					b_MenuBg.getHeight(), 0, 2, 2, 0, 0);
			as_cg.drawFrame(0, cgFrame, (SCR_W >> 1), (SCR_H >> 1), paint,
					(byte) 0);
		}
		as_board.drawFrame(0, (SCR_W >> 1), (SCR_H + 34) >> 1, paint, (byte) 0);

		Tool.setClip(0, 80, SCR_W, 340);
		short len = (short) str_about.length;
		paint.setTextSize(24);
		for (byte i = 0; i < len; i++) {
			Tool.canvas.drawText(str_about[i], 222, help_Y + i * 26, paint);
		}
		Tool.restore();
		Tool.canvas.drawBitmap(b_back, SCR_W - 84, SCR_H - 40, paint);
	}

	/**
	 * 绘制关卡地图，未开启的关卡用灰色画笔
	 */
	private void draw_map() {
		Tool.drawRegion(b_map[0], 0, 0, b_map[0].getWidth(),
				b_map[0].getHeight(), 0, 2, 2, 0, 0);
		for (byte i = 0; i < 20; i++) {
			// Unlocked levels draw with the normal paint and locked ones with the grey gPaint.
			boolean b = i < openCard;
			switch (i) {
			case 5:
				Tool.drawRegion(b_map[1], 55, 0, 184, 73, -1, 1, cardX[i],
						cardY[i], b ? paint : gPaint);
				break;
			case 11:
				Tool.drawRegion(b_map[1], 0, 0, 55, 106, 1, 1, cardX[i],
						cardY[i], b ? paint : gPaint);
				break;
			case 17:
				Tool.drawRegion(b_map[1], 55, 73, 108, 56, 1, 1, cardX[i],
						cardY[i], b ? paint : gPaint);
				break;
			default:
				Tool.drawRegion(b_map[1], 163, 73, 45, 42, 1, 1, cardX[i],
						cardY[i], b ? paint : gPaint);
				break;
			}
		}
		int w = b_map[2].getWidth();
		int h = b_map[2].getHeight();
		// The pulse runs tmd from 0 to 10 and back, and the alpha is tmd * 22, up to 220.
		if (!isadd) {
			tmd++;
			if (tmd >= 10) {
				isadd = true;
			}
		} else {
			tmd--;
			if (tmd <= 0) {
				isadd = false;
			}
		}
		paint.setAlpha(tmd * 22);
		// The glow and the arrow mark level openCard, the newest unlocked level.
		Tool.drawRegion(b_map[1], 212, 63, 68, 66, 1, 1,
				cardX[openCard - 1] - 12, cardY[openCard - 1] - 11, paint);
		Tool.canvas.drawBitmap(img_cursor, cardX[openCard - 1] + 10,
				cardY[openCard - 1] + 32, paint);
		// Alpha is restored because paint is shared by all drawing.
		paint.setAlpha(255);
		Tool.drawRegion(b_map[2], 0, 0, w, h, -1, 1, w + 10, SCR_H - h, paint);
		Tool.drawRegion(b_map[2], 0, 0, 50, h, 3, 1, w + 10, SCR_H - h, paint);
		Tool.drawRegion(b_map[2], 0, 0, w, h, 1, 1, w + 160, SCR_H - h, paint);
		Tool.drawRegion(b_map[3], 42, 110, 64, 30, 1, 1, 20, SCR_H - 35, paint);
		Tool.canvas.drawBitmap(b_map[4], 5, 75, paint);
		Tool.drawNumReturnWidth(img_num[2], Score, 100, SCR_H - 28, 11, 0, 0);
		Tool.canvas.drawBitmap(b_back, SCR_W - 84, SCR_H - 40, paint);
		Tool.drawRegion(b_shop, 0, 0, 84, 40, 1, 1, SCR_W - 84, SCR_H - 140,
				paint);
	}

	/**
	 * 暂停画面
	 */
	private void draw_pause() {
		if (isPause) {
			switch (gameMenuIndex) {
			case 1:
				draw_options();
				break;
			case 2:
				draw_help();
				break;
			case 3:
				break;
			default:
				// Five rows 70 px apart from y 95, laid out like the main menu. touch_pause tests
				// rows from y 85, 70 px apart.
				short width = (short) b_board[0].getWidth();
				short offW = (short) ((b_board[1].getWidth() - width) / 2);
				short offH = 70;
				float x = (SCR_W - width) / 2;
				float y = 95;
				float wordX = (SCR_W - b_textGame.getWidth()) / 2;
				byte i;
				Tool.canvas.drawBitmap(b_board[0], x, y, paint);
				for (i = 0; i < 5; i++) {
					Tool.canvas
							.drawBitmap(b_board[0], x, offH * i + y, paint);
					if (i != index_menu) {
						Tool.drawRegion(b_textGame, 0, i * 36, 172, 36, 0, 1, 1,
								wordX, y + 12 + offH * i);
					}
				}
				if (index_menu < 5) {
					Tool.canvas.drawBitmap(b_board[1], x - offW, y - 2
							+ index_menu * offH, paint);
					Tool.drawRegion(b_textGame, 0, index_menu * 36, 172, 36, 0, 1,
							1, wordX, y + 12 + index_menu * offH);
				}
				break;
			}
		}
	}

	/**
	 * 游戏中商店界面
	 */
	public void drawShop() {
		isPause = false;
		byte i;
		short width = (short) b_board[0].getWidth();
		short offW = (short) ((b_board[1].getWidth() - width) / 2);
		short offH = 65;
		float x = (SCR_W - width) / 2;
		float y = 70;
		float wordX = (SCR_W - text_2.getWidth()) / 2;
		Tool.canvas.drawBitmap(b_board[0], x, y, paint);
		// Six rows 65 px apart from y 70, the same layout touch_Game tests for the in-game shop.
		for (i = 0; i < 6; i++) {
			Tool.canvas.drawBitmap(b_board[0], x, offH * i + y, paint);
			if (i != index_menu) {
				Tool.drawRegion(text_2, 0, i * 36, 200, 36, 0, 1, 1, wordX, y
						+ 12 + offH * i);
			}
		}
		if (index_menu < 6) {
			Tool.canvas.drawBitmap(b_board[1], x - offW, y - 2 + index_menu
					* offH, paint);
			Tool.drawRegion(text_2, 0, index_menu * 36, 200, 36, 0, 1, 1, wordX, y
					+ 12 + index_menu * offH);
		}
		if (alertIndex != 0) {
			draw_message();
		}
	}

	private void draw_message() {
		// The alert fades in over 5 frames and out over 5, with alpha tmd * 45. Then alertIndex is
		// cleared, so the alert shows only once.
		if (!isadd) {
			tmd++;
			if (tmd >= 5) {
				isadd = true;
			}
		} else {
			tmd--;
			if (tmd <= 0) {
				alertIndex = 0;
				isadd = false;
			}
		}
		paint.setAlpha(tmd * 45);
		draw_alert();
		paint.setAlpha(255);
	}

	private void draw_game() {
		// The background is stretched over the 1200 by 720 map rectangle at the current offset.
		Tool.canvas.drawBitmap(bg_game, new Rect(0, 0, bg_game.getWidth(),
				bg_game.getHeight()), new RectF(mapX, mapY, mapX + mapW, mapY
				+ mapH), paint);
		// While a guide is up, only the HUD and the guide's own sprites are drawn.
		if (guideIndex == 0) {
			if (bossCard == 0) {
				for (int i = 0; i < enemys.size(); i++) {
					Enemy e = enemys.elementAt(i);
					if (!e.isVisible) {
						break;
					}
					e.draw();
				}
			} else {
				boss.draw();
			}
			role.draw();
			if (isDrawItem) {
				// The bonus rises 3 px per frame from y 720 and disappears at 0, about 240 frames.
				// It stays put while the item tutorial waits.
				if (itemPosY <= 0) {
					isDrawItem = false;
				} else {
					if (!isInItemTeach) {
						itemPosY -= 3;
					}
				}
				// Random sideways drift of at most one pixel per frame.
				switch (Tool.getNextRnd(0, 2)) {
				case 0:
					itemPosX--;
					break;
				case 1:
					itemPosX++;
					break;
				default:
					break;
				}
				// Converts map to screen coordinates. The 3x bubble and the half-size icon use the
				// same offsets that cycleHitItem tests.
				int x1 = itemPosX + (int) mapX;
				int y1 = itemPosY + (int) mapY;
				int x2 = x1 - 31;
				int y2 = y1 - 26;
				Tool.canvas.save();
				Tool.canvas.scale(3, 3, x2, y2);
				Tool.drawClipImage(img_item[1], x2, y2, 50, 0, img_item[1]
						.getWidth() - 50, img_item[1].getHeight());
				Tool.canvas.restore();
				Tool.canvas.save();
				Tool.canvas.scale(0.5F, 0.5F, x1, y1);
				// The icon strip has five equal columns, and itemCount picks one.
				Tool.drawClipImage(img_item[0], x1, y1, img_item[0]
						.getWidth() / 5 * itemCount, 0, img_item[0].getWidth() / 5, img_item[0].getHeight());
				Tool.canvas.restore();
			}
			// The floating score rises 2 px a frame and clears after 20 frames, when distance
			// reaches -40.
			if (getScore != 0) {
				distance -= 2;
				drawScore();
				if (distance == -40) {
					getScore = 0;
					distance = 0;
				}
			}
			for (int i = tempNode.size() - 1; i >= 0; i--) {
				Node node = tempNode.elementAt(i);
				as_giddy.drawFrame(0, node.index, node.x + mapX, mapY + node.y,
						paint, (byte) 0);
			}

			for (short i = 0; i < items.size(); i++) {
				items.elementAt(i).draw();
			}
			// Fever bar: curFever / 7 picks the 64 px row of the frame image.
			if (curFever > 0) { // FEVER条的显示
				for (int i = 0; i < glowId + 1; i++) {
					Tool.drawClipImage(img_fever[2], 249, 56, 0, curFever / 7
							* 64, 311, 64);
				}
				if (curFever >= 6) {
					Tool.drawClipImage(img_fever[0], 260, 66, 0, 0,
							img_fever[0].getWidth(), 44);
					Tool.drawClipImage(img_fever[1], 260, glowId * 10 + 66, 0,
							glowId * 10, img_fever[1].getWidth(), 11);
				} else {
					// Below 6 the fill is curFever % 7 * 50 px wide, so 3 gives 150. From 6 on the
					// full width shows.
					Tool.drawClipImage(img_fever[0], 260, 66, 0, 0, curFever
							% 7 * 50, 44);
					Tool.drawClipImage(img_fever[1], 260, glowId * 10 + 66, 0,
							glowId * 10, curFever % 7 * 50, 11);
				}
				// From 7 on, a multiplier digit shows, taken from column curFever / 7 of the digit
				// strip.
				if (curFever / 7 > 0) {
					Tool.drawClipImage(img_fever[3], 530, 75, 0, 0, 32, 28);
					Tool.drawClipImage(img_fever[3], 530 + 32, 75, curFever / 7
							* 32, 0, 32, 28);
				}
			}

			Tool.drawClipImage(newScore, 10, 50, 0, 0, 98, 28);
			Tool.drawClipImage(newScore, 10, 88, 0, 28, 98, 28);
			Tool.canvas.save();
			int x = 110;
			int y = 54;
			// The level record follows curScore live and is saved with the rest of the profile.
			if (curScore >= maxScore[curCard - 1]) {
				maxScore[curCard - 1] = curScore;
			}

			Tool.drawNumReturnWidth(img_num[2], maxScore[curCard - 1], x, y, 11,
					0, 1);
			Tool.drawNumReturnWidth(img_num[2], curScore, x, 92, 11, 0, 1);
		}

		// 顶部计数板里的文字和数字
		Tool.drawImage(img_title, 0, 0, 20);
		// Progress fill: sum is the finishing threshold. With growthID 0 it is 110, so curGrowth
		// 55 fills 127 of 254 px.
		float sum = roleGrow[2] + (roleGrow[2]) / 2 * growthID;
		if (!img_growth.isRecycled()) {
			Tool.drawClipImage(img_growth, 297, 23, 0, 0,
					(int) (curGrowth / sum * 254), 13);
		}

		Tool.drawNumReturnWidth(img_num[1], roleLife, 133, 14, 10, 1, 2);
		Tool.drawNumReturnWidth(img_num[1], curCard, 237, 14, 10, 1, 2);
		change.drawFrameCycle(0, Tool.countTimes, 103, SCR_H - 27, paint,
				(byte) 0);

		paint.setColor(0xFFFFFFFF);
		paint.setTextSize(20);
		Tool.drawString("" + ItemCount[3], 17, SCR_H - 58, 0, paint);
		paint.setColor(0xFF000000);

		if (role.isProtected) {
			if (!isShop && !isPause && guideIndex == 0) {
				// Countdowns update only while play runs, so they freeze under menus.
				tfree_protect = 10 - role.getProtectTime() / 1000;
			}
			if ((!isInItemTeach) && (gameOver == 0) && (tfree_protect > 0)) {
				Tool.drawClipImage(img_icon, 650, 73, 0, 0, 50, 50);
				Tool.canvas.drawText("" + tfree_protect, 700, 103, paint);
			}
		} else {
			tfree_protect = 0;
			// When the shield ends during item teaching, the pointer moves on to lightning.
			if (cursorIndex == 1 && !isInItemTeach && isInTeach) {
				cursorIndex = 2;
				isInItemTeach = true;
			}
		}
		if (role.isShandian) {
			if (!isShop && !isPause && guideIndex == 0) {
				tfree_shandian = 10 - role.getShandianTime() / 1000;
			}
		} else {
			if (cursorIndex == 2 && !isInItemTeach && isInTeach) {
				cursorIndex = 3;
				isInItemTeach = true;
			}
		}
		if (role.isShift) {
			if (!isShop && !isPause && guideIndex == 0) {
				tfree_shift = 10 - role.getShiftTime() / 1000;
			}
			if ((!isInItemTeach) && (gameOver == 0) && (tfree_shift > 0)) {
				Tool.drawClipImage(img_icon, 724, 73, 100, 0, 50, 50);
				Tool.canvas.drawText("" + tfree_shift, 774, 103, paint);
			}
		} else {
			tfree_shift = 0;
			if (cursorIndex == 3 && !isInItemTeach && isInTeach) {
				cursorIndex = 4;
				isInItemTeach = true;
			}
		}
		if (role.isStrong) {
			if (!isShop && !isPause && guideIndex == 0) {
				tfree_strong = 10 - role.getStrongTime() / 1000;
			}
			if ((!isInItemTeach) && (gameOver == 0) && (tfree_strong > 0)) {
				Tool.canvas.drawText("" + tfree_strong, 615, 103, paint);
				Tool.save();
				paint.setTextSize(20);
				paint.setColor(0xFFFFFFFF);
				Tool.canvas.drawText("变身", 569, 103, paint);
				Tool.canvas.drawText("变身", 571, 103, paint);
				Tool.canvas.drawText("变身", 570, 102, paint);
				Tool.canvas.drawText("变身", 570, 104, paint);
				paint.setColor(0xFFFF0000);
				Tool.canvas.drawText("变身", 570, 103, paint);
				Tool.restore();
			}
		} else {
			tfree_strong = 0;
		}

		I_effect++;
		if (I_effect > 6) {
			I_effect = 0;
		}

		byte i;
		for (i = 0; i < 3; i++) {
			if (ItemCount[i] > 0) {
				// On every second tick the eye opens toward 3 while the item is stocked and closes
				// when it runs out.
				if (itemFrame[i] < 3 && Tool.countTimes2 % 2 == 0) {
					itemFrame[i]++;
				}
			} else {
				if (itemFrame[i] >= 0 && Tool.countTimes2 % 2 == 0) {
					itemFrame[i]--;
				}
			}
			if (itemFrame[i] > 0) {
				Tool.drawClipImage(img_eyes, 573 + i * 77, 10, itemFrame[i]
						* 37, 0, 37, 33);
			}
			if (itemFrame[i] == 3) {
				Tool.drawClipImage(img_icon, 569 + i * 77, 3, i * 50, 0,
						50, 50);
			}

			Tool.drawClipImage(effectB, 565, 8, I_effect * 39, 0, 39, 37);
			Tool.drawClipImage(effectB, 642, 8, I_effect * 39, 0, 39, 37);
			Tool.drawClipImage(effectB, 719, 8, I_effect * 39, 0, 39, 37);

			paint.setColor(0xFFFFFFFF);
			Tool.drawString("" + ItemCount[i], 583 + i * 76, 75, 0, paint);
			paint.setColor(0xFF000000);
		}

		// Item tutorial: everything is dimmed except a hole over the pointed control, the arrow
		// blinks, and a box explains the item.
		if (isInItemTeach && cursorIndex > 0 && guideIndex == 0
				&& ctrlType != 0) {
			if (cursorIndex == 4) {
				if (Tool.countTimes2 % 5 < 3) {
					Tool.drawRegion(img_cursor, 28, SCR_H - 68, 180);
				}
			} else {
				if (Tool.countTimes2 % 5 < 3) {
					Tool.canvas.drawBitmap(img_cursor, 500 + cursorIndex * 76,
							70, paint);
				}
			}
			Tool.canvas.save();
			paint.setARGB(150, 0, 0, 0);
			paint.setAlpha(150);
			// For the transform step, the hole is the bottom-left 200 by 100 area below y 380.
			if (cursorIndex == 4) {
				Path path = new Path();
				path.moveTo(0, 0);
				path.lineTo(SCR_W, 0);
				path.lineTo(SCR_W, SCR_H);
				path.lineTo(200, SCR_H);
				path.lineTo(200, 380);
				path.lineTo(0, 380);
				path.lineTo(0, 0);
				path.close();
				Tool.canvas.drawPath(path, paint);
			} else {
				// For a slot step, the hole is a 70 by 140 notch at x 480 + cursorIndex * 80, so
				// 560 for the shield.
				Path path = new Path();
				path.moveTo(0, 0);
				path.lineTo(480 + cursorIndex * 80, 0);
				path.lineTo(480 + cursorIndex * 80, 140);
				path.lineTo(480 + cursorIndex * 80 + 70, 140);
				path.lineTo(480 + cursorIndex * 80 + 70, 0);
				path.lineTo(SCR_W, 0);
				path.lineTo(SCR_W, SCR_H);
				path.lineTo(0, SCR_H);
				path.lineTo(0, 0);
				path.close();
				Tool.canvas.drawPath(path, paint);
			}
			paint.setAlpha(255);
			Tool.canvas.restore();
			if (cursorIndex == 4) {
				float posX = 0;
				float posY = 240;
				showMessage(posX, posY, 12, 4);
				paint.setTextSize(24);
				Tool.canvas.drawText(str_guide[cursorIndex - 1], 20 + posX,
						50 + posY, paint);

				Tool.canvas.drawText("请点击使用！", 120 + posX, 110 + posY, paint);
			} else {
				float posX = 410;
				float posY = 140;
				showMessage(posX, posY, 12, 4);
				paint.setTextSize(24);
				Tool.drawRegion(img_icon, (cursorIndex - 1) * 50, 0, 50, 60, 1,
						1, posX + 10, posY + 15, paint);
				Tool.canvas.drawText(str_guide[cursorIndex - 1], 60 + posX,
						50 + posY, paint);
				Tool.canvas.drawText("请点击使用！", 120 + posX, 110 + posY, paint);
			}
		}
		// Boss bar: two mirrored halves. The clip width bossLife / bossMaxLife * 550 starts at the
		// left, so 5 of 15 shows 183 px of the left half.
		if (bossCard != 0) {
			int w1 = 296; // 底
			int w2 = 275; // 条
			int h1 = 32; // 底
			int h2 = 14; // 条
			Tool.drawRegion(img_lifeTiao, 0, 0, w1, h1, 1, 1, SCR_W / 2 - w1,
					SCR_H - 50, paint);
			Tool.drawRegion(img_lifeTiao, 0, 0, w1, h1, -1, 1, SCR_W / 2 + w1,
					SCR_H - 50, paint);
			Tool.setClip(SCR_W / 2 - w2, SCR_H - 41, (float) bossLife
					/ bossMaxLife * w2 * 2, h2);
			Tool.drawRegion(img_lifeTiao, 0, h1, w2, h2, 1, 1, SCR_W / 2 - w2,
					SCR_H - 41, paint);
			Tool.drawRegion(img_lifeTiao, 0, h1, w2, h2, -1, 1, SCR_W / 2 + w2,
					SCR_H - 41, paint);
			Tool.restore();
		}
		joy.draw();
		// With purchases on, the bottom-right corner shows the back button in the shop or on the
		// results, and the shop button otherwise.
		if (isSms) {
			if ((isShop && !isPause) || gameOver != 0) {
				Tool.canvas.drawBitmap(b_back, SCR_W - 84, SCR_H - 40, paint);
			} else {
				ui_shop.drawFrameCycle(0, Tool.countTimes, SCR_W - 57,
						SCR_H - 31, paint, (byte) 0);
			}
		}

		// 底部轮换显示的购买提示语
		if (!isShop && !isPause && guideIndex == 0 && gameOver == 0) {
			// Being low on lives pins the life offer. Otherwise the tip advances every 5 s of game
			// time and skips the score offer once it has been bought.
			if (roleLife <= 2) {
				weiCount = 4;
			} else {
				weiTime = getTime() - newTime;
				if (weiTime >= 5 * 1000) {
					newTime = getTime();
					weiCount++;
					if (isBuyScore) {
						if (weiCount == 5) {
							weiCount = 0;
						}
					} else {
						if (weiCount > 5) {
							weiCount = 0;
						}
					}
				}
			}

			if (weiTime != 5) {
				if (weiCount > 5) {
					weiCount = 0;
				}
				drawTip(str[weiCount], 9);
			}
		}
		// Four ambient bubbles loop their 52-frame animation.
		for (i = 0; i < n_pao.length; i++) {
			as_pao.drawFrame(0, n_pao[i].index, n_pao[i].x + mapX, n_pao[i].y
					+ mapY, paint, (byte) 0);
			n_pao[i].index++;
			if (n_pao[i].index > 51) {
				n_pao[i].index = 0;
			}
		}
		// The guide overlay goes on top, or the control choice panel until a control is picked.
		if (guideIndex > 0) {
			drawGuide();
		} else {
			if (ctrlType == 0) {
				as_ctrl.drawFrame(0, ctrlIndex, SCR_W / 2, SCR_H / 2, paint,
						(byte) 0);
			}
		}
	}

	public void drawNews() {
		as_board.drawFrame(0, (SCR_W >> 1), (SCR_H + 34) >> 1, paint, (byte) 0);
		Tool.drawClipImage(guanggao, (SCR_W - guanggao.getWidth()) >> 1,
				100, 0, 0, 343, 35);
		Tool.drawClipImage(guanggao, (SCR_W - guanggao.getWidth()) >> 1,
				150, 0, 35, 343, 35);
		Tool.drawClipImage(guanggao, (SCR_W - guanggao.getWidth()) >> 1,
				200, 0, 70, 343, 35);
		Tool.drawClipImage(guanggao, (SCR_W - guanggao.getWidth()) >> 1,
				280, 0, 105, 343, 35);
		Tool.drawClipImage(guanggao, (SCR_W - guanggao.getWidth()) >> 1,
				330, 0, 140, 343, 35);

		// The pointer bobs between 0 and 12 px. The canvas is turned 180 degrees about the centre,
		// so the arrow is drawn flipped at the mirrored spot.
		if (!huang) {
			if (dist < 10) {
				dist += 4;
			} else {
				huang = true;
			}
		} else {
			if (dist > 0) {
				dist -= 4;
			} else {
				huang = false;
			}
		}
		Tool.canvas.save();
		Tool.canvas.rotate(180, SCR_W >> 1, SCR_H >> 1);
		Tool.canvas.drawBitmap(img_cursor, 45, dist + 65, paint);
		Tool.canvas.restore();
	}

	/**
	 * 在主角头顶显示描边的得分
	 */
	public void drawScore() {
		// Yellow copies offset by 2 and 3 px make an outline, and red copies at 1 px plus the
		// centre copy form the face.
		Tool.save();
		paint.setTextSize(40);
		paint.setColor(0xFFF6F310);
		float x = mapX + role.x - 40;
		float y = mapY + role.y - 40 + distance;
		Tool.canvas.drawText("+ " + getScore, x - 3, y, paint);
		Tool.canvas.drawText("+ " + getScore, x + 3, y, paint);
		Tool.canvas.drawText("+ " + getScore, x, y - 3, paint);
		Tool.canvas.drawText("+ " + getScore, x, y + 3, paint);
		Tool.canvas.drawText("+ " + getScore, x - 2, y, paint);
		Tool.canvas.drawText("+ " + getScore, x + 2, y, paint);
		Tool.canvas.drawText("+ " + getScore, x, y - 2, paint);
		Tool.canvas.drawText("+ " + getScore, x, y + 2, paint);
		paint.setColor(0xFFFF0000);
		Tool.canvas.drawText("+ " + getScore, x - 1, y, paint);
		Tool.canvas.drawText("+ " + getScore, x + 1, y, paint);
		Tool.canvas.drawText("+ " + getScore, x, y - 1, paint);
		Tool.canvas.drawText("+ " + getScore, x, y + 1, paint);
		Tool.canvas.drawText("+ " + getScore, x, y, paint);
		Tool.restore();
	}

	/**
	 * 在屏幕底部显示闪烁的描边提示语
	 */
	public void drawTip(String str, int count) {
		Tool.save();
		paint.setTextSize(35);
		paint.setColor(0xFFF6F310);
		int strW = 30;
		int strH = FontHeight;
		// Centred by assuming 30 px per character: count 9 gives x = (800 - 270) / 2 = 265.
		int x = (SCR_W - (strW * count)) >> 1;
		int y = SCR_H - strH - 20;
		// The face colour alternates between red and blue every 4 ticks.
		if (Tool.countTimes % 8 < 4) {
			Tool.canvas.drawText("" + str, x - 3, y, paint);
			Tool.canvas.drawText("" + str, x + 3, y, paint);
			Tool.canvas.drawText("" + str, x, y - 3, paint);
			Tool.canvas.drawText("" + str, x, y + 3, paint);
			Tool.canvas.drawText("" + str, x - 2, y, paint);
			Tool.canvas.drawText("" + str, x + 2, y, paint);
			Tool.canvas.drawText("" + str, x, y - 2, paint);
			Tool.canvas.drawText("" + str, x, y + 2, paint);
			paint.setColor(0xFFFF0000);
			Tool.canvas.drawText("" + str, x - 1, y, paint);
			Tool.canvas.drawText("" + str, x + 1, y, paint);
			Tool.canvas.drawText("" + str, x, y - 1, paint);
			Tool.canvas.drawText("" + str, x, y + 1, paint);
			Tool.canvas.drawText("" + str, x, y, paint);
		} else {
			Tool.canvas.drawText("" + str, x - 3, y, paint);
			Tool.canvas.drawText("" + str, x + 3, y, paint);
			Tool.canvas.drawText("" + str, x, y - 3, paint);
			Tool.canvas.drawText("" + str, x, y + 3, paint);
			Tool.canvas.drawText("" + str, x - 2, y, paint);
			Tool.canvas.drawText("" + str, x + 2, y, paint);
			Tool.canvas.drawText("" + str, x, y - 2, paint);
			Tool.canvas.drawText("" + str, x, y + 2, paint);
			paint.setColor(0xFF0000FF);
			Tool.canvas.drawText("" + str, x - 1, y, paint);
			Tool.canvas.drawText("" + str, x + 1, y, paint);
			Tool.canvas.drawText("" + str, x, y - 1, paint);
			Tool.canvas.drawText("" + str, x, y + 1, paint);
			Tool.canvas.drawText("" + str, x, y, paint);
		}
		Tool.restore();
	}

	public void draw_smsInfo() {
		Tool.save();
		// Purchase 8 is offered from the map, where no level background is loaded.
		if (smsId != 8) {
			Tool.canvas.drawBitmap(bg_game, new Rect(0, 0, bg_game.getWidth(),
					bg_game.getHeight()), new RectF(mapX, mapY, mapX + mapW,
					mapY + mapH), paint);
		}
		as_board.drawFrame(0, (SCR_W >> 1), (SCR_H + 20) >> 1, paint, (byte) 0);
		Tool.setClip(0, 0, SCR_W, SCR_H);
		paint.setColor(0xFF000000);
		short len = (short) smsInfo.length;
		paint.setTextSize(35);
		byte i;
		// Black copies offset by one pixel outline the white text drawn after them.
		for (i = 0; i < len; i++) {
			Tool.canvas.drawText(smsInfo[i], 221, i * 40 + 130, paint);
			Tool.canvas.drawText(smsInfo[i], 223, i * 40 + 130, paint);
			Tool.canvas.drawText(smsInfo[i], 222, i * 40 + 129, paint);
			Tool.canvas.drawText(smsInfo[i], 222, i * 40 + 131, paint);
		}
		paint.setColor(0xFFFFFFFF);
		for (i = 0; i < len; i++) {
			Tool.canvas.drawText(smsInfo[i], 223, i * 40 + 130, paint);
		}
		paint.setTextSize(45);
		paint.setColor(0xFF000000);
		Tool.canvas.drawText("确定", 39, SCR_H - 30, paint);
		Tool.canvas.drawText("确定", 41, SCR_H - 30, paint);
		Tool.canvas.drawText("确定", 40, SCR_H - 29, paint);
		Tool.canvas.drawText("确定", 40, SCR_H - 31, paint);
		Tool.canvas.drawText("返回", SCR_W - 119, SCR_H - 30, paint);
		Tool.canvas.drawText("返回", SCR_W - 121, SCR_H - 30, paint);
		Tool.canvas.drawText("返回", SCR_W - 120, SCR_H - 29, paint);
		Tool.canvas.drawText("返回", SCR_W - 120, SCR_H - 31, paint);
		paint.setColor(0xFFFFFFFF);
		Tool.canvas.drawText("确定", 40, SCR_H - 30, paint);
		Tool.canvas.drawText("返回", SCR_W - 120, SCR_H - 30, paint);
		Tool.restore();
	}

	public void draw_sms_wait() {
		Tool.save();
		paint.setColor(0xFFFFFFFF);
		Tool.fillRect(0, 0, SCR_W, SCR_H, paint);
		Tool.setClip(0, 0, SCR_W, SCR_H);
		paint.setColor(0xFF000000);
		short len = (short) smsInfo.length;
		paint.setTextSize(24);
		for (byte i = 0; i < len; i++) {
			Tool.canvas.drawText(smsInfo[i], 222, i * 26 + 105, paint);
		}
		Tool.canvas.drawText(smsStr, 222, 105, paint);
		Tool.restore();
	}

	public void draw_sms_finish() {
		Tool.save();
		paint.setColor(0xFFFFFFFF);
		Tool.fillRect(0, 0, SCR_W, SCR_H, paint);
		Tool.setClip(0, 0, SCR_W, SCR_H);
		paint.setColor(0xFF000000);
		short len = (short) smsInfo.length;
		paint.setTextSize(24);
		for (byte i = 0; i < len; i++) {
			Tool.canvas.drawText(smsInfo[i], 222, i * 26 + 105, paint);
		}
		Tool.canvas.drawText(smsStr, 222, 105, paint);
		paint.setTextSize(35);
		Tool.canvas.drawText("确定", 30, SCR_H - 40, paint);
		Tool.canvas.drawText("返回", SCR_W - 100, SCR_H - 40, paint);
		Tool.restore();
	}

	/**
	 * 地图界面的积分商店
	 */
	private void draw_shop() {
		as_board.drawFrame(0, (SCR_W >> 1), (SCR_H + 20) >> 1, paint, (byte) 0);
		float x = SCR_W / 2 - 181;
		float y = 105;
		byte i;
		// Three top slots 130 px apart, and two lower slots shifted to sit between them.
		for (i = 0; i < 3; i++) {
			Tool.drawRegion(img_shop[0], i * 102, 0, 102, 102, 1, 1, x + i
					* 130, y, paint);
		}
		for (i = 3; i < 5; i++) {
			Tool.drawRegion(img_shop[0], i * 102, 0, 102, 102, 1, 1, x - 325
					+ i * 130, y + 130, paint);
		}
		float x1;
		// The selection ring sits at the centre of the 102 px icon.
		if (shopIndex < 3) {
			x1 = 51 + x + shopIndex * 130;
			y = y + 51;
		} else {
			x1 = 51 + x - 325 + shopIndex * 130;
			y = y + 181;
		}
		as_index.drawFrameCycle(0, Tool.countTimes, x1, y, paint, (byte) 0);
		Tool.save();
		// The price is drawn at 0.8 scale, and its coordinates are divided by 0.8 so it lands at
		// the screen centre above the buy button.
		Tool.canvas.scale(0.8f, 0.8f);
		Tool.drawNumReturnWidth(img_num[2], itemPrice[shopIndex],
				(int) (SCR_W / 2 / 0.8f), (int) ((SCR_H - 110) / 0.8f), 11,
				1, 0);
		Tool.restore();
		Tool.canvas.drawBitmap(img_shop[1], (SCR_W - img_shop[1].getWidth()) >> 1,
				SCR_H - 74, paint);
		Tool.canvas.drawBitmap(b_back, SCR_W - 84, SCR_H - 40, paint);
	}

	// Each alert is a box 8 by 4 tiles with its text centred inside.
	private void draw_alert() {
		if (alertIndex != 0) {
			paint.setTextSize(26);
			paint.setColor(0xFF000000);
			switch (alertIndex) {
			case 1:
				showMessage(SCR_W / 2 - 120, SCR_H / 2 - 10 - 60, 8, 4);
				Tool.canvas.drawText("积分不足", SCR_W / 2 - 52, SCR_H / 2 + 10,
						paint);
				break;
			case 2:
				showMessage(SCR_W / 2 - 120, SCR_H / 2 - 10 - 60, 8, 4);
				Tool.canvas.drawText("购买成功", SCR_W / 2 - 52, SCR_H / 2 + 10,
						paint);
				break;
			case 3:
				showMessage(SCR_W / 2 - 120, SCR_H / 2 - 10 - 60, 8, 4);
				Tool.canvas.drawText("关卡未开启", SCR_W / 2 - 65, SCR_H / 2 + 10, paint);
				break;
			case 4:
				showMessage(SCR_W / 2 - 135, SCR_H / 2 - 10 - 60, 8, 4);
				Tool.canvas.drawText("积分项已购买", SCR_W / 2 - 80, SCR_H / 2 + 10,
						paint);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 主角减命，命用完时弹出购买生命界面或结束游戏
	 */
	private void cutRoleLife(int n) {
		// Lives drop only outside the tutorial and only once isOpenStage is set.
		if (!isInTeach && isOpenStage) {
			roleLife -= n;
		}
		// Any hit clears sleep and dizziness.
		role.isSleep = false;
		role.isGiddy = false;
		// Below 0 the role is out: lives are offered when purchases are on, otherwise the level is
		// lost. Otherwise the role respawns from the top.
		if (roleLife < 0) {
			if (isSms) {
				smsStr = "立刻获得生命数10！需信息费2元，需发送1条短信，2元/条（不含通信费）.";
				smsInfo = Tool.getStringArray(smsStr, 360, 40);
				setState(state_sms);
			} else {
				setOver(false);
			}
		} else {
			setFall();
			role.setInvalid(3);
			playSound(Sound.OVER, 1, 0);
		}
	}

	/**
	 * 把分数插入排行榜
	 */
	private void insertRank(int score) {
		// The score goes in before the first score that is not above it, the rest shift down and
		// the tenth drops off. Example: [500, 300, 100, ...] with 300 gives [500, 300, 300, 100,
		// ...]. A score below all ten is not kept.
		for (byte i = 0; i < 10; i++) {
			if (score >= rankScore[i]) {
				for (byte j = 9; j > i; j--) {
					rankScore[j] = rankScore[j - 1];
				}
				rankScore[i] = score;
				return;
			}
		}
	}

	public void resetEnemyPos(Enemy e) {
		e.isSleep = false;
		// Respawns at a side edge outside the view when possible, choosing the side by frame
		// parity. On even frames it picks the left (x 20) if mapX < -20, meaning the view starts
		// right of x 20, else the right. On odd frames it picks the right (x 1180) if mapX > -380,
		// meaning the view ends left of 1180, else the left.
		if (Tool.countTimes % 2 == 0) {
			if (mapX < -20) {
				e.init(e.level, 20, Tool.getNextRnd(80, mapH - 20), false);
			} else {
				e.init(e.level, mapW - 20, Tool.getNextRnd(80, mapH - 20), false);
			}
		} else {
			if (mapX > (-offMapX * 2 + 20)) {
				e.init(e.level, mapW - 20, Tool.getNextRnd(80, mapH - 20), false);
			} else {
				e.init(e.level, 20, Tool.getNextRnd(80, mapH - 20), false);
			}
		}
	}

	public void pause() {
		// Stops updates but not drawing, and silences music and looping sounds. resume reverses
		// each step.
		isPauseThread = true;
		mSensorManager.unregisterListener(this);
		if (isMusic) {
			Sound.instance.pauseMusic();
		}
		if (isSound) {
			for (int id : loopSounds) {
				Sound.instance.pauseSound(id);
			}
		}
	}

	public void resume() {
		isPauseThread = false;
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_GAME);
		if (isMusic) {
			Sound.instance.resumeMusic();
		}
		if (isSound) {
			for (int id : loopSounds) {
				Sound.instance.resumeSound(id);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The design size is fixed, and the real size is handled by scaleX and scaleY.
		SCR_W = 800;
		SCR_H = 480;
		offMapX = (mapW - SCR_W) >> 1;
		offMapY = (mapH - SCR_H) >> 1;
		isLoop = true;
		mainThread = new Thread(this);
		mainThread.start();
		// Only the first creation reads the save, loads the menu art and shows the logo. Later
		// creations only restart the loop thread.
		if (preState < 0) {
			if (!readGame()) {
				newGame();
			}
			bgId = 0;
			cgFrame = 0;
			enterLoading();
			loadAllSound();
			loadRes(1);
			mSensorManager.registerListener(this, mAccelerometer,
					SensorManager.SENSOR_DELAY_GAME);
			isPause = false;
			setState(state_logo);
		}
	}

	// Sound effects are loaded once at the first surface creation, while music is loaded per
	// screen.
	public void loadAllSound() {
		Sound.instance.loadSound(Sound.BADFISH);
		Sound.instance.loadSound(Sound.BITE);
		Sound.instance.loadSound(Sound.BOMB);
		Sound.instance.loadSound(Sound.FLASH);
		Sound.instance.loadSound(Sound.GROW);
		Sound.instance.loadSound(Sound.OVER);
		Sound.instance.loadSound(Sound.SHIFT);
		Sound.instance.loadSound(Sound.SLEEP);
		Sound.instance.loadSound(Sound.CLEAR);
		Sound.instance.loadSound(Sound.SHIELDS);
	}

	public void stopGame() {
		boolean retry = true;
		isLoop = false;
		// Keeps joining until the loop has ended, even when interrupted.
		while (retry) {
			try {
				mainThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	public void exitGame() {
		// Saves before finishing the activity and ending the process.
		saveGame();
		ActivityMain.instance.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 保存当前进度
		saveGame();
		stopGame();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	// Effects respect the sound toggle. setOver calls Sound directly and checks isSound itself.
	public void playSound(byte b, float volume, int loop) {
		if (isSound) {
			Sound.instance.playSound(b, volume, loop);
		}
	}

	@Override
	public void run() {
		while (isLoop) {
			try {
				long curTime = System.currentTimeMillis();
				// Updates stop while isPauseThread is set, but frames keep drawing.
				if (!isPauseThread) {
					cycle();
				}
				// Both this thread and LoadThread lock the holder before drawing, so the loading
				// screen and a normal frame never try to lock the surface canvas at the same time.
				synchronized (holder) {
					onDraw();
				}
				curTime = System.currentTimeMillis() - curTime;
				// Each frame takes at least MILLIS_PER_UPDATE (50 ms) including its own work.
				// Longer frames are not made up.
				if (curTime < MILLIS_PER_UPDATE) {
					Thread.sleep(MILLIS_PER_UPDATE - curTime);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 游戏结束处理
	 * 
	 * @param b
	 *            true为通关，false为失败
	 */
	public void setOver(boolean b) {
		// 1 is a win and 2 a loss. A loss makes the map ask for purchase 8 next time.
		gameOver = b ? (byte) 1 : (byte) 2;
		if (gameOver == 2) {
			isSaveStage = false;
		}
		// Enemies and items are cleared first, so the result screen shows no play.
		clearGame();
		overIndex = 0;
		paopao = Tool.loadPImage("pic/qipao_0");
		img_tongji = Tool.loadPImage("pic/tongji");
		xiayi = Tool.loadPImage("pic/xiayiguan");
		// The first 20 bubbles start around the bottom edge and the rest half a screen lower, so
		// they rise in two waves.
		nPaopao = new Node[40];
		for (byte i = 0; i < 40; i++) {
			if (i < 20) {
				nPaopao[i] = new Node(Tool.getNextRnd(200, SCR_W - 200),
						Tool.getNextRnd(SCR_H - 10, SCR_H + 40));
			} else {
				nPaopao[i] = new Node(Tool.getNextRnd(200, SCR_W - 200),
						Tool.getNextRnd(SCR_H + SCR_H / 2, SCR_H + SCR_H / 2 + 50));
			}
			// Each bubble's colour cell, 0 to 2, comes from its x.
			nPaopao[i].index = (byte) (nPaopao[i].x % 3);
			nPaopao[i].sin = (float) (Math.random() * Math.PI * 2);
		}
		b_back = Tool.loadPImage("pic/fanhui");
		// Level points add to the profile. A loss then files the total in the ranking and sets it
		// to zero.
		Score += curScore;
		for (int id : loopSounds) {
			Sound.instance.stopSound(id);
		}
		loopSounds.removeAllElements();
		if (b) {
			// A win unlocks the next level only on the newest level, only up to 20 levels, and
			// only after isOpenStage is set. With purchases off, openCard does not pass 2.
			if (openCard == curCard && openCard < 20 && isOpenStage
					&& (isSms || openCard != 2)) {
				openCard++;
			}
			if (isSound) {
				Sound.instance.playSound(Sound.CLEAR, 1, 0);
			}
			role.setState(GameFish.FISH_MOVE);
			img_over = Tool.loadPImage("pic/guoguan");
		} else {
			isPause = false;
			// The losing role is placed above the view.
			role.x = SCR_W / 2 - mapX;
			role.y = -30;
			img_over = Tool.loadPImage("pic/shibai");
			insertRank(Score);
			Score = 0;
		}
		saveGame();
		// The result tiles start below the screen, 40 px apart, for cycle_gameOver to raise.
		overY = new float[4];
		for (byte i = 0; i < 4; i++) {
			overY[i] = SCR_H + i * 40;
		}
	}

	// Releases the result art by the same keys setOver loaded. The banner key depends on gameOver,
	// so this must be called before gameOver changes.
	private void clearOver() {
		if (gameOver == 1) {
			Tool.releaseImg("pic/guoguan");
		} else if (gameOver == 2) {
			Tool.releaseImg("pic/shibai");
		}
		Tool.releaseImg("pic/fanhui");
		Tool.releaseImg("pic/tongji");
		Tool.releaseImg("pic/qipao_0");
		Tool.releaseImg("pic/xiayiguan");
		xiayi = null;
		paopao = null;
		b_back = null;
		img_over = null;
		img_tongji = null;
		nPaopao = null;
	}

	private void clearGame() {
		// Empties all entity lists. initGame rebuilds them for the next level.
		enemys.removeAllElements();
		items_1.removeAllElements();
		items_2.removeAllElements();
		items.removeAllElements();
		tempNode.removeAllElements();
	}

	// Game time in ms: wall time minus gamedate. initGame sets gamedate at the start, and pause,
	// the shop and guides push it forward.
	public static long getTime() {
		return System.currentTimeMillis() - gamedate.getTime();
	}

	public void setPause(boolean b) {
		// Acts only on a change, so pauseTime is taken once per pause.
		if (isPause != b) {
			isPause = b;
			if (isPause) {
				// gameMenuIndex 3 loads the shop art, and any other value loads the pause menu
				// art.
				if (gameMenuIndex == 3) {
					as_index = ActionSet.createActionSet("action/xuanze.n",
							new Bitmap[] { Tool.loadPImage("action/xuanze") });
					img_shop = new Bitmap[2];
					img_shop[0] = Tool.loadPImage("pic/tubiao");
					img_shop[1] = Tool.loadPImage("pic/huode");
					shopIndex = 0;
				} else {
					if (b_board == null) {
						b_board = new Bitmap[2];
						b_board[0] = Tool.loadPImage("pic/ui_6");
						b_board[1] = Tool.loadPImage("pic/ui_5");
					}
					b_textGame = Tool.loadPImage("pic/jiemian_1");
					img_option = Tool.loadPImage("pic/shezhi");
					index_menu = 0;
				}
				// Reloads the back button if it was freed or recycled.
				if (b_back == null || b_back.isRecycled()) {
					Tool.releaseImg("pic/fanhui");
					b_back = Tool.loadPImage("pic/fanhui");
				}
				pauseTime = System.currentTimeMillis();
			} else {
				gameMenuIndex = 0;
				Tool.releaseImg("pic/jiemian_1");
				Tool.releaseImg("pic/shezhi");
				Tool.releaseImg("action/xuanze");
				Tool.releaseImg("pic/tubiao");
				Tool.releaseImg("pic/huode");
				img_shop = null;
				as_index = null;
				img_option = null;
				// 暂停期间的时间不计入游戏时间
				gamedate.setTime(gamedate.getTime()
						+ (System.currentTimeMillis() - pauseTime));
			}
		}
	}

	public void setShop(boolean b) {
		// Opening loads the board and text and stamps pauseTime. Closing frees them and adds the
		// closed time to gamedate.
		if (isShop != b) {
			isShop = b;
			if (isShop) {
				b_board = new Bitmap[2];
				b_board[0] = Tool.loadPImage("pic/ui_6");
				b_board[1] = Tool.loadPImage("pic/ui_5");
				text_2 = Tool.loadPImage("pic/jiemian_2");
				index_menu = 0;
				b_back = Tool.loadPImage("pic/fanhui");
				pauseTime = System.currentTimeMillis();
			} else {
				gameMenuIndex = 0;
				text_2 = null;
				b_back = null;
				b_board[0] = null;
				b_board[1] = null;
				b_board = null;
				gamedate.setTime(gamedate.getTime()
						+ (System.currentTimeMillis() - pauseTime));
			}
		}
	}

	public void load_0() {
	}

	/**
	 * 加载/释放菜单和地图资源
	 */
	public void load_1(boolean b) {
		// true loads the menu, map and shop art, and false releases it by key and clears the
		// fields. ActionSets are built only when null, so they survive between visits.
		if (b) {
			logomm = Tool.loadPImage("pic/logomm");
			logo0 = Tool.loadPImage("pic/logo0");
			b_MenuBg = Tool.loadPImage("pic/fm_1");
			b_textMenu = Tool.loadPImage("pic/jiemian_0");
			b_board = new Bitmap[2];
			b_waif = Tool.loadPImage("pic/fm_2");
			b_board[0] = Tool.loadPImage("pic/ui_6");
			b_board[1] = Tool.loadPImage("pic/ui_5");
			b_back = Tool.loadPImage("pic/fanhui");
			if (b_kuai == null)
				b_kuai = Tool.loadPImage("pic/jiaoxuekuang");
			b_shop = Tool.loadPImage("pic/shangcheng");

			img_num[2] = Tool.loadPImage("pic/shuzi_3");
			img_tongji = Tool.loadPImage("pic/tongji");

			if (as_cg == null) {
				as_cg = ActionSet.createActionSet("action/fm.n",
						new Bitmap[] { Tool.loadPImage("action/f_d1"),
								Tool.loadPImage("action/fm_2"),
								Tool.loadPImage("action/fm_3"),
								Tool.loadPImage("action/fm_4"),
								Tool.loadPImage("action/r_d"),
								Tool.loadPImage("action/1"),
								Tool.loadPImage("action/2"),
								Tool.loadPImage("action/3"),
								Tool.loadPImage("action/4"),
								Tool.loadPImage("action/5"), });
			}
			if (b_map == null) {
				b_map = new Bitmap[5];
				b_map[0] = Tool.loadPImage("pic/daditu_1");
				b_map[1] = Tool.loadPImage("pic/daditu_2");
				b_map[2] = Tool.loadPImage("pic/ui_7");
				b_map[3] = Tool.loadPImage("pic/tongji");
				b_map[4] = Tool.loadPImage("pic/dianji");
			}
			if (as_board == null) {
				as_board = ActionSet.createActionSet("action/tongji.n",
						new Bitmap[] { Tool.loadPImage("action/diban") });
			}
			img_option = Tool.loadPImage("pic/shezhi");
		} else {
			Tool.releaseImg("pic/f_d1");
			Tool.releaseImg("pic/fm_2");
			Tool.releaseImg("pic/fm_3");
			Tool.releaseImg("pic/fm_4");
			Tool.releaseImg("pic/fm_5");
			Tool.releaseImg("pic/fm_6");
			Tool.releaseImg("pic/r_d");
			Tool.releaseImg("pic/shezhi");
			Tool.releaseImg("pic/fm_1");
			Tool.releaseImg("pic/jiemian_0");
			Tool.releaseImg("pic/fm_2");
			Tool.releaseImg("pic/ui_6");
			Tool.releaseImg("pic/fanhui");
			Tool.releaseImg("pic/shangcheng");
			Tool.releaseImg("pic/ui_5");
			Tool.releaseImg("pic/tongji");
			Tool.releaseImg("pic/ui_7");
			Tool.releaseImg("pic/daditu_1");
			Tool.releaseImg("pic/daditu_2");
			Tool.releaseImg("pic/dianji");
			Tool.releaseImg("pic/logo0");
			Tool.releaseImg("pic/logo1");
			logomm = null;
			logo0 = null;
			if (b_map != null) {
				for (int i = 0; i < b_map.length; i++) {
					b_map[i] = null;
				}
				b_map = null;
			}

			img_tongji = null;
			b_back = null;
			b_shop = null;
			b_MenuBg = null;
			b_textMenu = null;
			img_option = null;
			b_waif = null;
			b_board[0] = null;
			b_board[1] = null;
			b_board = null;
		}
	}

	/**
	 * 加载/释放关卡资源
	 */
	public void load_2(boolean b) {
		// Level set-up in order: art, a new Role, effects, then initGame and setState(STATE_PLAY),
		// and finally the level music.
		if (b) {
			logomm = Tool.loadPImage("pic/logomm");
			logo0 = Tool.loadPImage("pic/logo0");
			img_title = Tool.loadPImage("pic/ui_1");

			bg_game = Tool.loadPImage("pic/bj_" + bgId);
			role = new Role();
			img_fever[0] = Tool.loadPImage("pic/fever_1");
			img_fever[1] = Tool.loadPImage("pic/fever_2");
			img_fever[2] = Tool.loadPImage("pic/fever_3");
			img_fever[3] = Tool.loadPImage("pic/fever_4");
			joy = new Joystick(Tool.loadPImage("pic/yaogan_1"), Tool
					.loadPImage("pic/yaogan_2"), 55 * scaleX);// 摇杆相关的图片资源
			img_growth = Tool.loadPImage("pic/jindutiao");
			img_num[0] = Tool.loadPImage("pic/shuzi_1");
			img_num[1] = Tool.loadPImage("pic/shuzi_2");
			img_eyes = Tool.loadPImage("pic/ui_2");
			img_icon = Tool.loadPImage("pic/daoju");
			effectA = Tool.loadPImage("pic/zhenzhu");
			effectB = Tool.loadPImage("pic/zouguang");
			newScore = Tool.loadPImage("pic/ui_8");
			guanggao = Tool.loadPImage("pic/guanggao");

			ui_shop = ActionSet.createActionSet("action/ui_shop.n",
					new Bitmap[] { Tool.loadPImage("action/ui_shop") });
			change = ActionSet.createActionSet(
					"action/ui_bianshen.n",
					new Bitmap[] { Tool.loadPImage("action/ui_bianshen"),
							Tool.loadPImage("action/bigfish") });
			GameFish.as_sleep = ActionSet.createActionSet("action/effects_4.n",
					new Bitmap[] { Tool.loadPImage("action/effects_4") });
			img_item = new Bitmap[2];
			img_item[0] = Tool.loadPImage("pic/tubiao_1");
			img_item[1] = Tool.loadPImage("action/qibao");
			as_pao = ActionSet.createActionSet("action/qipao.n",
					new Bitmap[] { img_item[1] });
			as_giddy = ActionSet.createActionSet("action/effects_2.n",
					new Bitmap[] { Tool.loadPImage("action/effects_2") });
			actZs = ActionSet.createActionSet("action/zengsong.n",
					new Bitmap[] { Tool.loadPImage("action/zengsong") });
			// The control choice art loads only while no control is chosen.
			if (ctrlType == 0) {
				ctrlIndex = 0;
				if (as_ctrl == null) {
					as_ctrl = ActionSet.createActionSet("action/ctrl.n",
							new Bitmap[] { Tool.loadPImage("action/diban"),
									Tool.loadPImage("action/ctrl_1"),
									Tool.loadPImage("action/ctrl_0"),
									Tool.loadPImage("action/ctrl"),
									Tool.loadPImage("pic/ui_5"),
									Tool.loadPImage("pic/ui_6"), });
				}
			}

			Sound.instance.loadMusic(Sound.BIGFISH);
			// initGame must follow new Role, because it places the role and reads its level.
			initGame();
			setState(STATE_PLAY);
			n_pao = new Node[4];
			for (byte i = 0; i < n_pao.length; i++) {
				n_pao[i] = new Node((float) (Math.random() * 1160 + 20),
						(float) (Math.random() * 50 + mapH - 50));
				n_pao[i].index = (byte) (i * 10);
			}
			Sound.instance.loadMusic(Bg_Music);
			if (isMusic) {
				Sound.instance.playMusic(Bg_Music, true);
			}
		} else {
			// Release clears the entities first, then the art, then the role and the boss.
			clearGame();
			Tool.releaseImg("pic/ui_1");
			img_title = null;
			Tool.releaseImg("pic/bj_" + bgId);
			bg_game = null;
			role.release();
			role = null;

			Tool.releaseImg("pic/fever_1");
			Tool.releaseImg("pic/fever_2");
			Tool.releaseImg("pic/fever_3");
			Tool.releaseImg("pic/fever_4");
			Tool.releaseImg("pic/qipao");
			Tool.releaseImg("pic/qibao");
			Tool.releaseImg("pic/ui_8");
			Tool.releaseImg("pic/guanggao");
			Tool.releaseImg("action/ctrl_1");
			Tool.releaseImg("action/ctrl_0");
			Tool.releaseImg("action/ctrl");
			guanggao = null;
			newScore = null;
			as_pao = null;
			img_fever[0] = null;
			img_fever[1] = null;
			img_fever[2] = null;
			img_fever[3] = null;
			n_pao = null;
			Tool.releaseImg("pic/yaogan_1");
			Tool.releaseImg("pic/yaogan_2");
			joy = null;
			Tool.releaseImg("pic/jindutiao");
			Tool.releaseImg("pic/shuzi_1");
			Tool.releaseImg("pic/shuzi_2");
			Tool.releaseImg("pic/ui_2");
			Tool.releaseImg("pic/daoju");
			Tool.releaseImg("pic/zhenzhu");
			Tool.releaseImg("pic/zouguang");

			Tool.releaseImg("action/ui_shop");
			Tool.releaseImg("action/ui_bianshen");
			Tool.releaseImg("action/bigfish");
			change = null;
			ui_shop = null;
			img_growth = null;
			img_num[0] = null;
			img_num[1] = null;
			img_eyes = null;
			img_icon = null;
			effectA = null;
			effectB = null;
			// The icon keys use curCard, so this must run before curCard changes, as it does on
			// the next-level path.
			if (iconFish != null) {
				for (byte i = 0; i < 4; i++) {
					Tool.releaseImg("action/enemy" + cardEnemyID[curCard - 1][i]);
					iconFish[i] = null;
				}
			}
			if (bossCard != 0) {
				Tool.releaseImg("pic/xuecao");
				img_lifeTiao = null;
			}
			iconFish = null;
			Tool.releaseImg("action/effects_4");
			Tool.releaseImg("action/effects_2");
			Tool.releaseImg("pic/qipao_0");
			GameFish.as_sleep = null;
			as_giddy = null;
			paopao = null;
			nPaopao = null;
			if (boss != null) {
				boss.release();
				boss = null;
			}
			Tool.releaseImg("action/zengsong");
			actZs = null;
			Tool.releaseImg("pic/tubiao_1");
			Tool.releaseImg("action/qibao");
			img_item = null;
		}
	}

	// Setting preState to STATE_LOAD makes the next setState call always differ from the current
	// state, so its per-state setup always runs after loading. isLoading stops onDraw until
	// loadRes clears it, and LoadThread keeps drawing the loading screen until then.
	private void enterLoading() {
		preState = STATE_LOAD;
		isLoading = true;
		new LoadThread().start();
		Sound.instance.releaseMusicAll();
	}

	// isLoading is cleared only here, after the resources are in place, which ends both LoadThread
	// and the onDraw skip. Any path that calls enterLoading must reach this method, or the screen
	// stays on the loading view.
	private void loadRes(int id) {
		switch (id) {
		case 1:
			load_1(true);
			break;
		case 2:
			load_2(true);
			break;
		default:
			break;
		}
		isLoading = false;
	}

	private void freeRes(int id) {
		// 绘制线程画完当前帧后才释放图片
		synchronized (holder) {
			switch (id) {
			case 1:
				load_1(false);
				break;
			case 2:
				load_2(false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 主角从屏幕上方重新掉入
	 */
	private void setFall() {
		// Puts the role at the horizontal centre of the view, 30 px above its top, in map
		// coordinates. cycle then drops it until isFall clears.
		role.x = -mapX + SCR_W / 2;
		role.y = -mapY - 30;
		isFall = true;
	}

	/**
	 * 读取存档，存档不存在或读不全时返回false
	 */
	public boolean readGame() {
		FileInputStream fis = null;
		DataInputStream dis = null;
		try {
			// Layout: byte openCard, int Score, short roleLife, three booleans, 20 ints of
			// maxScore, 4 shorts of ItemCount and 10 ints of rankScore, 138 bytes in all.
			fis = ActivityMain.instance.openFileInput("fish_1.0");
			dis = new DataInputStream(fis);
			// Fields are read in the same order and with the same types that saveGame writes. Any
			// format change must update both. A file that cannot be fully read returns false, so
			// newGame gives the lives, points and items.
			openCard = dis.readByte();
			Score = dis.readInt();
			roleLife = dis.readShort();
			isOpenStage = dis.readBoolean();
			isSaveStage = dis.readBoolean();
			isBuyScore = dis.readBoolean();
			for (byte i = 0; i < maxScore.length; i++) {
				maxScore[i] = dis.readInt();
			}
			for (byte i = 0; i < ItemCount.length; i++) {
				ItemCount[i] = dis.readShort();
			}
			for (byte i = 0; i < rankScore.length; i++) {
				rankScore[i] = dis.readInt();
			}
			// Returns true only after every field has been read.
			return true;
		} catch (FileNotFoundException e1) {
			return false;
		} catch (Exception e) {
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (dis != null)
					dis.close();
			} catch (Exception e) {
			}
		}
		return false;
	}

	public void saveGame() {
		FileOutputStream fos = null;
		DataOutputStream dos = null;
		try {
			// MODE_PRIVATE replaces the file on each save. Failures are caught and ignored.
			fos = ActivityMain.instance.openFileOutput("fish_1.0",
					Context.MODE_PRIVATE);
			dos = new DataOutputStream(fos);
			dos.writeByte(openCard);
			dos.writeInt(Score);
			dos.writeShort(roleLife);
			dos.writeBoolean(isOpenStage);
			dos.writeBoolean(isSaveStage);
			dos.writeBoolean(isBuyScore);
			for (byte i = 0; i < maxScore.length; i++) {
				dos.writeInt(maxScore[i]);
			}
			for (byte i = 0; i < ItemCount.length; i++) {
				dos.writeShort(ItemCount[i]);
			}
			for (byte i = 0; i < rankScore.length; i++) {
				dos.writeInt(rankScore[i]);
			}
		} catch (Exception e) {
		} finally {
			try {
				if (dos != null)
					dos.close();
				if (fos != null)
					fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 绘制带文字的提示框，高度随文字行数变化
	 */
	void showMessage(String str, float x, float y, int width, int size) {
		// Builds the box from 30 px tiles: xlen = width / 30 columns and one row per wrapped line.
		// Example: width 180 gives xlen 6, right corners at x + 210, and text wrapped at 160 px.
		int xlen = width / 30;
		byte w = 30;
		paint.setTextSize(size);
		String msg[] = Tool.getStringArray(str, width - 20, 26);
		int ylen = msg.length;
		Tool.drawRegion(b_kuai, 0, 0, w, w, 0, 1, 1, x, y);
		Tool.drawRegion(b_kuai, 0, 0, w, w, 0, -1, 1, xlen * 30 + 30 + x, y);
		Tool.drawRegion(b_kuai, 0, 60, w, w, 0, 1, 1, x, y + ylen * 30);
		Tool.drawRegion(b_kuai, 0, 60, w, w, 0, -1, 1, xlen * 30 + 30 + x, y
				+ ylen * 30);
		// Middle rows get side edges and fill tiles, one fewer row than the line count.
		for (short i = 0; i < ylen - 1; i++) {
			Tool.drawRegion(b_kuai, 0, 30, w, w, 0, 1, 1, x, 30 + y + i * 30);
			Tool.drawRegion(b_kuai, 0, 30, w, w, 0, -1, 1, xlen * 30 + 30 + x, i
					* 30 + 30 + y);
			for (short j = 0; j < xlen - 1; j++) {
				Tool.drawRegion(b_kuai, 30, 30, w, w, 0, 1, 1, j * 30 + 30 + x,
						i * 30 + 30 + y);
			}
		}
		for (short i = 0; i < xlen - 1; i++) {
			Tool.drawRegion(b_kuai, 30, 0, w, w, 0, 1, 1, i * 30 + 30 + x, y);
			Tool.drawRegion(b_kuai, 30, 60, w, w, 0, 1, 1, i * 30 + 30 + x, y
					+ ylen * 30);
		}

		// Lines step down by size px, starting at y + size + 10.
		for (short i = 0; i < ylen; i++) {
			Tool.canvas.drawText(msg[i], 10 + x, size + y + 10 + i * size, paint);
		}
	}

	/**
	 * 绘制指定格数的空提示框
	 */
	void showMessage(float x, float y, int width, int height) {
		// Same tiling with tile counts given directly. (12, 4) puts the right corners at x + 390
		// and the bottom ones at y + 120.
		int xlen = width;
		int ylen = height;
		byte w = 30;

		Tool.drawRegion(b_kuai, 0, 0, w, w, 0, 1, 1, x, y);
		Tool.drawRegion(b_kuai, 0, 0, w, w, 0, -1, 1, xlen * 30 + 30 + x, y);
		Tool.drawRegion(b_kuai, 0, 60, w, w, 0, 1, 1, x, y + ylen * 30);
		Tool.drawRegion(b_kuai, 0, 60, w, w, 0, -1, 1, xlen * 30 + 30 + x, y
				+ ylen * 30);
		for (short i = 0; i < ylen - 1; i++) {
			Tool.drawRegion(b_kuai, 0, 30, w, w, 0, 1, 1, x, 30 + y + i * 30);
			Tool.drawRegion(b_kuai, 0, 30, w, w, 0, -1, 1, xlen * 30 + 30 + x, i
					* 30 + 30 + y);
			for (short j = 0; j < xlen - 1; j++) {
				Tool.drawRegion(b_kuai, 30, 30, w, w, 0, 1, 1, j * 30 + 30 + x,
						i * 30 + 30 + y);
			}
		}
		for (short i = 0; i < xlen - 1; i++) {
			Tool.drawRegion(b_kuai, 30, 0, w, w, 0, 1, 1, i * 30 + 30 + x, y);
			Tool.drawRegion(b_kuai, 30, 60, w, w, 0, 1, 1, i * 30 + 30 + x, y
					+ ylen * 30);
		}
	}

	/**
	 * 设置游戏内引导，0为关闭引导
	 */
	void setGuide(int index) {
		// 0 closes the guide and frees guide 10's picture.
		if (index == 0) {
			Tool.releaseImg("pic/jiaoxue8");
			img_guide10 = null;
			// Closing a guide gives back the time it was open, using pauseTime stored when the
			// guide opened. Calling this with 0 when no guide was opened uses whatever pauseTime
			// was last set.
			gamedate.setTime(gamedate.getTime()
					+ (System.currentTimeMillis() - pauseTime));
			if (guideIndex == 2) {
				role.setTishi(0);
			}
		} else {
			if (b_kuai == null) {
				b_kuai = Tool.loadPImage("pic/jiaoxuekuang");
			}
			// Opening stamps pauseTime, so the close can refund the time the guide was up.
			pauseTime = System.currentTimeMillis();
		}
		// Guide 10 is the only guide with its own picture.
		if (index == 10) {
			img_guide10 = Tool.loadPImage("pic/jiaoxue8");
		}
		// cycle stays frozen while this is above 0.
		guideIndex = (byte) index;
	}

	void drawGuide() {
		paint.setColor(0xFF000000);
		float posX;
		float posY;
		Item it;
		// Guides 1 to 3 explain the HUD on level 1, 4 to 6 the hazards, 7 to 9 the bosses and 10
		// fever. Guide 11 draws drawNews only while its cover is active.
		switch (guideIndex) {
		case 1:
			role.draw();
			showMessage("这里是显示剩余的生命(在教学关中死亡,生命数不减少)", 20, 70, 180, 26);
			Tool.drawRegion(b_kuai, 60, 0, 30, 30, 1, 1, 120, 40, paint);
			showMessage("这里是显示三种道具", 580, 70, 180, 26);
			Tool.drawRegion(b_kuai, 60, 0, 30, 30, 1, 1, 640, 40, paint);

			showMessage("这是你", 250, 300, 90, 26);
			Tool.drawRegion(b_kuai, 60, 0, 30, 30, 1, 1, 332, 270, paint);
			break;
		case 2:
			role.draw();
			showMessage("这里显示你可以吃的鱼", 460, 220, 180, 26);
			Tool.drawRegion(b_kuai, 60, 0, 30, 30, -1, 1, 500, 190, paint);
			break;
		case 3:
			Tool.canvas.save();
			paint.setARGB(150, 0, 0, 0);
			Path path = new Path();
			// Dims everything except a 250 by 35 window at x 300 to 550, over the growth bar drawn
			// from x 297.
			path.moveTo(0, 0);
			path.lineTo(550, 0);
			path.lineTo(550, 10);
			path.lineTo(300, 10);
			path.lineTo(300, 45);
			path.lineTo(550, 45);
			path.lineTo(550, 0);
			path.lineTo(SCR_W, 0);
			path.lineTo(SCR_W, SCR_H);
			path.lineTo(0, SCR_H);
			path.close();
			Tool.canvas.drawPath(path, paint);
			paint.setAlpha(255);
			Tool.canvas.restore();

			posX = 250;
			posY = 70;
			showMessage(posX, posY, 10, 4);
			paint.setTextSize(30);
			Tool.canvas.drawText("这里是显示游戏进度", 30 + posX, 45 + posY, paint);
			Tool.canvas.drawText("的进度条，进度条涨", 30 + posX, 80 + posY, paint);
			Tool.canvas.drawText("满即可通过当前关卡。", 30 + posX, 115 + posY, paint);
			Tool.drawRegion(b_kuai, 60, 0, 30, 30, -1, 1, 300 + posX, posY - 30,
					paint);
			break;
		case 4:
			// Hazard guides show the first item that can hit the role as a sample.
			it = items_1.elementAt(0);
			it.sprite.drawFrame(0, 120, 150, paint, (byte) 0);
			showMessage("注意！！撞到水母会导致眩晕", 110, 230, 180, 26);
			Tool.drawRegion(b_kuai, 60, 0, 30, 30, -1, 1, 180, 200, paint);
			break;
		case 5:
			it = items_1.elementAt(0);
			it.sprite.drawFrame(0, 120, 150, paint, (byte) 0);
			showMessage("注意！！撞到水雷会直接死亡", 110, 230, 180, 26);
			Tool.drawRegion(b_kuai, 60, 0, 30, 30, -1, 1, 180, 200, paint);
			break;
		case 6:
			it = items_1.elementAt(0);
			it.sprite.drawFrame(0, 120, 150, paint, (byte) 0);
			showMessage("注意！！误食这种鱼会中毒哦", 110, 230, 180, 26);
			Tool.drawRegion(b_kuai, 60, 0, 30, 30, -1, 1, 180, 200, paint);
			break;
		case 7:
			role.draw();
			boss.draw();
			// The mine moved next to the role in initGame is the last one in items_1.
			it = items_1.elementAt(items_1.size() - 1);
			it.draw();
			showMessage("电鳗,小心它放电,看准机会引诱它去撞水雷", 580, 70, 180, 26);
			Tool.drawRegion(b_kuai, 60, 0, 30, 30, -1, -1, 640, 220, paint);

			showMessage("这里显示的是BOSS的生命值", 560, 320, 220, 26);
			Tool.drawRegion(b_kuai, 60, 0, 30, 30, -1, -1, 640, 440, paint);
			break;
		case 8:
			role.draw();
			boss.draw();
			showMessage("章鱼,小心它的尖角和喷墨", 580, 70, 180, 26);
			Tool.drawRegion(b_kuai, 60, 0, 30, 30, -1, -1, 640, 190, paint);
			break;
		case 9:
			role.draw();
			boss.draw();
			showMessage("鲨鱼,躲开它的尖牙,攻击它的尾巴吧", 580, 70, 180, 26);
			Tool.drawRegion(b_kuai, 60, 0, 30, 30, -1, -1, 640, 220, paint);
			break;
		case 10:
			Tool.canvas.drawBitmap(img_guide10, 4, 75, paint);
			showMessage("快速连续吃鱼积攒狂热度吧!每集满一次,积分会增加1倍", 340, 180, 210, 26);
			Tool.drawRegion(b_kuai, 60, 0, 30, 30, 1, 1, 400, 150, paint);
			break;
		case 11:
			if (clsIndex > -1 && isCover && cover <= 40) {
				drawNews();
			}
			break;
		default:
			break;
		}
		// The prompt blinks, showing on 2 of every 4 ticks.
		if (Tool.countTimes2 % 4 < 2) {
			paint.setTextSize(34);
			paint.setColor(0xFFFFFFFF);
			Tool.canvas.drawText("触摸屏幕继续", 280, 420, paint);
		}
		// The news cover widens to 41 steps of 20 px, 820 px, which covers the screen, then
		// narrows again.
		if (isNews) {
			if (!isCover) {
				if (cover <= 40) {
					cover++;
				} else {
					isCover = true;
				}
			} else {
				if (cover >= 0) {
					cover--;
				}
			}
			paint.setColor(0xFF000000);
			Tool.canvas.drawRect(0, 0, cover * 20, SCR_H, paint);
		}
	}

	// Called before a level loads, so no countdown carries into it.
	public void initItemTime() {
		tfree_strong = 0;
		tfree_protect = 0;
		tfree_shift = 0;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// curX and curY are stored so that choosing gravity control can take curY as neutral.
		curX = event.values[1];
		curY = event.values[0];
		float disX = curX;
		float disY = curY - preY;
		// values[1] gives x, and values[0] minus the neutral baseline gives y. A tilt under 0.5 on
		// both axes is no tilt: atan2(0, 0) is 0, which cycle reads as no movement.
		if (Math.abs(disX) < 0.5f && Math.abs(disY) < 0.5f) {
			disX = 0;
			disY = 0;
		}
		fSensorDir = (float) Math.atan2(disX, disY);
	}

	/**
	 * 加载资源期间绘制加载画面的线程
	 */
	class LoadThread extends Thread {
		public LoadThread() {
		}

		@Override
		public void run() {
			// Draws every 100 ms until loadRes clears isLoading. Holding the holder lock keeps it
			// off the canvas while the game thread draws or freeRes releases art.
			while (isLoading) {
				try {
					synchronized (holder) {
						draw();
					}
					Thread.sleep(100);
				} catch (Exception e) {
					System.out.println("加载错误...");
					e.printStackTrace();
				}
			}
		}

		public void draw() {
			Tool.canvas = holder.lockCanvas();
			paint.setColor(0xFF000000);
			// The fill uses scaled sizes because this canvas is not scaled.
			Tool.fillRect(0, 0, SCR_W * scaleX, SCR_H * scaleY, paint);
			paint.setColor(0xFFFFFFFF);
			Tool.drawString("加载中....", 0, SCR_H - 6, 36, paint);
			if (Tool.canvas != null)
				holder.unlockCanvasAndPost(Tool.canvas);
		}
	}
}
