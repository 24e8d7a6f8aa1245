/*
 * Keeps one saved game as a single record in the RMS store "LastLandSave", apart from the score
 * store: the stage, the score, the player, every enemy, every obstacle and the boxes. loadGame
 * reads the stage and score before a load; applySave reads the rest once every object exists.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class SaveManager {
    private String storeName = "LastLandSave";

    public void save(Game game) {
        RecordStore store = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(game.stage);
            out.writeInt(game.score);
            game.player.saveState(out);
            for (int i = 0; i < game.towers.enemies.length; i++) {
                game.towers.enemies[i].saveState(out);
            }
            for (int i = 0; i < game.enemies.obstacles.length; i++) {
                game.enemies.obstacles[i].saveState(out);
            }
            Obstacle.saveBoxes(out);
            byte[] data = bytes.toByteArray();
            store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {}
        }
    }

    public boolean hasSave() {
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, false);
            boolean saved = store.getNumRecords() > 0;
            store.closeRecordStore();
            return saved;
        } catch (Exception e) {
            // A missing store throws: there is no save.
            return false;
        }
    }

    public void loadGame(Game game) {
        try {
            DataInputStream in = open();
            game.stage = in.readInt();
            game.score = in.readInt();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applySave(Game game) {
        try {
            DataInputStream in = open();
            // The stage and score were read by loadGame.
            in.readInt();
            in.readInt();
            game.player.loadState(in);
            for (int i = 0; i < game.towers.enemies.length; i++) {
                game.towers.enemies[i].loadState(in);
            }
            for (int i = 0; i < game.enemies.obstacles.length; i++) {
                game.enemies.obstacles[i].loadState(in);
            }
            Obstacle.loadBoxes(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DataInputStream open() throws Exception {
        RecordStore store = RecordStore.openRecordStore(storeName, false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(record));
    }
}
