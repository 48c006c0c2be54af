/*
 * Builds and runs the in-game mission brief panel on an AndEngine scene: a board listing every
 * main, side and hard mission, a quote strip on the HUD chosen by the current stage, and buttons
 * that return to play. onLoadResources must run first: it loads the textures and fonts, builds the
 * board, the quote strip and one drawing node per mission, then hides everything. show refreshes
 * each node's completion label and resets its alpha, and onShow then fades the nodes in one after
 * another through chained alpha modifiers. Scene graph changes made from outside, such as swapping
 * the bottom button or replacing a label sprite, are queued on the engine's update thread.
 * onDestroy releases the textures, fonts, sprites and nodes.
 */
package com.velvalia.junhun.view;

import android.graphics.Typeface;
import android.util.Log;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.model.Mission;
import com.velvalia.junhun.tool.GameMenuSwitcher;
import com.velvalia.junhun.tool.MissionMgr;
import com.velvalia.junhun.tool.TextAnimation;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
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
import org.andengine.opengl.util.GLState;
import org.andengine.util.color.Color;
import org.andengine.util.debug.Debug;
import org.andengine.util.modifier.IModifier;

/**
 * The panel covers the full camera size and starts fully transparent; the visible parts hang off
 * mainBoard and the HUD.
 */
