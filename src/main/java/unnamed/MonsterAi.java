/*
 * Runs a scripted behaviour for one Creature from a table of actions. Each action is four shorts
 * (type, priority and two arguments) plus conditions on the unit and on the hero. load builds the
 * tables, attach binds the creature and records its home and spans, and think is then called
 * repeatedly to drive it. In mode 0 the highest-priority qualifying action is picked each time
 * tick wraps to 0. Modes 1 and 2 walk the actions in order from index; mode 1 loops and mode 2
 * stops after the last. executeAction starts a step and clears ready, and think watches the unit's
 * stats and calls advance when the step ends, which sets ready again.
 */
package unnamed;

import java.io.DataInputStream;

public final class MonsterAi implements Behavior {

    public Creature unit;
    public String name;
    public byte kind;
    /**
     * Period of tick. think takes tick modulo cycle, so a cycle of zero, which load can set,
     * throws ArithmeticException.
     */
    public int cycle = 5;
    /**
     * Frames left in a wait started by startWait; while it is above zero, think does nothing else.
     */
    public int delay = 0;
    public int tick;
    public byte mode;
    public byte param;
    /**
     * Action currently running. index is the action selectAction starts from in modes 1 and 2.
     */
    public short curIndex = 0;
    /**
     * One row per action: [0] is the type, [1] the priority compared in pickHighestPriority, and
     * [2] and [3] arguments whose meaning depends on the type.
     */
    public short actions[][];
    /**
     * For each action, rows of three shorts checked against the unit; worldConditions are checked
     * the same way against Game.hero.
     */
    public short conditions[][][];
    public short worldConditions[][][];
    public int homeX;
    public int homeY;
    public int patrolX;
    public int patrolY;
    /**
     * attach reads the spans from stats 11 and 20 before applyOffsets overwrites those stats with
     * signs, so attach must run before any advance or reset.
     */
    public int spanX;
    public int spanY;
    /**
     * False while a started action is still running. advance sets it; executeAction clears it.
     */
    public boolean ready = true;
    public int index = 0;
    /**
     * Set when mode 2 runs past the last action; selectAction then does nothing.
     */
    public boolean wrapped = false;

    /**
     * Copies the script and settings with fresh arrays at every level. unit, delay, home, patrol
     * and span values, index, curIndex, ready and wrapped are not copied and keep their defaults,
     * so the copy needs attach before think.
     */
    public final MonsterAi copy() {
        MonsterAi dest = new MonsterAi();
        dest.name = name;
        dest.kind = kind;
        dest.cycle = cycle;
        dest.tick = tick;
        dest.mode = mode;
        dest.param = param;

        dest.actions = new short[actions.length][];
        for (int i = 0; i < dest.actions.length; i++) {
            dest.actions[i] = new short[actions[i].length];
            for (int j = 0; j < dest.actions[i].length; j++) {
                dest.actions[i][j] = actions[i][j];
            }
        }

        dest.conditions = new short[conditions.length][][];
        for (int i = 0; i < dest.conditions.length; i++) {
            dest.conditions[i] = new short[conditions[i].length][];
            for (int j = 0; j < dest.conditions[i].length; j++) {
                dest.conditions[i][j] = new short[conditions[i][j].length];
                for (int k = 0; k < dest.conditions[i][j].length; k++) {
                    dest.conditions[i][j][k] = conditions[i][j][k];
                }
            }
        }

        dest.worldConditions = new short[worldConditions.length][][];
        for (int i = 0; i < dest.worldConditions.length; i++) {
            dest.worldConditions[i] = new short[worldConditions[i].length][];
            for (int j = 0; j < dest.worldConditions[i].length; j++) {
                dest.worldConditions[i][j] = new short[worldConditions[i][j].length];
                for (int k = 0; k < dest.worldConditions[i][j].length; k++) {
                    dest.worldConditions[i][j][k] = worldConditions[i][j][k];
                }
            }
        }

        return dest;
    }

    private void clearReady() {
        ready = false;
    }

