package com.google.android.play.core.review;

/** Stand-in for the handle of a granted review flow. */
public class ReviewInfo {
}
