package com.velvalia.junhun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvalia.junhun.testing.Battle;
import com.velvalia.junhun.testing.Game;

import org.andengine.entity.IEntity;
import org.andengine.entity.shape.RectangularShape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameLoseTest {

	@Test
	public void baseHpAtZeroShowsTheLoseBoardWhoseEnforceButtonLeadsToTheTechTree() {
		Game game = Game.startPlayed().toMainMenu().toCombatMap().startStage(0, 2).passBriefing();
		GameScene battle = game.activity.gameScene;
		Battle.doubleSpeed(game);

		// No tower on hard: the 20th soldier through takes the base's last HP.
		GameOverScene board = Game.field(battle, "gameOverScene");
		Game.runUntil("the lose board", 60, () -> board.isShowing() && Game.field(battle, "mChildScene") == board);
		assertEquals(0, Battle.hp(battle));
		assertFalse(((IEntity) Game.field(board, "winBoard")).isVisible());
		IEntity loseBoard = Game.field(board, "loseBoard");
		assertTrue(loseBoard.isVisible());
		for (String button : new String[] { "buttonEnforce", "buttonRestart", "buttonGotoCombatSelection" }) {
			IEntity control = Game.field(board, button);
			assertTrue(button, control.getParent() == loseBoard && control.isVisible());
		}
		// Nothing passed, nothing unlocked.
		assertEquals("000000000000000000", Game.saved().getString("JunHun_Android_Data_Stage", null));

		// The win board's buttons are hidden with it: a tap where its next-battle button lies leaves the lose board up.
		Game.settle(1);
		game.tapOn((RectangularShape) Game.field(board, "buttonNextCombat"));
		Game.settle(1);
		assertTrue(game.scene() == battle && Game.field(battle, "mChildScene") == board && board.isShowing());

		// Enforce: the main menu's tech tree.
		game.tapOn((RectangularShape) Game.field(board, "buttonEnforce"));
		MainMenuScene menu = game.activity.mainMenuScene;
		Game.runUntil("the tech tree", 60, () -> game.scene() == menu
				&& Game.field(menu, "currentSmallScene") == Game.field(menu, "techTreeSmallScene"));
	}
}
