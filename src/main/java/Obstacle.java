/*
 * Runs the game's obstacles. Each Obstacle is a reusable sprite: spawn activates it with a
 * numbered type, and each draw call animates it, moves it and tests it against the player. A draw
 * can also turn the obstacle into an explosion (type 5) or clear active once it is finished.
 * Static state is shared by all instances: the Game reference, the Random, the stage images, and
 * the background box rows and front image position, which scrollBoxes moves and recycles and
 * drawBoxes and drawFrontPlane paint. A constructor must run before loadImages or the static box
 * methods, because they all use game and random. saveState and loadState persist one instance, and
 * saveBoxes and loadBoxes persist the shared layout.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Obstacle extends Sprite {

    /**
     * Set by the first constructor call and shared by every instance; every static method
     * dereferences it.
     */
    private static Game game;
    private static Image boxImage, boxSmallImage, explodeImage;
    public static Image toolImage;
    private static Image fireImage, frontImage, planeImage, wheelImage, planeBombImage, oilManImage, oilCanImage;

    /**
     * Chooses behaviour in draw, spawn, setType and checkCollision, following the labels in draw:
     * 1 tool, 2 fire, 3 bullet, 4 oil, 5 explosion, 6 bomb, 7 plane, 8 oilMan, 9 oilCan. It
     * changes at run time when an object turns into an explosion.
     */
    public int type;
    /**
     * Animation step, toggled between 0 and 1 by each draw for most types and counted upward from
     * 1 for explosions.
     */
    private int frame;
    /**
     * X of the front image, moved at half the scroll amount and wrapped around by drawFrontPlane.
     */
    private static int frontX;
    /**
     * Parallel arrays: index i of an X array and its Y array describe one box, whose y is relative
     * to the ground line. Each row holds 1 to 3 boxes, chosen at random.
     */
    private static int[] topXs, topYs, bottomXs, bottomYs;
    private static Random random;



    /**
     * Writes the superclass state first, then type, then frame; loadState must read them back in
     * this same order.
     */
    public void saveState(DataOutputStream dos) {
        super.saveState(dos);
        try {
            dos.writeInt(this.type);
            dos.writeInt(this.frame);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
     }



    public void loadState(DataInputStream dis) {
        super.loadState(dis);
        try {
            this.type = dis.readInt();
            // Only type and frame are stored, so setType is run again to restore width and height
            // for the loaded type. It checks active as super.loadState left it.
            if (active) setType(type);
            this.frame = dis.readInt();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Stream layout: top count, top x,y pairs, bottom count, bottom x,y pairs, then frontX.
     * loadBoxes reads exactly this layout, and exceptions are ignored here.
     */
    public static void saveBoxes(DataOutputStream dos) {
        try {
            dos.writeInt(topXs.length);
            for (int i=0; i<topXs.length; i++) {
                dos.writeInt(topXs[i]);
                dos.writeInt(topYs[i]);
            }

            dos.writeInt(bottomXs.length);
            for (int i=0; i<bottomXs.length; i++) {
                dos.writeInt(bottomXs[i]);
                dos.writeInt(bottomYs[i]);
            }

            dos.writeInt(frontX);
        }
        catch (Exception e) {}
    }



    public static void loadBoxes(DataInputStream dis) {
        try {
            // Arrays are rebuilt at the stored counts and replace the current rows.
            int length = dis.readInt();
            topXs = new int[length];
            topYs = new int[length];
            for (int i=0; i<topXs.length; i++) {
                topXs[i] = dis.readInt();
                topYs[i] = dis.readInt();
            }

            length = dis.readInt();
            bottomXs = new int[length];
            bottomYs = new int[length];
            for (int i=0; i<bottomXs.length; i++) {
                bottomXs[i] = dis.readInt();
                bottomYs[i] = dis.readInt();
            }

            frontX = dis.readInt();
        }
        catch (Exception e) {}
    }



    /**
     * Only the first Game passed in is kept; later ones don't replace it. New obstacles stay
     * inactive until spawn.
     */
    public Obstacle(Game g) {
        if (game == null) game = g;
        if (random == null) random = new Random();
        active = false;
    }



    /**
     * Called per stage. It re-randomizes both box rows, loads the images the stage needs and sets
     * those it doesn't use to null, so they load again when a matching stage returns. Stage 1 also
     * resets frontX to 70.
     */
    public static void loadImages() {
        randomizeBottomBoxes();
        randomizeTopBoxes();

        boxImage = null;
        if (game.stage == 1) {
            frontX = 70;
            if (frontImage == null) frontImage = GraphicsUtil.loadImage("/images/front1.png");
        }
        else frontImage = null;

        if (game.stage == 1 || game.stage == 2) {
            if (planeBombImage == null)  {
                planeBombImage = GraphicsUtil.loadImage("/images/planeBomb.png");
                planeImage = GraphicsUtil.loadImage("/images/plane.png");
                wheelImage = GraphicsUtil.loadImage("/images/wheel.png");
            }
        }
        else {
            planeBombImage = null; planeImage = null; wheelImage = null;

            if (fireImage == null) fireImage = GraphicsUtil.loadImage("/images/fire.png");
            if (oilManImage == null) {
                oilManImage = GraphicsUtil.loadImage("/images/oilMan.png");
                oilCanImage = GraphicsUtil.loadImage("/images/oilCan.png");
            }
        }
        boxImage = null;
        // boxImage is reloaded on every call because its file depends on the stage; stage 2, for
        // example, loads "/images/box2.png".
        boxImage = GraphicsUtil.loadImage("/images/box"+game.stage+".png");
        if (boxSmallImage == null) boxSmallImage = GraphicsUtil.loadImage("/images/boxSmall.png");
        if (toolImage == null) toolImage = GraphicsUtil.loadImage("/images/tool.png");
        if (explodeImage == null) explodeImage = GraphicsUtil.loadImage("/images/explode.png");
    }



    /**
     * Randomizes what the location of the stacked boxes are for the obstacles.
     */

    private static void randomizeTopBoxes() {
        // nextInt()%3 lies between -2 and 2, so its absolute value is 0 to 2 and r is 1 to 3
        // boxes.
        int r = Math.abs(random.nextInt()%3)+1;

        topXs = new int[r];
        topYs = new int[r];

		switch(r) {
			case 1:
                topXs[0] = game.PLAY_WIDTH;
                topYs[0] = -20;
				break;
            case 2:
                topXs[0] = game.PLAY_WIDTH;
                topYs[0] = -20;
                // The second box starts at least 24 px right of the first, plus 0 to PLAY_WIDTH-1
                // px more.
                topXs[1] = game.PLAY_WIDTH + 24 + Math.abs(random.nextInt()%(game.PLAY_WIDTH));
                topYs[1] = -20;
				break;
            case 3:
                topXs[0] = game.PLAY_WIDTH;
                topYs[0] = -20;
                topXs[1] = game.PLAY_WIDTH + 24;
                topYs[1] = -20;
                // The third box is stacked 16 px higher (-36 against -20) and shifted 0 to 17 px
                // right of the first.
                topXs[2] = game.PLAY_WIDTH + Math.abs(random.nextInt()%18);
                topYs[2] = -36;
                break;
		}
    }



    private static void randomizeBottomBoxes() {
        // Same scheme as randomizeTopBoxes, with ground offset -13 and a wider random shift for
        // the stacked box.
        int r = Math.abs(random.nextInt()%3)+1;

        bottomXs = new int[r];
        bottomYs = new int[r];

		switch(r) {
			case 1:
                bottomXs[0] = game.PLAY_WIDTH;
                bottomYs[0] = -13;
				break;
            case 2:
                bottomXs[0] = game.PLAY_WIDTH;
                bottomYs[0] = -13;
                bottomXs[1] = game.PLAY_WIDTH + 24 + Math.abs(random.nextInt()%(game.PLAY_WIDTH));
                bottomYs[1] = -13;
				break;
            case 3:
                bottomXs[0] = game.PLAY_WIDTH;
                bottomYs[0] = -13;
                bottomXs[1] = game.PLAY_WIDTH + 24;
                bottomYs[1] = -13;
                // The stacked box sits 24 px above the others (-37 against -13) and is shifted 0
                // to 23 px right.
                bottomXs[2] = game.PLAY_WIDTH + Math.abs(random.nextInt()%24);
                bottomYs[2] = -37;
                break;
		}
    }



    public static void drawBoxes(Graphics g) {

        // Clipping to the play area keeps boxes placed beyond PLAY_WIDTH from drawing outside it.
        g.setClip(0, 0, game.PLAY_WIDTH, game.PLAY_HEIGHT);
        for (int i=0; i<topXs.length; i++) {
            // Box y values are offsets from the ground line at PLAY_HEIGHT-10, minus the image
            // height. With PLAY_HEIGHT 149, a small box at y -20 is drawn at 149-10-16-20 = 103.
            g.drawImage(boxSmallImage, topXs[i], topYs[i]+game.PLAY_HEIGHT-10-16, 0);
        }

        for (int i=0; i<bottomXs.length; i++) {
            // Bottom boxes use an image height of 26, so with PLAY_HEIGHT 149 a box at -13 is
            // drawn at 149-10-26-13 = 100.
            g.drawImage(boxImage, bottomXs[i], bottomYs[i]+game.PLAY_HEIGHT-10-26, 0);
        }
    }



    /**
     * Applies the scroll shift, except to fire (2) and the plane (7), which draw moves by itself.
     */
    public void shiftX(int x) {
        if (type == 2 || type == 7) return;
        this.x -= x;
    }



    /**
     * Shifts every box left by x. A row is regenerated once its index-1 box, or its only box, is
     * left of -50. In both the 2- and 3-box layouts index 1 is the rightmost box, so the row
     * restarts only after all its boxes have passed -50.
     */
    public static void scrollBoxes(int x) {
        for (int i=0; i<topXs.length; i++) {
            topXs[i] -= x;
        }

        for (int i=0; i<bottomXs.length; i++) {
            bottomXs[i] -= x;
        }

        if (bottomXs.length == 1) {
            if (bottomXs[0] < -50) randomizeBottomBoxes();
        }
        else {
            if (bottomXs[1] < -50) randomizeBottomBoxes();
        }

        if (topXs.length == 1) {
            if (topXs[0] < -50) randomizeTopBoxes();
        }
        else {
            if (topXs[1] < -50) randomizeTopBoxes();
        }

        // Half rate with integer division: a scroll of 3 moves it 1, and a scroll of 1 doesn't
        // move it.
        frontX -= x/2;
    }



    public void draw(Graphics g) {
        // Explosions (5) skip the toggle and count their own frames below.
        if (type != 5) frame = (frame == 1)?0:1;

        switch (type) {
//tool
            case 1:
               // Two 19x15 source regions, at x 38 and 95, alternate on each draw.
               switch (frame) {
                    case 0:
                        GraphicsUtil.drawRegion(g, toolImage, x,
                                                y-height+game.PLAY_HEIGHT-10, 38, 0, 19, 15);
                    break;
                    case 1:
                        GraphicsUtil.drawRegion(g, toolImage, x,
                                                y-height+game.PLAY_HEIGHT-10, 95, 0, 19, 15);
                    break;
                }

                checkCollision(game.player);
            break;
//fire
            case 2:
                // Fire moves right by itself, 2 px per draw while x is under 10 and 4 px after
                // that. It ends once past a third of the play width; with a width of 120 it ends
                // when x exceeds 40.
                if (x < 10) x += 2;
                else x += 4;
                if (x > game.PLAY_WIDTH/3) active = false;
                switch (frame) {
                    case 0:
                        GraphicsUtil.drawRegion(g, fireImage, x+7,
                                                y-height+game.PLAY_HEIGHT-10, 0, 0, 31, 23);
                    break;
                    case 1:
                        GraphicsUtil.drawRegion(g, fireImage, x,
                                                y-height+game.PLAY_HEIGHT-10, 31, 0, 31, 23);
                    break;
                }

                checkCollision(game.player);
            break;
//bullet
            case 3:
                switch (frame) {
                    case 0:
                        GraphicsUtil.drawRegion(g, toolImage, x,
                                                y-height+game.PLAY_HEIGHT-10, 156, 4, 10, 10);
                    break;
                    case 1:
                        GraphicsUtil.drawRegion(g, toolImage, x,
                                                y-height+game.PLAY_HEIGHT-10, 176, 4, 10, 10);
                    break;
                }

                checkCollision(game.player);
            break;
//oil
            case 4:
                // The oil's look depends on the stage: each of stages 1 to 4 uses its own pair of
                // toolImage regions, sized by width and height (15x15 from spawn).
                switch (game.stage) {
                    case 1:
                        switch (frame) {
                            case 0:
                                GraphicsUtil.drawRegion(g, toolImage, x,
                                                        y-height+game.PLAY_HEIGHT-10, 2, 2, width, height);
                            break;
                            case 1:
                                GraphicsUtil.drawRegion(g, toolImage, x,
                                                        y-height+game.PLAY_HEIGHT-10, 59, 2, width, height);
                            break;
                        }
                    break;
                    case 2:
                        switch (frame) {
                            case 0:
                                GraphicsUtil.drawRegion(g, toolImage, x,
                                                        y-height+game.PLAY_HEIGHT-10, 21, 2, width, height);
                            break;
                            case 1:
                                GraphicsUtil.drawRegion(g, toolImage, x,
                                                        y-height+game.PLAY_HEIGHT-10, 78, 2, width, height);
                            break;
                        }
                    break;
                    case 3:
                        switch (frame) {
                            case 0:
                                GraphicsUtil.drawRegion(g, toolImage, x,
                                                        y-height+game.PLAY_HEIGHT-10, 116, 2, width, height);
                            break;
                            case 1:
                                GraphicsUtil.drawRegion(g, toolImage, x,
                                                        y-height+game.PLAY_HEIGHT-10, 136, 2, width, height);
                            break;
                        }
                    break;
                    case 4:
                        switch (frame) {
                            case 0:
                                GraphicsUtil.drawRegion(g, toolImage, x,
                                                        y-height+game.PLAY_HEIGHT-10, 193, 0, width, height);
                            break;
                            case 1:
                                GraphicsUtil.drawRegion(g, toolImage, x,
                                                        y-height+game.PLAY_HEIGHT-10, 211, 0, width, height);
                            break;
                        }
                    break;
                }
                checkCollision(game.player);
            break;
//explosion
            case 5:
                // Frame starts at 1 and grows by one per draw, so each image is shown for two
                // draws. The sound plays only at frame 1, so it plays once per explosion.
                switch (frame) {
                    case 2:
                    case 1:
                        if (frame == 1) game.playSound("explode");
                        GraphicsUtil.drawRegion(g, explodeImage, x, 
                                                y-50+game.PLAY_HEIGHT-10, 0, 0, 34, 58);
                    break;
                    case 3:
                    case 4:
                        GraphicsUtil.drawRegion(g, explodeImage, x,
                                                y-50+game.PLAY_HEIGHT-10, 34, 0, 34, 58);
                    break;
                    case 5:
                    case 6:
                        GraphicsUtil.drawRegion(g, explodeImage, x,
                                                y-50+game.PLAY_HEIGHT-10, 71, 0, 34, 58);
                    break;
                    case 7:
                    case 8:
                        GraphicsUtil.drawRegion(g, explodeImage, x,
                                                y-50+game.PLAY_HEIGHT-10, 71, 0, 34, 58);
                        // Frame 7 ends the explosion, so it lasts 7 draws counted from frame 1.
                        active = false;
                    break;
                }
               frame ++;
            break;
//Bomb
            case 6:
                // The bomb falls 5 px per draw from its spawn y of -118. After 24 draws it reaches
                // 2, and on the next draw it becomes an explosion.
                if (y < 0) {
                    y += 5;
                    checkCollision(game.player);
                }
                else {
                    // On landing it turns into an explosion at frame 1, moved 5 px left. The bomb
                    // image is still drawn during this call.
                    x -= 5;
                    frame = 1;
                    type = 5;
                    if (x < -10) active = false;
                }
                g.setClip(0, 0, game.PLAY_WIDTH, game.PLAY_HEIGHT);
                g.drawImage(planeBombImage, x, y-height+game.PLAY_HEIGHT-10, 0);
            break;
//plane
            case 7:
                // The plane leaves only once the bomb is dropped (enemies.fast). Otherwise it keeps
                // drifting right.
                if (!game.enemies.fast) {
                    x += 2;
                }
                else {
                    x += 6;
                    if (x > game.PLAY_WIDTH) active = false;
                }

                g.setClip(0, 0, game.PLAY_WIDTH, game.PLAY_HEIGHT);
                g.drawImage(planeImage, x, y-height+game.PLAY_HEIGHT-10, 0);

                // The wheel is drawn at one of two offsets on alternate draws: 7 px left and 5 px
                // down, or 25 px right and 5 px up.
                switch (frame) {
                    case 0:
                        g.drawImage(wheelImage, x-7, y-height+game.PLAY_HEIGHT-10+5, 0);
                    break;
                    case 1:
                        g.drawImage(wheelImage, x+25, y-height+game.PLAY_HEIGHT-10-5, 0);
                    break;
                }
            break;
//oilMan
            case 8:
                // The oilMan walks left 2 px per draw, or 4 px when enemies.fast is set, and only
                // in the fast case does he end past -40.
                if (!game.enemies.fast) {
                    x -= 2;
                }
                else {
                    x -= 4;
                    if (x < -40) active = false;
                }
                switch (frame) {
                    case 0:
                        GraphicsUtil.drawRegion(g, oilManImage, x,
                                                y-height+game.PLAY_HEIGHT-10, 0, 0, 24, 29);
                        // The can is drawn over him only while enemies.fast is false; on frame 1
                        // it sits 1 px lower.
                        if (!game.enemies.fast) g.drawImage(oilCanImage, x-1,
                                                            y-height+game.PLAY_HEIGHT-10-2, 0);
                    break;
                    case 1:
                        GraphicsUtil.drawRegion(g, oilManImage, x, 
                                                y-height+game.PLAY_HEIGHT-10, 24, 0, 24, 29);
                        if (!game.enemies.fast) g.drawImage(oilCanImage, x-1, 
                                                            y-height+game.PLAY_HEIGHT-10+1-2, 0);
                    break;
                    case 3:
                        GraphicsUtil.drawRegion(g, oilManImage, x, 
                                                y-height+game.PLAY_HEIGHT-10, 48, 0, 24, 29);
                        frame = 1;
                    break;
                }
            break;
//oilCan
            case 9:
                // The oil can falls 4 px per draw: from -136 it reaches 0 after 34 draws, and on
                // the next draw it turns into an explosion.
                if (y < 0) {
                    y += 4;
                    checkCollision(game.player);
                }
                else {
                    frame = 1;
                    type = 5;
                }

                // Unlike the bomb, this off-screen check runs whether the can is falling or has
                // landed.
                if (x < -24) active = false;

                g.setClip(0, 0, game.PLAY_WIDTH, game.PLAY_HEIGHT);
                g.drawImage(oilCanImage, x, y-height+game.PLAY_HEIGHT-10, 0);
            break;
        }
    }



    public static void drawFrontPlane(Graphics g) {
        g.setClip(0, 0, game.PLAY_WIDTH, game.PLAY_HEIGHT);
        // The front image is drawn with its top at PLAY_HEIGHT-120. Once frontX is -82 or less,
        // nothing is drawn that call and frontX restarts 0 to 99 px past the right edge.
        if (frontX > -82) g.drawImage(frontImage, frontX, -110+game.PLAY_HEIGHT-10, 0);
        else {
            frontX = game.PLAY_WIDTH + Math.abs(random.nextInt()%100);
        }
    }



    /**
     * Activates the obstacle at x with the given type and resets frame. The default y of 2 puts it
     * 2 px below the ground line; fire uses 0, and the falling types start high, at -118, or -136
     * for the oil can. Sizes match setType.
     */
    public void spawn(int x, int type) {
        this.frame = 0;
        this.x = x;
        this.y = 2;
        this.type = type;
        active = true;

        switch (type) {
            case 1:
                this.width = 15;
                this.height = 15;
            break;
            case 2:
                this.width = 31;
                this.height = 23;
                this.y -= 2;
            break;
            case 3:
                this.width = 10;
                this.height = 10;
            break;
            case 4:
                this.width = 15;
                this.height = 15;
            break;
            case 6:
                this.width = 9;
                this.height = 12;
                this.y = -118;
            break;
            case 7:
                this.width = 61;
                this.height = 55;
                this.y = -118;
            break;
            case 8:
                this.width = 23;
                this.height = 29;
                this.y = -118;
            break;
            case 9:
                this.width = 25;
                this.height = 14;
                this.y = -136;
            break;
            default:
                this.width = 15;
                this.height = 15;
            break;
        }
    }



    /**
     * Sets only type, width and height; x, y and frame keep their values. Unknown types, including
     * 5, get 15x15.
     */
    public void setType(int t) {
        this.type = t;

        switch (t) {
            case 1:
                width = 15;
                height = 15;
            break;
            case 2:
                width = 31;
                height = 23;
            break;
            case 3:
                width = 10;
                height = 10;
            break;
            case 4:
                width = 15;
                height = 15;
            break;
            case 6:
                width = 9;
                height = 12;
            break;
            case 7:
                width = 61;
                height = 55;
            break;
            case 8:
                width = 23;
                height = 29;
            break;
            case 9:
                width = 25;
                height = 14;
            break;
            default:
                width = 15;
                height = 15;
            break;
        }
    }



    /**
     * Tests this obstacle against the player's hit box and applies the result directly. draw calls
     * it for types 1, 2, 3, 4, 6 and 9 only.
     */
    private final void checkCollision(Bullet2 b) {
        // A dead player (state 5) never collides with anything.
        if (5 == b.state) return;

        if (9 == type) {
            // Falling objects hit when their bottom, less 5 px, reaches below the player's top.
            // This needs invulnerableTime to be over, and it sets health to 0.
            if (y+height-5 > b.hitY-b.hitHeight && x+width > b.hitX && x < b.hitX+b.hitWidth && b.invulnerableTime <= 0) {
                frame = 1;
                type = 5;
                b.health = 0;
            }
        }
        else if (6 == type) {
            // Same test as the oil can, but the resulting explosion is also moved 5 px left.
            if (y+height-5 > b.hitY-b.hitHeight && x+width > b.hitX && x < b.hitX+b.hitWidth && b.invulnerableTime <= 0) {
                frame = 1;
                x -= 5;
                type = 5;
                b.health = 0;
            }
        }
        else if (2 == type) {
            // Fire only hits a player near the ground, at hitY above -10. It costs one health and
            // starts 10 draws of invulnerability, which also block the checked hits above.
            if (b.hitY > -10 && x+width > b.hitX && x < b.hitX+b.hitWidth && b.invulnerableTime <= 0) {
                b.health --;
                b.invulnerableTime = 10;
                active = false;
            }
        }
        else {
            // Ground items need horizontal overlap, and their top above the player's bottom. Type 5
            // reaches here but matches no case, so explosions never collide.
            if (x < b.hitX+b.hitWidth && x+width > b.hitX && y-height < b.hitY) {
                switch (type) {
                    case 3:
                        // While the player is invulnerable a bullet does nothing and stays active,
                        // so it can still hit on a later draw if it still overlaps.
                        if (b.invulnerableTime <= 0) {
                            frame = 1;
                            x -= 5;
                            type = 5;
                            b.health = 0;
                        }
                    break;
                    case 1:
                        // The tool sets health to exactly 2 whether or not the player is
                        // invulnerable, and it is used up.
                        b.health = 2;
                        active = false;
                    break;
                    case 4:
                        // Collecting the goal item adds 500 to the score and ends the item right
                        // away, so it counts once.
                        game.shop.refresh();
                        game.score += 500;
                        game.goalReached = true;
                        active = false;
                    break;
                }
            }
        }
    }
}
