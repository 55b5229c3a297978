package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The hero (players[0]) and its shots (the rest): jump, flip, flight and the auto-aimed attack.
 */
final class PlayerList {

    private static final int HERO_X = 40;
    private static final int GRAVITY = 1;
    private static final int JUMP_SPEED = -11;
    private static final int FLIP_SPEED = -9;
    private static final int FLIP_COST = 10;
    private static final int FLIGHT_COST = 20;
    private static final int FLIGHT_FRAMES = 40;
    /** The height the hero flies at. */
    private static final int FLIGHT_Y = 150;
    private static final int SHOT_SPEED = 12;
    /** The hero's turns while it flips, a quarter every two frames. */
    private static final int[] FLIP_TURNS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270};
    /** Set by the double score bonus: the score counts twice a frame until the next life lost. */
    static boolean doubleScore;
    /** True while the hero flies. */
    static boolean active;
    static GameObject[] players = GameObject.pool(5);
    /** Presses of 5 since the hero left the ground: 1 jumped, 2 flipped, 3 flew or dropped in. */
    private static int presses;
    /** Frames of flight left. */
    private static int flightLeft;
    /** [0] the hero, [1] a shot, [2] the double score sign, [3] the bomb sign. */
    private static Image[] images = new Image[4];

    /**
     * Loads the hero's images into empty slots
     */
    static void init() {
        if (images[0] == null) {
            images[0] = MainCanvas.loadImage(3, "hero");
            images[1] = MainCanvas.loadImage(3, "shot");
            images[2] = MainCanvas.loadImage(6, "1");
            images[3] = MainCanvas.loadImage(6, "3");
        }
    }

    /**
     * Carries out the waiting key, then moves the hero: gravity, flight, landing, falling into a gap
     */
    static void applyPlayerLogic() {
        GameObject hero = players[0];
        if (!hero.active) {
            // A new game, or back after a fall: the hero drops in from above, keeping its safe time.
            hero.active = true;
            hero.x = HERO_X;
            hero.y = 60;
            hero.width = 24;
            hero.height = 32;
            hero.vy = 0;
            presses = 3;
            active = false;
        }
        if (hero.order == 5) {
            jump(hero);
        } else if (hero.order == 7) {
            attack(hero);
        }
        hero.order = 0;
        if (active) {
            hero.y = Math.max(FLIGHT_Y, hero.y - 3);
            if (--flightLeft <= 0) {
                active = false;
                hero.vy = 0;
            }
        } else {
            int bottom = hero.y + hero.height;
            hero.vy += GRAVITY;
            hero.y += hero.vy;
            if (hero.vy > 0 && bottom <= hero.ground && hero.y + hero.height >= hero.ground) {
                hero.y = hero.ground - hero.height;
                hero.vy = 0;
                presses = 0;
            }
        }
        if (hero.timer > 0) {
            hero.timer--;
        }
        if (hero.y > 320) {
            hero.hit();
            hero.active = false;
        }
    }

    /**
     * The first press jumps; in the air the second flips and the third flies, each while energy lasts
     */
    private static void jump(GameObject hero) {
        if (presses == 0) {
            hero.vy = JUMP_SPEED;
            presses = 1;
        } else if (presses == 1 && MainCanvas.energyWidth >= FLIP_COST) {
            MainCanvas.energyWidth -= FLIP_COST;
            hero.vy = FLIP_SPEED;
            presses = 2;
        } else if (presses == 2 && MainCanvas.energyWidth >= FLIGHT_COST) {
            MainCanvas.energyWidth -= FLIGHT_COST;
            flightLeft = FLIGHT_FRAMES;
            presses = 3;
            active = true;
        }
    }

    /**
     * With the bomb, destroys every enemy on screen; else sends a shot to the nearest enemy on screen
     */
    private static void attack(GameObject hero) {
        GameObject nearest = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < EnemyList.enemies.length; i++) {
            GameObject enemy = EnemyList.enemies[i];
            if (!enemy.active || enemy.x >= 240) {
                continue;
            }
            if (MainCanvas.hasBomb) {
                destroy(enemy);
                continue;
            }
            int distance = Math.abs(enemy.x - hero.x) + Math.abs(enemy.y - hero.y);
            if (distance < best) {
                best = distance;
                nearest = enemy;
            }
        }
        MainCanvas.hasBomb = false;
        if (nearest != null) {
            GameObject shot = GameObject.spawn(players, 1, 0, hero.x + hero.width, hero.y + 8, 8, 8);
            if (shot != null) {
                shot.target = nearest;
            }
        }
    }

    /**
     * Flies each shot to its enemy; a shot that reaches it destroys it, one whose enemy is gone ends
     */
    static void updateAll() {
        for (int i = 1; i < players.length; i++) {
            GameObject shot = players[i];
            if (!shot.active) {
                continue;
            }
            GameObject target = shot.target;
            if (!target.active) {
                shot.active = false;
                continue;
            }
            int dx = target.x + target.width / 2 - shot.x - shot.width / 2;
            int dy = target.y + target.height / 2 - shot.y - shot.height / 2;
            int distance = (int) Math.sqrt(dx * dx + dy * dy);
            if (distance > SHOT_SPEED) {
                shot.x += dx * SHOT_SPEED / distance;
                shot.y += dy * SHOT_SPEED / distance;
            } else {
                shot.x += dx;
                shot.y += dy;
            }
            if (shot.touches(target)) {
                shot.active = false;
                destroy(target);
            }
        }
    }

    /**
     * Removes the enemy with a burst
     */
    static void destroy(GameObject enemy) {
        enemy.active = false;
        GameObject.spawn(EffectList.effects, 0, 0, enemy.x + enemy.width / 2, enemy.y + enemy.height / 2, 0, 0);
    }

    /**
     * Draws the hero, blinking while safe after a hit and turning while it flips
     */
    static void draw(Graphics g) {
        GameObject hero = players[0];
        if (!hero.active || hero.timer > 0 && Hud.frame % 4 < 2) {
            return;
        }
        int transform = presses == 2 && !active ? FLIP_TURNS[Hud.frame / 2 % 4] : Sprite.TRANS_NONE;
        g.drawRegion(images[0], 0, 0, images[0].getWidth(), images[0].getHeight(), transform,
                hero.x + hero.width / 2, hero.y + hero.height / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Draws the shots and the signs of the double score and the bomb over the field
     */
    static void drawOverlay(Graphics g) {
        for (int i = 1; i < players.length; i++) {
            players[i].draw(g, images[1]);
        }
        if (doubleScore) {
            g.drawImage(images[2], 6, 22, Graphics.TOP | Graphics.LEFT);
        }
        if (MainCanvas.hasBomb) {
            g.drawImage(images[3], 26, 22, Graphics.TOP | Graphics.LEFT);
        }
    }
}
