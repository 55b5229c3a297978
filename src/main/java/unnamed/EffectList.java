package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Short bursts: red where an enemy is destroyed, yellow where a bonus is taken.
 */
final class EffectList {

    /** Frames a burst lasts. */
    private static final int LENGTH = 8;
    /** Each burst is centred on x, y; its type picks the colour. */
    static GameObject[] effects = GameObject.pool(8);

    /**
     * Nothing to load: the bursts are drawn, not images
     */
    static void init() {
    }

    /**
     * Ages the bursts with the field's scroll and ends the old ones
     */
    static void update() {
        for (int i = 0; i < effects.length; i++) {
            GameObject effect = effects[i];
            if (effect.active) {
                effect.x -= MainCanvas.world.speed;
                if (++effect.timer >= LENGTH) {
                    effect.active = false;
                }
            }
        }
    }

    /**
     * Draws each burst as a ring that grows with its age
     */
    static void draw(Graphics g) {
        for (int i = 0; i < effects.length; i++) {
            GameObject effect = effects[i];
            if (effect.active) {
                int radius = 4 + effect.timer * 3;
                g.setColor(effect.type == 0 ? 0xFF3020 : 0xFFE020);
                g.drawArc(effect.x - radius, effect.y - radius, radius * 2, radius * 2, 0, 360);
            }
        }
    }
}
