/*
 * Shows a story screen: a picture fades in beside text that types out page by page, with a skip
 * button. A caller picks the story with setBattleFieldOrCombatIndex, which sets both the picture
 * asset name and the text index, and sets the exit action with setNextOperation. onLoadResource
 * then builds one texture atlas, the sprites, a font and the TextAnimation. onShow fades the
 * picture in and starts the text, and touches advance or finish it. onDestroy releases those
 * resources and re-arms loading, so the next onLoadResource rebuilds them for whatever story was
 * selected in between.
 */
package com.velvalia.junhun.view;

import android.graphics.Color;
import android.graphics.Typeface;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.tool.TextAnimation;
import com.velvalia.util.debug.JTLog;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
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
import org.andengine.util.modifier.IModifier;

public class StoryScene extends MyScene implements IOnSceneTouchListener {
	private final String TAG = "StoryScene";
	private Engine engine;
	private Camera camera;
	/**
	 * Gates onLoadResource so resources are built once per load/destroy cycle; cleared after a
	 * load pass even if the atlas build failed, set again by onDestroy.
	 */
	private boolean isNeedLoadRes = true;
	/**
	 * Static, so all instances share these texts; each constructor call replaces them through
	 * parseStoryFile.
	 */
	private static String[] storys;
	private static String[] battleFieldStorys;
	private static String splashStorys;
	private BuildableBitmapTextureAtlas storyTextureAtlas;
	private TextureRegion storySkipTextureRegion;
	private TextureRegion storySkipTextTextureRegion;
	private Sprite storyPic;
	private TextureRegion storyPictureTextureRegion;
	private TextureRegion storyBackground;
	private ButtonSprite skip;
	private Font storyFont;
	/**
	 * Scene-coordinate layout: the text box spans x 439 to 739 and y 78 to 405, and the skip
	 * button sits just below it at (636, 407).
	 */
	private final int TEXT_START_X = 439;
	private final int TEXT_START_Y = 78;
	private final int TEXT_WIDTH = 300;
	private final int TEXT_HEIGHT = 327;
	private final int SKIP_BUTTON_START_X = 636;
	private final int SKIP_BUTTON_START_Y = 407;
	/**
	 * Declared as Object; onKeyBack only acts when it holds a Runnable.
	 */
	private Object nextOperation;
	/**
	 * Indexes storys or battleFieldStorys depending on the file name prefix, so it must be within
	 * that array's length when getCurrentStoryText runs.
	 */
	private int storyIndex;
	private TextAnimation storyAnimation;
	private String nextStoryFileName = "";

	/**
	 * Picks the text by the picture file's prefix. For example, "story_pic_3.png" yields
	 * storys[3], "battle_field_story_1.png" yields battleFieldStorys[1], and "splash_story.png" or
	 * any other name yields splashStorys.
	 */
	private String getCurrentStoryText() {
		return nextStoryFileName.startsWith("story") ? storys[storyIndex]
				: (nextStoryFileName.startsWith("battle") ? battleFieldStorys[storyIndex]
						: splashStorys);
	}

	public StoryScene(Camera camera) {
		super();
		this.camera = camera;
		this.isNeedLoadRes = true;
		// Fills the static text arrays before any load reads them through getCurrentStoryText.
		parseStoryFile();
		// The scene handles its own touches in onSceneTouchEvent to advance the text.
		setOnSceneTouchListener(this);
	}

