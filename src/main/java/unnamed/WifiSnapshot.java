/*
 * An immutable record of one reading: signal strength as an int, and link speed and frequency as
 * ready-made text.
 */
package unnamed;

/** One reading of the Wi-Fi connection, as the Wi-Fi screen shows it. */
public final class WifiSnapshot {
	public final int rssi;
	public final String linkSpeed;
	public final String frequency;

	public WifiSnapshot(int rssi, String linkSpeed, String frequency) {
		this.rssi = rssi;
		this.linkSpeed = linkSpeed;
		this.frequency = frequency;
	}
}
