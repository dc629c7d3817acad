// Stand-in for the crash-report SDK's custom-attribute data type (com.crashlytics.android.c.a.a.a_2),
// which cannot be had here. Only a field type in FendariaWebsite; nothing calls a member.
package com.crashlytics.android.c.a.a;

public class a_2 {
}
