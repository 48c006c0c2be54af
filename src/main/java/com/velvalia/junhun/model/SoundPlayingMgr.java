/*
 * Singleton audio manager for the game. onLoadResources loads every file in the asset folders
 * "music" and "sound" into wrapper lists, each entry named by its file name, and playMusic and
 * playSound look entries up by that name. Two enable flags and the left/right volumes are saved
 * through DataMgr by saveToDatabase and restored by loadData. Most playback controls do nothing
 * while the matching flag is off. currentMusic holds the track last started, and changedMusic the
 * track last requested, so restartMusics can start it when music is turned back on.
 * onLoadResources must run before any play call, because the lists start empty and creating audio
 * needs the stored engine.
 */
package com.velvalia.junhun.model;

import android.text.TextUtils;
import android.util.Log;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.tool.DataMgr;
import com.velvalia.util.debug.JTLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.Engine;

public class SoundPlayingMgr {

	/**
	 * Created eagerly when the class loads, so instance() always hands out this same object.
	 */
	private static SoundPlayingMgr instance = new SoundPlayingMgr();
	
	/**
	 * Both flags start false until loadData reads them or falls back to its defaults; they gate
	 * playing and most of the pause, resume and stop calls.
	 */
	private boolean isNeedMusic;
	private boolean isNeedSound;
	
	/**
	 * These are the defaults until loadData restores saved values: music at full volume, sound
	 * effects at half.
	 */
	private float musicLeftVolume = 1.0f;
	private float musicRightVolume = 1.0f;
	private float soundLeftVolume = 0.5f;
	private float soundRightVolume = 0.5f;
	
	/**
	 * Set by onLoadResources; createMySound and createMyMusic take their sound and music managers
	 * from it.
	 */
	private Engine engine;
	
	/**
	 * Filled by onLoadResources, one entry per asset file, named by its file name, which is the
	 * exact key playSound and playMusic compare against.
	 */
	private List<MySound> soundList = new ArrayList<MySound>();
	private List<MyMusic> musicList = new ArrayList<MyMusic>();

	// ==================================================

	public static final String MUSIC_UI = "music_ui.mp3";	
	/**
	 * The values here are bare asset file names, the same names onLoadResources uses as keys, so
	 * they can be passed straight to playMusic and playSound.
	 */
	public static final String MUSIC_BATTLE_FIELD_DESERT = "music_battle_field_desert.mp3";
	public static final String MUSIC_BATTLE_FIELD_GRASS = "music_battle_field_grass.mp3";
	public static final String MUSIC_BATTLE_FIELD_CITY = "music_battle_field_city.mp3";
	
	// 默认战场音乐
	public static String MUSIC_BATTLE_FIELD_DEFAULT = MUSIC_BATTLE_FIELD_CITY;
	
	// 混合波
	public static final String SOUND_WAVE_MIX = "wave_sound_mix.mp3";
	// 装甲波
	public static final String SOUND_WAVE_ARMOR = "wave_sound_armor.mp3";
	// 海军波
	public static final String SOUND_WAVE_SHIP = "wave_sound_ship.mp3";
	// 空军波
	public static final String SOUND_WAVE_AIR = "wave_sound_plane.mp3";
	// 步兵波
	public static final String SOUND_WAVE_SOLDIER = "wave_sound_soldier.mp3";
	
	// 机枪
	public static final String SOUND_MACHINE_GUN = "tower_fire_machine_gun.mp3";
	// 防空
	public static final String SOUND_ANTI_AIR = "tower_fire_anti_air.mp3";
	// 狙击
	public static final String SOUND_SNIPE = "tower_fire_snipe.mp3";
	// 喷火
	public static final String SOUND_FLAME = "tower_fire_flame.mp3";
	// 炮
	public static final String SOUND_CANNON = "tower_fire_cannon.mp3";
	// 手雷
	public static final String SOUND_GRENADE = "tower_fire_grenade.mp3";	
	// 导弹
	public static final String SOUND_MISSILE = "tower_fire_missile.mp3";
	// 烟雾
	public static final String SOUND_SMOKE = "tower_fire_smoke.mp3";
	// 海军水雷
	public static final String SOUND_WATER_MINE = "tower_fire_water_mine.mp3";
	// 陆军地雷
	public static final String SOUND_LAND_MINE = "tower_fire_land_mine.mp3";
	// 鱼
	public static final String SOUND_FISH = "tower_fire_fish.mp3";
	