	private void parseStoryFile() {
		storys = new String[] {
				"1939年9月1日凌晨，波兰战役爆发，德国军队利用夜幕的掩护，在2000多架飞机的掩护下，对波兰发动突然袭击，第二次世界大战全面爆发。当航空兵和装甲部队结合起来时，全世界第一次领教了法西斯“闪击战”的淫威！",
				"1939年9月，德军成功地利用“闪电战”战术一举将战线推到了华沙城下，17日，合围华沙的德军限令华沙当局在12小时内投降，但遭到华沙守军和居民的坚决拒绝。在敌对双方力量极端悬殊的情况下，华沙军民同侵略者展开了一场殊死的搏斗。除守城部队外，英勇的华沙工人也纷纷走上街头，筑街垒，挖堑壕，送弹药，积极投入战斗。在敌人的炮火下，当时的华沙城几乎成了一片废墟。但华沙军民毫不畏惧，直到9月28日，进行了20天的艰苦卓绝的战斗，用自己的鲜血谱写了一曲反法西斯的壮歌。",
				"波兰及周边国家沦陷后，德军开始将铁蹄踏向法国边境。在第一次世界大战后，法国军方开始研究如何防御德国和意大利入侵，并于1936年建成了一条长达700多公里，具有高度机械化和现代化的完美防御工事——“马其诺防线”，当时，这条固若金汤的钢铁防线据说能抵御一切正面进攻。可事实并非法国人想象的那样美好。1940年5月，德军机械化部队突袭比利时，翻越阿登山区，侵入法国，直接插到马其诺防线的背后，只派了很少的部队用来牵制马其诺防线上的法军，而此时，德军主力师团已兵临巴黎城下…",
				"在侵吞了波兰与法国大部分国土后，德军的脚步并没有丝毫地减慢，而是加紧了全面统一欧洲西线的步伐。此时，西线大部分的盟军事实上已经被包围在法国北部的佛兰德地区。1940年5月27日比利时军队投降，40万英法联军开始全部集中向敦刻尔克撤退，西面的英吉利海峡成为联军绝处逢生的惟一希望…",
				"在纳粹德国占领法国后，希特勒便着手对付欧洲北部的英国。诱英妥协失败，希特勒于1940年7月下达全面入侵英国的“海狮计划”。此次作战需要首先歼灭英国的空中力量，以保障登陆行动的顺利。为夺取制空权，把占有优势的英国海军赶出英吉利海峡，给入侵扫清道路，并迫使英国屈服。德国空军受命歼灭英国的空军，对英国本土进行了大规模的连续空袭。",
				"1944年6月6日，英国、美国、波兰、加拿大及自由法国共集结了多达288万人的部队，发动了人类战争史上最大规模的一次登陆战——诺曼底登陆。战役目的是横渡英吉利海峡，在法国北部夺取一个战略性登陆场，为开辟欧洲第二战场最终击败德国创造条件。诺曼底登陆意味着纳粹德国将陷入两面作战，从而减轻苏军的压力，协同苏军有利的攻克柏林，迫使法西斯德国提前无条件投降。",
				"1944年6月，盟军登陆诺曼底开辟第二战场后，为尽快击败纳粹德国，1944年7月25日，巴顿率领的盟军第3集团军率先冲出诺曼底地区，开始了在法兰西平原上对德军的大追击，为了从北面迂回齐格菲防线，直取德国鲁尔地区，一向以谨慎著称的英军蒙哥马利元帅提出了一个代号为“市场花园”的大胆而冒险的计划。这一行动旨在夺取跨越莱茵河、瓦尔河等河流上的一系列重要桥梁后，从荷兰直插德国腹地，争取在1944年圣诞前结束欧洲战场作战。",
				"1944年秋，美、英军逼近德国西部边境，多次进攻齐格菲防线受阻。希特勒决心在阿登地区美军薄弱防线上反攻，企图重占比利时的列日和安特卫普，切断美、英军补给线，围歼其主力，从而迫使英美与德国单独议和。此时，美军在阿登地区只部署了4个师，且无工事依托。。。",
				"1945年3月，德国法西斯已处在最终灭亡的前夕。除了日本，德国在世界上已没有任何盟国。面对国内经济完全破产、人民反战情绪日益高涨及军事上接连失败的严酷现实，德国法西斯政权已是四面楚歌，摇摇欲坠。3月底，苏军250万兵力已兵临柏林城下，德军此时虽然已成强弩之末，但希特勒仍然企图负隅顽抗。他集中了近100万兵力，组织起近20万人的守备队，在柏林以东设立了三道防线，并环绕柏林城筑起了三层防御圈，准备与苏军最后一搏…",
				"1940年6月10日，意大利王国站在纳粹德国一边向法国和英国宣战。以埃及为基地的英军被命令承担防御行动，但尽可能的不进行挑衅。然而，6月11日他们开始了一系列对意大利在利比亚的阵地的袭击。",
				"1940年9月，第一场攻势——入侵埃及——由驻在利比亚的意大利军队发动，对抗驻扎在中立国埃及的英联邦军队。1940年12月，意大利的攻势被阻止，英国发动反击。英国计划一个为期五天的袭击，不过随着初期的胜利不断地扩大，并最终取得了巨大的成功。",
				"1941年初，德国独裁者阿道夫·希特勒制定向日葵行动来回应意大利的失败。该行动部署新组建的德意志非洲军增援意大利人，以防止彻底失败。德军包括新到的军队以及更多的装备，还有一个具有超凡魅力的名将埃尔温·隆美尔将军。",
				"当隆美尔到达北非以后，至4月15日他的指挥作战迫使英军退至位于塞卢姆的边境，重新夺回了除托布鲁克之外的整个利比亚。德意联军在托布鲁克包围了英联邦军队，对抗持续了240天。德意联军被迫撤退，除了在巴比迪亚和塞卢姆的要塞以外，隆美尔于3至4月间得到的所有领土都被夺回。",
				"1942年2月至5月，战线于图博鲁格以西的加查拉一线稳定下来，双方都在准备一场攻势。隆美尔设法于1942年6月开始其攻势，在一场被称为“大锅炉”的漫长的装甲战之后，他在加查拉战役中击败了盟军并攻占了图博鲁格。奥金莱克撤掉了里奇并亲自指挥盟军，在第一次阿拉曼战役中将隆美尔阻止在距亚历山大仅仅70英里的阿拉曼一线。",
				"1942年7月，非洲装甲军团在埃尔温·隆美尔将军的率领下已经深入埃及，威胁着英联邦军队的重要的跨苏伊士运河补给线。在己方的补给线拉得太长且缺乏支援，而盟军的大批援军即将到来的情况下，隆美尔决定向盟军发起进攻，尽管当时他的部队还没有集结完毕。1942年8月30日，进攻阿拉穆·哈尔发的德军被打败，于是非洲军团开始准备迎击蒙哥马利派来反击的部队，第二次阿拉曼战役拉开了序幕。",
				"1942年夏，苏联对美国及英国施加压力，要求尽快在欧洲展开军事行动及开辟第二战场以减轻纳粹德国军队对苏联红军的压力，当美军名将赞同大锤行动——尽快在欧洲占领区登陆时，英军名将相信这类型行动将会导致灾难，因此建议以进攻法属北非来代替，以消灭在北非的轴心国军队、改善在地中海的制海权及为准备在1943年解放欧洲南部作准备美英计划击溃非洲的德意联军，夺取北非战略要地，进而从南翼威胁德国和意大利，遂决定在1942年秋季在北非实施代号为“火炬”的登陆战役。",
				"1942年初，整个印度洋中遍布着英国人的海军基地，只有马达加斯加岛上的迪耶果-苏瓦雷斯港还控制在维希法国的手中，日本似乎可以轻松地通过外交努力使听命于纳粹德国的这个法国政权轻易将此地的设施提供给日本联合舰队使用，这样日军就可以轻易地切断盟军在印度洋上的交通线。但当日本人还在权衡计划的可行性时，英国情报机构已经获知了日军的企图。为防止日本人捷足先登，英军抢先发起了代号\"装甲\"的马达加斯加登陆战。",
				"1943年3月底,盟军突破马雷特防线，直抵塞拉特角至昂菲达维尔一线。德意非洲集团军群企图依托朗斯托普峰和609高地等突尼斯沿海复杂地形,阻止盟军进攻。盟军第18集团军群决心以右翼第8集团军向泰克鲁那和昂菲达维尔实施佯攻,左翼美第2军向比塞大和马特尔方向实施助攻，中路英第1集团军向首府突尼斯实施主攻。"
		};
		battleFieldStorys = new String[] {
				"1938年9月30日，英、法与德、意召开慕尼黑会议，英法为了自己的利益，出卖捷克斯洛伐克，签订了“关于捷克斯洛伐克割让苏台德领土给德国的协定”，1939年8月23日苏联与纳粹德国在莫斯科签订的一份秘密协议“苏德互不侵犯条约”，1939年9月1日04：40，德军的军队闪击入侵波兰。英国和法国给予纳粹德国48小时限期撤出波兰领土。因为德国没有理会英法的警告，英国和法国在1939年9月3日向德国宣战，二战从此爆发。",
				"第二次世界大战北非战场上，轴心国司令埃尔温·隆美尔所指挥的非洲装甲军团与英国中东战场司令克劳德·奥金莱克所统领之英联邦军队在埃及阿拉曼进行之战役。战役以英军胜利告终，扭转了北非战争的格局，成为法西斯军队在北非覆灭的开端。" };
		splashStorys = "第二次世界大战（World War II，简称二战）。1939年9月1日—1945年8月15日，以德国、意大利、日本法西斯轴心国( 及芬兰、匈牙利、罗马尼亚等国）为一方，以反法西斯同盟和全世界反法西斯力量为另一方进行的第二次全球规模的战争。从欧洲到亚洲，从大西洋到太平洋，先后有61个国家和地区、20亿以上的人口被卷入战争，作战区域面积2200万平方千米。";
	}

