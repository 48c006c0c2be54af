package com.velvalia.junhun.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvalia.junhun.model.Soldier;
import com.velvalia.junhun.testing.Battle;
import com.velvalia.junhun.testing.Game;
import com.velvalia.junhun.tool.SuperWeaponMgr;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TacticTest {

	private static final float[][] BUTTONS = { { 633, 347 }, { 696, 347 }, { 759, 347 }, { 633, 431 }, { 696, 431 } };
	private static final int BURNING = 0, BOMBER = 1, SNIPE = 2, LIGHT = 3, WAVE = 4;

	private Game game;
	private GameScene battle;
	private TacticChildScene tactics;

	@Test
	public void eachSuperWeaponInStockActsOnTheSoldiersAndAnEmptyOneOpensThePurchasePanel() {
		game = Game.startPlayed().toMainMenu().toCombatMap().startStage(0, 1).passBriefing();
		battle = game.activity.gameScene;
		tactics = battle.tacticChildScene;
		// No tower is built: every hit the soldiers take comes from a super weapon.

		// Snipe: one soldier of those on the field dies.
		List<Soldier> sniped = soldiersOnTheField(4);
		use(SNIPE);
		Battle.settleUntil("the shot", 10, () -> dead(sniped) == 1);
		finish(SNIPE);
		assertEquals(sniped.size() - 1, alive(sniped).size());

		// Burning: the others catch fire and lose HP.
		List<Soldier> burning = soldiersOnTheField(1);
		assertTrue(burning.stream().allMatch(s -> !s.m_bFire && s.m_nCurrHP == s.m_nMaxHP));
		use(BURNING);
		Battle.settleUntil("the fire", 10, () -> burning.stream().allMatch(s -> s.m_bFire));
		Battle.settleUntil("the burns", 10, () -> burning.stream().allMatch(s -> s.m_nCurrHP < s.m_nMaxHP));
		finish(BURNING);

		// None left: the button opens the purchase panel; its close mark goes back to the battle.
		game.tap(BUTTONS[BURNING][0], BUTTONS[BURNING][1]);
		Game.run(1);
		assertTrue(battle.gameMenuWeaponPurchase.isVisible());
		assertTrue(battle.isIgnoreUpdate());
		game.tap(521, 109);
		Game.run(1);
		assertFalse(battle.gameMenuWeaponPurchase.isVisible());
		assertFalse(battle.isIgnoreUpdate());

		// Bomber: 2000 damage to every soldier on the field.
		List<Soldier> bombed = soldiersOnTheField(1);
		use(BOMBER);
		Battle.settleUntil("the bombs", 10, () -> dead(bombed) == bombed.size());
		finish(BOMBER);

		// Wave: the soldiers are stunned and stand still.
		List<Soldier> stunned = soldiersOnTheField(1);
		use(WAVE);
		Battle.settleUntil("the stun", 10, () -> stunned.stream().allMatch(s -> s.m_bFaint));
		// Stunned soldiers take no step: their hop count stands (a hop under way only ends).
		int[] hops = new int[stunned.size()];
		for (int i = 0; i < hops.length; i++) {
			hops[i] = Game.field(stunned.get(i), "moveCount");
		}
		Game.run(0.5);
		int stillStunned = 0;
		for (int i = 0; i < hops.length; i++) {
			if (stunned.get(i).m_bFaint) {
				stillStunned++;
				assertEquals(hops[i], (int) Game.field(stunned.get(i), "moveCount"));
			}
		}
		assertTrue(stillStunned > 0);
		finish(WAVE);

		// Light: the flares fall (they reveal stealth soldiers, which this stage has none of).
		use(LIGHT);
		Battle.settleUntil("the flares", 10, () -> "0".equals(stock(LIGHT).getText().toString()));
	}

	/** Waits for at least the given number of live soldiers on the field and returns them. */
	private List<Soldier> soldiersOnTheField(int count) {
		List<Soldier> live = new ArrayList<>();
		Game.runUntil(count + " soldiers on the field", 30, () -> {
			live.clear();
			for (Soldier s : new ArrayList<>(battle.getEnemies())) {
				if (s.isInBattleFieldAndLive()) {
					live.add(s);
				}
			}
			return live.size() >= count;
		});
		return live;
	}

	/** Taps the button of a super weapon in stock: it plays. */
	private void use(int weapon) {
		assertEquals("1", stock(weapon).getText().toString());
		game.tap(BUTTONS[weapon][0], BUTTONS[weapon][1]);
		assertTrue(Game.field(tactics, "isInPlaying"));
	}

	/** Lets the super weapon on show play to its end: one was used up. */
	private void finish(int weapon) {
		Battle.settleUntil("the super weapon's end", 30, () -> !(boolean) Game.field(tactics, "isInPlaying"));
		Game.run(0.1);
		assertEquals("0", stock(weapon).getText().toString());
	}

	/** The stock shown on a super weapon's button. */
	private static Text stock(int weapon) {
		return ((Text[]) Game.field(SuperWeaponMgr.instance(), "superWeaponTexts"))[weapon];
	}

	private static int dead(List<Soldier> soldiers) {
		return soldiers.size() - alive(soldiers).size();
	}

	private static List<Soldier> alive(List<Soldier> soldiers) {
		List<Soldier> alive = new ArrayList<>();
		for (Soldier s : soldiers) {
			if (s.m_nCurrHP > 0) {
				alive.add(s);
			}
		}
		return alive;
	}
}