    /**
     * Called when the current step finishes; kind tells which event ended it: 0 collide with map,
     * 1 move end, 2 attack end, 3 normal or chat, 4 move -1, 5 wait for end, 6 search end, 7
     * camera stop. Only kind 0 forces an immediate reset and re-pick.
     */
    public final void advance(int kind) {
        ready = true;
        // index wraps to 0 only in mode 1. In other modes it stays past the end, and wrapped stops
        // selectAction.
        if (++index >= actions.length) {
            wrapped = true;
            if (mode == 1) {
                index = 0;
                wrapped = false;
            }
        }
        // Restarting tick at 1 makes mode 0 wait before picking again. With cycle 5, think then
        // sees 1, 2, 3 and 4, and re-picks on the call that sees 0.
        tick = 1;
        applyOffsets();
        if (kind == 0) {
            reset();
            pickHighestPriority();
        }
    }

    /**
     * Sends the patrol point back home and restarts from action 0; applyOffsets then refreshes
     * stats 11 and 20.
     */
    public final void reset() {
        patrolX = homeX;
        patrolY = homeY;
        unit.setStat(Creature.STAT_ACTION_STATE, 0);
        curIndex = 0;
        applyOffsets();
    }

    /**
     * Writes the sign of the hero-minus-unit offset into stats 11 and 20, so each holds -1, 0 or 1
     * afterwards.
     */
    private void applyOffsets() {
        unit.setStat((byte) 11, Geometry.sign(Game.hero.getStat(Creature.STAT_POS_X) - unit.getStat(Creature.STAT_POS_X)));
        unit.setStat((byte) 20, Geometry.sign(Game.hero.getStat(Creature.STAT_POS_Y) - unit.getStat(Creature.STAT_POS_Y)));
    }

    public final void attach(Creature creature) {
        unit = creature;
        homeX = creature.getStat(Creature.STAT_POS_X);
        homeY = creature.getStat(Creature.STAT_POS_Y);
        spanX = creature.getStat((byte) 11);
        spanY = creature.getStat((byte) 20);
        patrolX = homeX;
        patrolY = homeY;
        // think compares the remaining distance with this stat to detect arrival, so it starts at
        // zero here.
        creature.setStat(Creature.STAT_VELOCITY_X, 0);
    }

    public final void think() {
        int dis;

        // A running wait blocks every other check, and its last frame ends the step with
        // advance(5).
        if (delay > 0) {
            if (--delay == 0) {
                advance(5);
            }
            return;
        }

        if (ready == false) { // waiting at previous place.
            // A camera action ends only when the controller stops moving, whatever the unit's
            // action state.
            if (actions[curIndex][0] == 7) {
                if (!Game.current().controller.isMoving()) {
                    advance(7);
                }
                return;
            }

            // Action state 0 or 2 ends the step at once. State 1 is a move watched for arrival,
            // and state 3 is an attack watched until its motion stops playing.
            switch (unit.getStat(Creature.STAT_ACTION_STATE)) {
                case 0:
                case 2:
                    advance(3);
                    break;
                case 1:
                    int distance = Geometry.distance(unit.getStat(Creature.STAT_POS_X), unit.getStat(Creature.STAT_POS_Y), patrolX, patrolY);
                    int height = Geometry.sign(unit.getStat(Creature.STAT_ELEVATION) >> 4);
                    // Elevation counts only by its sign, so it adds at most 1 to the squared
                    // distance.
                    dis = Geometry.sqrt(distance * distance + height * height);
                    // The unit has arrived when the remaining distance is no more than its
                    // velocity stat; it is then snapped exactly onto the target.
                    if (dis <= unit.getStat(Creature.STAT_VELOCITY_X)) {
                        unit.setStat(Creature.STAT_POS_X, patrolX);
                        unit.setStat(Creature.STAT_POS_Y, patrolY);
                        advance(1);
                    }
                    // A directional move also ends early when the unit's 2 by 2 box overlaps the
                    // box of half-size [2] by [3] around the hero, while the remaining distance
                    // still exceeds Geometry.length of those two values.
                    if (actions[curIndex][0] == 8) {
                        if (Geometry.rectsOverlap(unit.getStat(Creature.STAT_POS_X) - 1, unit.getStat(Creature.STAT_POS_Y) - 1, 2, 2,
                                Game.hero.getStat(Creature.STAT_POS_X) - actions[curIndex][2],
                                Game.hero.getStat(Creature.STAT_POS_Y) - actions[curIndex][3], actions[curIndex][2] * 2, actions[curIndex][3] * 2)
                                && dis > Geometry.length(actions[curIndex][2], actions[curIndex][3])) {
                            faceDirection(Geometry.angle(patrolX, patrolY, unit.getStat(Creature.STAT_POS_X), unit.getStat(Creature.STAT_POS_Y)));
                            unit.setStat(Creature.STAT_ACTION_STATE, 0);
                            advance(1);
                        }
                    }
                    break;
                case 3:
                    if (!unit.motion.playing) {
                        unit.motion.playing = true;
                        advance(2);
                    }
                    break;
                default:
                    break;
            }
        }
        // This is checked again rather than with else, so a step that ended above is followed by
        // the next choice in the same call.
        if (ready == true) {
            switch (mode) {
                case 0:
                    if (tick == 0) {
                        reset();
                        pickHighestPriority();
                    }
                    break;
                case 1:
                case 2:
                    selectAction();
                    break;
                default:
                    break;
            }
            tick = (tick + 1) % cycle;
        }
    }

