// Stand-in for the crash-report service's SDK (com.testin.agent): reports nothing.
package com.testin.agent;

import android.content.Context;

public class TestinAgent {
    public static void init(Context context) {
    }
}
