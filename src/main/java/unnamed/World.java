package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game screen: the map, the hero and the other units, the camera and the frame loop.
 */
public final class World extends Canvas implements Runnable {
    /** The creatures besides the hero. */
    public Vector units = new Vector();
    /** Each of units as it was placed, before its script ran. */
    public Vector records = new Vector();
    public Tile map;
    public Controller controller;
    public int maxInventory = 10;
    /** Event ids that the units' trigger rows registered. */
    private Vector events = new Vector();
    /**
     * Volatile, so stop() from the MIDlet's thread is seen by the frame loop.
     */
    private volatile boolean running;

    public World(Tile map) {
        this.map = map;
        // Set before start reads the screen size.
        setFullScreenMode(true);
    }

    /** Puts the camera on the hero and starts the frame loop. */
    public final void start() {
        Game.screenWidth = getWidth();
        Game.screenHeight = getHeight();
        controller = new Controller(Game.screenWidth, Game.screenHeight, map.width, map.height);
        controller.setTarget(Game.hero);
        controller.centerOnTarget();
        running = true;
        new Thread(this).start();
    }

    public final void stop() {
        running = false;
    }

    public void run() {
        while (running) {
            // No frames run while another screen, such as the inventory, is shown, so the game
            // waits under it.
            if (isShown()) {
                tick();
                repaint();
            }
            try {
                // 50 ms plus the frame's own time, so at most about 20 frames a second.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Locked with paint and the key handlers, so a frame never sees half a key press or draws half
     * a move.
     */
    public final synchronized void tick() {
        ++Game.frameCounter;
        // The hero moves before the other units each frame.
        move(Game.hero);
        for (int i = 0; i < units.size(); i++) {
            move((Creature) units.elementAt(i));
        }
        controller.update();
    }

    /**
     * One frame of a creature: its state machine, then a step of its speed (stat 9) along its
     * angle (stat 10) unless the step would put its body on a wall.
     */
    private void move(Creature creature) {
        creature.updateTick();
        int speed = creature.getStat(Creature.STAT_VELOCITY_X);
        if (speed == 0) {
            return;
        }
        int angle = creature.getStat(Creature.STAT_MOVE_ANGLE);
        // Sine and cosine are scaled by 256 and the shift divides it back out: speed 2 at angle 0
        // moves 2, at 45 it moves 181 * 2 >> 8 = 1. Speed 1 at 45 moves 0 on each axis.
        int x = creature.getStat(Creature.STAT_POS_X) + (Geometry.cos(angle) * speed >> 8);
        // Minus, since angle 90 is up and screen y grows down.
        int y = creature.getStat(Creature.STAT_POS_Y) - (Geometry.sin(angle) * speed >> 8);
        short[] body = creature.getBodyRect();
        // A blocked step is refused whole; the creature does not slide along the wall.
        if (!Creature.overlapsMap(map, x + body[0], y + body[1], body[2], body[3])) {
            creature.setStat(Creature.STAT_POS_X, x);
            creature.setStat(Creature.STAT_POS_Y, y);
        } else if (null != creature.goal) {
            // Only a unit with a script hears of the blocked step; the hero just stays.
            creature.goal.advance(0);
        }
    }

    protected synchronized void paint(Graphics graphics) {
        int[] offset = controller.getDrawOffset();
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        map.draw(graphics, offset[0], offset[1]);
        // The offset is negated to turn map positions into screen positions.
        Game.hero.draw(graphics, -offset[0], -offset[1], 0);
        for (int i = 0; i < units.size(); i++) {
            ((Creature) units.elementAt(i)).draw(graphics, -offset[0], -offset[1], 0);
        }
        // Drawn last, over the map and creatures.
        Game.hud.draw(graphics, getWidth(), getHeight());
    }

    /** The arrows walk the hero, fire opens the inventory, 0 saves. */
    protected synchronized void keyPressed(int keyCode) {
        int angle = angleOf(keyCode);
        if (angle > -1) {
            // Walks at the hero's own velocity.
            Game.hero.setMoveAngle(angle, Game.hero.velocity, true);
        } else if (keyCode == KEY_NUM0) {
            Game.save();
        } else if (getGameAction(keyCode) == FIRE) {
            Game.menu.open();
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        if (angleOf(keyCode) > -1) {
            // Releasing any arrow stops the hero, even with another arrow still held.
            Game.hero.resetMove();
        }
    }

    private int angleOf(int keyCode) {
        switch (getGameAction(keyCode)) {
            case RIGHT:
                return 0;
            case UP:
                return 90;
            case LEFT:
                return 180;
            case DOWN:
                return 270;
            default:
                return -1;
        }
    }

    /** Whether a unit besides the hero draws from that sprite slot. */
    public final boolean hasUnit(int slot) {
        for (int i = 0; i < units.size(); i++) {
            if (((Creature) units.elementAt(i)).motion.slot == slot) {
                return true;
            }
        }
        return false;
    }

    /** A copy of the unit at that index of units, as it was placed. */
    public final Creature unitById(int id) {
        // The id is an index into records, which are never removed, so it keeps naming the same
        // unit.
        return ((Creature) records.elementAt(id)).copy();
    }

    /** Adds a unit that blinks in, channeling for its respawnTimer frames. */
    public final void addUnit(Creature creature) {
        creature.setStat(Creature.STAT_ACTION_STATE, Creature.COMBAT_CHANNELING);
        creature.setStat(Creature.STAT_SPAWN_TIMER, creature.respawnTimer);
        units.addElement(creature);
    }

    public final void sendMessage(int msg, int role) {
        // Only msg is read: the log shows that line of the text table.
        Game.showMessage(Game.strings[msg]);
    }

    public final void trigger(int id) {
        // Each id is registered once; Integer compares by value.
        if (!events.contains(new Integer(id))) {
            events.addElement(new Integer(id));
        }
    }

    /**
     * Fires a registered event: every other creature whose body meets the source's attack box
     * takes the condition row {stat, op, value}, as an item's requirement would apply it.
     */
    public final void trigger(Creature source, int id, int stat, int op, int value, int unused) {
        if (!events.contains(new Integer(id))) {
            return;
        }
        // Index -1 stands for the hero, so the hero is checked with the units.
        for (int i = -1; i < units.size(); i++) {
            Creature target = i < 0 ? Game.hero : (Creature) units.elementAt(i);
            // The source never applies the condition to itself.
            if (target != source && target.collidesWith(source)) {
                target.applyCondition((byte) stat, (byte) op, (short) value);
            }
        }
    }
}
