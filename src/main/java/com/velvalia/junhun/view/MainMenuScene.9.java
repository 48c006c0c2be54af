package com.velvalia.junhun.view;

import android.text.TextUtils;
import com.velvalia.junhun.dialog.DialogMgr;
import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.main.DoChargeMgr;
import com.velvalia.junhun.main.MmSdkConst;
import com.velvalia.junhun.model.techtree.TechTree;
import com.velvalia.junhun.tool.DataMgr;
import com.velvalia.junhun.tool.SuperWeaponMgr;
import com.umeng.analytics.game.UMGameAgent;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.detector.ScrollDetector;

public class MainMenuScene extends MyScene implements ScrollDetector.IScrollDetectorListener {

	// 遮罩控件--类变量.
	private Rectangle fullScreenCover;

	// 背景分辨率的fullscreen.
	private MyHUD backgroundHUD;

	// button级别的virtual button.
	private ButtonSprite virtualButtonResetBoardClose;

	// 弹框.
	private Sprite resetBoard;

	// 弹框中的选择框.
	private ButtonSprite resetChoice1Button;
	private ButtonSprite resetChoice2Button;
	
	// 显示重置模式选择弹框
	private void showResetChoiceBoard() {
		fullScreenCover.setVisible(true);

		resetBoard.setVisible(true);
		virtualButtonResetBoardClose.setShow(true);
		resetChoice1Button.setVisible(true);
		resetChoice2Button.setVisible(true);
	}

	// 隐藏重置模式选择弹框
	private void hideResetChoiceBoard() {
		fullScreenCover.setVisible(false);

		resetBoard.setVisible(false);
		virtualButtonResetBoardClose.setShow(false);
		resetChoice1Button.setVisible(false);
		resetChoice2Button.setVisible(false);
	}
	
	/**
	 * 处理购买科技点
	 */
	private void dealBuyTechPoints() {
		// A missing or empty entry counts as zero purchases and is written back as "0".
		String ret = DataMgr.instance().loadData("JunHun_Android_Data_Tech_Point_Buy_SP_Times");
		if( TextUtils.isEmpty(ret) ) {
			DataMgr.instance().saveData("JunHun_Android_Data_Tech_Point_Buy_SP_Times", "0");
			ret = "0";
		}
		
		// Integer.parseInt throws NumberFormatException if the stored text is not a number.
		int currentBuyTime = Integer.parseInt(ret);
		// Counts 0 and 1 may buy; at 2 only the limit notice is shown.
		if (currentBuyTime >= 2) {
			// 购买科技点最多2次。
			DialogMgr.instance().showInfoDialog(backgroundHUD,
					"购买" + MmSdkConst.CHARGE_POINT_NAME[2] + "次数已经达到2次，无法继续购买");
		} 
		else {
			// 点击的时候保存当前购买的次数，在支付成功后，把该次数加1保存
			final int CURRENT_TIMES = currentBuyTime;
			DialogMgr.instance().showInfoDialog(backgroundHUD,
					"购买" + MmSdkConst.CHARGE_POINT_NAME[2] + "（科技点x20）将花费4元，且最多只能购买2次，是否购买？",
					new DialogMgr.OnDialogClickListener() {		
						@Override
						public void onClickOk() {
							// Charge point index 2 is used for both the dialog name and the SMS
							// code; keep them paired.
							DoChargeMgr.instance().doChargeCmcc(AppContext.getGameActivityInstace(), new DoChargeMgr.DoChargeListener() {
								
								// The saved count is the value captured at click time plus one,
								// not re-read here; with a stored 1, success writes 2 and later
								// clicks hit the limit.
								@Override
								public void succeed() {
									// Only a successful charge grants the 20 points and raises the
									// count; failure or cancel leaves the stored count unchanged.
									TechTree.instance().changeSP(20);
									selectionRefresh(false);
									// 保存本次次数。
									DataMgr.instance().saveData("JunHun_Android_Data_Tech_Point_Buy_SP_Times", (CURRENT_TIMES+1) + "");								
									
									//umeng game analyze.
									UMGameAgent.pay(4.0, "tech_point_" + CURRENT_TIMES, 1,4.0,30);
								}
								
								@Override
								public void failed() {
									
								}
							}, MmSdkConst.CHARGE_POINT_SMS_CODE[2]);
						}
						
						@Override
						public void onClickCancel() {
							
						}
					});
		}
	}
	
	/**
	 * 处理购买lord of war
	 */
	private void dealBuyLordOfWar() {
		String ret = DataMgr.instance().loadData("JunHun_Android_Data_Lord_Of_War_Times");
		if(TextUtils.isEmpty(ret) ) {
			DataMgr.instance().saveData("JunHun_Android_Data_Lord_Of_War_Times", "0");
			ret = "0";
		}
		
		int currentBuyTime = Integer.parseInt(ret);
		// Same counting rule as the tech point purchase, with a limit of 4 and charge point index
		// 9.
		if (currentBuyTime >= 4) {
			DialogMgr.instance().showInfoDialog(backgroundHUD,
					"购买" + MmSdkConst.CHARGE_POINT_NAME[9] + "次数已经达到4次，无法继续购买");
		} else {
			// 点击的时候保存当前购买的次数，在支付成功后，把该次数加1保存
			final int CURRENT_TIMES = currentBuyTime;
			DialogMgr.instance().showInfoDialog(backgroundHUD,
					"购买" + MmSdkConst.CHARGE_POINT_NAME[9]
							+ "[30个杀伤性超级武器（10个燃烧、10个轰炸、10个狙杀）以及5点科技点]，将花费6元，限购4次，是否购买？",
					new DialogMgr.OnDialogClickListener() {						
						@Override
						public void onClickOk() {
							DoChargeMgr.instance().doChargeCmcc(AppContext.getGameActivityInstace(), new DoChargeMgr.DoChargeListener() {
								
								// Analytics label has no count here, unlike the tech point
								// purchase, which sends tech_point_0 for the first purchase.
								@Override
								public void succeed() {
									SuperWeaponMgr.instance().bomberCountChange(10);
									SuperWeaponMgr.instance().burningCountChange(10);
									SuperWeaponMgr.instance().snipeCountChange(10);
									TechTree.instance().changeSP(5);
									selectionRefresh(false);

									// 保存本次次数。
									DataMgr.instance().saveData("JunHun_Android_Data_Lord_Of_War_Times", (CURRENT_TIMES+1) + "");
									
									//umeng game analyze.
									UMGameAgent.pay(6.0, "lord_of_war",1,6.0,30);
								}
								
								@Override
								public void failed() {
									
								}
							}, MmSdkConst.CHARGE_POINT_SMS_CODE[9]);
						}
						
						@Override
						public void onClickCancel() {
							
						}
					}); 
		}
	}

}
