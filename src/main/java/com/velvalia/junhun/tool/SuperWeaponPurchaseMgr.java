/*
 * A singleton drives a purchase panel for five super weapons. onLoadResources builds count texts
 * and digit sprites under a parent entity and must run before any other method. The increase and
 * decrease methods step a per-weapon count by 5 and then redraw, which shows each weapon's price
 * as count/5, the total, and a 20% discount view when the total is a positive multiple of 5.
 * Either startPurchasing overload sets the isPurchasing flag and hands a price from 1 to 4 to
 * doPurchase, which starts a carrier charge through DoChargeMgr. saveWeaponToData,
 * giveUpPurchasing and the early exits clear the flag. Incoming weapon indexes pass through mapper
 * before they index the arrays.
 */
package com.velvalia.junhun.tool;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.main.ChannelSpecialConfig;
import com.velvalia.junhun.main.DoChargeMgr;
import com.velvalia.junhun.main.MmSdkConst;
import com.velvalia.junhun.main.UMengData;
import com.velvalia.util.debug.JTLog;
import com.umeng.analytics.game.UMGameAgent;

import java.lang.reflect.Array;

import org.andengine.engine.Engine;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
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

public class SuperWeaponPurchaseMgr {

	/**
	 * Created eagerly at class load, so every caller of instance() shares one set of counts,
	 * sprites and purchase flag.
	 */
	private static SuperWeaponPurchaseMgr instance = new SuperWeaponPurchaseMgr();
	private SuperWeaponPurchaseMgr(){}
	public static SuperWeaponPurchaseMgr instance(){
		return instance;
	}
	
	
	
	/**
	 * Guards both startPurchasing overloads so a second tap cannot start another charge while one
	 * is pending.
	 */
	private boolean isPurchasing = false;
	
	private Engine engine;
	private IEntity parent;
	private Scene scene;
	
	private Font countFont;
	//不同的武器数量
	private Text[] weaponCounts;
	
	/**
	 * Per-weapon counts in steps of 5, from 0 to 95, indexed after mapper; a weapon's price is its
	 * count divided by 5.
	 */
	private int[] weaponCountsIntArray;
	//价格的textures
	private BuildableBitmapTextureAtlas atlas;
	private TextureRegion[] itemPriceTextureRegions;
	private TextureRegion[] dazhePriceTextureRegions;
	/**
	 * Five rows of ten digit sprites, one row per weapon; column j holds the sprite for digit j.
	 */
	private Sprite[][] itemPrices;
	
	//打折显示
	private Sprite dazhe;
	/**
	 * Drawn above the total once sortChildren runs, because its z-index of 10 is higher than the
	 * others.
	 */
	private Sprite chazi;
	//打折价格符号
	private Sprite dazheSymbol;
	//打折价格
	private Sprite[] dazhePriceNumber;
	
	//总计数字
	private Sprite[] sumPriceNumber;
	
	//单价千符号及总计千符号
	private Sprite[] itemPriceSymbols;
	/**
	 * Uses its own deepCopy of the symbol region, as each per-item symbol does.
	 */
	private Sprite sumSymbol;
	
	
	
