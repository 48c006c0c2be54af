/*
 * Shows the tower-purchase UI: a panel that slides in from the right with one row per tower, and a
 * popup grid of tower icons placed next to a map cursor. onLoadResource loads fonts and one
 * texture atlas and builds the side board. setAvailableTowerList then builds the land and ocean
 * icon grids from the towers on offer. setSmallTowerIconBoard is called for each cursor to pick a
 * grid, place it and order the rows, and onShow/onHide run the slide and scale animations. The
 * fields type and cursor are shared by every click path: clicking a row or an icon closes the
 * view, removes the cursor and builds the chosen tower at the cursor's position, while
 * realTimeMoneyChange dims icons the player cannot afford.
 */
package com.velvalia.junhun.view;

import android.graphics.Typeface;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.model.Tower;
import com.velvalia.junhun.model.TowerType;
import com.velvalia.junhun.tool.TeachModeMgr;
import com.velvalia.util.debug.JTLog;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ScaleAtModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.util.modifier.ease.EaseQuadOut;

/**
 * Full-screen, fully transparent scene that only hosts the side board and two popup backgrounds,
 * so only those children are visible or touchable.
 */
public class BuildingTowerSideBoard extends SmallScene  implements ISceneOperation{

	private final String TAG = "BuildingTowerSideBoard";
	/**
	 * Grid cell size for the popup icons; sortTowerIcons steps x by TOWER_WIDTH and the second
	 * row's y by TOWER_HEIGHT, and setAvailableTowerList sizes the popup backgrounds from these
	 * values.
	 */
	private final float TOWER_WIDTH = 65f;			//小放塔按钮布局的时候的宽
	private final float TOWER_HEIGHT = 70f;			//小放塔按钮布局的时候的高
	private final float TOWER_PICTURE_WIDTH = 51f;						//具体的picture的宽度
	private final float TOWER_PICTURE_HEIGHT = 60f;										//具体的picture的高度
	private static final float WIDTH = 202;							//整块板的宽
	private static final float HEIGHT = 431;						//整块板的高
	/**
	 * 800 - 202 = 598 is the board's x when fully slid in; both slide animations scale their
	 * duration by the distance from this value.
	 */
	private static final float ANCHOR_LEFT = 800 - WIDTH;							//左上角锚点X
	private static final float ANCHOR_TOP = 49;									//左上角锚点Y
	/**
	 * Selects which tower array, icon array and popup background every method uses.
	 */
	public static int TYPE_LAND = 0;
	public static int TYPE_OCEAN = 1;
	
	private Rectangle boardBackground;							//主背景
	private BuildableBitmapTextureAtlas buildingTowerSideBoardAtlas;//资源集合
	private TextureRegion singleBoardTextureRegion;					//小板子
	private TextureRegion attackIconTextureRegion;								//攻击类型的图标
	/**
	 * Arrays of 13 are indexed by tower id (m_nTowerID), which matches the number in each image's
	 * file name.
	 */
	private TextureRegion boardTowerTextureRegions[];						//13个实际的塔的图标
	private TextureRegion towerIconTextureRegions[];						//相对于的小塔的icon
	private TextureRegion towerIconTouchedTextureRegions[];						//相对于的小塔的icon touched状态的
	private Sprite boardTowerList[];							//13个塔
	/**
	 * Entries 0 to 12 are the per-tower-id rows; entries 13 to 21 are blank rows used only to pad
	 * the list to ten rows.
	 */
	private ButtonSprite singleBoardList[]; 					//22个小板子
	private Sprite attackIconList[]; 							//13个小板子上的攻击类型图标
	private Font descFont;										//大描述字体
	private Font attackTypeFont;								//海陆空的字体
	/**
	 * Holds the label data for each row; an entry's position equals the index of the row it
	 * labels.
	 */
	private List<BoardTower> defaultBoardTowerList;				//默认的塔list 绑死的位置
	/**
	 * Supplied by setAvailableTowerList; their order sets the order of icons and visible rows.
	 */
	private Tower[] availableLandTower, availableOceanTower;					//可以使用的陆地塔和海上塔
	private Font towerPriceFont;								//塔的金额字体
	private Sprite cursor;										//当前高亮的cursor
	/**
	 * "First" is the top row of the popup and "second" the bottom row, filled in by
	 * buildLandTowerLevels and buildOceanTowerLevels.
	 */
	private int towerLandCountOnLineFirst = 0, towerLandCountOnLineSecond = 0;//第一行，第二行陆地炮塔数目
	private int towerOceanCountOnLineFirst = 0, towerOceanCountOnLineSecond = 0;//第一行，第二行海空炮塔数目
	/**
	 * Counts as passed in, capped at 10; these set the length of the icon arrays.
	 */
	private int availableLandTowerCount = 0,availableOceanTowerCount = 0;							//所有可使用的炮塔数目
	private int type = TYPE_LAND;												//点击哪一个类型的板子
	private Engine engine;
	private Camera camera;
	private HUD hud;
	private Rectangle towerLandListBoardBackground;					//陆地击打大背景
	private Rectangle towerOceanListBoardBackground;				//海空击打大背景
	private ButtonSprite towerLandIconList[];						//陆塔的icon
	private ButtonSprite towerOceanIconList[];						//海塔的icon

