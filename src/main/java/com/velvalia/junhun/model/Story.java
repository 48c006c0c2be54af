/*
 * Turns a story string made of bracketed speaker names, each followed by its line, into a chain of
 * dialogs built by the game scene, one per block, with ids counting from 0. Each dialog's hide
 * listener shows the next dialog. Hiding the last one ends the story, opens the mission brief and
 * allows exiting.
 */
package com.velvalia.junhun.model;

import com.velvalia.junhun.main.AppContext;
import com.velvalia.junhun.tool.JunHunPeopleDialogMgr;
import com.velvalia.junhun.tool.PeopleDialog;
import com.velvalia.junhun.tool.TeachModeMgr;

import java.util.ArrayList;
import java.util.List;

public class Story {

	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_TIME = 1;
	
	private int type;
	private String storyContent;
	private int waveIndex = 0;
	private boolean isEnd = false;
	
	private List<PeopleDialog> dialogList = new ArrayList<PeopleDialog>();
	
	/**
	 * Parsing must come first, because createDialogShowingList links the dialogs that parsing put
	 * into dialogList.
	 */
	public Story(int type, int waveIndex, String data){
		this.type = type;
		this.waveIndex = waveIndex;
		this.storyContent = data;		
		
		parsePeopleDialog();		
		createDialogShowingList();
	}
	
	public void endStory(){
		isEnd = true;
		JunHunPeopleDialogMgr.instance().stopShowing();		
	}
	
	public boolean isEnd(){
		return isEnd;
	}
	
	private void createDialogShowingList(){
		if(dialogList != null){
			for(int i=0; i<dialogList.size(); i++){				

				PeopleDialog dialog = dialogList.get(i);
				
				if(i == dialogList.size()-1){
					dialog.setListener(new PeopleDialog.OnHideListener() {
						
						@Override
						public void onHide() {
							endStory();
							AppContext.getGameActivityInstace().gameScene.openMissionBrif();
							JunHunPeopleDialogMgr.instance().setCanExit(true);
						}
						
					});
				}else{
					// Captured as final so the listener can register this next dialog as current
					// with the manager and then show it.
					final PeopleDialog nextDialog = dialogList.get(i+1);
					dialog.setListener(new PeopleDialog.OnHideListener() {
						
						@Override
						public void onHide() {
							JunHunPeopleDialogMgr.instance().setCurrentDialogName(nextDialog.getDialogName());
							JunHunPeopleDialogMgr.instance().startShowing(nextDialog);						
							nextDialog.showDialog();
						}
					});	
				}				
				
			}
		}
	}
	
	// 解析形如 "[名字]对话内容[名字]对话内容..." 的剧情文本
	private void parsePeopleDialog(){
		// For example, "[A]hello[B]hi" gives "A: hello" with id 0 and "B: hi" with id 1; any text
		// before the first "[" is dropped.
		dialogList.clear();
		
		String temp = storyContent;
		int id = 0;
		
		while(true){
			int tempId0 = temp.indexOf("[");
			if(tempId0 == -1){
				break;
			}
			temp = temp.substring(tempId0+1, temp.length());			
			
			int tempId1 = temp.indexOf("]");
			String otherName = temp.substring(0, tempId1);
			temp = temp.substring(tempId1+1, temp.length());
			
			int tempId2 = temp.indexOf("[");
			if(tempId2 == -1){
				tempId2 = temp.length();
			}
			
			String talk = otherName + ": " + temp.substring(0, tempId2);
			
			PeopleDialog dialog = 
					AppContext.getGameActivityInstace().gameScene.createPeopleDialog(otherName, talk, waveIndex, id, 40);
			
			// Dialogs built before the teaching stage is passed are switched into teach mode.
			if(!TeachModeMgr.instance().isPassTeachStage()){
				dialog.setTeachMode();
			}
			
			dialogList.add(dialog);	
			
			id ++;
			
			// For the last block tempId2 equals temp.length(), so the loop stops here; otherwise
			// temp keeps the next "[" for the next pass.
			if(tempId2+1 > temp.length()){
				break;
			}			
			temp = temp.substring(tempId2, temp.length());
		}
	}
}