	//卸载资源
	public void onDestroy(){
		// All releases share one try block, so an exception at any step skips the remaining
		// releases and is only logged.
		try{
			parent = null;
			if(countFont != null){
				countFont.unload();
				countFont = null;
			}
			if(weaponCounts != null){
				for(int i = 0; i < weaponCounts.length; i++){
					weaponCounts[i].detachSelf();
					weaponCounts[i].dispose();
				}
				weaponCounts = null;
			}
			if(atlas != null){
				atlas.clearTextureAtlasSources();
				atlas.unload();
				atlas = null;
			}
			itemPriceTextureRegions = null;
			dazhePriceTextureRegions = null;
			
			if(itemPrices != null){
				for(int i = 0; i < itemPrices.length; i++){
					for(int j = 0; j < itemPrices[i].length; j++){
						itemPrices[i][j].detachSelf();
						itemPrices[i][j].dispose();
					}
				}
				itemPrices = null;
			}
			
			if(itemPriceSymbols != null){
				for(int i = 0; i < itemPriceSymbols.length; i++){
					itemPriceSymbols[i].detachSelf();
					itemPriceSymbols[i].dispose();
				}
				itemPriceSymbols = null;
			}
			if(sumSymbol != null){
				sumSymbol.detachSelf();
				sumSymbol.dispose();
				sumSymbol = null;
			}
			
			// These three sprites are released without a null check, unlike the arrays around
			// them.
			dazhe.detachSelf();
			dazhe.dispose();
			dazhe = null;
			chazi.detachSelf();
			chazi.dispose();
			chazi = null;
			dazheSymbol.detachSelf();
			dazheSymbol.dispose();
			dazheSymbol = null;
			
			if(sumPriceNumber != null){
				for(int i = 0; i < sumPriceNumber.length; i++){
					sumPriceNumber[i].detachSelf();
					sumPriceNumber[i].dispose();
				}
				sumPriceNumber = null;
			}
			
			if(dazhePriceNumber != null){
				for(int i = 0; i < dazhePriceNumber.length; i++){
					dazhePriceNumber[i].detachSelf();
					dazhePriceNumber[i].dispose();
				}
				dazhePriceNumber = null;
			}
			
		}catch(Exception e){
			Log.e(getClass().getName(), "Release resources error...");
		}
	}
	 
	
	/**
	 * Stores engine, scene and parent for later redraws, then creates every sprite and text once;
	 * the draw methods only update what is created here.
	 */
	public void onLoadResources(Engine engine, IEntity parent, Scene scene){
		this.engine = engine;
		this.scene = scene;
		this.parent = parent;
		
		countFont = FontFactory.create(engine.getFontManager(),
				engine.getTextureManager(), 128, 128,
				TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL),
				17, Color.BLACK);
		countFont.load();
		
		// Five slots line up with weaponCounts, itemPrices and itemPriceSymbols, which are also
		// sized 5.
		weaponCountsIntArray = new int[5];
		
		for(int i = 0; i < weaponCountsIntArray.length; i++){
			weaponCountsIntArray[i] = 0;
		}
		
