/*
 * Keeps an ordered list of 18 stages and a numeric state for each, saved as one digit per stage.
 * parseAllStageFile fills the list; initStageState then restores states from a saved digit string.
 * pass and passAll change states and write them back through saveData, and
 * getCurrentFireStageIndex finds the stage to play. All callers share one instance, and every
 * state method indexes into its list, so the list must be filled once before any of them runs.
 */
package com.velvalia.junhun.model.stages;

import com.velvalia.junhun.tool.DataMgr;

import java.util.ArrayList;
import java.util.List;

public class StageMgr {

	/**
	 * Created eagerly when the class loads; the private constructor leaves this as the only
	 * instance.
	 */
	private static StageMgr instance = new StageMgr();
	/**
	 * The position of each stage in this list is its id, and also the index of its digit in the
	 * saved string.
	 */
	private List<Stage> stageList = new ArrayList<Stage>();
	private StageMgr(){}
	public static StageMgr instance(){
		return instance;
	}

	/**
	 * Precondition: the list holds at least as many stages as the string has characters, or get
	 * throws. Each '1' gives state 1 and each '2' gives state 2. A '0' gives state 2 if no '2' or
	 * '0' came before it, otherwise state 0. Example: "1100" gives 1,1,2,0, so the first unpassed
	 * stage is opened.
	 */
	public void initStageState(String stageString){
		boolean isFindFireStage = false;
		for(int i=0;i<stageString.length();i++){
			if(stageString.charAt(i)=='2'){
				stageList.get(i).setState(2);
				isFindFireStage = true;
			}
			// The flag makes only the first '0' become state 2, and only when no '2' came before
			// it.
			if(stageString.charAt(i)=='0'&&isFindFireStage==false){
				stageList.get(i).setState(2);
				isFindFireStage = true;
			}else if(stageString.charAt(i)=='0'&&isFindFireStage==true){
				stageList.get(i).setState(0);
			}
			if(stageString.charAt(i)=='1'){
				stageList.get(i).setState(1);
			}
		}
	}

	/**
	 * Marks the stage as state 1 and opens the next stage as state 2. A next stage already at
	 * state 1 is left as it is, so replaying an old stage does not reset later progress. For the
	 * last id no next stage exists. A negative id, or one past the end, throws from get.
	 */
	public void pass(int id){
		stageList.get(id).setState(1);
		if(id<stageList.size()-1){
			if(stageList.get(id+1).getState()!=1){
				stageList.get(id+1).setState(2);
			}
		}
		saveData();
	}

	public void passAll(){
		for(int i=0;i<stageList.size();i++){
			stageList.get(i).setState(1);
		}
		saveData();
	}

