/*
 * Models one on-screen enemy of four types, each a small state machine that update advances once
 * per tick and render draws from shared sprite sheets. spawn places an instance and sets its size,
 * health and starting state; update moves timers, frames and position and reports scores,
 * explosions, bonuses and bullets through the shared Game; collideWith applies damage to the
 * player. Images, the Game reference and the per-type timing limits are static and shared by every
 * instance, and updateDifficulty rewrites those limits and the starting health for the current
 * stage. saveState and loadState round-trip an instance and rebuild the size and frame that the
 * stream does not hold.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Enemy extends Sprite {
    /**
     * Ticks a type 1 enemy walks in state 1 before it stops to fire; the other three limits do the
     * same for types 2 to 4, counting idle ticks before their attack animation. They are static,
     * so a stage change retimes every live enemy at once.
     */
    private static int type1Limit = 20;
    private static int type2Limit = 20;
    private static int type3Limit = 20;
    private static int type4Limit = 15;

    /**
     * Selects behaviour in update, render and collideWith; only 1 to 4 have cases, and any other
     * value makes each switch fall to its empty default.
     */
    public int type;

    /**
     * Used only by type 1: 0 and 1 pick between two sheets for the walking, firing enemy, and 2 is
     * the rusher drawn from the third sheet. spawn stores -1 for every other type.
     */
    public int variant;

    /**
     * State codes as update uses them: 1 idle or walking, 2 attacking, 3 dying (type 1 only), and
     * 4 waiting for update to check health and resolve it (type 1 only).
     */
    public byte state;

    /**
     * Animation frame counted from 1; its range depends on type and state, and render maps each
     * value to a column of the sheet.
     */
    private int frame;

    /**
     * Counts ticks within a state; in type 1's state 2 it also times the single shot and the
     * muzzle flash.
     */
    public int stateTimer;

    /**
     * Sheet picked by the last render of a type 1 variant 0 or 1 enemy; being static, it is shared
     * and reassigned on each such draw.
     */
    private static Image currentImage;
    private static Image type1Image;
    private static Image type1AltImage;
    private static Image type1ThirdImage;
    private static Image type2Image;
    private static Image type3Image;
    private static Image type4Image;
    /**
     * Set by the first enemy constructed; later constructor arguments are ignored.
     */
    private static Game game;

    /**
     * Only spawn of a type 1 enemy resets it, to maxHealth; other types keep whatever value the
     * instance last held.
     */
    public int health;

    /**
     * Starting health for type 1 and the divisor of the health bar; set only by updateDifficulty,
     * so it holds the int default of zero until that has run for a stage from 1 to 4.
     */
    private static int maxHealth;

    private static Random random;

    /**
     * Loads each sheet and the shared Random only when still null, so building many enemies loads
     * every image just once.
     */
    public Enemy(Game game) {
        if (Enemy.game == null) {
            Enemy.game = game;
        }

        if (type1AltImage == null) {
            type1AltImage = GraphicsUtil.loadImage("/images/enemy1_2.png");
        }

        if (type2Image == null) {
            type2Image = GraphicsUtil.loadImage("/images/enemy2.png");
        }

        if (type3Image == null) {
            type3Image = GraphicsUtil.loadImage("/images/enemy3.png");
        }

        if (type4Image == null) {
            type4Image = GraphicsUtil.loadImage("/images/enemy4.png");
        }

        if (type1Image == null) {
            type1Image = GraphicsUtil.loadImage("/images/enemy1_1.png");
        }

        if (type1ThirdImage == null) {
            type1ThirdImage = GraphicsUtil.loadImage("/images/enemy1_3.png");
        }

        if (random == null) {
            random = new Random();
        }
    }

    /**
     * The field order type, state, variant, health must match loadState exactly. The superclass fields
     * come first in both.
     */
    public void saveState(DataOutputStream stream) {
        super.saveState(stream);

        try {
            stream.writeInt(type);
            // state is a byte but is written as a full int; loadState narrows it back with a cast.
            stream.writeInt(state);
            stream.writeInt(variant);
            stream.writeInt(health);
        } catch (Exception e) {
            // A write failure is only printed, so the stream may then hold a partial record.
            e.printStackTrace();
        }
    }

    public void loadState(DataInputStream stream) {
        super.loadState(stream);

        try {
            type = stream.readInt();
            state = (byte) stream.readInt();
            variant = stream.readInt();

            // width, height and frame are not in the stream, so an active enemy rebuilds them from
            // the type and variant just read; active is whatever the superclass read left it. This
            // comes before health, which resetAnimation does not touch, so the read order still
            // matches saveState.
            if (active) {
                resetAnimation();
            }

            // stateTimer is not part of the record, so a loaded enemy keeps the timer the instance
            // already had.
            health = stream.readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lower limits mean more frequent attacks as stages rise: stage 1 waits 15 ticks, stage 4
     * waits 10. Stages outside 1 to 4 leave limits and maxHealth as the last matched stage set
     * them, and before any call the field initialisers 20, 20, 20 and 15 apply.
     */
    public static void updateDifficulty() {
        switch (game.stage) {
            case 1:
                type1Limit = 15;
                type2Limit = 15;
                type3Limit = 15;
                type4Limit = 15;
                maxHealth = 2;
                break;

            case 2:
                type1Limit = 13;
                type2Limit = 13;
                type3Limit = 13;
                type4Limit = 12;
                maxHealth = 3;
                break;

            case 3:
                type1Limit = 11;
                type2Limit = 11;
                type3Limit = 11;
                type4Limit = 11;
                maxHealth = 4;
                break;

            case 4:
                type1Limit = 10;
                type2Limit = 10;
                type3Limit = 10;
                type4Limit = 10;
                maxHealth = 4;
                break;

            default:
                break;
        }
    }

    /**
     * Precondition: updateDifficulty has run, since type 1 health comes from maxHealth. Types 2 to
     * 4 sit 3 lower than the given y and ignore the variant argument; for example spawn(200, 10,
     * 3, 1) gives y 13, a size of 16 by 30 and variant -1.
     */
    public void spawn(int x, int y, int type, int variant) {
        this.x = x;
        this.type = type;
        // Cleared first so that only type 1 keeps a variant.
        this.variant = -1;

        switch (this.type) {
            case 1:
                width = 30;
                height = 32;
                this.y = y;
                health = maxHealth;
                this.variant = variant;

                if (this.variant == 2) {
                    width = 29;
                    height = 30;
                }
                break;

            case 2:
                width = 20;
                height = 47;
                this.y = y + 3;
                break;

            case 3:
                width = 16;
                height = 30;
                this.y = y + 3;
                break;

            case 4:
                width = 16;
                height = 29;
                this.y = y + 3;
                break;

            default:
                break;
        }

        // Each spawn starts at state 1 with timer 0, so the first walk or idle lasts one tick
        // longer than later ones, which resume from timer 1.
        state = 1;
        stateTimer = 0;
        active = true;
        frame = 1;
    }

    /**
     * Restores the per-type sizes spawn sets and rewinds frame to 1, without touching position,
     * state, timer or health; loadState relies on it because sizes are not saved.
     */
    public void resetAnimation() {
        switch (type) {
            case 1:
                width = 30;
                height = 32;

                if (variant == 2) {
                    width = 29;
                    height = 30;
                }
                break;

            case 2:
                width = 20;
                height = 47;
                break;

            case 3:
                width = 16;
                height = 30;
                break;

            case 4:
                width = 16;
                height = 29;
                break;

            default:
                break;
        }

        frame = 1;
    }

    /**
     * Advances one tick. Only type 1 moves or adds score; types 2 to 4 stand still and loop
     * between idling and an attack animation, which collideWith treats as the only harmful state
     * for them.
     */
    public void update() {
        switch (type) {
            case 1:
                // Variant 2 rushes forward without firing.
                if (variant == 2) {
                    // Frames alternate 1 and 2, and it moves 3 per tick, faster than the 2 of the
                    // firing kind.
                    frame++;

                    if (frame >= 3) {
                        frame = 1;
                    }

                    x -= 3;

                    // Variant 2 never enters state 3, so a lethal hit is resolved here: it
                    // explodes at once and scores 20 instead of 10.
                    if (state == 4 && health <= 0) {
                        game.score += 20;
                        game.enemies.explodeAt(x - 5);
                        active = false;
                    }

                    // Returns early so the shared state machine below never runs for variant 2.
                    return;
                }

                switch (state) {
                    case 1:
                        stateTimer++;

                        // Example with limit 15: from spawn's timer 0 the switch to firing comes
                        // on the 16th tick, and frame and x still advance on that tick.
                        if (stateTimer > type1Limit) {
                            state = 2;
                            stateTimer = 1;
                        }

                        frame++;

                        if (frame >= 3) {
                            frame = 1;
                        }

                        x -= 2;
                        break;

                    case 2:
                        // Fires once, on entry with timer 1; when the timer reaches 3 it walks
                        // again, so state 2 lasts two ticks and render shows the flash for both.
                        if (stateTimer == 1) {
                            game.fireBullet(x, y, 5, 2);
                        }

                        stateTimer++;

                        if (stateTimer == 3) {
                            stateTimer = 1;
                            state = 1;
                        }
                        break;

                    case 3:
                        frame++;

                        // Dying plays frames 1 to 8; on the tick frame reaches 9 the enemy is
                        // removed. A bonus drops only while the player's health is below 2, at x
                        // clamped to 30 through PLAY_WIDTH - 30, so an enemy at x 10 drops it at
                        // 30.
                        if (frame >= 9) {
                            if (game.player.health < 2) {
                                int messageX = x;

                                if (messageX < 30) {
                                    messageX = 30;
                                }

                                if (messageX > game.PLAY_WIDTH - 30) {
                                    messageX = game.PLAY_WIDTH - 30;
                                }

                                game.enemies.dropBonusAt(messageX);
                            }

                            active = false;
                        }
                        break;

                    case 4:
                        // Zero or less health starts the death animation and scores 10; anything
                        // else returns to walking from frame 1 with stateTimer kept, so the walk
                        // resumes where its count stood.
                        if (health <= 0) {
                            game.score += 10;
                            state = 3;
                            frame = 1;
                        } else {
                            state = 1;
                            frame = 1;
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 2:
                switch (state) {
                    case 1:
                        // Counts idle ticks with frame held fixed; types 2 to 4 never change x.
                        stateTimer++;

                        if (stateTimer > type2Limit) {
                            frame = 1;
                            state = 2;
                        }
                        break;

                    case 2:
                        frame++;

                        // Attack runs frames 1 to 7, which render mirrors out and back; at frame 8
                        // it returns to idle with timer 1, so later idles last limit ticks and the
                        // first one limit + 1.
                        if (frame > 7) {
                            stateTimer = 1;
                            frame = 1;
                            state = 1;
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 3:
                switch (state) {
                    case 1:
                        stateTimer++;

                        if (stateTimer > type3Limit) {
                            frame = 1;
                            state = 2;
                        }
                        break;

                    case 2:
                        frame++;

                        // Same timing as type 2, driven by type 3's own limit.
                        if (frame > 7) {
                            stateTimer = 1;
                            frame = 1;
                            state = 1;
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 4:
                switch (state) {
                    case 1:
                        stateTimer++;

                        if (stateTimer > type4Limit) {
                            frame = 1;
                            state = 2;
                        }
                        break;

                    case 2:
                        frame++;

                        // Type 4's attack is one frame longer, 1 to 8, before it idles again.
                        if (frame > 8) {
                            stateTimer = 1;
                            frame = 1;
                            state = 1;
                        }
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Draws by type and state. Each draw places the sprite's top at y - height + 139, so its
     * bottom edge sits at y + 139 whatever its size; source columns on each sheet come from frame
     * and width.
     */
    public void render(Graphics graphics) {
        switch (type) {
            case 1:
                if (variant == 2) {
                    // Variant 2 cycles frames 1 and 2 at columns 0 and 29 of the third sheet
                    // whatever its state.
                    GraphicsUtil.drawRegion(
                            graphics,
                            type1ThirdImage,
                            x,
                            y - height + 139,
                            (frame - 1) * width,
                            0,
                            width,
                            height
                    );
                } else {
                    if (variant == 0) {
                        currentImage = type1Image;
                    }

                    if (variant == 1) {
                        currentImage = type1AltImage;
                    }

                    switch (state) {
                        case 1:
                            // Walk frames start at column 95: with width 30, frame 1 reads column
                            // 95 and frame 2 column 125.
                            GraphicsUtil.drawRegion(
                                    graphics,
                                    currentImage,
                                    x,
                                    y - height + 139,
                                    95 + (frame - 1) * width,
                                    0,
                                    width,
                                    height
                            );
                            break;

                        case 2:
                            // The firing pose is the fourth column of the walk strip, 95 + 3 * 30
                            // = 185.
                            GraphicsUtil.drawRegion(
                                    graphics,
                                    currentImage,
                                    x,
                                    y - height + 139,
                                    95 + 3 * width,
                                    0,
                                    width,
                                    height
                            );

                            // Muzzle flash: a 7 by 5 region of the bullet sheet, drawn 6 left of
                            // the enemy and 15 below its top.
                            if (stateTimer == 1 || stateTimer == 2) {
                                GraphicsUtil.drawRegion(
                                        graphics,
                                        Bullet.bulletImage,
                                        x - 6,
                                        y - height + 139 + 15,
                                        11,
                                        4,
                                        7,
                                        5
                                );
                            }
                            break;

                        case 3:
                            // Frames 1 to 4 alternate two poses, one drawn 3 right of x and one at
                            // x; frames 5 to 8 draw no sprite before update removes the enemy at
                            // 9.
                            switch (frame) {
                                case 1:
                                case 2:
                                    GraphicsUtil.drawRegion(
                                            graphics,
                                            currentImage,
                                            x + 3,
                                            y - height + 139,
                                            32,
                                            0,
                                            width,
                                            height
                                    );
                                    break;

                                case 3:
                                case 4:
                                    GraphicsUtil.drawRegion(
                                            graphics,
                                            currentImage,
                                            x,
                                            y - height + 139,
                                            0,
                                            0,
                                            width,
                                            height
                                    );
                                    break;

                                default:
                                    break;
                            }
                            break;

                        case 4:
                            // State 4 lasts until the next update and shows the column at 62.
                            GraphicsUtil.drawRegion(
                                    graphics,
                                    currentImage,
                                    x,
                                    y - height + 139,
                                    62,
                                    0,
                                    width,
                                    height
                            );
                            break;

                        default:
                            break;
                    }
                }

                // Health bar 5 above the sprite top and 10 wide: a white background under a red
                // fill of health * 10 / maxHealth, so 3 of 4 health fills 7 pixels by integer
                // division. It is hidden while dying.
                if (state != 3) {
                    graphics.setClip(x + 10, y - height + 139 - 5, 10, 2);
                    graphics.setColor(16777215);
                    graphics.fillRect(x + 10, y - height + 139 - 5, 10, 2);
                    graphics.setColor(16711680);
                    graphics.fillRect(x + 10, y - height + 139 - 5, health * 10 / maxHealth, 2);
                }
                break;

            case 2:
                // Type 2 uses its fixed 47 in the offset, equal to the height spawn sets.
                switch (state) {
                    case 1:
                        GraphicsUtil.drawRegion(
                                graphics,
                                type2Image,
                                x,
                                y - 47 + 139,
                                7,
                                0,
                                22,
                                47
                        );
                        break;

                    case 2:
                        // Attack poses mirror out and back: 1 and 7, 2 and 6, 3 and 5 share
                        // columns, and 4 is the peak. The wider poses, 25 and 29, are drawn 1 and
                        // 5 left of x.
                        switch (frame) {
                            case 1:
                            case 7:
                                GraphicsUtil.drawRegion(
                                        graphics,
                                        type2Image,
                                        x,
                                        y - 47 + 139,
                                        37,
                                        0,
                                        22,
                                        47
                                );
                                break;

                            case 2:
                            case 6:
                                GraphicsUtil.drawRegion(
                                        graphics,
                                        type2Image,
                                        x,
                                        y - 47 + 139,
                                        66,
                                        0,
                                        24,
                                        47
                                );
                                break;

                            case 3:
                            case 5:
                                GraphicsUtil.drawRegion(
                                        graphics,
                                        type2Image,
                                        x - 1,
                                        y - 47 + 139,
                                        95,
                                        0,
                                        25,
                                        47
                                );
                                break;

                            case 4:
                                GraphicsUtil.drawRegion(
                                        graphics,
                                        type2Image,
                                        x - 5,
                                        y - 47 + 139,
                                        121,
                                        0,
                                        29,
                                        47
                                );
                                break;

                            default:
                                break;
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 3:
                switch (state) {
                    case 1:
                        // update holds frame at 1 while idling, so idle draws column 0.
                        switch (frame) {
                            case 1:
                            case 2:
                                GraphicsUtil.drawRegion(
                                        graphics,
                                        type3Image,
                                        x,
                                        y - height + 139,
                                        0,
                                        0,
                                        width,
                                        height
                                );
                                break;

                            case 3:
                            case 4:
                                GraphicsUtil.drawRegion(
                                        graphics,
                                        type3Image,
                                        x,
                                        y - height + 139,
                                        width,
                                        0,
                                        width,
                                        height
                                );
                                break;

                            default:
                                break;
                        }
                        break;

                    case 2:
                        // Columns 1 to 4 times width, mirrored the same way as type 2's attack.
                        switch (frame) {
                            case 1:
                            case 7:
                                GraphicsUtil.drawRegion(
                                        graphics,
                                        type3Image,
                                        x,
                                        y - height + 139,
                                        1 * width,
                                        0,
                                        width,
                                        height
                                );
                                break;

                            case 2:
                            case 6:
                                GraphicsUtil.drawRegion(
                                        graphics,
                                        type3Image,
                                        x,
                                        y - height + 139,
                                        2 * width,
                                        0,
                                        width,
                                        height
                                );
                                break;

                            case 3:
                            case 5:
                                GraphicsUtil.drawRegion(
                                        graphics,
                                        type3Image,
                                        x,
                                        y - height + 139,
                                        3 * width,
                                        0,
                                        width,
                                        height
                                );
                                break;

                            case 4:
                                GraphicsUtil.drawRegion(
                                        graphics,
                                        type3Image,
                                        x,
                                        y - height + 139,
                                        4 * width,
                                        0,
                                        width,
                                        height
                                );
                                break;

                            default:
                                break;
                        }
                        break;

                    default:
                        break;
                }
                break;

            case 4:
                switch (state) {
                    case 1:
                        // Idle draws only frame 1, the one update keeps while idling.
                        switch (frame) {
                            case 1:
                                GraphicsUtil.drawRegion(
                                        graphics,
                                        type4Image,
                                        x,
                                        y - height + 139,
                                        0,
                                        0,
                                        width,
                                        height
                                );
                                break;

                            default:
                                break;
                        }
                        break;

                    case 2:
                        switch (frame) {
                            case 1:
                            case 2:
                                GraphicsUtil.drawRegion(
                                        graphics,
                                        type4Image,
                                        x,
                                        y - height + 139,
                                        1 * width,
                                        0,
                                        width,
                                        height
                                );
                                break;

                            case 3:
                            case 4:
                                GraphicsUtil.drawRegion(
                                        graphics,
                                        type4Image,
                                        x,
                                        y - height + 139,
                                        2 * width,
                                        0,
                                        width,
                                        height
                                );
                                break;

                            case 5:
                            case 6:
                                GraphicsUtil.drawRegion(
                                        graphics,
                                        type4Image,
                                        x,
                                        y - height + 139,
                                        3 * width,
                                        0,
                                        width,
                                        height
                                );
                                break;

                            // Frames 7 and 8 land here, on the fifth column.
                            default:
                                GraphicsUtil.drawRegion(
                                        graphics,
                                        type4Image,
                                        x,
                                        y - height + 139,
                                        4 * width,
                                        0,
                                        width,
                                        height
                                );
                                break;
                        }
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Resolves the player against this enemy. A hit costs the player one health and makes it
     * invulnerable, so it cannot be hit again while invulnerableTime is above zero.
     */
    public final void collideWith(Bullet2 player) {
        if (player.invulnerableTime > 0) {
            return;
        }

        // A dying enemy never hurts the player.
        if (state == 3) {
            return;
        }

        if (type == 1) {
            // A dead player (state 5) passes through type 1 enemies.
            if (player.state == 5) {
                return;
            }

            // Horizontal spans must overlap. Vertically, y minus the player's hitY must be below
            // the player's hitHeight.
            if (x < player.hitX + player.hitWidth && x + width > player.hitX && y - player.hitY < player.hitHeight) {
                // Variant 2 takes all the player's health and explodes at once. No score is added on
                // this path.
                if (variant == 2) {
                    player.health = 0;
                    game.enemies.explodeAt(x - 5);
                    active = false;
                } else {
                    // A normal type 1 costs one health and gives ten units of invulnerability; the
                    // enemy stays active and can hit again once that runs out.
                    player.invulnerableTime = 10;
                    player.health--;
                }
            }
        } else {
            // Types 2 to 4 only hurt during their attack animation, and the vertical test uses the
            // enemy's top, y - height. For example a type 2 at x 100, width 20, overlaps a player
            // with hitX 110 and hitWidth 10, since 100 < 120 and 120 > 110.
            if (state == 2) {
                if (x < player.hitX + player.hitWidth && x + width > player.hitX && y - height < player.hitHeight) {
                    player.invulnerableTime = 10;
                    player.health--;
                }
            }
        }
    }
}