    /**
     * Starts at index and tries actions forward until one passes its unit and hero conditions,
     * going back to 0 past the end. The chosen action runs, and ready stays false until it ends. A
     * null unit or hero skips that set of checks.
     */
    private void selectAction() {
        boolean qualify = false;
        if (wrapped == true) {
            return;
        }
        curIndex = (short) index;
        do {
            qualify = true;
            for (int j = 0; j < conditions[curIndex].length && null != unit; j++) {
                if (unit.checkRequirement(conditions[curIndex][j]) == false) {
                    qualify = false;
                    break;
                }
            }
            for (int j = 0; j < worldConditions[curIndex].length && null != Game.hero && qualify == true; j++) {
                if (Game.hero.checkRequirement(worldConditions[curIndex][j]) == false) {
                    qualify = false;
                    break;
                }
            }
            // Wrapping also resets index, so later calls start from the first action.
            if (!qualify && ++curIndex >= actions.length) {
                index = 0;
                curIndex = 0;
            }
        } while (!qualify);
        executeAction(curIndex);
        ready = false;
    }

    /**
     * Scans from the last action to the first. Each qualifying action whose priority is at least
     * that of curIndex runs and becomes curIndex. Example: priorities 1, 3, 3, all qualifying,
     * with curIndex 0: action 2 runs, then action 1 (3 >= 3), and action 0 is skipped (1 < 3).
     */
    private void pickHighestPriority() {
        for (int i = actions.length - 1; i >= 0; i--) {
            boolean qualify = true;
            for (int j = 0; j < conditions[i].length && null != unit; j++) {
                if (unit.checkRequirement(conditions[i][j]) == false) {
                    qualify = false;
                    break;
                }
            }
            for (int j = 0; j < worldConditions[i].length && null != Game.hero && qualify == true; j++) {
                if (Game.hero.checkRequirement(worldConditions[i][j]) == false) {
                    qualify = false;
                    break;
                }
            }
            if (qualify == true && actions[i][1] >= actions[curIndex][1]) {
                curIndex = (short) i;
                executeAction(curIndex);
            }
        }
    }

