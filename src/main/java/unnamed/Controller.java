/*
 * Moves a camera rectangle of width by height across a map of maxX by maxY so that it follows the
 * Creature held in input. setTarget sets the target and, for each axis where the view centre is
 * off the target, starts a timed scroll. update must then run once per frame: it applies scroll
 * steps, follows or pages toward the target according to mode, runs the shake and clamps position
 * into the map. position is the view's top-left corner, and getDrawOffset adds the shake offset to
 * it for drawing. Until a target is set, update changes nothing and returns false.
 */
package unnamed;

/**
 * Controller for the camera position
 */
public final class Controller {
    public int height;
    public int width;
    public int maxX;
    /**
     * In update, 0 recentres on the target whenever no scroll runs and 1 pages the view by tile
     * steps near an edge; any other value leaves position alone apart from clamping.
     */
    public int mode;
    public int maxY;
    public int[] position = new int[2];
    /**
     * A scroll moves frames + 1 times, because update ends it only once the elapsed count exceeds
     * this value.
     */
    public int xFrames = 8;
    public int yFrames = 8;
    /**
     * In mode 1 each edge zone is width / divisor pixels deep, so divisor must be nonzero.
     */
    public int divisor = 8;
    /**
     * Pixels per update for a scroll that setTarget starts outside mode 1; it divides in
     * setTarget, so it must be nonzero.
     */
    public int speedScale = 5;
    public boolean movingX = false;
    public int xElapsed = 0;
    /**
     * Subtracted from position on each update, so a negative step moves the view right (or, for
     * yStep, down).
     */
    public int xStep = 0;
    public boolean movingY = false;
    public int yElapsed = 0;
    public int yStep = 0;
    public boolean shaking = false;
    public int[] offset = new int[2];
    public int shakeElapsed = 0;
    public int shakeDuration = 4;
    public Creature input;

    public Controller(int width, int height, int maxWidth, int maxHeight) {
        this.width = width;
        this.height = height;
        this.maxX = maxWidth;
        this.maxY = maxHeight;
        // Capping the view at the map size keeps maxX - width and maxY - height non-negative,
        // which the clamp in update relies on.
        if (this.height > this.maxY) {
            this.height = this.maxY;
        }

        if (this.width > this.maxX) {
            this.width = this.maxX;
        }

        this.offset[0] = 0;
        this.offset[1] = 0;
    }

    /**
     * Puts the target at the view centre (>> 1 halves the size) and cancels any scroll; input must
     * already be set.
     */
    public final void centerOnTarget() {
        this.position[0] = this.input.getStat(Creature.STAT_POS_X) - (this.width >> 1);
        this.position[1] = this.input.getStat(Creature.STAT_POS_Y) - (this.height >> 1);
        this.movingX = false;
        this.movingY = false;
    }

    public final void setTarget(Creature target) {
        this.input = target;
        int delta;
        if (this.mode == 1) {
            // delta is the target minus the view centre; the != 0 test also prevents the division
            // by abs(delta) from dividing by zero.
            if ((delta = this.input.getStat(Creature.STAT_POS_X) - (this.position[0] + this.width / 2)) != 0) {
                this.movingX = true;
                this.xElapsed = 0;
                // In mode 1 the step is one tile toward the target, and the frame count is the
                // whole number of tiles in delta.
                this.xStep = -Tile.tileWidth * delta / Geometry.abs(delta);
                this.xFrames = Geometry.abs(delta) / Geometry.abs(this.xStep);
            }

            if ((delta = this.input.getStat(Creature.STAT_POS_Y) - (this.position[1] + this.height / 2)) != 0) {
                this.movingY = true;
                this.yElapsed = 0;
                this.yStep = -Tile.tileHeight * delta / Geometry.abs(delta);
                this.yFrames = Geometry.abs(delta) / Geometry.abs(this.yStep);
            }
        } else {
            if ((delta = this.input.getStat(Creature.STAT_POS_X) - (this.position[0] + this.width / 2)) != 0) {
                this.movingX = true;
                this.xElapsed = 0;
                // Example: delta 62 and speedScale 5 give xStep -5 and xFrames 12, so the view
                // moves right 5 pixels for 13 updates (65 pixels); after that mode 0 snaps back to
                // the target.
                this.xStep = -(delta / Geometry.abs(delta)) * this.speedScale;
                this.xFrames = Geometry.abs(delta) / Geometry.abs(this.xStep);
            }

            if ((delta = this.input.getStat(Creature.STAT_POS_Y) - (this.position[1] + this.height / 2)) != 0) {
                this.movingY = true;
                this.yElapsed = 0;
                this.yStep = -(delta / Geometry.abs(delta)) * this.speedScale;
                this.yFrames = Geometry.abs(delta) / Geometry.abs(this.yStep);
            }
        }
    }

