/*
 * Runs the in-game purchase flow over parallel tables indexed by type (0 pets, 1 bag goods, 2 gift
 * packs) and item index. startPurchase records the pending pair and either hands a tool code to
 * PayManager or, for gift packs, marks success at once. finishPurchase, called afterwards, reads
 * PayManager's result and on success applies the item's effect, records it, adds points, sets the
 * success message and saves. PayManager.payResult (0 idle, 50 pending, 100 success, -1 failed)
 * plus pendingType and pendingIndex form the shared state, so only one purchase is in flight until
 * finishPurchase puts the result back to 0. Reward helpers spawn a copy of a template actor and
 * grant it to Game.hero, and checkClaimable compares points with the gift thresholds.
 */
package yc.purchase;

import yc.video.appsms.egame.GameActivity;
import yc.audio.Audio;
import game.actor.Actor;
import game.actor.Creature;
import game.actor.DataTables;
import game.actor.Equipment;
import game.actor.FloatText;
import game.actor.Game;
import game.actor.GameScreen;
import game.actor.KeyInput;
import game.actor.LevelConfig;
import game.actor.Monster3;
import game.actor.SaveSlots;
import game.actor.SmsGateway;
import game.actor.SpriteMover;

/**
 * 内购管理器类，负责处理游戏中的所有内购逻辑
 */
public final class PurchaseManager {

    // ==================== 内购状态值 ====================

    public static int statusReady = 1;
    /**
     * startPurchase returns this value on every call, whatever happens to the payment.
     */
    public static int statusWaiting = 2;
    public static int statusDone = 3;

    // ==================== 内购结果常量 ====================

    /** 内购待处理 */
    private static final int PURCHASE_PENDING = 50;
    /** 内购失败 */
    private static final int PURCHASE_FAILED = -1;
    /** 内购成功 */
    private static final int PURCHASE_SUCCESS = 100;

    // ==================== 类型索引常量 ====================

    /** 宠物解锁类型索引 */
    public static final int PET_UNLOCK = 0;
    /** 背包商品类型索引 */
    public static final int BAG_ITEM = 1;
    /** 特权礼包类型索引 */
    public static final int RANK_ITEM = 2;

    /**
     * 支付时使用的商品代码
     */
    private static final String[][] toolIds = new String[][] {
            { "TOOL6", "TOOL6", "TOOL6", "TOOL6" },
            { "TOOL1", "TOOL2", "TOOL3", "TOOL4", "TOOL5", "TOOL6", "TOOL7", "TOOL8", "TOOL9", "TOOL10", "TOOL11", "TOOL12" }
    };

    /** 各内购条目的说明文字 */
    public static final String[][] itemDescriptions = new String[][] {
            { "购买宠物幽冥,仅需4元", "购买宠物花殇,仅需4元", "购买宠物喵喵,仅需4元", "购买宠物乐乐,仅需4元" },
            { "购买银两。银两不足？购买银两立即获得3000金钱，让你瞬间摆脱烦恼。仅需2元",
                    "购买快速升级即可立即连升5级,并获得对应技能点，仅需2元。",
                    "获得6个完美石,仅需6元",
                    "购买未激活的镶嵌孔,仅需10元",
                    "获得一套新手套装、3000金币、60个初级宝石和20个中级宝石(生命石、魔法石、防御石、暴击石和伤害石),仅需8元",
                    "购买未激活的宠物,仅需4元",
                    "获得60个初级宝石(生命石、魔法石、防御石、暴击石和伤害石),仅需4元",
                    "获得祈福幸运池中的随机道具,仅需2元",
                    "获得过关界面中显示的所有道具,仅需2元",
                    "原地满状态复活,仅需2元",
                    "获得25000金币,仅需12元",
                    "获得240个初级宝石(生命石、魔法石、防御石、暴击石和伤害石),仅需12元" },
            { "激活正版即领取  ", "消费满6元即可领取 ", "消费满10元即可领取 ", "消费满14元即可领取 ", "消费满20元即可领取 " }
    };

    /**
     * 为 true 的条目可重复购买，不记录购买状态
     */
    public static final boolean[][] oneTimeFlags = new boolean[][] {
        { false, false, false, false },
        { true, true, true, false, false, true, true, true, true, true, true, true },
        { false, false, false, false, false }
    };

    // ==================== 内购状态数据 ====================

    public static boolean hasPurchase;
    /** 内购记录 */
    public static boolean[][] purchasedFlags = new boolean[][] {
        { false, false, false, false },
        { false, false, false, false, false, false, false, false, false, false, false, false },
        { false, false, false, false, false }
    };

    // ==================== 内购积分 ====================

