package com.velvalia.junhun.view;
import android.graphics.Typeface;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.model.SoundPlayingMgr;
import com.velvalia.junhun.tool.ChangableButtonSprite;
import com.velvalia.junhun.tool.MyScrollBar;
import com.velvalia.junhun.tool.TextAnimation;
import com.velvalia.selfupdate.SelfUpdateConfig;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * 主菜单界面
 */
public class MainMenuScene extends MyScene implements ScrollDetector.IScrollDetectorListener {
    /**
     * 相机
     */
    private Camera camera;
    /**
     * 背景
     */
    private MyHUD backgroundHUD;
    
    /**
     * 引擎
     */
    private Engine engine;
    
    // ===========================================================
    // 帮助与关于
    // ===========================================================
    /**
     * 帮助与关于的背景
     */
    private SmallScene helpAndAboutSmallScene;
    private BuildableBitmapTextureAtlas settingTextureAtlas;
    
    private TextureRegion commonBoardBg;
    
    /**
     * 帮助与关于的字
     */
    private Font helpAndAboutFont;
    /**
     * 帮助与关于的文字，动画效果
     */
    private TextAnimation helpAndAboutAnimation;
    /**
     * 帮助与关于滚动条
     */
    private MyScrollBar helpScrollingBar;
    
    /**
     * Builds the help and about panel. It reads camera, commonBoardBg and backgroundHUD, so those
     * must be set before this runs.
     */
    private void loadHelpAndAboutSmallScene(Engine engine) {
        // The small scene covers the whole camera view.
        this.helpAndAboutSmallScene = new SmallScene(0, 0, this.camera.getWidth(), this.camera.getHeight(), engine.getVertexBufferObjectManager());
        this.settingTextureAtlas = new BuildableBitmapTextureAtlas(engine.getTextureManager(), 350, 156, TextureOptions.BILINEAR);
       
        this.helpAndAboutFont = FontFactory.create(engine.getFontManager(), engine.getTextureManager(), 512, 512, TextureOptions.BILINEAR,
                Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 22f, -1);
        // The font has to be loaded before any text drawn with it can render.
        this.helpAndAboutFont.load();
        
        Sprite commonBg = new Sprite(37, 38, this.commonBoardBg, engine.getVertexBufferObjectManager());
         
        this.helpAndAboutSmallScene.attachChild(commonBg);
        
        String title = "帮助";
        String content = "1、问：游戏中如何进行操作？"
                                                                                +  "@@     答：操作帮助请进入游戏欧洲战场-波兰闪击战-简单模式。"
                                                                                + "@@2、问：游戏中共有几种防御塔？"
                                                                                +  "@@     答：共有12种防御塔，分别为机枪塔、平射炮、导弹塔、火焰塔、鱼雷舱、水雷塔、布雷器、雷达、"
                                                                                + "烟雾弹、防空炮、迫击炮、狙击塔。"
                                                                                + "@@3、问：防御塔有什么注意点?防御塔的攻击目标（海陆空）各不相同，建造位置（陆或海）也不同。"
                                                                                + "@@4、问：游戏中共有几种类型小兵？"
                                                                                + "@@     答：共有普通兵、医疗兵、隐形特种兵、装死特种兵、坦克、飞机、隐形飞机、船、潜艇等还有各兵种精英单位。"
                                                                                
                                                                                + "@@5、问：玩家军衔有多少级？分别需要多少荣誉值？"
                                                                                + "@@     答：共有13级。分别为（军衔-所需荣誉值）大兵-0、少尉-150、中尉-300、上尉-600、大尉-1500、"
                                                                                + "少校-2400、中校-3600、上校-5400、大校-9000、少将-13500、中将-27000、上将-42000、大将-大于90000"
                                                                                + "@@6、问：游戏中荣誉值的获得与什么有关系？@@     答：与关卡进度、关卡生命值、"
                                                                                + "军衔等级、剩余物资等有关。关卡越高，军衔等级越合适，主要是关卡损失血量越小，过关时剩余物资"
                                                                                + "越多获得荣誉值越高。另外每关任务奖励是荣誉值巨大的来源！"
                                                                                + "@@7、问：每关任务可以重复刷吗？@@     答：不能，只能完成一次！"
                                                                                + "@@8、问：科技树重要吗？@@     答：非常重要，科技树的合理利用，可以使战斗发生翻天覆地的变化，对荣誉值的获得也是很有帮助。"
                                 + "@@9、问：使用超级武器是不是很破坏游戏的策略性？@@     答：超级武器在整个策略体系中，可以说在战役中合理使用超级武器是必须的，合理的使用可以使整个战役更受玩家把握！"
                                                                                
                                 + "@@10、问：这个游戏后续有继续完善的计划吗？@@     答：第一版游戏还有很多不尽如人意的地方，所以更新完善是必须的！"
                                                                                + "@@11、问：他的开发团队靠谱吗？@@在这里，制作人：张三，策划：王五，孙六，开发：周七，"
                                                                                + "美术：吴八、郑九、冯十，测试：陈甲、褚乙、卫丙、蒋丁、沈戊、韩己等代表整个游戏制作团队，感谢广大玩家老爷对我们的支持！";
        
        // The version name is read at runtime, so the about text follows the installed build.
        content += "@@关于@业务名：军魂-王者归来"
                       + "@游戏类型：塔防@版本号:" + SelfUpdateConfig.getVerName(AppContext.getGameActivityInstace()) + " "
                       + "@公司名：示例企业"
                       + "@网址：www.studio.example"
                       + "@客服电话：400-000-0000 10000000000"
                       + "@@";
        
        // The text starts at (26, 50) inside the background and is 756 - 82 = 674 wide, so it runs
        // to x=700.
        this.helpAndAboutAnimation = new TextAnimation(engine, commonBg, 26, 50, this.helpAndAboutFont, 
                (title + "@@" + content), (756 - 82), 1, 1, 3000, 30, 0);
        this.helpAndAboutAnimation.show(true);
        
        this.helpScrollingBar = new MyScrollBar(engine, 280, 20);
        this.helpScrollingBar.setParent(commonBg);
        // x=703 puts the bar just right of the text column, which ends at 700.
        this.helpScrollingBar.setPosition(703, 70);
        
        this.helpScrollingBar.showScrollBar(0);
        
        this.backgroundHUD.attachChild(this.helpAndAboutSmallScene);
        // The panel is attached now and hidden straight away, so loading does not show it.
        this.helpAndAboutSmallScene.hideAllChildren(this.helpAndAboutSmallScene);
    }
    
