// Stand-in for a compat notification person (androidx Person, under its short name). The app adds
// none, so it holds only the name it is known by.
package unnamed;

public class s7 {
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