    /** 当前积分 */
    public static int rewardPoints;

    /** 各内购条目的积分奖励 */
    public static final int[][] pointValues = new int[][] {
            { 0, 0, 0, 0 },
            { 10, 2, 2, 4, 4, 2, 2, 2, 2, 4, 2, 2, 2, 2, 2, 2, 2, 2, 2 },
            { 0, 0, 0, 0, 0 }
    };

    /** 各内购条目的显示名称 */
    public static final String[][] unlockTitles = new String[][] {
            { "解锁宠物幽冥", "解锁宠物花殇", "解锁宠物喵喵", "解锁宠物乐乐" },
            { "充值金币", "等级+5", "购买完美石", "解锁插槽", "新手福利", "解锁宠物", "宝石礼包",
                    "至尊祈福", "过关礼包", "死亡复活", "金币特惠包", "宝石超值包" },
            { "正版礼包", "黄金礼包", "白金礼包", "钻石礼包", "王者礼包" }
    };

    /** 各内购条目的购买成功提示 */
    public static final String[][] successMessages = new String[][] {
            { "购买幽冥成功", "购买花殇成功", "购买喵喵成功", "购买乐乐成功" },
            { "购买充值金币成功", "购买等级+5成功", "购买完美石成功", "购买解锁插槽成功", "购买新手福利成功", "购买解锁宠物成功",
                    "购买宝石礼包成功", "购买至尊祈福成功", "购买过关礼包成功", "购买死亡复活成功", "购买金币特惠包成功", "购买宝石超值包成功" },
            { "正版礼包领取成功", "黄金礼包领取成功", "白金礼包领取成功", "钻石礼包领取成功", "王者礼包领取成功" }
    };

    /** 各等级礼包的积分门槛 */
    public static int[] claimThresholds = new int[] { 4, 6, 10, 14, 20 };

    /** 各等级礼包奖励内容 */
    public static short[][][] rewardEffects = new short[][][] {
            {
                { 0, 23, 500 },
                { 0, 0, 5 },
                { 0, 3, 5 }
            },
            {
                { 0, 23, 1000 },
                { 1, 3, 1 },
                { 0, 0, 10 },
                { 0, 3, 10 }
            },
            {
                { 0, 23, 1500 },
                { 1, 12, 1 },
                { 0, 1, 10 },
                { 0, 4, 10 }
            },
            {
                { 0, 23, 2000 },
                { 1, 32, 1 },
                { 0, 2, 10 },
                { 0, 5, 10 }
            },
            {
                { 0, 23, 3000 },
                { 1, 4, 1 },
                { 1, 15, 1 },
                { 1, 25, 1 },
                { 1, 35, 1 }
            }
    };

    /** 是否有可领取的礼包 */
    public static boolean canClaim;
    /** 当前可领取的礼包索引 */
    public static int claimIndex;

    // ==================== 购买回调相关 ====================

    /** 购买挂起标记 */
    public static boolean itemPlaced;

    /** 当前购买的类型索引 */
    public static int pendingType = -1;
    /** 当前购买的条目索引 */
    public static int pendingIndex = -1;
    
    
    // ==================== 购买流程方法 ====================

    /**
     * 开始内购支付
     *
     * @param type  内购类型 (0=宠物, 1=背包, 2=特权)
     * @param index 内购条目索引
     * @return 内购结果状态
     */
    public static int startPurchase(int type, int index) {
        // A nonzero result means a purchase is pending or its outcome has not yet been consumed by
        // finishPurchase, so the call is ignored apart from the return value.
        if (PayManager.payResult == 0) {
            // The result is set to pending before dispatch, so repeated calls in the meantime fall
            // through the guard above.
            PayManager.payResult = PURCHASE_PENDING;
            pendingType = type;
            pendingIndex = index;

            // Gift packs are never sent to payment: an unclaimed pack succeeds at once and
            // finishPurchase hands out its contents. A pack already claimed leaves the result at
            // pending.
            if (pendingType == RANK_ITEM) {
                if (!purchasedFlags[type][index]) {
                    PayManager.payResult = PURCHASE_SUCCESS;
                }
            } else {
                // toolIds only has rows for types 0 and 1. Every pet maps to "TOOL6", and bag
                // index i maps to "TOOL" followed by i+1, so index 10 sends "TOOL11".
                PayManager.startPayment(GameActivity.instance, toolIds[type][index]);
            }
        }
        return statusWaiting;
    }