		// 空兵死亡
		public static final String SOUND_SOLDIER_DEAD_PLANE = "sound_soldier_dead_plane.mp3";
		// 船死亡
		public static final String SOUND_SOLDIER_DEAD_SHIP = "sound_soldier_dead_ship.mp3";
		// 医生死亡
		public static final String SOUND_SOLDIER_DEAD_DOCTOR = "sound_soldier_dead_doctor.mp3";
		// 步兵被火焰死亡
		public static final String SOUND_SOLDIER_DEAD_FLAME = "sound_soldier_dead_flame.mp3";
		// 装甲死亡
		public static final String SOUND_SOLDIER_DEAD_ARMOR = "sound_soldier_dead_armor.mp3";
		// 步兵装死死亡
		public static final String SOUND_SOLDIER_DEAD_PRETEND_TO_DIE = "sound_soldier_dead_pretend_to_die.mp3";
		// 特殊步兵死亡
		public static final String SOUND_SOLDIER_DEAD_SPECIAL = "sound_soldier_dead_special.mp3";
		// 僵尸类型步兵死亡
		public static final String SOUND_SOLDIER_DEAD_UNDEAD = "sound_soldier_dead_undead.mp3";
		
		
		// 步兵死亡 ==================================================		
		public static final String SOUND_SOLDIER_DEAD_RANDOM_BASE = "sound_soldier_dead_random_";
		
		/**
		 * The numbered names all start with SOUND_SOLDIER_DEAD_RANDOM_BASE; for example, the base
		 * plus "3" plus ".mp3" equals SOUND_SOLDIER_DEAD_RANDOM_3.
		 */
		public static final String SOUND_SOLDIER_DEAD_RANDOM_1 = "sound_soldier_dead_random_1.mp3";
		public static final String SOUND_SOLDIER_DEAD_RANDOM_2 = "sound_soldier_dead_random_2.mp3";
		public static final String SOUND_SOLDIER_DEAD_RANDOM_3 = "sound_soldier_dead_random_3.mp3";
		public static final String SOUND_SOLDIER_DEAD_RANDOM_4 = "sound_soldier_dead_random_4.mp3";
		public static final String SOUND_SOLDIER_DEAD_RANDOM_5 = "sound_soldier_dead_random_5.mp3";
		public static final String SOUND_SOLDIER_DEAD_RANDOM_6 = "sound_soldier_dead_random_6.mp3";
		public static final String SOUND_SOLDIER_DEAD_RANDOM_7 = "sound_soldier_dead_random_7.mp3";
		public static final String SOUND_SOLDIER_DEAD_RANDOM_8 = "sound_soldier_dead_random_8.mp3";
		
		// ==================================================	
		
		
		// 海军水雷爆炸
		public static final String SOUND_BULLET_WATER_MINE_EXPLOSION = "sound_bullet_water_mine_explosion.mp3";
		// 陆军地雷爆炸
		public static final String SOUND_BULLET_LAND_MINE_EXPLOSION = "sound_bullet_land_mine_explosion.mp3";
		// 升级科技
		public static final String SOUND_TECH_UPGRADE = "sound_tech_upgrade.mp3";
		
		// 点击按钮
		public static final String SOUND_UI_BUTTON_CLICK = "sound_ui_button_click.mp3";
		// 点击disabled
		public static final String SOUND_UI_BUTTON_DISABLED = "sound_ui_button_disabled.mp3";
		
		// 打开建造防御塔panel
		public static final String SOUND_UI_TOWER_OPEN_BUILDING_VIEW = "sound_ui_tower_open_building_view.mp3";
		// 关闭建造防御塔panel
		public static final String SOUND_UI_TOWER_CLOSE_BUILDING_VIEW = "sound_ui_tower_close_building_view.mp3";	
		// 升级防御塔
		public static final String SOUND_UI_TOWER_UPDATE = "sound_ui_tower_update.mp3";
		// 卖塔
		public static final String SOUND_UI_TOWER_SELL = "sound_ui_tower_sell.mp3";
		// 创建塔中
		public static final String SOUND_UI_TOWER_BUILDING = "sound_ui_tower_building.mp3";
		// 创建塔完成
		public static final String SOUND_UI_TOWER_BUILD_SUCCESS = "sound_ui_tower_build_success.mp3";
		// 创建禁止
		public static final String SOUND_UI_TOWER_BUILD_FORBIDDEN = "sound_ui_tower_build_forbidden.mp3";
		// 怪物对基地的攻击
		public static final String SOUND_UI_BASE_LOSE_HP = "sound_ui_base_lose_hp.mp3";
		

