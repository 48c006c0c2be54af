package com.velvalia.junhun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.tool.TeachModeMgr;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	@Test
	public void firstEasyBattleTeachesStepByStepLimitsTapsToThePointedCellAndCanBeSkipped() {
		Game game = Game.startPlayed().toMainMenu().toCombatMap().startStage(0, 0);
		GameScene battle = game.activity.gameScene;
		TeachModeMgr teacher = TeachModeMgr.instance();

		// The teacher holds the battle and shows the side panel part by part, a tap a step.
		Game.runUntil("the teacher", 10, teacher::isShowing);
		assertTrue(battle.isIgnoreUpdate());
		assertTrue(battle.getEnemies().isEmpty());
		List<Integer> steps = new ArrayList<>();
		Game.runUntil("the end of the side panel's steps", 20, () -> {
			if (!steps.contains(teacher.getCurrentTeachType())) {
				steps.add(teacher.getCurrentTeachType());
			}
			game.tap(400, 240);
			Game.run(0.5);
			return !teacher.isShowing();
		});
		assertEquals(List.of(9, 10, 11, 12, 13, 14, 15, 16), steps);
		assertEquals("1111111111111111100000", Game.saved().getString("JunHun_Android_Data_TeachMode", null));

		// The story before the first wave runs by itself, then the brief is accepted.
		Game.runUntil("the brief", 30, () -> battle.gameMenuMissionBrief.isVisible());
		Game.run(1);
		game.tap(294, 384);

		// Build a machine gun: only the cell the teacher points at (row 3, column 6) takes the tap.
		Game.runUntil("the build step", 10, () -> teacher.isShowing() && teacher.getCurrentTeachType() == 18);
		dismiss(game, teacher);
		game.tap(270, 210);
		Game.run(1);
		assertFalse((boolean) Game.field(battle, "isBuyTowerViewShowing"));
		assertTrue(teacher.isShowing());
		assertEquals(18, teacher.getCurrentTeachType());
		dismiss(game, teacher);
		game.tap(390, 210);
		Game.run(1);
		assertTrue((boolean) Game.field(battle, "isBuyTowerViewShowing"));
		game.tap(700, 70);
		assertEquals(150, GameScene.m_nMyMoney);

		// Built, the next step (upgrade it) comes; skip ends the teaching for good.
		Game.settle(3);
		Game.runUntil("the upgrade step", 10, () -> teacher.isShowing() && teacher.getCurrentTeachType() == 19);
		assertNotNull(((Object[][]) Game.field(battle, "towerArray"))[3][6]);
		Game.run(1);
		game.tap(250, 161);
		Game.run(1);
		assertFalse(teacher.isInTeachMode());
		assertFalse(battle.isIgnoreUpdate());
		assertEquals("1111111111111111111111", Game.saved().getString("JunHun_Android_Data_TeachMode", null));

		// Any free cell takes a tap again.
		assertNull(((Object[][]) Game.field(battle, "towerArray"))[3][4]);
		game.tap(270, 210);
		Game.run(1);
		assertTrue((boolean) Game.field(battle, "isBuyTowerViewShowing"));
	}

	/** A tap once the teacher has finished talking puts the step's dialog away. */
	private static void dismiss(Game game, TeachModeMgr teacher) {
		Game.runUntil("the teacher's words", 10, () -> Game.field(teacher, "isShowDialogCompletely"));
		game.tap(400, 240);
		Game.run(0.5);
		assertFalse(teacher.isShowing());
	}
}
