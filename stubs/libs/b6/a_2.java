// Stand-in for Play Core ReviewInfo (short name b6.a_2): the token of one review flow.
package b6;

public final class a_2 {
}
