package com.fenvabex.widget.tool;

import android.os.Build;

public class DeviceTool {
    // Kindle Fire HD 8.9" (2012), wifi model.
    public static boolean isFireKFJWI() {
        return "KFJWI".equals(Build.MODEL);
    }

    // Kindle Fire HD 8.9" (2012), wifi or wan model.
    public static boolean isFire89() {
        // The match is exact on Build.MODEL, so case and any extra suffix make it fail.
        return "KFJWI".equals(Build.MODEL) || "KFJWA".equals(Build.MODEL);
    }
}
