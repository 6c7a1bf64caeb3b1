/*
 * Two network kinds; each of the menu's two groups opens the Wi-Fi screen with one of them.
 */
package unnamed;

/** Which network the Wi-Fi screen serves on; MenuActivity hands it on as EXTRA_TYPE. */
public enum TransferType {
	WIFI_FILE_TRANSFER,
	HOTSPOT_FILE_TRANSFER
}
