/*
 * Switches between game menu panels with an animated transition and keeps a history of the states
 * visited, so that back can return through them. setNecessaryVaribles stores the panels in order,
 * and state n uses operators[n-1]. switchToNextState plays a scale-out, fade-out and fade-in chain
 * and locks touches until the fade-in ends. back switches to the previous state in the history, or
 * closes the menu when on the main menu or when the history runs out.
 */
package com.velvalia.junhun.tool;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.model.SoundPlayingMgr;
import com.velvalia.junhun.view.MyGameMenu;
import com.velvalia.util.debug.JTLog;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBackIn;

public class GameMenuSwitcher {
	
	public static final int STATE_GAME_MENU = 1;
	public static final int STATE_MISSION_BRIF = 2;
	public static final int STATE_SETTING = 3;
	public static final int STATE_SUPER_WEAPON_PURCHASE = 4;
	public static final int STATE_SUPER_WEAPON_INTRO = 5;

	private static GameMenuSwitcher instance = new GameMenuSwitcher();
	
	private MyGameMenu[] operators;
	
	/**
	 * A 1-based state number for the panel now shown. Only switchToNextState and clear change it;
	 * close does not.
	 */
	private int currState = STATE_GAME_MENU;
	
	/**
	 * Set for a whole transition and cleared when the fade-in finishes, so switchToNextState and
	 * back ignore calls made during the animation.
	 */
	private boolean isTouchLock = false;
	
	private SwitcherStack switcherStack = new SwitcherStack();
	
	private GameMenuSwitcher() {
		
	}
	
	public static GameMenuSwitcher instance() {
		return instance;
	}
	
	// set the necessary variables
	public void setNecessaryVaribles(IEntity parent, MyGameMenu... nodes) {
		// The order of the panels given decides which state each one serves.
		operators = new MyGameMenu[nodes.length];
		for(int index = 0; index < operators.length; index++) {
			operators[index] = nodes[index];
		}
	}
	
	public void onDestroy() {
		operators = null;
	}

	
	public void close() {
		for(int index = 0; index < operators.length; index++) {
			operators[index].hide();
		}
		AppContext.getGameActivityInstace().gameScene.closeGameMenu();
	}
	
	public void switchToNextState(int nextState) {
		if(isTouchLock) {
			return;
		}
		isTouchLock = true;
		// Both states must lie from 1 to the number of panels, or the array index goes out of
		// range.
		MyGameMenu out = operators[currState-1];
		MyGameMenu in = operators[nextState-1];
		currState = nextState;
		inOutAnimation(in, out);
		switcherStack.push(nextState);
	}
	
	/**
	 * outSm scales the current panel to 1.15 over 0.12 s. When it ends, outAm fades the panel to 0
	 * over 0.1 s, then hides it and shows the new panel at alpha 0. inAm then fades the new panel
	 * in over 0.1 s and, when done, unlocks touches and calls onShow.
	 */
	private void inOutAnimation(final MyGameMenu in, final MyGameMenu out) {
		AlphaModifier inAm = new AlphaModifier(0.1f, .0f, 1.0f, new IEntityModifier.IEntityModifierListener(){

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				isTouchLock = false;
				in.onShow();
			}
			
			@Override
			public void onManagedUpdate(IModifier<IEntity> pModifier, IEntity pItem) {
				// Panels that report isNeedChangeAlpha fade every child with the board's alpha;
				// the others fade only through showSpecialItem.
				if(in.isNeedChangeAlpha()){
					in.setAllAlpha(in.getMainBoard(), pItem.getAlpha());
				}else{
					in.showSpecialItem(pItem.getAlpha());
				}
			}
		});
		inAm.setAutoUnregisterWhenFinished(true);
		
		AlphaModifier outAm = new AlphaModifier(0.1f, 1.0f, .0f, new IEntityModifier.IEntityModifierListener(){

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
				out.hide();
				in.show();
				in.getMainBoard().setAlpha(.0f);
				in.getMainBoard().registerEntityModifier(inAm);
			}
			
			@Override
			public void onManagedUpdate(IModifier<IEntity> pModifier, IEntity pItem) {
				out.setAllAlpha(out.getMainBoard(), pItem.getAlpha());
			}
		});
		outAm.setAutoUnregisterWhenFinished(true);
		
		ScaleModifier outSm = new ScaleModifier(0.12f, 1f, 1.15f, new IEntityModifier.IEntityModifierListener(){

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				out.getMainBoard().registerEntityModifier(outAm);
			}
			
			@Override
			public void onManagedUpdate(IModifier<IEntity> pModifier, IEntity pItem) {
			}
		
		}, EaseBackIn.getInstance());
		outSm.setAutoUnregisterWhenFinished(true);
		
		// Drops any modifiers still on either board, so only this chain drives them.
		out.getMainBoard().clearEntityModifiers();
		in.getMainBoard().clearEntityModifiers();
		out.getMainBoard().registerEntityModifier(outSm);
	}
	
	public void back(){
		if(isTouchLock){
			return;
		}
		// Leaving the settings panel saves the sound settings, whether back then switches panels
		// or closes the menu.
		if(currState==STATE_SETTING){
			SoundPlayingMgr.instance().saveToDatabase();
		}
		if(currState == STATE_GAME_MENU){
			// From the main menu, back closes every panel and the game menu, and the history stays
			// as it is.
			this.close();
			isTouchLock =false;
		}else{
			// pop drops the top and returns the new top, which is removed too because
			// switchToNextState pushes it again.
			// Example: the stack "13" becomes "1", returns 1, then becomes "" and then "1".
			int ret = switcherStack.pop();
			// 0 means the history ran out, and -1 means pop failed, as it does on an empty
			// history; both close the menu.
			if(ret <= 0){
				this.close();
				isTouchLock = false;
			}else{
				switcherStack.stack.setLength(switcherStack.stack.length() - 1);
				switchToNextState(ret);
			}
		}
	}
	
	public void startMapping(int state){
		// currState is left as it is, so the history agrees with the shown panel only when state
		// is the current one.
		switcherStack.clear();
		switcherStack.push(state);
	}
	
	public void startMapping(){
		this.startMapping(STATE_GAME_MENU);
	}
	
	public void clear(){
		switcherStack.clear();
		currState = STATE_GAME_MENU;
		isTouchLock = false;
	}
	
	/**
	 * Holds the history as decimal digits, one per state, with the top at the end.
	 */
	class SwitcherStack{
		StringBuffer stack = new StringBuffer();
		
		private void push(int state){
			stack.append(state);
		}
		
		private int pop(){
			try{
				// when pop, delete the last one
				stack.setLength(stack.length() - 1);
				// Each char is read back as one state, so only single-digit states fit: state 12
				// would be pushed as "12" and read back as 2.
				return stack.length()==0?0:Integer.parseInt(""+stack.charAt(stack.length() - 1));
			}catch(Exception ex){
				JTLog.e("Switcher","Something wrong...");
				return -1;
			}
		}
		
		private void clear(){
			stack.setLength(0);
		}
	}
}
