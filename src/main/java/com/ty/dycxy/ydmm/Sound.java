/*
 * Audio manager reached through the static Sound.instance, which the constructor sets. Short
 * effects live in a SoundPool, and each music track is its own prepared MediaPlayer. Both are
 * keyed by the byte constants. The load methods turn a constant into an asset path plus ".ogg" and
 * store the result; the play, stop and release methods look it up by the same constant. curMusic
 * holds the track now playing, with 0 meaning none, and pause, resume and stop act on it.
 */
package com.ty.dycxy.ydmm;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.Hashtable;
import java.util.Iterator;

public class Sound {
	/**
	 * Indexes 1 to 4 and 15 are music for loadMusic; 5 to 14 are effects for loadSound.
	 */
	public static final byte TITLE = 1;
	public static final byte BOSS = 2;
	public static final byte GAME_1 = 3;
	public static final byte GAME_2 = 4;
	public static final byte OVER = 5;
	public static final byte GROW = 6;
	public static final byte BADFISH = 7;
	public static final byte SLEEP = 8;
	public static final byte SHIFT = 9;
	public static final byte FLASH = 10;
	public static final byte BITE = 11;
	public static final byte BOMB = 12;
	public static final byte CLEAR = 13;
	public static final byte SHIELDS = 14;
	public static final byte BIGFISH = 15;
	public byte bd_music;
	/**
	 * 0 means no track, since no constant is 0.
	 */
	byte curMusic;
	public static Sound instance;
	SoundPool soundPool;
	Context context;
	/**
	 * Each index maps to the sample ID from soundPool.load; music maps each index to its prepared
	 * MediaPlayer.
	 */
	Hashtable<Integer, Integer> sound;
	Hashtable<Integer, MediaPlayer> music;
	String type = ".ogg";

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 **/
	public Sound(Context context) {
		Sound.instance = this;
		this.context = context;
		// At most 3 effect streams play at once, on the music stream.
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		sound = new Hashtable<Integer, Integer>();
		music = new Hashtable<Integer, MediaPlayer>();
	}

	// 暂停
	public void pauseMusic() {

		Integer i = new Integer(curMusic);
		// With curMusic 0 there is no key to find, so nothing happens.
		if (music.containsKey(i)) {
			MediaPlayer mp = music.get(i);
			mp.pause();
		}
	}

	// 回复
	public void resumeMusic() {
		Integer i = new Integer(curMusic);
		if (music.containsKey(i)) {
			MediaPlayer mp = music.get(i);
			mp.start();
		}
	}

	// 需要加载的音乐资源编号musicindex
	// 加载音乐函数
	public void loadMusic(byte musicindex) {

		String musicpath = null;

		switch (musicindex) {

		case TITLE:
			musicpath = "music/title";
			break;

		case BOSS:
			musicpath = "music/boss";
			break;

		case GAME_1:
			musicpath = "music/game1";
			break;

		case GAME_2:
			musicpath = "music/game2";
			break;

		case BIGFISH:
			musicpath = "music/bigfish";
			break;
		default:
			return;
		}
		// For example, TITLE opens the asset "music/title.ogg".
		musicpath += type;
		Integer i = new Integer(musicindex);
		// Loading is idempotent per index; a track that failed to load is not kept.
		if (!music.containsKey(i)) {
			// 声明
			MediaPlayer mp = new MediaPlayer();
			try {
				// 数据源
				AssetFileDescriptor afd = context.getAssets().openFd(musicpath);
				// setDataSource(FileDescriptor fd, long offset long length)
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				// The descriptor is closed once the player has its data source.
				afd.close();
				// 预缓冲 准备播放
				mp.prepare();
				// 存入集合
				music.put(new Integer(musicindex), mp);
			} catch (Exception e) {
				// 未存入，下次加载时重试
				mp.release();
				System.out.println("音乐加载错误??");
			}
		}

	}

	// 播放音乐函数
	public void playMusic(byte musicindex, boolean loop) {

		// A request for the track already playing is ignored, so it does not restart. The previous
		// track is not stopped here; Role.cycle calls stopMusic before playMusic.
		if (curMusic != musicindex) {
			// 检查音乐资源
			if (music.containsKey(new Integer(musicindex))) {

				MediaPlayer mp = music.get(new Integer(musicindex));
				// 循环播放(true为循环，false为不循环)
				mp.setLooping(loop);
				// 播放音乐
				mp.start();

				// curMusic changes only when the track was loaded and started.
				curMusic = musicindex;

				System.out.println("播放音乐：" + curMusic);

			} else
				System.out.println("没有加载该音乐资源");
		}
	}

