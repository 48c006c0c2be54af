/*
 * Keeps the game's single tech tree, which is twenty nodes in two kinds (0 and 1), and the
 * player's pool of tech points. Each node names its parent nodes and carries a level, a chosen
 * flag and an active flag. initAll must fill the list before loadData restores levels and points
 * from DataMgr. Every change to points goes through changeSP, which writes the point count and the
 * "@"-joined level string back together. The menu builds one button per node and line sprites
 * between nodes from list order, node coordinates and a name-to-icon table; a click marks one node
 * as chosen, and levelUpTechNode upgrades it, calls activate on locked nodes whose parents have
 * all been raised, and charges the cost. During play, getTechEffectEnforcement folds levelled
 * nodes into a tower's stat matrix, or returns an extra damage percent for a soldier.
 */
package com.velvalia.junhun.model.techtree;

import android.text.TextUtils;

import com.velvalia.junhun.dialog.JunHunErrorCode;
import com.velvalia.junhun.model.Soldier;
import com.velvalia.junhun.model.TowerType;
import com.velvalia.junhun.tool.DataMgr;
import com.velvalia.junhun.view.MainMenuScene;
import com.velvalia.util.debug.JTLog;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.TextureRegion;

/**
 * 军魂游戏玩家科技树的定义<br/> 主要说明哪些科技受哪些科技的影响，激活条件等
 * 
 */
public class TechTree
{
    /** 该类的标志 */
    private final String TECHTREE_TAG = "TechTree"; // 该类的标记

    /** 目标的单例 */
    private static TechTree instance = new TechTree();

    /** 获取单例 */
    public static TechTree instance()
    {
        return instance;
    }


    
    /** 科技树单元间的纵向间隔 */
    public static final int TECHTREE_HEIGHT = 150;
    /** 科技树行数 */
    public static final int TECHTREE_DEEPTH = 5;
    /** 科技树中单元栏的有效显示个数 */ 
    public static final int TECHTREE_ELEMENT_COUNT = 20;
    /** 科技树线栏的有效显示个数  */
    public static final int TECHTREE_LINE_COUNT = 15;
    
    public  static final int TOWER_NONE = -1;
    public  static final int TOWER_SOME_ONE = 1;
    /**
     * As an m_nEffectTower entry, 99 makes a node apply to every tower in
     * getTechEffectEnforcement. That method compares against the literal 99 rather than this
     * constant, so the two must stay equal.
     */
    public  static final int TOWER_ALL_ATTACK = 99;

    /**
     * Match the m_nTechnicalKinds values set in initAll: ids 0 to 9 use 0 and ids 10 to 19 use 1.
     * findNodeByKindRowCol searches by this value.
     */
    public static final int TECH_KIND_ATTACK = 0;
    public static final int TECH_KIND_DEFEND = 1;

    // 科技效果的种类
    public static final int EFFECT_DAMAGE = 1;
    public static final int EFFECT_RANGE = 2;
    public static final int EFFECT_SPEED = 3;

    /** 增加范围杀伤范围百分比  */
    public static final int EFFECT_DAMAGE_RANGE = 4;  
    /**
     * Values of this kind are stored times 100, and getTechEffectEnforcement divides by 100, so
     * 300 becomes 3 simultaneous targets.
     */
    public static final int EFFECT_DAMAGE_COUNT = 10;
    /** 每个杀死的单位额外获得金钱 */
    public static final int EFFECT_GOLD = 11;
    /** 减少升级建筑所需时间的百分比 */
    public static final int EFFECT_BUILD = 12;
    /** 减免建造价钱 */
    public static final int EFFECT_BUILDING_GOLD = 30;
    /** 增加减速效果时间 */
    public static final int EFFECT_SLOW_DOWN = 20;
    
    public static final int SOLDIER_TROOP = 21;// 陆军
    public static final int SOLDIER_VEHICLE = 22;// 装甲
    public static final int SOLDIER_AIRFORCE = 23;// 空军
    public static final int SOLDIER_NAVY = 24;// 海军
    public static final int SOLDIER_INVISIBLE = 29;// 隐形

    /** 目前所有未选和已选单位的列表 */
    public List<TechNode> m_alTreeList; // 用于存储科技树中的元素数据

    /**
     * Line sprites built by setLinesOpen, with null placeholders for nodes that draw no line. They
     * are kept here so the next call can detach and dispose them before building new ones.
     */
    private List<Sprite> lineList;// 线条列表

    /**
     * The player's unspent tech points, kept at 0 or above by changeSP. Starts at 1, and loadData
     * sets it back to 1 when no stored value exists.
     */
    public int curSp; // 当前科技点
    
    /**
     * Private, so instance() is the only way in. The list starts empty and is filled only by
     * initAll.
     */
    private TechTree()
    {
        m_alTreeList = new ArrayList<TechNode>();
        curSp = 1;
        lineList = new ArrayList<Sprite>();
    }

    public int getCurrentSP()
    {
        return curSp;
    }

    /**
     * Adds a signed delta and clamps the result at 0, so 2 + (-5) gives 0. It then persists
     * through saveData, so every point change also rewrites the stored tree levels.
     */
    public void changeSP(int value) // value 大于0 表示增加，小于0表示减少
    {
        curSp += value;
        if (curSp < 0)
            curSp = 0;
        saveData();
    }

    /**
     * 读取科技相关信息
     */
    public void loadData()
    {
        // With no stored point count this is treated as a first run: points become 1 and "1" is
        // written. Stored tree levels are then not read at all, leaving the levels initAll set.
        String ret = DataMgr.instance().loadData(
                "JunHun_Android_Data_Tech_Point");
        if (TextUtils.isEmpty(ret))
        {
            curSp = 1;
            DataMgr.instance().saveData("JunHun_Android_Data_Tech_Point", "1");
        }
        else
        {
            // parseInt throws NumberFormatException if the stored text is not a plain integer.
            curSp = Integer.parseInt(ret);

            ret = DataMgr.instance().loadData("JunHun_Android_Data_Tech_Tree");
            if (TextUtils.isEmpty(ret))
            {
                // Points exist but no tree string does: the current in-memory levels are written
                // in the same "@" format saveData uses, so the next load finds them.
                StringBuffer sb = new StringBuffer();
                for (int index = 0; index < m_alTreeList.size(); index++)
                {
                    sb.append(m_alTreeList.get(index).m_level);
                    sb.append("@");
                }
                DataMgr.instance().saveData("JunHun_Android_Data_Tech_Tree",
                        sb.toString());
            }
            else
            {
                // split drops trailing empty strings, so "2@0@" yields two entries. Entries map to
                // nodes by position, so the stored string needs at least as many entries as the
                // list or indexing past the array throws, and reordering initAll changes which
                // node gets which level.
                String[] treeState = ret.split("@");
                for (int index = 0; index < m_alTreeList.size(); index++)
                {
                    m_alTreeList.get(index).m_level = Integer.parseInt(treeState[index]);
                }
            }
        }

    }

    public void saveData()
    {
        // Points are written as decimal text. Levels are written as each node's m_level followed
        // by "@" in list order; with levels 2 and 0 on the first two nodes, the string starts
        // "2@0@".
        DataMgr.instance().saveData("JunHun_Android_Data_Tech_Point",
                curSp + "");
        StringBuffer sb = new StringBuffer();
        for (int index = 0; index < m_alTreeList.size(); index++)
        {
            sb.append(m_alTreeList.get(index).m_level);
            sb.append("@");
        }
        DataMgr.instance().saveData("JunHun_Android_Data_Tech_Tree",
                sb.toString());
    }

