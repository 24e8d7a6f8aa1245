import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Position, size and liveness shared by the player, bullets, enemies and obstacles. y is 0 on the
 * ground and negative above it. saveState writes active, x and y; subclasses append their own
 * fields and rebuild width and height from their type after loadState.
 */
public class Sprite {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean active;

    public void saveState(DataOutputStream dos) {
        try {
            dos.writeBoolean(active);
            dos.writeInt(x);
            dos.writeInt(y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadState(DataInputStream dis) {
        try {
            active = dis.readBoolean();
            x = dis.readInt();
            y = dis.readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
