// Stand-in for the Facebook SDK's LoginManager (short name h2.o_2): e() = getInstance,
// m() = logOut. Facebook login never succeeds here, so there is no session to end.
package h2;

public class o_2 {
    private static final o_2 sInstance = new o_2();

    /** getInstance */
    public static o_2 e() {
        return sInstance;
    }

    /** logOut */
    public void m() {
    }
}