	/**
	 * Only covers the camera area and keeps the fields; no texture or entity exists until
	 * onLoadResource runs.
	 */
	public BuildingTowerSideBoard(Engine engine, Camera camera, HUD hud) {
		super(0, 0, camera.getWidth(), camera.getHeight(), engine.getVertexBufferObjectManager());
		this.camera = camera;
		this.engine = engine;
		this.setAlpha(0);
		this.hud = hud;
	}

	@Override
	public void onDestroy()  {
		// All releases share one try block, so the first exception, for example a null field when
		// called before loading, logs one line and skips every later step.
		try{
			this.engine = null;
			this.camera = null;
			this.hud = null;
			this.buildingTowerSideBoardAtlas.clearTextureAtlasSources();
			this.buildingTowerSideBoardAtlas.unload();
			this.buildingTowerSideBoardAtlas = null;
			this.boardBackground.dispose();
			this.towerLandListBoardBackground.dispose();
			this.towerOceanListBoardBackground.dispose();
			this.singleBoardTextureRegion = null;
			this.attackIconTextureRegion = null;
			this.boardTowerTextureRegions = null;
			this.towerIconTextureRegions = null;
			this.towerIconTouchedTextureRegions = null;
			for(int i = 0; i < singleBoardList.length; i++){
				singleBoardList[i].dispose();
			}
			for(int i = 0; i < boardTowerList.length; i++){
				boardTowerList[i].dispose();
			}
			for(int i = 0; i < attackIconList.length; i++){
				attackIconList[i].dispose();
			}
			for(int i = 0; i < towerLandIconList.length; i++){
				towerLandIconList[i].dispose();
			}
			for(int i = 0; i < towerOceanIconList.length; i++){
				towerOceanIconList[i].dispose();
			}
			this.descFont.unload();
			this.attackTypeFont.unload();
			this.towerPriceFont.unload();
			this.defaultBoardTowerList.clear();
			this.defaultBoardTowerList = null;
			this.availableLandTower = null;
			this.availableOceanTower = null;
			this.cursor = null;
		}catch(Exception e){
			JTLog.e(TAG, "Release BuildingTowerSideBoard error...");
		}
	}

