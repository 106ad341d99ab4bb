/*
 * Stand-in for Crashlytics, a crash reporting service that no registry here serves. It reports
 * nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