    /**
     * Dispatches on the action type; types not listed, such as 6, do nothing. ready is cleared
     * last, so an advance made inside the action, as moveTo does when it gets no angle, still
     * leaves ready false.
     */
    private void executeAction(int curIndex) {
        switch (actions[curIndex][0]) {
            case 0:
                moveRandomly();
                break;
            case 1:
                chaseTarget(actions[curIndex][2], actions[curIndex][3]);
                break;
            case 3:
                startWait(actions[curIndex][2]);
                break;
            case 4:
                unit.setStat(Creature.STAT_ACTION_STATE, 0);
                tryAttack(actions[curIndex][2], actions[curIndex][3]);
                break;
            case 2:
                // Targets of -1 and -1 mean no fixed tile. The unit steps along its facing (stat
                // 10), scaled by the spans attach read from stats 11 and 20, or heads for the hero
                // when stat 19 is 1.
                if (actions[curIndex][2] == -1 && actions[curIndex][3] == -1) {
                    if (unit.getStat(Creature.STAT_VARIANT_FLAG) != 1) {
                        patrolX = unit.getStat(Creature.STAT_POS_X) + (Geometry.cos(unit.getStat(Creature.STAT_MOVE_ANGLE)) * spanX >> 8);
                        patrolY = unit.getStat(Creature.STAT_POS_Y) - (Geometry.sin(unit.getStat(Creature.STAT_MOVE_ANGLE)) * spanY >> 8);
                        moveTo(patrolX, patrolY);
                    } else {
                        moveTo(Game.hero.getStat(Creature.STAT_POS_X), Game.hero.getStat(Creature.STAT_POS_Y));
                    }
                } else {
                    // Tile coordinates become the pixel centre of that tile: tile (3, 2) with 16
                    // by 16 tiles gives (56, 40).
                    moveTo(actions[curIndex][2] * Tile.tileWidth + Tile.tileWidth / 2, actions[curIndex][3] * Tile.tileHeight + Tile.tileHeight / 2);
                }
                break;
            case 5:
                spawnUnit(actions[curIndex][2], actions[curIndex][3]);
                break;
            case 7:
                focusCamera(actions[curIndex][2], actions[curIndex][3]);
                break;
            case 8:
                moveInDirection(actions[curIndex][2], actions[curIndex][3]);
                break;
            case 9:
                sendMessage(actions[curIndex][2], actions[curIndex][3]);
                break;
            case 10:
                wander(actions[curIndex][2], actions[curIndex][3]);
                break;
            default:
                break;
        }
        clearReady();
    }

    private static void sendMessage(int msg, int role) {
        Game.current().sendMessage(msg, role);
    }

    /**
     * Points the camera at the hero when role equals the hero's stat 0; otherwise it points at the
     * first unit whose stat 0 equals role. If no unit matches, the target is left as it was, but
     * the map is refreshed and redrawn either way.
     */
    private static void focusCamera(int role, final int target) {
        if (role != Game.hero.getStat((byte) 0)) {
            for (int i = 0; i < Game.current().units.size(); i++) {
                Creature cur = (Creature) Game.current().units.elementAt(i);
                if (cur.getStat((byte) 0) == role) {
                    Game.current().map.scene.target = target;
                    Game.current().controller.setTarget(cur);
                    break;
                }
            }
        } else {
            Game.current().map.scene.target = target;
            Game.current().controller.setTarget(Game.hero);
        }
        Game.current().map.refresh();
        Game.current().map.redraw();
    }

    private void moveInDirection(int dx, int dy) {
        int angle = Geometry.angle(Game.hero.getStat(Creature.STAT_POS_X), Game.hero.getStat(Creature.STAT_POS_Y),
                unit.getStat(Creature.STAT_POS_X), unit.getStat(Creature.STAT_POS_Y));
        // Turns the angle between hero and unit into a quadrant 0 to 3 centred on the axes: 100
        // gives 145 / 90 = 1, which picks signs (1, -1).
        angle = (angle + 45) % 360 / 90;
        int delta[][] = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
        dx = delta[angle][0] * dx;
        dy = dy * delta[angle][1];
        // The target is relative to the hero, not to the unit.
        patrolX = dx + Game.hero.getStat(Creature.STAT_POS_X);
        patrolY = dy + Game.hero.getStat(Creature.STAT_POS_Y);
        moveTo(patrolX, patrolY);
    }

    /**
     * On difficulty 1 the directions are multiples of 180, otherwise multiples of 90. The target
     * is home plus the span along that direction, with the sine subtracted from y.
     */
    private void moveRandomly() {
        int angle;
        if (Game.difficulty == 1) {
            angle = Geometry.randomRange(0, 2) * 180;
        } else {
            angle = Geometry.randomRange(0, 4) * 90;
        }
        moveTo(homeX + Geometry.cos(angle) * spanX / 256, homeY - Geometry.sin(angle) * spanY / 256);
    }