	@Override
	public void onLoadResource(final Engine engine) {
		// Keeps update processing on so the registered move and scale modifiers advance.
		this.setIgnoreUpdate(false);	//不忽略Update事件
		
		this.engine = engine;
		//描述文字字体
		descFont = FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 256, 256, TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 14, 0xFF72F3FF);
		// Fonts must be loaded before any Text using them is created below.
		descFont.load();
		//海陆空字体
		attackTypeFont = FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 64, 64, TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 18, 0xFFF2FF84);
		attackTypeFont.load();
		//塔的价钱
		towerPriceFont = FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 128, 64, TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 12, 0xFF000000);
		towerPriceFont.load();
		//加载资源
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("tower/");
		// One 1024x1024 atlas holds all 41 images: the row background, the attack icon and three
		// 13-image sets.
		buildingTowerSideBoardAtlas = new BuildableBitmapTextureAtlas(engine.getTextureManager(),1024, 1024, TextureOptions.BILINEAR);
		singleBoardTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buildingTowerSideBoardAtlas, AppContext.getGameActivityInstace(), "single_board.png");
		attackIconTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buildingTowerSideBoardAtlas, AppContext.getGameActivityInstace(), "tower_board_attack.png");
		// Image i becomes region i, so the region index is the tower id.
		boardTowerTextureRegions = new TextureRegion[13];
		for(int i = 0; i < boardTowerTextureRegions.length; i++){
			boardTowerTextureRegions[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buildingTowerSideBoardAtlas, AppContext.getGameActivityInstace(), "tower_small_"+i+".png");
		}
		
		towerIconTextureRegions = new TextureRegion[13];
		for(int i = 0; i < towerIconTextureRegions.length; i++){
			towerIconTextureRegions[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buildingTowerSideBoardAtlas, AppContext.getGameActivityInstace(), "tower_icon_"+i+".png");
		}
		
		towerIconTouchedTextureRegions = new TextureRegion[13];
		for(int i = 0; i < towerIconTouchedTextureRegions.length; i++){
			towerIconTouchedTextureRegions[i] = BitmapTextureAtlasTextureRegionFactory.createFromAsset(buildingTowerSideBoardAtlas, AppContext.getGameActivityInstace(), "tower_icon_touched_"+i+".png");
		}
		
		try {
			// Regions have no place in the atlas until build packs them with one-pixel spacing and
			// padding; if build fails, only a log line is written and loading goes on.
			this.buildingTowerSideBoardAtlas.build(new BlackPawnTextureAtlasBuilder<>(1, 1, 1));
			this.buildingTowerSideBoardAtlas.load();
		} catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			JTLog.e(TAG, "Fatal error : " + e.getLocalizedMessage());
		}

		//新建背景，初始位置在屏幕右侧之外
		boardBackground = new Rectangle(
				ANCHOR_LEFT + WIDTH,
				ANCHOR_TOP,
				WIDTH,
				HEIGHT,
				engine.getVertexBufferObjectManager()){
				// Returning false leaves the touch for the child rows registered on the same HUD
				// instead of consuming it on the background.
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					return false;
				}		
		};
		// Touch areas are registered on the HUD, so they follow the screen rather than the map.
		hud.registerTouchArea(boardBackground);
		
		this.attachChild(boardBackground);
		//创建shared的陆地塔背景板
		towerLandListBoardBackground = new Rectangle(0,0,1,1,engine.getVertexBufferObjectManager());
		// Starts as a 1x1 invisible placeholder; setAvailableTowerList sets its real size and it
		// stays at alpha 0 so only its icons show.
		towerLandListBoardBackground.setAlpha(0);
		towerLandListBoardBackground.setVisible(false);//影藏不用的东西
		this.attachChild(towerLandListBoardBackground);
		//创建shared的海塔背景板
		towerOceanListBoardBackground = new Rectangle(0,0,1,1,engine.getVertexBufferObjectManager());
		towerOceanListBoardBackground.setAlpha(0);
		towerOceanListBoardBackground.setVisible(false);//影藏不用的东西
		this.attachChild(towerOceanListBoardBackground);

		//创建小板子22个
		singleBoardList = new ButtonSprite[22];
		for(int i = 0; i < singleBoardList.length; i++){
			// Rows are stacked 43 px apart here, but createBoardTowerList moves them again before
			// each show; deepCopy gives each button its own region.
			singleBoardList[i] = new ButtonSprite(0, 
					(i * 43), 	//纵向偏移量
					singleBoardTextureRegion.deepCopy(), 
					engine.getVertexBufferObjectManager());
			// The row index doubles as the tower id passed to buildTower.
			final int INDEX = i;
			singleBoardList[i].setOnClickListener(new ButtonSprite.OnClickListener() {
				
				@Override
				public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
					buildTower(INDEX);
				}
			});
			boardBackground.attachChild(singleBoardList[i]);
			hud.registerTouchArea(singleBoardList[i]);
		}
		
		//创建塔图标13个
		boardTowerList = new Sprite[13];
		for(int i = 0; i < boardTowerList.length; i++){
			// Only rows 0 to 12 get a tower picture, at (4,1) inside the row.
			boardTowerList[i] = new Sprite(4, 1, boardTowerTextureRegions[i], engine.getVertexBufferObjectManager());
			singleBoardList[i].attachChild(boardTowerList[i]);
		}
		
		//创建海陆空图标
		attackIconList = new Sprite[13];
		for(int i = 0; i < attackIconList.length; i++){
			// Every tower row gets the same attack icon at x 112, next to where the attack-type
			// label goes.
			attackIconList[i] = new Sprite(112, 1, attackIconTextureRegion.deepCopy(), engine.getVertexBufferObjectManager());;
			singleBoardList[i].attachChild(attackIconList[i]);
		}
		
		//创建基本描述
		createDefaultBoardTowerList();
		
		// Row i is labelled with the entry whose position is i; all 13 positions exist, so the
		// lookup never returns null here.
		for(int i = 0 ; i < 13; i++){
			BoardTower bt = findTowerByPosition(i);
			//描述文字，使用大描述字体
			Text tower_desc = new Text(51, 23, descFont, bt.desc, engine.getVertexBufferObjectManager());
			singleBoardList[i].attachChild(tower_desc);
			
			//海陆空
			StringBuffer buffer = new StringBuffer();
			// attackType is a bit set (sea 1, land 2, air 4). The label is always built in sea,
			// land, air order whatever the OR order was: pt2's 2|1 = 3 gives "海陆" and 7 gives
			// "海陆空".
			if( (bt.attackType & BoardTower.ATTACK_TYPE_SEA) == BoardTower.ATTACK_TYPE_SEA){
				buffer.append("海");
			}
			
			if( (bt.attackType & BoardTower.ATTACK_TYPE_LAND) == BoardTower.ATTACK_TYPE_LAND){
				buffer.append("陆");
			}
			
			if( (bt.attackType & BoardTower.ATTACK_TYPE_AIR) == BoardTower.ATTACK_TYPE_AIR){
				buffer.append("空");
			}
			
			// A tower with no flags would get no label.
			if(buffer.length() != 0){
				// The label sits at x 135, to the right of the attack icon.
				Text attack_type = new Text(139 - 4, 2, attackTypeFont, buffer.toString(), engine.getVertexBufferObjectManager());
				singleBoardList[i].attachChild(attack_type);			
			}
		}
		

	}


	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}
	//对OnKey BACK做操作
	@Override
	public void onKeyBack()
	{

	}

	/**
	 * 买防御塔去做游戏
	 * @param index
	 */
	private void buildTower(final int index){
		//判断是从不同 的版块购买的
		//如果index不合法，则返回
		if(index >= 12) return;

		// The type and cursor fields used here are the ones last set by setSmallTowerIconBoard.
		Tower[] availableTower = type == TYPE_LAND ? availableLandTower : availableOceanTower; //挑选不同的塔
		ButtonSprite[] towerIconList = type == TYPE_LAND ? towerLandIconList : towerOceanIconList;//挑选不同的图标
		// Finds the icon for this tower id in the current list; if that icon is disabled (by money
		// or by the tutorial), the purchase stops here. Ids not in the current list are not
		// checked by this loop.
		for(int i = 0; i < availableTower.length; i++){
			if(availableTower[i].towerType.m_nTowerID != index) continue;
			if(towerIconList[i].isEnabled() == false) {
				return;
			}
		}

		//关闭购买界面，移除光标并建造塔
		AppContext.getGameActivityInstace().gameScene.closeBuyTowerView();
		// The steps run in this order: close the view, remove the cursor from the parent scene,
		// then build at the cursor's stored x and y. The cursor must have been set by
		// setSmallTowerIconBoard.
		AppContext.getGameActivityInstace().gameScene.removeCursor((Scene)this.getParent());
		AppContext.getGameActivityInstace().gameScene.buildOneTower((Scene)this.getParent(), cursor.getX(), cursor.getY(), index);
	}

	//根据获得的塔可使用list显示对应的小板子，其他的影藏
	private void createBoardTowerList(int type){
		// All 22 rows are hidden first so rows left from the other type or an earlier list do not
		// stay on screen.
		for(int i = 0; i < singleBoardList.length; i++){
			singleBoardList[i].setVisible(false);
		}
		
		if(type == TYPE_LAND){
			for(int i = 0; i < availableLandTower.length; i++){
				// A row is chosen by tower id and placed by list order; for available ids [3, 0],
				// row 3 goes to y 0 and row 0 to y 43.
				final int TID = availableLandTower[i].towerType.m_nTowerID; 
				singleBoardList[TID].setVisible(true);
				singleBoardList[TID].setY((i * 43));
			}
			//用空白板子补满10个位置
			for(int i = 0; i < (availableLandTower.length > 10 ? 0 : 10 - availableLandTower.length); i++){
				// Blank rows fill the list up to ten rows; with 4 towers, rows 13 to 18 go to y
				// 172 through 387, and with 10 or more towers none are shown.
				singleBoardList[i + 13].setVisible(true);
				singleBoardList[i + 13].setY((availableLandTower.length + i) * 43);
			}
		}
		else{
			// Same layout as the land branch, driven by the ocean list.
			for(int i = 0; i < availableOceanTower.length; i++){
				final int TID = availableOceanTower[i].towerType.m_nTowerID; 
				singleBoardList[TID].setVisible(true);
				singleBoardList[TID].setY((i * 43));
			}
			//用空白板子补满10个位置
			for(int i = 0; i < (availableOceanTower.length > 10 ? 0 : 10 - availableOceanTower.length); i++){
				singleBoardList[i + 13].setVisible(true);
				singleBoardList[i + 13].setY((availableOceanTower.length + i) * 43);
			}
		}


	}
	//设定建造塔的板块
	public void setSmallTowerIconBoard(final Sprite cursor, final int type){ 
		// Stored for later use by buildTower, the icon click handlers and onShow.
		this.type = type;
		this.cursor = cursor;
		// The popup is kept inside the visible area and left of the side board, so the right bound
		// is 202 px short of the camera's right edge.
		float left = camera.getXMin();
		float top = camera.getYMin();
		float right = camera.getXMax()  - 202;
		camera.getYMax();

		// From here on, x and y are relative to the camera's top-left corner.
		float x = cursor.getX() - left;//将世界坐标转换为camera坐标
		float y = cursor.getY()  - top;
		float cfg_w = 5f;		//x方向间距
		float cfg_h = 5f;		//y方向间距

		//先将的icon居中
		x += cursor.getWidth() / 2; //中点为中点

		//将y移动到icon的上面
		y -= cfg_h;

		// Must match the grid sized in setAvailableTowerList, so that method has to run first.
		Rectangle tbb = type == TYPE_LAND ? towerLandListBoardBackground : towerOceanListBoardBackground;

		//判断y-icon.height是否已经到了屏幕的顶部
		if(y - tbb.getHeight() < cfg_h){
			//将y放到icon的下边
			y = y + cursor.getHeight() + cfg_h + tbb.getHeight();
		}

		//判断小板子的x是否在屏幕内
		//当前在屏幕的left left CFG_W
		if((x - tbb.getWidth() / 2) < cfg_w){
			// Clamps the popup's left edge to 5 px from the screen edge; with a 195-wide popup and
			// x = 50, the center moves to 102.5.
			x = cfg_w + tbb.getWidth() / 2;
		}
		//x + 小板子的宽度在 right-CFG_W
		if((x + tbb.getWidth() / 2 ) > (right - left - cfg_w)){
			// With a camera at x 0 and 800 wide, right is 598, so the popup's right edge stops at
			// 593.
			x = (right - left - cfg_w) - tbb.getWidth() / 2;
		}

		//x是板子的中点，转换为左上角坐标要减去1/2的width
		x = x - tbb.getWidth() / 2;
		//y是板子的底边，要减去height
		y = y - tbb.getHeight();

		// Example of the flip above: with a 140-high popup and the cursor at camera y 100, y is
		// 95, and 95 - 140 < 5, so the popup's top is placed at 100 + cursor height, right under
		// the cursor.
		tbb.setX(x);
		tbb.setY(y);		

		//排序塔的小Icon
		sortTowerIcons(type);

		//建造单个的塔的board

		createBoardTowerList(type);
	}

	//设定所有可使用的塔的数据源。
	public void setAvailableTowerList(final Tower[] availableLandTowerList,int landCount, final Tower[] availableOceanTowerList, int oceanCount){
		// Arrays are kept as given. This call needs onLoadResource done first (engine, icon
		// regions, popup backgrounds) and must come before setSmallTowerIconBoard and
		// realTimeMoneyChange, which read the icon arrays it creates.
		this.availableLandTower = availableLandTowerList;
		this.availableOceanTower = availableOceanTowerList;

		// At most ten icons per grid, the same limit as the ten-row side list.
		availableLandTowerCount = landCount > 10 ? 10 : landCount;
		availableOceanTowerCount = oceanCount > 10 ? 10 : oceanCount;

		//构造板子的布局
		buildLandTowerLevels(availableLandTowerCount);
		buildOceanTowerLevels(availableOceanTowerCount);

		//设定陆地板子的宽和高
		towerLandListBoardBackground.setWidth(towerLandCountOnLineSecond * TOWER_WIDTH);
		// Width comes from the bottom row, which never has fewer icons than the top row; height is
		// one or two cells. For 7 towers the rows are 3 and 4, giving 260 x 140.
		towerLandListBoardBackground.setHeight((towerLandCountOnLineFirst == 0 ? 1 : 2) * TOWER_HEIGHT);
		//设定海上板子的宽和高
		towerOceanListBoardBackground.setWidth(towerOceanCountOnLineSecond * TOWER_WIDTH);
		towerOceanListBoardBackground.setHeight((towerOceanCountOnLineFirst == 0 ? 1 : 2) * TOWER_HEIGHT);

		//构造陆上炮台的击打board
		towerLandIconList = new ButtonSprite[availableLandTowerCount];
		for(int i = 0; i < towerLandIconList.length; i++){
			// INDEX points into the available list; the click builds that entry's tower id.
			final int INDEX = i;
			// Normal and pressed images are picked by tower id and deep-copied per button.
			towerLandIconList[i] = new ButtonSprite(
					0,
					0,
					towerIconTextureRegions[availableLandTower[i].towerType.m_nTowerID].deepCopy(),
					towerIconTouchedTextureRegions[availableLandTower[i].towerType.m_nTowerID].deepCopy(),
					engine.getVertexBufferObjectManager(),
					new ButtonSprite.OnClickListenerWithTouchEvent() {

						// This overload has no work; the touch-event overload below handles the
						// click.
						@Override
						public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
						}

						@Override
						public void onClick(ButtonSprite pButtonSprite, TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
							//点击板子开始建造塔!
							AppContext.getGameActivityInstace().gameScene.closeBuyTowerView();
							// getParent here resolves to this board's getParent, because the
							// listener is not an entity.
							AppContext.getGameActivityInstace().gameScene.removeCursor((Scene)getParent());
							AppContext.getGameActivityInstace().gameScene.buildOneTower((Scene)getParent(), cursor.getX(), cursor.getY(), availableLandTowerList[INDEX].towerType.m_nTowerID);

						}
					});
			// Registered through gameScene on the HUD so the icon receives touches in screen
			// space.
			AppContext.getGameActivityInstace().gameScene.registerTouchArea(hud, towerLandIconList[i]);
			// Starts at scale 0, hidden until registerFadeInAnimation scales it to 1.
			towerLandIconList[i].setScale(0);//暂时不放大
			towerLandListBoardBackground.attachChild(towerLandIconList[i]);

			//价钱
			int price = availableLandTower[i].towerType.m_abMatrix[TowerType.IDX_PRICE][0];
			// The text is centred on the point (31, 52) inside the icon by shifting it back half
			// its measured width and height.
			Text t = new Text(31,32+20, towerPriceFont, price+"", engine.getVertexBufferObjectManager());
			t.setX(t.getX() - t.getWidth() / 2);
			t.setY(t.getY() - t.getHeight() / 2);
			
			towerLandIconList[i].attachChild(t);
		}
		
		//构造海上炮台的击打board
		towerOceanIconList = new ButtonSprite[availableOceanTowerCount];
		// Same construction as the land icons, using the ocean list and popup background.
		for(int i = 0; i < towerOceanIconList.length; i++){
			final int INDEX = i;
			towerOceanIconList[i] = new ButtonSprite(
					0,
					0,
					towerIconTextureRegions[availableOceanTower[i].towerType.m_nTowerID].deepCopy(),
					towerIconTouchedTextureRegions[availableOceanTower[i].towerType.m_nTowerID].deepCopy(),
					engine.getVertexBufferObjectManager(),
					new ButtonSprite.OnClickListenerWithTouchEvent() {

						@Override
						public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
						}

						@Override
						public void onClick(ButtonSprite pButtonSprite, TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
							//点击板子开始建造塔!
							AppContext.getGameActivityInstace().gameScene.closeBuyTowerView();
							AppContext.getGameActivityInstace().gameScene.removeCursor((Scene)getParent());
							AppContext.getGameActivityInstace().gameScene.buildOneTower((Scene)getParent(), cursor.getX(), cursor.getY(), availableOceanTowerList[INDEX].towerType.m_nTowerID);

						}
					});
			AppContext.getGameActivityInstace().gameScene.registerTouchArea(hud, towerOceanIconList[i]);
			towerOceanIconList[i].setScale(0);//暂时不放大
			towerOceanListBoardBackground.attachChild(towerOceanIconList[i]);

			//价钱
			int price = availableOceanTower[i].towerType.m_abMatrix[TowerType.IDX_PRICE][0];
			Text t = new Text(31,32+20, towerPriceFont, price+"", engine.getVertexBufferObjectManager());
			t.setX(t.getX() - t.getWidth() / 2);
			t.setY(t.getY() - t.getHeight() / 2);
			
			towerOceanIconList[i].attachChild(t);
		}
	}

	//当钱改变的时候，变换塔的可使用性
	public void realTimeMoneyChange(int currentMoney){
		// An icon is enabled when price <= money: with price 100, money 100 enables it and 99 dims
		// it to 0.3 and disables it. Whichever of this and the tutorial step in sortTowerIcons
		// runs last decides an icon's state.
		for(int i = 0; i < availableLandTower.length; i++){
			int price = availableLandTower[i].towerType.m_abMatrix[TowerType.IDX_PRICE][0];
			if(price <= currentMoney){
				towerLandIconList[i].setAlpha(1);
				towerLandIconList[i].setEnabled(true);
			}
			else{
				towerLandIconList[i].setAlpha(0.3f);
				towerLandIconList[i].setEnabled(false);
			}
		} 
		
		for(int i = 0; i < availableOceanTower.length; i++){
			int price = availableOceanTower[i].towerType.m_abMatrix[TowerType.IDX_PRICE][0];
			if(price <= currentMoney){
				towerOceanIconList[i].setAlpha(1);
				towerOceanIconList[i].setEnabled(true);
			}
			else{
				towerOceanIconList[i].setAlpha(0.3f);
				towerOceanIconList[i].setEnabled(false);
			}
		} 
	}
	
	/**
	 * 按照可以用的数据源排序塔的小Icon
	 * @param type
	 */
	private void sortTowerIcons(int type){
		if(type == TYPE_LAND){
			// Bottom-row icons are the trailing entries, placed from x 7 in 65 px steps; their y
			// is 5, or 75 when a top row exists.
			for(int i = 0; i < towerLandCountOnLineSecond; i++){
				towerLandIconList[towerLandCountOnLineFirst + i].setX(7 + i * TOWER_WIDTH);
				towerLandIconList[towerLandCountOnLineFirst + i].setY(5 + (towerLandCountOnLineFirst == 0 ? 0 : 1) * TOWER_HEIGHT);
			}

			// The top row is left-aligned when both rows are equal; otherwise it is shifted right
			// by 36. For 5 towers, top icons 0 and 1 sit at x 43 and 108, and bottom icons 2 to 4
			// at x 7, 72 and 137 with y 75.
			for(int i = 0; i < towerLandCountOnLineFirst; i++){
				if(towerLandCountOnLineFirst == towerLandCountOnLineSecond){
					towerLandIconList[i].setX(7 + i * TOWER_WIDTH);
				}
				else{
					towerLandIconList[i].setX(43 + i * TOWER_WIDTH);
				}
				towerLandIconList[i].setY(5);
			}

			// In tutorial types 18 and 20 only icon 0 or icon 1 stays usable; any other type
			// re-enables every land icon, which overrides the money state set earlier.
			if(TeachModeMgr.instance().getCurrentTeachType() == 18){
				for(int i = 0; i < towerLandIconList.length; i++){
					towerLandIconList[i].setAlpha(0.3f);
					towerLandIconList[i].setEnabled(false);
				}

				towerLandIconList[0].setAlpha(1);
				towerLandIconList[0].setEnabled(true);
			}
			else if(TeachModeMgr.instance().getCurrentTeachType() == 20){
				for(int i = 0; i < towerLandIconList.length; i++){
					towerLandIconList[i].setAlpha(0.3f);
					towerLandIconList[i].setEnabled(false);
				}

				towerLandIconList[1].setAlpha(1);
				towerLandIconList[1].setEnabled(true);
			}
			else{
				for(int i = 0; i < towerLandIconList.length; i++){
					towerLandIconList[i].setAlpha(1);
					towerLandIconList[i].setEnabled(true);
				}
			}			
		}
		else{
			// The ocean branch lays out the grid only and leaves enabled states as they were.
			for(int i = 0; i < towerOceanCountOnLineSecond; i++){
				towerOceanIconList[towerOceanCountOnLineFirst + i].setX(7 + i * TOWER_WIDTH);
				towerOceanIconList[towerOceanCountOnLineFirst + i].setY(5 + (towerOceanCountOnLineFirst == 0 ? 0 : 1) * TOWER_HEIGHT);
			}

			for(int i = 0; i < towerOceanCountOnLineFirst; i++){
				if(towerOceanCountOnLineFirst == towerOceanCountOnLineSecond){
					towerOceanIconList[i].setX(7 + i * TOWER_WIDTH);
				}
				else{
					towerOceanIconList[i].setX(43 + i * TOWER_WIDTH);
				}
				towerOceanIconList[i].setY(5);
			}
		}
	}

	/**
	 * 构建陆地board2行的情况
	 * @param levelCount
	 */
	private void buildLandTowerLevels(int levelCount){
		// Up to 3 towers fit in a single bottom row; beyond that the top row takes the smaller
		// half, so 7 gives 3 on top and 4 below, and 10 gives 5 and 5.
		if(levelCount <= 3){
			towerLandCountOnLineFirst = 0;
			towerLandCountOnLineSecond = levelCount;
		}
		else{
			towerLandCountOnLineFirst = levelCount / 2;
			towerLandCountOnLineSecond = levelCount - (levelCount / 2);
		}
	}

	/**
	 * Ocean version of the same split.
	 */
	private void buildOceanTowerLevels(int levelCount){
		if(levelCount <= 3){
			towerOceanCountOnLineFirst = 0;
			towerOceanCountOnLineSecond = levelCount;
		}
		else{
			towerOceanCountOnLineFirst = levelCount / 2;
			towerOceanCountOnLineSecond = levelCount - (levelCount / 2);
		}
	}

	//创建基本描述
	private void createDefaultBoardTowerList(){
		// Entries are added in position order 0 to 12, so the list index, the position and the row
		// index all match.
		defaultBoardTowerList = new ArrayList<BoardTower>();
		//13个
		BoardTower pt1 = new BoardTower();
		pt1.name = "机枪塔";
		pt1.desc = "人员杀伤力较强";
		pt1.attackType = BoardTower.ATTACK_TYPE_AIR | BoardTower.ATTACK_TYPE_LAND | BoardTower.ATTACK_TYPE_SEA;
		pt1.position = 0;
		defaultBoardTowerList.add(pt1);

		BoardTower pt2 = new BoardTower();
		pt2.name = "平射炮";
		pt2.desc = "攻击陆海装甲单位较强";
		pt2.attackType = BoardTower.ATTACK_TYPE_LAND | BoardTower.ATTACK_TYPE_SEA;
		pt2.position = 1;
		defaultBoardTowerList.add(pt2);

		BoardTower pt3 = new BoardTower();
		pt3.name = "导弹塔";
		pt3.desc = "重创陆海空所有目标";
		pt3.attackType = BoardTower.ATTACK_TYPE_AIR | BoardTower.ATTACK_TYPE_LAND | BoardTower.ATTACK_TYPE_SEA;
		pt3.position = 2;
		defaultBoardTowerList.add(pt3);

		BoardTower pt4 = new BoardTower();
		pt4.name = "火焰塔";
		pt4.desc = "屠戮步兵的残酷武器";
		pt4.attackType = BoardTower.ATTACK_TYPE_LAND | BoardTower.ATTACK_TYPE_SEA;
		pt4.position = 3;
		defaultBoardTowerList.add(pt4);

		BoardTower pt5 = new BoardTower();
		pt5.name = "鱼雷舱";
		pt5.desc = "自动反潜，可重创装甲";
		pt5.attackType = BoardTower.ATTACK_TYPE_SEA;
		pt5.position = 4;
		defaultBoardTowerList.add(pt5);

		BoardTower pt6 = new BoardTower();
		pt6.name = "水雷塔";
		pt6.desc = "有效减慢两栖敌军速度";
		pt6.attackType = BoardTower.ATTACK_TYPE_SEA;
		pt6.position = 5;
		defaultBoardTowerList.add(pt6);

		BoardTower pt7 = new BoardTower();
		pt7.name = "布雷器";
		pt7.desc = "有效减慢两栖敌军速度";
		pt7.attackType = BoardTower.ATTACK_TYPE_LAND;
		pt7.position = 6;
		defaultBoardTowerList.add(pt7);

		BoardTower pt8 = new BoardTower();
		pt8.name = "雷达";
		pt8.desc = "范围内侦测敌隐形单位";
		pt8.attackType = BoardTower.ATTACK_TYPE_AIR | BoardTower.ATTACK_TYPE_LAND | BoardTower.ATTACK_TYPE_SEA;
		pt8.position = 7;
		defaultBoardTowerList.add(pt8);

		BoardTower pt9 = new BoardTower();
		pt9.name = "烟雾弹";
		pt9.desc = "一定几率使敌人减速";
		pt9.attackType = BoardTower.ATTACK_TYPE_AIR | BoardTower.ATTACK_TYPE_LAND | BoardTower.ATTACK_TYPE_SEA;
		pt9.position = 8;
		defaultBoardTowerList.add(pt9);					

		BoardTower pt10 = new BoardTower();
		pt10.name = "防空炮";
		pt10.desc = "克制敌人空军必备武器";
		pt10.attackType = BoardTower.ATTACK_TYPE_AIR;
		pt10.position = 9;
		defaultBoardTowerList.add(pt10);	

		BoardTower pt11 = new BoardTower();
		pt11.name = "迫击炮";
		pt11.desc = "50%几率迫使敌人减速";
		pt11.attackType = BoardTower.ATTACK_TYPE_LAND | BoardTower.ATTACK_TYPE_SEA;
		pt11.position = 10;
		defaultBoardTowerList.add(pt11);	

		BoardTower pt12 = new BoardTower();
		pt12.name = "狙击塔";
		pt12.desc = "可秒杀敌方有生单位";
		pt12.attackType = BoardTower.ATTACK_TYPE_AIR | BoardTower.ATTACK_TYPE_SEA | BoardTower.ATTACK_TYPE_LAND;
		pt12.position = 11;
		defaultBoardTowerList.add(pt12);	

		BoardTower pt13 = new BoardTower();
		pt13.name = "未命名";
		pt13.desc = "缺省";
		pt13.attackType =  BoardTower.ATTACK_TYPE_LAND;
		pt13.position = 12;
		defaultBoardTowerList.add(pt13);	
	}
	
	//找到第i个位置下的tower
	private BoardTower findTowerByPosition(int i){
		// Linear search over the 13 entries; returns null when no entry has that position.
		for(BoardTower bt : defaultBoardTowerList){
			if(bt.position == i) return bt;
		}
		return null;
	}
	
	/**
	 * 侧边板上单个塔的描述信息
	 */
	class BoardTower{
		/**
		 * name is not read anywhere in this class; desc and attackType label the rows, and
		 * position links an entry to its row.
		 */
		String name;				//塔名
		String desc;				//塔的描述
		//海1,陆2,空4,分别对不同目标的攻击力
		int attackType;				//塔的攻击类型
		int position;				//找到实际的所处的位置
		
		//海陆空
		private static final int ATTACK_TYPE_SEA = 1;
		/**
		 * Flag values are powers of two so they can be ORed into attackType and tested with &.
		 */
		private static final int ATTACK_TYPE_LAND = 2;
		private static final int ATTACK_TYPE_AIR = 4;
	}

	@Override
	public void onShow() {	
		// Maximum z-index plus a re-sort of the parent draws the board above its siblings.
		setZIndex(Integer.MAX_VALUE);
		getParent().sortChildren();
		// Only the popup for the type chosen in setSmallTowerIconBoard is shown.
		if(type == TYPE_LAND){
			towerLandListBoardBackground.setVisible(true);
			towerOceanListBoardBackground.setVisible(false);
		}
		else{
			towerLandListBoardBackground.setVisible(false);
			towerOceanListBoardBackground.setVisible(true);
		}
		boardBackground.setVisible(true);
		// The animations start from wherever the entities are now, so a show that interrupts a
		// hide continues from mid-slide.
		registerFadeInAnimation();
	}


	@Override
	public void onHide() {	
		registerFadeOutAnimation();
		towerLandListBoardBackground.setVisible(false);
		// Parks both popups at the camera's bottom-right corner; setSmallTowerIconBoard places
		// them again before the next show.
		towerLandListBoardBackground.setX(camera.getWidth());
		towerLandListBoardBackground.setY(camera.getHeight());
		towerOceanListBoardBackground.setVisible(false);
		towerOceanListBoardBackground.setX(camera.getWidth());
		towerOceanListBoardBackground.setY(camera.getHeight());
	}

	private void registerFadeInAnimation(){
		// Duration is proportional to the distance left: with an 800-wide camera, starting fully
		// off-screen at 800 gives (800-598)/(800-598)*0.3 = 0.3 s, and starting at 699 gives 0.15
		// s.
		MoveXModifier mxm = new MoveXModifier((boardBackground.getX() - ANCHOR_LEFT) / (camera.getWidth() - ANCHOR_LEFT) * 0.3f, boardBackground.getX(), 800 - WIDTH, EaseQuadOut.getInstance());
		mxm.setAutoUnregisterWhenFinished(true);
		// Existing modifiers are cleared first so a pending slide-out cannot fight the slide-in.
		boardBackground.clearEntityModifiers();
		boardBackground.registerEntityModifier(mxm);
		if(type == TYPE_LAND){
			for(int i = 0; i< towerLandIconList.length; i++){
				// Scales about the icon's centre from its current scale up to 1; from 0 this takes
				// 0.3*(1-0)/2 = 0.15 s, and an icon already at 1 gets a zero-length modifier.
				ScaleAtModifier sam = new ScaleAtModifier(0.3f*(1 - towerLandIconList[i].getScaleX()) / 2, towerLandIconList[i].getScaleX(), 1, towerLandIconList[i].getWidth() / 2, towerLandIconList[i].getHeight() / 2);
				sam.setAutoUnregisterWhenFinished(true);
				towerLandIconList[i].clearEntityModifiers();
				towerLandIconList[i].registerEntityModifier(sam);
			}
		}
		else{
			for(int i = 0; i< towerOceanIconList.length; i++){
				ScaleAtModifier sam = new ScaleAtModifier(0.3f*(1 - towerOceanIconList[i].getScaleX()) / 2, towerOceanIconList[i].getScaleX(), 1, towerOceanIconList[i].getWidth() / 2, towerOceanIconList[i].getHeight() / 2);
				sam.setAutoUnregisterWhenFinished(true);
				towerOceanIconList[i].clearEntityModifiers();
				towerOceanIconList[i].registerEntityModifier(sam);
			}
		}
	}

	private void registerFadeOutAnimation(){
		// Same distance-scaled timing as the slide-in, ending at the camera's right edge; this
		// modifier is not set to unregister itself, but the next clearEntityModifiers removes it.
		MoveXModifier mxm = new MoveXModifier((camera.getWidth() - boardBackground.getX()) / (camera.getWidth() - ANCHOR_LEFT) * 0.3f, boardBackground.getX(), camera.getWidth(), EaseQuadOut.getInstance());
		boardBackground.clearEntityModifiers();
		boardBackground.registerEntityModifier(mxm);
		if(type == TYPE_LAND){
			for(int i = 0; i< towerLandIconList.length; i++){
				towerLandIconList[i].clearEntityModifiers();
				// Icons vanish at once instead of animating, and the next show scales them back
				// from 0.
				towerLandIconList[i].setScale(0);
			}
		}
		else{
			for(int i = 0; i< towerOceanIconList.length; i++){
				towerOceanIconList[i].clearEntityModifiers();
				towerOceanIconList[i].setScale(0);
			}
		}
	}


	@Override
	public void onDestroyAuto() throws Exception {
		
	}


	@Override
	public void autoDestroyObj(IEntity parent) {
		
	}
}