    /** 重置TechTree */
    public void resetTree()
    {
        // Clears every node's active and chosen flags. m_level and the point pool are left
        // untouched.
        revertToOriginal(false);
    }
    
    /**
     * index is a list position. Indexes at or past the size are ignored silently, and a negative
     * one throws from get. Other nodes' flags are not cleared, so callers call resetChosen first,
     * as the click listener does; getSelection returns only the first chosen node in list order.
     */
    public void setSelection(int index)
    {
        if (index < m_alTreeList.size())
        {
            m_alTreeList.get(index).m_bIsChosed = true;
        }
    }

    /**
     * 将本科技链表恢复到初始状态
     */
    private void revertToOriginal(boolean openOrClose)
    {
        // Every node's active flag is set to the argument, and its chosen flag is cleared.
        for (int index = 0; index < m_alTreeList.size(); index++)
        {
            m_alTreeList.get(index).m_bIsActive = openOrClose;
            m_alTreeList.get(index).m_bIsChosed = false;
        }
    }

    /** 检查恢复到初始状态 */
    public boolean checkTheInitial()
    {
        // True when no node has its active flag set, which includes an empty list. Levels are not
        // checked.
        for (int index = 0; index < m_alTreeList.size(); index++)
        {
            if (m_alTreeList.get(index).m_bIsActive)
                return false;
        }
        return true;
    }

    /** 重置所有元素的选择状态 */
    private void resetChosen()
    {
        // Clears only the chosen flags, so a following setSelection leaves exactly one node
        // chosen.
        for (int index = 0; index < m_alTreeList.size(); index++)
        {
            m_alTreeList.get(index).m_bIsChosed = false;
        }
    }

