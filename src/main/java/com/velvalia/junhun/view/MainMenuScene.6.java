package com.velvalia.junhun.view;
import com.velvalia.junhun.dialog.DialogMgr;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.main.UMengData;
import com.velvalia.junhun.tool.HonorMgr;
import com.velvalia.junhun.tool.SuperWeaponMgr;
import com.umeng.analytics.game.UMGameAgent;
import java.util.Random;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.util.debug.Debug;

public class MainMenuScene extends MyScene implements ScrollDetector.IScrollDetectorListener {
    private ButtonSprite reportSuggestion;
    private MyHUD backgroundHUD;
    private Camera camera;
    private BuildableBitmapTextureAtlas settingTextureAtlas;
    private SmallScene settingSmallScene;
    private TextureRegion settingSoundOnTextureRegion;
    private TextureRegion settingSoundOffTextureRegion;
    private TextureRegion settingButtonSoundControlTextureRegion;
    private TextureRegion reportSuggestionTextureRegion;
    private boolean isScrolling;
    private TextureRegion settingButtonSoundRectBgTextureRegion;
    private TextureRegion settingButtonSoundRectTextureRegion;
    private TextureRegion settingTitleMusicTextureRegion;
    private TextureRegion settingTitleSoundTextureRegion;

    /**
     * 领取随机礼包
     */
    private void takeRandomPresent(){
        String ppr[] = new String[]{
                "礼包领取成功！获得道具[超级武器-燃烧] x 1",
                "礼包领取成功！获得道具[超级武器-轰炸] x 1",
                "礼包领取成功！获得道具[超级武器-狙杀] x 1",
                "礼包领取成功！获得道具[超级武器-照明] x 1",
                "礼包领取成功！获得道具[超级武器-干扰] x 1",
                "礼包领取成功！获得道具荣誉值 x 100",
                "礼包领取成功！获得道具荣誉值 x 200",
                "礼包领取成功！获得道具荣誉值 x 500",

        };
        Random random = new Random();
        // nextInt(8) yields 0..7, one per entry of ppr; the bound, the ppr order and both switches
        // below must change together.
        int i = random.nextInt(8);

        UMGameAgent.pay(0, "present_taken", 1, 0, 30);
        switch (i) {
            case 0:
                SuperWeaponMgr.instance().burningCountChange(1);
                break;
            case 1:
                SuperWeaponMgr.instance().bomberCountChange(1);
                break;
            case 2:
                SuperWeaponMgr.instance().snipeCountChange(1);
                break;
            case 3:
                SuperWeaponMgr.instance().lightCountChange(1);
                break;
            case 4:
                SuperWeaponMgr.instance().waveCountChange(1);
                break;
            case 5:
                HonorMgr.instance().increaseHonor(100);
                break;
            case 6:
                HonorMgr.instance().increaseHonor(200);
                break;
            case 7:
                HonorMgr.instance().increaseHonor(500);
                break;
            default:
        }

        // Per-item analytics go only to the weapon rewards 0..4, indexing ITEM_WEAPONS_BY_PRESENT
        // 0..4; honor rewards 5..7 log only the generic present_taken event.
        switch (i){
            case 0:
                UMGameAgent.pay(0, UMengData.ITEM_WEAPONS_BY_PRESENT[0], 1, 0, 30);
                break;
            case 1:
                UMGameAgent.pay(0, UMengData.ITEM_WEAPONS_BY_PRESENT[1], 1, 0, 30);
                break;
            case 2:
                UMGameAgent.pay(0, UMengData.ITEM_WEAPONS_BY_PRESENT[2], 1, 0, 30);
                break;
            case 3:
                UMGameAgent.pay(0, UMengData.ITEM_WEAPONS_BY_PRESENT[3], 1, 0, 30);
                break;
            case 4:
                UMGameAgent.pay(0, UMengData.ITEM_WEAPONS_BY_PRESENT[4], 1, 0, 30);
                break;

        }


        // The dialog text is picked by the same index, so ppr[i] must describe what the first
        // switch granted.
        DialogMgr.instance().showInfoDialog(backgroundHUD, ppr[i]);

        // Refreshes run after the grant so the shown honor and rank include the reward.
        refreshHonor();
        refreshRank();
        selectionRefresh(false);
    }

