/*
 * Plays stage 0 at double speed with no towers until the last wave is cleared. It then follows the
 * result screens in order: saved progress and mission states, the mission brief, the win board
 * with its honour and rank, and the next-combat button. Each step waits on a visible widget or
 * child scene, because the animations between them take game time.
 */
package com.velvalia.junhun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.model.Mission;
import com.velvalia.junhun.model.stages.StageMgr;
import com.velvalia.junhun.testing.Battle;
import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.tool.HonorMgr;
import com.velvalia.junhun.tool.MissionMgr;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameWinTest {

	@Test
	public void clearingTheLastWavePassesTheStageAndTheWinBoardGoesOnToTheNextStage() {
		Game game = Game.startPlayed().toMainMenu().toCombatMap().startStage(0, 1).passBriefing();
		GameScene battle = game.activity.gameScene;
		Battle.doubleSpeed(game);

		// No tower: all three waves walk through, the base keeps 4 of its 20 HP.
		Game.runUntil("the last wave's end", 60, battle::isWin);
		assertEquals(4, Battle.hp(battle));
		// Stage 0 is saved as passed ("1") and stage 1 as current ("2"), which matches stage 1's
		// state of 2.
		assertEquals("120000000000000000", Game.saved().getString("JunHun_Android_Data_Stage", null));
		assertEquals(2, StageMgr.instance().getStage(1).getState());
		// Main, side and hard missions together are the stage's three; none may still be in
		// progress.
		List<Mission> missions = new ArrayList<>(MissionMgr.instance().getMainMissions());
		missions.addAll(MissionMgr.instance().getSideMissions());
		missions.addAll(MissionMgr.instance().getHardMissions());
		assertEquals(3, missions.size());
		for (Mission mission : missions) {
			assertNotEquals(mission.getTitle(), Mission.STATE_ING, mission.getState());
		}

		// After the completion animation the brief shows the missions' results; back to battle opens the win board.
		Game.runUntil("the brief", 20, () -> battle.gameMenuMissionBrief.isVisible());
		Game.run(1);
		IEntity backToBattle = Game.field(battle.gameMenuMissionBrief, "missionBackToBattle");
		assertTrue(backToBattle.isVisible());
		game.tap(294, 384);
		GameOverScene board = Game.field(battle, "gameOverScene");
		// The board counts as shown only once it is also the battle's child scene.
		Game.runUntil("the win board", 20, () -> board.isShowing() && Game.field(battle, "mChildScene") == board);
		Game.settle(2); // the honour rolls up digit by digit
		assertTrue(((IEntity) Game.field(board, "winBoard")).isVisible());
		assertFalse(((IEntity) Game.field(board, "loseBoard")).isVisible());
		// 16 HP lost earns no honour (one digit, 0); the rank shown is the player's, the lowest.
		assertEquals(1, ((List<?>) Game.field(board, "expNumberSprites")).size());
		assertEquals("0", Game.saved().getString("JunHun_Android_Data_Honor", null));
		assertEquals(0, HonorMgr.instance().getCurrentRank());
		Sprite rank = Game.field(board, "rankText");
		// The rank text must be attached to its own board, not only visible.
		assertSame(Game.field(board, "rankTextBoard"), rank.getParent());
		assertTrue(rank.isVisible());

		// Continue: the next stage's battle.
		game.tapOn((RectangularShape) Game.field(board, "buttonNextCombat"));
		Game.runUntil("the next stage", 60, () -> AppContext.m_nCurrStage == 1 && game.scene() == battle
				&& !battle.isIgnoreUpdate() && !battle.isWin());
		assertSame(battle, game.scene());
		// The money is 220, stage 1's starting amount.
		assertEquals(220, GameScene.m_nMyMoney);
	}
}
