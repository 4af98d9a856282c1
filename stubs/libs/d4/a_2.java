// Stand-in for Play services ApiException (short name d4.a_2): a failed call with its status
// code; b() = getStatusCode.
package d4;

public class a_2 extends Exception {
    private final int mStatusCode;

    public a_2(int statusCode, String message) {
        super(statusCode + ": " + message);
        mStatusCode = statusCode;
    }

    /** getStatusCode */
    public int b() {
        return mStatusCode;
    }
}
