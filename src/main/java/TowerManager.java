import javax.microedition.lcdui.Graphics;

/**
 * The enemies of a stage: a pool made once, filled at the right edge as the player's distance
 * passes each spawn point, moved with the world's scroll and dropped once off screen.
 */
public class TowerManager {
    /**
     * Distance between two spawn points.
     */
    private static final int SPAWN_GAP = 120;
    /**
     * Each stage's spawn cycle as type and variant pairs: 1/0 and 1/1 soldiers, 1/2 the rushing
     * bomber, and the types 2, 3 and 4.
     */
    private static final int[][] spawnCycles = {
        { 1, 0, 1, 0, 1, 2 },
        { 1, 1, 2, 0, 1, 2 },
        { 1, 0, 3, 0, 1, 1 },
        { 1, 1, 4, 0, 1, 2, 1, 0 }
    };

    private Game game;
    public Enemy[] enemies;
    /**
     * How far the world has scrolled since the last spawn.
     */
    private int travelled;
    private int spawnIndex;

    public TowerManager(Game game) {
        this.game = game;
        enemies = new Enemy[6];
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = new Enemy(game);
        }
    }

    public void update() {
        // Before any render: the health bar divides by the maxHealth this sets.
        Enemy.updateDifficulty();
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].active = false;
            enemies[i].state = 3;
        }
        travelled = 0;
        spawnIndex = 0;
    }

    public void draw(Graphics g) {
        // The backdrop's scroll starts at 0 after a load, so a loaded game goes on from its own
        // distance.
        travelled += game.backdrop.scroll;
        if (travelled >= SPAWN_GAP && !game.backdrop.scrollStopped) {
            travelled -= SPAWN_GAP;
            spawn();
        }

        for (int i = 0; i < enemies.length; i++) {
            Enemy e = enemies[i];
            if (e.active) {
                e.x -= game.backdrop.scroll;
                e.update();
                if (e.active) {
                    e.render(g);
                    e.collideWith(game.player);
                }
                if (e.x + e.width < 0) {
                    e.active = false;
                }
                // Game.drawBullets tests inactive enemies too; state 3 keeps them out of it.
                if (!e.active) {
                    e.state = 3;
                }
            }
        }
        g.setClip(0, 0, game.PLAY_WIDTH, game.PLAY_HEIGHT);
    }

    private void spawn() {
        int[] cycle = spawnCycles[(game.stage - 1) & 3];
        for (int i = 0; i < enemies.length; i++) {
            if (!enemies[i].active) {
                enemies[i].spawn(game.PLAY_WIDTH, 0, cycle[spawnIndex], cycle[spawnIndex + 1]);
                break;
            }
        }
        spawnIndex = (spawnIndex + 2) % cycle.length;
    }
}
