/*
 * Keeps one game actor's state in a table of int rows indexed by the STAT_ constants, along with
 * an inventory of {item id, count} rows and eight equipment slots that hold item ids. Each
 * runStateMachine call counts down channeling, regenerates health, advances the sprite motion,
 * turns finished motion codes into action states, lets the attached goal think, picks a stand or
 * walk pose and applies gravity. Motion codes are facing * 17 + action, and transition maps them
 * to sprite sequences and fires matching triggers. load reads the actor from a stream, and
 * initialize and respawn build its motion and icon. applyEquipment fills the inventory before
 * updateEquipment recomputes stats from level and equipped items.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every stats row is an int array. getStat and setStat touch only element 0, while rows such as
 * STAT_TRIGGERS, STAT_LOOT_ITEMS and STAT_ITEM_TEMPLATES hold lists that are read whole.
 */
public final class Creature implements Behavior {
    /**
     * Values stored in STAT_ACTION_STATE and matched by the switches in runStateMachine and draw.
     * runStateMachine also writes 8 and handles 14, which have no named constant here.
     */
    final static int COMBAT_IDLE = 0;
    final static int COMBAT_WANDER = 1;
    final static int COMBAT_MOVING = 2;
    final static int COMBAT_ATTACKING = 3;
    final static int COMBAT_JUMPING = 5;
    final static int COMBAT_KNOCKED = 6;
    final static int COMBAT_CASTING = 7;
    final static int COMBAT_DYING = 10;
    final static int COMBAT_FALLING_START = 12;
    final static int COMBAT_FALLING_ACTIVE = 13;
    final static int COMBAT_CHANNELING = 15;

    /**
     * Optional AI for this creature. When it is null, runStateMachine skips think and reset, and a
     * finished channel falls back to state 0 instead of calling syncGoal.
     */
    public MonsterAi goal;
    public Motion motion; // 인물 스프라이트 저장 객체
    public short typeId; // aiTemplates 배열의 인덱스
    public String name, description; // 몬스터 이름, 설명
    /**
     * Starts as 36 one-element rows. load replaces it with as many rows as the stream declares,
     * each with the length read for it.
     */
    public int[][] stats; // 몬스터가 가진 여러 정보들
    /**
     * Each row is {item id, count}. addItemEntry and removeItemEntry return a new array whenever
     * the row count changes, so this field must be reassigned from their result.
     */
    public short[][] items; // 몬스터의 아이템 (아이템 번호, 개수)
    public Item activeAction;
    /**
     * Indexed by slot, holding the item id equipped there or -1 when empty. assignSlot picks the
     * slot from the item's effect type.
     */
    public int[] equipSlots; // 장착된 아이템의 인덱스 저장

    public int velocity; // 속도
    public int verticalSpeed;
    public boolean falling;

    /**
     * Copied from the STAT_MOVE_SPEED row on load and used by loadIcon to build the icon name. A
     * value of -1 means no icon is loaded.
     */
    public byte mode;
    /**
     * Index of the icon image in Game.atlas, or -1 when there is none, in which case getIcon
     * returns null.
     */
    public short iconIndex;
    /**
     * Regeneration state shared with remainder. regenerate pays remainder out in steps only while
     * this is 0 or more, and the payout stops once it reaches -1.
     */
    public int pauseTicks;
    public int remainder;
    public int flags;

    /**
     * Full motion code (facing * 17 + action) computed by load and replayed by respawn.
     */
    public int stateId;

    public short moveTimer;
    public int targetY;
    /**
     * Indexes into Hud.images that draw cycles every five frames above the creature: walk for
     * MOVING, cast for KNOCKED, flee and stand for CASTING at night and by day, death for DYING.
     */
    public byte[] walkFrames;
    public byte[] castFrames;
    public byte[] fleeFrames;
    public byte[] standFrames;
    public byte[] deathFrames;
    /**
     * The STAT_SPAWN_TIMER value read by load, kept before runStateMachine counts that stat down.
     */
    public int respawnTimer;

    /**
     * Defaults: no icon, no regeneration pending, an empty inventory and all eight equipment slots
     * empty.
     */
    public Creature() {

        this.stats = new int[36][1];
        this.items = new short[0][2];
        this.equipSlots = new int[8];
        this.falling = false;
        this.moveTimer = 0;
        this.mode = -1;
        this.iconIndex = -1;
        this.pauseTicks = -1;
        this.remainder = 0;
        this.targetY = -1;
        this.flags = 0;
        this.walkFrames = new byte[] { 4, 0, 1, 2, 3, 3, 3 };
        this.castFrames = new byte[] { 4, 0, 5, 5, 5 };
        this.fleeFrames = new byte[] { 4, 0, 7, 7, 7 };
        this.standFrames = new byte[] { 4, 0, 8, 8, 8 };
        this.deathFrames = new byte[] { 11, 11, 12 };
        for (int n = 0; n < this.equipSlots.length; ++n) {
            this.equipSlots[n] = -1;
        }
    }

    /**
     * Deep-copies the stats rows, items and equipSlots so the copy can change on its own, while
     * motion and goal come from their own copy methods. The five frame arrays are not copied, so
     * the copy keeps the constructor defaults.
     */
    public final Creature copy() { // 몬스터 복제
        final Creature creature = new Creature();
        creature.name = this.name;
        creature.description = this.description;
        creature.typeId = this.typeId;
        creature.motion = this.motion.copy();

        creature.stats = new int[this.stats.length][1];

        for (int n2 = 0; n2 < this.stats.length; ++n2) {
            // Each row is reallocated at the source row's length, since rows may hold more than
            // one element after load.
            creature.stats[n2] = new int[stats[n2].length];

            for (int n4 = 0; n4 < this.stats[n2].length; ++n4) {
                creature.stats[n2][n4] = stats[n2][n4];
            }
        }

        if (null != this.goal) { // 몬스터 goal 복제
            // attach binds the copied goal to the new creature, so its AI acts on the copy and not
            // on this instance.
            creature.goal = this.goal.copy();
            creature.goal.attach(creature);
        }

        // With a null items array the copy keeps the constructor's empty array.
        if (null != this.items) {
            creature.items = new short[this.items.length][2];

            for (int n5 = 0; n5 < this.items.length; ++n5) {
                creature.items[n5][0] = this.items[n5][0];
                creature.items[n5][1] = this.items[n5][1];
            }
        }

        if (null != this.activeAction) {
            creature.activeAction = Item.copy(this.activeAction);
        }

        for (int n6 = 0; n6 < this.equipSlots.length; ++n6) {
            creature.equipSlots[n6] = equipSlots[n6];
        }

        // Scalar state is copied as is, so a copy made during regeneration or channeling carries
        // on from the same point.
        creature.moveTimer = this.moveTimer;
        creature.stateId = this.stateId;
        creature.velocity = this.velocity;
        creature.verticalSpeed = this.verticalSpeed;
        creature.respawnTimer = this.respawnTimer;
        creature.falling = this.falling;
        creature.mode = this.mode;
        creature.iconIndex = this.iconIndex;
        creature.pauseTicks = this.pauseTicks;
        creature.remainder = this.remainder;
        creature.targetY = this.targetY;
        creature.flags = this.flags;
        return creature;
    }

    // 체력 회복 처리
    private void regenerate() {
        // Each call adds HEALTH_MOD / 100 taken from remainder and counts pauseTicks down.
        // Example: HEALTH_MOD 200 (step 2), remainder 5, pauseTicks 3: the calls add 2, then 2,
        // then the last 1. That last call sets pauseTicks to 0 and the decrement takes it to -1,
        // so later calls pay nothing out.
        if (this.pauseTicks >= 0) {
            if (this.remainder < getStat(STAT_HEALTH_MOD)
                    / 100) {
                setStat(STAT_HEALTH, getStat(STAT_HEALTH) + this.remainder);
                this.remainder = 0;
                this.pauseTicks = 0;
            } else {
                setStat(STAT_HEALTH, getStat(STAT_HEALTH) + getStat(STAT_HEALTH_MOD) / 100);
                this.remainder -= getStat(STAT_HEALTH_MOD)
                        / 100;
            }

            --this.pauseTicks;

            // If the ticks run out before remainder is used up, the rest is added at once so none
            // of it is lost.
            if (this.pauseTicks == 0 && this.remainder != 0) {
                setStat(STAT_HEALTH, getStat(STAT_HEALTH) + this.remainder);
                this.remainder = 0;
            }
        }

        // Health is capped at HEALTH_MOD on every call, whether or not regeneration is pending.
        // Reaching the cap also sets pauseTicks to 0.
        if (getStat(STAT_HEALTH) >= getStat(STAT_HEALTH_MOD)) {
            setStat(STAT_HEALTH, getStat(STAT_HEALTH_MOD));
            this.pauseTicks = 0;
        }
    }

