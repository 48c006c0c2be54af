/*
 * Checks that the first stage starts with its file's values: 200 money, 20/20 HP and wave 01 of 3.
 * Once the briefing is passed, a first soldier is attached to the battle scene. A second test
 * round-trips a string and an int through the byte writer and the command reader.
 */
package com.velvalia.junhun.view;

import static org.junit.Assert.assertEquals;

import com.velvalia.junhun.model.Soldier;
import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.tool.ByteArrayHelper;
import com.velvalia.junhun.tool.CommandHelper;

import java.util.List;

import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StageLoadTest {

	@Test
	public void firstStageLoadsFromItsFileAndItsFirstWaveEnters() {
		Game game = Game.startPlayed().toMainMenu().toCombatMap().startStage(0, 1);
		GameScene battle = game.activity.gameScene;

		assertEquals(200, GameScene.m_nMyMoney);
		assertEquals("20/20", ((Text) Game.field(battle, "hpText")).getText().toString());
		// The wave index is shown one-based and zero-padded to two digits, over a total of 3.
		assertEquals("01/3", ((Text) Game.field(battle, "enemyWaveIndexText")).getText().toString());

		game.passBriefing();
		List<Soldier> soldiers = battle.getEnemies();
		// Being in the enemy list is not enough: the soldier must also be attached to the battle
		// scene.
		Game.runUntil("the first soldiers", 10, () -> !soldiers.isEmpty() && soldiers.get(0).getParent() == battle);
	}

	@Test
	public void aStringWrittenInTheDataFormatReadsBackWithTheFieldAfterIt() {
		ByteArrayHelper out = new ByteArrayHelper();
		out.appendTDString("tower0");
		out.appendInt(7);
		CommandHelper in = new CommandHelper(out.toByteArray());
		assertEquals("tower0", in.getTDString());
		// Reading 7 here proves the string read consumed exactly the string's bytes.
		assertEquals(7, in.getInt());
	}
}