    /**
     * 在指定actor位置生成购买的物品
     *
     * @param source 源actor
     * @return 生成的Creature对象
     */
    public static Creature spawnItemAt(Actor source) {
        // The item template is the actor found at Creature.pickupSlot. It must be a Creature, or
        // nothing is spawned and null is returned.
        Actor actor = Game.findActor(Creature.pickupSlot);
        // The template comes from Creature.pickupSlot. Anything that is not a Creature aborts with
        // null, and nothing is spawned.
        if (!(actor instanceof Creature)) {
            System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
            return null;
        }
        Creature item = (Creature) Game.spawn(actor, false);
        if (item == null) {
            return null;
        }
        // The copy is placed at the source's coordinates held in attrs[8] and attrs[9], three
        // units further along the second axis.
        item.setPosition(source.attrs[8], (short) (source.attrs[9] + 3));
        // The display value is item 45's table entry plus 81, the same offset addItemCount uses
        // for stackable goods.
        item.attrs[7] = (short) (DataTables.itemTable[45][0] + 81);
        item.stats[20] = 1;
        item.stats[22] = 0;
        item.stats[21] = 45;
        item.stats[23] = 4;
        // The copy goes into the ground loot list, and itemPlaced records that a spawn succeeded.
        Monster3.groundLoot.addElement(item);
        itemPlaced = true;
        return item;
    }

    /**
     * 完成内购处理
     */
    public static void finishPurchase() {
        // 检查购买状态
        if (PayManager.getPayResult() == PURCHASE_SUCCESS) {
            // The result is cleared before any effect runs, so each success is applied once and a
            // new startPurchase can begin.
            PayManager.payResult = 0;
            int type = pendingType;
            int index = pendingIndex;

            // 处理宠物购买
            if (type == PET_UNLOCK) {
                // For pets, the pet currently shown becomes the selected one, and its frame is
                // looked up in Monster3.frames.
                GameScreen.selectedIndex = GameScreen.currentIndex;
                GameScreen.selectedItem = Monster3.frames[GameScreen.selectedIndex];
            }

            // 处理特权礼包购买
            if (type == RANK_ITEM) {
                // Each effect row is {kind, id, amount}. Gift pack 0 runs setToolSlot(500), then
                // addItemCount(0, 5), then addItemCount(3, 5).
                for (int i = 0; i < rewardEffects[index].length; i++) {
                    short effectType = rewardEffects[index][i][0];
                    short effectId = rewardEffects[index][i][1];
                    short effectAmount = rewardEffects[index][i][2];

                    if (effectType == 0) {
                        // Kind 0 with id 23 is routed to setToolSlot with the amount. Any other
                        // kind 0 id adds that many of the item.
                        if (effectId == 23) {
                            setToolSlot(effectAmount);
                        } else {
                            addItemCount(effectId, effectAmount);
                        }
                    }
                    // Kind 1 gives one item by id through giveItem, and its amount column is not
                    // read.
                    if (effectType == 1) {
                        giveItem(effectId);
                    }
                }
            }

            // 处理背包商品购买效果
            if (type == BAG_ITEM) {
                // Bag index 0 adds 3000 gold. Together with the 10 points in pointValues[1][0],
                // the player ends with 3000 more gold and 10 more points.
                if (index == 0) {
                    Game.gold += 3000;
                }
                if (index == 1) {
                    Game.hero.levelUp(5);
                }
                if (index == 2) {
                    addItemCount(24, 6);
                    GameScreen.loadPetRecords(4);
                }
                if (index == 3) {
                    // The flag is also set by the oneTimeFlags rule below. battleFlags is replaced
                    // by a new array of six false values.
                    purchasedFlags[BAG_ITEM][3] = true;
                    LevelConfig.battleFlags = new boolean[6];
                }
                if (index == 4) {
                    // Index 4 reloads stage data and asks the screen to exit without returning,
                    // then clears Game.busy.
                    GameScreen.loadStageData();
                    GameScreen.exiting = true;
                    GameScreen.pendingExit = true;
                    GameScreen.pendingReturn = false;
                    Game.busy = false;
                }
                if (index == 6) {
                    // The loop stops one row short, so the last stageTable row is skipped. Each
                    // other row's first column is an item id stocked 60 times.
                    for (int i = 0; i < LevelConfig.stageTable.length - 1; i++) {
                        Equipment item = Equipment.create((short) 0, LevelConfig.stageTable[i][0]);
                        Game.hero.stockItem(item, 60);
                    }
                    GameScreen.refreshBossData();
                }
                if (index == 7) {
                    // Index 7 starts stage 1 with no stage selected and prepares its drops.
                    GameScreen.stageIndex = 1;
                    GameScreen.stageStarted = true;
                    GameScreen.selectedStage = 0;
                    GameScreen.initStageDrops(GameScreen.stageIndex);
                }
                if (index == 8) {
                    GameScreen.rewardReady = true;
                }
                // The revive clears input and hero flags 16384 and 8192, and copies stats 15 and
                // 14 into stats 5 and 4. It then sets state 17, enters screen 4, stops all audio
                // and clears Game.busy.
                if (index == 9) {
                    KeyInput.clearInput();
                    Game.hero.clearFlags(16384);
                    Game.hero.clearFlags(8192);
                    Game.hero.stats[5] = Game.hero.stats[15];
                    Game.hero.stats[4] = Game.hero.stats[14];
                    Game.hero.setState((short) 17);
                    Game.enterScreen((byte) 4);
                    Audio.stopAll();
                    Game.busy = false;
                }
                if (index == 10) {
                    Game.gold += 25000;
                }
                if (index == 11) {
                    // Same row walk as index 6, with 240 of each item and no boss data refresh.
                    for (int i = 0; i < LevelConfig.stageTable.length - 1; i++) {
                        Equipment item = Equipment.create((short) 0, LevelConfig.stageTable[i][0]);
                        Game.hero.stockItem(item, 240);
                    }
                }
            }

            // 标记已购买
            if (!oneTimeFlags[type][index]) {
                // A true oneTimeFlags entry means the item can be bought again, so only false
                // entries are recorded. In row 1 that covers indexes 3 and 4, and every pet and
                // gift pack is recorded.
                purchasedFlags[type][index] = true;
            }

            // 增加积分
            rewardPoints += pointValues[type][index];

            // 设置成功提示
            Game.lastMessage = successMessages[type][index];
            // Bag indexes 7, 8 and 9 show the message right away. Every other purchase only sets
            // messagePending.
            if ((index == 9 || index == 8 || index == 7) && type == BAG_ITEM) {
                Game.showMessage(Game.lastMessage);
            } else {
                Game.messagePending = true;
            }

            SmsGateway.close();
            SmsGateway.close();

            // 保存数据
            SaveSlots.saveSlot("RMS_YC_SMS", SaveSlots.defaultSlot);
            // The second save slot is written for every success except the bag revive (type 1,
            // index 9).
            if (index != 9 || type != 1) {
                SaveSlots.saveSlot("RMS_YC_ROL_HD2", SaveSlots.defaultSlot);
            }
        }

        // 处理失败
        if (PayManager.getPayResult() == PURCHASE_FAILED) {
            // A failure is only acknowledged: the result returns to 0, and nothing is granted or
            // recorded.
            PayManager.payResult = 0;
        }
    }
    // ==================== 奖励发放方法 ====================