public class GameMenuMissionBrief extends MyGameMenu implements
		GameMenuCommonInterface {

	/**
	 * Missions in display order, main first, then side, then hard; a mission's position here
	 * becomes its node index and so its row on the board.
	 */
	private List<Mission> tempDisplayMissionList = new ArrayList<Mission>();
	/**
	 * One drawing node per entry in tempDisplayMissionList, in the same order.
	 */
	private List<MissionDrawingNode> drawingNodeList = new ArrayList<MissionDrawingNode>();

	// 名人语录的Y坐标
	final private static int FAMUS_PEOPLE_TALK_FIRST_LINE_Y = 5;
	/**
	 * The quote strip's first line sits at y 5 and every later line at y 25, except in the
	 * four-line case handled in createElementOnBoard.
	 */
	final private static int FAMUS_PEOPLE_TALK_SECOND_LINE_Y = 25;

	// 名人语录
	final private static String[][] FAMUS_PEOPLE_TALK = {
			{ "“作为一个军人，要受宣誓效忠的约束。”",
					"——龙德施泰特" }, //0
			{ "“一个人一辈子杀一个人是犯罪，一天之内杀十万人就是英雄。”",
					"——古德里安" }, //1
			{ "“我们没有时间俘虏你们”",
					"——曼施泰因" }, //2
			{ "“我没什么可以奉献，有的只是热血、辛劳、眼泪和汗水。”",
					"——丘吉尔" }, //3
			{ "“让我们勇敢地承担义务，以致英帝国和她的联邦在1000年后人们",
					"也可以这么说：这是他们最光辉的时刻。”",
					"——丘吉尔" }, //4
			{ "“如果你的照片不够好，那说明你离得不够近”",
					"——来自诺曼底登陆时唯一的战地摄影师罗伯特·卡帕" }, //5
			{ "“再往前走，你们会被包围的！”",
					"“我们是伞兵，就应该被包围.”",
					"——《兄弟连》" }, //6
			{ "“命运之钟已经敲响，强大的进攻部队冲向盟军。生死存亡在此一",
					"举，保卫祖国是每个军人的神圣职责。”",
					"——龙德施泰特" }, //7
			{ "“我们的斗争只可能有两种结果：要么敌人踏着我们的尸体过去，",
					"要么我们踏着敌人的尸体过去。”",
					"——希特勒" }, //8
			{ "“对于这个世界,你只是一名士兵,对于一位母亲,你是整个世界”",
					"——北非战役墓地,一位母亲写给她阵亡的儿子一封信中的一句话" }, //9
			{ "“只有流血才能使历史的车轮转动。”",
					"——墨索里尼" }, //10
			{ "“大众就像是个任我为所欲为的女人”",
					"——阿道夫·希特勒" }, //11
			{ "“你的荣誉叫做忠诚”",
					"——党卫军口号", "“劳动意味着自由”",
					"——奥斯维辛集中营标语" }, //12
			{ "“告诉元首我已尽力，告诉父亲我依然爱他！”",
					"——无名德军士兵" }, //13
			{ "“让我们祈祷:上帝与我们同在，天佑吾之战斗。”",
					"——蒙哥马利" }, //14
			{ "“我选择了军人做为一生的事业，我就立志要成为最好的军人。”",
					"——艾森豪威尔" }, //15
			{ "“无论发生任何事，法兰西的抵抗火焰不能熄灭，也决不会熄灭！”",
					"——戴高乐" }, //16
			{ "“进攻、进攻、再进攻！”",
					"——隆美尔" } //17
	};

	// 名人语录的坐标
	// -1表示宽度居中
	// -2表示左对齐
	// -3表示右对齐
	// 否则就是正常单独放置坐标
	final private static int[][] FAMUS_PEOPLE_TALK_COORDINATE = {
			{ -1, 406 },
			{ -1, 426 },
			{ -1, 426 },
			{ -1, 426 },
			{ -2, -2, 436 },
			{ -2, 93 },
			{ -1, -1, 413 },
			{ -2, -2, 413 },
			{ -2, -2, 444 },
			{ -1, -3 },
			{ -1, 426 },
			{ -1, 364 },
			{ 58, 305, 58, 305 },
			{ -1, 387 },
			{ -2, 426 },
			{ -1, 406 },
			{ -1, 442 },
			{ -1, 442 } };

	/**
	 * Top-left of the first mission row inside mainBoard; row n is placed at y = 71 + n * 68, so
	 * the third row (index 2) starts at y 207.
	 */
	private final int NODE_START_X = 53;
	private final int NODE_START_Y = 71;
	private final int NODE_COUNT = 3;

	/**
	 * One Text per line of the current stage's quote, all attached to famusPeopleFamusTalkBoard.
	 */
	private Text[] texts;

	private BuildableBitmapTextureAtlas gameMenuAtlas;

	/**
	 * setShowMissionBoardButtonType keeps these two opposite to each other; they record which of
	 * the two bottom buttons is attached.
	 */
	private boolean isShowMissionTaken;
	private boolean isShowMissionBackToBattle;

	/**
	 * Both bottom buttons sit at the same spot (195, 313) on mainBoard, so only one of them is
	 * kept attached at a time.
	 */
	private ButtonSprite missionBackToBattle;

	private Font descFont;
	private Font rewardFont;
	private Font famusTalkFont;

	private Engine engine;
	private Camera camera;
	private Scene parent;

	private TextureRegion gameMenuBoardteTextureRegion;
	private TextureRegion missionTitleTextureRegion;
	private TextureRegion missionBackToBattleTextureRegion;
	private TextureRegion missionBackToBattlePressTextureRegion;
	private TextureRegion missionMainTextureRegion;
	private TextureRegion missionSideTextureRegion;
	private TextureRegion missionHardTextureRegion;
	private TextureRegion missionCompleteTextureRegion;
	private TextureRegion missionNotCompleteTextureRegion;

	private TextureRegion missionTakenTextureRegion;
	private TextureRegion missionTakenPressTextureRegion;

	private TextureRegion missionButtonVirtualCloseTextureRegion;

	private Sprite missionBoardTitle;
	private ButtonSprite missionTaken;

	/**
	 * A semi-transparent black strip, 592 by 50, on the HUD that carries the quote lines; it stays
	 * hidden until openFamusPeopleTalk.
	 */
	private Rectangle famusPeopleFamusTalkBoard;

	/**
	 * Attaches itself to parent at once and starts at alpha 0; nothing is drawn until
	 * onLoadResources creates the children.
	 */
	public GameMenuMissionBrief(Engine engine, Camera camera, Scene parent) {
		super(0, 0, camera.getWidth(), camera.getHeight(), engine
				.getVertexBufferObjectManager());
		this.engine = engine;
		this.camera = camera;
		this.parent = parent;

		parent.attachChild(this);
		this.setAlpha(0.0f);

	}

	@Override
	public boolean isNeedChangeAlpha() {
		return false;
	}

	/**
	 * Fades the board, its title and both bottom buttons together to pAlpha; the mission nodes are
	 * left to their own animation.
	 */
	@Override
	public void showSpecialItem(float pAlpha) {
		mainBoard.setAlpha(pAlpha);
		missionBoardTitle.setAlpha(pAlpha);
		missionTaken.setAlpha(pAlpha);
		missionBackToBattle.setAlpha(pAlpha);
	}

	/**
	 * Refreshes the nodes before making the tree visible, so each node is already at alpha 0 when
	 * it appears and waits for onShow to fade it in.
	 */
	@Override
	public void show() {
		super.show();
		updateDrawingNode();
		this.setZIndex(10);
		this.setVisible(true);
		setChildVisible(this, true);
	}

	@Override
	public void onShow() {
		showNodeAnimation();
	}

	/**
	 * Applies full alpha to mainBoard and all its descendants except Rectangles, so the node
	 * boards keep the alpha used by their own animation.
	 */
	public void showAlpha() {
		setAllAlpha(mainBoard, 1.0f);
	}

	/**
	 * 所有节点先隐藏，再从第一个开始逐个渐显
	 */
	private void showNodeAnimation() {
		// Stops any fade still running from an earlier show and zeroes every node, so a second
		// show restarts the sequence from the first row.
		for (int i = 0; i < drawingNodeList.size(); i++) {
			drawingNodeList.get(i).board.clearEntityModifiers();
			drawingNodeList.get(i).hideAlpha();
		}

		showNodeAniamtionPerNode(0);
	}
	
	/**
	 * Fades the board of node index from 0 to 1 in half a second. The board draws nothing itself,
	 * so its alpha only carries the animation value. Each frame, the listener copies that alpha
	 * onto the node's children. When the fade ends, the listener starts the next index, so with
	 * three nodes the rows begin at 0, 0.5 and 1 second, and the chain stops after the last one.
	 */
	private void showNodeAniamtionPerNode(final int index) {
		AlphaModifier am = new AlphaModifier(0.5f, 0.0f, 1.0f,
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {

					}

					// 当前节点显示完后接着显示下一个节点
					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						if (index < drawingNodeList.size() - 1) {
							showNodeAniamtionPerNode(index + 1);
						}
					}

					@Override
					public void onManagedUpdate(IModifier<IEntity> pModifier,
							IEntity pItem) {
						drawingNodeList.get(index).setAlphaForAllChildWithoutRoot(drawingNodeList.get(index).board, pItem.getAlpha());
					}
				});
		// Removes the modifier from the board once it has finished, so repeated shows do not pile
		// up spent modifiers.
		am.setAutoUnregisterWhenFinished(true);
		drawingNodeList.get(index).board.registerEntityModifier(am);
	}

	@Override
	public void hide() {
		// Besides the panel's own tree, this also hides the quote strip, which lives on the HUD
		// rather than under this panel, and both bottom buttons.
		super.hide();
		this.setVisible(false);
		setChildVisible(this, false);

		if (famusPeopleFamusTalkBoard != null) {
			famusPeopleFamusTalkBoard.setVisible(false);
		}
		
		missionTaken.setVisible(false);
		missionBackToBattle.setVisible(false);
	}
	
	@Override
	public void setAllAlpha(IEntity parent, float pAlpha) {
		// Rectangles, such as the node boards, keep their own alpha, but their children are still
		// visited, so the text and sprites under a node board are set to pAlpha.
		boolean isSkip = parent instanceof Rectangle;
		if (!isSkip) {
			parent.setAlpha(pAlpha);
		}

		if (parent.getChildCount() != 0) {
			for (int i = 0; i < parent.getChildCount(); i++) {
				setAllAlpha(parent.getChildByIndex(i), pAlpha);
			}
		}
	}

	/*
	 * 初始化所有任务
	 */
	public void initMissionsInfo() {
		tempDisplayMissionList.clear();

		// 主线任务
		List<Mission> temp = MissionMgr.instance().getMainMissions();

		for (int j = 0; j < temp.size(); j++) {
			tempDisplayMissionList
					.add(temp.get(j));
		}
		
		// 支线任务
		temp = MissionMgr.instance().getSideMissions();
		
		for (int j = 0; j < temp.size(); j++) {
			tempDisplayMissionList
					.add(temp.get(j));
		}

		// 难度任务
		temp = MissionMgr.instance().getHardMissions();
		
		for (int j = 0; j < temp.size(); j++) {
			tempDisplayMissionList
					.add(temp.get(j));
		}
		
		// Each new node attaches itself to mainBoard, so mainBoard must already exist when this
		// runs.
		for (int i = 0; i < tempDisplayMissionList.size(); i++) {
			drawingNodeList.add(new MissionDrawingNode(tempDisplayMissionList.get(i), i));
		}
		
		updateDrawingNode();
	}

	/*
	 * 根据任务数据更新画面。
	 */
	private void updateDrawingNode() {
		// Puts each node in its row and queues a rebuild of its completion label from the
		// mission's current state. It then cancels any running fade and sets the node to alpha 0,
		// ready for showNodeAnimation.
		for (int i = 0; i < drawingNodeList.size(); i++) {
			drawingNodeList.get(i).setPosition(NODE_START_X, NODE_START_Y);
			drawingNodeList.get(i).updateNode();
			drawingNodeList.get(i).board.clearEntityModifiers();
			drawingNodeList.get(i).hideAlpha();
		}
	}

	/**
	 * Recursively sets visibility on parent and every descendant. A ButtonSprite flagged to always
	 * keep a touch area gets pVisible through setShow, but its own visible flag is forced to
	 * false, so it is never drawn itself.
	 */
	private void setChildVisible(IEntity parent, boolean pVisible) {
		parent.setVisible(pVisible);

		if (parent instanceof ButtonSprite) {
			if (((ButtonSprite) parent).isAlwaysHasTouchArea()) {
				((ButtonSprite) parent).setShow(pVisible);
				((ButtonSprite) parent).setVisible(false);
			}
		}

		if (parent.getChildCount() != 0) {
			for (int i = 0; i < parent.getChildCount(); i++) {
				setChildVisible(parent.getChildByIndex(i), pVisible);
			}
		}
	}

	/**
	 * Releases the textures, sprites, fonts and nodes and nulls the references. The whole body is
	 * one try block, so the first exception logs a single message and leaves the later releases
	 * undone.
	 */
	public void onDestroy() {
		try {
			missionTakenTextureRegion = null;
			missionTakenPressTextureRegion = null;

			missionBackToBattleTextureRegion = null;
			missionBackToBattlePressTextureRegion = null;

			if (missionBackToBattle != null) {
				missionBackToBattle.dispose();
				missionBackToBattle = null;
			}

			if (missionTaken != null) {
				missionTaken.dispose();
				missionTaken = null;
			}

			// Clearing the sources and unloading frees the atlas texture that every region above
			// was cut from.
			if (gameMenuAtlas != null) {
				gameMenuAtlas.clearTextureAtlasSources();
				gameMenuAtlas.unload();
				gameMenuAtlas = null;
			}

			mainBoard.dispose();
			mainBoard = null;

			gameMenuBoardteTextureRegion = null;

			missionMainTextureRegion = null;
			missionSideTextureRegion = null;
			missionHardTextureRegion = null;
			missionCompleteTextureRegion = null;
			missionNotCompleteTextureRegion = null;

			if (famusPeopleFamusTalkBoard != null) {
				famusPeopleFamusTalkBoard.dispose();
				famusPeopleFamusTalkBoard = null;
			}

			if (tempDisplayMissionList != null) {
				tempDisplayMissionList.clear();
				tempDisplayMissionList = null;
			}

			// Each node disposes its own board, sprites and text animations before the list is
			// dropped.
			if (drawingNodeList != null) {
				for (int i = 0; i < drawingNodeList.size(); i++) {
					drawingNodeList.get(i).onDestroy();
				}
				
				drawingNodeList.clear();
				drawingNodeList = null;
			}

			if (texts != null) {
				for (int i = 0; i < texts.length; i++) {
					texts[i].dispose();
				}
				texts = null;
			}

			descFont.unload();
			descFont = null;
			rewardFont.unload();
			rewardFont = null;
			famusTalkFont.unload();
			famusTalkFont = null;
		} catch (Exception e) {
			Log.e(getClass().getName(), "Release resources error...");
		}
	}

	/**
	 * Every region below must be created before the atlas is built. The asset base path is
	 * switched from game/ to item/ midway, so the last four images are read from the item folder.
	 */
	public void onLoadResources() {
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("game/");

		gameMenuAtlas = new BuildableBitmapTextureAtlas(
				engine.getTextureManager(), 800, 800, TextureOptions.BILINEAR);

		gameMenuBoardteTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(), "game_common_board.png");

		missionMainTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(), "mission_type_main.png");

		missionSideTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(), "mission_type_side.png");

		missionHardTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(), "mission_type_hard.png");

		missionCompleteTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(), "mission_complete.png");

		missionNotCompleteTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(), "mission_not_complete.png");

		missionButtonVirtualCloseTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(),
						"game_menu_button_close.png");

		missionTitleTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(),
						"mission_title_renwutishi.png");

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("item/");

		missionTakenTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(), "mission_taken.png");

		missionTakenPressTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(), "mission_taken_press.png");

		missionBackToBattleTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(), "back_to_battle.png");

		missionBackToBattlePressTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(gameMenuAtlas, AppContext
						.getGameActivityInstace(), "back_to_battle_press.png");

		// The builder packs all regions into the 800 by 800 atlas with all three margins set to
		// one pixel; if build throws, the exception is logged and load is skipped.
		try {
			gameMenuAtlas
					.build(new BlackPawnTextureAtlasBuilder<>(
							1, 1, 1));
			gameMenuAtlas.load();
		} catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			Debug.e(e);
		}

		// descFont serves mission descriptions, rewardFont the reward figures and famusTalkFont
		// the quote lines; each must be loaded before a Text or TextAnimation uses it.
		descFont = FontFactory.create(engine.getFontManager(), engine
				.getTextureManager(), 256, 128, TextureOptions.BILINEAR,
				Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 18,
				0xFFDDEBAE);
		descFont.load();

		rewardFont = FontFactory.create(engine.getFontManager(), engine
				.getTextureManager(), 128, 128, TextureOptions.BILINEAR,
				Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 18,
				0xFFFFD800);
		rewardFont.load();

		famusTalkFont = FontFactory.create(engine.getFontManager(), engine
				.getTextureManager(), 256, 128, TextureOptions.BILINEAR,
				Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 18,
				0xFFFFFFFF);
		famusTalkFont.load();

		// The order matters: createElementOnBoard needs the regions and famusTalkFont, and
		// initMissionsInfo needs mainBoard and the node fonts. hide runs last so the newly built
		// panel starts hidden.
		createElementOnBoard();

		initMissionsInfo();

		hide();
		
		AppContext.getGameActivityInstace().gameScene.getHUD().protectTouchAreaAndAllChild(this);

	}

	/**
	 * Only shows the strip; hide is what hides it again.
	 */
	public void openFamusPeopleTalk() {
		famusPeopleFamusTalkBoard.setVisible(true);
	}

	/**
	 * Builds mainBoard, its title, the HUD quote strip and three buttons. The two bottom buttons
	 * and the close button all call proceedOnClickResumeGame, and each is registered as a touch
	 * area on parent.
	 */
	private void createElementOnBoard() {
		mainBoard = new Sprite(14, 51, gameMenuBoardteTextureRegion,
				getVertexBufferObjectManager());
		attachChild(mainBoard);

		missionBoardTitle = new Sprite(98, 21, missionTitleTextureRegion,
				getVertexBufferObjectManager());
		mainBoard.attachChild(missionBoardTitle);

		famusPeopleFamusTalkBoard = new Rectangle(0, 0, 592, 50,
				engine.getVertexBufferObjectManager());
		famusPeopleFamusTalkBoard.setColor(Color.BLACK);
		famusPeopleFamusTalkBoard.setAlpha(0.7f);
		famusPeopleFamusTalkBoard.setVisible(false);
		// Integer.MAX_VALUE as the z index puts the strip in front of the other HUD children
		// whenever they are sorted.
		famusPeopleFamusTalkBoard.setZIndex(Integer.MAX_VALUE);
		
		AppContext.getGameActivityInstace().gameScene.getHUD().attachChild(famusPeopleFamusTalkBoard);

		// 显示名人名言
		texts = new Text[FAMUS_PEOPLE_TALK_COORDINATE[AppContext.m_nCurrStage].length];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = new Text(0, 0, famusTalkFont,
					FAMUS_PEOPLE_TALK[AppContext.m_nCurrStage][i], engine
							.getVertexBufferObjectManager());
			float coorY = (i == 0 ? FAMUS_PEOPLE_TALK_FIRST_LINE_Y
					: FAMUS_PEOPLE_TALK_SECOND_LINE_Y);

			// 如果本次有4行台词, 那么就把第二行台词向上提一点
			if (texts.length == 4 && i == 1) {
				coorY = FAMUS_PEOPLE_TALK_FIRST_LINE_Y;
			}

			texts[i].setY(coorY);

			// 特殊坐标用负值代表
			switch (FAMUS_PEOPLE_TALK_COORDINATE[AppContext.m_nCurrStage][i]) {
			case -1:
				texts[i].setX(296 - (texts[i].getWidth() / 2));
				break;
			case -2:
				texts[i].setX(20);
				break;
			case -3:
				texts[i].setX(572 - texts[i].getWidth());
				break;
			default:
				texts[i]
						.setX(FAMUS_PEOPLE_TALK_COORDINATE[AppContext.m_nCurrStage][i]);
				break;
			}

			famusPeopleFamusTalkBoard.attachChild(texts[i]);
		}

		// Shares its spot with missionBackToBattle and starts hidden;
		// setShowMissionBoardButtonType decides which of the two stays attached.
		missionTaken = new ButtonSprite(195, 313,
				missionTakenTextureRegion, missionTakenPressTextureRegion,
				engine.getVertexBufferObjectManager());
		missionTaken
				.setOnClickListener(new ButtonSprite.OnClickListener() {
					public void onClick(ButtonSprite pButtonSprite,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						proceedOnClickResumeGame();
					}
				});
		missionTaken.setVisible(false);
		mainBoard.attachChild(missionTaken);
		parent.registerTouchArea(missionTaken);
		AppContext.getGameActivityInstace().gameScene.getHUD().protectTouchArea(missionTaken);

		missionBackToBattle = new ButtonSprite(195, 313,
				missionBackToBattleTextureRegion,
				missionBackToBattlePressTextureRegion, engine
						.getVertexBufferObjectManager());
		missionBackToBattle
				.setOnClickListener(new ButtonSprite.OnClickListener() {
					public void onClick(ButtonSprite pButtonSprite,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						proceedOnClickResumeGame();
					}
				});
		missionBackToBattle.setVisible(false);
		mainBoard.attachChild(missionBackToBattle);
		parent.registerTouchArea(missionBackToBattle);
		AppContext.getGameActivityInstace().gameScene.getHUD().protectTouchArea(missionBackToBattle);

		// The close button sits 90 pixels left of mainBoard's right edge, at the top. Because it
		// is marked always-has-touch-area, setChildVisible always leaves its visible flag false,
		// while it stays registered as a touch area.
		ButtonSprite buttonResumeGame = new ButtonSprite(mainBoard.getWidth()
				- 90f, 0, missionButtonVirtualCloseTextureRegion,
				getVertexBufferObjectManager(), new ButtonSprite.OnClickListener() {
					public void onClick(ButtonSprite pButtonSprite,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						proceedOnClickResumeGame();
					}
				});
		buttonResumeGame.setAlwaysHasTouchArea(true);
		buttonResumeGame.setVisible(false);
		mainBoard.attachChild(buttonResumeGame);
		parent.registerTouchArea(buttonResumeGame);
		AppContext.getGameActivityInstace().gameScene.getHUD().protectTouchArea(buttonResumeGame);
	}

	/**
	 * 设置该面板的按钮类型（是否已接任务）
	 * 
	 * @param isTakenMission 为true时显示接受任务按钮，否则显示返回战斗按钮
	 */
	public void setShowMissionBoardButtonType(final boolean isTakenMission) {
		// Runs on the update thread so that detaching and attaching never happen while the engine
		// walks the scene graph. Passing true leaves missionTaken attached and detaches
		// missionBackToBattle; false does the opposite. A button is re-attached only when it has
		// no parent, so repeated calls with the same value do not attach it twice.
		engine.runOnUpdateThread(new Runnable() {
			public void run() {
				isShowMissionTaken = isTakenMission;
				isShowMissionBackToBattle = !isTakenMission;

				if (!isShowMissionTaken) {
					missionTaken.detachSelf();

					if (missionBackToBattle.getParent() == null) {
						mainBoard.attachChild(missionBackToBattle);
						// The brief may already be on show (after a win it is shown before this
						// runs), so the button takes the board's visibility.
						missionBackToBattle.setVisible(mainBoard.isVisible());
					}
				}

				if (!isShowMissionBackToBattle) {
					missionBackToBattle.detachSelf();

					if (missionTaken.getParent() == null) {
						mainBoard.attachChild(missionTaken);
					}
				}
			}
		});
	}

	/**
	 * Leaves this menu through the menu switcher, then opens the win board if the game scene
	 * reports a win.
	 */
	private void proceedOnClickResumeGame() {
		GameMenuSwitcher.instance().back();

		if (AppContext.getGameActivityInstace().gameScene.isWin()) {
			AppContext.getGameActivityInstace().gameScene.openGameWinBoard();
		}
	}

	/**
	 * While hidden, the panel claims no point, so its touch handling cannot swallow taps meant for
	 * the game.
	 */
	@Override
	public boolean contains(float pX, float pY) {
		return isVisible() ? super.contains(pX, pY) : false;
	}

	/**
	 * Marks every touch inside the visible panel as handled.
	 */
	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY) {
		return true;
	}
	
	/**
	 * One row of the board for a single mission: an invisible rectangle carrying a category label,
	 * a completion label and three text animations for the description and rewards.
	 */
	class MissionDrawingNode {
		final int WIDTH = 454;
		final int HEIGHT = 68;
	
		Rectangle board;
		Sprite title;
		Sprite state;
	
		TextureRegion stateTextureRegion;
		TextureRegion titleTextureRegion;
	
		final float DESC_START_X = 44;
		final float DESC_START_Y = 37;
		TextAnimation descAnimation;
		final float REWARD_HONORS_START_X = 231;
		final float REWARD_HONORS_START_Y = 13;
		TextAnimation rewardHonorsAnimation;
		final float REWARD_TECHS_START_X = 371;
		final float REWARD_TECHS_START_Y = 13;
		TextAnimation rewardTechsAnimation;
	
		final float TITLE_START_X = 5;
		final float TITLE_START_Y = 4;
		final float STATE_START_X = 129;
		final float STATE_START_Y = 11;
	
		Mission bindedMission;
		int index;
	
		/**
		 * The node builds its children and attaches its board to mainBoard, so mainBoard must
		 * exist first.
		 */
		public MissionDrawingNode(Mission mission, int index) {
			bindedMission = mission;
			this.index = index;
	
			createNode();
	
			mainBoard.attachChild(board);
		}
	
		private void createNode() {		
			// draw is overridden to do nothing, so the board is never filled; it serves only as a
			// positioned container and as the alpha carrier for the fade.
			board = new Rectangle(0, 0, WIDTH, HEIGHT, engine.getVertexBufferObjectManager()) {
				@Override
				protected void draw(GLState pGLState, Camera pCamera) {
					
				}
			};
	
			board.setAlpha(0.0f);
	
			// 头上的任务类型标签
			if (bindedMission.getTitle().equals("主线任务")) {
				titleTextureRegion = missionMainTextureRegion;
			} else if (bindedMission.getTitle().equals("支线任务")) {
				titleTextureRegion = missionSideTextureRegion;
			} else if (bindedMission.getTitle().equals("难度任务")) {
				titleTextureRegion = missionHardTextureRegion;
			}
	
			title = new Sprite(TITLE_START_X, TITLE_START_Y, titleTextureRegion,
					engine.getVertexBufferObjectManager());
			board.attachChild(title);
	
			// 完成情况标签
			if (bindedMission.getState() == 1) {
				stateTextureRegion = missionCompleteTextureRegion;
			} else {
				stateTextureRegion = missionNotCompleteTextureRegion;
			}
	
			state = new Sprite(STATE_START_X, STATE_START_Y,
					stateTextureRegion, engine.getVertexBufferObjectManager());
			board.attachChild(state);
	
			// The description is shown with a dash prefix, and the two reward texts join a fixed
			// label to the mission's honor and tech-point figures.
			descAnimation = new TextAnimation(engine, board, DESC_START_X,
					DESC_START_Y, descFont, "——" + bindedMission.getDesc(),
					417, 1f, 0, 100, 35, 0);
			rewardHonorsAnimation = new TextAnimation(engine, board,
					REWARD_HONORS_START_X, REWARD_HONORS_START_Y, rewardFont,
					"奖励： 荣誉+" + bindedMission.getRewardHonors(), 800, 0, 0,
					100, 35, 0);
			rewardTechsAnimation = new TextAnimation(engine, board,
					REWARD_TECHS_START_X, REWARD_TECHS_START_Y, rewardFont,
					"科技点+" + bindedMission.getRewardTechPoints(), 800, 0, 0,
					100, 35, 0);
	
			descAnimation.show(true);
			rewardHonorsAnimation.show(true);
			rewardTechsAnimation.show(true);
		}
	
		private void hideAlpha() {
			// Sets the board and all its descendants to alpha 0.
			setAlphaForAllChild(board, 0.0f);
		}
	
		private void setAlphaForAllChild(IEntity parent, float alpha) {
			parent.setAlpha(alpha);
	
			if (parent.getChildCount() != 0) {
				for (int i = 0; i < parent.getChildCount(); i++) {
					setAlphaForAllChild(parent.getChildByIndex(i), alpha);
				}
			}
		}
		
		/**
		 * Works like setAlphaForAllChild but leaves the board's own alpha alone, because during
		 * the fade the modifier owns that value.
		 */
		private void setAlphaForAllChildWithoutRoot(IEntity parent, float alpha) {
			if (parent.getChildCount() != 0) {
				for (int i = 0; i < parent.getChildCount(); i++) {
					setAlphaForAllChild(parent.getChildByIndex(i), alpha);
				}
			}
		}
	
		private void updateNode() {
			// Rebuilds the completion label from the mission's current state, and is queued on the
			// update thread because it detaches and disposes a live sprite. The new sprite starts
			// at alpha 0 because this runs after updateDrawingNode has already zeroed the node; a
			// new sprite would otherwise show at full alpha before the fade reaches it.
			engine.runOnUpdateThread(new Runnable() {
	
				@Override
				public void run() {
					state.detachSelf();
					state.dispose();
					
					if (bindedMission.getState() == 1) {
						stateTextureRegion = missionCompleteTextureRegion;
					} else {
						stateTextureRegion = missionNotCompleteTextureRegion;
					}
			
					state = new Sprite(STATE_START_X, STATE_START_Y,
							stateTextureRegion, engine.getVertexBufferObjectManager());
					board.attachChild(state);
					state.setAlpha(0.0f);
				}
				
			});
		}
	
		public void setPosition(float pX, float pY) {
			// x is the same for every row, while y is offset by index rows of HEIGHT; for example,
			// index 1 with pY 71 gives y 139.
			board.setX(pX);
			board.setY(index * HEIGHT + pY);
		}
	
		public void onDestroy() {
			// Disposes the sprites, then hides and releases each text animation; the textures
			// belong to the outer panel's atlas and are only dereferenced here.
			board.dispose();
			board = null;
	
			title.dispose();
			title = null;
	
			state.dispose();
			state = null;
	
			titleTextureRegion = null;
			stateTextureRegion = null;
	
			descAnimation.hide();
			descAnimation.release();
	
			rewardTechsAnimation.hide();
			rewardTechsAnimation.release();
	
			rewardHonorsAnimation.hide();
			rewardHonorsAnimation.release();
	
			bindedMission = null;
		}
	}

}