    /**
     * Rewrites the base values of HEALTH_MOD, MAX_MANA, DEFENSE, MOVE_SPEED, MOVE_SPEED_MOD, K24
     * and K25 from the level in STAT_CURRENT_LEVEL.
     */
    private void applyBaseStats() {
        final int n = getStat(STAT_CURRENT_LEVEL);

        // With the variant flag at 0, stats come from the level tables alone. Otherwise the
        // monster base row also feeds the formulas, and MAX_MANA is zeroed.
        if (getStat(STAT_VARIANT_FLAG) == 0) {
            setStat(STAT_HEALTH_MOD, Stats.baseHealth(n));
            setStat(STAT_MAX_MANA, Stats.baseMana(n));
            setStat(STAT_DEFENSE, Stats.baseDefense(n));
            setStat(STAT_MOVE_SPEED, Stats.baseSpeed(n));
            setStat(STAT_MOVE_SPEED_MOD, 95);
            setStat(STAT_K24, 5);
            setStat(STAT_K25, 0);
        } else {
            final int n2 = getStat(STAT_MONSTER_BASE);
            setStat(STAT_HEALTH_MOD, Stats.variantHealth(n, n2));
            setStat(STAT_MAX_MANA, 0);
            setStat(STAT_DEFENSE, Stats.defenseOf(Stats.variantBase(n2)));
            setStat(STAT_MOVE_SPEED, Stats.variantSpeed(n, n2));
            setStat(STAT_MOVE_SPEED_MOD, 90);
            setStat(STAT_K24, 5);
            setStat(STAT_K25, 0);
        }
    }

    public final void updateEquipment() { // 몬스터의 장비 업데이트
        // Base stats are rewritten first, so repeated calls start from the same base values before
        // the equipped items are used again.
        this.applyBaseStats();
        // n holds the template width of the current run and n2 its length. A change of width
        // restarts the run at 1, and empty slots neither add to the run nor break it.
        short n = -1;
        int n2 = 0;
        // 현재 장비 슬롯을 순회하며
        for (int i = 0; i < this.equipSlots.length; i++) {
            // 장비 슬롯들 찾기
            if (equipSlots[i] != -1) {
                // 이 몬스터가 가진 아이템 순회하며
                for (int j = 0; j < this.items.length; j++) {
                    // 슬롯에 장착된 아이템일 때
                    if (this.items[j][0] != -1
                            && this.items[j][0] == this.equipSlots[i]) {
                        // 슬롯 5가 아닐 때 같은 width 값을 가진 장비 개수 세기
                        if (i != 5) {
                            // Example: width 7 in slots 0, 1, 2, 3 and 6 gives n 7 and n2 5, since
                            // slot 5 is skipped. A sixth width-7 item makes n2 6, and no bonus
                            // applies because the test below asks for exactly 5.
                            if (Game.itemTemplates[this.items[j][0]].width != n) {
                                n2 = 1; n = Game.itemTemplates[this.items[j][0]].width;
                            }

                            else ++n2;
                        }
                        // Each equipped item is used silently (false) through useItem, which also
                        // puts it in its slot again.
                        this.useItem(this.items[j][0], false); // 장비 사용
                    }
                }
            }
        }

        // 같은 width 값을 가진 장비가 연속으로 5개일 때
        if (n != -1 && n2 == 5) {
            // 해당 아이템 효과를 한 번 적용하고
            this.activeAction = Item.copy(Game.itemTemplates[n]);
            // The bonus is the template whose index equals the shared width, applied once with
            // count 1. activeAction holds it only for the tryUse call and is null again
            // afterwards.
            this.activeAction.setCount(1);
            this.activeAction.tryUse(this);
            // 다시 액션 비우기
            this.activeAction = null;
        }

        // Only non-variant creatures have K24 passed through Stats.decayStat after the equipment
        // pass.
        if (this.getStat(STAT_VARIANT_FLAG) == 0) {
            this.setStat(STAT_K24, Stats.decayStat(this.getStat(STAT_K24)));
        }
    }

    /**
     * Called when channeling ends. The patrol point becomes the current position, so the goal
     * starts from where the creature stands, and the creature stops in state 0.
     */
    public final void syncGoal() { // goal 목표 위치를 현재 위치로 맞춤
        this.goal.patrolX = getStat(STAT_POS_X);
        this.goal.patrolY = getStat(STAT_POS_Y);
        this.setStat(STAT_ACTION_STATE, 0);
        this.setStat(STAT_VELOCITY_X, 0);
    }

    // 아이템 사용하고 결과 값 얻어냄
    public final int useItem(final int n, final boolean b) {
        // Returns 0 when the id is not held or its row holds -1, and 1 + tryUse for types 1 to 8
        // or 1 for types 9 and 10. The result stays -1 when the level check refuses the item, or
        // when an unknown type is used with b false.
        int tryUse = -1; // 초기화

        int n2 = -1; // 초기화

        // items 2차원 배열에 저장된 아이템과 n번 아이템 같은 정보 index 찾기
        for (int i = 0; i < items.length; ++i) {
            if (this.items[i][0] == n) {
                n2 = i;
                break;
            }
        }

        // items 정보가 없거나, items 2차원 배열의 값이 없을 때
        if (n2 == -1 || items[n2][0] == -1) {
            return 0;
        }

        // n2 index에 해당하는 아이템 복사해서 생성
        final Item newItem = Item.copyWithCount(Game.itemTemplates[items[n2][0]], items[n2][1]);
        // 효과 타입이 1 ~ 8일 때
        if (newItem.effectType > 0 && newItem.effectType < 9) {
            // 플레이어 레벨이 아이템 레벨보다 낮고 효과 타입이 5 이하일 때
            if (Game.hero.getStat(STAT_CURRENT_LEVEL) < newItem.level && newItem.effectType <= 5) 
            {
                // The level requirement is checked against Game.hero's level, not this creature's,
                // and only for effect types 1 to 5. A refused item is not put in a slot, and its
                // message appears only when b is true.
                if (b)
                    Game.showMessage(Game.strings[114]);
            } else {

                // items 2차원 배열에 있는 아이템 정보 장비 슬롯에 맞게 저장
                this.assignSlot(items[n2][0]);

                String str = newItem.name;
                // tryUse gets this creature as its target, and its result is shifted by one for
                // the test below. Example: a tryUse result of 0 gives 1 and appends
                // Game.strings[112], while -1 gives 0 and appends Game.strings[113].
                tryUse = 1 + newItem.tryUse(this);
                if (tryUse > 0)
                {
                    str = str + Game.strings[112];
                } else {
                    str = str + Game.strings[113];
                }

                if (b) {
                    Game.showMessage(str); // 아이템 사용 결과 메세지 출력
                }
            }
        } else if (newItem.effectType >= 9 && newItem.effectType <= 10) {

            // items 2차원 배열에 있는 아이템 정보 장비 슬롯에 맞게 저장
            this.assignSlot(items[n2][0]);

            final String name = newItem.name;
            // Types 9 and 10 are equipped without calling tryUse and always return 1.
            tryUse = 1;

            if (b) {
                Game.showMessage(name + Game.strings[112]); // 아이템 사용 결과 메세지 출력
            }
        } else if (b) {
            Game.showMessage(Game.strings[117]);
            tryUse = 0;
        }

        return tryUse;
    }

    /**
     * Uses a fresh template copy that carries the held count on this creature and returns tryUse's
     * result. It returns -1 when the id is not held or its count is 0 or less, and the stored
     * count is left unchanged here.
     */
    public final int consumeItem(final int n) {
        int n2 = -1;
        for (int i = 0; null != items && i < items.length; ++i) {
            if (items[i][0] == n) {
                if (items[i][1] > 0) {
                    final Item copyWithCount = Item.copyWithCount(
                            Game.itemTemplates[items[i][0]],
                            items[i][1]);
                    n2 = copyWithCount.tryUse(this);
                }
                break;
            }
        }
        return n2;
    }