    /**
     * 按给定数值生成物件并作用于玩家
     *
     * @param capacity 数值
     */
    public static void setToolSlot(int capacity) {
        // This uses the template at Creature.moverSlot, which must be a SpriteMover. If it is
        // not, or if none can be taken, nothing is applied.
        Actor actor = Game.findActor(Creature.moverSlot);
        // The template at Creature.moverSlot must be a SpriteMover, or nothing is applied.
        if (!(actor instanceof SpriteMover)) {
            System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
            return;
        }
        SpriteMover spriteMover = (SpriteMover) Game.spawn(actor, false);
        if (spriteMover == null) {
            return;
        }
        // The amount goes into stats[21], with stats[20] set to 0, before the mover is granted to
        // the hero. Gift packs pass 500 to 3000 here.
        spriteMover.stats[21] = capacity;
        spriteMover.stats[20] = 0;
        spriteMover.grantTo(Game.hero);
    }

    /**
     * 转调支付管理器
     */
    public static void resetSmsState() {
    	// Only forwards to PayManager.showMoreGames, and touches no state in this class.
    	PayManager.showMoreGames();
    }

    // ==================== 物品添加方法 ====================

    /**
     * 给予物品到背包
     *
     * @param itemId 物品ID
     */
    public static void giveItem(int itemId) {
        // Uses the same pickup template as spawnItemAt. An invalid template or a failed spawn
        // returns without giving anything.
        Actor actor = Game.findActor(Creature.pickupSlot);
        if (!(actor instanceof Creature)) {
            System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
            return;
        }
        Creature item = (Creature) Game.spawn(actor, false);
        if (item == null) {
            return;
        }
        // Unlike addItemCount, the table value is used without the +81 offset, and the equipment
        // is created with kind 1.
        item.attrs[7] = DataTables.itemTable[itemId][0];
        item.stats[20] = 1;
        item.stats[22] = 0;
        item.stats[21] = itemId;
        Equipment pet = Equipment.create((short) 1, itemId);
        // The spawned copy is passed along with the equipment. Flags 16 and 8 are then cleared and
        // 8192 set on it.
        Game.hero.addItem(pet, true, item);
        item.clearFlags(16);
        item.clearFlags(8);
        item.setFlags(8192);
    }