    /*设置场景 --------------------------------*/
    private void loadSettingSmallScene(final Engine engine) {
        // Covers the whole camera, so the board can be centered against the screen size.
        this.settingSmallScene = new SmallScene(0, 0, this.camera.getWidth(), this.camera.getHeight(), engine.getVertexBufferObjectManager());
        this.settingTextureAtlas = new BuildableBitmapTextureAtlas(engine.getTextureManager(), 350, 156, TextureOptions.BILINEAR);
        // This base path is global to the factory, so every createFromAsset call after it resolves
        // under "item/" until something resets it.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("item/");

        this.settingSoundOnTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.settingTextureAtlas, AppContext.getGameActivityInstace(), "button_sound_open.png");
        this.settingSoundOffTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.settingTextureAtlas, AppContext.getGameActivityInstace(), "button_sound_close.png");
        this.settingTitleMusicTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.settingTextureAtlas, AppContext.getGameActivityInstace(), "title_music.png");
        this.settingTitleSoundTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.settingTextureAtlas, AppContext.getGameActivityInstace(), "title_sound.png");

        this.settingButtonSoundRectTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.settingTextureAtlas, AppContext.getGameActivityInstace(), "sound_rect.png");
        this.settingButtonSoundRectBgTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.settingTextureAtlas, AppContext.getGameActivityInstace(), "sound_rect_bg.png");
        this.settingButtonSoundControlTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.settingTextureAtlas, AppContext.getGameActivityInstace(), "button_sound_control.png");

        try {
            // Regions from createFromAsset hold no usable texture coordinates until build packs
            // them with 1-pixel border, spacing and padding. If the seven images don't fit in
            // 350x156, the exception is only logged and the regions stay unpacked.
            this.settingTextureAtlas.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BuildableBitmapTextureAtlas>(1, 1, 1));
            // Uploading is only meaningful after a successful build.
            this.settingTextureAtlas.load();
        } catch (ITextureAtlasBuilder.TextureAtlasBuilderException textureAtlasBuilderException) {
            Debug.e(textureAtlasBuilderException);
        }

        // 板子 ------------------------
        final Rectangle board = new Rectangle(0, 0, 475f, 287f, engine.getVertexBufferObjectManager());
        // Centers the board in the small scene; with an 800-wide scene, x = 400 - 237.5 = 162.5.
        board.setX(this.settingSmallScene.getWidth() / 2f - board.getWidth() / 2f);
        board.setY(this.settingSmallScene.getHeight() / 2f - board.getHeight() / 2f);
        // Only the rectangle's own fill is hidden; it still serves as the parent that positions
        // the setting elements.
        board.setAlpha(0);

        // 设置的元素 -----------------------
        this.createElementOnBoard(board);

        // 留下评论建议 ----------
        this.reportSuggestion = new ButtonSprite(426, 250, this.reportSuggestionTextureRegion, engine.getVertexBufferObjectManager()) {
            @Override
            public boolean contains(float pX, float pY) {
                // While a scroll is in progress the button reports no hit, so a drag that passes
                // over it is not taken as a click.
                if (MainMenuScene.this.isScrolling == true) {
                    return false;
                } else {
                    return super.contains(pX, pY);
                }
            }
        };
        this.reportSuggestion.setOnClickListener(new ButtonSprite.OnClickListener() {
            @Override
            public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                AppContext.getGameActivityInstace().startFeedbackView();
            }
        });
        // Without registration on this scene the button receives no touches, even though it is
        // drawn on the board.
        this.registerTouchArea(this.reportSuggestion);
        board.attachChild(this.reportSuggestion);

        this.backgroundHUD.attachChild(this.settingSmallScene);
        // The settings panel starts hidden once attached to the HUD.
        this.settingSmallScene.hideAllChildren(this.settingSmallScene);
    }

}
