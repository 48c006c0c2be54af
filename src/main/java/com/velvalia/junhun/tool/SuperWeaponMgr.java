/*
 * Keeps how many of each of five super weapons the player holds, saves those counts through
 * DataMgr as one "@"-joined string, and shows each count as a text label beside a buy button on an
 * AndEngine layer. onLoadResources builds the texture atlas, font, labels and buttons.
 * createSuperWeaponSystem then positions the buttons, wires their clicks and attaches everything.
 * drawWeaponCount refreshes the labels only after countChange has set the dirty flag, and
 * onDestroy releases it all. The singleton's weaponHold array and dirty flag are the state shared
 * between these calls.
 */
package com.velvalia.junhun.tool;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.view.TacticChildScene;
import com.velvalia.util.debug.JTLog;

import org.andengine.engine.Engine;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.ButtonSprite.OnClickListener;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.util.debug.Debug;

/**
 * 超级武器管理系统
 *
 */
public class SuperWeaponMgr {

	/**
	 * Indexes 0 to 4 address weaponHold, the labels, the buttons and both offset arrays, which all
	 * hold five entries.
	 */
	public static final int SUPER_WEAPON_COUNT = 5;
	private static final int TYPE_BURNING = 0;
	private static final int TYPE_BOMBER = 1;
	private static final int TYPE_SNIPE = 2;
	private static final int TYPE_LIGHT = 3;
	private static final int TYPE_WAVE = 4;
	private static SuperWeaponMgr instance = new SuperWeaponMgr();
	private Engine engine;
	
	private Scene parent;
	
	/**
	 * Default of one of each weapon, used until loadData finds stored counts and replaces the
	 * array.
	 */
	private int weaponHold[] = {1, 1, 1, 1, 1};
	private String splitSymbol = "@";
	/**
	 * Dirty flag that starts true, so the first drawWeaponCount fills in every label.
	 */
	private boolean isSuperWeaponCountChange = true;
	/**
	 * Centre points of the count labels; drawWeaponCount subtracts half the text size, so a label
	 * 10 wide at slot 0 lands at x = 43 - 5 = 38.
	 */
	private final float WEAPONS_OFFSET_BASE_X[] = {43, 105, 170, 43, 105};
	private final float WEAPONS_OFFSET_BASE_Y[] = {384, 384, 384, 468, 468};
	
	private Text superWeaponTexts[] = new Text[5];
	private ButtonSprite superWeaponBuyButton[] = new ButtonSprite[SUPER_WEAPON_COUNT];
	
	/* Font for the weapon counts */
	private Font font;
	private BuildableBitmapTextureAtlas otherTextureAtlas;
	
	private SuperWeaponMgr() {
	}
	
	public static SuperWeaponMgr instance(){
		return instance;
	}
	
	/**
	 * Releases the atlas and font, then detaches and disposes each label and button and nulls both
	 * arrays. Any exception is caught and logged, and onLoadResources must run again before the
	 * other methods can use the arrays.
	 */
	public void onDestroy(){
		try {
			if(otherTextureAtlas != null){
				otherTextureAtlas.clearTextureAtlasSources();
				otherTextureAtlas.unload();
				otherTextureAtlas = null;
			}
			if(font != null){
				font.unload();
				font = null;
			}
			
			for(int i = 0; i < superWeaponTexts.length; i++){
				superWeaponTexts[i].detachSelf();
				superWeaponTexts[i].dispose();
			}
			superWeaponTexts = null;
			
			for(int i = 0; i < superWeaponBuyButton.length; i++){
				superWeaponBuyButton[i].detachSelf();
				superWeaponBuyButton[i].dispose();
			}
			superWeaponBuyButton = null;
		} catch (Exception e) {
			e.printStackTrace();
			JTLog.e("SuperWeaponMgr", "Release error...");
		}
	}
	