		//轰炸
		public static final String SOUND_TACTIC_BOMB = "sound_tactic_bombing.mp3";
		public static final String SOUND_TACTIC_BOMBER_FLYING = "sound_tactic_bomber_flying.mp3";
		//燃烧
		public static final String SOUND_TACTIC_BURNING_FALLING = "sound_tactic_burning_falling.mp3";
		public static final String SOUND_TACTIC_BURNING_EXPLOSION = "sound_tactic_burning_explosion.mp3";
		//电
		public static final String SOUND_TACTIC_LIGHTING_SHOOT = "sound_tactic_lighting_shoot.mp3";
		//波
		public static final String SOUND_TACTIC_WAVE = "sound_tactic_wave.mp3";	
	

	
	// ==================================================
	
	private MyMusic currentMusic;
	/**
	 * Set by playMusic even while music is disabled, so that restartMusics can start the requested
	 * track later.
	 */
	private MyMusic changedMusic;
	
	// ==================================================
	
	private SoundPlayingMgr(){
		
	}
	
	public static synchronized SoundPlayingMgr instance(){
		return instance;
	}
	
	/**
	 * Overwrites the static MUSIC_BATTLE_FIELD_DEFAULT for every reader of it; the name is not
	 * compared with the loaded tracks.
	 */
	public void setCurrentBgMusicName(String path){
		MUSIC_BATTLE_FIELD_DEFAULT = path;
	}
	
	// ==================================================
	
	public void loadData(){
		// The flags are stored as two characters, music first and then sound, so "10" means music
		// on and sound off.
		String data = DataMgr.instance().loadData("JunHun_Android_Data_Sound");
		// Nothing saved yet: both flags are switched on and written together with the default
		// volumes.
		if(TextUtils.isEmpty(data)){
			isNeedSound = true;
			isNeedMusic = true;
			saveToDatabase();
		}else{
			// A string shorter than two characters makes charAt throw, and the catch then saves
			// the flags as they stand at that point.
			try{
				isNeedMusic = data.charAt(0) == '1' ? true : false;
				isNeedSound = data.charAt(1) == '1' ? true : false;
			}catch(Exception e){
				JTLog.e("SoundPlayingMgr", "SoundMgr load data error...");
				saveToDatabase();
			}
			
			String dataVolume = DataMgr.instance().loadData("JunHun_Android_Data_Sound_Volume");
			String dataVolume2 = DataMgr.instance().loadData("JunHun_Android_Data_Music_Volume");
			// If either volume key is missing, the current volumes, which are still the defaults,
			// are written to both keys.
			if(TextUtils.isEmpty(dataVolume) || TextUtils.isEmpty(dataVolume2)){
				saveToDatabase();
			}else{
				String[] temp = dataVolume.split("@");
				soundLeftVolume = Float.parseFloat(temp[0]);
				soundRightVolume = Float.parseFloat(temp[1]);		
				
				temp = dataVolume2.split("@");
				musicLeftVolume = Float.parseFloat(temp[0]);
				musicRightVolume = Float.parseFloat(temp[1]);		
				
				// Pushes the parsed values onto any audio already loaded; if this runs before
				// onLoadResources the lists are empty and only the fields change.
				setSoundVolume(soundLeftVolume, soundRightVolume);
				setMusicVolume(musicLeftVolume, musicRightVolume);				
			}			
		}		
	}
	
	public void saveToDatabase(){
		// All three keys are rewritten on every call, so each setter that saves also stores the
		// current volumes.
		StringBuffer sb = new StringBuffer();
		// Appending the int 1 or 0 gives the characters '1' or '0' that loadData compares against.
		sb.append(isNeedMusic ? 1 : 0);
		sb.append(isNeedSound ? 1 : 0);
		DataMgr.instance().saveData("JunHun_Android_Data_Sound", sb.toString());	
		
		DataMgr.instance().saveData("JunHun_Android_Data_Sound_Volume", soundLeftVolume + "@" + soundRightVolume);
		DataMgr.instance().saveData("JunHun_Android_Data_Music_Volume", musicLeftVolume + "@" + musicRightVolume);
	}
	
	// ==================================================
	
	public void setSoundEnable(boolean isNeed){
		isNeedSound = isNeed;
		saveToDatabase();
	}
	
