/**
 * One playable sound; SoundPlayerFactory creates each as a SoundPlayer.
 */
public interface Sound {
	void load(String path);

	void play();

	void stop();
}
