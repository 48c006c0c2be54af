package com.velvalia.junhun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvalia.junhun.model.Mission;
import com.velvalia.junhun.model.MissionData;
import com.velvalia.junhun.testing.Battle;
import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.tool.MissionMgr;

import org.andengine.entity.IEntity;
import org.andengine.entity.shape.RectangularShape;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MissionTest {

	@Test
	public void missionCountersFollowTheBattleAndAMissionMetIsSavedAndStarredOnItsFlag() {
		// A player who has passed the first stage plays the second on easy.
		Game.saved().edit().putString("JunHun_Android_Data_Stage", "120000000000000000").commit();
		Game game = Game.startPlayed().toMainMenu().toCombatMap();
		assertFalse(mainStarShown(game, 1));
		game.startStage(1, 0).passBriefing();
		GameScene battle = game.activity.gameScene;
		MissionData data = battle.getMissionData();
		Mission main = MissionMgr.instance().getMainMissions().get(0);
		Mission side = MissionMgr.instance().getSideMissions().get(0);
		Battle.doubleSpeed(game);

		// No tower: every soldier of the first wave gets through; the counters follow.
		Game.runUntil("the second wave", 60, () -> data.getCurrentWave() == 1);
		assertEquals(5, data.getEnemyUnitMissingCount());
		assertEquals(5, data.getHpLost());
		assertEquals(15, Battle.hp(battle));
		assertEquals(Mission.STATE_ING, main.getState());
		// A soldier of the second wave is a boss (as in a troop of fewer than three): its escape counts as a boss's too.
		Game.runUntil("the second wave's soldiers", 30, () -> !battle.getEnemies().isEmpty());
		battle.getEnemies().get(0).isBoss = true;

		// The stage is held: the main mission (hold on easy) is met, the side one (four towers) is not.
		Game.runUntil("the win", 60, battle::isWin);
		assertEquals(20 - Battle.hp(battle), data.getHpLost());
		assertEquals(18, data.getEnemyUnitMissingCount());
		assertEquals(1, data.getBossUnitMissingCount());
		assertEquals(Mission.STATE_SUCCEED, main.getState());
		assertEquals(Mission.STATE_ING, side.getState());
		assertEquals("1", Game.saved().getString("JunHun_Android_Data_Mission_1_0", null));
		assertEquals(null, Game.saved().getString("JunHun_Android_Data_Mission_1_1", null));

		// The brief, then the win board: the honour shown (three digits) is the mission's reward.
		Game.runUntil("the brief", 20, () -> battle.gameMenuMissionBrief.isVisible());
		Game.run(1);
		game.tap(294, 384);
		GameOverScene board = Game.field(battle, "gameOverScene");
		Game.runUntil("the win board", 20, board::isShowing);
		Game.settle(2); // the honour rolls up digit by digit
		assertEquals(3, ((java.util.List<?>) Game.field(board, "expNumberSprites")).size());
		assertEquals(100, main.getRewardHonors());
		assertEquals("100", Game.saved().getString("JunHun_Android_Data_Honor", null));

		// Choose combat: the combat map, where the stage's flag wears the main mission's star.
		game.tapOn((RectangularShape) Game.field(board, "buttonGotoCombatSelection"));
		MainMenuScene menu = game.activity.mainMenuScene;
		Game.runUntil("the combat map", 60, () -> game.scene() == menu
				&& Game.field(menu, "currentSmallScene") == Game.field(menu, "combatSmallScene"));
		assertTrue(mainStarShown(game, 1));
	}

	/**
	 * Whether the flag of a stage on the combat map shows the star of its main mission: the flag
	 * holds the three grey stars, then the main, side and difficulty ones (StageFlag.setMissionSprite).
	 */
	private static boolean mainStarShown(Game game, int stage) {
		IEntity flag = ((IEntity[]) Game.field(game.activity.mainMenuScene, "combatFlag"))[stage];
		assertEquals(6, flag.getChildCount());
		assertTrue(flag.getChildByIndex(0).isVisible() != flag.getChildByIndex(3).isVisible());
		return flag.getChildByIndex(3).isVisible();
	}
}
