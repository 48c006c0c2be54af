/*
 * Seeds a saved honour of 2300 and checks the main menu header's honour text and rank images. It
 * then wins a battle of stage 0 by calling gameWin directly, goes through the brief and the win
 * board back to the combat map, and checks the raised honour and rank. Both header checks use one
 * helper that compares the two rank images by identity against rank-indexed texture arrays.
 */
package com.velvalia.junhun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.testing.Menu;

import org.andengine.entity.Entity;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.TextureRegion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HonourHeaderTest {

	@Test
	public void headerShowsSavedHonourAndRankAndTheRiseAfterAWonBattle() {
		Game.saved().edit().putString("JunHun_Android_Data_Honor", "2300").commit();
		Game game = Game.startPlayed().toMainMenu();
		MainMenuScene menu = game.activity.mainMenuScene;

		// 2300 honour: rank 4 (from 1500), 800 of the 900 to the next rank.
		assertHeader(menu, "800/900", 4);

		// A won battle on stage 0 earns honour; back on the combat map the header shows rank 5.
		game.tap(400, 200);
		Menu.waitForPage(game, "combatSmallScene");
		game.tap(622, 341);
		game.tap(624, 385);
		Game.runUntil("the battle", 60, () -> game.scene() == game.activity.gameScene && !game.activity.gameScene.isIgnoreUpdate());
		game.passBriefing();
		GameScene battle = game.activity.gameScene;
		// Calling gameWin directly makes the outcome independent of towers and soldiers.
		battle.gameWin();
		Entity brief = Game.field(battle, "gameMenuMissionBrief");
		Game.runUntil("the brief after the win", 30, brief::isVisible);
		Game.run(1);
		// The brief's close corner (its top right) leads on to the win board.
		Sprite board = Game.field(brief, "mainBoard");
		// Offsets 58 and 24 are measured in the board's local space from its top right; converting
		// them gives the scene point to tap.
		float[] close = board.convertLocalToSceneCoordinates(board.getWidth() - 58, 24);
		game.tap(close[0], close[1]);
		Game.runUntil("the win board", 30, () -> Game.field(battle, "mChildScene") == Game.field(battle, "gameOverScene"));
		Game.run(1);
		game.tapOn((RectangularShape) Game.field(Game.field(battle, "gameOverScene"), "buttonGotoCombatSelection"));
		Menu.waitForPage(game, "combatSmallScene");
		// Winning stage 0 here adds 100 honour, for a total of 2400.
		assertEquals(String.valueOf(2300 + 100), Game.saved().getString("JunHun_Android_Data_Honor", null));
		// 2400 is exactly 1500 + 900, the start of rank 5, so the header shows 0 of that rank's
		// 1200.
		assertHeader(menu, "0/1200", 5);
	}

	private static void assertHeader(MainMenuScene menu, String honour, int rank) {
		assertEquals(honour, ((Text) Game.field(menu, "honorText")).getText().toString());
		// Both rank images must be the very texture regions stored at the rank's index.
		assertSame(((TextureRegion[]) Game.field(menu, "rankTextureRegions"))[rank], ((Sprite) Game.field(menu, "honorRank")).getTextureRegion());
		assertSame(((TextureRegion[]) Game.field(menu, "rankTextTextureRegions"))[rank], ((Sprite) Game.field(menu, "rankText")).getTextureRegion());
	}
}