	/**
	 * Recreates both arrays and resets the dirty flag, so it can follow onDestroy. The 70 by 70
	 * atlas holds the two button images loaded from the game/ asset path.
	 */
	public void onLoadResources(Engine engine){
		this.engine = engine;
		isSuperWeaponCountChange = true;
		superWeaponTexts = new Text[5];
		superWeaponBuyButton = new ButtonSprite[SUPER_WEAPON_COUNT];
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("game/");
		otherTextureAtlas = new BuildableBitmapTextureAtlas(engine.getTextureManager(), 70, 70, TextureOptions.DEFAULT);
		
		TextureRegion buttonTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(otherTextureAtlas, AppContext.getGameActivityInstace(), "button_weapon_buy.png");
		TextureRegion buttonPressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(otherTextureAtlas, AppContext.getGameActivityInstace(), "button_weapon_buy_press.png");
		
		try{
	        // Packs the regions with a spacing and padding of 1 and must come before load. On a
	        // builder failure the error is logged and load is skipped.
	        otherTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(1, 1, 1));
	        otherTextureAtlas.load();
	    }catch(ITextureAtlasBuilder.TextureAtlasBuilderException e){
	    	Debug.e(e);
	    }
		
		// Bold default typeface at size 14 in black, rendered into a 128 by 128 texture.
		font = FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 128, 128, TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 14, Color.BLACK);
	    font.load();
	    
	    for(int i = 0; i < superWeaponTexts.length; i++){
	    	// Room for three characters, which matches the 999 cap in countChange.
	    	superWeaponTexts[i] = new Text(0, 0, font, weaponHold[i] + "", 3, engine.getVertexBufferObjectManager());
	    	superWeaponTexts[i].setZIndex(100);
	    }
	    
	    for(int i = 0; i < superWeaponBuyButton.length; i++){
	    	superWeaponBuyButton[i] = new ButtonSprite(0, 0, buttonTextureRegion, buttonPressTextureRegion, engine.getVertexBufferObjectManager());
	    	// Hidden until drawWeaponCount finds a zero count for this slot; the z-index keeps it
	    	// above the labels at 100.
	    	superWeaponBuyButton[i].setVisible(false);
	    	superWeaponBuyButton[i].setZIndex(101);
	    }
	}
	
	/**
	 * Needs onLoadResources first, because it uses the arrays that method fills. Each listener
	 * passes its own fixed index to onClickBuyButton.
	 */
	public void createSuperWeaponSystem(IEntity parentLayer, Scene parentScene){
		
		superWeaponBuyButton[0].setX(43f);
		superWeaponBuyButton[0].setY(364f);
		superWeaponBuyButton[0].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				onClickBuyButton(0);
			}
		});
		
		superWeaponBuyButton[1].setX(107f);
		superWeaponBuyButton[1].setY(364f);
		superWeaponBuyButton[1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				onClickBuyButton(1);
			}
		});
		
		superWeaponBuyButton[2].setX(171f);
		superWeaponBuyButton[2].setY(364f);
		superWeaponBuyButton[2].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				onClickBuyButton(2);
			}
		});
		
		superWeaponBuyButton[3].setX(43f);
		superWeaponBuyButton[3].setY(448f);
		superWeaponBuyButton[3].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				onClickBuyButton(3);
			}
		});
		
		superWeaponBuyButton[4].setX(105f);
		superWeaponBuyButton[4].setY(448f);
		superWeaponBuyButton[4].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				onClickBuyButton(4);
			}
		});
		
		for(int i = 0; i < superWeaponBuyButton.length; i++){
			parentLayer.attachChild(superWeaponBuyButton[i]);
			// Registering the touch area lets the scene send touches to the button so its click
			// listener fires.
			parentScene.registerTouchArea(superWeaponBuyButton[i]);
		}
		
		
		for(int i = 0; i < superWeaponTexts.length; i++){
	    	parentLayer.attachChild(superWeaponTexts[i]);
	    }
	}
	
	private void onClickBuyButton(int index){
		// The index is set on the purchase menu before it opens, so the menu shows the chosen
		// weapon.
		AppContext.getGameActivityInstace().gameScene.gameMenuWeaponPurchase.setWeaponIndex(index);
		AppContext.getGameActivityInstace().gameScene.openPurchaseSuperWeapon();
	}
	
	public void drawWeaponCount(){
		if(isSuperWeaponCountChange){
			isSuperWeaponCountChange = false;
			for(int i = 0; i < superWeaponTexts.length; i++){
		    	superWeaponTexts[i].setText(getCount(i) + "");
		    	superWeaponTexts[i].setX(WEAPONS_OFFSET_BASE_X[i] - (superWeaponTexts[i].getWidth() / 2f));
		    	superWeaponTexts[i].setY(WEAPONS_OFFSET_BASE_Y[i] - (superWeaponTexts[i].getHeight() / 2f));
		    	superWeaponBuyButton[i].setVisible(false);
		    	// An empty slot shifts its label 11 to the left and shows the buy button. For
		    	// example, "0" 8 wide at slot 0 moves from x 39 to 28.
		    	if(getCount(i) == 0){
		    		superWeaponTexts[i].setX(superWeaponTexts[i].getX() + (-11));
		    		superWeaponBuyButton[i].setVisible(true);
		    	}
		    }
		}
	}
	
	/**
	 * Counts {1, 0, 3, 1, 1} are stored as "1@0@3@1@1".
	 */
	public void saveData(){
		String ret = intArrayToString(weaponHold);
		DataMgr.instance().saveData("JunHun_Android_Data_SuperWeaponCount", ret);
	}
	
	public void loadData(){
		String ret = DataMgr.instance().loadData("JunHun_Android_Data_SuperWeaponCount");
		// A missing or empty stored value writes the current counts as the first save; otherwise
		// the parsed array replaces weaponHold.
		if(TextUtils.isEmpty(ret)){
			saveData();
		}else{
			weaponHold = stringToIntArray(ret);
		}
	}
	
	/**
	 * type must lie in 0 to 4, or the array access throws.
	 */
	public int getCount(int type){
		return weaponHold[type];
	}
	
	public int getBurningCount(){
		return getCount(TYPE_BURNING);
	}
	
	public int getBomberCount(){
		return getCount(TYPE_BOMBER);
	}
	
	public int getSnipeCount(){
		return getCount(TYPE_SNIPE);
	}
	
	public int getLightCount(){
		return getCount(TYPE_LIGHT);
	}
	
	public int getWaveCount(){
		return getCount(TYPE_WAVE);
	}
	
	public boolean countChange(int type, int count){
		// A change of -1 is a use, so it is recorded in the mission data before the count is
		// checked.
		if(count == -1){
			AppContext.getGameActivityInstace().gameScene.getMissionData().useTactic(TacticChildScene.missionDataMapper(type));
		}
		// The sum is capped at 999, so 998 + 5 gives 999.
		weaponHold[type] += count;
		if(weaponHold[type] > 999){
			weaponHold[type] = 999;
		}
		// A negative result is clamped to 0 and saved, and the call returns false without setting
		// the dirty flag. For example, 0 - 1 becomes 0 and returns false.
		if(weaponHold[type] < 0){
			weaponHold[type] = 0;
			saveData();
			return false;
		}else{
			saveData();
			isSuperWeaponCountChange = true;
			return true;
		}
	}
	
	public boolean burningCountChange(int count){
		return countChange(TYPE_BURNING, count);
	}
	
	public boolean bomberCountChange(int count){
		return countChange(TYPE_BOMBER, count);
	}
	
	public boolean snipeCountChange(int count){
		return countChange(TYPE_SNIPE, count);
	}
	
	public boolean lightCountChange(int count){
		return countChange(TYPE_LIGHT, count);
	}
	
	public boolean waveCountChange(int count){
		return countChange(TYPE_WAVE, count);
	}
	
	private String intArrayToString(int[] src){
		// A null array gives an empty string, and the separator goes only between values.
		if(src != null){
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < src.length; i++){
				sb.append(src[i]);
				if(i != src.length - 1){
					sb.append(splitSymbol);
				}
			}
			
			return sb.toString();
		}
		return "";
	}
	
	private int[] stringToIntArray(String src){
		// Splits on the same "@" that splitSymbol holds, and Integer.parseInt throws
		// NumberFormatException on any non-numeric part.
		String data[] = src.split("@");
		int[] ret = new int[data.length];
		
		for(int i = 0; i < data.length; i++){
			ret[i] = Integer.parseInt(data[i]);
		}
		
		return ret;
	}

}
