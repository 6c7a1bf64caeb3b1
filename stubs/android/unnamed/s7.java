// Stand-in for a compat notification person (androidx Person, under its short name). The app adds
// none, and calls no member of it.
package unnamed;

public class s7 {
}