	/**
	 * Builds one digit per stage in list order, e.g. states 1,2,0 give "120". This is the form
	 * initStageState reads back.
	 */
	public void saveData(){
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<stageList.size();i++){
			Stage stage = stageList.get(i);
			sb.append(stage.getState());
		}
		DataMgr.instance().saveData("JunHun_Android_Data_Stage", sb.toString());
	}

	/**
	 * Appends the stages in a fixed order, which sets their ids. A second call would append all 18
	 * again. Descriptions keep their fields apart with '@'. The two numbers are the stage's
	 * position on the combat map.
	 */
	public void parseAllStageFile(){
		Stage stage1 = new Stage();
		stage1.setName("闪击波兰");
		stage1.setDesc("时间：1939年9月@地点：波兰@参战方：德国、波兰@名将：伦德施泰特@兵力：251万人@伤亡：24万人@结果：德国侵占波兰，二战爆发");
		stage1.setPosXInCombatMap(377);
		stage1.setPosYInCombatMap(139);
		this.addStage(stage1);
		
		Stage stage2 = new Stage();
		stage2.setName("华沙保卫战");
		stage2.setDesc("时间：1939年9月8日@地点：波兰首都华沙@参战方：德国、波兰@名将：曼施坦因@兵力：43万@伤亡：11万@结果：华沙沦陷，波兰政府流亡。");
		stage2.setPosXInCombatMap(435);
		stage2.setPosYInCombatMap(170);
		this.addStage(stage2);
		
		Stage stage3 = new Stage();
		stage3.setName("马奇诺防线");
		stage3.setDesc("时间：1940年5月10日@地点：法国@参战方：德国、法国@名将：古德里安@兵力：270万人@伤亡：39万@结果：马奇诺的神话破灭，法国濒临绝境。");
		stage3.setPosXInCombatMap(204);
		stage3.setPosYInCombatMap(214);
		this.addStage(stage3);
		
		Stage stage4 = new Stage();
		stage4.setName("敦刻尔克大撤退");
		stage4.setDesc("时间：1940年5月26日@地点：法国（敦刻尔克）@参战方：德国、英国@名将：丘吉尔、蒙哥马利@兵力：120万@伤亡：7万@结果：英军35W主力奇迹生还，保存大量有生力量。");
		stage4.setPosXInCombatMap(122);
		stage4.setPosYInCombatMap(154);
		this.addStage(stage4);
		
		Stage stage5 = new Stage();
		stage5.setName("不列颠空战");
		stage5.setDesc("时间：1940年8月@地点：英吉利海峡上空@参战方：德国、英国@名将：戈林、希特勒@兵力：6037人@伤亡：4456人@结果：英国终结了德军战争初期全胜的战绩。");
		stage5.setPosXInCombatMap(76);
		stage5.setPosYInCombatMap(103);
		this.addStage(stage5);
		
		Stage stage6 = new Stage();
		stage6.setName("诺曼底登陆");
		stage6.setDesc("时间：1944年6月6日@地点：法国（诺曼底）@参战方：德国、美国、英国@名将：艾森豪威尔、隆美尔@兵力：425.6万人@伤亡：31.6万人@结果：纳粹德国陷入两面作战，加快大战的结束。");
		stage6.setPosXInCombatMap(75);
		stage6.setPosYInCombatMap(184);
		this.addStage(stage6);

		Stage stage7 = new Stage();
		stage7.setName("市场花园行动");
		stage7.setDesc("时间：1944年9月17日@地点：荷兰@参战方：德国、英国、美国@名将：蒙哥马利@兵力：5.5万人@伤亡：2.6万人@结果：盟军为自己的过于乐观付出了惨痛的代价。");
		stage7.setPosXInCombatMap(177);
		stage7.setPosYInCombatMap(119);
		this.addStage(stage7);

		Stage stage8 = new Stage();
		stage8.setName("阿登战役");
		stage8.setDesc("时间：1944年12月16日@地点：阿登森林@参战方：德国、英国、美国@名将：巴顿、伦德施泰特@兵力：87.5万人@伤亡：17.5万人@结果：希特勒最后的孤注一掷，德军再无后备力量。");
		stage8.setPosXInCombatMap(185);
		stage8.setPosYInCombatMap(170);
		this.addStage(stage8);

		Stage stage9 = new Stage();
		stage9.setName("攻克柏林");
		stage9.setDesc("时间：1945年4月16日@地点：德国（柏林）@参战方：苏联，德国@名将：朱可夫、布劳希奇@兵力：350万人@伤亡：81万人@结果：法西斯德国就此灭亡，欧洲战争宣告结束。");
		stage9.setPosXInCombatMap(290);
		stage9.setPosYInCombatMap(133);
		this.addStage(stage9);

		Stage stage10 = new Stage();
		stage10.setName("利比亚狼烟");
		stage10.setDesc("时间：1940年6月11日@地点：利比亚@参战方：英国、意大利@名将：蒙哥马利@兵力：53.6万人@伤亡：28万@结果：北非战争正式爆发，英军抢夺先机。");
		stage10.setPosXInCombatMap(180);
		stage10.setPosYInCombatMap(200);
		this.addStage(stage10);

		Stage stage11 = new Stage();
		stage11.setName("罗盘行动");
		stage11.setDesc("时间：1940年12月8日@地点：埃及@参战方：意大利，英国@名将：格拉齐亚尼@兵力：28万人@伤亡：1719（英）@结果：意军溃不成军，使得德军不得不前来支援。");
		stage11.setPosXInCombatMap(250);
		stage11.setPosYInCombatMap(290);
		this.addStage(stage11);

		Stage stage12 = new Stage();
		stage12.setName("向日葵行动");
		stage12.setDesc("时间：1941年2月@地点：北非战场@参战方：德国、英国@名将：隆美尔@兵力：20万人@伤亡：3.5万人@结果：德军派装甲部队前来支援，双方进入对峙状态。");
		stage12.setPosXInCombatMap(140);
		stage12.setPosYInCombatMap(130);
		this.addStage(stage12);

		Stage stage13 = new Stage();
		stage13.setName("托布鲁克围城战");
		stage13.setDesc("时间：1941年4月10日@地点：利比亚（托布鲁克）@参战方：德国、英国@名将：隆美尔、默斯里@兵力：6.2万人@伤亡：1.1万人@结果：盟军守住最后阵地，破坏了占领北非的计划！");
		stage13.setPosXInCombatMap(210);
		stage13.setPosYInCombatMap(115);
		this.addStage(stage13);

		Stage stage14 = new Stage();
		stage14.setName("第一次阿拉曼战役");
		stage14.setDesc("时间：1942年7月1日@地点：埃及（阿拉曼）@参战方：英国、德国@名将：隆美尔、奥金莱克@兵力：24.6万人@伤亡：2.3万人@结果：双方互有胜负，盟军争取到了支援时间。");
		stage14.setPosXInCombatMap(300);
		stage14.setPosYInCombatMap(200);
		this.addStage(stage14);

		Stage stage15 = new Stage();
		stage15.setName("第二次阿拉曼战役");
		stage15.setDesc("时间：1942年10月23日@地点：埃及（阿拉曼）@参战方：德国、英国、法国@名将：隆美尔、蒙哥马利@兵力：33.6万人@伤亡：2.5万人@结果：德军逐渐势弱，大范围溃败，不得不撤退。");
		stage15.setPosXInCombatMap(275);
		stage15.setPosYInCombatMap(120);
		this.addStage(stage15);

		Stage stage16 = new Stage();
		stage16.setName("火炬行动");
		stage16.setDesc("时间：1942年11月8日@地点：摩洛哥和阿尔及利亚@参战方：美国、英国@名将：达尔朗、艾森豪威尔@兵力：13.3万人@伤亡：4542人@结果：盟军登陆战成功，为将来登陆战提供宝贵经验。");
		stage16.setPosXInCombatMap(30);
		stage16.setPosYInCombatMap(60);
		this.addStage(stage16);

		Stage stage17 = new Stage();
		stage17.setName("马达加斯加登陆战");
		stage17.setDesc("时间：1942年5月5日@地点：马达加斯加岛@参战方：英国、维琪法国@名将：威廉姆斯@兵力：10万人@伤亡：1055人@结果：破灭了日军依据此岛获取物资的企图。");
		stage17.setPosXInCombatMap(400);
		stage17.setPosYInCombatMap(310);
		this.addStage(stage17);

		Stage stage18 = new Stage();
		stage18.setName("突尼斯战役");
		stage18.setDesc("时间：1942年11月17日@地点：法属突尼斯@参战方：德国、英国、美国@名将：隆美尔、蒙哥马利@兵力：37.6万人@伤亡：8万人@结果：德军在北非势力全军覆没，北非战争全面结束。");
		stage18.setPosXInCombatMap(70);
		stage18.setPosYInCombatMap(100);
		this.addStage(stage18);
	}

	/**
	 * 取得当前要打的关卡
	 */
	public int getCurrentFireStageIndex(){
		for(int i=0;i<stageList.size();i++){
			Stage stage = stageList.get(i);
			if(stage.getState()==2){
				return i;
			}
		}
		return stageList.size()-1;
	}

	public int getStageCount(){
		return stageList.size();
	}

	/**
	 * An id at or past the end gives null, but a negative id throws from get.
	 */
	public Stage getStage(int id){
		if(id>=stageList.size()){
			return null;
		}
		return stageList.get(id);
	}

	private void addStage(Stage stage){
		stageList.add(stage);
	}
}