    private void startWait(int dur) {
        unit.setStat(Creature.STAT_VELOCITY_X, 0);
        unit.setStat(Creature.STAT_ACTION_STATE, 0);
        // Each facing owns a block of 17 transition ids. Waiting uses the first id of the block;
        // attacks use 4 + dir within it.
        unit.transition(unit.getStat(Creature.STAT_FACING_DIR) * 17);
        delay = dur;
    }

    /**
     * The unit found for id gets blinkFrames as its respawn timer before it is added to the
     * current game.
     */
    private static void spawnUnit(int id, final int blinkFrames) {
        Creature unit = Game.current().unitById(id);
        unit.respawnTimer = blinkFrames;
        Game.current().addUnit(unit);
    }

    private void moveTo(int dx, int dy) {
        // keep the target inside the map
        if (dx < 0) {
            dx = 0;
        }
        if (dx > Game.current().map.width - 1) {
            dx = Game.current().map.width - 1;
        }
        if (dy < 0) {
            dy = 0;
        }
        if (dy > Game.current().map.height - 1) {
            dy = Game.current().map.height - 1;
        }
        patrolX = dx;
        patrolY = dy;
        // An angle of -1 ends the step with advance(4) instead of moving; faceDirection still runs
        // with -1 and sets facing 3.
        int angle = Geometry.angle(patrolX, patrolY, unit.getStat(Creature.STAT_POS_X), unit.getStat(Creature.STAT_POS_Y));
        faceDirection(angle);
        if (angle == -1) {
            advance(4);
        } else {
            unit.setMoveAngle(angle, unit.velocity, false);
        }
    }

    /**
     * Moves only when the distance is below min and above max, stepping max along the hero-unit
     * angle. Any other distance ends the step with advance(6) and starts a random move around
     * home.
     */
    private void chaseTarget(int min, int max) {
        int distance = Geometry.distance(Game.hero.getStat(Creature.STAT_POS_X), Game.hero.getStat(Creature.STAT_POS_Y), unit.getStat(Creature.STAT_POS_X), unit.getStat(Creature.STAT_POS_Y));
        if (distance < min && distance > max) {
            int angle = Geometry.angle(Game.hero.getStat(Creature.STAT_POS_X), Game.hero.getStat(Creature.STAT_POS_Y), unit.getStat(Creature.STAT_POS_X), unit.getStat(Creature.STAT_POS_Y));
            unit.setStat(Creature.STAT_MOVE_ANGLE, angle);
            int dx = max * Geometry.cos(angle) >> 8;
            int dy = max * Geometry.sin(angle) >> 8;
            moveTo(unit.getStat(Creature.STAT_POS_X) + dx, unit.getStat(Creature.STAT_POS_Y) - dy);
        } else {
            advance(6);
            moveRandomly();
        }
    }

    private void tryAttack(int dir, int per) {
        // Continues only when randomInt(100) is below per, so per acts as a chance out of 100 when
        // the roll spans 0 to 99.
        int which = Geometry.randomInt(100);
        if (which >= per) {
            return;
        }
        // When the current transition id lies at offset 4 to 10 of its facing block, mode 0 leaves
        // it running. Otherwise, and in other modes, the unit turns toward the hero (unless it is
        // the hero) and starts attack 4 + dir with state 3, so think waits for its motion to end.
        if (unit.getStat(Creature.STAT_ACTION_TYPE_IDX) % 17 >= 4
                && unit.getStat(Creature.STAT_ACTION_TYPE_IDX) % 17 <= 10) {
            if (mode != 0) {
                if (!unit.equals(Game.hero)) {
                    faceDirection(Geometry.angle(Game.hero.getStat(Creature.STAT_POS_X), Game.hero.getStat(Creature.STAT_POS_Y), unit.getStat(Creature.STAT_POS_X), unit.getStat(Creature.STAT_POS_Y)));
                }
                unit.transition(unit.getStat(Creature.STAT_FACING_DIR) * 17 + (4 + dir));
                unit.setStat(Creature.STAT_ACTION_STATE, 3);
                unit.setStat(Creature.STAT_VELOCITY_X, 0);
            }
        } else {
            if (!unit.equals(Game.hero)) {
                faceDirection(Geometry.angle(Game.hero.getStat(Creature.STAT_POS_X), Game.hero.getStat(Creature.STAT_POS_Y), unit.getStat(Creature.STAT_POS_X), unit.getStat(Creature.STAT_POS_Y)));
            }
            unit.transition(unit.getStat(Creature.STAT_FACING_DIR) * 17 + (4 + dir));
            unit.setStat(Creature.STAT_ACTION_STATE, 3);
            unit.setStat(Creature.STAT_VELOCITY_X, 0);
        }
    }