	@Override
	public void onDestroyAuto() throws Exception {
		// Child removal is queued on the engine's update thread rather than done on the calling
		// thread; engine is only set by onLoadResource, so that must have run first.
		autoDestroyObj(this);
		engine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				detachChildren();
			}
		});
	}

	@Override
	public void onDestroy() throws Exception {
		// Stops this scene's managed updates, then waits 200 ms before the font, button, atlas,
		// picture and animation are released below.
		this.setIgnoreUpdate(true);
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		this.storyBackground = null;
		this.storySkipTextTextureRegion = null;
		if (this.storyFont != null) {
			this.storyFont.unload();
			this.storyFont = null;
		}
		
		if (this.skip != null) {
			this.skip.dispose();
			this.skip = null;
		}
		if (this.storyTextureAtlas != null) {
			this.storyTextureAtlas.clearTextureAtlasSources();
			this.storyTextureAtlas.unload();
			this.storyTextureAtlas = null;
		}
		
		this.storyPictureTextureRegion = null;
		if (this.storyPic != null) {
			this.storyPic.clearEntityModifiers();
			this.storyPic.dispose();
			this.storyPic = null;
		}
		
		// Index and exit action are reset, so a reused scene needs its setters called again before
		// the next load.
		this.storyIndex = 0;
		this.nextOperation = null;
		if (this.storyAnimation != null) {
			this.storyAnimation.release();
			this.storyAnimation = null;
		}
		// Makes the next onLoadResource rebuild everything for the newly selected story.
		isNeedLoadRes = true;
	}

	/**
	 * Exactly one ID must be -1 to pick a specific story. Battlefield 1 with combat -1 gives
	 * "battle_field_story_1.png" and index 1. Combat 5 with battlefield -1 gives "story_pic_5.png"
	 * and index 5. Both -1, or both set, gives the splash picture and text and leaves storyIndex
	 * unchanged.
	 */
	public void setBattleFieldOrCombatIndex(int battleFiledID, int combatID) {
		if ((combatID == -1) && (battleFiledID != -1)) {
			this.nextStoryFileName = "battle_field_story_"
					+ battleFiledID
					+ ".png";
			this.storyIndex = battleFiledID;
		} else if ((battleFiledID == -1) && (combatID != -1)) {
			this.nextStoryFileName = "story_pic_"
					+ combatID + ".png";
			this.storyIndex = combatID;
		} else {
			this.nextStoryFileName = "splash_story.png";

		}
	}

	@Override
	public void onLoadResource(Engine engine) {
		this.setIgnoreUpdate(false);
		this.engine = engine;
		// Centring the camera on half its size makes scene coordinates start at the screen's
		// top-left, matching the fixed layout constants. The HUD is cleared so nothing from a
		// previous scene overlays the story.
		camera.setCenter(camera.getWidth() / 2, camera.getHeight() / 2);
		this.camera.setHUD(null);
		if (isNeedLoadRes) {
			AppContext.getGameActivityInstace().setLoadingPercent(0.1f);
			// The base path is static factory state and applies to each later createFromAsset
			// call. All four regions are packed into this single 2048x1024 atlas.
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("story/");
			storyTextureAtlas = new BuildableBitmapTextureAtlas(
					engine.getTextureManager(), 2048, 1024,
					TextureOptions.BILINEAR);
			storyPictureTextureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(storyTextureAtlas,
							AppContext.getGameActivityInstace(),
							nextStoryFileName);
			storySkipTextureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(storyTextureAtlas,
							AppContext.getGameActivityInstace(), "skip.png");
			storySkipTextTextureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(storyTextureAtlas,
							AppContext.getGameActivityInstace(),
							"skip_button.png");
			
			// Switching the base path here leaves "loading/" in effect after this method returns.
			BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("loading/");
			storyBackground = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(storyTextureAtlas,
							AppContext.getGameActivityInstace(), "loading_border.png");
			
			try {
				// Packs the regions with 1-pixel border spacing, source spacing and padding, then
				// uploads the atlas. A packing failure is only logged and loading continues.
				this.storyTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(
						1, 1, 1));
				this.storyTextureAtlas.load();

			} catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
				JTLog.e(TAG, "Fatal error : " + e.getLocalizedMessage());
			}
			// Reports loading progress in three steps: 0.1, then 0.3 once textures are up, then
			// 1.0.
			AppContext.getGameActivityInstace().setLoadingPercent(0.3f);

			// Attached first, so it draws beneath every other child.
			Sprite background = new Sprite(0, 0, storyBackground,
					engine.getVertexBufferObjectManager());
			attachChild(background);
			
			storyPic = new Sprite(50, TEXT_START_Y, storyPictureTextureRegion,
					engine.getVertexBufferObjectManager());
			attachChild(storyPic);
			// Starts fully transparent so onShow can fade it in.
			storyPic.setAlpha(0f);

			AppContext.getGameActivityInstace().setLoadingPercent(1f);

			// The button image is hidden but keeps its touch area. A click runs onKeyBack, the
			// same exit path as the back key and as finishing the last page.
			skip = new ButtonSprite(SKIP_BUTTON_START_X, SKIP_BUTTON_START_Y,
					storySkipTextureRegion,
					engine.getVertexBufferObjectManager());
			skip.setAlwaysHasTouchArea(true);
			skip.setVisible(false);
			skip.setShow(true);
			skip.setOnClickListener(new ButtonSprite.OnClickListener() {

				@Override
				public void onClick(ButtonSprite pButtonSprite,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					onKeyBack();
				}
			});
			registerTouchArea(skip);
			// The label sits at a fixed offset inside the button: 636+27, 407+23 gives (663, 430).
			Sprite skipText = new Sprite(SKIP_BUTTON_START_X + 27,
					SKIP_BUTTON_START_Y + 23, storySkipTextTextureRegion,
					engine.getVertexBufferObjectManager());
			attachChild(skipText);
			// A 512x256 font texture for 24-point white text; it is loaded before the
			// TextAnimation that uses it is created.
			storyFont = FontFactory.create(engine.getFontManager(),
					engine.getTextureManager(), 512, 256,
					TextureOptions.BILINEAR,
					Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 24,
					Color.WHITE);
			storyFont.load();

			// The text is read here, so the story selection must be set before this load.
			storyAnimation = new TextAnimation(engine, this,
					TEXT_START_X, TEXT_START_Y, storyFont,
					getCurrentStoryText(), TEXT_WIDTH, 1f, 4f, TEXT_HEIGHT,
					25, 1);
			isNeedLoadRes = false;
			try {
				// Holds the loading thread for 300 ms after a fresh load before returning.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onShow() {

		// The picture fades from 0 to 1 over 0.6 s, and the text only starts typing once the fade
		// finishes. Both storyPic and storyAnimation come from onLoadResource, which must precede
		// this.
		IEntityModifier am = new AlphaModifier(0.6f, 0.0f, 1.0f,
				new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						storyAnimation.show();
					}

					@Override
					public void onManagedUpdate(
							IModifier<IEntity> pModifierInfo, IEntity pItem) {
					}

				});
		// Removes the modifier from the sprite once it has finished.
		am.setAutoUnregisterWhenFinished(true);
		storyPic.registerEntityModifier(am);
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onKeyBack() {
		// Does nothing unless a Runnable was set with setNextOperation.
		if (nextOperation instanceof Runnable) {
			((Runnable) nextOperation).run();
		}
	}

	public void setNextOperation(Object nextObj) {
		nextOperation = nextObj;
	}

	public void setStoryIndex(int storyIndex) {
		this.storyIndex = storyIndex;
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		// Acts only when the finger lifts. While a page is still typing, the first tap completes
		// it at once. Once it is paused between pages, a tap shows the next page, and after the
		// last page it exits through onKeyBack.
		if (pSceneTouchEvent.isActionUp()) {
			if (!storyAnimation.isPauseInMiddle()) {
				storyAnimation.setImmediately(true);
			} else {
				boolean hasNext = storyAnimation.showNextPhase();
				if (!hasNext) {
					onKeyBack();
				}
			}
		}
		// Returning false reports the touch as not consumed.
		return false;
	}
}
