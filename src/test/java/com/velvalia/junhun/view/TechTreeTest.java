package com.velvalia.junhun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvalia.junhun.model.techtree.TechTree;
import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.testing.Menu;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.ButtonSprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TechTreeTest {
	// Node centres on the screen: 压制 (root, at max here), 杀伤 (level 3), 鹰眼 (locked), 连击 (root, level 0).
	private static final float[] MAXED = { 181, 112 }, COSTLY = { 132, 171 }, LOCKED = { 233, 227 }, ROOT = { 409, 112 };

	@Test
	public void selectionShowsLevelsUpgradeSpendsAndSavesRefusalsAreShown() {
		Game.saved().edit().putString("JunHun_Android_Data_Tech_Point", "2")
				.putString("JunHun_Android_Data_Tech_Tree", "5@3@0@0@-1@-1@-1@-1@-1@-1@0@-1@-1@-1@-1@-1@-1@-1@-1@-1@").commit();
		Game game = Game.startPlayed().toMainMenu();
		Menu.open(game, Menu.TECH_TREE);
		MainMenuScene menu = game.activity.mainMenuScene;
		ButtonSprite upgrade = Game.field(menu, "buttonTechNodeUpgrade");
		IEntity intro = Game.field(menu, "techIntroBoard");

		// No node chosen: the upgrade button is off and a tap does nothing.
		tapUpgrade(game);
		assertFalse(upgrade.isEnabled());
		assertNull(Menu.dialog());

		tap(game, LOCKED);
		tapUpgrade(game);
		assertTrue(Menu.dialog(), Menu.dialog().contains("尚未开启"));
		Menu.ok(game);

		// A node at level 5 shows its levels; its upgrade button is off.
		tap(game, MAXED);
		assertTrue(((IEntity) Game.field(menu, "techTreeSelected")).isVisible());
		assertTrue(Menu.texts(intro), Menu.texts(intro).contains("所有攻击建筑伤害+20%"));
		assertTrue(Menu.texts(intro).contains("已满级"));
		assertFalse(upgrade.isEnabled());

		tap(game, ROOT);
		assertTrue(Menu.texts(intro), Menu.texts(intro).contains("尚未激活科技"));
		assertTrue(Menu.texts(intro).contains("所有建筑攻击速度+4%"));
		tapUpgrade(game);
		assertNull(Menu.dialog());
		assertEquals(1, TechTree.instance().getCurrentSP());
		assertEquals("1", Game.saved().getString("JunHun_Android_Data_Tech_Point", null));
		assertEquals("5@3@0@0@-1@-1@-1@-1@-1@-1@1@0@0@-1@-1@-1@-1@-1@-1@-1@",
				Game.saved().getString("JunHun_Android_Data_Tech_Tree", null));
		assertTrue(Menu.texts(intro).contains("所有建筑攻击速度+8%"));

		// Level 2 of the root asks for a higher rank than a private's.
		tapUpgrade(game);
		assertTrue(Menu.dialog(), Menu.dialog().contains("军衔不足"));
		Menu.ok(game);

		// Level 4 of 杀伤 costs 2 points; 1 is left.
		tap(game, COSTLY);
		tapUpgrade(game);
		assertTrue(Menu.dialog(), Menu.dialog().contains("科技点不足"));
		Menu.ok(game);
		assertEquals(1, TechTree.instance().getCurrentSP());
	}

	private static void tap(Game game, float[] point) {
		game.tap(point[0], point[1]);
		Game.run(1);
	}

	private static void tapUpgrade(Game game) {
		tap(game, new float[] { 657, 370 });
	}
}
