package com.velvalia.junhun.testing;

import com.velvalia.junhun.tool.TextAnimation;

import org.andengine.entity.text.Text;

/** Main-menu navigation shared by the menu tests, on top of {@link Game}. */
public final class Menu {
	private Menu() {
	}

	/** Runs the game until the main menu shows the page its field names and takes touches again. */
	public static void waitForPage(Game game, String page) {
		Game.runUntil("the page " + page, 30, () -> game.scene() == game.activity.mainMenuScene
				&& Game.field(game.activity.mainMenuScene, "currentSmallScene") == Game.field(game.activity.mainMenuScene, page)
				&& !(boolean) Game.field(game.activity.mainMenuScene, "touchLock"));
		Game.run(0.5);
	}

	/** The whole text of a text animation, as its letters hold it. */
	public static String text(TextAnimation animation) {
		StringBuilder text = new StringBuilder();
		for (Text letter : (Text[]) Game.field(animation, "textArray")) {
			text.append(letter.getText());
		}
		return text.toString();
	}

	/**
	 * Finishes the game and starts it again on the same install. The game kills its process when
	 * it is destroyed, so the next start finds its managers empty: here they are made anew.
	 */
	public static Game restart(Game game) {
		game.controller.pause().stop().destroy();
		Game.run(1);
		for (Class<?> type : new Class<?>[] { com.velvalia.junhun.model.stages.StageMgr.class,
				com.velvalia.junhun.model.techtree.TechTree.class, com.velvalia.junhun.tool.HonorMgr.class,
				com.velvalia.junhun.tool.SuperWeaponMgr.class, com.velvalia.junhun.model.SoundPlayingMgr.class,
				com.velvalia.junhun.tool.TeachModeMgr.class, com.velvalia.junhun.tool.StoryOfBattleFieldAndCombatMgr.class }) {
			try {
				java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
				java.lang.reflect.Field instance = type.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, constructor.newInstance());
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
		return Game.start();
	}
}
