// Stand-in for Play Core ReviewInfo: the token of one review flow.
package com.google.android.play.core.review;

public final class ReviewInfo {
}