	public void setMusicEnable(boolean isNeed){
		// Pausing comes before the flag is cleared because pauseMusics does nothing while
		// isNeedMusic is false; for the same reason restartMusics runs only after the flag is set.
		if(!isNeed){
			pauseMusics();
		}
		isNeedMusic = isNeed;
		if(isNeedMusic){
			// Starts the last requested track from the beginning instead of resuming where it
			// stopped.
			restartMusics();
		}
		saveToDatabase();
	}
	
	public boolean isSoundEnable(){
		return isNeedSound;
	}
	
	public boolean isMusicEnable(){
		return isNeedMusic;
	}
	
	/**
	 * Applies the volume to each loaded sound and keeps the values for getSoundVolume; they reach
	 * storage only when saveToDatabase next runs.
	 */
	public void setSoundVolume(float left, float right){
		if(soundList != null){
			for(int i=0;i<soundList.size();i ++){
				MySound sound = soundList.get(i);
				sound.setVolume(left, right);
			}
			soundLeftVolume = left;
			soundRightVolume = right;
		}
	}
	
	public void setMusicVolume(float left, float right){
		if(musicList != null){
			for(int i=0;i<musicList.size();i ++){
				MyMusic music = musicList.get(i);
				music.setVolume(left, right);
			}
			musicLeftVolume = left;
			musicRightVolume = right;
		}
	}
	
	/**
	 * Stops and releases all audio and empties both lists, so play calls find nothing until
	 * onLoadResources runs again; an exception ends the remaining release work.
	 */
	public void onDestroy(){
		try{
			if(soundList != null){
				for(int i=0;i<soundList.size();i ++){
					soundList.get(i).stop();
					if(!soundList.get(i).isReleased()){
						soundList.get(i).release();
					}
				}
				soundList.clear();
			}	
					
			if(musicList != null){
				for(int i=0;i<musicList.size();i ++){
					if(!musicList.get(i).isReleased()){
						// Music is stopped before release only while it is playing, whereas every
						// sound is stopped unconditionally.
						if(musicList.get(i).isPlaying()){
							musicList.get(i).stop();
						}
						musicList.get(i).release();
					}
				}
				musicList.clear();
			}
		}catch(Exception e){
			JTLog.e("SoundPlayingMgr", "Release error...");
		}
	}
	