	// 停止播放
	public void stopMusic(byte musicindex) {
		// This acts only on the current track. It rewinds to 0 and keeps the player, so the next
		// playMusic starts from the beginning.
		if (curMusic == musicindex) {

			MediaPlayer mp = music.get(new Integer(curMusic));

			// 暂停
			mp.pause();
			// 从开头播放
			mp.seekTo(0);
			curMusic = 0;
		}

	}

	// 释放音乐资源
	public void releaseMusic(byte musicindex) {
		// The entry is removed so a later loadMusic can create a fresh player.
		if (music.containsKey(new Integer(musicindex))) {
			Integer i = new Integer(musicindex);
			MediaPlayer mp = music.get(i);
			if (musicindex == curMusic) {
				mp.stop();
				curMusic = 0;
			}
			// 释放音乐资源
			mp.release();
			// 移除集合中的数据
			music.remove(i);
		}

	}

	// 释放所有音乐
	public void releaseMusicAll() {

		// Every player is stopped if playing and released; the map and curMusic are then reset.
		Iterator<MediaPlayer> iter = music.values().iterator();
		while (iter.hasNext()) {
			MediaPlayer mp = iter.next();
			if (mp.isPlaying())
				mp.stop();
			mp.release();
		}
		music.clear();
		curMusic = 0;
	}

	// 加载音效资源
	public void loadSound(byte soundindex) {

		String soundpath = null;

		switch (soundindex) {
		case OVER:
			soundpath = "music/gameover";
			break;

		case GROW:
			soundpath = "music/grow";
			break;

		case BADFISH:
			soundpath = "music/playerpoison";
			break;

		case SLEEP:
			soundpath = "music/playerstunned";
			break;

		case SHIFT:
			soundpath = "music/speedstart";
			break;

		case FLASH:
			soundpath = "music/stunbubble";
			break;

		case BITE:
			soundpath = "music/bite";
			break;

		case BOMB:
			soundpath = "music/mineexplode";
			break;

		case CLEAR:
			soundpath = "music/stageclear";
			break;

		case SHIELDS:
			soundpath = "music/shields";
			break;
		default:
			return;
		}
		soundpath += type;
		try {
			// 资源
			AssetFileDescriptor afd = context.getAssets().openFd(soundpath);
			// 装资源
			Integer i = new Integer(soundPool.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 1));
			afd.close();
			// The stored value is the pool's sample ID, which playSound and releaseSound use.
			sound.put(new Integer(soundindex), i);
		} catch (Exception e) {
			System.out.println("音效加载错误:" + soundpath);
		}

	}

	// 播放音效
	public int playSound(byte soundindex, float volume, int loop) {
		Integer i = new Integer(soundindex);
		int ss;
		if (!sound.containsKey(i)) {
			System.out.println("没有加载该音效资源");
			// -1 means not loaded. Otherwise the result is the SoundPool stream ID, which
			// pauseSound, resumeSound and stopSound expect.
			return -1;
		} else
			// int play (int soundID, float leftVolume, float rightVolume, int
			// priority, int loop, float rate)
			ss = soundPool
					.play(sound.get(i).intValue(), volume, volume, 1, loop, 1.0F);
		return ss;
	}

	// 暂停播放(一个整型类型)
	public void pauseSound(int ss) {
		// ss is a stream ID from playSound, not an index constant.
		soundPool.pause(ss);
	}

	// 恢复播放(参数为指定播放流的ID)
	public void resumeSound(int ss) {
		soundPool.resume(ss);
	}

	// 停止播放(参数为指定播放流的ID)
	public void stopSound(int ss) {
		soundPool.stop(ss);
	}

	// 释放资源
	public void releaseSound(byte soundindex) {
		Integer i = new Integer(soundindex);
		// The map entry goes with the unload, so a later playSound returns -1 until it is loaded again.
		if (sound.containsKey(i)) {
			soundPool.unload(sound.get(i).intValue());
			sound.remove(i);
		}
	}

	// 释放所有音效
	public void releaseSoundAll() {
		// Every sample is unloaded and the map cleared, so playSound returns -1 until effects are
		// loaded again.
		Iterator<Integer> iter = sound.values().iterator();
		while (iter.hasNext()) {
			soundPool.unload(iter.next().intValue());
		}
		sound.clear();
	}
}