    public final void addItem(final Item item, final int n) { // item add
        // n selects the message: 0 shows it on the hud, 1 as a game message, and any other value,
        // such as the 2 that applyEquipment passes, shows nothing.
        items = addItemEntry(items, item, n); // n: 메세지 출력 방식
    }

    public final void removeItem(final short id, final int count) {
        // A count at or above the held amount removes the row.
        items = removeItemEntry(items, id, count);
    }

    public final boolean canEquipBetter() { // 더 좋은 장비를 장착할 수 있는지 확인
        // array[i] is the effect type that belongs to slot i, the same mapping assignSlot uses.
        // The one difference is slot 5, which is matched only with type 6 here while assignSlot
        // also puts types 7 and 8 there.
        final int[] array = { 1, 2, 4, 3, 5, 6, 9, 10 }; // 장비 슬롯별 효과 타입
        if (null != this.items) {

            // 장비 슬롯 배열에 대해
            for (int i = 0; i < equipSlots.length; ++i) {
                // 장비 슬롯 중 <0 인 값이 존재할 때, 즉 장비하지 않은 슬롯이 있을 때
                if (equipSlots[i] < 0) {
                    // 슬롯 타입과 효과 타입이 같고
                    // 캐릭터의 현재 레벨 이하의 레벨인 아이템이 있으면
                    for (int j = 0; j < this.items.length; ++j) {
                        // An empty slot can be filled when any held item of its type has a level
                        // at or below this creature's level.
                        if (Game.itemTemplates[this.items[j][0]].effectType == array[i]
                                && Game.itemTemplates[this.items[j][0]].level <= getStat(STAT_CURRENT_LEVEL)) {
                            return true;
                        }
                    }

                } else { // 장착한 슬롯
                    // 슬롯 타입과 효과 타입이 같고,
                    // 캐릭터의 현재 레벨 이하이며, 현재 장착한 아이템보다 레벨이 높을 때
                    for (int j = 0; j < this.items.length; ++j) {
                        // A filled slot needs a held item of its type that is usable at this level
                        // and strictly higher in level than the equipped template, so the equipped
                        // item itself never qualifies.
                        if (Game.itemTemplates[this.items[j][0]].effectType == array[i]
                                && Game.itemTemplates[this.items[j][0]].level <= getStat(STAT_CURRENT_LEVEL)
                                && Game.itemTemplates[items[j][0]].level > Game.itemTemplates[equipSlots[i]].level) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private void assignSlot(final int n) {
        // The effect type is taken from the held row, so an id that is not in items leaves
        // effectType at -1 and no slot changes.
        byte effectType = -1;
        // item[i][0]에 저장된 아이템의 효과 타입 알아내기
        for (int i = 0; null != items && i < items.length; ++i) {
            if (items[i][0] == n) {
                effectType = Game.itemTemplates[items[i][0]].effectType;
                break;
            }
        }

        // 효과 타입에 따라 equipSlots 배열에 아이템 정보 저장
        switch (effectType) {
            // Type 3 goes to slot 3 and type 4 to slot 2, types 6 to 8 share slot 5, and any type
            // outside 1 to 10 is ignored.
            case 1: {
                equipSlots[0] = n;
                break;
            }
            case 2: {
                equipSlots[1] = n;
                break;
            }
            case 3: {
                equipSlots[3] = n;
                break;
            }
            case 4: {
                equipSlots[2] = n;
                break;
            }
            case 5: {
                equipSlots[4] = n;
                break;
            }
            case 6:
            case 7:
            case 8: {
                equipSlots[5] = n;
                break;
            }
            case 9: {
                equipSlots[6] = n;
                break;
            }
            case 10: {
                equipSlots[7] = n;
                break;
            }
        }
    }

    /**
     * Builds one new Item per row from the template and the row's count. Only primitive values are
     * passed, so changing the returned items does not change items.
     */
    public final Item[] getItems() {
        final Item[] array = new Item[this.items.length];
        for (int i = 0; i < this.items.length; ++i) {
            array[i] = Item.copyWithCount(Game.itemTemplates[this.items[i][0]], this.items[i][1]);
        }
        return array;
    }

    // index로 item 정보를 가져옴.
    public static Item findItem(final short[][] array, final int n) {
        // Returns a copy of the template for the first row whose id is n, carrying that row's
        // count. It returns null for a null array or when no row matches.
        if (null == array) {
            return null;
        }
        for (int i = 0; i < array.length; ++i) {
            if (array[i][0] == n) {
                return Item.copyWithCount(Game.itemTemplates[array[i][0]], array[i][1]);
            }
        }
        return null;
    }
    
    /**
     * Returns the first element whose value equals n, the same object rather than a copy. value is
     * the id that addItemEntry stores in column 0.
     */
    public static Item findItemById(final Item[] array, final int n) {
        if (null == array) {
            return null;
        }
        for (int i = 0; i < array.length; ++i) {
            if (array[i].value == n) {
                return array[i];
            }
        }
        return null;
    }

    /**
     * Returns the first element with effect type n, the same object, or null when none matches.
     */
    public static Item findItemByType(final Item[] array, final int n) {
        if (null == array) {
            return null;
        }
        for (int i = 0; i < array.length; ++i) {
            if (array[i].effectType == n) {
                return array[i];
            }
        }
        return null;
    }

    // item 추가 후 갱신된 아이템 배열 반환
    private static short[][] addItemEntry(short[][] array, final Item item, final int n) {
        // n5 is the index of the new row: 0 when array is null, otherwise the old length.
        int n5 = 0;
        short[][] array2;
        if (null == array) {
            array2 = new short[1][2];
        } else {
            int n2 = 0;

            // 몬스터가 가진 아이템에 대해
            for (int i = 0; i < array.length; ++i) {
                // 취득 아이템과 몬스터가 가진 아이템 정보가 같을 때
                if (array[i][0] == item.value) {
                    // 취득 아이템만큼 개수 증가하고
                    array[i][1] += item.count;
                    // A matching id only gains count and returns the same array, changed in place.
                    // The cap and the messages apply only when the template's duration is
                    // positive. Example: duration 99, 95 held and 10 picked up give 105, which is
                    // clamped to 99 with the strings[118]/[119] message.
                    if (Game.itemTemplates[array[i][0]].duration > 0) {
                        // 현재 아이템 개수가 최대 아이템 개수(duration) 넘어갈 시 개수 맞춤.
                        if (array[i][1] > Game.itemTemplates[array[i][0]].duration) {
                            array[i][1] = Game.itemTemplates[array[i][0]].duration;
                            // n이 0일 땐 hud 메세지, 1일 땐 게임 메세지 출력
                            if (n == 0) {
                                Game.hud.show(Game.strings[118] + "^" + Game.itemTemplates[array[i][0]].name.length()
                                        + Game.kindLabels[item.kind]
                                        + Game.itemTemplates[array[i][0]].name + Game.strings[119]);
                            } else if (n == 1) {
                                Game.showMessage(
                                        Game.strings[118] + Game.itemTemplates[array[i][0]].name + Game.strings[119]);
                            }
                        } else { // 최대 아이템 개수 넘어가지 않았을 때 메세지 출력
                            if (n == 0) { // 0일 때는 hud 메세지 출력
                                Game.hud.show(Game.strings[120] + "^" + Game.itemTemplates[array[i][0]].name.length()
                                        + Game.kindLabels[item.kind] + Game.itemTemplates[array[i][0]].name + "]×"
                                        + item.count);
                            } else if (n == 1) { // 1일 때는 게임 메세지 출력
                                Game.showMessage(Game.strings[120] + Game.itemTemplates[array[i][0]].name + "]×"
                                        + item.count);
                            }
                        }
                    }
                    return array;
                }
                // 효과 타입이 1 ~ 9인 아이템 개수만큼 n2 증가
                if (Game.itemTemplates[array[i][0]].effectType < TYPE_OTHER && Game.itemTemplates[array[i][0]].effectType > NONE) {
                    // Only rows of effect types 1 to 9 count toward the cap, yet the cap check
                    // below refuses a new id of any type.
                    ++n2;
                }
            }

            // 최대 가질 수 있는 아이템 수에 도달했을 때
            if (n2 >= Game.current().maxInventory) {
                // Example: with maxInventory 20 and 20 rows of types 1 to 9, a new id of any type
                // is refused and the array comes back unchanged.
                if (n == 0) { // 0일 때는 hud 메세지 출력
                    Game.hud.show(Game.strings[121]);
                } else if (n == 1) { // 1일 때는 게임 메세지 출력
                    Game.showMessage(Game.strings[121]);
                }
                return array;
            }

            // 기존 아이템 정보를 임시로 복사
            final short[][] array4 = new short[(n5 = array.length)][2];

            // The rows are copied first into array4 and then into array3, which is one row longer.
            // The original array is left as it was.
            for (int j = 0; j < array4.length; ++j) {
                array4[j][0] = array[j][0];
                array4[j][1] = array[j][1];
            }

            // 확장된 array 생성 (기존보다 1 더 큼)
            final short[][] array3 = new short[n5 + 1][2];

            // 확장된 array에 임시 저장한 아이템 정보들 다시 복사
            for (int j = 0; j < array4.length; ++j) {
                array3[j][0] = array4[j][0];
                array3[j][1] = array4[j][1];
            }

            array2 = array3;
        }

        // 새 칸에 아이템 번호와 개수 저장
        array2[n5][0] = item.value;
        // For a null array this fills the single row of the new one-row array.
        array2[n5][1] = item.count;

        // This message uses the picked-up item's own name, not the template's.
        if (n == 0) {
            Game.hud.show(Game.strings[120] + "^" + item.name.length() + Game.kindLabels[item.kind]
                    + item.name + "]×" + item.count);
        } else if (n == 1) {
            Game.showMessage(Game.strings[120] + item.name + "]×" + item.count);
        }

        return array2;
    }

    private static short[][] removeItemEntry(short[][] array, final short n, final int n2) {
        // n3 is the first row with id n. Later rows with the same id are not considered.
        int n3 = -1;
        if (null != array) {

            // 해당 아이템 정보의 index를 n3에 저장
            for (int i = 0; i < array.length; ++i) {
                if (array[i][0] == n) {
                    n3 = i;
                    break;
                }
            }

            if (n3 != -1) {
                // 개수만큼 감소
                array[n3][1] -= n2;
                // 개수가 0 이하면 뒤의 항목들을 한 칸씩 당기고, 한 칸 작은 배열을 만들어 복사
                if (array[n3][1] <= 0) {
                    // The rows after n3 shift left inside the old array, so that array changes
                    // too, and the shorter copy drops the now duplicated last row. Example: ids
                    // {4, 7, 9} with all of 7 removed leave {4, 9}.
                    for (int j = n3; j < array.length - 1; ++j) {
                        array[j][0] = array[j + 1][0];
                        array[j][1] = array[j + 1][1];
                    }
                    final short[][] array2 = new short[array.length - 1][2];

                    for (int j = 0; j < array2.length; ++j) {
                        array2[j][0] = array[j][0];
                        array2[j][1] = array[j][1];
                    }
                    return array2;
                }
            }
            // An id that is not held, or a count still above 0, returns the same array.
            return array;
        }
        // A null array stays null.
        return array;
    }

    // 해당 동작 코드로 모션 전환
    public final boolean transition(final int n) {
        // Asking again for the current action while its motion is playing is refused. This lets
        // callers test whether the request took effect.
        if (this.getStat(STAT_ACTION_TYPE_IDX) == n && this.motion.playing) {
            return false;
        }

        // The sprite slot's sequenceTypes list the motion codes it can play. A missing code or a
        // null slot returns false and leaves the stat unchanged. Example: facing 2 and walking is
        // 2 * 17 + 1 = 35.
        for (byte b = 0; null != Game.spriteSlots[this.motion.slot]
                && b < Game.spriteSlots[this.motion.slot].sequenceTypes.length; ++b) {
            if (Game.spriteSlots[this.motion.slot].sequenceTypes[b] == n) {
                this.motion.setSequence(b);

                this.setStat(STAT_ACTION_TYPE_IDX, n);

                // Triggers come in groups of six: the action code without facing, then five values
                // passed to Game.current().trigger. With code 35, 35 % 17 = 1 matches a group
                // starting with 1, and only the first such group fires.
                final int[] statArray = this.getStatArray(STAT_TRIGGERS);
                // 6개씩 묶인 트리거 정보 중 현재 동작에 해당하는 것 실행
                if (statArray.length > 5) {
                    for (int n2 = 0; n2 < statArray.length; n2 += 6) {
                        if (statArray[n2] == n % 17) {
                            Game.current().trigger(this, statArray[n2 + 1], statArray[n2 + 2], statArray[n2 + 3],
                                    statArray[n2 + 4], statArray[n2 + 5]);
                            return true;
                        }
                    }
                    // A sequence that was found returns true whether or not a trigger fired.
                    return true;
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Pushes every sequence with code n, not just the first, and leaves STAT_ACTION_TYPE_IDX
     * unchanged. It expects Game.spriteSlots[motion.slot] to be non-null.
     */
    public final void releaseState(final int n) {
        for (byte b = 0; b < Game.spriteSlots[this.motion.slot].sequenceTypes.length; ++b) {
            if (Game.spriteSlots[this.motion.slot].sequenceTypes[b] == n) {
                this.motion.pushSequence(b);
            }
        }
    }

    /**
     * Used by setMoveAngle to test for the up and down walk codes. It has the same non-null
     * expectation as releaseState.
     */
    private boolean hasState(final int n) { // 동일한 동작 코드 있는지 확인
        for (byte b = 0; b < Game.spriteSlots[this.motion.slot].sequenceTypes.length; ++b) {
            if (Game.spriteSlots[this.motion.slot].sequenceTypes[b] == n) {
                return true;
            }
        }
        return false;
    }

    // 조건 배열 적용
    public final boolean checkRequirement(final short[] array) {
        // The array is {stat index, operator, value}, and the first two are narrowed to byte.
        return this.applyCondition((byte) array[0], (byte) array[1], array[2]);
    }

    /**
     * Compares or changes stat b using operator b2 and value n. It returns true when the
     * comparison holds or the change was made, and false for an operator outside the COND_
     * constants.
     */
    public final boolean applyCondition(final byte b, final byte b2, short n) {
        boolean b3 = false;
        switch (b2) {
            // For stats 31 (HEALTH) and 32 (MANA), n is a percentage of HEALTH_MOD or MAX_MANA.
            // Example: HEALTH_MOD 400 and n 25 give 100, so COND_LESS holds while HEALTH is under
            // 100.
            case COND_LESS: {
                if (b == 31) {
                    n = (short) (this.getStat(STAT_HEALTH_MOD) * n / 100);
                } else if (b == 32) {
                    n = (short) (this.getStat(STAT_MAX_MANA) * n / 100);

                }
                if (this.getStat(b) < n) {
                    b3 = true;
                }
                break;
            }
            case COND_LESS_OR_EQUAL: {
                if (b == 31) {
                    n = (short) (this.getStat(STAT_HEALTH_MOD) * n / 100);
                } else if (b == 32) {
                    n = (short) (this.getStat(STAT_MAX_MANA) * n / 100);
                }
                if (this.getStat(b) <= n) {
                    b3 = true;
                }
                break;
            }
            case COND_EQUAL: {
                if (b == 31) {
                    n = (short) (this.getStat(STAT_HEALTH_MOD) * n / 100);
                } else if (b == 32) {
                    n = (short) (this.getStat(STAT_MAX_MANA) * n / 100);
                } else if (b == 34) {
                    // For stat 34 (STAT_MONSTER_TYPE) the value is written before the test, so the
                    // comparison holds and the call both sets the stat and returns true.
                    this.setStat(b, n);
                }
                if (this.getStat(b) == n) {
                    b3 = true;
                }
                break;
            }
            case COND_GREATER: {
                if (b == 31) {
                    n = (short) (this.getStat(STAT_HEALTH_MOD) * n / 100);
                } else if (b == 32) {
                    n = (short) (this.getStat(STAT_MAX_MANA) * n / 100);
                }

                if (this.getStat(b) > n) {
                    b3 = true;
                }
                break;
            }
            case COND_GREATER_OR_EQUAL: {
                if (b == 31) {
                    n = (short) (this.getStat(STAT_HEALTH_MOD) * n / 100);
                } else if (b == 32) {
                    n = (short) (this.getStat(STAT_MAX_MANA) * n / 100);
                }
                if (this.getStat(b) >= n) {
                    b3 = true;
                }
                break;
            }
            case COND_NOT_EQUAL: {
                if (b == 31) {
                    n = (short) (this.getStat(STAT_HEALTH_MOD) * n / 100);
                } else if (b == 32) {
                    n = (short) (this.getStat(STAT_MAX_MANA) * n / 100);
                }
                if (this.getStat(b) != n) {
                    b3 = true;
                }
                break;
            }
            // Health and mana are raised only while below their maximum and are capped at it. At
            // the maximum, a message shows and false returns at once. Example: COND_HEAL_PERCENT
            // with HEALTH_MOD 300 and n 10 adds 30.
            case COND_HEAL:
            case COND_HEAL_PERCENT: { // 회복: 6은 고정값, 9는 백분율
                if (b == 31) {
                    if (this.getStat(STAT_HEALTH) < this.getStat(STAT_HEALTH_MOD)) {
                        if (b2 == COND_HEAL) {
                            Game.hud.show(Game.strings[69] + n);
                            this.setStat(b, this.getStat(b) + n);
                        } else { // b2 == 9
                            Game.hud.show(Game.strings[69] + this.getStat(STAT_HEALTH_MOD) * n / 100);
                            this.setStat(b, this.getStat(b) + this.getStat(STAT_HEALTH_MOD) * n / 100);
                        }

                        if (this.getStat(STAT_HEALTH) >= this.getStat(STAT_HEALTH_MOD)) {
                            this.setStat(b, this.getStat(STAT_HEALTH_MOD));
                        }

                        b3 = true;
                    } else {
                        Game.hud.show(Game.strings[122] + Game.strings[116]);
                        return false;
                    }
                }
                if (b == 32) {
                    if (this.getStat(STAT_MANA) < this.getStat(STAT_MAX_MANA)) {
                        if (b2 == COND_HEAL) {
                            Game.hud.show(Game.strings[64] + n);
                            this.setStat(b, this.getStat(b) + n);
                        } else { // b2 == 9
                            Game.hud.show(Game.strings[64] + this.getStat(STAT_MAX_MANA) * n / 100);
                            this.setStat(b, this.getStat(b) + this.getStat(STAT_MAX_MANA) * n / 100);
                        }

                        if (this.getStat(STAT_MANA) >= this.getStat(STAT_MAX_MANA)) {
                            this.setStat(b, this.getStat(STAT_MAX_MANA));
                        }

                        b3 = true;
                    } else {
                        Game.hud.show(Game.strings[123] + Game.strings[116]);
                        return false;
                    }
                }

                // Any other stat rises by n, or by its own current value times n / 100, with no
                // cap. Example: a value of 50 with n 20 under COND_HEAL_PERCENT becomes 60.
                if (b != 32 && b != 31) {
                    if (b2 == COND_HEAL) {
                        this.setStat(b, this.getStat(b) + n);
                    } else {
                        this.setStat(b, this.getStat(b) + this.getStat(b) * n / 100);
                    }
                    b3 = true;
                }

                break;
            }
            case COND_DAMAGE: { // 감소
                // Subtracts n with no lower limit and always returns true.
                this.setStat(b, this.getStat(b) - n);
                b3 = true;
                break;
            }
        }
        return b3;
    }

    /**
     * Reads element 0 of the row, so the row must have at least one element.
     */
    public final int getStat(final byte b) {
        return this.stats[b][0];
    }

    public final int[] getStatArray(final byte b) {
        return this.stats[b];
    }

    /**
     * Narrows each element to byte, so values outside -128 to 127 wrap.
     */
    public final byte[] getStatBytes(final byte b) {
        final byte[] array = new byte[this.stats[b].length];
        for (int i = 0; i < array.length; ++i) {
            array[i] = (byte) this.stats[b][i];
        }
        return array;
    }

    /**
     * Copies the input, so later changes to the caller's array do not reach the stats.
     */
    public final void setStatArray(final byte b, final int[] array) {
        this.stats[b] = new int[array.length];
        System.arraycopy(array, 0, this.stats[b], 0, array.length);
    }

    /**
     * A null array leaves the row as it was. Each byte is widened with its sign.
     */
    public final void setStatBytes(final byte b, final byte[] array) {
        if (null == array) {
            return;
        }
        this.stats[b] = new int[array.length];
        for (int i = 0; i < array.length; ++i) {
            this.stats[b][i] = array[i];
        }
    }

    public final void setStat(final byte b, final int n) {
        this.stats[b][0] = n;
    }

    /**
     * Returns the sign of cos(angle) * speed, so a negative speed flips the result.
     */
    public final byte getDirectionSign() {
        if (Geometry.cos(this.getStat(STAT_MOVE_ANGLE)) * this.getStat(STAT_VELOCITY_X) > 0) {
            return 1;
        }
        if (Geometry.cos(this.getStat(STAT_MOVE_ANGLE)) * this.getStat(STAT_VELOCITY_X) < 0) {
            return -1;
        }
        return 0;
    }

    /**
     * Returns the negated sign of sin(angle) * speed.
     */
    public final byte getOppositeSign() {
        if (Geometry.sin(this.getStat(STAT_MOVE_ANGLE)) * this.getStat(STAT_VELOCITY_X) > 0) {
            return -1;
        }
        if (Geometry.sin(this.getStat(STAT_MOVE_ANGLE)) * this.getStat(STAT_VELOCITY_X) < 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Takes effect only while the current motion code is a stand or walk code (code % 17 below 2).
     * It then sets state 1, the speed n2 and the angle n.
     */
    public final void setMoveAngle(final int n, final int n2, final boolean b) {
        if (this.getStat(STAT_ACTION_TYPE_IDX) % 17 < 2) {
            this.setStat(STAT_ACTION_STATE, 1);
            this.setStat(STAT_VELOCITY_X, n2);
            this.setStat(STAT_MOVE_ANGLE, n);
            if (b) {
                // 각도에 따라 바라보는 방향 설정
                if (n >= 45 && n <= 135) {
                    // Angles 45 to 135 give facing 0 and 225 to 315 give facing 1, but only in
                    // Game.phase 0 and when the sprite has the walk code (1 is 0 * 17 + 1, 18 is 1
                    // * 17 + 1). Otherwise the facing is kept. Example: 90 outside phase 0 keeps
                    // the old facing, 180 always gives 2, and 0 gives 3.
                    if (Game.phase == 0 && this.hasState(STATE_MOVE_UP)) {
                        this.setStat(STAT_FACING_DIR, 0);
                    }
                } else if (n > 135 && n < 225) {
                    this.setStat(STAT_FACING_DIR, 2);
                } else if (n >= 225 && n <= 315) {
                    if (Game.phase == 0 && this.hasState(STATE_MOVE_DOWN)) {
                        this.setStat(STAT_FACING_DIR, 1);
                    }
                } else {
                    this.setStat(STAT_FACING_DIR, 3);
                }
            }
        }
    }

    /**
     * Plays the stand code for the current facing and stops movement.
     */
    public final void resetMove() { // 모션 초기화 후 정지 동작으로 전환
        if (null != this.motion) {
            this.motion.reset();
        }

        this.transition(this.getStat(STAT_FACING_DIR) * 17 + 0);

        // transition refuses the stand code when it is already current and playing, so this loop
        // sets the sequence directly whatever transition returned.
        for (byte b = 0;
                null != Game.spriteSlots[this.motion.slot]
                && b < Game.spriteSlots[this.motion.slot].sequenceTypes.length;
                ++b) {
            if (Game.spriteSlots[this.motion.slot].sequenceTypes[b] == this.getStat(STAT_FACING_DIR) * 17 + 0) {
                this.motion.setSequence(b);
                break;
            }
        }

        this.setStat(STAT_ACTION_STATE, 0);
        this.setStat(STAT_VELOCITY_X, 0);
    }

    /**
     * Always asks the motion to advance.
     */
    public final void updateTick() {
        this.runStateMachine(true);
    }

    /**
     * b is passed to Motion.advanceFrame. The order matters: the finished-motion checks feed the
     * state switch, and the chosen pose is applied before gravity can replace it with the fall
     * codes.
     */
    public final void runStateMachine(final boolean b) {
        byte b2 = -1;
        final int stat = this.getStat(STAT_FACING_DIR);
        // Channeling counts SPAWN_TIMER down once per call and holds the standing pose. It returns
        // early until SPAWN_TIMER reaches 0, so no regeneration or AI runs meanwhile.
        if (this.getStat(STAT_ACTION_STATE) == COMBAT_CHANNELING) {
            // The exit test is an exact comparison with 0, so SPAWN_TIMER must be positive on
            // entry. The stand code fits a byte, since facing * 17 + 16 is at most 67 for the
            // facings 0 to 3 that setMoveAngle writes.
            this.setStat(STAT_SPAWN_TIMER, this.getStat(STAT_SPAWN_TIMER) - 1);
            final byte b3 = (byte) (stat * 17 + 0);
            for (byte b4 = 0; b4 < Game.spriteSlots[this.motion.slot].sequenceTypes.length; ++b4) {
                if (Game.spriteSlots[this.motion.slot].sequenceTypes[b4] == b3) {
                    this.motion.setSequence(b4);
                    this.setStat(STAT_ACTION_TYPE_IDX, b3);
                }
            }
            if (this.getStat(STAT_SPAWN_TIMER) != 0) {
                return;
            }
            // Once the countdown ends, the same call goes on to regeneration and AI.
            if (null != this.goal) {
                this.syncGoal(); // goal 다시 초기화
            } else {
                this.setStat(STAT_ACTION_STATE, 0);
            }
        }
        this.regenerate();

        final boolean advance = this.motion.advanceFrame(b);

        // 방향을 제외한 동작 코드 (17로 나눈 나머지)
        final int n5 = this.motion.getTypeId() % 17;
        // When advanceFrame returns false, the finished motion's action code sets the next state.
        // Codes 2 to 9, 11, 12 and 15 return to state 0, with 2 and 3 also stopping, and code 16
        // moves to state 5 with speed 0.
        if (!advance) {
            if (n5 >= 11 && n5 <= 12) {
                this.setStat(STAT_ACTION_STATE, 0);
            } else if (n5 >= 4 && n5 <= 9) {
                this.setStat(STAT_ACTION_STATE, 0);
            } else if (n5 == 16) {
                this.setStat(STAT_ACTION_STATE, 5);
                this.setStat(STAT_VELOCITY_X, 0);
            } else if (n5 == 15) {
                this.setStat(STAT_ACTION_STATE, 0);
            } else if (n5 == 2 || n5 == 3) {
                this.setStat(STAT_ACTION_STATE, 0);
                this.setStat(STAT_VELOCITY_X, 0);
            }
            // Once health drops to 0 or less, the creature switches to state 12 and plays code 16.
            // When that motion ends, the check above sets state 5, which this test skips, so it
            // runs only once. States 12 and 5 both hold the speed at 0.
            if (this.getStat(STAT_HEALTH) <= 0
                    && this.getStat(STAT_ACTION_STATE) != 12
                    && this.getStat(STAT_ACTION_STATE) != 5) {
                this.setStat(STAT_ACTION_STATE, 12);
                this.transition(this.getStat(STAT_FACING_DIR) * 17 + 16);
                this.setStat(STAT_VELOCITY_X, 0);
            }
        } else if (n5 >= 4 && n5 <= 10) {
            // While a motion with code 4 to 10 is still advancing, the creature is held in
            // ATTACKING and the stat records the motion's full code.
            this.setStat(STAT_ACTION_STATE, 3);
            this.setStat(STAT_ACTION_TYPE_IDX, this.motion.getTypeId());
        }

        // The AI is skipped while falling, with health at 0 or below, during code 15, and for
        // creatures without a goal.
        if (!this.falling && this.getStat(STAT_HEALTH) > 0
                && this.motion.getTypeId() % 17 != 15 && null != this.goal) {
            this.goal.think();
        }

        // 상태에 따른 이동 설정 switch 문
        switch (this.getStat(STAT_ACTION_STATE)) {
            case COMBAT_IDLE: {
                if (null != this.goal) {
                    this.goal.reset();
                }
                this.setStat(STAT_VELOCITY_X, 0);
                // b2 is set only for state 0 and the moving group. Every other state leaves it at
                // -1, so the transition below changes the pose only if the sprite has a sequence
                // of type -1.
                b2 = (byte) (stat * 17 + 0);
                break;
            }
            case COMBAT_WANDER:
            case COMBAT_MOVING:
            case COMBAT_ATTACKING:
            case COMBAT_KNOCKED:
            case COMBAT_CASTING: {
                // With goal.param 0 the creature steers toward the patrol point. Coming within one
                // step of the speed snaps it there and sets state 8, which neither this switch nor
                // draw handles.
                if (null != this.goal && this.goal.param == 0) {
                    // The distance to the goal includes a height term from ELEVATION. When this is
                    // within one step, the position snaps to the goal and the state becomes 8.
                    final int distance = Geometry.distance(this.getStat(STAT_POS_X), this.getStat(STAT_POS_Y),
                            this.goal.patrolX, this.goal.patrolY);
                    final int height = Geometry.sign(this.getStat(STAT_ELEVATION) >> 4);
                    final int dis = Geometry.sqrt(distance * distance + height * height);
                    if (dis < this.getStat(STAT_VELOCITY_X)) {
                        this.setStat(STAT_POS_X, this.goal.patrolX);
                        this.setStat(STAT_POS_Y, this.goal.patrolY);
                        this.setStat(STAT_ACTION_STATE, 8);
                    } else {
                        // Geometry.angle takes the target first, then the current position.
                        this.setStat(STAT_MOVE_ANGLE, Geometry.angle(this.goal.patrolX, this.goal.patrolY, this.getStat(STAT_POS_X), this.getStat(STAT_POS_Y)));
                    }
                }
                // A positive speed picks the walk code for the current facing, otherwise the stand
                // code.
                if (this.getStat(STAT_VELOCITY_X) > 0) {
                    b2 = (byte) (stat * 17 + 1);
                    break;
                }
                b2 = (byte) (stat * 17 + 0);
                break;
            }
            case COMBAT_JUMPING: {
                this.setStat(STAT_VELOCITY_X, 0);
                break;
            }
            case COMBAT_FALLING_START: {
                this.setStat(STAT_VELOCITY_X, 0);
                break;
            }
            case COMBAT_FALLING_ACTIVE: {
                // States 13 and 14 play codes 2 and 3 with speeds 15 and -15. When those motions
                // finish, the checks above return to state 0 with speed 0.
                this.transition(this.getStat(STAT_FACING_DIR) * 17 + 2);
                this.setStat(STAT_VELOCITY_X, 15);
                break;
            }
            case 14: {
                this.transition(this.getStat(STAT_FACING_DIR) * 17 + 3);
                this.setStat(STAT_VELOCITY_X, -15);
                break;
            }
        }

        // Only a stand or walk action, or a special action whose motion has stopped playing, is
        // replaced by this tick's pose. A playing special action plays on.
        if (this.getStat(STAT_ACTION_TYPE_IDX) % 17 < 2) {
            this.transition(b2);
        } else if (!this.motion.playing) {
            this.transition(b2);
        }

        // A negative ELEVATION starts a fall even when the falling flag was not set.
        if (this.getStat(STAT_ELEVATION) < 0) {
            this.falling = true;
        }

        if (this.falling) {
            // Gravity is 24 per tick, with a limit of -144. ELEVATION falls by the velocity each tick.
            // Once it rises above 0, everything is reset on landing and landing code 15 plays.
            this.setStat(STAT_VELOCITY_Y, this.getStat(STAT_VELOCITY_Y) - 24);
            if (this.getStat(STAT_VELOCITY_Y) < -144) {
                this.setStat(STAT_VELOCITY_Y, -144);
            }
            if (this.getStat(STAT_VELOCITY_Y) > 0) {
                this.transition(this.getStat(STAT_FACING_DIR) * 17 + 13);
            } else {
                this.transition(this.getStat(STAT_FACING_DIR) * 17 + 14);
            }
            // Elevation is 0 on the ground and negative above it, as collidesWithHeight adds
            // ELEVATION / 16 to y. Example: a fall from -100 with speed 0 goes to -76, then -28,
            // then 44, which is above 0 and lands.
            if (this.getStat(STAT_ELEVATION) <= 0) {
                this.setStat(STAT_ELEVATION, this.getStat(STAT_ELEVATION) - this.getStat(STAT_VELOCITY_Y));
                if (this.getStat(STAT_ELEVATION) > 0) {
                    this.setStat(STAT_ELEVATION, 0);
                    this.setStat(STAT_VELOCITY_Y, 0);
                    this.setStat(STAT_VELOCITY_X, 0);
                    this.setStat(STAT_ACTION_STATE, 0);
                    this.transition(this.getStat(STAT_FACING_DIR) * 17 + 15);
                    this.falling = false;
                }
            }
        }
    }

    /**
     * Box arrays are {x, y, width, height}, where x and y are offsets from the creature's
     * position, as collidesWith shows.
     */
    private short[] getHitBox() {
        return this.motion.getHitBox();
    }

    private short[] getAttackBox() {
        return this.motion.getAttackBox();
    }

    public final short[] getBodyRect() {
        return this.motion.getBodyBox();
    }

    /**
     * Tests this creature's body box against the other's attack box at ground level, ignoring
     * elevation.
     */
    public final boolean collidesWith(final Creature creature) {
        final short[] bodyRect = this.getBodyRect();
        final short[] attackBox = creature.getAttackBox();
        return Geometry.rectsOverlap(bodyRect[0] + this.getStat(STAT_POS_X), bodyRect[1] + this.getStat(STAT_POS_Y), bodyRect[2], bodyRect[3], attackBox[0] + creature.getStat(STAT_POS_X), attackBox[1] + creature.getStat(STAT_POS_Y), attackBox[2], attackBox[3]);
    }

    /**
     * Uses the hit box here rather than the body box.
     */
    public final boolean collidesWithHeight(final Creature creature) {
        final short[] hitBox = this.getHitBox();
        final short[] attackBox = creature.getAttackBox();
        // This variant shifts both boxes by ELEVATION / 16, matching the draw offset.
        return Geometry.rectsOverlap(hitBox[0] + this.getStat(STAT_POS_X), hitBox[1] + this.getStat(STAT_POS_Y) + this.getStat(STAT_ELEVATION) / 16, hitBox[2], hitBox[3], attackBox[0] + creature.getStat(STAT_POS_X), attackBox[1] + creature.getStat(STAT_POS_Y) + creature.getStat(STAT_ELEVATION) / 16, attackBox[2], attackBox[3]);
    }

    /**
     * n and n2 are the rectangle's pixel x and y, and n3 and n4 its width and height. The rows and
     * columns it touches are tested with Tile.isBlocked, and a null tile never blocks.
     */
    public static boolean overlapsMap(final Tile tile, final int n, final int n2, final int n3, final int n4) {
        if (null == tile) {
            return false;
        }
        final int n5 = n2 / Tile.tileHeight;
        final int n6 = n / Tile.tileWidth;
        // Counts the columns the span touches. Example: tileWidth 16, x 20 and width 16 give start
        // column 1 and (4 + 16 + 15) / 16 = 2 columns, so columns 1 and 2.
        final int n7 = (n % Tile.tileWidth + n3 + Tile.tileWidth - 1) / Tile.tileWidth;
        final int n8 = (n2 % Tile.tileHeight + n4 + Tile.tileHeight - 1) / Tile.tileHeight;
        // The bounds are part of the loop condition, so a start row or column below 0 ends the
        // loop at once and checks no tiles. Tiles past the map edge are never read.
        for (int i = n5; i < n5 + n8 && i < Tile.rowCount && i >= 0; ++i) {
            for (int j = n6; j < n6 + n7 && j < Tile.columnCount && j >= 0; ++j) {
                if (tile.isBlocked(i, j)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * n and n2 shift the creature's position into drawing coordinates. The state icon is drawn 8
     * pixels left of the position and STAT_HEIGHT + 16 above it.
     */
    public final void draw(final Graphics graphics, final int n, final int n2, final int n3) {
        // While channeling, the creature is drawn only when SPAWN_TIMER is in 0 to 29 and
        // SPAWN_TIMER % 10 is 5 or more. This makes it blink.
        if (this.getStat(STAT_ACTION_STATE) == COMBAT_CHANNELING) {
            if (this.getStat(STAT_SPAWN_TIMER) < 0 || this.getStat(STAT_SPAWN_TIMER) >= 30) {
                return;
            }
            if (this.getStat(STAT_SPAWN_TIMER) % 10 < 5) {
                return;
            }
        }

        // motion 그리기
        motion.draw(graphics,
                n + this.getStat(STAT_POS_X),
                n2 + this.getStat(STAT_POS_Y),
                this.getStat(STAT_ELEVATION) / 16,
                this.falling);

        switch (this.getStat(STAT_ACTION_STATE)) {
            case COMBAT_IDLE: {
                switch (this.getStat(STAT_MODE)) {
                    case 2: {
                        graphics.drawImage(Hud.images[9],
                                n + this.getStat(STAT_POS_X) - 8,
                                n2 + this.getStat(STAT_POS_Y) - this.getStat(STAT_HEIGHT)
                                - 16,
                                0);
                        break;
                    }
                    case 3: {
                        graphics.drawImage(Hud.images[5],
                                n + this.getStat(STAT_POS_X) - 8,
                                n2 + this.getStat(STAT_POS_Y) - this.getStat(STAT_HEIGHT)
                                - 16,
                                0);
                        break;
                    }
                    case 5: {
                        graphics.drawImage(Hud.images[13],
                                n + this.getStat(STAT_POS_X) - 8,
                                n2 + this.getStat(STAT_POS_Y) - this.getStat(STAT_HEIGHT)
                                - 16,
                                0);
                        break;
                    }
                    case 6: {
                        graphics.drawImage(Hud.images[10],
                                n + this.getStat(STAT_POS_X) - 8,
                                n2 + this.getStat(STAT_POS_Y) - this.getStat(STAT_HEIGHT)
                                - 16,
                                0);
                        break;
                    }
                }
                break;
            }
            case COMBAT_MOVING: {
                // Frames advance every five counts of Game.frameCounter. Example: counter 37 gives
                // 37 / 5 = 7 and 7 % 7 = 0, so walkFrames[0] selects the image.
                graphics.drawImage(Hud.images[this.walkFrames[Game.frameCounter / 5 % this.walkFrames.length]],
                        n + this.getStat(STAT_POS_X) - 8,
                        n2 + this.getStat(STAT_POS_Y) - this.getStat(STAT_HEIGHT) - 16,
                        0);
                break;
            }
            case COMBAT_KNOCKED: {
                graphics.drawImage(Hud.images[this.castFrames[Game.frameCounter / 5 % this.castFrames.length]],
                        n + this.getStat(STAT_POS_X) - 8,
                        n2 + this.getStat(STAT_POS_Y) - this.getStat(STAT_HEIGHT) - 16,
                        0);
                break;
            }
            case COMBAT_CASTING: {
                // Without Game.clock nothing is drawn above a casting creature.
                if (null != Game.clock) {
                    if (Game.clock.isNight()) {
                        graphics.drawImage(Hud.images[this.fleeFrames[Game.frameCounter / 5 % this.fleeFrames.length]], n + this.getStat(STAT_POS_X) - 8, n2 + this.getStat(STAT_POS_Y) - this.getStat(STAT_HEIGHT) - 16, 0);
                    } else {
                        graphics.drawImage(Hud.images[this.standFrames[Game.frameCounter / 5 % this.standFrames.length]], n + this.getStat(STAT_POS_X) - 8, n2 + this.getStat(STAT_POS_Y) - this.getStat(STAT_HEIGHT) - 16, 0);
                    }
                }
                break;
            }
            case COMBAT_DYING: {
                graphics.drawImage(Hud.images[this.deathFrames[Game.frameCounter / 5 % this.deathFrames.length]], n + this.getStat(STAT_POS_X) - 8, n2 + this.getStat(STAT_POS_Y) - this.getStat(STAT_HEIGHT) - 16, 0);
                break;
            }
        }
    }

    /**
     * Rebuilds the motion for the STAT_MONSTER_TYPE resource and plays stateId. The stats are not
     * reset.
     */
    public final void respawn(final boolean b, final boolean b2) {
        this.initialize(this.getStat(STAT_MONSTER_TYPE), b, b2);
        this.transition(this.stateId);
    }

    /**
     * Each call creates a new Motion, replacing the old one along with its sequence state.
     */
    public final void initialize(final int i, final boolean b, final boolean b2) {
        this.motion = new Motion();
        this.motion.resourceId = i;

        this.motion.load(i, b, b2); // 몬스터 스프라이트 설정
        this.loadIcon();
    }

    public final void applyEquipment(final Item[] array) {
        // Each list holds pairs of {template index into array, count}. A one-element row, the
        // constructor default, means no list. Loot is added silently with message mode 2.
        if (this.stats[STAT_LOOT_ITEMS].length > 1) {
            for (int i = 0; i < this.stats[STAT_LOOT_ITEMS].length; i += 2) {
                this.addItem(
                        Item.copyWithCount(
                                array[this.stats[STAT_LOOT_ITEMS][i]],
                                (short) this.stats[STAT_LOOT_ITEMS][i + 1]), 2);
            }
        }

        if (this.stats[STAT_ITEM_TEMPLATES].length > 1) {
            for (int j = 0; j < this.stats[STAT_ITEM_TEMPLATES].length; j += 2) {
                // Only the id of each entry is used, and assignSlot equips it only if it is
                // already held, so these ids need to appear in the loot list too.
                this.assignSlot(
                        Item.copyWithCount(array[this.stats[STAT_ITEM_TEMPLATES][j]],
                                (short) (byte) this.stats[STAT_ITEM_TEMPLATES][j + 1]).value);
            }
        }

        // Stats are recomputed after both lists, and then health starts full at HEALTH_MOD.
        this.updateEquipment();
        this.setStat(STAT_HEALTH, this.getStat(STAT_HEALTH_MOD));

        setStatArray(STAT_ACTIVE_ITEM, (new int[]{1, 1, 1, 1, 1, 0, 0}));
    }

    private void loadIcon() {
        if (this.mode > -1) {

            String s8 = Game.strings[182] +
                    this.mode + Game.strings[161];

            final int index = Game.atlas.indexOf(s8);
            // The name is registered before the image is added. This way the index taken from
            // count points at the image added next, and later loads reuse it.
            if (index < 0) {
                this.iconIndex = Game.atlas.count;
                Game.atlas.addName(s8, 1);

                // Reads the named entry from the pack named by Game.strings[183], turns its bytes
                // into an Image, and records the whole image as one part.
                final byte[] readResources = Geometry.loadPack(Game.strings[183],
                        new String[]{s8})[0];

                final Image image = Image.createImage(readResources, 0, readResources.length);
                Game.atlas.setImage(image);

                Game.atlas.addPart((short) 0, (short) 0,
                        (short) image.getWidth(), (short) image.getHeight());

            } else {
                this.iconIndex = (short) index;
            }
        }
    }

    public final Image getIcon() {
        if (this.iconIndex > -1) {
            return Game.atlas.getImage(this.iconIndex);
        }
        return null;
    }

    /**
     * Stream layout: a short typeId, two UTF strings, a byte row count, then for each row a byte
     * length followed by that many shorts. Any exception prints its trace and returns false,
     * leaving the fields read so far in place.
     */
    public final boolean load(final DataInputStream dataInputStream) {
        try {
            this.typeId = dataInputStream.readShort();
            // The goal is copied from the AI template for typeId. Unlike copy(), this path does
            // not call attach.
            this.goal = Game.aiTemplates[this.typeId].copy();
            this.name = dataInputStream.readUTF();
            this.description = dataInputStream.readUTF();
            // The row count and the lengths are signed bytes, so a stored value above 127 reads as
            // negative, the allocation throws, and load returns false.
            final byte b = dataInputStream.readByte();
            this.stats = new int[b][1];
            for (int i = 0; i < b; ++i) {
                this.stats[i] = new int[dataInputStream.readByte()];
                for (int j = 0; j < this.stats[i].length; ++j) {
                    this.stats[i][j] = dataInputStream.readShort();
                }
            }

            // These fields keep the stream's values of the speed, vertical speed, move speed and
            // spawn timer stats before later code changes them.
            this.velocity = this.getStat(STAT_VELOCITY_X);
            this.verticalSpeed = this.getStat(STAT_VELOCITY_Y);
            this.mode = (byte) this.getStat(STAT_MOVE_SPEED);
            this.respawnTimer = this.getStat(STAT_SPAWN_TIMER);

            if (this.getStat(STAT_ACTION_STATE) == COMBAT_CHANNELING) {
                this.setStat(STAT_SPAWN_TIMER, this.respawnTimer);
            }

            // Example: action 1 with facing 2 gives 1 + 34 = 35.
            this.stateId = this.getStat(STAT_ACTION_TYPE_IDX) + this.getStat(STAT_FACING_DIR) * 17;
            // 타일 좌표를 타일 중심의 픽셀 좌표로 변환
            this.setStat(STAT_POS_X, this.getStat(STAT_POS_X) * Tile.tileWidth + Tile.tileWidth / 2);
            this.setStat(STAT_POS_Y, this.getStat(STAT_POS_Y) * Tile.tileHeight + Tile.tileHeight / 2);
            // Setting -1 means no real code matches it. The first transition therefore never takes
            // the early return for an unchanged, playing action.
            this.setStat(STAT_ACTION_TYPE_IDX, -1);

            final int[] statArray = this.getStatArray(STAT_TRIGGERS);
            // 6개씩 묶인 트리거 정보 등록
            if (statArray.length > 5) {
                for (int n = 0; n < statArray.length; n += 6) {
                    // Each six-value trigger group registers its second value with
                    // Game.current().trigger.
                    Game.current().trigger(statArray[n + 1]);
                }
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Row indexes into stats. applyCondition also uses 31, 32 and 34 literally for HEALTH, MANA
     * and MONSTER_TYPE.
     */
    public static final byte STAT_ACTION_TYPE_IDX = 18;
    public static final byte STAT_HEIGHT = 1;
    public static final byte STAT_HEALTH_MOD = 2;
    public static final byte STAT_MAX_MANA = 3;
    public static final byte STAT_FACING_DIR = 4;
    public static final byte STAT_MONSTER_TYPE = 34;
    public static final byte STAT_MONSTER_BASE = 17;
    public static final byte STAT_MOVE_SPEED_MOD = 6;
    public static final byte STAT_K24 = 7;
    public static final byte STAT_DEFENSE = 8;
    public static final byte STAT_VELOCITY_X = 9;
    public static final byte STAT_MOVE_ANGLE = 10;
    public static final byte STAT_ELEVATION = 27;
    public static final byte STAT_ACTION_STATE = 12;
    public static final byte STAT_MOVE_SPEED = 5;
    public static final byte STAT_K25 = 14;
    public static final byte STAT_VELOCITY_Y = 15;
    public static final byte STAT_MODE = 30;
    public static final byte STAT_VARIANT_FLAG = 19;
    public static final byte STAT_MANA = 32;

    /**
     * Operator codes read by applyCondition. 8 has no case, so it makes applyCondition return
     * false.
     */
    public static final byte COND_LESS = 0; // <
    public static final byte COND_LESS_OR_EQUAL = 1; // ≤
    public static final byte COND_EQUAL = 2; // =
    public static final byte COND_GREATER = 3; // >
    public static final byte COND_GREATER_OR_EQUAL = 4; // ≥
    public static final byte COND_NOT_EQUAL = 5; // <>
    public static final byte COND_HEAL = 6; // 고정값만큼 회복
    public static final byte COND_DAMAGE = 7; // 고정값만큼 감소
    public static final byte COND_HEAL_PERCENT = 9; // 백분율만큼 회복

    /**
     * Exclusive bounds on the effect types that count toward the inventory cap in addItemEntry.
     */
    public static final byte NONE = 0;
    public static final byte TYPE_OTHER = 10;

    /**
     * Walk codes for facings 0 and 1 (0 * 17 + 1 and 1 * 17 + 1), tested by setMoveAngle.
     */
    public static final int STATE_MOVE_UP = 1;
    public static final int STATE_MOVE_DOWN = 18;

    public static final byte STAT_CURRENT_LEVEL = 23;
    public static final byte STAT_HEALTH = 31;
    public static final byte STAT_TRIGGERS = 35;
    public static final byte STAT_POS_X = 25;
    public static final byte STAT_POS_Y = 26;
    public static final byte STAT_SPAWN_TIMER = 24;
    public static final byte STAT_ACTIVE_ITEM = 29;
    public static final byte STAT_LOOT_ITEMS = 22;
    public static final byte STAT_ITEM_TEMPLATES = 21;

}