	/**
	 * The engine is stored first because the create methods read it.
	 */
	public void onLoadResources(Engine engine){
		this.engine = engine;
		// 加载音乐
		try {
			// An IOException while listing skips the whole music folder, but sounds are still
			// loaded.
			String[] list = AppContext.getGameActivityInstace().getAssets().list("music");
			if(list != null){
				for(int i=0;i<list.length;i ++){
					addMusic(list[i]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// 加载声音
		try {
			String[] list = AppContext.getGameActivityInstace().getAssets().list("sound");
			if(list != null){
				for(int i=0;i<list.length;i ++){
					addSound(list[i]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// ==================================================
	
	// 加载音乐
	private void addMusic(String name){
		// The base path is set before each create so that the bare file name resolves inside
		// "music/".
		MusicFactory.setAssetBasePath("music/");
		try {
			MyMusic music = createMyMusic(name);
			// createMyMusic returns null when loading fails, so a failed file is left out of the
			// list and the rest still load.
			if(music != null){ musicList.add(music); }
		} catch (Exception e) {
			e.printStackTrace();
			JTLog.e("Music", name + " is not found or ERROR...");
		}
	}
	
	// 加载声音
	private void addSound(String name){
		SoundFactory.setAssetBasePath("sound/");
		try{
			MySound sound = createMySound(name);
			if(sound != null){ soundList.add(sound); }
		}catch(Exception e){
			e.printStackTrace();
			JTLog.e("Sound", name + " is not found or ERROR...");
		}
	}	
	
	// ==================================================
	
	// 播放音乐
	public void playMusic(String name, boolean isLoop){
		Log.e("", "play music");
		
		// 记录要切换到的音乐，供 restartMusics 使用
		for(int i=0;i<musicList.size();i ++){
			MyMusic music = musicList.get(i);
			if(music.getName().equals(name)){
				changedMusic = music;
				// While music is off, the branch below that sets looping is skipped, so the
				// looping mode is stored here; restartMusics does not set it.
				if(!isNeedMusic){ music.setLooping(isLoop); }
			}
		}
		
		// Searches again and starts the named track only if it is not already playing; asking for
		// the track that is playing returns without restarting it.
		if(musicList != null && isNeedMusic){
			for(int c=0;c<musicList.size();c ++){
				MyMusic music = musicList.get(c);
				if(music.getName().equals(name)){
					if(!music.isPlaying()){
						// The previous track is paused rather than stopped before the switch.
						if(currentMusic != null){
							if(currentMusic.isPlaying()){
								currentMusic.pause();
							}
						}						
						
						
						music.setLooping(isLoop);						
						// Rewinds so that a track played before starts from its beginning; play
						// and then resume is the same order restartMusics uses.
						music.seekTo(0);						
						music.play();	
						music.resume();
						
						currentMusic = music;
					}					
					return;
				}
			}
			// Reached only when no loaded track has this name.
			JTLog.w("Music", "Music " + name + " not found or loaded...");		
		}
	}
	
	// ==================================================
	
	// 播放声音
	public void playSound(String name){		
		// Plays the first sound whose name matches; with sound disabled nothing plays and nothing
		// is logged.
		if(soundList != null && isNeedSound){
			for(int i=0;i<soundList.size();i ++){
				MySound sound = soundList.get(i);
				if(sound.getName().equals(name)){
					sound.play();
					return;
				}
			}
			JTLog.w("Sound", "Sound " + name + " not found or loaded...");
		}
	}
	
	private MySound createMySound(String fileName){
		MySound mySound = null;
		
		try{
			// Needs the engine from onLoadResources; any exception is logged and null is returned.
			Sound sound = SoundFactory.createSoundFromAsset(engine.getSoundManager(), AppContext.getGameActivityInstace(), fileName);
			mySound = new MySound(fileName, sound);
		}catch(Exception e){
			e.printStackTrace();
			JTLog.e("Sound", fileName + " is not found or ERROR...");
		}
		
		return mySound;
	}
	
	private MyMusic createMyMusic(String fileName){
		MyMusic myMusic = null;
		
		try{
			Music music = MusicFactory.createMusicFromAsset(engine.getMusicManager(), AppContext.getGameActivityInstace(), fileName);
			myMusic = new MyMusic(fileName, music);
		}catch(Exception e){
			e.printStackTrace();
			JTLog.e("Music", fileName + " is not found or ERROR...");
		}	
		
		return myMusic;
	}
	
	// ==================================================
	
	public void pauseSounds(){
		// Skipped while sound is disabled, as are resumeSounds and stopSounds.
		if(soundList != null && isNeedSound){
			for(int i=0;i<soundList.size();i ++){
				MySound sound = soundList.get(i);
				sound.pause();
			}
		}
	}
	
	public void resumeSounds(){
		if(soundList != null && isNeedSound){
			for(int i=0;i<soundList.size();i ++){
				MySound sound = soundList.get(i);
				sound.resume();
			}
		}
	}
	
	public void pauseMusics(){
		if(musicList != null && isNeedMusic){
			for(int i=0;i<musicList.size();i ++){
				MyMusic music = musicList.get(i);
				if(music.isPlaying()){
				    music.pause();
				}
			}
		}
	}
	
	/**
	 * reset is applied to every track, whether or not it is playing.
	 */
	public void resetMusics(){
		if(musicList != null && isNeedMusic){
			for(int i=0;i<musicList.size();i ++){
				MyMusic music = musicList.get(i);
				music.reset();
			}
		}
	}
	
	/**
	 * Continues only the track last started; other tracks paused by pauseMusics stay paused.
	 */
	public void resumeMusics(){
		if(musicList != null && isNeedMusic){
			if(currentMusic != null){
				if(currentMusic != null){
					currentMusic.resume();
				}
			}
		}
	}
	
	public void restartMusics(){
		if(musicList != null && isNeedMusic){
			// changedMusic stays null until playMusic has matched a loaded name.
			if(changedMusic != null){
				changedMusic.seekTo(0);
				changedMusic.play();
				changedMusic.resume();
				
				currentMusic = changedMusic;
			}
		}
	}
	
	public void stopMusics(){
		if(musicList != null && isNeedMusic){
			for(int i=0;i<musicList.size();i ++){
				MyMusic music = musicList.get(i);
				music.stop();
			}
		}
	}
	
	public void stopSounds(){
		if(soundList != null && isNeedSound){
			for(int i=0;i<soundList.size();i ++){
				MySound sound = soundList.get(i);
				sound.stop();
			}
		}
	}
	
	// =================================================
	
	public float getSoundVolume(){
		// Returns the left channel only; the right value is kept and saved but not returned here.
		return soundLeftVolume;
	}
	
	public float getMusicVolume(){
		return musicLeftVolume;
	}
}