    // ===========================================================
    // 设置
    // ===========================================================
    /**
     * 设置面板
     */
    private SmallScene settingSmallScene;
    /**
     * 音乐设置
     */
    private TextureRegion settingTitleMusicTextureRegion;
    /**
     * 音效设置
     */
    private TextureRegion settingTitleSoundTextureRegion;
    /**
     * 设置面板 - 音量控制条背景
     */
    private TextureRegion settingButtonSoundRectBgTextureRegion;
    /**
     * 设置面板 - 音量控制条
     */
    private TextureRegion settingButtonSoundControlTextureRegion;
    /**
     * 设置面板 - 音量矩形块
     */
    private TextureRegion settingButtonSoundRectTextureRegion;
    
    /**
     * 设置面板 - 声音开起
     */
    private TextureRegion settingSoundOnTextureRegion;
    /**
     * 设置面板 - 声音关闭
     */
    private TextureRegion settingSoundOffTextureRegion;
    
    /**
     * Builds the setting controls on the given board and attaches the board to settingSmallScene.
     * It needs engine, settingSmallScene and every setting region set first. Each call registers
     * new touch areas, so calling it twice leaves duplicate live controls.
     */
    private void createElementOnBoard(IEntity mainBoard) {
        this.settingSmallScene.attachChild(mainBoard);

        // This offset cancels the board's own position, so the background lands at (37, 38) in the
        // small scene, where the help panel places it. It holds only while the board's parent sits
        // at the origin.
        Sprite commonBg = new Sprite(-(mainBoard.getX() - 37), -(mainBoard.getY() - 38), this.commonBoardBg, this.engine.getVertexBufferObjectManager());
        
        mainBoard.attachChild(commonBg);
                
        Sprite titleMusic = new Sprite(53, 70, this.settingTitleMusicTextureRegion, this.engine.getVertexBufferObjectManager());
        mainBoard.attachChild(titleMusic);
        
        Sprite titleSound = new Sprite(53, 134, this.settingTitleSoundTextureRegion, this.engine.getVertexBufferObjectManager());
        mainBoard.attachChild(titleSound);
        
        final Sprite musicControl = new Sprite(0, 0 - this.settingButtonSoundRectBgTextureRegion.getHeight()/2.0f, 
                this.settingButtonSoundControlTextureRegion.deepCopy(), this.engine.getVertexBufferObjectManager());
        final Sprite musicRect = new Sprite(10, 7, this.settingButtonSoundRectTextureRegion.deepCopy(), this.engine.getVertexBufferObjectManager());
        float currentMusicVolume = SoundPlayingMgr.instance().getMusicVolume();
        // The knob starts at the stored volume times the travel. A travel of 160 at volume 0.25
        // puts it at x=40.
        musicControl.setX((this.settingButtonSoundRectBgTextureRegion.getWidth() - musicControl.getWidth()) * currentMusicVolume);
        musicRect.setWidth(musicControl.getX());
        
        final Sprite changeMusic = new Sprite(102, 65, this.settingButtonSoundRectBgTextureRegion.deepCopy(), this.engine.getVertexBufferObjectManager()){
            @Override
            public boolean contains(float pX, float pY) {
                // The track stays registered as a touch area while the panel is hidden. Reporting
                // no hit when invisible keeps a hidden track from changing the volume.
                if(!isVisible()){
                    return false;
                }
                return super.contains(pX, pY);
            }

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // Volume is the touch x over the knob's travel (track width minus knob width),
                // clamped to 0..1. With a 200-wide track and a 40-wide knob, touching at x=80
                // gives 80/160 = 0.5, and x=190 clamps to 1.
                float volume = pTouchAreaLocalX/(MainMenuScene.this.settingButtonSoundRectBgTextureRegion.getWidth() - musicControl.getWidth());
                if(volume < 0){
                    volume = 0;
                }else if(volume > 1){
                    volume = 1;
                }
                // The knob is moved by the same formula as the initial placement, so the knob and
                // the stored volume always agree.
                musicControl.setX((MainMenuScene.this.settingButtonSoundRectBgTextureRegion.getWidth() - musicControl.getWidth()) * volume);
                // The fill bar ends at the knob's left edge. For volume 0 its width is 0.
                musicRect.setWidth(musicControl.getX());
                
                // The same value is passed for both arguments.
                SoundPlayingMgr.instance().setMusicVolume(volume, volume);
                // Returning true consumes every touch on the track, including moves, so dragging
                // keeps updating the volume.
                return true;
            }
        };
        
