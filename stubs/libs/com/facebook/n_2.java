// Stand-in for the Facebook SDK's FacebookSdk under its short name n_2 (same static F, d, D).
package com.facebook;

public final class n_2 extends FacebookSdk {
}