    /**
     * Maps an angle to facing 0 to 3. With difficulty 0, 45..135 gives 0 and 225..315 gives 1.
     * Otherwise 91..135, 136..224 and 226..270 give 2, and 271..315 gives 3. 45..90 and angles
     * outside 45..315 fall through to 3, and exactly 225 leaves the facing unchanged.
     */
    private void faceDirection(int angle) {
        if (angle >= 45 && angle <= 135) {
            if (Game.difficulty == 0) {
                unit.setStat(Creature.STAT_FACING_DIR, 0);
                return;
            }
            if (angle > 90 && angle <= 135) {
                unit.setStat(Creature.STAT_FACING_DIR, 2);
                return;
            }
        } else if (angle > 135 && angle < 225) {
            unit.setStat(Creature.STAT_FACING_DIR, 2);
            return;
        } else if (angle >= 225 && angle <= 315) {
            if (Game.difficulty == 0) {
                unit.setStat(Creature.STAT_FACING_DIR, 1);
                return;
            }
            if (angle > 225 && angle <= 270) {
                unit.setStat(Creature.STAT_FACING_DIR, 2);
                return;
            } else if (angle > 270 && angle <= 315) {
                unit.setStat(Creature.STAT_FACING_DIR, 3);
                return;
            }
            return;
        }
        unit.setStat(Creature.STAT_FACING_DIR, 3);
    }

    /**
     * A distance of -1 means 128. One of four diagonal corners around the hero is picked; x is
     * offset by half its distance and y by the full one, so roll 2 with the defaults gives the
     * hero plus (-64, -128).
     */
    private void wander(int xdist, int ydist) {
        if (xdist == -1) {
            xdist = 128;
        }
        if (ydist == -1) {
            ydist = 128;
        }
        int roll = Geometry.randomInt(4);
        int delta[][] = {{1, 1}, {-1, 1}, {-1, -1}, {1, -1}};
        moveTo(Game.hero.getStat(Creature.STAT_POS_X) + delta[roll][0] * xdist / 2, Game.hero.getStat(Creature.STAT_POS_Y) + delta[roll][1] * ydist);
    }

    /**
     * Reads the header bytes, then for each action four shorts and two counted lists of
     * three-short rows; counts are signed bytes. Any exception is only printed, leaving the tables
     * partly built.
     */
    public final void load(DataInputStream is) {
        try {

            kind = is.readByte();
            name = is.readUTF();
            cycle = is.readByte();
            mode = is.readByte();
            param = is.readByte();
            int len = is.readByte();
            actions = new short[len][4];
            conditions = new short[len][][];
            worldConditions = new short[len][][];
            for (int i = 0; i < len; i++) {
                for (int j = 0; j < 4; j++) {
                    actions[i][j] = is.readShort();
                }
                int count = is.readByte();
                conditions[i] = new short[count][3];
                for (int j = 0; j < count; j++) {
                    for (int k = 0; k < 3; k++) {
                        conditions[i][j][k] = is.readShort();
                    }
                }
                count = is.readByte();
                worldConditions[i] = new short[count][3];
                for (int j = 0; j < count; j++) {
                    for (int k = 0; k < 3; k++) {
                        worldConditions[i][j][k] = is.readShort();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
