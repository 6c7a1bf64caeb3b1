// Stand-in for a compat notification action (NotificationCompat.Action, under its short name). The
// app adds none, so it holds nothing.
package unnamed;

public class o7 {
}
