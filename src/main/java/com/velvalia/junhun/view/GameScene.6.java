package com.velvalia.junhun.view;
import android.util.Log;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.main.GameActivity;
import com.velvalia.junhun.model.IConst;
import com.velvalia.junhun.model.ModelSize;
import com.velvalia.junhun.model.NeutralBuilding;
import com.velvalia.junhun.model.SoldierType;
import com.velvalia.junhun.model.SoundPlayingMgr;
import com.velvalia.junhun.model.TowerType;
import com.velvalia.junhun.model.Troop;
import com.velvalia.junhun.tool.CommandHelper;
import com.velvalia.junhun.tool.MissionMgr;
import com.velvalia.junhun.tool.StoryMgr;
import com.velvalia.util.debug.JTLog;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.bitmap.BitmapTextureFormat;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.debug.Debug;

public class GameScene extends MyScene implements IConst, IOnSceneTouchListener {
	public static float SMALL_MAP_SCALE = 0.16f;
	public static int mapBlockSize = 60;
	public static int mapWidthBlocks; // 格子数量
	public static int mapHeightBlocks;
	public static int mapWidth; // 实际像素
	public static int mapHeight;
	public static int m_nMyMoney; // 游戏中可使用的金币
	public int m_nMyHP, m_nMyInitMoney, m_nTotalHP;
	public static byte[] m_abMapObj;
	public static int[] m_aiMapEntryRow = new int[5], m_aiMapEntryCol = new int[5];
	public static int[] m_aiMapExitRow = new int[5], m_aiMapExitCol = new int[5];
	public static boolean hasWholes = false;
	
	private int availableLandTowerCount; // 该关卡可用的陆地防御塔炮台数量
	private int availableOceanTowerCount; // 该关卡可用的水上防御塔炮台数量
	private List<Integer> currentSoldierResList;
	
	public SoldierType[] m_aSoldierType;
	private TowerType[] m_aTowerType;
	private Troop[] m_aTroop;
	private int nTroopCnt;
	
	private short[] m_abMapBg;
	private short[] m_abMapFg;
	private byte[] m_abMapTrasBg, m_abMapTrasFg;
	
	private BuildableBitmapTextureAtlas mapBaseTextureAtlas;
	private TextureRegion m_imgMapBGBase;
	private List<NeutralBuilding> healingBuildingList;
	private TiledTextureRegion hospitalIconTextureRegion;
	
	private TiledTextureRegion factoryIconTextureRegion;
	
	private TextureRegion healingCircleTextureRegion;
	
	private Engine engine;
	private GameActivity activity;
	
