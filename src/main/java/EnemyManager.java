import javax.microedition.lcdui.Graphics;

/**
 * The obstacles of a stage: ground items (health 1, mine 3), the stage's hazards (a plane 7 that
 * drops a bomb 6 on stages 1 and 2; fire 2 from the left and an oil man 8 who drops a can 9 on
 * stages 3 and 4), explosions (5) and, once the scrolling has stopped, the goal item (4).
 */
public class EnemyManager {
    /**
     * Distance between two spawn points.
     */
    private static final int SPAWN_GAP = 160;
    /**
     * Each stage's spawn cycle of obstacle types.
     */
    private static final int[][] spawnCycles = {
        { 3, 7, 1 },
        { 7, 3, 1 },
        { 2, 8, 3, 1 },
        { 8, 2, 3, 1 }
    };

    private Game game;
    public Obstacle[] obstacles;
    /**
     * True once the plane or oil man has dropped its load; Obstacle then sends it away.
     */
    public boolean fast;
    /**
     * How far the world has scrolled since the last spawn.
     */
    private int travelled;
    private int spawnIndex;
    private boolean goalPlaced;

    public EnemyManager(Game game) {
        this.game = game;
        obstacles = new Obstacle[10];
        for (int i = 0; i < obstacles.length; i++) {
            obstacles[i] = new Obstacle(game);
        }
    }

    public void reset() {
        for (int i = 0; i < obstacles.length; i++) {
            obstacles[i].active = false;
        }
        fast = false;
        goalPlaced = false;
    }

    public void update() {
        travelled = 0;
        spawnIndex = 0;
    }

    public void draw(Graphics g) {
        // The backdrop's scroll starts at 0 after a load, so a loaded game goes on from its own
        // distance.
        travelled += game.backdrop.scroll;
        if (travelled >= SPAWN_GAP && !game.backdrop.scrollStopped) {
            travelled -= SPAWN_GAP;
            int[] cycle = spawnCycles[(game.stage - 1) & 3];
            spawnHazard(cycle[spawnIndex]);
            spawnIndex = (spawnIndex + 1) % cycle.length;
        }
        if (game.backdrop.scrollStopped && !goalPlaced) {
            goalPlaced = true;
            if (find(4) == null) {
                spawn(100, 4);
            }
        }

        for (int i = 0; i < obstacles.length; i++) {
            Obstacle o = obstacles[i];
            if (o.active) {
                o.shiftX(game.backdrop.scroll);
                if (o.type != 5) {
                    o.draw(g);
                }
                if ((o.type == 1 || o.type == 3) && o.x + o.width < 0) {
                    o.active = false;
                }
            }
        }

        // The plane drops its bomb once over the player, the oil man his can.
        Obstacle carrier = find(game.stage <= 2 ? 7 : 8);
        if (carrier != null && !fast) {
            if (carrier.type == 7 && carrier.x + 26 >= game.player.x) {
                fast = true;
                spawn(carrier.x + 26, 6);
            } else if (carrier.type == 8 && carrier.x <= game.player.x + 8) {
                fast = true;
                spawn(carrier.x - 1, 9);
            }
        }
        g.setClip(0, 0, game.PLAY_WIDTH, game.PLAY_HEIGHT);
    }

    private void spawnHazard(int type) {
        if (type == 7 || type == 8) {
            // One carrier at a time; a new one has its load again.
            if (find(type) != null) {
                return;
            }
            fast = false;
            spawn(type == 7 ? -61 : game.PLAY_WIDTH, type);
        } else if (type == 2) {
            spawn(-31, type);
        } else {
            spawn(game.PLAY_WIDTH, type);
        }
    }

    public void drawOverlay(Graphics g) {
        for (int i = 0; i < obstacles.length; i++) {
            if (obstacles[i].active && obstacles[i].type == 5) {
                obstacles[i].draw(g);
            }
        }
        g.setClip(0, 0, game.PLAY_WIDTH, game.PLAY_HEIGHT);
    }

    public void explodeAt(int x) {
        spawn(x, 5);
    }

    public void dropBonusAt(int x) {
        spawn(x, 1);
    }

    private void spawn(int x, int type) {
        for (int i = 0; i < obstacles.length; i++) {
            if (!obstacles[i].active) {
                obstacles[i].spawn(x, type);
                return;
            }
        }
    }

    private Obstacle find(int type) {
        for (int i = 0; i < obstacles.length; i++) {
            if (obstacles[i].active && obstacles[i].type == type) {
                return obstacles[i];
            }
        }
        return null;
    }
}
