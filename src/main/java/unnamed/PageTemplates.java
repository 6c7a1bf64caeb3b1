/*
 * Fixed HTML for the listing page. The ?res= links carry only a query, so they resolve against
 * whatever folder is shown, and the server checks res before any other parameter.
 */
package unnamed;

/** The parts of the listing page around what FileServerUtils writes. */
public final class PageTemplates {
	public static final String headHtml = "<head><meta charset=\"utf-8\">"
			+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
			+ "<title>Wi-Fi File Transfer</title>"
			+ "<link rel=\"stylesheet\" href=\"?res=bootstrap.css\">"
			+ "<script src=\"?res=bootstrap_bundle.js\"></script>"
			+ "<script src=\"?res=wifi_page.js\"></script></head>";

	/** Closes the storage column's container, the column, the row and the container-fluid. */
	public static final String footerHtml = "</div></div></div></div>";
}
