// Stand-in for Play in-app review's ReviewInfo: the grant to launch one review flow.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