    /**
     * Appends twenty nodes on each call, so calling it twice duplicates them. List order, m_nId
     * and the "@" save format all depend on the nodes sitting at positions 0 to 19. m_nId is set
     * equal to list position, which the click listener relies on when it compares
     * getSelection().m_nId with a button's index.
     */
    public void initAll()
    {
        TechNode tempNode;

        // A root node with no parents. Only this node and the one with id 10 set m_level here; the
        // others keep TechNode's default until loadData restores a level or activate changes it.
        tempNode = new TechNode();
        tempNode.rankRequest = new int[] { 0, 
                1, 
                2,
                5,
                8 }; 
        tempNode.m_bIsActive = false;
        tempNode.m_nEffectTower = new int[] { TOWER_ALL_ATTACK };
        tempNode.m_nEffectKinds = EFFECT_DAMAGE;
        // Like rankRequest, each node carries five entries here; how a level picks its value is
        // decided inside TechNode.getEffectValue.
        tempNode.m_nEffectPercent = new int[] { 4, 8, 12, 16, 20 };
        tempNode.m_sFatherNodes = null;
        // m_sName is the key other code matches on: parent lists, findNodeByName, nodeNamesMapper
        // and getTechEffectEnforcement(Soldier) all compare names. Renaming a node means changing
        // every one of those references.
        tempNode.m_sName = "压制";
        tempNode.m_sDescription = "所有攻击建筑伤害+X%";
        tempNode.m_nTechnicalKinds = 0;
        // Row and column, together with the kind, are what findNodeByKindRowCol looks up. m_nPosX
        // and m_nPosY place the node's button, offset by 3, and its line sprites.
        tempNode.m_nRowNum = 0;
        tempNode.m_nColNum = 0;
        tempNode.m_bIsChosed = false;
        tempNode.m_nPosX = 115;
        tempNode.m_nPosY = 46;
        tempNode.m_nId=0;
        tempNode.m_level = TechNode.TECH_LEVEL_AVAILABLE_LEVEL_0;
        m_alTreeList.add(tempNode);

        tempNode = new TechNode();
        tempNode.rankRequest = new int[] { 1, 
                2, 
                3, 
                6, 
                9 }; 
        tempNode.m_bIsActive = false;
        tempNode.m_nEffectTower = new int[] { 11 };
        tempNode.m_nEffectKinds = EFFECT_DAMAGE;
        tempNode.m_nEffectPercent = new int[] { 4, 8, 12, 16, 20 };
        // Parent names are resolved by getFatherTechNode. This node is activated once every listed
        // parent has a level above LEVEL_0.
        tempNode.m_sFatherNodes = new String[] { "压制" };
        tempNode.m_sName = "杀伤";
        tempNode.m_sDescription = "狙击塔伤害+X%";
        tempNode.m_nTechnicalKinds = 0;
        tempNode.m_nRowNum = 1;
        tempNode.m_nColNum = 0;
        tempNode.m_nPosX = 66;
        tempNode.m_nPosY = 105;
        tempNode.m_nId=1;
        m_alTreeList.add(tempNode);

        tempNode = new TechNode();
        tempNode.rankRequest = new int[] { 1, 
                2, 
                3, 
                6, 
                9 }; 
        tempNode.m_bIsActive = false;
        tempNode.m_nEffectTower = new int[] { 0 };
        tempNode.m_nEffectKinds = EFFECT_DAMAGE_COUNT;
        // The first entry, 200, divided by 100 gives 2 targets. The value replaces the tower's aim
        // count rather than adding to it.
        tempNode.m_nEffectPercent = new int[] { 200, 200, 300, 300, 400 };
        tempNode.m_sFatherNodes = new String[] { "压制" };
        tempNode.m_sName = "精准";
        tempNode.m_sDescription = "机枪碉堡可同时攻击X个敌人";
        tempNode.m_nTechnicalKinds = 0;
        tempNode.m_nRowNum = 1;
        tempNode.m_nColNum = 1;
        tempNode.m_nPosX = 167;
        tempNode.m_nPosY = 105;
        tempNode.m_nId=2;
        m_alTreeList.add(tempNode);

        tempNode = new TechNode();
        tempNode.rankRequest = new int[] { 2, 
                3, 
                4, 
                7, 
                10 }; 
        tempNode.m_bIsActive = false;
        tempNode.m_nEffectTower = new int[] { 8 };
        tempNode.m_nEffectKinds = EFFECT_SLOW_DOWN;
        // These values are added raw to the tower's slow-time row. The log divides them by 100, so
        // 100 shows as 1 second.
        tempNode.m_nEffectPercent = new int[] { 100, 200, 300, 400, 500 };
        tempNode.m_sFatherNodes = new String[] { "杀伤" };
        tempNode.m_sName = "防备";
        tempNode.m_sDescription = "减速效果时间+X秒";
        tempNode.m_nTechnicalKinds = 0;
        tempNode.m_nRowNum = 2;
        tempNode.m_nColNum = 0;
        tempNode.m_nPosX = 66;
        tempNode.m_nPosY = 161;
        tempNode.m_nId = 3;
        
        m_alTreeList.add(tempNode);

        tempNode = new TechNode();
        tempNode.rankRequest = new int[] { 2, 
                3, 
                4, 
                7, 
                10 }; 
        tempNode.m_bIsActive = false;
        tempNode.m_nEffectTower = new int[] { 9, 11 };
        tempNode.m_nEffectKinds = EFFECT_RANGE;
        tempNode.m_nEffectPercent = new int[] { 4, 8, 12, 16, 20 };
        tempNode.m_sFatherNodes = new String[] { "精准" };
        tempNode.m_sName = "鹰眼";
        tempNode.m_sDescription = "狙击塔与防空炮射程+X%";
        tempNode.m_nTechnicalKinds = 0;
        tempNode.m_nRowNum = 2;
        tempNode.m_nColNum = 1;
        tempNode.m_nPosX = 167;
        tempNode.m_nPosY = 161;
        tempNode.m_nId=4;
        m_alTreeList.add(tempNode);

        tempNode = new TechNode();
        tempNode.rankRequest = new int[] { 3, 
                4, 
                5, 
                8, 
                11 }; 
        tempNode.m_bIsActive = false;
        tempNode.m_nEffectTower = new int[] { 9 };
        tempNode.m_nEffectKinds = EFFECT_DAMAGE;
        tempNode.m_nEffectPercent = new int[] { 5, 10, 15, 20, 25 };
        tempNode.m_sFatherNodes = new String[] { "防备" };
        tempNode.m_sName = "雷达";
        tempNode.m_sDescription = "防空炮伤害+X%";
        tempNode.m_nTechnicalKinds = 0;
        tempNode.m_nRowNum = 3;
        tempNode.m_nColNum = 0;
        tempNode.m_nPosX = 28;
        tempNode.m_nPosY = 236;
        tempNode.m_nId=5;
        m_alTreeList.add(tempNode);

        tempNode = new TechNode();
        tempNode.rankRequest = new int[] { 3, 
                4, 
                5, 
                8, 
                11 }; 
        tempNode.m_bIsActive = false;
        tempNode.m_nEffectTower = new int[] { 4 };
        tempNode.m_nEffectKinds = EFFECT_DAMAGE;
        tempNode.m_nEffectPercent = new int[] { 4, 8, 15, 20, 30 };
        tempNode.m_sFatherNodes = new String[] { "防备" };
        tempNode.m_sName = "声纳";
        tempNode.m_sDescription = "鱼雷艇伤害+X%";
        tempNode.m_nTechnicalKinds = 0;
        tempNode.m_nRowNum = 3;
        tempNode.m_nColNum = 1;
        tempNode.m_nPosX = 115;
        tempNode.m_nPosY = 236;
        tempNode.m_nId=6;
        m_alTreeList.add(tempNode);

        tempNode = new TechNode();
        tempNode.rankRequest = new int[] { 3, 
                4, 
                5, 
                8, 
                11 }; 
        tempNode.m_bIsActive = false;
        // A null tower list makes tower enforcement skip this node. Its value reaches play through
        // getTechEffectEnforcement(Soldier), which looks it up by name.
        tempNode.m_nEffectTower = null;
        tempNode.m_nEffectKinds = EFFECT_DAMAGE;
        tempNode.m_nEffectPercent = new int[] { 4, 8, 12, 18, 22 };
        tempNode.m_sFatherNodes = new String[] { "鹰眼" };
        tempNode.m_sName = "制导";
        tempNode.m_sDescription = "所有建筑对空军伤害+X%";
        tempNode.m_nTechnicalKinds = 0;
        tempNode.m_nRowNum = 3;
        tempNode.m_nColNum = 2;
        tempNode.m_nPosX = 202;
        tempNode.m_nPosY = 236;
        tempNode.m_nId=7;
        m_alTreeList.add(tempNode);

        tempNode = new TechNode();
        tempNode.rankRequest = new int[] { 4, 
                5, 
                6, 
                9, 
                12 }; 
        tempNode.m_bIsActive = false;
        tempNode.m_nEffectTower = null;
        tempNode.m_nEffectKinds = EFFECT_DAMAGE;
        tempNode.m_nEffectPercent = new int[] { 4, 8, 12, 20, 25 };
        // Two parents: both 雷达 and 声纳 must be above LEVEL_0 before this node activates.
        // nodeNamesMapper gives it two line icons to match.
        tempNode.m_sFatherNodes = new String[] { "雷达" ,"声纳"};
        tempNode.m_sName = "破甲";
        tempNode.m_sDescription = "所有建筑对装甲与海军伤害+X%";
        tempNode.m_nTechnicalKinds = 0;
        tempNode.m_nRowNum = 4;
        tempNode.m_nColNum = 0;
        tempNode.m_nPosX = 66;
        tempNode.m_nPosY = 307;
        tempNode.m_nId=8;
        m_alTreeList.add(tempNode);

        tempNode = new TechNode();
        tempNode.rankRequest = new int[] { 4, 
                5, 
                6, 
                9, 
                12 }; 
        tempNode.m_bIsActive = false;
        tempNode.m_nEffectTower = null;
        tempNode.m_nEffectKinds = EFFECT_DAMAGE;
        tempNode.m_nEffectPercent = new int[] { 4, 8, 12, 20, 25 };
        tempNode.m_sFatherNodes = new String[] { "制导" };
        tempNode.m_sName = "杀戮";
        tempNode.m_sDescription = "所有建筑对步兵伤害+X%";
        tempNode.m_nTechnicalKinds = 0;
        tempNode.m_nRowNum = 4;
        tempNode.m_nColNum = 1;
        tempNode.m_nPosX = 167;
        tempNode.m_nPosY = 307;
        tempNode.m_nId=9;
        m_alTreeList.add(tempNode);

        tempNode = new TechNode();
        tempNode.rankRequest = new int[] { 0, 
                1, 
                2, 
                5, 
                8 }; 
        tempNode.m_bIsActive = false;
        tempNode.m_nEffectTower = new int[] { TOWER_ALL_ATTACK }; // 99是所有攻击建筑
        tempNode.m_nEffectKinds = EFFECT_SPEED;
        tempNode.m_nEffectPercent = new int[] { 4, 8, 12, 16, 20 };
        tempNode.m_sFatherNodes = null;
        tempNode.m_sName = "连击";
        tempNode.m_sDescription = "所有建筑攻击速度+X%";
        tempNode.m_nTechnicalKinds = 1;
        tempNode.m_nRowNum = 0;
        tempNode.m_nColNum = 0;
        tempNode.m_bIsChosed = false;
        tempNode.m_nPosX = 343;
        tempNode.m_nPosY = 46;
        tempNode.m_nId = 10;
        
        tempNode.m_level = TechNode.TECH_LEVEL_AVAILABLE_LEVEL_0;
        
        m_alTreeList.add(tempNode);

        tempNode = new TechNode();
        tempNode.rankRequest = new int[] { 1, 
                2, 
                3, 
                6, 
                9 }; 
        tempNode.m_bIsActive = false;
        tempNode.m_nEffectTower = new int[] { 11 };
        tempNode.m_nEffectKinds = EFFECT_DAMAGE_COUNT;
        tempNode.m_nEffectPercent = new int[] { 200, 200, 300, 300, 400 };
        tempNode.m_sFatherNodes = new String[] { "连击" };
        tempNode.m_sName = "保养";
        tempNode.m_sDescription = "M1891-30狙击塔可同时攻击2个敌人";
        tempNode.m_nTechnicalKinds = 1;
        tempNode.m_nRowNum = 1;
        tempNode.m_nColNum = 0;
        tempNode.m_nPosX = 294;
        tempNode.m_nPosY = 105;
        tempNode.m_nId = 11;
        m_alTreeList.add(tempNode);

        tempNode = new TechNode();
        tempNode.rankRequest = new int[] { 1, 
                2, 
                3, 
                6, 
                9 }; 
        tempNode.m_bIsActive = false;
        tempNode.m_nEffectTower = null;
        tempNode.m_nEffectKinds = EFFECT_GOLD;
        // EFFECT_GOLD with a null tower list is used by neither enforcement method in this class.
        tempNode.m_nEffectPercent = new int[] { 1, 1, 2, 2, 3 };
        tempNode.m_sFatherNodes = new String[] { "连击" };
        tempNode.m_sName = "斗志";
        tempNode.m_sDescription = "消灭1个敌人额外+X金钱";
        tempNode.m_nTechnicalKinds = 1;
        tempNode.m_nRowNum = 1;
        tempNode.m_nColNum = 1;
        tempNode.m_nPosX = 395;
        tempNode.m_nPosY = 105;
        tempNode.m_nId=12;
        m_alTreeList.add(tempNode);

        tempNode = new TechNode();
        tempNode.rankRequest = new int[] { 2, 
                3, 
                4, 
                7, 
                10 }; 
        tempNode.m_bIsActive = false;
        tempNode.m_nEffectTower = null;
        tempNode.m_nEffectKinds = EFFECT_DAMAGE;
        tempNode.m_nEffectPercent = new int[] { 4, 8, 12, 16, 20 };
        tempNode.m_sFatherNodes = new String[] { "保养" };
        tempNode.m_sName = "训练";
        tempNode.m_sDescription = "所有建筑对隐形部队伤害+X%";
        tempNode.m_nTechnicalKinds = 1;
        tempNode.m_nRowNum = 2;
        tempNode.m_nColNum = 0;
        tempNode.m_nPosX = 294;
        tempNode.m_nPosY = 161;
        tempNode.m_nId = 13;
        m_alTreeList.add(tempNode);

        tempNode = new TechNode();
        tempNode.rankRequest = new int[] { 2, 
                3, 
                4, 
                7, 
                10 }; 
        tempNode.m_bIsActive = false;
        tempNode.m_nEffectTower = new int[] { 8 };
        tempNode.m_nEffectKinds = EFFECT_DAMAGE_RANGE;
        tempNode.m_nEffectPercent = new int[] { 4, 8, 12, 16, 20 };
        tempNode.m_sFatherNodes = new String[] { "斗志" };
        tempNode.m_sName = "维修";
        tempNode.m_sDescription = "减速效果范围+X%";
        tempNode.m_nTechnicalKinds = 1;
        tempNode.m_nRowNum = 2;
        tempNode.m_nColNum = 1;
        tempNode.m_nPosX = 395;
        tempNode.m_nPosY = 161;
        tempNode.m_nId=14;
        m_alTreeList.add(tempNode);

        tempNode = new TechNode();
        tempNode.rankRequest = new int[] { 3, 
                4, 
                5, 
                8, 
                11 }; 
        tempNode.m_bIsActive = false;
        tempNode.m_nEffectTower = new int[] { 7 };
        tempNode.m_nEffectKinds = EFFECT_RANGE;
        tempNode.m_nEffectPercent = new int[] { 8, 16, 24, 32, 40 };
        tempNode.m_sFatherNodes = new String[] { "训练" };
        tempNode.m_sName = "燃料";
        tempNode.m_sDescription = "雷达效果范围+X%";
        tempNode.m_nTechnicalKinds = 1;
        tempNode.m_nRowNum = 3;
        tempNode.m_nColNum = 0;
        tempNode.m_nPosX = 294;
        tempNode.m_nPosY = 217;
        tempNode.m_nId=15;
        m_alTreeList.add(tempNode);

        tempNode = new TechNode();
        tempNode.rankRequest = new int[] { 3, 
                4, 
                5, 
                8, 
                11 }; 
        tempNode.m_bIsActive = false;
        // The literal 99 matches every tower. The price cut is applied to each tower's matrix as
        // soon as this node matches.
        tempNode.m_nEffectTower = new int[] { 99 };
        tempNode.m_nEffectKinds = EFFECT_BUILDING_GOLD;
        tempNode.m_nEffectPercent = new int[] { 2, 4, 6, 8, 10 };
        tempNode.m_sFatherNodes = new String[] { "维修" };
        tempNode.m_sName = "供给";
        tempNode.m_sDescription = "所有建筑造价降低+X%";
        tempNode.m_nTechnicalKinds = 1;
        tempNode.m_nRowNum = 3;
        tempNode.m_nColNum = 1;
        tempNode.m_nPosX = 395;
        tempNode.m_nPosY = 217;
        tempNode.m_nId=16;
        m_alTreeList.add(tempNode);

        tempNode = new TechNode();
        tempNode.rankRequest = new int[] { 4, 
                5, 
                6, 
                9, 
                12 }; 
        tempNode.m_bIsActive = false;
        tempNode.m_nEffectTower = new int[] { 99 };
        tempNode.m_nEffectKinds = EFFECT_BUILD;
        // EFFECT_BUILD has no case in the tower switch, so tower enforcement changes no stat for
        // this node.
        tempNode.m_nEffectPercent = new int[] { 30, 40, 50, 70, 80 };
        tempNode.m_sFatherNodes = new String[] { "燃料" };
        tempNode.m_sName = "速建";
        tempNode.m_sDescription = "升级建筑所需时间减少X%。";
        tempNode.m_nTechnicalKinds = 1;
        tempNode.m_nRowNum = 4;
        tempNode.m_nColNum = 0;
        tempNode.m_nPosX = 261;
        tempNode.m_nPosY = 307;
        tempNode.m_nId=17;
        m_alTreeList.add(tempNode);

        tempNode = new TechNode();
        tempNode.rankRequest = new int[] { 4, 
                5, 
                6, 
                9, 
                12 }; 
        tempNode.m_bIsActive = false;
        tempNode.m_nEffectTower = new int[] { 99 };
        tempNode.m_nEffectKinds = EFFECT_GOLD;
        // Tower 99 lets this node pass the tower filter, but EFFECT_GOLD matches no switch case,
        // so no tower stat changes.
        tempNode.m_nEffectPercent = new int[] { 30, 40, 50, 70, 80 };
        tempNode.m_sFatherNodes = new String[] { "燃料" };
        tempNode.m_sName = "回收";
        tempNode.m_sDescription = "出售建筑损失金钱减少X%";
        tempNode.m_nTechnicalKinds = 1;
        tempNode.m_nRowNum = 4;
        tempNode.m_nColNum = 1;
        tempNode.m_nPosX = 343;
        tempNode.m_nPosY = 307;
        tempNode.m_nId=18;
        m_alTreeList.add(tempNode);

        tempNode = new TechNode();
        tempNode.rankRequest = new int[] { 4, 
                5, 
                6, 
                9, 
                12 }; 
        tempNode.m_bIsActive = false;
        tempNode.m_nEffectTower = new int[] { 99 };
        tempNode.m_nEffectKinds = EFFECT_RANGE;
        tempNode.m_nEffectPercent = new int[] { 4, 8, 12, 20, 30 };
        tempNode.m_sFatherNodes = new String[] { "供给" };
        tempNode.m_sName = "测绘";
        tempNode.m_sDescription = "所有建筑射程+X%";
        tempNode.m_nTechnicalKinds = 1;
        tempNode.m_nRowNum = 4;
        tempNode.m_nColNum = 2;
        tempNode.m_nPosX = 426;
        tempNode.m_nPosY = 307;
        tempNode.m_nId=19;
        m_alTreeList.add(tempNode);

    }

