// Stand-in for the crash-report SDK's stack-frame data type (com.crash.report.StackFrame), which
// cannot be had here. Only a field type in FendariaWebsite; nothing calls a member.
package com.crash.report;

public class StackFrame {
}