    /**
     * 增加物品数量
     *
     * @param itemId 物品ID
     * @param count  增加数量
     */
    public static void addItemCount(int itemId, int count) {
        // Stacks count copies of itemId into the hero's stock and floats a "nameXcount" label over
        // the spawned copy, for example "...X5" for a count of 5.
        Actor actor = Game.findActor(Creature.pickupSlot);
        if (!(actor instanceof Creature)) {
            System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
            return;
        }
        Creature item = (Creature) Game.spawn(actor, false);
        if (item == null) {
            return;
        }
        // Any exception in the setup below is caught and only printed. A copy already spawned
        // stays, and any steps after the failing one are skipped.
        try {
            // Stackable goods use the table value plus 81 and kind 0 equipment.
            item.attrs[7] = (short) (DataTables.itemTable[itemId][0] + 81);
            item.stats[20] = 0;
            item.stats[21] = itemId;
            Equipment pet = Equipment.create((short) 0, (short) itemId);
            Game.hero.stockItem(pet, count);
            Game.floatTexts.addElement(new FloatText(4, String.valueOf(pet.getName()) + "X" + count, 0, 0, item));
            item.clearFlags(16);
            item.clearFlags(8);
            item.setFlags(8192);
        } catch (Exception e) {
            System.out.println("出错");
        }
    }

    /**
     * 增加物品等级
     *
     * @param itemId 物品ID
     * @param level  等级
     */
    public static void addItemLevel(int itemId, int level) {
        // Works like giveItem, but the equipment is built with createWithRank so it carries the
        // given level.
        Actor actor = Game.findActor(Creature.pickupSlot);
        if (!(actor instanceof Creature)) {
            System.out.println(">>ERROR: XDestructible 物品蓝本为无效蓝本!!");
            return;
        }
        Creature item = (Creature) Game.spawn(actor, false);
        if (item == null) {
            return;
        }
        item.attrs[7] = DataTables.itemTable[itemId][0];
        item.stats[20] = 1;
        item.stats[22] = 0;
        item.stats[21] = itemId;
        Equipment pet = Equipment.createWithRank((short) 1, itemId, level);
        Game.hero.addItem(pet, true, item);
        item.clearFlags(16);
        item.clearFlags(8);
        item.setFlags(8192);
    }

    /**
     * 检查是否启用短信内购
     *
     * @return 始终为 true
     */
    public static boolean isSmsEnabled() {
        return true;
    }

    // ==================== 查询方法 ====================

    /**
     * 查询宠物是否已购买
     *
     * @param index 宠物索引
     * @return true表示已购买
     */
    public static boolean isToolPurchased(int index) {
        // Reads the pet row of purchasedFlags. Pets are always recorded because all their
        // oneTimeFlags are false.
        return purchasedFlags[PET_UNLOCK][index];
    }

    /**
     * 查询是否有栏位解锁
     *
     * @return true表示已解锁
     */
    public static boolean hasSlotUnlock() {
        // True once bag index 3 has been bought, since finishPurchase sets this flag directly.
        return purchasedFlags[BAG_ITEM][3];
    }

    /**
     * 查询新手福利是否已购买
     *
     * @return true表示已购买
     */
    public static boolean hasExtraUnlock() {
        // Bag index 4 has a false oneTimeFlags entry, so its purchase is recorded here.
        return purchasedFlags[BAG_ITEM][4];
    }

    /**
     * 检查可领取的等级礼包
     */
    public static void checkClaimable() {
        // The result is reset first, so a scan that finds nothing leaves canClaim false and
        // claimIndex -1.
        canClaim = false;
        claimIndex = -1;
        // Tiers are scanned in order, and the first unclaimed tier whose threshold is met wins.
        // With 12 points and tier 0 claimed, tier 1 (6) is picked and its shop items loaded.
        for (int i = 0; i < claimThresholds.length; ++i) {
            if (!purchasedFlags[RANK_ITEM][i]) {
                // An unclaimed tier above the points is skipped, and the scan goes on to later
                // tiers.
                if (rewardPoints >= claimThresholds[i]) {
                    canClaim = true;
                    claimIndex = i;
                    GameScreen.selectedGroup = i;
                    GameScreen.loadShopItems(i);
                    return;
                }
            } else {
                // Claimed tiers reset the selected group. If no tier qualifies, the group keeps
                // whatever value the scan left last.
                GameScreen.selectedGroup = -1;
            }
        }
    }
}
