// Stand-in for the Crashlytics crash-report kit (com.crashlytics.android.Crashlytics): a kit that
// Fabric.with accepts and that reports nothing.
package com.crashlytics.android;

public class Crashlytics
{
}
