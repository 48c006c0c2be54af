package com.velvalia.junhun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.testing.Menu;

import org.andengine.entity.IEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BattlefieldSelectionTest {

	@Test
	public void coversTurnBySwipeDragAndArrowsAndOnlyAnOpenOneLeadsToItsMap() {
		Game game = Game.startPlayed().toMainMenu();
		MainMenuScene menu = game.activity.mainMenuScene;
		IEntity strip = Game.field(menu, "battleFieldSmallScene");
		IEntity left = Game.field(menu, "buttonLeft");
		IEntity right = Game.field(menu, "buttonRight");
		float europeX = strip.getX();

		// A swipe to the left shows Africa, locked before the ninth stage: a tap opens nothing.
		game.drag(600, 200, 250, 200);
		Game.run(1);
		assertEquals(1, (int) Game.field(menu, "currentBattleFieldIndex"));
		assertEquals(europeX - 400, strip.getX(), 0.5f);
		assertTrue(left.isVisible() && right.isVisible());
		game.tap(400, 200);
		Game.run(2);
		assertSame(strip, Game.field(menu, "currentSmallScene"));

		// The right arrow shows Pacific, locked for ever; the arrow goes away at the last cover.
		game.tap(718, 240);
		Game.run(1);
		assertEquals(2, (int) Game.field(menu, "currentBattleFieldIndex"));
		assertEquals(europeX - 800, strip.getX(), 0.5f);
		assertFalse(right.isVisible());
		game.tap(400, 200);
		Game.run(2);
		assertSame(strip, Game.field(menu, "currentSmallScene"));

		// A drag past half a cover (steeper than a swipe) comes to rest on the next cover.
		game.drag(250, 45, 640, 470);
		Game.run(1);
		assertEquals(1, (int) Game.field(menu, "currentBattleFieldIndex"));
		assertEquals(europeX - 400, strip.getX(), 0.5f);

		// The left arrow goes back to Europe, whose cover opens its combat map.
		game.tap(88, 240);
		Game.run(1);
		assertEquals(0, (int) Game.field(menu, "currentBattleFieldIndex"));
		assertEquals(europeX, strip.getX(), 0.5f);
		assertFalse(left.isVisible());
		game.tap(400, 200);
		Menu.waitForPage(game, "combatSmallScene");
		assertTrue(((IEntity) Game.field(menu, "combatEuropeMap")).isVisible());
		assertFalse(((IEntity) Game.field(menu, "combatAffricaMap")).isVisible());
	}
}