		weaponCounts = new Text[5];
		for(int i = 0; i < weaponCounts.length; i++){
			// Initial text "00" with a capacity of 2 characters is enough, because the count never
			// goes above 95.
			weaponCounts[i] = new Text(0, 0, countFont, "00", 2, engine.getVertexBufferObjectManager());
			parent.attachChild(weaponCounts[i]);
			// i/3 picks the column and i%3 the row: indexes 0–2 sit at x 306 with y 72, 176 and
			// 280, and indexes 3–4 sit at x 651.
			weaponCounts[i].setX(306 + (i / 3) * 345);
			weaponCounts[i].setY(72 + (i % 3) * 104);
		}
		for(int i = 0; i < weaponCounts.length; i++){
			// A second pass centres each text on its anchor point, using the width and height
			// measured from "00".
			weaponCounts[i].setX(weaponCounts[i].getX() - weaponCounts[i].getWidth() / 2);
			weaponCounts[i].setY(weaponCounts[i].getY() - weaponCounts[i].getHeight() / 2);
		}
		//加载相关图片资源
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("main_menu_pic/");
		// Each createFromAsset call below reads from the "main_menu_pic/" base path set on the
		// line above; that path is global to the factory.
		atlas = new BuildableBitmapTextureAtlas(engine.getTextureManager(), 512, 256, TextureOptions.BILINEAR);
		itemPriceTextureRegions = new TextureRegion[10];
		for(int i = 0; i < itemPriceTextureRegions.length; i++){
			itemPriceTextureRegions[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, AppContext.getGameActivityInstace(), "qian"+i+".png");
		}
		dazhePriceTextureRegions = new TextureRegion[10];
		for(int i = 0; i < dazhePriceTextureRegions.length; i++){
			dazhePriceTextureRegions[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, AppContext.getGameActivityInstace(), "yijian"+i+".png");
		}
		TextureRegion dazheTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, AppContext.getGameActivityInstace(), "dazhe.png");
		TextureRegion chaziTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, AppContext.getGameActivityInstace(), "chazi.png");
		TextureRegion itemPriceSymbolTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, AppContext.getGameActivityInstace(), "qian.png");
		TextureRegion dazheSymbolTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, AppContext.getGameActivityInstace(), "yijian.png");
		
		try {
			// All regions must be added before build() lays them out with BlackPawn packing. A
			// build failure is only logged, and loading carries on.
			atlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(1, 1, 1));
			atlas.load();
		} catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			JTLog.e("SuperWeaponPurchaseMgr", "Fatal error : " + e.getLocalizedMessage());
		}
		//初始化打折图片
		dazhe = new Sprite(508, 302, dazheTextureRegion, engine.getVertexBufferObjectManager());
		dazhe.setVisible(false);
		chazi = new Sprite(580, 269, chaziTextureRegion, engine.getVertexBufferObjectManager());
		chazi.setVisible(false);
		chazi.setZIndex(10);
		parent.attachChild(dazhe);
		parent.attachChild(chazi);
		//初始化单价显示控件
		itemPrices = (Sprite[][]) Array.newInstance(Sprite.class, new int[]{5, 10});
		for(int i = 0; i < itemPrices.length; i++){
			for(int j = 0; j < itemPrices[i].length; j++){
				itemPrices[i][j] = new Sprite(0, 0, itemPriceTextureRegions[j], engine.getVertexBufferObjectManager());
			}
		}
		//初始化千符号
		itemPriceSymbols = new Sprite[5];
		for(int i = 0; i < itemPriceSymbols.length; i++){
			itemPriceSymbols[i] = new Sprite(283 + (i / 3) * 345, 110 + (i % 3) * 104, itemPriceSymbolTextureRegion.deepCopy(),
					engine.getVertexBufferObjectManager());
			parent.attachChild(itemPriceSymbols[i]);
		}
		//初始化打折价格千符号
		dazheSymbol = new Sprite(635, 265, dazheSymbolTextureRegion, engine.getVertexBufferObjectManager());
		dazheSymbol.setVisible(false);
		parent.attachChild(dazheSymbol);
		//初始化打折价格数字
		dazhePriceNumber = new Sprite[10];
		for(int i = 0; i < dazhePriceNumber.length; i++){
			dazhePriceNumber[i] = new Sprite(0, 0, dazhePriceTextureRegions[i], engine.getVertexBufferObjectManager());
			parent.attachChild(dazhePriceNumber[i]);
		}
		//初始化总计及总计千符号
		sumSymbol = new Sprite(575, 269, itemPriceSymbolTextureRegion.deepCopy(),
				engine.getVertexBufferObjectManager());
		parent.attachChild(sumSymbol);
		
		sumPriceNumber = new Sprite[10];
		for(int i = 0; i < sumPriceNumber.length; i++){
			sumPriceNumber[i] = new Sprite(0, 0, itemPriceTextureRegions[i], engine.getVertexBufferObjectManager());
			parent.attachChild(sumPriceNumber[i]);
		}
	
		
		// Reorders the children by z-index so chazi's raised z-index takes effect.
		parent.sortChildren();
	}
	
	//增加购买的武器
	public boolean increasePurchaseItemCount(int weaponIndex){
		// Example of a rejected add when the channel limit is 4: counts {5,5,5,5,0} give a sum of
		// 4. Adding to the last weapon makes the sum 5, which is over 4, so the 5 is taken back
		// and false is returned.
		weaponIndex = mapper(weaponIndex);
		//注意：这里的武器索引，分别计算其价格
		weaponCountsIntArray[weaponIndex] += 5;
		// Caps a single weapon at 95 so its count always fits the two-character text.
		if(weaponCountsIntArray[weaponIndex] >= 95){
			weaponCountsIntArray[weaponIndex] = 95;
		}
		//求总计
		int sum = 0;
		for(int i = 0; i < weaponCountsIntArray.length; i++){
			sum += weaponCountsIntArray[i] / 5;
		}
		
		// The limit applies to the sum of prices (count/5) across all weapons, not to one weapon's
		// count.
		int MAX_COUNT_DEFAULT = 100;
		if(ChannelSpecialConfig.channelType == 4 ||
				ChannelSpecialConfig.channelType == 2){
			MAX_COUNT_DEFAULT = 4;
		}
		
		boolean isCountAddSucceed = true;

		if(sum > MAX_COUNT_DEFAULT){
			isCountAddSucceed = false;
			weaponCountsIntArray[weaponIndex] -= 5;
		}
		
		drawPurchaseItems();
		
		return isCountAddSucceed;
	}
	
	public void decreasePurchaseItemCount(int weaponIndex){
		// Clamps at 0 and never fails, so it has no return value, unlike
		// increasePurchaseItemCount.
		weaponIndex = mapper(weaponIndex);
		weaponCountsIntArray[weaponIndex] -= 5;
		if(weaponCountsIntArray[weaponIndex] <= 0){
			weaponCountsIntArray[weaponIndex] = 0;
		}
		drawPurchaseItems();
	}
	
	public void drawPurchaseItems(){
		for(int i = 0; i < weaponCounts.length; i++){
			// Single-digit counts are zero-padded, so 5 shows as "05".
			weaponCounts[i].setText(intTo2BitsString(weaponCountsIntArray[i]));
		}
		for(int i = 0; i < itemPrices.length; i++){
			// Example: a count of 15 gives a displayed price of 3.
			int price = weaponCountsIntArray[i] / 5;
			Tool.drawNumber(engine, parent, itemPrices[i], 333 + (i / 3) * 345, 111 + (i % 3) * 104, -1, itemPriceTextureRegions,
					price, 99);
		}
		

		// Also updates dazhe's visibility, which the bulk startPurchasing reads to decide on the
		// discount.
		checkWhetherDazhe();
		
		parent.sortChildren();
	}
	
	private void checkWhetherDazhe(){
		int sum = 0;
		for(int i = 0; i < weaponCountsIntArray.length; i++){
			sum += weaponCountsIntArray[i] / 5;
		}
		Tool.drawNumber(engine, parent, sumPriceNumber, 625, 270, -1, itemPriceTextureRegions,
				sum, 99);
		
		//打折是5的倍数，且大于0
		if(sum != 0 && sum % 5 == 0){
			dazhe.setVisible(true);
			chazi.setVisible(true);
			dazheSymbol.setVisible(true);
			for(int i = 0; i < dazhePriceNumber.length; i++){
				dazhePriceNumber[i].setVisible(true);
			}
			Tool.drawNumber(engine,
					parent, dazhePriceNumber, 690, 266, -4, dazhePriceTextureRegions,
					(int)(sum*0.8f), 99);
		}else{
			dazhe.setVisible(false);
			chazi.setVisible(false);
			dazheSymbol.setVisible(false);
			for(int i = 0; i < dazhePriceNumber.length; i++){
				dazhePriceNumber[i].setVisible(false);
			}
		}
	}
	
	//放弃购买时调用
	public void giveUpPurchasing(){
		// Clears only the flag; the selected counts and the display stay as they are.
		isPurchasing = false;
	}
	
	public void startPurchasing(int whereComeFrom, int weaponIndex){
		if(isPurchasing){
			return;
		}else{
			isPurchasing = true;
		}
		float PERCENT = 1f;
		
		// Buys one weapon alone: every other weapon's count is zeroed and the panel is redrawn
		// before the price is worked out.
		weaponIndex = mapper(weaponIndex);
		
		//注意只能选择单独的超级武器进行购买
		int REAL_INDEX = weaponIndex;
		// Nothing was selected for this weapon, so the flag is released and no charge starts.
		if(weaponCountsIntArray[REAL_INDEX] == 0){
			isPurchasing = false;
			return;
		}
		
		int SUM = weaponCountsIntArray[REAL_INDEX] / 5;

		for(int i = 0; i < weaponCountsIntArray.length; i++){
			if(i != REAL_INDEX){
				weaponCountsIntArray[i] = 0;
			}
		}
		drawPurchaseItems();
		
		// Uses the same multiple-of-5 rule as checkWhetherDazhe. Example: a count of 25 gives a
		// SUM of 5, which is charged as 4.
		if(SUM != 0 && SUM % 5 == 0){
			PERCENT = 0.8f;
		}
		
		SUM = (int) (SUM*PERCENT);
		
		doPurchase(SUM);
	}
	
	/**
	 * Buys every selected weapon. The discount follows dazhe's visibility, so it relies on the
	 * last drawPurchaseItems having run checkWhetherDazhe.
	 */
	public void startPurchasing(int whereComeFrom){
		float PERCENT;
		if(isPurchasing){
			return;
		}else{
			if(dazhe.isVisible()){
				PERCENT = 0.8f;
			}else{
				PERCENT = 1f;
			}
			isPurchasing = true;
		}
		
		int SUM = 0;
		for(int i = 0; i < weaponCountsIntArray.length; i++){
			SUM += weaponCountsIntArray[i] / 5;
		}
		SUM = (int) (SUM*PERCENT);
		// The check comes after the discount is applied, so a total that is zero after truncation
		// also releases the flag.
		if(SUM == 0){
			isPurchasing = false;
			return;
		}
		
		doPurchase(SUM);
		
	}
	
	//按价格选择计费点
	private void doPurchase(int SUM){
		// Only prices 1 to 4 map to a pay code, at indexes 5–8 of CHARGE_POINT_SMS_CODE. Any other
		// price returns before a charge starts or a listener is registered.
		String payCode = null;
		switch(SUM){
			case 1:{
				payCode = MmSdkConst.CHARGE_POINT_SMS_CODE[5];
				break;
			}
			case 2:{
				payCode = MmSdkConst.CHARGE_POINT_SMS_CODE[6];
				break;
			}
			case 3:{
				payCode = MmSdkConst.CHARGE_POINT_SMS_CODE[7];
				break;
			}
			case 4:{
				payCode = MmSdkConst.CHARGE_POINT_SMS_CODE[8];
				break;
			}
			default:{
				return;
			}
		}
		DoChargeMgr.instance().doChargeCmcc(AppContext.getGameActivityInstace(), 
				new DoChargeMgr.DoChargeListener(){

					@Override
					public void succeed() {
						// Reports one UMeng pay event for each weapon with a nonzero price. The
						// counts are left in place here; saveWeaponToData clears them.
						for(int i = 0; i < weaponCountsIntArray.length; i++){
							int money = weaponCountsIntArray[i] / 5;
							if(money != 0){
								UMGameAgent.pay(money, UMengData.ITEM_WEAPONS[i], weaponCountsIntArray[i], money, 30);
							}
						}
						
						AppContext.getGameActivityInstace().purchaseSucceedCallback();
					}

					@Override
					public void failed() {
						AppContext.getGameActivityInstace().purchaseFailedCallback();

					}
			
		}, payCode);
	}
	
	
	
	/**
	 * Passes each count under its original index (through reverseMapper) to SuperWeaponMgr, zeroes
	 * it, redraws, and ends the purchase.
	 */
	public void saveWeaponToData(){
		//保存数据到存档
		for(int i = 0; i < weaponCountsIntArray.length; i++){
			SuperWeaponMgr.instance().countChange(reverseMapper(i), weaponCountsIntArray[i]);
			weaponCountsIntArray[i] = 0;
		}
		drawPurchaseItems();
		
		isPurchasing = false;
	}
	
	/**
	 * Pads values below 10 with a leading zero, so 7 becomes "07" and 45 stays "45".
	 */
	private String intTo2BitsString(int src){
		if(src < 10){
			return "0"+src;
		}else{
			return ""+src;
		}
	}
	
	//映射，1->3, 2->4, 3->1, 4->2
	private int mapper(int index){
		// Swaps 1↔3 and 2↔4 and leaves every other value unchanged, so 0 maps to 0. Applying it
		// twice returns the input.
		if(index == 1){
			index = 3;
		}else if(index == 2){
			index = 4;
		}else if(index == 3){
			index = 1;
		}else if(index == 4){
			index = 2;
		}
		return index;
	}
	
	/**
	 * Same swaps as mapper. Because that mapping is its own inverse, this turns array slots back
	 * into the caller's indexes.
	 */
	private int reverseMapper(int index){
		if(index == 1){
			index = 3;
		}else if(index == 2){
			index = 4;
		}else if(index == 3){
			index = 1;
		}else if(index == 4){
			index = 2;
		}
		return index;
	}
	
}