	/**
	 * Reads a stage file in a fixed field order, since each helper read moves on by the field's
	 * width. Skipped fields must still be read to keep later offsets right. Returns false and
	 * changes nothing when the bytes are null.
	 */
	private boolean parseStageFile(byte[] abStage) {

		int m_nMapCol;
		int m_nMapRow;
		if (abStage != null) {

			// Cleared first so soldier resource ids from an earlier stage do not pile up.
			currentSoldierResList.clear();

			JTLog.e("GameScene", "parse stage");

			String sTowerFile, sSoldierFile;
			CommandHelper helper = new CommandHelper(abStage);

			helper.getInt(); // 文件版本
			helper.getByte(); // 关卡等级

			String sStageTile = helper.getTDString(); // 关卡名称
			helper.getTDString(); // 提示信息

			// 关卡基本信息
			m_nMyInitMoney = helper.getInt(2);
			// On difficulty 2 the starting money is 10 lower, so a file value of 100 gives 90.
			if(MissionMgr.instance().getDifficaulty() == 2){
				m_nMyInitMoney -= 10;
			}
			m_nMyMoney = m_nMyInitMoney;
			m_nTotalHP = helper.getInt(2); // 总生命值
			m_nMyHP = m_nTotalHP;

			// 关卡数据列表文件：包括防御塔，阵容，剧情
			sTowerFile = helper.getTDString(); // 防御塔文件名
			// The tower file is read with its own helper, so the stage file's read position does
			// not move.
			parseTowerFile(sTowerFile);
					
			sSoldierFile = helper.getTDString(); // 士兵文件名
			helper.getTDString(); // 特效文件名

			// 初始化E兵图片
			parseSoldierFile(sSoldierFile);

			// 其余配置项，此处读取后不使用
			helper.getInt(2);
			helper.getTDString();
			helper.getInt(2);
			helper.getInt(2);
			helper.getTDString();
			helper.getInt(2);
			helper.getInt(2);

			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("map/");
			// 根据关卡名称，获得地图背景图名
			int index = sStageTile.indexOf("@");
			// The map image name is the text after '@' in the stage title. For example,
			// "Stage1@city" loads "city.png".
			String mapBaseName = sStageTile.substring(index+1, sStageTile.length()) + ".png";
			sStageTile.substring(0, index);
			
			if(mapBaseName.equals("city.png")){
				SoundPlayingMgr.instance().setCurrentBgMusicName("music_battle_field_city.mp3");
			}	
			if(mapBaseName.equals("field.png")){
				SoundPlayingMgr.instance().setCurrentBgMusicName("music_battle_field_grass.mp3");
			}
			if(mapBaseName.equals("desert.png")){
				SoundPlayingMgr.instance().setCurrentBgMusicName("music_battle_field_desert.mp3");
			}
			
			
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("map/");
			// 初始化游戏背景图
			mapBaseTextureAtlas = new BuildableBitmapTextureAtlas(
					engine.getTextureManager(), 1300, 1300,
					BitmapTextureFormat.RGB_565, TextureOptions.DEFAULT);
			m_imgMapBGBase = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(mapBaseTextureAtlas, activity, mapBaseName);
			// A failed atlas build or load is only logged, and parsing goes on.
			try {
				mapBaseTextureAtlas
						.build(new BlackPawnTextureAtlasBuilder<>(
								1, 1, 1));
				mapBaseTextureAtlas.load();
			} catch (Exception e) {
				Debug.e(e);
			}
			Log.e("", "mapBlockSize before " + mapBlockSize);
			// This field is static and shared, so it is reset before the pixel sizes are worked
			// out from it.
			mapBlockSize = 60;
			m_nMapRow = helper.getInt(2); // 地图行数,共有多少个块，各一个块的像素值
			m_nMapCol = helper.getInt(2); // 地图列数

			mapWidthBlocks = m_nMapCol;
			mapHeightBlocks = m_nMapRow;
			mapWidth = mapWidthBlocks * mapBlockSize;
			mapHeight = mapHeightBlocks * mapBlockSize;
			// Scales the whole map to a 180-pixel-wide minimap. For example, 20 columns give 1200
			// pixels and a scale of 0.15.
			SMALL_MAP_SCALE = 180.0f / mapWidth;

			helper.getInt(); // 起始查看地图时间

			// 地图信息
			m_abMapBg = new short[m_nMapRow * m_nMapCol]; // 地图信息背景
			m_abMapFg = new short[m_nMapRow * m_nMapCol]; // 地图信息前景
			m_abMapObj = new byte[m_nMapRow * m_nMapCol]; // 阻挡数据,OBJ
			m_abMapTrasBg = new byte[m_nMapRow * m_nMapCol]; // 半透数组，背景
			m_abMapTrasFg = new byte[m_nMapRow * m_nMapCol]; // 半透数组，前景
			
			// Up to five entries and five exits are kept. A slot holding -1 is unused.
			for(int nTmp = 0; nTmp < m_aiMapEntryRow.length; nTmp++){
				m_aiMapEntryRow[nTmp] = -1;
				m_aiMapEntryCol[nTmp] = -1;
				m_aiMapExitRow[nTmp] = -1;
				m_aiMapExitCol[nTmp] = -1;
			}
			
			int nStartCounter = 0;
			int nExitCounter = 0;
			
			int nBgBlockCnt = helper.getInt(); // 地图大小,
			
			// Reset on every parse, so the flag only reflects the current map.
			hasWholes = false;
			for (int nTmp = 0; nTmp < nBgBlockCnt; nTmp++) {

				m_abMapBg[nTmp] = (short) helper.getInt(2); // 地图信息背景
				m_abMapFg[nTmp] = (short) helper.getInt(2); // 地图信息前景
				m_abMapObj[nTmp] = helper.getByte(); // 阻挡数据,OBJ
				// In the first row, cells marked 0 or 6 become 2. The & 0xFF reads the byte as
				// unsigned.
				if(nTmp < mapWidthBlocks) // 第一行设置为可放炮台区域
				{
					if( (m_abMapObj[nTmp]&0xFF) == 0 || (m_abMapObj[nTmp]&0xFF) == 6)
						m_abMapObj[nTmp] = 2;
				}
				
				m_abMapTrasBg[nTmp] = helper.getByte(); // 半透数组，背景
				m_abMapTrasFg[nTmp] = helper.getByte(); // 半透数组，前景
				
				if((m_abMapObj[nTmp]&0xFF) == 4)
				{
					// With 20 columns, cell 45 is row 2, column 5.
					m_aiMapEntryRow[nStartCounter] = nTmp / m_nMapCol;
					m_aiMapEntryCol[nStartCounter] = nTmp % m_nMapCol;
					nStartCounter += 1;
				}
				
				if((m_abMapObj[nTmp]&0xFF) == 5)
				{
					m_aiMapExitRow[nExitCounter] = nTmp / m_nMapCol;
					m_aiMapExitCol[nExitCounter] = nTmp % m_nMapCol;
					nExitCounter += 1;
				}
				
				if((m_abMapObj[nTmp]&0xFF) == 11)
				{
					// Kind 0 is placed at the cell's top-left pixel: column * 60 and row * 60.
					NeutralBuilding item = new NeutralBuilding(0, (nTmp % m_nMapCol) * mapBlockSize, (nTmp / m_nMapCol) * mapBlockSize);
					healingBuildingList.add(item);
					
					AnimatedSprite iconSprite = new AnimatedSprite(0, 0, hospitalIconTextureRegion, engine.getVertexBufferObjectManager());
					attachChild(iconSprite);
					
					Sprite radiusSprite = new Sprite(0, 0, healingCircleTextureRegion, engine.getVertexBufferObjectManager());
					attachChild(radiusSprite);

					item.setIconAndRadiusImg(iconSprite, radiusSprite);
				}

				if((m_abMapObj[nTmp]&0xFF) == 12)
				{
					// Kind 1 goes into the same list as kind 0 but shows the factory icon.
					NeutralBuilding item = new NeutralBuilding(1, (nTmp % m_nMapCol) * mapBlockSize, (nTmp / m_nMapCol) * mapBlockSize);
					healingBuildingList.add(item);
					
					AnimatedSprite iconSprite = new AnimatedSprite(0, 0, factoryIconTextureRegion, engine.getVertexBufferObjectManager());
					attachChild(iconSprite);
					
					Sprite radiusSprite = new Sprite(0, 0, healingCircleTextureRegion, engine.getVertexBufferObjectManager());
					attachChild(radiusSprite);

					item.setIconAndRadiusImg(iconSprite, radiusSprite);
				}
				
				if((m_abMapObj[nTmp]&0xFF) == 10){
					hasWholes = true;
				}
					
			}
			

			// 初始化部队插入对象
			nTroopCnt = helper.getByte(); // 部队数量
			
			m_aTroop = new Troop[nTroopCnt];

			for (int nTmp = 0; nTmp < nTroopCnt; nTmp++) {
				m_aTroop[nTmp] = new Troop(nTmp);
				m_aTroop[nTmp].loadFromBytes(helper);
				
				// Each troop adds exactly three resource ids, and duplicates are kept. Its soldier
				// ids index m_aSoldierType, which is why the soldier file must be parsed before
				// this loop.
				for (int k = 0; k < 3; k++) {
					int soldierId = m_aTroop[nTmp].m_nSoldierId[k];
					int soldierResID = m_aSoldierType[soldierId].m_nSoldierResId;
					currentSoldierResList.add(soldierResID);
				}
			}

			// 加载剧情
			StoryMgr.instance().parseStoryFiles(helper);
			
			return true;
		}
		return false;
	}
	