    /**
     * For each node in list order, creates a TechNodeButton at the node's position plus 3 px. Each
     * button gets its own deep copy of the frame region, the label texts[index], so texts needs at
     * least as many regions as there are nodes, and the node's current level. The listener
     * captures the list index. Clicking the node that is already chosen does nothing; any other
     * click clears all chosen flags, chooses this node and notifies the callback. Each button is
     * registered as a touch area on the scene and attached to parent.
     */
    public void buildTechNodeButton(Engine engine, Scene scene, TextureRegion pTextureRegion, TextureRegion[] texts, IEntity parent, final MainMenuScene.SelectionCallback callback)
    {
        for (int index = 0; index < m_alTreeList.size(); index++)
        {
            float pX = m_alTreeList.get(index).m_nPosX;
            float pY = m_alTreeList.get(index).m_nPosY;
            m_alTreeList.get(index).button  = new TechNodeButton(engine, pX + 3, pY + 3, pTextureRegion.deepCopy(),
                    engine.getVertexBufferObjectManager());
            m_alTreeList.get(index).button.setTextTextureRegion(texts[index]);
            m_alTreeList.get(index).button.setTechLevel(m_alTreeList.get(index).m_level);
            
            TechNode node = m_alTreeList.get(index);
            TechNodeButton button = m_alTreeList.get(index).button;
            final int INDEX = index;
            
            button.setOnClickListener(new ButtonSprite.OnClickListener()
            {
                @Override
                public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY)
                {
                    // 查看当前选中的单位是否已经就是 需要选中的单位
                    if (TechTree.this.getSelection() == null
                            || TechTree.this.getSelection().m_nId != INDEX)
                    {
                        TechTree.this.resetChosen();
                        TechTree.this.setSelection(INDEX);
                        callback.selectionChanged();
                    }
                }
            });

            scene.registerTouchArea(button);
            parent.attachChild(m_alTreeList.get(index).button);
        }
    }

    /**
     * 进行科技树升级的核心函数
     * 不会清除所有状态，只是根据数据
     * 
     * @return 升级结果信息或错误码
     */
    public int levelUpTechNode()
    {
        // getSelection returns the first chosen node. With none chosen, the error code is returned
        // and points stay as they are.
        TechNode node = getSelection();
        
        if (node == null)
        {
            return JunHunErrorCode.ERROR_TECH_NO_SKILL_SELECTED;
        }
        
        // The cost is read before levelUp because it depends on the node's current level. It is
        // negated so changeSP treats it as a deduction.
        int sp = - node.getNextLevelPointsRequest();
        
        int ret = node.levelUp();
        
        // Any other code from levelUp is returned unchanged, and this method then touches neither
        // points nor other nodes.
        if (ret == JunHunErrorCode.ERROR_NONE)
        {
            // Activation is refreshed before charging, so the saveData inside changeSP writes the
            // new points and every level, including this upgrade, in one pass.
            techTreeNodeMapperToWhichCanActivate();   // 更新科技树节点
            instance().changeSP(sp);
            ret = JunHunErrorCode.ERROR_NONE;
        }
        
        return ret;
    }
    
    /** 重置科技树中的节点，并收回所有的科技多投入的点数 */
    public void resetTreeAndTakeBackAllSp()
    {
        // Refunds each node level by level. A node at LEVEL_0 + 2 first drops to LEVEL_0 + 1 and
        // adds the cost read there, then drops to LEVEL_0 and adds that cost. Those are the two
        // amounts levelUpTechNode charged for the two upgrades. Nodes at or below LEVEL_0 add
        // nothing.
        int spAdd = 0;
        
        for (int index = 0; index < m_alTreeList.size(); index++)
        {
            TechNode node = m_alTreeList.get(index);
            
            while (node.m_level > TechNode.TECH_LEVEL_AVAILABLE_LEVEL_0)
            {
                node.m_level--;
                spAdd += node.getNextLevelPointsRequest();
            }
            // resetLevel runs on every node after its refund loop, so the refund still sees the
            // upgraded level.
            node.resetLevel();
        }
        // The activation refresh comes before changeSP, whose saveData then writes the reset
        // levels along with the refunded points.
        techTreeNodeMapperToWhichCanActivate();
        changeSP(spAdd);
    }
    
    /**
     * 得到父节点的名字
     * 
     * @param srcNode 子科技节点
     */
    public String[] getFatherName(TechNode srcNode)
    {
        // Returns the node's own array, which is null for root nodes.
        return srcNode.m_sFatherNodes;
    }

    /**
     * 根据名字返回对应节点
     * 
     * @param &name 节点名字
     * @return TechNode
     */
    public TechNode findNodeByName(final String name)
    {
        // A linear scan with exact name matching that returns the first hit in list order, or null
        // when no node has that name.
        for (int index = 0; index < m_alTreeList.size(); index++)
        {
            if (m_alTreeList.get(index).m_sName.equals(name))
                return m_alTreeList.get(index);
        }
        return null;
    }

    /**
     * 得到父科技节点
     * 
     * @param srcNode 子科技节点
     * @return List<TechNode> 父科技节点
     */
    public List<TechNode> getFatherTechNode(TechNode srcNode)
    {
        // Root nodes yield an empty list, never null. Parent names that match no node are skipped.
        List<TechNode> tempList = new ArrayList<TechNode>();
        if (srcNode.m_sFatherNodes == null)
            return tempList;
        for (int index = 0; index < srcNode.m_sFatherNodes.length; index++)
        {
            TechNode tempNode = findNodeByName(srcNode.m_sFatherNodes[index]);
            
            if(tempNode!=null)
                tempList.add(tempNode);
        }
        return tempList;
    }

    /**
     * 将科技可以挂钩的节点进行更新，被激活的节点
     */
    private void techTreeNodeMapperToWhichCanActivate()
    {
        // A single pass in list order that looks only at locked nodes (TECH_LEVEL_UNAVAILABLE). A
        // locked node is activated when every resolved parent has a level above LEVEL_0. A locked
        // node with no resolved parents also passes, because an empty list leaves the flag true.
        for (int index = 0; index < m_alTreeList.size(); index++)
        {
            TechNode node = m_alTreeList.get(index);
            
            if (node.m_level != TechNode.TECH_LEVEL_UNAVAILABLE)
            {
                continue;
            }
            else
            {
                // 若为禁用装态的情况
                List<TechNode> fatherList = getFatherTechNode(node);
                
                boolean isAllActivate = true;
                
                for (int indexFathers = 0; indexFathers < fatherList.size(); indexFathers++)
                {
                    TechNode fatherNode = fatherList.get(indexFathers);
                    
                    // A parent that is merely available at LEVEL_0 still blocks its child; it must
                    // have been upgraded at least once.
                    if (fatherNode.m_level <= TechNode.TECH_LEVEL_AVAILABLE_LEVEL_0) // 若存在尚未升级的父节点，则该节点不能激活
                    {
                        isAllActivate = false;
                        break;
                    }
                }
                
                if (isAllActivate)
                {
                    node.activate();
                }
            }
        }
    }

    /**
     * 得到子科技节点
     * 
     * @param srcNode 父科技节点
     * @return TechNode 子科技节点
     */
    public TechNode getFirstChildTechNode(TechNode srcNode)
    {
        // Scans in list order and returns the first node whose resolved parents include srcNode's
        // name. For 防备 it returns 雷达 (id 5) and never 声纳, although both list it. Returns null for
        // nodes with no children. The parent list is rebuilt on every loop test and comparison.
        for (int index = 0; index < m_alTreeList.size(); index++)
        {
            TechNode tempNode = m_alTreeList.get(index);
            for (int fatherIndex = 0; fatherIndex < getFatherTechNode(tempNode).size(); fatherIndex++)
            {
                if (getFatherTechNode(tempNode).get(fatherIndex).m_sName.equals(srcNode.m_sName))
                {
                    return tempNode;
                }
            }
        }
        return null;
    }

    /**
     * 通过种类和行号查找节点
     * 
     * @param techKind 技术种类
     * @param rowNum 行号
     * @return TechNode
     */
    public TechNode findNodeByKindRowCol(int techKind, int rowNum)
    {
        // The column defaults to 0.
        return findNodeByKindRowCol(techKind, rowNum, 0);
    }

    /**
     * The third parameter is compared with m_nColNum. For example kind 1, row 4, column 2 finds
     * 测绘. Returns null when nothing matches.
     */
    public TechNode findNodeByKindRowCol(int techKind, int rowNum, int rowCol)
    {
        for (int index = 0; index < m_alTreeList.size(); index++)
        {
            TechNode tempNode = m_alTreeList.get(index);
            if ((tempNode.m_nTechnicalKinds == techKind)
                    && (tempNode.m_nRowNum == rowNum)
                    && (tempNode.m_nColNum == rowCol))
            {
                return tempNode;
            }
        }
        return null;
    }

    /**
     * 返回点中的科技节点对象
     * 
     * @return TechNode
     */
    public TechNode getSelection()
    {
        // Returns the first chosen node in list order, or null when nothing is chosen.
        for (int index = 0; index < m_alTreeList.size(); index++)
        {
            TechNode tempNode = m_alTreeList.get(index);
            
            if (tempNode.m_bIsChosed)
            {
                return tempNode;
            }
        }
        
        return null;
    }

    /**
     * Delegates to TechNode.canLevelUp for each node and returns true at the first node that can.
     */
    public boolean canAnyTechNodeLevelUp()
    {
        for (int index = 0; index < m_alTreeList.size(); index++)
        {
            TechNode tempNode = m_alTreeList.get(index);
            if (tempNode.canLevelUp())
                return true;
        }
        return false;
    }

    /**
     * Unlike the activation refresh, this checks the parents' m_bIsActive flags rather than their
     * levels. Root nodes have no parents and always return true.
     */
    public boolean canActiveTechNode(TechNode techNode)
    {
        for (int index = 0; index < getFatherTechNode(techNode).size(); index++)
        {
            if (getFatherTechNode(techNode).get(index).m_bIsActive == false)
                return false;
        }
        return true;
    }

    /***
     * 根据指定的塔种类，对该炮塔进行科技影响下的数值判定，<br>
     * 最终数值结果会影响到原组合的数值上
     * 
     * @param towerType
     *            将会修改这种类型的炮塔数据
     */
    public void getTechEffectEnforcement(TowerType towerType, int id)
    {
        // 矩阵中等级的属性个数
        final int MATRIX_COL_NUM= towerType.m_abMatrix[0].length;
        
        // Modifies towerType in place. Price cuts and the aim-count overwrite happen per matching
        // node; the other bonuses are summed as percentages and applied once at the end, so
        // running this twice on the same TowerType compounds them. id limits the effect to the
        // node with that m_nId, and -1 includes every node.
        JTLog.e(TECHTREE_TAG, "炮塔: " + towerType.getElementName());

        JTLog.e(TECHTREE_TAG, "初始伤害：" + towerType.m_abMatrix[TowerType.IDX_DAMAGE][0]
                + " 初始射速：" + towerType.m_abMatrix[TowerType.IDX_SPEED][0]
                        + " 初始范围：" + towerType.m_abMatrix[TowerType.IDX_RANGE][0]);

        // Percent sums; the slow-time sum is in hundredths of a second, as the log's division by
        // 100 shows.
        int tempAddDamage = 0; // 总体的增加额度
        int tempAddRange = 0;
        int tempAddSpeed = 0;
        int tempAddDamageRange = 0; // 增加范围攻击效果
        int tempAddSlowDownTime = 0; // 增加减速时间
        // 遍历树中的元素，查看是要影响塔的哪个方面的属性
        for (int index = 0; index < m_alTreeList.size(); index++)
        {
            TechNode tempNode = m_alTreeList.get(index);
            
            // Nodes with no tower list never touch tower stats here.
            if (tempNode.m_nEffectTower == null)
            {
                // 影响塔的种类为空，说明不影响任何一个塔
                continue;
            }
            // 并且级数要大于0
            // 其次要ID相同，或者给的ID为-1
            if (tempNode.m_level > TechNode.TECH_LEVEL_AVAILABLE_LEVEL_0
                    && (tempNode.m_nId == id || id == -1))
            {
                // 判断 该塔类型是否为数组中的一个
                for (int typeIndex = 0; typeIndex < tempNode.m_nEffectTower.length; typeIndex++)
                {
                    // A tower matches when its id is in the node's list or the list holds 99. For
                    // example 鹰眼 with {9, 11} affects towers 9 and 11 only.
                    if (towerType.m_nTowerID == tempNode.m_nEffectTower[typeIndex]
                            || tempNode.m_nEffectTower[typeIndex] == 99)
                    {
                        // 保存起所有树枝的值，最后才相加，因为树枝上的值 可能有 + 和 -
                        switch (tempNode.m_nEffectKinds)
                        {
                            // Only damage, range, speed, splash range, target count, slow time and
                            // build price have cases. Nodes of kind EFFECT_GOLD or EFFECT_BUILD
                            // match no case and change nothing here.
                            case EFFECT_DAMAGE:
                            {
                                tempAddDamage += tempNode.getEffectValue();
                                JTLog.e(TECHTREE_TAG, "通过：" + tempNode.m_sName + " 获得："
                                        + tempNode.getEffectValue() + " %的 伤害提升。目前伤害提升总量为："
                                        + tempAddDamage + " %");
                            }
                                break;
                            case EFFECT_RANGE:
                            {
                                tempAddRange += tempNode.getEffectValue();
                                JTLog.e(TECHTREE_TAG, "通过：" + tempNode.m_sName + " 获得："
                                        + tempNode.getEffectValue() + " %的 范围提升。目前范围提升总量为："
                                                + tempAddRange+ " %");
                            }
                                break;
                            case EFFECT_SPEED:
                            {
                                tempAddSpeed += tempNode.getEffectValue();                          
                                JTLog.e(TECHTREE_TAG, "通过：" + tempNode.m_sName + " 获得："
                                        + tempNode.getEffectValue() + " %的 射速提升。目前射速提升总量为："
                                        + tempAddSpeed + " %");
                            }
                                break;
                            case EFFECT_DAMAGE_RANGE:
                            {
                                tempAddDamageRange += tempNode.getEffectValue();
                                
                                JTLog.e(TECHTREE_TAG, "通过：" + tempNode.m_sName + " 获得："
                                        + tempNode.getEffectValue() + " %的 溅射范围提升。目前溅射范围提升总量为："
                                        + tempAddDamageRange + " %");

                            }
                                break;
                            case EFFECT_DAMAGE_COUNT:
                            {
                                // Overwrites the aim count in every level column with value/100,
                                // so 300 gives 3. When several matching nodes have this kind, the
                                // last one in list order wins.
                                for (int mIndex = 0; mIndex < MATRIX_COL_NUM; mIndex++)
                                {
                                    towerType.m_abMatrix[TowerType.IDX_AIM_CNT][mIndex] = 
                                            (int) (tempNode.getEffectValue() /100);
                                }
                                JTLog.e(TECHTREE_TAG, "通过：" + tempNode.m_sName + " 获得："
                                        + (int) (tempNode.getEffectValue() /100) + " 人的 同时攻击数提升。");
                            }
                                break;
                            case EFFECT_SLOW_DOWN: // 增加减速效果时间
                            {
                                tempAddSlowDownTime += tempNode.getEffectValue();

                                JTLog.e(TECHTREE_TAG, "通过：" + tempNode.m_sName + " 获得："
                                        + tempNode.getEffectValue() / 100 + " 秒的 减速时间提升。目前减速时间提升总量为："
                                        + (int)(tempAddSlowDownTime / 100) + " 秒");
                            }
                            break;
                            case EFFECT_BUILDING_GOLD: // 按百分比降低造价
                            {
                                // Each matching node multiplies every price column by (1 -
                                // value/100) and truncates, so a price of 100 with 6 becomes 94.
                                // Two such nodes compound rather than add.
                                for (int mIndex = 0; mIndex < MATRIX_COL_NUM; mIndex++)
                                {
                                    towerType.m_abMatrix[TowerType.IDX_PRICE][mIndex] = 
                                            (int) (towerType.m_abMatrix[TowerType.IDX_PRICE][mIndex] 
                                                    * (1 - tempNode.getEffectValue() / 100.0f));
                                }
                                JTLog.e(TECHTREE_TAG, "通过：" + tempNode.m_sName + " 获得："
                                        + tempNode.getEffectValue() + "% 的造价降低。");
                            }
                            break;
                        }
                    }
                }
            }
        }

        // Skipped when all five sums are zero. Aim-count and price changes made above stay in
        // either case.
        if (tempAddDamage != 0 || tempAddRange != 0 || tempAddSpeed != 0 || tempAddSlowDownTime != 0
                || tempAddDamageRange != 0)
        {
            // 一次性提高总伤害的受影响额度
            for (int mIndex = 0; mIndex < MATRIX_COL_NUM; mIndex++)
            {
                // Damage and range grow by their summed percent and are truncated. Damage 50 with
                // +20 gives 50 + 10 = 60; range 120 with +8 gives 120 + 9.6, truncated to 129.
                towerType.m_abMatrix[TowerType.IDX_DAMAGE][mIndex] = (int) (towerType.m_abMatrix[TowerType.IDX_DAMAGE][mIndex] + towerType.m_abMatrix[TowerType.IDX_DAMAGE][mIndex]
                        * tempAddDamage / 100.0f);
                towerType.m_abMatrix[TowerType.IDX_RANGE][mIndex] = (int) (towerType.m_abMatrix[TowerType.IDX_RANGE][mIndex] + towerType.m_abMatrix[TowerType.IDX_RANGE][mIndex]
                        * tempAddRange / 100.0f);
                // The speed entry is reduced by the summed percent, so 100 with 12 becomes 88. The
                // stored value goes down as the bonus goes up.
                towerType.m_abMatrix[TowerType.IDX_SPEED][mIndex] = (int) (towerType.m_abMatrix[TowerType.IDX_SPEED][mIndex] - towerType.m_abMatrix[TowerType.IDX_SPEED][mIndex]
                        * tempAddSpeed / 100.0f);
            }
            
            // The splash radius is scaled the same way; a zero sum leaves it unchanged.
            towerType.m_nDamageRange = (int) (towerType.m_nDamageRange + towerType.m_nDamageRange
                    * tempAddDamageRange / 100.0f);
            
            // 给所有的减速时间进行延长
            if(tempAddSlowDownTime != 0)
            {
                // The raw sum is added to every slow-time entry, looping over that row's own
                // length rather than MATRIX_COL_NUM.
                for (int mIndex = 0; mIndex < towerType.m_abMatrix[TowerType.IDX_SLOW_TIME].length; mIndex++)
                {
                    towerType.m_abMatrix[TowerType.IDX_SLOW_TIME][mIndex] += tempAddSlowDownTime; 
                }
            }
            
            
            
            JTLog.e(TECHTREE_TAG, "最终伤害提升：" + tempAddDamage + " 最终射速提升："
                    + tempAddSpeed + " 最终范围提升：" + tempAddRange);
            JTLog.e(TECHTREE_TAG, "最终伤害：" + towerType.m_abMatrix[TowerType.IDX_DAMAGE][0]
                    + " 最终射速：" + towerType.m_abMatrix[TowerType.IDX_SPEED][0] + " 最终范围："
                    + towerType.m_abMatrix[TowerType.IDX_RANGE][0]);

        }
    }

    /**
     * Picks the extra-damage node by soldier race: 0 uses 杀戮, 1 and 3 use 破甲, 2 uses 制导, and other
     * races get none. Invisible soldiers also add 训练, so an invisible race-1 soldier gets the 破甲
     * value plus the 训练 value. What each node reports at its level is decided by
     * TechNode.getEffectValue.
     */
    public int getTechEffectEnforcement(Soldier soldier)
    {
        int tempMoreHurt = 0;

        switch (soldier.soldierType.m_nRace)
        {
        case 0: // 地面部队
            tempMoreHurt += getActivityTechEffect(findNodeByName("杀戮"));
            break;
        case 1: // 装甲部队
        case 3: // 海军部队
            tempMoreHurt += getActivityTechEffect(findNodeByName("破甲"));
            break;
        case 2: // 空军部队
            tempMoreHurt += getActivityTechEffect(findNodeByName("制导"));
            break;
        default:
            break;
        }

        // 如果是隐形部队
        if (soldier.m_bInVisibleType)
        {
            tempMoreHurt += getActivityTechEffect(findNodeByName("训练"));
        }
        return tempMoreHurt;
    }

    /**
     * There is no null check, so a name that findNodeByName cannot find throws here. The names the
     * Soldier overload looks up must therefore be in the list, which initAll provides.
     */
    public int getActivityTechEffect(TechNode technicalNode)
    {
        return technicalNode.getEffectValue();
    }

    /**
     * 将科技树各节点的开启状态整理为字节数组<br /> 样式如 0 1 0 0，表示未开启，开启，未开启，未开启
     * 
     */
    public void serialization()
    {
        // Requires exactly TECHTREE_ELEMENT_COUNT (20) nodes, which is what one initAll call
        // produces. Any other size only logs and returns.
        if (m_alTreeList.size() != TechTree.TECHTREE_ELEMENT_COUNT)
        {
            JTLog.e(TECHTREE_TAG, "科技数和向量大小不匹配！");

            return;
        }
        byte[] tempArray = new byte[TechTree.TECHTREE_ELEMENT_COUNT];
        for (int index = 0; index < TECHTREE_ELEMENT_COUNT; index++)
        {
            // An active node is stored as 1 and any other as 0, in list order.
            tempArray[index] = m_alTreeList.get(index).m_bIsActive ? (byte) 1 : (byte) 0;
        }

    }

    public void deSerialization()
    {
    }

    //**************************************
    // lines 开始
    //**************************************
    
    // 根据科技id获取与之相关父科技的图标
    public int[] getFatherMapperIntArray(int childIndex)
    {
        // childIndex is a list position. Returns the line icon indexes for the node's parent
        // links, or null for root nodes.
        TechNode node = m_alTreeList.get(childIndex);
        
        return nodeNamesMapper(node.m_sName);
    }
    
    /**
     * 给出与该父节点相关的值
     * @return
     */
    public float getLineOffsetX(int type)
    {
        // Maps a line icon index to a horizontal offset from the child node's position. Every
        // branch assigns a value, so the initial 36 is never what gets returned. Unlisted types
        // such as 2 get 0 from default. Case order does not matter in a switch, so 9 and 12 still
        // match even though they come after default.
        float offset =  36f;

        switch (type)
        {
            case 0:
            {
                offset = 36f;
            }
            break;
            case 11:
            {
                offset = -15f;
            }
            break;
            case 10:
            {
                offset = 37f;
            }
            break;
            
            case 1:
            {
                offset = -16f;
            }
            break;
            
            case 5:
            {
                offset = -13f;
            }
            break;
            case 6:
            {
                offset = 1f;
            }
            break;
            case 7:
            {
                offset = -2f;
            }
            break;
            case 8:
            {
                offset = 45f;
            }
            break;
            
            case 13:
            {
                offset = -12f;
            }
            break;
            case 14:
            {
                offset = 6f;
            }
            break;
            
            case 4:
            {
                offset = 36f;
            }
            break;
            case 3:
            {
                offset = 36f;
            }
            break;
            default:
            {
                offset = 0;
            }break;
            
            
            case 9:
            {
                offset = 36f;
            }break;
            case 12:
            {
                offset = 36f;
            }break;
            
            
            
            
        }
        
        
        return offset;
    }
    
    /**
     * 给出与该父节点相关的值
     * @return
     */
    public float getLineOffsetY(int type)
    {
        // Vertical offset for each line icon. Unlisted types, including 2, keep 0.
        float offset = 0;

        switch (type)
        {
            case 0:
            {
                offset = -22f;
            }
            break;
            
            case 1:
            {
                offset = -22f;
            }
            break;
            case 11:
            {
                offset = -21f;
            }
            break;
            case 10:
            {
                offset = -21f;
            }
            break;

            
            
            case 3:
            {
                offset = -18f;
            }
            break;
            case 5:
            {
                offset = -37f;
            }
            break;
            case 6:
            {
                offset = -37F;
            }
            break;
            case 4:
            {
                offset = -37f;
            }
            break;
            case 7:
            {
                offset = -33f;
            }
            break;
            case 8:
            {
                offset = -33f;
            }
            break;
            case 9:
            {
                offset = -33f;
            }
            break;
            case 13:
            {
                offset = -52f;
            }
            break;
            case 14:
            {
                offset = -52f;
            }
            break;
            
            case 12:
            {
                offset = -52f;
            }
            break;
            
        }
            
        return offset;
    }
    
    /**
     * Returns indexes into the target array given to setLinesOpen, one per line drawn above the
     * node. 破甲 gets two (7 and 8), and several nodes share icon 3. Root nodes and unknown names
     * get null. The highest index is 14, so target needs at least 15 regions, which matches
     * TECHTREE_LINE_COUNT.
     */
    private int[] nodeNamesMapper(String name)
    {
        int[] ids = null;

        if( name.equals("压制") )
        {
            ids = null;
        }
        else if( name.equals("杀伤") )
        {
            ids = new int[]{0};
        }
        else if( name.equals("精准") )
        {
            ids = new int[]{1};
        }
        else if( name.equals("防备") )
        {
            ids = new int[]{3};
        }
        else if( name.equals("鹰眼") )
        {
            ids = new int[]{3};
        }
        else if( name.equals("雷达") )
        {
            ids = new int[]{4};
        }
        else if( name.equals("声纳") )
        {
            ids = new int[]{5};
        }
        else if( name.equals("制导") )
        {
            ids = new int[]{6};
        }
        else if( name.equals("破甲") )
        {
            ids = new int[]{7,8};
        }
        else if( name.equals("杀戮") )
        {
            ids = new int[]{9};
        }
        
        else if( name.equals("连击") )
        {
            ids = null;
        }
        else if( name.equals("保养") )
        {
            ids = new int[]{10};
        }
        else if( name.equals("斗志") )
        {
            ids = new int[]{11};
        }
        else if( name.equals("训练") )
        {
            ids = new int[]{3};
        }
        else if( name.equals("维修") )
        {
            ids = new int[]{3};
        }
        else if( name.equals("燃料") )
        {
            ids = new int[]{3};
        }
        else if( name.equals("供给") )
        {
            ids = new int[]{3};
        }
        else if( name.equals("速建") )
        {
            ids = new int[]{12};
        }
        else if( name.equals("回收") )
        {
            ids = new int[]{13};
        }
        else if( name.equals("测绘") )
        {
            ids = new int[]{14};
        }
        
        
        
        return ids;
    }

    /**
     * Rebuilds every line sprite from current node levels. Each call replaces the previous call's
     * lines.
     */
    public void setLinesOpen(final Engine engine, final IEntity parent, final TextureRegion[] target)
    {

        // The work is queued onto AndEngine's update thread so that detaching, disposing and
        // attaching entities happens on the thread that updates the scene.
        engine.runOnUpdateThread(new Runnable()
        {
            @Override
            public void run()
            {
                int index;
                // 清除上一界面的链表值
                for (index = 0; index < lineList.size(); index++)
                {
                    // Null placeholders are skipped. Old sprites are detached and disposed before
                    // the list is cleared so lines from the previous call do not stay on screen.
                    if(lineList.get(index) !=null)
                    {
                        lineList.get(index).detachSelf();
                        lineList.get(index).dispose();
                    }
                }
                lineList.clear();
                
                for (index = 0; index < m_alTreeList.size(); index++)
                {
                    TechNode node = m_alTreeList.get(index);
                    
                    // 如果没有激活，则不显示父节点
                    if (node.m_level == TechNode.TECH_LEVEL_UNAVAILABLE)
                    {
                        // Locked nodes draw no lines and get a null placeholder. lineList
                        // positions do not line up with node indexes, because 破甲 adds two sprites.
                        lineList.add(null);
                        continue;
                    }
                    
                    int[] targetIconType = getFatherMapperIntArray(index);
                    
                    // 如果是顶节点，那么就不给具体的显示
                    if (targetIconType == null)
                    {
                        lineList.add(null);
                        continue;
                    }
                    
                    for (int fatherIndex = 0; fatherIndex < targetIconType.length; fatherIndex++)
                    {
                        float offsetX = getLineOffsetX(targetIconType[fatherIndex]);
                        float offsetY = getLineOffsetY(targetIconType[fatherIndex]);
                        // Icon 3 lines get an extra 1 px shift on nodes with index 10 or higher.
                        // For example 维修 (index 14) at (395, 161) draws at (395 + 36 + 1, 161 -
                        // 18) = (432, 143), while 防备 (index 3) at (66, 161) draws at (102, 143).
                        float tempOffset = targetIconType[fatherIndex] == 3 ? index >=10?1:0 : 0 ;
                        
                        Sprite line = new Sprite(
                                  node.m_nPosX + offsetX + tempOffset, 
                                  node.m_nPosY + offsetY, 
                                  target[targetIconType[fatherIndex]],
                                  engine.getVertexBufferObjectManager());
                        lineList.add(line);
                    }
                }
                
                // Sprites are attached only after the whole list is built, and null placeholders
                // are skipped.
                for (index = 0; index < lineList.size(); index++)
                {
                    if(lineList.get(index) !=null)
                    {
                        parent.attachChild(lineList.get(index));
                    }
                }
                
            }
        });
    }
}