        changeMusic.attachChild(musicRect);
        changeMusic.attachChild(musicControl);
        
        mainBoard.attachChild(changeMusic);
        // Without registration onAreaTouched never fires for this track.
        registerTouchArea(changeMusic);
        
        final Sprite soundControl = new Sprite(0, 0 - this.settingButtonSoundRectBgTextureRegion.getHeight()/2.0f, 
                this.settingButtonSoundControlTextureRegion.deepCopy(), this.engine.getVertexBufferObjectManager());
        final Sprite soundRect = new Sprite(10, 7, this.settingButtonSoundRectTextureRegion.deepCopy(), this.engine.getVertexBufferObjectManager());
        
        float currentSoundVolume = SoundPlayingMgr.instance().getSoundVolume();
        soundControl.setX((this.settingButtonSoundRectBgTextureRegion.getWidth() - soundControl.getWidth()) * currentSoundVolume);
        soundRect.setWidth(soundControl.getX());
        
        final Sprite changeSound = new Sprite(102, 129, this.settingButtonSoundRectBgTextureRegion.deepCopy(), this.engine.getVertexBufferObjectManager()){

            @Override
            public boolean contains(float pX, float pY) {
                if(!isVisible()){
                    return false;
                }
                
                return super.contains(pX, pY);
            }

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                float volume = pTouchAreaLocalX/(MainMenuScene.this.settingButtonSoundRectBgTextureRegion.getWidth() - soundControl.getWidth());
                if(volume < 0){
                    volume = 0;
                }else if(volume > 1){
                    volume = 1;
                }
                soundControl.setX((MainMenuScene.this.settingButtonSoundRectBgTextureRegion.getWidth() - soundControl.getWidth()) * volume);
                soundRect.setWidth(soundControl.getX());
                
                SoundPlayingMgr.instance().setSoundVolume(volume, volume);
                return true;
            }
        };
        
        changeSound.attachChild(soundRect);
        changeSound.attachChild(soundControl);
        
        mainBoard.attachChild(changeSound);
        registerTouchArea(changeSound);
        
        buttonSound = new ChangableButtonSprite(386, 129,
                new TiledTextureRegion(this.settingSoundOnTextureRegion.getTexture(), 
                new ITextureRegion[]{this.settingSoundOnTextureRegion.deepCopy(), this.settingSoundOffTextureRegion.deepCopy()}), 
                engine.getVertexBufferObjectManager(), new ButtonSprite.OnClickListener() {
            
            @Override
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
                    float pTouchAreaLocalY) {
                // Tile 0 is the "on" image and tile 1 is "off", following the region array order.
                // Sound is enabled exactly when tile 0 is showing at click time.
                int index = buttonSound.getTileIndex();
                boolean enable = index == 0;
                
                SoundPlayingMgr.instance().setSoundEnable(enable);
            }
        });
        
        // The two tiles give a valid index range of 0..1.
        buttonSound.setTileIndexMax(1);
        // The starting tile has to follow the same 0=on / 1=off order the click handler relies on.
        buttonSound.setCurrentTileIndex(SoundPlayingMgr.instance().isSoundEnable() ? 0 : 1);
        registerTouchArea(buttonSound);
        
        buttonMusic = new ChangableButtonSprite(386, 64, 
                new TiledTextureRegion(this.settingSoundOnTextureRegion.getTexture(), 
                new ITextureRegion[]{this.settingSoundOnTextureRegion.deepCopy(), this.settingSoundOffTextureRegion.deepCopy()}), 
                engine.getVertexBufferObjectManager(), new ButtonSprite.OnClickListener() {
            
            @Override
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
                    float pTouchAreaLocalY) {
                int index = buttonMusic.getTileIndex();
                boolean enable = index == 0;
                
                SoundPlayingMgr.instance().setMusicEnable(enable);
            }
        });
        
        buttonMusic.setTileIndexMax(1);
        buttonMusic.setCurrentTileIndex(SoundPlayingMgr.instance().isMusicEnable() ? 0 : 1);
        registerTouchArea(buttonMusic);
                
        mainBoard.attachChild(buttonSound);
        mainBoard.attachChild(buttonMusic);
    }
    
    /**
     * These fields are assigned in createElementOnBoard. The click listeners read them only on a
     * click, after assignment has finished.
     */
    private ChangableButtonSprite buttonSound;
    private ChangableButtonSprite buttonMusic;
}
