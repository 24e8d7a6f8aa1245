/*
 * Models the player character: key presses and releases set a state (1 stand, 2 walk, 3 jump, 4
 * squat, 5 dead), a facing and a horizontal moveSpeed, and updateAndDraw is called
 * once per tick to advance animation, gravity, cooldown and position, rebuild the hitbox and draw.
 * Firing is spread over ticks: the fire key only arms an attack, and drawPlayer calls
 * game.fireBullet on the next drawn tick. loadImages and reset read game.stage to pick images and
 * fire rate, and saveState/loadState stream the core fields after Sprite's own data.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Bullet2 extends Sprite {
    /**
     * Shared game object; supplies stage, the backdrop scroll flag, fireBullet and onPlayerDied.
     */
    private Game game;

    public int state;
    /**
     * Grows by moveSpeed whenever the player pushes right against the x = 42 limit while the
     * backdrop scrolls.
     */
    public int distance;
    public int moveSpeed;
    /**
     * Set to 1 by a right-key press and 2 by a left-key press; it selects drawRegion or
     * drawRegionFlipped and the hitbox offset.
     */
    public int facing;
    public int maxHealth;
    public int health;
    /**
     * Counts down once per tick; while positive, the sprite is hidden on ticks where the value is
     * a multiple of 3.
     */
    public int invulnerableTime;
    private boolean attacking;

    /**
     * Ticks left before another attack may be armed; counted down in updateAndDraw only while
     * alive.
     */
    private int attackCooldown;
    /**
     * Step of the current attack as seen by drawPlayer: 1 fires, 2 ends.
     */
    private int attackFrame;
    private int attackDelay;

    /**
     * Negative moves up; gravity adds 3 per tick during a jump.
     */
    public int verticalVelocity;
    /**
     * True only when y was unchanged over the last tick; gates jumping.
     */
    private boolean grounded;
    private int lastY;

    private byte playerType;

    public Image standImage;
    private Image dieImage;
    private Image squatImage;

    private final int frameCount = 3;
    private int frame;

    /**
     * Hitbox, rebuilt every tick by updateHitbox; hitY is in the same offset space as y, not a
     * screen row.
     */
    public int hitX;
    public int hitY;
    public int hitWidth;
    public int hitHeight;

    public Bullet2(Game game) {
        this.game = game;
    }

    public void saveState(DataOutputStream dos) {
        // Sprite's fields come first and loadState reads them first, so both methods must keep
        // this exact field order or every later int shifts.
        super.saveState(dos); // 调用父类 Sprite 的保存方法

        // moveSpeed, attack flags, cooldown, grounded, lastY, playerType and attackDelay are not
        // written; after loadState they keep whatever the object already held.
        try {
            dos.writeInt(state);            // 主角状态
            dos.writeInt(facing);           // 当前朝向
            dos.writeInt(invulnerableTime); // 无敌时间
            dos.writeInt(frame);            // 动画帧

            dos.writeInt(maxHealth);        // 最大生命值
            dos.writeInt(health);           // 当前生命值
            dos.writeInt(distance);         // 行进距离
            dos.writeInt(verticalVelocity); // 垂直速度
        } catch (Exception e) {
            // Errors are only printed; the caller gets no signal that the save failed.
            e.printStackTrace();
        }
    }

    public void loadState(DataInputStream dis) {
        super.loadState(dis); // 调用父类 Sprite 的加载方法

        // Reads mirror the writes above one for one; if a read fails, the fields after it keep
        // their previous values.
        try {
            state = dis.readInt();              // 主角状态
            facing = dis.readInt();             // 当前朝向
            invulnerableTime = dis.readInt();   // 无敌时间
            frame = dis.readInt();              // 动画帧

            maxHealth = dis.readInt();          // 最大生命值
            health = dis.readInt();             // 当前生命值
            distance = dis.readInt();           // 行进距离
            verticalVelocity = dis.readInt();   // 垂直速度
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Health starts at 2 while maxHealth is 3; heal and restart also work with 2.
     */
    public void resetHealth() {
        maxHealth = 3;
        health = 2;
    }

    /**
     * Adds one point, capped at 2, so healing at full health changes nothing: 1 becomes 2, and 2
     * becomes 3 and is cut back to 2.
     */
    public void heal() {
        health++;
        if (health > 2) {
            health = 2;
        }
    }

    /**
     * Clears all three images first so a stage outside 1 to 4 leaves them null rather than keeping
     * the previous set; stage 1 has its own images, stages 2 to 4 share one set.
     */
    public void loadImages() {
        standImage = null;
        squatImage = null;
        dieImage = null;

        switch (game.stage) {
            case 1:
                standImage = GraphicsUtil.loadImage("/images/stayRunLev1.png");
                squatImage = GraphicsUtil.loadImage("/images/squatLev1.png");
                dieImage = GraphicsUtil.loadImage("/images/dieLev1.png");
                break;
            case 2:
            case 3:
            case 4:
                standImage = GraphicsUtil.loadImage("/images/stayRun.png");
                squatImage = GraphicsUtil.loadImage("/images/squat.png");
                dieImage = GraphicsUtil.loadImage("/images/die.png");
                break;
        }
    }

    /**
     * Fire delay shrinks as the stage rises (10, 8, 6, 5 ticks); a stage outside 1 to 4 leaves
     * playerType and attackDelay unchanged. Health and invulnerability are not touched here.
     */
    public void reset() {
        switch (game.stage) {
            case 1:
                playerType = 1;
                attackDelay = 10;
                break;
            case 2:
                playerType = 2;
                attackDelay = 8;
                break;
            case 3:
                playerType = 3;
                attackDelay = 6;
                break;
            case 4:
                playerType = 4;
                attackDelay = 5;
                break;
        }

        state = 1; // standing
        facing = 1; // facing right
        moveSpeed = 0;
        verticalVelocity = 0;
        // PLAY_WIDTH / 3 is integer division, giving 42; the player and distance both start at the
        // right-scroll limit used in updateAndDraw.
        distance = game.PLAY_WIDTH / 3;
        y = 0;
        attacking = false;
        frame = 1;
        x = game.PLAY_WIDTH / 3;
    }

    /**
     * Draws one frame and also drives the attack sequence, so a bullet is only fired when this
     * method runs.
     */
    private final void drawPlayer(Graphics g) {
        // 无敌时间内闪烁
        if (invulnerableTime > 0 && invulnerableTime % 3 == 0) {
            return;
        }

        // 攻击时发射子弹
        if (playerType == 1) {
            if (attacking) {
                switch (state) {
                    case 1: case 2: case 3:
                        switch (facing) {
                            case 1:
                                GraphicsUtil.drawRegion(g, squatImage, x, 139 + y - 32, 0, 0, 31, 32);
                                break;
                            case 2:
                                GraphicsUtil.drawRegionFlipped(g, squatImage, x, 139 + y - 32, 0, 0, 31, 32);
                                break;
                        }
                        break;
                }

                // attackFrame 1 launches one bullet through game.fireBullet and 2 ends the attack,
                // so each arming fires one bullet.
                if (attackFrame == 1) {
                    game.fireBullet(x, y, playerType, facing);
                }
                if (attackFrame == 2) {
                    attacking = false;
                }
                attackFrame++;
                return;
            }
        } else if (attacking) {
            switch (state) {
                case 1: case 2: case 3:
                    switch (facing) {
                        case 1:
                            // The muzzle piece sits outside the 30-pixel-wide body: at x+30 when
                            // facing 1, at x-8 when facing 2, and 15 pixels below the
                            // sprite top.
                            GraphicsUtil.drawRegion(g, Bullet.bulletImage, x + 30, 139 + y - 32 + 15, 1, 4, 7, 5);
                            break;
                        case 2:
                            GraphicsUtil.drawRegionFlipped(g, Bullet.bulletImage, x - 8, 139 + y - 32 + 15, 1, 4, 7, 5);
                            break;
                    }
                    break;
                case 4:
                    switch (facing) {
                        case 1:
                            // Squatting moves the muzzle further out (x+42 or x-14) and lower
                            // (21+4), matching the wider, lower crouch frames.
                            GraphicsUtil.drawRegion(g, Bullet.bulletImage, x + 42, 139 + y - 32 + 21 + 4, 1, 4, 7, 5);
                            break;
                        case 2:
                            GraphicsUtil.drawRegionFlipped(g, Bullet.bulletImage, x - 14, 139 + y - 32 + 21 + 4, 1, 4, 7, 5);
                            break;
                    }
                    break;
            }

            if (attackFrame == 1) {
                game.fireBullet(x, y, playerType, facing);
            }
            if (attackFrame == 2) {
                attacking = false;
            }
            attackFrame++;
        }

        // 绘制角色的逻辑
        switch (state) {
            case 1:
                switch (facing) {
                    case 1:
                        // Every body frame is 32 pixels high and drawn with its top at 139 + y -
                        // 32; y is 0 on the ground and negative in the air, so the frame bottom
                        // sits at row 139 + y.
                        GraphicsUtil.drawRegion(g, standImage, x, 139 + y - 32, 0, 0, 30, 32);
                        break;
                    case 2:
                        GraphicsUtil.drawRegionFlipped(g, standImage, x, 139 + y - 32, 0, 0, 30, 32);
                        break;
                }
                break;
            case 2:
                switch (facing) {
                    case 1:
                        // The walking frame alternates between 1 and 2, giving source columns 60
                        // and 90; standing uses column 0 and jumping uses column 30.
                        GraphicsUtil.drawRegion(g, standImage, x, 139 + y - 32, 30 * (frame + 1), 0, 30, 32);
                        break;
                    case 2:
                        GraphicsUtil.drawRegionFlipped(g, standImage, x, 139 + y - 32, 30 * (frame + 1), 0, 30, 32);
                        break;
                }
                break;
            case 3:
                switch (facing) {
                    case 1:
                        GraphicsUtil.drawRegion(g, standImage, x, 139 + y - 32, 30, 0, 30, 32);
                        break;
                    case 2:
                        GraphicsUtil.drawRegionFlipped(g, standImage, x, 139 + y - 32, 30, 0, 30, 32);
                        break;
                }
                break;
            case 4:
                // Stage 1 crouch frames are narrower (17 to 30 pixels) and drawn at the same x for
                // both facings; later stages use wider frames that shift left per frame when
                // facing 2.
                if (game.stage == 1) {
                    switch (facing) {
                        case 1:
                            // Frames 1 to 3 drop into the crouch, and frames 3 and 4 alternate
                            // while crawling, following the frame logic in updateAndDraw.
                            switch (frame) {
                                case 1:
                                    GraphicsUtil.drawRegion(g, squatImage, x, 139 + y - 32 + 4, 4, 0, 17, 32);
                                    break;
                                case 2:
                                    GraphicsUtil.drawRegion(g, squatImage, x, 139 + y - 32 + 4, 50, 0, 20, 32);
                                    break;
                                case 3:
                                    GraphicsUtil.drawRegion(g, squatImage, x, 139 + y - 32 + 4, 84, 0, 30, 32);
                                    break;
                                case 4:
                                    GraphicsUtil.drawRegion(g, squatImage, x + 3, 139 + y - 32 + 4, 128, 0, 27, 32);
                                    break;
                            }
                            break;
                        case 2:
                            switch (frame) {
                                case 1:
                                    GraphicsUtil.drawRegionFlipped(g, squatImage, x, 139 + y - 32 + 4, 4, 0, 17, 32);
                                    break;
                                case 2:
                                    GraphicsUtil.drawRegionFlipped(g, squatImage, x, 139 + y - 32 + 4, 50, 0, 20, 32);
                                    break;
                                case 3:
                                    GraphicsUtil.drawRegionFlipped(g, squatImage, x, 139 + y - 32 + 4, 84, 0, 30, 32);
                                    break;
                                case 4:
                                    GraphicsUtil.drawRegionFlipped(g, squatImage, x + 3, 139 + y - 32 + 4, 128, 0, 27, 32);
                                    break;
                            }
                            break;
                    }
                    break;
                }

                switch (facing) {
                    case 1:
                        switch (frame) {
                            case 1:
                                GraphicsUtil.drawRegion(g, squatImage, x, 139 + y - 32 + 4, 4, 0, 29, 32);
                                break;
                            case 2:
                                GraphicsUtil.drawRegion(g, squatImage, x, 139 + y - 32 + 4, 50, 0, 34, 32);
                                break;
                            case 3:
                                GraphicsUtil.drawRegion(g, squatImage, x, 139 + y - 32 + 4, 84, 0, 42, 32);
                                break;
                            case 4:
                                GraphicsUtil.drawRegion(g, squatImage, x + 4, 139 + y - 32 + 4, 128, 0, 38, 32);
                                break;
                        }
                        break;
                    case 2:
                        switch (frame) {
                            case 1:
                                // Facing 2, each wider frame is shifted left (by 12, 14, 12
                                // and 5 pixels) so it extends to the left of x.
                                GraphicsUtil.drawRegionFlipped(g, squatImage, x - 12, 139 + y - 32 + 4, 4, 0, 29, 32);
                                break;
                            case 2:
                                GraphicsUtil.drawRegionFlipped(g, squatImage, x - 14, 139 + y - 32 + 4, 50, 0, 34, 32);
                                break;
                            case 3:
                                GraphicsUtil.drawRegionFlipped(g, squatImage, x - 12, 139 + y - 32 + 4, 84, 0, 42, 32);
                                break;
                            case 4:
                                GraphicsUtil.drawRegionFlipped(g, squatImage, x + 4 - 9, 139 + y - 32 + 4, 128, 0, 38, 32);
                                break;
                        }
                        break;
                }
                break;
            case 5:
                // Death frames come in groups of three frame values, and each later group is drawn
                // further left (10, 15, 20 pixels).
                switch (frame) {
                    case 1: case 2: case 3:
                        GraphicsUtil.drawRegion(g, dieImage, x - 10, 139 + y - 32, 0, 0, 31, 32);
                        break;
                    case 4: case 5: case 6:
                        GraphicsUtil.drawRegion(g, dieImage, x - 15, 139 + y - 32, 35, 0, 33, 32);
                        break;
                    case 7: case 8: case 9:
                        GraphicsUtil.drawRegion(g, dieImage, x - 20, 139 + y - 32, 68, 0, 32, 32);
                        break;
                }
                break;
        }
    }

    /**
     * Stops horizontal motion and returns to the standing pose, except when squatting or dead,
     * whose poses are kept.
     */
    public void settle() {
        moveSpeed = 0;
        if (state != 4 && state != 5) {
            state = 1;
            frame = 1;
        }
    }

    public void onKeyRelease(int key) {
        if (state == 5) {
            return;
        }
        switch (key) {
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                switch (state) {
                    // Releasing while walking sets the facing to the released key's side, stops
                    // and stands; releasing in mid-jump only stops the drift.
                    case 2:
                        facing = 2;
                        moveSpeed = 0;
                        state = 1;
                        frame = 1;
                        break;
                    case 3:
                        facing = 2;
                        moveSpeed = 0;
                        break;
                    case 4:
                        // The crawl stops only if the released key matches the facing;
                        // otherwise moveSpeed keeps its value.
                        if (facing == 2) {
                            moveSpeed = 0;
                        }
                        break;
                }
                break;
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                switch (state) {
                    case 2:
                        facing = 1;
                        moveSpeed = 0;
                        state = 1;
                        frame = 1;
                        break;
                    case 3:
                        facing = 1;
                        moveSpeed = 0;
                        break;
                    case 4:
                        if (facing == 1) {
                            moveSpeed = 0;
                        }
                        break;
                }
                break;
        }
    }

    public void onKeyPress(int key) {
        if (state == 5) {
            return;
        }

        switch (key) {
            case Canvas.UP:
            case Canvas.KEY_NUM2:
                // Up while squatting stands the player up instead of jumping; a jump needs
                // grounded and a player who is not already jumping.
                if (state == 4) {
                    state = 1;
                    frame = 1;
                    moveSpeed = 0;
                } else if (grounded && state != 3) {
                    state = 3;
                    // Gravity of +3 is applied before each move, so -17 gives y = -14, -25, -33,
                    // -38, -40 (the peak) and then comes back down; on the 11th tick y reaches 11
                    // and updateAndDraw snaps it to 0 and stands.
                    verticalVelocity = -17;
                    frame = 1;
                }
                break;
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                // Stage 1 cannot fire while squatting; other stages can. A press during cooldown
                // is ignored, not queued.
                if (state != 5) {
                    if (game.stage == 1) {
                        if (state != 4 && attackCooldown == 0) {
                            // This only arms the attack; drawPlayer launches the bullet on the
                            // next drawn tick, and updateAndDraw counts the cooldown back to 0.
                            attackCooldown = attackDelay;
                            attacking = true;
                            attackFrame = 1;
                        }
                    } else {
                        if (attackCooldown == 0) {
                            attackCooldown = attackDelay;
                            attacking = true;
                            attackFrame = 1;
                        }
                    }
                }
                break;
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
                // Crouching is refused in mid-jump; entering it restarts the crouch animation and
                // stops movement.
                if (state != 3 && state != 4) {
                    state = 4;
                    frame = 1;
                    moveSpeed = 0;
                }
                break;
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                switch (state) {
                    case 1:
                        moveSpeed = -8;
                        // Turning from facing 1 to 2 shifts x 10 pixels left, and turning back
                        // with the right key shifts it 10 right, so a left-right pair leaves x
                        // unchanged.
                        if (facing == 1) {
                            x -= 10;
                        }
                        facing = 2;
                        state = 2;
                        frame = 1;
                        break;
                    case 3:
                        // In the air the key only changes facing and drift, at 7 instead of the
                        // walking 8; state stays 3.
                        moveSpeed = -7;
                        facing = 2;
                        break;
                    case 4:
                        // Crawling needs the key to match the current facing, so a squatting
                        // player cannot turn.
                        if (facing == 2) {
                            moveSpeed = -5;
                        }
                        break;
                }
                break;
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                switch (state) {
                    case 1:
                        moveSpeed = 8;
                        state = 2;
                        frame = 1;
                        if (facing == 2) {
                            x += 10;
                        }
                        facing = 1;
                        break;
                    case 3:
                        moveSpeed = 7;
                        facing = 1;
                        break;
                    case 4:
                        if (facing == 1) {
                            moveSpeed = 5;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * The order matters: animation and gravity, death check, cooldown, horizontal move, grounded
     * test, invulnerability countdown, landing clamp, then hitbox and draw.
     */
    public void updateAndDraw(Graphics g) {
        switch (state) {
            case 2:
                frame++;
                if (frame >= 3) {
                    frame = 1;
                }
                break;
            case 3:
                verticalVelocity += 3;
                y += verticalVelocity;
                break;
            case 4:
                // The frame climbs to 3, crawling or not; then frames 3 and 4 alternate while
                // crawling, and the frame holds when still.
                if (moveSpeed != 0) {
                    if (frame == 4) {
                        frame = 3;
                        break;
                    }
                    if (frame == 3) {
                        frame = 4;
                    }
                }
                if (frame < 3) {
                    frame++;
                }
                break;
            case 5:
                // The frame climbs to 9, the last death frame, and holds. A player who dies in
                // the air drops 10 pixels per tick and is clamped at the ground: y = -25 becomes
                // -15, then -5, then 0.
                if (frame < 9) {
                    frame++;
                }
                if (y < 0) {
                    y += 10;
                    if (y > 0) {
                        y = 0;
                    }
                }
                break;
        }



        // 生命值耗尽时进入死亡状态
        if (state != 5) {
            // Setting state 5 here makes the guard above false from then on, so game.onPlayerDied
            // runs once per death and the cooldown stops counting.
            if (health <= 0) {
                game.onPlayerDied();
                frame = 1;
                moveSpeed = 0;
                state = 5;
            }
            if (attackCooldown > 0) {
                attackCooldown--;
            }
        }

        // Moving right, x rises until it would reach 42, then stays at 42 and distance grows
        // instead: x 40 with speed 8 gives x 42 and distance +8. When the backdrop has stopped
        // scrolling, x advances only while the result stays below 103, and otherwise it does not
        // move.
        if (moveSpeed > 0) {
            if (!game.backdrop.scrollStopped) {
                if (x + moveSpeed < (game.PLAY_WIDTH / 3)) {
                    x += moveSpeed;
                } else {
                    x = game.PLAY_WIDTH / 3;
                    distance += moveSpeed;
                }
            } else if (x + moveSpeed < (game.PLAY_WIDTH - 25)) {
                x += moveSpeed;
            }
        } else if (x + moveSpeed >= 0) {
            x += moveSpeed;
        } else {
            x = 0;
        }

        // The snap to 0 below runs after lastY is saved, so on the tick after landing y differs
        // from lastY and grounded is false for one more tick.
        if (y != lastY) {
            grounded = false;
        } else {
            grounded = true;
        }
        lastY = y;

        if (invulnerableTime > 0) {
            invulnerableTime--;
        }

        // A y past 0 means the jump has come down; y is snapped to the ground and the player
        // stands, cancelling any drift.
        if (y > 0) {
            moveSpeed = 0;
            verticalVelocity = 0;
            y = 0;
            state = 1;
            frame = 1;
        }

        // Rebuilt before drawing so the box matches the pose drawn this tick.
        updateHitbox();
        drawPlayer(g);
    }

    /**
     * Restores health to 2 and gives 20 ticks of invulnerability, facing 1 on the ground; x,
     * distance and the stage settings are kept.
     */
    public void restart() {
        frame = 1;
        facing = 1;
        state = 1;
        invulnerableTime = 20;
        y = 0;
        verticalVelocity = 0;
        moveSpeed = 0;
        health = 2;
    }

    /**
     * Standing, walking and jumping share a 16x27 box shifted 14 pixels right when facing 2;
     * squatting uses a wider, lower 28x15 box at x for both facings; state 5 keeps the last box.
     */
    private final void updateHitbox() {
        switch (state) {
            case 1: case 3:
                switch (facing) {
                    case 1:
                        hitX = x;
                        hitY = y;
                        hitWidth = 16;
                        hitHeight = 27;
                        break;
                    case 2:
                        hitX = x + 14;
                        hitY = y;
                        hitWidth = 16;
                        hitHeight = 27;
                        break;
                }
                break;
            case 2:
                switch (facing) {
                    case 1:
                        hitX = x;
                        hitY = y;
                        hitWidth = 16;
                        hitHeight = 27;
                        break;
                    case 2:
                        hitX = x + 14;
                        hitY = y;
                        hitWidth = 16;
                        hitHeight = 27;
                        break;
                }
                break;
            case 4:
                switch (facing) {
                    case 1: case 2:
                        hitX = x;
                        hitY = y;
                        hitWidth = 28;
                        hitHeight = 15;
                        break;
                }
                break;
        }
    }
}
