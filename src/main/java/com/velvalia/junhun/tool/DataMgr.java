/*
 * Stores string values in one private SharedPreferences file, under keys made of a shared prefix
 * and a name. init must receive a Context before saveData or loadData is called, because both
 * methods fetch the preferences from it on every call. Callers such as CommonTimer.loadData treat
 * the null returned for an unsaved key as empty.
 */
package com.velvalia.junhun.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class DataMgr {

	/**
	 * Every key lives in this one file. Renaming the file or DATA_DIR_NAME would leave values
	 * saved earlier out of reach under the new names.
	 */
	private static final String DATABASE_NAME = "JunHun_Android_Database";
	private static final String DATA_DIR_NAME = "JunHun_Android_Data_";

	public static final String DATA_NAME_PLAY_TIME = DATA_DIR_NAME + "Play_Time";
	public static final String DATA_NAME_TECH_TREE = DATA_DIR_NAME + "Tech_Tree";
	public static final String DATA_NAME_TECH_POINT = DATA_DIR_NAME + "Tech_Point";
	public static final String DATA_NAME_TECH_POINT_BUY_SP_TIMES = DATA_DIR_NAME + "Tech_Point_Buy_SP_Times";
	public static final String DATA_NAME_MISSION = DATA_DIR_NAME + "Mission_";
	public static final String DATA_NAME_HONOR = DATA_DIR_NAME + "Honor";
	public static final String DATA_NAME_SOUND = DATA_DIR_NAME + "Sound";
	public static final String DATA_NAME_SOUND_VOLUME = DATA_DIR_NAME + "Sound_Volume";
	public static final String DATA_NAME_MUSIC_VOLUME = DATA_DIR_NAME + "Music_Volume";
	public static final String DATA_NAME_STAGE = DATA_DIR_NAME + "Stage";
	public static final String DATA_NAME_TEACH_MODE = DATA_DIR_NAME + "TeachMode";
	public static final String DATA_NAME_BATTLE_FILED_STORY_AFRICA = DATA_DIR_NAME + "BattleField_Story_Africa";
	public static final String DATA_NAME_COMBAT_STORY_AFRICA = DATA_DIR_NAME +  "Combat_Story_Africa";
	public static final String DATA_NAME_BATTLE_FILED_STORY_EUROPE = DATA_DIR_NAME +  "BattleField_Story_Europe";
	public static final String DATA_NAME_COMBAT_STORY_EUROPE = DATA_DIR_NAME +  "Combat_Story_Europe";
	public static final String DATA_NAME_SPLASH_STORY = DATA_DIR_NAME +  "Combat_Splash_Story";
	public static final String DATA_NAME_SUPER_WEAPON_COUNT = DATA_DIR_NAME +  "SuperWeaponCount";
	public static final String DATA_NAME_LORD_OF_WAR_TIMES = DATA_DIR_NAME +  "Lord_Of_War_Times";
	
	private static DataMgr instance = new DataMgr();
	
	private Context context;
	
	private DataMgr(){
		
	}
	
	public static DataMgr instance(){
		return instance;
	}
	
	public void init(Context context){
		// The singleton keeps this Context for as long as the process lives.
		this.context = context;
	}
	
	public void saveData(String key, String value){
		SharedPreferences sp = this.context.getSharedPreferences(DATABASE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes to storage before returning, so loadData reads the value back at once, but
		// the calling thread is blocked while it writes.
		editor.commit();
	}
	
	public String loadData(String key){
		SharedPreferences sp = this.context.getSharedPreferences(DATABASE_NAME, Context.MODE_PRIVATE);
		// A key that was never saved gives null, not an empty string.
		String ret = sp.getString(key, null);
		return ret;
	}
}