	/**
	 * If the tower file yields no bytes, the tower types stay as they were and false is returned.
	 */
	private boolean parseTowerFile(String sTowerFile) {
		int nTowerCnt;
		int i;
		byte[] abTower;
		CommandHelper helper;
		
		abTower = loadFile(sTowerFile);
		if (abTower != null) {

			helper = new CommandHelper(abTower);

			helper.getInt(4); // 文件版本
			helper.getByte(); // 地图编号

			nTowerCnt = helper.getByte(); // 可用防御塔数量：陆地；知道有多少个炮台可用
			m_aTowerType = new TowerType[nTowerCnt];

			for (i = 0; i < nTowerCnt; i++) {
				m_aTowerType[i] = new TowerType();
				m_aTowerType[i].loadFromBytes(helper);
				// The tech tree boost is applied once each time the tower file is loaded.
				m_aTowerType[i].increaseTowerPowerByTechnicalTree();
			}

			initTowerList();
			
			return true;
		}
		return false;
	}
	
	private boolean parseSoldierFile(String sSoldierFile) {
		byte[] abSoldier;
		CommandHelper helper;
		int i;
		
		abSoldier = loadFile(sSoldierFile);
		if (abSoldier != null) {

			helper = new CommandHelper(abSoldier);

			helper.getInt(); // 文件版本
			helper.getByte(); // 地图编号
			helper.getTDString();

			// Static and shared by every SoldierType user, and overwritten on each load.
			SoldierType.nSoldierCnt = helper.getByte(); // 士兵种类

			m_aSoldierType = new SoldierType[SoldierType.nSoldierCnt];

			for (i = 0; i < SoldierType.nSoldierCnt; i++) {
				m_aSoldierType[i] = new SoldierType();
				m_aSoldierType[i].loadFromBytes(helper);
				int resId = m_aSoldierType[i].m_nSoldierResId;
				// Index 0 of a ModelSize.soldiers row is the width and index 1 is the height. It
				// is looked up by resource id, not by soldier index.
				m_aSoldierType[i].realWidth = ModelSize.soldiers[resId][0];
				m_aSoldierType[i].realHeight = ModelSize.soldiers[resId][1];
			}

			return true;
		}
		return false;
	}
	
	/**
	 * Counts tower indices open in the current stage for each kind. Both counts run over the same
	 * tower array length.
	 */
	private void initTowerList() {
		this.availableLandTowerCount = 0;
		this.availableOceanTowerCount = 0;
		for (int i = 0; i < m_aTowerType.length; i++) {
			if(AppContext.getTowerOpen(
					AppContext.m_nCurrStage, 
					AppContext.TOWER_KIND_LAND, 
					i))
			{
				this.availableLandTowerCount++;
			}
		}

		for (int i = 0; i < m_aTowerType.length; i++) {
			if(AppContext.getTowerOpen(
					AppContext.m_nCurrStage, 
					AppContext.TOWER_KIND_OCEAN, 
					i))
			{
				this.availableOceanTowerCount++;
			}
		}
	}
	
}