    public final boolean isMoving() {
        return this.movingX || this.movingY;
    }

    public final boolean update() {
        if (null == this.input) {
            return false;
        } else {
            switch (this.mode) {
                case 0:
                    // Mode 0 plays any running scroll and otherwise keeps the target centred every
                    // frame.
                    if (this.movingX) {
                        this.position[0] -= this.xStep;
                        ++this.xElapsed;
                        if (this.xElapsed > this.xFrames) {
                            this.movingX = false;
                        }
                    } else {
                        this.position[0] = this.input.getStat(Creature.STAT_POS_X) - (this.width >> 1);
                    }

                    if (this.movingY) {
                        this.position[1] -= this.yStep;
                        ++this.yElapsed;
                        if (this.yElapsed > this.yFrames) {
                            this.movingY = false;
                        }
                    } else {
                        this.position[1] = this.input.getStat(Creature.STAT_POS_Y) - (this.height >> 1);
                    }
                    break;
                case 1:
                    if (this.movingX) {
                        this.position[0] -= this.xStep;
                        ++this.xElapsed;
                        if (this.xElapsed > this.xFrames) {
                            this.movingX = false;
                        }
                    } else if (this.input.getDirectionSign() == 1) {
                        if (this.input.getStat(Creature.STAT_POS_X) > this.position[0] + this.width - this.width / this.divisor) {
                            this.movingX = true;
                            this.xElapsed = 0;
                            this.xStep = -Tile.tileWidth;
                            // The page covers the width between the two edge zones in tile steps.
                            // Example: width 176, divisor 8 and a tile width of 16 give (176 - 44)
                            // / 16 + 1 = 9, so the view moves 10 times.
                            this.xFrames = (this.width - this.width * 2 / this.divisor) / -this.xStep + 1;
                        }
                    } else if (this.input.getDirectionSign() == -1 && this.input.getStat(Creature.STAT_POS_X) < this.position[0] + this.width / this.divisor) {
                        this.movingX = true;
                        this.xElapsed = 0;
                        this.xStep = Tile.tileWidth;
                        this.xFrames = (this.width - this.width * 2 / this.divisor) / this.xStep + 1;
                    }

                    if (this.movingY) {
                        this.position[1] -= this.yStep;
                        ++this.yElapsed;
                        if (this.yElapsed > this.yFrames) {
                            this.movingY = false;
                        }
                    } else if (this.input.getOppositeSign() == 1) {
                        if (this.input.getStat(Creature.STAT_POS_Y) > this.position[1] + this.height - this.height / this.divisor) {
                            this.movingY = true;
                            this.yElapsed = 0;
                            this.yStep = -Tile.tileHeight;
                            this.yFrames = (this.height - this.height * 2 / this.divisor) / -this.yStep + 1;
                        }
                    } else if (this.input.getOppositeSign() == -1 && this.input.getStat(Creature.STAT_POS_Y) < this.position[1] + this.height / this.divisor) {
                        this.movingY = true;
                        this.yElapsed = 0;
                        this.yStep = Tile.tileHeight;
                        this.yFrames = (this.height - this.height * 2 / this.divisor) / this.yStep + 1;
                    }
            }

            // Each shaking update sets a new random offset. With the default duration of 4, four
            // updates keep random offsets and the fifth zeroes them.
            if (this.shaking) {
                this.offset[0] = 2 - Geometry.randomInt(4);
                this.offset[1] = 2 - Geometry.randomInt(4);
                ++this.shakeElapsed;
                if (this.shakeElapsed > this.shakeDuration) {
                    this.shaking = false;
                    this.offset[0] = 0;
                    this.offset[1] = 0;
                }
            }

            // Clamping comes after movement, so a scroll step that passes a map edge is cut off
            // there while the scroll keeps counting its frames; the shake offset is not clamped.
            if (this.position[0] < 0) {
                this.position[0] = 0;
            } else if (this.position[0] > this.maxX - this.width) {
                this.position[0] = this.maxX - this.width;
            }

            if (this.position[1] < 0) {
                this.position[1] = 0;
            } else if (this.position[1] > this.maxY - this.height) {
                this.position[1] = this.maxY - this.height;
            }

            return true;
        }
    }

    public final void startShake() {
        this.shaking = true;
        this.shakeElapsed = 0;
    }

    /**
     * Returns a new array, so callers cannot change position through it.
     */
    public final int[] getDrawOffset() {
        return new int[]{this.position[0] + this.offset[0], this.position[1] + this.offset[1]};
    }
}
